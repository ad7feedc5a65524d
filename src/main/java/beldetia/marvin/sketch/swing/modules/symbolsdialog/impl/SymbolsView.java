/*
 * Builds the symbols dialog's components on top of a SymbolsPM: font and subset combos, a
 * character table, a one-row table of recent symbols and a hex code field. Each component is bound
 * to a model that the presentation model owns, so selection and text changes travel through that
 * object. The view itself adds only layout, rendering and scrolling. buildComponent must first
 * create the components, then attach handlers to the created tables, then lay them out in three
 * stacked panels.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;
import beldetia.marvin.uif.util.swing.AbstractView;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

final class SymbolsView extends AbstractView {
    /**
     * Default characters font size.
     */
    private static final int DEFAULT_FONT_SIZE = 18;
    /**
     * The character table's viewport shows at most this many rows; further rows scroll.
     */
    private static final int ROW_COUNT = 4;
    private final SymbolsPM model;

    private JComboBox fontChooser;
    private JComboBox sectionChooser;
    private JTable characters;
    private JTable lruSymbols;
    private JTextField infoField;
    private JLabel recentLabel;
    private JLabel fontLabel;
    private JLabel sectionLabel;
    private JLabel infoLabel;
    private JScrollPane recentPane;
    private JScrollPane charactersPanel;

    SymbolsView(SymbolsPM model) {
        this.model = model;
    }

    /**
     * Creates UI elements.
     */
    private void initComponents() {
        // The combo shares the presentation model's combo model, so picking a font fires the data
        // event that model reacts to.
        fontChooser = new JComboBox(model.getFonts());
        fontLabel = new JLabel("Font:");
        fontLabel.setLabelFor(fontChooser);
        fontLabel.setDisplayedMnemonic('f');
        fontLabel.setDisplayedMnemonicIndex(0);
        sectionChooser = new JComboBox(model.getSubsets());
        // Set special renderer that prints the readable form of unicode block.
        sectionChooser.setRenderer(new UnicodeBlockRenderer(sectionChooser.getRenderer()));
        // The prototype value sizes the combo from this one block, drawn by the renderer above,
        // instead of measuring every item.
        sectionChooser.setPrototypeDisplayValue(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
        sectionLabel = new JLabel("Subset:");
        sectionLabel.setLabelFor(sectionChooser);
        sectionLabel.setDisplayedMnemonic('u');
        sectionLabel.setDisplayedMnemonicIndex(1);
        // Both tables use the same setup; the recent table is only one row tall.
        characters = configure(model.getCharacters(), ROW_COUNT, model.getRowSelection(), model.getColumnSelection());
        lruSymbols = configure(model.getLRUSymbols(), 1, model.getLRURowSelection(), model.getLRUColumnSelection());
        // This verifier is consulted when focus leaves the recent table.
        lruSymbols.setInputVerifier(model.getLRUVerifier());
        // Builds the field on the shared code document, with no initial text and a width of six
        // columns.
        infoField = new JTextField(model.getCharacterCode(), null, 6);
        infoField.addFocusListener(new FocusHandler());
        infoField.setInputVerifier(model.getCharacterCodeVerifier());
        infoLabel = new JLabel("Unicode (hex):");
        infoLabel.setDisplayedMnemonic('C');
        infoLabel.setLabelFor(infoField);
        recentLabel = new JLabel("Recently used symbols:");
        recentLabel.setDisplayedMnemonic('R');
        recentLabel.setLabelFor(lruSymbols);
        recentLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        recentLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Like the character pane, this pane always shows a vertical bar, which is disabled here
        // because the table has a single row.
        recentPane = new JScrollPane(lruSymbols, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Disable the vertical scroll bar of the single-row table.
        recentPane.getVerticalScrollBar().setEnabled(false);

        charactersPanel = new JScrollPane(characters, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Scrolls to the selected row as soon as the table exists.
        scrollToSelcetion(characters);
    }

    /**
     * Creates a symbol table showing <code>rowCount</code> rows with the given selection models.
     */
    private static JTable configure(TableModel model, int rowCount, ListSelectionModel rowSelection,
        ListSelectionModel columnSelection) {
        JTable table = new CharacterTable(model, rowCount);

        // Sharing the presentation model's selection models lets clicks change its selection
        // directly, and lets its own selection changes show in the table.
        table.setSelectionModel(rowSelection);
        table.getColumnModel().setSelectionModel(columnSelection);
        table.setTableHeader(null);
        // Rows of 32 pixels hold glyphs drawn at the renderer's 18-point size.
        table.setRowHeight(32);
        table.setCellSelectionEnabled(true);
        // The adapters report Symbol.class as their column class, so this renderer draws every
        // cell.
        table.setDefaultRenderer(Symbol.class, new FontRenderer());
        table.setAutoscrolls(true);

        return table;
    }

    /**
     * Creates the edits event handling.
     */
    private void initEventHandling() {
        lruSymbols.addMouseListener(model.getDoubleClickHandler());
        characters.addMouseListener(model.getDoubleClickHandler());
        // Both selection models get a handler, so a row or column change made elsewhere, such as
        // by typing a code, scrolls the cell into view.
        characters.getSelectionModel().addListSelectionListener(new ScrollHandler(characters));
        characters.getColumnModel().getSelectionModel().addListSelectionListener(new ScrollHandler(characters));
    }

    public JComponent getInitialFocusedComponent() {
        return characters;
    }

    public Action getDefaultAction() {
        return model.getInsertAction();
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent buildComponent() {
        // Components are created before handlers are attached to them.
        initComponents();
        initEventHandling();

        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        result.add(createSelectorPanel());
        result.add(Box.createVerticalStrut(6));
        result.add(createLRUPanel());
        result.add(Box.createVerticalStrut(4));
        result.add(createInformationPanel());

        return result;
    }

    private Component createLRUPanel() {
        JPanel result = new JPanel();

        result.setLayout(new FormLayout("default:grow", "default, 2dlu, default"));

        CellConstraints cc = new CellConstraints();

        result.add(recentLabel, cc.xy(1, 1));
        result.add(recentPane, cc.xy(1, 3));

        return result;
    }

    private Component createInformationPanel() {
        JPanel result = new JPanel();

        result.setLayout(new FormLayout("default, 4dlu, default", "default"));

        CellConstraints cc = new CellConstraints();

        result.add(infoLabel, cc.xy(1, 1));
        result.add(infoField, cc.xy(3, 1));

        return result;
    }

    private Component createSelectorPanel() {
        JPanel result = new JPanel();

        // Font label and combo, a growing gap, then subset label and combo; the table in row 3
        // spans all seven columns.
        result.setLayout(new FormLayout("default, 4dlu, default, 20dlu:grow, default, 4dlu, default",
                "default, 2dlu, default"));

        CellConstraints cc = new CellConstraints();

        result.add(fontLabel, cc.xy(1, 1));
        result.add(fontChooser, cc.xy(3, 1));
        result.add(sectionLabel, cc.xy(5, 1));
        result.add(sectionChooser, cc.xy(7, 1));
        result.add(charactersPanel, cc.xyw(1, 3, 7));

        return result;
    }

    private static void scrollToSelcetion(JTable table) {
        // Only column 0 of the selected row is used, so this scrolls vertically; the horizontal
        // bar is never shown.
        table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
    }

    /**
     * Table that limits its preferred height to a given number of rows
     * and ignores selection of empty cells.
     */
    private static final class CharacterTable extends JTable {
        private final int rowCount;

        CharacterTable(TableModel dm, int rowCount) {
            super(dm);
            this.rowCount = rowCount;
        }

        public Dimension getPreferredScrollableViewportSize() {
            Dimension preferredSize = super.getPreferredScrollableViewportSize();

            if (preferredSize == null) {
                return null;
            }

            Insets insets = getInsets();
            int dy = insets.top + insets.bottom;
            // Height is the rows shown times the row height, plus insets: 4 rows of 32 pixels with
            // no insets give 128, and the recent table's single row gives 32.
            preferredSize.height = Math.min(rowCount, getRowCount()) * getRowHeight() + dy;

            return preferredSize;
        }

        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
            // Cells whose value is null are empty, so selection attempts on them are dropped.
            if (getValueAt(rowIndex, columnIndex) != null) {
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            }
        }
    }

    /**
     * Renderer that supports font chooser.
     *
     */
    private static class FontRenderer extends DefaultTableCellRenderer {
        /**
         * Constructor that sets alignment.
         */
        FontRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
            Symbol symbol = (Symbol) value;
            // A null symbol renders as an empty cell.
            String str = (symbol != null) ? Symbol.newString(symbol.getCharacter()) : null;
            Component result = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);

            // The font is replaced only when its family differs from the symbol's, using a plain
            // 18-point font of that family.
            if ((symbol != null) && !result.getFont().getFamily().equals(symbol.getFontFamily())) {
                result.setFont(new Font(symbol.getFontFamily(), Font.PLAIN, DEFAULT_FONT_SIZE));
            }

            return result;
        }
    }

    private static class ScrollHandler implements ListSelectionListener {
        private final JTable table;

        ScrollHandler(JTable table) {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }

            // Scrolls only when both a row and a column are selected.
            if ((table.getSelectedRow() != -1) && (table.getSelectedColumn() != -1)) {
                scrollToSelcetion(table);
            }
        }
    }

    private static class FocusHandler extends FocusAdapter {
        FocusHandler() {
        }

        /**
         * Selects all text when a text component gains focus.
         */
        public void focusGained(FocusEvent e) {
            // Selecting all the text lets typing replace the whole code.
            if (e.getComponent() instanceof JTextComponent) {
                ((JTextComponent) e.getComponent()).selectAll();
            }
        }
    }

    /**
     * Renderer that shows the readable name of a Unicode block.
     */
    private static class UnicodeBlockRenderer implements ListCellRenderer {
        private final ListCellRenderer delegate;

        UnicodeBlockRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
            // Converts the block to its readable name before delegating, so the delegate's look is
            // kept.
            return delegate.getListCellRendererComponent(list, UnicodeBlockNames.lookupName((Character.UnicodeBlock) value),
                index, isSelected, cellHasFocus);
        }
    }
}
