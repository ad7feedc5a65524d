/*
 * Toolbar counterpart of the menu base: fill adds the lazily built component to a toolbar, and a
 * null component adds nothing.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.ToolBarItemController;

import javax.swing.JToolBar;

abstract class AbstractToolBarItemController extends AbstractItemController implements ToolBarItemController {

    protected AbstractToolBarItemController(BindingProvider provider) {
        super(provider);
    }

    public void fill(JToolBar toolbar) {
        if (getComponent() != null) {
            toolbar.add(getComponent());
        }
    }

}
