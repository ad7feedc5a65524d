/*
 * A Swing panel for picking strings, with an "Available" list on the left, a "Selected" list on
 * the right, and Add, Remove, Add All and Remove All buttons between them. The constructor copies
 * both arrays and lays out three GridBag columns. actionPerformed is registered on all four
 * buttons; it rebuilds the selected array from the command, shows it in the right list, and fires
 * a "listData2" property change with the old and new arrays. The available list never changes.
 * allSelected is set by Add All and cleared by Remove and Remove All, while plain Add leaves it as
 * it is.
 */
package beldetia.marvin.view.swing;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class TwoLists extends JPanel implements ActionListener {

    /**
     * Holds the left-list entries, copied in the constructor and never changed afterwards. Indices
     * selected in list1 point into this array.
     */
    private final String[] listData1;
    /**
     * Holds the right-list entries in display order. Each change replaces it with a new array
     * instead of editing it in place.
     */
    private String[] listData2;
    private final JList list1, list2;
    private JButton addButton, addAllButton, removeButton, removeAllButton;
    private boolean allSelected = false;

    /**
     * List1 and List2 content can't be null => will be initialized as 0 length
     * array
     */
    public TwoLists(String[] s1, String[] s2, boolean isAll) {
        allSelected = isAll;
        String[] l1 = s1;
        String[] l2 = s2;
        // Null inputs become empty arrays. Copying them means later changes to the caller's arrays
        // do not reach the lists.
        if (l1 == null) {
            l1 = new String[0];
        }

        listData1 = new String[l1.length];
        System.arraycopy(l1, 0, listData1, 0, l1.length);
        l1 = listData1;
        if (l2 == null) {
            l2 = new String[0];
        }
        listData2 = new String[l2.length];
        System.arraycopy(l2, 0, listData2, 0, l2.length);
        l2 = listData2;

        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        JScrollPane pane1 = null;
        add(pane1 = new JScrollPane(list1 = new JList(l1),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        pane1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                        "Available"),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        list1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list1.setFixedCellWidth(100);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // GridBagLayout keeps its own copy of the constraints, so the same gbc object can be
        // changed and reused for the next two columns.
        gbl.setConstraints(pane1, gbc);

        JPanel panel = null;
        add(panel = addSelectRemovePanel());
        gbc.gridx++;
        // Only the two list columns take extra width. The button column keeps its preferred width
        // and stretches only vertically.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbl.setConstraints(panel, gbc);

        JScrollPane pane2 = null;
        add(pane2 = new JScrollPane(list2 = new JList(l2),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        pane2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                        "Selected"),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        list2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list2.setFixedCellWidth(100);
        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(pane2, gbc);
    }

    public boolean getAllSelected() {
        return allSelected;
    }

    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        // Any other command is ignored, leaving the data and allSelected as they were.
        if (!cmd.equals("add") && !cmd.equals("addAll") && !cmd.equals("remove") && !cmd.equals("removeAll")) {
            return;
        }

        Vector<String> v = new Vector<String>();
        if (cmd.equals("add")) {
            int[] selected = list1.getSelectedIndices();
            // When nothing is selected there is nothing to add, so no change is fired.
            if (selected.length == 0) {
                return;
            }
            // Build new list
            for (int i = 0; i < listData2.length; i++) {
                v.addElement(listData2[i]);
            }
            // New entries go after the current ones, in left-list order, and duplicates are
            // skipped. For example, with [b] on the right and a, b selected on the left, the
            // result is [b, a].
            for (int i = 0; i < selected.length; i++) {
                String key = listData1[selected[i]];
                if (!v.contains(key)) {
                    v.addElement(key);
                }
            }
            // Deselect
            list1.clearSelection();
        } else if (cmd.equals("addAll")) {
            // Add All appends every left entry not already on the right and keeps any entries that
            // exist only on the right.
            allSelected = true;
            for (int i = 0; i < listData2.length; i++) {
                v.addElement(listData2[i]);
            }
            for (int i = 0; i < listData1.length; i++) {
                String key = listData1[i];
                if (!v.contains(key)) {
                    v.addElement(key);
                }
            }
        } else if (cmd.equals("remove")) {
            allSelected = false;
            // Build new list
            for (int i = 0; i < listData2.length; i++) {
                if (!list2.isSelectedIndex(i)) {
                    v.addElement(listData2[i]);
                }
            }
            // Remove keeps the entries that are not selected. If none were selected the list is
            // unchanged, so no event fires.
            if (v.size() == listData2.length) {
                // Nothing was removed
                return;
            }
            // Deselect
            list2.clearSelection();
        } else // removeAll
        {
            // v stays empty here, so the right list is cleared and the change is fired.
            allSelected = false;
        }
        String[] l2 = new String[v.size()];
        v.copyInto(l2);
        list2.setListData(l2);
        String[] old = listData2;
        listData2 = l2;
        firePropertyChange("listData2", old, l2);
    }

    private JPanel addSelectRemovePanel() {
        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);

        // Add button
        panel.add(addButton = new JButton("Add"));
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        // Add and Remove sit together at the top, Add All follows after a 20-pixel gap, and Remove
        // All sits 5 pixels below it. The side insets of 10 carry over to every button because gbc
        // is reused.
        gbc.insets.left = 10;
        gbc.insets.right = 10;
        gbc.insets.top = 0;
        gbl.setConstraints(addButton, gbc);
        // Remove button
        panel.add(removeButton = new JButton("Remove"));
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);
        gbc.insets.top = 5;
        gbc.gridy += 1;
        gbl.setConstraints(removeButton, gbc);
        // Addall button
        panel.add(addAllButton = new JButton("Add All"));
        addAllButton.setActionCommand("addAll");
        addAllButton.addActionListener(this);
        gbc.insets.top = 20;
        gbc.gridy += 1;
        gbl.setConstraints(addAllButton, gbc);
        // RemoveAll button
        panel.add(removeAllButton = new JButton("Remove All"));
        removeAllButton.setActionCommand("removeAll");
        removeAllButton.addActionListener(this);
        gbc.insets.top = 5;
        gbc.gridy += 1;
        gbl.setConstraints(removeAllButton, gbc);
        return panel;
    }

    /**
     * Enables or disables both lists and all four buttons together with the panel.
     */
    public void setEnabled(boolean v) {
        super.setEnabled(v);
        list1.setEnabled(v);
        list2.setEnabled(v);
        addButton.setEnabled(v);
        addAllButton.setEnabled(v);
        removeButton.setEnabled(v);
        removeAllButton.setEnabled(v);
    }

    /**
     * Returns the stored array itself.
     */
    public String[] getListData2() {
        return listData2;
    }

    /**
     * Sets a new listData2 object.
     */
    public void setListData2(String[] data) {
        // Stores the given array as it is. Unlike actionPerformed, this fires no listData2 change
        // and leaves allSelected untouched.
        listData2 = data;
        list2.setListData(data);
    }

    /**
     * Sets the font used by the two lists.
     */
    public void setListFont(Font f) {
        list1.setFont(f);
        list2.setFont(f);
    }
}
