/*
 * Collects the styling of a CDXML text run (font index, face bits, size and color index) and
 * produces a FormattedText section from it. The font setters forward to a FontBuilder that is
 * created over the context's font manager. build() resolves the font and the color through the
 * shared managers, copies them and the formula flag into the parent SectionBuilder, and then
 * delegates to super.build(). For that reason, every setter has to be called before build().
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.model.builders.SectionBuilder;

class CdxmlSectionBuilder extends SectionBuilder implements FontBuildable {
    private final FontBuilder fontBuilder;
    private final ColorManager colorManager;
    private Integer colorIndex;

    CdxmlSectionBuilder(CdxmlBuilderContext builderContext) {
        fontBuilder = new FontBuilder(builderContext.getFontManager());
        colorManager = builderContext.getColorManager();
    }

    void setColorIndex(Integer colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public void setFontIndex(Integer fontIndex) {
        fontBuilder.setFontIndex(fontIndex);
    }

    @Override
    public void setFontFace(Integer face) {
        fontBuilder.setFace(face);
    }

    @Override
    public void setFontSize(Integer size) {
        fontBuilder.setSize(size);
    }

    @Override
    public FormattedText build() {
        // When no font index was set, fontBuilder yields nothing and the parent's font stays
        // untouched.
        fontBuilder.build().ifPresent(super::setFont);
        if (null != colorIndex) {
            // Color indices 0 and 1 resolve to black and white; an index outside the color table
            // is skipped silently.
            colorManager.getColor(colorIndex).ifPresent(super::setColor);
        }
        // The formula flag is true only when both the subscript and the superscript face bits are
        // set.
        super.setFormula(fontBuilder.isFormula());
        return super.build();
    }
}
