package beldetia.common.util;

/**
 * Iterator whose subclasses only compute the next element in {@code computeNext()}, returning
 * {@code endOfData()} when there is none left (Guava's AbstractIterator).
 *
 * @param <T> element type
 */
public abstract class AbstractIterator<T> extends com.google.common.collect.AbstractIterator<T> {
}
