/*
 * Maps a group charge flavor name onto the ChargeDisplayFlavor type.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;

public interface GroupChargeFlavorConverter {
  ChargeDisplayFlavor convert(String name);
}
