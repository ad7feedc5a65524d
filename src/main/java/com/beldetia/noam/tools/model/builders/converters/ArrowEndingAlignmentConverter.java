/*
 * Declares the mapping from a string name to an arrow-ending alignment.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;

public interface ArrowEndingAlignmentConverter {
  ArrowEndingStyle.Alignment convert(String name);
}
