package beldetia.calculations.training;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This wrapper can mask 'training elements' in a matrix. Masked matrix
 * instances can be used as test sets and masked data can be used to predict
 * accuracy of the model.
 *
 */
public class MatrixWrapper implements DescriptorMatrix {

    private final DescriptorMatrix matrix;
    /**
     * Kept sorted and free of duplicates by setState; getRow relies on the ascending order.
     */
    private final ArrayList<Integer> excludedRows = new ArrayList<Integer>();
    static private final String errorMessage = "Matrix can't be modified.";

    /**
     * Wraps the matrix argument
     *
     * @param matrix An instance of DescriptorMatrix containing the data that is
     *               to be wrapped
     */
    public MatrixWrapper(DescriptorMatrix matrix) {
        this.matrix = matrix;
    }

    @Override   // always fails since the whole class is read-only
    public boolean insertRow(int rowIndex, double[] data) {
        throw new IllegalStateException(errorMessage);
    }

    @Override
    public double[] getRow(int rowIndex) throws IndexOutOfBoundsException {
        int realIndex = rowIndex;
        // Maps a visible index to an index of the wrapped matrix by stepping past each excluded
        // row at or below it. With rows 1 and 3 excluded, index 2 becomes 3, then 4.
        for (int i = 0; i < excludedRows.size(); i++) {
            if (excludedRows.get(i) <= realIndex) {
                realIndex++;
            } else {
                break;
            }
        }
        return matrix.getRow(realIndex);
    }

    @Override
    public double getValueAt(int rowIndex, int colIndex) throws IndexOutOfBoundsException {
        return getRow(rowIndex)[colIndex];
    }

    @Override
    public int getColumnCount() {
        return matrix.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return matrix.getRowCount() - excludedRows.size();
    }

    @Override
    public void transpose() {
        throw new IllegalStateException(errorMessage);
    }

    /**
     * Sets the state of the given row.
     *
     * @param rowIndex  An integer representing one of the training rows
     * @param available A boolean value for whether a row has not been excluded
     *                  from the model.
     */
    public void setState(int rowIndex, boolean available) {
        if (available) {
            // The cast selects remove(Object); with an int it would remove by list position
            // instead of by value.
            excludedRows.remove((Integer) rowIndex);
        } else if (!excludedRows.contains(rowIndex)) {
            excludedRows.add(rowIndex);
            // The list is sorted after each insert so getRow can stop at the first excluded index
            // above the target.
            Collections.sort(excludedRows);
        }
    }

    /**
     * Gets all the excluded indexes in the training matrix.
     *
     * @return A sorted list of integers containing the indexes of all excluded
     *         instances.
     */
    public ArrayList<Integer> getExcludedRowIndexes() {
        // The live list is returned, so changes made by the caller alter the masking.
        return excludedRows;
    }
}
