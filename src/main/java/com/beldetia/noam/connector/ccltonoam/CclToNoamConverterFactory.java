/*
 * Creates CCL-to-NOAM document converters, and each call returns a new CclDocumentConverter. The
 * no-argument variant uses the STYLED_DOCUMENT export flavor.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MDocument;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.model.ChemicalDocument;

public class CclToNoamConverterFactory implements CclConverterFactory {

    @Override
    public Converter<MDocument, ChemicalDocument> getCclDocumentConverter(ExportFlavor flavor) {
        return new CclDocumentConverter(flavor);
    }

    @Override
    public Converter<MDocument, ChemicalDocument> getCclDocumentConverter() {
        return new CclDocumentConverter(ExportFlavor.STYLED_DOCUMENT);
    }
}
