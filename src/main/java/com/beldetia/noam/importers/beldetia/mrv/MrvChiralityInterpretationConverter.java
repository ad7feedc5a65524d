/*
 * Reads an absolute-stereo flag case-insensitively: "TRUE" or "true" gives ABSOLUTE, and every
 * other text, including "false" or empty, gives UNKNOWN; null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.tools.model.builders.converters.ChiralityInterpretationConverter;

import java.util.Objects;

class MrvChiralityInterpretationConverter implements ChiralityInterpretationConverter{

    @Override
    public ChiralityInterpretation convert(final String absStereoValue) {
        return switch (Objects.requireNonNull(absStereoValue).toUpperCase()) {
            case "TRUE" -> ChiralityInterpretation.ABSOLUTE;
            default -> ChiralityInterpretation.UNKNOWN;
        };
    }
}
