package beldetia.calculations;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Holds per-molecule state for tautomer generation. Per-atom arrays are indexed by atom index and
 * sized atomCount. Donors with heteroD, and Acceptors with heteroA, are parallel arrays of length
 * dCount and aCount.
 */
public final class Tautomerization {
    Molecule oMol;
    MolAtom[] atomArray;
    private Charge charge;
    private RingAnalyzer rings;
    LonePairCounter LPc;
    /**
     * Neighbour table per atom. Entries at or above atomCount are never used as indices into
     * per-atom arrays, and every loop below skips them.
     */
    int[][] cHtab;
    int[] Acceptors;
    int[] Donors;
    int dCount;
    int aCount;

    private int[][] tAtoms;
    int[][] tPath;
    int atomCount;
    int tautomerCount;
    int latentTauCount;
    int sphereSize;
    int[][] di; 
    int[] delocAble; 
    int[] sAtom; 
    int[] aAtom; 
    int[][] initBonds; 
    int[] initHCount; 
    int[] initECount; 
    int[] initLPCount; 
    int[] initRCount; 
    int[] nbCount; 
    int[] protonC; 
    double[] mass; 
    boolean latentTauStop;

    boolean baseTautomer; 
    boolean latentTCreation; 
    boolean restrict; 
    boolean DDorAACouple; 
    boolean radicalExist; 
    
    boolean getResStructures = false; 
    int tautomerType; 
    boolean canReso; 
    /**
     * Path length limit. With pL = 4, an atom with one unsaturated bond is searched to distance 2,
     * and otherwise to distance 4.
     */
    int pL = 4;
    int exclAra;
    int araCount;
    int[] exAra;
    int exclAli;
    int[] exAli;
    int[] heteroD;
    int[] heteroA;
    boolean[] forcedA;
    boolean insulatorAtom;
    boolean genericCalc;
    
    int[][] tauCouples; 
    int actAtomIndx; 
    int actCDonor; 
    boolean[] upari ; 
    private boolean canResCanTaur = false;
    boolean ChangeYlide = false;
    boolean hjumpTau = true;

