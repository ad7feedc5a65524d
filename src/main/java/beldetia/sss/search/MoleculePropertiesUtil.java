/*
 * Tells whether a format name is a Daylight-style line notation, matched case-insensitively, with
 * or without a cx prefix.
 */
package beldetia.sss.search;

import java.util.Set;

public class MoleculePropertiesUtil {

    private static final Set<String> DAYLIGHT_FORMATS = Set.of("smiles", "smarts", "smirks", "chuckles", "chortles", "charts");

    public static boolean isDaylightFormat(String format) {
        if (format == null) {
            return false;
        }
        if (isNonCxDaylightFormat(format)) {
            return true;
        }
        // The cx prefix is matched case-sensitively, so cxSMILES matches but CXSMILES does not.
        if (format.startsWith("cx") && isNonCxDaylightFormat(format.substring(2))) {
            return true;
        }
        return false;
    }

    public static boolean isNonCxDaylightFormat(String format) {
        return format != null && DAYLIGHT_FORMATS.contains(format.toLowerCase());
    }
}
