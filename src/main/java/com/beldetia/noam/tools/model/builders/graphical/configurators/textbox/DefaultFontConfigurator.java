/*
 * Applies one font, chosen at construction, as the default font for a text box's sections through
 * the box's own setter.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.TextBox;

public class DefaultFontConfigurator implements TextBoxConfigurator {

    private NoamFont font;

    public DefaultFontConfigurator(NoamFont font) {
        this.font = font;
    }

    @Override
    public void configure(TextBox textBox) {
        textBox.setDefaultFontForSections(font);
    }
}