    /**
     * Tells whether the current sphere holds a non-carbon donor or acceptor at an even distance
     * within the limit. Returns false when c is 0.
     */
    private boolean isHeteroDonorExist(int c) {
        int y = pL;
        if (c == 0) {
            return false;
        }
        // Example: c = 1 gives y = 2, while c = 2 or more keeps y = pL = 4.
        if (c < pL / 2) {
            y = 2 * c;
        }
        for (int j = 0; j < sphereSize; j++) {
            int sa = sAtom[j];
            if (protonC[sa] != 6 && di[sa][1] <= y && !isOddNumber(di[sa][1])) {
                if (isDonor(sa)) {
                    if (isHeteroDCorrect(sa)) {
                        return true;
                    }
                } else if (isAcceptor(sa) && isHeteroACorrect(sa)) {
                    // When a carbon donor is active, the first qualifying acceptor decides the
                    // result and later sphere atoms are not tried.
                    if (actCDonor != -1) {
                        return isAraAccOpen(sa, -1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if acc has a non-single bond to a neighbour whose di[nb][1] is below dist.
     */
    private boolean isUnsaturatedAcceptor(int acc, int dist) {
        int i = 0;
        while (i < cHtab[acc].length) {
            int nb = cHtab[acc][i];
            if (nb < atomCount) {
                int bt = getBond(acc, nb).getType();
                if (bt != 1 && di[nb][1] < dist) {
                    return true;
                }
            }
            i++;
        }
        return false;
    }

    /**
     * Collects up to six hydrogen-bearing carbons that have four cHtab entries and pass
     * isNGenAble, looking only at the first six neighbours of a. Returns null unless a also has a
     * donor, acceptor or aromatic neighbour. Unused slots stay -1.
     */
    private int[] getNewTerminalCarbonDonor(int a) {
        int c = 0;
        int k = 0;
        int[] y = {-1, -1, -1, -1, -1, -1};
        int L = cHtab[a].length;
        for (int i = 0; i < 6 && i < L; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount) {
                if (isDonor(nb) || isAcceptor(nb)) {
                    c++;
                } else if (isArA(nb)) {
                    c++;
                } else if (initHCount[nb] != 0) {
                    if (protonC[nb] == 6 && cHtab[nb].length == 4
                            && isNGenAble(nb)) {
                        y[k] = nb;
                        k++;
                    }
                }
            }
        }
        if (c == 0 || k == 0) {
            return null;
        }
        return y;
    }

    /**
     * Runs only for genericCalc. Drops carbon donors and acceptors that cannot take part, then
     * rebuilds Donors/heteroD and Acceptors/heteroA so each pair stays aligned. td and ta are
     * sized atomCount, so dCount and aCount must not exceed it.
     */
    private void excludeFalseDonAccAtom() {
        if (!genericCalc) {
            return;
        }
        int[] td = new int[atomCount];
        int j = 0;
        int[] h = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            int a = Donors[i];
            if (protonC[a] == 6) {
                // Atoms already excluded are dropped without a recheck. isJustCarbon adds to the
                // exclusion lists while this loop runs, so the outcome depends on donor order, and
                // acceptors see every exclusion made in the donor pass.
                if (isExcludedAtom(a)) {
                    continue;
                } else {
                    // restrict is cleared before calcDelocPath so the sphere starts unrestricted.
                    // isJustCarbon may set it again and rebuild the sphere.
                    restrict = false;
                    calcDelocPath(a, -1, -1);
                    int t = getUnsaturatedBondCount(a);
                    if (isJustCarbon(a, t)) {
                        heteroD[i] = -1;
                        continue;
                    }
                }
            }
            td[j] = a;
            h[j] = heteroD[i];
            j++;
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
        heteroD = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            heteroD[i] = h[i];
        }
        int[] ta = new int[atomCount];
        int[] ha = new int[aCount];
        j = 0;
        for (int i = 0; i < aCount; i++) {
            int a = Acceptors[i];
            if (protonC[a] == 6) {
                if (isExcludedAtom(a)) {
                    continue;
                } else {
                    restrict = false;
                    calcDelocPath(a, -1, -1);
                    int t = getUnsaturatedBondCount(a);
                    if (isJustCarbon(a, t)) {
                        heteroA[i] = -1;
                        continue;
                    } else if (isBlockedDBondedAcceptor(a)) 
                    {
                        if (!isActiveKetenCreator(a, true)) {
                            heteroA[i] = -1;
                            continue;
                        }
                    }
                }
            } else if (isExclAli(a)) {
                heteroA[i] = -1;
                continue;
            } else {
                if (isTidedAliAcc(a)) {
                    heteroA[i] = -1;
                    continue;
                } 
            }
            ta[j] = a;
            ha[j] = heteroA[i];
            j++;
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
        heteroA = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            heteroA[i] = ha[i];
        }
    }

    /**
     * The result depends on the current actAtomIndx. It is true in three cases. First, an
     * unforced, non-aromatic ring acceptor that is exactly double-bonded, when the active atom is
     * aromatic or an excluded aliphatic atom. Second, a forced, exactly double-bonded acceptor for
     * which isEndDb holds. Third, an unforced, exactly double-bonded aromatic acceptor, when the
     * active atom is an excluded aromatic atom. Always false outside genericCalc.
     */
    private boolean isTidedAliAcc(int ai) {
        if (!genericCalc) {
            return false;
        }
        if (!isArA(ai)) {
            if (!forcedA[ai]) {
                if (!isExclAli(ai)) {
                    if (charge.isInRing()[ai] && isDBondedExactly(ai)) {
                        if (isArA(actAtomIndx)) {
                            return true;
                        } else if (isExclAli(actAtomIndx)) {
                            return true;
                        }
                    }
                }
            }
            if (forcedA[ai] && isDBondedExactly(ai)) {
                if (isEndDb(actAtomIndx, ai)) {
                    return true;
                }
            }
        } else if (!forcedA[ai] && isDBondedExactly(ai)) {
            if (isArA(actAtomIndx) && isExclAra(actAtomIndx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-aromatic carbon outside any ring that is exactly double-bonded and
     * carries hydrogen, and only when active is set.
     */
    private boolean isActiveKetenCreator(int a, boolean active) {

        if (!active) {
            return false;
        }
        if (protonC[a] != 6) {
            return false;
        }
        if (!isDBondedExactly(a)) {
            return false;
        }
        if (!isHExist(a)) {
            return false;
        }
        if (isArA(a)) {
            return false;
        }
        if (charge.isInRing()[a]) {
            return false;        }
        return true;
    }

    /**
     * Grows exAra by one and copies the old entries. Duplicates are not checked.
     */
    private void addExclAraAtoms(int ai) {
        int[] ea = new int[exclAra];
        for (int i = 0; i < exclAra; i++) {
            ea[i] = exAra[i];
        }
        exAra = new int[exclAra + 1];
        for (int i = 0; i < exclAra; i++) {
            exAra[i] = ea[i];
        }
        exAra[exclAra] = ai;
        exclAra++;
    }

    /**
     * Appends every aromatic atom already marked as not delocalizable (delocAble -1).
     */
    private void extendExAra() {
        for (int i = 0; i < atomCount; i++) {
            if (delocAble[i] == -1 && isArA(i)) {
                addExclAraAtoms(i);
            }
        }
    }

    /**
     * Returns true when ai cannot act, and records that. Atoms without four neighbour entries go
     * to the exclusion lists, and the others are marked delocAble -1. Returns false for anions
     * when ChangeYlide is set and for atoms flagged in upari. Changes to restrict, insulatorAtom
     * and the sphere remain after return.
     */
    private boolean isJustCarbon(int ai, int c) {
        boolean active;
        if (ChangeYlide && atomArray[ai].getCharge() < 0) {
            return false;
        }
        if (upari[ai]) {
            return false;
        }
        int[] z = new int[4];
        active = isActiveAtom(c, ai);
        boolean notIns = false;
        if (!insulatorAtom) {
            notIns = true;
        }
        // An inactive ring atom or charged aromatic atom gets a second chance. The sphere is
        // rebuilt, restricted, through each ring or charged aromatic neighbour in turn, stopping
        // at the first that makes the atom active.
        if (!active) {
            if (rings.isInRing()[ai] || isChargedAra(ai)) {
                restrict = true;
                z = getNbSphereAtoms(nbCount[ai]);
                boolean find = false;
                for (int v = 0; v < 4 && !find; v++) {
                    // getNbSphereAtoms fills four slots, and -1 marks an empty one.
                    if (z[v] == -1) {
                        continue;
                    }
                    if (rings.isInRing()[z[v]] || isChargedAra(z[v])) {
                        calcDelocPath(ai, z[v], ai);
                        c = getUnsaturatedBondCount(ai);
                        active = isActiveAtom(c, ai);
                        if (active) {
                            find = true;
                        }
                        // notIns becomes true if any evaluation found a non-carbon atom within the
                        // limit.
                        if (!insulatorAtom) {
                            notIns = true;
                        }
                    }
                }
            }
        } 
        if (active) {
            return false;
        } else if (!active) {
            // Atoms with four neighbour entries, or that pass isJumperCarbon, are not listed as
            // excluded. They are only removed from delocalization.
            if (cHtab[ai].length != 4 && !isJumperCarbon(ai)) {
                if (!isTerminalDBCarbonAcceptor(ai)) {
                    if (notIns) {
                        if (!isExcludedAtom(ai)) {
                            if (!isArA(ai)) {
                                // exAli is written in place without growing, so it must already
                                // have room for every aliphatic exclusion.
                                exAli[exclAli] = ai;
                                exclAli++;
                            } else {
                                addExclAraAtoms(ai);
                            }
                        }
                    }
                }
            } else {
                delocAble[ai] = -1;
            }
        }
        return true;
    }

    private boolean isChargedAra(int ai) {
        if (isArA(ai) && atomArray[ai].getCharge() != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when ai has a double or triple bond and exactly one neighbour is a donor, acceptor or
     * excluded atom.
     */
    private boolean isTerminalDBCarbonAcceptor(int ai) {
        int c = 0;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                int bt = getBond(ai, nb).getType();
                if (bt == 2 || bt == 3) {
                    c = 0;
                    for (int j = 0; j < cHtab[ai].length; j++) {
                        int nnb = cHtab[ai][j];
                        if (nnb < atomCount) {
                            if (isDonor(nnb) || isAcceptor(nnb)
                                    || isExcludedAtom(nnb)) {
                                c++;
                            }
                        }
                    }
                }
            }
        }
        if (c == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when ai is not double-bonded, or when it has no donor, acceptor or excluded neighbour.
     * Also true when a carbon actAtomIndx is terminal and not an acceptor.
     */
    private boolean isBlockedDBondedAcceptor(int ai) {
        int c = 0;
        boolean db = false;
        int critical = -1;
        if (isDBonded(ai)) {
            db = true;
            if (protonC[actAtomIndx] == 6) {
                critical = actAtomIndx;
                if (isTerminalDBondedAtom(critical)) {
                    if (!isAcceptor(critical)) {
                        return true;
                    }
                }
            }
        }
        if (db) {
            for (int i = 0; i < cHtab[ai].length; i++) {
                int nb = cHtab[ai][i];
                if (nb < atomCount) {
                    if (isDonor(nb) || isAcceptor(nb)) {
                        c++;
                    } else if (isExcludedAtom(nb)) {
                        c++;
                    }
                }
            }
        }
        if (c == 0) {
            return true;
        }
        return false;
    }

    /**
     * Terminal here means exactly one neighbour is a donor, acceptor or excluded atom. An index of
     * -1 gives false.
     */
    private boolean isTerminalDBondedAtom(int ai) {
        if (ai == -1) {
            return false;
        }
        int c = 0;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isDonor(nb) || isAcceptor(nb) || isExcludedAtom(nb)) {
                    c++;
                }
            }
        }
        if (c == 1) {
            return true;
        }
        return false;
    }

    /**
     * Removes terminal atoms from exAli. All tests run before exAli is rebuilt, so isExcludedAtom
     * sees the full old list throughout. -1 works as a marker because atom indices are never
     * negative.
     */
    private void excludeTerminalDBondedAtom() {
        int[] exa = new int[exclAli];
        int k = 0;
        for (int i = 0; i < exclAli; i++) {
            if (isTerminalDBondedAtom(exAli[i])) {
                exa[i] = -1;
                k++;
            } else {
                exa[i] = exAli[i];
            }
        }
        if (k != 0) {
            exclAli = exclAli - k;
            exAli = new int[exclAli];
            int y = 0;
            for (int i = 0; i < exclAli + k; i++) {
                if (exa[i] != -1) {
                    exAli[y] = exa[i];
                    y++;
                }
            }
        }
    }

    /**
     * Decides from the current sphere whether ai can take part, given c unsaturated bonds. Also
     * resets insulatorAtom, leaving it false when any non-carbon sphere atom lies within the
     * limit, even one that did not make ai active.
     */
    private boolean isActiveAtom(int c, int ai) {
        if (c == 0) {
            return false;
        }
        int y = pL;
        if (c < pL / 2) {
            y = 2 * c;
        }
        boolean active = false;
        insulatorAtom = true; 
        for (int j = 0; j < sphereSize; j++) {
            int sa = sAtom[j];
            if ( (protonC[sa] != 6) && (di[sa][1] <= y)) {
                // Even distances make ai active. Odd distances count only in special cases, such
                // as a jumper carbon or a forced acceptor with a jumper neighbour, and only at
                // distance 1.
                if (!isOddNumber(di[sa][1])) {
                    active = true;
                } else { 
                    if (isJumperCarbon(ai)) {
                        if (di[sa][1] == 1) {
                            active = true;
                        }
                    } else if (forcedA[sa]) { 
                        if (isJumperNbExist(sa, ai) && (di[sa][1] == 1)) {
                            active = true;
                        }
                    } else if (forcedA[ai]) { 
                        if (!isArA(ai) && isDBondedExactly(ai)) {
                            if (isArA(ai)) {
                                if (isArA(sa)) {
                                    if (isDonor(sa)) {
                                        active = true;
                                    }
                                }
                            }
                        }
                    }
                }

                insulatorAtom = false;
            }
        }
        if (active) {
            return true;
        }
        // Fallback for carbon: a forced aromatic acceptor flanked by an aromatic donor neighbour
        // and an aromatic acceptor neighbour is active.
        if (protonC[ai] == 6) { 
            if (isPathBonded(ai)) {
                active = true;
               return true;
            }
        }
        return false;
    }

    /**
     * Needs at least one aromatic donor neighbour and at least one aromatic acceptor neighbour. A
     * neighbour that is both counts only as a donor.
     */
    private boolean isPathBonded(int ai) {
        if (!forcedA[ai]) {
            return false;
        }
        if (!isArA(ai)) {
            return false;
        }
        int b = 0;
        int a = 0;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isDonor(nb)) {
                    if (isArA(nb)) {
                        a++;
                    }
                } else if (isAcceptor(nb)) {
                    if (isArA(nb)) {
                        b++;
                    }
                }
            }
        }
        if (a == 0 || b == 0) {
            return false;
        }
        return true;
    }

    /**
     * Aromatic atoms are looked up only in exAra and others only in exAli, by linear scan.
     */
    private boolean isExcludedAtom(int ai) {
        if (isArA(ai)) {
            for (int i = 0; i < exclAra; i++) {
                if (exAra[i] == ai) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < exclAli; i++) {
                if (exAli[i] == ai) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setInitHCount() {
        initHCount = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            initHCount[i] = atomArray[i].getImplicitHcount();
        }
    }

    /**
     * Atoms that are not delocalizable keep 0.
     */
    private void setInitECount() {
        initECount = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            initECount[i] = 0;
            if (delocAble[i] == -1) {
                continue;
            }
            initECount[i] = getBondingECount(i);
        }
    }

    /**
     * Counts two electrons per bond order to each delocalizable neighbour. Example: one double and
     * two single bonds give 4 + 2 + 2 = 8.
     */
    private int getBondingECount(int ai) {
        int c = 0;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                int bt = getBond(ai, nb).getType();
                // Type 9 counts as order 1.
                if (bt == 9) {
                    bt = 1;
                }
                if (delocAble[nb] != -1) {
                    c += 2 * bt;
                }
            }
        }
        return c;
    }

    private void setNbCount() {
        nbCount = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            // Neighbour entries minus implicit hydrogens.
            nbCount[i] = cHtab[i].length - atomArray[i].getImplicitHcount();
        }
    }

    private void setProtonCount() {
        protonC = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            protonC[i] = atomArray[i].getAtno();
        }
    }

    private void setMassNumber() {
        mass = new double[atomCount];
        for (int i = 0; i < atomCount; i++) {
            mass[i] = atomArray[i].getMass();
        }
    }

    private void setArAtoms() {
        aAtom = new int[atomCount];
        araCount = 0;
        for (int i = 0; i < atomCount; i++) {
            if (oMol.getAtom(i).hasAromaticBond()) {
                aAtom[i] = 1;
                araCount++;
            }
        }
    }

    /**
     * Each row lists bond types to delocalizable neighbours in cHtab order. The sizing pass and
     * the filling pass must apply the same filter, or k runs past or short of s.
     */
    private void setInitBonds() {
        initBonds = new int[atomCount][];
        for (int i = 0; i < atomCount; i++) {

            int s = 0;
            for (int x = 0; x < cHtab[i].length; x++) {
                if (cHtab[i][x] < atomCount) {
                    if (delocAble[cHtab[i][x]] != -1) {
                        s++;
                    }
                }
            }
            initBonds[i] = new int[s];
            int k=0;
            for (int j = 0; j < cHtab[i].length; j++) {
                int nb = cHtab[i][j];
                if (nb < atomCount) {
                    if (delocAble[nb] != -1) {
                        initBonds[i][k] = getBond(i, nb).getType();
                        k++;
                    }
                }
            }
        }
    }

    private void setLPCount() {
        initLPCount = new int[atomCount];
        LPc = new LonePairCounter();
        initLPCount = LPc.getLonePairCount(oMol);
    }

    /**
     * Radical electrons are 1 for monovalent, 2 for divalent and 3 for trivalent states. Atoms
     * with protonC 130 keep 0.
     */
    private void setRCount() {
        radicalExist = false;
        initRCount = new int[atomCount];
        int rc;
        for (int i = 0; i < atomCount; i++) {
            if (protonC[i] != 130) { 
                rc = 0;
                switch (atomArray[i].getRadicalValue()) {
                    case MONOVALENT:
                        rc = 1;
                        break;
                    case DIVALENT:
                    case DIVALENT_SINGLET:
                    case DIVALENT_TRIPLET:
                        rc = 2;
                        break;
                    case TRIVALENT:
                    case TRIVALENT_DOUBLET:
                    case TRIVALENT_QUARTET:
                        rc = 3;
                        break;
                }
                if (rc != 0) {
                    radicalExist = true;
                }
                initRCount[i] = rc;
            }
        }
        // When resonance structures are requested and neither canResCanTaur nor canReso is set,
        // radicalExist is forced on so getRadCount always sums.
        if (getResStructures) {
            if (!canResCanTaur) {
                if (!canReso) { 
                    radicalExist = true;
                }
            }
        }
    }

    /**
     * A tindex equal to tautomerCount denotes the input structure and uses initRCount. Other
     * indices sum resonant counts. Returns 0 when radicalExist is false.
     */
    int getRadCount(int tindex) {
        if (radicalExist) {
            int rc = 0;
            if (tindex == tautomerCount) {
                for (int i = 0; i < atomCount; i++) {
                    rc += initRCount[i];
                }
            } else {
                for (int i = 0; i < atomCount; i++) {
                    rc += getResonantRCount(i, tindex);
                }
            }
            
            return rc;
        } else {
            return 0;
        }
    }
    
    private void initSimpleTauCreation() {
        baseTautomer = true; 
        latentTCreation = false;
        DDorAACouple = false; 
        tautomerType = 1;
    }

    /**
     * Tries every donor-acceptor pair in both directions, then donor-donor and acceptor-acceptor
     * pairs. isTauStop ends each loop early, so the output depends on this order.
     */
    private void createSimpleTautomers() {
        initSimpleTauCreation();
        for (int i = 0; i < dCount; i++) {
            if (isTauStop()) {
                break;
            }
            for (int j = 0; j < aCount; j++) {
                if (isTauStop()) {
                    break;
                }
                int a = Acceptors[j];
                int d = Donors[i];
                createDelocIsland(d, a);
                a = Donors[i];
                d = Acceptors[j];
                createDelocIsland(d, a);
            }
        }

        // Same-kind pairs below are created with DDorAACouple true.
        DDorAACouple = true;

        for (int i = 0; i < dCount - 1; i++) {
            if (isTauStop()) {
                break;
            }
            for (int j = i + 1; j < dCount; j++) {
                if (isTauStop()) {
                    break;
                }
                int a = Donors[j];
                int d = Donors[i];
                createDelocIsland(d, a);
                a = Donors[i];
                d = Donors[j];
                createDelocIsland(d, a);
            }
        }

        for (int i = 0; i < aCount - 1; i++) {
            if (isTauStop()) {
                break;
            }
            for (int j = i + 1; j < aCount; j++) {
                if (isTauStop()) {
                    break;
                }
                int a = Acceptors[j];
                int d = Acceptors[i];
                createDelocIsland(d, a);
                a = Acceptors[i];
                d = Acceptors[j];
                createDelocIsland(d, a);
            }
        }

        if (tautomerCount != 0) {
            if (!latentTauStop) {
                setReverseLPath(latentTauCount);
            }
        }
    }

    /**
     * Adds a tautomer for each path of length 3 or 5 whose donor or acceptor has resonant charge 1
     * and one hydrogen, when the acceptor is nitrogen and getChargedAliNb finds an atom. The loop
     * bound grows with each addition, so added entries are visited too.
     */
    private void createSimple14Tautomers() {
        int actTNewIndx = getTCount() - 1;
        int[] xy = new int[3];
        int p_L = pL + 1; 
        for (int ti = 0; ti < actTNewIndx; ti++) {
            int L = tPath[ti].length;
            // Paths run from the acceptor at index 0 to the donor at the end. With pL = 4, p_L is
            // 5, so both lengths pass.
            if ((L == 3) || (L == 5)) {
                if (L <= p_L) {
                    
                    int don = tPath[ti][tPath[ti].length - 1];
                    int acc = tPath[ti][0];
                    int donNb = tPath[ti][tPath[ti].length - 2];
                    int accNb = tPath[ti][1];
                    int tc_acc = getResonantCharge(acc, ti);
                    int hc_acc = getResonantHCount(acc, ti);
                    int tc_don = getResonantCharge(don, ti);
                    int hc_don = getResonantHCount(don, ti);
                    if (((tc_don == 1) && (hc_don == 1))
                            || ((tc_acc == 1) && (hc_acc == 1))) {
                        if ( atomArray[acc].getAtno() == 7 ){
                            int ax = getChargedAliNb(acc, accNb, ti);                
                            if (ax != -1){
                                CopyPath(actTNewIndx,ti);
                                xy[0] = don;
                                xy[1] = acc;
                                xy[2] = ax;
                                copyParentBasics(actTNewIndx, ti, xy);
                                // getExpectedTauCount counts entries whose couples are both 0.
                                tauCouples[actTNewIndx][0]=0;
                                tauCouples[actTNewIndx][1]=0;
                                // This local di hides the field di within the block.
                                int di = getDonAccIndex(don);
                                int ai = getDonAccIndex(acc);
                                tAtoms[actTNewIndx][ai] = 1;
                                tAtoms[actTNewIndx][di] = -1;
                                setTauECount(actTNewIndx);
                                actTNewIndx++;
                                tautomerCount++;
                            }
                        }
                    }
                    
                }
            }
        }
    }

    /**
     * Counts entries with both couples 0 and returns aCount * dCount * c / dCount, truncated.
     * Example: aCount 3, dCount 2, c 5 gives 1.5 * 10 = 15. With dCount 0 the product is NaN,
     * which casts to 0.
     */
    private int getExpectedTauCount() {
        int c = 0;
        for (int i = 0; i < getTCount(); i++) {
            if (tauCouples[i][0] == 0 && tauCouples[i][1] == 0) {
                c++;
            }
        }
        double s1 = (double) c / dCount;
        double s2 = dCount * c;
        double s3 = (double) aCount / dCount;
        double rr = s3 * s2;
        return (int) rr;
    }

    /**
     * Applies only for tautomerType 1 with hjumpTau set. Needs a path of length 3 or 5 with a
     * neutral donor carrying one hydrogen. The acceptor must be a nitrogen with charge 1 and
     * carboxy code 1880, for which getChargedAliNb2 finds an atom.
     */
    private boolean is14HJumpTauCase(int ti) {
        if (tautomerType != 1) {
            return false;
        }
        int don, acc, chg;
        int donNb, accNb;
        int tc_don, tc_acc;
        int hc_don, hc_acc;
        if (!hjumpTau) {
            return false;
        }
        int L = tPath[ti].length;
        int p_L = pL + 1; 
        if ((L == 3) || (L == 5)) {
            if (L <= p_L) {
                don = tPath[ti][tPath[ti].length - 1];
                acc = tPath[ti][0];
                donNb = tPath[ti][tPath[ti].length - 2];
                accNb = tPath[ti][1];
                tc_acc = getResonantCharge(acc, ti);
                hc_acc = getResonantHCount(acc, ti);
                tc_don = getResonantCharge(don, ti);
                hc_don = getResonantHCount(don, ti);
                chg = charge.getPolarGroups().getCarboxy()[acc];
                if ((tc_don == 0 && hc_don == 1) && (tc_acc == 1 && chg == 1880)) {
                    if ( atomArray[acc].getAtno() == 7 ){
                        int ax = getChargedAliNb2(acc, accNb, ti);                
                        if (ax != -1){
                        return true;    
                        }
                    }
                } 
            }
        }
        return false;
    }
}
