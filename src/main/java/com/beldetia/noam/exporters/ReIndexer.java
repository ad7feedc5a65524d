package com.beldetia.noam.exporters;

/**
 * Provides a new index value that maps to a given old index. Can be used to translate chemical document
 * ids when exporting document components.
 */
@FunctionalInterface
public interface ReIndexer {
    /**
     * Provides the new index value mapped to the old index value given
     * @param oldIndex the old index
     * @return the new index
     */
    String getIndexFor(String oldIndex);
}
