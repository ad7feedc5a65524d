package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Adds pKa corrections into cyanoInc at the index of the atom passed in. Every method here adds
 * with += and none resets it, so running a correction twice for the same atom counts it twice.
 * Only the first sphereSize entries of sphere are visited.
 */
class IntrinsicIonization {

    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    private int[] hbondType = null;
    private int[] hbondCounterAtom = null;
    protected int[] dist = null;
    private int[] dd = null;
    protected int sphereSize;
    int actRindx;
    Charge charge;
    Molecule mol;
    double[] Qsum;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    boolean[] isInRing;
    int[][] nonAring; // non aromatic ring atom lists
    private int[] hconj;
    public double[] cyanoInc;

    private void setHaloCorrection(int atom, int type) {
        int haloCount = 0;// for halogen correction
        int b = pkaAcidType[atom][4];
        int ri = pkaAcidType[atom][10];

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            boolean w = false;

            if (pg.getCarboxy()[a] == 200 && isTheSameRing(ri, a) && dist[a] == 3) {
                cyanoInc[atom] += -0.5;
            }

            if (pg.getCarboxy()[a] == 1000 && isTheSameRing(ri, a) && getAtno(a) == 16) {
                if (dist[a] == 3) {
                    cyanoInc[atom] += -0.5;
                } else if (dist[a] == 4) {
                    cyanoInc[atom] += -0.5;
                }
            }

            if (pg.getCarboxy()[a] == 400) {
                int atno = getAtno(a);

                if (atno == 6) {
                    if (dist[a] < 9) {

                        if (b != -1 && isInRing[b]) {
                            w = true;
                        }

                        if (getAraNb(a, -1, false) == -1) {
                            // Quadratic in distance, e.g. d=3 gives -0.757, d=4 gives -1.128 and
                            // d=8 gives -0.327. When w is set it is further divided by d, so d=3
                            // becomes about -0.252.
                            double s = ((0.1143 * dist[a] * dist[a]) - (1.1714 * dist[a]) + 1.7286);

                            if (w) {
                                s = s / dist[a];
                            }

                            cyanoInc[atom] += s;
                        }
                    } else {
                        cyanoInc[atom] += -0.1;
                    }
                }
            }

            if (dist[a] >= 3) {
                int atno = getAtno(a);

                if (atno == 9 || atno == 17) {
                    int x = getAliNb(a, -1);
                    int t;

                    if (x != -1) {
                        t = pg.getCarboxy()[x];
                    } else {
                        t = -1;
                        x = getAraNb(a, -1, false);

                        if (x != -1) {
                            if (atno == 9) {
                                if (type == 8) {
                                    // aromatic fluorine
                                    cyanoInc[atom] += 1.0;
                                    // This skips only the haloCount step; the carboxy-based
                                    // increments above have already been applied for this atom.
                                    continue;
                                }
                            }
                        }
                    }

                    // A halogen with no aliphatic neighbour has t = -1, so it is counted unless
                    // the aromatic-fluorine branch took it.
                    if (t != 2000 && t != 2100) {
                        haloCount++;
                    } else if (hbondType[atom] == 600 && dist[a] > 3) {
                        cyanoInc[atom] += 0.3333333333333333;
                    }
                } else if (atno == 35 || atno == 53) {
                    if (dist[a] == 3) {
                        if (atno == 35) {
                            cyanoInc[atom] += -1.2;
                        } else {
                            cyanoInc[atom] += -1.9;
                        }
                    } else {
                        // Falls off as 1/d, e.g. d=4 gives -0.5 and d=5 gives -0.4.
                        cyanoInc[atom] += -2.0 / dist[a];
                    }
                }
            }
        }

