/*
 * Builds a radio button menu item for toggle actions marked as radio, and binds it to the action
 * through the provider.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.controller.impl.binding.BindingProvider;

import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;

class RadioMenuController extends AbstractMenuItemController {

    RadioMenuController(BindingProvider provider) {
        super(provider);
    }

    protected JComponent createAndBindItem() {
        JRadioButtonMenuItem result = getMenuFactory().createRadioButtonMenuItem();
        getProvider().bind(result);
        return result;
    }

}
