package com.beldetia.noam.model.graphical;

import java.util.regex.Pattern;

/**
 * Class representing a RGBA color object where the alpha component is optional and the default value is 255
 */
public class Color {
    /**
     * Accepts 6 to 8 hex digits, so 7 digits also match; the alpha parse then reads past the end
     * of the string and throws StringIndexOutOfBoundsException. A null value throws
     * NullPointerException.
     */
    private static final Pattern HEX_CODE_PATTERN = Pattern.compile("^#([0-9a-fA-F]{6,8})$");
    private static final Integer FULL = 255;
    private static final Integer NONE = 0;
    public static final Color CYAN = new Color(NONE, FULL, FULL);
    public static final Color BLACK = new Color(NONE, NONE, NONE);
    public static final Color BLUE = new Color(NONE, NONE, FULL);
    public static final Color GREEN = new Color(NONE, FULL, NONE);
    public static final Color RED = new Color(FULL, NONE, NONE);
    public static final Color GRAY = new Color(128,128,128);
    public static final Color DARK_GRAY = new Color(64,64,64);
    public static final Color LIGHT_GRAY = new Color(192,192,192);
    public static final Color MAGENTA = new Color(FULL, NONE, FULL);
    public static final Color PINK = new Color(FULL, 175, 175);
    public static final Color WHITE = new Color(FULL, FULL, FULL);
    public static final Color YELLOW = new Color(FULL, FULL, NONE);

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    /**
     * Creates a color object from hex string (e.g '#FFFFFF', '#FFFFFFFF').
     *
     * @param value String value representing the hex value (#FFFFFF or #FFFFFFFF format)
     */
    public Color(String value) {
        // check input
        if (!HEX_CODE_PATTERN.matcher(value).matches()) {
            throw new IllegalArgumentException("Invalid color code: " + value);
        }
        red = parseToDecimal(value, 1);
        green = parseToDecimal(value, 3);
        blue = parseToDecimal(value, 5);
        // '#rrggbb' has no alpha component, '#rrggbbaa' has it at index 7
        alpha = value.length() == 7 ? FULL : parseToDecimal(value, 7);
    }

    /**
     *  Creates a color from color and alpha value ranging from 0 to 255
     *
     * @param color the color to be copied
     * @param alpha the alpha value of the color transparency
     */
    public Color(Color color, int alpha){
        // Only alpha is checked here; the RGB parts come from an already valid Color. A null color
        // throws NullPointerException.
        if(alpha < NONE || alpha > FULL) {
            throw new IllegalArgumentException("alpha value must be between 0 and 255");
        }
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
        this.alpha = alpha;
    }

    /**
     * Creates a color from RGB integers values ranging from 0 to 255. The alpha is set to default: 255 (100% opaque)
     *
     * @param red R component of the color
     * @param green G component of the color
     * @param blue B component of the color
     */
    public Color(int red, int green, int blue) {
        testColorValueRange(red, green, blue);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = FULL;
    }

    public boolean isTransparent(){
        return alpha == NONE;
    }

    /**
     * Alpha is written only when it is not 255, so opaque colours give the 6-digit form and
     * round-trip through Color(String). Digits are lower-case, for example 10 becomes "0a".
     */
    public String toHexString() {
        return "#" + toHex(red)
                + toHex(green)
                + toHex(blue)
                + (alpha == FULL ? "" : toHex(alpha));
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Collects every out-of-range component so a single exception names all of them.
     */
    private static void testColorValueRange(int red, int green, int blue) {
        StringBuilder badComponentStringBuilder = new StringBuilder();

        if ((red < NONE) || (red > FULL)) {
            badComponentStringBuilder.append("Red");
        }
        if ((green < NONE) || (green > FULL)) {
            badComponentStringBuilder.append(" Green");
        }
        if ((blue < NONE) || (blue > FULL)) {
            badComponentStringBuilder.append(" Blue");
        }

        // StringBuilder.isEmpty requires Java 15 or later.
        if(!badComponentStringBuilder.isEmpty()) {
            throw new IllegalArgumentException("Color parameter outside of expected range:" + badComponentStringBuilder);
        }
    }

    private static String toHex(int v) {
        return (v < 16) ? "0" + Integer.toHexString(v) : Integer.toHexString(v);
    }

    private static int parseToDecimal(String hexString, int fromIndex) {
        return Integer.parseInt(hexString.substring(fromIndex, fromIndex + 2), 16);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Color color = (Color) o;

        if (red != color.red) return false;
        if (green != color.green) return false;
        if (blue != color.blue) return false;
        return alpha == color.alpha;
    }

    @Override
    public int hashCode() {
        int result = red;
        result = 31 * result + green;
        result = 31 * result + blue;
        result = 31 * result + alpha;
        return result;
    }
}
