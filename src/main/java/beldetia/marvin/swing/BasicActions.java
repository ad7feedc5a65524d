/*
 * Builds the common clipboard, select-all and window-close actions from a shared resource bundle
 * and registers them through the Collaction base, so accelerators and listeners can be applied to
 * all of them at once. Each add method creates its actions, registers them and stores them for the
 * matching getter, which returns null until that add method has run. Static factories create
 * standard menus from the same bundle, and getResourceBundle loads other bundles using the locale
 * list stored under the LOCALES key.
 */
package beldetia.marvin.swing;

import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.io.formats.util.LocaleUtil;
import beldetia.marvin.swing.action.CopyAction;
import beldetia.marvin.swing.action.CutAction;
import beldetia.marvin.swing.action.PasteAction;
import beldetia.marvin.swing.action.SelectAllAction;
import beldetia.marvin.swing.action.WindowCloseAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;

public class BasicActions extends Collaction {

    /**
     * While this initializer runs, RESOURCES is still null, so getResourceBundle skips the LOCALES
     * lookup and loads this bundle with a null locale list.
     */
    public static final ResourceBundle RESOURCES = getResourceBundle(BasicActions.class.getName());

    private MAction copyAction;
    private MAction cutAction;
    private MAction pasteAction;
    private MAction selectAllAction;
    private MAction closeWindowAction;

    /**
     * Copy, cut and paste share one listener. Calling this again replaces the fields, but the
     * earlier actions stay registered in the Collaction.
     */
    public void addCCCPActions(CCCPListener listener) {
        add(copyAction = new CopyAction(RESOURCES, listener));
        add(cutAction = new CutAction(RESOURCES, listener));
        add(pasteAction = new PasteAction(RESOURCES, listener));
    }

    public void addSelectAllAction(SelectAllListener listener) {
        add(selectAllAction = new SelectAllAction(RESOURCES, listener));
    }

    public void addWindowCloseAction(Window window, WindowListener listener) {
        add(closeWindowAction = new WindowCloseAction(RESOURCES, window, listener));
    }

    public MAction getCopyAction() {
        return copyAction;
    }

    public MAction getCutAction() {
        return cutAction;
    }

    public MAction getPasteAction() {
        return pasteAction;
    }

    public MAction getSelectAllAction() {
        return selectAllAction;
    }

    public MAction getWindowCloseAction() {
        return closeWindowAction;
    }

    public static final String FILE_MENU_NAME = "file";
    public static final String RECENT_FILE_MENU_NAME = "recentfiles";

    public static JMenu createFileMenu() {
        JMenu filemenu = SwingUtil.createMenu(RESOURCES, FILE_MENU_NAME);
        // The menu's component name equals its resource key; the edit, view, structure and new
        // menus get no name here.
        filemenu.setName(FILE_MENU_NAME);
        return filemenu;
    }

    public static JMenu createEditMenu(final boolean mnemo) {
        return SwingUtil.createMenu(RESOURCES, "edit", mnemo);
    }

    public static JMenu createViewMenu() {
        return SwingUtil.createMenu(RESOURCES, "view");
    }

    public static JMenu createStructureMenu(final boolean mnemo) {
        return SwingUtil.createMenu(RESOURCES, "structure", mnemo);
    }

    public static JMenu createNewMenu() {
        return SwingUtil.createMenu(RESOURCES, "new");
    }

    public static JMenu createRecentFileListMenu() {
        JMenu menu = SwingUtil.createMenu(RESOURCES, RECENT_FILE_MENU_NAME);
        menu.setName(RECENT_FILE_MENU_NAME);
        return menu;
    }

    public static ResourceBundle getResourceBundle(final String name) {
        String locales = null;
        if (RESOURCES != null) {
            try {
                // A missing LOCALES entry is swallowed and locales stays null.
                locales = RESOURCES.getString("LOCALES");
            } catch (MissingResourceException e) {
            }
        }
        return LocaleUtil.getResourceBundle(name, locales);
    }

    public static ResourceBundle getResourceBundle() {
        // Loads the bundle named after the CommonActions class rather than this one.
        return getResourceBundle(CommonActions.class.getName());
    }

    public interface CCCPListener {

        public void doCopy();

        public void doCut();

        public void doPaste();
    }

    public interface SelectAllListener {

        public void doSelectAll();
    }
}
