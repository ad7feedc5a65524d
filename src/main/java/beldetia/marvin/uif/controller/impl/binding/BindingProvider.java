package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.model.DisplayProperties;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Binds the components showing one action, with its face (display properties in a context) and
 * the item's display properties, and keeps them up to date with the manager's context.
 */
public class BindingProvider {

    private final BindingManager manager;
    private final Action action;
    private final ActionProperties face;
    private final DisplayProperties properties;
    private final Map<JComponent, Binding> bindings = new IdentityHashMap<JComponent, Binding>(2);

    BindingProvider(BindingManager manager, Action action, ActionProperties face,
            DisplayProperties properties) {
        this.manager = manager;
        this.action = action;
        this.face = face;
        this.properties = properties;
    }

    public Action getAction() {
        return action;
    }

    private void add(JComponent component, Binding binding) {
        release(component);
        bindings.put(component, binding);
    }

    private void bindButton(AbstractButton button, Configurer configurer, boolean toggle) {
        ButtonBinding binding = toggle
                ? new ToggleButtonBinding(button, action, face, properties, configurer, manager.getContext())
                : new ButtonBinding(button, action, face, properties, configurer, manager.getContext());
        add(button, binding);
    }

    public void bind(JMenu menu) {
        bindButton(menu, MenuConfigurer.getInstance(), false);
    }

    public void bind(JMenuItem item) {
        bindButton(item, MenuItemConfigurer.getInstance(), false);
    }

    public void bind(JCheckBoxMenuItem item) {
        bindButton(item, MenuItemConfigurer.getInstance(), true);
    }

    public void bind(JRadioButtonMenuItem item) {
        bindButton(item, MenuItemConfigurer.getInstance(), true);
    }

    public void bind(JButton button) {
        bindButton(button, ToolBarButtonConfigurer.getInstance(), false);
    }

    public void bind(JToggleButton button) {
        bindButton(button, ToolBarButtonConfigurer.getInstance(), true);
    }

    /**
     * Binds a component made by the action itself: a button is bound as the matching kind, any
     * other component only gets the item's name.
     */
    public void bind(JComponent component) {
        if (component instanceof JMenu) {
            bind((JMenu) component);
        } else if (component instanceof JCheckBoxMenuItem) {
            bind((JCheckBoxMenuItem) component);
        } else if (component instanceof JRadioButtonMenuItem) {
            bind((JRadioButtonMenuItem) component);
        } else if (component instanceof JMenuItem) {
            bind((JMenuItem) component);
        } else if (component instanceof JToggleButton) {
            bind((JToggleButton) component);
        } else if (component instanceof JButton) {
            bind((JButton) component);
        } else if (properties != null) {
            add(component, new ComponentNameBinding(component, properties, manager.getContext()));
        }
    }

    public void release(JComponent component) {
        Binding binding = bindings.remove(component);
        if (binding != null) {
            binding.release();
        }
    }

    void setContext(ConfigurationContext context) {
        for (Binding binding : bindings.values()) {
            binding.setContext(context);
        }
    }

    void releaseAll() {
        for (Binding binding : bindings.values()) {
            binding.release();
        }
        bindings.clear();
    }
}
