package beldetia.markush;

/**
 * Combines property values of the parts of a Markush structure, for
 * {@link AdditivePropertyAssembler}.
 *
 * @param <T> type of the property value
 */
public interface PropertyAggregator<T> {

    /**
     * Combines the values of two parts that are present together in the same structure.
     */
    T and(T value1, T value2);

    /**
     * Combines the values of two alternative parts, of which a structure holds one.
     */
    T or(T value1, T value2);
}
