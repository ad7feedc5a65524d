/*
 * Implements the cxon format. export builds the whole document's JSON tree through
 * DocumentExporter, prints it into a string-builder writer chosen from the context parameters, and
 * returns the writer's bytes. The format has no companion file, so the companion methods return
 * fixed values.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.FormatExporter;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.exporters.writers.WriterFactory;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.List;

class CxonExporter implements FormatExporter {

    private final static String CXON_INDENTATION_STRING = "\t";

    @Override
    public byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        DocumentExporter documentExporter = new DocumentExporter(document, context);
        DocumentWriter writer = createWriter(context.getParameters());
        JsonObject json = documentExporter.toJson();
        json.print(writer);
        // The bytes are read from the writer before it is closed.
        byte[] result = writer.toByteArray();
        writer.close();
        return result;
    }

    private DocumentWriter createWriter(List<Parameter> parameters) {
        // Only the presence of PRETTIFY matters here. It selects a writer given the tab
        // indentation string; otherwise the writer is built without one.
        return parameters.contains(CxonParameter.PRETTIFY) ?
            WriterFactory.stringBuilderWriter(CXON_INDENTATION_STRING) :
            WriterFactory.stringBuilderWriter();
    }

    @Override
    public String getFormat() {
        return "cxon";
    }

    @Override
    public boolean hasCompanionFile() {
        return false;
    }

    @Override
    public byte[] companion(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        return new byte[0];
    }

    @Override
    public String getCompanionFormat() {
        // Null goes together with hasCompanionFile returning false and companion returning an
        // empty array.
        return null;
    }
}
