/*
 * Single-method contract turning a bond style string into a BondStyle value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.BondStyle;

@FunctionalInterface
public interface BondStyleConverter {
  BondStyle convert(String bondStyleString);
}
