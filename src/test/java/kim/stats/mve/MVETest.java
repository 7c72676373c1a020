package kim.stats.mve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bravoLor.math.linear.Matrix;

import org.junit.Test;

public class MVETest {

	/** Under 22 cases of two variables, MVE walks through every subsample of three: C(12, 3) of them */
	@Test
	public void testAllSubsamplesCountSingularOnesAndFlagTheOutlier() {
		double[][] data = { {0, 0}, {1, 1}, {2, 2}, {1, 3}, {3, 1}, {2, 4},
			{4, 2}, {3, 3}, {2, 1}, {1, 2}, {3, 2}, {20, -20} };
		MVE mve = new MVE(new Matrix(data));
		// With 12 cases, C(12, 3) = 220 subsamples.
		assertEquals(220, mve.noReplications());
		// (0,0), (1,1), (2,2) lie on a line: their covariance can't be inverted
		assertTrue(mve.singularCount() >= 1);
		// Case 11, (20, -20), gets weight 0 and is the only one flagged.
		assertEquals(0, mve.getOutliers()[11]);
		assertEquals(1, mve.outlierCount());
		// A delta of 0 means the cutoff must match exactly.
		assertEquals(7.37776, mve.getCutoff(), 0.0);
		// of all 220, the ellipsoid of (4,2), (2,1), (1,2) scaled to the median distance has the least volume
		assertArrayEquals(new int[] {6, 8, 9}, mve.getBestSubset());
		assertArrayEquals(new double[][] {data[6], data[8], data[9]}, mve.getMatrix(MVE.BEST_SUBSAMPLE, MVE.BASE).getArray());
	}
}
