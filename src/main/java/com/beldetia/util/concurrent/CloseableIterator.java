package com.beldetia.util.concurrent;

import java.util.Iterator;

/**
 * An iterator holding resources (such as threads) that are released by {@link #close()}.
 *
 * @param <T> the element type
 */
public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {

    /**
     * Releases the resources of the iterator; no further elements are returned.
     */
    @Override
    void close();
}
