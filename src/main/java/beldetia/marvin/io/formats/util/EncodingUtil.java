package beldetia.marvin.io.formats.util;

/**
 * Escapes strings that are joined into separated lists, such as the viewer's column
 * specification.
 */
public final class EncodingUtil {

    /** The separators escaped at each level: level 1 the comma, level 2 also the colon. */
    private static final String[] SEPARATORS = {"", ",", ",:"};

    private EncodingUtil() {
    }

    /**
     * Escapes the backslash and the separators of the level with a backslash.
     *
     * @param s the string
     * @param level 1 escapes commas, 2 (or more) commas and colons
     * @return the escaped string
     */
    public static String escape(String s, int level) {
        String seps = SEPARATORS[Math.max(0, Math.min(level, SEPARATORS.length - 1))];
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || seps.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
