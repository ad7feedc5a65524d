package beldetia.marvin.alignment;

/**
 * Thrown when molecules can not be aligned.
 */
public class AlignmentException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlignmentException(String message) {
        super(message);
    }
}
