/*
 * Wraps the format-specific exporter chosen by a context so callers get bytes for a document or
 * for its companion output. The exporter is fetched once from the context's factory at
 * construction, and the same context is passed on every call.
 */
package com.beldetia.noam.exporters;

import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

public class DocumentExporter {

    private FormatExporter exporter;
    private DocumentExporterContext context;

    public DocumentExporter(DocumentExporterContext context) {
        this.context = context;
        this.exporter = context.getExporterFactory()
                .getExporter();
    }

    public byte[] export(ChemicalDocument document) throws ExporterException {
        // Any exception, runtime ones included, is rethrown as ExporterException with the original
        // kept as its cause, so callers handle one checked type.
        try {
            return exporter.export(document, context);
        } catch (Exception e) {
            throw new ExporterException("Error occured during export", e);

        }
    }

    public byte[] companion(ChemicalDocument document) throws ExporterException {
        try {
            return exporter.companion(document, context);
        } catch (Exception e) {
            throw new ExporterException("Error occured during export", e);
        }
    }

    public String getFormat() {
        return exporter.getFormat();
    }

}
