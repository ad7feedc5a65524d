/*
 * Maps canonical homology constants to and from Beldetia text: getRecords gives each of 33
 * constants one CamelCase display name, and getRecognizerRecords maps 36 upper-case strings back
 * to constants, three of them extra alias spellings. HomologyDialect calls both methods once, when
 * an instance is built, and then looks names up in the maps they return. Every display name,
 * upper-cased, is itself a recognizer key for the same constant, so translating and then
 * recognizing gives back the starting constant; for example HYDROXY_ALKYL becomes "HydroxyAlkyl",
 * which is read back through the key "HYDROXYALKYL".
 */
package com.beldetia.noam.tools.homology;

import com.beldetia.noam.model.homology.HomologyName;

import java.util.HashMap;
import java.util.Map;

/**
 * Beldetia dialect: one CamelCase display name per canonical homology, and an upper-case
 * recognizer table that also accepts a few alias spellings.
 */
class BeldetiaHomologyDialect extends HomologyDialect {

    /**
     * Called from the HomologyDialect field initializer during construction, before this subclass
     * is initialized, so it builds a fresh map from literals only and reads no instance state.
     * Each constant has exactly one entry; a constant left out here makes translation into this
     * dialect return an empty Optional.
     */
    @Override
    protected Map<HomologyName, String> getRecords() {
        Map<HomologyName, String> dictionary = new HashMap<>();
        dictionary.put(HomologyName.ACTINIDE, "Actinide");
        dictionary.put(HomologyName.ALKALI_METAL, "AlkaliMetal");
        dictionary.put(HomologyName.ALKENYL, "Alkenyl");
        dictionary.put(HomologyName.ALKYL, "Alkyl");
        dictionary.put(HomologyName.ALKYNYL, "Alkynyl");
        dictionary.put(HomologyName.ANY_ATOM, "AnyAtom");
        dictionary.put(HomologyName.ANY_GROUP, "AnyGroup");
        dictionary.put(HomologyName.ARYL, "Aryl");
        // Only the first letter of these ring names is upper case (Carbocyclyl, not CarboCyclyl);
        // recognition still works because lookup ignores case.
        dictionary.put(HomologyName.CARBO_CYCLYL, "Carbocyclyl");
        dictionary.put(HomologyName.CARBO_ALICYCLYL, "Carboalicyclyl");
        dictionary.put(HomologyName.CARBO_ARYL, "Carboaryl");
        dictionary.put(HomologyName.CARBON_CHAIN, "CarbonChain");
        dictionary.put(HomologyName.CYCLYL, "Cyclyl");
        dictionary.put(HomologyName.FUSED_HETERO_ALICYCLYL, "Fusedheteroalicyclyl");
        dictionary.put(HomologyName.FUSED_HETERO_ARYL, "Fusedheteroaryl");
        dictionary.put(HomologyName.FUSED_HETERO_CYCLYL, "Fusedheterocyclyl");
        dictionary.put(HomologyName.HALO_ALKYL, "HaloAlkyl");
        dictionary.put(HomologyName.HALOGEN, "Halogen");
        dictionary.put(HomologyName.HETERO_ALICYCLYL, "Heteroalicyclyl");
        dictionary.put(HomologyName.HETERO_ARYL, "Heteroaryl");
        dictionary.put(HomologyName.HETERO_CYCLYL, "Heterocyclyl");
        dictionary.put(HomologyName.HETERO_MONO_ALICYCLYL, "Heteromonoalicyclyl");
        dictionary.put(HomologyName.HETERO_MONO_ARYL, "Heteromonoaryl");
        dictionary.put(HomologyName.HETERO_MONO_CYCLYL, "Heteromonocyclyl");
        dictionary.put(HomologyName.HETERO_SUBSTITUTED_ALKYL, "HeteroSubstitutedAlkyl");
        dictionary.put(HomologyName.HYDROXY_ALKYL, "HydroxyAlkyl");
        dictionary.put(HomologyName.LANTHANIDE, "Lanthanide");
        dictionary.put(HomologyName.METAL, "Metal");
        dictionary.put(HomologyName.OTHER_METAL, "OtherMetal");
        dictionary.put(HomologyName.PROTECTING, "Protecting");
        dictionary.put(HomologyName.RING_SEGMENT, "RingSegment");
        dictionary.put(HomologyName.TRANSITION_METAL, "TransitionMetal");
        // The UNKNOWN constant is written with a Group suffix, and the recognizer below accepts
        // UNKNOWNGROUP, not UNKNOWN.
        dictionary.put(HomologyName.UNKNOWN, "UnknownGroup");
        return dictionary;
    }


