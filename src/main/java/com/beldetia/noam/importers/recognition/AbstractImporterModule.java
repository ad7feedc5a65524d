/*
 * Pairs a format's parser factory, used to recognize input text, with its importer factory, which
 * is handed out for import. Subclasses supply only the extension test and, where needed, a binary
 * flag. Matching against a requested factory is a runtime type check on the held factory.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.ParserFactory;

abstract class AbstractImporterModule implements ImporterModule {

    private final ImporterFactory importerFactory;
    private final ParserFactory parserFactory;

    /**
     * @param parserFactory parser factory
     * @param importerFactory importer factory
     */
    AbstractImporterModule(final ParserFactory parserFactory, final ImporterFactory importerFactory) {
        this.parserFactory = parserFactory;
        this.importerFactory = importerFactory;
    }

    @Override
    public boolean recognize(final String input) {
        return this.parserFactory.recognize(input);
    }

    @Override
    public ImporterFactory getImporterFactory() {
        return this.importerFactory;
    }

    @Override
    public boolean matches(final ImporterFactory importerFactory) {
        return isAssignmentCompatible(importerFactory);
    }

    @Override
    public boolean matches(final ImporterFactory importerFactory, final String fileExtension) {
        // A matching extension is enough by itself: "mol" matches the molfile module whatever
        // factory is passed.
        return isExtension(fileExtension) || isAssignmentCompatible(importerFactory);
    }

    abstract boolean isExtension(String fileExtension);

    protected boolean isAssignmentCompatible(final ImporterFactory importerFactory) {
        // True when the argument is an instance of the held factory's runtime class or a subclass
        // of it; a null argument gives false.
        return this.importerFactory.getClass().isInstance(importerFactory);
    }

    @Override
    public boolean isBinary() {
        // Formats are text by default; the binary formats override this.
        return false;
    }
}
