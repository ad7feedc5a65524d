package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.JComponent;

/**
 * Puts the display properties of an action on one kind of component.
 */
interface Configurer {

    void configure(JComponent component, ActionProperties properties, ConfigurationContext context);
}
