/*
 * Presents a Swing Action as an ActionProperties bean: every getter reads and every setter writes
 * the matching key of the delegate action. Setters fire nothing themselves. A ChangeDelagator
 * registered on the delegate hands the delegate's property changes to propertyChanged, which
 * re-fires them under the bean property names. dispose unregisters that listener; after that,
 * reads and writes still reach the delegate but its changes are no longer handed on.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.bean.Model;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Exposes the values of an {@link Action} as {@link ActionProperties} bean
 * properties and forwards its property changes.
 */
public final class ActionAdapter extends Model implements ActionProperties {
    
    // maps action keys to bean property names
    private static final Map<String, String> nameMap;
    
    static {
        // Only keys listed here are re-fired as bean events; propertyChanged drops changes to any
        // other action key, such as "enabled".
        Map<String, String> result = new HashMap<String, String>();
        // For example, a change of Action.NAME on the delegate is fired as "name" on this adapter.
        result.put(javax.swing.Action.NAME, "name");
        result.put("NamePattern", "namePattern");
        result.put(javax.swing.Action.ACCELERATOR_KEY, "accelerator");
        result.put(javax.swing.Action.DISPLAYED_MNEMONIC_INDEX_KEY,
                "displayedMnemonicIndex");
        result.put(javax.swing.Action.LARGE_ICON_KEY, "largeIcon");
        result.put(javax.swing.Action.LONG_DESCRIPTION, "longDescription");
        result.put(javax.swing.Action.MNEMONIC_KEY, "mnemonicKey");
        result.put(javax.swing.Action.SHORT_DESCRIPTION, "shortDescription");
        result.put(javax.swing.Action.SMALL_ICON, "smallIcon");
        result.put("HelpID", "helpID");
        // Read-only after class initialization and shared by every adapter.
        nameMap = Collections.unmodifiableMap(result);
    }
    
    private Action delegate;
    /**
     * Kept so that dispose can remove exactly the listener added in setDelegate.
     */
    private PropertyChangeListener listener;
    
    public ActionAdapter(Action delegate) {
        // Rejects null before setDelegate would register a listener on it.
        if (delegate == null)
            throw new java.lang.NullPointerException();
        setDelegate(delegate);
    }

    public void dispose() {
        delegate.removePropertyChangeListener(listener);
    }
    
    private void setDelegate(Action delegate) {
        this.delegate = delegate;
        // Built with this adapter as the target, so its callback can route each event back to
        // propertyChanged.
        this.listener = new ChangeDelagator(this, delegate);
        delegate.addPropertyChangeListener(listener);
    }

    public KeyStroke getAccelerator() {
        // Getters cast the stored value, so a value of another type under the key throws
        // ClassCastException.
        return (KeyStroke)delegate.getValue(Action.ACCELERATOR_KEY);
    }

    public void setAccelerator(KeyStroke keyStroke) {
        delegate.putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public Integer getDisplayedMnemonicIndex() {
        return (Integer)delegate.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY);
    }

    public void setDisplayedMnemonicIndex(Integer mnemonicIndex) {
        delegate.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
    }

    public Icon getLargeIcon() {
        return (Icon)delegate.getValue(Action.LARGE_ICON_KEY);
    }

    public void setLargeIcon(Icon largeIcon) {
        delegate.putValue(Action.LARGE_ICON_KEY, largeIcon);
    }

    public String getLongDescription() {
        return (String)delegate.getValue(Action.LONG_DESCRIPTION);
    }

    public void setLongDescription(String longDescription) {
        delegate.putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    public Integer getMnemonicKey() {
        return (Integer)delegate.getValue(Action.MNEMONIC_KEY);
    }

    public void setMnemonicKey(Integer mnemonicKey) {
        delegate.putValue(Action.MNEMONIC_KEY, mnemonicKey);
    }

    public String getName() {
        return (String)delegate.getValue(Action.NAME);
    }

    public void setName(String name) {
        delegate.putValue(Action.NAME, name);
    }

    public String getShortDescription() {
        return (String)delegate.getValue(Action.SHORT_DESCRIPTION);
    }

    public void setShortDescription(String shortDescription) {
        delegate.putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    public Icon getSmallIcon() {
        return (Icon)delegate.getValue(Action.SMALL_ICON);
    }

    public void setSmallIcon(Icon smallIcon) {
        delegate.putValue(Action.SMALL_ICON, smallIcon);
    }

    public String getNamePattern() {
        return (String)delegate.getValue("NamePattern");
    }

    public void setNamePattern(String name) {
        delegate.putValue("NamePattern", name);
    }

    private void propertyChanged(PropertyChangeEvent e) {
        // A null property name is passed on as a null-named event, the bean convention for several
        // or unknown properties having changed.
        if (e.getPropertyName() == null)
            firePropertyChange(null, null, null);
        else if (nameMap.containsKey(e.getPropertyName()))
            firePropertyChange(nameMap.get(e.getPropertyName()),
                    e.getOldValue(), e.getNewValue());
    }

    public String getHelpID() {
        // "HelpID" is also in nameMap, so its changes are re-fired as "helpID".
        return (String)(delegate.getValue("HelpID"));
    }
    
    public void setHelpID(String helpID) {
        delegate.putValue("HelpID", helpID);
    }
    
    
    private static class ChangeDelagator extends ActionPropertyChangeListener {

        ChangeDelagator(ActionAdapter c, Action a) {
            super(c, a);
        }

        @Override
        protected void actionPropertyChanged(Object target, Action action,
                PropertyChangeEvent e) {
            ((ActionAdapter)target).propertyChanged(e);
        }
        
    }
}
