/*
 * Single-method contract turning a bracket type ID into a Bracket.BracketType.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.Bracket;

@FunctionalInterface
public interface BracketTypeConverter {
  Bracket.BracketType convert(String bracketTypeId);
}
