/*
 * Shows one table model as several side-by-side JTables, each covering a contiguous range of
 * columns that starts at a split index, each in its own scroll pane inside one panel. Each part's
 * model adds its start column to local indices and forwards to the main model. Listeners keep row
 * heights and vertical scroll positions equal across parts, move later panes when an earlier table
 * resizes, and trade width between a non-last part and the last pane when a column is dragged.
 * Only the last pane scrolls vertically, and top and bottom row queries go to the last table.
 */
package beldetia.marvin.view.swing.modules;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SplittedTable {
	//
	// Class fields
	//

	private final JPanel mainPanel = new MyPanel();

	private final TableModel mainTableModel;

	/**
	 * Column indices in the main model where a new part begins; part i covers splitColumns[i-1] up
	 * to splitColumns[i], the first starting at 0. getPartIndex reads them as ascending.
	 */
	private final int[] splitColumns;

	/**
	 * Both arrays hold splitColumns.length+1 entries, and index i of each belongs to the same
	 * part.
	 */
	private final ResizableTable[] tables;
	private final JScrollPane[]    scrollPanes;

	//
	// Constructor
	//

	public SplittedTable(TableModel mainmodel, int[] splitcols) {
		mainTableModel = mainmodel;
		splitColumns = new int[splitcols.length];
		// Copied so later changes to the caller's array cannot move the part boundaries.
		System.arraycopy(splitcols, 0, splitColumns, 0, splitcols.length);

		tables = new ResizableTable[splitcols.length+1];
		scrollPanes = new JScrollPane[splitcols.length+1];

		for (int i=0; i<tables.length; i++) {
			TableModel model = new SplittedTableModel(i);
			tables[i] = new ResizableTable(model);
			// MyScrollPane's constructor wraps tables[i], so the table must be created first.
			scrollPanes[i] = new MyScrollPane(i);
			scrollPanes[i].setLocation(new Point(getTableX(i), 0));
			final int finali = i;
			// A table's size change shifts every later pane to the summed widths of the panes
			// before it.
			this.tables[i].addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent ev) {
					for (int j=finali+1; j<tables.length; j++) {
						scrollPanes[j].setLocation(new Point(getTableX(j), 0));
					}
				}
			});
			// setRowHeight on the other tables fires their own events, but a property change with
			// equal old and new values is not fired, so the echo stops after one round.
			this.tables[i].addPropertyChangeListener(ev -> {
                    String name = ev.getPropertyName();
									if (name.equals("rowHeight")) {
										int v = (Integer)ev.getNewValue();
										for (int j=0; j<tables.length; j++) {
											if (j != finali) {
												tables[j].setRowHeight(v);
											}
										}
									}
								});
			// adding also resize ability (by dragging) if this is not the last table
			handleResizeByDraggingInFixedPart(i);
		}

		// With two parts the fixed part sits WEST at its preferred width and the last part takes
		// the remaining width in CENTER.
		if (tables.length == 2) {
			addTablesWithBorderLayout();

		} else {
			addTablesWithGridBagLayout();
		}
	}

	// add a width change listener on each column of this table, which resizes
	// this part and the last scroll pane by the same amount.
	private void handleResizeByDraggingInFixedPart(int i) {
		// The last part is skipped because it is the pane that absorbs width changes from the
		// others.
		if (i == tables.length-1) {
			return;
		}
		// Only columns present in the column model at this point get a listener.
		TableColumnModel tcm = tables[i].getColumnModel();
		for (int j=0; j<tcm.getColumnCount(); j++) {
			final TableColumn tc = tcm.getColumn(j);
			tc.addPropertyChangeListener(ev -> {
                    String name = ev.getPropertyName();
									if (name.equals("width")) {
										int newv = (Integer)ev.getNewValue();
										int oldv = (Integer)ev.getOldValue();
										// Widening a column from 80 to 100 gives dw = 20, so pane
										// i grows by 20 and the last pane shrinks by 20.
										int dw = newv - oldv;
										int lasti = tables.length-1;
										JScrollPane lastscr = scrollPanes[lasti];
										Dimension szl = lastscr.getSize();
										Dimension szi = scrollPanes[i].getSize();
										szi.width += dw;
										szl.width -= dw;
										lastscr.setSize(szl);
										scrollPanes[i].setSize(szi);
										// Restoring the old width fires another width event with
										// the opposite dw, which undoes both size changes made
										// above.
										if (oldv != newv && szl.width < lastscr.getMinimumSize().width) {
											tc.setWidth(oldv);
											return;
										}
										// Later panes are repainted because their contents now sit
										// at a different offset.
										for (int k=i+1; k<tables.length; k++) {
											scrollPanes[k].repaint();
										}
									}
								});
		}
	}

	private void addTablesWithBorderLayout() {
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(scrollPanes[0], BorderLayout.WEST);
		mainPanel.add(scrollPanes[1], BorderLayout.CENTER);
	}

	private void addTablesWithGridBagLayout () {
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1.0D;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;

		for (int i=0; i<tables.length; i++) {
			// Extra width is shared in proportion to column counts; parts with 2, 3 and 5 columns
			// get 20%, 30% and 50% of it.
			gbc.weightx = tables[i].getColumnCount();
			gbl.setConstraints(mainPanel.add(scrollPanes[i]), gbc);
			gbc.gridx++;
		}
	}

	//
	// public methods
	//

	public int getPartIndex(JTable t) {
		// Compared by identity; -1 means the table is not one of the parts.
		for (int i=0; i<tables.length; i++) {
			if (tables[i] == t) return i;
		}
		return -1;
	}

	/**
	 * With splitColumns {2, 5}, column 0 gives part 0, column 4 gives part 1, and column 5 or
	 * above gives part 2.
	 */
	public int getPartIndex(int col) {
		for (int i=0; i<splitColumns.length; i++) {
			if (col < splitColumns[i]) return i;
		}
		return splitColumns.length;
	}

	public int getStartColumn(int i) {
		return i != 0 ? splitColumns[i-1] : 0;
	}

	public JComponent getJComponent() {
		return mainPanel;
	}

	public ResizableTable getLastTable() {
		return tables[tables.length-1];
	}

	/**
	 * Sums the current widths of panes 0 to i-1, so the result is only meaningful after layout has
	 * sized them.
	 */
	public int getTableX(int i) {
		int x = 0;
		for (int j=0; j<i; j++) {
			x += scrollPanes[j].getWidth();
		}
		return x;
	}

	public int getLastTableX() {
		return getTableX(tables.length-1);
	}

	public int getPartCount() {
		return tables.length;
	}

	public ResizableTable getPart(int i) {
		return tables[i];
	}

	/**
	 * Global column indices are turned into part-local ones by subtracting the part's start
	 * column; this pattern repeats in the getters and setters below.
	 */
	TableColumn getColumn(int col) {
		int i = getPartIndex(col);
		return tables[i].getColumnModel().getColumn(col - getStartColumn(i));
	}

	void fireTableChanged (TableModelEvent ev) {
		int first = ev.getFirstRow();
		int last  = ev.getLastRow();
		int col   = ev.getColumn();
		int type  = ev.getType();

		// Whole-row changes go to every part with the same row range; a single-column change goes
		// only to its part, e.g. column 6 with splits {2, 5} becomes column 1 of part 2.
		if (col == TableModelEvent.ALL_COLUMNS) {
			for (int i=0; i<tables.length; i++) {
				AbstractTableModel m = (AbstractTableModel)tables[i].getModel();
				TableModelEvent ev2 = new TableModelEvent(m, first, last, col, type);
				m.fireTableChanged(ev2);
			}
		} else {
			int i = getPartIndex(col);
			AbstractTableModel m = (AbstractTableModel)tables[i].getModel();
			int col0 = getStartColumn(i);

			TableModelEvent ev2 = new TableModelEvent(m, first, last, col - col0, type);
			m.fireTableChanged(ev2);
		}
	}

	public int getRowCount() {
		return mainTableModel.getRowCount();
	}

	public int getColumnCount() {
		return mainTableModel.getColumnCount();
	}

	public int getRowHeight() {
		return tables[0].getRowHeight();
	}

	public void setRowHeight(int h) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setRowHeight(h);
		}
	}

	public int getPreferredHorizontalScrollUnitIncrement() {
		return getLastTable().getPreferredHorizontalScrollUnitIncrement();
	}

	public void setAutoResizeMode (int mode) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setAutoResizeMode(mode);
		}
	}

	public void setRowSelectionAllowed(boolean allowed) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setRowSelectionAllowed(allowed);
		}
	}

	public void setColumnSelectionAllowed(boolean allowed) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setColumnSelectionAllowed(allowed);
		}
	}

	public void setAutoCreateColumnsFromModel(boolean autoCreate) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setAutoCreateColumnsFromModel(autoCreate);
		}
	}

	public void addMouseListener (MouseListener l) {
		for (int i=0; i<tables.length; i++) {
			tables[i].addMouseListener(l);
		}
	}

	public boolean isEditing() {
		for (int i=0; i<tables.length; i++) {
			if (tables[i].isEditing()) return true;
		}
		return false;
	}

	/**
	 * The first part with an editing row wins; all parts share the same rows.
	 */
	public int getEditingRow() {
		for (int i=0; i<tables.length; i++) {
			int row = tables[i].getEditingRow();
			if (row >= 0) return row;
		}
		return -1;
	}

	/**
	 * Column counts of the parts before the editing one are added, e.g. parts of 2 and 3 columns
	 * with local column 1 editing in part 2 give 6.
	 */
	public int getEditingColumn() {
		int col = 0;
		for (int i=0; i<tables.length; i++) {
			int k = tables[i].getEditingColumn();
			if (k >= 0) {
				return col + k;
			} else col += tables[i].getColumnCount();
		}
		return -1;
	}

	public TableCellEditor getCellEditor() {
		for (int i=0; i<tables.length; i++) {
			TableCellEditor tce = tables[i].getCellEditor();
			if (tce != null) return tce;
		}
		return null;
	}

	public void setDefaultColumnWidth(int w) {
		for (int i=0; i<tables.length; i++) {
			tables[i].setDefaultColumnWidth(w);
		}
	}
	public Rectangle getCellRect(int row, int col, boolean includeSpacing) {
		int i = getPartIndex(col);
		return tables[i].getCellRect(row, col - getStartColumn(i), includeSpacing);
	}
	/**
	 * Replaces only the last pane, keeping its grid-bag constraints or putting it in CENTER, then
	 * gives the new pane the same scroll bar policies and vertical sync as the others.
	 */
	public void setJScrollPane(JScrollPane p) {
		int i = scrollPanes.length - 1;
		LayoutManager lm = mainPanel.getLayout();
		if (lm instanceof GridBagLayout) {
			GridBagLayout gbl = (GridBagLayout)lm;
			GridBagConstraints gbc = gbl.getConstraints(scrollPanes[i]);
			mainPanel.remove(scrollPanes[i]);
			gbl.setConstraints(mainPanel.add(scrollPanes[i] = p), gbc);
		} else {
			mainPanel.remove(scrollPanes[i]);
			mainPanel.add(scrollPanes[i] = p, BorderLayout.CENTER);
		}
		getLastTable().setJScrollPane(p);
		initJScrollPane(i, p);
	}

	public void setDefaultColumnWidth(int col, int w) {
		int i = getPartIndex(col);
		int j = col - getStartColumn(i);
		tables[i].setDefaultColumnWidth(j, w);
	}

	public int getPreferredColumnWidth(int col) {
		int i = getPartIndex(col);
		return tables[i].getDefaultColumnWidth(col - getStartColumn(i));
	}

	public void setColumnFlags(int col, int f) {
		int i = getPartIndex(col);
		tables[i].setColumnFlags(col - getStartColumn(i), f);
	}

	void cancelEditing() {
		for (int i=0; i<tables.length; i++) {
			tables[i].cancelEditing();
		}
	}

	int getTopRow() {
		return getLastTable().getTopRow();
	}

	void setTopRow (int row) {
		getLastTable().setTopRow(row);
	}

	int getBottomRow() {
		return getLastTable().getBottomRow();
	}

	void setBottomRow (int row) {
		getLastTable().setBottomRow(row);
	}

	//
	// Inner classes
	//

	private class MyPanel extends JPanel {
		//
		// Public methods
		//

		public Dimension getPreferredSize() {
			Dimension d = new Dimension();
			d.width = 0;
			d.height = 0;

			// Width is the sum over the panes and height the largest pane; panes of 100x300 and
			// 200x250 give 300x300.
			for (int i=0; i<tables.length; i++) {
				Dimension di = scrollPanes[i].getPreferredSize();
				if (di.height > d.height) d.height = di.height;
				d.width += di.width;
			}

			return d;
		}

		public Dimension getMinimumSize() {
			Dimension d = new Dimension();
			d.width = 0;
			d.height = 0;

			for (int i=0; i<tables.length; i++) {
				Dimension di = scrollPanes[i].getMinimumSize();
				if (di.height > d.height) d.height = di.height;
				d.width += di.width;
			}

			return d;
		}

		public Dimension getMaximumSize() {
			Dimension d = new Dimension();
			d.width = 0;
			d.height = 0;

			for (int i=0; i<tables.length; i++) {
				Dimension di = scrollPanes[i].getMaximumSize();
				if (di.height > d.height) d.height = di.height;
				d.width += di.width;
			}

			return d;
		}

		/**
		 * Width and height are derived from the panes rather than from the panel's own bounds.
		 */
		public int getWidth() {
			int w = 0;
			for (int i=0; i<tables.length; i++) {
				w += scrollPanes[i].getWidth();
			}
			return w;
		}

		public int getHeight() {
			int h = 0;
			for (int i=0; i<tables.length; i++) {
				int hh = scrollPanes[i].getHeight();
				if (hh > h) h = hh;
			}
			return h;
		}
	}

	private class SplittedTableModel extends AbstractTableModel {
		//
		// Class fields
		//

		private final int id;

		//
		// Package-private constructor
		//

		SplittedTableModel(int id) {
			this.id = id;
		}

		//
		// Public methods
		//

		public int getColumnCount() {
			// The part's width in columns, e.g. 5 - 2 = 3 for the middle part with splits {2, 5}.
			return getEndColumnInMainTable() - getStartColumn(id);
		}

		public int getRowCount() {
			return mainTableModel.getRowCount();
		}

		public String getColumnName(int col) {
			int start = getStartColumn(id);

			return mainTableModel.getColumnName(start+col);
		}

		public Class<?> getColumnClass(int col) {
			int start = getStartColumn(id);

			return mainTableModel.getColumnClass(start+col);
		}

		public Object getValueAt(int row, int col) {
			int start = getStartColumn(id);

			return mainTableModel.getValueAt(row, start+col);
		}

		public void setValueAt(Object o, int row, int col) {
			int start = getStartColumn(id);

			mainTableModel.setValueAt(o, row, start+col);

		}

		public boolean isCellEditable(int row, int col) {
			int start = getStartColumn(id);

			return mainTableModel.isCellEditable(row, start+col);
		}

		//
		// Private methods
		//

		private int getEndColumnInMainTable() {
			// The last part ends at the main model's current column count, so columns added to the
			// model show up there.
			return id != splitColumns.length ?
				splitColumns[id] : mainTableModel.getColumnCount();
		}
	}

	private class MyScrollPane extends JScrollPane {
		//
		// Class fields
		//

		private final int index;

		//
		// Package-private constructor
		//

		MyScrollPane(int i) {
			super(tables[i]);
			index = i;
			initJScrollPane(i, this);
		}

		//
		// Public methods
		//

		public Dimension getPreferredSize() {
			// Non-last panes ask for their table's full preferred size plus border insets, so they
			// show every column without scrolling.
			if (index != tables.length - 1) {
				Dimension size = tables[index].getPreferredSize();
				Insets insets = getInsets();
				size.width += insets.left + insets.right;
				size.height += insets.top + insets.bottom;
				return size;
			} else {
				return super.getPreferredSize();
			}
		}

		public JScrollBar createVerticalScrollBar() {
			JScrollBar bar = new JScrollBar(Adjustable.VERTICAL) {
				// getRowHeight here resolves to the outer SplittedTable's method, which reads the
				// first part's row height.
				public int getUnitIncrement(int dir) {
					return getRowHeight();
				}

				public int getBlockIncrement(int dir) {
					int h = getSize().height;
					int rh = getRowHeight();
					// A partly shown row counts if at least three quarters of it fits: height 100
					// and row height 16 give (100 + 4) / 16 = 6 rows, a block of 96 pixels.
					int visibleRows = (h + rh / 4) / rh;

					return visibleRows * rh;
				}
			};

			return bar;
		}
	}

	private void initJScrollPane(int i, JScrollPane p) {
		boolean last = i == tables.length - 1;

		// Only the last pane shows a vertical bar; the others follow it through the listener added
		// below.
		p.setVerticalScrollBarPolicy(
			last ?
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED :
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// With several parts every pane always reserves a horizontal bar's height, so rows stay
		// level across panes.
		p.setHorizontalScrollBarPolicy(
			tables.length == 1 ?
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED :
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		if (!last) {
			// Non-last panes get a horizontal bar that paints nothing but still takes up its
			// space.
			JScrollBar dummy = new JScrollBar(Adjustable.HORIZONTAL) {
				public void paint(Graphics g) { }
			};
			p.setHorizontalScrollBar(dummy);
		}

		JScrollBar vbar = p.getVerticalScrollBar();

		// Each pane's vertical value is pushed to the others; setting an unchanged value fires no
		// further adjustment, so this does not loop.
		vbar.addAdjustmentListener(ev -> {
                int v = ev.getValue();
				for (int j=0; j<tables.length; j++) {
					if (j != i) {
						JScrollBar b = scrollPanes[j].getVerticalScrollBar();
						b.setValue(v);
					}
				}
            });
	}

	JScrollPane createLastScrollPane() {
		return new MyScrollPane(tables.length - 1);
	}
}
