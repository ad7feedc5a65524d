/*
 * Maps a CDXML bracket name to its bracket shape, ignoring case and whether the name is the paired
 * form.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;

import java.util.Objects;

class CdxmlBracketTypeConverter implements BracketTypeConverter {

    @Override
    public Bracket.BracketType convert(final String bracketType) {
        final Bracket.BracketType type;
        // Uppercasing first lets both "curlyPair" and "CurlyPair" reach BRACES; whether the
        // bracket is paired is decided by the orientation converter.
        switch (Objects.requireNonNull(bracketType).toUpperCase()) {
            case "SQUARE":
            case "SQUAREPAIR":
                type = Bracket.BracketType.SQUARE;
                break;
            case "ROUND":
            case "ROUNDPAIR":
                type = Bracket.BracketType.ROUND;
                break;
            case "CURLY":
            case "CURLYPAIR":
                type = Bracket.BracketType.BRACES;
                break;
            default:
                // Any other name, including an empty string, throws instead of falling back to a
                // default shape.
                throw new IllegalArgumentException("Unsupported bracket type: " + bracketType);
        }
        return type;
    }

}
