/*
 * Maps each RsVisibility constant to a CCL integer: NONE to 0, ALL to 2 and ALL_POSSIBLE to 3.
 * Null fails in requireNonNull, and an unmatched constant throws IncompatibleClassChangeError.
 */
package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.RsVisibility;

import java.util.Objects;

class NoamRsVisibilityConverter implements Converter<RsVisibility, Integer> {

    @Override
    public Integer convert(RsVisibility source) {
        switch (Objects.requireNonNull(source)) {
            case NONE:
                return 0;
            case ALL_POSSIBLE:
                return 3;
            case ALL:
                return 2;
        }
        throw new IncompatibleClassChangeError();
    }

}
