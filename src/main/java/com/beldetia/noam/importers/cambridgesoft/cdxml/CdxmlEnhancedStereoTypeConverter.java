/*
 * Maps a CDXML enhanced stereo type name, in any letter case, to the model enum: Absolute, Or or
 * And. A null name throws NullPointerException, and any other name throws IllegalArgumentException
 * quoting the text as given.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;

import java.util.Objects;

class CdxmlEnhancedStereoTypeConverter implements EnhancedStereoTypeConverter {

    @Override
    public EnhancedStereoType convert(String type) {
        EnhancedStereoType stereoType;
        // Upper-casing first makes "Or", "or" and "OR" all match.
        switch (Objects.requireNonNull(type).toUpperCase()) {
            case "ABSOLUTE":
                stereoType = EnhancedStereoType.ABSOLUTE;
                break;
            case "OR":
                stereoType = EnhancedStereoType.OR;
                break;
            case "AND":
                stereoType = EnhancedStereoType.AND;
                break;
            default:
                throw new IllegalArgumentException("Unsupported EnhancedStereoType: " + type);
        }
        return stereoType;
    }

}
