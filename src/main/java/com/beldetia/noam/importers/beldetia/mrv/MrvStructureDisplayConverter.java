/*
 * Converts the carbon-visibility text into a StructureDisplay, without regard to case: ON gives
 * STRUCTURAL, OFF gives SKELETAL and INCHAIN gives HYDROGENS_AT_HETERO_AND_TERMINAL.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.StructureDisplay;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;

import java.util.Objects;

class MrvStructureDisplayConverter implements StructureDisplayConverter {
    @Override
    public StructureDisplay convert(String carbonVisibility) {
        // A null value fails here with a NullPointerException. Upper-casing first means a value
        // such as "inChain" still matches.
        switch (Objects.requireNonNull(carbonVisibility).toUpperCase()) {
            case "ON":
                return StructureDisplay.STRUCTURAL;
            case "OFF":
                return StructureDisplay.SKELETAL;
            case "INCHAIN":
                return StructureDisplay.HYDROGENS_AT_HETERO_AND_TERMINAL;
            default:
                throw new IllegalArgumentException("Unexpected value: " + carbonVisibility);
        }
    }
}
