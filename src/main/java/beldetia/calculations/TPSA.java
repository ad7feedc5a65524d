/*
 * Computes topological polar surface area by summing a tabulated increment for each nitrogen and
 * oxygen atom, and for sulfur and phosphorus once their exclusion is switched off. For each atom,
 * setFragmentId counts neighbours through setAtomTypeCounter into instance fields and packs the
 * counts into one integer code. getIncrement then picks a constant from the element, the
 * connection count and that code, falling back to bond-type counts for sulfur and phosphorus. Each
 * atom's pass overwrites these counters. A molecule must be set through setMolecule or
 * getTPSA(Molecule) before calcTPSA runs.
 */
package beldetia.calculations;

import beldetia.core.util.BondTable;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Calculates TPSA descriptor
 */
public class TPSA {
    /**
     * Holds the sum from the last calcTPSA call; it is stale after setMolecule until calcTPSA runs
     * again.
     */
    private double TPSA;
    private Molecule mol;
    private MolAtom[] atomArray;
    protected int[][] ctab;
    protected BondTable bondTable;
    private int MOLATOMS;
    /**
     * These fields describe only the atom being evaluated: setFragmentId resets and fills them,
     * and getIncrement and isThreeMemRing read them straight after.
     */
    private int actualAtom;
    private int hCounter;
    private int xCounter;
    private int dbCCounter;
    private int arXCounter;
    private int xTripBond;
    private int hybridState;
    private int fragmentId;
    /**
     * Set when a hydrogen has more than one neighbour; setMolecule and getTPSA(Molecule) reset it,
     * but calcTPSA alone does not.
     */
    boolean hValenceError;

    /**
     * Both exclusions default to true, so sulfur and phosphorus add 0 unless they are switched
     * off.
     */
    boolean excSulfur = true;
    boolean excPhosphorous = true;
    public boolean criticalError;

    static final String[] NITROGEN = { "[N+](-*)(-*)(-*)-*", "[NH+](-*)(-*)-*", "[NH2+](-*)-*", "[NH3+]-*",
            "[N+](-*)(-*)=*", "[NH+](-*)=*", "[NH2+]=*", "[n+](:*)(:*):*", "[n+](-*)(:*):*",
            "[nH+](:*):*", "[N]1(-*)-*-*-1", "[NH]1-*-*-1", "[N](-*)(-*)-*", "[N](-*)(=*)=*",
            "[NH](-*)-*", "[NH2]-*", "[n](:*)(:*):*", "[nH](:*):*", "[n](-*)(:*):*",
            "[n](=*)(:*):*", "[N+](-*)#*", "[N](-*)=*", "[N]#*", "[N](=*)#*", "[NH]=*",
            "[n](:*):*" };

    /**
     * Returns critical error flag
     *
     * @return critical error flag
     */
    public boolean getCriticalErrorFlag() {
        return criticalError;
    }


    /**
     * Exclude Sulfur from the calculation. Default is true
     *
     * @param exclude exclude or not
     */
    public void excludeSulfur(boolean exclude) {
        this.excSulfur = exclude;
    }

    /**
     * Exclude Phosphorous from the calculation. Default is true
     *
     * @param exclude exclude or not
     */
    public void excludePhosphorus(boolean exclude) {
        this.excPhosphorous = exclude;
    }

    /**
     * Set molecule to calculate
     *
     * @param molecule mol
     */
    public void setMolecule(Molecule molecule) {
        this.mol = molecule;
        // Only the molecule and the error flags change here; the TPSA value is not recalculated.
        setCriticalErrorFlag();
        hValenceError = false;
    }

    /**
     * Returns molecule.
     *
     * @return molecule
     */
    public Molecule getMolecule() {
        return this.mol;
    }


    /**
     * Returns the TPSA descriptor value.
     *
     * @param molecule mol
     * @return tpsa value
     */
    public double getTPSA(Molecule molecule) {
        this.mol = molecule;
        hValenceError = false;
        setCriticalErrorFlag();
        calcTPSA();
        return TPSA;
    }


