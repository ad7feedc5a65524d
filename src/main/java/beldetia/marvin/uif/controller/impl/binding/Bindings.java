package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.JToolBar;

/**
 * Factory of the bindings of container components.
 */
public final class Bindings {

    private Bindings() {
    }

    /**
     * Keeps a toolbar's name and tooltip equal to its group's display name and description.
     * Returns null when the group has no display properties.
     */
    public static Binding bindNameAndVisibility(JToolBar toolBar, DisplayProperties properties,
            ConfigurationContext context) {
        if (properties == null) {
            return null;
        }
        return new ComponentNameBinding(toolBar, properties, context);
    }
}
