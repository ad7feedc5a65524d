package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.ExporterFactory;
import com.beldetia.noam.exporters.FormatExporter;

/**
 * Creates an {@link MrvExporter}
 */
public class MrvExporterFactory implements ExporterFactory {

    /**
     * Instantiates an exporter suitable for exporting molecular data in Mrv Format.
     *
     * @return an {@code MrvExporter}
     */
    @Override
    public FormatExporter getExporter() {
        return new MrvExporter();
    }

}
