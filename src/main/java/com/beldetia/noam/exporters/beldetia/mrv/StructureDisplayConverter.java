/*
 * Maps each hydrogen display mode to its MRV token: NO_HYDROGENS gives off, SKELETAL and
 * HYDROGENS_AT_HETERO_AND_TERMINAL give inChain, and the remaining two give on. A null argument
 * throws.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.StructureDisplay;

import java.util.Objects;

class StructureDisplayConverter {

    public String convert(StructureDisplay structureDisplay) {
        return switch (Objects.requireNonNull(structureDisplay)) {
            case NO_HYDROGENS -> "off";
            case SKELETAL, HYDROGENS_AT_HETERO_AND_TERMINAL -> "inChain";
            case HEAVY_ATOMS_WITHOUT_HYDROGENS, STRUCTURAL -> "on";
        };
    }

}
