/*
 * Maps an MRV peptide display setting, compared without regard to case, to the two-valued
 * DisplayPeptide model enum and rejects anything else.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.tools.model.builders.converters.DisplayPeptideConverter;

import java.util.Objects;

class MrvDisplayPeptideConverter implements DisplayPeptideConverter {

    @Override
    public DisplayPeptide convert(String displayPeptide) {
        // Null fails here with NullPointerException before any matching; upper-casing lets
        // '1-letter' match the '1-LETTER' case.
        String value = Objects.requireNonNull(displayPeptide).toUpperCase();

        DisplayPeptide peptide;
        switch (value) {
            case "1-LETTER":
                peptide = DisplayPeptide.ONE_LETTER;
                break;
            case "3-LETTER":
                peptide = DisplayPeptide.THREE_LETTER;
                break;
            default:
                throw new IllegalArgumentException("Invalid value: " + displayPeptide);
        }

        return peptide;
    }

}
