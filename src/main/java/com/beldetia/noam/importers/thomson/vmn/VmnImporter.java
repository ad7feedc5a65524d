/*
 * Builds a new document from VMN input and then applies AMN text notes to it. The AMN text is
 * either everything after the last "AMN:" marker in the input or, without a marker, the content of
 * a sibling file whose path has ".vmn" replaced by ".amn", falling back to the context's companion
 * content if that read fails. The VMN part is walked first because the AMN importer edits the same
 * document. NU extra properties are removed from all atoms last, after AMN matching has read them.
 */
package com.beldetia.noam.importers.thomson.vmn;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.thomson.amn.AmnImporterFactory;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;
import com.beldetia.noam.tools.model.ModelElementRetriever;
import com.beldetia.noam.utils.IOUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Optional;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 *  Document importer from binary VMN string.
 */
class VmnImporter extends AbstractImporter {

    private static final String AMN_VMN_SEPARATOR = "AMN:";
    private static final String NU_KEY = "NU";

    VmnImporter(ParserFactory parserFactory) {
        super(parserFactory);
    }

    @Override
    public ChemicalDocument parse(String input, DocumentImporterContext context) {

        ChemicalDocument document = context.getComponentFactory().createChemicalDocument();
        Parts parts;

        ParseTreeWalker walker = new ParseTreeWalker();

        if (isConcatenated(input)) {
            parts = splitConcatenated(input);
        } else {
            // Without a source file the AMN part stays empty, so no text notes are applied.
            parts = new Parts(input);
            Optional<File> fileOpt = context.getSourceFile();
            fileOpt.ifPresent(file -> parts.amn = getAMNFromFile(file, context));
        }

        ParseTreeListener listener = createParseTreeListener(document, context);
        walker.walk(listener, parserFactory.getStartedParser(parts.vmn));

        if (parts.hasAmn()) {
            Importer amnImporter = new AmnImporterFactory(document).getImporter();
            // The single-argument parse is used, so this context is not forwarded to the AMN
            // importer.
            amnImporter.parse(parts.amn);
        }

        // Must run after the AMN step, which locates atoms by their NU values.
        removeUnnecessaryExtraProperties(document);

        return document;
    }

    protected ParseTreeListener createParseTreeListener(ChemicalDocument document, DocumentImporterContext context) {
        return new VmnModelBuildListener(document, context.getComponentFactory());
    }

    protected Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }

    private void removeUnnecessaryExtraProperties(ChemicalDocument document) {
        new ModelElementRetriever().getAtomsOf(document).stream()
                .filter(atom -> document.getExtraProperties(atom).get(NU_KEY).isPresent())
                .forEach(atom -> document.getExtraProperties(atom).remove(NU_KEY));
    }

    private boolean isConcatenated(String input) {
        return input.contains(AMN_VMN_SEPARATOR);
    }

    Parts splitConcatenated(String input) {
        // lastIndexOf splits at the final marker: "xAMN:yAMN:z" gives VMN "xAMN:y" and AMN "z".
        int amnStart = input.lastIndexOf(AMN_VMN_SEPARATOR);
        String amn = input.substring(amnStart + AMN_VMN_SEPARATOR.length());
        input = input.substring(0, amnStart);
        return new Parts(input, amn);
    }

    private String getAMNFromFile(File file, DocumentImporterContext context) {
        try {
            // Every ".vmn" in the absolute path is replaced, so /data/a.vmn becomes /data/a.amn;
            // the bytes are decoded with the platform default charset.
            return new String(IOUtils.toByteArray(Paths.get(file.getAbsolutePath().replace(".vmn", ".amn")).toUri()));
        } catch (Exception e) {
            // Any failure, including a missing file, falls back to the companion content held by
            // the context.
            return context.getCompanionFileContent();
        }
    }

    @Override
    public String getFormat() {
        return "vmn";
    }


    /**
     * Holds the VMN and AMN halves of one input; amn is "" rather than null when absent.
     */
    static class Parts {
        String vmn;
        String amn;

        Parts(String vmn) {
            this.vmn = vmn;
            this.amn = "";
        }

        Parts(String vmn, String amn) {
            this.vmn = vmn;
            this.amn = amn;
        }

        boolean hasAmn() {
            return amn != null && !amn.isEmpty();
        }
    }
}
