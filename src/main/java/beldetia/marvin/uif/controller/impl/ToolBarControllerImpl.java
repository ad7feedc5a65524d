/*
 * Builds and maintains the JToolBar for a ToolBarGroup: the superclass asks createContainer for
 * the bar and createController for each item's controller, then fills the bar through
 * fillContainer. A property listener on the group calls updateBindings when "style" changes and
 * visibilityChanged when "visible" changes. A change to button mode, large icons or enablement
 * also calls updateBindings. A content refresh is put off while the group is hidden, and it runs
 * once the group becomes visible again. Disabling the bar also turns off floating, and enabling it
 * restores the floatable value it had before.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.impl.binding.Binding;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.Bindings;
import beldetia.marvin.uif.controller.impl.binding.ConfigurationContext;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToolBar;

class ToolBarControllerImpl extends
        AbstractTopLevelController<ToolBarItemController, JToolBar> implements
        StyledController<JToolBar> {
    /**
     * Client property key holding the floatable state saved while the toolbar
     * is disabled.
     */
    private static final Object FLOATABLE_MEMENTO = new Object();

    /**
     * Holds the name-and-visibility binding made in createContainer; it stays null until the bar
     * is built, which is why dispose checks it.
     */
    private Binding binding;

    private boolean useLargeIcons = true;

    // Configuration variables for leaf controller
    private boolean enabled = true;

    /**
     * Indicates that visibility changed and contentChanged should be called as
     * soon as the toolbar becomes visible.
     */
    private boolean dirty;
    
    /**
     * Kept in a field so dispose can remove the same instance from the group.
     */
    private final PropertyChangeListener listener;

    ToolBarControllerImpl(ToolBarGroup group, BindingManager manager,
            ItemControllerFactory factory) {
        super(group, factory, manager);
        // The handler is registered before the first updateBindings, so style and visibility
        // events are caught from construction onward.
        listener = new StyleChangeHandler(this, group);
        group.addPropertyChangeListener(listener);
        updateBindings();

    }

    protected ToolBarItemController createController(Item command) {
        return getFactory().createToolBarController(command);
    }

    @Override
    protected void fillContainer(ToolBarItemController controller) {
        controller.fill(getComponent());
    }

    @Override
    protected JToolBar createContainer() {
        JToolBar result = getButtonFactory().createToolBar();
        // Binds the bar's name and visibility to the group's display properties, using a context
        // built from the current settings.
        binding = Bindings.bindNameAndVisibility(result, getGroup()
                .getDisplayProperties(), getContext());
        // Applies the current enabled state to the fresh bar, so a controller disabled before its
        // bar existed still gets a disabled, non-floatable bar.
        updateContainer(result, isEnabled());
        return result;
    }

    /**
     * A new context is built on each call from the current settings. The third flag is false only
     * for button mode 1 and the fourth only for mode 0, so any other mode keeps both true.
     */
    protected ConfigurationContext getContext() {
        return new ConfigurationContext(getShowMenuIcons(), getShowMnemonic(),
                getButtonMode() != 1, getButtonMode() != 0,
                getUseLargeIcons(), isEnabled());
    }

    public JToolBar getComponent() {
        return getContainer();
    }

    private ToolBarGroup getToolBarGroup() {
        return (ToolBarGroup) getGroup();
    }

    public int getButtonMode() {
        return getToolBarGroup().getButtonStyle();
    }

    public void setButtonMode(int mode) {
        getToolBarGroup().setButtonStyle(mode);
        updateBindings();
    }

    public boolean getUseLargeIcons() {
        return this.useLargeIcons;
    }

    public void setUseLargeIcons(boolean b) {
        this.useLargeIcons = b;
        updateBindings();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The bar is only touched once it exists. Before that, createContainer picks up the stored
     * flag.
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
        updateBindings();
        if (hasComponent()) {
            updateContainer(getContainer(), b);
        }
    }

    @Override
    protected void contentChanged() {
        // With no bar built yet there is nothing to refresh, and dirty stays unchanged.
        if (!hasComponent()) {
            return;
        }
        // While the group is hidden, the refresh is only recorded in dirty. visibilityChanged
        // replays it later.
        if (!getGroup().isVisible()) {
            dirty = true;
            return;
        }
        dirty = false;
        super.contentChanged();
    }

    /**
     * Does nothing unless a refresh was deferred. If the group is still hidden, contentChanged
     * simply sets dirty again.
     */
    protected void visibilityChanged() {
        if (!dirty) {
            return;
        }
        contentChanged();
    }

    /**
     * The floatable memento is saved only once. For example, with a floatable bar, the first
     * disable stores TRUE and sets floatable false. A second disable keeps TRUE rather than
     * storing false. Enable restores true and clears the key.
     */
    private void updateContainer(JToolBar toolBar, boolean b) {
        toolBar.setEnabled(b);
        if (b) {
            if (toolBar.getClientProperty(FLOATABLE_MEMENTO) != null) {
                Boolean floatable = (Boolean) toolBar
                        .getClientProperty(FLOATABLE_MEMENTO);
                toolBar.putClientProperty(FLOATABLE_MEMENTO, null);
                toolBar.setFloatable(floatable.booleanValue());
            }
        } else {
            if (toolBar.getClientProperty(FLOATABLE_MEMENTO) == null) {
                toolBar.putClientProperty(FLOATABLE_MEMENTO, Boolean
                        .valueOf(toolBar.isFloatable()));
            }
            toolBar.setFloatable(false);
        }
    }
    
    
    @Override
    public void dispose() {
        if (binding != null) {
            binding.release();
        }
        if (getToolBarGroup() != null)
            getToolBarGroup().removePropertyChangeListener(listener);
        super.dispose();
    }

    private static class StyleChangeHandler extends WeakPropertyChangeListener {
        StyleChangeHandler(ToolBarControllerImpl target, ToolBarGroup source) {
            super(target, source);
        }

        /**
         * A null property name means that any property may have changed, so both the style update
         * and the visibility check run.
         */
        protected void propertyChanged(Object target, Object source,
                PropertyChangeEvent evt) {
            if (evt.getPropertyName() == null
                    || evt.getPropertyName().equals("style")) {
                ((ToolBarControllerImpl) target).updateBindings();
            }
            if (evt.getPropertyName() == null
                    || evt.getPropertyName().equals("visible")) {
                ((ToolBarControllerImpl) target).visibilityChanged();
            }
        }
    }
}
