/*
 * Declares the mapping from a string name to a bracket orientation.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.Bracket;

public interface BracketOrientationConverter {
  Bracket.BracketOrientation convert(String name);
}
