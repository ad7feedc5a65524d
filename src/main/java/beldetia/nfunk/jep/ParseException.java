package beldetia.nfunk.jep;

/**
 * Thrown when an expression can not be parsed or evaluated.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
