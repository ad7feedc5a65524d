/*
 * Holds action properties that override those of a delegate: each getter returns the locally set
 * value and, when that is null and a delegate exists, the delegate's value instead. Setters store
 * into a lazily created map and fire a change event on this object, whose old value is the
 * effective value read through the getter. Changes on the delegate reach this object through the
 * nested handler and are re-fired here with the delegate's property name and values.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.bean.Model;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class DelegatingProperties extends Model implements ActionProperties {
    /**
     * Created on the first set call, so an object never written to holds no map; keys are the
     * property names also used as event names.
     */
    private Map<String, Object> localProperties;
    /**
     * May be null, in which case each getter returns only the local value and no listener is
     * attached.
     */
    private final ActionProperties delegate;
    
    public DelegatingProperties() {
        this(null);
    }
    
    public DelegatingProperties(ActionProperties delegate) {
        this.delegate = delegate;
        if (delegate != null) {
            // The handler is given both this object and the delegate; each event the delegate
            // fires is re-fired here through propertyChange.
            delegate.addPropertyChangeListener(new PropertyChangeHandler(this, delegate));
        }
    }
    
    /**
     * A property set to null still leaves its key in the map, so after setName(null) this returns
     * false even though getName() then falls back to the delegate.
     */
    public boolean isEmpty() {
        return localProperties == null || localProperties.isEmpty();
    }
    
    @Override
    public KeyStroke getAccelerator() {
        // The cast holds because setAccelerator is the only writer of this key; a local null,
        // whether never set or set explicitly, falls through to the delegate, and every other
        // getter follows the same pattern.
        KeyStroke result = (KeyStroke)getLocalProperty("accelerator");
        if (result == null && delegate != null) {
            result = delegate.getAccelerator();
        }
        return result;
    }
    
    @Override
    public void setAccelerator(KeyStroke keyStroke) {
        // The old value is read through the getter, so it may come from the delegate: with the
        // delegate's accelerator at ctrl C and no local value, setting ctrl V fires ctrl C as old
        // and ctrl V as new.
        setNewValue("accelerator", getAccelerator(), keyStroke);
    }
    
    @Override
    public Integer getDisplayedMnemonicIndex() {
        Integer result = (Integer)getLocalProperty("displayedMnemonicIndex");
        if (result == null && delegate != null) {
            result = delegate.getDisplayedMnemonicIndex();
        }
        return result;
    }
    
    @Override
    public void setDisplayedMnemonicIndex(Integer mnemonicIndex) {
        setNewValue("displayedMnemonicIndex", getDisplayedMnemonicIndex(), mnemonicIndex);
    }

    
    @Override
    public Icon getLargeIcon() {
        Icon result = (Icon)getLocalProperty("largeIcon");
        if (result == null && delegate != null) {
            result = delegate.getLargeIcon();
        }
        return result;
    }
    
    @Override
    public void setLargeIcon(Icon largeIcon) {
        setNewValue("largeIcon", getLargeIcon(), largeIcon);
    }
    
    @Override
    public String getLongDescription() {
        String result = (String)getLocalProperty("longDescription");
        if (result == null && delegate != null) {
            result = delegate.getLongDescription();
        }
        return result;
    }
    
    @Override
    public void setLongDescription(String longDescription) {
        setNewValue("longDescription", getLongDescription(), longDescription);
    }
    
    @Override
    public Integer getMnemonicKey() {
        Integer result = (Integer)getLocalProperty("mnemonicKey");
        if (result == null && delegate != null) {
            result = delegate.getMnemonicKey();
        }
        return result;
    }
    
    @Override
    public void setMnemonicKey(Integer mnemonicKey) {
        setNewValue("mnemonicKey", getMnemonicKey(), mnemonicKey);
    }

    @Override
    public String getName() {
        String result = (String)getLocalProperty("name");
        if (result == null && delegate != null) {
            result = delegate.getName();
        }
        return result;
    }
    
    @Override
    public void setName(String name) {
        setNewValue("name", getName(), name);
    }
    
    @Override
    public String getNamePattern() {
        String result = (String)getLocalProperty("namePattern");
        if (result == null && delegate != null) {
            result = delegate.getNamePattern();
        }
        return result;
    }
    
    @Override
    public void setNamePattern(String name) {
        setNewValue("namePattern", getNamePattern(), name);
    }
    
    @Override
    public String getShortDescription() {
        String result = (String)getLocalProperty("shortDescription");
        if (result == null && delegate != null) {
            result = delegate.getShortDescription();
        }
        return result;
    }
    
    @Override
    public void setShortDescription(String shortDescription) {
        setNewValue("shortDescription", getShortDescription(), shortDescription);
    }

    @Override
    public Icon getSmallIcon() {
        Icon result = (Icon)getLocalProperty("smallIcon");
        if (result == null && delegate != null) {
            result = delegate.getSmallIcon();
        }
        return result;
    }

    @Override
    public void setSmallIcon(Icon smallIcon) {
        setNewValue("smallIcon", getSmallIcon(), smallIcon);
    }
    
    @Override
    public String getHelpID() {
        String result = (String)getLocalProperty("helpID");
        if (result == null && delegate != null) {
            result = delegate.getHelpID();
        }
        return result;
    }
    
    @Override
    public void setHelpID(String helpID) {
        // As with every setter here, passing null stores a null override, which makes the getter
        // return the delegate's value again.
        setNewValue("helpID", getHelpID(), helpID);
    }
    
    /**
     * Returns null both when nothing was stored and when null was stored, so callers cannot tell
     * the two cases apart.
     */
    private Object getLocalProperty(String property) {
        if (localProperties == null) {
            return null;
        }
        return localProperties.get(property);
    }
    
    /**
     * Stores before firing, so listeners that read the getter during the event already get the new
     * value, or the delegate's when the new value is null.
     */
    private void setNewValue(String propertyName, Object oldValue, Object newValue) {
        if (localProperties == null) {
            localProperties = new HashMap<String, Object>(3);
        }
        localProperties.put(propertyName, newValue);
        firePropertyChange(propertyName, oldValue, newValue);
    }
    
    /**
     * Passes on the delegate's property name, old value and new value unchanged, without checking
     * whether a local value exists for that property.
     */
    private void propertyChange(PropertyChangeEvent evt) {
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    /**
     * Registered on the delegate by the constructor; propertyChanged receives the target given
     * here and routes each event to its propertyChange.
     */
    private static class PropertyChangeHandler extends WeakPropertyChangeListener {
        PropertyChangeHandler(DelegatingProperties target, ActionProperties source) {
            super(target, source);
        }
        
        /**
         * Casts the target back to DelegatingProperties, the type the constructor accepts, so it
         * can re-fire the event.
         */
        @Override
        protected void propertyChanged(Object target, Object source, PropertyChangeEvent evt) {
            ((DelegatingProperties)target).propertyChange(evt);
        }
    }
}
