/*
 * Homology translation choices, each paired with a one-letter option string that toString and
 * getOptionString both return.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum HomologyTranslationOption implements HasOptionString {

    ALL("a"),
    NONE("n");

    final String optionString;

    HomologyTranslationOption(String optionString) {
        this.optionString = optionString;
    }

    @Override
    public String toString() {
        return optionString;
    }

    public static HomologyTranslationOption fromString(String str) {
        // Delegates lookup by option string to the OptionUtil helper, passing this enum's class.
        return OptionUtil.fromOptionString(HomologyTranslationOption.class, str);
    }

    @Override
    public String getOptionString() {
        return optionString;
    }
}