    protected void setCriticalErrorFlag() {
        // The flag is taken from CriticalErrorCalculation and only reported; the sum is computed
        // whatever its value.
        criticalError = CriticalErrorCalculation.calculate(mol);
    }


    private void initTPSA() {
        this.MOLATOMS = mol.getAtomCount();
        this.atomArray = mol.getAtomArray();
        // The tables are re-read on every calcTPSA, so neighbour lists and bond indices match the
        // molecule at calculation time.
        this.ctab = mol.getCtab();
        this.bondTable = mol.getBondTable();
    }


    public void calcTPSA() {
        initTPSA();
        // The field is reset because the increments are added into it rather than into a local
        // sum.
        this.TPSA = 0;
        for (int i = 0; i < MOLATOMS; i++) {
            TPSA += getTPSAIncrement(i);
        }
    }

    /**
     * @return tpsa value
     */
    public double getTPSA() {
        return TPSA;
    }


    private double getTPSAIncrement(int atom) {
        int atomicNumber = atomArray[atom].getAtno();
        if (atomicNumber == 1 && ctab[atom].length > 1) {
            // The atom is flagged but still processed; a hydrogen then yields 0 through the
            // default branch of getIncrement.
            this.hValenceError = true;
        }
        actualAtom = atom;
        double dTPSA = 0;
        if (atomicNumber == 16 && this.excSulfur) {
            return 0;
        }
        if (atomicNumber == 15 && this.excPhosphorous) {
            return 0;
        }
        setFragmentId(atom);
        dTPSA = getIncrement(atomicNumber);
        return dTPSA;
    }

    private void setFragmentId(int atom) {
        int n = ctab[atom].length;
        xTripBond = 0;
        arXCounter = 0;
        dbCCounter = 0;
        xCounter = 0;
        hCounter = atomArray[atom].getImplicitHcount();
        // The total is explicit neighbours plus implicit hydrogens; it is taken before the loop
        // adds explicit hydrogens to hCounter, so each hydrogen counts once.
        hybridState = n + hCounter;
        for (int i = 0; i < n; i++) {
            int nb = ctab[atom][i];
            setAtomTypeCounter(nb);
        }
        // Each hydrogen adds 1, each non-double heavy neighbour 36 and each double bond 216. An
        // aromatic bond adds 7776 more and a triple bond 150 more, because setAtomTypeCounter also
        // adds them to xCounter. So an aromatic neighbour is worth 7812 and a triple one 186.
        // Example: a nitrile nitrogen gives 186, a pyridine-type nitrogen 15624, and an NH2 bound
        // to carbon 2 + 36 = 38. Codes repeat for large counts: six single neighbours give 216,
        // like one double bond.
        this.fragmentId = hCounter * 1 + xCounter * 6 * 6 + dbCCounter * 6 * 6 * 6 + arXCounter * 6 * 6 * 6 * 6 * 6
                + xTripBond * 150;
    }

