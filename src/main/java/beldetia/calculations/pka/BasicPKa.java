/*
 * Estimates the basic pKa of one atom. It picks a formula from the element and from type codes
 * that the owning IntrinsicIonization instance has already stored in pkaBasicType. Each formula is
 * a linear mix of partial charges, with correction increments added on top. The partial charges
 * (Qsum, Qpi), the connection table cHtab, the aza partners and the polar group codes are taken
 * from that instance when the object is built and are read everywhere. Several helpers call back
 * into the instance (getDelIsland, getAtomDistances), which fill shared sphere and distance arrays
 * that must be read straight after. Helpers also set act* fields that later steps read, so the
 * order of steps inside a formula matters.
 */
package beldetia.calculations.pka;

import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * This class is to get the pKaBasic value of an atom in a molecule.
 */


class BasicPKa {

    /**
     * Approximation of Euler's number, used only by the hx correction for tertiary amines in
     * getAliphaticBasicpKa through Math.pow(e, x).
     */
    private static final double e = 2.718282;
    /**
     * Set by getAvarageAliphaticSideRingCharge to the number of non-carbon ring members, and read
     * right after in getAliphaticImidepKa as part of a divisor.
     */
    int actXCount;  // global variable for semi aromatic rings
    /**
     * Set to 1 by getAvarageAliphaticSideRingCharge when any neighbour of a ring member carries
     * charge +1; getAliphaticImidepKa then skips the side-ring increment.
     */
    int actChg;  //global variable for semi aromatic rings
    /**
     * Scratch atom index written by isAraNbExist, isAmidinImide and getAvarageAliphaticRingCharge;
     * read by the amidine case 2 increment and by isChargedCh, so it is only meaningful right
     * after one of those calls.
     */
    int actAIndex;  //global variable for aliphatic base reaction
    /**
     * Owning intrinsic ionization object; supplies every shared array and most charge helpers, and
     * receives side effects such as the deprotonation flag.
     */
    private final IntrinsicIonization pka;
    protected Molecule mol;
    /**
     * Per-atom rows of type codes. Column 0 is the base type and column 1 the sub type that select
     * a formula. Other columns hold atom indices, ring indices or flags whose meaning depends on
     * the base type, with -1 meaning none.
     */
    private final int[][] pkaBasicType;
    /**
     * Connection table of neighbour indices per atom. Entries at or above mol.getAtomCount() are
     * implicit hydrogens (getAliphaticPolInc counts them as such), so most loops test nb < atom
     * count before calling mol.getAtom.
     */
    private final int[][] cHtab;
    /**
     * Same array object as pka.Qsum at construction; isValid compares it element by element
     * against the current pka.Qsum.
     */
    double[] Qsum;
    /**
     * Pi charges copied once in the constructor, so later changes inside pka.charge are not seen
     * by this object.
     */
    private final double[] Qpi;
    /**
     * Per-atom additive increment from pka.getSpecificSumInc(1). It is refetched on each calculate
     * call, and most branches add it as one of their last steps.
     */
    private double[] cyanoInc;
    /**
     * Per-atom index of a related partner atom, or -1 when there is none; many formulas add a
     * correction only when it is set.
     */
    private final int[] aza;
    /**
     * Count of double-bonded ring heteroatoms found by getAvarageAliphaticRingChargePlus;
     * getAliphaticImidepKa uses its ring increment only when this is at least 2.
     */
    private int actHeteroCount;
    /**
     * True when the last scanned ring, or the common atom's neighbours, held a charged atom;
     * getBondCharge4 then doubles the ring charge instead of multiplying it by five.
     */
    private boolean actRCharge;
    /**
     * Number of nitrogens in the aromatic ring last scanned by isChargedCExist; it divides the
     * type 200 nitrogen pKa when that ring holds a carbanion.
     */
    private int actAraNCount;
    private final PolarGroups pg;

    /**
     * Binds to the owning calculator. Arrays are shared by reference, except Qpi, which is copied
     * from pka.charge.
     */
    protected BasicPKa(IntrinsicIonization pka) {
        this.pka = pka;

        this.mol = pka.mol;
        this.pkaBasicType = pka.pkaBasicType;
        this.Qsum = pka.Qsum;
        this.cyanoInc = pka.getSpecificSumInc(1);
        this.cHtab = pka.cHtab;
        this.aza = pka.getAza();
        this.pg = pka.getPolarGroups();
        // Sized to include implicit hydrogens, so an index taken from cHtab that points past the
        // heavy atoms still lies inside Qpi.
        this.Qpi = new double[mol.getAtomCount() + mol.getImplicitHcount()];
        for (int i = 0; i < Qpi.length; i++) {
            Qpi[i] = pka.charge.getPiCharge(i);
        }
    }

    /**
     * Calculates the basic pKa of the given atom, corrected for the temperature.
     *
     * @param atom <b>Atom</b> - atom to calculate pKa
     */

    protected double calculate(int atom) {

        // Only neutral atoms inside the atom range, or atoms whose carboxy and group property
        // codes form one of the three listed pairs, get a value. Any other atom returns NaN.
        // Charged atoms therefore reach the element formulas only through those code pairs.
        if ((atom >= 0 && atom < mol.getAtomCount() && mol.getAtom(atom).getCharge() == 0)
                || pg.getCarboxy()[atom] == 1880 && pg.getGroupProperty()[atom] == 1900
                || pg.getCarboxy()[atom] == 1880 && pg.getGroupProperty()[atom] == 4000
                || pg.getCarboxy()[atom] == 1700 && pg.getGroupProperty()[atom] == 3100) {

            // Refetched on every call so that increments changed inside pka since construction are
            // used.
            this.cyanoInc = pka.getSpecificSumInc(1);

            double p = Double.NaN;
            // Elements other than C, N, O, P and S leave p as NaN, and NaN stays NaN through the
            // temperature step.
            switch (getAtno(atom)) {
                case 6: // Carbon
                    p = getCarbonBPKa(atom);
                    break;
                case 7: // Nitrogen
                    p = getNitrogenBPKa(atom);
                    break;
                case 8: // Oxygen
                    p = getOxigenBPka(atom);
                    break;
                case 15: // Phosphorus
                    p = getPhosphorBPKa(atom);
                    break;
                case 16: // Sulfur
                    p = getSulfurBPKa(atom);
                    break;
            }
            // if T=298 no change
            p = ((double) 298 / pka.getTemperature()) * (p - 0.9) + 0.9;
            // The value was just rescaled around the pivot 0.9 by 298/T. For example, p = 5.0 at T
            // = 310 gives 0.9613 * 4.1 + 0.9 = 4.84.
            return p;
        }
        return Double.NaN;
    }

    /* Nitrogen bPKa */

    private double getNitrogenBPKa(int atom) {

        int baseType = this.pkaBasicType[atom][0];
        int subBaseType = this.pkaBasicType[atom][1];
        int rIndex = this.pkaBasicType[atom][7];
        double pkaVal;

        double s, del;

        // Type 200 nitrogen. setDeprotonationState must run first because it resets
        // pka.deprotonation. isChargedCExist also refreshes actAraNCount, which the next division
        // reads.
        if (baseType == 200) {

            setDeprotonationState(atom);
            del = isChargedCExist(rIndex, atom);
            if (del != 0) {
                // When the ring holds a carbanion, the result is divided by the ring's nitrogen
                // count plus 1.152; with two ring nitrogens the divisor is 3.152.
                pkaVal = -47.59 * Qsum[atom] - 17.26 * (getBondCharge2(atom) - Qsum[atom]) - 1.0 * getHBondCorrection(atom) - 5.97;
                pkaVal = pkaVal / (actAraNCount + 1.152);
            } else if (isNbNegative(atom)) {
                // A negatively charged neighbour lowers the constant from -5.97 to -15.97, so the
                // value drops by 10 against the neutral case.
                pkaVal = -47.59 * Qsum[atom] - 17.26 * (getBondCharge2(atom) - Qsum[atom]) - 1.0 * getHBondCorrection(atom) - 15.97;
            } else {
                pkaVal = -47.59 * Qsum[atom] - 17.26 * (getBondCharge2(atom) - Qsum[atom]) - 1.0 * getHBondCorrection(atom) - 5.97;
            }

            // Sub type 20 lowers the value by 1.9 and sub type 10 raises it by 0.52; other sub
            // types add nothing.
            if (subBaseType == 20) {
                pkaVal += -1.9;
            } else if (subBaseType == 10) {
                pkaVal += 0.52;
            }
            pkaVal = pkaVal + cyanoInc[atom];
            return pkaVal;

        } else if (baseType == 500 || baseType == 600) { //pyridine
            return getPyridineBaiscpKa(atom);

        } else if (baseType == 1) { //hetero aniline

            // The last flag marks an imine-like nitrogen: it is true only when the atom has
            // exactly two entries in the connection table.
            return getHeteroAnilinepKa(atom, false, (cHtab[atom].length == 2));

        } else if (baseType == 0) {

            // Linear in the bond charge. For example, s = -0.5 gives 7.114 - 0.317 - 0.7 = 6.10,
            // before the aza and acid-type corrections.
            s = getBondCharge2(atom);
            pkaVal = -14.227 * s - 0.3171 - 0.7;
            if (aza[atom] != -1) {
                pkaVal = pkaVal - 5.0;
            }
            // Reads the acid type of the same atom; acid types 22 and 23 subtract 2.2.
            int nha = pka.pkaAcidType[atom][0];
            if (nha == 22 || nha == 23) {
                pkaVal = pkaVal - 2.2;
            }
            return pkaVal;

        } else if (baseType == 2) { //amide

            return getNHCOBasicpKa(atom);

        } else if (baseType == 3) { //guanidine, amidine
            return getGuaAmidinepKa(atom);

        } else if (baseType == 1000) { //aliphatic base

            return getAliphaticBasicpKa(atom, false);

        } else if (baseType == 5) {

            return getAliphaticImidepKa(atom);

        } else {
            return Double.NaN;
        }
    }

    /**
     * This method calculate basic pka of aromatic nitrogens.
     */
    private double getPyridineBaiscpKa(int atom) {

        double pkaVal;
        double s, z;
        int baseType = this.pkaBasicType[atom][0];
        int subBaseType = this.pkaBasicType[atom][1]; //subBaseType
        int rIndex = this.pkaBasicType[atom][7];//index of connected ring system
        // Sum of the atom's own charge and weighted charges of its nitrogen neighbours; see
        // getHeteroAtomCharge.
        s = getHeteroAtomCharge(atom);

        // This adjustment turns s into 0.6503 * s - 0.1. For example, s = -0.3 becomes -0.295. It
        // applies for sub type 125, or for other sub types when a positively charged nitrogen
        // neighbour exists.
        if (this.pkaBasicType[atom][1] == 125) {
            s = s + (-0.3497 * s - 0.1);
        } else {
            if (isChargedNbExist(atom)) {
                s = s + (-0.3497 * s - 0.1);
            }
        }

        // For example, s = -0.3 gives 32.19 - 22.207 = 9.98.
        pkaVal = -107.30000000000001 * s - 22.207;

        pkaVal = pkaVal + getHBond3(atom, s);
        // Below -0.2904 the subtracted term -50 * s - 14.52 is positive and grows as s falls; it
        // is zero at the threshold. For s = -0.3 it removes 0.48.
        if (s < -0.2904) {
            pkaVal = pkaVal - (-50.0 * s - 14.52);
        }

        // Type 600 is rescaled from the type 500 value; for example 10.0 becomes 8.3 + 3.02 =
        // 11.32.
        if (baseType == 600) {
            pkaVal = 0.83 * pkaVal + 3.02;
        }

        //correction increments
        if (subBaseType == 222) {
            // Sub type 222 gains 1.8 only when no neighbour has a bond charge above 0.13, as
            // tested by isOtherNChg.
            if (!isOtherNChg(atom)) {
                pkaVal = pkaVal + 1.8;
            }
        } else if (subBaseType == 322) {
            if (!isOtherNChg(atom)) {
                pkaVal = pkaVal + (-1.2);
            } else {
                pkaVal = pkaVal + (-2.2);
            }
        } else if (subBaseType == 422) {
            if (!isOtherNChg(atom)) {
                pkaVal = pkaVal + (-1.2);
            } else {
                pkaVal = pkaVal + (-2.2);
            }
        } else if (subBaseType == 522) {

            if (!isOtherNChg(atom)) {
                pkaVal = pkaVal + 1.2;
            } else {
                pkaVal = pkaVal + (-0.5);
            }

        } else if (subBaseType == 622) {

            pkaVal = pkaVal + (-1.5);

        } else if (subBaseType == 822) {

            // isChargedNExist returns 0 to 3. Only code 1 (another ring nitrogen is positive) and
            // code 3 (a neutral type 200 ring nitrogen) change the value here; codes 0 and 2 add
            // nothing.
            int t = isChargedNExist(rIndex, atom);
            if (t == 1) {
                pkaVal = pkaVal + (-5.75);
            } else if (t == 3) {
                pkaVal = pkaVal + (-4.25);
            }

        } else if (subBaseType == 169) {

            // Sub type 169 gains 0.4 only when the bond charge of the nitrogen is above -0.1.
            z = getBondCharge2(atom);
            if (z > -0.1) {
                pkaVal = pkaVal + 0.4;
            }
        } else if (subBaseType == 122) {

            pkaVal = pkaVal + 0.4;
        }

        pkaVal = pkaVal + cyanoInc[atom];

        return pkaVal;
    }

    private int getCharge(int ai) {
        return mol.getAtom(ai).getCharge();
    }