    /**
     * Keys must be written in upper case: HomologyDialect.getHomology upper-cases its input before
     * the lookup, so a key with any lower-case letter could never match.
     */
    @Override
    protected Map<String, HomologyName> getRecognizerRecords() {
        Map<String, HomologyName> dictionary = new HashMap<>();
        dictionary.put("ACTINIDE", HomologyName.ACTINIDE);
        dictionary.put("ALKALIMETAL", HomologyName.ALKALI_METAL);
        dictionary.put("ALKENYL", HomologyName.ALKENYL);
        dictionary.put("ALKYL", HomologyName.ALKYL);
        dictionary.put("ALKYNYL", HomologyName.ALKYNYL);
        dictionary.put("ANYATOM", HomologyName.ANY_ATOM);
        dictionary.put("ANYGROUP", HomologyName.ANY_GROUP);
        dictionary.put("ARYL", HomologyName.ARYL);
        dictionary.put("CARBOCYCLYL", HomologyName.CARBO_CYCLYL);
        dictionary.put("CARBOALICYCLYL", HomologyName.CARBO_ALICYCLYL);
        dictionary.put("CARBOARYL", HomologyName.CARBO_ARYL);
        dictionary.put("CARBONCHAIN", HomologyName.CARBON_CHAIN);
        // Alias: "CarbonTree" is recognized as CARBON_CHAIN, but translating CARBON_CHAIN gives
        // "CarbonChain", so the alias does not survive a round trip.
        dictionary.put("CARBONTREE", HomologyName.CARBON_CHAIN);
        dictionary.put("CYCLYL", HomologyName.CYCLYL);
        dictionary.put("FUSEDHETEROALICYCLYL", HomologyName.FUSED_HETERO_ALICYCLYL);
        dictionary.put("FUSEDHETEROARYL", HomologyName.FUSED_HETERO_ARYL);
        dictionary.put("FUSEDHETEROCYCLYL", HomologyName.FUSED_HETERO_CYCLYL);
        // Two aliases for FUSED_HETERO_CYCLYL; like CARBONTREE, they are accepted on input only
        // and never produced by translation.
        dictionary.put("FUSEDHETERO", HomologyName.FUSED_HETERO_CYCLYL);
        dictionary.put("HETEROPOLYCYCLYL", HomologyName.FUSED_HETERO_CYCLYL);
        dictionary.put("HALOALKYL", HomologyName.HALO_ALKYL);
        dictionary.put("HALOGEN", HomologyName.HALOGEN);
        dictionary.put("HETEROALICYCLYL", HomologyName.HETERO_ALICYCLYL);
        dictionary.put("HETEROARYL", HomologyName.HETERO_ARYL);
        dictionary.put("HETEROCYCLYL", HomologyName.HETERO_CYCLYL);
        dictionary.put("HETEROMONOALICYCLYL", HomologyName.HETERO_MONO_ALICYCLYL);
        dictionary.put("HETEROMONOARYL", HomologyName.HETERO_MONO_ARYL);
        dictionary.put("HETEROMONOCYCLYL", HomologyName.HETERO_MONO_CYCLYL);
        dictionary.put("HETEROSUBSTITUTEDALKYL", HomologyName.HETERO_SUBSTITUTED_ALKYL);
        dictionary.put("HYDROXYALKYL", HomologyName.HYDROXY_ALKYL);
        dictionary.put("LANTHANIDE", HomologyName.LANTHANIDE);
        dictionary.put("METAL", HomologyName.METAL);
        dictionary.put("OTHERMETAL", HomologyName.OTHER_METAL);
        dictionary.put("PROTECTING", HomologyName.PROTECTING);
        dictionary.put("RINGSEGMENT", HomologyName.RING_SEGMENT);
        dictionary.put("TRANSITIONMETAL", HomologyName.TRANSITION_METAL);
        dictionary.put("UNKNOWNGROUP", HomologyName.UNKNOWN);
        return dictionary;
    }
}
