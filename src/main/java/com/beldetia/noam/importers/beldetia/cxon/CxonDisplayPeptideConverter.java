/*
 * Maps a display-peptide name to DisplayPeptide by upper-casing it and calling valueOf; null
 * throws NullPointerException, unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.tools.model.builders.converters.DisplayPeptideConverter;

import java.util.Objects;

public class CxonDisplayPeptideConverter implements DisplayPeptideConverter {

    public DisplayPeptide convert(String displayPeptide) {
        String dp = Objects.requireNonNull(displayPeptide).toUpperCase();

        return DisplayPeptide.valueOf(dp);
    }

}
