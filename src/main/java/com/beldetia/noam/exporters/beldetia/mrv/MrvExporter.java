/*
 * Entry point for the mrv format. It builds a writer that indents with four spaces when the
 * PRETTIFY parameter is present, and uses the default writer otherwise. It bundles the document,
 * the writer, a fresh ReIndexerContext and the caller's context into an MrvExporterContext, then
 * runs DocumentExporter. Finally it returns the writer's bytes. There is no companion output:
 * hasCompanionFile returns false, companion returns an empty array, and the companion format is
 * null.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.FormatExporter;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.exporters.writers.WriterFactory;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.List;

class MrvExporter implements FormatExporter {
	
	private static final String MRV_INDENTATION_STRING = "    ";
	
	@Override
	public byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
		DocumentWriter writer = createWriter(context.getParameters());
		// A new ReIndexerContext per call means indices are not shared between exports.
		var mrvExporterContext = new MrvExporterContext(document, writer, new ReIndexerContext(), context);
		var documentExporter = new DocumentExporter(document, mrvExporterContext);
		documentExporter.export();
		// The bytes are taken before the writer is closed.
		byte[] result = writer.toByteArray();
		writer.close();
		
		return result;
	}
	
	private DocumentWriter createWriter(List<Parameter> parameters) {
		return parameters.contains(MrvParameter.PRETTIFY)
			? WriterFactory.stringBuilderWriter(MRV_INDENTATION_STRING)
			: WriterFactory.stringBuilderWriter();
	}
	
	@Override
	public String getFormat() {
		return "mrv";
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
		return null;
	}
	
}
