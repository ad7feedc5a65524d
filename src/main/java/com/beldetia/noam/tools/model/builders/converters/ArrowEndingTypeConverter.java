/*
 * Declares the mapping from a string name to an arrow-ending type.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;

public interface ArrowEndingTypeConverter {
  ArrowEndingStyle.Type convert(String name);
}
