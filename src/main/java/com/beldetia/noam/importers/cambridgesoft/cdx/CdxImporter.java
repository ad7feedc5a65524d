package com.beldetia.noam.importers.cambridgesoft.cdx;

import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * The binary CDX file format importer
 */
public class CdxImporter implements Importer {

    private final ParserFactory parserFactory;

    /**
     * CDX file importer constructor.
     * @param parserFactory parser factory used to create a startable parser.
     */
    CdxImporter(ParserFactory parserFactory) {
        this.parserFactory = parserFactory;
    }

    /**
     * Parses the content as a CDX and transforms it into a ChemicalDocument
     *
     * @param content              CDX file content
     * @param importerContext context information where the import is being done
     * @return ChemicalDocument generated from the CDX file
     */
    @Override
    public ChemicalDocument parse(String content, DocumentImporterContext importerContext) {
        // Each call builds a fresh document, walker and listener, so one importer can be reused
        // across parses.
        final ChemicalDocument document = importerContext.getComponentFactory().createChemicalDocument();
        final ParseTreeWalker walker = new ParseTreeWalker();
        final CdxModelBuildListener listener = new CdxModelBuildListener(document, importerContext.getComponentFactory());
        // The walk fills the document through the listener; the document is returned even if the
        // parse tree holds no objects.
        walker.walk(listener, parserFactory.getStartedParser(content));
        return document;
    }

    /**
     * Parses the content as a CDX and transforms it into a ChemicalDocument
     *
     * @param inputStream              CDX file content
     * @param importerContext context information where the import is being done
     * @return ChemicalDocument generated from the CDX file
     */
    @Override
    public ChemicalDocument parse(final InputStream inputStream, final DocumentImporterContext importerContext) {
        final String cdxBinaryContent;
        try {
            // ISO-8859-1 maps every byte 0-255 to the char of the same value, so the binary
            // content survives the String round trip unchanged for the byte-level grammar.
            cdxBinaryContent = new String(inputStream.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            // Only the message is kept; the IOException is not attached as the cause.
            throw new RuntimeException("Input stream couldn't be read: " + e.getMessage());
        }
        return parse(cdxBinaryContent, importerContext);
    }

    @Override
    public String getFormat() {
        return "cdx";
    }
}
