/*
 * Extends the generic document builder with a default fill color and an atom label font, both
 * given as CDXML indices. The setters only record values in two helper builders. build first
 * creates the document through the parent, then writes each setting into the document's display
 * properties.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;

class CdxmlDocumentBuilder extends DocumentBuilder {

    private final CdxmlColorBuilder atomBackgroundColorBuilder;
    private final FontBuilder fontBuilder;

    public CdxmlDocumentBuilder(CdxmlBuilderContext builderContext) {
        super(builderContext);
        // The helpers resolve indices through the context's color and font managers.
        atomBackgroundColorBuilder = new CdxmlColorBuilder(builderContext.getColorManager());
        fontBuilder = new FontBuilder(builderContext.getFontManager());
    }

    void setColorIndex(int colorIndex) {
        atomBackgroundColorBuilder.setColorIndex(colorIndex);
    }

    void setFontIndex(Integer fontIndex) {
        fontBuilder.setFontIndex(fontIndex);
    }

    void setFontFace(Integer face) {
        fontBuilder.setFace(face);
    }

    void setFontSize(Integer size) {
        fontBuilder.setSize(size);
    }

    @Override
    public ChemicalDocument build() {
        ChemicalDocument document = super.build();

        DisplayProperties dp = document.getDisplayProperties();
        // A helper that yields nothing returns an empty Optional, which leaves the parent's value
        // in place.
        atomBackgroundColorBuilder.build().ifPresent(dp::setDefaultFillColor);
        fontBuilder.build().ifPresent(atomLabelFont -> dp.getAtomDisplayProperties().setLabelFont(atomLabelFont));

        return document;
    }

}
