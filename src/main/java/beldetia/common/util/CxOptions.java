package beldetia.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * An option string of "name:value" items, separated by white space, e.g.
 * "align:r coloring:y". A leading "sep=X " item sets another separator X, e.g.
 * "sep=, align:r,coloring:y". An item without ":" is a flag with an empty value.
 */
public class CxOptions {

    private static final String SEP_PREFIX = "sep=";

    private final Map<String, String> values = new HashMap<>();

    public CxOptions(String options) {
        String s = options == null ? "" : options.trim();
        String separator = null;
        if (s.startsWith(SEP_PREFIX)) {
            int end = s.indexOf(' ', SEP_PREFIX.length() + 1);
            separator = end < 0 ? s.substring(SEP_PREFIX.length()) : s.substring(SEP_PREFIX.length(), end);
            s = end < 0 ? "" : s.substring(end + 1);
        }
        String[] items = separator == null ? s.split("\\s+") : s.split(java.util.regex.Pattern.quote(separator));
        for (String item : items) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            int colon = item.indexOf(':');
            if (colon < 0) {
                values.put(item, "");
            } else {
                values.put(item.substring(0, colon), item.substring(colon + 1));
            }
        }
    }

    /**
     * The value of the option, "" for a flag, or null if the option is absent.
     */
    public String getStringValue(String name) {
        return values.get(name);
    }

    /**
     * The value as a boolean: "y", "yes", "true", "on" or a bare flag give true; "n", "no",
     * "false", "off" give false (case is ignored); an absent option gives the default.
     *
     * @throws IllegalArgumentException for any other value
     */
    public boolean getBoolValue(String name, boolean defaultValue) {
        String v = values.get(name);
        if (v == null) {
            return defaultValue;
        }
        switch (v.toLowerCase(java.util.Locale.ROOT)) {
            case "", "y", "yes", "true", "on":
                return true;
            case "n", "no", "false", "off":
                return false;
            default:
                throw new IllegalArgumentException("Invalid boolean value for " + name + ": " + v);
        }
    }
}
