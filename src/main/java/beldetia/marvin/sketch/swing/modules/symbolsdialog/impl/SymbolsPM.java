/*
 * Keeps a CharacterModel in step, in both directions, with a set of Swing models: font and subset
 * combos, a 16-column character table, a one-row table of recent symbols, the row and column
 * selections of both tables, and a hex code document. A user change reaches a handler, which calls
 * one of the *Changed methods or insert. That method writes the change into CharacterModel, then
 * calls updateSwingModels to copy the model's state back into every Swing model. The shared
 * updating flag is set during that copy, so the events it fires return early instead of writing
 * back into the model again.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

final class SymbolsPM {
    /**
     * Column count of both tables; the recent list is cut to this many symbols so it fits in one
     * row.
     */
    private static final int COLUMN_COUNT = 16;

    private final CharacterModel model;

    // Swing models.
    private Document characterCode;
    private ComboBoxModel fonts;
    private DefaultComboBoxModel subsets;
    private CharacterMapAdapter characters;
    private SymbolListAdapter lruSymbols;
    private ListSelectionModel rowSelection;
    private ListSelectionModel columnSelection;
    private ListSelectionModel lruColumnSelection;
    private ListSelectionModel lruRowSelection;
    private Action insertAction;
    private DoubleClickHandler doubleClickHandler;
    private InputVerifier verifier;
    private InputVerifier lruVerifier;

    // Guard for disabling update storms.
    private boolean updating;

    /**
     * The Swing models are built and synchronized here, so every getter returns a ready model once
     * construction ends.
     */
    SymbolsPM(CharacterModel model) {
        this.model = model;

        initSwingModels();
    }

    private void initSwingModels() {
        String[] fontFamilyNames = getFontFamilyNames();

        fonts = new DefaultComboBoxModel<String>(fontFamilyNames);
        subsets = new DefaultComboBoxModel();
        // Starts with a placeholder map; the initial sync below replaces it with the model's map.
        characters = new CharacterMapAdapter(new CharacterMap(null));
        lruSymbols = new SymbolListAdapter();
        rowSelection = createSelection();
        rowSelection.addListSelectionListener(new ListSelectionHandler());
        columnSelection = createSelection();
        columnSelection.addListSelectionListener(new ListSelectionHandler());
        lruRowSelection = createSelection();
        lruRowSelection.addListSelectionListener(new LRUSelectionHandler());
        lruColumnSelection = createSelection();
        lruColumnSelection.addListSelectionListener(new LRUSelectionHandler());
        insertAction = new InsertAction();
        doubleClickHandler = new DoubleClickHandler();
        verifier = new Verifier();
        lruVerifier = new LRUVerifier();
        // These listeners are added before the initial sync, so that sync relies on the updating
        // flag to keep them from writing back into the model.
        subsets.addListDataListener(new SectionChangeHandler());
        fonts.addListDataListener(new FontChangeHandler());
        characterCode = new PlainDocument();
        characterCode.addDocumentListener(new DocumentHandler());

        // Passes true so the font selection, the subset list and the character map are loaded from
        // the model, not only the selections.
        updateSwingModels(true);
    }

    private void updateSwingModels() {
        updateSwingModels(false);
    }

    /**
     * Synchronizes the Swing models with the character model.
     *
     * @param fontChanged whether the font (and so the character map) has changed
     */
    private void updateSwingModels(boolean fontChanged) {
        // Every setter below fires Swing events that reach the handlers. While this is true the
        // *Changed methods return at once, and the finally block clears it even if a step throws.
        updating = true;

        try {
            if (fontChanged) {
                fonts.setSelectedItem(model.getFontFamily());
                // The subset list is rebuilt from the new map's supported blocks, since they
                // depend on the font.
                subsets.removeAllElements();

                for (Character.UnicodeBlock block : model.getMap().getSupportedBlocks()) {
                    subsets.addElement(block);
                }

                characters.setMap(model.getMap());
            }

            subsets.setSelectedItem(model.getBlock());

            // The recent selection is computed first. If the model's symbol is in the recent list,
            // the list stays as it is; only when the symbol is not there is the list reloaded from
            // the model and the selection computed again.
            updateLRUSelection();

            if (!hasLRUSelection()) {
                updateLRUSymbols();
            }

            updateSelection();
            updateCharacterCodeIfNeeded();
            // Insertion needs a selected symbol.
            insertAction.setEnabled(hasSelectedSymbol());
        } finally {
            updating = false;
        }
    }

    private void updateLRUSymbols() {
        lruSymbols.setSymbols(model.getSymbols());
        updateLRUSelection();
    }

    private void updateSelection() {
        updateSelection(rowSelection, columnSelection, characters, model.getCharacterIndex());
    }

    private void updateLRUSelection() {
        updateSelection(lruRowSelection, lruColumnSelection, lruSymbols, lruSymbols.indexOf(model.getSymbol()));
    }

    /**
     * Marking both models as adjusting lets the handlers, which skip adjusting events, see the row
     * and column change as one update rather than reacting to the row alone. The adapter turns the
     * flat index into a row and a column.
     */
    private void updateSelection(ListSelectionModel rowModel, ListSelectionModel columnModel, AbstractTableAdapter adapter, int index) {
        rowModel.setValueIsAdjusting(true);
        columnModel.setValueIsAdjusting(true);
        updateIfNeeded(rowModel, adapter.toModelRow(index));
        updateIfNeeded(columnModel, adapter.toModelColumn(index));
        rowModel.setValueIsAdjusting(false);
        columnModel.setValueIsAdjusting(false);
    }

    /**
     *
     * @return <code>true</code> if model has selected symbol.
     */
    private boolean hasSelectedSymbol() {
        return model.getSymbol() != null;
    }

    private boolean hasLRUSelection() {
        return hasSelection(lruRowSelection, lruColumnSelection);
    }

    /**
     * A table cell counts as selected only when both its row and its column are selected.
     */
    private static boolean hasSelection(ListSelectionModel rowSelection, ListSelectionModel columnSelection) {
        return !rowSelection.isSelectionEmpty() && !columnSelection.isSelectionEmpty();
    }

    /**
     * Replaces the whole text with the selected symbol's hex code, or empties it. Outside a sync,
     * each of the two document edits reaches infoChanged; the empty text left by the removal does
     * not parse, so only the inserted code is applied.
     */
    public void updateCharacterCode() {
        update(characterCode, getCharacterCodeString());
    }

    /**
     * Updates selection to given <code>index</code>, or clears it if the index is -1.
     */
    private void updateIfNeeded(ListSelectionModel selection, int index) {
        // Returns when asked to clear an already empty selection, or when the index is already the
        // single selected one, so no redundant selection events are fired; && binds tighter than
        // ||.
        if (index == -1 && selection.isSelectionEmpty() ||
            selection.isSelectedIndex(index)) {
            return;
        }

        if (index != -1) {
            selection.setSelectionInterval(index, index);
        } else {
            selection.clearSelection();
        }
    }

    /**
     * Leaves the text alone while it parses, as hexadecimal, to the selected character, so input
     * such as "41" for character 65 is not rewritten while the user edits. Text that does not
     * parse, or that gives a different code, is replaced.
     */
    private void updateCharacterCodeIfNeeded() {
        try {
            int code = Integer.parseInt(getText(characterCode), 16);

            if (hasSelectedSymbol() && model.getSymbol().getCharacter() == code) {
                return;
            }
        } catch (NumberFormatException e) {
        }

        updateCharacterCode();
    }

    /**
     * A BadLocationException is swallowed, leaving whatever text the document then holds.
     */
    private void update(Document document, String text) {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
        }
    }

    public ComboBoxModel getFonts() {
        return fonts;
    }

    public ComboBoxModel getSubsets() {
        return subsets;
    }

    public TableModel getCharacters() {
        return characters;
    }

    /**
     *
     * @return lruSymbols
     */
    public TableModel getLRUSymbols() {
        return lruSymbols;
    }

    /**
     * Copies the model's symbols at call time, so the returned list does not follow later changes.
     * Only the first COLUMN_COUNT entries are reachable, matching the recent table.
     */
    public ListModel getLRUList() {
        final List<Symbol> symbols = new ArrayList<Symbol>(model.getSymbols());

        return new AbstractListModel() {
            public int getSize() {
                // Reports the copied list's size, capped at COLUMN_COUNT.
                return Math.min(symbols.size(), COLUMN_COUNT);
            }

            public Object getElementAt(int index) {
                return symbols.get(index);
            }
        };
    }

    /**
     *
     * @return lruColumnSelection
     */
    public ListSelectionModel getLRUColumnSelection() {
        return lruColumnSelection;
    }

    /**
     *
     * @return lruRowSelection
     */
    public ListSelectionModel getLRURowSelection() {
        return lruRowSelection;
    }

    /**
     *
     * @return columnSelection
     */
    public ListSelectionModel getColumnSelection() {
        return columnSelection;
    }

    /**
     *
     * @return rowSelection
     */
    public ListSelectionModel getRowSelection() {
        return rowSelection;
    }

    public MouseListener getDoubleClickHandler() {
        return doubleClickHandler;
    }

    /**
     *
     * @return verifier
     */
    public InputVerifier getCharacterCodeVerifier() {
        return verifier;
    }

    /**
     *
     * @return lruVerifier
     */
    public InputVerifier getLRUVerifier() {
        return lruVerifier;
    }

    /**
     *
     * @return insertAction
     */
    public Action getInsertAction() {
        return insertAction;
    }

    /**
     *
     * @return characterCode
     */
    public Document getCharacterCode() {
        return characterCode;
    }

    /**
     * Sets model fonts
     *
     */
    private void fontChanged() {
        // A font change needs the full resync with true, since the character map and its blocks
        // depend on the font.
        if (updating) {
            return;
        }

        model.setFont((String) fonts.getSelectedItem());
        updateSwingModels(true);
    }

    /**
     * Initiates symbol insertion
     *
     */
    private void insert() {
        // Not guarded by updating. After the insert, the resync may reload the recent list, which
        // happens when no recent symbol is selected.
        model.insert();
        updateSwingModels(false);
    }

    /**
     * Updates selected symbol by code
     *
     */
    private void infoChanged() {
        if (updating) {
            return;
        }

        try {
            // The text is read as hexadecimal, so "3b1" gives 945, and it is applied only if the
            // current map contains that code. Partly typed or unknown codes leave the model
            // unchanged.
            int code = Integer.parseInt(getText(characterCode), 16);

            if (model.getMap().indexOf(code) != -1) {
                model.setCharacter(code);
                updateSwingModels();
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Updates symbol model according to LRU row selection
     *
     */
    private void lruSelectionChanged() {
        if (updating) {
            return;
        }

        // The recent table has a single row, so row 0 and the selected column pick the symbol; an
        // empty column selection clears the model's symbol.
        Symbol newValue = lruColumnSelection.isSelectionEmpty() ? null
                                                                : (Symbol) lruSymbols.getValueAt(0,
                    lruColumnSelection.getMinSelectionIndex());
        model.setSymbol(newValue);

        updateSwingModels();
    }

    /**
     * Updates symbol model according to row selection
     *
     */
    private void selectionChanged() {
        if (updating) {
            return;
        }

        Symbol newValue = null;

        // Both selections are single-selection, so each minimum index is the selected row or
        // column.
        if (!rowSelection.isSelectionEmpty() &&
                !columnSelection.isSelectionEmpty()) {
            newValue = (Symbol) characters.getValueAt(rowSelection.getMinSelectionIndex(),
                    columnSelection.getMinSelectionIndex());
        }

        model.setSymbol(newValue);

        updateSwingModels();
    }

    /**
     * Sets the unicode subset
     *
     */
    private void sectionChanged() {
        if (updating) {
            return;
        }

        // The font is unchanged, so a resync without the font step is enough.
        model.setBlock((Character.UnicodeBlock) subsets.getSelectedItem());

        updateSwingModels();
    }

    /**
     * With no selected symbol the text is empty, which leaves the code field blank.
     */
    private String getCharacterCodeString() {
        return hasSelectedSymbol() ? Symbol.toHexString(
                model.getSymbol().getCharacter())
                                   : "";
    }

    private DefaultListSelectionModel createSelection() {
        DefaultListSelectionModel result = new DefaultListSelectionModel();

        // Single selection makes getMinSelectionIndex the one selected index, which the change
        // handlers rely on.
        result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return result;
    }

    /**
     * Returns empty text on failure; empty text fails parseInt, so callers treat it as no code.
     */
    private static String getText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * Returns Array of font family names sorted
     *
     */
    private static String[] getFontFamilyNames() {
        String[] fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                                      .getAvailableFontFamilyNames();
        // Sorted in natural String order, so the font combo lists families alphabetically, with
        // uppercase before lowercase.
        Arrays.sort(fontFamilyNames);

        return fontFamilyNames;
    }

    /**
     * Exposes a CharacterMap as table cells of COLUMN_COUNT columns; a null map gives no cells.
     */
    private static final class CharacterMapAdapter extends AbstractTableAdapter {
        private CharacterMap map;

        CharacterMapAdapter(CharacterMap map) {
            // Uses COLUMN_COUNT columns, so index, row and column conversions
            // match the recent table.
            super(COLUMN_COUNT, Symbol.class);
            this.map = map;
        }

        protected int getListSize() {
            return (map != null) ? map.getCharacterCount() : 0;
        }

        protected Object get(int index) {
            // Each call builds a new Symbol from the map's font family and the character at the
            // flat index.
            return (map != null)
            ? new Symbol(map.getFont().getFamily(), map.getCharacter(index))
            : null;
        }

        /**
         * Set the char map to construct from.
         *
         * @param map the character map.
         */
        public void setMap(CharacterMap map) {
            this.map = map;
            // Tells attached tables to repaint all cells; the selection is set again by
            // updateSelection during the same sync.
            fireTableDataChanged();
        }
    }

    private static final class SymbolListAdapter extends AbstractTableAdapter {
        private List<Symbol> symbols = Collections.emptyList();

        SymbolListAdapter() {
            super(COLUMN_COUNT, Symbol.class);
        }

        /**
         * Sets the listed symbols, keeping at most one row of them.
         */
        public void setSymbols(Collection<Symbol> symbols) {
            // Copies the given collection so later changes to it do not reach the table, then
            // keeps a view of the first COLUMN_COUNT entries; for 20 symbols, indexes 0 to 15
            // remain.
            this.symbols = new ArrayList<Symbol>(symbols);

            if (this.symbols.size() > COLUMN_COUNT) {
                this.symbols = this.symbols.subList(0,
                                                    COLUMN_COUNT);
            }

            // A JTable clears its selection on a structure change, which is why updateLRUSymbols
            // selects again afterward.
            fireTableStructureChanged();
        }

        public int indexOf(Symbol o) {
            return symbols.indexOf(o);
        }

        protected Object get(int index) {
            return symbols.get(index);
        }

        protected int getListSize() {
            return symbols.size();
        }

        /**
         * Always one row, even with no symbols, so the recent table keeps its height.
         */
        public int getRowCount() {
            return 1;
        }
    }

    private class LRUSelectionHandler implements ListSelectionListener {
        LRUSelectionHandler() {
        }

        public void valueChanged(ListSelectionEvent e) {
            // Skips adjusting events, so the paired row and column change made by updateSelection
            // is handled only once.
            if (e.getValueIsAdjusting()) {
                return;
            }

            lruSelectionChanged();
        }
    }

    private class ListSelectionHandler implements ListSelectionListener {
        ListSelectionHandler() {
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }

            selectionChanged();
        }
    }

    private class SectionChangeHandler extends ListDataAdapter {
        SectionChangeHandler() {
        }

        public void contentsChanged(ListDataEvent e) {
            // Index -1 signals a change of the selected item.
            if (e.getIndex0() == -1) {
                sectionChanged();
            }
        }
    }

    private class InsertAction extends AbstractAction {
        InsertAction() {
            super("Insert");
            putValue(MNEMONIC_KEY, KeyEvent.VK_I);
        }

        public void actionPerformed(ActionEvent e) {
            insert();
        }
    }

    private class DoubleClickHandler extends MouseAdapter {
        DoubleClickHandler() {
        }

        public void mouseClicked(MouseEvent e) {
            // Only a left double-click inserts; other clicks are left to the table's own selection
            // handling.
            if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
                insert();
            }
        }
    }

    private class FontChangeHandler extends ListDataAdapter {
        FontChangeHandler() {
        }

        public void contentsChanged(ListDataEvent e) {
            // Index -1 signals a change of the selected item.
            if (e.getIndex0() == -1) {
                fontChanged();
            }
        }
    }

    private final class DocumentHandler implements DocumentListener {
        DocumentHandler() {
        }

        public void insertUpdate(DocumentEvent e) {
            infoChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            infoChanged();
        }

        /**
         * Attribute changes leave the text as it is, so nothing is parsed.
         */
        public void changedUpdate(DocumentEvent e) {
        }
    }

    private final class Verifier extends InputVerifier {
        Verifier() {
        }

        /**
         * Resets the character code text from the selected symbol.
         */
        public boolean shouldYieldFocus(JComponent input) {
            // When focus leaves the code field, its text is reset from the selected symbol,
            // discarding partial or unknown input; focus is always allowed to move.
            updateCharacterCode();

            return true;
        }

        public boolean verify(JComponent input) {
            return true;
        }
    }

    private final class LRUVerifier extends InputVerifier {
        LRUVerifier() {
        }

        public boolean shouldYieldFocus(JComponent input) {
            // When focus leaves the recent table with nothing selected there, the list is reloaded
            // from the model; focus is always allowed to move.
            if (!hasLRUSelection()) {
                updateLRUSymbols();
            }

            return true;
        }

        public boolean verify(JComponent input) {
            return false;
        }
    }
}
