package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.model.Item;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a list of items as a table: the first column is the item's visibility (editable), the
 * second the item itself.
 */
class ItemTableAdapter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private final ListModel<Item> list;

    ItemTableAdapter(ListModel<Item> list) {
        this.list = list;
        list.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                fireTableDataChanged();
            }
        });
    }

    @Override
    public int getRowCount() {
        return list.getSize();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Boolean.class : Item.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Item item = list.getElementAt(row);
        return column == 0 ? Boolean.valueOf(item.isVisible()) : item;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            list.getElementAt(row).setVisible(Boolean.TRUE.equals(value));
            fireTableCellUpdated(row, column);
        }
    }
}
