package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

// This file shows one section of the IntrinsicIonization class. The section covers acid and base
// type assignment, acid/base counting, delocalisation checks for double bonds and neighbouring
// atoms, and the acid and base pKa helpers. Members it uses that are declared in other sections:
//   protected int getBondType(int atom1, int atom2)
//   private boolean isNitrogen(int aIndex)
//   protected boolean isArA(int i)
//   private int getAcidAtom(int atom)
//   private boolean getOHAcidDelocState(int atom, int aType)
//   private void setCHAcidDelocState(int atom)
//   private boolean getAliNHAcidDelocState(int atom, int aType)
//   private boolean getNHAcidDelocState(int atom, int aType)
//   public void setBasicAtoms()
//   protected int getAtno(int index)
//   private boolean isSingleBonded(int atomIndex)
class IntrinsicIonization {
    private AcidicPKa acidicPKa;
    private BasicPKa basicPKa;
    /** Set to true if any of the pKa active basic atoms is protonated. */
    public boolean protonation = false;

    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    protected int[] pkaActiveAtoms = null;
    protected int[] pkaAtomIndex = null;

    protected int[] aMultiplicity = null;
    protected int[] pKaType = null;

    private int macropKaCount;

    protected int pkaAtomCount;
    protected int[] dist = null;
    protected int sphereSize;
    protected int[] acidAtomType = null;
    private boolean baseTypesAvailable = false;
    int actHcount;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[] sAra;


    int[] delocAble;
    boolean[] isInRing;

    int actAtom;


