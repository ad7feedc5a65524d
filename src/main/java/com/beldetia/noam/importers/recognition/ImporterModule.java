package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.ImporterFactory;

/**
 * One importable format. It recognises input by content, and matches by factory type or by file
 * extension.
 */
public interface ImporterModule {

    /**
     * Performs heuristics to recognize the input data.
     * @param input input data
     * @return true if can process, false otherwise
     */
    boolean recognize(String input);

    /**
     * Returns the importer factory of this module.
     * @return the importer factory of this module
     */
    ImporterFactory getImporterFactory();

    /**
     * Checks whether the specified importer factory is the subclass of the concretion's type.
     * @param importerFactory importer factory
     * @return true if the specified importer factory is the subclass of the concretion's type, false otherwise
     */
    boolean matches(ImporterFactory importerFactory);

    /**
     * Checks whether the specified importer factory is the subclass of the concretion's type or the specified extension
     * is the right extension for the concretion type.
     * @param importerFactory importer factory
     * @param fileExtension file extension
     * @return true if the specified importer factory is the subclass of the concretion's type or the specified extension
     * is the right extension for the concretion type, false otherwise
     */
    boolean matches(ImporterFactory importerFactory, String fileExtension);

    /**
     * Returns true if the implemented format is binary instead of text, false otherwise.
     * @return true if the implemented format is binary instead of text, false otherwise
     */
    boolean isBinary();
}
