package beldetia.calculations.training;

import java.util.concurrent.Callable;

/**
 * A computation that reports how far it has got.
 *
 * @param <T> the result type
 */
public interface LongRunningTask<T> extends Callable<T> {

    /**
     * @return the finished part of the computation, 0 to 1
     */
    float getProgress();
}
