/*
 * Checks PCA's printed main output and its matrices. The covariance it reports follows the divisor
 * type chosen. Eigenvalues come out strictly descending. The factor scores are standardised and
 * uncorrelated.
 */
package kim.stats.multivariate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import bravoLor.math.linear.Matrix;
import bravoLor.math.linear.SpecialMatrices;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PCATest {

	@Test
	public void testMainPrintsItsMatrices() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the printed text, so the finally block must restore the console.
		System.setOut(new PrintStream(printed));
		try {
			PCA.main(new String[0]);
		} finally {
			System.setOut(console);
			// verbose is static, so it is set back here for the tests that follow.
			PCA.verbose = false;
		}
		String s = printed.toString();
		assertTrue(s, s.contains("BaseMatrix:\n  7.0  4.0  3.0\n") && s.contains("EigenVectors:") && s.contains("F:"));
	}

	@Test
	public void testEachCovarianceTypeAndDescendingEigenvalues() {
		Matrix X = new Matrix(PCA.testMatrix);
		PCA sample = new PCA(X, PCA.SAMPLE_COVAR);
		// Despite its name, getCorrelationMatrix here matches covar's sample covariance, first row
		// only.
		assertArrayEquals(SpecialMatrices.covar(X, SpecialMatrices.SAMPLE).getData()[0], sample.getCorrelationMatrix().getData()[0], 1e-12);
		assertArrayEquals(SpecialMatrices.covar(X, SpecialMatrices.POPULATION).getData()[0],
			new PCA(X, PCA.POPULATION_COVAR).getCorrelationMatrix().getData()[0], 1e-12);
		double[] e = sample.getEigenvalues();
		// Strictly descending, unlike the ascending eigenvalues of a symmetric
		// EigenvalueDecomposition.
		assertTrue(e[0] > e[1] && e[1] > e[2]);
		// factor scores of unit sample variance, uncorrelated
		assertArrayEquals(new double[] {1, 0, 0}, SpecialMatrices.covar(sample.getFactorScores()).getData()[0], 1e-9);
	}
}
