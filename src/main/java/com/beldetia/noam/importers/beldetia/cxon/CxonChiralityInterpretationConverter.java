package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.tools.model.builders.converters.ChiralityInterpretationConverter;

import java.util.Objects;

class CxonChiralityInterpretationConverter implements ChiralityInterpretationConverter {

    @Override
    public ChiralityInterpretation convert(String chiralityInterpretation) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(chiralityInterpretation).toUpperCase();
        return ChiralityInterpretation.valueOf(value);
    }

}
