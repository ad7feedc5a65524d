package com.beldetia.noam.exporters;

/**
 * Unlike FormatExporter, it returns nothing; output goes wherever the implementation writes.
 */
public interface Exporter {
    /**
     * Starts exporting the content of the set root document.
     */
    void export();
}
