package beldetia.util.concurrent;

import java.util.concurrent.ExecutionException;

/**
 * Produces the input items of a {@link ConcurrentProcessor}.
 *
 * @param <T> the item type
 */
public interface InputProducer<T> {

    /**
     * @return true if there is a further item
     */
    boolean hasNext() throws InterruptedException, ExecutionException;

    /**
     * @return the next item
     */
    T getNext() throws InterruptedException, ExecutionException;
}
