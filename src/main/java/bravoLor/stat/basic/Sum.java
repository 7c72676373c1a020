package bravoLor.stat.basic;

/** The sum of an array of double */
public class Sum {

private Sum(){}

/** Returns the sum of the values */
public static double evaluate (double[] values) {
    double sum = 0.0;
    for (int i = 0; i < values.length; i++) {
        sum += values[i];
    }
    return sum;
}

}
