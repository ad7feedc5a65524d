package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;

import java.util.Objects;

class CxonBondAlignmentConverter implements BondAlignmentConverter {

    @Override
    public BondAlignment convert(String alignment) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(alignment).toUpperCase();
        return BondAlignment.valueOf(value);
    }

}
