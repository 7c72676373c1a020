package kim.stats.mve;

/**
 * Hands out the subsamples of cases, one set of case indices at each call.
 */
public abstract class Subset {
    public abstract int[] next();
}
