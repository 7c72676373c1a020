package kim.math;

public class Factorial {
	
	private Factorial() {
	}

	/**
	 * The number of ways to choose n out of p, p! / (n! (p - n)!), without the factorials themselves
	 */
	public static int simplify (int p, int n) {
		long ways = 1;
		for (int i = 1; i <= n; i++) {
			ways = ways * (p - n + i) / i;
		}
		return (int) ways;
	}
}
