package beldetia.marvin.uif.action.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 Abstract base class for actions having a selection state.
 */
public abstract class AbstractStateAction extends AbstractExtendedAction {
    
    /**
     Creates a new, unselected, non-radio instance.
     */
    protected AbstractStateAction() {
        this(false, false);
    }
    
    /**
     Creates a new instance.
     @param selected the initial selection state.
     @param radio if to be created a radio button rather than a check box.
     */
    protected AbstractStateAction(boolean selected, boolean radio) {
        this(null, selected, radio);
    }

    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     */
    protected AbstractStateAction(String name) {
        this(name, false, false);
    }

    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     @param selected the initial selection state.
     @param radio if to be created a radio button rather than a check box.
     */
    protected AbstractStateAction(String name, boolean selected, boolean radio) {
        this(name, null, selected, radio);
    }

    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     @param icon the {@code SMALL_ICON} of the action.
     */
    protected AbstractStateAction(String name, Icon icon) {
        this(name, icon, false, false);
    }
    
    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     @param icon the {@code SMALL_ICON} of the action.
     @param selected the initial selection state.
     @param radio if to be created a radio button rather than a check box.
     */
    protected AbstractStateAction(String name, Icon icon, boolean selected,
            boolean radio) {
        super(name, icon);
        // Radio is set before selection, and the listener is added last, so the initial values do
        // not trigger stateChanged.
        setRadio(radio);
        setSelected(selected);
        addPropertyChangeListener(new SelectionHandler());
    }

    public boolean isRadio() {
        return AbstractExtendedAction.isRadio(this);
    }

    public void setRadio(boolean radio) {
        AbstractExtendedAction.setRadio(this, radio);
    }

    /**
     Gets called, when the selection state of this action was changed.
     */
    protected void stateChanged() {
    }
    
    public void setSelected(boolean selected) {
        // Skipping unchanged values avoids a redundant property change and stateChanged call.
        if (isSelected() != selected)
            putValue("Selected", !selected ? Boolean.FALSE : Boolean.TRUE);
    }
    
    public boolean isSelected() {
        return AbstractExtendedAction.isSelected(this);
    }
    
    private class SelectionHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the "Selected" key triggers the callback; changes under SELECTED_KEY are not
            // reported.
            if ("Selected".equals(evt.getPropertyName()))
                stateChanged();
        }
    }
    
}
