/*
 * Upper-cases the text and looks up the BondAlignment constant of that exact name. Null input
 * throws NullPointerException, and an unknown name throws IllegalArgumentException from
 * Enum.valueOf.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;

import java.util.Objects;

class CdxmlBondAlignmentConverter implements BondAlignmentConverter {

    @Override
    public BondAlignment convert(String bondAlignment) {
        String value = Objects.requireNonNull(bondAlignment).toUpperCase();
        return BondAlignment.valueOf(value);
    }
}
