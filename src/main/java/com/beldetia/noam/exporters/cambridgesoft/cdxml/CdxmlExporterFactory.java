package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.ExporterFactory;
import com.beldetia.noam.exporters.FormatExporter;

/**
 * Implementation of the {@link ExporterFactory} interface that returns an
 * instance of {@link FormatExporter} which is able to export a
 * {@link ChemicalDocument} into CDXML format.
 *
 */
public class CdxmlExporterFactory implements ExporterFactory {

    @Override
    public FormatExporter getExporter() {
        // A new exporter is returned on every call; it keeps no state between exports.
        return new CdxmlExporter();
    }
}
