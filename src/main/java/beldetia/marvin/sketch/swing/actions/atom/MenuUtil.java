package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.uif.action.support.ToggleButtonBinding;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 *
 * Utility functions for atom context menu construction.
 *
 */
class MenuUtil {

    private MenuUtil() {}

    private static final ResourceBundle bundle = ResourceBundle.getBundle(MenuUtil.class.getName());

    /**
     * Client property keys of the Swing menu layout.
     */
    private static final String
        MAX_ARROW_ICON_WIDTH = "maxArrowIconWidth",
        MAX_CHECK_ICON_WIDTH = "maxCheckIconWidth",
        MAX_ICON_WIDTH = "maxIconWidth",
        MAX_TEXT_WIDTH = "maxTextWidth",
        MAX_ACC_WIDTH = "maxAccWidth";

    /**
     * Shows a options pane with an input field and
     * parse the input to integer
     * @param parent the parent component
     * @param message the message to be displayed in the dialog
     * @param title the dialog title
     * @return parsed integer value if parsing successful, <code>null</code> if the user
     * hit cancel or the user input cannot be parsed to integer
     */
    public static Integer showIntegerInputDialog(Component parent, String message, String title) {
        return showIntegerInputDialog(parent, message, title, null);
    }

    /**
     * Null prefix skips stripping; a matching prefix is compared case-insensitively, so "r5" and
     * "R 5" both parse as 5 with prefix "R".
     */
    static Integer showIntegerInputDialog(Component parent, String message, String title, String prefix) {

        String result = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE);

        // Null means the dialog was cancelled, which is reported the same way as unparsable input.
        if (result == null) return null;

        result = result.trim();

        if (prefix != null && result.toUpperCase().startsWith(prefix.toUpperCase())) {
            result = result.substring(prefix.length()).trim();
        }

        try {
            // Signs are accepted, so negative numbers and zero pass through; values beyond int
            // range throw and become null.
            return Integer.parseInt(result);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
    * Constructs popup menu from the specified {@link Action} list for
    * the specified menu item. The previous items of the popup menu
    * are removed.
    *
    * @param menu container menu item
    * @param list list of {@link Action} for the popup menu
    * @param maxRows maximal number of rows in a column
    */
    public static void fill(JMenu menu, List<Action> list, int maxRows) {

        JPopupMenu popup = menu.getPopupMenu();
        removeAll(popup);
        // Stale width properties would keep the popup sized for the previous items.
        removeMenuProperties(popup);

        // An empty list gives one disabled placeholder item instead of an empty popup.
        if (list.isEmpty()) {
            fillEmpty(menu);
            return;
        }

        // -1 means a single column with the popup's own layout; any other value switches to a
        // grid.
        if (maxRows != -1) {
            fillSpecial(list, maxRows, popup);
        } else {
            fill(list, popup);
        }

        popup.revalidate();
        popup.repaint();
    }

    private static void removeAll(JPopupMenu popup) {

        // Actions are detached before removal so the old items stop following those actions'
        // property changes.
        for (int i = 0; i < popup.getComponentCount(); i++) {
            Component component = popup.getComponent(i);
            if (component instanceof JMenuItem) {
                ((JMenuItem)component).setAction(null);
            }
        }
        popup.removeAll();
    }

    private static void fillSpecial(List<Action> list, int maxRows, JPopupMenu popup) {
         // Modify the popup menu layout to construct composite toolbar buttons menu
        GridBagLayout layout = new GridBagLayout();
        popup.setLayout(layout);
        // Ceiling division: 10 actions with maxRows 4 gives 3 columns.
        int maxCol = ((list.size() + maxRows - 1) / maxRows);
        // Rows are then rebalanced over those columns: 10 actions in 3 columns gives 4 rows, 7
        // actions with maxRows 6 gives 2 columns of 4.
        int rows = (list.size() + maxCol - 1) / maxCol;

        // Build the menu items from actions column by column;
        // null actions leave a hidden placeholder item
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;

        for (int i = 0; i < list.size(); i++) {
            Action action = list.get(i);
            JMenuItem mi;
            if (action != null) {
                mi = createItem(action);
                layout.addLayoutComponent(mi, c);
                popup.add(mi);
            } else {
                // Null entries still take a grid cell, which keeps later actions in their column
                // positions.
                mi = new JMenuItem();
                mi.setVisible(false);
                popup.add(mi);
            }
            // Cells fill top to bottom, then move to the next column.
            if (c.gridy < (rows - 1)) {
                c.gridy++;
            } else {
                c.gridy = 0;
                c.gridx++;
            }
        }
    }

    private static void fill(List<Action> list, JPopupMenu popup) {

        // Here null entries are skipped and leave no gap.
        for (Action action : list) {
            if (action != null) {
                JMenuItem mi = createItem(action);
                popup.add(mi);
            }
        }
    }

    private static JMenuItem createItem(Action action) {

        JMenuItem result = new JRadioButtonMenuItem(action);
        // Binding keeps the radio item's selection in step with the action's selected state.
        ToggleButtonBinding.bind(result, action);
        return result;
    }

    private static void fillEmpty(JMenu menu) {

        JMenuItem empty = new JMenuItem(bundle.getString("emptyLabel"));
        empty.setEnabled(false);
        menu.getPopupMenu().add(empty);
    }

    /**
     * These keys are StringBuilder instances, so they match a client property only when the same
     * instance was used to store it, never an equal string.
     */
    private static final StringBuilder
        MAX_ICON_OFFSET = new StringBuilder("maxIconOffset"),
        MAX_TEXT_OFFSET = new StringBuilder("maxTextOffset");

    /**
     * Clears the cached menu layout sizes left by the previous items.
     */
    private static void removeMenuProperties(JPopupMenu target) {
        target.putClientProperty(MAX_ARROW_ICON_WIDTH, null);
        target.putClientProperty(MAX_CHECK_ICON_WIDTH, null);
        target.putClientProperty(MAX_ICON_WIDTH, null);
        target.putClientProperty(MAX_TEXT_WIDTH, null);
        target.putClientProperty(MAX_ACC_WIDTH, null);

        target.putClientProperty(MAX_ICON_OFFSET, null);
        target.putClientProperty(MAX_TEXT_OFFSET, null);
    }
}
