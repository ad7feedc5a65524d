/*
 * Supplies mol importers, each built with its own new MolParserFactory.
 */
package com.beldetia.noam.importers.mdl.v2.mol;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.mdl.mol.MolParserFactory;

/**
 * Factory for MDL v2 mol importer.
 */
public final class MolV2ImporterFactory implements ImporterFactory {
    /** {@inheritDoc} **/
    @Override
    public Importer getImporter() {
        return new MolV2Importer(new MolParserFactory());
    }
    /** {@inheritDoc} **/
    @Override
    public String toString() {
        // Display name for this factory in lists of available formats.
        return "MDL Molfile";
    }
}
