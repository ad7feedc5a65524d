/*
 * Writes a ChemicalDocument out as bytes, either as the main export or as the companion output.
 * Each call builds a fresh DocumentExporter from the given context, so no exporter state carries
 * over between calls.
 */
package com.beldetia.noam.connector;

import com.beldetia.noam.exporters.DocumentExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

public class NOAMExporter {

    public byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        DocumentExporter exporter = new DocumentExporter(context);
        return exporter.export(document);
    }

    public byte[] companion(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        DocumentExporter exporter = new DocumentExporter(context);
        return exporter.companion(document);
    }

}
