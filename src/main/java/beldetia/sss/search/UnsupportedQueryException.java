package beldetia.sss.search;

/**
 * Thrown when the query holds a feature that the selected search cannot handle.
 */
public class UnsupportedQueryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedQueryException(String message) {
        super(message);
    }

    public UnsupportedQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
