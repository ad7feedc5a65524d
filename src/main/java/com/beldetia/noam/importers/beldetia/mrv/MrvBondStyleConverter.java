/*
 * Upper-cases the text and looks it up by enum constant name, so "wedge" finds WEDGE only if that
 * constant exists; otherwise Enum.valueOf throws IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;

import java.util.Objects;

public class MrvBondStyleConverter implements BondStyleConverter{

    @Override
    public BondStyle convert(String bondStyle) {
        return BondStyle.valueOf(Objects.requireNonNull(bondStyle).toUpperCase());
    }
}
