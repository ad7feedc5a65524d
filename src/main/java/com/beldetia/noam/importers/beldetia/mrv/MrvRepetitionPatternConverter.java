/*
 * Converts an MRV polymer repetition pattern code, ignoring case, to a RepetitionPattern,
 * defaulting to head-to-tail.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;

import java.util.Objects;

class MrvRepetitionPatternConverter implements RepetitionPatternConverter {

    @Override
    public RepetitionPattern convert(String pattern) {
        String value = Objects.requireNonNull(pattern).toUpperCase();

        RepetitionPattern repetitionPattern;
        // 'hh' gives HEAD_TO_HEAD and 'eu' gives UNKNOWN. Any other non-null code, such as 'th',
        // gives HEAD_TO_TAIL, so this never throws once past the null check.
        switch (value) {
            case "HH":
                repetitionPattern = RepetitionPattern.HEAD_TO_HEAD;
                break;
            case "EU":
                repetitionPattern = RepetitionPattern.UNKNOWN;
                break;
            default:
                // HT and anything else
                repetitionPattern = RepetitionPattern.HEAD_TO_TAIL;
                break;
        }

        return repetitionPattern;
    }

}