    /** Sets the acidic type of each atom and the delocalisation state of the acid atoms. */
    public void setAcidTypes() {
        acidAtomType = new int[mol.getAtomCount()];
        // first the CH acid
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Only the first atom of type 4 whose acid type is still -1 is treated as a CH acid.
            // Type 4 is not handled in the second loop.
            if (getAcidAtom(i) == 4 && pkaAcidType[i][0] == -1) {
                setCHAcidDelocState(i);
                break;
            }
        }
        // then the other acid types
        for (int i = 0; i < mol.getAtomCount(); i++) {
            acidAtomType[i] = getAcidAtom(i);
            switch (acidAtomType[i]) {
                case 1:
                case 3:
                case 6:
                    getOHAcidDelocState(i, acidAtomType[i]);
                    break;
                case 2:
                    // Type 2 atoms are routed by basic type. Basic types 5 and 3 go to the
                    // aliphatic NH path. Other assigned basic types go to the NH path. Type 1000
                    // is decided by the subtype in column 7, then by sAra.
                    if (pkaBasicType[i][0] != 1000) {
                        if (pkaBasicType[i][0] == 5 || pkaBasicType[i][0] == 3) {
                            getAliNHAcidDelocState(i, 2);
                        } else {
                            getNHAcidDelocState(i, 2);
                        }
                    } else if (pkaBasicType[i][7] == 100 ||
                            pkaBasicType[i][7] == 200 ||
                            pkaBasicType[i][7] == 300) {
                        getNHAcidDelocState(i, 2);
                    } else if (sAra[i] == 1) {
                        getNHAcidDelocState(i, 2);
                    } else {
                        getAliNHAcidDelocState(i, 2);
                    }
                    break;
                case 5:
                    getHaloAcidDelocState(i, 5);
                    break;
                case 8:
                    getHexAquaAcidDelocState(i, 8);
                    break;
                default:
                    break;
            } //switch (acidAtomType[i])

        }
    }

    //================= end AcidTypes  ========

    /** Calculates the pKa value of an acidic atom.
     Returns NaN if the atom is not acidic.*/
    private double getApKa(int atom) {
        // Order matters: setAcidTypes reads pkaBasicType, so basic types must exist first.
        // setAcidBaseCount reads acidAtomType, so it must run after setAcidTypes.
        if (!baseTypesAvailable) {
            setBasicAtoms();
            baseTypesAvailable = true;
        }
        if (acidAtomType == null) {
            setAcidTypes();
            setAcidBaseCount();
        }

        if (acidAtomType[atom] == 0) {
            return Double.NaN;
        }

        // A new AcidicPKa is built when none exists or when the cached one refers to a different
        // Molecule instance.
        if (acidicPKa == null || acidicPKa.mol != mol) {
            acidicPKa = new AcidicPKa(this);
        }
        return acidicPKa.calculate(atom);
    }


    /**Initializes the acid/base atom info arrays*/
    private void setAcidBaseCount() {
        // Counts pKa slots per atom and the macro pKa total. acidicHCount is the number of slots
        // the atom takes in pkaActiveAtoms. macropKaCount can exceed it through the charge terms.
        macropKaCount = 0;
        pkaAtomCount = 0;
        int acidicHCount = 0;
        for (int atom = 0; atom < mol.getAtomCount(); atom++) {
            acidicHCount = 0;
            int charge = atomArray[atom].getCharge();
            if (pkaAcidType[atom][0] != -1) {
                if (pkaAcidType[atom][0] == -2) {
                    switch (acidAtomType[atom]) {
                        case 1:
                            acidicHCount = 1;
                            macropKaCount += acidicHCount;
                            break;
                        case 3:
                            acidicHCount = getHCount(atom);
                            macropKaCount += acidicHCount;
                            break;
                        default:
                            break;
                    } //switch (acidAtomType[atom])

                } else {
                    switch (acidAtomType[atom]) {
                        case 3:
                            acidicHCount = getHCount(atom);
                            macropKaCount += acidicHCount;
                            break;
                        case 6:
                            acidicHCount = 1;
                            // A charged type 6 acid also adds its negative charge. For example,
                            // charge -1 adds 1 + 1 = 2.
                            macropKaCount += acidicHCount + (-1) * charge;
                            break;
                        case 8:
                            // Slot count follows the charge. For example, charge +2 gives 3 slots.
                            acidicHCount = charge + 1;
                            macropKaCount += acidicHCount;
                            break;
                        default:
                            acidicHCount = 1;
                            macropKaCount += acidicHCount;


                    } //switch (acidAtomType[atom])

                }

            } else {

                // Atoms without an acid type still get one slot when charged. Negative atoms
                // always qualify; positive atoms qualify only when they carry implicit hydrogens.
                // The size of the charge is added to macropKaCount.
                if (charge < 0) {
                    acidicHCount = 1;
                    macropKaCount += acidicHCount + (-1) * charge;
                } else if (charge > 0) {
                    if (atomArray[atom].getImplicitHcount() != 0) {
                        acidicHCount = 1;
                        macropKaCount += acidicHCount + charge;
                    }
                }
            }

            // Any atom with a basic type other than -1 or -2 gets at least one slot, even when no
            // acidic hydrogen was counted.
            if (pkaBasicType[atom][0] != -1 && pkaBasicType[atom][0] != -2) {
                //no HCOUNT
                if (acidicHCount == 0) {
                    acidicHCount = 1;
                    macropKaCount += acidicHCount;
                }
            }

            if (acidicHCount != 0) {
                pkaAtomIndex[atom] = acidicHCount;
            }
            pkaAtomCount += acidicHCount;
        }

        // Second pass: pkaAtomIndex held each atom's slot count and is overwritten with the atom's
        // first slot in pkaActiveAtoms. For example, counts 2 on atom 0 and 1 on atom 3 give
        // pkaActiveAtoms [0,0,3], aMultiplicity [2,2,1] and start indices 0 and 2. Entries still
        // at -1 get no slots.
        pkaActiveAtoms = new int[pkaAtomCount];
        aMultiplicity = new int[pkaAtomCount];
        pKaType = new int[pkaAtomCount];
        int ind = 0;
        int ac = mol.getAtomCount();
        int i, j, c;
        for (i = 0; i < ac; i++) {
            c = pkaAtomIndex[i];
            if (c != -1) {
                pkaAtomIndex[i] = ind;
                for (j = 0; j < c; j++) {
                    pkaActiveAtoms[ind] = i;
                    aMultiplicity[ind] = c;
                    ind++;
                }
            }
        }
    }


    /**Returns the number of hydrogens in the atom's connection table. */
    private int getHCount(int atom) {
        int c = 0;
        // Connection table entries at or above the atom count stand for hydrogens.
        for (int i = 0; i < cHtab[atom].length; i++) {
            if (cHtab[atom][i] >= mol.getAtomCount()) {
                c++;
            }
        }
        return c;
    }

    /**Returns the number of carbon neighbours of the atom. */
    private int getCcount(int atom) {
        int c = 0;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Returns the number of heavy-atom neighbours. As a side effect, actHcount is set to the
     * hydrogen entries counted.
     */
    private int getBondCount(int atom) {
        int c = 0;
        actHcount = 0;
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                c++;
            } else {
                actHcount++;
            }
        }
        return c;
    }


    /**Returns the correct pkacount.*/
    protected int getMaxpKaCount() {
        return macropKaCount;
    }

    /**Returns true if any sphere atom lies at distance 2, 4 or 6.*/
    protected boolean isEvenDist() {
        int a;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            if (dist[a] == 2 || dist[a] == 4 || dist[a] == 6) {
                return true;
            }
        }
        return false;
    }

    /** Dbond is allyl or vinil like. */
    protected boolean isDBViniliLike(int atom) {
        int c = 0, nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (delocAble[nb] == 1) {
                    if (isDBonded(nb)) {
                        c++;
                    }
                }
            }
        }
        if (c >= 2) {
            return true;
        }
        return false;
    }


    /**
     * Returns 1 if the carbon has at least one multiple bond and all of them go to carbons, with
     * actAtom on the last such partner. Returns -1 for a non-carbon or for any multiple bond to a
     * non-carbon; actAtom may already have been changed by then.
     */
    private int isCCDBonded(int atom) {
        if (getAtno(atom) != 6) {
            return -1;
        }
        int exist = -1;
        int nb;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) >= 2) {
                    if (getAtno(nb) != 6) {
                        return -1;
                    } else {
                        exist = 1;
                        actAtom = nb;
                    }
                }
            }
        }
        return exist;
    }

    /**
     * True when a neighbour of cb other than ca has carboxy type 1, 2, 200 or 800 and a multiple
     * bond. This changes actAtom.
     */
    private boolean isCarbonIsoster(int cb, int ca) {

        int nb;
        int y;
        for (int i = 0; i < cHtab[cb].length; i++) {
            nb = cHtab[cb][i];
            if (nb < mol.getAtomCount()) {
                if (nb != ca) {
                    y = pg.getCarboxy()[nb];
                    if (y != -1) {
                        if (isDBonded(nb)) {
                            if (y == 2 || y == 1 || y == 200 || y == 800) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isNHIsoster(int ca) {


        int cb;
        for (int i = 0; i < cHtab[ca].length; i++) {
            cb = cHtab[ca][i];
            if (cb < mol.getAtomCount()) {
                if (isArA(cb)) {
                    isCarbonIsoster(cb, ca);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDBExistBetweenAtoms(int a1, int a2) {
        // -1 marks a missing atom and yields false without a bond lookup.
        if (a1 == -1 || a2 == -1) {
            return false;
        }
        int b = getBondType(a1, a2);
        if (b == 2 || b == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches only bond type 2, not triple bonds. actAtom is set to the first such neighbour.
     */
    private boolean isDBondedExactly(int atom) {
        int nb;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) == 2) {
                    actAtom = nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as isDBondedExactly(int) but neighbour r is skipped.
     */
    private boolean isDBondedExactly(int atom, int r) {
        int ac = mol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) == 2) {
                    if (r != nb) {
                        actAtom = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Bond type 2 or higher counts, so triple bonds match too. Sets actAtom to the first matching
     * neighbour, and callers read it right after the call.
     */
    public boolean isDBonded(int atom) {
        int ac = mol.getAtomCount();
        int nb;

        for (int i = 0; i < cHtab[atom].length; i++) {

            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) >= 2) {
                    actAtom = nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like isDBonded(int) but neighbour f is ignored. actAtom is set only on a match.
     */
    public boolean isDBonded(int atom, int f) {
        int ac = mol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {

                if (f != nb) {
                    if (getBondType(atom, nb) >= 2) {
                        actAtom = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the delocalisation level of an atom, summed over the
     * atoms of its sphere.
     */

    protected double getDL(int atom) {
        int a;
        double dl = 0;
        int type = pkaAcidType[atom][0];
        int sType = pkaAcidType[atom][7];
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            switch (pg.getCarboxy()[a]) {
                case 1:
                    if (type == 100) {
                        if (isNbNegative(a)) {
                            dl -= 0.5;
                        } else {
                            dl += 1;
                        }
                    } else {
                        dl += 1;
                    }
                    if (atomArray[a].getCharge() == 1) {
                        dl += 2;
                    }
                    break;
                case 2:
                    if (type == 11) {
                        if (isOxigenConnected(atom)) {
                            dl -= 1.5;
                        } else {
                            dl -= 0.5;
                        }
                    } else if (type == 100) {
                        if (sType == 50) {
                            dl -= 1;
                        } else if (sType == 30) {
                            dl += 0.4;
                        } else if (sType == 55) {
                            dl += 0.4;
                        } else if (sType == 36) {
                            dl += 0.5;
                        }

                    } else if (type == 3) {
                        if (sType == 111) {
                            dl += 0.5;
                        }
                    } else {
                        dl += 0;
                    }
                    break;
                case 3:
                    dl += 0;
                    break;
                case 100:
                    dl += 1;
                    break;
                case 200:
                    if (pg.getGroupType()[a] == 10 || pg.getGroupType()[a] == 12) {
                        dl -= 0.7;
                    } else {
                        if (!isNHCOConnect(atom, a)) {
                            dl += 1;
                        } else {
                            dl -= 0.5;
                        }
                    }
                    break;
                case 300:
                    dl += 0;
                    break;
                case 400:
                    dl += 1;
                    if (atomArray[a].getCharge() == 1) {
                        dl += 8;
                    }
                    break;
                case 500:
                    if (type == 100) {
                        dl += 1;
                    }
                    break;
                case 600:
                case 700:
                    if (getAtno(a) == 15 || getAtno(a) == 6 || getAtno(a) == 16) {
                        dl += 2.6;
                    }
                    break;
                case 800:
                    dl += 0.4;
                    break;
                case 1000:
                    if (getAtno(a) == 16 || getAtno(a) == 34 || getAtno(a) == 52) {
                        dl += 2;
                    } else {
                        if (getAtno(a) == 8) {
                            dl -= 1.2;
                        }
                    }
                    break;
                case 1300:
                    dl += 1;
                    break;
                default:
                    // Atoms with no listed carboxy type only count for acid types 120 and 2. Type
                    // 2 gets a negative term for aromatic heteroatoms.
                    if (type == 120) {
                        if (atomArray[a].getCharge() == 1) {
                            if (sType == 2) {
                                dl += 1.2;
                            } else {
                                dl += 6;
                            }

                        } else if (getAtno(a) != 6) {
                            if (isInRing[a]) {
                                if (!isSingleBonded(a)) {
                                    if (sType == 2) {
                                        dl += 0.7;
                                    } else {
                                        dl += 6;
                                    }
                                } else {
                                    if (getAtno(a) != 7) {
                                        if (sType == 2) {
                                            dl += 1.5;
                                        } else {
                                            dl += 3;
                                        }

                                    }
                                }
                            }
                        }
                    } else if (type == 2) {
                        if (isArA(a) && getAtno(a) != 6) {
                            if (atomArray[a].getCharge() == 1) {
                                dl -= 6;
                            } else {
                                dl -= 3;
                            }
                        }
                    }
                    break;
            }

        }
        return dl;
    }


    /**Returns true if a neighbour of the atom has a -1 charge.*/
    private boolean isNbNegative(int ketoAtom) {
        int nb = 0;
        for (int i = 0; i < cHtab[ketoAtom].length; i++) {
            nb = cHtab[ketoAtom][i];
            if (nb < mol.getAtomCount()) {
                // Only a charge of exactly -1 counts.
                if (atomArray[nb].getCharge() == -1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true when no carbon neighbour belongs to the group of a, or when a group neighbour
     * is nitrogen. Returns false only if group neighbours exist and none is nitrogen.
     */
    private boolean isNHCOConnect(int carbon, int a) {
        int gi = pg.getGroupIndex()[a];
        int nb;
        boolean cond = false;
        for (int i = 0; i < cHtab[carbon].length; i++) {
            nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getGroupIndex()[nb] == gi) {
                    cond = true;
                    if (isNitrogen(nb)) {
                        return true;
                    }
                }
            }
        }
        if (!cond) {
            return true;
        }
        return false;
    }

    /**Returns true if the atom has an oxygen neighbour.*/
    private boolean isOxigenConnected(int carbon) {
        int nb;
        for (int i = 0; i < cHtab[carbon].length; i++) {
            nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 8) {
                    return true;
                }
            }
        }
        return false;
    }


    /**Returns true if the atom has an aromatic neighbour.*/
    protected boolean isAraNB(int ai) {
        int kk;
        for (int i = 0; i < cHtab[ai].length; i++) {
            kk = cHtab[ai][i];
            if (isArA(kk)) {
                return true;
            }
        }
        return false;
    }

    /**Returns the beta correction for the pKa value of the atom.   */
    protected double addBetaCorr(int atom) {

        int ac = mol.getAtomCount();
        // Columns 8 and 4 of pkaAcidType hold the alpha and beta atoms. A triple bond between them
        // short-circuits to -6.
        int alpha = pkaAcidType[atom][8];
        int beta = pkaAcidType[atom][4];
        if (getBondType(alpha, beta) == 3) {
            return -6;
        }
        double sum = 0;
        int nb;
        if (beta != -1) {
            for (int i = 0; i < cHtab[beta].length; i++) {
                nb = cHtab[beta][i];
                if (nb < ac) {
                    if (nb != alpha) {
                        if (pkaAcidType[nb][0] == 13) {
                            if (atomArray[nb].getCharge() == -1) {
                                sum += 1;
                            }
                        }
                    }
                }
            }
        }
        // Alpha neighbours other than the acid atom add terms by type and charge. For example, a
        // neutral type 13 neighbour gives -3.5, and a non-carbon beta atom adds another -1.2.
        for (int i = 0; i < cHtab[alpha].length; i++) {
            nb = cHtab[alpha][i];
            if (nb < ac) {
                if (nb != atom) {
                    if (pkaBasicType[nb][0] == 1000) {
                        if (atomArray[nb].getCharge() == 0) {
                            sum += 0;
                        } else {
                            sum += 1.5;
                        }
                    } else if (pkaAcidType[nb][0] == 13) {
                        if (atomArray[nb].getCharge() == 0) {
                            sum += -3.5;
                        } else if (atomArray[nb].getCharge() == -1) {
                            sum += 2;
                        } else {
                            sum += -1;
                        }
                    }
                }
            }
        }
        if (getAtno(beta) != 6) {
            sum += -1.2;
        }
        return sum;
    }


    double temp = 298;

    public void setTemperature(double t) {
        temp = t;
    }

    public double getTemperature() {
        return temp;
    }

    /**Sets the global protonation state: true if any of the pKa active basic atoms
     * is protonated. */
    protected void setProtonationState() {
        protonation = false;
        // Stops at the first +1 charged slot atom that has a basic type. An atom with several
        // slots may be checked more than once.
        for (int i = 0; !protonation && i < pkaAtomCount; i++) {
            int atom = pkaActiveAtoms[i];
            if (atomArray[atom].getCharge() == 1) {
                if (pkaBasicType[atom][0] != -1) {
                    protonation = true;
                }
            }
        }
    }

    /**
     * Calculates the pKa value of basic atoms.
     * The basic and acid types are set first if they are not yet available.
     */
    private double getBpKa(int atom) {
        // Basic types are rebuilt when the cached BasicPKa reports itself invalid. Acid types are
        // rebuilt only while acidAtomType is still null.
        if (!baseTypesAvailable || (basicPKa != null && !basicPKa.isValid())) {
            setBasicAtoms();
            baseTypesAvailable = true;
        }
        if (acidAtomType == null) {
            setAcidTypes();
            setAcidBaseCount();
        }
        if (basicPKa == null || !basicPKa.isValid()) {
            basicPKa = new BasicPKa(this);
        }

        double pka = basicPKa.calculate(atom);
        return pka;
    }

    private int getBondType(int bondIndex) {
        // A negative bond index returns -1 instead of looking up a bond.
        if (bondIndex < 0) {
            return -1;
        }
        return mol.getBond(bondIndex).getType();
    }

    private void getHaloAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        int atno = getAtno(atom);
        if (atno == 9) {
            pkaAcidType[atom][0] = 1;
        } else if (atno == 17) {
            pkaAcidType[atom][0] = 2;
        } else if (atno == 35) {
            pkaAcidType[atom][0] = 3;
        } else if (atno == 53) {
            pkaAcidType[atom][0] = 4;
        }
    }

    private void getHexAquaAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        // Only a positively charged atom with an empty connection table gets acid type 0.
        if (atomArray[atom].getCharge() > 0 && cHtab[atom].length == 0) {
            pkaAcidType[atom][0] = 0;
        }
    }

    /**Returns the heteroatom number in the delocalization span.*/
    private int getHeteroAtomCount() {
        int c = 0;
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d <= 4) {
                if (isArA(a)) {
                    if (getAtno(a) != 6) {
                        c++;
                    }
                } else {
                    if (sAra[a] == 1) {
                        if (getAtno(a) != 6) {
                            c++;
                        }
                    }
                }
            }
        }
        return c;
    }

    /**Returns true if a non-carbon atom of carboxy type 1 lies at distance 4 in the sphere.*/
    private boolean isHBondedArOH(int atom) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d == 4) {
                if (pg.getCarboxy()[a] == 1) {
                    if (getAtno(a) != 6) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

}
