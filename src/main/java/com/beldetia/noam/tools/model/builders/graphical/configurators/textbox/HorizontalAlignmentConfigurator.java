/*
 * Sets a text box's horizontal alignment, taken either from a given enum value or from a string
 * resolved by the builder context's text box alignment converter.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class HorizontalAlignmentConfigurator implements TextBoxConfigurator {

    private final TextBox.HorizontalAlignment value;

    public HorizontalAlignmentConfigurator(TextBox.HorizontalAlignment value) {
        this.value = value;
    }

    /**
     * The string is converted once here, so configure only applies the stored value and the
     * context is not kept.
     */
    public HorizontalAlignmentConfigurator(BuilderContext builderContext, String value) {
        this.value = builderContext.getConverterFactory().getTextBoxAlignmentConverter().convertHorizontalAlignment(value);
    }

    @Override
    public void configure(TextBox subject) {
        subject.setHorizontalAlignment(value);
    }
}
