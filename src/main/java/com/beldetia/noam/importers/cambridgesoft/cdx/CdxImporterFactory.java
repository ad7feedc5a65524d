/*
 * Supplies the binary CDX importer; every getImporter call builds a new CdxParserFactory and
 * CdxImporter, and toString gives the displayed importer name.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.cambridgesoft.cdx.CdxParserFactory;

/**
 * Factory for providing CdxImporter.
 */
public final class CdxImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        // A new instance per call, so importers never share a parser factory.
        final CdxParserFactory parserFactory = new CdxParserFactory();
        return new CdxImporter(parserFactory);
    }

	/**
	 * @return importer name
	 */
	@Override
	public String toString() {
		return "Binary CDX file";
	}
}
