package beldetia.calculations.clean.fixers;

import beldetia.calculations.clean.fixers.angle.AngleChecker;
import beldetia.calculations.clean.fixers.angle.AngleFixer;
import beldetia.calculations.clean.fixers.length.BondLengthChecker;
import beldetia.calculations.clean.fixers.length.BondLengthFixer;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

/**
 * Bond length and bond angle checks and fixes for the structure checker. The checks work on a
 * clone of the molecule; the fixes write the corrected coordinates into that clone, from which
 * the caller copies them back.
 */
public final class MoleculeCheckerFixer {

    private static final double BOND_LENGTH = 1.54;

    private MoleculeCheckerFixer() {
    }

    /**
     * Collects the bonds whose length differs from the standard 2D bond length.
     */
    public static WrongLengthBonds checkBondLengths(Molecule mol) {
        MoleculeAdapter structure = new MoleculeAdapter(mol.cloneMolecule());
        BondLengthChecker.Result<MoleculeAdapter> result =
                BondLengthChecker.collectWrongConnectionLengths(structure, BOND_LENGTH);
        return new WrongLengthBonds(mol, result);
    }

    /**
     * Collects the bonds that stand off their expected direction.
     */
    public static WrongAngleBonds checkBondAngles(Molecule mol) {
        MoleculeAdapter structure = new MoleculeAdapter(mol.cloneMolecule());
        AngleChecker.Result<MoleculeAdapter> result =
                AngleChecker.collectWrongConnectionAngles(structure, new BitSet());
        return new WrongAngleBonds(mol, result);
    }

    /**
     * Stretches the wrong bonds of the checked clone to the standard length.
     *
     * @return false if some bond has no length to stretch or lies in a ring
     */
    public static boolean fixBondLengths(WrongLengthBonds wrongLengthBonds) {
        BondLengthChecker.Result<MoleculeAdapter> result = wrongLengthBonds.getBondLengthResult();
        if (!BondLengthFixer.isFixPossible(result)) {
            return false;
        }
        MoleculeAdapter structure = result.getStructure();
        for (int bond : result.getInvalidBonds()) {
            // The ends of a ring bond stay joined without it, so moving one side keeps its length.
            if (FixerUtil.getFragment(structure, structure.getEndPoint1(bond), bond).get(structure.getEndPoint2(bond))) {
                return false;
            }
        }
        setCoordinates(result.getStructure().getMoleculeGraph(), BondLengthFixer.calculateCorrectCoordinates(result));
        return true;
    }

    /**
     * Turns the wrong bonds of the checked clone to their expected directions.
     *
     * @return false if the angles around some atom can not be judged
     */
    public static boolean fixBondAngles(WrongAngleBonds wrongAngleBonds) {
        AngleChecker.Result<MoleculeAdapter> result = wrongAngleBonds.getAngleResult();
        if (result.hasUnknownAngles()) {
            return false;
        }
        setCoordinates(result.getStructure().getMoleculeGraph(), AngleFixer.calculateCorrectCoordinates(result, true));
        return true;
    }

    private static void setCoordinates(MoleculeGraph graph, Point2D[] coordinates) {
        for (int i = 0; i < coordinates.length; i++) {
            graph.getAtom(i).setXY(coordinates[i].getX(), coordinates[i].getY());
        }
    }

    private static List<MolBond> toBonds(Molecule mol, Collection<Integer> bondIndexes) {
        MoleculeGraph graph = mol.getGraphUnion();
        List<MolBond> bonds = new ArrayList<>(bondIndexes.size());
        for (int index : bondIndexes) {
            bonds.add(graph.getBond(index));
        }
        return bonds;
    }

    /**
     * The bonds of wrong length.
     */
    public static final class WrongLengthBonds {

        private final List<MolBond> wrongBonds;

        private final BondLengthChecker.Result<MoleculeAdapter> bondLengthResult;

        private WrongLengthBonds(Molecule mol, BondLengthChecker.Result<MoleculeAdapter> bondLengthResult) {
            this.bondLengthResult = bondLengthResult;
            this.wrongBonds = toBonds(mol, bondLengthResult.getInvalidBonds());
        }

        /**
         * @return the wrong bonds of the checked molecule
         */
        public List<MolBond> getWrongBonds() {
            return wrongBonds;
        }

        public int getWrongBondCount() {
            return wrongBonds.size();
        }

        /**
         * @return the checker result over the clone
         */
        public BondLengthChecker.Result<MoleculeAdapter> getBondLengthResult() {
            return bondLengthResult;
        }
    }

    /**
     * The bonds of wrong direction.
     */
    public static final class WrongAngleBonds {

        private final List<MolBond> wrongBonds;

        private final AngleChecker.Result<MoleculeAdapter> angleResult;

        private WrongAngleBonds(Molecule mol, AngleChecker.Result<MoleculeAdapter> angleResult) {
            this.angleResult = angleResult;
            this.wrongBonds = toBonds(mol, angleResult.getInvalidBonds());
        }

        /**
         * @return the wrong bonds of the checked molecule
         */
        public List<MolBond> getWrongBonds() {
            return wrongBonds;
        }

        /**
         * @return the number of wrong angles, one for each bond to turn around an atom
         */
        public int getWrongAngleCount() {
            int count = 0;
            for (java.util.Map<Integer, Double> rotations : angleResult.getRequiredRotationAngles().values()) {
                count += rotations.size();
            }
            return count;
        }

        /**
         * @return the checker result over the clone
         */
        public AngleChecker.Result<MoleculeAdapter> getAngleResult() {
            return angleResult;
        }
    }
}
