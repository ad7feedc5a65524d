package beldetia.marvin.swing;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

@PublicApi
public class MAction extends DelegatingAction {

    private static final long serialVersionUID = 7192487516820206101L;

    /**
     * addTo() flag meaning "delete me after menu closes"
     */
    public static final int AUTORM = 0x4;
    /**
     * addTo() flag meaning "no mnemonic in this menu"
     */
    public static final int NO_MNEMONIC = 0x8;
    /**
     * addTo() flag meaning "use maximal caption"
     */
    public static final int IN_POPUP = 0x20;
    /**
     * addTo() flags meaning "use [DO:] caption"
     */
    public static final int USE_DO_LABEL = 0x10;
    /**
     * addTo() flags meaning "use [WHAT:] caption"
     */
    public static final int USE_WHAT_LABEL = 0x40;
    /**
     * addTo() flags meaning "disable accelerator"
     */
    public static final int DISABLE_ACCELERATOR = 0x80;
    /**
     * addTo() flags for popup menus
     */
    public static final int POPUP = IN_POPUP | NO_MNEMONIC | AUTORM;

    private String actionCommand;
    private String labelDo = null;
    private String labelWhat = null;
    private final KeyStroke[] accelerators;
    private transient Object lastTarget = null;

    /**
     *  Constructor
     *
     *@param  cmd    the action command of the menu item
     *@param  label  the label of the menu item (with '[DO:] insertions)
     */
    public MAction(String cmd, String label) {
        this(cmd, label, (KeyStroke) null);
    }


    /**
     *  Creates an MAction with shortcut.
     *
     *@param  cmd    the action command of the menu item
     *@param  label  the label of the menu item (without '[DO:] insertions)
     *@param  accel  accelerator
     */
    public MAction(String cmd, String label, KeyStroke accel) {
        setNameAndMnemonic(label);
        setActionCommand(cmd);
        if (accel != null)
            putValue(Action.ACCELERATOR_KEY, accel);
        accelerators = null;
    }


    /**
     *  Creates an MAction with shortcuts.
     *
     *@param  cmd    the action command of the menu item
     *@param  label  the label of the menu item (without '[DO:] insertions)
     *@param  accel  accelerators. Only the first element of this array will
     *      be used as menu accelerator
     */
    public MAction(String cmd, String label, KeyStroke[] accel) {
        setNameAndMnemonic(label);
        setActionCommand(cmd);
        if (accel != null)
            putValue(Action.ACCELERATOR_KEY, accel[0]);
        accelerators = accel;
    }


    /**
     *  Sets the actionCommand property.
     *
     *@param  cmd  actionCommand.
     */
    public void setActionCommand(String cmd) {
        actionCommand = cmd;
        putValue(Action.ACTION_COMMAND_KEY, cmd);
    }


    /**
     *  Returns the actionCommand property.
     *
     *@return    actionCommand.
     */
    public String getActionCommand() {
        return actionCommand;
    }


    /**
     *  Sets the labels.
     *
     *@param  label  string containing '[DO:] and '[WHAT:] (in any order) text blocks
     *      padded with '[DO:] and '[WHAT:].
     */
    public void setNameAndMnemonic(String label) {
        String menuLabel = label;
        // A label starting with a quoted character, like "'F'ile", sets the mnemonic to that
        // uppercased character and drops the three-character prefix. The length check needs at
        // least one character after the prefix.
        if (menuLabel.startsWith("'") && menuLabel.length() > 3 && menuLabel.charAt(2) == '\'') {
            putValue(Action.MNEMONIC_KEY, (int) Character.toUpperCase(menuLabel.charAt(1)));
            menuLabel = menuLabel.substring(3);
        } else
            putValue(Action.MNEMONIC_KEY, null);

        int ido = menuLabel.indexOf("[DO:]");
        int iwhat = menuLabel.indexOf("[WHAT:]");
        // With both markers, NAME is the text before the earlier marker, and each label runs to
        // the other marker or to the end. For example, "Open[DO:]Open file[WHAT:]File" gives NAME
        // "Open", DO "Open file" and WHAT "File".
        if (ido >= 0 && iwhat >= 0) {
            int i = Math.min(ido, iwhat);
            putValue(NAME, menuLabel.substring(0, i));
            labelDo = menuLabel.substring(ido + 5,
                    iwhat > ido ? iwhat : menuLabel.length());
            labelWhat = menuLabel.substring(iwhat + 7,
                    ido > iwhat ? ido : menuLabel.length());
        } else if (ido >= 0) {
            putValue(NAME, menuLabel.substring(0, ido));
            labelDo = menuLabel.substring(ido + 5);
            labelWhat = null;
        } else if (iwhat >= 0) {
            putValue(NAME, menuLabel.substring(0, iwhat));
            labelDo = null;
            labelWhat = menuLabel.substring(iwhat + 7);
        } else {
            putValue(NAME, menuLabel);
            labelDo = null;
            labelWhat = null;
        }
    }


    /**
     * Applies a DO or WHAT label to a single item, with the same quoted-mnemonic prefix rule as
     * setNameAndMnemonic but without touching the action.
     */
    private static void setMenuItem(JMenuItem mi, String label) {
        String menuLabel = label;
        if (menuLabel.startsWith("'") && menuLabel.length() > 3 && menuLabel.charAt(2) == '\'') {
            mi.setMnemonic(Character.toUpperCase(menuLabel.charAt(1)));
            menuLabel = menuLabel.substring(3);
        }
        mi.setText(menuLabel);
    }


