/*
 * Applies a color fixed at construction as the default font color of a text box's sections; unlike
 * the line and fill configurators, it takes no color string.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.TextBox;

public class TextColorConfigurator implements TextBoxConfigurator {

    private Color color;

    public TextColorConfigurator(Color color) {
        this.color = color;
    }

    @Override
    public void configure(TextBox textBox) {
        textBox.setDefaultFontColorForSections(color);
    }
}
