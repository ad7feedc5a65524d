/*
 * Keeps a component's name and tooltip equal to the display name and description of a
 * DisplayProperties object. The constructor registers a change handler on the properties and
 * applies the current values at once, and each later change reapplies both. release detaches the
 * handler before the base class releases the rest.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

class ComponentNameBinding extends ComponentBinding {

    private PropertyChangeListener changeHandler;

    ComponentNameBinding(JComponent component, DisplayProperties properties,
            ConfigurationContext context) {
        super(component, properties, context);
        changeHandler = new PropertyChangeHandler(this, properties);
        properties.addPropertyChangeListener(changeHandler);
        updateName();
    }

    /**
     * Both values are rewritten on every change, whichever property fired.
     */
    private void updateName() {
        getComponent().setName(getPropeties().getDisplayName());
        getComponent().setToolTipText(getPropeties().getDescription());
    }

    private static class PropertyChangeHandler extends
            WeakPropertyChangeListener {
        private static final long serialVersionUID = -1139182820613009839L;

        PropertyChangeHandler(ComponentNameBinding target,
                DisplayProperties source) {
            super(target, source);
        }
        
        protected void propertyChanged(Object target, Object source,
                PropertyChangeEvent evt) {
            ((ComponentNameBinding) target).updateName();
        }
    }

    /**
     * The handler is removed first, while the base class still holds the properties.
     */
    public void release() {
        getPropeties().removePropertyChangeListener(changeHandler);
        changeHandler = null;
        super.release();
    }
}
