package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.LineStyle;

/**
 * Turns a string name into a LineStyle.
 */
public interface LineStyleConverter {
  LineStyle convert(String name);
}
