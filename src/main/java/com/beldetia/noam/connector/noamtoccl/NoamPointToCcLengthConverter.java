package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;

/**
 * Scales by 1.54/28, so 28 points gives 1.54.
 */
public class NoamPointToCcLengthConverter implements Converter<Double, Double> {

    @Override
    public Double convert(Double source) {
        return source / 28 * 1.54;
    }

}
