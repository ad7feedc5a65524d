/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the font
 * families of the system.
 */
package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the font families available on the system.
 */
public final class SystemFonts {

    /** Font used when a requested family is not available. */
    public static final Font DEFAULT_FALLBACK_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

    /** Accepts every family whose fonts can show letters. */
    public static final FontFilter DEFAULT_FONT_FILTER = family -> new Font(family, Font.PLAIN, 10).canDisplay('C');

    private static List<String> systemFonts;

    private SystemFonts() {
    }

    /**
     * @return the font family names of the system (unmodifiable)
     */
    public static synchronized List<String> getSystemFonts() {
        if (systemFonts == null) {
            systemFonts = Collections.unmodifiableList(Arrays.asList(
                    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        }
        return systemFonts;
    }

    /**
     * @return the system font families that the filter accepts
     */
    public static List<String> getFilteredSystemFonts(FontFilter filter) {
        List<String> list = new ArrayList<>();
        for (String family : getSystemFonts()) {
            if (filter.accept(family)) {
                list.add(family);
            }
        }
        return list;
    }
}
