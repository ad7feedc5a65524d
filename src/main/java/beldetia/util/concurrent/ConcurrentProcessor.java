package beldetia.util.concurrent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Processes the items of an {@link InputProducer} with {@link WorkUnit}s in worker threads and
 * returns the results in the order of the input. Items are read in the thread that asks for the
 * results, a limited number ahead of them.
 */
public class ConcurrentProcessor {

    private final int queueSize;
    private final InputProducer<?> producer;
    private final WorkUnitFactory factory;
    private int workerThreadCount = 0;
    private int threadCount;
    private ExecutorService executor;
    private BlockingQueue<WorkUnit> idleUnits;
    private final Deque<Future<Object>> pending = new ArrayDeque<>();

    /**
     * @param queueSize the number of items read ahead per worker thread (at least one)
     * @param producer the input
     * @param factory creates the work units
     */
    public ConcurrentProcessor(int queueSize, InputProducer<?> producer, WorkUnitFactory factory) {
        this.queueSize = Math.max(1, queueSize);
        this.producer = producer;
        this.factory = factory;
    }

    /**
     * Sets the number of worker threads used from the next {@link #start()}; 0 or less means the
     * number of available processors.
     */
    public void setWorkerThreadCount(int n) {
        this.workerThreadCount = n;
    }

    /**
     * Creates the work units and starts the worker threads.
     *
     * @throws ExecutionException if a work unit can not be created
     */
    public void start() throws ExecutionException {
        threadCount = workerThreadCount > 0 ? workerThreadCount : Runtime.getRuntime().availableProcessors();
        idleUnits = new ArrayBlockingQueue<>(threadCount);
        for (int i = 0; i < threadCount; i++) {
            try {
                idleUnits.add(factory.createWorkUnit());
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
        executor = Executors.newFixedThreadPool(threadCount, r -> {
            Thread thread = new Thread(r, "ConcurrentProcessor worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    private void fill() throws InterruptedException, ExecutionException {
        if (executor == null) {
            throw new IllegalStateException("The processor is not started.");
        }
        while (!executor.isShutdown() && pending.size() < threadCount * queueSize && producer.hasNext()) {
            final Object item;
            try {
                item = producer.getNext();
            } catch (RuntimeException | ExecutionException e) {
                // an unreadable item fails in its own place, after the results before it
                pending.add(CompletableFuture.failedFuture(e));
                continue;
            }
            pending.add(executor.submit(() -> {
                WorkUnit unit = idleUnits.take();
                try {
                    unit.setInput(item);
                    return unit.call();
                } finally {
                    idleUnits.add(unit);
                }
            }));
        }
        if (pending.isEmpty()) {
            executor.shutdown();
        }
    }

    /**
     * @return true if there is a further result
     */
    public boolean hasNext() throws InterruptedException, ExecutionException {
        fill();
        return !pending.isEmpty();
    }

    /**
     * Returns the next result in input order, or null at the end of the input.
     *
     * @throws ExecutionException wrapping the exception thrown by the work unit
     */
    public Object getNext() throws InterruptedException, ExecutionException {
        fill();
        Future<Object> future = pending.poll();
        return future == null ? null : future.get();
    }
}
