/*
 * Keeps an AbstractButton's selected state and an action's "Selected" value equal in both
 * directions. Binding first copies the action's state onto the button, then registers one listener
 * on the action that pushes "Selected" changes to the button and one on the button that pushes
 * item changes back into the action. Each listener writes only when the two states differ, which
 * stops the change it causes from echoing back endlessly.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class ToggleButtonBinding {
    
    private final PropertyChangeListener changeListener;
    private final ItemListener itemListener;
    
    public static ToggleButtonBinding bind(AbstractButton button, Action action) {
        return new ToggleButtonBinding(button, action);
    }
    
    private ToggleButtonBinding(AbstractButton button, Action action) {
        changeListener = new SelectionListener(button, action);
        itemListener = new ItemChangeHandler(action);
        
        // Done before the item listener is added, so this initial sync does not write back into
        // the action.
        button.setSelected(AbstractExtendedAction.isSelected(action));

        action.addPropertyChangeListener(changeListener);
        button.addItemListener(itemListener);
    }
    
    private static class SelectionListener extends ActionPropertyChangeListener {
        private static final long serialVersionUID = 1L;

        SelectionListener(AbstractButton button, Action action) {
            super(button, action);
        }
        
        @Override
        protected void actionPropertyChanged(Object target, Action action, PropertyChangeEvent e) {
            // Only the "Selected" key matters; the new state is re-read from the action rather
            // than taken from the event.
            if (!"Selected".equals(e.getPropertyName())) {
                return;
            }
            boolean selected = AbstractExtendedAction.isSelected(action);
            AbstractButton button = (AbstractButton)target;
            
            // Skipping equal states ends the cycle: setSelected raises an item event whose handler
            // then finds button and action already equal.
            if (selected != button.isSelected()) {
                button.setSelected(selected);
            }
        }
    }
    
    private static class ItemChangeHandler implements ItemListener {
        private final Action action;
        
        ItemChangeHandler(Action action) {
            this.action = action;
        }
        
        @Override
        public void itemStateChanged(ItemEvent evt) {
            // The selected state is read from the event's source, so events not coming from a
            // button are ignored.
            if (!(evt.getSource() instanceof AbstractButton)) {
                return;
            }
            AbstractButton button = (AbstractButton)evt.getSource();
            
            boolean selected = button.isSelected();
            boolean isActionSelected = AbstractExtendedAction.isSelected(action);
            
            // Storing the value fires a "Selected" change that SelectionListener then finds
            // already matching the button.
            if (selected != isActionSelected) {
                action.putValue("Selected", Boolean.valueOf(selected));
            }   
        }
    }
}
