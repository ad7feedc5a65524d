/*
 * Builds a single abbreviation (superatom) atom for a target molecule from a superatom S-group and
 * adds it once. The constructor gives the group a parent molecule if it has none, contracts an
 * expanded group, and rejects combinations of molecule and abbreviation dimensions that cannot be
 * reconciled. The name, label and coordinate setters then edit the group's superatom. add() raises
 * the molecule's dimension as needed, inserts the superatom and returns its index; after add(),
 * every setter and a second add() throw IllegalStateException.
 */
package beldetia.struc.builders;

import beldetia.core.builders.AbbreviationAtomBuilder;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

public class DefaultAbbreviationAtomBuilder implements AbbreviationAtomBuilder<Integer> {

    /**
     * The group describes the abbreviation, its the parent molecule
     * contains the super atom in which the abbreviation will be stored.
     */
    protected final SuperatomSgroup group;
    /**
     * Indicates if the super atom was added to the molecule already.
     */
    protected boolean constructed = false;

    /**
     * The molecule the super atomis intended to be added to
     */
    private final Molecule molecule;

    /**
     * The dimension of the builder's abbreviation's coordinates.
     */
    private int dimension = 0;

    public DefaultAbbreviationAtomBuilder(Molecule molecule, SuperatomSgroup group) throws InconsistentMoleculeException {
        this.molecule = molecule;
        this.group = group;
        // A group with no parent molecule gets one built from its own content, so the dimension
        // reads below have a molecule to ask.
        if (group.getParentMolecule() == null) {
            createDummyGroupParent();
        }
        if (group.isExpanded()) {
            // contraction mode 2
            group.contract(2);
        }

        int molDim = molecule.getDim();
        int abbrevDim = group.getParentMolecule().getDim();

        // An empty, dimensionless molecule may take a dimensioned abbreviation, because add()
        // later raises its dimension; a dimensioned molecule never accepts a dimensionless
        // abbreviation.
        if ((molDim == 0 && abbrevDim > 0 && molecule.getAtomCount() > 0) ||
                (molDim > 0 && abbrevDim == 0)) {
            throw new InconsistentMoleculeException("The dimension of the abbreviation is not consistent with the " +
                    "dimension of the molecule.");
        }

        // Mixing 2D and 3D is allowed only when the 2D side passes
        // DimensionChecker.canBeConvertedTo3D: the whole molecule when it is the 2D one, otherwise
        // the abbreviation's S-group graph.
        if (molDim == 2 && abbrevDim == 3 && !DimensionChecker.canBeConvertedTo3D(molecule)) {
            throw new InconsistentMoleculeException("The abbreviation is 3 dimensional which is not consistent with " +
                    "the 2 dimensional molecule containing wedge bonds.");
        }
        if (abbrevDim == 2 && molDim == 3 && !DimensionChecker.canBeConvertedTo3D(group.getSgroupGraph())) {
            throw new InconsistentMoleculeException("The abbreviation is 2 dimensional containing wedge bonds which " +
                    "is not consistent with the 3 dimensional molecule.");
        }
    }

    /**
     * An expanded group contributes its graph and the S-group itself, while a contracted one
     * contributes only the superatom; the dimension is then derived from atom coordinates.
     */
    private void createDummyGroupParent() {
        Molecule groupParent = new Molecule();
        if (group.isExpanded()) {
            groupParent.fuse(group.getSgroupGraph());
            groupParent.addSgroup(group, true);
        } else {
            groupParent.add(group.getSuperAtom());
        }
        setDimensionFromAtomCoordinates(groupParent);
    }

    /**
     * Scans the atoms of the molecule's first S-group: any nonzero x or y gives 2, the first
     * nonzero z gives 3 and stops the scan, and atoms all at the origin leave 0. Example: (0,0,0)
     * and (1,2,0) give 2; adding (0,0,5) gives 3.
     */
    private static void setDimensionFromAtomCoordinates(Molecule mol) {
        int dim = 0;
        for (MolAtom atom : mol.getSgroup(0).getAtomArray()) {
            if (atom.getX() != 0 || atom.getY() != 0) {
                dim = 2;
            }
            if (atom.getZ() != 0) {
                dim = 3;
                break;
            }
        }
        mol.setDim(dim);
    }

    @Override
    public void setLeftName(String leftName) {
        // Every setter throws once add() has run, because the superatom is then part of the
        // molecule.
        if (constructed) {
            throw new IllegalStateException("The super atom was added to the molecule" +
                    "already. It is not possible to change it.");
        }
        group.getSuperAtom().setLeftName(leftName);
    }

    @Override
    public void setRightName(String rightName) {
        if (constructed) {
            throw new IllegalStateException("The super atom was added to the molecule" +
                    "already. It is not possible to change it.");
        }
        group.getSuperAtom().setRightName(rightName);
    }

    @Override
    public Integer add() {
        if (constructed) {
            throw new IllegalStateException("The super atom was added " +
                    "to the molecule" +
                    "already. It is not possible to add it again.");
        }
        int abbrevDim = group.getParentMolecule().getDim();
        // If the abbreviation has a dimension, coordinates must have been set through
        // setCoordinates before adding.
        if (dimension == 0 && abbrevDim > 0) {
            throw new InconsistentMoleculeException("Coordinates should have been set " +
                    "for abbreviation atom added to molecule with dimensions.");
        }
        // The molecule's dimension is only ever raised, never lowered. Example: builder dimension
        // 2 and abbreviation dimension 3 on a 2D molecule make it 3D.
        int finalDimension = Math.max(dimension, abbrevDim);
        if (molecule.getDim() < finalDimension) {
            molecule.setDim(finalDimension);
        }
        molecule.add(group.getSuperAtom());
        constructed = true;
        return molecule.indexOf(group.getSuperAtom());
    }

    @Override
    public void setCoordinates(double x, double y) throws InconsistentMoleculeException {
        if (constructed) {
            throw new IllegalStateException("The super atom was added to the molecule" +
                    "already. It is not possible to change it.");
        }
        // Coordinates are refused when the abbreviation's parent molecule has dimension 0.
        if (group.getParentMolecule().getDim() == 0) {
            throw new InconsistentMoleculeException("No dimension settings for the " +
                    "abbreviation thus the abbreviation atom cannot have coordinates as well.");
        }
        group.getSuperAtom().setXY(x, y);
        // A 2D call does not lower a dimension of 3 recorded by an earlier 3D call.
        if (dimension == 0) {
            dimension = 2;
        }
    }

    @Override
    public void setCoordinates(double x, double y, double z) throws InconsistentMoleculeException {
        if (constructed) {
            throw new IllegalStateException("The super atom was added to the molecule" +
                    "already. It is not possible to change it.");
        }
        if (group.getParentMolecule().getDim() == 0) {
            throw new InconsistentMoleculeException("No dimension settings for the " +
                    "abbreviation thus the abbreviation atom cannot have coordinates as well.");
        }
        // A 2D molecule must pass the 3D conversion check here, because add() will raise it to 3.
        if (molecule.getDim() == 2 && !DimensionChecker.canBeConvertedTo3D(molecule)) {
            throw new InconsistentMoleculeException("Molecule can not be converted to three dimensional because of " +
                    "already applied 2 dimension specific settings.");
        }
        group.getSuperAtom().setXYZ(x, y, z);
        dimension = 3;
    }

    @Override
    public void setExtraLabel(String value) {
        if (constructed) {
            throw new IllegalStateException("The super atom was added to the molecule" +
                    "already. It is not possible to change it.");
        }
        group.getSuperAtom().setExtraLabel(value);
    }
}
