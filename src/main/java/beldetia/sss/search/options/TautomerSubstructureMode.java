/*
 * Tautomer substructure modes, each carrying a flag that is false only for ENUMERATION and true
 * for the three generic variants, with option strings assigned by a switch in getOptionString.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum TautomerSubstructureMode implements HasOptionString {

    /**
     * Enumeration is needed.
     */
    ENUMERATION(false),

    /**
     * Generic tautomer.
     */
    GENERIC(true),

    /**
     * Rich tautomer.
     */
    RICH_GENERIC(true),

    /**
     * Normal tautomer.
     */
    NORMAL_GENERIC(true);

    private final boolean enableGenericTautomerInSSS;

    @Override
    public String getOptionString() {
        // Each constant maps to a distinct code, for example RICH_GENERIC gives "rg"; the default
        // branch is not reached by the current four constants.
        switch (this) {
            case ENUMERATION:
                return "e";
            case GENERIC:
                return "g";
            case RICH_GENERIC:
                return "rg";
            case NORMAL_GENERIC:
                return "ng";
            default:
                throw new UnsupportedOperationException("Unsupported tautomer equality mode: " + this);
        }
    }

    TautomerSubstructureMode(boolean enableGenericTautomerInSSS) {
        this.enableGenericTautomerInSSS = enableGenericTautomerInSSS;
    }

    public boolean isEnableGenericTautomerInSSS() {
        return enableGenericTautomerInSSS;
    }

    /**
     * Returns a boolean indicating whether we use normal generic tautomer in substructure search.
     */
    public boolean isNormal() {
        // True only for NORMAL_GENERIC; GENERIC and RICH_GENERIC also set the generic flag yet
        // return false here.
        if (this == NORMAL_GENERIC) {
            return true;
        }
        return false;
    }
}
