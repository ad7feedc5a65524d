/*
 * Accepts the four bracket type names case-insensitively, so "round" gives ROUND. Any other text
 * throws IllegalArgumentException naming the rejected value, and null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;

import java.util.Objects;

class MrvBracketTypeConverter implements BracketTypeConverter{

    @Override
    public Bracket.BracketType convert(String bracketType) {
        return switch (Objects.requireNonNull(bracketType).toUpperCase()) {
            case "SQUARE" -> Bracket.BracketType.SQUARE;
            case "BRACES" -> Bracket.BracketType.BRACES;
            case "CHEVRONS" -> Bracket.BracketType.CHEVRONS;
            case "ROUND" -> Bracket.BracketType.ROUND;
            default -> throw new IllegalArgumentException("Unsupported bracket type: " + bracketType);
        };
    }
}
