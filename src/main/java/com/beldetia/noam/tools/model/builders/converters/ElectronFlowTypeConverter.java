/*
 * Declares the mapping from an ID string to an ElectronFlowType.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.electron.ElectronFlowType;

public interface ElectronFlowTypeConverter {
  ElectronFlowType convert(String id);
}
