/*
 * Builder context for this format: the constructor stores MrvDisplayDefaults built from the
 * importer's component factory in the inherited defaults field. getConverterFactory returns a new
 * MrvConverterFactory on each call.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.importers.BuilderContextAdapter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.io.beldetia.mrv.MrvDisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.tools.model.builders.ConverterFactory;

final class MrvBuilderContext extends BuilderContextAdapter {

    MrvBuilderContext(ChemicalDocument document, DocumentImporterContext context) {
        super(document, context);
        defaults = new MrvDisplayDefaults(context.getComponentFactory());
    }

    @Override
    public ConverterFactory getConverterFactory() {
        return new MrvConverterFactory();
    }
}
