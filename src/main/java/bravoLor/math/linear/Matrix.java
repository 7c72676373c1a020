package bravoLor.math.linear;

import Jama.LUDecomposition;

/** A real matrix; the decompositions behind it are JAMA's. */
public class Matrix extends Jama.Matrix {

/** Creates a rows by columns matrix of zeros */
public Matrix(int rows, int columns) {
    super(rows, columns);
}
/** Creates a matrix on the array itself (not a copy) */
public Matrix(double[][] data) {
    super(data);
}

/** Returns the array itself, so that writing to it changes the matrix */
public double[][] getDataRef() {
    return getArray();
}
/** Returns a copy of the array */
public double[][] getData() {
    return getArrayCopy();
}
/** Returns a copy of the matrix */
public Matrix copy() {
    return new Matrix(getArrayCopy());
}
/** Returns the transpose */
public Matrix transpose() {
    return new Matrix(super.transpose().getArray());
}
/** Returns this matrix times m */
public Matrix multiply(Matrix m) {
    return new Matrix(times(m).getArray());
}
/** Returns this matrix times a scalar */
public Matrix scalarMultiply(double d) {
    return new Matrix(times(d).getArray());
}

/** Returns the mean of each column */
public double[] columnMeans() {
    final double[][] data = getArray();
    final double[] means = new double[getColumnDimension()];
    for (int c = 0; c < means.length; c++) {
        for (int r = 0; r < data.length; r++) {
            means[c] += data[r][c];
        }
        means[c] /= data.length;
    }
    return means;
}
/** Returns the mean of each row */
public double[] rowMeans() {
    return transpose().columnMeans();
}
/** Returns the standard deviation of each column, with divisor rows - denom (see VarianceTypes) */
public double[] columnSDs(int denom) {
    final double[][] data = getArray();
    final double[] means = columnMeans();
    final double[] sds = new double[means.length];
    for (int c = 0; c < sds.length; c++) {
        for (int r = 0; r < data.length; r++) {
            sds[c] += (data[r][c] - means[c]) * (data[r][c] - means[c]);
        }
        sds[c] = Math.sqrt(sds[c] / (data.length - denom));
    }
    return sds;
}

/** Returns the rows given, from firstColumn up to and including lastColumn */
public Matrix getSubMatrix(int[] rows, int firstColumn, int lastColumn) {
    return new Matrix(getMatrix(rows, firstColumn, lastColumn).getArray());
}
/** Returns the columns given, from firstRow up to and including lastRow */
public Matrix getSubMatrix(int firstRow, int lastRow, int[] columns) {
    return new Matrix(getMatrix(firstRow, lastRow, columns).getArray());
}

/** Returns the inverse; throws InvalidMatrixException when the matrix is singular */
public Matrix inverse() {
    final LUDecomposition lu = new LUDecomposition(this);
    if (!lu.isNonsingular()) {
        throw new InvalidMatrixException("Matrix is singular");
    }
    return new Matrix(lu.solve(identity(getRowDimension(), getRowDimension())).getArray());
}
/** Returns the determinant */
public double getDeterminant() {
    return det();
}

/** Returns the matrix a line per row, the columns set with spaces */
public String toSquareString() {
    return toSquareString("");
}
/** Returns the matrix a line per row, each led by the indent, the columns set with spaces */
public String toSquareString(String indent) {
    final double[][] data = getArray();
    int width = 0;
    for (int r = 0; r < data.length; r++) {
        for (int c = 0; c < data[r].length; c++) {
            width = Math.max(width, String.valueOf(data[r][c]).length());
        }
    }
    final StringBuffer sb = new StringBuffer();
    for (int r = 0; r < data.length; r++) {
        sb.append(indent);
        for (int c = 0; c < data[r].length; c++) {
            final String s = String.valueOf(data[r][c]);
            for (int x = s.length(); x < width + 2; x++) {
                sb.append(' ');
            }
            sb.append(s);
        }
        sb.append('\n');
    }
    return sb.toString();
}

}
