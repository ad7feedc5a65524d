package beldetia.core.calculations.valencecheck;

/**
 * Thrown when the valence of an atom cannot be calculated.
 */
public class ValenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValenceException(String message) {
        super(message);
    }

    public ValenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
