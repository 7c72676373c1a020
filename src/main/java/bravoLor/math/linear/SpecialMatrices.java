package bravoLor.math.linear;

import bravoLor.stat.VarianceTypes;

/** Special Matrices (to be used with the Matrix class).
 *  Contains a.o.:
 *  <UL>
 *  <LI>Sums of squares and cross products (SSCP).
 *  <LI>Difference by column means (useful when calculating the variance-covariance matrix)
 * <LI>Covariance.
 * <LI>Correlation.
 *  </UL>
 */
public class SpecialMatrices implements VarianceTypes{

/**
 * Only static helpers are offered, so instances are never created.
 */
private SpecialMatrices(){}

/** Calculates the SSCP from a data-matrix */
public static Matrix SSCP(Matrix X) {
    // X'X gives a columns-by-columns matrix of sums of squares and cross products.
    return X.transpose().multiply(X);
}
/** Calculates the difference from the column means */
public static Matrix differenceByColumnMeans (Matrix X) {
    final int rows = X.getRowDimension();
	final int columns = X.getColumnDimension();
	
	final double[] colMeans = X.columnMeans();
   
    final Matrix Z = new Matrix(rows, columns);
	final double[][] Zdata = Z.getDataRef();
	final double[][] Xdata = X.getData();
    
    for(int r = 0; r < rows; r++) {
        for(int c = 0; c < columns; c++) {
            // Afterwards each column of Z sums to zero, apart from rounding.
            Zdata[r][c] = Xdata[r][c] - colMeans[c];
        }
    }
    return new Matrix(Zdata);
}

/** Calculates the standardise matrix by column means and SD */
public static Matrix standardisedByColumns (Matrix X, int denom) {
    final int rows = X.getRowDimension();
	final int columns = X.getColumnDimension();
	double[] colMeans = X.columnMeans();
	double[] colSDs = X.columnSDs(denom);
    final Matrix Z = new Matrix(rows, columns);
	final double[][] Zdata = Z.getDataRef();
	final double[][] Xdata = X.getData();
	
    for (int r = 0; r < rows; r++) {
        for (int c = 0; c < columns; c++) {
            // A zero entry in colSDs gives NaN or infinite entries in that column.
            Zdata[r][c] = (Xdata[r][c] - colMeans[c]) / colSDs[c];
        }
    }
    return new Matrix(Zdata);
}

/** Calculates the difference from the rows means */
public static Matrix differenceByRowMeans (Matrix X) {
    final int rows = X.getRowDimension();
	final int columns = X.getColumnDimension(); 
	final double[] rowMeans = X.rowMeans();
    final Matrix Z = new Matrix(rows, columns);
	final double[][] Zdata = Z.getDataRef();
	final double[][] Xdata = X.getData();
    
    for(int r = 0; r < rows; r++) {
        for(int c = 0; c < columns; c++) {
            Zdata[r][c] = Xdata[r][c] - rowMeans[r];
        }
    }
    return Z;
}


/** Calculates the variance-covariance matrix */
public static Matrix covar (Matrix X, int denom) {
    final int rows = X.getRowDimension();
    final Matrix Z = differenceByColumnMeans(X);
    // The divisor is rows - denom. With 10 rows, SAMPLE scales by 1/9 and POPULATION by 1/10. If
    // rows equals denom, the factor is infinite.
    return Z.transpose().multiply(Z).scalarMultiply(1d/(rows - denom));
}
/** Calculates the sample variance-covariance matrix */
public static Matrix covar (Matrix X) {
    return covar(X, SAMPLE);
}
/** Calculates the correlation from the variance-covariance matrix provided (covar = true) or from the data-matrix (otherwise)
 */
public static Matrix correl (Matrix X, boolean covar) {
    double[][] covariance;
    if (covar) {  // straight covar
        covariance =  X.getData();
    } else {     	// covariances based on full X matrix
        // The divisor cancels in the ratio below, so POPULATION and SAMPLE give the same
        // correlations.
        covariance =  covar(X, POPULATION).getData();
    }
    // The covariance matrix must be square. An empty array throws here.
    final int columns = covariance[0].length;
    final Matrix XCorr = new Matrix (columns, columns);
	final double[][] XCorrdata = XCorr.getDataRef();
    for (int c = 0; c < columns; c++ ) {
        for (int r = 0; r < columns; r++) {
            // Diagonal entries come out as 1. A zero variance gives NaN for that row and column.
            XCorrdata[c][r]  = covariance[c][r] / 
			Math.sqrt(covariance[c][c] * covariance[r][r]);
        }
    }
    return XCorr;
}

}
