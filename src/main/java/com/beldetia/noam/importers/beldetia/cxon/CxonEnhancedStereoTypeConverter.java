/*
 * Maps an enhanced-stereo type name to EnhancedStereoType by upper-casing it and calling valueOf;
 * null throws NullPointerException, unknown names IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;

import java.util.Objects;

class CxonEnhancedStereoTypeConverter implements EnhancedStereoTypeConverter {

    @Override
    public EnhancedStereoType convert(String type) {
        String st = Objects.requireNonNull(type).toUpperCase();
        return EnhancedStereoType.valueOf(st);
    }

}
