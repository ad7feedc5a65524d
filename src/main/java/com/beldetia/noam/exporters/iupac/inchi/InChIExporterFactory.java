/*
 * Returns a fresh InChIExporter with its default service on every call, so callers never share
 * exporter state.
 */
package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.noam.exporters.ExporterFactory;
import com.beldetia.noam.exporters.FormatExporter;

/**
 * Factory for {@link InChIExporter}s.
 */
public class InChIExporterFactory implements ExporterFactory {

    @Override
    public FormatExporter getExporter() {
        return new InChIExporter();
    }
}
