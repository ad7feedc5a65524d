package beldetia.calculator;

/**
 * A reason why a calculator does not take its input.
 */
public class CalculatorError {

    private final String message;

    public CalculatorError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