        // Applied only for two or more counted halogens: n=2 adds 0.7 and n=3 adds 0.9.
        if (haloCount > 1) {
            cyanoInc[atom] += (-0.05 * haloCount * haloCount) + (0.45 * haloCount);
        }
    }

    private void setPolCorrection(int atom) {
        int haloCount = 0;// for halogen correction
        int b = pkaAcidType[atom][4];
        int t = pkaAcidType[atom][0];

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];

            if (pg.getCarboxy()[a] == 400) {
                getAtno(a);
            }

            if (dist[a] > 3) {
                int atno = getAtno(a);

                if (atno == 16 || atno == 7 || atno == 15) {
                    if (isArA(a) && dist[a] == 5) {
                        if (pg.getCarboxy()[a] == 2150) {
                            cyanoInc[atom] += 0.0;
                        } else if (pg.getCarboxy()[a] == 500) {
                            cyanoInc[atom] += 0.4;
                        }
                    } else if (isArA(a) && dist[a] == 4) {
                        if (pg.getCarboxy()[a] == 2150 && dd[dd[a]] == b) {
                            cyanoInc[atom] += -1.2;
                        }
                    } else if (getAraNb(a, -1, false) != -1 && dist[a] == 6) {
                        if (pg.getCarboxy()[a] == 1300) {
                            cyanoInc[atom] += 0.4;
                        }
                    }

                    if (getXCount(a) > 1) {
                        if (pg.getCarboxy()[a] == 800) {
                            if (isArA(dd[dd[a]])) {
                                cyanoInc[atom] += 0.2;
                            }
                        } else {
                            // Only reached for dist > 3: d=4 gives 0.13 and d=5 gives 0.3475.
                            cyanoInc[atom] += 0.2175 * (dist[a] - 1) - 0.5225;
                        }
                    }
                } else {
                    if (pg.getCarboxy()[a] == 300) {
                        if (pkaAcidType[a][0] == pkaAcidType[atom][0]) {
                            if (getHbondType(a) == -1 && getHbondType(atom) == -1) {
                                if (!isBetaAmineNbExist(a) && !isBetaAmineNbExist(atom)) {
                                    if (dist[a] == 6) {
                                        if (isCarbonR(pkaAcidType[a][8], 2, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    } else if (dist[a] == 7) {
                                        if (isCarbonR(pkaAcidType[a][8], 3, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (pg.getChargeState()[a] == 1000) {
                                int bb = dd[dd[a]];

                                if (getAtno(bb) == 6) {
                                    if (cHtab[bb].length == 4) {
                                        if (isCarbonR3(bb, true, 2, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (dist[a] == 3) {
                int atno = getAtno(a);

                if (atno == 16 || atno == 7 || atno == 15) {
                    if (getXCount(a) > 1) {
                        cyanoInc[atom] += -0.81;
                    }

                    if (pg.getCarboxy()[a] == 200) {
                        cyanoInc[atom] += -1.1;
                    }
                }

                if (isArA(a)) {
                    // The linear term is clamped by the tests below. Qsum 0 gives 0.36, above 0.03
                    // gives 0.65 and below -0.05 gives 0.
                    double r = 7.0 * Qsum[a] + 0.36;

                    if (Qsum[a] > 0.03) {
                        r = 0.65;
                    } else if (Qsum[a] < -0.05) {
                        r = 0.0;
                    }

                    cyanoInc[atom] += r;
                }
            }
        }
    }

    private boolean isBetaAmineNbExist(int ai) {
        int beta = pkaAcidType[ai][4];

        if (beta == -1) {
            return false;
        }

        int L = cHtab[beta].length;
        int ac = mol.getAtomCount();

        for (int i = 0; i < L; i++) {
            int nb = cHtab[beta][i];

            // Entries not below getAtomCount() are skipped before pkaBasicType is indexed.
            if (nb < ac) {
                if (pkaBasicType[nb][0] == 1000) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setHBCorrection(int ai) {
        // Only acid subtype 10 is handled.
        if (pkaAcidType[ai][7] != 10) {
            return;
        }

        int b = pkaAcidType[ai][4];
        int vb = pkaAcidType[ai][11];
        int ri = pkaAcidType[ai][10];
        int c = 0;
        int betaAtom = pkaAcidType[ai][4];

        // When the ring can disappear, the ring is taken from the smallest ring of the beta atom
        // instead of column 10, and a missing ring ends the method.
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(betaAtom);

            if (ri == -1) {
                return;
            }
        }

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int t = pg.getCarboxy()[ra];

            if (getAtno(ra) == 7 && ra != ai) {
                if (t == 880 || t == 950) {
                    if (isNbAtoms(vb, ra)) {
                        c++;
                    }
                }
            } else {
                if (t == 1) {
                    if (isNbAtoms(b, ra)) {
                        c++;
                    }
                }
            }
        }

        // Exactly two matching ring atoms are required; one or three add nothing.
        if (c == 2) {
            cyanoInc[ai] += 1.9;
        }
    }

    /**
     * Counts non-carbon neighbours over bond types 1 and 2, but returns 0 unless at least one of
     * them is on a type-2 bond. Other bond types are ignored. For example, an atom with two type-2
     * bonds to oxygen and one type-1 bond to nitrogen gives 3.
     */
    private int getXCount(int ai) {
        MolAtom a = mol.getAtom(ai);
        int cond = 0;
        boolean cc = false;

        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond mb = a.getBond(i);

            if (mb.getType() == 2) {
                MolAtom aa = mb.getOtherAtom(a);
                int pc = aa.getAtno();

                if (pc != 6) {
                    cond++;
                    cc = true;
                }
            } else if (mb.getType() == 1) {
                MolAtom aa = mb.getOtherAtom(a);
                int pc = aa.getAtno();

                if (pc != 6) {
                    cond++;
                }
            }
        }

        if (cc) {
            return cond;
        } else {
            return 0;
        }
    }

    private void setCONHHaloCorrection(int atom, int shift) {
        int haloCount = 0;// for halogen correction
        double sum = 0.0;
        int z = -1;
        int d = 0;
        int s = pkaAcidType[atom][7];
        // actRindx is a field and is only overwritten here, so an atom outside a ring keeps the
        // value left by an earlier call.
        if (isInRing[atom]) {
            z = charge.getRings().getSmallestRingIndex(atom);
            if (z != -1) {
                actRindx = z;
            }
        }

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            boolean halo = false;

            if (pg.getCarboxy()[a] == 1400) {
                haloCount++;
                halo = true;
            }
            // shift moves every distance band at once; a d of 0 or below matches no branch.
            d = dist[a] + shift;
            if (d == 1) {
                if (halo) {
                    sum += -1.5;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -2.5;
                }
            } else if (d == 2) {
                if (halo) {
                    // With d=2 this is -0.75.
                    sum += -1.5 / d;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -1.5 / d;
                } else if (pg.getCarboxy()[a] == 1000) {
                    int t = pg.getGroupProperty()[a];
                    if (t == 3700) {  //sulfonil
                        sum += -2.0;
                    } else if ((getAtno(a) == 16 || getAtno(a) == 34) && s == 505) {//acylsulfenamid
                        sum += -1.1;
                    }
                } else if (pg.getCarboxy()[a] == 2000) {//C=S
                    sum += -1.5;
                } else if (pg.getCarboxy()[a] == 2100) {//S=O
                    sum += -1.0;
                }
            } else if (d == 3) {
                if (halo) {
                    int t = getAliNb(a, -1);
                    if (t != -1) {
                        int tt = pg.getCarboxy()[t];
                        if ((tt == 2000) || (tt == 2100)) {
                            sum += 0.0;
                        } else {
                            sum += -1.1;
                        }
                    } else {
                        sum += -1.1;
                    }
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -1.2 / d;
                } else {
                    if (isInRing[dd[a]]) {  //alkyl chain
                        // Alkyl increments go straight into cyanoInc, not into sum, so the
                        // hydrazide division by 3 below does not touch them.
                        cyanoInc[atom] += getAlkylInc(a, actRindx, true, d);
                    }
                }
            } else if (d == 4) {
                if (halo) {
                    sum += -0.6;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -0.5 / d;
                }
                if (actRindx != -1) {
                    cyanoInc[atom] += getAlkylInc(a, actRindx, false, d);
                }
            } else if (d > 4) {
                if (halo) {
                    sum += -0.25;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -0.1 / d;
                }
                if (actRindx != -1) {
                    cyanoInc[atom] += getAlkylInc(a, actRindx, false, d);
                }
            }
        }

        // Unlike setHaloCorrection, this is applied for any halogen count: one halogen adds 0.4
        // and none adds 0.
        sum += (-0.05 * haloCount * haloCount) + (0.45 * haloCount);

        if (isHydrazideNHAcid(atom)) {
            // For example, sum -1.5 contributes -0.5.
            cyanoInc[atom] += sum / 3.0;
        } else {
            cyanoInc[atom] += sum;
        }
    }

    /**
     * g scales the increment by distance: d=3 gives g=1 and d=5 gives g=3, so 0.3/g becomes 0.1.
     * For d below 3, g stays 1.
     */
    private double getAlkylInc(int a, int ri, boolean spiro, int d) {
        double sum = 0.0;
        int g = 1;
        if (d >= 3) {
            g = d - 2;
        }
        if (isInRing[dd[a]]) {
            if (isTheSameRing(ri, dd[a])) {
                if (pg.getGroupType()[dd[a]] == 2905) {  //Csp3-n
                    if (getImpHCount(a) == 3) {
                        sum += 0.3 / g;
                    } else if (isInRing[a] && spiro) {
                        int z = charge.getRings().getSmallestRingIndex(a);
                        if (z != -1 && z != ri) {
                            if (isTheSameRing(z, dd[a])) {
                                // The spiro increment is not divided by g.
                                sum += 0.4;  //spiro
                            }
                        }
                    } else if (isArA(a)) {
                        sum += 0.06 / g;
                    }
                }
            } else {  //not the same ring
                if (getImpHCount(a) == 3) {
                    int zz = getAliNb(a, -1);
                    if (zz != -1) {
                        if (atomArray[zz].getAtno() == 6) {
                            sum += 0.3 / g;
                        }
                    }
                } else if (isArA(a)) {
                    sum += 0.06 / g;
                } else if (getImpHCount(a) == 2 && isInRing[a]) {
                    sum += 0.15 / g;

                }
            }
        } else {  //not in ring - chain
            if (isArA(a)) {
                sum += 0.06 / g;
            } else if (pg.getCarboxy()[a] == 100) {
                if (isArA(dd[a])) {
                    // isO tests the lowest bit: an odd g gives -0.3 and an even g gives -0.15.
                    if (isO(g)) {
                        g = 1;
                        sum += -0.3 / g;
                    } else {
                        g = 2;
                        sum += -0.3 / g;
                    }
                }
            } else if (getImpHCount(a) == 2 && isInRing[a]) {  //ring
                sum += 0.15 / g;
            } else if (getImpHCount(a) == 3) {
                int zzz = getAliNb(a, -1);
                if (zzz != -1) {
                    if (atomArray[zzz].getAtno() == 6) {
                        sum += 0.3 / g;
                    }
                }
            }

        }

        return sum;
    }

    private boolean isO(int d) {
        int y = d & 1;
        if (y == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void setHeteroSemiAraCorrection(int ai) {
        int ri = pkaAcidType[ai][8];
        int st = pkaAcidType[ai][7];
        // This uses the largest ring of ai itself, unlike setHBCorrection, which uses the smallest
        // ring of the beta atom.
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getLargestRingIndex(ai);
        }

        if (ri == -1) {
            return;
        }

        int k1 = pkaAcidType[ai][4];
        int k2 = pkaAcidType[ai][6];

        // These two increments are applied once, before the per-ring-atom loop.
        if (pg.getGroupProperty()[ai] == 309) {   //npo2
            cyanoInc[ai] += -3.8;
        } else if (pg.getGroupType()[ai] == 11 && st == 505) {
            cyanoInc[ai] += -2.0;
        }

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            // ai itself, even when it is nitrogen, falls through to the halogen, cyano and
            // neighbour checks below like a non-nitrogen ring atom.
            if (getAtno(ra) == 7 && ra != ai) {
                if (isPyrroleLike(ra)) {
                    if (pkaAcidType[ai][0] == 16) {
                        cyanoInc[ai] += 0.75;
                    } else if (pg.getCarboxy()[ra] == 1600 && pkaAcidType[ai][7] == 505) {
                        cyanoInc[ai] += 1.0;
                    }
                } else {
                    if (pkaAcidType[ai][7] == 505) {
                        cyanoInc[ai] += -0.25;
                        if (isImidAmide(ra, k1, k2)) {
                            cyanoInc[ai] += -1.95;
                        }
                    } else {
                        cyanoInc[ai] += -1.0;
                    }
                }
            } else if (isHalogenNbExist(ra)) {
                cyanoInc[ai] += -0.5;
            } else if (isCyanoNbExist(ra)) {
                cyanoInc[ai] += -1.5;
            } else {
                int t = getAliNb3(ra, -1, ri);
                if (t != -1) {
                    if (pkaBasicType[t][0] == 1 || pkaBasicType[t][0] == 1000) {
                        cyanoInc[ai] += 1.1;
                    }
                }
            }
        }
    }

    private void setHeteroSemiAraCorrection_1(int ai) {
        int st = pkaAcidType[ai][7];

        if (pg.getGroupType()[ai] == 11 && st == 200) {
            cyanoInc[ai] += -3.8;
        }
    }

    private boolean isImidAmide(int imide, int k1, int k2) {
        int yy = -1;

        // Either missing index gives false, even if the other would match.
        if (k1 == -1 || k2 == -1) {
            return false;
        }

        // If both k1 and k2 equal dd[imide], k1 is used.
        if (k1 == dd[imide]) {
            yy = getAliNb(imide, k1);
        } else if (k2 == dd[imide]) {
            yy = getAliNb(imide, k2);
        }

        if (yy != -1) {
            if (pg.getCarboxy()[yy] == 200) { //COO
                return true;
            }
        }
        return false;
    }

    private boolean isHydrazideNHAcid(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];

            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1820) { //hydrazide
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first neighbour with the same group index as nh; if none is found it returns 0.
     */
    private int getKetoRoot(int nh) {
        int gi = pg.getGroupIndex()[nh];

        for (int i = 0; i < cHtab[nh].length; i++) {
            int nb = cHtab[nh][i];

            if (nb < mol.getAtomCount()) {
                if (pg.getGroupIndex()[nb] == gi) {
                    return nb;
                }
            }
        }
        return 0;
    }

    private void setAlphaAminInc(int ai) {
        // find alpha intramolecular H-bond
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            if (dist[a] == 3) {
                int chg = atomArray[a].getCharge();

                if (chg == 0) {
                    if (((pkaBasicType[a][0] == 1000) | (pkaBasicType[a][0] == 1))
                            & (pkaBasicType[a][3] == 3)) {
                        hbondType[a] = 600; //ENAM;
                        // On the partner atom, hbondCounterAtom counts matches. On ai it is
                        // overwritten with the partner index, so the last qualifying atom in
                        // sphere order is kept.
                        hbondCounterAtom[a] += 1;
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    } else if (((pkaBasicType[a][0] == 1000) | (pkaBasicType[a][0] == 1))
                            & (pkaBasicType[a][3] == 2)) {
                        if (sAra[i] != 1) {
                            hbondType[a] = 600; //ENAM;
                            hbondCounterAtom[a] += 1;
                            hbondType[ai] = 600; //ENAM;
                            hbondCounterAtom[ai] = a;
                        }
                    } else if ((pkaBasicType[a][0] == 1000) & (pkaBasicType[a][3] == 1)) {
                        hbondType[a] = 600; //ENAM;
                        hbondCounterAtom[a] += 1;
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    }
                } else if (chg == 1) {
                    if (isHExist(a)) {
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    }
                }
            }
        }
    }

    /**
     * Adds at most one increment per call and reports whether it did. The first ring keto
     * neighbour that has an aromatic neighbour decides: 1.0 if its sAra is 1, otherwise 2.3.
     */
    private boolean setArKetoHBond(int beta, int oh) {

        if (!isInRing[beta]) {
            return false;
        }

        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1 && isInRing[nb]) {//keto
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];

                        if (nnb < mol.getAtomCount()) {
                            if (isArA(nnb)) {
                                if (sAra[nb] == 1) {
                                    cyanoInc[oh] += 1.0;
                                } else {
                                    cyanoInc[oh] += 2.3;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks the neighbours of aAtom, except cooh, and their neighbours, except aAtom. Each match
     * adds a fixed or Qsum-based increment to cyanoInc[cooh].
     */
    private void setOrthoEffect(int cooh, int aAtom) {
        int no2Count = 0;
        int aminCount = 0;
        int ac = mol.getAtomCount();
        int rInd = pkaAcidType[cooh][10];
        int s = pkaAcidType[cooh][7];
        for (int i = 0; i < cHtab[aAtom].length; i++) {
            int nb1 = cHtab[aAtom][i];

            if ((nb1 == cooh) || (nb1 >= ac)) {
                continue;
            }
            int y = getAtno(nb1);
            if (pg.getCarboxy()[nb1] == 2150) {
                cyanoInc[cooh] += 0.5;
            } else if (pg.getCarboxy()[nb1] == 1100 && y == 16) {
                cyanoInc[cooh] += -1.5;
            }
            for (int j = 0; j < cHtab[nb1].length; j++) {
                int nb2 = cHtab[nb1][j];
                if ((nb2 < ac) & (nb2 != aAtom)) {
                    y = getAtno(nb2);
                    if (y == 9) { //F
                        cyanoInc[cooh] += 1.0;
                    } else if (y == 8) { //O
                        if (pg.getCarboxy()[nb2] == 1000
                                || pg.getCarboxy()[nb2] == 1100) {
                            if (s == 10 && rInd != -1) {
                                // Inside a five-atom ring of subtype 10 the sign flips, -0.7
                                // instead of 0.65.
                                if (aAtoms[rInd].length == 5) {
                                    cyanoInc[cooh] += -0.7;
                                } else {
                                    cyanoInc[cooh] += 0.65;
                                }
                            } else {
                                cyanoInc[cooh] += 0.65;
                            }
                        } else if (pg.getCarboxy()[nb2] == 2) { //HETERO
                            cyanoInc[cooh] += 0.75;
                        }
                    } else if (y == 16 || y == 34 || y == 52) {
                        if (pg.getCarboxy()[nb2] == 1000
                                || pg.getCarboxy()[nb2] == 1100) {
                            cyanoInc[cooh] += 1.35;
                        } else if (pg.getCarboxy()[nb2] == 2) {
                            cyanoInc[cooh] += 1.0;
                        }
                    } else if (y == 6) {
                        if (pg.getCarboxy()[nb2] == 2) { //HETERO
                            cyanoInc[cooh] += 0.35;
                        } else if (pg.getCarboxy()[nb2] == 200) { //COO
                            cyanoInc[cooh] += 0.7;
                        } else if (pg.getCarboxy()[nb2] == 1) { //keto
                            // correction coefficient for semiaromatic keto
                            if (isAraKeto(nb2)) {
                                // Linear in Qsum: Qsum 0 gives 1.0257 and Qsum 0.1 gives about
                                // 0.165.
                                cyanoInc[cooh] += -8.6085 * (Qsum[nb2]) + 1.0257;
                            } else {
                                cyanoInc[cooh] += 1.0;
                            }
                        } else if (hconj[nb2] == 1 && !isInRing[nb2]) {
                            cyanoInc[cooh] += -0.2;
                        } else if (pg.getCarboxy()[nb2] == 500 && !isInRing[nb2]) {
                            if (pkaAcidType[cooh][7] == -1) {
                                cyanoInc[cooh] += 1.5;
                            }
                        } else if (pg.getCarboxy()[nb2] == 300 && s == 10 && rInd != -1) {
                            if (aAtoms[rInd].length == 5) {
                                cyanoInc[cooh] += -1.2;
                            }
                        }
                    } else if (isNitrogen(nb2)) {
                        if (pg.getCarboxy()[nb2] == 1300) {
                            // Only the second such group gets 1.9; the first and any third get
                            // 1.0. Two groups add 2.9 and three add 3.9.
                            cyanoInc[cooh] += no2Count == 1 ? 1.9 : 1.0;
                            no2Count++;
                        } else if (pg.getCarboxy()[nb2] == 100) {
                            cyanoInc[cooh] += no2Count == 1 ? 1.9 : 1.0;
                            no2Count++;
                        } else if (pg.getCarboxy()[nb2] == 500) {
                            cyanoInc[cooh] += 0.3;
                        } else if (pkaBasicType[nb2][0] == 1) {
                            if (atomArray[nb2].getCharge() == 0) {
                                aminCount++;
                                // The first neutral amine uses the larger factor, e.g. Qsum -0.1
                                // adds 0.556; later ones add 0.39 for the same Qsum.
                                cyanoInc[cooh] += (aminCount == 1 ? -5.5594 * (Qsum[nb2])
                                        : -3.9 * (Qsum[nb2]));
                            }
                        }
                    }
                }
            }
        }

        // neutral aromatic nitrogen alpha atom correction
        if (pg.getCarboxy()[aAtom] == 700) {
            // Applied once, after all neighbours have been scanned.
            if (isArA(aAtom) && getAtno(aAtom) == 7) {
                if (atomArray[aAtom].getCharge() == 0) {
                    cyanoInc[cooh] += 1.4;
                }
            }
        }
    }
}
