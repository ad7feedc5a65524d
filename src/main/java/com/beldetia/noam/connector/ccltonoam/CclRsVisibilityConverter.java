/*
 * Maps an integer R/S visibility code to a display visibility value.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.RsVisibility;

import java.util.Objects;

class CclRsVisibilityConverter implements Converter<Integer, RsVisibility> {

    @Override
    public RsVisibility convert(Integer source) {
        RsVisibility visibility;
        // A null source throws a NullPointerException. Codes 0 and 1 both map to NONE, and any
        // code outside 0 to 3 throws IllegalArgumentException.
        switch (Objects.requireNonNull(source)) {
            case 0, 1 -> visibility = RsVisibility.NONE;
            case 2 -> visibility = RsVisibility.ALL;
            case 3 -> visibility = RsVisibility.ALL_POSSIBLE;
            default -> throw new IllegalArgumentException("Invalid value: " + source);
        }
        return visibility;
    }

}
