/*
 * Estimates a robust mean and covariance by the minimum volume ellipsoid method and marks the
 * cases lying far from it. The constructor runs three stages in a fixed order. First it computes
 * plain column means, covariance and Mahalanobis distances over all cases. Next, a subsampling
 * loop fits covariances to many subsets of variables + 1 rows and keeps the one whose ellipsoid,
 * scaled to the median distance, has the smallest volume. Last, a finalisation inflates that best
 * covariance, marks the cases inside a chi-square cutoff and re-estimates means and covariance
 * from them alone. The getters read the fields these stages leave, and some getters rerun stages
 * when a result is null.
 */
package kim.stats.mve;

import bravoLor.math.linear.Distances;
import bravoLor.math.linear.InvalidMatrixException;
import bravoLor.math.linear.Matrix;
import bravoLor.math.linear.SpecialMatrices;

import kim.math.Factorial;
import kim.stats.Median;

/**
 * An implementation of the minimum volume ellipsoid.
 */

public class MVE {
    
    /**
     * Robustness codes 0-4 and type codes 0, 5, 10, 15 are spaced so that getMatrix can add one of
     * each and get a distinct case; for example, COVAR_INV + MEDIAN = 12.
     */
    public final static int NON_ROBUST = 0, BEST_SUBSAMPLE = 1, MEDIAN = 2, INFLATED = 3, ROBUST = 4;
    public final static int BASE = 0, COVAR = 5, COVAR_INV = 10, CORREL = 15;

    int maxNoVariables = 30, nvmax1 = maxNoVariables + 1;
    
    boolean verbose = false;
    
    /**
     * transient* hold the subset currently being tried, best* keep the current winner, and
     * inflatedCovar and robust* are filled by finalisations.
     */
    Matrix baseMatrix, subMatrix,
    transientCovar, transientCovarInv,
    nonRobustCovar, inflatedCovar,
    bestDiffMatrix, bestCovar, robustCovar, transientCorrel,
    bestCorrel, robustCorrel;
    
    double[] transientMeans, nonRobustMeans, bestMeans, robustMeans;
    
    /**
     * object starts at Double.MAX_VALUE, so the first subset that yields a volume becomes the
     * best. det, medianDist and volume describe the subset being tried.
     */
    double det, robustDist[], bestDist[], nonRobustDist[],
    transientDist[], medianDist, bestMedianDist, volume,
    object = Double.MAX_VALUE, cutoff = 0.0;
    
    int[] flag;
    /**
     * distIn holds 1 for a case whose robust distance is within the cutoff and 0 otherwise. nin
     * counts the 1s, and inSubset lists those case indices in ascending order.
     */
    int weight, distIn[], nin = 0, nrep, inSubset[];
    
    int singularCount = 0;
    
    double cnp = 0.0;
    
    int[] inbest;
    int countIn = 0;
    
    /**
     * Set by replicas. true enumerates subsets with AllSubset; false draws them with RandomSubset.
     */
    private boolean all = false;
    
    int variables = 0, cases = 0;
    
    double eps = 1.e-11;
    
    /**
     * Creates a new MVE instance using the matrix a and standard settings
     */
    public MVE(Matrix a) {
        this (a, false);
    }
    
    /**
     * Creates a new MVE instance using the matrix a and using the Boolean verbose setting
     */
    public MVE(Matrix a, boolean verbose) {
        this.baseMatrix = a;
        
        this.verbose = verbose;
        
        variables = a.getColumnDimension();
        
        // With more columns than the limit, the constructor returns before setting cases or any
        // estimate.
        if (variables > maxNoVariables) {
            return;
        }
        
        cases = a.getRowDimension();
        
        nonRobustEstimates(this.baseMatrix);

        // Must precede finalisations, which reads bestCovar, bestDiffMatrix and bestMedianDist set
        // here.
        subSampling();
        
        finalisations();
    }
        
