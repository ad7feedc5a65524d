package beldetia.marvin.util;

/**
 * Thrown when printing is cancelled, by the user or because it is not allowed.
 */
public class CancelPrintException extends Exception {

    private static final long serialVersionUID = 1L;

    public CancelPrintException(String message) {
        super(message);
    }
}
