package beldetia.marvin.modules.smarts;

/**
 * Thrown when a SMARTS atom expression cannot be parsed.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