    /**
     * True as soon as any heavy-atom neighbour carries charge -1; implicit hydrogens are skipped.
     */
    private boolean isNbNegative(int n) {

        for (int i = 0; i < this.cHtab[n].length; i++) {
            int nb = this.cHtab[n][i];
            if (nb < mol.getAtomCount() && mol.getAtom(nb).getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when pka.mpk0 exists and its entry for ai is strictly above the threshold; a null
     * mpk0 gives false.
     */
    private boolean ispKa0Cond(double tr, int ai) {

        if (pka.mpk0 != null && pka.mpk0[ai] > tr) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when a heavy neighbour is a nitrogen with charge +1.
     */
    private boolean isChargedNbExist(int n) {

        for (int i = 0; i < this.cHtab[n].length; i++) {
            int nb = this.cHtab[n][i];
            if (nb < mol.getAtomCount() && getAtno(nb) == 7 && mol.getAtom(nb).getCharge() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a heavy neighbour of the common atom is a carbon with charge -1.
     */
    private boolean isChargedNbExist2(int common) {

        for (int i = 0; i < this.cHtab[common].length; i++) {
            int nb = this.cHtab[common][i];
            if (nb < mol.getAtomCount() && getAtno(nb) == 6 && mol.getAtom(nb).getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a heavy neighbour of the common atom is a non-carbon with charge -1.
     */
    private boolean isChargedNbXExist(int common) {

        for (int i = 0; i < this.cHtab[common].length; i++) {
            int nb = this.cHtab[common][i];
            if (nb < mol.getAtomCount() && getAtno(nb) != 6 && mol.getAtom(nb).getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts carbons with charge -1 in the aromatic ring rIndex. When pka allows aromatic rings to
     * vanish, the ring is first replaced by the largest aromatic ring containing the atom.
     * actAraNCount is reset before the -1 check, so a missing ring leaves it at 0.
     */
    private int isChargedCExist(int rIndex, int atom) {

        int t = 0;
        actAraNCount = 0;
        if (pka.isAraRingCanDisappear()) {
            rIndex = pka.charge.getRings().getLargestAraRingIndex(atom);
        }
        if (rIndex == -1) {
            return 0;
        }
        for (int i = 0; i < pka.aAtoms[rIndex].length; i++) {
            int ra = pka.aAtoms[rIndex][i];
            // Nitrogens are counted whatever their charge; only carbons are tested for charge -1.
            if (getAtno(ra) == 6) {
                if (mol.getAtom(ra).getCharge() == -1) {
                    t++;
                }
            } else if (getAtno(ra) == 7) {
                actAraNCount++;
            }
        }
        return t;
    }

    /**
     * Scans the aromatic ring for another nitrogen whose mpk0 exceeds 1.0. The first such nitrogen
     * of type 500, 600 or 200 decides: 1 if it is positive, 2 for a neutral pyridine type, 3 for a
     * neutral type 200. Other nitrogens are skipped, and 0 means none matched.
     */
    private int isChargedNExist(int rIndex, int atom) {

        if (pka.isAraRingCanDisappear()) {
            rIndex = pka.charge.getRings().getLargestAraRingIndex(atom);
        }
        if (rIndex == -1) {
            return 0;
        }

        for (int i = 0; i < pka.aAtoms[rIndex].length; i++) {
            int ra = pka.aAtoms[rIndex][i];
            if (ra != atom && getAtno(ra) == 7 && ispKa0Cond(1.0, ra)) {
                int t = isPyrOrImidAzolRingN(ra);

                if (t == 1) {
                    if (mol.getAtom(ra).getCharge() == 1) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (t == 2) {
                    if (mol.getAtom(ra).getCharge() == 1) {
                        return 1;
                    } else {
                        return 3;
                    }
                }
            }

        }
        return 0;
    }

    /**
     * Maps a ring nitrogen to 1 for base types 500 and 600, 2 for base type 200, and 0 otherwise.
     */
    private int isPyrOrImidAzolRingN(int ra) {

        int t = 0;
        if (this.pkaBasicType[ra][0] == 500 || this.pkaBasicType[ra][0] == 600) {
            t = 1;
        }
        if (t == 0) {
            if (this.pkaBasicType[ra][0] == 200) {
                t = 2;
            }
        }

        return t;
    }

    /**
     * True when any heavy neighbour has a getBondCharge2 value above 0.13; the first match ends
     * the scan.
     */
    private boolean isOtherNChg(int n) {
        double z;
        for (int i = 0; i < this.cHtab[n].length; i++) {
            int nb = this.cHtab[n][i];
            if (nb < mol.getAtomCount()) {
                z = getBondCharge2(nb);
                if (z > 0.13) {
                    return true;
                }
            }
        }
        return false;
    }

    /*Carbon pKa*/

    private double getCarbonBPKa(int atom) {

        double pka;
        int baseType = this.pkaBasicType[atom][0];

        if (baseType == 101) {
            // For example, Qsum = -0.045 gives 22.72 - 22.23 = 0.49, which stays under the 0.6
            // cap.
            pka = -504.88 * Qsum[atom] - 22.23;
            if (pka > 0.6) {
                pka = 0.6;
            }
            return pka;
        } else if (baseType == 701) {
            // For example, Qsum = -0.001 gives 0.505 - 1.1 = -0.595, which is below 0 and so
            // returns 0.6.
            pka = -504.88 * Qsum[atom] - 1.1;
            if (pka > 0.6) {
                pka = 0.6;
            } else if (pka < 0.0) {
                pka = 0.6;
            }
            return pka;
        } else {
            return Double.NaN;
        }
    }

    /*Oxigen bPKa*/

    private double getOxigenBPka(int atom) {
        double pkaVal, bc, s, z, bc11;
        int baseType, alphaAtom, nitrogen;
        baseType = this.pkaBasicType[atom][0];
        int subBaseType = this.pkaBasicType[atom][1];
        alphaAtom = this.pkaBasicType[atom][2];
        nitrogen = this.pkaBasicType[atom][3];
        int rindex = this.pkaBasicType[atom][7];
        int[] v = new int[4];
        int ri;

        pkaVal = Double.NaN;
        switch (baseType) {
            case 2000:

                pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                break;
            // Types 2100 and 2200 share the same pair of formulas, chosen by whether the oxygen
            // carries charge -1.
            case 2100:

                int chg = mol.getAtom(atom).getCharge();
                if (chg == -1) {
                    pkaVal = -14.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 4.67;
                } else {
                    pkaVal = -24.3 * Qsum[atom] - 8.26 * getBondCharge2(nitrogen) + 1.66;
                }
                break;
            case 2200:

                chg = mol.getAtom(atom).getCharge();
                if (chg == -1) {
                    pkaVal = -14.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 4.67;
                } else {
                    pkaVal = -24.3 * Qsum[atom] - 8.26 * getBondCharge2(nitrogen) + 1.66;
                }
                break;

            case 2500:

                if (subBaseType == 100) {
                    pkaVal = 0.0;
                } else {
                    // The basic pKa of an alcohol-type oxygen is derived from its acidic pKa
                    // through a new AcidicPKa bound to the same calculator. For example, an acidic
                    // value of 16.0 gives 7.00 - 9.36 = -2.36.
                    pkaVal = 0.4374 * new AcidicPKa(pka).getAlcoholicAcidicpKa(atom) - 9.3598;
                }
                break;

            case 2600:

                pkaVal = -33.7 * Qsum[atom] - 15.6;
                break;

            case 2700:

                pkaVal = -6.76 * Qsum[atom] - 6.7;
                if (subBaseType == 45) {
                    pkaVal = pkaVal + (-1.5);
                }
                break;

            case 2800:

                // Centred on Qsum = -0.37, where the value is exactly -2.88; each 0.1 drop in Qsum
                // adds 0.49.
                pkaVal = -4.9 * ((Qsum[atom] - (-0.37))) - 2.88;
                break;

            case 2900:

                pkaVal = -33.7 * Qsum[atom] - 15.6;
                break;

            case 3000:

                // Uses the partner's neighbour charge sum minus the oxygen charge, then adds a
                // nitroso increment chosen from the partner's other neighbours.
                bc11 = getBondCharge11(nitrogen);
                s = (bc11 - Qsum[atom]);
                pkaVal = -35.0 * s;
                pkaVal = pkaVal + setNitrosoCorrection(nitrogen, atom);
                break;

            case 3050:
                // Types 3050 and 3060 use the same formulas. Charges other than 0 and -1 leave the
                // value NaN.
                chg = mol.getAtom(atom).getCharge();
                if (chg == 0) {
                    pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                    pkaVal = pkaVal - 0.74;
                } else if (chg == -1) {
                    pkaVal = -11.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 4.44;
                }
                break;

            case 3060:
                chg = mol.getAtom(atom).getCharge();
                if (chg == -1) {
                    pkaVal = -11.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 4.44;
                } else if (chg == 0) {
                    pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                    pkaVal = pkaVal - 0.74;
                }
                break;
            case 4000:

                if (subBaseType == 100) {

                    pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                } else {
                    bc11 = getBondCharge11(nitrogen);
                    s = (bc11 - Qsum[atom]);
                    pkaVal = -35.0 * s;
                }
                break;

            case 4100:

                // Piecewise in the partner's neighbour charge sum. The two pieces meet near bc = 0
                // (-9.6 against -10.9), so the sign of bc causes a jump of 1.3.
                bc = getBondCharge11(nitrogen);
                if (bc > 0.0) {
                    pkaVal = -2.95 * bc - 9.6;
                } else {
                    pkaVal = -1.6817 * bc - 10.9;
                }
                break;

            case 4200:

                int araAtom = alphaAtom;

                // getDelIsland fills pka's sphere data, which getSphereSize reads in the next
                // line, so the call must come first. The ring charge is weighted by 0.15 against
                // the oxygen's own charge.
                z = pka.getAvarageAromaticRingCharge(rindex, araAtom);
                getDelIsland(atom, 10);

                pkaVal = -10.0 - 12.5 * (0.15 * z + Qsum[atom]) - 0.2 * getSphereSize();

                break;

            case 4300:

                // For example, Qsum = -0.35 gives -4.49, and the correction 35.5 * (-0.08) = -2.84
                // brings it to -7.33. Sub types 250 and 265 overwrite this value entirely.
                pkaVal = -56.57 * Qsum[atom] - 24.287;
                double corr = 0.0;
                if (Qsum[atom] < -0.31) {
                    corr = 35.5 * (Qsum[atom] + 0.27);
                }
                pkaVal = pkaVal + corr;

                if (subBaseType == 250) {

                    pkaVal = 0.22 * (-47.59 * Qsum[atom] - 17.26 * getBondCharge2(atom) - 10.97) - 2.58;
                    // The 39 * Qsum + 12.3 term is added only outside the band from -0.33 to
                    // -0.27. For example, Qsum = -0.2 adds 4.5, while Qsum = -0.3 adds nothing.
                    pkaVal = (Qsum[atom] < -0.33) ? (pkaVal + (39.0 * Qsum[atom] + 12.3)) : ((Qsum[atom] > -0.27) ? (pkaVal + (39.0 * Qsum[atom] + 12.3)) : pkaVal);
                    pkaVal = pkaVal + cyanoInc[atom];
                    ri = this.pkaBasicType[atom][7];
                    // Adds 0.5 for every charge -1 neighbour of each non-aromatic ring member; see
                    // getIonizedSideInc.
                    pkaVal = pkaVal + getIonizedSideInc(ri, alphaAtom);

                } else if (subBaseType == 300 || subBaseType == 415) {

                    bc = 0.0;
                    for (int i = 0; i < 4; i++) {
                        // Columns 11 down to 8 hold up to four related atoms; for each one
                        // present, its getBondCharge12 minus its own Qsum is summed into bc.
                        v[i] = this.pkaBasicType[atom][11 - i];
                        if (v[i] != -1) {
                            bc = bc + getBondCharge12(v[i]);
                            bc = bc + (-Qsum[v[i]]);
                        }
                    }

                    // A positive bc adds -7.25 * bc + 2.75; for example bc = 0.1 adds 2.025. A
                    // non-positive bc adds a flat 2.8.
                    if (bc > 0.0) {
                        z = -7.25 * bc + 2.75;
                        pkaVal = pkaVal + z;
                    } else {
                        pkaVal = pkaVal + 2.8;
                    }
                } else if (subBaseType == 265) {

                    pkaVal = 0.22 * (-47.59 * Qsum[atom] - 17.26 * getBondCharge2(atom) - 10.97) - 3.58;
                    pkaVal = (Qsum[atom] < -0.33) ? (pkaVal + (39.0 * Qsum[atom] + 12.3)) : ((Qsum[atom] > -0.27) ? (pkaVal + (39.0 * Qsum[atom] + 12.3)) : pkaVal);
                    pkaVal = pkaVal + cyanoInc[atom];
                    ri = this.pkaBasicType[atom][7];
                    pkaVal = pkaVal + getIonizedSideInc(ri, alphaAtom);
                    pkaVal = pkaVal + 0.5;
                }
                break;

            case 4350:

                int alpha;
                int n1;

                alpha = cHtab[atom][0]; //alpha atom
                // Fills pka.dist and the sphere around the alpha atom up to four bonds;
                // getPureCarbCountInc reads exactly that data next.
                getAtomDistances(alpha, 4);

                double y = getPureCarbCountInc();

                if (subBaseType == 100 || subBaseType == 150) {

                    v[0] = this.pkaBasicType[atom][2];
                    v[1] = this.pkaBasicType[atom][3];
                    int chg1 = mol.getAtom(v[0]).getCharge();
                    int chg2 = mol.getAtom(v[1]).getCharge();
                    s = getBondCharge2(alpha) + Qsum[v[0]] + Qsum[v[1]];

                    // One charged partner lowers the constant by 25, and two charged partners
                    // lower it by 56. With no charged partner the value is lowered by 4.5 and may
                    // be divided by 4.2 for one code pair.
                    if (chg1 < 0 && chg2 == 0) {
                        pkaVal = -42.3 * s - 6.667 - 25.0 + y;
                    } else if (chg2 < 0 && chg1 == 0) {
                        pkaVal = -42.3 * s - 6.667 - 25.0 + y;
                    } else if (chg1 < 0 && chg2 < 0) {
                        pkaVal = -42.3 * s - 6.667 - 56.0 + y;
                    } else {
                        pkaVal = -42.3 * s - 6.667 + y - 4.5;

                        if (pg.getCarboxy()[atom] == 200 && pg.getGroupProperty()[atom] == 410) {
                            pkaVal = pkaVal / 4.2;
                        }
                    }

                } else if (subBaseType == 200 || subBaseType == 220) {

                    boolean u = isAlphaCNegative(alpha);
                    double damp = 1.0;

                    n1 = this.pkaBasicType[atom][2];

                    int chg1 = mol.getAtom(n1).getCharge();
                    // Sums the alpha atom's charge with its four-connected carbon neighbours and
                    // the n1 partner's charge; see getBondCharge24.
                    s = getBondCharge24(alpha) + Qsum[n1];
                    if (chg1 < -10) {

                        if ((pg.getCarboxy()[atom] == 200 || pg.getCarboxy()[atom] == 500) && pg.getGroupProperty()[atom] == 411) {
                            pkaVal = -42.3 * s / 6.0 - 3.667 + y;
                        } else if ((pg.getCarboxy()[atom] == 200 || pg.getCarboxy()[atom] == 500) && pg.getGroupProperty()[atom] == 409) {
                            pkaVal = -42.3 * s / 6.0 - 3.667 + y;
                        } else {
                            pkaVal = -42.3 * s - 3.667 - 18.0 + y;
                        }

                    } else {
                        // A negatively charged carbon next to the alpha atom divides the charge
                        // term by six.
                        if (u) { //alpha C anion

                            pkaVal = -42.3 * s / 6.0 - 3.667 + y;


                        } else {
                            z = -42.3 * s - 3.667;
                            // Above z = -5 the carbon-count term y is damped by -0.19 * z + 0.07.
                            // For example, z = -2 gives a factor of 0.45, while z = -5 would give
                            // 1.02, so the factor meets the undamped value there.
                            if (z > -5.0) {
                                damp = -0.19 * z + 0.07;
                            }

                            // For codes 409, 410 and 411 with carboxy 200 or 500, the charge term
                            // z is dropped, halved or quartered; other groups keep z in full.
                            if ((pg.getCarboxy()[atom] == 200 || pg.getCarboxy()[atom] == 500) && pg.getGroupProperty()[atom] == 409) {
                                if (subBaseType == 200) {
                                    pkaVal = damp * (y / 4.0);
                                } else {
                                    pkaVal = damp * (y / 1.5);
                                }

                            } else if ((pg.getCarboxy()[atom] == 200 || pg.getCarboxy()[atom] == 500) && pg.getGroupProperty()[atom] == 410) {
                                pkaVal = z / 2.0 + damp * y;
                            } else if ((pg.getCarboxy()[atom] == 200 || pg.getCarboxy()[atom] == 500) && pg.getGroupProperty()[atom] == 411) {

                                pkaVal = z / 4.0 + damp * y;
                            } else {
                                pkaVal = z + damp * y;
                            }
                        }
                    }

                    pkaVal = pkaVal + cyanoInc[atom];
                } else if (subBaseType == 175) {

                    n1 = this.pkaBasicType[atom][2];

                    int chg1 = mol.getAtom(n1).getCharge();

                    // Here the partner charge weighs only a quarter, and an aza partner switches
                    // to the steeper -42.3 slope.
                    s = getBondCharge24(alpha) + 0.25 * Qsum[n1];
                    if (chg1 < 0) {
                        pkaVal = -32.3 * s - 2.0 - 18.0 + y;
                    } else {

                        if (aza[n1] != -1) {
                            pkaVal = -42.3 * s - 6.0 + y;
                        } else {
                            pkaVal = -32.3 * s - 2.0 + y;
                        }
                    }
                } else if (subBaseType == 207) {

                    double w = getBondCharge(atom);
                    pkaVal = -0.24 * w - 1.1;

                }

                // This applies after every 4350 sub type: group property 410 adds 3.0 unless the
                // group type is 11.
                if (pg.getGroupProperty()[atom] == 410 && pg.getGroupType()[atom] != 11) {
                    pkaVal = pkaVal + 3.0;
                }

                break;
        }
        return pkaVal;
    }

    /**
     * Sums 0.5 for each neighbour with charge -1 of every member of the non-aromatic ring ri. A
     * neighbour next to two ring members counts twice. When rings may vanish, ri is replaced by
     * the smallest ring holding the alpha atom, and no ring gives 0.
     */
    private double getIonizedSideInc(int ri, int alphaAtom) {

        double c = 0.0;
        if (pka.isAraRingCanDisappear()) {
            ri = pka.charge.getRings().getSmallestRingIndex(alphaAtom);
        }
        if (ri == -1) {
            return 0.0;
        }
        for (int i = 0; i < pka.nonAring[ri].length; i++) {
            int ra = pka.nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < mol.getAtomCount() && mol.getAtom(nb).getCharge() == -1) {
                    c = c + 0.5;
                }
            }
        }
        return c;
    }

    /*Sulfur bPKa*/

    private double getSulfurBPKa(int atom) {

        double pkaVal, bc11;
        int baseType, nitrogen, stype;
        baseType = this.pkaBasicType[atom][0];
        nitrogen = this.pkaBasicType[atom][3];
        stype = this.pkaBasicType[atom][1];
        switch (baseType) {
            case 2000:

                pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                break;

            case 2500:

            case 2600:

            case 2700:

            case 2800:

            case 2900:

                // Types 2500 to 2900 fall through to this one linear formula in Qsum.
                pkaVal = -33.7 * Qsum[atom] - 15.6;
                break;

            case 3000:

                bc11 = getBondCharge11(nitrogen) - Qsum[atom];
                pkaVal = -35.0 * bc11;
                break;

            case 4000:

                // An aza partner switches type 4000 to the steep charge formula; otherwise it uses
                // the neighbour charge difference.
                if (aza[nitrogen] != -1) {
                    pkaVal = -114.3 * Qsum[atom] - 13.26 * getBondCharge2(nitrogen) - 27.67;
                } else {
                    bc11 = getBondCharge11(nitrogen) - Qsum[atom];
                    pkaVal = -35.0 * bc11;
                }
                break;

            case 4350:

                // Sub type 220 uses the constant -2.7, and every other 4350 sub type uses -5.33.
                if (stype == 220) {
                    pkaVal = -9.33 * Qsum[atom] - 2.7;

                } else {
                    pkaVal = -9.33 * Qsum[atom] - 5.33;
                }

                break;

            default:
                pkaVal = Double.NaN;
                break;
        }

        return pkaVal;
    }

    /**
     * Phosphorus reuses the nitrogen routines with the phosphine flag set. Base type 2000 takes
     * the aliphatic formula, and base type 1 with a sub type below 900 takes the aniline-type
     * formula.
     */
    private double getPhosphorBPKa(int atom) {

        double pkaVal;
        int baseType = this.pkaBasicType[atom][0];
        int subBaseType = this.pkaBasicType[atom][1];
        if (baseType == 2000) {

            pkaVal = getAliphaticBasicpKa(atom, true);
        } // phosphine
        else if (baseType == 1 && subBaseType < 900) {
            pkaVal = getHeteroAnilinepKa(atom, true, false);
        } else {
            pkaVal = Double.NaN;
        }
        return pkaVal;
    }

    /**
     * Resets pka.deprotonation, then sets it to true when any member of the largest ring found for
     * the atom carries charge -1. It stops at the first such member.
     */
    private void setDeprotonationState(int atom) {

        pka.deprotonation = false;
        int[] rInfo = pka.charge.findLargestRing(atom);
        if (rInfo[0] != -1 && rInfo.length > 0 && rInfo[0] < pka.aAtoms.length) {
            int size = pka.aAtoms[rInfo[0]].length;
            int rIndex = rInfo[0];
            for (int i = 0; i < size; i++) {
                if (mol.getAtom(pka.aAtoms[rIndex][i]).getCharge() == -1) {
                    pka.deprotonation = true;
                    return;
                }
            }
        }
    }

    /**
     * this method returns the charge of the atom summed with the charges of its nitrogen neighbours.
     *
     */
    private double getHeteroAtomCharge(int atom) {

        double ai;
        double vs;
        double sum = Qsum[atom];

        for (int i = 0; i < this.cHtab[atom].length; i++) {
            ai = this.cHtab[atom][i];
            vs = pka.getValenceState((int) ai);
            if (vs != 9 && getAtno((int) ai) == 7) {
                if (vs == 12) {
                    sum += 0.4259 * Qsum[(int) ai] + 0.0747;
                } else {
                    sum = sum + 0.25 * Qsum[(int) ai];
                }
            }
        }
        return sum;
    }

    /*
     * this method calculates correction increment for nitrogen neighbours with three connections
     */
    private double getHBondCorrection(int atom) {

        double ai;

        double HBondIncrement = 0.0;
        for (int i = 0; i < this.cHtab[atom].length; i++) {
            ai = this.cHtab[atom][i];
            if (this.cHtab[(int) ai].length == 3 && getAtno((int) ai) == 7) {
                HBondIncrement = -15.96 * Qsum[atom] + 0.4528 + 0.6;
            }
        }
        return HBondIncrement;
    }

    /*
     * hydrogen bond increment of an aromatic nitrogen
     */
    private double getHBond3(int ArN, double ncharge) {

        double inc = 0.0;
        int y, yy;
        int st;

        y = pka.getHbondType(ArN);    //hidrogenkötés típusa
        yy = pka.getHbondCounterAtom(ArN); //hidrogenkötés partnere
        st = pka.pkaBasicType[ArN][1];

        if (y == -1) {
            return 0.0;
        }
        if (!isCarboxylNbExist(ArN)) {
            return 0.0;
        }

        if (st == 122) {
            if (y == 700) {
                if (yy != -1) {
                    if (mol.getAtom(yy).getCharge() == -1) {
                        inc = 61.4 * ncharge + 15.0;
                    } else {
                        inc = 61.4 * ncharge + 15.0;
                    }
                }
            } else {
                inc = 61.4 * ncharge + 15.0;
            }
        } else {
            inc = 61.4 * ncharge + 15.6;
        }

        return inc;

    }

    /**
     * Walks two bonds out through heavy atoms looking for an atom with carboxy code 300 and group
     * type 17. The walk does not exclude aran itself.
     */
    private boolean isCarboxylNbExist(int aran) {

        for (int i = 0; i < this.cHtab[aran].length; i++) {
            int nb = this.cHtab[aran][i];
            if (nb < mol.getAtomCount()) {
                for (int j = 0; j < this.cHtab[nb].length; j++) {
                    int nnb = this.cHtab[nb][j];
                    if (nnb < mol.getAtomCount() && (pg.getCarboxy()[nnb] == 300 && pg.getGroupType()[nnb] == 17)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true for the first heavy neighbour with an aromatic bond, and stores that neighbour
     * in actAIndex as a side effect.
     */
    private boolean isAraNbExist(int ai) {

        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (mol.getAtom(nb).hasAromaticBond()) {
                    this.actAIndex = nb;
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Aniline-type bases, chosen by the sub type in column 1. Column 2 is the common atom and
     * column 3 the amine order. The phosphine and araImine flags change the constants, and the
     * result is capped at 15.
     */
    private double getHeteroAnilinepKa(int atom, boolean phosphine, boolean araImine) {

        double pkaVal;
        double s;
        int subBaseType = this.pkaBasicType[atom][1]; //subBaseType
        double inc1;

        int commonAtom = this.pkaBasicType[atom][2];
        int aat = this.pkaBasicType[atom][3]; //amin atom type
        s = getBondCharge2(atom);
        int prop = pg.getGroupProperty()[atom];

        pkaVal = Double.NaN;

        if (subBaseType == 11) { //aniline

            if (araImine || phosphine || pg.getCarboxy()[atom] == 1820) {
                // The phosphine, imine-like and carboxy 1820 cases use a smaller slope and the
                // constant -2.696 instead of +2.696.
                pkaVal = -51.05 * s - 26.24 * Qpi[atom] + 59.61677 * Qsum[atom] - 2.69601;
            } else {
                pkaVal = -61.05 * s - 26.24 * Qpi[atom] + 59.61677 * Qsum[atom] + 2.69601;
            }
            // A secondary amine with exactly two aromatic neighbours loses 1.5.
            if (aat == 2 && isDiPhenyl(atom)) {
                pkaVal = pkaVal + (-1.5);
            }
        } else if (subBaseType == 901 || subBaseType == 244) {
            // The sphere term is divided by pka.atomCount, so it shrinks as the molecule grows.
            pkaVal = -31.09 * s - 1.22 * Qsum[atom] + 2.99 * (setAtomSphere(commonAtom, 4, 0.75) / getAtomCount()) - 6.58;

            // The aza partner correction applies only when the partner has carboxy code -1. An
            // aromatic partner or a sub type 901 partner subtracts 2.9, and a sub type 1000
            // partner adds 0.45.
            if (aza[atom] != -1) {
                int t = pg.getCarboxy()[aza[atom]];
                if (t == -1) {
                    if (mol.getAtom(aza[atom]).hasAromaticBond()) {
                        pkaVal = pkaVal + (-2.9);
                    } else if (this.pkaBasicType[aza[atom]][1] == 901) {
                        pkaVal = pkaVal + (-2.9);
                    } else if (this.pkaBasicType[aza[atom]][1] == 1000) {
                        pkaVal = pkaVal + 0.45;
                    }
                }
            }

            if (subBaseType == 244) {
                pkaVal = pkaVal + 1.5;
            }

            if (subBaseType == 901) {
                pkaVal = pkaVal + cyanoInc[atom];
            }
            if (aat == 2 && isDiPhenyl(atom)) {
                pkaVal = pkaVal + (-1.5);
            }

        } else if (subBaseType == 902) {
            inc1 = getBondCharge7(commonAtom, atom);
            pkaVal = -87.56 * Qsum[atom] - 22.28 * inc1 - 14.85;
            // For group property 8000 with a negative getBondCharge7 value, the formula is
            // replaced by the type 200 nitrogen expression with the -15.97 constant.
            if (prop == 8000 && inc1 < 0) {
                pkaVal = -47.59 * Qsum[atom] - 17.26 * (getBondCharge2(atom) - Qsum[atom]) - 15.97;
            }
        } else if (subBaseType == 903) {
            pkaVal = -107.30000000000001 * Qsum[atom] - 23.6;
            pkaVal = pkaVal + 0.78 * getAliphaticPolInc(atom, 4, 0.75);

            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 904) {

            pkaVal = -107.30000000000001 * Qsum[atom] - 23.207;
            pkaVal = pkaVal + 0.8 * getAliphaticPolInc(atom, 4, 0.75);
        } else if (subBaseType == 905) {

            pkaVal = -107.30000000000001 * Qsum[atom] - 23.207;
            pkaVal = pkaVal + 0.8 * getAliphaticPolInc(atom, 4, 0.75);
            pkaVal = pkaVal + (-2.8);
        } else { //other types of aniline

            // All remaining sub types go to getAnilinepKa, which has its own cap of 17 before the
            // cap of 15 below.
            pkaVal = getAnilinepKa(atom, phosphine);
            if (aat == 2 && isDiPhenyl(atom)) {
                if (pka.getHbondType(atom) == 760) {
                    pkaVal = pkaVal + 2.5;
                } else if (!(pkaVal <= -0.5)) {
                    pkaVal = pkaVal + (-1.5);
                }

            }
        }

        pkaVal = Math.min(pkaVal, 15.0);
        return pkaVal;
    }

    /**
     * True only when exactly two heavy neighbours have aromatic bonds.
     */
    private boolean isDiPhenyl(int a) {

        int c = 0;
        for (int i = 0; i < this.cHtab[a].length; i++) {
            int nb = this.cHtab[a][i];
            if (nb < mol.getAtomCount() && mol.getAtom(nb).hasAromaticBond()) {
                c++;
            }
        }
        return (c == 2);
    }

    /**
     * Starts from Qsum of atom. Each neighbour other than n adds its getBondCharge2 minus that
     * same Qsum. With two such neighbours a and b the result is bc2(a) + bc2(b) - Qsum[atom].
     */
    private double getBondCharge7(int atom, int n) {
        double ai;
        double sum;

        sum = Qsum[atom];
        for (int j = 0; j < this.cHtab[atom].length; j++) {

            ai = this.cHtab[atom][j];
            if (ai != n && ai != atom) {
                if (atom < mol.getAtomCount()) {
                    sum = sum + getBondCharge2((int) ai);
                    sum -= Qsum[atom];
                }
            }
        }
        return sum;
    }

    /**
     * Polarizability-like term over the non-aromatic neighbourhood. A breadth-first walk up to
     * shellCount bonds collects atoms, each weighted by dFact^(distance - 1). The result is 4 *
     * (weighted sum + hydrogen terms)^2 divided by the summed second parameters plus the hydrogen
     * count.
     */
    private double getAliphaticPolInc(int atom, int shellCount, double dFact) {

        AtomPolarizabilityPKa atomPol = new AtomPolarizabilityPKa(pka.charge);
        int MAXSPHERE = shellCount;
        int i;
        int a;
        int length;
        int actAtom = atom;
        int s = 0;
        int hCount = 0;
        int MOLATOMS = mol.getAtomCount();
        // sAtom holds each atom's bond distance from the start, with 0 meaning not yet reached. c
        // is the visit queue, filled from index 0, with -1 marking its end.
        int[] sAtom = new int[MOLATOMS];
        int[] c = new int[MOLATOMS];
        for (i = 0; i < MOLATOMS; i++) {
            c[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        double hInc = 0.0;
        i = 0;
        // breadth-first walk over the non-aromatic sphere around the atom
        while ((distance < (MAXSPHERE + 1)) & sChange) {
            sChange = false;
            if (actAtom != -1) {
                int sphereAtom;
                length = cHtab[actAtom].length;
                for (int j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    if (sphereAtom < MOLATOMS) {
                        // The start atom is excluded explicitly because its distance entry stays
                        // 0. Aromatic atoms are never queued, so the walk does not pass through
                        // them.
                        if (((sAtom[sphereAtom] == 0) & (sphereAtom != atom)) && !mol.getAtom(sphereAtom).hasAromaticBond()) {
                            sAtom[sphereAtom] = distance;
                            c[s] = sphereAtom;
                            s++;
                        }
                    } else {
                        hCount++;
                        // Each implicit hydrogen met while expanding an atom adds 0.314 *
                        // dFact^(distance - 1). With dFact 0.75 that is 0.314 at distance 1 and
                        // 0.2355 at distance 2.
                        hInc = hInc + 0.314 * Math.pow(dFact, distance - 1);
                    }
                }
            }
            // The next queued atom becomes the centre, and the new distance is one more than its
            // own. The loop stops once the queue runs out or the distance passes shellCount.
            if (c[i] != -1) {
                actAtom = c[i];
                distance = sAtom[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            // Stops after at most one pass per atom so that c[i] never reads past the queue array.
            if (++i == MOLATOMS) {
                sChange = false;
            }
        }
        double sum1 = 0.0;
        double sum2 = 0.0;
        double[] res = {0.0, 0.0, 0.0};
        double apol = 0.0;
        for (i = 0; i < s; i++) {
            a = c[i];
            distance = sAtom[a];

            res = atomPol.getPolarizabilityParameter(a);

            sum1 = sum1 + Math.pow(dFact, distance - 1) * res[0];
            sum2 = sum2 + res[1];
        }
        sum2 = sum2 + (double) hCount;
        sum1 = sum1 + hInc;
        sum1 = Math.pow(sum1, 2);
        // If nothing was collected and no hydrogens were found, both sums are 0 and the double
        // division gives NaN.
        apol = (4 * sum1) / sum2;
        return apol;
    }

    /**
     * Anilines split by amine order in column 3: primary, secondary or tertiary. Each mixes bond
     * charge, pi charge and sphere terms with amine, aza and cyano increments, and the result is
     * capped at 17.
     */
    private double getAnilinepKa(int atom, boolean phosphine) {

        double pkaVal;
        int subBaseType = this.pkaBasicType[atom][1];

        int aat = this.pkaBasicType[atom][3]; //amin atom type

        pkaVal = Double.NaN;
        if (aat == 1) {

            // The primary amine formula scales the ten-shell sphere term by atom count and adds
            // the H-bond amine increment.
            pkaVal = -98.068 * getBondCharge2(atom) - 306.723 * Qsum[atom] + 703.057 * Qpi[atom] + 0.912 * (setAtomSphere(atom, 10, 1.0) / getAtomCount()) - 166.93;
            pkaVal = pkaVal + addsAminCorrection(atom, 1);
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (aat == 2) {

            if (this.pkaBasicType[atom][5] == 10) {
                getAnilXInc(atom);
            }

            if (subBaseType == 16 || subBaseType == 17) {
                // Sub types 16 and 17 share one formula and differ only in the added constant:
                // +3.5 or +0.5.
                pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                if (subBaseType == 16) {
                    pkaVal = pkaVal + 3.5;
                } else {
                    pkaVal = pkaVal + 0.5;
                }

            } else if (subBaseType == 15) {

                pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                pkaVal = pkaVal + (-15.05) * Qpi[atom];
                pkaVal = pkaVal + addsAminCorrection(atom, 2);
                pkaVal = pkaVal + cyanoInc[atom];

            } else {
                if (phosphine) {
                    // The general secondary case combines getBondCharge6, the aromatic pi charge
                    // sum and a ten-shell polarizability term; phosphine uses -25.64 and -2.0
                    // instead of -45.64 and +7.73.
                    pkaVal = -3.34 * getBondCharge6(atom) - 25.64 * getAromaticPiBondCharge(atom) + 0.28 * getAliphaticPolInc(atom, 10, 0.75) - 2.0;
                } else {
                    pkaVal = -3.34 * getBondCharge6(atom) - 45.64 * getAromaticPiBondCharge(atom) + 0.28 * getAliphaticPolInc(atom, 10, 0.75) + 7.73;
                }
                // Beta correction for positively charged non-aromatic neighbours, scaled to 0.6
                // for secondary amines; see getBetaCorrection.
                pkaVal = pkaVal + getBetaCorrection(atom, aat);
                pkaVal = pkaVal + addsAminCorrection(atom, 2);
                pkaVal = pkaVal + cyanoInc[atom];
            }

            // Column 5 set to 10 adds -3.1 when a neighbour has carboxy code 900.
            if (this.pkaBasicType[atom][5] == 10) {
                pkaVal = pkaVal + getAnilXInc(atom);
            }

        } else if (aat == 3) {

            if (subBaseType == 16 || subBaseType == 17) {
                pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                // For tertiary amines, sub type 16 adds 2.5 and sub type 17 subtracts 0.5.
                pkaVal = (subBaseType == 16) ? pkaVal + 2.5 : pkaVal + (-0.5);

                if (aza[atom] != -1) {
                    pkaVal = pkaVal + (-1.7);
                }
            } else if (subBaseType == 15) {
                if (phosphine) {
                    pkaVal = -20.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 10.95;
                } else {
                    pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                    pkaVal = pkaVal + (-15.05) * Qpi[atom];
                }

                pkaVal = pkaVal + addsAminCorrection(atom, 3);
                pkaVal = pkaVal + cyanoInc[atom];

            } else {

                if (subBaseType == 155) {
                    if (phosphine) {
                        // Sub type 155 uses the pi charge with a positive slope. Phosphine reduces
                        // the bond charge slope from -88.8 to -40.8.
                        pkaVal = -40.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) + 0.76 * getAliphaticPolInc(atom, 10, 0.75) - 9.3;
                    } else {
                        pkaVal = -88.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) + 0.76 * getAliphaticPolInc(atom, 10, 0.75) - 9.3;
                    }

                } else if (subBaseType == 144) {
                    if (phosphine) {
                        pkaVal = -30.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) - 10.0;
                    } else {
                        pkaVal = -88.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) - 10.0;
                    }
                } else if (phosphine) {
                    pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 7.95;
                } else {
                    pkaVal = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                }
                pkaVal = pkaVal + addsAminCorrection(atom, 3);
                pkaVal = pkaVal + cyanoInc[atom];
            }

            if (this.pkaBasicType[atom][5] == 10) {
                pkaVal = pkaVal + getAnilXInc(atom);
            }

        }
        pkaVal = Math.min(pkaVal, 17.0);
        return pkaVal;
    }

    /**
     * Returns -3.1 at the first heavy neighbour with carboxy code 900, and 0 otherwise.
     */
    private double getAnilXInc(int atom) {

        int L = this.cHtab[atom].length;

        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[atom][i];
            if (nb < mol.getAtomCount() && pg.getCarboxy()[nb] == 900) {
                return -3.1;
            }
        }
        return 0.0;
    }

    /**
     * Returns the H-bond amine increment when the atom has an H-bond type, and 0 otherwise.
     */
    private double addsAminCorrection(int atom, int aOrder) {

        double corr;
        int y;

        corr = 0.0;

        if (pka.getHbondType(atom) != -1) {
            y = pka.getHbondCounterAtom(atom); //hidrogenkötés partnere
            return getAlphaAminInc(atom, y);

        }

        return corr;
    }

    /**
     * When an H-bond type exists, the value from getHbondCounterAtom selects the increment: 1
     * gives 1.8, 2 gives 4.4 and 3 gives 5.4. Any other value, or no H-bond type, gives 0.
     */
    private double getAlphaAminInc(int basicAtom, int order) {

        double sum = 0.0;
        int y = 0;
        int z = 0;

        if (pka.getHbondType(basicAtom) != -1) {
            y = pka.getHbondCounterAtom(basicAtom);
            if (y == 1) {
                sum = 1.8;
            } else if (y == 2) {
                sum = 4.4;
            } else if (y == 3) {
                sum = 5.4;
            }
        }
        return sum;
    }

    /**
     * Counts atoms two bonds from ai, other than ai itself, that have carboxy code 300 and belong
     * to a group with a charge -1 member. An atom reached through two paths is counted twice.
     */
    private int getIonNbCount(int ai) {

        int c = 0;
        int gi;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];

            if (nb < mol.getAtomCount()) {
                for (int j = 0; j < this.cHtab[nb].length; j++) {
                    int nnb = this.cHtab[nb][j];

                    if (nnb < mol.getAtomCount() && nnb != ai) {
                        gi = pg.getGroupIndex()[nnb];
                        if (gi != -1 && pg.getCarboxy()[nnb] == 300) {
                            int chg = getGroupCharge(gi);
                            if (chg == -1) {
                                c++;
                            }
                        }

                    }
                }
            }

        }
        return c;

    }

    /**
     * Returns -1 if any member of the group has charge -1, and 0 otherwise.
     */
    private int getGroupCharge(int gi) {

        int[] t = pg.getGroups()[gi];
        for (int i = 0; i < t.length; i++) {
            if (mol.getAtom(t[i]).getCharge() == -1) {
                return -1;
            }
        }
        return 0;

    }

    /**
     * Sums the pi charge of the atom and of its aromatic-bonded heavy neighbours, plus 0.2 when
     * the atom has an aza partner.
     */
    private double getAromaticPiBondCharge(int atom) {

        double sum;

        sum = Qpi[atom];
        for (int j = 0; j < this.cHtab[atom].length; j++) {

            if (cHtab[atom][j] < mol.getAtomCount() && mol.getAtom(cHtab[atom][j]).hasAromaticBond()) {
                sum = sum + Qpi[cHtab[atom][j]];
            }
        }
        if (aza[atom] != -1) {
            sum += 0.2;
        }
        return sum;
    }

    /**
     * Each heavy neighbour with positive Qsum and no aromatic bond adds -36.5 * Qsum + 0.125; for
     * example Qsum 0.02 adds -0.605. For secondary amines the total is scaled by 0.6.
     */
    private double getBetaCorrection(int atom, int aat) {

        double sum = 0.0;
        double ai;

        for (int i = 0; i < this.cHtab[atom].length; i++) {

            ai = this.cHtab[atom][i];
            if (getAtno((int) ai) == 1) {
                continue;
            }
            if (!(Qsum[(int) ai] > 0)) {
                continue;
            }
            if (mol.getAtom((int) ai).hasAromaticBond()) {
                continue;
            }
            sum = sum + -36.5 * Qsum[(int) ai] + 0.125;
        }

        if (aat == 2) {
            sum = 0.6 * sum;
        }
        return sum;
    }

    /*NHCO*/

    private double getNHCOBasicpKa(int atom) {

        double s;
        double pka;
        int subBaseType = this.pkaBasicType[atom][1];
        s = getBondCharge10(atom);
        if (s > 0.009) {

            // The threshold keeps the log argument positive. For example, s = 0.1 gives 3.33 -
            // 8.27 = -4.94.
            pka = -1.4455 * Math.log(s) - 8.27;

        } else {
            if (Qsum[atom] > 0.0) {
                // For example, Qsum = 0.01 gives -0.054 - 0.381 + 0.42 = -0.015.
                pka = -543.48 * Qsum[atom] * Qsum[atom] - 38.08 * Qsum[atom] + 0.42;
            } else {

                pka = (-5.38 * Qsum[atom] + 0.25 * setAtomSphere(atom, 4, 0.75)) - 2.26;
            }

            if (subBaseType == 201) {
                pka = pka - 1.4;
            }
        }
        pka = Math.min(pka, 5.0);
        return pka;
    }

    /**
     * Starts from the atom's Qsum. Carbon neighbours that are not carbanions add their full Qsum,
     * and every other non-hydrogen neighbour, carbanions included, adds half its Qsum.
     */
    private double getBondCharge10(int atom) {
        double ai;
        double sum = Qsum[atom];

        for (int j = 0; j < this.cHtab[atom].length; j++) {

            ai = this.cHtab[atom][j];
            int atno = getAtno((int) ai);
            if (atno == 6 && mol.getAtom((int) ai).getCharge() != -1) {
                sum = sum + Qsum[(int) ai];
            } else if (atno != 1) {
                sum = sum + 0.5 * Qsum[(int) ai];
            }
        }
        return sum;
    }

    /**
     * Calculates the basic pKa of guanidine and amidine type nitrogens.
     *
     * @param atom the nitrogen atom
     */
    private double getGuaAmidinepKa(int atom) {

        double pkaVal;
        int subBaseType;
        subBaseType = this.pkaBasicType[atom][1];
        int commonAtom = this.pkaBasicType[atom][2];
        int hx = this.pkaBasicType[atom][5];
        double s;
        int ri = this.pkaBasicType[atom][7];

        int sSize;
        int rIndx = -1;
        int stype = -1;
        int rr;
        boolean modified_2 = false;

        // A ring index is taken only when the common atom is in a ring with no aromatic neighbour.
        // isAraNbExist also overwrites actAIndex. Otherwise a semi-aromatic common atom may switch
        // sub type 2 to the guanidine formula (modified_2).
        if (commonAtom != -1 && pka.isInRing[commonAtom]) {
            if (!isAraNbExist(commonAtom)) {

                rIndx = this.pkaBasicType[commonAtom][4];
            } else {

                if (pka.sAra[commonAtom] == 1) {
                    rr = this.pkaBasicType[atom][11];
                    if (subBaseType == 2 && rr != -1 && pg.getGroupType()[rr] == 10) {
                        modified_2 = true;
                    }
                }
            }
        }
        pkaVal = Double.NaN;

        if (subBaseType == 1 || subBaseType == 11 || subBaseType == 111 || subBaseType == 51 || subBaseType == 55) {
            // getDelIsland fills pka's sphere, which getSphereSize reads next; the size term is
            // 0.138 per sphere atom.
            getDelIsland(commonAtom, 15);
            sSize = getSphereSize();
            double y = 0.138 * sSize;
            double r1 = getBondCharge4(commonAtom, atom);
            double r2 = setAtomSphere(commonAtom, 10, 0.75);
            // Sub type 1 drops the sphere-size term, so plain guanidines use only the charge and
            // sphere-sum terms.
            if (subBaseType == 1) {
                y = 0.0;
            }
            pkaVal = -11.162 * r1 + 0.372 * r2 - y + 3.71;

            pkaVal = pkaVal + setGuanidinAzaCorrection(aza[atom]);

            if (hx != -1) {
                // Only when hx is set and the common atom is not a carbon: adds -33.78 times its
                // Qsum, then the usual hx term of -3.26.
                if (isCommonHetero(commonAtom)) {
                    pkaVal = pkaVal + (-11.26 * Qsum[commonAtom]) * 3.0;
                }
                pkaVal = pkaVal + (-3.26);
            }

            if (aza[atom] != -1 && this.pkaBasicType[aza[atom]][0] == 1) {
                pkaVal = pkaVal + 1.5;
            }

            if (subBaseType == 111) {
                // Sub type 111 loses 6.5 when the nitrogen's getBondCharge value is positive.
                s = getBondCharge(atom);
                if (s > 0.0) {
                    pkaVal = pkaVal + (-6.5);
                }
            } else if (subBaseType == 11) {
                pkaVal = pkaVal + (-3.5);
                pkaVal = pkaVal + cyanoInc[atom];
            } else if (subBaseType == 51) {
                pkaVal = pkaVal + (-1.5);
            } else if (subBaseType == 55) {
                pkaVal = pkaVal + 0.0;
            } else {
                pkaVal = pkaVal + cyanoInc[atom];
            }

        } else if (subBaseType == 12 || subBaseType == 14 || subBaseType == 17 || subBaseType == 18) { // acyl guanidine
            getDelIsland(commonAtom, 15);
            sSize = getSphereSize();
            double i1 = -11.162 * (getBondCharge4(commonAtom, atom));
            double i2 = 0.372 * setAtomSphere(commonAtom, 10, 0.75);
            // The sphere size is capped at 14 here, so the size term never goes below -1.932.
            if (sSize > 14) {
                sSize = 14;
            }

            double i3 = -0.138 * sSize;
            pkaVal = i1 + i2 + i3 + 3.71;
            pkaVal = pkaVal + setGuanidinAzaCorrection(aza[atom]);

            if (subBaseType == 14) {
                pkaVal = pkaVal + (-1.2);
            }
            if (subBaseType == 17) {
                pkaVal = pkaVal + (-1.7);
            }
            if (subBaseType == 18) {
                pkaVal = pkaVal + (-4.0);
            }

            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 185) {
            pkaVal = 2.0;
        } else if (subBaseType == 195) {
            pkaVal = 1.0;
        } else if (subBaseType == 72 || subBaseType == 75 || subBaseType == 76) {
            // The sphere term is divided by atom count, so it matters most in small molecules.
            pkaVal = -31.09 * getBondCharge2(atom) - 1.22 * Qsum[atom] + 2.99 * (setAtomSphere(atom, 10, 1.0) / getAtomCount()) - 5.18;

            if (subBaseType == 75) {
                // Sub type 75 loses 4.7 when the value is non-negative. A negative value loses 0.5
                // only when the ring holds a keto-type carbon whose group has a positive oxygen.
                if (pkaVal < 0.0) {
                    if (isKetoPlus(atom, ri)) {
                        pkaVal = pkaVal + (-0.5);
                    }
                } else {
                    pkaVal = pkaVal + (-4.7);
                }
            } else if (subBaseType == 76) {

                int NH = this.pkaBasicType[atom][11];
                // Sub type 76 gains 1.0 when the related atom in column 11 exists and is not in a
                // ring.
                if (NH != -1 && !pka.isInRing[NH]) {
                    pkaVal = pkaVal + 1.0;
                }
            }
            if (pka.sAra[atom] == 1) {
                pkaVal = pkaVal + 0.5;
            }

            pkaVal = pkaVal + setAmidinAzaCorrection(aza[atom]);

            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 125 || subBaseType == 126) {

            if (subBaseType == 126) {
                getDelIsland(commonAtom, 15);
                sSize = getSphereSize();
                pkaVal = -11.162 * getBondCharge4(commonAtom, atom) + 0.372 * setAtomSphere(commonAtom, 10, 0.75) - 0.138 * sSize + 3.71;
            } else if (subBaseType == 125) {
                // The amidine formula also weighs the bond charge of the related atom in column 11
                // by 3.2.
                pkaVal = -38.52 * getBondCharge2(atom) + 9.5 * (setAtomSphere(commonAtom, 4, 0.75) / getAtomCount()) + 3.2 * getBondCharge2(this.pkaBasicType[atom][11]) - 7.6;
            }
            pkaVal = pkaVal + (-5.5);
            pkaVal = pkaVal + setAmidinAzaCorrection(aza[atom]);
            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 127 || subBaseType == 128) {

            if (subBaseType == 128) {
                getDelIsland(commonAtom, 15);
                sSize = getSphereSize();
                pkaVal = -11.162 * getBondCharge4(commonAtom, atom) + 0.372 * setAtomSphere(commonAtom, 10, 0.75) - 0.138 * sSize + 3.71;
            } else if (subBaseType == 127) {
                pkaVal = -38.52 * getBondCharge2(atom) + 9.5 * (setAtomSphere(commonAtom, 4, 0.75) / getAtomCount()) + 3.2 * getBondCharge2(this.pkaBasicType[atom][11]) - 7.6;
            }

            pkaVal = pkaVal + (-2.0);
            pkaVal = pkaVal + setAmidinAzaCorrection(aza[atom]);

            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 120 || subBaseType == 121 || subBaseType == 122 || subBaseType == 135 || subBaseType == 136) {

            if (subBaseType == 120 || subBaseType == 121) {
                pkaVal = -38.52 * getBondCharge2(atom) + 9.5 * (setAtomSphere(commonAtom, 4, 0.75) / getAtomCount()) + 3.2 * getBondCharge2(this.pkaBasicType[atom][11]) - 7.6;

                if (subBaseType == 121) {

                    pkaVal = pkaVal + (-1.5);
                }
            } else if (subBaseType == 136 || subBaseType == 135) {

                pkaVal = -38.52 * getBondCharge2(atom) + 9.5 * (setAtomSphere(commonAtom, 4, 0.75) / getAtomCount()) + 3.2 * getBondCharge2(this.pkaBasicType[atom][11]) - 7.6;

                if (subBaseType == 136) {
                    pkaVal = pkaVal + (-2.0);
                } else if (subBaseType == 135) {
                    pkaVal = pkaVal + (-3.5);
                }
            } else if (subBaseType == 122) {

                getDelIsland(commonAtom, 15);
                sSize = getSphereSize();
                pkaVal = -11.162 * getBondCharge4(commonAtom, atom) + 0.372 * setAtomSphere(commonAtom, 10, 0.75) - 0.138 * sSize + 3.71;
            }

            pkaVal = pkaVal + setAmidinAzaCorrection(aza[atom]);
            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            pkaVal = pkaVal + cyanoInc[atom];
        } else if (subBaseType == 22 || subBaseType == 2 || subBaseType == 130 || subBaseType == 112) {

            if (modified_2) {

                getDelIsland(commonAtom, 15);
                sSize = getSphereSize();

                pkaVal = -11.162 * getBondCharge4(commonAtom, atom) + 0.372 * setAtomSphere(commonAtom, 10, 0.75) - 0.138 * sSize + 3.71;
                pkaVal = pkaVal + (-1.0);
            } else {
                getDelIsland(commonAtom, 2);
                sSize = getSphereSize();
                // The short-range variant uses only two shells, and its sphere-size penalty of
                // 0.49 per atom is larger.
                pkaVal = -22.08 * getBondCharge4(commonAtom, atom) + 0.625 * setAtomSphere(commonAtom, 2, 0.75) - 0.49 * sSize - 0.068;
            }

            // type of the neighbouring group, see isAmidinImide
            int r = isAmidinImide(commonAtom, atom);
            if (r != -1) {
                switch (r) {
                    case 1:
                        pkaVal = pkaVal + -3.5;
                        break;
                    case 2:
                        // Case 2 reads actAIndex, which isAmidinImide has just set to the
                        // neighbouring amidine nitrogen; the increment needs that atom to be
                        // semi-aromatic.
                        if (pka.sAra[this.actAIndex] == 1) {
                            pkaVal = pkaVal + -2.5;
                        }
                        break;
                    case 3:
                        pkaVal = pkaVal + -1.5;
                        break;
                    case 4:
                        // For sub type 2, case 4 adds 2.4 only when the atom itself is
                        // semi-aromatic; the other sub types always get it.
                        if (subBaseType != 2) {
                            pkaVal = pkaVal + 2.4;
                        } else if (pka.sAra[atom] == 1) {
                            pkaVal = pkaVal + 2.4;
                        }
                        break;
                    case 5:
                        pkaVal = pkaVal + 0.0;
                        break;
                    case 6:
                        pkaVal = pkaVal + -2.1;
                        break;
                    case 7:
                        pkaVal = pkaVal + -4.1;
                        break;
                    case 8:
                        pkaVal = pkaVal + 1.4;
                        break;
                }
            }

            if (subBaseType == 22) {
                if (pkaBasicType[atom][4] != 1) {
                    pkaVal = pkaVal + (-1.5);
                }
            }

            if (subBaseType == 112) {
                s = getBondCharge(atom);

                if (s > 0) {
                    pkaVal = pkaVal + (-2.0);
                }
            }
            if (subBaseType == 130) {
                pkaVal = pkaVal + (-2.0);
            }
            pkaVal = pkaVal + setAmidinAzaCorrection(aza[atom]);

            if (hx != -1) {
                pkaVal = pkaVal + (-3.26);
            }
            // The +2.0 imine increment applies only when no neighbouring group matched (r is -1).
            if (isIncreasedIminBase(atom) && r == -1) {
                pkaVal = pkaVal + 2.0;
            }
            // rIndx is still -1 unless it was set from the common atom's column 4 above, and -1
            // skips the positive-ring test.
            if (isRingPositive(rIndx, atom)) {
                pkaVal += (-5.6);
            }
            pkaVal = pkaVal + cyanoInc[atom];

        }
        pkaVal = Math.min(pkaVal, 15.0);
        return pkaVal;
    }

    /**
     * True when the non-aromatic ring ri holds a carbon with carboxy code 200 whose polar group
     * has an oxygen with charge +1. A ring index of -1 gives false.
     */
    private boolean isKetoPlus(int ai, int ri) {

        if (ri == -1) {
            return false;
        }
        if (pka.isAraRingCanDisappear()) {
            ri = pka.charge.getRings().getSmallestRingIndex(ai);
        }

        int L = pka.nonAring[ri].length;
        for (int i = 0; i < L; i++) {
            int ra = pka.nonAring[ri][i];
            if (pg.getCarboxy()[ra] == 200 && getAtno(ra) == 6) {
                int gi = pg.getGroupIndex()[ra];
                if (isChargedGroup(gi)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any oxygen in the group carries charge +1.
     */
    private boolean isChargedGroup(int gi) {

        int[] gg = pg.getGroups()[gi];

        for (int i = 0; i < gg.length; i++) {
            if (getAtno(gg[i]) == 8) {
                if (mol.getAtom(gg[i]).getCharge() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * False for semi-aromatic atoms. For sub type 2, true when the common atom's column 4 is set.
     */
    private boolean isIncreasedIminBase(int n) {

        if (pka.sAra[n] == 1) {
            return false;
        }
        int c;
        if (this.pkaBasicType[n][1] == 2) {
            c = this.pkaBasicType[n][2];
            if (this.pkaBasicType[c][4] != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the non-aromatic ring holds a nitrogen with charge +1. When rings may vanish, the
     * smallest ring containing the atom replaces rindx.
     */
    private boolean isRingPositive(int rindx, int atom) {

        if (rindx == -1) {
            return false;
        }

        if (pka.isAraRingCanDisappear()) {
            rindx = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (rindx == -1) {
            return false;
        }
        int L = pka.nonAring[rindx].length;
        for (int i = 0; i < L; i++) {
            int ra = pka.nonAring[rindx][i];
            if (getAtno(ra) == 7 && getAtChg(ra) == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as isRingPositive, but looks for a nitrogen with charge -1.
     */
    private boolean isRingNegative(int rindx, int atom) {

        if (rindx == -1) {
            return false;
        }

        if (pka.isAraRingCanDisappear()) {
            rindx = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (rindx == -1) {
            return false;
        }
        int L = pka.nonAring[rindx].length;

        for (int i = 0; i < L; i++) {
            int ra = pka.nonAring[rindx][i];
            if (getAtno(ra) == 7 && getAtChg(ra) == -1) {
                return true;
            }
        }
        return false;
    }

    private double getAvarageSemiAromaticRingCharge(int ri, int atom) {

        double ac;
        ac = this.getAvarageAliphaticRingCharge(ri, atom);
        return ac;
    }

    /**
     * Only semi-aromatic common atoms get a value: the average charge of their semi-aromatic ring.
     * Any other atom gives 0.
     */
    private double getBondCharge44(int commonAtom) {

        double res = 0.0;

        if (pka.sAra[commonAtom] == 1) {
            int ri = pka.sAraRIndx[commonAtom];
            res = getAvarageSemiAromaticRingCharge(ri, commonAtom);

        }
        return res;
    }

    /**
     * True for base type 3 with sub type 1 or 2.
     */
    private boolean isSemiAraGuaAmidine(int ai) {

        if (this.pkaBasicType[ai][0] == 3) {
            if (this.pkaBasicType[ai][1] == 2) {
                return true;
            }
            if (this.pkaBasicType[ai][1] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A semi-aromatic common atom, unless the nitrogen is a sub type 1 or 2 guanidine/amidine,
     * uses the ring average charge. That average is multiplied by 2 when the ring scan found a
     * charged member (actRCharge set in that same scan) and by 5 otherwise. The other path sums
     * neighbour terms plus the common atom's own charge.
     */
    private double getBondCharge4(int commonAtom, int parent) {

        double sum;
        double ai;
        sum = 0.0;

        if (pka.sAra[commonAtom] == 1 && !isSemiAraGuaAmidine(parent)) {
            sum = getBondCharge44(commonAtom);
            if (this.actRCharge) {
                return 2.0 * sum;
            }
            return 5.0 * sum;
        } else {
            for (int i = 0; i < this.cHtab[commonAtom].length; i++) {

                ai = this.cHtab[commonAtom][i];
                if (getAtno((int) ai) == 7 && mol.getAtom((int) ai).getCharge() != -1) {
                    // A nitrogen neighbour that is not negative adds its bond charge minus the
                    // common atom's charge.
                    sum = sum + (getBondCharge2((int) ai) - Qsum[commonAtom]);
                } else if (getAtno((int) ai) == 6) {
                    if (mol.getAtom((int) ai).getCharge() != -1) {
                        sum = sum + Qsum[(int) ai];
                    } else if (pka.pkaAcidType[(int) ai][5] == 4) {
                        sum = sum + 0.35;
                    }
                }
            }
            sum = sum + Qsum[commonAtom];
        }
        return sum;
    }

    /**
     * The guanidine aza correction is -4 for group types 10 and 12, -2 when the carboxy code is
     * not 200 or 600, and -7 otherwise.
     */
    private double setGuanidinAzaCorrection(int azaAtom) {
        if (azaAtom == -1) {
            return 0.0;
        }
        int groupType = pg.getGroupType(azaAtom);
        if (groupType == 10 || groupType == 12) {
            return -4.0;
        }
        int carboxy = pg.getCarboxy()[azaAtom];
        if (carboxy != 200 && carboxy != 600) {
            return -2.0;
        }

        return -7.0;
    }

    private boolean isCommonHetero(int c) {
        return !(getAtno(c) == 6);
    }

    /**
     * The amidine aza correction is -6.5 for carboxy codes 200, 600 and 500, and -3 for any other
     * set partner.
     */
    private double setAmidinAzaCorrection(int aza) {

        if (aza == -1) {
            return 0.0;
        }
        int t = pg.getCarboxy()[aza];
        if (t == 200 || t == 600 || t == 500) {
            return -6.5;
        }
        return -3.0;
    }

    /**
     * Classifies the neighbourhood of the common atom and of the amidine nitrogen. Codes run from
     * 1 (guanidine) to 8 (amidine imide), and -1 means none. Priority on ties is charged imide,
     * guanidine, amidine, imide, vinyl imine, cross amine, aza imide, then amidine imide.
     * actAIndex gets the matching atom, and actRCharge is reset, then set when the common atom has
     * a negative neighbour.
     */
    private int isAmidinImide(int common, int amidineN) {

        int nb, nnb, nnAt;
        int st;
        int guanidine = 1;
        int amidine = 2;
        int imide = 3;
        int azaImide = 4;
        int vinilImi = 5;
        int crossAmin = 6;
        int chgImide = 7;
        int amidineImide = 8;

        int a1 = -1;
        int a2 = -1;
        int a3 = -1;
        int a4 = -1;
        int a5 = -1;
        int a6 = -1;
        int a7 = -1;
        int a8 = -1;
        int chg;

        boolean condCrossAmin = false;

        boolean gua = false;
        boolean ami = false;
        boolean imi = false;
        boolean vini = false;
        boolean crosAmi = false;
        boolean azaImi = false;
        boolean chgImi = false;
        boolean amiImi = false;
        this.actRCharge = false;
        for (int i = 0; i < this.cHtab[common].length; i++) {
            nb = this.cHtab[common][i];

            if (nb < mol.getAtomCount()) {
                if (this.pkaBasicType[nb][0] == 3 && nb != amidineN) {
                    st = this.pkaBasicType[nb][1];
                    if (st == 1 || st == 12 || st == 14) {
                        gua = true;
                        a1 = nb;
                    } else {
                        ami = true;
                        a2 = nb;
                    }
                }

                // The carboxy 1700 and base type 1000 tests run only for neighbours that are not
                // base type 5 imines.
                if (this.pkaBasicType[nb][0] == 5 && nb != amidineN) {
                    if (this.pkaBasicType[nb][1] == 40) {
                        vini = true;
                        a5 = nb;
                    } else {
                        imi = true;
                        a3 = nb;
                    }
                } else if (pg.getCarboxy()[nb] == 1700 && getAtno(nb) == 6) {
                    amiImi = true;
                    a8 = nb;
                } else if (this.pkaBasicType[nb][0] == 1000) {
                    if (is3SemiAraNb(nb)) {
                        condCrossAmin = true;
                        a6 = nb;
                    }
                }
                chg = mol.getAtom(nb).getCharge();
                if (chg == -1) {
                    this.actRCharge = true;
                    chgImi = true;
                    a7 = nb;
                }
            }
        }

        // Aza imide needs an imine two bonds out through the nitrogen's other neighbours; the
        // middle atom must be a nitrogen or a carboxy 1700 carbon.
        for (int i = 0; i < this.cHtab[amidineN].length; i++) {
            nnb = this.cHtab[amidineN][i];

            if (nnb < mol.getAtomCount() && nnb != common) {

                for (int j = 0; j < this.cHtab[nnb].length; j++) {
                    nnAt = this.cHtab[nnb][j];

                    if (nnAt < mol.getAtomCount() && this.pkaBasicType[nnAt][0] == 5 && nnAt != amidineN) {
                        if (getAtno(nnb) == 7) {
                            azaImi = true;
                            a4 = nnAt;
                        } else if (getAtno(nnb) == 6 && pg.getCarboxy()[nnb] == 1700) {
                            azaImi = true;
                            a4 = nnAt;
                        }
                    }
                }
            }
        }

        // Cross amine needs an aliphatic amine neighbour with three semi-aromatic neighbours, and
        // the amidine nitrogen itself must not be semi-aromatic.
        if (condCrossAmin && pka.sAra[amidineN] != 1) {
            crosAmi = true;
        }

        if (chgImi) {
            this.actAIndex = a7;
            return chgImide;
        }
        if (gua) {
            this.actAIndex = a1;
            return guanidine;
        }
        if (ami) {
            this.actAIndex = a2;
            return amidine;
        }
        if (imi) {
            this.actAIndex = a3;
            return imide;
        }
        if (vini) {
            this.actAIndex = a5;
            return vinilImi;
        }

        if (crosAmi) {
            this.actAIndex = a6;
            return crossAmin;
        }
        if (azaImi) {
            this.actAIndex = a4;
            return azaImide;
        }

        if (amiImi) {
            this.actAIndex = a8;
            return amidineImide;
        }

        return -1;
    }

    /**
     * True only when exactly three heavy neighbours are semi-aromatic.
     */
    private boolean is3SemiAraNb(int ai) {

        int c = 0;
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];

            if (nb < mol.getAtomCount()) {
                if (pka.sAra[nb] == 1) {
                    c++;
                }
            }
        }
        if (c == 3) {
            return true;
        }
        return false;
    }

    /**
     * True when an imine (base type 5) other than ai lies two bonds away through a neighbour other
     * than com.
     */
    private boolean isSimpleAmidinImide(int com, int ai) {

        int nb;
        int nnb;

        for (int i = 0; i < this.cHtab[ai].length; i++) {
            nb = this.cHtab[ai][i];

            if (nb < mol.getAtomCount() && nb != com) {

                for (int j = 0; j < this.cHtab[nb].length; j++) {
                    nnb = this.cHtab[nb][j];

                    if (nnb < mol.getAtomCount() && this.pkaBasicType[nnb][0] == 5 && nnb != ai) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /*A-N<*/

    protected double getAliphaticImidepKa(int atom) {

        double s;
        double pkaVal;
        double iinc;
        double ac;
        int subBaseType = this.pkaBasicType[atom][1];
        int commonAtom = this.pkaBasicType[atom][2];
        int rIndx = -1;
        int rsize = 0;
        if (pka.isInRing[atom]) {
            rIndx = this.pkaBasicType[atom][4];
        } else if (pka.isInRing[commonAtom]) {
            rIndx = this.pkaBasicType[atom][4];
        }
        if (rIndx != -1) {
            rsize = pka.nonAring[rIndx].length;
        }

        int hx = this.pkaBasicType[atom][5];
        pkaVal = Double.NaN;
        s = getBondCharge2(atom);
        iinc = 0;

        // Below s = -0.288 an increment 20.12 * s + 5.79 is added; it is about 0 at the threshold.
        // For example, s = -0.3 gives -0.246.
        if (s < -0.288) {
            iinc = 20.12 * s + 5.79;
        }

        // Codes 1800 and 1830 run identical code and return here, skipping the aza, sub type, hx,
        // charged-ring and cyano corrections and the cap at 15.
        if (pg.getCarboxy()[atom] == 1800) {
            double damp;
            if (pka.isInRing[commonAtom]) {
                int ri = this.pkaBasicType[atom][4];
                ac = getAvarageAliphaticRingCharge(ri, atom);
                // The ring increment is divided by a damping factor of at least 1. For example, ac
                // = -0.01 gives 0.209 / 2.773 = 0.075, and ac = 0.02 clamps the damping factor to
                // 1.
                iinc = -112.9 * ac - 0.92;
                damp = -74.26 * ac + 2.03;
                damp = (damp < 1.0) ? 1.0 : damp;
                iinc = iinc / damp;
            } else {
                iinc = 0.0;
            }
            // The denominator grows with -s - Qsum but never drops below 1. For example, s = -0.5
            // and Qsum = -0.1 give 1.567.
            double d = -1.0 * s - Qsum[atom];
            d = 2.58 * d + 0.019;
            d = (d < 1.0) ? 1.0 : d;
            pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (setAtomSphere(atom, 10, 1.0) / getAtomCount()) - 7.18 + iinc;
            return pkaVal;
        } else if (pg.getCarboxy()[atom] == 1830) {
            double damp;
            if (pka.isInRing[commonAtom]) {
                int ri = this.pkaBasicType[atom][4];
                ac = getAvarageAliphaticRingCharge(ri, atom);
                iinc = -112.9 * ac - 0.92;
                damp = -74.26 * ac + 2.03;
                damp = (damp < 1.0) ? 1.0 : damp;
                iinc = iinc / damp;
            } else {
                iinc = 0.0;
            }
            double d = -1.0 * s - Qsum[atom];
            d = 2.58 * d + 0.019;
            d = (d < 1.0) ? 1.0 : d;
            pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (setAtomSphere(atom, 10, 1.0) / getAtomCount()) - 7.18 + iinc;
            return pkaVal;
        } else if (pg.getCarboxy()[atom] == 1700 && pka.isInRing[commonAtom]) {
            double y = setAtomSphere(atom, 10, 1.0);
            double d = 1.0;
            // A molecule-level only-carbon flag adds 1.5 and a denominator of 1.1. A carbanion
            // next to the common atom adds 1.0 with 1.25. A positive s adds 1.0 with 3.25.
            if (isOnlyCarbon(atom)) {
                iinc = iinc + 1.5;
                d = 1.1;
            } else if (isChargedNbExist2(commonAtom)) {
                iinc = iinc + 1.0;
                d = 1.25;
            } else {
                if (s > 0.0) {
                    iinc = iinc + 1.0;
                    d = 3.25;
                }

            }

            // Column 11 set to 1 means isChargedCh is checked; a charged ring carbon lowers the
            // constant from -5.18 to -12.78.
            if (this.pkaBasicType[atom][11] == 1) {
                if (isChargedCh(atom, rIndx)) {
                    pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (y / getAtomCount()) - 12.78;
                } else {
                    pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (y / getAtomCount()) - 5.18;
                }
                // Here iinc is replaced, not added to: -1 when no four-connected carbon neighbour
                // exists, +1 otherwise.
                if (is3HpyrroleLike(atom)) {
                    iinc = -1.0;
                } else {
                    iinc = 1.0;
                }

            } else {
                pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (y / getAtomCount()) - 5.18;
            }
            pkaVal = pkaVal + iinc;
        } else {
            double d = 1.0;
            double y = setAtomSphere(atom, 10, 1.0);
            if (isOnlyCarbon(atom)) {
                iinc = iinc + 1.5;
                d = 1.1;
            } else if (isChargedNbExist2(commonAtom)) {
                iinc = iinc + 1.0;
                d = 1.25;
            } else if (isChargedNbXExist(commonAtom)) {
                iinc = iinc + 1.0;
                d = 2.25;
            }
            pkaVal = (-31.09 * s - 1.22 * Qsum[atom]) / d + 2.99 * (y / getAtomCount()) - 5.18;
            pkaVal = pkaVal + iinc;
        }

        if (pka.sAra[atom] == 1) {
            int ri = rIndx;
            // getAvarageAliphaticSideRingCharge refreshes actXCount and actChg, which the next
            // lines read. For example, ac = -0.01 with one heteroatom gives (1.157 + 0.904) / 2 =
            // 1.03, and actChg of 1 suppresses it.
            ac = getAvarageAliphaticSideRingCharge(ri, atom);
            double xx = 0.0;

            if (actChg != 1) {
                double dd = 1.0 + (double) actXCount;
                xx = (-115.65 * ac + 0.9035) / (dd);
            }
            pkaVal = pkaVal + xx;

        } else if (subBaseType == -1 && pka.isInRing[atom]) {
            int ri = rIndx;
            // actHeteroCount is set by this same call and must be at least 2 for the ring
            // increment to apply.
            ac = getAvarageAliphaticRingChargePlus(ri, atom);
            if (actHeteroCount >= 2) {
                pkaVal = pkaVal + (-30.6 * ac + 3.2);
            }
        }

        if (aza[atom] != -1) {
            // Aza corrections: an aniline partner gives -3, an aliphatic amine partner -5, a
            // five-membered ring -3.55 or -4.55, and anything else -5.55.
            if (this.pkaBasicType[aza[atom]][0] == 1) {
                pkaVal = pkaVal + -3.0;
            } else if (this.pkaBasicType[aza[atom]][0] == 1000) {
                pkaVal = pkaVal + -5.0;
            } else if (rsize == 5) {
                if (pg.getCarboxy()[aza[atom]] == 500) {
                    pkaVal = pkaVal + -3.55;
                } else {
                    pkaVal = pkaVal + -4.55;
                }
            } else {
                pkaVal = pkaVal + -5.55;
            }
        }

        if (subBaseType == 40) {
            // Sub type 40 adds contributions from atoms along the vinyl path, and sub type 402
            // adds a cubic fit of the path breaker increments.
            pkaVal += getVinilPathIncrement(atom);
        } else if (subBaseType == 402) {
            pkaVal += getVinilPathBreakIncrement(atom);
        } else if (subBaseType == 45) {
            pkaVal = pkaVal + 1.3;
        } else if (subBaseType == 50) {
            pkaVal = pkaVal + 1.1;
        } else if (subBaseType == 51) {
            pkaVal = pkaVal + -2.1;
        } else if (subBaseType == 60) {
            pkaVal = pkaVal + 0.0;
        } else if (subBaseType == 11) {
            pkaVal = pkaVal + -4.5;
        }

        if (hx == 10) {
            pkaVal = pkaVal + (-2.2);
            // For hx 10, a bond charge below -0.17 also subtracts -40 * s - 6.8; for example s =
            // -0.2 subtracts 1.2.
            if (s < -0.17) {
                pkaVal = pkaVal - (-40.0 * s - 6.8);
            }
        } else if (hx == 20) {
            pkaVal = pkaVal + (-1.0);
        }
        // Both the positive and the negative charged-ring tests use the same -5.6 penalty.
        if (isRingPositive(rIndx, atom) || isRingNegative(rIndx, atom))
        {
            pkaVal += (-5.6);
        }

        pkaVal = pkaVal + cyanoInc[atom];

        pkaVal = Math.min(pkaVal, 15.0);
        return pkaVal;
    }

    /**
     * True when no neighbour is a carbon with four connections.
     */
    private boolean is3HpyrroleLike(int n) {

        if (isCR4NbExist(n)) {
            return false;
        }
        return true;
    }

    /**
     * Implicit hydrogens are skipped before the atomic number test.
     */
    private boolean isCR4NbExist(int ai) {
        int L = this.cHtab[ai].length;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < ac && getAtno(nb) == 6 && this.cHtab[nb].length == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * getAvarageAliphaticRingCharge resets actAIndex and actRCharge itself and records the last
     * carbanion ring carbon. A missing ring leaves actAIndex at -1 and gives false.
     */
    private boolean isChargedCh(int ai, int rindx) {

        this.actAIndex = -1;
        // sets actAIndex to a negatively charged ring carbon, if any
        this.getAvarageAliphaticRingCharge(rindx, ai);
        // actAIndex is reset to -1 before the call, so a stale value cannot leak through.
        if (this.actAIndex != -1) {
            return true;
        }
        return false;
    }

    /**
     * Average charge of the non-aromatic ring. Carbons and atoms with charge +1 count in full, and
     * other heteroatoms count at 0.35. Non-carbon members for which pka.isDBonded holds are
     * counted in actHeteroCount. For example, members 0.1, -0.2 and -0.1 (a neutral hetero) give
     * -0.1 - 0.035 = -0.135, then / 3 = -0.045.
     */
    private double getAvarageAliphaticRingChargePlus(int rind, int atom) {

        double sum;
        sum = 0.0;
        actHeteroCount = 0;

        if (pka.isAraRingCanDisappear()) {
            rind = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (rind == -1) {
            return 0.0;
        }
        int L = 1;
        L = pka.nonAring[rind].length;

        for (int i = 0; i < L; i++) {
            int ra = pka.nonAring[rind][i];

            if (getAtno(ra) == 6) {
                sum = sum + Qsum[ra];
            } else if (mol.getAtom(ra).getCharge() == 1) {
                sum = sum + Qsum[ra];
                if (pka.isDBonded(ra)) {
                    actHeteroCount += 1;
                }
            } else { //heteroatom
                sum = sum + 0.35 * Qsum[ra];
                if (pka.isDBonded(ra)) {
                    actHeteroCount += 1;
                }
            }
        }

        return sum / L;
    }

    /**
     * Average ring charge with heteroatoms weighted 0.35. Side effects: actRCharge is set if any
     * member is charged, and actAIndex holds the last carbanion member. An unknown ring returns 0
     * before the fields are reset.
     */
    private double getAvarageAliphaticRingCharge(int rind, int atom) {

        double sum;
        sum = 0.0;
        int chg;
        if (pka.isAraRingCanDisappear()) {
            rind = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (rind == -1) {
            return 0.0;
        }
        int L = 1;
        L = pka.nonAring[rind].length;
        this.actRCharge = false;
        this.actAIndex = -1;
        for (int i = 0; i < L; i++) {
            int ra = pka.nonAring[rind][i];
            chg = mol.getAtom(ra).getCharge();
            if (chg != 0) {
                this.actRCharge = true;
            }
            if (getAtno(ra) == 6) {
                sum = sum + Qsum[ra];
                if (chg < 0) {
                    this.actAIndex = ra;
                }
            } else { //heteroatom
                sum = sum + 0.35 * Qsum[ra];
            }
        }
        return sum / L;
    }

    /**
     * Averages over the ring and its carbon substituents. Ring members count at full or 0.35
     * weight, and each exocyclic carbon adds its full Qsum, once per ring member it touches. The
     * divisor is the ring size plus that count. actXCount and actChg are reset and refilled here.
     */
    private double getAvarageAliphaticSideRingCharge(int rind, int atom) {

        if (rind == -1) {
            return 0.0;
        }
        int c = 0;
        this.actXCount = 0;
        this.actChg = 0;
        double sum = 0.0;
        int L = 1;
        int ra, nb;

        if (pka.isAraRingCanDisappear()) {
            rind = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (rind == -1) {
            return 0.0;
        }

        L = pka.nonAring[rind].length;

        int ac1 = mol.getAtomCount();

        for (int i = 0; i < pka.nonAring[rind].length; i++) {
            ra = pka.nonAring[rind][i];
            sum = sum + ((getAtno(ra) == 6) ? Qsum[ra] : 0.35 * Qsum[ra]);
            if (getAtno(ra) != 6) {
                this.actXCount += 1;
            }
            for (int j = 0; j < this.cHtab[ra].length; j++) {
                nb = this.cHtab[ra][j];
                if (nb < ac1) {
                    if (getAtno(nb) == 6 && !pka.isTheSameRing(rind, nb)) {
                        sum = sum + Qsum[nb];
                        c++;

                    }
                    if (mol.getAtom(nb).getCharge() == 1) {
                        this.actChg = 1;
                    }
                }
            }
        }

        return sum / (c + L);
    }

    /**
     * Walks the twelve entries of the vinyl path row for this atom. Charged atoms, amidines and
     * aromatic nitrogens lower the value. The raise for aliphatic amines or anilines is added at
     * most once, through addedYet.
     */
    private double getVinilPathIncrement(int atom) {
        int ind;
        int nb;
        boolean addedYet = false;
        double sum = 0.0;
        ind = pka.getNind(atom);

        if (ind == -1) {
            return 0.0;
        }

        for (int i = 0; i < 12; i++) {
            nb = pka.vinilPath[ind][i];

            if (nb != -1 && this.pkaBasicType[nb][0] != -1) {
                if (mol.getAtom(nb).getCharge() == 1) {
                    // A positive path atom loses 2.5 when its mpk0 exceeds 3.0, and 1.5 otherwise,
                    // including when mpk0 is null.
                    if (pka.mpk0 != null && pka.mpk0[nb] > 3.0) {
                        sum = sum + -2.5;
                    } else {
                        sum = sum + -1.5;
                    }
                } else if (this.pkaBasicType[nb][0] == 3) {
                    sum = sum + -2.5;
                    int c = this.pkaBasicType[nb][2];
                    // The extra -2.6 is for an aza imide neighbour. This call also overwrites
                    // actAIndex and actRCharge.
                    if (isAmidinImide(c, nb) == 4) {
                        sum = sum + -2.6;
                    }
                } else if (this.pkaBasicType[nb][0] == 1000) {
                    if (this.pkaBasicType[nb][10] != 31 && this.pkaBasicType[nb][10] != 32) {
                        if (!addedYet) {
                            if (pka.sAra[atom] != 1) {
                                sum = sum + 3.0;
                            } else {
                                sum = sum + 1.0;
                            }
                            addedYet = true;
                        }
                    }

                } //aniline
                else if (this.pkaBasicType[nb][0] == 1) {

                    if (!addedYet) {
                        if (this.pkaBasicType[nb][1] == 15) {
                            sum = sum + 4.0 / 3.0;
                            addedYet = true;
                        } else if (this.pkaBasicType[nb][1] == 155) {
                            sum = sum + 2.0 / 3.0;
                            addedYet = true;
                        } else {
                            if (pka.sAra[atom] != 1) {
                                sum = sum + 4.0 / 3.0;
                            } else {
                                sum = sum + 1.0 / 3.0;
                            }
                            addedYet = true;
                        }
                    }
                } else if (this.pkaBasicType[nb][0] == 500 || this.pkaBasicType[nb][0] == 600 || (this.pkaBasicType[nb][0] == 200)) {
                    sum = sum + (-2.0);
                }
            }
        }
        return sum;
    }

    /**
     * Sums the breaker increments of the non-empty path entries, then maps a nonzero sum through a
     * cubic. For example, a sum of 1.0 gives 0.984. A sum of exactly 0 returns 0, not the constant
     * -0.092.
     */
    private double getVinilPathBreakIncrement(int atom) {
        int ind;
        int nb;

        ind = pka.getNind(atom);
        if (ind == -1) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = 0; i < 12; i++) {
            nb = pka.vinilPath[ind][i];
            if (nb != -1) {
                sum += pka.getVinilBreakerInc(nb);
            }
        }

        if (sum != 0.0) {
            sum = 0.00022 * Math.pow(sum, 3.0)
                    + 0.02598 * Math.pow(sum, 2.0)
                    + 1.04816 * sum - 0.09189;
        }

        return sum;
    }

    /*get_sNB*/

    private double getBondCharge11(int atom) {

        int nb;
        double sum;
        sum = Qsum[atom];
        for (int i = 0; i < this.cHtab[atom].length; i++) {
            nb = this.cHtab[atom][i];
            if (getAtno(nb) != 1) {
                if (mol.getAtom(nb).getCharge() == 0) {
                    sum += Qsum[nb];
                } else {
                    return Qsum[atom];
                }
            }

        }
        return sum;
    }

    /**
     * Returns the increment for the first heavy neighbour of the nitrogen, other than the oxygen,
     * whose carboxy code is listed. Neighbours with unlisted codes are skipped, and 0 is returned
     * when none match.
     */
    private double setNitrosoCorrection(int nit, int ox) {

        int nb;

        for (int i = 0; i < this.cHtab[nit].length; i++) {
            nb = this.cHtab[nit][i];

            if (nb >= mol.getAtomCount()) {
                continue;
            }
            if (nb == ox) {
                continue;
            }

            int t = pg.getCarboxy()[nb];
            switch (t) {
                case 1:
                    return -2.5;
                case 2:
                    return -1.5;
                case 100:
                    return -3.5;
                case 200:
                    return -2.5;
                case 300:
                    return -1.5;
                case 400:
                    return -3.5;
                case 500:
                    return -2.0;
                case 600:
                    return -2.0;
                case 700:
                    return -2.0;
                case 800:
                    return -2.5;
                case 1200:
                    return -2.0;
                case 1300:
                    return -3.5;
            }
        }
        return 0.0;
    }

    /**
     * Reads the sphere and pka.dist left by the latest getAtomDistances call. Starting from -0.4,
     * it adds amounts by distance for carbons with no polar group code. Non-aromatic carbons add
     * 0.6, 0.7, 0.3 and 0.3 at distances 1 to 4; aromatic ones add -1.6, 0.3 and 0.2 at distances
     * 1 to 3. For example, two non-aromatic carbons at distance 1 give 0.8.
     */
    private double getPureCarbCountInc() {

        double inc;
        int d, a;

        inc = -0.4;
        for (int i = 0; i < getSphereSize(); i++) {

            a = getSphere(i);
            d = pka.dist[a];
            if (getAtno(a) != 6 || pg.getCarboxy()[a] != -1) {
                continue;
            }
            if (!mol.getAtom(a).hasAromaticBond()) {
                switch (d) {
                    case 1:
                        inc = inc + 0.6;
                        break;
                    case 2:
                        inc += 0.7;
                        break;
                    case 3:
                    case 4:
                        inc += 0.3;
                }
            } //aromatic
            else {
                switch (d) {
                    case 1:
                        inc = inc + (-1.6);
                        break;
                    case 2:
                        inc += 0.3;
                        break;
                    case 3:
                        inc += 0.2;
                        break;
                }
            }
        }
        return inc;
    }

    /**
     * True when a neighbour of the alpha atom is a carbon with charge -1.
     */
    private boolean isAlphaCNegative(int alphaAtom) {

        int nb;
        for (int i = 0; i < this.cHtab[alphaAtom].length; i++) {
            nb = this.cHtab[alphaAtom][i];
            if (getAtno(nb) == 6 && mol.getAtom(nb).getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds only carbon neighbours with four connections: a fixed 0.25 for a carbanion, otherwise
     * their Qsum, on top of the atom's own Qsum.
     */
    private double getBondCharge24(int atom) {

        double ai;
        double sum;

        sum = Qsum[atom];
        for (int j = 0; j < this.cHtab[atom].length; j++) {

            ai = this.cHtab[atom][j];
            if (getAtno((int) ai) == 6) {
                if (this.cHtab[(int) ai].length == 4) {
                    sum = sum + ((mol.getAtom((int) ai).getCharge() == -1) ? 0.25 : Qsum[(int) ai]);
                }
            }
        }
        return sum;
    }

    /**
     * Calculates the basic pKa of aliphatic amines and phosphines.
     *
     */
    protected double getAliphaticBasicpKa(int atom, boolean phosphine) {

        double pkaVal;
        double bc, s;
        int i;
        int subBaseType = this.pkaBasicType[atom][1];

        int aat = this.pkaBasicType[atom][3];
        int hx = this.pkaBasicType[atom][5];
        int semiAraType = this.pkaBasicType[atom][7]; //semi aromatic rings
        int fusedRing = this.pkaBasicType[atom][9];
        int agDel = this.pkaBasicType[atom][10];
        int gac = this.pkaBasicType[atom][4]; //gamma amin correction
        pkaVal = Double.NaN;
        bc = 0.0;
        if (aat == 1) {
            double inc = 0.0;
            double c = getBondCharge2_0(atom);
            // Strongly negative neighbour sums are compressed. For example, c = -0.5 becomes
            // -0.333, while c = -0.4 becomes -0.286.
            if (c <= -0.4) {
                c = c / (1.0 - c);
            }
            // For example, a sphere sum of 10 gives 7.2 - 2.3 = 4.9.
            double a = 0.72 * setAtomSphere(atom, 3, 0.75) - 2.3;
            if (subBaseType == 20 || subBaseType == 25 || subBaseType == 250) {
                inc = -26.42 * Qpi[atom];
                inc = inc + 3.0 * getAlphaAminInc(atom, aat);
                if (phosphine) {
                    pkaVal += (-4.5);
                }
            }

            if (phosphine) {
                pkaVal = -9.98 * c + a + inc - 5.6;
            } else {
                pkaVal = -29.98 * c + a + inc;
            }

            if (subBaseType == 44) {
                pkaVal += -2.0;
            } else {
                pkaVal = pkaVal + addsAmineAzaCorrection(atom, aat);
            }

            if (hx != -1) {
                pkaVal = pkaVal + 1.9;
            }
            pkaVal = pkaVal + cyanoInc[atom];
            // agDel codes 31 and 32 subtract 3.0, and semi-aromatic type 100 subtracts 2.0.
            if (agDel == 31 || agDel == 32) {
                pkaVal += -3.0;
            }
            if (semiAraType == 100) {
                pkaVal += -2.0;
            }
            if (subBaseType == 250) {
                pkaVal = pkaVal + (-8.6);
            }
        } else if (aat == 2) {
            double inc = 0.0;

            int y = 0;
            // For these sub types, up to six vinyl neighbours each add getBondCharge12 minus their
            // Qsum to bc, and y counts them. Phosphines skip this, leaving y at 0.
            if (subBaseType == 20 || subBaseType == 25 || subBaseType == 250 || subBaseType == 44) {
                bc = 0.0;
                if (!phosphine) {
                    for (i = 0; i < 6; i++) {
                        int vi = getnVinilInfo(atom)[i];
                        if (vi != -1) {
                            bc += getBondCharge12(vi);
                            bc = bc + (-Qsum[vi]);
                            y++;
                        }
                    }
                }
            }

            // Two vinyl neighbours (or sub type 20) use -9.25 * bc - 6.22, and four (or sub type
            // 25) use -7.26 * bc - 8.31; bc = 0.1 gives -7.15 and -9.04.
            if (subBaseType == 20 || y == 2) {
                if (!phosphine) {
                    inc = -9.25 * bc - 6.22;
                } else {
                    inc = -2.31;
                }
                if (semiAraType == 100) {
                    inc = inc + (-1.5);
                }
            } else if (subBaseType == 25 || y == 4) {
                if (!phosphine) {
                    inc = -7.26 * bc - 8.31;
                } else {
                    inc = -4.31;
                }
                if (semiAraType == 100) {
                    inc = inc + (-2.5);
                }
            }

            if (phosphine) {

                double ccc = getBondCharge2_0(atom);
                if (ccc <= -0.4) {
                    ccc = ccc / (1.0 - ccc);
                }
                pkaVal = -41.44 * ccc + 20.98 * Qsum[atom] + 0.64 * setAtomSphere(atom, 4, 0.75) + 0.03 + inc - 5.5;

            } else
            {

                double ccc = getBondCharge2_0(atom);
                if (ccc <= -0.4) {
                    ccc = ccc / (1.0 - ccc);
                }

                // Sub type 1002 halves the bond charge slope and replaces the vinyl increment with
                // a fixed 2.3.
                if (subBaseType == 1002) {
                    inc = 2.3;
                    pkaVal = -21.44 * ccc + 20.98 * Qsum[atom] + 0.64 * setAtomSphere(atom, 4, 0.75) + 0.03 + inc;
                } else {
                    pkaVal = -41.44 * ccc + 20.98 * Qsum[atom] + 0.64 * setAtomSphere(atom, 4, 0.75) + 0.03 + inc;
                }

            }

            // Semi-aromatic types 200 and 300 read the ring index from column 8 and gain 2.5 when
            // that ring's average charge is positive.
            if (semiAraType == 200 || semiAraType == 300) {
                int ind = this.pkaBasicType[atom][8];
                double chg = getAvarageAliphaticRingCharge(ind, atom);
                if (chg > 0.0) {
                    pkaVal += 2.5;
                }
            }

            double hInc = getAlphaAminInc(atom, aat);
            pkaVal = pkaVal + 0.95 * hInc;
            if (semiAraType != 300 && semiAraType != 200) {
                if (subBaseType == 44) {
                    pkaVal = pkaVal + (-2.0);
                    if (y == 2) {
                        pkaVal = pkaVal + (-1.0);
                    }

                } else if (subBaseType == 444) {
                    pkaVal = pkaVal + (-5.5);
                } else {
                    pkaVal = pkaVal + addsAmineAzaCorrection(atom, aat);
                }
            }

            pkaVal = pkaVal + cyanoInc[atom];
            if (agDel == 31 || agDel == 32 || pg.getCarboxy()[atom] == 1500 || pg.getCarboxy()[atom] == 1600) {
                pkaVal += -3.0;
            }
            if (subBaseType == 250) {
                pkaVal = pkaVal + (-8.6);
            }
        } else if (aat == 3) {
            s = getBondCharge2_0(atom);
            double hInc = getAlphaAminInc(atom, aat);

            // Tertiary compression. s = -0.5 becomes -0.256, and s = 0.2 becomes 0.012, so large
            // positive sums hardly move the value.
            if (s <= -0.4) {
                s = s / (1.45 - s);
            } else if (s > 0.1) {
                s = 0.01 + s / 100.0;
            }

            // The fused ring formula is used only when there is no aza partner and the cyano
            // increment is exactly 0.
            if (fusedRing != -1 && aza[atom] == -1 && cyanoInc[atom] == 0) {
                pkaVal = -24.36 * s + 2.38 * setAtomSphere(atom, 6, 0.75) / getAtomCount() + 0.87;
            } else if (phosphine) {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 6.95;
            } else if (subBaseType == 1001) {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                // Sub type 1001 in effect adds the larger of hInc and 1.8; for example hInc 4.4
                // adds 4.4 and hInc 0 adds 1.8.
                if (hInc == 0.0) {
                    pkaVal = pkaVal + 1.8;
                } else if (hInc > 1.8) {
                    pkaVal = pkaVal + hInc;
                } else {
                    pkaVal = pkaVal + 1.8;
                }

            } else if (subBaseType == 1002) {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                pkaVal = pkaVal + addsBetaAmineCorrection(atom, gac);
                if (hInc == 0.0) {
                    pkaVal = pkaVal + 2.3;
                } else {
                    pkaVal = pkaVal + hInc;
                }

            } else if (subBaseType == 1003) {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                if (hInc == 0.0) {
                    pkaVal = pkaVal + 3.3;
                } else {
                    pkaVal = pkaVal + hInc;
                }
            } else if (subBaseType == 501) {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
            } else if (pka.isInRing[atom]) {
                if (subBaseType == 116) {
                    pkaVal = -40.67 * s + 1.16 * setAtomSphere(atom, 6, 0.75) - 9.95;
                } else {
                    pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 6, 0.75) - 9.95;
                }
            } else
            {
                pkaVal = -40.67 * s + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
            }

            if (subBaseType == 20 || subBaseType == 25 || subBaseType == 250) {
                pkaVal = pkaVal + (-15.05) * Qpi[atom] + 1.6;

                if (phosphine) {
                    pkaVal = pkaVal + (-1.9);
                }
                if (subBaseType == 250) {
                    pkaVal = pkaVal + (-6.5);
                }
            }
            if (hx != -1) {
                if (Qsum[atom] > -0.1) {
                    // For Qsum above -0.1 the hx term is 2.5 * e^(-Qsum); Qsum = -0.05 adds 2.63.
                    // Between -0.16 and -0.1 it is 0.0013 * e^(-54.5 * Qsum); Qsum = -0.12 adds
                    // 0.90. Lower charges add nothing.
                    pkaVal = pkaVal + 2.5 * Math.pow(e, (-Qsum[atom]));
                } else if (Qsum[atom] > -0.16) {
                    pkaVal = pkaVal + 0.0013 * Math.pow(e, (-54.497 * Qsum[atom]));
                }
            }
            if (semiAraType != 300 && semiAraType != 200) {
                if (subBaseType == 44) {
                    pkaVal = pkaVal + (-1.0);
                }
                else {
                    pkaVal = pkaVal + addsAmineAzaCorrection(atom, aat);
                }
            }

            pkaVal = pkaVal + cyanoInc[atom];
            if (agDel == 31 || agDel == 32 || pg.getCarboxy()[atom] == 1500 || pg.getCarboxy()[atom] == 1600) {
                pkaVal += -3.0;
            }
            // Semi-aromatic type 100 above 4 is pulled to 0.1472 * p + 3.698; for example 8.0
            // becomes 4.88.
            if (semiAraType == 100 && pkaVal > 4.0) {
                pkaVal += -0.8528 * pkaVal + 3.698;
            }
        }
        pkaVal = pkaVal + addsGammaAmineCorrection(atom, gac);
        pkaVal = Math.min(pkaVal, 15.0);
        return pkaVal;
    }

    /**
     * Returns 0 without an aza partner. A polar group neighbour of the atom (see isAzaAza) gives
     * -1.8, -4.3 or -3.3 depending on amine order and code. Otherwise the partner's base type, its
     * own neighbours and its charge select the value, with a positive partner costing up to 7.
     */
    private double addsAmineAzaCorrection(int atom, int ord) {

        if (aza[atom] == -1) {
            return 0.0;
        }
        int otherAza = aza[atom];
        int t;

        t = isAzaAza(atom);
        if (t != -1) {


            if (pkaBasicType[atom][3] == 3) {
                if (t == 500) {
                    return 0.0;
                }
                return -1.8;
            } else if (pkaBasicType[atom][3] == 2 && t == 500) {
                return -4.3;
            } else {
                return -3.3;
            }
        }

        // An aliphatic amine partner with an amine order below 4 first checks agDel codes 31 and
        // 32, then its own polar neighbours, then its charge.
        if (pkaBasicType[otherAza][0] == 1000 && pkaBasicType[otherAza][3] < 4) {

            if (pkaBasicType[otherAza][10] == 31 || pkaBasicType[otherAza][10] == 32) {
                return -1.2;
            }

            if (isAzaAza(otherAza) != -1) {
                return -2.5;
            }
            if (mol.getAtom(otherAza).getCharge() == 1) {
                if (ord == 2) {
                    return (-5.0);
                }
                return (-7.0);

            } else {
                if (ord == 2) {
                    return 0.3;
                }

            }
        } else if (pkaBasicType[otherAza][0] >= 0) {
            if (pkaBasicType[otherAza][1] == 11) {
                return (-2.5);

            }
            if (mol.getAtom(otherAza).getCharge() == 1) {
                if (ord == 2) {
                    return 0.0;
                }
                return -1.0;

            } else {
                return (-2.0);
            }
        } else {
            if (mol.getAtom(otherAza).getCharge() == 1) {
                if (ord == 2) {
                    return (-5.0);
                }
                return (-7.0);

            }

        }
        return 0.0;
    }

    /**
     * Returns the carboxy code of the first heavy neighbour whose code is 200, 500, 600, 700 or
     * 800, and -1 if there is none.
     */
    private int isAzaAza(int atom) {

        int nb;
        int z;
        for (int i = 0; i < this.cHtab[atom].length; i++) {
            nb = this.cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                z = pg.getCarboxy()[nb];

                if (z == 200 || z == 600 || z == 700 || z == 800 || z == 500) {
                    return z;
                }
            }

        }
        return -1;
    }

    /**
     * Needs gac of at least 1. getAtomDistances fills pka.dist up to four bonds. Amines or imines
     * at distance 4 subtract 1.29 or 1.59 when positive and 0.4 when neutral; at distance 3 they
     * subtract 0.6 or 0.4.
     */
    private double addsGammaAmineCorrection(int atom, int gac) {

        double sum = 0.0;
        if (gac < 1) {
            return sum;
        }
        getAtomDistances(atom, 4);
        for (int i = 0; i < getSphereSize(); i++) {
            int a = getSphere(i);
            if (pka.dist[a] == 4) {
                if ((pkaBasicType[a][0] == 1000 || pkaBasicType[a][0] == 5)) {
                    if (mol.getAtom(a).getCharge() == 1) {
                        // The larger 1.59 penalty is used when either amine is tertiary.
                        if (pkaBasicType[a][3] != 3 && pkaBasicType[atom][3] != 3) {
                            sum = sum - 1.29;
                        } else {
                            sum = sum - 1.59;
                        }
                    } else {
                        sum = sum - 0.4;
                    }
                }
            } else if (pka.dist[a] == 3) {
                if ((pkaBasicType[a][0] == 1000
                        || pkaBasicType[a][0] == 5)) {
                    if (mol.getAtom(a).getCharge() == 1) {
                        sum = sum - 0.6;
                    } else {
                        sum = sum - 0.4;
                    }
                }

            }

        }
        return sum;
    }

    /**
     * getAtomDistances fills the sphere up to three bonds, and each positively charged nitrogen
     * found at distance 3 subtracts 1.0.
     */
    private double addsBetaAmineCorrection(int atom, int bac) {

        double sum = 0.0;

        getAtomDistances(atom, 3);
        for (int i = 0; i < getSphereSize(); i++) {
            int a = getSphere(i);
            if (pka.dist[a] == 3) {
                if (mol.getAtom(a).getCharge() == 1) {
                    if (getAtno(a) == 7)
                    {
                        sum += -1.0;
                    }
                }
            } else if (pka.dist[a] == 3) {
                if (pkaBasicType[a][0] == 1000) {
                    sum += -0.5;
                }
            }
        }
        return sum;
    }

    /**
     * True when pka still points at the same molecule and its Qsum holds the same values as this
     * object's Qsum. A null Qsum here matches only a null pka.Qsum.
     */
    protected boolean isValid() {

        if (pka == null || pka.mol != mol) {
            return false;
        }
        if (Qsum == null) {
            return pka.Qsum == null;
        }
        if (pka.Qsum == null) {
            return false;
        }
        for (int i = 0; i < Qsum.length; i++) {
            if (pka.Qsum[i] != Qsum[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to the molecule-level pka.isOnlyCarbon(); the atom argument is not passed on.
     */
    private boolean isOnlyCarbon(int atom) {
        return pka.isOnlyCarbon();
    }

    /**
     * The remaining private methods forward to the owning calculator so that the formulas above
     * read like local calls.
     */
    private double getBondCharge(int atom) {
        return pka.getBondCharge(atom);
    }

    private double getBondCharge2(int atom) {
        return pka.getBondCharge2(atom);
    }

    private double getBondCharge6(int atom) {
        return pka.getBondCharge6(atom);
    }

    private double getBondCharge12(int atom) {
        return pka.getBondCharge12(atom);
    }

    private int getAtno(int index) {
        return pka.getAtno(index);
    }

    private int getAtChg(int index) {
        return pka.getAtChg(index);
    }

    private double setAtomSphere(int atom, int shellCount, double dFact) {
        return pka.setAtomSphere(atom, shellCount, dFact);
    }

    private int getAtomCount() {
        return pka.atomCount;
    }

    /**
     * Fills pka.sphere and pka.sphereSize around the atom up to deep bonds; getSphereSize and
     * getSphere read the result of the latest such call.
     */
    private void getDelIsland(int atom, int deep) {
        pka.getDelIsland(atom, deep);
    }

    private int getSphereSize() {
        return pka.sphereSize;
    }

    private int getSphere(int index) {
        return pka.sphere[index];
    }

    /**
     * Fills pka.dist and the sphere up to MAXSPHERE bonds; the gamma, beta and carbon-count
     * corrections read these right after calling it.
     */
    private void getAtomDistances(int atom, int MAXSPHERE) {
        pka.getAtomDistances(atom, MAXSPHERE);
    }

    private double getBondCharge2_0(int atom) {
        return pka.getBondCharge2_0(atom);
    }

    private int[] getnVinilInfo(int atom) {
        return pka.getnVinilInfo(atom);
    }
}