    private int[] subSampling() {
        singularCount = 0;
        
        // A subset needs variables + 1 rows, the fewest from which a covariance of that many
        // variables can be nonsingular.
        int noSelected = variables + 1;
        
        // replicas also sets all, which the next branch reads, so it has to be called first.
        nrep = replicas(noSelected, cases);
        
        Subset subset;
        
        if (all) {
            subset = new AllSubset(cases, noSelected); 
        } else {
            subset = new RandomSubset(cases, noSelected); 
        }
        
        int[] index = null;
        
        inbest = new int[noSelected];
        
        // One difference matrix is reused for every subset, which is why a copy is taken when a
        // subset becomes the best.
        Matrix diffMatrix = new Matrix(cases, variables);
        double[][] diffArray = diffMatrix.getDataRef();
        
        double[][] baseArray = baseMatrix.getDataRef();
        
        bestDist = new double [cases];
        
        boolean isSingular = false;
        
        for (int i = 0; i < nrep; i++) {
            
            index = subset.next();
            
            subMatrix = baseMatrix.getSubMatrix(index, 0, variables - 1);
            transientCovar = SpecialMatrices.covar(subMatrix);
            transientMeans = subMatrix.columnMeans();
            
            try {
                // The inverse serves as a singularity test. If it throws InvalidMatrixException,
                // the subset is skipped and counted in singularCount.
                transientCovarInv = transientCovar.inverse();
                
                // do difference with means
                for (int x = 0; x < cases; x++) {
                    for (int y = 0; y < variables; y++) {
                        diffArray[x][y] = baseArray[x][y] - transientMeans[y];
                    }
                }
                
                transientDist = Distances.mahalanobis(diffMatrix, transientCovar);
                
                if (transientDist != null) {
                    
                    // Median.get sorts its argument in place with the heap sort. After this call
                    // transientDist is in ascending order rather than case order, and bestDist
                    // below receives that order.
                    medianDist = Median.get (transientDist);
                    
                    det = transientCovar.getDeterminant();
                    
                    // Volume is sqrt(median^p * det). For example, p = 2, median distance 4 and
                    // determinant 9 give sqrt(16 * 9) = 12.
                    volume = Math.sqrt(Math.pow(medianDist, variables) * det);
                    
                    // The comparison is strict, so a tie keeps the earlier subset.
                    if (volume < object) {
                        verbose (true, "New best Median dist: " + medianDist + " and volume: " + volume);
                        
                        bestMedianDist = medianDist;
                        
                        object = volume;
                        
                        for (int x = 0; x < noSelected; x++) {
                            inbest[x] = index[x];
                        }
                        
                        for (int x = 0; x < transientDist.length; x++) {
                            bestDist[x] = transientDist[x];
                            
                            if (transientDist[x] < medianDist) {
                                countIn++;
                            }
                        }
                        
                        bestCovar = transientCovar.copy();
                        bestMeans = subMatrix.columnMeans();
                        bestDiffMatrix = diffMatrix.copy();
                    }
                }
                
            } catch (InvalidMatrixException ime) {
                singularCount++;
            }
        }

        verbose (true, "");
        verbose (true, "The best subset");
        for (int j = 0; j < noSelected; j++) {
            verbose (false, inbest[j] + "\t");
        }

        verbose (true, "\nMedian distance: " + bestMedianDist);
        
        return inbest;
    }
    
    private void finalisations() {
        // cnp = 1 + 15 / (cases - variables); 20 cases and 5 variables give 2. Equal counts divide
        // by zero, which yields Infinity in double arithmetic.
        cnp = 1.0 + 15.0/(cases - variables);
        
        // Scales the best covariance by cnp squared times the best median distance over the
        // chi-square median for this many variables. With cnp 2 and a median equal to
        // chimed[variables], the factor is 4.
        double correctionfactor = cnp * cnp * bestMedianDist/chimed[variables];
        
        inflatedCovar = bestCovar.scalarMultiply (correctionfactor);
        
        // Uses the centring on the best subset's means. A case counts as in when its distance is
        // at most chi2[variables].
        robustDist = Distances.mahalanobis(bestDiffMatrix, inflatedCovar);
        
        nin = 0;
        
        cutoff = chi2[variables];
        
        // Two passes: the first marks and counts the cases within the cutoff, and the second fills
        // an array of exactly that size with their indices.
        distIn = new int [cases];
        
        for (int i = 0; i < cases; i++) {
            distIn[i] = 0;
            
            if (robustDist[i] <= cutoff) {
                nin++;
                distIn[i] = 1;
            }
        }
        
        inSubset = new int [nin];
        
        int ninCount = 0;
        
        for (int i = 0; i < cases; i++) {
            if (distIn[i] == 1) {
                inSubset[ninCount] = i;
                ninCount++;
            }
        }
        
        // The final robust covariance and means are plain estimates over only the cases within the
        // cutoff.
        Matrix robustSubMatrix = baseMatrix.getSubMatrix(inSubset, 0, variables - 1);
        
        robustCovar = SpecialMatrices.covar(robustSubMatrix);
        
        robustMeans = robustSubMatrix.columnMeans();
    }
    
