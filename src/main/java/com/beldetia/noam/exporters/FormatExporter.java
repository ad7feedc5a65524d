/*
 * Contract for one output format: it turns a document plus its context into bytes, and it also
 * reports whether a companion output exists and supplies it.
 */
package com.beldetia.noam.exporters;

import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

public interface FormatExporter {
    byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException;
    String getFormat();
    boolean hasCompanionFile();
    byte[] companion(ChemicalDocument document, DocumentExporterContext context) throws ExporterException;
    String getCompanionFormat();
}
