/*
 * Single-method contract turning a name into a StructureDisplay value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.StructureDisplay;

@FunctionalInterface
public interface StructureDisplayConverter {
  StructureDisplay convert(String name);
}
