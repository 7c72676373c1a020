package bravoLor.math.linear;

/** JAMA's eigenvalue decomposition for the Matrix class; a symmetric matrix's eigenvalues come in ascending order. */
public class EigenvalueDecomposition extends Jama.EigenvalueDecomposition {

public EigenvalueDecomposition(Matrix m) {
    super(m);
}

/** Returns the eigenvectors, a column each */
public Matrix getV() {
    return new Matrix(super.getV().getArray());
}
/** Returns the block diagonal eigenvalue matrix */
public Matrix getD() {
    return new Matrix(super.getD().getArray());
}

}
