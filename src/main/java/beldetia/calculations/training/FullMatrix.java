/*
 * Holds a dense matrix as a list of row arrays, each as long as the column count. Rows are added
 * one at a time through insertRow and read back by index, and transpose rebuilds the list with the
 * two counts swapped.
 */
package beldetia.calculations.training;

import java.util.ArrayList;

/**
 * This implementation is simply a multidimensional array that can be filled row
 * by row.
 *
 */
public class FullMatrix implements DescriptorMatrix {
    /**
     * The list keeps the caller's arrays without copying, so later changes to an inserted array
     * show through getRow.
     */
    private ArrayList<double[]> rows;
    private int columnCount;
    /**
     * Matches rows.size(): it grows by one on each accepted insert, and transpose swaps it with
     * columnCount.
     */
    private int rowCount;

    /**
     * by initializing an array and a column count
     *
     * @param columnCount number of columns in the matrix defines maximum row length
     */
    public FullMatrix(int columnCount) {
        this.columnCount = columnCount;
        this.rowCount = 0;
        this.rows = new ArrayList<double[]>();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public double[] getRow(int rowIndex) throws IndexOutOfBoundsException {
        return rows.get(rowIndex);
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public double getValueAt(int rowIndex, int colIndex) throws IndexOutOfBoundsException {
        return rows.get(rowIndex)[colIndex];
    }

    @Override
    public boolean insertRow(int rowIndex, double[] data) {
        if (data.length != columnCount) {
            return false;
        }
        // A negative or too-large index appends instead of failing; with 3 rows, index 7 becomes
        // 3.
        if (rowIndex < 0 || rowIndex > rowCount) {
            rowIndex = rowCount;
        }
        rows.add(rowIndex, data);
        ++rowCount;
        return true;
    }

    @Override
    public void transpose() {
        // Element (j,i) moves to (i,j), so a 2x3 matrix becomes 3x2.
        ArrayList<double[]> tmpElements = new ArrayList<double[]>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            tmpElements.add(i, new double[rowCount]);
            for (int j = 0; j < rowCount; j++) {
                tmpElements.get(i)[j] = rows.get(j)[i];
            }
        }
        rows = tmpElements;
        int tmp = rowCount;
        rowCount = columnCount;
        columnCount = tmp;
    }

    @Override
    public String toString() {
        StringBuilder matrixImage = new StringBuilder();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Every value, the last in a row included, is followed by a tab.
                matrixImage.append(rows.get(i)[j] + "\t");
            }
            matrixImage.append("\n");
        }
        return matrixImage.toString();
    }
}
