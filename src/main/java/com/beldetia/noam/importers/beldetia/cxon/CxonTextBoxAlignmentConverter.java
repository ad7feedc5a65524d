/*
 * Converts horizontal and vertical text-box alignment names into the matching TextBox enum
 * constants. Each method upper-cases its input before valueOf, so case is ignored. Null fails in
 * requireNonNull, and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;

import java.util.Objects;

class CxonTextBoxAlignmentConverter implements TextBoxAlignmentConverter {

    @Override
    public TextBox.HorizontalAlignment convertHorizontalAlignment(String horizontalAlignment) {
        var value = Objects.requireNonNull(horizontalAlignment).toUpperCase();
        return TextBox.HorizontalAlignment.valueOf(value);
    }

    @Override
    public TextBox.VerticalAlignment convertVerticalAlignment(String verticalAlignment) {
        var value = Objects.requireNonNull(verticalAlignment).toUpperCase();
        return TextBox.VerticalAlignment.valueOf(value);
    }

}
