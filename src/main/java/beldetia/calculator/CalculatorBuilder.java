package beldetia.calculator;

/**
 * Builds a calculator from its settings.
 *
 * @param <C> the calculator type
 */
public interface CalculatorBuilder<C> {

    C build();

    CalculatorBuilder<C> setLogger(CalculatorLogger logger);
}
