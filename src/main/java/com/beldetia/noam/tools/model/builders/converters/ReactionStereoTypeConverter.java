/*
 * Single-method contract turning a name into a ReactionStereoType, so a lambda can implement it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.atomquery.ReactionStereoType;

@FunctionalInterface
public interface ReactionStereoTypeConverter {
  ReactionStereoType convert(String name);
}
