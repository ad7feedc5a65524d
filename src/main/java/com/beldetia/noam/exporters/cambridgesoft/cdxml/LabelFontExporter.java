/*
 * Writes label font attributes for a font: the font table index, the size truncated to an int, and
 * the face, which is never treated as a formula.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.NoamFont;

class LabelFontExporter extends CdxmlExporterSupport {

    private final NoamFont font;

    LabelFontExporter(NoamFont font, CdxmlExporterContext context) {
        super(context);
        this.font = font;
    }

    @Override
    public void export() {
        FontTableManager fontTableManager = getContext().getFontTableManager();
        // Unlike FormattedTextExporter, this has no "0" fallback. LabelFont is left out when the
        // family is missing or not in the table.
        font.getFontFamily()
            .flatMap(fontTableManager::getFontIndex)
            .ifPresent(index -> appendAttributeWithSpace("LabelFont", index));
        font.getSize().ifPresent(size -> appendAttributeWithSpace("LabelSize", size.intValue()));
        new FaceExporter(font, getContext(), "LabelFace", false).export();
    }
}
