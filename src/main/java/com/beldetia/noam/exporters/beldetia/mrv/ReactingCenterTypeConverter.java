package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.bondquery.ReactingCenterType;

import java.util.Objects;

/**
 * Utility class for converting the NOAM ReactingCenterType enum to Marvin ReactingCenter attribute values
 */
class ReactingCenterTypeConverter {

    /**
     * Maps the enum to Marvin integer codes. A null type throws NullPointerException.
     */
    int convert(ReactingCenterType type) {
        return switch (Objects.requireNonNull(type)) {
            case NOT_CENTER -> -1;
            case REACTING_CENTER -> 1;
            case CHANGE -> 8;
            case MAKE_AND_CHANGE -> 12;
            case MAKE_OR_BREAK -> 4;
            case NO_CHANGE -> 2;
        };
    }

}
