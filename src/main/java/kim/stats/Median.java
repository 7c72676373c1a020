package kim.stats;

import kim.math.sort.HeapSortAlgorithm;

public class Median {
	
	/**
	 * Finds the median of an array of double
	 */
	public static double get (double[] ds) {
		// Sorting reorders the caller's array in place. Even lengths average the two middle
		// values, so {1, 2, 3, 4} gives 2.5.
		try {
			ds = HeapSortAlgorithm.sort(ds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int length = ds.length;
		
		if (length % 2 == 1) {
			return ds [length/2];
		} else {
			return 0.5 * (ds [length/2 - 1] + ds [length/2]);
		}
	}

}
