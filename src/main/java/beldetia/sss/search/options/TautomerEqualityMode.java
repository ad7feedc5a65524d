/*
 * Tautomer equality modes whose option strings come from a switch in getOptionString rather than a
 * stored field. getType reverses that mapping by scanning every constant, and
 * getTautomerTransformationMode maps each mode to the same-named TautomerTransformationMode
 * constant.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum TautomerEqualityMode implements HasOptionString {

    /**
     * Generic tautomer equality mode.
     */
    GENERIC,

    /**
     * Normal and canonical tautomer equality mode with charge protection.
     */
    NORMAL_CANONICAL;

    public static TautomerEqualityMode getDefault() {
        return GENERIC;
    }

    @Override
    public String getOptionString() {
        switch (this) {
            case GENERIC:
                return "g";
            case NORMAL_CANONICAL:
                return "nc";
            default:
                // A constant added without a case here would throw here, and getType would throw
                // too once its scan reaches that constant.
                throw new UnsupportedOperationException("Unsupported tautomer equality mode: " + this);
        }
    }

    /**
     * Returns the type.
     *
     * @param optionString the option string
     * @return the tautomerization type
     */
    public static TautomerEqualityMode getType(String optionString) {
        // Exact, case-sensitive comparison: "nc" returns NORMAL_CANONICAL, while "NC" or null
        // falls through to the exception.
        for (TautomerEqualityMode tautomerizationStrategyForFullTypeSearch : values()) {
            if (tautomerizationStrategyForFullTypeSearch.getOptionString().equals(optionString)) {
                return tautomerizationStrategyForFullTypeSearch;
            }
        }
        throw new UnsupportedOperationException("Unsupported tautomerization type: " + optionString);
    }

    /**
     * Returns tautomer transformation mode.
     *
     * @return tautomer transformation mode
     */
    public TautomerTransformationMode getTautomerTransformationMode() {
        // Keeps equality and transformation modes in step by name, so each new equality mode needs
        // its own case here.
        switch (this) {
            case GENERIC:
                return TautomerTransformationMode.GENERIC;
            case NORMAL_CANONICAL:
                return TautomerTransformationMode.NORMAL_CANONICAL;
            default:
                throw new UnsupportedOperationException("Unsupported tautomer equality mode: " + this);
        }
    }
}
