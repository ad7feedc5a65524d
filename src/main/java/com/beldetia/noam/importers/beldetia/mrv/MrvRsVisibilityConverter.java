/*
 * Maps the numeric string codes for RsVisibility onto the enum: "0" and "1" both give NONE, "2"
 * gives ALL and "3" gives ALL_POSSIBLE.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;

import java.util.Objects;

class MrvRsVisibilityConverter implements RsVisibilityConverter {

    @Override
    public RsVisibility convert(String rsVisibility) {
        switch (Objects.requireNonNull(rsVisibility)) {
            case "0":
            case "1":
                return RsVisibility.NONE;
            case "2":
                return RsVisibility.ALL;
            case "3":
                return RsVisibility.ALL_POSSIBLE;
        }
        // Any other string falls through the switch to this exception, including a digit padded
        // with spaces.
        throw new IllegalArgumentException("Invalid value: " + rsVisibility);
    }

}