    private double getIncrement(int keyAtom) {
        int[] bt = new int[4];
        switch (keyAtom) {
            case 7: // nitrogen
                switch (this.hybridState) {
                    // With four connections, 39 is three hydrogens plus one single bond, and 144
                    // is four single bonds. Codes not listed continue into the three-connection
                    // checks, since these cases end without break.
                    case 4:
                        switch (fragmentId) {
                            case 39:
                                return 27.64;
                            case 74:
                                return 16.61;
                            case 109:
                                return 4.44;
                            case 144:
                                return 0.00;
                        }
                    case 3:
                        // Charged codes: 218 is two hydrogens plus a double bond, 15625 is two
                        // aromatic bonds plus a hydrogen, and 23436 is three aromatic bonds.
                        if (isCharged(actualAtom)) {
                            switch (fragmentId) {
                                case 218:
                                    return 25.59;
                                case 253:
                                    return 13.97;
                                case 288:
                                    return 3.01;
                                case 15625:
                                    return 14.14;
                                case 15660:
                                    return 3.88;
                                case 23436:
                                    return 4.10;
                            }

                        } else if (isThreeMemRing(actualAtom, 7)) {
                            switch (fragmentId) {
                                case 73:
                                    return 21.94;
                                case 108:
                                    return 3.01;
                            }
                        } else {
                            switch (fragmentId) {
                                case 38:
                                    return 26.02;
                                case 73:
                                    return 12.03;
                                case 108:
                                    return 3.24;
                                // 468 is one single plus two double neighbours (36 + 216 + 216);
                                // 15840 is two aromatic bonds plus a double bond.
                                case 468:
                                    return 11.68;
                                case 15625:
                                    return 15.79;
                                case 15660:
                                    return 4.93;
                                case 15840:
                                    return 8.39;
                                case 23436:
                                    return 4.41;
                            }
                        }
                    case 1:
                    case 2:
                        // With one or two connections, 222 is a triple plus a single bond (186 +
                        // 36), 402 a triple plus a double bond (186 + 216), and 252 a double plus
                        // a single bond.
                        if (isCharged(actualAtom)) {
                            switch (fragmentId) {
                                case 222:
                                    return 4.36;
                            }
                        }
                        switch (fragmentId) {
                            case 186:
                                return 23.79;
                            case 217:
                                return 23.85;
                            case 252:
                                return 12.36;
                            case 402:
                                return 13.60;
                            case 15624:
                                return 12.89;
                        }
                        break;
                }
                return 0;
            case 8: // oxygen
                switch (this.hybridState) {
                    case 2:
                        // The three-ring ether test comes before the codes, so such an oxygen gets
                        // 12.53 instead of the 9.23 that its code 72 would give.
                        if (isThreeMemRing(actualAtom, 8)) {
                            return 12.53;
                        }
                        switch (fragmentId) {
                            case 37:
                                return 20.23;
                            case 72:
                                return 9.23;
                            case 15624:
                                return 13.14;
                        }
                    case 1:
                        // Two-connected oxygens not matched above continue here; a lone single
                        // bond (36) counts only when the atom is charged, and 216 is a single
                        // double bond.
                        if (isCharged(actualAtom)) {
                            switch (fragmentId) {
                                case 36:
                                    return 23.06;
                            }
                        }
                        switch (fragmentId) {
                            case 216:
                                return 17.07;
                        }
                }
                return 0;
            case 16: // sulfur
                switch (fragmentId) {
                    // Sulfur codes: 37 is one hydrogen plus one single bond, 288 is two single
                    // bonds plus one double bond, and 504 is two single bonds plus two double
                    // bonds (72 + 432).
                    case 37:
                        return 38.80;
                    case 72:
                        return 25.30;
                    case 216:
                        return 32.09;
                    case 288:
                        return 19.21;
                    case 504:
                        return 8.38;
                    case 15624:
                        return 28.24;
                    case 15840:
                        return 21.7;
                }
                // If no code matched, the counts from getDefaultType decide: two single bonds with
                // 0, 1 or 2 double bonds give 25.3, 19.21 or 8.38, and two aromatic bonds give
                // 28.24 or, with one double bond, 21.7.
                bt = getDefaultType(actualAtom);
                if (bt[0] == 2) {
                    if (bt[1] == 0) {
                        return 25.3;
                    }
                    if (bt[1] == 1) {
                        return 19.21;
                    }
                    if (bt[1] == 2) {
                        return 8.38;
                    }
                } else if (bt[3] == 2) {
                    if (bt[1] == 1) {
                        return 21.7;
                    }
                    if (bt[1] == 0) {
                        return 28.24;
                    }
                }
                return 0;
            case 15: // phosphorous
                switch (fragmentId) {
                    // Codes 3, 38, 73 and 108 are three connections carrying 3 down to 0
                    // hydrogens; 219 is a double bond plus three hydrogens.
                    case 3:
                        return 13.59;
                    case 38:
                        return 13.59;
                    case 73:
                        return 13.59;
                    case 108:
                        return 13.59;
                    case 217:
                        return 34.14;
                    case 219:
                        return 9.81;
                    case 252:
                        return 34.14;
                    case 254:
                        return 23.47;
                    case 289:
                        return 23.47;
                    case 324:
                        return 9.81;
                }
                bt = getDefaultType(actualAtom);
                // Fallback: three single bonds give 9.81 with one double bond and 13.59 otherwise;
                // two singles plus a double give 23.47; one single plus a double gives 34.14.
                // Other cases continue into default and give 0.
                if (bt[0] == 3) {
                    if (bt[1] == 1) {
                        return 9.81;
                    }
                    return 13.59;
                } else {
                    if (bt[0] == 2) {
                        if (bt[1] == 1) {
                            return 23.47;
                        }
                    } else if (bt[0] == 1) {
                        if (bt[1] == 1) {
                            return 34.14;
                        }
                    }
                }
            default:
                return 0;
        }
    }

