/*
 * Toolbar controller for actions that supply their own toolbar component; the component from the
 * action is bound to the provider and shown unchanged.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;

import javax.swing.JComponent;

class CustomToolBarItemController extends AbstractToolBarItemController {
    private final ComponentProvider.ToolBarItemProvider provider;

    CustomToolBarItemController(ComponentProvider.ToolBarItemProvider provider, BindingProvider bindingProvider) {
        super(bindingProvider);
        this.provider = provider;
    }

    protected JComponent createAndBindItem() {
        // This runs once per build, so the action is asked for a component again after dispose.
        JComponent result = provider.getToolBarItem();
        getProvider().bind(result);
        return result;
    }
}
