package beldetia.marvin.common.swing;

import java.util.EventListener;

import javax.swing.JMenuBar;

/**
 * Hears that a panel's menu bar was replaced, so the window holding it can show the new one.
 */
public interface MenuBarChangeListener extends EventListener {

    void menuBarChanged(JMenuBar menubar);
}