    private void setAtomTypeCounter(int atom) {
        int atomicNumber = atomArray[atom].getAtno();
        switch (atomicNumber) {
            case 1:
                hCounter++;
                break;
            default:
                // The bond is looked up for the pair actualAtom and neighbour, so getTPSAIncrement
                // must set actualAtom before setFragmentId runs.
                int bondorder = mol.getBond(bondTable.getBondIndex(actualAtom, atom)).getType();
                if (bondorder == MolBond.AROMATIC) {
                    arXCounter++;
                } else if (bondorder == MolBond.TRIPLE) {
                    xTripBond++;
                }
                // Aromatic and triple bonds are not double, so they also reach the xCounter branch
                // below.
                if (bondorder == MolBond.DOUBLE) {
                    dbCCounter++;
                } else {
                    xCounter++;
                }
        }
    }


    /**
     * Returns counts of single, double, triple and aromatic bonds in slots 0 to 3, with implicit
     * hydrogens added to the single count.
     */
    private int[] getDefaultType(int atomIndex) {
        MolAtom atom = mol.getAtom(atomIndex);
        final int bc = atom.getBondCount();
        final int[] bt = new int[4];
        final int impHc = atom.getImplicitHcount();
        for (int i = 0; i < bc; i++) {
            final MolBond bond = atom.getBond(i);
            final int type = bond.getType();
            if (type == MolBond.SINGLE) {
                bt[0]++;
            } else if (type == MolBond.DOUBLE) {
                bt[1]++;
            } else if (type == MolBond.TRIPLE) {
                bt[2]++;
            } else if (type == MolBond.AROMATIC) {
                bt[3]++;
            }
        }
        bt[0] += impHc;
        return bt;

    }

    private boolean isThreeMemRing(int atom, int atomicNumber) {
        // Takes the first two explicit neighbours and reports a three-membered ring when they are
        // bonded to each other.
        if (atomicNumber == 8 & hCounter == 0) { // three membered ether or epoxide
            int nb1 = ctab[atom][0];
            int nb2 = ctab[atom][1];
            if (bondTable.getBondIndex(nb1, nb2) >= 0) {
                return true;
            }
        } else if (atomicNumber == 7) {
            // With no hydrogen, three neighbours are read and any bonded pair closes a ring; with
            // one hydrogen, only the first two are checked.
            if (hCounter == 0) {
                int nb1 = ctab[atom][0];
                int nb2 = ctab[atom][1];
                int nb3 = ctab[atom][2];
                if (bondTable.getBondIndex(nb1, nb2) >= 0) {
                    return true;
                }
                if (bondTable.getBondIndex(nb1, nb3) >= 0) {
                    return true;
                }
                if (bondTable.getBondIndex(nb2, nb3) >= 0) {
                    return true;
                }
            } else if (hCounter == 1) {
                int nb1 = ctab[atom][0];
                int nb2 = ctab[atom][1];
                if (bondTable.getBondIndex(nb1, nb2) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isCharged(int atom) {
        double charge = atomArray[atom].getCharge();
        // Any nonzero charge counts, whatever its sign.
        if (charge != 0.0) {
            return true;
        }
        return false;
    }

    public boolean getHValenceError() {
        // Reports the hydrogen flag left by the last calculation.
        return hValenceError;
    }
}
