/*
 * Declares the mapping from a string name to an EnhancedStereoType.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.EnhancedStereoType;

public interface EnhancedStereoTypeConverter {
  EnhancedStereoType convert(String name);
}
