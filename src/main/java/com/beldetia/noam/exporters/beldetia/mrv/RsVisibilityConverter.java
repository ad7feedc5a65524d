/*
 * Converts R/S label visibility to the integer code written to MRV: NONE gives 0, ALL gives 2 and
 * ALL_POSSIBLE gives 3; a null argument throws NullPointerException.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.RsVisibility;

import java.util.Objects;

class RsVisibilityConverter {

    public int convert(RsVisibility rsVisibility) {
        return switch (Objects.requireNonNull(rsVisibility)) {
            case NONE -> 0;
            case ALL -> 2;
            case ALL_POSSIBLE -> 3;
        };
    }
}
