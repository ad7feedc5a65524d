package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.util.moleculeutil.ConnectionTableUtil;

public final class Tautomerization {

    private Molecule                   inputMol;
    Molecule                           mol, oMol, fMol;
    MolAtom                            oAtoms[];
    int                                atomIndexMap[];
    private Charge                     charge;
    private boolean                    criticalError;
    private RingAnalyzer               rings;
    int[][]                            cHtab, ocHtab;
    int[]                              Acceptors;
    int[]                              Donors;
    int                                dCount, aCount, atomCount;
    int                                sphereSize;
    int[][]                            di;                                     // atom array of distance matrix
    int[]                              delocAble;
    int[]                              sAtom;                                  // sorted atom index array by distance
    int[]                              chgIsland;
    int[]                              chgIsIndx;
    int[]                              protonC;

    /**
     * NaN means no pH was given.
     */
    double                             pH                                            = Double.NaN;

    boolean                            tauStop;
    boolean                            latentTauStop;
    boolean                            chargeFlag;

    boolean                            radicalExist;
    boolean                            postFilterStep;
    boolean                            allowSymmetryFiltering                        = true;
    boolean                            getResStructures                              = false;
    boolean                            storeAtomIndex                                = false;
    boolean                            dominantTautomerization                       = false;

    int[]                              IslandIndex;
    boolean                            canTaur, canReso;
    boolean                            majorTautomericFormAvailable;
    boolean                            pHTauDistAvailable;
    boolean                            dominantTauDistCalc                           = false;
    boolean                            molSymmetry;

    /**
     * Upper bound, in bonds, for an acceptor to donor path inside an aromatic ring. Only even
     * distances up to this bound count.
     */
    int                                pL                                            = 4;
    boolean                            protectExpH                                   = true;
    boolean                            protectAromacity                              = true;
    boolean                            oneCR4Allowed                                 = false;

    boolean                            impHFlag                                      = true;

    boolean                            tauError;
    boolean                            sTStop, cTStop, lTStop;
    int                                araCount, islandCount;

    boolean                            genericCalc, protectStableGroups              = false, protectEsterGroups = true;
    int                                expHCount;
    boolean                            ringChainTau                                  = false;

    int                                actDon;

    boolean[]                          upari;
    boolean                            ratTau                                        = false;
    private boolean                    canResCanTaur                                 = false;
    boolean                            exAD, limitedTauState                         = false;

    boolean                            reactionPath;

// INITIALIZATION SECTION

