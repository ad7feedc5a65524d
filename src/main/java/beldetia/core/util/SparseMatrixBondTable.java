/*
 * Stores bonds sparsely: the row of the smaller atom index holds a flat array of alternating
 * partner index and bond index. Lookups and updates first put the pair in order, then scan that
 * row two entries at a time.
 */
package beldetia.core.util;

import beldetia.common.util.ArrayTools;

import java.util.Arrays;

/**
 * A sparse bond table: for each smaller atom index it stores a row of
 * (other atom index, bond index) pairs.
 */
final class SparseMatrixBondTable extends BondTable {

	private static final long serialVersionUID = 7863199435533819024L;
	
	private int[][] data;
	
	SparseMatrixBondTable(int atomCount) {
		super(atomCount);
		data = new int[atomCount][];
	}
	
	@SuppressWarnings("hiding")
	private int lengthOfRow(int i) {
		return data[i] == null ? 0 : data[i].length;
	}
	
	@Override
	public int getBondIndex(int i, int j) {
		// Putting the pair in order means (8, 3) and (3, 8) both search row 3 for partner 8.
		int x = Math.min(j, i);
		int y = (x == i) ? j : i;
		int[] array = data[x];

		for (int k = 0; k < lengthOfRow(x); k += 2) {
			if (array[k] == y) {
				// k is always even here, so k | 1 equals k + 1, the bond index paired with partner
				// y.
				return array[k | 1];
			}
		}
		return -1;
	}
	
	@Override
	public void setBondIndexInternal(int i, int j, int bondIndex) {
		int x = Math.min(j, i);
		int y = (x == i) ? j : i;
		int[] array = data[x];

		for (int k = 0; k < lengthOfRow(x); k += 2) {
			if (array[k] == y) {
				array[k | 1] = bondIndex;
				return;
			}
		}
		
		// Setting -1 on a pair that is absent adds nothing, since getBondIndex already returns -1
		// for missing pairs.
		if (bondIndex != -1) {
			addValue(x, y, bondIndex);
		}
	}
	
	private void addValue(int x, int y, int v) {
		if (data[x] == null) {
			data[x] = new int[] {y, v};
		} else {
			int[] row = data[x];
			// Each new pair grows the row by two; for example, the row {5, 0} plus the pair (7, 3)
			// becomes {5, 0, 7, 3}.
			int[] newRow = Arrays.copyOf(row, row.length + 2);
			newRow[row.length] = y;
			newRow[row.length + 1] = v;
			data[x] = newRow;
		}
	}
	
	@Override
	public SparseMatrixBondTable clone() {
		SparseMatrixBondTable result = (SparseMatrixBondTable) super.clone();
		result.data = ArrayTools.deepCopyOf(data);
		return result;
	}
}
