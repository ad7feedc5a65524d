package beldetia.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.ConnectionTableUtil;

/**
 * Tautomer bookkeeping for one molecule: index maps between explicit-H and implicit-H atom lists,
 * filtering of donor and acceptor sites, and pKa-based dominance flags. Most array fields are
 * indexed by atom index of oMol, so they must be rebuilt whenever oMol changes.
 */
public final class Tautomerization {

    private Molecule inputMol;
    /**
     * The output molecule.
     */
    Molecule oMol;
    /**
     * Array of the molecule atoms. It is not cloned from the original
     * molecule, it is copied; some atoms could be modified !
     */
    MolAtom[] atomArray;
    /**
     * Charge calculations.
     */
    private Charge charge;
    /**
     * Groups object is needed to store and identify most of functional groups of the molecule atoms.
     */
    private PolarGroups polarGroups;
    /**
     * Indicates that an error has occured in the critical part of the calculation.
     */
    private boolean criticalError;
    /**
     * Ring information of the molecule.
     */
    private RingAnalyzer rings;
    /**
     * Ionizer used for the pKa calculation.
     */
    private Ionizer ionizer;
    /**
     * Connection table of the molecule.
     */
    int[][] cHtab;
    /**
     * Index array of possible acceptor sites
     */
    int[] Acceptors;
    /**
     * Index array of possible donor sites
     */
    int[] Donors;
    /**
     * Total donor sites.
     */
    int dCount;
    /**
     * Total acceptor sites.
     */
    int aCount;
    /**
     * The number of atoms to be processed.
     */
    int atomCount;
    int[] sAtom;
    /**
     * Initial charges of atom sites.
     */
    int[] initCharge;
    int[] initLPCount;
    int[] initRCount;
    /**
     * Kind of symbol for atoms.
     */
    int[] protonC;
    int[] notSpontanDonor;
    int[] biasedDonor;
    int[] notSpontanAcceptor;
    /**
     * The pH value.
     */
    double pH = Double.NaN;
    boolean protectExpH = true;
    /**
     * Implicitization flag. Default=true.
     */
    boolean impHFlag = true;
    boolean genericCalc;
    int[] CAtIndx;
    /**
     * Index shifts of the kept atoms.
     */
    int[] indxShift;
    /**
     * New to old atom index map.
     */
    int[] newOldIndexMap;
    /**
     * Array of old (explicit+implicit)->(implicit) indicies
     */
    int[] oldNewIndexMap;
    /**
     * Base atom index of each explicit hydrogen, -1 for other atoms.
     */
    int[] aA;
    /**
     * Number of converted explicit hydrogen atoms
     */
    int expHCount;
    int actAtomIndx;
    int actKetoRoot;
    /**
     * Array of unprotectated Huckel ring atoms
     */
    boolean[] upari;
    /**
     * Read by isIonizable, so it must be set before delNotIonizableDASites runs.
     */
    int[] exADCouples;
    int[] actIndxShift;

