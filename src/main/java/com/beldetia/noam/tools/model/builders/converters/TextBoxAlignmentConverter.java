/*
 * Turns names into a text box's horizontal and vertical alignments through two separate methods,
 * one for each axis.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.graphical.TextBox;

public interface TextBoxAlignmentConverter {
  TextBox.HorizontalAlignment convertHorizontalAlignment(String name);
  TextBox.VerticalAlignment convertVerticalAlignment(String name);
}
