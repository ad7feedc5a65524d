package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum TargetHomologyMatchingMode implements HasOptionString {

    /**
     * Homology groups matched to any other groups.
     */
    ALL("all"),

    /**
     * Homology groups such as [XX] (unknown) matched only to unknown [R#] or [R#X] groups of query.
     */
    EXCLUDE_XX("excludeXX");

    /**
     * Option key whose accepted values are "all" and "excludeXX"; the value is case-sensitive as
     * written.
     */
    public static final String OPTION_NAME_STRING = "targetHomologyMatchingMode";

    private final String optionString;

    TargetHomologyMatchingMode(String optionString) {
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
