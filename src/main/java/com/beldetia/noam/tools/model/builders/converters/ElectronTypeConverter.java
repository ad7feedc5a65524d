/*
 * Declares the mapping from an ID string to an ElectronType.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.electron.ElectronType;

public interface ElectronTypeConverter {
  ElectronType convert(String id);
}
