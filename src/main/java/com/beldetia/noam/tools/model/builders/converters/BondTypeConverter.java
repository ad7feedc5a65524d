/*
 * Single-method contract turning a bond type string into a BondType.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.BondType;

@FunctionalInterface
public interface BondTypeConverter {
  BondType convert(String bondType);
}
