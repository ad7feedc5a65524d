/*
 * Maps CDXML justification strings to text box horizontal alignments, ignoring case; vertical
 * alignment conversion is not supported and always throws.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;

class CdxmlTextBoxAlignmentConverter implements TextBoxAlignmentConverter {
    @Override
    public TextBox.HorizontalAlignment convertHorizontalAlignment(String justification) {
        // Null input throws NullPointerException before the switch is reached; a value such as
        // "center" is upper-cased to CENTER before matching.
        return switch (java.util.Objects.requireNonNull(justification).toUpperCase()) {
            case "LEFT" -> TextBox.HorizontalAlignment.LEFT;
            case "CENTER" -> TextBox.HorizontalAlignment.CENTER;
            case "RIGHT" -> TextBox.HorizontalAlignment.RIGHT;
            case "FULL" -> TextBox.HorizontalAlignment.JUSTIFIED;
            // ABOVE, AUTO, BELOW, BEST
            case "ABOVE", "AUTO", "BELOW", "BEST" -> null;
            // Any other string, such as "middle", is rejected, and the message shows it with its
            // original casing.
            default -> throw new UnsupportedOperationException(
                String.format("Justification \"%s\" cannot be translated to a horizontal alignment",
                    justification)
            );
        };
    }

    @Override
    public TextBox.VerticalAlignment convertVerticalAlignment(String justification) {
        throw new UnsupportedOperationException();
    }
}
