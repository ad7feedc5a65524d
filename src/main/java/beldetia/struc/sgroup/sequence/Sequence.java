package beldetia.struc.sgroup.sequence;

import beldetia.struc.MolBond;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Data class for representing a sequence of amino acids, stored as one or more rows.
 */
public class Sequence implements Iterable<List<AminoAcidSgroup>> {
    private MolBond cyclicBond = null;
    /* unbranched sequences contain only one row, branched sequences contain multiple rows. A row may contain one or
     * more S-groups. */
    private List<List<AminoAcidSgroup>> rows = null;

    public Sequence() {
        this.rows = new ArrayList<>();
    }

    /* Methods handling the bond between the last element of this sequence and the first element of the chain if the
     * sequence is cyclic. */

    public void setCyclicBond(MolBond cyclicBond) {
        this.cyclicBond = cyclicBond;
    }

    public MolBond getCyclicBond() {
        return this.cyclicBond;
    }

    /* Building an abstract representation of the sequence */

    public void addEmptyRow() {
        this.rows.add(new ArrayList<>());
    }

    public void addRow(List<AminoAcidSgroup> row) {
        // The list is stored as given, so later changes by the caller show up in this sequence.
        this.rows.add(row);
    }

    /**
     * This method returns a reference to the row that contains the specified amino acid. If the sequence does not
     * contain the specified amino acid then it will return null.
     *
     * @param aminoAcid amino acid to find
     * @return The row that contains the given amino acid, null if the sequence does not contain the specified amino
     * acid.
     */
    public List<AminoAcidSgroup> getRow(AminoAcidSgroup aminoAcid) {
        for (List<AminoAcidSgroup> row : this.rows) {
            for (AminoAcidSgroup as : row) {
                // Matching is by identity, not equals, so an equal but distinct S-group is not
                // found. The first row holding it wins.
                if (as == aminoAcid) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Check whether the given amino acid is part of the sequence
     *
     * @param aminoAcid amino acid to find
     * @return true if the given amino acid is part of the sequence
     */
    public boolean contains(AminoAcidSgroup aminoAcid) {
        for (List<AminoAcidSgroup> row : this.rows) {
            for (AminoAcidSgroup as : row) {
                if (as == aminoAcid) {
                    return true;
                }
            }
        }
        return false;
    }

    public AminoAcidSgroup getLastAminoAcid() {
        if (this.rows.isEmpty()) {
            return null;
        }
        List<AminoAcidSgroup> lastRow = this.rows.get(this.rows.size() - 1);
        // Throws if the last row was added empty through addEmptyRow or addRow, because only an
        // empty row list is checked.
        return lastRow.get(lastRow.size() - 1);
    }

    public void addAminoAcidToRow(AminoAcidSgroup aminoAcid, List<AminoAcidSgroup> row) {
        // The row must already belong to this sequence. List.contains uses equals, so an empty row
        // passes whenever any row of the sequence is also empty.
        if (!this.rows.contains(row)) {
            throw new IllegalArgumentException("The given row is not part of the sequence");
        }
        row.add(aminoAcid);
    }

    public void addAminoAcid(AminoAcidSgroup aminoAcid) {
        if (this.rows.isEmpty()) {
            ArrayList<AminoAcidSgroup> newRow = new ArrayList<>();
            newRow.add(aminoAcid);
            this.rows.add(newRow);
        } else {
            // Appends to the last row only. The first call creates that row if none exists.
            this.rows.get(this.rows.size() - 1).add(aminoAcid);
        }
    }

    public void clearRows() {
        this.rows.clear();
    }

    public List<AminoAcidSgroup> getRowsList() {
        // This returns a new flat list in row order, so changing it leaves the rows untouched.
        List<AminoAcidSgroup> rowsList = new ArrayList<>();
        for (List<AminoAcidSgroup> row : this.rows) {
            rowsList.addAll(row);
        }
        return rowsList;
    }

    public int getAminoAcidCount() {
        int asCount = 0;
        for (List<AminoAcidSgroup> row : this.rows) {
            asCount += row.size();
        }
        return asCount;
    }

    @Override
    public Iterator<List<AminoAcidSgroup>> iterator() {
        return this.rows.iterator();
    }


    /* Related methods for getters */

    public int getRowCount() {
        return this.rows.size();
    }

    public List<AminoAcidSgroup> getRow(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getRowCount() - 1.
        return this.rows.get(index);
    }

    /**
     * Sort rows in decreasing order according to the y-coordinate of the first amino acid of the sgroup, from top to
     * bottom
     */
    public void sortRows() {
        // Rows are ordered by the y-coordinate of their first element, highest first, so an empty
        // row makes get(0) throw. The sort is stable, so rows with equal y keep their insertion
        // order.
        Collections.sort(this.rows, (o1, o2) -> Double.compare(getYCoordinate(o2.get(0)), getYCoordinate(o1.get(0))));
    }

    /**
     * An expanded S-group has no drawn superatom, so its position is read from the atom at
     * attachment point 1, which it must have. A contracted one uses the superatom's position.
     */
    private double getYCoordinate(AminoAcidSgroup element) {
        double yCoordinate;
        if (element.isExpanded()) {
            assert element.getAttachmentPointOrders().contains(1);
            yCoordinate = element.getAttachmentPoint(1).getAtom().getY();
        } else {
            yCoordinate = element.getSuperAtom().getY();
        }
        return yCoordinate;
    }
}
