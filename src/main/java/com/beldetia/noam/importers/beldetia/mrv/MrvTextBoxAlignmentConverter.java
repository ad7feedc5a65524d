/*
 * Converts text box alignment strings into TextBox enums, in a case-insensitive way.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;

import java.util.Objects;

class MrvTextBoxAlignmentConverter implements TextBoxAlignmentConverter {

    @Override
    public TextBox.HorizontalAlignment convertHorizontalAlignment(String horizontalAlignment) {
        // Requires the upper-cased text to be an exact HorizontalAlignment constant name.
        // Enum.valueOf throws IllegalArgumentException for any other name.
        return TextBox.HorizontalAlignment
                .valueOf(Objects.requireNonNull(horizontalAlignment).toUpperCase());
    }

    public TextBox.VerticalAlignment convertVerticalAlignment(String verticalAlignment) {
        // Unlike the horizontal case, unknown values never throw. "CENTER" maps to MIDDLE,
        // "BOTTOM" to BOTTOM, and anything else, including "TOP", to TOP.
        switch (Objects.requireNonNull(verticalAlignment).toUpperCase()) {
            case "BOTTOM":
                return TextBox.VerticalAlignment.BOTTOM;
            case "CENTER":
                return TextBox.VerticalAlignment.MIDDLE;
            default:
                return TextBox.VerticalAlignment.TOP;
        }
    }

}
