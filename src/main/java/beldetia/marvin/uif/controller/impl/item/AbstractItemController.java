/*
 * Base for controllers that own one lazily built Swing component bound to an action through a
 * BindingProvider. Subclasses supply createAndBindItem, and getComponent builds the component on
 * first use and caches it. dispose hands the component back to the provider and forgets it, so a
 * later request builds a new one. The button and menu factories are set after construction, so
 * createAndBindItem can rely on them only once they are in place.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.ItemController;

import javax.swing.JComponent;

abstract class AbstractItemController implements ItemController {
    private ButtonFactory buttonFactory;
    private MenuFactory menuFactory;
    private BindingProvider bindingProvider;

    /**
     * Null until first requested through getComponent, and null again after dispose.
     */
    private JComponent component;

    protected AbstractItemController(BindingProvider bindingProvider) {
        this.bindingProvider = bindingProvider;
    }

    protected boolean hasComponent() {
        return component != null;
    }


    protected abstract JComponent createAndBindItem();

    protected final JComponent getComponent() {
        // A null result from createAndBindItem leaves the field null, so every later call tries to
        // build again.
        if (!hasComponent()) {
            component = createAndBindItem();
        }
        return component;
    }

    protected final BindingProvider getProvider() {
        return bindingProvider;
    }

    protected final void setProvider(BindingProvider provider) {
        this.bindingProvider = provider;
    }

    public void dispose() {
        if (hasComponent()) {
            getProvider().release(component);
            component = null;
        }
    }

    public boolean isDynamic() {
        return false;
    }

    ButtonFactory getButtonFactory() {
        return buttonFactory;
    }

    void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }

    MenuFactory getMenuFactory() {
        return menuFactory;
    }

    public void updateUI() {
        if (hasComponent() && component.getParent() == null) {
            component.updateUI();
        }
    }

    void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }
}
