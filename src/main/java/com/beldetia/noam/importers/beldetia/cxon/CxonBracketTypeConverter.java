package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;

import java.util.Objects;

class CxonBracketTypeConverter implements BracketTypeConverter {

    @Override
    public Bracket.BracketType convert(String bracketType) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(bracketType).toUpperCase();
        return Bracket.BracketType.valueOf(value);
    }

}
