/*
 * Registers the V2 molfile format. The molfile parser factory recognizes input, and the V2 molfile
 * importer factory builds importers. Its extension is "mol" in any letter case.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.mdl.v2.mol.MolV2ImporterFactory;
import com.beldetia.noam.parsers.mdl.mol.MolParserFactory;

class MolImporterModule extends AbstractImporterModule {

    MolImporterModule() {
        super(new MolParserFactory(), new MolV2ImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "mol".equalsIgnoreCase(fileExtension);
    }
}
