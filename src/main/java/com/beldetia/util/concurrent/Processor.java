package com.beldetia.util.concurrent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Processes the items of an input iterator with a set of {@link Worker}s, one thread per worker,
 * and returns the results in the order of the input. The input is read in the thread that
 * iterates the results, a few items ahead of the results.
 *
 * @param <O> the result type
 */
public final class Processor<O> implements CloseableIterator<O> {

    private final Iterator<?> input;
    private final ExecutorService executor;
    private final BlockingQueue<Worker<Object, O>> idleWorkers;
    private final int lookAhead;
    private final Deque<Future<O>> pending = new ArrayDeque<>();
    private boolean closed = false;

    @SuppressWarnings("unchecked")
    private <I> Processor(Iterator<? extends I> input, Worker<I, O>[] workers) {
        if (workers.length == 0) {
            throw new IllegalArgumentException("At least one worker is needed.");
        }
        this.input = input;
        this.idleWorkers = new ArrayBlockingQueue<>(workers.length);
        for (Worker<I, O> worker : workers) {
            idleWorkers.add((Worker<Object, O>) worker);
        }
        this.lookAhead = 2 * workers.length;
        this.executor = Executors.newFixedThreadPool(workers.length, r -> {
            Thread thread = new Thread(r, "Processor worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Creates a processor over the input.
     *
     * @param input the input items
     * @param workers the workers; each runs in its own thread
     * @return the iterator of the results, in input order
     */
    public static <I, O> Processor<O> of(Iterator<? extends I> input, Worker<I, O>[] workers) {
        return new Processor<>(input, workers);
    }

    private void fill() {
        while (!closed && pending.size() < lookAhead && input.hasNext()) {
            final Object item = input.next();
            pending.add(executor.submit(() -> {
                Worker<Object, O> worker = idleWorkers.take();
                try {
                    return worker.process(item);
                } finally {
                    idleWorkers.add(worker);
                }
            }));
        }
        if (pending.isEmpty()) {
            close();
        }
    }

    @Override
    public boolean hasNext() {
        fill();
        return !pending.isEmpty();
    }

    @Override
    public O next() {
        fill();
        Future<O> future = pending.poll();
        if (future == null) {
            throw new NoSuchElementException();
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for a result.", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            for (Future<O> future : pending) {
                future.cancel(true);
            }
            pending.clear();
            executor.shutdownNow();
        }
    }
}
