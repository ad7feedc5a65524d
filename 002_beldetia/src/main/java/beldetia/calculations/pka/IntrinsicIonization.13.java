package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Adds per-atom pKa increments into cyanoInc from local structure. Methods only add to existing
 * entries and never reset them, so each call stacks on what earlier calls left.
 */
class IntrinsicIonization {
    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    protected int[] dist = null;
    protected int sphereSize;
    /**
     * Set by addHeteroRingInc before it calls getHeteroInc, which reads it. It must hold the
     * current ring's non-carbon count at that point.
     */
    int actHeteroCount;
    private int[] aza;
    Charge charge;
    Molecule mol;
    double[] Qsum;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    boolean[] isInRing;
    int[][] nonAring;
    private int[] hconj;
    public double[] cyanoInc;
    /**
     * Shared scratch output of the neighbour searches. Each search resets it to -1 and stores the
     * atom it returns, so it only reflects the most recent search.
     */
    int actAtom;
    /**
     * Read by twoCNbExist right after isCrossAraNbExist returns true, so it must describe that
     * call's match.
     */
    int actCrossAra;
    int actRi_refAtom;

    /**
     * With no qualifying neighbour (including when getAraNb stops early) this adds -2.0. With
     * exactly one it adds 1.7. With two it adds nothing.
     */
    private void setCHAcidJumperCorrection(int ai) {
        int c = 0;
        int a1 = getAraNb(ai, -1, false);
        // Passing a1 as the excluded atom makes a2 a second, different neighbour.
        int a2 = getAraNb(ai, a1, false);
        if (a1 != -1) {
            c++;
        }
        if (a2 != -1) {
            c++;
        }
        if (c == 1) {
            cyanoInc[ai] += 1.7;
        }
        if (c == 0) {
            cyanoInc[ai] += -2.0;
        }
    }

