/*
 * Shows an action group on a toolbar as a split toggle button bound to the group's default action.
 * A popup is stored on the button under the dropDownMenu client property. Its items are rebuilt
 * from child menu controllers each time it is about to show and removed when it hides. A listener
 * on the group rebinds the button when the default action changes, and it drops the child
 * controllers when the action list changes.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.ActionGroup;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ActionGroupToolbarController extends AbstractToolBarItemController {
    private final ActionGroup group;
    private final ItemFactory factory;
    private JPopupMenu popup;
    private final PropertyChangeListener listener;
    /**
     * Null until the popup first opens, and null again after the group's actions change or dispose
     * runs; ensureHasControllers rebuilds it lazily.
     */
    private MenuItemController[] controllers;

    public ActionGroupToolbarController(BindingProvider bindingProvider, ActionGroup group, ItemFactory factory) {
        super(bindingProvider);
        this.group = group;
        this.factory = factory;
        this.listener = new DefaultActionHandler(this, group);
        group.addPropertyChangeListener(listener);
    }

    public void dispose() {
        group.removePropertyChangeListener(listener);
        // Child controllers and the popup exist only after the button has been built, so they are
        // cleared only then. super.dispose then releases the button from the current provider.
        if (hasComponent()) {
            this.popup = null;
            disposeControllers();
        }
        super.dispose();
    }


    private void disposeControllers() {
        if (controllers == null) {
            return;
        }
        for (int i = 0; i < controllers.length; i++) {
            controllers[i].dispose();
        }
        controllers = null;
    }

    private Action getDefaultAction() {
        // With no default action, the group itself drives the button, the same choice ItemFactory
        // makes when it creates this controller.
        return group.getDefaultAction() != null ? group.getDefaultAction() : group;
    }

    private void defaultChanged() {
        if (hasComponent()) {
            // The button is released from the old provider before the provider is replaced, and
            // then it is bound to the new one. hasComponent keeps this from building a button that
            // was never requested.
            getProvider().release(getComponent());
        }
        setProvider(factory.createProvider(getDefaultAction()));
        if (hasComponent()) {
            getProvider().bind((JToggleButton) getComponent());
        }
    }

    private void fill() {
        ensureHasControllers();
        for (int i = 0, n = controllers.length; i < n; i++) {
            controllers[i].fill(popup);
        }
    }


    public void updateUI() {
        super.updateUI();
        if (controllers == null) {
            return;
        }
        for (int i = 0; i < controllers.length; i++) {
            controllers[i].updateUI();
        }
    }

    protected JComponent createAndBindItem() {
        final JToggleButton button = getButtonFactory().createSplitToggleButton(null);
        button.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // The popup is made only once. The first resize stores it under the dropDownMenu
                // client property and removes this listener, and the check returns early if a
                // popup is already stored.
                if (button.getClientProperty("dropDownMenu") != null) {
                    return;//already created
                }

                popup = getMenuFactory().createPopupMenu();
                popup.addPopupMenuListener(new PopupHandler());
                button.putClientProperty("dropDownMenu", popup);
                button.removeComponentListener(this);
            }

        });
        getProvider().bind(button);
        return button;
    }

    private void ensureHasControllers() {
        if (controllers == null) {
            controllers = createControllers();
        }
    }

    private MenuItemController[] createControllers() {
        Action[] actions = group.getActions();
        MenuItemController[] result = new MenuItemController[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Each action gets a menu controller with the toolpopup face; ItemFactory turns a null
            // action into a separator.
            result[i] = factory.createController(actions[i], "toolpopup");
        }
        return result;
    }

    static private class DefaultActionHandler extends ActionPropertyChangeListener {
        DefaultActionHandler(ActionGroupToolbarController controller, Action action) {
            super(controller, action);
        }

        protected void actionPropertyChanged(Object target, Action action, PropertyChangeEvent e) {
            // A defaultAction change rebinds the button. An actions change discards the child
            // controllers, so the next opening of the popup rebuilds them from the new list.
            if ("defaultAction".equals(e.getPropertyName())) {
                ((ActionGroupToolbarController) target).defaultChanged();
            } else if ("actions".equals(e.getPropertyName())) {
                ((ActionGroupToolbarController) target).disposeControllers();
            }
        }

    }


    private class PopupHandler implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            popup.removeAll();

        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Clearing first keeps items from an earlier opening from piling up; invalidate and
            // repaint make the refilled popup lay out again.
            popup.removeAll();
            fill();
            popup.invalidate();
            popup.repaint();
        }
    }
}
