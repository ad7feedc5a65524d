package beldetia.calculations.training;

/**
 * The descriptor rows of a training set, one row per item.
 */
public interface DescriptorMatrix {

    int getColumnCount();

    int getRowCount();

    /**
     * @throws IndexOutOfBoundsException if there is no such row
     */
    double[] getRow(int rowIndex) throws IndexOutOfBoundsException;

    /**
     * @throws IndexOutOfBoundsException if there is no such element
     */
    double getValueAt(int rowIndex, int colIndex) throws IndexOutOfBoundsException;

    /**
     * Inserts a row before the given index.
     *
     * @return true if the row was inserted
     */
    boolean insertRow(int rowIndex, double[] data);

    /**
     * Swaps rows and columns.
     */
    void transpose();
}