    /**
     * Reads sphere, sphereSize and dist without filling them, so they must already hold distances
     * from ai.
     */
    private void setCHAcidCorrection2(int ai) {
        int type = pkaAcidType[ai][0];
        int ri = -1;
        int size = 0;
        int riL = -1;
        int oester_ror = 0;
        int oester_oketo = 0;
        int sester_rsr = 0;
        int sester_sketo = 0;

        ri = charge.getRings().getSmallestRingIndex(ai);
        riL = charge.getRings().getLargestRingIndex(ai);
        // With no ring, size stays 0 and every size == 5 rule below is skipped.
        if (ri != -1) {
            size = nonAring[ri].length;
        }
        if (size == 5 && type == 65 && getAraCount(ri) == 2) {
            cyanoInc[ai] += -2.0;
        }
        // Branches are tried in order and the first matching distance/type pair wins. Example: a
        // type 69 atom in a five-membered ring with a same-ring oxygen at distance 2 with carboxy
        // code 2 gets -1.5 - 1.0 = -2.5.
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            if (d > 2) {
                if (isDBonded(a)) {
                    if (pg.getCarboxy()[a] == 2) {
                        cyanoInc[ai] += -0.5;
                    } else if (pg.getCarboxy()[a] == 400) {
                        cyanoInc[ai] += -1.25;
                    }
                }
            } else if ((d == 2 && type == 69) || (d == 2 && type == 68)) {
                if (pg.getCarboxy()[a] == 400) {
                    cyanoInc[ai] -= 4.84;
                } else if (pg.getGroupType()[a] == 1700) {
                    if (isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                        cyanoInc[ai] += -1.0;
                    }
                } else if (pg.getCarboxy()[a] == 2) {
                    if (atomArray[a].getAtno() == 8) {
                        if (ri != -1) {
                            if (isTheSameRing(ri, a)) {
                                cyanoInc[ai] += -1.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                oester_ror++;
                            } else if (!isInRing[a] && isDBonded(a)) {
                                cyanoInc[ai] += -1.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                oester_oketo++;
                            }
                        }
                    } else if (atomArray[a].getAtno() == 16) {
                        if (ri != -1) {
                            if (isTheSameRing(ri, a)) {
                                cyanoInc[ai] += -2.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                sester_rsr++;
                            } else if (!isInRing[a] && isDBonded(a)) {
                                cyanoInc[ai] += -2.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                sester_sketo++;
                            }
                        }
                    }
                }
            } else if (d == 2 && type == 1) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[ai] += 1.0;
                } else if (pg.getCarboxy()[a] == 2) {
                    if (isDBonded(a)) {
                        cyanoInc[ai] += 1.0;
                    }
                } else if (pg.getGroupType()[a] == 2905) {
                    cyanoInc[ai] += -0.5;
                }
            } else if (d == 1 && type == 1) {
                if (pg.getGroupType()[a] == -1 && !isCarboxyNbExist(a, 1)) {
                    cyanoInc[ai] += -0.7;
                }
            } else if (d == 1 && type == 69) {
                if (pg.getCarboxy()[a] == 2 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            } else if (d == 1 && type == 68) {
                if (pg.getCarboxy()[a] == 2 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            } else if (d == 2 && type == 69) {
                if (pg.getGroupType()[a] == 1700 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            }
        }
    }

    private int getAraCount(int ri) {
        int L = nonAring[ri].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int ra = nonAring[ri][i];
            if (isArA(ra)) {
                c++;
            }
        }
        return c;
    }

    /**
     * Entries at or above the atom count always count in c. Returns false when c reaches 4, or
     * when c is 3 and cc equals f; otherwise true.
     */
    private boolean isCarboxyNbExist(int ai, int f) {
        int L = cHtab[ai].length;
        int c = 0;
        int cc = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (pg.getCarboxy()[ai] != -1) {
                    cc++;
                } else {
                    c++;
                }
            } else {
                c++;
            }
        }
        if (c == 4) {
            return false;
        } else if (c == 3 && cc == f) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts atoms of ai's polar group by element and bond state; atomic numbers 16, 34 and 52 all
     * count in cs. Type 17 with two exactly double-bonded oxygens and subtype 320 takes -3.5 and
     * skips the cs rules.
     */
    private void setHeteroKetoInc(int ai) {
        int gInd = pg.getGroupIndex()[ai];

        int w = 0;
        double sum = 0.;
        int cs = 0;
        int co = 0;
        int cn = 0;
        int cse = 0;
        int st = pkaAcidType[ai][7];
        int t = pkaAcidType[ai][0];
        if (gInd == -1) {
            return;
        }
        for (; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            int pc = getAtno(a);
            if (pc == 16 || pc == 34 || pc == 52) {
                if (isDBondedExactly(a)) {
                    cs++;
                }
            } else if (pc == 8) {
                if (isDBondedExactly(a)) {
                    co++;
                }
            } else if (pc == 7) {
                if (!isDBondedExactly(a)) {
                    cn++;
                }
            } else if (pc == 34 || pc == 52) {
                if (isDBondedExactly(a)) {
                    cse++;
                }
            }
        }
        if (t == 17 && co == 2 && st == 320) {
            sum += -3.5;
        } else if (cs == 1) {
            if (st != 19) {
                sum += -2.7;
            }
        } else if (cs > 1) {
            sum += -3.5;
        }
        // Independent of the branch above, so it can add on top of it.
        if (cse != 0) {
            sum += -2.5;
        }
        cyanoInc[ai] += sum;
    }

    /**
     * The aromatic path adds an increment only for five-membered rings with a known alpha atom;
     * other ring sizes add nothing. The non-aromatic path adds 1.0 at most once.
     */
    private void addHeteroRingInc(int rInd, int ai, boolean ara) {
        double inc = 0.;
        int alpha = pkaAcidType[ai][1];
        if (rInd == -1) {
            return;
        }
        actHeteroCount = 0;
        int t = pkaAcidType[ai][0];
        int c;
        if (ara) {
            c = 0;
            // The ring is replaced by alpha's smallest aromatic ring before counting, so the count
            // and size below describe that ring.
            if (isAraRingCanDisappear() && isArA(alpha)) {
                rInd = charge.getRings().findSmallestAraRing(alpha);
            }
            if (rInd == -1) {
                return;
            }
            for (int i = 0; i < aAtoms[rInd].length; i++) {
                int ra = aAtoms[rInd][i];
                if (atomArray[ra].getAtno() != 6) {
                    c++;
                }
            }
            // Must be stored before the getHeteroInc calls below, which read it.
            actHeteroCount = c;
            int size = aAtoms[rInd].length;
            if (size == 5 && alpha != -1) {
                // a1 and a2 are alpha's ring neighbours, preferring non-carbon ones. a3 and a4 are
                // the next non-carbon atoms beyond them.
                int a1 = getHeteroAraNb(alpha, -1);
                int a2 = getHeteroAraNb(alpha, a1);
                if (a2 == -1) {
                    a2 = getAraNb(alpha, a1);
                }
                int a3 = getHeteroAraNb(a2, alpha);
                // a1 falls back to a plain ring neighbour only after a2 and a3 are found. So a2's
                // lookup excludes a1 only when a1 was a non-carbon neighbour.
                if (a1 == -1) {
                    a1 = getAraNb(alpha, -1);
                }
                int a4 = getHeteroAraNb(a1, alpha);
                // Atoms next to alpha use the alpha values and the two further out use the others.
                // A -1 from a failed lookup contributes 0.
                inc += getHeteroInc(a1, true);
                inc += getHeteroInc(a2, true);
                inc += getHeteroInc(a3, false);
                inc += getHeteroInc(a4, false);
                if (t == 1) {
                    if (a1 != -1 && a2 != -1) {
                        if (aza[a1] != -1 || aza[a2] != -1) {
                            inc += -0.3;
                        }
                    }
                    if (actHeteroCount >= 3 && t == 1) {
                        inc += -0.3;
                    }
                }

                cyanoInc[ai] += inc;
                return;
            }
        } else {
            for (int i = 0; i < nonAring[rInd].length; i++) {
                int ra = nonAring[rInd][i];
                for (int j = 0; j < cHtab[ra].length; j++) {
                    int nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (isArA(nb) && isArA(ra)) {
                            int indx = charge.getRings().findSmallestAraRing(nb);
                            if (isPyrroleNHExist(indx)) {
                                cyanoInc[ai] += 1.0;
                                // Returning stops at the first match, so the 1.0 is never added
                                // twice.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for -1, for carbon, and for nitrogen that matches none of the three cases.
     * Example: with two ring heteroatoms, a nitrogen next to alpha whose acid type slot 5 is 2
     * gives 0.3.
     */
    private double getHeteroInc(int ai, boolean alphaInc) {
        if (ai == -1) {
            return 0.;
        }
        int pc = atomArray[ai].getAtno();
        double s = 0.;
        if (pc == 7) {
            if (pkaAcidType[ai][5] == 2) {
                if (actHeteroCount >= 3) {
                    s = 0.;
                    if (alphaInc) {
                        s = -0.3;
                    }
                } else if (actHeteroCount == 2) {
                    s = 0.4;
                    if (alphaInc) {
                        s = 0.3;
                    }
                } else if (actHeteroCount == 1) {
                    s = 1.1;
                    if (alphaInc) {
                        s = 0.8;
                    }
                }
            } else if (getAliNb(ai, -1, true) != -1) {
                if (actHeteroCount >= 3) {
                    s = 0.;
                    if (alphaInc) {
                        s = -0.3;
                    }
                } else if (actHeteroCount == 2) {
                    s = 0.4;
                    if (alphaInc) {
                        s = 0.3;
                    }
                } else if (actHeteroCount == 1) {
                    s = 1.1;
                    if (alphaInc) {
                        s = 0.8;
                    }
                }
            } else if (pkaBasicType[ai][0] == 200) {
                s = -0.5;
                if (alphaInc) {
                    s = -0.8;
                }
            }
        } else if (pc == 8) {
            s = 0.5;
            if (alphaInc) {
                s = -0.5;
            }
        } else if (pc > 8) {
            if (actHeteroCount >= 3) {
                s = 0.;
                if (alphaInc) {
                    s = -0.8;
                }
            } else {
                s = 0.8;
                if (alphaInc) {
                    s = -0.4;
                }
            }
        }
        return s;
    }

    private boolean isPyrroleNHExist(int indx) {
        if (indx == -1) {
            return false;
        }
        for (int i = 0; i < aAtoms[indx].length; i++) {
            int ra = aAtoms[indx][i];
            if (pkaAcidType[ra][5] == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes sphere and dist for ai; setHaloInc2 reads them without filling them.
     */
    private void setHaloInc(int rindx, int ai) {
        getAtomDistances(ai, 6);
        actRi_refAtom = ai;
        // When subtype is 100, only the first single-bonded neighbour outside the isArA set (other
        // than slot 3's atom) is checked. Code 1500 or 1600 adds 1.4.
        if (pkaAcidType[ai][7] == 100) {
            int tt = getAliNbType(ai, pkaAcidType[ai][3]);
            if (tt == 1500 || tt == 1600) {
                cyanoInc[ai] += 1.4;
            }
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];

            if (pg.getCarboxy()[a] == 1400) {
                int nb0 = cHtab[a][0]; // only the first neighbour of the halogen is taken
                if (isArA(nb0)) {
                    if (isTheSameAraRing2(rindx, nb0)) {
                        if (getAtno(nb0) == 9) { // fluorine
                            // Gets smaller with distance. At d = 3 it is -0.5 + 2.1 - 0.975 =
                            // 0.625.
                            cyanoInc[ai] += -0.5 + (2.1 - 0.325 * d);
                        } else {
                            cyanoInc[ai] -= 0.5;
                        }
                    }
                } else {
                    // Distances other than 2 to 5 add nothing.
                    if (d == 2) {
                        cyanoInc[ai] -= 0.75;
                    } else if (d == 3) {
                        cyanoInc[ai] -= 0.5;
                    } else if (d == 4 || d == 5) {
                        cyanoInc[ai] -= 0.2;
                    }
                }
            }
        }
    }

    private void setHaloInc2(int ai) {
        int rindx = pkaAcidType[ai][10];
        if (rindx == -1) {
            return;
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];

            if (pg.getCarboxy()[a] == 1400) {
                int nb0 = cHtab[a][0]; // only the first neighbour of the halogen is taken
                // Only an atom with atomic number 35 at distance 3, whose first neighbour lies in
                // ring slot 10, counts.
                if (isTheSameRing(rindx, nb0) && getAtno(a) == 35 && d == 3) {
                    cyanoInc[ai] += -1.0;
                }

            }
        }

    }

    /**
     * Each matching neighbour adds separately, so two neighbours with code 1500 give -3.0.
     */
    private void setImidlikeEffect(int crossA, int ai) {
        for (int i = 0; i < cHtab[crossA].length; i++) {
            int nb = cHtab[crossA][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1700) {
                    cyanoInc[ai] += -1.;
                } else if (pg.getCarboxy()[nb] == 1600 || pg.getCarboxy()[nb] == 1500) {
                    cyanoInc[ai] += -1.5;
                }
            }
        }
    }

    /**
     * Adds 0.9 only when cross has a nitrogen neighbour other than atom. The first such nitrogen
     * with another neighbour whose carboxy code is not -1 aborts the whole method.
     */
    private void setRNH2effect(int cross, int atom) {
        boolean find = false;
        for (int i = 0; i < cHtab[cross].length; i++) {
            int nb = cHtab[cross][i];
            if (nb < mol.getAtomCount()) {
                if (nb != atom && atomArray[nb].getAtno() == 7) {
                    find = true;
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < mol.getAtomCount() && nnb != cross) {
                            if (pg.getCarboxy()[nnb] != -1) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (find) {
            cyanoInc[atom] += 0.9;
        }
    }

    private void setAraNInc(int nh) {
        // Used below without a -1 check, so nh is expected to lie in an aromatic ring.
        int rIndx = charge.getRings().findSmallestAraRing(nh);
        int c = 0;
        for (int i = 0; i < cHtab[nh].length; i++) {
            int nb = cHtab[nh][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                }
            }
        }
        // Only an atom with exactly two carbon neighbours gets either increment.
        if (c != 2) {
            return;
        }
        c = 0;
        for (int i = 0; i < aAtoms[rIndx].length; i++) {
            int ra = aAtoms[rIndx][i];
            if (getAtno(ra) != 6) {
                c++;
            }
        }
        if (c == 3) {
            cyanoInc[nh] += 2.;
        }

        // Scales with heteroatom count in the largest aromatic ring. Two non-carbon atoms give
        // -2.54.
        if (aAtoms[rIndx].length > 5 && pg.getCarboxy()[nh] == -1) {
            rIndx = charge.getRings().getLargestAraRingIndex(nh);
            c = 0;
            for (int i = 0; i < aAtoms[rIndx].length; i++) {
                int ra = aAtoms[rIndx][i];
                if (getAtno(ra) != 6) {
                    c++;
                }
            }

            cyanoInc[nh] += -1.27 * c;
        }

    }

    /**
     * Adds increments while counting, so calling it only as a test still changes cyanoInc. Returns
     * true only with exactly two carbon neighbours.
     */
    private boolean twoCNbExist(int ai) {
        int c = 0;
        int f = 0;
        int actC = -1;
        int actN = -1;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                    actC = nb;
                } else if (getAtno(nb) == 7 && cHtab[nb].length == 3 && isArA(nb)) {
                    f++;
                    actN = nb;
                    if (isCrossAraNbExist(nb, ai)) {
                        cyanoInc[ai] += -0.3;
                        if (Qsum[actCrossAra] > 0.) {
                            // Only a positive sum adds; 0.1 gives -0.81.
                            cyanoInc[ai] += -8.1 * Qsum[actCrossAra];
                        }
                    }
                }
            }
        }
        // Added once no matter how many such nitrogens were found.
        if (f != 0) { //N(sp2)
            cyanoInc[ai] += -0.2;
        }
        if (c == 2) {
            return true;
        } else {
            if (c == 1 && f == 1) {
                // Runs only with one carbon and one qualifying nitrogen, using the last ones seen.
                setPyrazoleInc(ai, actC, actN);
            }
            return false;
        }
    }

    private void setPyrazoleInc(int araN, int alphaC, int alphaN) {
        for (int i = 0; i < cHtab[alphaC].length; i++) {
            int nb = cHtab[alphaC][i];
            if (nb < mol.getAtomCount()) {
                // Each single-bonded neighbour in the isArA set adds -0.5, plus another -0.5 when
                // isBasicNbExist holds.
                if (isArA(nb) && getBondType(alphaC, nb) == 1) {
                    cyanoInc[araN] += -0.5;
                    if (isBasicNbExist(nb, araN)) {
                        cyanoInc[araN] += -0.5;
                    }

                }
            }
        }

        // sets actAtom to the aromatic neighbour of the alpha carbon
        getAraNb(alphaC, araN, true);
        if (actAtom != -1) {
            for (int i = 0; i < cHtab[actAtom].length; i++) {
                int nb = cHtab[actAtom][i];
                if (nb < mol.getAtomCount()) {
                    if (!isArA(nb) && getBondType(actAtom, nb) == 1) {
                        int t = pg.getCarboxy()[nb];
                        if (getAtno(nb) == 7 && t == 880 && pkaBasicType[nb][0] == 1) {
                            // Adds 2.5, or 3.1 when getHyperConjInc finds its match.
                            cyanoInc[araN] += 2.5 + getHyperConjInc(alphaN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0.6 on the first match; further matches are not summed.
     */
    private double getHyperConjInc(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == 1) {
                    int t = pg.getCarboxy()[nb];
                    if (getAtno(nb) == 6 && t == -1 && hconj[nb] == 1) {
                        return 0.6;
                    }
                }
            }
        }
        return 0.;
    }

    private int getAraNb(int ai, int f) {
        return getAraNb(ai, f, true);
    }

    private int getHeteroAraNb(int ai, int f) {
        return getAraNb(ai, f, true, true);
    }

    private int getAraNb(int ai, int f, boolean araBond) {
        return getAraNb(ai, f, araBond, false);
    }

    /**
     * f is an atom to skip, so a second call passing the first result finds a different neighbour.
     * With araBond only bond type 4 counts, and hetero also requires non-carbon. Returns the first
     * match in cHtab order.
     */
    private int getAraNb(int ai, int f, boolean araBond, boolean hetero) {
        int c = 0;
        actAtom = -1;

        if (isCrossArA(ai)) {
            return -1;
        }
        if (ai == -1) {
            return -1;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (isArA(nb) && f != nb) {
                if (araBond) {
                    if (getBondType(ai, nb) == 4) {
                        if (!hetero) {
                            actAtom = nb;
                            return nb;
                        } else if (atomArray[nb].getAtno() != 6) {
                            actAtom = nb;
                            return nb;
                        }
                    }
                } else if (!araBond) {
                    actAtom = nb;
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the neighbour's carboxy code, not its index; the index is left in actAtom.
     */
    private int getAliNbType(int ai, int f) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && nb != f) {
                    int t = pg.getCarboxy()[nb];
                    if (getBondType(ai, nb) == 1) {
                        actAtom = nb;
                        return t;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Counts ring neighbours outside the isArA set whose smallest ring also holds ai. True only
     * for exactly three.
     */
    private boolean isTriRingCenter(int ai) {
        int c = 0;
        int ri;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    if (isInRing[nb]) {
                        ri = charge.getRings().getSmallestRingIndex(nb);
                        if (isTheSameRing(ri, ai)) {
                            c++;
                        }

                    }
                }
            }
        }
        if (c == 3) {
            return true;
        }
        return false;
    }

    /**
     * n must itself pass isTriRingCenter and have at least two ring neighbours that do.
     */
    private boolean isPyrrolizidineLike(int n) {

        int c = 0;
        if (isTriRingCenter(n)) {
            int ac = mol.getAtomCount();
            for (int i = 0; i < cHtab[n].length; i++) {
                int nb = cHtab[n][i];
                if (nb < ac) {
                    if (!isArA(nb)) {
                        if (isInRing[nb]) {
                            if (isTriRingCenter(nb)) {
                                c++;
                            }

                        }
                    }
                }
            }
            if (c >= 2) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same neighbour test as isPyrrolizidineLike, without requiring ai to pass isTriRingCenter.
     */
    private boolean isLeftRightCrossRing(int ai) {
        int c = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    if (isInRing[nb]) {
                        if (isTriRingCenter(nb)) {
                            c++;
                        }
                    }
                }
            }
        }
        if (c >= 2) {
            return true;
        }
        return false;
    }

    private int getAliNbOutOfRing(int ai, int ri) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isTheSameRing(ri, nb)) {
                    actAtom = nb;
                    return nb;
                }
            }
        }
        // Still -1 here when no neighbour lies outside ri.
        return actAtom;
    }

    private int getAliNb(int ai, int f) {
        return getAliNb(ai, f, false);
    }

    private int getAliNbxx(int ai, int f, boolean inRing) {
        return getAliNbxx(ai, f, false, inRing);
    }

    /**
     * Returns the first single-bonded neighbour outside the isArA set, other than f. With ara set,
     * single-bonded isArA neighbours qualify too.
     */
    private int getAliNb(int ai, int f, boolean ara) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && f != nb) {
                    if (getBondType(ai, nb) == 1) {
                        actAtom = nb;
                        return nb;
                    }
                } else if (ara && f != nb && nb != 1) {
                    if (getBondType(ai, nb) == 1) {
                        actAtom = nb;
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    private int getAliNbxx(int ai, int f, boolean ara, boolean inRing) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && f != nb) {
                    // Also requires the neighbour's ring membership to equal inRing.
                    if (inRing == isInRing[nb] && getBondType(ai, nb) == 1) {
                        actAtom = nb;
                        return nb;
                    }
                } else if (ara && f != nb && nb != 1) {
                    if (getBondType(ai, nb) == 1) {
                        actAtom = nb;
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

}