    private void initCalc() {
        // Ring-chain tautomerism stays on only for dominant ratTau runs. It is switched off in
        // every other resonance, dominant, canonical or generic mode.
        if ((getResStructures || dominantTautomerization || canTaur || canReso || genericCalc) &&
            !(dominantTautomerization && ratTau)) {
            ringChainTau = false;
        }
        oMol = mol.cloneMoleculeWithDocument();
        int ac = oMol.getAtomCount();
        int impH = oMol.getImplicitHcount();
        expHCount = oMol.getExplicitHcount();
        // In a molecule made only of hydrogens, those atoms are not counted as removable explicit
        // hydrogens.
        if (ac == expHCount) {
            expHCount = 0;
        } // molecule made of hydrogens only
        boolean imp = false;
        initExpHandMapping();
        if (expHCount != 0 && impHFlag) {
            protectExpH = true;
        } else {
            protectExpH = false;
        }
        // When pH is set, explicit hydrogens are always made implicit here, and imp stops the
        // second implicitize below from running.
        if (!Double.isNaN(pH)) {
            if (expHCount != 0) {
                implicitize(oMol);
            }
            imp = true;
        }
        majorTautomericFormAvailable = false;
        pHTauDistAvailable = false;
        molSymmetry = false;
        // The old atoms and their connection table are captured before the implicitize call below.
        // The index map needs them to find where a removed hydrogen now lives. ac and impH are
        // re-read from mol because the map covers its atoms plus its implicit hydrogens.
        if (storeAtomIndex) {
            oAtoms = oMol.getAtomArray();
            ocHtab = ConnectionTableUtil.createCHTable(oMol);
            ac = mol.getAtomCount();
            impH = mol.getImplicitHcount();

        }
        if (!imp && expHCount != 0) {
            if (getResStructures) {
                if (impHFlag) {
                    implicitize(oMol);
                }
            } else {
                implicitize(oMol);
            }
        }
        limitedTauState = false;
        // With no hydrogen at all and no resonance request, only the cat index is set up. Every
        // later setup step is skipped, and limitedTauState marks this case.
        if (impH == 0 && expHCount == 0 && !getResStructures) {
            limitedTauState = true;
            initCatIndex(atomCount);
            return;
        }
        if (criticalError) {
            tauError = true;
            return;
        }
        if ((getResStructures && !dominantTauDistCalc) && canTaur) {
        }
        setCommonForm();
        // The atom index map is built only once: the flag is cleared here, so a later initCalc
        // keeps the existing map. Slots start at -2, meaning not mapped yet.
        if (storeAtomIndex) {
            storeAtomIndex = false;
            cHtab = ConnectionTableUtil.createCHTable(oMol);
            atomIndexMap = new int[ac + impH];
            boolean used[] = new boolean[ac + impH];
            for (int i = 0; i < ac + impH; i++) {
                atomIndexMap[i] = -2;
            }
            for (int i = 0; i < ac + impH; i++) {
                used[i] = false;
            }
            int acc = oMol.getAtomCount();
            for (int i = 0; i < oAtoms.length; i++) {
                int newIndex = oMol.indexOf(oAtoms[i]);
                atomIndexMap[i] = newIndex;
            }
            // An atom that indexOf reports as -1 was removed by implicitize. It is mapped through
            // its first neighbour in the old table to an unused neighbour slot at or above the new
            // atom count, which is where this table lists implicit hydrogens. This requires that
            // the first neighbour is still present; a -1 in atomIndexMap[nb] would index out of
            // bounds.
            for (int i = 0; i < oAtoms.length; i++) {
                int newIndex = oMol.indexOf(oAtoms[i]);
                if (newIndex == -1) {
                    int nb = ocHtab[i][0];
                    int newai = atomIndexMap[nb];
                    boolean find = false;
                    for (int k = 0; k < cHtab[newai].length && !find; k++) {
                        int nnb = cHtab[newai][k];
                        if (nnb >= acc) {
                            if (!used[nnb]) {
                                atomIndexMap[i] = nnb;
                                used[nnb] = true;
                                find = true;
                            }
                        }
                    }
                }
            }
            // The first loop only covers indexes below oAtoms.length and leaves removed atoms at
            // -1, not -2. So this pass fills the remaining slots from oAtoms.length up to ac +
            // impH - 1, again taking each spare implicit-H slot at most once.
            for (int i = 0; i < ac + impH; i++) {
                if (atomIndexMap[i] == -2) {
                    int nb = ocHtab[i][0];
                    int newai = atomIndexMap[nb];
                    boolean find = false;
                    for (int k = 0; k < cHtab[newai].length && !find; k++) {
                        int nnb = cHtab[newai][k];
                        if (nnb >= acc) {
                            if (!used[nnb]) {
                                atomIndexMap[i] = nnb;
                                used[nnb] = true;
                                find = true;
                            }
                        }
                    }
                }
            }
        }
        calcDonorAcceptorSites();
        if (criticalError) {
            return;
        }
        if (genericCalc) {
            setJumperCarbon();
            setSemiIonizedGenericAraAsDonor();
        }

        setArAtoms();

        // fMol is cloned before dearomatize, so it keeps the aromatic form that the Huckel ring
        // check below reads.
        fMol = oMol.cloneMoleculeWithDocument();

        // set stop

        sTStop = false;
        cTStop = false;
        lTStop = false;
        tauStop = false;
        latentTauStop = false;
        postFilterStep = false;
        if (getResStructures) {
            setTakeDominantTautomers(false);
        }

        // dearomatize
        if (araCount != 0) {
            dearomatize(oMol, inputMol);
        }

        // set basic info of the atoms in mol
        if (criticalError) {
            tauError = true;
            return;
        }
        setBasicInfo();
        setProtonCount();
        setMassNumber();
        setRCount();
        setInitHCount();
        setNbCount();
        setInitCharge();
        setGroupNumber();
        setUnProtectetedHuckelRings(charge, fMol);

        // extend donor/acceptor count of the radical mol
        if (radicalExist) {
            extendDonAccCount();
        }

        if (getResStructures) {
            extendLPDonors();
        }

        if (!getResStructures && araCount != 0) {
            addHyperConjugateCarbon();
        }

        if (getResStructures) {
            reduceHDonors();
        }
        // delocAble is filled here and read by reduceAraAcc next, so the two must stay in this
        // order.
        setDelocAbleAtoms();

        if (!getResStructures) {
            reduceAraAcc();
        }

        setInitECount();
        setInitBonds();
        extendAccCount();
        setChargeFlag();
        if (chargeFlag) {
            excludeDualAccDonAtoms();
        }
        extendHeteroAcceptors();
        if (chargeFlag || radicalExist) {
            if (canTaur || genericCalc) {
                reduceDonAccCount();
            } else if (canResCanTaur || canReso) {
                reducePyracationAcceptor();
                fixStableIonicGroups();
                if (chargeFlag) {
                    setChgIslandScope();
                }
            } else if (getResStructures) {
            }
        } else {
            reduceDonAccCount();
        }

        if ((canTaur && ratTau) || (dominantTautomerization && ratTau)) {
            excludeEtenBond();
        }

        if (!getResStructures) {
            if (!protectStableGroups && !(canTaur && ratTau)) {
                if (protectEsterGroups || ratTau) {
                    fixEsterGroupsWithoutpKa();
                }
            } else {
                fixStableGroupsWithoutpKa(canTaur && ratTau);
            }
        }

        if (genericCalc) {
            extendIonicDonors();
        }

        // IslandIndex is sized after every donor and acceptor reduction above. It stays all zero
        // when only resonance structures are requested.
        IslandIndex = new int[oMol.getAtomCount()];
        islandCount = 0;
        if (!getResStructures) {
            setDonAccIslands();
        }

        if (!getResStructures && protectAromacity) {
            excludeCarbonAraAceptors(canTaur & ratTau);
        }
        if (dominantTautomerization) {
            setDominanceConditions();
            excludeNonSpontanDonAcc();
        }

        if (canTaur && ratTau) {
            excludeFixXH();
        }
        if (canTaur && !dominantTautomerization) {
            resetArrays();
        } else if (canTaur) {
            resetArrays();
        }
        excludeRNO();
        if (exAD) {
            delNotIonizableDASites();
        }

        // set Donor and Acceptor arrays
        setDonAccArray();

        // set charge transfer info
        addCTinfo();
        setInitHDTCount(expHCount);
        if (canTaur || dominantTautomerization) {
            oneCR4Allowed = false;
        }
        // set standardPathLength
        setStandardPathLength();

        initCatIndex(atomCount);
        // Symmetry filtering is turned off for ratTau canonical runs and for resonance runs.
        if (canTaur && ratTau) {
            allowSymmetryFiltering = false;
        } else if (canResCanTaur || canReso) {
            allowSymmetryFiltering = false;
        }
        // The island scope is built last, after the donor and acceptor arrays are final, because
        // isAllowedStep reads it in this mode.
        if (canTaur && ratTau) {
            setIslandsScope();
        }

        if (oMol.isReaction()) {
            setReactionTauParameters(oMol);
            reactionPath = true;
        } else {
            reactionPath = false;
        }
    }

