package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.BondStyle;

import java.util.Objects;

/**
 * Converts a CCL bond style name to Noam {@link BondStyle}.
 */
class BondStyleConverter implements Converter<String, BondStyle> {

    BondStyleConverter() {
        // Package private constructor
    }
    
    @Override
    public BondStyle convert(String source) {
        // A null name throws NullPointerException; the name is upper-cased so any letter case
        // matches, and an unknown name makes valueOf throw IllegalArgumentException.
        String value = Objects.requireNonNull(source).toUpperCase();
        return BondStyle.valueOf(value);
    }
}
