package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;

import java.util.Objects;

class CxonArrowEndingAlignmentConverter implements ArrowEndingAlignmentConverter {

    @Override
    public ArrowEndingStyle.Alignment convert(String alignment) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(alignment).toUpperCase();
        return ArrowEndingStyle.Alignment.valueOf(value);
    }

}
