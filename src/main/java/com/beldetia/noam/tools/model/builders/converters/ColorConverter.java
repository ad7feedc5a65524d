/*
 * Declares the mapping from a color name string to a Color.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.Color;

public interface ColorConverter {
  Color convert(String colorName);
}
