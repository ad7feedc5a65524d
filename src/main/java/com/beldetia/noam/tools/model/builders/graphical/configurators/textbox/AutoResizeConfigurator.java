/*
 * Switches a text box to auto-resize; it holds no state, so one instance can configure many boxes.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.graphical.TextBox;

public class AutoResizeConfigurator implements TextBoxConfigurator {

    @Override
    public void configure(TextBox textBox) {
        textBox.setAutoResize();
    }
}
