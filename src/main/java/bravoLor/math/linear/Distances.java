package bravoLor.math.linear;

/** Distances of the rows of a matrix (to be used with the Matrix class). */
public class Distances {

private Distances(){}

/** Calculates the squared Mahalanobis distance of each row of a centred matrix, or null when the covariance is singular */
public static double[] mahalanobis (Matrix centred, Matrix covariance) {
    final Matrix inverse;
    try {
        inverse = covariance.inverse();
    } catch (InvalidMatrixException ime) {
        return null;
    }
    final double[][] X = centred.getDataRef();
    final double[][] XInv = centred.multiply(inverse).getDataRef();
    final double[] dist = new double[X.length];
    for (int r = 0; r < X.length; r++) {
        for (int c = 0; c < X[r].length; c++) {
            dist[r] += XInv[r][c] * X[r][c];
        }
    }
    return dist;
}

}
