package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * The formatting of a section of an {@link MTextDocument}: script level (positive superscript,
 * negative subscript), colour, base font, font scale and offsets (in font size units).
 * <p>
 * The set bits tell which properties the attributes fix: 1 script level, 2 colour, 4 the whole
 * base font, 8 font family, 0x10 font size, 0x20 bold, 0x40 italic, 0x80 scale and offsets. Font
 * properties whose bit is clear come from the document's default font. Bit 0x200 asks that an
 * applied format is kept as given rather than in its continuation form ({@link #createNext()}).
 * <p>
 * The encoded form is a brace block such as {@code {set=0x18,font=Serif,size=12,sub=-1}} listing
 * the properties that differ from the defaults.
 */
@PublicApi
public final class MTextAttributes implements Serializable {
    private static final long serialVersionUID = 1917431270736599215L;

    /** Creates fonts, reusing equal ones where possible. */
    public interface MFontCreator {
        /**
         * Returns a font with the given properties.
         *
         * @param name family
         * @param style style bits
         * @param size size
         * @return the font
         */
        MFont reuseFont(String name, int style, double size);
    }

    /** Plain text with the document's defaults. */
    public static final MTextAttributes DEFAULT = new MTextAttributes(0, 0, null, null, 1, 0, 0);

    private static final int FONT_BITS = 4 | 8 | 0x10 | 0x20 | 0x40;

    private final int set;
    private final int subLevel;
    private final Color foreground;
    private final MFont baseFont;
    private final double scale;
    private final double dx;
    private final double dy;

    /**
     * Creates attributes.
     *
     * @param set the set bits
     * @param subLevel script level, 0 for normal text
     * @param foreground the colour or null
     * @param baseFont the font or null
     * @param scale font scale
     * @param dx horizontal offset before the section
     * @param dy vertical offset
     */
    public MTextAttributes(int set, int subLevel, Color foreground, MFont baseFont, double scale, double dx,
            double dy) {
        this.set = set;
        this.subLevel = subLevel;
        this.foreground = foreground;
        this.baseFont = baseFont;
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;
    }

    public int getSet() {
        return set;
    }

    public byte getSubLevel() {
        return (byte) subLevel;
    }

    public Color getForeground() {
        return foreground;
    }

    public MFont getBaseFont() {
        return baseFont;
    }

    public double getScale() {
        return scale;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    /**
     * Tells whether these are the default attributes.
     */
    public boolean isDefault() {
        return equals(DEFAULT);
    }

    /**
     * Tells whether the font is the default one.
     */
    public boolean isFontDefault(MFont def) {
        return baseFont == null || baseFont.equals(def);
    }

    /**
     * Tells whether the font is neither bold nor italic.
     */
    public boolean isFontRegular() {
        return baseFont == null || (!baseFont.isBold() && !baseFont.isItalic());
    }

    /**
     * Returns the attributes of text that continues this section: the same, without the leading
     * offset and the keep bit.
     */
    public MTextAttributes createNext() {
        return new MTextAttributes(set & ~0x200, subLevel, foreground, baseFont, scale, 0, dy);
    }

    /**
     * Tells whether the given attributes are the continuation form of these.
     */
    public boolean equalsNext(MTextAttributes a) {
        return createNext().equals(a);
    }

    private static MFont effectiveFont(MTextAttributes a, MFont def) {
        return a.baseFont != null ? a.baseFont : def;
    }

    /**
     * Returns the bits (of the given mask) on whose properties the two attributes agree.
     */
    private int agreement(MTextAttributes o, MFont def, int mask) {
        MFont f1 = effectiveFont(this, def);
        MFont f2 = effectiveFont(o, def);
        int r = mask & ~(1 | 2 | FONT_BITS | 0x80);
        if (subLevel == o.subLevel) {
            r |= 1;
        }
        if (Objects.equals(foreground, o.foreground)) {
            r |= 2;
        }
        if (Objects.equals(f1, f2)) {
            r |= 4;
        }
        if (f1 == null || f2 == null ? f1 == f2 : Objects.equals(f1.getFamily(), f2.getFamily())) {
            r |= 8;
        }
        if (f1 == null || f2 == null ? f1 == f2 : f1.getSizeDouble() == f2.getSizeDouble()) {
            r |= 0x10;
        }
        if (f1 == null || f2 == null ? f1 == f2 : f1.isBold() == f2.isBold()) {
            r |= 0x20;
        }
        if (f1 == null || f2 == null ? f1 == f2 : f1.isItalic() == f2.isItalic()) {
            r |= 0x40;
        }
        if (scale == o.scale && dx == o.dx && dy == o.dy) {
            r |= 0x80;
        }
        return r & mask;
    }

    /**
     * Merges these attributes with those of the next section of a range: the result keeps these
     * values, and its set holds the bits of {@code mask} on which both agree.
     */
    public MTextAttributes getCompatibleAttributes(MTextAttributes other, MFont def, MFontCreator creator,
            int mask) {
        return new MTextAttributes(agreement(other, def, mask), subLevel, foreground, baseFont, scale, dx, dy);
    }

    /**
     * Tells whether this section already has every property the requested attributes fix (all
     * properties when they fix none).
     */
    public boolean isCompatible(MTextAttributes attr, MTextAttributes origAttr, MFont def) {
        int req = attr.set & (1 | 2 | FONT_BITS | 0x80);
        if (req == 0) {
            return equals(attr);
        }
        return (agreement(attr, def, req) & req) == req;
    }

    /**
     * Returns these attributes with the properties fixed by {@code attr} applied.
     */
    public MTextAttributes createCompatible(MTextAttributes attr, MTextAttributes origAttr, MFont def,
            MFontCreator creator) {
        int req = attr.set & (1 | 2 | FONT_BITS | 0x80);
        if (req == 0) {
            return new MTextAttributes(attr.set & ~0x200, attr.subLevel, attr.foreground, attr.baseFont,
                    attr.scale, attr.dx, attr.dy);
        }
        int sub = (req & 1) != 0 ? attr.subLevel : subLevel;
        Color fg = (req & 2) != 0 ? attr.foreground : foreground;
        MFont font = baseFont;
        if ((req & 4) != 0) {
            font = attr.baseFont;
        } else if ((req & FONT_BITS) != 0) {
            MFont mine = effectiveFont(this, def);
            MFont given = effectiveFont(attr, def);
            String name = ((req & 8) != 0 ? given : mine).getFamily();
            double size = ((req & 0x10) != 0 ? given : mine).getSizeDouble();
            int style = 0;
            if (((req & 0x20) != 0 ? given : mine).isBold()) {
                style |= 1;
            }
            if (((req & 0x40) != 0 ? given : mine).isItalic()) {
                style |= 2;
            }
            font = creator != null ? creator.reuseFont(name, style, size) : new MFont(name, style, size);
        }
        double sc = scale;
        double ddx = dx;
        double ddy = dy;
        if ((req & 0x80) != 0) {
            sc = attr.scale;
            ddx = attr.dx;
            ddy = attr.dy;
        }
        return new MTextAttributes((set | req) & ~0x200, sub, fg, font, sc, ddx, ddy);
    }

    /**
     * Writes the brace block of these attributes.
     *
     * @param def the document's default font
     * @param prev the attributes of the previous section, or null
     * @return the block, for example {@code {sub=1}}; {@code {}} for the defaults
     */
    public String encode(MFont def, MTextAttributes prev) {
        StringBuilder sb = new StringBuilder("{");
        if (set != 0) {
            sb.append("set=0x").append(Integer.toHexString(set)).append(',');
        }
        if (subLevel != 0) {
            sb.append("sub=").append(subLevel).append(',');
        }
        if (foreground != null) {
            String h = "00000000" + Integer.toHexString(foreground.getRGB());
            sb.append("fg=#").append(h.substring(h.length() - 8)).append(',');
        }
        if (baseFont != null) {
            sb.append("font=").append(baseFont.getFamily()).append(',');
            sb.append("size=").append(MFont.sizeToString(baseFont.getSizeDouble())).append(',');
            if (baseFont.isBold()) {
                sb.append("bold,");
            }
            if (baseFont.isItalic()) {
                sb.append("italic,");
            }
        }
        if (scale != 1) {
            sb.append("scale=").append(num(scale)).append(',');
        }
        if (dx != 0) {
            sb.append("dx=").append(num(dx)).append(',');
        }
        if (dy != 0) {
            sb.append("dy=").append(num(dy)).append(',');
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        return sb.append('}').toString();
    }

    private static String num(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : String.format(Locale.ROOT, "%s", d);
    }

    /**
     * Reads a brace block written by {@link #encode}.
     *
     * @param s the block with its braces
     * @param def the document's default font
     * @param creator creates the fonts
     * @param sizeCorrection multiplier of the font sizes read
     * @return the attributes
     * @throws IllegalArgumentException on a malformed number
     */
    public MTextAttributes decode(String s, MFont def, MFontCreator creator, double sizeCorrection) {
        String body = s.substring(1, s.length() - 1);
        int st = 0;
        int sub = 0;
        Color fg = null;
        String family = null;
        double size = 0;
        int style = 0;
        double sc = 1;
        double ddx = 0;
        double ddy = 0;
        try {
            for (String e : body.split(",")) {
                e = e.trim();
                if (e.startsWith("set=0x")) {
                    st = Integer.parseInt(e.substring(6), 16);
                } else if (e.startsWith("sub=")) {
                    sub = Integer.parseInt(e.substring(4));
                } else if (e.startsWith("fg=#")) {
                    fg = new Color((int) Long.parseLong(e.substring(4), 16), true);
                } else if (e.startsWith("font=")) {
                    family = e.substring(5);
                } else if (e.startsWith("size=")) {
                    size = Double.parseDouble(e.substring(5));
                } else if (e.equals("bold")) {
                    style |= 1;
                } else if (e.equals("italic")) {
                    style |= 2;
                } else if (e.startsWith("scale=")) {
                    sc = Double.parseDouble(e.substring(6));
                } else if (e.startsWith("dx=")) {
                    ddx = Double.parseDouble(e.substring(3));
                } else if (e.startsWith("dy=")) {
                    ddy = Double.parseDouble(e.substring(3));
                }
            }
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Bad text attributes: " + s, ex);
        }
        MFont font = null;
        if (family != null || size != 0 || style != 0) {
            if (family == null) {
                family = def != null ? def.getFamily() : "SansSerif";
            }
            if (size == 0) {
                size = def != null ? def.getSizeDouble() : 10;
            } else if (sizeCorrection != 1) {
                size = Math.round(size * sizeCorrection);
            }
            font = creator != null ? creator.reuseFont(family, style, size) : new MFont(family, style, size);
        }
        return new MTextAttributes(st, sub, fg, font, sc, ddx, ddy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MTextAttributes)) {
            return false;
        }
        MTextAttributes a = (MTextAttributes) o;
        return set == a.set && subLevel == a.subLevel && scale == a.scale && dx == a.dx && dy == a.dy
                && Objects.equals(foreground, a.foreground) && Objects.equals(baseFont, a.baseFont);
    }

    @Override
    public int hashCode() {
        return Objects.hash(set, subLevel, foreground, baseFont, scale, dx, dy);
    }

    @Override
    public String toString() {
        return encode(null, null);
    }
}
