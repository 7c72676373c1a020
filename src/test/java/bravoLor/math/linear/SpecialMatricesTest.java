/*
 * Checks SpecialMatrices on one 4 by 2 matrix whose column means are both 3. covar divides by n -
 * 1 by default and by n with POPULATION. correl gives the same r from raw data and from a
 * covariance with true. Columns standardised with SAMPLE have unit sample SD.
 */
package bravoLor.math.linear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpecialMatricesTest {

	static final double[][] X = { {1, 2}, {2, 1}, {3, 5}, {6, 4} };

	@Test
	public void testCovarianceDivisors() {
		// deviations (-2, -1), (-1, -2), (0, 2), (3, 1): sums of squares 14 and 10, cross products 7
		assertArrayEquals(new double[] {14.0 / 3, 7.0 / 3}, SpecialMatrices.covar(new Matrix(X)).getData()[0], 1e-12);
		// Second row under POPULATION divides by 4: cross product 7 and column-two sum of squares
		// 10.
		assertArrayEquals(new double[] {7.0 / 4, 10.0 / 4}, SpecialMatrices.covar(new Matrix(X), SpecialMatrices.POPULATION).getData()[1], 1e-12);
	}

	@Test
	public void testCorrelationAndStandardisation() {
		// The divisors cancel, so r is 7 over the square root of 14 times 10.
		double r = 7 / Math.sqrt(14 * 10);
		assertEquals(r, SpecialMatrices.correl(new Matrix(X), false).getData()[0][1], 1e-12);
		assertEquals(r, SpecialMatrices.correl(SpecialMatrices.covar(new Matrix(X)), true).getData()[1][0], 1e-12);
		Matrix Z = SpecialMatrices.standardisedByColumns(new Matrix(X), SpecialMatrices.SAMPLE);
		assertArrayEquals(new double[] {1, 1}, Z.columnSDs(SpecialMatrices.SAMPLE), 1e-12);
		// First row: deviations -2 and -1, each divided by its column's sample SD.
		assertArrayEquals(new double[] {-2 / Math.sqrt(14.0 / 3), -1 / Math.sqrt(10.0 / 3)}, Z.getData()[0], 1e-12);
	}
}
