package beldetia.marvin.view.swing.modules;

import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.fieldaccess.MFieldAccessor;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the records as the rows of a table. The specification after
 * <code>SpreadsheetView:</code> lists the columns, separated by commas: <code>#</code> the
 * record number, <code>M</code> the structure, <code>T:field</code> the text of a field,
 * <code>M:field</code> the structure; <code>|</code> marks the end of the fixed columns.
 * Backslashes escape commas and colons in field names. The fixed columns stay in place while the
 * others scroll sideways ({@link SplittedTable}); structures are drawn by a
 * {@link MoleculeCellRenderer}.
 */
public class SpreadsheetView extends ViewHandler {

    private final List<String> columnTypes = new ArrayList<>();
    private final List<String> columnFields = new ArrayList<>();
    private final Model model = new Model();
    private final SplittedTable table;
    private final MoleculeCellRenderer molRenderer;
    private final JScrollPane scrollPane;
    private final int visibleRows;

    private final class Model extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return getNumRecords();
        }

        @Override
        public int getColumnCount() {
            return columnTypes.size();
        }

        @Override
        public String getColumnName(int col) {
            String f = columnFields.get(col);
            return f != null ? f : "#".equals(columnTypes.get(col)) ? "#" : "Structure";
        }

        @Override
        public Object getValueAt(int row, int col) {
            String type = columnTypes.get(col);
            if ("#".equals(type)) {
                return String.valueOf(getStorage().getOffset() + row + 1);
            }
            MDocument doc = getDocument(row);
            if ("M".equals(type)) {
                return doc;
            }
            return fieldText(doc, columnFields.get(col));
        }
    }

    private String fieldText(MDocument doc, String field) {
        if (doc == null) {
            return "";
        }
        MFieldAccessor fa = getStorage().getFieldAccessor();
        String v = fa != null ? fa.getFieldValue(doc, field)
                : doc.getPrimaryMolecule() != null ? MPropHandler.getPropertyString(doc.getPrimaryMolecule(), field)
                : null;
        return v != null ? v : "";
    }

    /**
     * Reads the texts of the text columns of a record, loading the record if it is not loaded yet
     * (the find dialog searches these).
     */
    @Override
    public String[] readTextFieldValues(int irec, String[] values) {
        if (irec < 0 || irec >= getNumRecords()) {
            return null;
        }
        MDocument doc;
        try {
            doc = getStorage().getMainDoc(irec);
        } catch (MDocStorage.RecordUnavailableException | java.io.IOException e) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < columnTypes.size(); i++) {
            if ("T".equals(columnTypes.get(i))) {
                texts.add(fieldText(doc, columnFields.get(i)));
            }
        }
        return texts.toArray(new String[0]);
    }

    /**
     * @param vpan the panel
     * @param ds the storage of the records
     * @param sch the scheduler of the record accesses
     * @param spec the column specification (after the colon)
     * @param rowHeight the height of the rows
     * @param columnWidth the width of the columns
     * @param visibleRows the number of rows shown
     */
    public SpreadsheetView(ViewPanel vpan, MDocStorage ds, SequentialScheduler sch, String spec, int rowHeight,
            int columnWidth, int visibleRows) {
        super(vpan, ds, sch, new SpreadsheetCellFiller(vpan));
        this.visibleRows = Math.max(visibleRows, 1);
        List<Integer> splits = new ArrayList<>();
        for (String c : split(spec, ',', true)) {
            if (c.equals("|")) {
                if (!columnTypes.isEmpty()) {
                    splits.add(columnTypes.size());
                }
                continue;
            }
            if (c.isEmpty()) {
                continue;
            }
            List<String> tf = split(c, ':', false);
            columnTypes.add(tf.get(0));
            columnFields.add(tf.size() > 1 ? tf.get(1) : null);
        }
        table = new SplittedTable(model, splits.stream().mapToInt(Integer::intValue).toArray());
        table.setRowHeight(Math.max(rowHeight, 16));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        molRenderer = new MoleculeCellRenderer(vpan, table);
        for (int i = 0; i < columnTypes.size(); i++) {
            table.setDefaultColumnWidth(i, "#".equals(columnTypes.get(i)) ? 40 : columnWidth);
            if ("M".equals(columnTypes.get(i))) {
                int part = table.getPartIndex(i);
                table.getPart(part).getColumnModel().getColumn(i - table.getStartColumn(part))
                        .setCellRenderer(molRenderer);
            }
        }
        // a row pressed selects its record, the one Save Selected, copy and the sketcher take
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                int row = ((JTable) e.getSource()).rowAtPoint(e.getPoint());
                if (row >= 0) {
                    vpan.setSelectedCellIndex(row);
                }
            }
        });
        scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table.getLastTable());
        scrollPane.getViewport().addChangeListener(e -> {
            int top = table.getTopRow();
            if (top >= 0 && top != super.getTopLeft()) {
                super.setTopLeft(top);
            }
        });
    }

    /**
     * Splits at the separator, skipping escaped ones; the backslashes that escape are kept for a
     * later split when keepEscapes is set, else dropped.
     */
    private static List<String> split(String s, char sep, boolean keepEscapes) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                if (keepEscapes) {
                    sb.append(c);
                }
                sb.append(s.charAt(++i));
            } else if (c == sep) {
                out.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        out.add(sb.toString());
        return out;
    }

    /**
     * Gives the molecule cell a canvas of its own, which the renderer draws it with from then on.
     */
    @Override
    public void addCellEditorToColumn(int icell) {
        if (molRenderer.getAnimatedCanvas(icell) == null) {
            molRenderer.setAnimated(icell, true);
        }
    }

    /**
     * @return the canvas of the molecule cell showing its record, or null if the record is not
     *         loaded
     */
    public ViewCanvas getCanvas(int icell) {
        MDocument doc = getDocument(icell);
        if (doc == null) {
            return null;
        }
        addCellEditorToColumn(icell);
        ViewCanvas canvas = molRenderer.getAnimatedCanvas(icell);
        canvas.setDocument(doc, getMolPainter(icell), icell);
        return canvas;
    }

    @Override
    public JComponent getComponent() {
        return table.getJComponent();
    }

    @Override
    public int getColumnCount() {
        return columnTypes.size();
    }

    @Override
    public int getNumRecordsInARow() {
        return 1;
    }

    @Override
    public int getVisibleRows() {
        return visibleRows;
    }

    @Override
    public int molCellIndexFromCellIndex(int icell) {
        return icell / Math.max(columnTypes.size(), 1);
    }

    @Override
    public int recordIndexFromCellIndex(int icell) {
        return molCellIndexFromCellIndex(icell);
    }

    @Override
    protected void refreshCells() {
        model.fireTableDataChanged();
    }

    @Override
    protected void updateScrollBar() {
        model.fireTableDataChanged();
    }

    @Override
    public void setTopLeft(int icell) {
        super.setTopLeft(molCellIndexFromCellIndex(icell));
        int irec = super.getTopLeft();
        if (irec >= 0 && irec < table.getRowCount()) {
            Rectangle r = table.getLastTable().getCellRect(irec, 0, true);
            scrollPane.getViewport().setViewPosition(new java.awt.Point(scrollPane.getViewport().getViewPosition().x, r.y));
        }
    }

    /**
     * @return the first cell of the top row; the cells of a row are its columns
     */
    @Override
    public int getTopLeft() {
        return super.getTopLeft() * Math.max(columnTypes.size(), 1);
    }

    @Override
    public int getScrollBarRowIncrement() {
        return table.getRowHeight();
    }

    @Override
    public void setScrollBarsValue(int h, int v) {
        scrollPane.getHorizontalScrollBar().setValue(h);
        scrollPane.getVerticalScrollBar().setValue(v);
    }

    /**
     * @return the table
     */
    public Component getTable() {
        return table.getJComponent();
    }
}
