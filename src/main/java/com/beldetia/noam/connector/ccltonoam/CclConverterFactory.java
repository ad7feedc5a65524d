/*
 * Declares how callers obtain converters that turn a CCL MDocument into a Noam ChemicalDocument,
 * either with defaults or tuned by an ExportFlavor.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MDocument;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.model.ChemicalDocument;

/**
 * Converter factory interface to create CCL - Noam converters.
 *
 */
public interface CclConverterFactory {
	Converter<MDocument, ChemicalDocument> getCclDocumentConverter();

	Converter<MDocument, ChemicalDocument> getCclDocumentConverter(ExportFlavor exportFlavor);
}
