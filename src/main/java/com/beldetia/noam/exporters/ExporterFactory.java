package com.beldetia.noam.exporters;

/**
 * An {@code ExporterFactory} implementation wraps {@link FormatExporter} instances.
 */
public interface ExporterFactory {
    /**
     * Returns a {@link FormatExporter} instance.
     *
     * @return a format specific exporter instance.
     */
    FormatExporter getExporter();
}
