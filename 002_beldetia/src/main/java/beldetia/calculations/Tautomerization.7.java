package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Donors and Acceptors hold atom indices. Every method here that rebuilds one of them sets dCount
 * or aCount to the new length. In cHtab, entries at or above atomCount stand for hydrogens and are
 * skipped wherever only heavy atoms are meant.
 */
public final class Tautomerization {
    Molecule oMol;
    MolAtom[] atomArray;
    private Charge charge;
    private PolarGroups polarGroups;
    private RingAnalyzer rings;
    int[][] cHtab;
    int[] Acceptors;
    int[] Donors;
    int dCount;
    int aCount;
    int atomCount;
    int[][] di;
    int[] delocAble;
    int[] initCharge;
    int[] initHCount;
    int[] initLPCount;
    int[] initRCount;
    int[] protonC;
    int[] IslandIndex;
    boolean canTaur;
    int actRInd;
    boolean excludeChiralCenters = false;
    boolean genericCalc;
    boolean protectedCarbon = false;
    boolean stdCanonic = false;
    int actAtomIndx;
    int actJC;
    int actjcindx;
    int actRing;
    boolean ratTau = false;
    int[] vv;
    int actCCount;

    private void excludeRNO() {
        int[] ta = new int[this.aCount];
        for (int i = 0; i < this.aCount; i++) {
            int a = this.Acceptors[i];
            if (this.protonC[a] == 7 && this.initCharge[a] == 0 && this.cHtab[a].length == 4) {
                int type = this.polarGroups.carboxy[a];
                if (type == 1200) {
                    for (int k = 0; k < this.cHtab[a].length; k++) {
                        int nb = this.cHtab[a][k];
                        // Only heavy neighbors are checked. The nitrogen and every neighbor
                        // double-bonded to it are marked in ta and dropped together.
                        if (nb < this.atomCount && getBond(nb, a).getType() == 2) {
                            ta[i] = -1;
                            ta[getAcceptorIndex(nb)] = -1;
                        }
                    }
                }
            }
        }
        // The count runs over ta, not over marks, so an acceptor that is marked twice is removed
        // once.
        int c = 0;
        for (int i = 0; i < this.aCount; i++) {
            if (ta[i] == -1) {
                c++;
            }
        }
        int[] r = new int[this.aCount - c];
        int j = 0;
        for (int i = 0; i < this.aCount; i++) {
            if (ta[i] != -1) {
                r[j] = this.Acceptors[i];
                j++;
            }
        }
        this.aCount -= c;
        this.Acceptors = new int[this.aCount];
        for (int i = 0; i < this.aCount; i++) {
            this.Acceptors[i] = r[i];
        }
    }

