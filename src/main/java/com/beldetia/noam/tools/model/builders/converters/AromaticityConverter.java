/*
 * Declares the mapping from a string name to an Aromaticity value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.atomquery.Aromaticity;

public interface AromaticityConverter {
  Aromaticity convert(String name);
}
