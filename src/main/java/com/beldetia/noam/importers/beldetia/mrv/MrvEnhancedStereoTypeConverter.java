/*
 * Classifies an enhanced-stereo label by its prefix into AND, OR or ABSOLUTE.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;

import java.util.Objects;

class MrvEnhancedStereoTypeConverter implements EnhancedStereoTypeConverter {

    @Override
    public EnhancedStereoType convert(String type) {
        String value = Objects.requireNonNull(type).toUpperCase();

        // Prefix tests let numbered labels through: 'and1' gives AND, 'or2' gives OR, and 'abs' or
        // 'x' falls to ABSOLUTE.
        if (value.startsWith("AND")) {
            return EnhancedStereoType.AND;
        }

        if (value.startsWith("OR")) {
            return EnhancedStereoType.OR;
        }

        return EnhancedStereoType.ABSOLUTE;
    }

}
