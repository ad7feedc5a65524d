package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.display.NoamFont;

/**
 * Writes the style of a font as a CDXML face bitmask under the given attribute name. A plain font
 * writes nothing.
 */
class FaceExporter extends CdxmlExporterSupport implements Exporter {

    private static final int FACE_BOLD = 1;
    private static final int FACE_ITALIC = 2;
    private static final int FACE_UNDERLINE = 4;
    private static final int FACE_SUBSCRIPT = 1 << 5;
    private static final int FACE_SUPERSCRIPT = 1 << 6;
    /**
     * Formula style sets both the subscript and the superscript bit.
     */
    private static final int FACE_FORMULA = FACE_SUBSCRIPT | FACE_SUPERSCRIPT;

    private final NoamFont font;
    private final String attributeName;
    private final boolean formula;

    FaceExporter(NoamFont font, CdxmlExporterContext context, String attributeName, boolean formula) {
        super(context);
        this.font = font;
        this.attributeName = attributeName;
        this.formula = formula;
    }

    @Override
    public void export() {
        int face = 0;
        if (font.getBold().orElse(false)) {
            face |= FACE_BOLD;
        }
        if (font.getItalic().orElse(false)) {
            face |= FACE_ITALIC;
        }
        if (font.getUnderline().orElse(false)) {
            face |= FACE_UNDERLINE;
        }
        if (formula) {
            face |= FACE_FORMULA;
        } else {
            face |= font.getSuperScript()
                    .map(s -> s == NoamFont.Superscript.SUBSCRIPT ? FACE_SUBSCRIPT : FACE_SUPERSCRIPT)
                    .orElse(0);
        }
        if (0 != face) {
            appendAttributeWithSpace(attributeName, face);
        }
    }
}
