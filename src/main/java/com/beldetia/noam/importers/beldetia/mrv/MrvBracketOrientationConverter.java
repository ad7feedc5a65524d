/*
 * Upper-cases the orientation text and returns the BracketOrientation constant with that name; an
 * unknown name throws IllegalArgumentException and null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.tools.model.builders.converters.BracketOrientationConverter;

import java.util.Objects;

public class MrvBracketOrientationConverter implements BracketOrientationConverter{

    @Override
    public Bracket.BracketOrientation convert(String orientation) {
        return Bracket.BracketOrientation.valueOf(Objects.requireNonNull(orientation).toUpperCase());
    }
}
