/*
 * Performs a principal component analysis entirely in the constructor. For CORREL it pairs the
 * correlation matrix with column-standardised data; for the covariance codes it pairs a covariance
 * matrix with mean-centred data. It then decomposes that matrix, reorders the results, and builds
 * the scaling matrices and factor scores. flip must run before LMatrices, which reads the
 * eigenValues that flip fills. The getters only return the stored results.
 */
package kim.stats.multivariate;

import bravoLor.math.linear.EigenvalueDecomposition;
import bravoLor.math.linear.Matrix;
import bravoLor.math.linear.SpecialMatrices;

/**
 * Calculates the eigenvalue decomposition of a matrix.
 * Covariance or Correlation matrix is used, based on input arguments.
 * The eigenvalues are flipped to be in descending order.
 * Importantly: Z has to be standardised by columns if correlation matrix is used!
 */
public class PCA {
	EigenvalueDecomposition eigen;

	Matrix X;
	/**
	 * The data that gets projected: X centred on column means, or standardised by columns for
	 * CORREL.
	 */
	Matrix Z;

	Matrix V;
	Matrix F;
	
	Matrix R;

	Matrix D;
	Matrix sqrtD;
	Matrix sqrtDReciprocal;
	/**
	 * B = V times the reciprocal-root matrix, so each eigenvector column is divided by the square
	 * root of its eigenvalue; F = Z times B.
	 */
	Matrix B;

	double[] eigenValues;
	
	/**
	 * The covariance codes are passed unchanged to SpecialMatrices.covar. Any type other than 0, 1
	 * or 2 throws IllegalArgumentException.
	 */
	public static final int SAMPLE_COVAR = 1;
	public static final int POPULATION_COVAR = 0;
	public static final int CORREL = 2;

	public PCA(Matrix X, int type) {

        this.X = X;

        if (type == CORREL) {
            R = SpecialMatrices.correl(X, false);
            Z = SpecialMatrices.standardisedByColumns (X, SAMPLE_COVAR);
        } else if ((type == POPULATION_COVAR) || (type == SAMPLE_COVAR)) {
            R = SpecialMatrices.covar (X, type);
            Z = SpecialMatrices.differenceByColumnMeans (X);
        } else {
            throw new IllegalArgumentException("Type value (" + type + ") is out of range (0, 1, 2)");
        }

        eigen = new EigenvalueDecomposition(R);
        flip();

        LMatrices();

        B = V.multiply(sqrtDReciprocal);
        F = Z.multiply(B);

        // verbose is static, so setting it affects every later instance.
        if (verbose) {
            printOut();
        }
	}

	public Matrix getFactorScores() {
		return F;
	}
	
	public Matrix getEigenvalueMatrix() {
		return D;
	}

	public double[] getEigenvalues() {
		return eigenValues;
	}
	
	
	public Matrix getEigenvectorMatrix() {
		return V;
	}
	
	public Matrix getCoefficientMatrix() {
		return B;
	}
	
	public Matrix getCorrelationMatrix() {
		return R;
	}

	/**
	 * Flips eigenvalues, eigenvectors and eigenvalue matrix so that they are in
	 * descending order
	 */
	private void flip() {
		double[][] v = eigen.getV().getDataRef();
		double[][] d = eigen.getD().getDataRef();
		
		double[] e = eigen.getRealEigenvalues();

		int dim = e.length;
		int max = dim - 1;
		double[][] vnew = new double[dim][dim];
		double[][] dnew = new double[dim][dim];
		eigenValues = new  double[dim];

		for (int x = 0; x < dim; x++) {
			for (int y = 0; y < dim; y++) {
				// Reverses column order; with dim 3, new column 0 is old column 2. D is reversed
				// on both axes so its diagonal stays aligned with V and eigenValues.
				vnew[x][y] = v[x][max - y];
				dnew[x][y] = d[max - x][max - y];
			}
			eigenValues[x] = e[max - x];
		}

		V = new Matrix(vnew);
		D = new Matrix(dnew);
	}

	/**
	 * Finds the square root of D and the reciprocal of this value
	 */
	private final void LMatrices() {
		int dim = eigenValues.length;
		double[][] sqrt = new double[dim][dim];
		double[][] sqrtRec = new double[dim][dim];
		
		for (int x = 0; x < dim; x++) {
			for (int y = 0; y < dim; y++) {
				sqrt [x][y] = 0.0;
				sqrtRec [x][y] = 0.0;
			}
			sqrt[x][x] = Math.sqrt(eigenValues [x]);
			// A zero eigenvalue gives a root of 0 and a reciprocal of Infinity in double
			// arithmetic. A negative one gives NaN in both.
			sqrtRec[x][x] = 1.0/sqrt[x][x];
		}
		
		sqrtD = new Matrix (sqrt);
		sqrtDReciprocal = new Matrix (sqrtRec);
	}
	
	public static void main(String[] args) {		
		// Must be set before construction, since printOut runs inside the constructor.
		PCA.verbose = true;
		new PCA (new Matrix (testMatrix), POPULATION_COVAR);
	}
	
	static boolean verbose = false;
	
	public void printOut() {
		System.out.println("BaseMatrix:\n" + X.toSquareString());
		System.out.println("Correl:\n" + R.toSquareString());
		System.out.println("EigenVectors:\n" + V.toSquareString());
		System.out.println("Factor coordianets:\n" + D.toSquareString());
		System.out.println("L half:\n" + sqrtD.toSquareString());
		System.out.println("rciprocal L half:\n" + sqrtDReciprocal.toSquareString());
		System.out.println("B:\n" + B.toSquareString());
		System.out.println("Z:\n" + Z.toSquareString());
		System.out.println("F:\n" + F.toSquareString());
	}

	static double[][] testMatrix = { 
		{ 7, 4, 3 }, 
		{ 4, 1, 8 }, 
		{ 6, 3, 5 }, 
		{ 8, 6, 1 }, 
		{ 8, 5, 7 }, 
		{ 7, 2, 9 }, 
		{ 5, 3, 3 }, 
		{ 9, 5, 8 }, 
		{ 7, 4, 5 }, 
		{ 8, 2, 2 } 		
	};
}
