package beldetia.marvin.view.swing.modules;

import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * One part of a {@link SplittedTable}: a table whose columns keep their own default widths and
 * flags, and that scrolls its rows in the scroll pane it is given.
 */
public class ResizableTable extends JTable {

    private static final long serialVersionUID = 1L;

    private int defaultColumnWidth = 75;
    private int[] columnWidths = new int[0];
    private int[] columnFlags = new int[0];
    private JScrollPane scrollPane;

    /**
     * @param model the model of the part
     */
    public ResizableTable(TableModel model) {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    /**
     * Sets the width of every column that has no width of its own.
     */
    public void setDefaultColumnWidth(int w) {
        defaultColumnWidth = w;
        for (int i = 0; i < getColumnCount(); i++) {
            if (i >= columnWidths.length || columnWidths[i] <= 0) {
                applyWidth(i, w);
            }
        }
    }

    /**
     * Sets the width of one column.
     */
    public void setDefaultColumnWidth(int col, int w) {
        if (col >= columnWidths.length) {
            columnWidths = java.util.Arrays.copyOf(columnWidths, col + 1);
        }
        columnWidths[col] = w;
        applyWidth(col, w);
    }

    /**
     * @return the width of the column, its own or the default
     */
    public int getDefaultColumnWidth(int col) {
        return col < columnWidths.length && columnWidths[col] > 0 ? columnWidths[col] : defaultColumnWidth;
    }

    /**
     * Stores the flags of a column.
     */
    public void setColumnFlags(int col, int f) {
        if (col >= columnFlags.length) {
            columnFlags = java.util.Arrays.copyOf(columnFlags, col + 1);
        }
        columnFlags[col] = f;
    }

    /**
     * @return the flags of the column, 0 if none were set
     */
    public int getColumnFlags(int col) {
        return col < columnFlags.length ? columnFlags[col] : 0;
    }

    /**
     * @return one column of the default width: the horizontal scroll step
     */
    public int getPreferredHorizontalScrollUnitIncrement() {
        return defaultColumnWidth;
    }

    public void setJScrollPane(JScrollPane p) {
        scrollPane = p;
    }

    /**
     * Stops the editing in progress, dropping the edited value.
     */
    public void cancelEditing() {
        if (getCellEditor() != null) {
            getCellEditor().cancelCellEditing();
        }
    }

    /**
     * @return the first row shown in the scroll pane
     */
    public int getTopRow() {
        Rectangle r = getVisibleRect();
        int row = rowAtPoint(r.getLocation());
        return Math.max(row, 0);
    }

    /**
     * @return the last row shown in the scroll pane
     */
    public int getBottomRow() {
        Rectangle r = getVisibleRect();
        int row = rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
        return row < 0 ? getRowCount() - 1 : row;
    }

    /**
     * Scrolls the row to the top of the scroll pane.
     */
    public void setTopRow(int row) {
        if (scrollPane != null && row >= 0 && row < getRowCount()) {
            scrollPane.getViewport().setViewPosition(new java.awt.Point(getVisibleRect().x, getCellRect(row, 0, true).y));
        }
    }

    /**
     * Scrolls so that the row is the last one shown.
     */
    public void setBottomRow(int row) {
        if (scrollPane != null && row >= 0 && row < getRowCount()) {
            Rectangle c = getCellRect(row, 0, true);
            int h = scrollPane.getViewport().getExtentSize().height;
            scrollPane.getViewport().setViewPosition(new java.awt.Point(getVisibleRect().x, Math.max(0, c.y + c.height - h)));
        }
    }

    private void applyWidth(int col, int w) {
        if (col < getColumnModel().getColumnCount()) {
            TableColumn tc = getColumnModel().getColumn(col);
            tc.setPreferredWidth(w);
            tc.setWidth(w);
        }
    }
}
