package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

import beldetia.struc.graphics.MFont;

import java.util.Objects;

/**
 * This object wraps an MFont instance with an implementation of {@link MFontWrapper}.
 * It intended to be used within HashSet where its {@link #equals} and
 * {@link #hashCode()} returns the uniquity of the wrapped MFont font size only.
 */
class FontSizeStrategy implements MFontWrapper {

    /**
     * Only the size takes part in equality; the font itself is returned unchanged by getFont.
     */
    private final MFont font;
    private final Double fontSize;

    /**
     * Create a new FontSizeStrategy instance. The 'font' object is permitted to be null.
     */
    FontSizeStrategy(MFont font) {
        this.font = font;
        // Captured once as a boxed Double so a null font can be represented as a null size.
        this.fontSize = font == null ? null : font.getSizeDouble();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FontSizeStrategy that = (FontSizeStrategy) o;
        // Compares with Double.equals, so 10.0 and 10.0 match, while 0.0 and -0.0 differ and NaN
        // equals NaN.
        return Objects.equals(fontSize, that.fontSize);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null size hashes to 0, the same as any null-font wrapper.
        return fontSize != null ? fontSize.hashCode() : 0;
    }

    @Override
    public MFont getFont() {
        return font;
    }

    @Override
    public String toString() {
        return "FontSizeStrategy{" +
                "font=" + font +
                '}';
    }
}
