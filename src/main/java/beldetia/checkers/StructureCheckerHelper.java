package beldetia.checkers;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.ArrayList;
import java.util.List;

public class StructureCheckerHelper {

    /**
     * The limits are public constants used as fixed distance bounds in the checks.
     */
    public static final double MINIMAL_ATOM_DISTANCE_LIMIT = 0.6160000000000001;

    public static final double MINIMAL_DISTANCE_LIMIT = 0.9239999999999999;

    public static final double MAXIMAL_DISTANCE_LIMIT = 1.8479999999999999;

    /**
     * Counts the distance between two atoms.
     *
     * @param atom1 first atom
     * @param atom2 second atom
     * @return scalar double distance between the two atoms
     */
    public static double distance(final MolAtom atom1, final MolAtom atom2) {
        return distance(atom1.getLocation(), atom2.getLocation());
    }

    /**
     * Counts distance between two points.
     *
     * @param point1 first point
     * @param point2 second point
     * @return scalar double distance
     */
    static double distance(final DPoint3 point1, final DPoint3 point2) {
        return point1.distance(point2);
    }

    /**
     * @param molecule source
     * @param bond     base of neighbours
     * @param rings    if true, ring bonds are left out
     * @return neighbour bonds
     */
    public static List<MolBond> createNeighbourBonds(final Molecule molecule, final MolBond bond,
                                                     final boolean rings) {
        final List<MolBond> neighbourBonds = new ArrayList<>();
        MolBond tempBond;
        MolAtom atom = bond.getAtom1();
        for (int i = 0; i < atom.getBondCount(); i++) {
            tempBond = atom.getBond(i);
            // With rings true, ring bonds are skipped. The given bond itself is added once from
            // each end unless it is skipped as a ring bond.
            if (rings && molecule.isRingBond(molecule.indexOf(tempBond))) {
                continue;
            }
            neighbourBonds.add(tempBond);
        }
        atom = bond.getAtom2();
        for (int i = 0; i < atom.getBondCount(); i++) {
            tempBond = atom.getBond(i);
            if (rings && molecule.isRingBond(molecule.indexOf(tempBond))) {
                continue;
            }
            neighbourBonds.add(tempBond);
        }
        return neighbourBonds;
    }

    public static AbbrevGroupStorage getDefaultAbbrevGroups() {
        return AbbrevGroupStorageHolder.storage;
    }

    private static AbbrevGroupStorage loadDefaultAbbrevGroups() {
        AbbrevGroupStorage storage = new AbbrevGroupStorage();
        storage.setUserAbbreviationsAllowed(true);
        storage.prepareLoading();
        storage.startPreload();
        try {
            // An interrupt ends the wait early, and the storage is returned possibly only partly
            // loaded.
            storage.joinPreload();
        } catch (final InterruptedException e) {
            // interrupted while waiting; the storage is returned as it is
        }
        return storage;
    }

    public static boolean isTerminal(final MolBond molBond) {
        return molBond.getAtom1().isTerminalAtom() || molBond.getAtom2().isTerminalAtom();
    }

    /**
     * @param mol
     * @return true if the molecule's absolute stereo config. is relevant, otherwise false
     */
    public static boolean isAbsoluteStereoRelevant(final Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            final int parity = mol.getParity(i);
            // An atom counts only when its parity is 1 or 2 and its stereo group type is 0.
            if ((parity == 1 || parity == 2) &&
                    mol.getAtom(i).getStereoGroupType() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChiral(final Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            int ch = mol.getChirality(i);
            if (ch == 8 || ch == 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if all bonds between neighbour atoms are aromatic in ringAtomIndices
     */
    public static boolean isAromatic(final int[] ringAtomIndices, final Molecule mol) {
        // Only consecutive pairs are checked; the bond from the last index back to the first is
        // not. getBondTo returning null would throw here.
        for (int i = 0; i < ringAtomIndices.length - 1; i++) {
            final MolBond mb = mol.getAtom(ringAtomIndices[i]).getBondTo(mol.getAtom(ringAtomIndices[i + 1]));
            if (mb.getType() != MolBond.AROM) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if no atom of the given ring has more than three bonds and every
     * ring atom with three bonds is bonded to the given atom
     */
    public static boolean ringHasOnlyOneNeighbour(final int[] ringAtomIndices, final Molecule mol, final MolAtom self) {
        for (int i = 0; i < ringAtomIndices.length; i++) {
            final MolAtom atom = mol.getAtom(ringAtomIndices[i]);
            // Any atom with four or more bonds fails. An atom with three bonds passes only when
            // one of them goes to self.
            if (atom.getBondCount() > 3 || (atom.getBondCount() == 3 && atom.getBondTo(self) == null)) {
                return false;
            }
        }
        return true;
    }

    public static double calculateCosAFromScalarMul(final MolBond b1, final MolBond b2) {
        double scalar = 0d;
        // Each branch points both vectors away from the shared atom, so the sign of the cosine is
        // fixed. Example: (1,0) and (0,1) give 0. Only x and y are used, and bonds with no shared
        // atom return 0.
        if (b1.getAtom1() == b2.getAtom1()) {
            scalar = (b1.getAtom2().getX() - b1.getAtom1().getX()) * (b2.getAtom2().getX() - b2.getAtom1().getX())
                    + (b1.getAtom2().getY() - b1.getAtom1().getY()) * (b2.getAtom2().getY() - b2.getAtom1().getY());
        } else if (b1.getAtom2() == b2.getAtom1()) {
            scalar = (b1.getAtom1().getX() - b1.getAtom2().getX()) * (b2.getAtom2().getX() - b2.getAtom1().getX())
                    + (b1.getAtom1().getY() - b1.getAtom2().getY()) * (b2.getAtom2().getY() - b2.getAtom1().getY());
        } else if (b1.getAtom1() == b2.getAtom2()) {
            scalar = (b1.getAtom2().getX() - b1.getAtom1().getX()) * (b2.getAtom1().getX() - b2.getAtom2().getX())
                    + (b1.getAtom2().getY() - b1.getAtom1().getY()) * (b2.getAtom1().getY() - b2.getAtom2().getY());
        } else if (b1.getAtom2() == b2.getAtom2()) {
            scalar = (b1.getAtom1().getX() - b1.getAtom2().getX()) * (b2.getAtom1().getX() - b2.getAtom2().getX())
                    + (b1.getAtom1().getY() - b1.getAtom2().getY()) * (b2.getAtom1().getY() - b2.getAtom2().getY());
        }
        return (scalar / b1.getLength() / b2.getLength());
    }

    /**
     * Returns true if the format name ends with smiles or smarts
     */
    public static boolean isDaylightFormatWithoutOptions(final String type) {
        return (type != null && (type.endsWith("smiles") || type.endsWith("smarts")));
    }

    /**
     * Utility class for lazy initialization of AbbrevGroupStorage.
     */
    private static class AbbrevGroupStorageHolder {
        /**
         * The holder is initialised on the first getDefaultAbbrevGroups call, so the blocking
         * preload runs once, lazily, with JVM class-init locking.
         */
        static final AbbrevGroupStorage storage = loadDefaultAbbrevGroups();
    }

}
