/*
 * Builds a ChemicalDocument from a CDX parse tree by moving a cursor through a tree of CDX
 * objects. Entering an object makes a child of the cursor and calls its prepare, leaving it calls
 * applyTo and steps back to the parent, and each property goes to the open object. So a fragment
 * prepares its molecule before its nodes apply, and applies only after them.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx;

import com.beldetia.noam.generative.grammars.CdxParser;
import com.beldetia.noam.generative.grammars.CdxParserBaseListener;
import com.beldetia.noam.generative.utility.GrammarUtilities;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObject;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObjectFactory;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxRoot;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties.CdxProperty;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties.CdxPropertyFactory;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;

/**
 * Listens to CDX grammar events
 * and generates/loads a ChemicalDocument representation from it.
 */
class CdxModelBuildListener extends CdxParserBaseListener {

    private ChemicalDocument document;
    private ComponentFactory componentFactory;

    /**
     * Cursor that starts at the root made in enterS and holds the innermost object entered but not
     * yet exited.
     */
    private CdxObject actualCdxObject;

    /**
     * Initialize the model build listener
     * @param document base document to populate chemistry
     * @param componentFactory factory providing model classes
     */
    CdxModelBuildListener(final ChemicalDocument document, final ComponentFactory componentFactory) {
        this.document = document;
        this.componentFactory = componentFactory;
    }

    @Override
    public void enterS(final CdxParser.SContext ctx) {
        actualCdxObject = CdxObjectFactory.createCDXRoot();
    }

    @Override
    public void exitS(final CdxParser.SContext ctx) {
        // Checked only with assertions enabled: each exitObject has stepped back, so the cursor
        // should be on the root again.
        assert actualCdxObject instanceof CdxRoot;
    }

    @Override
    public void enterObject(final CdxParser.ObjectContext ctx) {
        actualCdxObject = CdxObjectFactory.createCDXObject(
                GrammarUtilities.binaryStringToChar(ctx.OBJECT_TAG_IDENTIFIER().getText()),
                actualCdxObject,
                GrammarUtilities.binaryStringToInt(ctx.OBJECT_IDENTIFIER().getText()));
        actualCdxObject.prepare(document, componentFactory);
    }

    @Override
    public void exitObject(final CdxParser.ObjectContext ctx) {
        actualCdxObject.applyTo(document, componentFactory);
        // Return to the enclosing object so that following siblings attach to it.
        actualCdxObject = actualCdxObject.getParent();
    }

    @Override
    public void exitProperty(final CdxParser.PropertyContext ctx) {
        // An empty property has no data token, so empty data is passed; otherwise the
        // PROPERTY_DATA text is used.
        final CdxProperty property = CdxPropertyFactory.createCDXProperty(
                GrammarUtilities.binaryStringToChar(ctx.PROPERTY_TAG_IDENTIFIER().getText()),
                null != ctx.EMPTY_PROPERTY() ? "" : ctx.PROPERTY_DATA().getText());

        property.addTo(actualCdxObject);
    }
}
