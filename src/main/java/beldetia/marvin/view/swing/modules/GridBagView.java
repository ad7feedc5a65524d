package beldetia.marvin.view.swing.modules;

import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;

/**
 * Shows the records in a grid of cells. Each cell is laid out by the <code>layout</code>
 * parameter: after the number of components and a 1, one group per component of
 * <code>type:gridy:gridx:gridheight:gridwidth:anchor:fill:weightx:weighty</code>, the type being
 * <code>L</code> (label), <code>M</code> (molecule) or <code>T</code> (text slot). The
 * <code>param</code> parameter gives per component <code>L:fontsize[b]</code>,
 * <code>M:width:height</code> or <code>T:fontsize:...</code>. A vertical scroll bar moves by
 * rows.
 */
public class GridBagView extends ViewHandler {

    private final int cols;
    private final int visibleCols;
    private final int visibleRows;
    private final List<String[]> layout = new ArrayList<>();
    private final List<String[]> params = new ArrayList<>();
    private final int textCount;
    private final JPanel component = new JPanel(new BorderLayout());
    private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
    private final Cell[] cells;
    private boolean adjusting;

    /** The components of one visible cell. */
    private final class Cell {
        final JPanel panel = new JPanel(new GridBagLayout());
        JLabel label;
        ViewCanvas canvas;
        final List<JTextArea> texts = new ArrayList<>();
        int irec = -1;
    }

    /**
     * @param vpan the panel
     * @param ds the storage of the records
     * @param sch the scheduler of the record accesses
     * @param cols the number of cells in a row
     * @param visibleCols the number of columns shown
     * @param visibleRows the number of rows shown
     * @param layoutSpec the <code>layout</code> parameter, or null for a molecule and a label
     * @param paramSpec the <code>param</code> parameter, or null
     */
    public GridBagView(ViewPanel vpan, MDocStorage ds, SequentialScheduler sch, int cols, int visibleCols,
            int visibleRows, String layoutSpec, String paramSpec) {
        super(vpan, ds, sch, new GridBagCellFiller(vpan));
        this.cols = Math.max(cols, 1);
        this.visibleCols = Math.max(Math.min(visibleCols, this.cols), 1);
        this.visibleRows = Math.max(visibleRows, 1);
        parseLayout(layoutSpec != null ? layoutSpec : ":2:1:M:1:0:1:1:c:b:1:1:L:0:0:1:1:c:n:0:1");
        parseParams(paramSpec != null ? paramSpec : ":M:200:200:L:10");
        int nt = 0;
        for (String[] c : layout) {
            if ("T".equals(c[0])) {
                nt++;
            }
        }
        textCount = nt;
        JPanel grid = new JPanel(new GridLayout(this.visibleRows, this.visibleCols, 1, 1));
        grid.setBackground(Color.gray);
        cells = new Cell[this.visibleRows * this.visibleCols];
        for (int k = 0; k < cells.length; k++) {
            cells[k] = createCell(k);
            grid.add(cells[k].panel);
        }
        component.add(grid, BorderLayout.CENTER);
        component.add(scrollBar, BorderLayout.EAST);
        scrollBar.addAdjustmentListener(e -> {
            if (!adjusting) {
                setTopLeft(scrollBar.getValue() * getNumRecordsInARow());
            }
        });
        updateScrollBar();
    }

    private void parseLayout(String spec) {
        String[] t = spec.split(":");
        // t[0] is empty, t[1] the component count, t[2] a 1
        for (int i = 3; i + 8 < t.length; i += 9) {
            String[] c = new String[9];
            System.arraycopy(t, i, c, 0, 9);
            layout.add(c);
        }
    }

    private void parseParams(String spec) {
        String[] t = spec.split(":");
        List<String> cur = null;
        for (int i = 1; i < t.length; i++) {
            if (t[i].equals("L") || t[i].equals("M") || t[i].equals("T")) {
                if (cur != null) {
                    params.add(cur.toArray(new String[0]));
                }
                cur = new ArrayList<>();
            }
            if (cur != null) {
                cur.add(t[i]);
            }
        }
        if (cur != null) {
            params.add(cur.toArray(new String[0]));
        }
    }

    private String[] paramOf(String type, int nth) {
        int n = 0;
        for (String[] p : params) {
            if (p[0].equals(type) && n++ == nth) {
                return p;
            }
        }
        return new String[] {type};
    }

