package beldetia.marvin.common.swing;

/**
 * Printable page sizes of the document settings, in the units of
 * {@link beldetia.struc.PageSettings} (4.2 per inch, one inch margins left out, height growing
 * downwards), computed from the paper sizes in points, truncated to whole points. Index: 0 Letter
 * (612 x 792), 1 A0, 2 A1, 3 A2, 4 A3, 5 A4 (595 x 841, the page settings' default), 6 A5, 7 ISO
 * B5.
 */
public final class DocumentSettingsConstants {

    /** Widths of the printable area. */
    public static final double[] MOL_XPOS = {
        27.3, 130.60833333333335, 89.775, 61.016666666666666, 40.65833333333333,
        26.308333333333334, 16.041666666666668, 20.65
    };

    /** Heights of the printable area, negative as the y axis points up. */
    public static final double[] MOL_YPOS = {
        -37.800000000000004, -188.18333333333334, -130.60833333333332, -89.775, -61.01666666666667,
        -40.65833333333334, -26.308333333333337, -32.9
    };

    private DocumentSettingsConstants() {
    }
}
