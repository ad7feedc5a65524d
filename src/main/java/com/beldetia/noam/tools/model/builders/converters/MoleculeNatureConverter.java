/*
 * Declares the mapping from a string name to a MoleculeNature.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.MoleculeNature;

public interface MoleculeNatureConverter {
  MoleculeNature convert(String name);
}
