/*
 * Maps an RsVisibility name to its enum constant by upper-casing it and calling valueOf. Null
 * fails early, and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;

import java.util.Objects;

class CxonRsVisibilityConverter implements RsVisibilityConverter {

    @Override
    public RsVisibility convert(String rsVisibility) {
        var value = Objects.requireNonNull(rsVisibility).toUpperCase();
        return RsVisibility.valueOf(value);
    }

}
