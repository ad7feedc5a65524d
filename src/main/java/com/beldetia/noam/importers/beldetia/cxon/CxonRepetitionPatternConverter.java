/*
 * Turns a repetition-pattern name into RepetitionPattern by upper-casing it and calling valueOf.
 * Case is ignored, and an unknown name throws IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;

import java.util.Objects;

class CxonRepetitionPatternConverter implements RepetitionPatternConverter {

    @Override
    public RepetitionPattern convert(String pattern) {
        var value = Objects.requireNonNull(pattern).toUpperCase();
        return RepetitionPattern.valueOf(value);
    }

}
