package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.NoamFont;

/**
 * Encodes font for MRV format.
 */
class FontEncoder {

    static final String DEFAULT_FONT_FAMILY = "SansSerif";
    static final int DEFAULT_FONT_SIZE = 10;

    /**
     * Encodes the given font to an MRV specific string.
     *
     * Example:
     * <ul>
     * <li>noam font "Times New Roman" plain 16 &lt;=&gt; mrv font "Times New Roman-PLAIN-16"</li>
     * <li>noam font "Arial" bold italic 12 &lt;=&gt; mrv font "Arial-BOLDITALIC-12"</li>
     * <li>noam font Helvetica &lt;=&gt; mrv font Helvetica-PLAIN-10"</li>
     * </ul>
     *
     * @param font Font to encode.
     * @return MRV formatted string representation of the given font.
     */
    String encode(NoamFont font) {
        String style = "";
        // Absent bold or italic counts as false; both set give "BOLDITALIC", neither gives
        // "PLAIN".
        if (font.getBold().isPresent() && font.getBold().get()) {
            style += "BOLD";
        }
        if (font.getItalic().isPresent() && font.getItalic().get()) {
            style += "ITALIC";
        }
        if (style.isEmpty()) {
            style = "PLAIN";
        }
        // Missing family or size falls back to SansSerif and 10, e.g. a bold font with neither set
        // gives "SansSerif-BOLD-10".
        return font.getFontFamily().orElse(DEFAULT_FONT_FAMILY) + "-" + style + "-" + font.getSize().orElse(DEFAULT_FONT_SIZE);
    }

}
