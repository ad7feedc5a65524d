package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Font;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A font given by family, style and a size in points that need not be whole. The style bits are
 * those of {@link Font}: 1 bold, 2 italic.
 * <p>
 * Its string form is {@code family,size[,bold][,italic]}, for example
 * {@code SansSerif,10,bold}.
 */
@PublicApi
public final class MFont implements Serializable {
    private static final long serialVersionUID = -7020542447437346870L;

    private final String family;
    private final int style;
    private final double size;

    /**
     * Creates a font.
     *
     * @param family the family name
     * @param style 0 plain, 1 bold, 2 italic, 3 bold italic
     * @param size the size in points
     */
    public MFont(String family, int style, double size) {
        this.family = family;
        this.style = style & (Font.BOLD | Font.ITALIC);
        this.size = size;
    }

    /**
     * Creates a font from an AWT font.
     */
    public MFont(Font f) {
        this(f.getFamily(), f.getStyle(), f.getSize2D());
    }

    /**
     * Copies a font.
     */
    public MFont(MFont f) {
        this(f.family, f.style, f.size);
    }

    /**
     * Parses the string form, see {@link #getString()}.
     *
     * @param s the string form
     * @throws IllegalArgumentException if the size is not a number
     */
    public MFont(String s) {
        String[] parts = s.split(",");
        String fam = parts[0].trim();
        double sz = 10;
        int st = 0;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.equalsIgnoreCase("bold")) {
                st |= Font.BOLD;
            } else if (p.equalsIgnoreCase("italic")) {
                st |= Font.ITALIC;
            } else if (!p.isEmpty()) {
                try {
                    sz = Double.parseDouble(p);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Bad font size in \"" + s + '"', e);
                }
            }
        }
        this.family = fam;
        this.style = st;
        this.size = sz;
    }

    public String getFamily() {
        return family;
    }

    public int getStyle() {
        return style;
    }

    public boolean isBold() {
        return (style & Font.BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & Font.ITALIC) != 0;
    }

    public double getSizeDouble() {
        return size;
    }

    /**
     * Returns the AWT font of this font.
     */
    public Font getAWTFont() {
        return getScaledAWTFont(1);
    }

    /**
     * Returns the AWT font of this font with its size multiplied by the scale.
     */
    public Font getScaledAWTFont(float scale) {
        return new Font(family, style, 1).deriveFont((float) (size * scale));
    }

    /**
     * Returns the string form {@code family,size[,bold][,italic]}.
     */
    public String getString() {
        StringBuilder sb = new StringBuilder(family).append(',').append(sizeToString(size));
        if (isBold()) {
            sb.append(",bold");
        }
        if (isItalic()) {
            sb.append(",italic");
        }
        return sb.toString();
    }

    /**
     * Writes a size without a fraction when it is whole, otherwise with up to three decimals.
     */
    public static String sizeToString(double size) {
        if (size == Math.rint(size)) {
            return Long.toString((long) size);
        }
        String s = String.format(Locale.ROOT, "%.3f", size);
        while (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MFont)) {
            return false;
        }
        MFont f = (MFont) o;
        return style == f.style && size == f.size && Objects.equals(family, f.family);
    }

    @Override
    public int hashCode() {
        return Objects.hash(family, style, size);
    }

    @Override
    public String toString() {
        return getString();
    }
}
