package kim.math.sort;

/**
 * In-place max-heap sort over a 0-based array. The children of position r are at 2r+1 and 2r+2.
 */
public class HeapSortAlgorithm {
	
	private HeapSortAlgorithm() {
	}

    /**
     * Sorts an array <tt>a</tt> of doubles in ascending
     *	order using the heap sort algorithm.
     * @throws Exception when something should not happen: should never happen.
     */
    public static double[] sort (double[] a) throws Exception {
        // The caller's array itself is reordered; the same array is returned.
        Heapify (a);
        
        // Each pass moves the current maximum to position i and shrinks the heap to 0..i-1. At i =
        // 0 the heap bound is -1, so nothing moves.
        for (int i = a.length - 1; i >= 0; i--) {
            DeleteMax (i, a);
        }
        
        return a;
    }

 
    /**
     * Put all of the elements of a into a heap.
     * @param a the array of items
     * @trows Exception when something should not happen: should never happen.
     */
    public static void Heapify (double[] a) throws Exception {

        // Starting at length/2 covers every node that has a child; the last parent is at
        // (length-2)/2.
        for (int i = a.length/2; i >= 0; i--) {
            BubbleDown (i, a, a.length - 1);
        }
    }
 
    /**
     * Restore heap order in a, assumes everything is already in order
     * @param i the position to work on
     * @param a the array
     * @param size the last accessible position
     * @trows Exception when something should not happen: should never happen.
     */
    private static void BubbleDown (int i, double[] a, int size) throws Exception {

        // The held value leaves a hole that larger children shift up into. It is written once,
        // where the hole stops.
        double top = a[i];
        int root = i;

        while ((root * 2) + 1 <= size) {
            
            // When the left child is the last position there is no right child, so 2r+2 is never
            // read. On equal children the right one is taken.
            if (((root * 2) + 1 == size) || (a[(root * 2) + 1] > a[(root * 2) + 2])) {
                // Only a strictly smaller child stops the descent; an equal child still moves up.
                if (a[(root * 2) + 1] < top) {
                    break;
                } else {
                    a[root] = a[(root * 2) + 1];
                    root = (root * 2) + 1;
                }
            } else {
                if (a[(root * 2) + 2] < top) {
                    break;
                } else {
                    a[root] = a[(root * 2) + 2];
                    root = (root * 2) + 2;
                }
            }
        }

        a[root] = top;
    }
 
    /**
     * Remove max(first) from an array
     * @param i the current last position
     * @param a the array
     * @trows Exception when something should not happen: should never happen.
     */
    public static void DeleteMax (int i, double[] a) throws Exception {
        swap (0, i, a);
        BubbleDown (0, a, i - 1);
    }

    /**
     * Utility to swap 2 items of the array
     * @param i first item index
     * @param j second item index
	 * @trows Exception when something should not happen: should never happen.
     */
    private static void swap (int i, int j, double[] a) throws Exception {
        double temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }
}