    // CONCRETE TAUTOMERIZATION SECTION

    private boolean isAllowedStep(int a1, int a2) {
        boolean resPhase = false;
        if (canResCanTaur || canReso) {
            resPhase = true;
            if (chargeFlag) {
                if (chgIsland[a1] == 1 && chgIsland[a2] == 1) {
                    if (chgIsIndx[a1] == chgIsIndx[a2]) {
                        return true;
                    }
                }
            }
        } else if (canTaur && ratTau) { // only steps inside one island are allowed
            if (chgIsland[a1] == 1 && chgIsland[a2] == 1) {
                if (chgIsIndx[a1] == chgIsIndx[a2]) {
                    return true;
                }
            }
            return false;
        }
        if (resPhase) {
            return false;
        }
        return true;
    }

    /**
     * Each charged atom that is not yet in an island seeds a delocalization path. Every atom on
     * that path gets island id chgIslandCount, counting from 1. An atom reached from two seeds
     * keeps the later id. Donors and acceptors left outside every island are then dropped.
     */
    private void setChgIslandScope() {
        int ac = oMol.getAtomCount();
        chgIsland = new int[ac];
        chgIsIndx = new int[ac];
        for (int j = 0; j < ac; j++) {
            chgIsland[j] = -1;
        }
        int chgIslandCount = 1;
        for (int i = 0; i < ac; i++) {
            if (charge.atomArray[i].getCharge() != 0 && chgIsland[i] == -1) {
                charge.calcExtendedDelocPath(i, ac);
                for (int j = 0; j < charge.maxDelocLength; j++) {
                    if (charge.sAtoms[j] != -1) {
                        int a = charge.sAtoms[j];
                        chgIsland[a] = 1;
                        chgIsIndx[a] = chgIslandCount;
                    }
                }
                chgIslandCount++;
            }
        }
        reduceAccOutsideChargeResDomain();
        reduceDonOutsideChargeResDomain();
    }

