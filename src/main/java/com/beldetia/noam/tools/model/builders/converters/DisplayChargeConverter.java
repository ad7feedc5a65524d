/*
 * Single-method contract turning a name into a DisplayCharge value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.DisplayCharge;

@FunctionalInterface
public interface DisplayChargeConverter {
  DisplayCharge convert(String name);
}
