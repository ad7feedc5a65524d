package beldetia.calculations.cip.recognizer;

import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

import java.util.BitSet;

/**
 * A part of a molecule that holds its atoms in fixed relative positions, so that stereo
 * information can pass through it: a double bond, or a ring. Two atoms of the part are the
 * ends of an axis through it.
 */
class RigidPart {

    protected final MoleculeGraph molecule;
    protected final BitSet atoms = new BitSet();
    protected final BitSet bonds = new BitSet();
    /** The axis end pairs: axis[2k] and axis[2k+1] are opposite to each other. */
    protected int[] axis;

    /**
     * Creates the rigid part of a double bond.
     * @param molecule the molecule
     * @param bondIndex the double bond
     */
    RigidPart(MoleculeGraph molecule, int bondIndex) {
        this.molecule = molecule;
        int a1 = molecule.indexOf(molecule.getBond(bondIndex).getAtom1());
        int a2 = molecule.indexOf(molecule.getBond(bondIndex).getAtom2());
        atoms.set(a1);
        atoms.set(a2);
        bonds.set(bondIndex);
        axis = new int[] {a1, a2};
    }

    protected RigidPart(MoleculeGraph molecule) {
        this.molecule = molecule;
    }

    /**
     * @param atomIndex an atom of the part
     * @return the atom at the other end of the axis through the atom, or -1 if none
     */
    int getOppositeAtom(int atomIndex) {
        for (int i = 0; i < axis.length; i++) {
            if (axis[i] == atomIndex) {
                return axis[i ^ 1];
            }
        }
        return -1;
    }

    /**
     * @param atomIndex an axis end
     * @return a new point at the location of the other end of the axis, or null
     */
    DPoint3 getAxisOtherEndLocation(int atomIndex) {
        int other = getOppositeAtom(atomIndex);
        return other < 0 ? null : molecule.getAtom(other).getLocation();
    }

    /**
     * Moves a direction vector from one end of the part to the other. The part is rigid,
     * so a direction keeps its orientation in space.
     * @param v the vector, changed in place
     * @param fromAtomIdx the start end
     * @param toAtomIdx the other end
     */
    void transform(DPoint3 v, int fromAtomIdx, int toAtomIdx) {
    }

    boolean containsAtom(int atomIndex) {
        return atoms.get(atomIndex);
    }

    boolean containsBond(int bondIndex) {
        return bonds.get(bondIndex);
    }

    boolean hasCommonBond(RigidPart other) {
        return bonds.intersects(other.bonds);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + atoms;
    }
}
