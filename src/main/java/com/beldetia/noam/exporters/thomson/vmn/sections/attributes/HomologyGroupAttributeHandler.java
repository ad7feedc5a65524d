/*
 * Turns an atom that is a homology group into one CR attribute entry. Only atoms whose element
 * name is Homology Group are handled. SIZE and RINGTYPE add bit values to a first byte, while
 * SATURATION and BRANCHING add them to a second byte. The two bytes are combined as 256 * first +
 * second, and no entry is made when both stay zero.
 */
package com.beldetia.noam.exporters.thomson.vmn.sections.attributes;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

/**
 * This class writes out the CR attribute which specifies homology groups in the document
 */
class HomologyGroupAttributeHandler {
    private final Atom homology;
    private final int indexInParent;
    private final ExtraProperties extraProperties;

    public HomologyGroupAttributeHandler(Atom homology, int indexInParent, ExtraProperties extraProperties) {
        this.homology = homology;
        this.indexInParent = indexInParent;
        this.extraProperties = extraProperties;
    }

    /**
     * Worked example: SIZE "LO MID" and RINGTYPE "FU" give 4 + 2 + 16 = 22, and SATURATION "SAT"
     * with BRANCHING "STR" give 16 + 1 = 17, so the value is 256 * 22 + 17 = 5649. The atom index
     * given at construction becomes the entry's atom index.
     */
    Optional<AttributeTableEntry> toAttributeTableEntry(int parentGroupIndex) {
        if (homology.getElement().getName().equals("Homology Group")) {
            String type = "CR";
            byte vmnValue1 = 0b00000000;
            byte vmnValue2 = 0b00000000;

            // Each helper only adds its own bits, so the order of these calls does not change the
            // result.
            vmnValue1 = appendHomologySize(vmnValue1);
            vmnValue2 = appendHomologySaturation(vmnValue2);
            vmnValue2 = appendHomologyBranching(vmnValue2);
            vmnValue1 = appendHomologyRingType(vmnValue1);

            if (vmnValue1 != 0b0 || vmnValue2 != 0b0) {
                int value = 256 * vmnValue1 + vmnValue2;
                return Optional.of(new AttributeTableEntry(parentGroupIndex, indexInParent, type, value));
            }
        }
        return Optional.empty();
    }

    /**
     * Values are compared ignoring case; a missing or unrecognised value adds nothing.
     */
    private byte appendHomologyRingType(byte vmnValue1) {
        Optional<String> ringTypeOpt = extraProperties.get("RINGTYPE");
        if (ringTypeOpt.isPresent()) {
            String ringTypeValue = ringTypeOpt.get();
            if (ringTypeValue.equalsIgnoreCase("MON")) { // monocyclic
                vmnValue1 = (byte) (vmnValue1 + 0b00100000);
            }
            if (ringTypeValue.equalsIgnoreCase("FU")) { // fused
                vmnValue1 = (byte) (vmnValue1 + 0b00010000);
            }
        }
        return vmnValue1;
    }

    /**
     * Branching shares the second byte with saturation but uses its low bits, so both can be set
     * at once.
     */
    private byte appendHomologyBranching(byte vmnValue2) {
        Optional<String> branchingOpt = extraProperties.get("BRANCHING");
        if (branchingOpt.isPresent()) {
            String branchingnValue = branchingOpt.get();
            if (branchingnValue.equalsIgnoreCase("BRA")) { // BRANCHED
                vmnValue2 = (byte) (vmnValue2 + 0b00000010);
            }
            if (branchingnValue.equalsIgnoreCase("STR")) { // straight
                vmnValue2 = (byte) (vmnValue2 + 0b00000001);
            }
        }
        return vmnValue2;
    }

    private byte appendHomologySaturation(byte vmnValue2) {
        Optional<String> saturationOpt = extraProperties.get("SATURATION");
        if (saturationOpt.isPresent()) {
            String saturationValue = saturationOpt.get();
            if (saturationValue.equalsIgnoreCase("SAT")) { // saturated
                vmnValue2 = (byte) (vmnValue2 + 0b00010000);
            }
            if (saturationValue.equalsIgnoreCase("UNS")) { // unsaturated
                vmnValue2 = (byte) (vmnValue2 + 0b00100000);
            }
        }
        return vmnValue2;
    }

    private byte appendHomologySize(byte vmnValue1) {
        Optional<String> sizeOpt = extraProperties.get("SIZE");
        if (sizeOpt.isPresent()) {
            String sizeValue = sizeOpt.get(); // LO, MID, HI
            // The value is split on single whitespace characters and each token counts on its own,
            // so "LO HI" gives 4 + 1 = 5, and a repeated token adds its bit again.
            String[] sizeValueComponents = sizeValue.split("\\s");
            for (String sizeValueComponent : sizeValueComponents) {
                if (sizeValueComponent.equalsIgnoreCase("LO")) { // LO
                    vmnValue1 = (byte) (vmnValue1 + 0b00000100);
                }
                if (sizeValueComponent.equalsIgnoreCase("MID")) { // MID
                    vmnValue1 = (byte) (vmnValue1 + 0b00000010);
                }
                if (sizeValueComponent.equalsIgnoreCase("HI")) { // HI
                    vmnValue1 = (byte) (vmnValue1 + 0b00000001);
                }
            }
        }
        return vmnValue1;
    }
}
