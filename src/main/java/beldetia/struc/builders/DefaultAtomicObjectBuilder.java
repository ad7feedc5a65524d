package beldetia.struc.builders;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Common part of the builders of one atom: the atom is prepared here and added to the molecule
 * by the subclass; after that every setter throws.
 */
public abstract class DefaultAtomicObjectBuilder {

    /** The molecule the atom is added to. */
    protected MoleculeGraph molecule;
    /** The atom being built. */
    protected MolAtom atom;
    /** True once the atom was added. */
    protected boolean isConstructed = false;
    /** Dimension of the coordinates set: 0 none, 2 or 3. */
    protected int dimension = 0;

    /**
     * @throws IllegalStateException if the atom was added already
     */
    protected void checkConstructed() {
        if (isConstructed) {
            throw new IllegalStateException("The atom was added to the molecule already. It is not possible to change it.");
        }
    }

    public void setAtomicNumber(int atno) {
        checkConstructed();
        atom.setAtno(atno);
    }

    public void setCharge(int charge) {
        checkConstructed();
        atom.setCharge(charge);
    }

    public void setIsotope(int massNumber) {
        checkConstructed();
        atom.setMassno(massNumber);
    }

    public void setRadical(AtomProperty.Radical radical) {
        checkConstructed();
        atom.setRadicalValue(radical);
    }

    public void setAlias(String alias) {
        checkConstructed();
        atom.setAliasstr(alias);
    }

    public void setExtraLabel(String label) {
        checkConstructed();
        atom.setExtraLabel(label);
    }

    /**
     * Sets 2D coordinates.
     */
    public void setCoordinates(double x, double y) {
        checkConstructed();
        atom.setXY(x, y);
        if (dimension == 0) {
            dimension = 2;
        }
    }

    /**
     * Sets 3D coordinates.
     * @throws InconsistentMoleculeException if the 2D molecule has wedge bonds
     */
    public void setCoordinates(double x, double y, double z) {
        checkConstructed();
        if (molecule.getDim() == 2 && !DimensionChecker.canBeConvertedTo3D(molecule)) {
            throw new InconsistentMoleculeException("Molecule can not be converted to three dimensional because of "
                    + "already applied 2 dimension specific settings.");
        }
        atom.setXYZ(x, y, z);
        dimension = 3;
    }
}
