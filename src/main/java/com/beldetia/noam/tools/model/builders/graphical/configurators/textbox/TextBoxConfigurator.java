/*
 * Narrows the generic configurator contract to text boxes, so text box configurators share one
 * type.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.textbox;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface TextBoxConfigurator extends Configurator<TextBox> {
}
