/*
 * Creates a new InChI importer, with its own new InChI parser factory, on every call.
 */
package com.beldetia.noam.importers.iupac.inchi;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.iupac.inchi.InChIParserFactory;

/**
 * Factory for {@link InChIImporter} implementation.
 */
public final class InChIImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        return new InChIImporter(new InChIParserFactory());
    }

}
