package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.tools.model.builders.converters.GroupChargeFlavorConverter;

import java.util.Objects;

class CxonChargeFlavorConverter implements GroupChargeFlavorConverter {

    @Override
    public ChargeDisplayFlavor convert(String flavor) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(flavor).toUpperCase();
        return ChargeDisplayFlavor.valueOf(value);
    }

}
