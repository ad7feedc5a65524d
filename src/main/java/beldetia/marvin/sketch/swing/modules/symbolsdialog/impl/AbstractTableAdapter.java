/*
 * Shows a flat list of items as a grid with a fixed column count, filling rows left to right.
 * Subclasses give the list size and each item; the row count, cell values and the mapping from a
 * list index to a row and column are all derived from them.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import javax.swing.table.AbstractTableModel;

abstract class AbstractTableAdapter extends AbstractTableModel {

	private final int columnCount;
	private final Class<?> clazz;

	protected AbstractTableAdapter(final int columnCount, final Class<?> clazz) {
		this.columnCount = columnCount;
		this.clazz = clazz;
	}
	
	// methods to override
	
	protected abstract int getListSize();
	protected abstract Object get(int index);
	
	
	// table model
	
	@Override
	public int getRowCount() {
		if (getListSize() == 0) {
			return 0;
		} 
		// Ceiling division: 13 items in 6 columns gives 12 / 6 + 1 = 3 rows. The zero check is
		// needed because the formula would give 1 row for an empty list.
		return (getListSize() - 1) / getColumnCount() + 1;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
	
	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return clazz;
	}
	
	/**
	 * Index 7 with 6 columns maps to row 1 here and column 1 in toModelColumn; an index outside
	 * the list gives -1.
	 */
	public int toModelRow(final int index) {
		return isInRange(index) ? index / getColumnCount() : -1;
	}
	
	public int toModelColumn(final int index) {
		return isInRange(index) ?index % getColumnCount() : -1;
	}
	
	private boolean isInRange(final int index) {
		return 0 <= index && index < getListSize();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// Cells after the last item in the final row return null, for example row 2, column 1 of
		// 13 items (index 13).
		final int index = rowIndex * getColumnCount() + columnIndex;
		return index < getListSize() ? get(index) : null;
	}
}
