package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingTypeConverter;

import java.util.Objects;

class CxonArrowEndingTypeConverter implements ArrowEndingTypeConverter {

    @Override
    public ArrowEndingStyle.Type convert(String type) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(type).toUpperCase();
        return ArrowEndingStyle.Type.valueOf(value);
    }

}
