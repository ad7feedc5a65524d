/*
 * Keeps a Swing button in step with an Action, a face of action properties and optional display
 * properties. Construction syncs the button's enablement, visibility and action command, then
 * registers listeners and configures the button. After that, each change to the action, face or
 * display properties calls back into the binding. Building the text, icon and help properties
 * merges the face, a name pattern filled from action values, and display-property overrides, and
 * the result goes to a Configurer together with the current context. release detaches the
 * listeners and clears every reference; after that, action events are ignored.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.action.support.PropertiesUtil;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

class ButtonBinding implements Binding {

    private AbstractButton button;

    private final Configurer configurer;

    private Action action;

    private DisplayProperties displayProperties;

    private ActionProperties face;

    private PropertyChangeListener actionPropertyChangeHandler;

    private PropertyChangeListener displayPropertyHandler;

    /**
     * Can be null when the short constructor is used. In that case the button is not configured
     * and enablement follows the action alone until setContext supplies a context.
     */
    private ConfigurationContext context;

    private FaceHandler faceHandler;

    ButtonBinding(AbstractButton button, Action action, ActionProperties face,
            DisplayProperties properties, Configurer configurer) {
        this(button, action, face, properties, configurer, null);
    }

    ButtonBinding(AbstractButton button, Action action, ActionProperties face,
            DisplayProperties properties, Configurer configurer,
            ConfigurationContext initialContext) {
        this.button = button;
        this.action = action;
        this.configurer = configurer;
        this.context = initialContext;
        this.face = face;
        this.displayProperties = properties;
        init();
    }

    /**
     * The state from the action is applied first. The listeners are then created before they are
     * registered, and the full configuration runs last, so it sees every handler in place.
     */
    private void init() {
        updateEnablement();
        updateVisibility();
        setActionCommand();
        initListeners();
        registerListeners();
        reconfigureButton();
    }

    /**
     * Starts from a DefaultActionProperties built from the face. A name pattern is then resolved
     * against the action's values, and an icon, display name or help ID from the display
     * properties overrides the value from the face. When the pattern cannot be resolved (null),
     * the face's own name is kept.
     */
    private ActionProperties createProperties() {
        DefaultActionProperties result = new DefaultActionProperties(this.face);
        
        if (null != result.getNamePattern()) {
            String name = decodeString(result.getNamePattern());
            if (null != name)
                PropertiesUtil.configure(result, decodeString(result.getNamePattern()));
       }

        if (displayProperties != null) {
            if (displayProperties.getIcon() != null) {
                result.setSmallIcon(displayProperties.getIcon());
            }

            if (displayProperties.getDisplayName() != null) {
                PropertiesUtil.configure(result, displayProperties
                        .getDisplayName());
            }

            if (displayProperties.getHelpID() != null) {
                result.setHelpID(displayProperties.getHelpID());
            }
        }
        return result;
    }

    /**
     * Replaces each ${key} in the pattern with the action's value for key.
     * An escaped \${ is kept literally. Returns null if a value is missing or
     * a closing brace is not found.
     */
    private String decodeString(String name) {
        // A name without "${" is returned as it is. For example, with the action value
        // file="a.txt", "Open ${file}" becomes "Open a.txt". A pattern "\${x}" becomes "${x}": the
        // backslash is dropped and the text after it is copied literally.
        if (name == null || !name.contains("${"))
            return name;
        
        StringBuilder result = new StringBuilder();
        int idx = name.indexOf("${");
        int current = 0;
        while (idx != -1) {
            if (idx == 0 || (idx > 0 && name.charAt(idx - 1) != '\\')) {
                int endIndex = name.indexOf('}', idx + 2);
                if (endIndex == -1) {
                    System.out.println("Closing brace not found in "+name);
                    return null;
                }
                // Copies the literal text since the previous match, then the action value, and
                // resumes after the closing brace.
                result.append(name, current, idx);
                String propertyName = name.substring(idx + 2, endIndex);
                Object o = action.getValue(propertyName);
                if (null==o)
                    return null;
                result.append(o);
                current = endIndex + 1;
            }else {
                // Copies the text up to the backslash but not the backslash itself, then a literal
                // "${", and resumes the search after it.
                result.append(name, current, idx-1);
                result.append("${");
                current = idx+2;
            }
            idx = name.indexOf("${", current);
        }
        result.append(name.substring(current));
        return result.toString();
    }

    private String getActionCommand() {
        return (String)action.getValue(Action.ACTION_COMMAND_KEY);
    }

    private boolean isEnabeld() {
        return action.isEnabled();
    }

    private void initListeners() {
        actionPropertyChangeHandler = new ActionHandler(this, action);
        faceHandler = new FaceHandler(this, face);
        if (displayProperties != null) {
            displayPropertyHandler = new DisplayPropertiesHandler(this,
                    displayProperties);
        }
    }

    private void registerListeners() {
        action.addPropertyChangeListener(actionPropertyChangeHandler);
        face.addPropertyChangeListener(faceHandler);
        if (displayProperties != null) {
            displayProperties.addPropertyChangeListener(displayPropertyHandler);
        }
        // The action itself also serves as the button's ActionListener, so a button press invokes
        // it.
        button.addActionListener(action);
    }

    private void removeListeners() {
        action.removePropertyChangeListener(actionPropertyChangeHandler);
        face.removePropertyChangeListener(faceHandler);
        if (displayProperties != null) {
            displayProperties.removePropertyChangeListener(displayPropertyHandler);
        }
        button.removeActionListener(action);
    }

    protected final boolean isDisposed() {
        return button == null;
    }

    protected final AbstractButton getButton() {
        return button;
    }

    protected final Action getAction() {
        return action;
    }

    /**
     * A null context is rejected. An equal context skips reconfiguration; otherwise both the
     * properties and the enablement are reapplied, because the context also carries an enabled
     * flag.
     */
    public final void setContext(ConfigurationContext context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        ConfigurationContext oldContext = this.context;
        this.context = context;
        if (!context.equals(oldContext)) {
            reconfigureButton();
            updateEnablement();
        }
    }

    /**
     * Listeners are removed before the fields are nulled, because removeListeners needs them. A
     * null button then marks the binding as disposed.
     */
    public void release() {
        removeListeners();
        displayProperties = null;
        displayPropertyHandler = null;
        face = null;
        faceHandler = null;
        action = null;
        actionPropertyChangeHandler = null;
        button = null;
    }

    protected void reconfigureButton() {
        if (context != null)
            configurer.configure(button, createProperties(), context);
    }

    /**
     * Enablement, action command and the "Visible" key each have their own update. Any other
     * action property can change the displayed text or icon, so it leads to a full
     * reconfiguration.
     */
    protected void actionPropertyChanged(PropertyChangeEvent e) {
        if ("enabled".equals(e.getPropertyName())) {
            updateEnablement();
        } else if (Action.ACTION_COMMAND_KEY.equals(e.getPropertyName())) {
            setActionCommand();
        } else if ("Visible".equals(e.getPropertyName())){
            updateVisibility();
        }else {
            reconfigureButton();
        }
    }
    
    /**
     * Re-registers the listeners that removeNotify detached and refreshes the button, because
     * changes made while detached were missed.
     */
    protected void addNotify() {
        registerListeners();
        reconfigureButton();
    }

    protected void removeNotify() {
        removeListeners();
    }

    protected void faceChanged() {
        reconfigureButton();
    }

    private void setActionCommand() {
        button.setActionCommand(getActionCommand());
    }

    private void updateEnablement() {
        // The button is enabled only when both the action and the context (if present) allow it.
        button.setEnabled(isEnabeld() && (context == null || context.isEnabled()));
    }

    private void updateVisibility() {
        // The "Visible" value is optional, and when it is absent the button's current visibility
        // is left alone.
        Boolean b = (Boolean) action.getValue("Visible");
        if (b != null)
            button.setVisible(b.booleanValue());
    }

    private void displayPropertyChanged() {
        reconfigureButton();
    }

    static class ActionHandler extends ActionPropertyChangeListener {
        private static final long serialVersionUID = 5145742076948669839L;

        ActionHandler(Object target, Action action) {
            super(target, action);
        }

        protected void actionPropertyChanged(Object target, Action action,
                PropertyChangeEvent e) {
            // Events that arrive after release are dropped, since the binding's fields are null by
            // then.
            if (!((ButtonBinding) target).isDisposed()) {
                ((ButtonBinding) target).actionPropertyChanged(e);
            }
        }
    }

    static class FaceHandler extends WeakPropertyChangeListener {
        private static final long serialVersionUID = 1L;

        FaceHandler(ButtonBinding target, ActionProperties source) {
            super(target, source);
        }

        @Override
        protected void propertyChanged(Object target, Object source,
                PropertyChangeEvent evt) {
            ((ButtonBinding) target).faceChanged();
        }
    }

    static class DisplayPropertiesHandler extends WeakPropertyChangeListener {
        private static final long serialVersionUID = 376245920711576285L;

        DisplayPropertiesHandler(Object target, Object source) {
            super(target, source);
        }

        protected void propertyChanged(Object target, Object source,
                PropertyChangeEvent e) {
            ((ButtonBinding) target).displayPropertyChanged();
        }
    }

}
