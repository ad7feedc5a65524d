package beldetia.sss.search.options;

/**
 * Helpers for option values with a string form.
 */
public class OptionUtil {

    /**
     * Returns the constant of the enum whose option string equals the given one, ignoring case,
     * or null if there is none.
     */
    public static <T extends Enum<T> & HasOptionString> T fromOptionString(Class<T> type, String str) {
        for (T value : type.getEnumConstants()) {
            if (value.getOptionString().equalsIgnoreCase(str)) {
                return value;
            }
        }
        return null;
    }
}
