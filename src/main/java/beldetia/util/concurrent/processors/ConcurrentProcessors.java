package beldetia.util.concurrent.processors;

import beldetia.util.concurrent.ConcurrentProcessor;
import beldetia.util.concurrent.InputProducer;
import beldetia.util.concurrent.WorkUnitFactory;

/**
 * Creates {@link ConcurrentProcessor}s.
 */
public final class ConcurrentProcessors {

    private ConcurrentProcessors() {
    }

    /**
     * Creates a processor that returns its results in input order.
     *
     * @param queueSize the number of items read ahead per worker thread
     * @param producer the input
     * @param factory creates one work unit per worker thread
     */
    public static ConcurrentProcessor create(int queueSize, InputProducer<?> producer, WorkUnitFactory factory) {
        return new ConcurrentProcessor(queueSize, producer, factory);
    }
}
