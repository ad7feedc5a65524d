/*
 * Sets a text box's vertical alignment from an enum value, or from a string that the builder
 * context's text box alignment converter resolves.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class VerticalAlignmentConfigurator implements TextBoxConfigurator {

    private final TextBox.VerticalAlignment value;

    public VerticalAlignmentConfigurator(TextBox.VerticalAlignment value) {
        this.value = value;
    }

    /**
     * Conversion happens once at construction, and every configure call then reuses the same
     * alignment.
     */
    public VerticalAlignmentConfigurator(BuilderContext builderContext, String value) {
        this.value = builderContext.getConverterFactory().getTextBoxAlignmentConverter().convertVerticalAlignment(value);
    }

    @Override
    public void configure(TextBox subject) {
        subject.setVerticalAlignment(value);
    }
}
