package beldetia.calculations.training;

/**
 * Transforms an item before its descriptors are calculated.
 *
 * @param <T> the type of the items
 */
public interface Preprocessor<T> {

    T preprocess(T data);
}
