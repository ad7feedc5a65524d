package beldetia.calculations;

/**
 * Thrown when a calculation cannot be carried out on its input.
 */
public class CalculationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalculationException(String message) {
        super(message);
    }

    public CalculationException(String message, Throwable cause) {
        super(message, cause);
    }
}
