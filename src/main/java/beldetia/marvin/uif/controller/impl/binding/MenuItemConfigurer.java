/*
 * Adds to the menu configuration by setting the item's accelerator from the properties, including
 * null, which removes any earlier accelerator.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

class MenuItemConfigurer extends MenuConfigurer {
    private static final Configurer INSTANCE = new MenuItemConfigurer();

    private MenuItemConfigurer() {
        // Prevents instantiation
    }

    public static Configurer getInstance() {
        return INSTANCE;
    }

    public void configure(JComponent component, ActionProperties properties,
            ConfigurationContext context) {
        super.configure(component, properties, context);
        ((JMenuItem) component).setAccelerator(properties.getAccelerator());
    }

}
