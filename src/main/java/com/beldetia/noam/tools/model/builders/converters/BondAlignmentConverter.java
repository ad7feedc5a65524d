/*
 * Single-method contract turning an alignment string into a BondAlignment, so a lambda can
 * implement it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.BondAlignment;

@FunctionalInterface
public interface BondAlignmentConverter {
  BondAlignment convert(String alignment);
}