    /**
     * Overwrites the non-robust fields for the matrix given, which need not be baseMatrix.
     */
    public void nonRobustEstimates(Matrix a) {
        nonRobustMeans = a.columnMeans();
        nonRobustCovar = SpecialMatrices.covar(a);
        Matrix b = SpecialMatrices.differenceByColumnMeans(a);
        nonRobustDist = Distances.mahalanobis(b, nonRobustCovar);
    }
    
    public int[] getOutliers() {
        return distIn;
    }
    
    public int outlierCount() {
        // Counts cases beyond the cutoff, using the nin left by the last finalisations.
        return cases - nin;
    }
    
    public double getCutoff() {
        return cutoff;
    }
    
    public double getMedianDistance() {
        return bestMedianDist;
    }
    
    public int[] getBestSubset() {
        return inbest;
    }
    
    public double getCorrection() {
        return cnp;
    }
    
    public double[] getDistances(int robustness) {
        // A null result triggers recomputation. For ROBUST this reruns subsampling, which with
        // random subsets may choose a different best subset. Unknown codes return null.
        switch (robustness) {
            case NON_ROBUST :
                if (nonRobustDist == null) {
                    nonRobustEstimates(baseMatrix);
                }
                return nonRobustDist;
            case ROBUST :
                if (robustDist == null) {
                    subSampling();
                    finalisations();
                }
                return robustDist;
            default : return null;
        }
    }
    
    public double[] getMeans(int robustness) {
        switch (robustness) {
            case NON_ROBUST :
                if (nonRobustMeans == null) {
                    return baseMatrix.columnMeans();
                } else {
                    return nonRobustMeans;
                }
            case ROBUST :
                if (robustMeans == null) {
                    subSampling();
                    finalisations();
                }
                return robustMeans;
            case BEST_SUBSAMPLE :
                if (robustMeans == null) {
                    subSampling();
                    finalisations();
                }
                return bestMeans;
            default : return null;
        }
    }
    
    public Matrix getMatrix(int robustness, int type) {
        
        // Decodes the pair by its sum; INFLATED (3) + COVAR_INV (10) = 13 returns the inverse of
        // inflatedCovar. Sums not listed, such as BASE + MEDIAN, return null. Nothing is
        // recomputed here, and inverses are computed anew on every call.
        int sum = robustness + type;
        
        switch (sum) {
            case BASE : return baseMatrix;
            case BASE + BEST_SUBSAMPLE : return baseMatrix.getSubMatrix(inbest, 0, variables - 1);
            case COVAR + NON_ROBUST : return nonRobustCovar;
            case COVAR + BEST_SUBSAMPLE : return bestCovar;
            case COVAR + MEDIAN : return bestCovar.scalarMultiply(bestMedianDist);
            case COVAR + INFLATED : return inflatedCovar;
            case COVAR + ROBUST : return robustCovar;
            case COVAR_INV + NON_ROBUST : return nonRobustCovar.inverse();
            case COVAR_INV + BEST_SUBSAMPLE : return bestCovar.inverse();
            case COVAR_INV + MEDIAN : return bestCovar.scalarMultiply(bestMedianDist).inverse();
            case COVAR_INV + INFLATED : return inflatedCovar.inverse();
            case COVAR_INV + ROBUST : return robustCovar.inverse();
            case CORREL + NON_ROBUST : return SpecialMatrices.correl(nonRobustCovar, true);
            case CORREL + BEST_SUBSAMPLE : return SpecialMatrices.correl(bestCovar, true);
            case CORREL + MEDIAN : return SpecialMatrices.correl(bestCovar.scalarMultiply (bestMedianDist), true);
            case CORREL + INFLATED : return SpecialMatrices.correl(inflatedCovar, true);
            case CORREL + ROBUST : return SpecialMatrices.correl(robustCovar, true);
            default : return null;
        }
    }
    
