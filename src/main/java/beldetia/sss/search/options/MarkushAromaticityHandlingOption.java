/*
 * Markush aromaticity handling choices, each paired with a short word as its option string,
 * returned by toString and getOptionString.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

@PublicApi
@Beta
public enum MarkushAromaticityHandlingOption implements HasOptionString {

    MATCH_AMBIG_IF_POSSIBLE("ifpossible"),
    KEKULE_MATCH_AMBIG("kekule"),
    ALL_MATCH_AMBIG("all");

    /**
     * Public constant naming the option these values belong to; the enum itself offers no lookup
     * from an option string back to a constant.
     */
    public static final String OPTION_NAME_STRING = "markushAromHandling";

    private final String optionString;

    MarkushAromaticityHandlingOption(String optionString) {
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
}
