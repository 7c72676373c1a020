package kim.stats.mve;

/**
 * Walks through every nsel-element subset of the case indices 0..n-1 in lexicographic order. For n
 * = 4 and nsel = 3 the sequence is {0,1,2}, {0,1,3}, {0,2,3}, {1,2,3}.
 */
public class AllSubset extends Subset {
    int[] index;
    int n, nsel, nrep;

    /**
     * k is static, so all instances share it.
     */
    static int k = 0;

//   Initialize, note that 'nsel' is one more than the number of
//   variables, and we actually start one element "before" the first
//   candidate subset, ie we set index[nsel - 1] = nsel - 2.
    public AllSubset (int n, int nsel) {
        this.n = n;
        this.nsel = nsel;
        index = new int [nsel];
        for (int x = 0; x < nsel; x++) {
            index[x] = x;
        }

        index[nsel - 1] = nsel -2;
        k = nsel -1;
    }

//
//   Routine to generate all sensible p-subsets in 'index' one after 
//   another.
//
//   INPUT :
//         n number of cases
//         nsel ( = 1 + no.of variables)
//         index, the previous subset we arrived at
//         k = start position of terminal streak
//
//   OUTPUT:   new value of index and k.
//
//   INITIALIZE: index[k] = k, k = 0,1,...,nsel-2; index[nsel-1]=nsel-2.

    public int[] next() {
        // n-(nsel-k) is the largest value position k can hold. When k has reached it, the
        // increment moves one position left.
        if (index[k] == n-(nsel-k)) {
            k--;
        } else {
            k = nsel - 1;
        }

        index[k]++;

        // The tail is reset to consecutive values after the incremented position.
        for (int i = k + 1; i < nsel; i++) {
            index[i] = index[i - 1] + 1;
        }

        return index;
    }
}
