package bravoLor.stat;

/** Interface spelling out two constants for intersting subroutines as
 * appropriate divisors for population variances and sample variances respectively.
 */
 
 public interface VarianceTypes {
   
   	/**
   	 * Subtracted from the row count to form the divisor: 0 gives n, 1 gives n-1.
   	 */
   	public static final int
   		POPULATION = 0,
   		SAMPLE = 1;
   	
}
