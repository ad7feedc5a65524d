package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.StructureDisplay;

import java.util.Objects;

/**
 * Converts enumeration values of StructureDisplay to the carbon-visibility String values
 * accepted by the CCL Molecule property setters.
 */
class NoamStructureDisplayToCclCarbonVisibilityConverter implements Converter<StructureDisplay, String> {

    @Override
    public String convert(StructureDisplay source) {

        // Null throws NullPointerException; two display modes share each returned value.
        switch (Objects.requireNonNull(source)) {
            case HEAVY_ATOMS_WITHOUT_HYDROGENS:
            case STRUCTURAL:
                return  "on";

            case NO_HYDROGENS:
                return "off";

            case SKELETAL:
            case HYDROGENS_AT_HETERO_AND_TERMINAL:
                return "inChain";
        }

        // Reached only if the enum gains a constant not handled above.
        throw new IncompatibleClassChangeError();
    }
}
