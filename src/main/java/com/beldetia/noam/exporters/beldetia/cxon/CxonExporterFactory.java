/*
 * Creates a new CxonExporter on every getExporter call, so no exporter instance is shared between
 * calls.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.ExporterFactory;
import com.beldetia.noam.exporters.FormatExporter;

public class CxonExporterFactory implements ExporterFactory {
    @Override
    public FormatExporter getExporter() {
        return new CxonExporter();
    }
}
