/*
 * Maps canonical homology constants to and from short upper-case Thomson codes, using the same
 * two-map contract as the other dialect. The two maps are exact inverses over 18 entries with no
 * aliases, so each code translates back to the constant it came from. Constants not listed here,
 * such as ARYL or CYCLYL, have no Thomson form: translate returns an empty Optional and no code
 * recognizes them.
 */
package com.beldetia.noam.tools.homology;

import com.beldetia.noam.model.homology.HomologyName;

import java.util.HashMap;
import java.util.Map;

class ThomsonHomologyDialect extends HomologyDialect {
    /**
     * Runs during HomologyDialect construction, so it must not depend on fields of this class.
     */
    @Override
    protected Map<HomologyName, String> getRecords() {
        Map<HomologyName, String> dictionary = new HashMap<>();
        dictionary.put(HomologyName.ACTINIDE, "ACT");
        dictionary.put(HomologyName.ALKALI_METAL, "AMX");
        dictionary.put(HomologyName.ALKENYL, "CHE");
        dictionary.put(HomologyName.ALKYL, "CHK");
        dictionary.put(HomologyName.ALKYNYL, "CHY");
        dictionary.put(HomologyName.ANY_GROUP, "XX");
        dictionary.put(HomologyName.CARBO_ALICYCLYL, "CYC");
        dictionary.put(HomologyName.CARBO_ARYL, "ARY");
        dictionary.put(HomologyName.FUSED_HETERO_CYCLYL, "HEF");
        dictionary.put(HomologyName.HALOGEN, "HAL");
        dictionary.put(HomologyName.HETERO_MONO_ALICYCLYL, "HET");
        dictionary.put(HomologyName.HETERO_MONO_ARYL, "HEA");
        dictionary.put(HomologyName.LANTHANIDE, "LAN");
        dictionary.put(HomologyName.METAL, "MX");
        dictionary.put(HomologyName.OTHER_METAL, "A35");
        dictionary.put(HomologyName.PROTECTING, "PRT");
        dictionary.put(HomologyName.TRANSITION_METAL, "TRM");
        dictionary.put(HomologyName.UNKNOWN, "UNK");
        return dictionary;
    }


    /**
     * Each key here must match a value in getRecords exactly; since lookup upper-cases the input
     * first, "chk" and "CHK" both recognize ALKYL.
     */
    @Override
    protected Map<String, HomologyName> getRecognizerRecords() {
        Map<String, HomologyName> dictionary = new HashMap<>();
        dictionary.put("ACT", HomologyName.ACTINIDE);
        dictionary.put("AMX", HomologyName.ALKALI_METAL);
        dictionary.put("CHE", HomologyName.ALKENYL);
        dictionary.put("CHK", HomologyName.ALKYL);
        dictionary.put("CHY", HomologyName.ALKYNYL);
        // Two-letter codes such as XX and MX sit beside three-character ones; keys are matched
        // whole, so length does not matter.
        dictionary.put("XX", HomologyName.ANY_GROUP);
        dictionary.put("CYC", HomologyName.CARBO_ALICYCLYL);
        dictionary.put("ARY", HomologyName.CARBO_ARYL);
        dictionary.put("HEF", HomologyName.FUSED_HETERO_CYCLYL);
        dictionary.put("HAL", HomologyName.HALOGEN);
        dictionary.put("HET", HomologyName.HETERO_MONO_ALICYCLYL);
        dictionary.put("HEA", HomologyName.HETERO_MONO_ARYL);
        dictionary.put("LAN", HomologyName.LANTHANIDE);
        dictionary.put("MX", HomologyName.METAL);
        dictionary.put("A35", HomologyName.OTHER_METAL);
        dictionary.put("PRT", HomologyName.PROTECTING);
        dictionary.put("TRM", HomologyName.TRANSITION_METAL);
        dictionary.put("UNK", HomologyName.UNKNOWN);
        return dictionary;
    }
}
