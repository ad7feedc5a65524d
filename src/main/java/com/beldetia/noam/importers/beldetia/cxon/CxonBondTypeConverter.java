package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.BondType;
import com.beldetia.noam.tools.model.builders.converters.BondTypeConverter;

import java.util.Objects;

class CxonBondTypeConverter implements BondTypeConverter {

    @Override
    public BondType convert(String bondType) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(bondType).toUpperCase();
        return BondType.valueOf(value);
    }

}