    private static int intAt(String[] a, int i, int def) {
        if (i < a.length) {
            try {
                return Integer.parseInt(a[i].replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    private Cell createCell(int k) {
        Cell cell = new Cell();
        cell.panel.setBackground(viewPanel.getMolbg());
        cell.panel.setBorder(BorderFactory.createEmptyBorder());
        int nl = 0;
        int nm = 0;
        int nt = 0;
        for (String[] c : layout) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = intAt(c, 1, 0);
            gbc.gridx = intAt(c, 2, 0);
            gbc.gridheight = intAt(c, 3, 1);
            gbc.gridwidth = intAt(c, 4, 1);
            gbc.anchor = anchor(c[5]);
            gbc.fill = fill(c[6]);
            gbc.weightx = intAt(c, 7, 0);
            gbc.weighty = intAt(c, 8, 0);
            JComponent comp;
            if ("L".equals(c[0])) {
                String[] p = paramOf("L", nl++);
                cell.label = new JLabel("", JLabel.CENTER);
                cell.label.setFont(new Font(Font.SANS_SERIF, p.length > 1 && p[1].endsWith("b") ? Font.BOLD
                        : Font.PLAIN, intAt(p, 1, 10)));
                comp = cell.label;
            } else if ("M".equals(c[0])) {
                String[] p = paramOf("M", nm++);
                cell.canvas = new ViewCanvas(viewPanel);
                cell.canvas.setPreferredSize(new Dimension(intAt(p, 1, 200), intAt(p, 2, 200)));
                MouseAdapter drag = new MouseAdapter() {
                    private java.awt.Point last;

                    @Override
                    public void mousePressed(MouseEvent e) {
                        last = e.getPoint();
                    }

                    @Override
                    public void mouseDragged(MouseEvent e) {
                        if (last != null && cell.irec >= 0 && viewPanel.isDragToSpin()) {
                            viewPanel.rotateCell(cell.irec, e.getX() - last.x, e.getY() - last.y);
                        }
                        last = e.getPoint();
                    }
                };
                cell.canvas.addMouseListener(drag);
                cell.canvas.addMouseMotionListener(drag);
                cell.canvas.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        if (cell.irec >= 0) {
                            viewPanel.setSelectedCellIndex(cell.irec);
                        }
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (cell.irec >= 0 && e.getClickCount() == 2 && viewPanel.getEditable() == 1) {
                            viewPanel.doMsketch();
                        }
                    }
                });
                comp = cell.canvas;
            } else {
                String[] p = paramOf("T", nt++);
                JTextArea ta = new JTextArea();
                ta.setEditable(false);
                ta.setOpaque(false);
                ta.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, intAt(p, 1, 10)));
                cell.texts.add(ta);
                comp = ta;
            }
            cell.panel.add(comp, gbc);
        }
        return cell;
    }

    private static int anchor(String s) {
        return switch (s) {
            case "n" -> GridBagConstraints.NORTH;
            case "nw" -> GridBagConstraints.NORTHWEST;
            case "ne" -> GridBagConstraints.NORTHEAST;
            case "s" -> GridBagConstraints.SOUTH;
            case "sw" -> GridBagConstraints.SOUTHWEST;
            case "se" -> GridBagConstraints.SOUTHEAST;
            case "w" -> GridBagConstraints.WEST;
            case "e" -> GridBagConstraints.EAST;
            default -> GridBagConstraints.CENTER;
        };
    }

    private static int fill(String s) {
        return switch (s) {
            case "h" -> GridBagConstraints.HORIZONTAL;
            case "v" -> GridBagConstraints.VERTICAL;
            case "b" -> GridBagConstraints.BOTH;
            default -> GridBagConstraints.NONE;
        };
    }

    @Override
    protected int getTextCount() {
        return textCount;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public int getColumnCount() {
        return cols;
    }

    @Override
    public int getNumRecordsInARow() {
        return cols;
    }

    @Override
    public int getVisibleRows() {
        return visibleRows;
    }

    /**
     * @return the number of columns shown
     */
    public int getVisibleCols() {
        return visibleCols;
    }

    /**
     * @param k the index of a visible cell
     * @return the canvas of the cell, or null
     */
    public ViewCanvas getVisibleCanvas(int k) {
        return k >= 0 && k < cells.length ? cells[k].canvas : null;
    }

    /**
     * @param irec a record index
     * @return the canvas that shows the record, or null if it is not visible
     */
    public ViewCanvas getCanvasOfRecord(int irec) {
        for (Cell c : cells) {
            if (c.irec == irec) {
                return c.canvas;
            }
        }
        return null;
    }

    @Override
    protected void refreshCells() {
        int top = getTopLeft();
        int n = getNumRecords();
        for (int r = 0; r < visibleRows; r++) {
            for (int c = 0; c < visibleCols; c++) {
                Cell cell = cells[r * visibleCols + c];
                int irec = top + r * cols + c;
                boolean present = irec < n;
                cell.irec = present ? irec : -1;
                if (cell.canvas != null) {
                    cell.canvas.initCellRendering();
                    if (present) {
                        cell.canvas.setCenter(getMolCenter(irec));
                        cell.canvas.setDocument(getDocument(irec), getMolPainter(irec), irec);
                    } else {
                        cell.canvas.setDocument(null, null, -1);
                    }
                    cell.canvas.setBorder(present && irec == viewPanel.getSelectedCellIndex()
                            ? BorderFactory.createLineBorder(Color.blue) : null);
                }
                if (cell.label != null) {
                    String l = present ? getL(irec) : null;
                    cell.label.setText(l != null ? l : "");
                }
                for (int t = 0; t < cell.texts.size(); t++) {
                    String s = present ? getT(irec * textCount + t) : null;
                    cell.texts.get(t).setText(s != null ? s : "");
                }
                cell.panel.setBackground(viewPanel.getMolbg());
            }
        }
        component.repaint();
    }

    @Override
    protected void updateScrollBar() {
        int rows = rowCount();
        adjusting = true;
        try {
            scrollBar.setValues(getTopLeft() / cols, visibleRows, 0, Math.max(rows, visibleRows));
            scrollBar.setVisible(rows > visibleRows);
        } finally {
            adjusting = false;
        }
    }

    @Override
    public void setTopLeft(int irec) {
        super.setTopLeft(irec);
        updateScrollBar();
    }

    @Override
    public int getScrollBarRowIncrement() {
        return 1;
    }

    @Override
    public void setScrollBarsValue(int h, int v) {
        setTopLeft(v * cols);
    }

    /**
     * @return the scroll bar of the rows
     */
    public JScrollBar getScrollBar() {
        return scrollBar;
    }
}
