package beldetia.marvin.util;

/**
 * Utility methods to handle color palettes.
 */
public class ColorPaletteUtil {

    /**
     * Color mapper: Red to Blue
     */
    public static final int COLOR_MAPPER_RED_TO_BLUE      = 0;
    /**
     * Color mapper: Blue to Red
     */
    public static final int COLOR_MAPPER_BLUE_TO_RED      = 1;
    /**
     * Color mapper: Rainbow
     */
    public static final int COLOR_MAPPER_RAINBOW          = 2;
    /**
     * Color mapper: Reverse Rainbow
     */
    public static final int COLOR_MAPPER_REVERSE_RAINBOW  = 3;
    /**
     * Color mapper: Blue to Green
     */
    public static final int COLOR_MAPPER_BLUE_TO_GREEN    = 4;
    /**
     * Color mapper: Green to Blue
     */
    public static final int COLOR_MAPPER_GREEN_TO_BLUE    = 5;
    /**
     * Color mapper: Fire
     */
    public static final int COLOR_MAPPER_FIRE             = 6;
    /**
     * Color mapper: Blue
     */
    public static final int COLOR_MAPPER_BLUE             = 7;
    /**
     * Color mapper: Green
     */
    public static final int COLOR_MAPPER_GREEN            = 8;
    /**
     * Color mapper: Yellow
     */
    public static final int COLOR_MAPPER_YELLOW           = 9;

    /**
     * Channels run from 0 to 127, not 255, because Java bytes are signed; callers must scale
     * accordingly. For example, white is 127 on all three channels.
     */
    public static final byte[] white     = { 127, 127, 127 };
    public static final byte[] black     = {   0,   0,   0 };
    public static final byte[] blue      = {   0,   0, 127 };
    public static final byte[] green     = {   0, 127,   0 };
    public static final byte[] red       = { 127,   0,   0 };
    public static final byte[] yellow    = { 127, 127,   0 };
    public static final byte[] cyan      = {   0, 109, 109 };
    public static final byte[] lightgray = {  89,  89,  89 };


    /**
     * RGB triplets for the color chain "Rainbow"
     */
    private static final byte[][] rainbow   = { blue, cyan, green, yellow, red };
    /**
     * RGB triplets for the color chain "Reverse Rainbow"
     */
    private static final byte[][] reverserainbow = { red, yellow, green, cyan, blue };
    /**
     * RGB triplets for the color chain "Red to Blue"
     */
    private static final byte[][] red2blue     = { red, lightgray, blue };
    /**
     * RGB triplets for the color chain "Blue to Red"
     */
    private static final byte[][] blue2red     = { blue, lightgray, red };
    /**
     * RGB triplets for the color chain "Green to Blue"
     */
    private static final byte[][] green2blue   = { green, cyan, blue };
    /**
     * RGB triplets for the color chain "Blue to Green"
     */
    private static final byte[][] blue2green   = { blue, cyan, green };
    /**
     * RGB triplets for the color chain "Fire"
     */
    private static final byte[][] fire = {
        white,
        {127, 127, 63},
        {127, 63, 0},
        {63, 0, 0},
        black };
    /**
     * RGB triplets for the color chain Blue
     */
    private static final byte[][] bluePal = { lightgray, blue };
    /**
     * RGB triplets for the color chain Green
     */
    private static final byte[][] greenPal = { lightgray, green };
    /**
     * RGB triplets for the color chain Yellow
     */
    private static final byte[][] yellowPal = { lightgray, yellow };

    /**
     * Order must match both the COLOR_MAPPER_ constants and the palettes array, since one index
     * selects the name and the palette.
     */
    protected static final String[] paletteStrings= {
            "Red to Blue",
            "Blue to Red",
            "Rainbow",
            "Reverse Rainbow",
            "Blue to Green",
            "Green to Blue",
            "Fire",
            "Blue",
            "Green",
            "Yellow"};
    private static final byte[][][] palettes = {
            red2blue,
            blue2red,
            rainbow,
            reverserainbow,
            blue2green,
            green2blue,
            fire,
            bluePal,
            greenPal,
            yellowPal
        };

    /**
     * Gets the built-in palettes.
     * @return the built-in palettes.
     */
    public static String[] getBuiltInPalettes() {
        // Returns the shared array itself, so a caller that writes into it changes every later
        // lookup.
        return paletteStrings;
    }

    /**
     * Gets the built-in palette defined by its id.
     * @param paletteId the id of the palette
     * @return the built-in palette defined by its id
     */
    public static byte[][] getBuiltInPalette(int paletteId) {
        // An id outside 0 to 9 throws ArrayIndexOutOfBoundsException; the returned triplets are
        // shared and not copied.
        return palettes[paletteId];
    }

    /**
     * Gets the name of the built-in palette defined by its id.
     * @param paletteId the id of the palette
     * @return the name of the built-in palette defined by its id
     */
    public static String getBuiltInPaletteString(int paletteId) {
        return paletteStrings[paletteId];
    }
    /**
     * Gets the <code>byte[][]</code> representing the palette whose name
     * equals the <code>Object</code> argument.
     *
     * @param paletteId the name of the palette
     * @return <code>byte[][]</code> object representing the palette,
     *         or <code>null</code> if there is no such palette.
     * @see #getBuiltInPalette(int)
     */
    public static byte[][] getBuiltInPalette(Object paletteId) {
        int i = getBuiltInPaletteId(paletteId);
        return (i != -1) ? palettes[i] : null;
    }

    /**
     * Gets the id of the built-in palette whose name equals the argument.
     * @param paletteId the name of the palette
     * @return the id of the palette, or -1 if there is no such palette
     */
    public static int getBuiltInPaletteId(Object paletteId) {
        for (int i = 0; i < paletteStrings.length; i++) {
            // The match is exact and case sensitive; a null argument simply matches nothing and
            // gives -1.
            if (paletteStrings[i].equals(paletteId)) {
                return i;
            }
        }
        return -1;
    }

}
