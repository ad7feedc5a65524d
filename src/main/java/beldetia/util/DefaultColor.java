/*
 * Maps a fixed set of lowercase color names to java.awt.Color constants and finds a color by name.
 */
package beldetia.util;

import beldetia.common.util.StringTools;

import java.awt.Color;
import java.util.Arrays;

public enum DefaultColor {
    BLACK("black", Color.BLACK),
    BLUE("blue", Color.BLUE),
    CYAN("cyan", Color.CYAN),
    DARK_GRAY("dark_gray", Color.DARK_GRAY),
    GRAY("gray", Color.GRAY),
    GREEN("green", Color.GREEN),
    LIGHT_GRAY("light_gray", Color.LIGHT_GRAY),
    MAGENTA("magenta", Color.MAGENTA),
    ORANGE("orange", Color.ORANGE),
    PINK("pink", Color.PINK),
    RED("red", Color.RED),
    WHITE("white", Color.WHITE),
    YELLOW("yellow", Color.YELLOW);

    private final String name;
    private final Color color;

    private DefaultColor(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when StringTools.isBlank reports the name as blank, and also when nothing
     * matches, such as "purple". Otherwise the name is trimmed and compared ignoring case, so "
     * Dark_Gray " gives Color.DARK_GRAY. The names are distinct, so findAny can only find one
     * match.
     */
    public static Color findColorForName(String name) {
        if (StringTools.isBlank(name)) {
            return null;
        }

        String trimmedName = name.trim();
        return Arrays.stream(DefaultColor.values())
                .filter(dc -> trimmedName.equalsIgnoreCase(dc.getName()))
                .findAny()
                .map(DefaultColor::getColor)
                .orElse(null);
    }
}
