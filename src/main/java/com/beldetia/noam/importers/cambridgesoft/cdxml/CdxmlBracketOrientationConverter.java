/*
 * Maps a CDXML bracket orientation name to either a single-sided or a double-sided bracket
 * orientation.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.tools.model.builders.converters.BracketOrientationConverter;

import java.util.Objects;

class CdxmlBracketOrientationConverter implements BracketOrientationConverter {

    @Override
    public Bracket.BracketOrientation convert(final String orientation) {
        // The check ignores case: "RoundPair" gives DOUBLE, while "Round" or an empty string gives
        // SINGLE, and null throws.
        if (Objects.requireNonNull(orientation).toUpperCase().contains("PAIR")) {
            return Bracket.BracketOrientation.DOUBLE;
        } else {
            return Bracket.BracketOrientation.SINGLE;
        }
    }

}
