package beldetia.enumeration;

/**
 * Thrown when a Markush structure cannot be expanded or counted.
 */
public class ExpansionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExpansionException(String message) {
        super(message);
    }
}
