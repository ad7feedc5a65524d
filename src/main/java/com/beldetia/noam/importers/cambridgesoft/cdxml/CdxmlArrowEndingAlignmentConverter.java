/*
 * Maps an arrow-ending alignment name, compared after upper-casing so "halfLeft" also matches, to
 * the model's alignment: FULL to BOTH, HALFLEFT to LEFT and HALFRIGHT to RIGHT. Null throws
 * NullPointerException, and any other name throws IllegalArgumentException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;

import java.util.Objects;

class CdxmlArrowEndingAlignmentConverter implements ArrowEndingAlignmentConverter{
    @Override
    public ArrowEndingStyle.Alignment convert(String alignment)  {
        return switch (Objects.requireNonNull(alignment).toUpperCase()){
            case "FULL" -> ArrowEndingStyle.Alignment.BOTH;
            case "HALFLEFT" -> ArrowEndingStyle.Alignment.LEFT;
            case "HALFRIGHT" -> ArrowEndingStyle.Alignment.RIGHT;
            default -> throw new IllegalArgumentException("Invalid value: " + alignment);
        };
    }
}
