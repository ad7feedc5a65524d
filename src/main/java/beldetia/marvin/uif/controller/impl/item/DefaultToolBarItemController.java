/*
 * Plain toolbar controller: builds an ordinary button from the button factory and binds it to the
 * action, for actions that are not custom, groups or toggles.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.controller.impl.binding.BindingProvider;

import javax.swing.JButton;
import javax.swing.JComponent;

class DefaultToolBarItemController extends AbstractToolBarItemController {

    DefaultToolBarItemController(BindingProvider provider) {
        super(provider);
    }

    protected JComponent createAndBindItem() {
        JButton result = getButtonFactory().createButton();
        getProvider().bind(result);
        return result;
    }
}
