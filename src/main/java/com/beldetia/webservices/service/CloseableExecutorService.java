/*
 * Wraps an ExecutorService so it can be closed with try-with-resources, passing submissions
 * straight through.
 */
package com.beldetia.webservices.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CloseableExecutorService implements AutoCloseable {
    private final ExecutorService executorService;

    public CloseableExecutorService(ExecutorService executorService) {
        if (executorService == null) {
            throw new IllegalArgumentException("Executor service can not be null");
        }
        this.executorService = executorService;
    }

    @Override
    public void close() throws Exception {
        // Stops new submissions, gives running jobs one second, then interrupts the remaining ones
        // with shutdownNow.
        executorService.shutdown();
        boolean failedToShutDown = !executorService.awaitTermination(1, TimeUnit.SECONDS);
        if (failedToShutDown) {
            executorService.shutdownNow();
        }
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }

    /**
     * The Future is dropped, so the caller cannot wait on this job or see its exception.
     */
    public void submit(Runnable task) {
        executorService.submit(task);
    }

    /**
     * Turns false once close has called shutdown, even while jobs are still finishing.
     */
    public boolean isOpen() {
        return !executorService.isShutdown();
    }
}
