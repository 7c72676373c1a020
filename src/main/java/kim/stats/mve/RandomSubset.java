package kim.stats.mve;

import java.util.Random;

public class RandomSubset extends Subset {
    int[] cases;
    int nsel;

    Random random = new Random();

//   'n' is the number of cases, 'nsel' the number of cases drawn
//   (one more than the number of variables).
    public RandomSubset (int n, int nsel) {
        this.nsel = nsel;
        cases = new int [n];
        for (int x = 0; x < n; x++) {
            cases[x] = x;
        }
    }

//   Draws 'nsel' distinct cases anew: the first 'nsel' places of a
//   partial shuffle of all cases.
    public int[] next() {
        int[] index = new int [nsel];
        for (int i = 0; i < nsel; i++) {
            int j = i + random.nextInt(cases.length - i);
            int swap = cases[i];
            cases[i] = cases[j];
            cases[j] = swap;
            index[i] = cases[i];
        }
        return index;
    }
}
