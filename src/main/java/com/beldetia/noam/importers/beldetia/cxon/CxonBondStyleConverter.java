package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;

import java.util.Objects;

class CxonBondStyleConverter implements BondStyleConverter {

    @Override
    public BondStyle convert(String bondStyle) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(bondStyle).toUpperCase();
        return BondStyle.valueOf(value);
    }

}
