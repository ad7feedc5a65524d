/*
 * Declares the mapping from a string name to an atom-numbering algorithm.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.AtomNumberingAlgorithm;

public interface AtomNumberingAlgorithmConverter {
  AtomNumberingAlgorithm convert(String name);
}
