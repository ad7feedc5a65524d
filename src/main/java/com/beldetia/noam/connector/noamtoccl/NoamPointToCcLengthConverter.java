/*
 * Divides a length by CclConstants.DEFAULT_SCALE and multiplies by 1.54, so one scale unit gives
 * 1.54; null fails on unboxing.
 */
package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.CclConstants;
import com.beldetia.noam.connector.Converter;

public class NoamPointToCcLengthConverter implements Converter<Double, Double> {

    @Override
    public Double convert(Double source) {
        return source / CclConstants.DEFAULT_SCALE * 1.54;
    }

}
