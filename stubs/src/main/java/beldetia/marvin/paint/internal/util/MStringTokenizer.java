/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): splits option
 * strings into tokens.
 */
package beldetia.marvin.paint.internal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Splits a string into tokens. If the string starts with a character that is neither a letter,
 * a digit nor white space, that character separates the tokens (for example
 * "*Name*path*dictionary" or "|a b|c"); otherwise white space does.
 */
public class MStringTokenizer {

    private final String[] tokens;
    private int next;

    public MStringTokenizer(String s) {
        tokens = split(s);
    }

    /**
     * @return the next token, or null if there are no more
     */
    public String nextToken() {
        return next < tokens.length ? tokens[next++] : null;
    }

    /**
     * @return the tokens of the string the resource bundle holds under the key
     * @throws java.util.MissingResourceException if the bundle has no such key
     */
    public static String[] getStringArrayRC(String key, ResourceBundle rc) {
        return split(rc.getString(key));
    }

    private static String[] split(String s) {
        if (s == null || s.isEmpty()) {
            return new String[0];
        }
        char c = s.charAt(0);
        if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
            String t = s.trim();
            return t.isEmpty() ? new String[0] : t.split("\\s+");
        }
        List<String> list = new ArrayList<>();
        int start = 1;
        for (int i = 1; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == c) {
                list.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return list.toArray(new String[0]);
    }
}
