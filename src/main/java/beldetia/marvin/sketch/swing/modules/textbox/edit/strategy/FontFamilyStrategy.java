package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

import beldetia.struc.graphics.MFont;

import java.util.Objects;

/**
 * This object wraps an MFont instance with an implementation of {@link MFontWrapper}.
 * 
 * It intended to be used within HashSet where its {@link #equals} and
 * {@link #hashCode()} returns the uniquity of the wrapped MFont font family only. 
 */
public class FontFamilyStrategy implements MFontWrapper {

    /**
     * The wrapped font is kept whole for getFont, but only its family takes part in equality.
     */
    private final MFont font;
    private final String fontFamily;

    /**
     * Create a new FontFamilyStrategy instance. The 'font' object is permitted to be null.
     */
    FontFamilyStrategy(MFont font) {
        this.font = font;
        // The family is read once here, so equality and hash stay fixed even if the font object
        // changes later. A null font gives a null family.
        this.fontFamily = font == null ? null : font.getFamily();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FontFamilyStrategy that = (FontFamilyStrategy) o;
        // Two wrappers with null families are equal, so all null-font wrappers collapse to one
        // entry in a HashSet.
        return Objects.equals(fontFamily, that.fontFamily);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same family gives the same hash, and a null family hashes to 0.
        return fontFamily != null ? fontFamily.hashCode() : 0;
    }

    @Override
    public MFont getFont() {
        return font;
    }

    public static MFontWrapper wrap(MFont font) {
        return new FontFamilyStrategy(font);
    }

    @Override
    public String toString() {
        return "FontFamilyStrategy{" +
                "font=" + font +
                '}';
    }
}
