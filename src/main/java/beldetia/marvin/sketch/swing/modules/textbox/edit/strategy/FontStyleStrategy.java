package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

import beldetia.struc.graphics.MFont;

import java.util.Objects;

/**
 * This object wraps an MFont instance with an implementation of {@link MFontWrapper}.
 * It intended to be used within HashSet where its {@link #equals} and
 * {@link #hashCode()} returns the uniquity of the wrapped MFont font style only.
 */
class FontStyleStrategy implements MFontWrapper {

    /**
     * Only the style bits take part in equality; getFont still returns the original font.
     */
    private final MFont font;
    private final Integer fontStyle;

    /**
     * Create a new FontStyleStrategy instance. The 'font' object is permitted to be null.
     */
    FontStyleStrategy(MFont font) {
        this.font = font;
        // The style is read once at construction as a boxed Integer, so a null font maps to a null
        // style.
        this.fontStyle = font == null ? null : font.getStyle();
    }

    @Override
    public MFont getFont() {
        return this.font;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FontStyleStrategy that = (FontStyleStrategy) o;
        // Fonts that differ in family or size but share a style compare equal, so a HashSet keeps
        // one per distinct style.
        return Objects.equals(fontStyle, that.fontStyle);
    }

    @Override
    public int hashCode() {
        // Same rule as equals: equal styles give equal hashes, and null gives 0.
        return fontStyle != null ? fontStyle.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FontStyleStrategy{" +
                "font=" + font +
                '}';
    }
}
