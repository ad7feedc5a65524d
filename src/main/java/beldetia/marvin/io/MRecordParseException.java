package beldetia.marvin.io;

/**
 * Thrown when the next record of a molecule file cannot be cut out of the input.
 */
public class MRecordParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public MRecordParseException(String message) {
        super(message);
    }

    public MRecordParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