    private void extendDonAccCount() {
        int[] td = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (this.initRCount[i] != 0) {
                td[j] = i;
                j++;
            } else if (isDonor(i)) {
                td[j] = i;
                j++;
            }
        }
        this.dCount = j;
        this.Donors = new int[this.dCount];
        for (int i = 0; i < this.dCount; i++) {
            this.Donors[i] = td[i];
        }
        int[] ta = new int[this.atomCount];
        j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (this.initRCount[i] != 0) {
                // An atom with a nonzero initRCount becomes an acceptor only when isDonor does not
                // report it, which keeps it out of both lists through this branch.
                if (isAcceptor(i) && !isDonor(i)) {
                    ta[j] = i;
                    j++;
                }
            } else if (isAcceptor(i)) {
                ta[j] = i;
                j++;
            }
        }
        this.aCount = j;
        this.Acceptors = new int[this.aCount];
        for (int i = 0; i < this.aCount; i++) {
            this.Acceptors[i] = ta[i];
        }
    }

    private void extendLPDonors() {
        int[] td = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (isDonor(i)) {
                td[j] = i;
                j++;
            } else if (this.initLPCount[i] != 0 && !isAcceptor(i) && this.polarGroups.carboxy[i] != 1400) {
                td[j] = i;
                j++;
            }
        }
        this.dCount = j;
        this.Donors = new int[this.dCount];
        for (int i = 0; i < this.dCount; i++) {
            this.Donors[i] = td[i];
        }
    }

    private void extendIonicDonors() {
        int[] td = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (isDonor(i)) {
                td[j] = i;
                j++;
            } else if (this.initHCount[i] != 0) {
                if (!isAcceptor(i)) {
                    if (this.polarGroups.carboxy[i] == 1990 && this.polarGroups.getChargeState()[i] == 900) {
                        this.delocAble[i] = 1;
                        td[j] = i;
                        j++;
                    } else if (this.protonC[i] == 7 && this.polarGroups.getChargeState()[i] == 900 && !isDoubleBondedAtom(i)) {
                        this.delocAble[i] = 1;
                        td[j] = i;
                        j++;
                    }
                }
            } else if (!isAcceptor(i) && this.polarGroups.carboxy[i] == 900 && this.polarGroups.getChargeState()[i] == 1000) {
                this.delocAble[i] = 1;
                td[j] = i;
                j++;
            }
        }
        this.dCount = j;
        this.Donors = new int[this.dCount];
        for (int i = 0; i < this.dCount; i++) {
            this.Donors[i] = td[i];
        }
    }

    private void addHyperConjugateCarbon() {
        int[] td = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (!isDonor(i) && isToluolLike(i)) {
                td[j] = i;
                j++;
            }
        }
        // New carbons are appended after the existing donors, so the earlier donor order is kept.
        int[] dd = new int[this.dCount + j];
        for (int i = 0; i < this.dCount; i++) {
            dd[i] = this.Donors[i];
        }
        this.Donors = new int[this.dCount + j];
        for (int i = 0; i < this.dCount; i++) {
            this.Donors[i] = dd[i];
        }
        for (int i = this.dCount; i < this.dCount + j; i++) {
            this.Donors[i] = td[i - this.dCount];
        }
        this.dCount += j;
    }

    private void excludeDualAccDonAtoms() {
        int[] y = new int[this.aCount];
        for (int i = 0; i < this.aCount; i++) {
            y[i] = this.Acceptors[i];
        }
        int c = 0;
        for (int i = 0; i < this.dCount; i++) {
            // A negatively charged atom that is both donor and acceptor is removed from Acceptors
            // and stays a donor.
            if (isAcceptor(this.Donors[i]) && this.atomArray[this.Donors[i]].getCharge() < 0) {
                y[getAcceptorIndex(this.Donors[i])] = -1;
                c++;
            }
        }
        if (c != 0) {
            this.aCount -= c;
            this.Acceptors = new int[this.aCount];
            int k = 0;
            // aCount + c is the acceptor count before the removal, which is the length of y.
            for (int i = 0; i < this.aCount + c; i++) {
                if (y[i] != -1) {
                    this.Acceptors[k] = y[i];
                    k++;
                }
            }
        }
    }

    private void extendHeteroAcceptors() {
        int[] ta = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            // This adds only hetero atoms without initial hydrogens that are not aromatic, are
            // double-bonded and are in neither list.
            if (this.initHCount[i] == 0 && this.protonC[i] != 6 && !isArA(i)) {
                boolean a = isAcceptor(i);
                boolean d = isDonor(i);
                if (!a && !d && isDoubleBondedAtom(i)) {
                    ta[j] = i;
                    j++;
                }
            }
        }
        if (j != 0) {
            int[] ac = new int[this.aCount];
            for (int i = 0; i < this.aCount; i++) {
                ac[i] = this.Acceptors[i];
            }
            this.Acceptors = new int[this.aCount + j];
            for (int i = 0; i < this.aCount; i++) {
                this.Acceptors[i] = ac[i];
            }
            for (int i = this.aCount; i < this.aCount + j; i++) {
                this.Acceptors[i] = ta[i - this.aCount];
            }
            this.aCount += j;
        }
    }

    /**
     * The atom must be a non-aromatic carbon with four cHtab entries, at least one hydrogen and at
     * least one aromatic heavy neighbor. For example, the methyl carbon of toluene has three
     * hydrogens and one aromatic neighbor, so it qualifies.
     */
    private boolean isToluolLike(int ai) {
        int h = 0;
        int a = 0;
        if (isArA(ai)) {
            return false;
        }
        if (this.protonC[ai] != 6) {
            return false;
        }
        if (this.cHtab[ai].length != 4) {
            return false;
        }
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < this.atomCount) {
                if (isArA(nb)) {
                    a++;
                }
            } else {
                h++;
            }
        }
        if (h <= 0 || a <= 0) {
            return false;
        }
        return true;
    }

    private void reduceHDonors() {
        int[] td = new int[this.atomCount];
        int j = 0;
        for (int i = 0; i < this.atomCount; i++) {
            if (isDonor(i)) {
                // Carbon and silicon donors with four cHtab entries are dropped. All other donors
                // stay in their original order.
                if (this.protonC[i] != 6 && this.protonC[i] != 14) {
                    td[j] = i;
                    j++;
                } else if (this.cHtab[i].length != 4) {
                    td[j] = i;
                    j++;
                }
            }
        }
        this.dCount = j;
        this.Donors = new int[this.dCount];
        for (int i = 0; i < this.dCount; i++) {
            this.Donors[i] = td[i];
        }
    }

    /**
     * With limit false, the size and hetero-count checks are skipped. The group type exclusions
     * and the outside hetero neighbor check always apply.
     */
    private boolean getGroupHeteroCount(int gi, int maxSize, int maxHCount, int ai, boolean limit) {
        int zz = this.polarGroups.groupType[ai];
        if (zz == 1700 && !this.stdCanonic) {
            return false;
        }
        if (zz == 3670 || zz == 3680) {
            return false;
        }
        int L = this.polarGroups.groups[gi].length;
        if (L != maxSize && limit) {
            return false;
        }
        int c = 0;
        for (int i = 0; i < L; i++) {
            int a = this.polarGroups.groups[gi][i];
            if (this.protonC[a] != 6) {
                c++;
            }
        }
        if (c != maxHCount && limit) {
            return false;
        }
        // Any non-carbon heavy neighbor outside group gi rejects the whole group.
        for (int i = 0; i < L; i++) {
            int a = this.polarGroups.groups[gi][i];
            if (isHeteroNbExist(a, gi)) {
                return false;
            }
        }
        return true;
    }

    private boolean isHeteroNbExist(int a, int gi) {
        for (int i = 0; i < this.cHtab[a].length; i++) {
            int nb = this.cHtab[a][i];
            if (nb < this.atomCount && this.polarGroups.groupIndex[nb] != gi && this.protonC[nb] != 6) {
                return true;
            }
        }
        return false;
    }

    private boolean isAraEster(int ai) {
        int gi = this.polarGroups.groupIndex[ai];
        int L = this.polarGroups.groups[gi].length;
        for (int i = 0; i < L; i++) {
            int ga = this.polarGroups.groups[gi][i];
            if (isArA(ga)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInstableRing(int ai) {
        int gi = this.polarGroups.groupIndex[ai];
        int L = this.polarGroups.groups[gi].length;
        // actRing is left at -1 or at the last nonzero ring info code seen before returning, not
        // at a ring index.
        this.actRing = -1;
        for (int i = 0; i < L; i++) {
            int ra = this.polarGroups.groups[gi][i];
            if (this.rings.isInRing()[ra]) {
                int ri = this.charge.getSmallestRingIndex(ra);
                int info = this.charge.isSemiAromaticRing(ri);
                if (info == 4 || info == 8) {
                    return true;
                }
                if (info == 300) {
                    return true;
                }
                if (info != 0) {
                    this.actRing = info;
                    if (info == 400 && this.protonC[ra] == 6 && getRSize(ri) == 6) {
                        int r_i = this.charge.getLargestRingIndex(ra);
                        if (r_i != ri && isAraBondIncluded(ri)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the six-membered carbon case with info 400 is tested here, and actRing is not touched.
     */
    private boolean isInstableRing2(int ai) {
        int gi = this.polarGroups.groupIndex[ai];
        int L = this.polarGroups.groups[gi].length;
        for (int i = 0; i < L; i++) {
            int ra = this.polarGroups.groups[gi][i];
            if (this.rings.isInRing()[ra]) {
                int ri = this.charge.getSmallestRingIndex(ra);
                int info = this.charge.isSemiAromaticRing(ri);
                if (info == 400 && this.protonC[ra] == 6 && getRSize(ri) == 6) {
                    int r_i = this.charge.getLargestRingIndex(ra);
                    if (r_i != ri && isAraBondIncluded(ri)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isInsJumperRing(int ai, int rindx) {
        // -1 means no ring, so the result is false. The ai argument is not read.
        if (rindx == -1) {
            return false;
        }
        int info = this.charge.isSemiAromaticRing(rindx);
        if (info == 4 || info == 8) {
            return true;
        }
        if (info == 300) {
            return true;
        }
        return false;
    }

    private boolean isPreSulfImide(int ai) {
        if (this.polarGroups.groupProperty[ai] == 9700) {
            return true;
        }
        return false;
    }

    private int getHeteroCount(int ri) {
        int c = 0;
        for (int i = 0; i < this.charge.nonAring[ri].length; i++) {
            int ra = this.charge.nonAring[ri][i];
            if (this.protonC[ra] != 6) {
                c++;
            }
        }
        return c;
    }

    /**
     * vv gets one slot per non-aromatic ring, and -1 marks a ring without a jumper carbon.
     */
    private void initJUmperC() {
        int L = this.charge.nonAring.length;
        this.vv = new int[L];
        for (int i = 0; i < L; i++) {
            this.vv[i] = -1;
        }
    }

    // Deprotonates one sp3 carbon per non-aromatic ring when the ring's pi count allows it,
    // and records that carbon in vv; rings with more than one candidate are reverted.
    private int setJumperCarbon() {
        int L = this.charge.nonAring.length;
        this.vv = new int[L];
        for (int i = 0; i < L; i++) {
            this.vv[i] = -1;
        }
        boolean ionizationOccurred = false;
        for (int i = 0; i < L; i++) {
            int LL = this.charge.nonAring[i].length;
            if (LL >= 5) {
                boolean next = false;
                int jj = 0;
                int v = 0;
                // Scanning stops at the first reject. A rejected pi count, a four-coordinate
                // carbon without implicit H, or a second four-coordinate carbon after one was
                // ionized all set next.
                for (int j = 0; j < LL && !next; j++) {
                    int ra = this.charge.nonAring[i][j];
                    MolAtom a = this.oMol.getAtom(ra);
                    int bc = a.getBondCount() + a.getImplicitHcount();
                    if (a.getAtno() == 6 && bc == 4) {
                        int y = a.getImplicitHcount();
                        if (y != 0 && jj == 0) {
                            int r = getPieCount(i, true);
                            if (r % 4 == 0 && !isProtected(ra)) {
                                // The ring must also be pi-poor for its size: (r + 2) / LL may not
                                // exceed 1.25. For a five-membered ring with r = 4 this is 6 / 5 =
                                // 1.2, so it ionizes; with r = 8 it is 10 / 5 = 2.0 and is
                                // skipped; an eight-membered ring with r = 8 gives exactly 1.25
                                // and still passes.
                                double check = (double) (r + 2) / LL;
                                if (check <= 1.25) {
                                    a.setImplicitHcount(y - 1);
                                    a.setCharge(-1);
                                    v = ra;
                                    jj++;
                                }
                            } else {
                                next = true;
                            }
                        } else {
                            next = true;
                        }
                    }
                }
                if (!next && jj == 1) {
                    this.vv[i] = v;
                    ionizationOccurred = true;
                } else if (next && jj == 1) {
                    MolAtom a = this.oMol.getAtom(v);
                    int y = a.getImplicitHcount();
                    a.setImplicitHcount(y + 1);
                    a.setCharge(0);
                    this.vv[i] = -1;
                }
            }
        }
        // Aromatize and reset the rings only after all rings are processed. The charged carbons
        // change ring perception, so the ring data in charge and rings has to be reloaded before
        // any later lookup.
        if (ionizationOccurred) {
            this.oMol.aromatize(2);
            this.charge.resetRings();
            this.rings = this.charge.getRings();
        }
        // The return value is always -1; the result is left in vv and in the molecule.
        return -1;
    }

    /**
     * As a side effect, actjcindx is set to the vv slot of ai, or to -1 when ai is not a jumper
     * carbon.
     */
    private boolean isJumperCarbon(int ai) {
        this.actjcindx = -1;
        if (this.vv != null) {
            for (int i = 0; i < this.vv.length; i++) {
                if (this.vv[i] == ai) {
                    this.actjcindx = i;
                    return true;
                }
            }
        }
        return false;
    }

    private int getJCIndx(int ai) {
        if (this.vv != null) {
            for (int i = 0; i < this.vv.length; i++) {
                if (this.vv[i] == ai) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isChgJumperCarbon(int ai) {
        if (isArA(ai) && getCharge(ai) == -1 && this.cHtab[ai].length == 3) {
            return true;
        }
        return false;
    }

    /**
     * actJC is set to the first heavy neighbor other than ref that is a jumper carbon. Each
     * isJumperCarbon call also overwrites actjcindx.
     */
    private boolean isJumperCarbonNbExist(int ai, int ref) {
        int L = this.cHtab[ai].length;
        int ac = this.oMol.getAtomCount();
        this.actJC = -1;
        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < ac && nb != ref && isJumperCarbon(nb)) {
                this.actJC = nb;
                return true;
            }
        }
        return false;
    }

    private boolean isCommonBetaJCExit(int ara3, int ref) {
        // The && short-circuit makes sure actJC is a real atom index, not -1, before di is indexed
        // with it.
        if (isJumperCarbonNbExist(ara3, ref) && this.di[this.actJC][1] == 2) {
            return true;
        }
        return false;
    }

    private boolean isCommonBetaJCExit2(int ara3, int ara1) {
        if (isJumperCarbonNbExist(ara1, -1) && this.di[this.actJC][1] == 2) {
            int p = this.actJC;
            // p keeps the jumper carbon found next to ara1, because the second
            // isJumperCarbonNbExist call overwrites actJC. This is true only when both searches
            // reach the same carbon. actAtomIndx is read only after isDBondedExactly(ara3) has
            // returned true.
            if (isDBondedExactly(ara3) && isJumperCarbonNbExist(this.actAtomIndx, -1) && p == this.actJC) {
                return true;
            }
        }
        return false;
    }

    private boolean isJumperCarbon0(int ai) {
        if (this.protonC[ai] == 6 && isArA(ai) && isHExist(ai) && this.charge.cHtab[ai].length == 3) {
            return true;
        }
        return false;
    }

    /**
     * Nothing happens unless genericCalc is set, the atom is in island 0 and it is recorded in vv.
     */
    private void setFalseAraJumperCarbon(int jc) {
        if (!this.genericCalc) {
            return;
        }
        if (this.IslandIndex[jc] != 0) {
            return;
        }
        if (!isJumperCarbon(jc)) {
            return;
        }
        MolAtom a = this.oMol.getAtom(jc);
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond mb = a.getBond(i);
            // Bonds of type 4 on the jumper carbon are set to type 1.
            if (mb.getType() == 4) {
                mb.setType(1);
            }
        }
    }

    private void setJumperCarbon2() {
        int L = this.charge.nonAring.length;
        int[] v = new int[this.atomCount];
        boolean ionizationOccurred = false;
        for (int i = 0; i < L; i++) {
            int LL = this.charge.nonAring[i].length;
            int[] s = new int[LL];
            if (LL >= 5) {
                int c = 0;
                int ec = 0;
                int d = 0;
                for (int j = 0; j < LL; j++) {
                    int ra = this.charge.nonAring[i][j];
                    if (this.delocAble[ra] == 1) {
                        c++;
                    } else if (this.protonC[ra] == 6 && !isProtected(ra)) {
                        s[d] = ra;
                        d++;
                    }
                }
                // y counts the ring atoms that are not delocAble. The pi count is taken only when
                // every such atom is one of the unprotected carbons collected in s.
                int y = LL - c;
                if (d == 1) {
                    if (y == 1) {
                        ec = getPieCount(i, false);
                    }
                } else if (d == 2 && y == 2) {
                    ec = getPieCount(i, false);
                }
                // One candidate carbon needs a pi count that is a positive multiple of 4. For
                // example, a five-membered ring with four delocAble atoms, one carbon and ec = 4
                // charges that carbon to -1.
                if (d == 1 && ec >= 4 && ec % 4 == 0) {
                    v[s[0]] = 1;
                    MolAtom a = this.oMol.getAtom(s[0]);
                    int hc = a.getImplicitHcount();
                    a.setImplicitHcount(hc);
                    a.setCharge(-1);
                    ionizationOccurred = true;
                }
                // Two candidate carbons need a pi count that is a positive multiple of 6, and then
                // both are charged.
                if (d == 2 && ec >= 6 && ec % 6 == 0) {
                    v[s[0]] = 1;
                    MolAtom a = this.oMol.getAtom(s[0]);
                    int hc = a.getImplicitHcount();
                    a.setImplicitHcount(hc);
                    a.setCharge(-1);
                    v[s[1]] = 1;
                    a = this.oMol.getAtom(s[1]);
                    hc = a.getImplicitHcount();
                    a.setImplicitHcount(hc);
                    a.setCharge(-1);
                    ionizationOccurred = true;
                }
            }
        }
        if (ionizationOccurred) {
            this.oMol.aromatize(2);
            this.charge.resetRings();
        }
    }

    /**
     * vv must already be filled by initJUmperC or setJumperCarbon. Ionized carbons that are not
     * yet donors are appended after the existing donors.
     */
    private void setSemiIonizedGenericAraAsDonor() {
        int[] td = new int[this.vv.length];
        int j = 0;
        for (int i = 0; i < this.vv.length; i++) {
            if (this.vv[i] != -1 && !isDonor(this.vv[i])) {
                td[j] = this.vv[i];
                j++;
            }
        }
        if (j != 0) {
            // The count is taken from Donors.length, so dCount follows the actual array length.
            this.dCount = this.Donors.length + j;
            int[] d = new int[this.Donors.length];
            for (int i = 0; i < this.Donors.length; i++) {
                d[i] = this.Donors[i];
            }
            this.Donors = new int[this.dCount];
            for (int i = 0; i < d.length; i++) {
                this.Donors[i] = d[i];
            }
            for (int i = 0; i < j; i++) {
                this.Donors[i + d.length] = td[i];
            }
        }
    }

    /**
     * A nonzero input parity protects the atom only while excludeChiralCenters is set.
     */
    private boolean isProtected(int ai) {
        if (!this.excludeChiralCenters) {
            return false;
        }
        int par = getInputLocalParity(ai);
        if (par != 0) {
            return true;
        }
        return false;
    }

    /**
     * As a side effect, actRInd is set to the ring and actCCount is reset to 0.
     */
    private int getPieCount(int rIndx, boolean restrict) {
        int k = 0;
        int pie = 0;
        int sum = 0;
        this.actRInd = rIndx;
        this.actCCount = 0;
        int L = this.charge.nonAring[rIndx].length;
        for (int i = 0; i < this.charge.nonAring[rIndx].length; i++) {
            int ra = this.charge.nonAring[rIndx][i];
            MolAtom a = this.oMol.getAtom(ra);
            int chg = a.getCharge();
            int bc = a.getBondCount() + a.getImplicitHcount();
            int pc = a.getAtno();
            // k counts ring atoms that are not carbon or whose carboxy type is set. It is used
            // only for the restrict case below.
            if (pc != 6 || this.charge.pg.carboxy[ra] != -1) {
                k++;
            }
            pie = getNonAraPieCount(ra, chg, bc, -1, -1, pc);
            // Negative per-atom contributions are ignored, so they do not lower the sum.
            if (pie > 0) {
                sum += pie;
            }
        }
        // With restrict set, a ring with no heteroatom and no carboxy-typed carbon returns 1
        // unless it has five members. Since 1 is never a multiple of 4, setJumperCarbon always
        // rejects such rings.
        if (k == 0 && restrict && L != 5) {
            return 1;
        }
        return sum;
    }

    /**
     * This undoes the ionization recorded in vv, so it must run while vv still holds the ionized
     * carbons.
     */
    private void chgBack() {
        for (int i = 0; i < this.vv.length; i++) {
            if (this.vv[i] != -1) {
                MolAtom a = this.oMol.getAtom(this.vv[i]);
                // The hydrogen is given back only if the carbon has no bond counted by
                // isAnyBonded. The charge is reset to 0 either way.
                if (!isAnyBonded(this.vv[i])) {
                    int y = a.getImplicitHcount();
                    a.setImplicitHcount(y + 1);
                }
                a.setCharge(0);
            }
        }
    }

    /**
     * This checks every heavy neighbor of the ring's atoms, including neighbors that are in the
     * ring, against the given groupProperty.
     */
    private boolean isTypeOfAraRingSub(int ri, int type) {
        for (int k = 0; k < this.charge.aAtoms[ri].length; k++) {
            int ra = this.charge.aAtoms[ri][k];
            for (int j = 0; j < this.cHtab[ra].length; j++) {
                if (this.cHtab[ra][j] < this.atomCount) {
                    int prop = this.polarGroups.groupProperty[this.cHtab[ra][j]];
                    if (prop == type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int getAraNb(int ai) {
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < this.atomCount && isArA(nb)) {
                return nb;
            }
        }
        return -1;
    }

    /**
     * The 950 substituent is looked for on the largest ring of an aromatic neighbor, or one step
     * further through a neighbor with property 3800.
     */
    private boolean isPhenolicOHExist(int ai) {
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < this.atomCount) {
                if (isArA(nb)) {
                    int ri = this.charge.getLargestRing(nb);
                    if (isTypeOfAraRingSub(ri, 950)) {
                        return true;
                    }
                } else if (this.polarGroups.groupProperty[nb] == 3800) {
                    int nnb = getAraNb(nb);
                    if (nnb != -1) {
                        int ri = this.charge.getLargestRing(nnb);
                        if (isTypeOfAraRingSub(ri, 950)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isAraDiazaExist(int ai) {
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < this.atomCount && isArA(nb)) {
                int ri = this.charge.getLargestRing(nb);
                if (isTypeOfAraRingSub(ri, 3800)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isProtectedCarbon(int ai) {
        // && binds tighter than ||, so protectedCarbon alone is enough, while canTaur needs ratTau
        // as well.
        if (this.canTaur && this.ratTau || this.protectedCarbon) {
            int pc = this.protonC[ai];
            if (pc == 6 && this.cHtab[ai].length == 4 && getAraNb(ai, -1) != -1) {
                return true;
            }
        }
        return false;
    }
}
