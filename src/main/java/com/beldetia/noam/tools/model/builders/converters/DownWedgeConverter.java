/*
 * Single-method contract turning an orientation string into a DownWedge value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.DownWedge;

@FunctionalInterface
public interface DownWedgeConverter {
  DownWedge convert(String orientationString);
}
