/*
 * Rounds a double to a given number of decimal places by scaling by a power of ten, rounding and
 * scaling back.
 */
package com.beldetia.marvin.service.util;

public class DoubleRounder {

    public static double round(Double valueToRound, int numberOfDecimalPlaces) {
        return DoubleRounder.roundUsingMath(valueToRound, numberOfDecimalPlaces);
    }

    private static double roundUsingMath(Double valueToRound, int numberOfDecimalPlaces) {
        double multiplicationFactor = Math.pow(10, numberOfDecimalPlaces);
        double interestedInZeroDPs = valueToRound * multiplicationFactor;
        // Halves round up: 1.25 at one place scales to 12.5, rounds to 13 and gives 1.3.
        return Math.round(interestedInZeroDPs) / multiplicationFactor;
    }

}
