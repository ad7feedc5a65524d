/*
 * Builds a Swing form for picking a toolbar from the manager model and editing the entries of the
 * selected toolbar. The constructor only stores the manager model and the selected toolbar's
 * model. The widgets are created when buildComponent runs, which calls initComponents, then
 * initEventHandling, then lays everything out. Buttons and popup menus are driven by actions the
 * two models supply, and the entry table shares its selection model with the toolbar model.
 * Selection changes refresh the details text and the large-icons checkbox through updateView, and
 * toggling the checkbox writes the choice back to the manager model.
 */
package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.marvin.uif.dialog.model.ItemGroupModel;
import beldetia.marvin.uif.dialog.model.ToolBarManagerModel;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.util.swing.AbstractView;
import beldetia.marvin.uif.util.swing.PopupButton;

import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class ToolBarView extends AbstractView {

    private final ResourceBundle bundle;
    private final ToolBarManagerModel model;
    // The model of the currently selected toolbar
    private final ItemGroupModel toolbarModel;
    private JComboBox menuComboBox;
    private JButton newMenuButton;
    private JTable contentList;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton addButton;
    private PopupButton modifyButton;
    private PopupButton menuButton;
    private JTextArea detailsArea;
    private JCheckBox largeIcons;

    public ToolBarView(ToolBarManagerModel model) {
        this.model = model;
        // Read once here and never reassigned, so every widget built below binds to this one
        // ItemGroupModel instance.
        this.toolbarModel = model.getSelectedToolBarModel();
        // The bundle is looked up under this class's fully qualified name, so the properties file
        // must use that base name.
        bundle = ResourceBundle.getBundle(ToolBarView.class.getName());
    }
    
    /**
     * Creates every widget. It must run before initEventHandling and the layout in buildComponent,
     * since both read the fields assigned here. It ends with updateView to load the first details
     * text and checkbox state.
     */
    private void initComponents() {
        menuComboBox = new JComboBox<>(model.getToolBarSelector());
        menuComboBox.setRenderer(new ToolBarRenderer());
        newMenuButton = new JButton(model.getNewAction());
        menuButton = new PopupButton(bundle.getString("toolbar.name"));
        menuButton.getPopupMenu().add(model.getRenameAction());
        // Delete is offered only when the manager allows adding and deleting toolbars; the same
        // flag decides in buildComponent whether the New button appears.
        if (model.getCanAddDelete()) {
            menuButton.getPopupMenu().add(model.getDeleteAction());
        }
        menuButton.getPopupMenu().addSeparator();
        // Each style action becomes a radio menu item whose selected state ToggleButtonBinding
        // keeps in step with the action.
        menuButton.getPopupMenu().add(createRadio(model.getIconStyleAction()));
        menuButton.getPopupMenu().add(createRadio(model.getTextStyleAction()));
        menuButton.getPopupMenu().add(createRadio(model.getIconAndTextStyleAction()));
        largeIcons = new JCheckBox(bundle.getString("largeicons.label")) {

            @Override
            public Dimension getMaximumSize() {
                // Capping the maximum at the preferred size stops layouts that honour maximum size
                // from stretching the checkbox.
                return getPreferredSize();
            }
        };
        // Contents
        contentList = new JTable(new ItemTableAdapter(toolbarModel.getListModel())) {

            @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension result = super.getPreferredScrollableViewportSize();
                // Only the height is replaced, so the width set through
                // setPreferredScrollableViewportSize further down is kept while the height is
                // always eight rows: with 20-pixel rows that is 160 pixels, whatever the number of
                // entries.
                result.height = 8 * getRowHeight();
                return result;
            }

            @Override
            public boolean getScrollableTracksViewportHeight() {
                Container viewPort = getParent();
                if (!(viewPort instanceof JViewport)) {
                    return false;
                }
                // The table fills the viewport height only while its rows are shorter than the
                // viewport, so the empty area below the last row still belongs to the table; once
                // rows overflow it returns false and the scroll pane scrolls.
                return getPreferredSize().height < viewPort.getHeight();
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Rows past the end and empty cells fall back to the plain Object renderer, so
                // type-specific renderers such as the Item renderer are not asked to draw a null.
                if (row >= getRowCount() || column > getColumnCount() || getValueAt(row, column) == null) {
                    return getDefaultRenderer(Object.class);
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };
        // Sharing the selection model lets the toolbar model read and change the table's selected
        // rows directly.
        contentList.setSelectionModel(toolbarModel.getSelectionModel());

        TableCellRenderer itemRenderer = new ItemRenderer(toolbarModel.getProvider());
        // Columns that report Item as their class are drawn by the provider-based ItemRenderer;
        // other columns keep the table defaults.
        contentList.setDefaultRenderer(Item.class, itemRenderer);
        contentList.setTableHeader(null);
        contentList.setColumnSelectionAllowed(false);
        contentList.getColumnModel().setColumnMargin(2);
        // Column 0 holds the Boolean flags that ToggleAction flips; its maximum width is the
        // preferred width of its renderer showing TRUE, plus 4 pixels. With an empty table the
        // getCellRenderer override returns the Object renderer, so the width is measured from
        // that.
        contentList.getColumnModel().getColumn(0).setMaxWidth(
                contentList.getCellRenderer(0, 0).getTableCellRendererComponent(contentList, Boolean.TRUE, false, false, 0,
                0).getPreferredSize().width + 4);
        // bind <Space> to ToggleAction (toggling availability)
        contentList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggle");
        // getInputMap returns the map used while the table has focus, so Space toggles the
        // selected row only when the table is focused.
        contentList.getActionMap().put("toggle", new ToggleAction());
        // Row height is the row margin plus the Item renderer's preferred height for a null value,
        // measured once here. For a margin of 1 and a 16-pixel component, that gives 17.
        contentList.setRowHeight(contentList.getRowMargin() + itemRenderer.getTableCellRendererComponent(
                contentList, null, false, false, 0, 0).getPreferredSize().height);
        contentList.setShowHorizontalLines(false);
        contentList.doLayout();
        // Only the width of this value survives, because the getPreferredScrollableViewportSize
        // override replaces the height with eight rows.
        contentList.setPreferredScrollableViewportSize(contentList.getPreferredSize());
        moveUpButton = new JButton(toolbarModel.getMoveUpAction());
        moveDownButton = new JButton(toolbarModel.getMoveDownAction());
        addButton = new JButton(toolbarModel.getAddAction());
        modifyButton = new PopupButton(bundle.getString("modify.name"));
        modifyButton.getPopupMenu().add(toolbarModel.getRenameAction());
        modifyButton.getPopupMenu().add(toolbarModel.getDeleteAction());
        modifyButton.getPopupMenu().addSeparator();
        modifyButton.getPopupMenu().add(toolbarModel.getAddSeparatorAction());
        // Three rows by 40 columns sets the preferred size. The area is read-only, transparent and
        // word-wrapped, so it reads as a label showing the toolbar model's description.
        detailsArea = new JTextArea(toolbarModel.getDescription(), 3, 40);
        detailsArea.setEditable(false);
        detailsArea.setOpaque(false);
        detailsArea.setWrapStyleWord(true);
        detailsArea.setLineWrap(true);
        updateView();
    }

    private Component createRadio(Action action) {
        JRadioButtonMenuItem button = new JRadioButtonMenuItem(action);
        ToggleButtonBinding.bind(button, action);
        return button;
    }
    
    /**
     * Must run after initComponents, since both listeners attach to widgets created there. The
     * table listener sits on the shared selection model, so selection changes made through the
     * toolbar model also refresh the view.
     */
    private void initEventHandling() {
        contentList.getSelectionModel().addListSelectionListener(new SelectionChangeHandler());
        largeIcons.addItemListener(new ItemChangeHandler());
    }

    @Override
    protected JComponent buildComponent() {
        initComponents();
        initEventHandling();
        CustomFormBuilder builder = ViewUtils.createFormBuilder();
        CellConstraints cc = new CellConstraints();
        builder.appendSeparator(bundle.getString("toolbars.label"));
        builder.append(bundle.getString("toolbar.label"), menuComboBox);
        // When add and delete are allowed, the New button comes first and the menu button sits
        // beside the checkbox; otherwise the menu button takes the first slot and nothing follows
        // the checkbox.
        JComponent first = model.getCanAddDelete() ? newMenuButton : menuButton;
        JComponent second = model.getCanAddDelete() ? menuButton : null;
        builder.append(first);
        builder.append("", largeIcons, second);
        builder.appendSeparator(getString("contents.label"));
        builder.append(getString("entries.label"), null, addButton);
        builder.append("", null, moveUpButton);
        builder.append("", null, moveDownButton);
        builder.append("", null, modifyButton);
        // Moves the cursor back six lines to the Entries rows and two columns over, so the table's
        // scroll pane can be placed beside the stacked buttons, spanning 8 rows, with a growing
        // row appended.
        builder.nextLine(-6);
        builder.nextColumn(2);
        builder.setRowGroupingEnabled(false);
        builder.appendRow("p:grow");
        builder.add(new JScrollPane(contentList), cc.xywh(
                builder.getColumn(), builder.getRow(), 1, 8));
        // Jumps to the line after the last existing row: at row 10 of 15 it advances 6 lines to
        // row 16, so the Details separator starts below the rows the scroll pane spans.
        builder.nextLine(builder.getRowCount() - builder.getRow() + 1);
        builder.appendSeparator(getString("details.label"));
        // The details pane spans every column to the right of the leading offset.
        builder.append(new JScrollPane(detailsArea), builder.getColumnCount()
                - builder.getLeadingColumnOffset());
        // Both models are handed the same finished panel before it is returned.
        model.setComponent(builder.getPanel());
        toolbarModel.setComponent(builder.getPanel());
        return builder.getPanel();
    }

    /**
     * Setting the checkbox fires its item listener when the state actually changes, which writes
     * the same value back to the manager model.
     */
    private void updateView() {
        detailsArea.setText(toolbarModel.getDescription());
        largeIcons.setSelected(model.getUseLargeIcons());
    }

    private class SelectionChangeHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateView();
        }
    }

    private class ItemChangeHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Runs on both check and uncheck, including changes made by updateView, so the stored
            // flag ends up matching the box.
            model.setUseLargeIcons(largeIcons.isSelected());
        }
    }

    private static class ToolBarRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean cellHasFocus) {
            // The combo box holds Items; a null entry, or one without display properties, is shown
            // as an empty string.
            Item item = (Item) value;
            String name;
            if (item != null && item.getDisplayProperties() != null) {
                name = item.getDisplayProperties().getDisplayName();
            } else {
                name = "";
            }
            return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
        }
    }

    private class ToggleAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = contentList.getSelectedRow();
            if (selectedRow != -1) {
                // Column 0 must hold a non-null Boolean. The inverted value is written back
                // through setValueAt, leaving the change to the table model.
                Boolean selected = (Boolean) contentList.getValueAt(selectedRow, 0);
                contentList.setValueAt(!selected, selectedRow, 0);
            }
        }

        @Override
        public boolean isEnabled() {
            // Enabled only while a row is selected; actionPerformed repeats the check for calls
            // that bypass isEnabled.
            return contentList.getSelectedRow() != -1;
        }
    }
}
