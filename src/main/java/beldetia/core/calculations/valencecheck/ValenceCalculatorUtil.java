package beldetia.core.calculations.valencecheck;

import beldetia.struc.BondType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Auxiliary class for valence calculation. Holds the necessary information about the atom.
 *
 */
class ValenceCalculatorUtil {
    /**
     * The ordinal is used as an index into the per-atom bond-count array, which has one slot per
     * BondType constant.
     */
    private static final int AROMATIC = BondType.AROMATIC.ordinal();

    /**
     * Container for atom specific information during valence calculation.
     * @param <AtomReference> type of the atom containers.
     */
    static class AtomInfo<AtomReference> {

        /** Number of bonds of each bond type. */
        private final int[] bonds = new int[BondType.values().length];
        /** Number of electrons in the bonds.(Implicit H included) */
        private int electronCountInBonds = 0;
        private MoleculeWithValence<AtomReference> mol = null;
        private AtomReference atom = null;
        private int atno = 0;
        private int implicitHCount = 0;
        /** Number of oxygens attached with a single bond on the same atom.*/
        private int numOfSingleBondOxygen = 0;
        /** Number of oxygens attached with a double bond on the same atom.*/
        private int numOfDoubleBondOxygen = 0;
        /** Number of Ns attached with a double bond on the same atom. */
        private int numOfDoubleBondNitrogen = 0;
        /** Number of Ns attached with a triple bond on the same atom. */
        private int numOfTripleBondNitrogen = 0;

        /** The number of neighbor atoms of the currently examined atom. */
        private int ligandCount = 0;

        /**
         * Reset by setAtom so the oxygen and nitrogen counts are recomputed for each new atom and
         * never reused from the previous one.
         */
        private boolean isSpecLigandsCalculated = false;

        private boolean hasQueryBond = false;

        public int[] getBonds() {
            return bonds;
        }

        public int getElectronCountInBonds() {
            return electronCountInBonds;
        }

        /*
         * Valences of the atoms that are not in aromatic rings are different from
         * those that are are in aromatic rings. That means that it is important
         * to know whether an atom is in an aromatic ring or not. If an atom is
         * in an aromatic system valence states change even if the atom itself is
         * not aromatic (e.g. exocyclic double bond).
         */
        public int getElectronCountInBondsWithAromatic() {
            int aromBondCount = bonds[AROMATIC];
            // Each aromatic bond adds 1.5, rounded down for the total. For example, 2 aromatic
            // bonds add 2 + 1 = 3, and 3 aromatic bonds add 3 + 1 = 4.
            return electronCountInBonds + aromBondCount + aromBondCount / 2;
        }

        public MoleculeWithValence<AtomReference> getMol() {
            return mol;
        }

        public AtomReference getAtom() {
            return atom;
        }

        public boolean isAromatic() {
            return bonds[AROMATIC] > 0;
        }

        /** Indicates the presence of query bonds.
         * When it is true the calculation will always return an exact valence state.
         */
        public boolean hasQueryBond() {
            return hasQueryBond;
        }

        public int getImplicitHCount() {
            return implicitHCount;
        }

        public int getAtno() {
            return atno;
        }

        public int getRadicalCount() {
            // Radical count and charge are read from the molecule on every call rather than
            // cached, so they always reflect the current atom.
            return mol.getRadicalCount(atom);
        }

        /**
         * Returns the charge of the atom.
         * @return the charge
         */
        public int getCharge() {
            return mol.getCharge(atom);
        }

        /**
         * Returns the number of surrounding oxygens with double bond.
         * @return the number of surrounding oxygens with double bond
         */
        public int getDoubleBondOxygen() {
            lazyCalc();
            return numOfDoubleBondOxygen;
        }

        /**
         * Special ligands are calculated on request.
         */
        private void lazyCalc() {
            if (!isSpecLigandsCalculated) {
                calcSpecLigands();
            }
        }

        /**
         * Returns the number of surrounding single bonded oxygens.
         * @return the number of surrounding single bonded oxygens
         */
        public int getSingleBondOxygen() {
            lazyCalc();
            return numOfSingleBondOxygen;
        }

