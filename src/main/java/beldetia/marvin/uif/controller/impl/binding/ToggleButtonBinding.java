/*
 * Extends the button binding so that a toggle button's selected state and the action's selection
 * value follow each other. A change to the action's selection key updates the button, and an item
 * event from the button updates the action. Each reconfiguration also resyncs the button. Each
 * direction writes only when the two states differ, so a change made by one side does not loop
 * back through the other.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.WeakItemListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;

class ToggleButtonBinding extends ButtonBinding {

    private ItemListener itemChangeListener;

    ToggleButtonBinding(AbstractButton button, Action action,
            ActionProperties face, DisplayProperties properties,
            Configurer configurer) {
        this(button, action, face, properties, configurer, null);
    }

    ToggleButtonBinding(AbstractButton button, Action action,
            ActionProperties face, DisplayProperties properties,
            Configurer configurer, ConfigurationContext initialContext) {
        super(button, action, face, properties, configurer, initialContext);
        // The superclass constructor has already synced the selection through the overridden
        // reconfigureButton, provided a context was given. This call makes sure the button matches
        // the action in every case and then attaches the item listener.
        init();
    }
    
    private void init() {
        updateButtonSelection();
        itemChangeListener = new ItemChangeHandler(this, getButton());
        getButton().addItemListener(itemChangeListener);
    }
    
    public void release() {
        if (itemChangeListener!=null && getButton()!=null) {
            getButton().removeItemListener(itemChangeListener);
            itemChangeListener = null;
        }
        super.release();
    }

    protected void actionPropertyChanged(PropertyChangeEvent e) {
        // The selection key comes from the action, so a change to it is handled here and is not
        // passed to the superclass.
        if (AbstractExtendedAction.getSelectionKey(getAction()).equals(e.getPropertyName())) {
            updateButtonSelection();
        }else {
            super.actionPropertyChanged(e);
        }
    }
    
    protected void reconfigureButton() {
        super.reconfigureButton();
        updateButtonSelection();
    }
    
    private void updateButtonSelection() {
        boolean selected = AbstractExtendedAction.isSelected(getAction());
        if (selected!=getButton().isSelected()) {
            getButton().setSelected(selected);
        }
    }

    /**
     * For a toggle action that is not Swing-style, the button is set back to the action's state,
     * so a click does not change the action. In every other case the button's state is copied into
     * the action.
     */
    private void updateActionSelection() {
        if (AbstractExtendedAction.isToggleAction(getAction()) && !AbstractExtendedAction.isSwingStyleToggleAction(getAction())) {
            this.updateButtonSelection();
            return;
        }
        if (getButton().isSelected()!=AbstractExtendedAction.isSelected(getAction())) {
            AbstractExtendedAction.setSelected(getAction(), getButton().isSelected());
        }         
    }
    
    private static class ItemChangeHandler extends WeakItemListener {
        private static final long serialVersionUID = -6833491124336885257L;

        ItemChangeHandler(ToggleButtonBinding target,
                Object source) {
            super(target, source);
        }
        
        protected void itemStateChanged(Object target, Object source, ItemEvent evt) {
            ((ToggleButtonBinding)target).updateActionSelection();
        }
    }
}
