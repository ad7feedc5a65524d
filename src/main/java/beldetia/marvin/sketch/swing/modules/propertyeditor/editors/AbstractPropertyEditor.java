package beldetia.marvin.sketch.swing.modules.propertyeditor.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract class with common functionality for property cell editing within a table.
 */
public abstract class AbstractPropertyEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    
    private static final long serialVersionUID = -3865088547502027109L;
    /**
     * A single static renderer is shared by every editor instance and subclass.
     */
    protected static final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();    
    protected Object value = null;
    protected int row = -1;
    protected int rowHeight = -1;
    protected JTable table = null;
    protected JPanel container = null;

    
    @Override
    public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected, boolean hasFocus, int rownum, int colnum) {
        return renderer.getTableCellRendererComponent(t, getUserFriendlyValue(v), isSelected, hasFocus, rownum, colnum);
    }

    @Override
    public Component getTableCellEditorComponent(JTable t, Object v, boolean isSelected, int rownum, int colnum) {
        value = v;
        rowHeight = t.getRowHeight(rownum);
        row = rownum;
        table = t;
        // The subclass builds its component from the incoming value before it is placed in the
        // shared container.
        Component editor = getEditorComponent(v);  
        
        // the editor is hidden while it is added and shown later on the event dispatch thread
        editor.setVisible(false);
        // The container is reused across edits, so the previous editor must be removed first.
        getContainer().removeAll();
        getContainer().add(editor, BorderLayout.CENTER);
        
        SwingUtilities.invokeLater(() -> editor.setVisible(true));

        // The row is resized to fit the editor while editing; the original height is kept in
        // rowHeight so it can be put back.
        table.setRowHeight(row, editor.getPreferredSize().height);
        return getContainer();
    }
        
    /**
     * Lazily created panel that holds the editor component during cell editing.
     */
    protected JPanel getContainer() {
        if (container == null) {
            container = new JPanel(new BorderLayout());
            container.setOpaque(false);
        }
        
        return container;
    }
    
    @Override
    public Object getCellEditorValue() {
        return value;
    }
    
    /**
     * Returns the text shown by the renderer for the given value.
     */
    protected String getUserFriendlyValue(Object v) {
        return v == null ? ""  : v.toString();
    }
    
    /**
     * Hook method for extending class
     * @return - the component used for editing the given value
     */
    protected abstract Component getEditorComponent(Object value);
    
    @Override
    public void cancelCellEditing() {     
        table.setRowHeight(row, rowHeight);
        table.setRowHeight(row, getTableCellRendererComponent(table, value, true, true, row, 0).getPreferredSize().height);
        super.cancelCellEditing();
    }
    
    @Override
    public boolean stopCellEditing() {
        // Only the original height is restored here, with no resize to the renderer.
        table.setRowHeight(row, rowHeight);
        
        return super.stopCellEditing();
    }
    
    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            return ((MouseEvent)e).getClickCount() >= 1;
        }
        
        return true;
    }
}
