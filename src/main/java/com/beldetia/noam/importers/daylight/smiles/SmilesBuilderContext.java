/*
 * Adapts the shared builder context for SMILES. The document and importer context are passed to
 * BuilderContextAdapter, graphical elements come from the no-op factory, and converters come from
 * SmilesConverterFactory.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.importers.BuilderContextAdapter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.graphical.NoOpGraphicalElementFactory;
import com.beldetia.noam.tools.model.builders.ConverterFactory;

/**
 * Builder context for SMILES.
 *
 */
final class SmilesBuilderContext extends BuilderContextAdapter {

    SmilesBuilderContext(ChemicalDocument document, DocumentImporterContext context) {
        super(document, context);
    }

    @Override
    public GraphicalElementFactory getGraphicalElementFactory() {
        // SMILES holds no drawing data, so the shared no-op instance is used for every graphical
        // element.
        return NoOpGraphicalElementFactory.INSTANCE;
    }

    @Override
    public ConverterFactory getConverterFactory() {
        // Each call returns a new converter factory instance.
        return new SmilesConverterFactory();
    }

}
