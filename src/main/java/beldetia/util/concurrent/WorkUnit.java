package beldetia.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Processes one input item at a time for a {@link ConcurrentProcessor}: the item is set by
 * {@link #setInput(Object)}, then {@link #call()} returns its result. A work unit is used by one
 * thread at a time.
 */
public interface WorkUnit extends Callable<Object> {

    /**
     * Sets the item processed by the next {@link #call()}.
     */
    void setInput(Object obj) throws ExecutionException;
}
