package com.beldetia.noam.importers;

import com.beldetia.noam.model.ChemicalDocument;

import java.io.InputStream;

/**
 * Importer is capable of parsing the external {@code String}
 * representation of a {@link ChemicalDocument} to the model of the
 * {@link ChemicalDocument}.
 * 
 * <p>
 * With the help of the {@link Importer}, a data type
 * conversion from {@code String} to {@code ChemicalDocument} object can be
 * performed.
 *
 */
public interface Importer {
    /**
     * Uses STYLED_DOCUMENT, the same as passing a null flavor.
     */
    default ChemicalDocument parse(String input) {
        return parse(input, ImportFlavor.STYLED_DOCUMENT);
    }
    
    default ChemicalDocument parse(InputStream input) {
        return parse(input, ImportFlavor.STYLED_DOCUMENT);
    }
    
    /**
     * Builds a fresh context with default factories and no fixed format; only the flavor comes
     * from the caller.
     */
    default ChemicalDocument parse(String input, ImportFlavor option) {
        DocumentImporterContext context = DocumentImporterContext.builder().withOptions(option).build();
        return parse(input, context);
    }
    
    default ChemicalDocument parse(InputStream input, ImportFlavor option) {
        DocumentImporterContext context = DocumentImporterContext.builder().withOptions(option).build();
        return parse(input, context);
    }
    
    /**
     * Implementations return a new document per call.
     */
    ChemicalDocument parse(String input, DocumentImporterContext context);
    
    ChemicalDocument parse(InputStream input, DocumentImporterContext context);
    
    String getFormat();
    
}
