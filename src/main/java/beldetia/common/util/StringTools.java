package beldetia.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringTools {

    /** An element-like unit of a group label: "C", "Cl", "H3", "Me2", or "(...)n". */
    private static final Pattern LABEL_UNIT = Pattern.compile("[A-Z][a-z]*\\d*|\\([^()]*\\)\\d*|.");

    private StringTools() {
    }

    /**
     * True for null, empty or white-space-only strings.
     */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * True if the string is not empty and consists of decimal digits only.
     */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits at each occurrence of the separator (taken literally); empty items are kept.
     */
    public static String[] split(String s, String separator) {
        List<String> items = new ArrayList<>();
        int start = 0;
        int i;
        while ((i = s.indexOf(separator, start)) >= 0) {
            items.add(s.substring(start, i));
            start = i + separator.length();
        }
        items.add(s.substring(start));
        return items.toArray(new String[0]);
    }

    /**
     * Parses the integers of a list such as "1,5", "2 4" or "3-12"; commas, semicolons, white
     * space and hyphens all separate numbers, so "3-12" gives {3, 12}.
     *
     * @throws NumberFormatException if an item is not an integer
     */
    public static int[] parseInts(String s) {
        String t = s.trim();
        if (t.isEmpty()) {
            return new int[0];
        }
        String[] items = t.split("[,;\\s-]+");
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = Integer.parseInt(items[i]);
        }
        return result;
    }

    /**
     * Joins the values with the separator.
     */
    public static String arrayToString(int[] a, String separator) {
        return arrayToString(a, 0, separator);
    }

    /**
     * Joins the values, each increased by the offset (1 prints 0-based indexes 1-based), with the
     * separator.
     */
    public static String arrayToString(int[] a, int offset, String separator) {
        if (a == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(a[i] + offset);
        }
        return sb.toString();
    }

    /**
     * Reverses the order of the element units of a group label, so that it reads from the other
     * side: "COOH" gives "HOOC", "CH3" gives "H3C", "NMe2" gives "Me2N".
     */
    public static String reverseSubscript(String s) {
        if (s == null) {
            return null;
        }
        List<String> units = new ArrayList<>();
        Matcher m = LABEL_UNIT.matcher(s);
        while (m.find()) {
            units.add(m.group());
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = units.size() - 1; i >= 0; i--) {
            sb.append(units.get(i));
        }
        return sb.toString();
    }
}
