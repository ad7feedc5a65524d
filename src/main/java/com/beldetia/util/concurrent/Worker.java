package com.beldetia.util.concurrent;

/**
 * Processes one input item at a time for a {@link Processor}. A worker is used by one thread at a
 * time, so it may keep state between items.
 *
 * @param <I> the input type
 * @param <O> the output type
 */
public abstract class Worker<I, O> {

    /**
     * Processes an input item.
     *
     * @param input the item
     * @return the result of the item
     */
    public abstract O process(I input);
}
