package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.StructureDisplay;

import java.util.Objects;

/**
 * Reads the carbon visibility values "on", "off" and "inChain" as the structure display they
 * stand for, the way the MRV importer reads them.
 */
class CxonCarbonVisibilityToStructureDisplayConverter {

    public StructureDisplay convert(String carbonVisibility) {
        // Case-insensitive; null throws NullPointerException and other values
        // IllegalArgumentException.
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
