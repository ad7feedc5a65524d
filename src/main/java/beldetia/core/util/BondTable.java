package beldetia.core.util;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;

/**
 * <p> An NxN table of ints, where N is the number of the atoms in the
 * molecule. In this table each row/column corresponds to an atom and
 * each element contains the index of the bond that links the atom corresponding
 * to the column containing the element with the atom coresponding to the row num
 * containing the element. If there is no bond between two atoms i and j, then
 * table[i][j] = DEFAULT_VALUE (=-1)</p>
 *
 * <p>
 * Instances of this class can be created with <code>BondTable.createBondTable(<i>atomCount</i>, <i>bondCount</i>)</code>
 * </p>
 *
 */
@PublicApi
public abstract class BondTable implements Serializable, Cloneable {

    /**
     * Fixed so that serialized tables stay readable across builds.
     */
    private static final long serialVersionUID = -8372436801118701137L;

    /**
     * Every element in a non-initialized bond table has this value
     */
    public static final int DEFAULT_VALUE = -1;

    /*
     * Up to this atom count (and bond indices fitting in a byte) the compact table is used; its
     * memory need is approximately atomCount * atomCount * 1 byte.
     */
    private static final int COMPACT_ARRAY_ATOM_COUNT_LIMIT = 64;


    /**
     * Uses the compact byte table only when both limits hold; for example, 64 atoms and 127 bonds
     * fit, while 65 atoms or 128 bonds switch to the sparse matrix.
     */
    public static BondTable createBondTable(final int atomCount, final int bondCount) {
        return (atomCount <= COMPACT_ARRAY_ATOM_COUNT_LIMIT) && (bondCount <= Byte.MAX_VALUE)
                ? new CompactByteArrayBondTable(atomCount)
                : new SparseMatrixBondTable(atomCount);
    }

    /**
     * Delegates to clone, so the copy is independent of the source.
     */
    public static BondTable cloneBondTable(final BondTable bondTableSource) {
        return bondTableSource.clone();
    }

    final int atomCount;

    /**
     * Package-private, so instances come only from createBondTable.
     */
    BondTable(final int atomCount) {
        this.atomCount = atomCount;
    }

    /**
     * Get the number of atoms in the molecule
     */
    public final int getAtomCount() {
        return atomCount;
    }

    /**
     * Gets the index of the bond, which connects two atoms
     *
     * @param n Index of the first atom
     * @param m Index of the second atom
     *
     * @return the bond index or <code>DEFAULT_VALUE</code>, if there is no connecting bond,
     *     otherwise the value can be anything possible at the setBondIndex method
     */
    public abstract int getBondIndex(int n, int m);

    /**
     * Sets the index of the bond connecting two atoms
     *
     * @param n Index of the first atom
     * @param m Index of the second atom
     * @param k The new value
     */
    public final void setBondIndex(final int n, final int m, final int k) {
        // Final entry point; subclasses supply storage only through setBondIndexInternal.
        setBondIndexInternal(n, m, k);
    }

    abstract void setBondIndexInternal(int n, int m, int k);

    /**
     * Returns a cloned, independent instance of this BondTable.
     */
    @Override
    public BondTable clone() {
        try {
            // Shallow Object clone; subclasses holding arrays must copy them for the clone to be
            // independent.
            return (BondTable) super.clone();
        } catch (final CloneNotSupportedException e) {
            //cannot happen
        }
        // Reached only if cloning is unsupported, which Cloneable rules out.
        return null;
    }
}
