package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.BuilderContextAdapter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.cambridgesoft.cdxml.internal.CdxmlPointFactory;
import com.beldetia.noam.io.cambridgesoft.cdxml.CdxmlDisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.tools.geom.PointFactory;
import com.beldetia.noam.tools.model.builders.ConverterFactory;

/**
 * ChemicalDocument builder context implementation for the CDXML format
 */
public final class CdxmlBuilderContext extends BuilderContextAdapter {

    private final CdxmlPointFactory pointFactory;
    private final ConverterFactory converterFactory;
    private final ColorManager colorManager = new ColorManager();
    private final FontManager fontManager = new FontManager();

    /**
     * Creates a new context for the given document
     * @param document        the document to run the builders created by this context on
     * @param documentContext the document importer context
     */
    CdxmlBuilderContext(final ChemicalDocument document, final DocumentImporterContext documentContext) {
        // This must run first, because it is where documentContext is bound.
        super(document, documentContext);
        // The converter factory shares static converter instances.
        pointFactory = new CdxmlPointFactory();
        // So the color manager set on the next lines goes onto a color converter shared by all
        // CdxmlConverterFactory instances. The most recently built context wins.
        converterFactory = new CdxmlConverterFactory();
        ((CdxmlColorConverter) converterFactory.getColorConverter())
            .setColorManager(colorManager);
        // This assigns the inherited defaults field, so the display defaults come from the
        // importer's component factory.
        defaults = new CdxmlDisplayDefaults(documentContext.getComponentFactory());
    }

    public PointFactory getPointFactory() {
        return pointFactory;
    }

    @Override
    public ConverterFactory getConverterFactory() {
        return converterFactory;
    }

    ColorManager getColorManager() {
        return colorManager;
    }

    FontManager getFontManager() {
        return fontManager;
    }

}
