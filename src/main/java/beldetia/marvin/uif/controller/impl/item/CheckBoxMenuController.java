/*
 * Builds a check box menu item for a toggle action that is not a radio action, and binds it to the
 * action through the provider.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.controller.impl.binding.BindingProvider;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

class CheckBoxMenuController extends AbstractMenuItemController {
    CheckBoxMenuController(BindingProvider manager) {
        super(manager);
    }

    protected JComponent createAndBindItem() {
        JCheckBoxMenuItem result = getMenuFactory().createCheckBoxMenuItem();
        getProvider().bind(result);
        return result;
    }
}
