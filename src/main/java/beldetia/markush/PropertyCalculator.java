package beldetia.markush;

/**
 * Calculates a property of one fixed (non-varying) part of a Markush structure, for
 * {@link AdditivePropertyAssembler}.
 *
 * @param <T> type of the property value
 */
public interface PropertyCalculator<T> {

    /**
     * Calculates the property value of a structure part.
     *
     * @param cdp gives the part to be calculated
     * @return the property value of the part
     */
    T calculate(CalculatorDataProvider cdp);
}
