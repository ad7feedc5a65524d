package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.atomquery.Aromaticity;
import com.beldetia.noam.tools.model.builders.converters.AromaticityConverter;

import java.util.Objects;

class CxonAromaticityConverter implements AromaticityConverter {

    @Override
    public Aromaticity convert(String aromaticity) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(aromaticity).toUpperCase();
        return Aromaticity.valueOf(value);
    }

}
