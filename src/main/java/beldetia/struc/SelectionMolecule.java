package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * A set of atoms and bonds chosen from one or more molecules. The atoms and bonds stay in their
 * own molecules: adding them to a selection or removing them from it changes neither their parent
 * nor their index nor their bond lists.
 */
@PublicApi
public class SelectionMolecule extends MoleculeGraph {
    private static final long serialVersionUID = 3599106829312520722L;

    /**
     * Creates an empty selection.
     */
    public SelectionMolecule() {
        super(null, 16, 16);
    }

    @Override
    protected void addAtom0(MolAtom atom) {
        addSimpleAtomWithoutChangingIt(atom);
    }

    @Override
    protected void addBond0(MolBond bond) {
        addBondWithoutChangingIt(bond);
    }

    /**
     * Adds an atom to the selection unless it is selected already.
     */
    @Override
    public void add(MolAtom atom) {
        if (findAtom(atom) < 0) {
            addAtom0(atom);
            resetCtab();
        }
    }

    /**
     * Adds a bond to the selection, unless it is selected already, without adding it to its
     * atoms.
     */
    @Override
    public void add(MolBond bond) {
        if (findBond(bond) < 0) {
            addBond0(bond);
            resetCtab();
        }
    }

    @Override
    protected boolean isRealAtomParent() {
        return false;
    }

    /**
     * Removes an atom and the selected bonds touching it from the selection.
     */
    @Override
    public void removeAtom(MolAtom atom, int cleanupFlags) {
        int i = findAtom(atom);
        if (i >= 0) {
            removeAtom(i, cleanupFlags);
        }
    }

    @Override
    public void removeAtom(int i, int cleanupFlags) {
        MolAtom a = theAtoms[i];
        for (int j = bondCount - 1; j >= 0; j--) {
            MolBond b = theBonds[j];
            if (b.getAtom1() == a || b.getAtom2() == a) {
                removeBond(j, cleanupFlags);
            }
        }
        atomCount--;
        System.arraycopy(theAtoms, i + 1, theAtoms, i, atomCount - i);
        theAtoms[atomCount] = null;
        resetCtab();
    }

    @Override
    protected void removeBond(MolBond bond, int cleanupFlags) {
        int i = findBond(bond);
        if (i >= 0) {
            removeBond(i, cleanupFlags);
        }
    }

    @Override
    protected void removeBond(int i, int cleanupFlags) {
        bondCount--;
        System.arraycopy(theBonds, i + 1, theBonds, i, bondCount - i);
        theBonds[bondCount] = null;
        resetCtab();
    }

    /**
     * Empties the selection; the selected atoms are left as they are.
     */
    @Override
    public void clear() {
        theAtoms = new MolAtom[16];
        atomCount = 0;
        clearForImport(null);
    }

    /**
     * Adds the atoms and bonds of another graph that are not selected yet.
     */
    @Override
    protected void fuse0(MoleculeGraph g, boolean check) {
        updateDim(g);
        for (int i = 0; i < g.getAtomCount(); i++) {
            if (findAtom(g.getAtom(i)) < 0) {
                addAtom0(g.getAtom(i));
            }
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            if (findBond(g.getBond(i)) < 0) {
                addBond0(g.getBond(i));
            }
        }
        resetCtab();
    }

    /**
     * Copies the selected atoms and bonds into a new selection of new atoms and bonds, which
     * belong to no molecule.
     */
    @Override
    public SelectionMolecule clone() {
        SelectionMolecule s = new SelectionMolecule();
        clonecopy(s);
        return s;
    }

    @Override
    public MoleculeGraph newInstance() {
        return new SelectionMolecule();
    }

    /**
     * Swaps the order of two atoms in the selection.
     *
     * @param i index of the first atom
     * @param j index of the second atom
     */
    public void swapAtoms(int i, int j) {
        MolAtom a = theAtoms[i];
        theAtoms[i] = theAtoms[j];
        theAtoms[j] = a;
        resetCtab();
    }
}
