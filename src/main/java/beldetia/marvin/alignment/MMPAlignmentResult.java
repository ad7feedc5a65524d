package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

/**
 * The result of a matched molecular pair alignment: the reference and the aligned molecule and
 * their similarity.
 */
public class MMPAlignmentResult {

    private final Molecule reference;
    private final Molecule aligned;
    private final double shapeTanimoto;
    private final int commonAtomCount;

    MMPAlignmentResult(Molecule reference, Molecule aligned, double shapeTanimoto, int commonAtomCount) {
        this.reference = reference;
        this.aligned = aligned;
        this.shapeTanimoto = shapeTanimoto;
        this.commonAtomCount = commonAtomCount;
    }

    /**
     * @return the reference and the aligned molecule as two fragments of one molecule
     */
    public Molecule toMolecule() {
        Molecule m = reference.cloneMolecule();
        m.fuse(aligned.cloneMolecule());
        m.setDim(3);
        return m;
    }

    public double getShapeTanimoto() {
        return shapeTanimoto;
    }

    /**
     * @return the number of atom pairs the molecules were superimposed on, 0 if the shape alone
     * decided
     */
    public int getCommonAtomCount() {
        return commonAtomCount;
    }
}
