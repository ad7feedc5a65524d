/*
 * Reads raw bytes or a stream into a ChemicalDocument with DocumentImporter, then turns it into an
 * MDocument with NoamDocumentConverter. The result is either a new object or a caller-supplied
 * target filled in place. The stream overloads read the whole input into memory and hand it to the
 * byte-array overloads. Both collaborators are created once per instance and shared by all calls.
 */
package com.beldetia.noam.connector;

import beldetia.formats.MolFormatException;
import beldetia.struc.MDocument;

import com.beldetia.noam.connector.noamtoccl.NoamDocumentConverter;
import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.exceptions.FormatMismatchException;
import com.beldetia.noam.importers.exceptions.UnknownFormatException;
import com.beldetia.noam.model.ChemicalDocument;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class NOAMImporter {

    private final DocumentImporter importer;
    /**
     * Typed as InPlaceConverter so that one object serves both the overloads that return a
     * document and those that fill a target.
     */
    private final InPlaceConverter<ChemicalDocument, MDocument> converter;

    public NOAMImporter() {
        importer = new DocumentImporter();
        converter = new NoamDocumentConverter();
    }

    /**
     * Format mismatch, unknown format and parse cancellation become MolFormatException here,
     * as in the overload that fills a target.
     */
    public MDocument importDocument(byte[] input, DocumentImporterContext importerContext) throws MolFormatException {
        try {
            ChemicalDocument importedDocument = importer.importDocument(input, importerContext);
            return converter.convert(importedDocument);
        } catch (FormatMismatchException | UnknownFormatException | ParseCancellationException e) {
            throw new MolFormatException(e);
        }
    }

    public void importDocument(byte[] input, MDocument target, DocumentImporterContext importerContext) throws MolFormatException {
        try {
            ChemicalDocument importedDocument = importer.importDocument(input, importerContext);
            // The target is changed only after the import succeeds; if importing throws, this
            // method never touches the target.
            converter.convert(importedDocument, target);
        } catch (FormatMismatchException | UnknownFormatException | ParseCancellationException e) {
            throw new MolFormatException(e);
        }
    }

    public MDocument importDocument(InputStream input, DocumentImporterContext importerContext) throws IOException {
        // The stream is read to its end but not closed. MolFormatException passes through the
        // IOException clause, so it must be an IOException subtype.
        return importDocument(input.readAllBytes(), importerContext);
    }

    public void importDocument(InputStream input, MDocument target, DocumentImporterContext importerContext) throws IOException {
        importDocument(input.readAllBytes(), target, importerContext);
    }

}
