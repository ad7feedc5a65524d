/*
 * Maps a two-word implicit-hydrogen and carbon visibility setting, matched without regard to case,
 * to a StructureDisplay. For example, "Hetero Off" gives SKELETAL. A null input throws
 * NullPointerException.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.StructureDisplay;

import java.util.Objects;

class CclStructureDisplayConverter implements Converter<String, StructureDisplay> {

    @Override
    public StructureDisplay convert(String implicitHAndCarbonVisibility) {
        String value = Objects.requireNonNull(implicitHAndCarbonVisibility).toLowerCase();
        final StructureDisplay display;

        switch (value) {
            case "all on":
            case "all inchain":
            case "heteroterm on":
            case "hetero on":
                display = StructureDisplay.STRUCTURAL;
                break;
            case "all off":
            case "heteroterm off":
            case "hetero off":
            case "hetero inchain":
                display = StructureDisplay.SKELETAL;
                break;
            case "heteroterm inchain":
                display = StructureDisplay.HYDROGENS_AT_HETERO_AND_TERMINAL;
                break;
            case "off on":
                display = StructureDisplay.HEAVY_ATOMS_WITHOUT_HYDROGENS;
                break;
            case "off off":
            case "off inchain":
                display = StructureDisplay.NO_HYDROGENS;
                break;
            default:
                // The message quotes the input as passed in, before lowercasing, so the caller
                // sees the exact text that failed.
                throw new IllegalArgumentException("Unexpected value: \"" + implicitHAndCarbonVisibility + "\".");
        }
        return display;
    }
}
