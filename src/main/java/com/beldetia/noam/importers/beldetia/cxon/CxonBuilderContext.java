package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.BuilderContextAdapter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.io.beldetia.cxon.CxonDisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.tools.model.builders.ConverterFactory;

final class CxonBuilderContext extends BuilderContextAdapter {

    CxonBuilderContext(ChemicalDocument document, DocumentImporterContext context) {
        super(document, context);
        // The defaults come from the cxon-specific display defaults, built from the importer's
        // component factory.
        defaults = new CxonDisplayDefaults(context.getComponentFactory());
    }

    @Override
    public ConverterFactory getConverterFactory() {
        return new CxonConverterFactory();
    }
}
