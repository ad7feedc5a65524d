package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.JComponent;

/**
 * Base of the bindings of a container component (a toolbar) to the display properties of its
 * group.
 */
abstract class ComponentBinding implements Binding {

    private JComponent component;
    private DisplayProperties properties;
    private ConfigurationContext context;

    ComponentBinding(JComponent component, DisplayProperties properties, ConfigurationContext context) {
        this.component = component;
        this.properties = properties;
        this.context = context;
    }

    protected JComponent getComponent() {
        return component;
    }

    protected DisplayProperties getPropeties() {
        return properties;
    }

    protected ConfigurationContext getContext() {
        return context;
    }

    @Override
    public void setContext(ConfigurationContext context) {
        this.context = context;
    }

    @Override
    public void release() {
        component = null;
        properties = null;
    }
}
