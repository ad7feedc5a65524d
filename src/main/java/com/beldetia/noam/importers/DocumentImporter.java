package com.beldetia.noam.importers;

import com.beldetia.noam.importers.exceptions.FormatMismatchException;
import com.beldetia.noam.importers.exceptions.UnknownFormatException;
import com.beldetia.noam.importers.recognition.ImporterModule;
import com.beldetia.noam.importers.recognition.ImporterModules;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.utils.ByteArrayUtils;
import com.beldetia.noam.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * Picks an importer by an explicit factory in the context, by file extension, or by recognizing
 * the content, and turns bytes into text or a byte-array string as that importer needs.
 */
public class DocumentImporter {
    private final ImporterModules importerModules = new ImporterModules();

    /**
     * Without a factory in the context, the bytes are first tried as text, and only on
     * UnknownFormatException as a byte-array string; a FormatMismatchException from the text
     * attempt is not retried.
     */
    public ChemicalDocument importDocument(byte[] input, DocumentImporterContext context) throws FormatMismatchException, UnknownFormatException {
        Optional<ImporterModule> recognizerOpt = context.getImporterFactory()
                .flatMap(f -> importerModules.stream()
                        .filter(m -> m.matches(f))
                        .filter(ImporterModule::isBinary).findFirst());
        // If binary importer was found then import bytes as binary
        if (recognizerOpt.isPresent()) {
            return importDocument(ByteArrayUtils.toByteArrayString(input), context);
        }
        /*
        If not binary recognized from factory, then try textual then if unknown format try binary else throw exception
         */
        try {
            // Decodes with the platform default charset.
            return importDocument(new String(input), context);
        } catch (UnknownFormatException ex) {
            return importDocument(ByteArrayUtils.toByteArrayString(input), context);
        }
    }

    public ChemicalDocument importDocument(File file, DocumentImporterContext context) throws IOException {
        // The extension is taken without its leading dot, for example "a.mol" gives "mol"; only
        // the last dot counts.
        int extStart = file.getName().lastIndexOf('.');
        // A name without a dot has no extension
        String ext = extStart >= 0 ? file.getName().substring(extStart + 1) : "";
        Optional<ImporterModule> moduleOpt = importerModules.stream()
                .filter(m -> m.matches(context.getImporterFactory().orElse(null), ext))
                .filter(ImporterModule::isBinary).findFirst();

        // If binary importer was found then import bytes as binary
        if (moduleOpt.isPresent()) {
            // This new context copies the source file, the component and graphical factories, the
            // flavor and the companion content; the builder cannot set a data factory.
            DocumentImporterContext.Builder contextBuilder = DocumentImporterContext.builder()
                    .withSourceFile(file)
                    .withComponentFactory(context.getComponentFactory())
                    .withGraphicalElementFactory(context.getGraphicalFactory())
                    .withOptions(context.getImportFlavor())
                    .withCompanionFileContent(context.getCompanionFileContent());
            DocumentImporterContext newContext = contextBuilder.build();
            // The factory of the matched module replaces the context's factory, so the string
            // overload does not run content recognition again.
            newContext.setImporterFactory(moduleOpt.get().getImporterFactory());
            return importDocument(ByteArrayUtils.toByteArrayString(getContent(file)), newContext);
        }
        /*
        If no binary module matched, then try textual, and binary if the text is of unknown format.
         */
        return importDocument(getContent(file), context);
    }

    private byte[] getContent(File file) throws IOException {
        return IOUtils.toByteArray(file.toURI());
    }

    /**
     * Content recognition runs only when the context holds no importer factory.
     */
    public ChemicalDocument importDocument(String input, DocumentImporterContext context) throws UnknownFormatException, FormatMismatchException {
        try {
            Optional<ImporterFactory> importerFactoryOpt = context.getImporterFactory();
            ImporterFactory importerFactory = importerFactoryOpt
                    .isPresent() ? importerFactoryOpt.get() : importerModules.getImporterFactory(input);
            return importerFactory.getImporter().parse(input, context);
        } catch (IllegalArgumentException | IllegalStateException | UnknownFormatException e) {
            throw e;

        } catch (Exception e) {
            throw new FormatMismatchException(e);
        }
    }
}
