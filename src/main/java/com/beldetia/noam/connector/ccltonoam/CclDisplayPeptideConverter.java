/*
 * Turns a display-peptide setting into a DisplayPeptide, accepting 1-LETTER and 3-LETTER in any
 * letter case.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.DisplayPeptide;

import java.util.Objects;

class CclDisplayPeptideConverter implements Converter<String, DisplayPeptide> {

    @Override
    public DisplayPeptide convert(final String source) {
        // Null fails here with NullPointerException; other unknown text raises
        // IllegalArgumentException quoting the original, not the upper-cased, text.
        final String value = Objects.requireNonNull(source).toUpperCase();
        switch (value) {
            case "1-LETTER":
                return DisplayPeptide.ONE_LETTER;
            case "3-LETTER":
                return DisplayPeptide.THREE_LETTER;
            default:
                throw new IllegalArgumentException("Invalid value: " + source);
        }
    }

}
