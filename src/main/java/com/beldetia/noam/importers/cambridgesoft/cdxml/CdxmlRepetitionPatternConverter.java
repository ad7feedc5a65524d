/*
 * Maps a CDXML repetition pattern name, in any letter case, to the model pattern. HeadToHead and
 * EitherUnknown are matched by name. Every other name falls back to HEAD_TO_TAIL, while null
 * throws NullPointerException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;

import java.util.Objects;

class CdxmlRepetitionPatternConverter implements RepetitionPatternConverter {

    @Override
    public RepetitionPattern convert(String pattern) {
        RepetitionPattern repetitionPattern;
        switch (Objects.requireNonNull(pattern).toUpperCase()) {
            case "HEADTOHEAD":
                repetitionPattern = RepetitionPattern.HEAD_TO_HEAD;
                break;
            case "EITHERUNKNOWN":
                repetitionPattern = RepetitionPattern.UNKNOWN;
                break;
            // Head-to-tail has no name of its own here; any unmatched name lands on it.
            default:
                repetitionPattern = RepetitionPattern.HEAD_TO_TAIL;
        }
        return repetitionPattern;
    }

}
