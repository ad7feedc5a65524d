/*
 * Lets a table cell holding a Molecule be edited in an embedded view pane. When editing begins,
 * the pane takes colours and a border from the table and the look-and-feel, and the cell's
 * molecule goes into slot 0. When editing stops, the table reads the value back from that same
 * slot.
 */
package beldetia.marvin.beans;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor to use MViewPane inside JTable.
 *
 */
@PublicApi
public class MViewEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1549621132660875966L;

    /**
     * A single pane is reused for every cell this editor handles, so it keeps the previous cell's
     * molecule and styling until the next edit overwrites them.
     */
    private final MViewPane editorComponent = new MViewPane();

    public MViewPane getEditorComponent() {
        return editorComponent;
    }

    public int getEditable() {
        return getEditorComponent().getEditable();
    }

    public void setEditable(final int editable) {
        getEditorComponent().setEditable(editable);
    }

    @Override
    public Object getCellEditorValue() {
        // Reads slot 0, the only slot getTableCellEditorComponent fills, so the table gets back
        // the molecule as edited in the pane.
        return getEditorComponent().getM(0);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value,
                                                 final boolean isSelected,
                                                 final int row, final int column) {

        MViewPane mviewPane = getEditorComponent();
        setBackgroundColor(table, mviewPane, isSelected, row, column);
        setBorder(table, mviewPane, isSelected, row, column);

        // A cell value that is not a Molecule throws ClassCastException here.
        mviewPane.setM(0, (Molecule) value);

        return editorComponent;
    }

    /**
     * Colours here do not vary with selection, row or column. The method is protected so
     * subclasses can override it to change colours per cell.
     */
    protected void setBackgroundColor(final JTable table, final MViewPane mviewPane,
                                      final boolean isSelected,
                                      final int row, final int column) {

        // The molecule drawing area uses the table's selection background. The component's own
        // foreground and background come from the look-and-feel focus-cell keys.
        mviewPane.setMolbg(table.getSelectionBackground());
        mviewPane.setForeground(UIManager.getColor("Table.focusCellForeground"));
        mviewPane.setBackground(UIManager.getColor("Table.focusCellBackground"));
    }

    protected void setBorder(final JTable table, final MViewPane mviewPane,
                             final boolean isSelected,
                             final int row, final int column) {

        mviewPane.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    }
}
