/*
 * Divides a length by CclConstants.DEFAULT_SCALE; a null input fails on unboxing with
 * NullPointerException.
 */
package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.CclConstants;
import com.beldetia.noam.connector.Converter;

public class NoamPointToAngstromConverter implements Converter<Double, Double> {

    @Override
    public Double convert(Double source) {
        return source / CclConstants.DEFAULT_SCALE;
    }

}
