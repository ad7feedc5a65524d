/*
 * Maps an RsVisibility value to a yes-or-no flag: NONE gives "no", ALL and ALL_POSSIBLE both give
 * "yes", and any other constant throws IncompatibleClassChangeError, so a returned Optional is
 * never empty.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.RsVisibility;

import java.util.Optional;

/**
 * Converts supported RsVisibility values to CDXML allowed values.
 */
class RsVisibilityConverter {
    Optional<String> convert(RsVisibility rsVisibility) {
        Optional optional;
        switch (rsVisibility) {
            case NONE:
                optional = Optional.of("no");
                break;
            case ALL:
            case ALL_POSSIBLE:
                optional = Optional.of("yes");
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return optional;
    }
}