        /**
         * Returns the number of neighbour nitrogen atoms connected with double bond.
         * @return the number of neighbour nitrogen atoms connected with double bond
         */
        public int getDoubleBondNitrogen() {
            lazyCalc();
            return numOfDoubleBondNitrogen;
        }

        /**
         * Returns the number of neighbour nitrogen atoms connected with triple bond.
         * @return the number of neighbour nitrogen atoms connected with triple bond
         */
        public int getTripleBondNitrogen() {
            lazyCalc();
            return numOfTripleBondNitrogen;
        }

        /**
         * Returns the valence property of the atom from its atomic properties.
         * @return explicitly set valence property of the atom
         */
        public int getValenceProp() {
            return mol.getValenceProperty(atom);
        }
        
        /**
         * Returns the number of neighbours the atom has.
         * @return the number of neighbours the atom has
         */
        
        public int getLigandCount() {
        	return ligandCount;
        }

        /**
         * Constructor.
         */
        AtomInfo() {
        }

        /**
         * Constructor.
         * @param mol the molecule containing the atom to check
         * @param atom the atom to check
         */
        AtomInfo(MoleculeWithValence<AtomReference> mol, AtomReference atom) {
            this.atom = atom;
            this.mol = mol;
            this.atno = mol.getAtomicNumber(atom);
            this.ligandCount = mol.getLigandCount(atom);
            // calculate must run after atom, mol and ligandCount are set, because it loops over
            // ligandCount.
            calculate();
        }

        /** Set a different atom to calculate(to avoid extra instantiation). */
        public void setAtom(MoleculeWithValence<AtomReference> mol, AtomReference atom) {
            this.atom = atom;
            this.mol = mol;
            this.atno = mol.getAtomicNumber(atom);
            this.ligandCount = mol.getLigandCount(atom);

            //Reload all basic and temporal values.
            this.isSpecLigandsCalculated = false;
            // Every counter must be zeroed before calculate, because calculate only adds to
            // electronCountInBonds and bonds.
            Arrays.fill(bonds, 0);
            this.electronCountInBonds = 0;
            this.implicitHCount = 0;
            this.numOfDoubleBondOxygen = 0;
            this.numOfSingleBondOxygen = 0;
            this.numOfDoubleBondNitrogen = 0;
            this.numOfTripleBondNitrogen = 0;

            //Reload the others.
            this.calculate();
        }

        /** Check existence of 'special' ligand next to the main atom:
         * Nitrogen and Oxygen.
         */
        private void calcSpecLigands() {
            isSpecLigandsCalculated = true;
            // Only single and double bonds to oxygen and double and triple bonds to nitrogen are
            // counted; other bond types to these atoms are ignored.
            for (int i = 0; i < mol.getLigandCount(atom); i++) {
                if (mol.getLigandAtno(atom, i) == 8) {
                    BondType b = mol.getLigandBondType(atom, i);
                    if (b == BondType.SINGLE) {
                        numOfSingleBondOxygen++;
                    } else if (b == BondType.DOUBLE) {
                        numOfDoubleBondOxygen++;
                    }
                } else if (mol.getLigandAtno(atom, i) == 7) {
                    BondType b = mol.getLigandBondType(atom, i);
                    if (b == BondType.DOUBLE) {
                        numOfDoubleBondNitrogen++;
                    } else if (b == BondType.TRIPLE) {
                        numOfTripleBondNitrogen++;
                    }
                }
            }
        }

        /** General data calculations for atom.*/
        private void calculate(){
            // The loop stops at the first query bond, leaving the electron and bond counts partial
            // and without implicit H. Callers treat such atoms as exact and never read those
            // counts.
            this.hasQueryBond = false;
            implicitHCount = mol.getImplicitHCount(atom);
            for (int i = 0; i < ligandCount; i++) {
                final BondType bt = mol.getLigandBondType(atom, i);
                if (bt.isQueryBond()) {
                    hasQueryBond = true;
                    return;
                } else {
                    electronCountInBonds += bt.getBasicElectronCount();
                    bonds[bt.ordinal()]++;
                }
            }
            // Each implicit H counts as one bonding electron, so CH4 with no explicit bonds gives
            // 4.
            electronCountInBonds += implicitHCount;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("The atom reference is: "+atom+"\n");
            sb.append("ImplicitHCount = "+implicitHCount+"\n");
            sb.append("Electrons in bonds = "+electronCountInBonds+"\n");
            sb.append("The bonds of the atom:\n");
            // These indexes assume the BondType order puts single, double, triple and aromatic at
            // ordinals 1 to 4.
            sb.append("Single bonds: "+bonds[1]+"\n");
            sb.append("Double bonds: "+bonds[2]+"\n");
            sb.append("Triple bonds: "+bonds[3]+"\n");
            sb.append("Aromatic bonds: "+bonds[4]+"\n");
            sb.append("Charge: "+getCharge()+"\n");
            sb.append("Radical count: "+getRadicalCount());
            return sb.toString();
        }
    }
    
