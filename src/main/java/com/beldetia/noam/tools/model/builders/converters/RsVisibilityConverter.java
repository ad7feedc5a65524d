/*
 * Declares the mapping from a string name to an RsVisibility value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.RsVisibility;

public interface RsVisibilityConverter {
  RsVisibility convert(String name);
}