    /**
     * Set unprotector atoms for Huckel-arrays
     *
     * @param charge Charge object
     * @param m      Molecule
     */
    public void setUnProtectetedHuckelRings(Charge charge, Molecule m) {
        int ac = m.getAtomCount();
        // Every atom starts unmarked; when charge.aAtoms is null the method returns with all
        // entries false.
        upari = new boolean[ac];
        for (int i = 0; i < ac; i++) {
            upari[i] = false;
        }
        if (charge.aAtoms == null) {
            return;
        }
        int c = charge.aAtoms.length;
        for (int i = 0; i < c; i++) {
            int j = 0;
            boolean find = false;
            boolean ester = false;
            boolean nh = false;
            boolean ch2 = false;
            // Only five-membered rings are examined.
            if (charge.aAtoms[i].length == 5) {
                // The scan stops at the first atom with an OH-like neighbour, so the ester, NH and
                // CH flags only reflect atoms before it.
                for (; j < charge.aAtoms[i].length && !find; j++) {
                    int ra = charge.aAtoms[i][j];
                    MolAtom a = m.getAtom(ra);
                    if (isPhenolLikeNbExist(a)) {
                        find = true;
                    } else if (isEster(charge, ra)) {
                        ester = true;
                    } else if (isNonamePyrNH5(ra, -1, charge)) {
                        nh = true;
                    } else if (isbareArach(a)) {
                        ch2 = true;
                    }
                }
                // A ring without an OH-like neighbour still qualifies when it holds an ester
                // carbon, an atom passing isNonamePyrNH5 and a carbon with exactly one implicit H.
                if (ester && nh && ch2) {
                    find = true;
                }
                if (find) { // mark the ring atoms that are not fused
                    for (j = 0; j < charge.aAtoms[i].length; j++) {
                        int ra = charge.aAtoms[i][j];
                        // Fusion atoms, those with three aromatic bonds, are never marked.
                        if (!isCrossAra(ra, m)) {
                            upari[ra] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells whether atom a is of type ester carbon.
     *
     * @param chg Charge object
     * @param a   atom index
     * @return the result
     */
    private boolean isEster(Charge chg, int a) {
        int type = chg.pg.carboxy[a];
        if (type == 2) {
            return true;
        }
        return false;
    }

    private boolean isbareArach(MolAtom a) {
        int pc = a.getAtno();
        if (pc == 6) {
            int hc = a.getImplicitHcount();
            if (hc == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether OH-like neighbour even exists.
     *
     * @param a
     * @return boolean
     */
    private boolean isPhenolLikeNbExist(MolAtom a) {
        int L = a.getBondCount();
        for (int ii = 0; ii < L; ii++) {
            MolBond b = a.getBond(ii);
            MolAtom aa = b.getOtherAtom(a);
            if (isOHLike(aa)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCrossAra(int a, Molecule m) {
        MolAtom at = m.getAtom(a);
        if (!at.hasAromaticBond()) {
            return false;
        }
        int L;
        // With fewer than three bonds an atom cannot have three aromatic bonds.
        if ((L = at.getBondCount()) < 3) {
            return false;
        }
        int c = 0;
        for (int i = 0; i < L; i++) {
            if (at.getBond(i).getType() == MolBond.AROMATIC) {
                c++;
            }
        }
        // Exactly three aromatic bonds are required; two or four give false.
        if (c == 3) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the atom is listed among the ionizable donor/acceptor couples.
     */
    private boolean isIonizable(int ai) {
        for (int i = 0; i < exADCouples.length; i++) {
            if (exADCouples[i] == ai) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filter out the non ionizable DA sites.
     */
    private void delNotIonizableDASites() {
        // The temporary arrays are sized to the old counts. Survivors are packed in their original
        // order and then copied into arrays of exact size. A donor also needs a negative initial
        // charge, while an acceptor only needs to be listed in exADCouples.
        int[] td = new int[dCount];
        int j = 0;
        for (int i = 0; i < dCount; i++) {
            int a = Donors[i];
            if (isIonizable(a)) {
                if (initCharge[a] < 0) {
                    td[j] = a;
                    j++;
                }
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
        int[] ta = new int[aCount];
        j = 0;
        for (int i = 0; i < aCount; i++) {
            int a = Acceptors[i];
            if (isIonizable(a)) {
                ta[j] = a;
                j++;
            }
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }

    /**
     * Returns the NEW atom index from the OLD ones.
     * returns -1 if the H atom does'n exist in the cleaned molecule.
     *
     * @param oldIndex
     * @return int
     */
    private int getNewIndex(int oldIndex) {
        // The result is -1 for a hydrogen removed by implicitization.
        return oldNewIndexMap[oldIndex];
    }

    /**
     * Returns the OLD atom index from the NEW one.
     *
     * @param newIndex
     * @return int
     */
    private int getOldIndex(int newIndex) {
        return newOldIndexMap[newIndex];
    }

    /**
     * Returns the IMPLICIT atom index from the EXPLICIT one.
     * Returns the -1 if the atom does not exist in the new, IMPLICIT +H array.
     *
     * @param expIndex
     * @return int
     */
    private int getImpIndex(int expIndex) {
        if (expHCount == 0) {
            return expIndex;
        }
        // indxShift holds minus the number of removed H atoms before each kept atom, so i -
        // indxShift[i] gives the old index. Example: atoms C0, H1, O2 with H1 removed; O is new
        // index 1, indxShift[1] = -1, and 1 - (-1) = 2.
        for (int i = 0; i < indxShift.length; i++) {
            if (i - indxShift[i] == expIndex) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAtomToBeCleaned(int newIndex) {
        int oldIndex = getOldIndex(newIndex);
        int ac = aA.length;
        // The last expHCount new positions count as cleaned, and so does any atom whose aA entry
        // names a base atom, that is, an explicit H.
        if (newIndex >= ac - expHCount) {
            return true;
        }
        if (aA[oldIndex] != -1) {
            return true;
        }
        return false;
    }

    private void initCatIndex(int ac) {
        CAtIndx = new int[ac];
        for (int i = 0; i < ac; i++) {
            CAtIndx[i] = i;
        }
    }

    /**
     * Sets the array of atom indices to all atoms of the input molecule.
     */
    private void setInputCatIndex() {
        CAtIndx = new int[inputMol.getAtomCount()];
        for (int i = 0; i < inputMol.getAtomCount(); i++) {
            CAtIndx[i] = i;
        }
    }

    /**
     * Method for setting the precised Cat indices.
     */
    private void setCAtIndx(MoleculeGraph m, int ac) {
        initCatIndex(ac);
        boolean[] c = new boolean[ac];
        for (int i = 0; i < ac; i++) {
            c[i] = false;
        }
        int k = 0;
        for (int i = 0; i < ac; i++) {
            if (!isAtomToBeCleaned(i)) {
                c[i] = true;
                k++;
            } else {
                c[i] = false;
            }
        }
        // If no atom is kept, CAtIndx stays the identity over all ac atoms set by initCatIndex.
        if (k == 0) { // no change
            return;
        }
        CAtIndx = new int[k];
        k = 0;
        for (int i = 0; i < ac; i++) {
            if (c[i]) {
                CAtIndx[k] = i;
                k++;
            }
        }
    }

    private void printCAtIndex() {
        for (int i = 0; i < CAtIndx.length; i++) {
            System.err.println("CATTTT  " + CAtIndx[i]);
        }
        System.err.println();
    }

    private void setBasicInfo() {
        setLPCount();
        // The connection table and atom array come from oMol. sAtom is sized by the atomCount
        // field, which must be set first.
        cHtab = ConnectionTableUtil.createCHTable(oMol);
        atomArray = oMol.getAtomArray();
        sAtom = new int[atomCount];
    }

    /**
     * Printing the map array.
     */
    private void printExpHMapIndex() {
        System.err.println("New ===> Old map");
        for (int i = 0; i < newOldIndexMap.length; i++) {
            System.err.println("New atom id = " + (i + 1) + "  Old atom id= "
                    + (newOldIndexMap[i] + 1));
        }
        System.err.println("Old ===> new map");
        for (int i = 0; i < oldNewIndexMap.length; i++) {
            System.err.println("Old atom id = " + (i + 1) + "  New atom id= "
                    + (oldNewIndexMap[i] + 1));
        }
    }

    private void resetOldNewMapArrays(int oldExpHIndex, int newExpHIndex) {
        oldNewIndexMap[oldExpHIndex] = newExpHIndex;
    }

    /**
     * Resets the NEW to OLD index imap.
     */
    private void resetNewOldMapArray() {
        if (expHCount == 0) {
            return;
        }
        if (oldNewIndexMap == null) {
            return;
        }
        int L = oldNewIndexMap.length;
        int s = L;
        int c = 0;
        for (int i = 0; i < L; i++) {
            if (oldNewIndexMap[i] == -1) {
                c++;
            }
        }
        // The array is shrunk to the kept count only for generic calculation. Otherwise it keeps
        // the full old length and its trailing entries stay 0.
        if (genericCalc) {
            s = L - c;
        }
        newOldIndexMap = new int[s];
        for (int i = 0; i < L; i++) {
            if (oldNewIndexMap[i] != -1) {
                newOldIndexMap[oldNewIndexMap[i]] = i;
            }
        }
    }

    /**
     * Initializes the arrays for explicit/implicit H atoms calculations:
     * indexShift[], newOldIndexMap[], oldNewIndexMap[], aA[].
     */
    private void initExpHandMapping() {
        int ac = oMol.getAtomCount();
        aA = new int[ac];
        // expHCount must equal the number of hydrogen atoms in oMol, because q advances once per H
        // and more H atoms would overrun eH.
        int[] eH = new int[expHCount];
        int y = 0;
        if (expHCount != 0) {
            int q = 0;
            for (int h = 0; h < ac; h++) {
                MolAtom a = oMol.getAtom(h);
                int pc = a.getAtno();
                aA[h] = -1;
                if (pc == 1) {
                    eH[q] = h;
                    aA[h] = getExpHBaseAtomIndex(a);
                    if (isUnImplicitableH(a)) {
                        // 100000 is never a matched index: isImplicitableH cannot find it, and the
                        // eH[j] < i test in setIndexShift never counts it. The H is therefore kept
                        // and shifts no later atom. y counts these kept H atoms so the arrays
                        // below can be sized.
                        eH[q] = 100000;
                        y++;
                    }
                    q++;
                }
            }
        }
        // The kept-atom count is all atoms minus the removable H atoms. Example: 10 atoms with 3
        // H, one of them kept, gives 10 - 3 + 1 = 8.
        indxShift = new int[ac - expHCount + y];
        newOldIndexMap = new int[(ac - expHCount + y)];
        oldNewIndexMap = new int[ac];
        actIndxShift = new int[ac - expHCount + y];
        setIndexShift(eH);
    }

    /**
     * Sets the value of the indexShift array and the index maps
     * between all atoms and the atoms kept after implicitization.
     *
     * @param eH
     */
    private void setIndexShift(int[] eH) {
        int ac = oMol.getAtomCount();
        int k = 0;
        for (int i = 0; i < ac; i++) {
            MolAtom a = oMol.getAtom(i);
            // Removed H atoms map to -1; all other atoms are packed in their original order.
            if ((a.getAtno() == 1) && (isImplicitableH(eH, i))) {
                oldNewIndexMap[i] = -1;
            } else {
                int shift = 0;
                // The shift counts the removable H atoms with a lower index than i.
                for (int j = 0; j < expHCount; j++) {
                    if (eH[j] < i) {
                        shift++;
                    }
                }
                indxShift[k] = -shift;
                newOldIndexMap[k] = i;
                oldNewIndexMap[i] = k;
                k++;
            }
        }
    }

    /**
     * Return TRUE if the given explicit H can not be imlicitized:
     * it is charged, radical, has explicit hydrogens or more than one bond.
     *
     * @param a atom
     * @return boolean
     */
    private boolean isUnImplicitableH(MolAtom a) {
        // An H stays explicit if its charge is +1 or -1, it is a monovalent radical, it carries
        // explicit H or it has more than one bond. Other charge values do not block
        // implicitization.
        if (a.getCharge() != 1 && a.getCharge() != -1
                && a.getRadicalValue() != AtomProperty.Radical.MONOVALENT
                && a.getExplicitHcount() == 0 && a.getBondCount() <= 1) {
            return false;
        }
        return true;
    }

    /**
     * TRUE if the explicit H is from the arr[] of the implicitable H atoms.
     *
     * @param eH int[]
     * @param ai int the atom index of the considered H atom
     * @return boolean
     */
    private boolean isImplicitableH(int[] eH, int ai) {
        for (int i = 0; i < expHCount; i++) {
            if (eH[i] == ai) {
                return true;
            }
        }
        return false;
    }

    void setImplicitizeFlag(boolean impHf) {
        impHFlag = impHf;
    }

    /**
     * Converts the explicit hydrogens into implicit ones.
     * The situation is critical if the conversion fails or
     * explicit hydrogens remain.
     *
     * @param m Molecule
     */
    private void implicitize(Molecule m) {
        boolean success = false;
        success = Hydrogenize.convertExplicitHToImplicit(m, 48127);
        // A failed conversion, or any explicit H left afterwards, marks the calculation as
        // critical; callers must check criticalError.
        if (!success) {
            criticalError = true;
        }
        if (m.getExplicitHcount() > 0) {
            criticalError = true;
        }
    }

    private void resetArrays() {
        setLPCount();
        // Everything is rebuilt from the current oMol, so this must run after any change to oMol
        // to keep the indices aligned.
        cHtab = ConnectionTableUtil.createCHTable(oMol);
        atomArray = oMol.getAtomArray();
        setInitHCount();
        setNbCount();
        setInitCharge();
        setDelocAbleAtoms();
        setInitECount();
        setInitBonds();
    }

    /* Test acceptor site of a terminal atom in a ring system */
    private boolean isHBonded(int keto) {
        // keto must be terminal. actKetoRoot is set to its neighbour as a side effect even when
        // the result is false. actAtomIndx must already be set by the caller.
        if (isTerminal2(keto)) {
            int z = getNb(keto, -1);
            actKetoRoot = z;
            if (rings.isInRing()[z]) {
                int zz = getNb(z, keto);
                int type = polarGroups.carboxy[zz];
                // If the first other neighbour of the ring root is not of type 2907, a second one,
                // excluding zz and keto, is tried.
                if (type != 2907) {
                    zz = getNb(z, zz, keto);
                    type = polarGroups.carboxy[zz];
                }
                if (type == 2907) {
                    if (isDBondedExactly(zz) && !rings.isInRing()[actAtomIndx]) {
                        if (isAnilineNbExist(actAtomIndx)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * TRUE if a donor neighbour of type 880 of "ai" exists.
     *
     * @param ai the atom index
     * @return boolean
     */
    private boolean isAnilineNbExist(int ai) {
        int nb;
        int t;
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            // Entries at or past atomCount are not atoms of the molecule and are skipped.
            if (nb < atomCount) {
                t = polarGroups.carboxy[nb];
                if (t == 880) {
                    if (isDonor(nb)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * TRUE if the "ai" atom is terminal
     *
     * @param ai int
     * @return boolean
     */
    private boolean isTerminal2(int ai) {
        int bc = atomArray[ai].getBondCount();
        if (bc == 1) {
            return true;
        }
        return false;
    }

    /**
     * An array is prepared about the conditions of dominance of
     * some grouped tautomers in the set of conciliated tautomers.
     */
    private void setDominanceConditions() {
        double apkatol = 25.0;                 // max apK
        // pKa is computed on a clone, so the re-aromatization below leaves oMol untouched.
        Molecule ooMol = oMol.cloneMoleculeWithDocument();
        // This local count shadows the atomCount field; it is the clone's atom count.
        int atomCount = ooMol.getAtomCount();
        notSpontanDonor = new int[atomCount];
        biasedDonor = new int[atomCount];
        notSpontanAcceptor = new int[atomCount];
        ionizer = new Ionizer();
        // The large-model flag, tautomer flag and acidic limit are changed only for this run. The
        // limit is restored to the ACUTOFF value read before it was raised to apkatol.
        ionizer.setpKaPrefixType(1);
        double def = ionizer.ACUTOFF;
        ooMol.dearomatize();
        ooMol.aromatize(1);

        ionizer.setMolecule(ooMol);
        ionizer.setLargeModelFlag(true);
        ionizer.setTautomerCalculationFlag(true);
        ionizer.micropKaCalc = true;
        ionizer.setAcidicpKaUpperLimit(apkatol);
        ionizer.calculatepKa(0.0);
        ionizer.setLargeModelFlag(false);
        ionizer.setTautomerCalculationFlag(false);
        ionizer.setAcidicpKaUpperLimit(def);
        charge.setCriticalErrorFlag(ionizer.getCriticalErrorFlag());
        criticalError = ionizer.getCriticalErrorFlag();
        // On an early return the three flag arrays stay all 0.
        if (criticalError) {
            return;
        }
        boolean yy = false;
        if ((protectExpH) && (!Double.isNaN(pH))) {
            yy = true;
        }
        for (int i = 0; i < atomCount; i++) {
            // -1 excludes an atom as donor or acceptor and 0 keeps it. biasedDonor is 1 only for a
            // four-connected carbon without a neutral acceptor form.
            if (!isDonor(i) && !isAcceptor(i)) {
                notSpontanDonor[i] = -1;
                notSpontanAcceptor[i] = -1;
                biasedDonor[i] = -1;
            } else {
                int[] pkaBasicType = ionizer.getBasicPKaType(i);
                int type = polarGroups.carboxy[i];
                int prop = polarGroups.groupProperty[i];
                int gType = polarGroups.groupType[i];
                int gi = polarGroups.groupIndex[i];
                double apKa = ionizer.getpKa(i, -1);
                int bType = pkaBasicType[0];
                int sbType = pkaBasicType[1];
                int semiAraType = pkaBasicType[7];
                if (type != 1600 && prop != 9700 && gType != 3670 && gType != 3680) {
                    if (type == 1800) {
                        notSpontanAcceptor[i] = -1;
                        notSpontanDonor[i] = -1;
                    } else if (type != 800 && gType != 850) {
                        if (type == 200 && prop == 409 && gType == 13) {
                            notSpontanAcceptor[i] = -1;
                            notSpontanDonor[i] = -1;
                        } else if (bType == 1000) { // aza atom
                            if (sbType == 20 || sbType == 25 || sbType == 250) {
                                if (semiAraType == -1) { // non-semiaromatic ring
                                    if (getAza(i) != -1) {
                                        // 2-pyridone & 2-pyridine cases
                                        if ((type != 1500 || sbType != 250) &&
                                                (sbType != 250 || !isNbhasLP(i))) {
                                            notSpontanAcceptor[i] = -1;
                                            notSpontanDonor[i] = -1;
                                        }
                                    } else if ((!rings.isInRing()[i] || !(apKa < 25.0)) && !(apKa < 22.0)) {
                                        notSpontanAcceptor[i] = -1;
                                        notSpontanDonor[i] = -1;
                                    }
                                } else if (!(apKa < 25.0)) {
                                    notSpontanAcceptor[i] = -1;
                                    notSpontanDonor[i] = -1;
                                }
                            }
                        } else if (Double.isNaN(apKa)) { // --> no such neutral acceptor form exist
                            if (protonC[i] == 6) {
                                if (cHtab[i].length == 4) {
                                    biasedDonor[i] = 1;
                                } else if (initRCount[i] == 0) {
                                    if (isCX(type)) {
                                        notSpontanAcceptor[i] = -1;
                                    }
                                    notSpontanDonor[i] = -1;
                                }
                            } else {
                                notSpontanDonor[i] = -1;
                            }
                        } else if (apKa > 17.0) {
                            if (!isNbRNOExist(i)) {
                                if (protonC[i] == 6) {
                                    if (cHtab[i].length == 4 && rings.isInRing()[i]) {
                                        int ri = rings.getSmallestRingIndex(i);
                                        // Explicitly resets the donor flag to 0 to keep this atom.
                                        if (isInsJumperRing(i, ri)) { // keep it
                                            notSpontanDonor[i] = 0;
                                        }
                                    }
                                } else {
                                    notSpontanDonor[i] = -1;
                                }
                            }
                        } else if (type == 880) {
                            if (gType == 2500 && prop == 572 && !(apKa < 17.0)) {
                                notSpontanDonor[i] = -1;
                            }
                        } else if (type == 300) {
                            if (!isHeteroCooh(gi) && prop != 600 && (prop != 800 && !yy)) {
                                notSpontanDonor[i] = -1;
                            }
                        } else if ((type == 200 || type == 800 || type == 500 || type == 600 || type == 700)
                                && !isArA(i) && apKa > 7.0) {
                            if (rings.isInRing()[i]) {
                                int ri = rings.getLargestRingIndex(i);
                                int ra = charge.isSemiAromaticRing(ri);
                                if (ra != 200 && ra != 100 && !(apKa < 10.0)) {
                                    notSpontanDonor[i] = -1;
                                }
                            } else if (!(apKa < 10.0)) {
                                if (type != 200 && type != 500) {
                                    notSpontanDonor[i] = -1;
                                } else {
                                    notSpontanAcceptor[i] = -1;
                                    notSpontanDonor[i] = -1;
                                }
                            }
                        }
                    } else if (!isGuanidineNbExist(i, gi)) {
                        notSpontanAcceptor[i] = -1;
                        notSpontanDonor[i] = -1;
                    }
                }
                if (type == 400) {
                    notSpontanAcceptor[i] = -1;
                } else if (type == 2) {
                    // i has type 2 here, so getNb never returns i itself. With no suitable atom,
                    // or a neighbour pKa that is not below 7 (NaN included), the acceptor is
                    // excluded.
                    int s = getNb(i);
                    if (s != -1) {
                        if (!(ionizer.getpKa(s, -1) < 7.0)) {
                            notSpontanAcceptor[i] = -1;
                        }
                    } else {
                        notSpontanAcceptor[i] = -1;
                    }
                } else if (type == 300 && !isHeteroCooh(gi) && gType != 870 && gType != 3670 && gType != 3680 && !yy) {
                    notSpontanAcceptor[i] = -1;
                }
            }
        }
        // Final pass: any non-carbon atom still allowed as acceptor gets its donor flag reset to
        // 0, overriding the -1 values set above.
        for (int i = 0; i < atomCount; i++) {
            if (notSpontanAcceptor[i] != -1 && protonC[i] != 6) {
                notSpontanDonor[i] = 0;
            }
        }
    }

    /**
     * TRUE if a neighbour of type 1200 is connected to the "ai" atom.
     *
     * @param ai
     * @return boolean
     */
    private boolean isNbRNOExist(int ai) {
        int ac = oMol.getAtomCount();
        int nb;
        int type;
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                type = polarGroups.carboxy[nb];
                if (type == 1200) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * TRUE if a neighbour of "ai" has a lone pair.
     *
     * @param ai int the current atom index
     * @return boolean
     */
    private boolean isNbhasLP(int ai) {
        int nb;
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if ((nb < atomCount) && (initLPCount[nb] != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns TRUE for the carbon types 1600, 1500 and 1, not others.
     *
     * @param CarbonType
     * @return boolean
     */
    private boolean isCX(int CarbonType) {
        if (CarbonType == 1600) {
            return true;
        }
        if (CarbonType == 1500) {
            return true;
        }
        if (CarbonType == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first neighbour of a three-connected neighbour of "ai"
     * that is not of type 2.
     * returns -1 if there is no such.
     *
     * @param ai
     * @return
     */
    private int getNb(int ai) {
        int ac = oMol.getAtomCount();
        int nb, L, nnb;
        // The returned atom can be ai itself when ai is not of type 2.
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                L = cHtab[nb].length;
                if (L == 3) {
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        nnb = cHtab[nb][j];
                        if (nnb < ac) {
                            if (polarGroups.carboxy[nnb] != 2) {
                                return nnb;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private int getNb(int ai, int f1, int f2) {
        int ac = oMol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                if (nb != f1 && nb != f2) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Searches the first neighbor atom different to "f1".
     * Returns -1 if no such index exist.
     */
    private int getNb(int ai, int f1) {
        int nb = -1;
        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                if (nb != f1) {
                    return nb;
                }
            }
        }
        return -1;
    }

    private int getAliNb(int ai, int f1) {
        int nb = -1;
        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                if (nb != f1) {
                    if (!isArA(nb)) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    private int getAliNb(int ai, int f1, int f2) {
        int nb = -1;
        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    if (nb != f1 && nb != f2) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of an O neighbour other than "accNb"
     * whose parent charge is -1.
     * Returns -1 if no such index exist.
     */
    private int getChargedAliNb2(int acc, int accNb, int ti) {
        int ac = oMol.getAtomCount();
        int nb;
        int pc;
        for (int i = 0; i < cHtab[acc].length; i++) {
            nb = cHtab[acc][i];
            if (nb < ac) {
                if (nb != accNb) {
                    pc = atomArray[nb].getAtno();
                    // Only oxygen neighbours are considered.
                    if (pc == 8) {
                        int ii = getParentCharge(nb);
                        if (ii == -1)
                        {
                            return nb;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of an O neighbour whose resonant charge is -1.
     * Returns -1 if no such index exist.
     */
    private int getChargedAliNb(int acc, int accNb, int ti) {
        int ac = oMol.getAtomCount();
        int nb;
        int pc;
        int ii;
        for (int i = 0; i < cHtab[acc].length; i++) {
            nb = cHtab[acc][i];
            if (nb < ac) {
                pc = atomArray[nb].getAtno();
                if (pc == 8) {
                    ii = getResonantCharge(nb, ti);
                    if (ii == -1) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    private boolean isDiazoLike(int c) {
        int ac = oMol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[c].length; i++) {
            nb = cHtab[c][i];
            if (nb < ac) {
                if (polarGroups.groupProperty[nb] == 3650) {
                    return true;
                }
            }
        }
        return false;
    }

}
