/*
 * Maps a CDXML yes/no flag, in any letter case, to the model's R/S visibility: Yes gives ALL and
 * No gives NONE. Other values throw IllegalArgumentException with the upper-cased value in the
 * message, and null throws NullPointerException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;

import java.util.Objects;

class CdxmlRsVisibilityConverter implements RsVisibilityConverter {

    @Override
    public RsVisibility convert(String rsVisibility) {
        RsVisibility visibility;
        switch (Objects.requireNonNull(rsVisibility).toUpperCase()) {
            case "YES":
                visibility = RsVisibility.ALL;
                break;
            case "NO":
                visibility = RsVisibility.NONE;
                break;
            default:
                throw new IllegalArgumentException("Invalid value: " + rsVisibility.toUpperCase());
        }
        return visibility;
    }
    
}
