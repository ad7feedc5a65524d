/*
 * Halt-on-error choices, each paired with a one-letter option string that toString and
 * getOptionString both return.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum HaltOnErrorOption implements HasOptionString {

    DEFAULT("d"),
    YES("y"),
    NO("n");

    final String optionString;

    HaltOnErrorOption(String optionString) {
        this.optionString = optionString;
    }

    @Override
    public String toString() {
        return optionString;
    }

    @Override
    public String getOptionString() {
        return optionString;
    }

    public static HaltOnErrorOption fromString(String str) {
        for (HaltOnErrorOption option : values()) {
            if (option.optionString.equalsIgnoreCase(str)) {
                return option;
            }
        }
        // Reached when no code matches, including null input, because equalsIgnoreCase(null) is
        // false; "Y" would instead have returned YES.
        return null;
    }
}
