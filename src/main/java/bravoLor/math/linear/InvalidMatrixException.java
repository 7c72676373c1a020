package bravoLor.math.linear;

/** Thrown when a matrix can't be used as asked, such as a singular one inverted. */
public class InvalidMatrixException extends RuntimeException {

public InvalidMatrixException(String message) {
    super(message);
}

}