    /**
     * Find the number of the specific elements bonded to the atom with the given
     * specific bond type.
     *
     * @param <AtomReference> type of the atom containers.
     * @param mol         molecule in which the atom is
     * @param atom        atom whose neighbours are examined
     * @param atno        atom number of the neighboured atoms
     * @param bondType    type of the bonds between the examined atom and its
     *                    neighbours
     * @return number of the atoms meeting the conditions
     */
    static <AtomReference> int numberOfSpecificLigandWithSpecificBondType(MoleculeWithValence<AtomReference> mol, AtomReference atom, int atno, BondType bondType) {
        int numOfSatisfyingLigands = 0;
        for (int i = 0; i < mol.getLigandCount(atom); i++) {
            if (mol.getLigandBondType(atom, i) == bondType
                    && mol.getAtomicNumber(mol.getLigand(atom, i)) == atno) {
                numOfSatisfyingLigands++;
            }
        }
        return numOfSatisfyingLigands;
    }

    /**
     * Find the atoms bonded to the atom with the given specific bond type.
     *
     * @param <AtomReference> type of the atom containers.
     * @param atom     atom whose neighbours are examined
     * @param bondType type of the bonds between the examined atom and its
     *                 neighbours
     * @param mol      the molecule
     * @return a list of the found atoms
     */
    static <AtomReference> List<AtomReference> getAtomsWithSpecificBondType(AtomReference atom, BondType bondType, MoleculeWithValence<AtomReference> mol) {
        final List<AtomReference> atoms = new ArrayList<AtomReference>();
        for (int i = 0; i < mol.getLigandCount(atom); i++) {
            if (mol.getLigandBondType(atom, i) == bondType) {
                atoms.add(mol.getLigand(atom, i));
            }
        }
        return atoms;
    }

    /**
     * Counts the bonds of the given type on the atom.
     *
     * @param <AtomReference> type of the atom containers.
     * @param mol      molecule
     * @param atom     atom whose bonds are examined
     * @param bondType type of the looked up bonds
     * @return the number of the found bonds
     */
    static <AtomReference> int numberOfSpecificBondType(MoleculeWithValence<AtomReference> mol, AtomReference atom, BondType bondType) {
        int numOfSatisfyingLigands = 0;
        for (int i = 0; i < mol.getLigandCount(atom); i++) {
            if (mol.getLigandBondType(atom, i) == bondType) {
                numOfSatisfyingLigands++;
            }
        }
        return numOfSatisfyingLigands;
    }

    /**
     * Detects if an atom is a special atoms in a molecule.
     *
     * @param molecule the molecule
     * @param atom     the atom
     * @return <CODE>true</CODE> if the given atom is special <CODE>false</CODE>
     *         otherwise
     */
    protected static <AtomReference> boolean isSpecialAtom(final MoleculeWithValence<AtomReference> molecule, final AtomReference atom) {
        return isSpecialAtom(molecule.getAtomicNumber(atom));
    }

    /**
     * Detects if an atom is a special atom based on the atomic number.
     *
     * @param atno Atomic number of the atom
     * @return <CODE>true</CODE> if the given atom is special <CODE>false</CODE>
     *         otherwise
     */
    protected static boolean isSpecialAtom(int atno) {
        // Atomic numbers of 0 or less, or above 118, are treated as special, which covers pseudo
        // atoms such as R groups.
        if (atno <=0 || atno > 118) {
            return true;
        }
        return false;
    }
}
