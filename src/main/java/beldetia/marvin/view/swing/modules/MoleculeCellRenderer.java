/*
 * Renders molecule cells of a split Swing table. It reuses one shared ViewCanvas, or a per-cell
 * canvas registered for animation, and wraps it in a panel that draws grid lines. For each cell,
 * the table position is turned into a flat cell index using the split table's part start column.
 * The panel's view handler then maps that to a molecule cell index, which selects the canvas,
 * center and painter. A cell gets its own canvas only after setAnimated(icell, true); all other
 * cells share one canvas that is reconfigured on every call.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MoleculeCellRenderer implements TableCellRenderer {
	private final ViewPanel     viewPanel;
	private final SplittedTable splittedTable;
	/**
	 * Shared by every cell without an animated canvas, so each render call must reset and refill
	 * it before the returned component is painted.
	 */
	private final ViewCanvas     defaultCanvas; 
	/**
	 * Keyed by molecule cell index (the value from molCellIndexFromCellIndex), not by table row or
	 * column.
	 */
	private final Map<Integer,ViewCanvas> animatedCanvases;
	
	
	/**
	 * Creates a MoleculeCellRenderer object
	 * @param panel A ViewPanel object
	 * @param table A SplittedTable object
	 */
	public MoleculeCellRenderer(ViewPanel panel, SplittedTable table) {
		defaultCanvas   = new ViewCanvas(panel);
		viewPanel       = panel;
		splittedTable   = table;
		animatedCanvases = new HashMap<Integer, ViewCanvas>();
	}

	/**
	 * Passing false removes the cell's canvas if there is one. Passing true puts a new canvas with
	 * no document, painted by a new MolPainter built from viewPanel.painterCommon, replacing any
	 * canvas already stored for that index.
	 */
	public void setAnimated(int icell, boolean show) {
		if (animatedCanvases.containsKey(icell) && !show) {
			animatedCanvases.remove(icell);
		}
		if (show) {
			ViewCanvas animated = new ViewCanvas(viewPanel);
			animated.setDocument(null, new MolPainter(viewPanel.painterCommon), icell);
			animatedCanvases.put(icell, animated);
		}
	}
	
	/**
	 * Returns null when no animated canvas is registered for the index, which update treats as
	 * "use the default canvas".
	 */
	public ViewCanvas getAnimatedCanvas(int icell) {
		return animatedCanvases.get(icell);
	};
	
	JComponent update(final JTable table, Object value, 
			          int rowIndex, int colIndex, boolean focused) {
		int col = colIndex;
		int part = splittedTable.getPartIndex(table);
		// Converts the view column to the model column, so reordered columns still address the
		// same cell.
		col = table.getColumnModel().getColumn(col).getModelIndex();
		int ncols = splittedTable.getColumnCount();
		// Example: 6 columns in total, this part starting at column 3, row 2, model column 1 gives
		// 2 * 6 + 3 + 1 = 16.
		int index = rowIndex * ncols + splittedTable.getStartColumn(part) + col;
		ViewHandler handler = viewPanel.getViewHandler();
        int icell = handler.molCellIndexFromCellIndex(index);
        ViewCanvas canvas = getAnimatedCanvas(icell);
        if (canvas == null) {
        	canvas = defaultCanvas;
        }
        // The default canvas still holds the previous cell's state, so it is reinitialised before
        // center, background and document are set.
        canvas.initCellRendering();
        // A focused cell gets the table's selection background; null clears a highlight left from
        // an earlier cell.
        canvas.setMolbg(focused ? table.getSelectionBackground() : null);
        canvas.setCenter(handler.getMolCenter(icell));
        MolPainter painter = handler.getMolPainter(icell);
        // A null value still sets the cell's painter and index, showing an empty cell.
        if (value == null) {
            canvas.setDocument(null, painter, icell);
        } else if (value instanceof MDocument) {
            canvas.setDocument((MDocument) value, painter, icell);
        }
        canvas.getWindowAction().setEnabled(viewPanel.isDetachable());
        // Compared against the table's column count so the right-hand border is drawn only on the
        // last column.
        final boolean inLastColumn = col == table.getColumnCount() - 1; 
        // draws the grid lines around the cell
        JPanel wrapper = new JPanel() {
	        @Override
	        public void paint(Graphics g) {
	        	Dimension sz = getSize();
	        	super.paint(g);
	        	g.setColor(table.getGridColor());
	        	// Each cell draws only its own bottom edge, so cells stacked vertically share one
	        	// line between them.
	        	g.drawLine(0, sz.height - 1, sz.width - 1, sz.height - 1);
	        	if (inLastColumn) {
	        		g.drawLine(sz.width - 1, 0, sz.width - 1, sz.height - 1);
	        	}
	        }	
        };
        // A 1x1 grid stretches the canvas to fill the whole wrapper.
        wrapper.setLayout(new GridLayout(1, 1));
        wrapper.add(canvas);
        return wrapper;
	}

	/**
	 * Returns the current cell renderer component 
	 * @return A panel containing the cell's ViewCanvas
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, 
			 boolean isSelected, boolean hasFocus, int row, int col) {
		// isSelected is not passed on; only hasFocus decides the highlight.
		return update(table, value, row, col, hasFocus);
	}		
}
