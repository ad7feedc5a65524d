/*
 * Base for controllers that own a top-level menu container such as a menu bar or popup menu. It
 * holds two display options, showing menu icons and showing mnemonics, which start from
 * GUIDefaults. When either option changes, it pushes them into the shared BindingManager as a
 * ConfigurationContext and refreshes the container if one exists. A property listener on the
 * container calls uiChanged, and so updateUI, when the container's UI changes. Button and menu
 * factories must be set by package code before the container is created, and dispose releases the
 * bindings and detaches the listener before the base disposal.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.GUIDefaults;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.ConfigurationContext;
import beldetia.marvin.uif.controller.support.AbstractGroupController;
import beldetia.marvin.uif.controller.support.ItemController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

abstract class AbstractTopLevelController<T extends ItemController, E extends JComponent>
    extends AbstractGroupController<T, E> implements TopLevelController<E>
{
   
    
    /**
     * The manager is assigned before init runs. Subclasses call updateBindings at the end of their
     * own constructors, after these fields are set.
     */
    protected AbstractTopLevelController(ItemGroup group, ItemControllerFactory factory,
            BindingManager manager) {
        super(group, factory);
        this.manager = manager;
        init();
    }
    

    private boolean showMenuIcons;
    private boolean showMnemonic;
    
    private ButtonFactory buttonFactory;
    private MenuFactory menuFactory;
    
    private final BindingManager manager;
    
    
    private void init() {
        showMenuIcons = GUIDefaults.getDefaultMenuIconVisible();
        showMnemonic = GUIDefaults.getDefaultMnemonicVisible();
    }
    
    /**
     * Set only when the container is initialised. dispose removes it only if a container exists.
     */
    private PropertyChangeListener uiHandler;
    @Override
    protected void initContainer(E container) {
        uiHandler = new UIHandler(this, container); 
        container.addPropertyChangeListener(uiHandler);
    }
     
    @SuppressWarnings("deprecation")
    protected ConfigurationContext getContext() {
        return new ConfigurationContext(getShowMenuIcons(), getShowMnemonic());
    }
    
    /**
     * A new context replaces the manager's current one. The hasComponent check avoids creating a
     * container just to repaint it.
     */
    protected final void updateBindings() {
        manager.setContext(getContext());
        if (hasComponent()) {
            getContainer().revalidate();
            getContainer().repaint();
        }
    }
    
    @Override
    public boolean getShowMenuIcons() {
        return showMenuIcons;
    }
    
    @Override
    public boolean getShowMnemonic() {
        return showMnemonic;
    }
    
    @Override
    public void setShowMenuIcons(boolean showMenuIcons) {
        // Equal values return early, so repeated calls do not rebuild the bindings.
        if (showMenuIcons != getShowMenuIcons()) {
            this.showMenuIcons = showMenuIcons;
            updateBindings();
        }
    }
    
    @Override
    public void setShowMnemonic(boolean showMnemonic) {
        if (showMnemonic != getShowMnemonic()) {
            this.showMnemonic = showMnemonic;
            updateBindings();
        }
        
    }
    
    /**
     * Null until set. Subclasses call getMenuFactory().createMenuBar() or createPopupMenu() in
     * createContainer, so the factory must be set before the container is first created.
     */
    ButtonFactory getButtonFactory() {
        return buttonFactory;
    }
    
    void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }
    
    MenuFactory getMenuFactory() {
        return menuFactory;
    }
    
    void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }
    
    protected void uiChanged() {
        updateUI();
    }
    
    @Override
    public void dispose() {
        // Bindings are released first. The UI listener is detached before the base class disposes
        // the container and child controllers.
        manager.releaseAll();
        if (hasComponent()) {
            getContainer().removePropertyChangeListener(uiHandler);
        }
        super.dispose();
    }
    
    private static class UIHandler extends WeakPropertyChangeListener {

        UIHandler(AbstractTopLevelController<?,?> target, Object source) {
            super(target, source);
        }

        @Override
        protected void propertyChanged(Object target, Object source,
                PropertyChangeEvent evt) {
            // Under java.beans convention, a null property name means an unspecified set of
            // properties changed, so it is treated as a possible UI change.
            if (null == evt.getPropertyName() || "UI".equals(evt.getPropertyName())) {
                ((AbstractTopLevelController<?,?>)target).uiChanged();
            }
        }
        
    }

    /**
     * Enabling is ignored at this level; isEnabled always reports true.
     */
    @Override
    public void setEnabled(boolean enabled) {

    }
    
    @Override
    public boolean isEnabled() {
        return true;
    }

}
