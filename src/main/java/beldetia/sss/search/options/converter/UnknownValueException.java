package beldetia.sss.search.options.converter;

/**
 * Thrown when a value or string form has no counterpart.
 */
public class UnknownValueException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownValueException(Object value) {
        super("Unknown value: " + value);
    }
}
