/*
 * Single-method contract turning an ID string into a ChargeDisplayFlavor, so a lambda can
 * implement it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;

@FunctionalInterface
public interface ChargeDisplayFlavorConverter {
  ChargeDisplayFlavor convert(String id);
}
