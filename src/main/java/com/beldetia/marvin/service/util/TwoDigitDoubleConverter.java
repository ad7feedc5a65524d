package com.beldetia.marvin.service.util;

import com.fasterxml.jackson.databind.util.StdConverter;

/**
 * Converts input to double value rounded to two digits.
 */
public class TwoDigitDoubleConverter extends StdConverter<Double, Double> {

    private static final int DIGITS = 2;

    @Override
    public Double convert(Double valueToRound) {
        // Rounds half up to two places, so 3.14159 becomes 3.14. A null input throws when unboxed.
        return DoubleRounder.round(valueToRound, DIGITS);
    }
}
