package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.editors;

import beldetia.marvin.sketch.swing.modules.propertyeditor.editors.PropertyValidationSupport;
import beldetia.struc.MProp;
import beldetia.struc.prop.MIntegerProp;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Edits and shows a molecule property holding an integer, typed as text.
 */
public class MIntegerPropEditor extends DefaultCellEditor implements TableCellRenderer, PropertyValidationSupport {

    private static final long serialVersionUID = 1L;

    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

    public MIntegerPropEditor() {
        super(new JTextField());
    }

    private static String text(Object value) {
        return value instanceof MProp ? String.valueOf(((MProp) value).getPropValue()) : value == null ? "" : value.toString();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, text(value), isSelected, row, column);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        return renderer.getTableCellRendererComponent(table, text(value), isSelected, hasFocus, row, column);
    }

    /**
     * @return the typed text as a property, or null if the text is not valid
     */
    @Override
    public Object getCellEditorValue() {
        try {
            return new MIntegerProp(String.valueOf(super.getCellEditorValue()).trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean isValid() {
        return getCellEditorValue() != null;
    }
}
