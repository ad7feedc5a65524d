package beldetia.marvin.sketch.swing.modules.propertyeditor.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract base class for text based property editors. The primary purpose is to handle validity checking for
 * the property editors.
 */
public abstract class AbstractTextBasedPropertyEditor extends DefaultCellEditor implements TableCellRenderer, PropertyValidationSupport {
       
    private static final long serialVersionUID = -1838006656058398587L;
    
    private final TableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
    private final String toolTipText;
    
    /**
     * It will result no tool tip during rendering for the underlying cell.
     */
    protected AbstractTextBasedPropertyEditor() {
        this(null);
    }
    
    /**
     * @param toolTipText - the tool tip to be shown for the cell during rendering
     */
    protected AbstractTextBasedPropertyEditor(String toolTipText) {
        super(new JTextField());
        this.toolTipText = toolTipText;
    }

    @Override
    public boolean isValid() {
        Object value = getCellEditorValue();
        
        return isValid(value == null ? "" : value.toString());
    }
    
    /**
     * @param text - the input text to check
     * @return - true if the text is valid input for this property editor
     */
    protected abstract boolean isValid(String text);
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        JLabel label = (JLabel)defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setToolTipText(toolTipText);
        
        // This cast requires the cell value to be a String or null; any other type throws
        // ClassCastException here.
        if (!isValid((String)value)) {
            label.setBackground(Color.PINK);
        } else {
            // Valid cells keep the selection color when selected and are white otherwise, so the
            // pink marking is cleared when a cell becomes valid.
            label.setBackground(isSelected ? table.getSelectionBackground() : Color.WHITE);
        }
        
        return label;
    }

}
