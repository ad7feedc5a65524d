/*
 * Maps a repetition pattern to CDXML text in two forms: a full name from convert and a two-letter
 * abbreviation from convertShort, e.g. HEAD_TO_HEAD gives "HeadToHead" and "hh". Both cover the
 * same three constants, UNKNOWN giving "EitherUnknown" and "eu", and both throw
 * IncompatibleClassChangeError for any other constant.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.RepetitionPattern;

/**
 * Converts supported repetition pattern values.
 */
class RepetitionPatternConverter {
    String convert(RepetitionPattern pattern) {
        String s;
        switch (pattern) {
            case HEAD_TO_TAIL:
                s = "HeadToTail";
                break;
            case HEAD_TO_HEAD:
                s = "HeadToHead";
                break;
            case UNKNOWN:
                s = "EitherUnknown";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }

    String convertShort(RepetitionPattern pattern) {
        String s;
        switch (pattern) {
            case HEAD_TO_TAIL:
                s = "ht";
                break;
            case HEAD_TO_HEAD:
                s = "hh";
                break;
            case UNKNOWN:
                s = "eu";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }

}
