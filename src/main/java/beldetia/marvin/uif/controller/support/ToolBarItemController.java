package beldetia.marvin.uif.controller.support;

import javax.swing.JToolBar;

/**
 * Controls an item shown in toolbars: adds its component to the given toolbar.
 */
public interface ToolBarItemController extends ItemController {

    void fill(JToolBar toolbar);
}
