package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * Holds per-atom increments in cyanoInc and their split in dab. pkaAcidType, pkaBasicType,
 * cyanoInc, mpk0 and dab are indexed by atom id, and pkaActiveAtoms lists pkaAtomCount such ids.
 * Helpers pass results through fields such as actAtom, actEwdValue and the act counters, so call
 * order matters.
 */
class IntrinsicIonization {

    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;//x index is the atomId
    protected int[] pkaActiveAtoms = null;
    protected double[] mpk0 = null;
    protected int[] pKaType = null;
    protected int pkaAtomCount;

    protected int[] dist = null;
    private int[] dd = null;
    protected int sphereSize;
    private int aliAminCount;
    int actAraCount;
    int actOxymCount;
    int actAmideCount;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private PolarGroups pg;
    boolean[] isInRing;
    int[][] nonAring;
    public double[] cyanoInc;
    private double[][] dab;

    int actAtom;
    int actEwdValue;

    /**
     * Walks pkaActiveAtoms and adds per-atom corrections into cyanoInc, choosing helpers by the
     * codes in pkaAcidType and pkaBasicType. The acid branch (column 5 equal to 1) and the basic
     * branches exclude each other. Column 5 values 2, 3 and 4 add further terms after them.
     * Helpers that read sphere, sphereSize and dist are preceded by a getAtomDistances call whose
     * radius covers the distances they test; for example, radius 2 comes before setAlkylEffect,
     * which tests d == 2.
     */
    public void setHBondTable() {
        boolean start = true;
        double da = 0;
        double db = 0;

        for (int i = 0; i < pkaAtomCount; i++) {
            int atom = pkaActiveAtoms[i];
            int acidType1 = pkaAcidType[atom][0];
            getpKaMacroType(atom);
            if (pkaAcidType[atom][5] == 1) {
                if (acidType1 == 0 || acidType1 == 1) {
                    // Acid type 0 takes its partner atom from column 1, and type 1 takes it from
                    // column 2.
                    int abAtom = (acidType1 == 0) ? pkaAcidType[atom][1] : pkaAcidType[atom][2];
                    sethBond1(atom, abAtom, acidType1);
                    if (acidType1 == 0) {
                        setSimplePhenol(abAtom, atom);
                        setEsterHbond(atom, abAtom);
                        setArOHDelocalization(atom, abAtom);
                        setParaMetaCorr(atom, abAtom);
                        setArOHBond(atom, abAtom);
                        setOrthoCorr(atom, abAtom);
                        if (pkaAcidType[atom][7] != 10) {
                            setAzaOHBond(atom);
                        } else {
                            setSulfurIncrement(atom);
                        }
                    }
                    if (acidType1 == 1) {
                        setOrthoEffect(atom, abAtom);
                        setParaMeataEffect(atom, abAtom);
                    }
                } else if (acidType1 == 15) {
                    setCarboxylCN(atom);
                }
                if (acidType1 != 8 && acidType1 != 15) {
                    if (acidType1 == 10) {
                        getAtomDistances(pkaAcidType[atom][3], 4);
                        if (pkaAcidType[atom][7] == 11) {
                            setGroupGroupInterAction(atom);
                        }
                        setEWDeffect(atom);

                    } else if (acidType1 == 6) {
                        getAtomDistances(atom, 4);
                        setSO2Corr(atom);
                        int x = pkaAcidType[atom][8];
                        setVinilOHModifier(x, atom);

                    } else if (acidType1 == 24) {
                        if (pkaAcidType[atom][7] == 10) {
                            int b = pkaAcidType[atom][4];
                            for (int g = 0; g < cHtab[b].length; g++) {
                                int p = cHtab[b][g];
                                // cHtab entries can be at or above mol.getAtomCount(); those are
                                // skipped before isArA is asked.
                                if (p < mol.getAtomCount() && isArA(p)) {
                                    setPMOEffect(atom, p);
                                }
                            }
                        }
                        int betaAtom = pkaAcidType[atom][4];
                        getAtomDistances(betaAtom, 4);
                        setRingClosingIncrement(betaAtom, atom);

                    } else if (acidType1 == 13) {
                        int alpha = pkaAcidType[atom][8];
                        if ((pkaAcidType[atom][7] == 5 || pkaAcidType[atom][7] == 7)) {
                            getAtomDistances(atom, 4);
                            setHeteroEffect2_1(atom, pkaAcidType[atom][10], alpha);
                        } else if (pkaAcidType[atom][7] == 313) {
                            getAtomDistances(atom, 4);
                            setHaloInc2(atom);
                        } else {
                            setVinilOHModifier(alpha, atom);
                        }
                    } else if (acidType1 == 22) {
                        if (pkaAcidType[atom][7] == -1) {
                            setCarbonR(atom);
                        }
                    }
                } else {
                    getAtomDistances(atom, 10);
                    setAlphaAminInc(atom);
                    setHaloCorrection(atom, acidType1);
                    if (acidType1 == 8) {
                        setPolCorrection(atom);
                    }
                    if (acidType1 == 15) {
                        setHBCorrection(atom);
                    }
                }
                da += cyanoInc[atom];
            } else if (pkaBasicType[atom][0] == 1000 && pKaType[i] == 1) {
                getAtomDistances(atom, 10);
                if (pkaBasicType[atom][3] == 3) {
                    setStericHidrance(atom);
                    setFixC4Effect(atom);
                    setFixC4Effect2(atom);
                    if (isInRing[atom] == true) {
                        setPyrrolizidineEffect(atom);
                    }
                } else if (pkaBasicType[atom][3] == 2) {
                    setFixC4Effect(atom);
                }
                if (isInRing[atom] == true) {
                    if (!isHeteroNbExist(atom)) {
                        setPyrrolidineInc(atom, pkaBasicType[atom][3]);
                    }
                }
                setAminCN(atom);
                // gac overwrites column 4 only when it is nonzero; a zero count leaves the earlier
                // value.
                int gac = getGammaAmineCount();
                if (gac != 0) {
                    pkaBasicType[atom][4] = gac;
                }
                if (pkaBasicType[atom][1] == 44) {
                    addBenzolRingSubInc(atom);
                }
                setOnlyCarbonIncrement(atom);
                if (mpk0[atom] > 4 && !isAlphaAmineAcid()) {
                    aliAminCount = aliAminCount + 1;
                }

            } else if (pkaBasicType[atom][0] == 2000) {
                getAtomDistances(atom, 10);
                setAminCN(atom);
            } else if (pkaBasicType[atom][0] == 200) {
                getAtomDistances(atom, 3);
                if (twoCNbExist(atom)) {
                    setAzaInc(atom);
                    setSemiAraInc2(atom);
                }
                setOrthoAnilin(atom);
            } else if (pkaBasicType[atom][0] == 500 || pkaBasicType[atom][0] == 600) {
                setPyridinType(atom);
            } else if (pkaBasicType[atom][0] == 1) {
                int aat = pkaBasicType[atom][3];
                setAminHCount(atom);
                if (pkaBasicType[atom][1] == 903 || pkaBasicType[atom][1] == 901) {
                    setUreaEffect(atom);
                } else {
                    if (aat == 3) {
                        setFusedRingEffect(atom);
                    }
                    // ortho and para effects from each aromatic neighbour
                    for (int j = 0; j < cHtab[atom].length; j++) {
                        if (isArA(cHtab[atom][j])) {
                            int abAtom = cHtab[atom][j];
                            setAnilinOrthoEffect(atom, abAtom);
                            setAnilinParaEffect(atom, abAtom, pkaBasicType[atom][3]);
                        }
                    }
                }
            } else if (pkaBasicType[atom][0] == 3) {
                setGuaAmidine(atom);
                setSemiAraInc(atom);
                setAraEffect(pkaBasicType[atom][2], atom);
            } else if (pkaBasicType[atom][0] == 5) {
                int sbt = pkaBasicType[atom][1];
                boolean vp = false;
                if (sbt == 50 || sbt == 51) {
                    vp = true;
                }
                setHeteroAraCorr(atom, vp);
                setBetaIonCorr(atom);

            } else if (pkaBasicType[atom][0] == 4300 || pkaBasicType[atom][0] == 4350) {
                if (pkaBasicType[atom][1] == 250) {
                    setArOHDelocalization(atom, pkaBasicType[atom][2]);
                    setHeterAraCorr(pkaBasicType[atom][7], atom, 250);
                } else if (pkaBasicType[atom][1] == 200) {
                    getAtomDistances(atom, 4);
                    setAliNHCOEffect(atom);
                } else if (pkaBasicType[atom][1] == 220) {
                    getAtomDistances(atom, 5);
                    setHeterAraCorr(pkaBasicType[atom][7], atom, 220);
                }
            }
            // db takes only what the basic branches above added. If the acid branch ran,
            // cyanoInc[atom] has not changed since it was added to da, so db stays 0. Otherwise da
            // is 0 and db is the whole current cyanoInc[atom], including any value it held before
            // this loop.
            db += cyanoInc[atom] - da;
            if (pkaAcidType[atom][5] == 2) {
                nhAcidCheck(atom);
            } else if (pkaAcidType[atom][5] == 3) {
                if (pkaAcidType[atom][0] == -2) {
                    getAtomDistances(atom, 4);
                    setAliphaticSHEffect(atom);
                } else if (pkaAcidType[atom][7] == 5) {
                    getAtomDistances(pkaAcidType[atom][8], 4);
                    setSemiAromaticRingEffect(atom);
                } else if (pkaAcidType[atom][0] == 0) {
                    int ara_alpha = pkaAcidType[atom][1];
                    getAtomDistances(ara_alpha, 4);
                    setAraSHCorr(atom, ara_alpha);
                }
            } else if (pkaAcidType[atom][5] == 4) {
                int rr = pkaAcidType[atom][0];
                int st = pkaAcidType[atom][7];
                if (rr == 67) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorr(atom);
                } else if (rr == 3) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);

                } else if (rr == 1) {
                    getAtomDistances(atom, 2);

                    setCHAcidCorrection2(atom);
                } else if (rr == 65 && st == 80) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 69) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 68 && st == 15) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 706 && st == 18) {
                    getAtomDistances(atom, 5);
                    setCHAcidJumperCorrection(atom);

                } else if (rr == 100) {

                    if (cHtab[atom].length == 4) {
                        if (pkaAcidType[atom][7] == 50 || pkaAcidType[atom][7] == 506) {
                            int ri = pkaAcidType[atom][8];
                            // is3sp2Nb also resets and recounts actAraCount, actOxymCount and
                            // actAmideCount, which are read right below, so the call must stay
                            // before those tests.
                            if (is3sp2Nb(atom)) {
                                // Worked total for a match with an aromatic neighbour and a ring
                                // smaller than 6: -1.5 - 2.0 - 2.0 + 0.5 = -5.0. A neighbour with
                                // carboxy code 1830 adds -0.5 more, and one with code 200 adds
                                // 3.0.
                                cyanoInc[atom] += -1.5;
                                if (actAraCount != 0) {
                                    cyanoInc[atom] += -2.0;
                                    if (nonAring[ri].length < 6) {
                                        cyanoInc[atom] += -2.0;
                                    }
                                }
                                if (actOxymCount != 0) {
                                    cyanoInc[atom] += -0.5;
                                }
                                if (actAmideCount != 0) {
                                    cyanoInc[atom] += 3.0;
                                }

                                if (nonAring[ri].length < 6) {
                                    cyanoInc[atom] += 0.5;
                                }
                            } else if (nonAring[ri].length < 6) {
                                if (pkaAcidType[atom][7] == 506) {
                                    cyanoInc[atom] += -0.5;
                                } else {
                                    cyanoInc[atom] += -2.5;
                                }
                            }
                            if (pkaAcidType[atom][7] == 50) {
                                setRingInc2(atom);
                            }
                        } else if (pkaAcidType[atom][7] == -1 && !isInRing[atom]) {
                            getAtomDistances(atom, 2);
                            setAlkylEffect(atom);
                        } else if (pkaAcidType[atom][7] == 30 && isInRing[atom]) {
                            setEsterEffect(atom);
                        }
                    }
                } else if (rr == 520) {
                    if (cHtab[atom].length == 4 && (pkaAcidType[atom][7] == 42 || pkaAcidType[atom][7] == 40 || pkaAcidType[atom][7] == 10)) {
                        getDelIsland(atom, 6);
                        if (pkaAcidType[atom][7] == 10) {
                            setTauRCHAraCorrection(atom);
                        } else {
                            setTauCHCorrection(atom);
                            setCHAcidPhenylInc(atom);
                        }
                    }
                } else if (rr == 650) {
                    if (cHtab[atom].length == 4) {
                        if (isDBViniliLike(atom)) {
                            cyanoInc[atom] += -1.5;
                        }
                        setCHAcidCorr4(atom);
                    }
                } else if ((rr == 70 || rr == 71) && st == -1) {
                    setAlphaInc(atom);
                } else if (rr == 120 && st == 3) {
                    // Needs column 11 equal to 1 and four cHtab entries; the -5.5 is a single
                    // fixed term.
                    if (pkaAcidType[atom][11] == 1 && cHtab[atom].length == 4) {
                        if (isTwoCrossAra(atom)) {
                            cyanoInc[atom] += -5.5;
                        }
                    }

                } else if (rr == 120 && st == 18) {
                    // setHeteroNbInc's per-neighbour sum gets a fixed 0.75 on top, so the 8.2
                    // example ends at 8.95.
                    if (pkaAcidType[atom][11] == 1 && cHtab[atom].length == 4) {
                        setHeteroNbInc(atom);
                        cyanoInc[atom] += 0.750;
                    }
                } else if (rr == 120 && st == 1) {
                    if (cHtab[atom].length == 4) {
                        setCycloCHTauInc(atom);
                    }
                } else if (rr == 120 && st == 2) {
                    if (cHtab[atom].length == 4) {
                        setThioamideInc(atom);
                    }
                }
            }
            // keep the two parts of the accumulated increment per atom
            da += cyanoInc[atom] - da - db;
            // After the update above, da equals cyanoInc[atom] minus db, so dab[atom][0] +
            // dab[atom][1] equals cyanoInc[atom] here. Example: cyanoInc starts at 0, a basic
            // branch adds -1.8 and a later branch adds -0.5; then db = -1.8 and da = -0.5.
            dab[atom][0] = da;
            dab[atom][1] = db;
            // da and db are reset so the next atom's split starts from zero.
            da = 0;
            db = 0;
        }
    }

    /**
     * Adds per neighbour: nitrogen with 3 bonds +4.6, nitrogen with 2 bonds +2.6, nitrogen with
     * any other bond count nothing; oxygen +3.6; atomic number 16 or 34 +1.6. Example: one oxygen
     * and one 3-bond nitrogen give 8.2.
     */
    private void setHeteroNbInc(int ai) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 7) {
                    if (getBondCount(nb) == 3) {
                        cyanoInc[ai] += 4.6;
                    } else if (getBondCount(nb) == 2) {
                        cyanoInc[ai] += 2.6;
                    }
                } else if (getAtno(nb) == 8) {
                    cyanoInc[ai] += 3.6;
                } else if (getAtno(nb) == 16 || getAtno(nb) == 34) {
                    cyanoInc[ai] += 1.6;
                }
            }
        }
    }

    private void setCycloCHTauInc(int ai) {
        int ri = pkaAcidType[ai][8];
        // Column 8 holds the ring index, with -1 meaning none. getSmallestRingIndex can also give
        // -1, hence the second check.
        if (ri == -1) {
            return;
        }
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(ai);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = pkaAcidType[ai][0];
        int s = pkaAcidType[ai][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int z = getAliNbxx(ra, -1, false);
            if (z != -1) {
                int t = pg.getCarboxy()[z];
                if (t == 300) {
                    c++;
                }
            }
        }
        // This is a fixed term of -1.7 * 1.6 = -2.72, whatever the count, as long as one ring atom
        // has a neighbour with carboxy code 300.
        if (c != 0) {
            double cc = 1.6;
            cyanoInc[ai] += -1.7 * cc;
        }

    }

    private void setThioamideInc(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return;
        }
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(ai);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = pkaAcidType[ai][0];
        int s = pkaAcidType[ai][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            if (isDBondedExactly(ra)) {
                // actAtom is shared state read right after isDBondedExactly(ra), so nothing may
                // run between the two. Each matching ring atom adds another -1.1.
                if (getAtno(actAtom) ==
                        16 || getAtno(actAtom) ==
                        34 || getAtno(actAtom) ==
                        52) {
                    int t = pg.getCarboxy()[actAtom];
                    if (t == 200 &&
                            (pg.getGroupType()[actAtom] ==
                            11 || pg.getGroupType()[actAtom] ==
                            12)) {
                        cyanoInc[ai] += -1.1;
                    }
                }
            }
        }

    }

    /**
     * Each aromatic carbon neighbour adds -0.8. Each other carbon with carboxy code -1 and four
     * cHtab entries adds -1.0. Two aromatic carbons and one such carbon give -2.6.
     */
    private void setAlphaInc(int ai) {
        int L = cHtab[ai].length;
        double sum = 0;
        int z = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount() && getAtno(nb) == 6) {
                if (isArA(nb)) {
                    sum += -0.8;
                } else if (pg.getCarboxy()[nb] == -1 && cHtab[nb].length ==
                        4) {

                    sum += -1.0;
                }
            }
        }
        cyanoInc[ai] += sum;
    }

    /**
     * True only for a ring of at least 6 atoms with two distinct aromatic neighbours, both in ring
     * ri. The second search excludes the first neighbour found.
     */
    private boolean isTwoCrossAra(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return false;
        }
        int si = getRingSize(ai);
        if (si < 6) {
            return false;
        }
        int a1 = getAraNb(ai, -1, false);
        int a2 = getAraNb(ai, a1, false);
        if (a1 == -1 || a2 == -1) {
            return false;
        }
        if (!isTheSameRing(ri, a1)) {
            return false;
        }
        if (!isTheSameRing(ri, a2)) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isTwoCrossAra, with the same ring size and neighbour rules.
     */
    private boolean getSJC_CrossAra(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return false;
        }
        int si = getRingSize(ai);
        if (si < 6) {
            return false;
        }
        int a1 = getAraNb(ai, -1, false);
        int a2 = getAraNb(ai, a1, false);
        if (a1 == -1 || a2 == -1) {
            return false;
        }

        if (!isTheSameRing(ri, a1)) {
            return false;
        }
        if (!isTheSameRing(ri, a2)) {
            return false;
        }
        return true;
    }

    /**
     * Subtracts 1.2 per count from getHeteroCount, so a count of 2 gives -2.4.
     */
    private void setAraSHCorr(int atom, int ara_alpha) {
        int x = getHeteroCount(ara_alpha);
        cyanoInc[atom] += -x * 1.2;
    }

    /**
     * Returns column k of dab as a new array. Column 0 is the part of cyanoInc not added by the
     * basic branches, and column 1 is the part that was, as split in setHBondTable. dab needs at
     * least cyanoInc.length rows.
     */
    public double[] getSpecificSumInc(int k) {
        int L = cyanoInc.length;
        double[] s = new double[L];
        for (int i = 0; i < L; i++) {
            s[i] = dab[i][k];
        }
        return s;
    }

    public double getSpecificSumInc(int ai, int k) {
        double s = dab[ai][k];
        return s;
    }

    /**
     * Adds to the stored part rather than replacing it; ai == -1 is ignored.
     */
    private void setSpecificSumInc(int ai, int k, double s) {
        if (ai == -1) {
            return;
        }
        dab[ai][k] += s;
    }

    /**
     * Every sphere atom at distance 4 or 6 with carboxy code 100 or 1300 and an aromatic neighbour
     * adds -0.8, so the term grows with the number of matches.
     */
    private void addBenzolRingSubInc(int atom) {
        getAza(atom);
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if ((d == 4 || d == 6) && (zz == 100 || zz == 1300)) {
                int x = getAraNb(a, -1, false, false);
                if (x != -1) {
                    cyanoInc[atom] += -0.8;
                }
            }
        }
    }

    /**
     * Adds -1.8 for each atom at distance 3 with carboxy code 950.
     */
    private void setAliNHCOEffect(int ai) {
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if (d == 3 && zz == 950) {
                cyanoInc[ai] += -1.8;
            }
        }
    }

    /**
     * The +2.5 needs both a non-ring neighbour with carboxy code 2 and a ring neighbour with code
     * 1. Further matches add nothing more.
     */
    private void setEsterEffect(int ai) {
        int L = cHtab[ai].length;
        int z = 0;
        int c1 = 0;
        int c2 = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 2 && !isInRing[nb]) {
                    c1 = 1;
                } else if (pg.getCarboxy()[nb] == 1 && isInRing[nb]) {
                    c2 = 1;
                }
            }
        }
        if (c1 == 1 && c2 == 1) {
            cyanoInc[ai] += 2.5;
        }
    }

    /**
     * Non-ring distance-2 atoms of group type 2905 add +1.0 for the first and +1.5 for each later
     * one, so two give +2.5. A further +1.0 comes once at least three distance-2 carbons have
     * group type -1 and four cHtab entries.
     */
    private void setAlkylEffect(int ai) {
        int s = 0;
        int c = 0;
        int v = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getGroupType()[a];
            if (d == 2) {
                if (zz == 2905) {
                    if (!isInRing[a]) {
                        if (s == 0) {
                            cyanoInc[ai] += +1.0;
                        } else {
                            cyanoInc[ai] += +1.5;
                        }
                        s++;
                    }
                } else if (zz == -1 &&
                        getAtno(a) == 6) {
                    int L = cHtab[a].length;
                    if (L == 4) {
                        c++;
                    }
                }
            }
        }
        if (c >= 3) {
            cyanoInc[ai] += +1.0;
        }
    }

    /**
     * Counts neighbours that are double bonded or aromatic, each once, and is true only when there
     * are exactly three. Entries at or above mol.getAtomCount() are skipped. The three act
     * counters are reset on every call and count only double-bonded neighbours.
     */
    private boolean is3sp2Nb(int atom) { //also counts aromatic neighbours
        int L = cHtab[atom].length;
        int z = 0;
        actAraCount = 0;
        actOxymCount = 0;
        actAmideCount = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (isDBonded(nb)) {
                    z++;
                    if (isArA(nb)) {
                        actAraCount++;
                    }
                    int zz = pg.getCarboxy()[nb];
                    if (zz == 1830) {
                        actOxymCount++;
                    } else if (zz == 200) {
                        actAmideCount++;
                    }
                } else if (isArA(nb)) {
                    z++;
                }
            }
        }
        if (z == 3) {
            return true;
        }
        return false;
    }

    private void setPyrrolizidineEffect(int atom) {
        int ri_s = pkaBasicType[atom][8];
        int ri_L = pkaBasicType[atom][11];
        boolean f = false;
        if (pkaBasicType[atom][9] == 100) {
            f = true;
        }
        // Needs two distinct ring indices in columns 8 and 11. Most terms below count only when
        // the atom, or dd[a], lies in ring ri_L.
        if (ri_L == -1 || ri_s == -1) {
            return;
        }
        if (ri_s == ri_L) {
            return;
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if (d == 3) {
                if (zz == 200) {
                    if (isTheSameRing(ri_L, a)) {
                        cyanoInc[atom] += -1.25;
                    } else {
                        cyanoInc[atom] += -0.45;
                    }
                } else if (zz == -1) {
                } else if (zz == 900) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.4;
                    }
                } else if (getAtno(a) == 8) {
                    if (!isDBonded(a)) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += -0.5;
                        }
                    } else if (zz == 1) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += +0.7;
                        }
                    }
                } else if (zz == 1400) {
                    int u = pg.getCarboxy()[dd[a]];

                    if (u != 2100 && u != 2000) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += -0.8;
                        }
                    }
                }
            } else if (d == 4) {
                if (zz == 2000 || zz == 2100) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.5;
                    }
                } else if (zz == 900) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.2;
                    }
                } else if (getAtno(a) == 8 && !isDBonded(a)) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.2;
                    }
                }
            } else if (d == 2) {
                if (zz == 2100) {
                    if (isTheSameRing(ri_L, a)) {
                        cyanoInc[atom] += +0.1;
                    }
                } else if (isArA(a)) {
                } else if (isInRing[a] && !isTheSameRing(ri_L, a)) {
                    // The -1.0 for a ring atom outside ri_L is dropped when column 9 holds 100.
                    if (!f) {
                        cyanoInc[atom] += -1.0;
                    }
                }
            } else if (d == 1) {
                if (getAraNb(a, -1, false) != -1) {
                    if (isTheSameRing(ri_L, a)) {
                        if (isLeftRightCrossRing(a)) {
                            cyanoInc[atom] += -1.7;
                            // actAtom is read right after isLeftRightCrossRing(a), and actEwdValue
                            // right after calcAraRingEWDStrength. The term adds 0.15 per unit, so
                            // a value of 4 turns -1.7 into -1.1.
                            int rIndex = charge.getRings().findSmallestAraRing(actAtom);
                            calcAraRingEWDStrength(rIndex, true);
                            cyanoInc[atom] += +actEwdValue * 0.15;
                        }
                    }
                }
            }
        }
    }

}
