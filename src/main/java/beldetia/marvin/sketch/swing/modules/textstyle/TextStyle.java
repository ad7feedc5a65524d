/*
 * Holds one text style: a font, a color and two alignment indices. It converts this to and from
 * the string properties used by style files. The Properties constructor parses the seven key
 * constants, and getAsProperties writes the same keys back, so its output can be read again by
 * that constructor.
 */
package beldetia.marvin.sketch.swing.modules.textstyle;

import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.util.Properties;

public class TextStyle {

    static final String FONT_COLOR = "fontColor";
    static final String IS_ITALIC = "isItalic";
    static final String IS_BOLD = "isBold";
    static final String FONT_SIZE = "fontSize";
    static final String FONT_NAME = "fontName";
    static final String HORIZONTAL_ALIGNMENT = "horizontalAlignment";
    static final String VERTICAL_ALIGNMENT = "verticalAlignment";

    /**
     * Only the ordinals of these constants are stored, so their order defines the alignment
     * integers: LEFT and TOP are 0, CENTER is 1, RIGHT and BOTTOM are 2.
     */
    enum HorizontalAlignment {
        LEFT, CENTER, RIGHT;
    }

    enum VerticalAlignment {
        TOP, CENTER, BOTTOM;
    }

    private final MFont font;
    private final Color fontColor;
    private final int verticalAligment;
    private final int horizontalAligment;

    TextStyle(Properties defaultProps) {
        this.font = createFont(defaultProps);
        this.fontColor = createColor(defaultProps);
        this.horizontalAligment = createHorizontalAligment(defaultProps);
        this.verticalAligment = createVerticalAligment(defaultProps);
    }

    TextStyle(MFont font, Color fontColor, int verticalAligment, int horizontalAligment) {
        this.font = font;
        this.fontColor = fontColor;
        this.verticalAligment = verticalAligment;
        this.horizontalAligment = horizontalAligment;
    }

    private MFont createFont(Properties defaultProps) {
        String fontName = defaultProps.getProperty(FONT_NAME);
        // The bit values match java.awt.Font.ITALIC and BOLD, so bold italic gives 3. Any value
        // other than "true" (case-insensitive), including a missing key, leaves the bit clear.
        int style = 0;
        if (Boolean.parseBoolean(defaultProps.getProperty(IS_ITALIC))) {
            style |= 2; // italic
        }
        if (Boolean.parseBoolean(defaultProps.getProperty(IS_BOLD))) {
            style |= 1; // bold
        }
        // Sizes must be whole numbers: "12.5" or a missing key makes parseInt throw
        // NumberFormatException.
        int fontSize = Integer.parseInt(defaultProps.getProperty(FONT_SIZE));

        return new MFont(fontName, style, fontSize);
    }

    private Color createColor(Properties defaultProps) {
        String value = defaultProps.getProperty(FONT_COLOR);
        // The value needs one leading character such as '#'; for example, "#ff8000" parses as
        // 0xff8000. Color(int) ignores alpha bits, so the result is opaque.
        return new Color(Integer.parseInt(value.substring(1), 16));
    }

    private int createVerticalAligment(Properties defaultProps) {
        // The text is upper-cased before valueOf, so "center" becomes CENTER with ordinal 1. An
        // unknown word throws IllegalArgumentException.
        return VerticalAlignment.valueOf(defaultProps.getProperty(VERTICAL_ALIGNMENT).toUpperCase()).ordinal();
    }

    private int createHorizontalAligment(Properties defaultProps) {
        return HorizontalAlignment.valueOf(defaultProps.getProperty(HORIZONTAL_ALIGNMENT).toUpperCase()).ordinal();
    }

    public MFont getFont() {
        return font;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public int getHorizontalAlignment() {
        return horizontalAligment;
    }

    public int getVerticalAlignment() {
        return verticalAligment;
    }

    public Properties getAsProperties() {
        Properties props = new Properties();
        props.put(FONT_NAME, font.getFamily());
        // The size is truncated to an int, so 12.7 is written as "12", which matches the integer
        // parse in createFont.
        props.put(FONT_SIZE, String.valueOf((int) font.getSizeDouble()));
        props.put(IS_ITALIC, String.valueOf(font.isItalic()));
        props.put(IS_BOLD, String.valueOf(font.isBold()));
        // getRGB includes alpha, so opaque black gives "ff000000". Dropping the first two
        // characters leaves "000000", which createColor reads back.
        props.put(FONT_COLOR, "#" + Integer.toHexString(fontColor.getRGB()).substring(2));
        props.put(HORIZONTAL_ALIGNMENT, String.valueOf(HorizontalAlignment.values()[horizontalAligment]).toLowerCase());
        props.put(VERTICAL_ALIGNMENT, String.valueOf(VerticalAlignment.values()[verticalAligment]).toLowerCase());
        return props;
    }
}
