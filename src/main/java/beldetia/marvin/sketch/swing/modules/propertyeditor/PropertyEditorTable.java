package beldetia.marvin.sketch.swing.modules.propertyeditor;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A {@link javax.swing.JTable} subclass for editing properties, which takes the renderers and editors of its cells
 * from a {@link PresentationChooser}.
 *
 */
public abstract class PropertyEditorTable extends JTable {

    private final PresentationChooser presentationChooser;

    /**
     * Constructor.
     *
     * @param model A {@link javax.swing.table.TableModel} instance which manages the table data.
     * @param pc    A {@link PresentationChooser} instance which manages the renderer and editor for table cells.
     */
    protected PropertyEditorTable(TableModel model, PresentationChooser pc) {
        super(model);

        presentationChooser = pc;
    }
    
    abstract protected String getPropertyContextId(int row);

    /**
     * After an edit, a row whose key became empty is removed and a duplicate key is renamed. A
     * placeholder row is kept at the end for adding properties. The model must be a
     * DefaultTableModel, since rows are added and removed through it.
     */
    @Override
    public void editingStopped(ChangeEvent e) {
        // Read before super.editingStopped, which removes the editor and resets the editing row
        // and column.
        int row = getEditingRow();
        int col = getEditingColumn();

        super.editingStopped(e);
        // An empty key deletes its row unless it is the only row left.
        if (getRowCount() > 1 && (getValueAt(row, 0) == null || getValueAt(row, 0).toString().equals(""))) {
            ((DefaultTableModel) getModel()).removeRow(row);
        } else if (col == 0) {
            //Ensuring that unique property names were used
            String newKeyBase = getValueAt(row, col).toString();
            String newKey = newKeyBase;
            boolean match = true;
            int count = 1;
            // Appends a counter starting at 2 and rescans until no other row has the key. If
            // "name" and "name2" already exist, the new key becomes "name3".
            while (match) {
                match = false;
                for (int i = 0; i < getRowCount() && !match; i++) {
                    if (newKey.equals(getValueAt(i, 0)) && i != row) {
                        match = true;
                        count++;
                        newKey = newKeyBase + count;
                    }
                }
            }
            setValueAt(newKey, row, 0);
        }

        // A new empty placeholder row is appended whenever the last row has a key.
        if (getValueAt(getRowCount() - 1, 0) != null && !getValueAt(getRowCount() - 1, 0).toString().isEmpty()) {
            ((DefaultTableModel)getModel()).addRow(new Object[] {null, null});
        }
    }
    
    
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor editor = null;
        // Column 0 always uses the key editor; any other column uses the editor registered for
        // that row's context id.
        if (column == 0) {
            editor = presentationChooser.getPropertyKeyEditor();
        } else if (row + 1 != getRowCount()) {
            editor = presentationChooser.getPropertyValueEditor(getPropertyContextId(row));
        }
        return editor;
    }
    
        
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 0) {
            return presentationChooser.getPropertyKeyRenderer();
        } else {
            return presentationChooser.getPropertyValueRenderer(getPropertyContextId(row));
        }
    }

}
