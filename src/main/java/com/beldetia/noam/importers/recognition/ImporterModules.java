package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.importers.exceptions.UnknownFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Contains the importer modules.
 */
public class ImporterModules {

    /**
     * The order in this list is the recognition priority.
     */
    private final List<ImporterModule> importerModules;

    /**
     * The first module whose recognize returns true wins. Changing the order can change which
     * format ambiguous input is given.
     */
    public ImporterModules() {
        this.importerModules = new ArrayList<>();
        this.importerModules.add(new MrvImporterModule());
        this.importerModules.add(new MolImporterModule());
        this.importerModules.add(new RgFileImporterModule());
        this.importerModules.add(new CdxImporterModule());
        this.importerModules.add(new VmnImporterModule());
        this.importerModules.add(new SmilesImporterModule());
        this.importerModules.add(new CxonImporterModule());
    }

    /**
     * Decides to which format the input data belongs to.
     * @param input data
     * @return the importer factory to parse input data
     * @throws UnknownFormatException if no module recognizes the input
     */
    public ImporterFactory getImporterFactory(final String input) throws UnknownFormatException {
        // The modules are asked in list order, and recognition stops at the first match, so later
        // modules are never asked.
        return this.importerModules.stream()
                .filter(importerModule -> importerModule.recognize(input))
                .map(ImporterModule::getImporterFactory)
                .findFirst()
                .orElseThrow(UnknownFormatException::new);
    }

    /**
     * Provides a Stream of the contained importer modules.
     * @return a Stream of the contained importer modules
     */
    public Stream<ImporterModule> stream() {
        // The stream follows the same priority order as the list.
        return this.importerModules.stream();
    }
}
