/*
 * Maps a structure display mode to a CCL implicit-hydrogen setting. NO_HYDROGENS and
 * HEAVY_ATOMS_WITHOUT_HYDROGENS give "off", SKELETAL gives "hetero",
 * HYDROGENS_AT_HETERO_AND_TERMINAL gives "heteroterm" and STRUCTURAL gives "all". Null fails in
 * requireNonNull.
 */
package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.StructureDisplay;

import java.util.Objects;

class NoamStructureDisplayToCclImplicitHConverter implements Converter<StructureDisplay, String> {

    @Override
    public String convert(StructureDisplay source) {
        switch (Objects.requireNonNull(source)) {
            case NO_HYDROGENS:
            case HEAVY_ATOMS_WITHOUT_HYDROGENS:
                return "off";
            case SKELETAL:
                return "hetero";
            case HYDROGENS_AT_HETERO_AND_TERMINAL:
                return "heteroterm";

            case STRUCTURAL:
                return "all";
        }
        throw new IncompatibleClassChangeError();
    }

}
