package beldetia.sss.search;

/**
 * This class represents a timeout exception occurring during search.
 */
public class SearchTimeoutException extends SearchException {

    /**
     * A fixed serial version keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = -78126823565453833L;

    /**
     * Creates a new {@code SearchTimeoutException} instance.
     * 
     */
    public SearchTimeoutException() {
        super();
    }

    /**
     * Creates a new {@code SearchTimeoutException} instance with the specified exception message.
     * 
     * @param message the exception message
     */
    public SearchTimeoutException(String message) {
        super(message);
    }

}
