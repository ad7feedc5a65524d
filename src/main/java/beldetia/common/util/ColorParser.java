package beldetia.common.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Parses colours written as "#rrggbb", "#aarrggbb" (hexadecimal, as {@link ColorPrinter} writes
 * them) or as the name of a {@link Color} constant such as "red" or "lightGray" (case is ignored).
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * @throws IllegalArgumentException if the string is not a colour
     */
    public static Color parseColor(String s) {
        if (s == null) {
            throw new IllegalArgumentException("null color");
        }
        String t = s.trim();
        if (t.startsWith("#")) {
            String hex = t.substring(1);
            try {
                if (hex.length() == 6) {
                    return new Color(Integer.parseInt(hex, 16));
                } else if (hex.length() == 8) {
                    return new Color((int) Long.parseLong(hex, 16), true);
                }
            } catch (NumberFormatException e) {
                // reported below
            }
        } else {
            for (Field f : Color.class.getFields()) {
                if (f.getType() == Color.class && Modifier.isStatic(f.getModifiers())
                        && f.getName().replace("_", "").toLowerCase(Locale.ROOT)
                                .equals(t.replace("_", "").toLowerCase(Locale.ROOT))) {
                    try {
                        return (Color) f.get(null);
                    } catch (IllegalAccessException e) {
                        break;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown color: " + s);
    }
}
