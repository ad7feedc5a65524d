package com.beldetia.noam.exporters;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ReIndexer} implementation that <strong>is not thread safe</strong> i.e. it should only be used for single
 * threaded processing.
 */
public class CounterBasedReIndexer implements ReIndexer {

    private final String prefix;
    private final Map<String, String> indexMapper;

    public CounterBasedReIndexer(String prefix) {
        this.indexMapper = new HashMap<>();
        this.prefix = prefix;
    }

    @Override
    public String getIndexFor(String oldIndex) {
        // The same old index always maps back to its first assigned value, and a null key is
        // accepted like any other by the HashMap.
        if (indexMapper.containsKey(oldIndex)) {
            return indexMapper.get(oldIndex);
        }
        return generateAndSaveNewEntry(oldIndex);
    }

    private String generateAndSaveNewEntry(String oldIndex) {
        // New ids are numbered from 1 in order of first request, so with prefix "a" the first
        // three distinct keys map to a1, a2, a3; the size-based counter holds only because entries
        // are never removed.
        String newIndex = prefix + (indexMapper.size() + 1);
        indexMapper.put(oldIndex, newIndex);
        return newIndex;
    }
}
