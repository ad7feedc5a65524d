package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.LabelPlacement;

public interface LabelPlacementAlignmentConverter {
  /**
   * Turns a string name into a label placement alignment.
   */
  LabelPlacement.Alignment convert(String name);
}