    /**
     * Finds the qth element from an array of double values
     */
    private double findq (double[] aw, int k) {
        int l = 1;
        int lr = aw.length;
        
        if (l < lr) {
            double ax = aw[k];
            int jnc = l;
            int j = lr;
            
            if (jnc <= j) {
                if (aw[jnc] < ax) {
                    jnc++;
                }
                
                if (aw[j] > ax) {
                    j--;
                }
                
                if (jnc < j) {
                    double wa = aw[jnc];
                    aw[jnc] = aw[j];
                    aw[j] = wa;
                    jnc++;
                    j--;
                }
            }
            
            if (j < k) {
                l = jnc;
            }
            
            if (k < jnc) {
                lr = j;
            }
        }
        
        return aw[k];
    }

    /**
     * Prints the message only when verbose is on, then ends the JVM with status 1000.
     */
    private void exitError (String s) {
        verbose (true, s);
        System.exit(1000);
    }
    
    /**
     * endOfLine chooses println over print, so several calls with false build one line, as in the
     * best-subset listing.
     */
    private void verbose (boolean endOfLine, String s) {
        if (verbose) {
            if (endOfLine) {
                System.out.println(s);
            } else {
                System.out.print(s);
            }
        }
    }
    
    /**
     * n is the subset size and p the number of cases. Enumeration is chosen only when n is at most
     * 6 and p is below replow[n - 1]. For example, n = 3 with 20 cases gives 20 < 22, so every
     * subset is used, while 30 cases give 500 * 3 = 1500 random draws. Above n = 6 the threshold
     * is 0, so 3000 random draws are used.
     */
    private int replicas (int n, int p) {
        int[] replow = {500, 50, 22, 17, 15, 14};

        nrep = 0;
        
        if (p < ((n > 6) ? 0 : replow[n - 1])) {
            all = true;
            
            if (n == 1) {
                nrep = p;
            } else {
                nrep = Factorial.simplify(p, n);
            }
        } else {
            all = false;
            nrep = (n > 5) ? 3000 : 500 * n;
        }
        
        return nrep;
    }
    
    /**
     * Sets the maximum number of variables the MVE can take
     */
    public void setMaxNoVariable(int maxNoVariables) {
        // Only the constructor reads this limit, and it has already run by the time this can be
        // called. The chimed and chi2 tables have 51 entries each, indexed by the variable count.
        this.maxNoVariables = maxNoVariables;
    }
    
    /**
     * @return the number of replications simulated
     */
    public int noReplications() {
        return nrep;
    }
    
    /**
     * @return the number of singular matrices encountered during computation
     */
    public int singularCount() {
        return singularCount;
    }

    /* medians of chi^2 distributions, indexed by degrees of freedom (1 upto 50) */
    private double[] chimed = { 0, .454937, 1.38629, 2.36597, 3.3567, 4.35146,
        5.34812, 6.34581, 7.34412, 8.34283, 9.34182, 10.34, 11.34, 12.34,
        13.34, 14.34, 15.34, 16.34, 17.34, 18.34, 19.34, 20.34,
        21.34, 22.34, 23.34, 24.34, 25.34, 26.34, 27.34, 28.34,
        29.34, 30.34, 31.34, 32.34, 33.34, 34.34, 35.34, 36.34,
        37.34, 38.34, 39.34, 40.34, 41.34, 42.34, 43.34, 44.34,
        45.34, 46.34, 47.33, 48.33, 49.33 };

    /* chi^2 cutoff values used to flag outliers, indexed by degrees of freedom */
    private double[] chi2 = {0.0, 5.02389, 
            7.37776, 9.3484, 11.1433, 12.8325, 14.4494, 16.0128, 17.5346, 19.0228, 
            20.4831, 21.9200, 23.3370, 24.7360, 26.1190, 27.4880, 28.8450, 30.1910, 
            31.5260, 32.8520, 34.1700, 35.4790, 36.7810, 38.0760, 39.3640, 40.6460, 
            41.9230, 43.1940, 44.4610, 45.7220, 46.9790, 48.2320, 49.4810, 50.7250, 
            51.9660, 53.2030, 54.4370, 55.6680, 56.8960, 58.1200, 59.3420, 60.5610, 
            61.7770, 62.9900, 64.2010, 65.4100, 66.6170, 67.8210, 69.0220, 70.2220, 71.4200 };
}
