/*
 * Supplies a new VmnExporter on each call, so exporters are never shared between callers.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.exporters.ExporterFactory;
import com.beldetia.noam.exporters.FormatExporter;

/**
 * Factory for VmnExporter
 */
public class VmnExporterFactory implements ExporterFactory {

    @Override
    public FormatExporter getExporter() {
        return new VmnExporter();
    }

}