    private void setIslandsScope() {
        int ac = oMol.getAtomCount();
        chgIsland = new int[ac];
        chgIsIndx = new int[ac];

        for (int j = 0; j < ac; j++) {
            chgIsland[j] = -1;
        }
        int i = 0;
        int a;
        int id = 1;
        // Donors are made delocalizable in charge first, so that the path search from each donor
        // or acceptor treats donors as delocalizable atoms.
        resetChargeDonors();
        while (i < ac) {
            if (isDonorOrAcceptor(i) && chgIsland[i] == -1) {
                charge.calcExtendedDelocPath(i, ac);
                for (int j = 0; j < charge.maxDelocLength; j++) {
                    if (charge.sAtoms[j] != -1) {
                        a = charge.sAtoms[j];
                        chgIsland[a] = 1;
                        chgIsIndx[a] = id;
                    }
                }
                id++;
            }
            i++;
        }
    }

    private void resetChargeDonors() {
        int a;
        for (int i = 0; i < dCount; i++) {
            a = Donors[i];
            if (charge.delocAble[a] != 1) {
                charge.delocAble[a] = 1;
            }
        }
    }

    /**
     * Stable filter: it keeps the acceptors that lie in some island, in their original order, and
     * resizes the array to the exact count. Its twin below does the same for donors.
     */
    private void reduceAccOutsideChargeResDomain() {
        int a;
        int ta[] = new int[aCount];
        int j = 0;
        for (int i = 0; i < aCount; i++) {
            a = Acceptors[i];
            if (chgIsland[a] != -1) {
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

    private void reduceDonOutsideChargeResDomain() {
        int a;
        int td[] = new int[dCount];
        int j = 0;
        for (int i = 0; i < dCount; i++) {
            a = Donors[i];
            if (chgIsland[a] != -1) {
                td[j] = a;
                j++;
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
    }

    private void reduceAraAcc() { // keep only the delocalizable acceptors
        int a;
        int[] ta = new int[aCount];
        int j = 0;
        for (int i = 0; i < aCount; i++) {
            a = Acceptors[i];
            if (delocAble[a] == 1) {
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

    // returns true if an atom (sp2 C surrounded by terminal sp3C-s)
    // belong to an aliphatic double bond

    private boolean isLimitedDBond(int acc) {
        if (rings.isInRing()[acc] && protonC[acc] == 6 &&
            isDBonded(acc)) {
            int adb = getActAtomIndex();
            if (protonC[adb] == 6 && !isArA(adb) &&
                isTerminalDB(acc, adb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when adb has at least one heavy neighbour other than acc. Every such neighbour
     * must be a carbon with no hydrogen and four table entries. With no other heavy neighbour, the
     * result is false.
     */
    private boolean isTerminalDB(int acc, int adb) {
        int L = cHtab[adb].length;
        boolean cond = false;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[adb][i];
            if (nb < atomCount && nb != acc) {
                if (isHExist(nb)) {
                    return false;
                }
                if (protonC[nb] != 6) {
                    return false;
                }
                if (cHtab[nb].length != 4) {
                    return false;
                }
                cond = true;
            }
        }
        if (cond) {
            return true;
        }
        return false;
    }

    /**
     * actDon is overwritten by every jumper carbon checked, even when the result is false.
     */
    private boolean isJumperNbExist(int ai, int ref) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != ref) {
                if (isJumperCarbon(nb)) {
                    actDon = nb;
                    if (isNGenAble(actDon)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isJumperNbExist(int ai, int f1, int f2) {
        if (ai == -1) {
            return false;
        }
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != f1 && nb != f2) {
                if (isJumperCarbon(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAraDonorNbExist(int ai, int ref) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != ref && isHExist(nb)) {
                if (isArA(nb)) {
                    if (isDonor(nb)) {
                        actDon = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * On success actDon holds the donor found. A donor that fails isNGenAble still overwrites
     * actDon before the search goes on.
     */
    private boolean isDonorNbExist(int ai, int ref) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != ref && isHExist(nb)) {
                if (isDonor(nb)) {
                    actDon = nb;
                    if (isNGenAble(actDon)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isDonorXNbExist(int ai, int ref1) { // true if a hetero H donor neighbour exists
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != ref1 && isHExist(nb)) {
                if (isDonor(nb)) {
                    actDon = nb;
                    if (protonC[nb] != 6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isDonorNbExist(int ai) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && isHExist(nb)) {
                if (isDonor(nb) && isNGenAble(nb)) {
                    actDon = nb;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDonorNbExist(int ai, boolean hetero) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && isHExist(nb)) {
                if (hetero) {
                    if (isDonor(nb)) {
                        if (protonC[nb] != 6) {
                            return true;
                        }
                    }
                } else {
                    if (isDonor(nb)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first hydrogen-bearing donor neighbour, or -1 when there is none.
     */
    private int getDonorNb(int ai) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && isHExist(nb)) {
                if (isDonor(nb)) {
                    return nb;
                }
            }
        }
        return -1;
    }

    private boolean isEitherDorA(int a) {
        if (isDonor(a) || isAcceptor(a)) {
            return true;
        }
        return false;
    }

    private boolean isSingleAraNbExist(int ai) {
        int L = cHtab[ai].length;
        int nb;
        for (int i = 0; i < L; i++) {
            nb = cHtab[ai][i];
            if (nb < atomCount && isArA(nb)) {
                if (!isEitherDorA(nb)) {
                    return false;
                }
            }
        }
        return false;
    }

    private int[] collectAorDNbJoiningAring(int riIndx) {
        int[] ad = new int[charge.aAtoms[riIndx].length];
        int j = 0;
        int ra;
        for (int i = 0; i < charge.aAtoms[riIndx].length; i++) {
            ra = charge.aAtoms[riIndx][i];
            // Slots past the returned count stay 0, because the array is sized to the whole ring.
            if (delocAble[ra] == 1) {
                if (isAorDNbExist(riIndx, ra)) {
                    ad[j] = getActAtomIndex();
                    j++;
                } else if (protonC[ra] != 6 && isDonor(ra)) {
                    ad[j] = ra;
                    j++;
                } else if (genericCalc && isForcedAraAtom(ra)) {
                    ad[j] = ra;
                    j++;
                }
            }
        }
        return ad;
    }

    /**
     * Non-nitrogen and non-aromatic acceptors are kept as they are. For an aromatic nitrogen, the
     * largest aromatic ring holding it decides the outcome. If no acceptor or donor joins that
     * ring, all of its atoms are marked used and none of its nitrogens stay acceptors. Otherwise
     * each nitrogen stays only if a donor path exists.
     */
    private void checkHeteroAraAcceptor() {
        int j = 0;
        int a;
        int[] ta = new int[atomCount];
        int[] usedAra = new int[atomCount];
        int ca[] = new int[atomCount];
        // These two numbers are only markers that differ from the initial -1 in ca.
        int accepted = 100;
        int unAccepted = 1;
        for (int i = 0; i < atomCount; i++) {
            usedAra[i] = -1;
            ca[i] = -1;
        }
        for (int i = 0; i < aCount; i++) {
            a = Acceptors[i];
            if (protonC[a] != 7) {
                ta[j] = a;
                j++;
                usedAra[a] = 1;
            } else if (isArA(a)) {
                if (usedAra[a] == -1) {
                    int ad[];
                    int ri = charge.getLargestAraRingIndex(a);
                    if (ri != -1) {
                        if (!isAorDNbJoining(ri)) {
                            for (int h = 0; h < charge.aAtoms[ri].length; h++) {
                                int ra = charge.aAtoms[ri][h];
                                usedAra[ra] = 1;
                            }
                        } else {
                            ad = new int[charge.aAtoms[ri].length];
                            ad = collectAorDNbJoiningAring(ri);
                            calcDelocPathInAraRing(a, ri, ad);
                            if (isAraAccPathToDonExist(ad, ri)) {
                                ta[j] = a;
                                j++;
                                ca[a] = accepted;
                            } else {
                                ca[a] = unAccepted;
                            }
                            usedAra[a] = 1;
                        }
                    } else {
                        if (usedAra[a] == -1) {
                            if (!isDonor(a)) {
                                ta[j] = a;
                                j++;
                            }
                            usedAra[a] = 1;
                        }
                    }
                }
            } else {
                ta[j] = a;
                j++;
                usedAra[a] = 1;
            }
        }

        // A rejected aromatic nitrogen is put back when it is bonded to an accepted one. Rejected
        // atoms were never added to ta, so this adds no duplicates.
        for (int i = 0; i < atomCount; i++) {
            if (ca[i] == unAccepted && isAccNbExist(i, ca, accepted)) {
                ta[j] = i;
                j++;
            }
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }

    private boolean isAccNbExist(int ai, int[] af, int accepted) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && af[nb] == accepted) {
                return true;
            }
        }
        return false;
    }

    /**
     * An atom counts only at an even distance no greater than pL. With the default pL of 4, that
     * means 2 or 4 bonds from the acceptor. The answer depends on the sAtom and di arrays left by
     * the last calcDelocPathInAraRing call.
     */
    private boolean isAraAccPathToDonExist(int[] ADatoms, int rindx) {
        for (int j = 0; j < sphereSize; j++) {
            int sa = sAtom[j];
            if (di[sa][1] <= pL && !isOddNumber(di[sa][1])) {
                if (isArA(sa) && isDonor(sa)) {
                    return true;
                }
                if (isDonor(sa)) {
                    return true;
                }
                if (isAcceptor(sa) && isHExist(sa)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRingSubstituent(int ai, int[] ADatoms) {
        for (int i = 0; i < ADatoms.length; i++) {
            if (ai == ADatoms[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first walk from acc, staying on atoms of ring rindx or on atoms listed in ADs. It
     * fills di[a][0] as a visited flag, di[a][1] as the bond distance and di[a][2] as the previous
     * atom. sAtom holds the visit order and sphereSize counts it. sAtom must have at least
     * atomCount slots.
     */
    public void calcDelocPathInAraRing(int acc, int rindx, int[] ADs) {
        int actAtom = acc;
        sphereSize = 0;
        di = new int[atomCount][3];
        int length;
        int pa;
        for (int i = 0; i < atomCount; i++) {
            sAtom[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        int i = 0;
        int y = atomCount + 1;
        boolean direction = false;
        while ( (distance < y) & sChange) {
            sChange = false;
            length = cHtab[actAtom].length;
            for (int j = 0; j < length; j++) {
                pa = cHtab[actAtom][j];
                if (pa < atomCount) {
                    if (isArA(pa) || isRingSubstituent(pa, ADs)) {
                        if (isTheSameAraRing(rindx, pa) || isRingSubstituent(pa, ADs)) {
                            // Leaving acc, only neighbours across a bond of type 2 are recorded,
                            // because direction is false for every other bond type.
                            if (actAtom == acc) {
                                int bo = getBond(acc, pa).getType();
                                if (bo == 2) {
                                    direction = true;
                                } else {
                                    direction = false;
                                }
                            }
                            if (direction && di[pa][0] != 1 && pa != acc && delocAble[pa] == 1) {
                                di[pa][0] = 1;
                                di[pa][1] = distance;
                                di[pa][2] = actAtom;
                                sAtom[sphereSize] = pa;
                                sphereSize++;

                            }
                        }
                    }
                }
            }
            if (sAtom[i] != -1) {
                actAtom = sAtom[i];
                distance = di[actAtom][1] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;
            // The walk stops when the queue runs dry or after atomCount expansions, whichever
            // comes first.
            if (i == atomCount) {
                sChange = false;
            }
        }
        // acc gets distance 0 only when at least one atom was reached. Otherwise its di row stays
        // all zero.
        if (sphereSize != 0) {
            di[acc][0] = 1;
            di[acc][1] = 0;
        }
    }

    private void initUpari(Molecule m) {
        int ac = m.getAtomCount();
        upari = new boolean[ac];
        for (int i = 0; i < ac; i++) {
            upari[i] = false;
        }
    }

}
