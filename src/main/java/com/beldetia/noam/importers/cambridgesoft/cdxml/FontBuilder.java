/*
 * Turns a CDXML font table index, a face bit mask and a size into a NoamFont. build() looks the
 * index up in the FontManager and uses a default font when no entry matches. It then applies a
 * positive size and the face flags. isFormula() reads the same mask separately.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

class FontBuilder implements Builder<NoamFont> {
    private static final int FACE_BOLD = 1;
    private static final int FACE_ITALIC = 2;
    private static final int FACE_UNDERLINE = 4;

    /**
     * In the face bit mask, 1, 2 and 4 mean bold, italic and underline, and 32 and 64 mean
     * subscript and superscript.
     */
    private static final int FACE_SUBSCRIPT = 1 << 5;
    private static final int FACE_SUPERSCRIPT = 1 << 6;

    private final FontManager fontManager;
    private Integer fontIndex;
    private Integer size;
    private Integer face;

    public FontBuilder(FontManager fontManager) {
        this.fontManager = fontManager;
    }

    void setFontIndex(Integer fontIndex) {
        this.fontIndex = fontIndex;
    }

    void setSize(Integer size) {
        this.size = size;
    }

    void setFace(Integer face) {
        this.face = face;
    }

    Optional<NoamFont> build() {
        // Without an index no font is produced at all, even if a size or face was set.
        if (null == fontIndex) return java.util.Optional.empty();
        // optional case, use default font as fallback
        NoamFont font = fontManager.getFont(fontIndex)
                .map(cdxmlFont -> new NoamFont(cdxmlFont.name()))
                .orElse(new NoamFont());

        // A zero or negative size is ignored, so the font keeps its default size.
        if (null != size && 0 < size) {
            font.setSize(size);
        }

        applyFace(font);

        return java.util.Optional.of(font);
    }

    /**
     * For example, face 3 sets bold and italic. Face 96 has both script bits, so neither is
     * applied; isFormula() reports that combination instead.
     */
    private void applyFace(NoamFont font) {
        if (null != face) {
            if ((face & FACE_BOLD) != 0) font.setBold(true);
            if ((face & FACE_ITALIC) != 0) font.setItalic(true);
            if ((face & FACE_UNDERLINE) != 0) font.setUnderline(true);
            // Do not set subscript and superscript at the same time
            if ((face & FACE_SUBSCRIPT) != 0 && (face & FACE_SUPERSCRIPT) == 0)
                font.setSuperScript(NoamFont.Superscript.SUBSCRIPT);
            else if ((face & FACE_SUBSCRIPT) == 0 && (face & FACE_SUPERSCRIPT) != 0)
                font.setSuperScript(NoamFont.Superscript.SUPERSCRIPT);
        }
    }

    /**
     * True only when both the subscript and the superscript bits are set, as in face 97; a single
     * script bit gives false.
     */
    public boolean isFormula() {
        return face != null && (face & FACE_SUBSCRIPT) != 0 && (face & FACE_SUPERSCRIPT) != 0;
    }
}
