package beldetia.calculator;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A calculation on one input.
 *
 * @param <T> the input type
 * @param <R> the result type
 */
public interface Calculator<T, R> extends TaggedCalculator {

    /**
     * @throws IllegalArgumentException if the input is not valid for the calculation
     */
    R calculate(T input) throws IllegalArgumentException;

    /**
     * @return the reasons the input is not valid, empty if it is
     */
    List<CalculatorError> check(T data);

    /**
     * @return the formatter of the results
     */
    default CalculatorFormatter getFormatter() {
        return new CalculatorFormatter();
    }

    @Override
    default Set<CalculatorTag> tags() {
        return EnumSet.noneOf(CalculatorTag.class);
    }
}
