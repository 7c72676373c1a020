/*
 * Checks that Median.get takes the middle sorted value at odd lengths and averages both middles at
 * even ones.
 */
package kim.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MedianTest {

	@Test
	public void testOddAndEvenLengths() {
		assertEquals(3.0, Median.get(new double[] {5, 1, 3, 9, 2}), 0.0);
		assertEquals(2.5, Median.get(new double[] {4, 1, 3, 2}), 0.0);
	}
}
