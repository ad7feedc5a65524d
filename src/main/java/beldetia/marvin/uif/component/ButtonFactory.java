package beldetia.marvin.uif.component;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Creates the toolbars and toolbar buttons of the framework, so a look can be swapped in one
 * place.
 */
public interface ButtonFactory {

    JButton createButton();

    JToggleButton createToggleButton();

    /**
     * Creates a toggle button with a drop-down arrow opening the given popup (it may be null and
     * set later as the "dropDownMenu" client property).
     */
    JToggleButton createSplitToggleButton(JPopupMenu popupMenu);

    JToolBar createToolBar();
}