    /**
     *  Formats the menu item according to MAction flags.
     */
    protected void setMenuItem(JMenuItem mi, int flags) {
        if ((flags & NO_MNEMONIC) != 0)
            mi.setMnemonic(0);
        // If both DO and WHAT flags are set, the WHAT label is applied last and wins. A label
        // missing for the action leaves the default NAME.
        if ((flags & USE_DO_LABEL) != 0 && labelDo != null)
            setMenuItem(mi, labelDo);
        if ((flags & USE_WHAT_LABEL) != 0 && labelWhat != null)
            setMenuItem(mi, labelWhat);
        // Removes the item's focused-window input map so the menu item no longer fires on the
        // accelerator; the action's own key binding is unaffected.
        if ((flags & DISABLE_ACCELERATOR) != 0)
            SwingUtilities.replaceUIInputMap(mi, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
    }


    /**
     * Returns the mnemonic for the MenuItem.
     */
    public int getMnemonic() {
        Integer v = (Integer) getValue(Action.MNEMONIC_KEY);
        return v != null ? v.intValue() : 0;
    }


    /**
     *  Returns the Object (cell, atom, bond, etc.) which was passed from the parent component
     *  when this action was performed. Only effective if the parent component is an MActionComponent.
     */
    public Object getCurrentTarget() {
        return lastTarget;
    }


    /**
     *  Invokes doAction() then super.actionPerformed().
     */
    public void actionPerformed(final ActionEvent e) {
        // The state hook runs first, then the target is captured, so doAction can read both. The
        // target is kept from the previous event when the source is not an MActionComponent.
        setActionState(e);
        Object src = e.getSource();
        if (src instanceof MActionComponent)
            lastTarget = ((MActionComponent) src).getCurrentTarget();
        doAction(e);
        super.actionPerformed(e);
    }


    /**
     * This method is called by actionPerformed(ActionEvent e) before doAction(ActionEvent e).
     * Method must be implemented by subclasses for enabling handling of the UI state (for example its "selected" property).
     */
    protected void setActionState(final ActionEvent e) {}


    /**
     *  Default implementation of actionPerformed(ActionEvent e). Method must be implemented by subclasses.
     */
    protected void doAction(final ActionEvent e) {}


    /**
     *  Generates a default ActionMenuItem and appends it to the end of the given menu.
     */
    public final Component addTo(Container menu) {
        return addTo(menu, 0, null);
    }


    /**
     * Generates a default ActionMenuItem and appends it to the end of the given menu.
     *
     * @param  flags One or more of the AUTORM, NO_MNEMONIC, IN_POPUP, USE_DO_LABEL, USE_WHAT_LABEL, POPUP, and DISABLE_ACCELERATOR constants
     * @return the inserted customized menu item
     */
    public final Component addTo(Container menu, int flags) {
        return addTo(menu, flags, null);
    }


    /**
     * Generates a default ActionMenuItem and appends it to the end of the given menu. Sets the userData property of the menu item.
     *
     * @param  flags One or more of the AUTORM, NO_MNEMONIC, IN_POPUP, USE_DO_LABEL, USE_WHAT_LABEL, POPUP, and DISABLE_ACCELERATOR constants
     * @return the inserted customized menu item
     */
    public Component addTo(Container menu, int flags, Object t) {
        ActionMenuItem mi = new ActionMenuItem(this, t);
        setMenuItem(mi, flags);
        menu.add(mi);
        if ((flags & AUTORM) != 0)
            new ActionMenuItemCleanUp(menu, mi);
        return mi;
    }


    /**
     * Inserts a default ActionMenuItem into the given menu at the given index.
     *
     * @param  flags One or more of the AUTORM, NO_MNEMONIC, IN_POPUP, USE_DO_LABEL, USE_WHAT_LABEL, POPUP, and DISABLE_ACCELERATOR constants
     */
    public void insertTo(Container menu, int i, int flags) {
        ActionMenuItem mi = new ActionMenuItem(this);
        setMenuItem(mi, flags);
        // Only JMenu and JPopupMenu support indexed insertion; any other container is rejected.
        if (menu instanceof JMenu)
            ((JMenu) menu).insert(mi, i);
        else if (menu instanceof JPopupMenu)
            ((JPopupMenu) menu).insert(mi, i);
        else
            throw new ClassCastException("ActionMenuItem cannot be inserted into " + menu);
        if ((flags & AUTORM) != 0)
            new ActionMenuItemCleanUp(menu, mi);
    }


    // Registers the accelerators of this action on the given component
    public void initAccelerators(JComponent c) {
        KeyStroke[] accel = accelerators;
        if (accel != null)
            initAccelerators(accel, c);
    }


    /**
     * Returns the simple class name followed by the action command in brackets.
     */
    public String toString() {
        String s = super.toString();
        int i = s.lastIndexOf('.');
        // Strips the package part of the default Object string, for example "a.b.MAction@1f"
        // becomes "MAction@1f[cmd]".
        StringBuilder sb = new StringBuilder(i >= 0 ? s.substring(i + 1) : s);
        sb.append('[');
        sb.append(actionCommand);
        sb.append(']');
        return sb.toString();
    }

    protected void initAccelerators(final KeyStroke[] strokes, final JComponent c) {
        // Strokes are bound in both focused and ancestor maps to the action command, so the
        // bindings work from the component and its children. The action map links that command
        // back to this action.
        final Object key = getValue(Action.ACTION_COMMAND_KEY);
        for (int i = 0; i < strokes.length; i++) {
            final KeyStroke stroke = strokes[i];
            c.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, key);
            c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, key);
        }
        c.getActionMap().put(key, this);
    }

}
