package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule mol;
    Molecule oMol;
    Molecule parentM;
    Molecule childM;
    private Charge charge;
    private boolean criticalError;
    private RingAnalyzer rings;
    private Ionizer ionizer;
    CanonicTautomer canT;
    int[][] cHtab;
    int[][] tPath;
    int atomCount;
    int tautomerCount;
    int fsize;
    int[] protonC;
    double pH = Double.NaN;
    boolean dominantTautomerization = false;
    int tCount;
    double[] tauRatio;
    int[][] tauND;
    double[] tauDist;
    int[] tauDistOrder;
    boolean majorTautomericFormAvailable;
    boolean pHTauDistAvailable;
    boolean dominantTauDistCalc = false;
    int[] shortTauIndex;
    boolean protectExpH = true;
    int[] scIndx;
    double[] tauScore;
    int[] tauProp;
    Ionizer actio;
    boolean[] upari;
    boolean ratTau = false;
    boolean resonantMsFilltering;
    int isoStericIndex;
    int actPIndex;
    int actCIndex;
    boolean limitedTauState = false;

    /**
     * A single tautomer gets 100. When the distribution was built through shortTauIndex, ti is
     * mapped through it first.
     */
    public double getTauDistribution(int ti) {
        if (getTCount() == 1) {
            return 100d;
        }
        if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable) {
                int shortInd = shortTauIndex[ti];
                return tauDist[shortInd];
            }

            return tauDist[ti];
        }

        if (majorTautomericFormAvailable) {
            int shortInd = shortTauIndex[ti];
            return tauDist[shortInd];
        }

        return tauDist[ti];
    }

    /**
     * Returns null when there are several tautomers and no major-form distribution.
     */
    private Molecule getTauDistMolecule(int ti) {
        if (getTCount() == 1) {
            return oMol;
        }

        if (majorTautomericFormAvailable) {
            return getTMolecule(ti);
        }

        return null;
    }

    public Molecule calcCanonicRes() {
        return calcCanonicResonantRepresentator();
    }

    private Molecule calcCanonicResonantRepresentator() {
        CanonicResonant cr = new CanonicResonant();
        cr.setMolecule(mol);
        cr.setParentOfCanonicalStructureConserved(true);
        cr.calcCanonicalResonant();
        return cr.getCanonicResonant();
    }

    /**
     * The dominant-distribution flag is raised only for the createDACouples call.
     */
    public void calcDominantTautomerDistribution() {
        setTakeDominantTautomers(true);
        setSymmetryFiltering(true);
        dominantTauDistCalc = true;
        createDACouples();
        dominantTauDistCalc = false;
        ratTau = false;
    }

    public void resonantIonFiltering(boolean rif) {
        resonantMsFilltering = rif;
    }

    /**
     * Fills tauScore, scIndx, tauProp and tauDist for the current tautomer set. protectExpH is
     * forced off while this runs and restored at the end of the normal path.
     */
    private void calcTautomerDistr() {
        boolean pexpH = protectExpH;
        protectExpH = false;
        boolean ready = false;
        majorTautomericFormAvailable = false;
        pHTauDistAvailable = false;
        // With no tautomers the single input form is the major form, and without a pH there is
        // nothing more to compute.
        if (tautomerCount == 0) {
            majorTautomericFormAvailable = true;
            if (Double.isNaN(pH)) {
                ready = true;
            }
        }

        if (criticalError) {
            return;
        }

        if (limitedTauState) {
            return;
        }

        if (!ready) {
            int tc = getTCount();
            tauScore = new double[tc];
            scIndx = new int[tc];
            tauProp = new int[tc];
            canT = new CanonicTautomer();
            Molecule[] rt = new Molecule[tc];
            for (int i = 0; i < tc; i++) {
                rt[i] = getTMolecule(i);
                scIndx[i] = i;
            }

            // Scoring is given this instance, so the state is saved before the call and restored
            // right after it.
            storeUp();
            tauScore = canT.calcTautomerScore(rt, this);
            tauProp = canT.getTauProp();
            setBackUp();
            // Must run before calcTauDistr, which walks tautomers in score order through scIndx.
            sortTauScore(tc);
            calcTauDistr();
            if (charge.getCriticalErrorFlag()) {
                return;
            }

            if (!Double.isNaN(pH)) {
                calTaupHDistribution(pH);
            } else {
                setShortIndex(tautomerCount + 1);
            }
        }

        protectExpH = pexpH;
    }

    /**
     * Selection sort of tauScore into descending order, with scIndx permuted alongside so
     * scIndx[i] stays the tautomer index of tauScore[i]. Because of >=, ties go to the last equal
     * entry. w1 is always set in any pass where kk moves off i.
     */
    private void sortTauScore(int tc) {
        int w1 = 0;
        for (int i = 0; i < tc; i++) {
            int kk = i;
            double p = tauScore[i];
            for (int jj = i + 1; jj < tc; jj++) {
                if (tauScore[jj] >= p) {
                    kk = jj;
                    p = tauScore[jj];
                    w1 = scIndx[jj];
                }
            }

            if (kk != i) {
                tauScore[kk] = tauScore[i];
                tauScore[i] = p;
                scIndx[kk] = scIndx[i];
                scIndx[i] = w1;
            }
        }
    }

    private void calcTauDistr() {
        int tauCount = getTCount();
        // One ratio slot per unordered pair. For example, 4 tautomers give 4*3/2 = 6 slots.
        int ratioCount = tauCount * (tauCount - 1) / 2;
        tauRatio = new double[ratioCount];
        tauND = new int[ratioCount][2];
        int[] at = {-1, -1, -1};
        int acc = 0;
        int don = 0;
        int y = 0;
        int x = 0;
        boolean missingRatio = false;
        double U = 50.0;
        double L = -10.0;
        double corkt = 1.0;
        fsize = 0;
        boolean find = false;
        // count the leading non-null tautomer paths
        while (tPath != null && !find) {
            if (tPath[fsize] != null) {
                fsize++;
            } else {
                find = true;
            }
        }

        // Pairs run in score order, so the parent is always the higher-scored tautomer of the
        // pair.
        for (int i = 0; i < tauCount; i++) {
            int ii = scIndx[i];
            parentM = getTMolecule(ii);
            int pInd = ii;
            actPIndex = pInd;
            // The copy is taken before aromatize(1), so getActADCouple sees the unaromatized
            // parent.
            Molecule dpM = parentM.cloneMoleculeWithDocument();
            parentM.aromatize(1);
            for (int j = i + 1; j < tauCount; j++) {
                int jj = scIndx[j];
                childM = getTMolecule(jj);
                int cInd = jj;
                actCIndex = cInd;
                Molecule dcM = childM.cloneMoleculeWithDocument();

                childM.aromatize(1);

                at = getActADCouple(dpM, dcM);
                // When no acceptor/donor couple is found, excluded symmetric species of the child
                // are tried in turn until one yields a couple.
                if (at == null) {
                    int[] s = getSymSpecIndexses(jj);
                    if (s != null) {
                        for (int w = 0; at == null && w < s.length; w++) {
                            if (s[w] != -1) {
                                childM = getExcludedSymmetricSepcies(s[w]);
                                dcM = childM.cloneMoleculeWithDocument();
                                childM.aromatize(1);
                                at = getActADCouple(dpM, dcM);
                            }
                        }
                    }
                }
                boolean outOfRange = false;
                if (at != null) {
                    if (at[0] != -1 && at[1] != -1) {
                        acc = at[0];
                        don = at[1];

                        double R = 1.0;
                        calcpKa(parentM, true, false, U, L, true);
                        // The index is reset per pair. It is set from the parent's ionizer here,
                        // then may be overwritten by setSulfImidProtection and setKetoNeighbours
                        // on the child, so this order matters.
                        setIsoSterType(don, acc, ionizer);

                        double pka1 = ionizer.getpKa(don, -1);
                        actio = ionizer;
                        // A pKa outside the U..L window comes back as NaN. It is replaced by 60.0,
                        // and the pair is skipped without a ratio entry when the donor's implicit
                        // H count differs between parent and child.
                        if (Double.isNaN(pka1)) {
                            pka1 = 60.0;
                            outOfRange = true;
                            if (getHChange(don, parentM, childM) != 0) {
                                continue;
                            }
                        }

                        calcpKa(childM, true, false, U, L, true);
                        setSulfImidProtection(acc, ionizer);

                        // The acidic type is read for acc and the basic type for don, both in the
                        // child's ionizer.
                        corkt = getLactimLaktamCorrection(acc, don, ionizer);
                        setKetoNeighbours(don, acc, ionizer);

                        double pka2 = ionizer.getpKa(acc, -1);
                        if (Double.isNaN(pka2)) {
                            pka2 = 60.0;
                            outOfRange = true;
                            if (getHChange(acc, parentM, childM) != 0) {
                                continue;
                            }
                        }

                        // Calc ratio

                        double ka_enol = Math.pow(10.0, -pka1);
                        double ka_keto = Math.pow(10.0, -pka2);
                        R = ka_enol / ka_keto;
                        // This stores the child first, then the parent.
                        tauND[x][0] = cInd;
                        tauND[x][1] = pInd;
                        int D1 = getDist(acc, don, tCount);
                        double corr = getCorrFact(D1, acc, don);
                        R *= corr;
                        R *= corkt;
                        // When the child is type 20, the parent is not, and R > 1, the pKa term is
                        // dropped and only the corrections remain.
                        if (isContradiction(cInd, pInd, R)) {
                            R = corr * corkt;
                        }
                        tauRatio[x] = R;
                        x++;
                        y++;

                    }
                } else {
                    // A pair with no couple gets a zero ratio, stored parent first, and is filled
                    // in below.
                    tauRatio[x] = 0;
                    tauND[x][0] = pInd;
                    tauND[x][1] = cInd;
                    x++;
                    missingRatio = true;
                }
            }
        }

        tauDist = new double[tauCount];
        tauDistOrder = new int[tauCount];
        if (missingRatio) {
            boolean stop = false;
            int maxCycle = 10;
            // At most 10 passes to fill missing ratios from the known ones; it stops early once
            // every slot holds a ratio.
            for (int cc = 0; !stop && cc < maxCycle; cc++) {
                sortTauRatio(ratioCount);
                setMissingTauRatio(ratioCount, y);
                y = getExistingTauRatioCount(ratioCount);
                if (y == ratioCount) {
                    stop = true;
                }
            }
        }

        // With no ratio slots (fewer than two tautomers), tauDist stays all zero.
        if (x != 0) {
            sortTauRatio(ratioCount);
            for (int i = 0; i < tauCount; i++) {
                tauDistOrder[i] = getTauOrder(i, ratioCount);
            }
            setTauOrder(tauCount, ratioCount);
            setTauDist(tauCount, ratioCount);
        }

        majorTautomericFormAvailable = true;
    }

    private boolean isContradiction(int c, int p, double r) {
        // True only when the child is type 20, the parent is not, and the child is predicted
        // favored (r > 1).
        if (tauProp[c] == 20 && tauProp[p] != 20 && r > 1.0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Positive when the parent carries more implicit H on atom ai than the child.
     */
    private int getHChange(int ai, Molecule p, Molecule c) {
        MolAtom a = p.getAtom(ai);
        int y = 0;
        int yy = 0;
        y = a.getImplicitHcount();
        a = c.getAtom(ai);
        yy = a.getImplicitHcount();
        return y - yy;
    }

    private void setIsoSterPyrrolePyridine(int ara_don, int ara_acc, Ionizer io) {
        if (io.isNHACID(ara_don)) {
            int zz = io.getAcidicPKaType(ara_don)[0];
            if (zz == 0) {
                int z = io.getBasicPKaType(ara_acc)[0];
                if (z == 500 || z == 600) {
                    isoStericIndex = 101;
                }
            }
        }
    }

    private void setIsoSterAraCHPyridine(int c_don, int ara_acc, Ionizer io) {
        if (io.isCHACID(c_don)) {
            int z = io.getBasicPKaType(ara_acc)[0];
            if (z == 500 || z == 600) {
                isoStericIndex = 102;
            }
        }
    }

    /**
     * Later branches test isoStericIndex values (100, 0) set by the carboxyl/enamine step, so that
     * step must run first.
     */
    private void setIsoSterType(int don, int acc, Ionizer io) {
        isoStericIndex = 0;
        boolean parentAra = false;
        if (isArA(acc) || isArA(don)) {
            parentAra = true;
        }
        if (ionizer.getCriticalErrorFlag()) {
            return;
        }

        if (io.isOHACID(don)) {
            setIsoSterCarboxyl(don, io);
        } else if (io.isNHACID(don)) {
            setIsoSterEnAmine(don, acc, io);
        }

        if (isArA(don, parentM) && isArA(acc, childM)) {
            if (io.isNHACID(don)) {
                setIsoSterPyrrolePyridine(don, acc, io);
            } else if (io.isCHACID(don)) {
                setIsoSterAraCHPyridine(don, acc, io);
            }
        } else if (isCreateUnfavoredAmide(don, acc, io)) {
            isoStericIndex = 110;
        } else if (parentAra && isoStericIndex == 100) {
            if (isParentUnfavoredAmide(don, acc, io)) {
                isoStericIndex = 120;
            }
        } else if (parentAra && isoStericIndex == 0) {
            if (isParentfavoredAmide(don, acc, io)) {
                isoStericIndex = 150;
            }
        }
    }

    /**
     * Only applies when no other isosteric class was set. It needs a non-aromatic five-membered
     * ring around acc in the child with at least two carbons whose carboxy code is 1.
     */
    private void setKetoNeighbours(int don, int acc, Ionizer childMio) {
        if (isArA(don, parentM) && isArA(acc, parentM)) {
            return;
        }

        if (isoStericIndex != 0) {
            return;
        }
        int c = 0;
        if (isArA(acc, childM)) {
            return;
        }

        if (!childMio.isInRing(acc)) {
            return;
        }

        int ri = childMio.getSmallestRingIndex(acc);
        if (ri == -1) {
            return;
        }

        if (childMio.getSmallestRingSize(ri) != 5) {
            return; //5 ring atom non aromatic
        }

        int[] ria = childMio.getAliRing(ri);
        for (int i = 0; i < ria.length; i++) {
            if (protonC[ria[i]] == 6) {
                int t = childMio.getCarboxy(ria[i]);
                if (t == 1) {
                    c++;
                }
            }
        }

        if (c >= 2) {
            isoStericIndex = 175;
        }
    }

    /**
     * Reads entries 0, 4, 7 and 8 of the acidic type array, so it must hold at least 9 entries.
     */
    private void setIsoSterCarboxyl(int don, Ionizer io) {
        int[] pkaAcidType = io.getAcidicPKaType(don);
        int aType = pkaAcidType[0];
        int saType = pkaAcidType[7];
        int alphaAtom = pkaAcidType[8];
        int betaAtom = pkaAcidType[4];
        if (aType == 13) {
            if (rings.isInRing()[alphaAtom]) {
                if (saType == 3) {
                    isoStericIndex = 1;
                } else if (saType == 33) {
                    isoStericIndex = 2;
                } else if (saType == 304) {
                    isoStericIndex = 1;
                } else if (betaAtom != -1 && isIsoSterNbExist(betaAtom, io)) {
                    isoStericIndex = 3;
                }
            }
        } else if (aType == 6 && saType == 70) {
            isoStericIndex = 1;
        }

    }

    private void setSulfImidProtection(int acc, Ionizer io) {
        int prop = io.getPolarGroups().groupProperty[acc];
        if (prop == 9700) {
            isoStericIndex = 300;
        }
    }

    /**
     * Applies only for acidic type 0 with basic type 500 or 600. With sum increment t: t >= 0
     * gives 0.03, -0.3 <= t < 0 gives 12.7, -0.75 <= t < -0.3 gives 8.5, -1 <= t < -0.75 gives
     * 4.0, and t < -1 gives 2.0. Everything else gives 1.0.
     */
    private double getLactimLaktamCorrection(int childdon, int childacc, Ionizer childio) {

        int[] pkaAcidType = childio.getAcidicPKaType(childdon);
        int aType = pkaAcidType[0];
        double t = childio.getSumInc(childdon);
        int[] pkaBasicType = childio.getBasicPKaType(childacc);
        int bType = pkaBasicType[0];
        if (aType == 0) {
            if (bType == 500 || bType == 600) {
                if (t >= 0.0) {
                    return 0.03;
                } else if (t >= 0.0) {
                    return 0.03;
                } else if (t < 0.0 && t >= -0.3) {
                    return 12.7;
                } else if (t < -0.3 && t >= -0.75) {
                    return 8.5;
                } else if (t < -0.75 && t >= -1.0) {
                    return 4.0;
                } else if (t < -1.0) {
                    return 2.0;
                }
            }
        }
        return 1.0;
    }

    private void setIsoSterEnAmine(int don, int acc, Ionizer io) {
        int prop = io.getPolarGroups().groupProperty[don];
        int sri = io.getSmallestRingIndex(don);
        int rsize = -1;
        if (sri != -1) {
            rsize = io.getSmallestRingSize(sri);
        }

        // 100 is only a starting value; the ring and neighbour checks below may replace it.
        if (prop == 8000) {
            isoStericIndex = 100;
        }

        if (io.isNHACID(don) && !io.isArA(don)) {
            int t = io.getCarboxy(don);
            if (t != 1600 && t != 1500) {
                if (io.getsAra(don) == 1)
                {
                    if (!isKetoRing(don)) {
                        if (upari[acc]) {

                            if (rsize == 5 && upari[don]) {
                                if (protonC[acc] == 6) {
                                    if (isEsterNbExist(acc, io)) {

                                        isoStericIndex = 145;
                                        if (isEsterNbOxExist(don, io)) {
                                            isoStericIndex = 146;
                                        }
                                    } else {
                                        // -1 matches no case in getCorrFact, so only the tauProp
                                        // rules after the switch apply.
                                        isoStericIndex = -1;
                                    }
                                }
                            } else {
                                isoStericIndex = 250;
                            }
                        }
                    }
                } else {
                    isoStericIndex = 200;
                }
            }
        }
    }

    private boolean isEsterNbExist(int acc, Ionizer io) {
        int L = cHtab[acc].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[acc][i];
            // Neighbour entries at or above atomCount are skipped here and in the other cHtab
            // walks.
            if (nb < atomCount) {
                int t = io.getPolarGroups().carboxy[nb];
                if (t == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isEsterNbOxExist(int don, Ionizer io) {
        int L = cHtab[don].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[don][i];
            if (nb < atomCount) {
                int t = io.getPolarGroups().carboxy[nb];
                if (t == 2) {
                    if (protonC[nb] == 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Five-membered rings never count as keto rings, and an atom outside any ring gives false.
     */
    private boolean isKetoRing(int ai) {
        int[] ra = null;
        if (rings == null) {
            return false;
        }

        if (rings.isInRing()[ai]) {
            int y = rings.getSmallestRingIndex(ai);
            ra = rings.getAliphaticRing(y);
        }

        if (ra == null) {
            return false;
        }

        if (ra.length == 5) {
            return false;
        }

        for (int i = 0; i < ra.length; i++) {
            if (isDBondedKeto(ra[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a non-aromatic neighbour is double-bonded to ai and is O or S.
     */
    private boolean isDBondedKeto(int ai) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (!isArA(nb)) {
                    if (getBondType(ai, nb) == 2) {
                        int pc = mol.getAtom(nb).getAtno();
                        if (pc == 8 || pc == 16) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isIsoSterNbExist(int beta, Ionizer io) {
        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < atomCount) {
                int prop = io.getPolarGroups().groupProperty[nb];
                if (prop == 8000) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * The distance factor comes first. D = 0 gives 1. D >= 4, or an adjacent pair in a
     * five-membered aromatic ring, uses getCorrInc. Otherwise the factor is 1.0206*e^(-0.0316*D);
     * for example, D = 2 gives about 0.958.
     */
    private double getCorrFact(int D, int acc, int don) {
        double corr = 1.0;
        if (D != 0) {
            if (D >= 4) {
                corr = getCorrInc(acc, don, D);
            } else if (isAraNbAtoms(acc, don, childM)) {
                corr = getCorrInc(acc, don, D);
            } else {
                corr = 1.0206 * Math.pow(2.718282, -0.0316 * D);
            }
        }

        boolean child_favored = false;
        // A type-20 parent with a non-20 child scales by 1e10 and marks the child favored, which
        // cases 100 and 110 below rely on. The reverse scales by 1e-10.
        if (tauProp[actPIndex] == 20 && tauProp[actCIndex] != 20) {
            corr *= 1E10;
            child_favored = true;
        }

        if (tauProp[actPIndex] != 20 && tauProp[actCIndex] == 20) {
            corr *= 1e-10;
        }

        if (tauProp[actPIndex] == 20 && tauProp[actCIndex] == 20) {
        }


        // From here on, the first matching rule returns, so rule order decides precedence. Only
        // the type 40 and 100 rules at the end can combine.
        if (tauProp[actCIndex] == 30) {
            corr *= 1E10;
            return corr;
        }

        if (tauProp[actCIndex] == 35 && tauProp[actPIndex] != 35) {
            corr *= 0.00001;
            return corr;
        }

        if (tauProp[actCIndex] == 38 && tauProp[actPIndex] != 38) {
            corr *= 0.000000001;
            return corr;
        }


        // The index comes from setIsoSterType, setSulfImidProtection or setKetoNeighbours for the
        // current pair. Any value not listed falls through to the tauProp rules.
        switch (isoStericIndex) {
            case 1:
                corr *= 1. / 500000;
                return corr;
            case 2:
                corr *= 1e-6;
                return corr;
            case 3:
                corr *= 0.0001;
                return corr;
            case 100: {
                double m = 100.0;
                if (!child_favored) {
                    m = 1e-06;
                }
                corr *= m;
                return corr;
            }
            case 101:
                corr *= 1e-5;
                return corr;
            case 102:
                corr *= 1e-5;
                return corr;

            case 110: {
                double m = 100.0;
                if (!child_favored) {
                    m = 1e-07;
                }
                corr *= m;
                return corr;
            }

            case 120:
                corr *= 1E08;
                return corr;
            case 150:
                corr *= 1e-7;
                return corr;
            case 175:
                corr *= 1e-3;
                return corr;
            case 200:
                corr *= 1e-7;
                return corr;
            case 145:
                corr *= 0.01;
                return corr;
            case 146:
                corr *= 1e-7;
                return corr;
            case 250:
                corr *= 1E10;
                return corr;

            case 300:
                corr *= 1e-7;
                return corr;
        }



        if (tauProp[actPIndex] == 12) {
            corr *= 1e-11;
            return corr;
        }

        if (tauProp[actCIndex] == 12) {
            corr *= 1e-11;
            return corr;
        }

        if (tauProp[actPIndex] == 11) {
            corr *= 0.005;
            return corr;
        }
        if (tauProp[actCIndex] == 11) {
            corr *= 0.005;
            return corr;
        }

        if (tauProp[actPIndex] == 40 && tauProp[actCIndex] != 40) {
            corr *= 1e-5;
        }

        if (tauProp[actPIndex] == 100 && tauProp[actCIndex] != 100) {
            corr *= 10.;
        }

        if (tauProp[actPIndex] != 100 && tauProp[actCIndex] == 100) {
            corr *= 1. / 10.;
        }
        return corr;
    }

    /**
     * True when donor and acceptor are both aromatic in the parent, in the same five-membered
     * aromatic ring, and either directly bonded or the donor loses aromaticity in the child.
     */
    private boolean isAraNbAtoms(int acc, int don, Molecule m) {
        int c = 0;
        if (isArA(don, parentM) && isArA(acc, parentM)) {
            int ri = actio.findSmallestAraRing(don);
            if (ri != -1) {
                int[] z = actio.getAraRing(ri);
                int size = z.length;
                if (size != 5) {
                    return false;
                }

                if (!isTheSameAraRing(z, acc)) {
                    return false;
                }

                for (int i = 0; i < cHtab[acc].length; i++) {
                    int nb = cHtab[acc][i];
                    if (nb < m.getAtomCount()) {
                        if (nb == don) {
                            c++;
                        }
                    }
                }

                if (c != 0) {
                    return true;
                } else if (isArA(don, parentM) && !isArA(don, childM)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Changes the factor only for a neutral carbon acceptor in the child. An oxygen donor keeps
     * the distance decay; any other donor gives 1e-4.
     */
    private double getCorrInc(int acc, int don, int D) {
        double c = 1.0;
        MolAtom a = childM.getAtom(acc);
        if (a.getCharge() == 0 && isCacc(acc)) {
            if (protonC[don] == 8) {
                c = 1.0206 * Math.pow(2.718282, -0.0316 * D);
            } else {
                c = 0.0001;
            }
        }
        return c;
    }

    private boolean isCreateUnfavoredAmide(int don, int acc, Ionizer io) {
        if (io.getPolarGroups().carboxy[don] == 900) {
            if (io.getPolarGroups().groupProperty[don] == 950) {
                if (io.getPolarGroups().carboxy[acc] == 2150) {
                    return true;
                }
            }
        } else if (io.getPolarGroups().carboxy[don] == 500 && io.getsAra(don) == 1) {
            if (io.getPolarGroups().carboxy[acc] == 2150) {
                int ri = charge.getSmallestAraRingIndex(acc);
                if (ri != -1) {
                    int size = charge.aAtoms[ri].length;
                    if (!isTheSameAraRing(ri, don)) {
                        if (size == 5) {
                            return true;
                        } else if (size == 6 && io.isArA(acc) && !io.isArA(don)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the acceptor's aromatic neighbour lies in a different smallest aromatic ring from
     * the donor.
     */
    private boolean isParentUnfavoredAmide(int don, int acc, Ionizer io) {
        if (!isArA(don)) {
            return false;
        }

        int alpha = getAraNb(acc, -1);
        if (!isArA(alpha)) {
            return false;
        }

        int ri = charge.getSmallestAraRingIndex(alpha);
        if (!isTheSameAraRing(ri, don)) {
            return true;
        } else {
            return false;
        }

    }

}
