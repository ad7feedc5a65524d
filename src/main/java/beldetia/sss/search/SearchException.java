package beldetia.sss.search;

/**
 * Thrown when a search cannot be carried out.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchException() {
        super();
    }

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
