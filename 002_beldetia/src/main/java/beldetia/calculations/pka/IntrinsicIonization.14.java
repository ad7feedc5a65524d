package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * Applies rule-based pKa corrections per atom. Most methods add to cyanoInc[atom], so calling one
 * twice for the same atom counts its terms twice. Distance-based steps need sphere, sphereSize,
 * dist and dd to be filled for that same atom first.
 */
class IntrinsicIonization {
    protected int[] sphere;
    protected int[][] pkaAcidType = null; // [idx][0] acid type
                                        // [idx][4] beta atom
                                        // [idx][7] substituent type (-1 if none)
                                        // [idx][10] ring index
    protected int[][] pkaBasicType = null; // [idx][0] basic type
    private int[] hbondType = null; // 550 : ROOH
    private int[] hbondCounterAtom = null; // [idx] the index of the counter H-bond atom
    protected int[] dist = null;
    /**
     * Read as the atom one step nearer the centre on the path, so dd[dd[a]] is two steps nearer;
     * the pyrimidine rule tests dd[dd[a]] == atom for an atom at distance 2.
     */
    private int[] dd = null;
    protected int sphereSize;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    boolean[] isInRing;
    int[][] nonAring;
    /**
     * Record the surplus contribution according to their electron withdrawing properties
     */
    public double[] cyanoInc;

    /**
     * Second return channel: getAliNb2 and getAliNb3 reset it to -1 and set it on a hit, while
     * getNbGroup and getNbGoupAtDist set it only on a hit, so after a miss it keeps an older
     * value.
     */
    int actAtom;
    // reference atom of the current ring context
    int actRi_refAtom;

    private int getAliNb2(int ai, int f) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            // Indices at or above the atom count are implicit hydrogens and are skipped. Returns
            // the first match in cHtab order; f = -1 excludes nothing.
            if (nb < ac) {
                if (!isArA(nb) && sAra[nb] != 1 && f != nb && getBondType(ai, nb) == 1) {
                    actAtom = nb;
                    return nb;
                }
            }

        }
        return -1;
    }

    private int getAliNb3(int ai, int f, int ri) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (f != nb && nb != 1 && getBondType(ai, nb) == 1 &&
                        !isTheSameRing(ri, nb)) {
                    actAtom = nb;
                    return nb;
                }
            }

        }
        return -1;
    }

    private boolean isPyrNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                // Bond type 4 is aromatic; the neighbour must have basic type 500 or 600.
                if (isArA(nb) && getBondType(ai, nb) == 4 &&
                        (pkaBasicType[nb][0] == 500 || pkaBasicType[nb][0] == 600)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isBasicNbExist(int ai, int N) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb) && getBondType(ai, nb) == 4 &&
                        (pkaBasicType[nb][0] == 500 || pkaBasicType[nb][0] == 600)) {
                    return true;
                }
            }
        }
        return false;
    }


    private boolean isHalogenNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == 1 && pg.getCarboxy()[nb] == 1400) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isCyanoNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == 1 && pg.getCarboxy()[nb] == 400) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any implicit-hydrogen index counts as a hydrogen, as does an explicit atom with atomic
     * number 1.
     */
    private boolean isHExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 1) {
                    return true;
                }
            } else {
                // implicit hydrogen index
                return true;
            }
        }
        return false;
    }
    /**
     * Calculates the modifyer [alpha] on vinil-oxy and vinil enol acids.
     */
    private double getVinilOHModifier(int alpha, int nb) {
        double d = 0;
        if (pg.getCarboxy()[nb] == 200) {
            if (getAtno(nb) != 6) {
                d += -2.0;
            } else {
                d += 0.9;
            }
        } else if (pg.getCarboxy()[nb] == 2) {
            if (getBondType(alpha, nb) != 2) {
                if (isDBonded(nb)) {
                    d += 4;
                } else if (getAtno(nb) != 6) {
                    d += -2.0;
                }
            }
        } else if (pg.getCarboxy()[nb] == 1) {
            d += 2.9;
        }
        return d;
    }

    private void setVinilOHModifier(int alpha, int atom) {
        //[atom]: the atom to be modified
        //[alpha]: the -a- atom index in -a-b=c- system
        int betaAtom = pkaAcidType[atom][4];
        boolean tr = false;
        int ri = pkaAcidType[atom][10];
        int stype = pkaAcidType[atom][7];
        int size = 0;
        int t = pkaAcidType[atom][0];
        // Acid type 6 takes only the branch below and returns. The alpha-neighbour loop at the end
        // runs only for other types, and there alpha must be a valid atom index.
        if (t == 6) {
            if (alpha != -1 && betaAtom != -1) {

                if (isInRing[betaAtom] && isInRing[alpha]) {
                    int r_i = charge.getRings().getSmallestRingIndex(alpha);
                    if (isTheSameRing(r_i, betaAtom)) {
                        tr = true;
                        size = nonAring[r_i].length;
                    }

                    int aa = getAliNb(betaAtom, alpha);

                    if (aa != -1) {
                        // The alkyl and cyano terms need stype == -1, meaning no substituent type
                        // was recorded.
                        if (stype == -1 && pg.getCarboxy()[aa] == 1000) {
                            cyanoInc[atom] += 1.2;
                        }
                    }
                } else if (!isInRing[betaAtom]) {
                    for (int i = 0; i < cHtab[betaAtom].length; i++) {
                        int nb = cHtab[betaAtom][i];
                        if (nb < mol.getAtomCount()) {
                            if (stype == -1 && pg.getCarboxy()[nb] == -1 && getAtno(nb) == 6 && cHtab[nb].length == 4) {//sp3 carbon
                                cyanoInc[atom] += 0.5;
                            }
                        }
                    }
                }
            }
            // Ring penalty applies when alpha and beta share alpha's smallest ring: -0.75 for five
            // members, -0.25 for any other size.
            if (tr && size == 5) {
                cyanoInc[atom] += -0.75;
            } else if (tr) {
                cyanoInc[atom] += -0.25;
            }
            return;
        }
        if (betaAtom != -1) {
            if (alpha != -1 && isInRing[betaAtom] && isInRing[alpha]) {
                int r_i = charge.getRings().getSmallestRingIndex(alpha);
                if (isTheSameRing(r_i, betaAtom)) {
                    tr = true;
                    size = nonAring[r_i].length;
                }
            }
            for (int i = 0; i < cHtab[betaAtom].length; i++) {
                int nb = cHtab[betaAtom][i];
                if (nb < mol.getAtomCount()) {
                    if (pg.getCarboxy()[nb] == 200) {
                        if (getAtno(nb) == 6) {
                            cyanoInc[atom] += 1.4;
                        }
                    } else if (pg.getCarboxy()[nb] == 100) {
                        // Result 2 or 3 adds -2.4, result 1 adds -0.4, anything else adds nothing.
                        int cT = isCisorTrans(atom, alpha, betaAtom, nb);
                        if (cT == 2 || cT == 3) {
                            cyanoInc[atom] += -2.4;
                        } else if (cT == 1) {
                            cyanoInc[atom] += -0.4;
                        }
                    } else if (pg.getCarboxy()[nb] == 700 || pg.getCarboxy()[nb] == 600) {
                        if (getAtno(nb) == 6) {
                            cyanoInc[atom] += 1.4;
                        } else if (getAtno(nb) != 7) {
                            cyanoInc[atom] += 2.0;

                        }
                    } else if (pg.getCarboxy()[nb] == 1 && pg.getGroupProperty()[nb] == 8000) {
                        if (isInRing[nb]) {
                            //check ring
                            int rii = getRingIndex(nb);
                            // Counts only a neighbour in a different, delocalized ring. rii is
                            // nb's smallest ring.
                            if (!isTheSameRing(ri, nb) && isDelocRing(rii)) {
                                cyanoInc[atom] += 2.0;
                            }
                        }
                    } else if (stype == -1 && pg.getCarboxy()[nb] == -1) {
                        if (getAtno(nb) == 6 && cHtab[nb].length == 4) {//sp3 carbon
                            cyanoInc[atom] += 0.85;
                        } else if (getAtno(nb) == 6 && isArA(nb)) {
                            // Aromatic carbon on beta: -0.85 in a shared five-membered ring, +0.15
                            // in another shared ring, +0.85 otherwise.
                            if (tr && size == 5) {
                                    cyanoInc[atom] += -0.85;
                            } else if (tr) {
                                cyanoInc[atom] += 0.15;
                            } else {
                                cyanoInc[atom] += 0.85;
                            }
                        }
                    }
                }
            }
        }
        // neighbours of the alpha atom
        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 200) {
                    if (getAtno(nb) != 6) {
                        cyanoInc[atom] += -2.0;
                    } else {
                        cyanoInc[atom] += 0.9;
                    }
                } else if (pg.getCarboxy()[nb] == 2) {
                    if (getBondType(alpha, nb) != 2) {
                        if (isDBonded(nb)) {
                            cyanoInc[atom] += 4;
                        } else if (getAtno(nb) != 6) {
                            cyanoInc[atom] += -2.0;
                        }
                    }
                } else if (pg.getCarboxy()[nb] == 1) {
                    cyanoInc[atom] += 2.9;
                }
            }
        }
    }

    /**
     * Only sphere atoms at distances 1, 3 and 4 count. Example: a code-1000 atom at 3 and another
     * at 4 give 0.25 - 0.1 = 0.15.
     */
    private void setEWDeffect(int atom) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d == 3) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[atom] += 0.25;
                } else if (pg.getCarboxy()[a] == 3 || pg.getCarboxy()[a] == 1000) {
                    cyanoInc[atom] += 0.25;
                }
            } else if (d == 4) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[atom] += 0.15;
                } else if (pg.getCarboxy()[a] == 3 || pg.getCarboxy()[a] == 1000) {
                    cyanoInc[atom] -= 0.1;
                }
            } else if (d == 1) {
                if (getAtno(a) == 7 && pg.getCarboxy()[a] == 200) {
                    cyanoInc[atom] += 0.15;
                }
            }
        }
    }

    private void setGroupGroupInterAction(int ai) {
        int gxa;
        int g1 = pg.getGroupIndex()[ai];
        if (g1 != -1) {
            int[] ga = pg.getThisGroup(g1);
            for (int i = 0; i < ga.length; i++) {
                gxa = getNbGoupAtDist(-1, -1, 3);
                if (gxa != -1) {
                    if (actAtom != -1) {
                        setRXooh(ai, actAtom);
                    }
                }
            }
        }
    }

    /**
     * The type of a2 alone decides. Both atoms get 550 and point at each other, so the link reads
     * the same from either side. Both arrays start null and must be allocated first.
     */
    private void setRXooh(int a1, int a2) {
        int t = pg.getPrincipalType(a2);
        if (t == 300) {
            // ROOH H-Bond
            hbondType[a1] = 550;
            hbondType[a2] = 550;
            hbondCounterAtom[a1] = a2;
            hbondCounterAtom[a2] = a1;
        }
    }

    /**
     * Returns the group index of the first explicit neighbour in a group other than gref. actAtom
     * receives that neighbour.
     */
    private int getNbGroup(int gai, int gref) {
        for (int i = 0; i < cHtab[gai].length; i++) {
            int nb = cHtab[gai][i];
            if (nb < mol.getAtomCount()) {
                int gx = pg.getGroupIndex()[nb];
                if (gx != -1 && gx != gref) {
                    actAtom = nb;
                    return gx;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first code-300 atom at distance refd in sphere order.
     */
    private int getNbGoupAtDist(int ref1, int ref2, int refd) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (pg.getCarboxy()[a] == 300 && d == refd) {
                actAtom = a;
                return a;
            }
        }
        return -1;
    }

    /**
     * An explicit hydrogen neighbour also returns true, since only carbon is excluded.
     */
    private boolean isHeteroNbExist(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                int at = getAtno(nb);
                if (at != 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getRingIndex(int ai) {
        int ri = charge.getRings().getSmallestRingIndex(ai);
        return ri;
    }

    private void setPyrrolidineInc(int atom, int type) {
        int ri = charge.getRings().getSmallestRingIndex(atom);
        int s = pkaBasicType[atom][1];
        int b = pkaBasicType[atom][2];
        if (ri != -1) {
            int size = nonAring[ri].length;
            // Worked example: type 3 with s of 20 or 25 gives 0.6 + 0.9 = 1.5, the same as the
            // cross-ring case.
            if (size == 5 || size == 4) {
                if (type == 2 && (s != 20 && s != 25)) {
                    cyanoInc[atom] += 0.23;
                } else if (type == 2 && b == -1) {
                    cyanoInc[atom] += -1.0;
                } else if (type == 3) {
                    if (isCrossRingBond(atom) && charge.getRings().getMultiRingCount() > 1) {
                        cyanoInc[atom] += 1.5;
                    } else {
                        cyanoInc[atom] += 0.6;
                        if (s == 20 || s == 25) {
                            cyanoInc[atom] += 0.9;
                        }
                    }
                }
                // Every ring atom counts separately, the centre included, so two sulfurs add their
                // term twice. Oxygen adds -1.05 only when column 3 is 2.
                for (int i = 0; i < nonAring[ri].length; i++) {
                    if (getAtno(nonAring[ri][i]) == 16) {
                        if (pkaBasicType[atom][3] == 2) {
                            cyanoInc[atom] += -1.15;
                        } else {
                            cyanoInc[atom] += -1.95;
                        }
                    } else if (getAtno(nonAring[ri][i]) == 8) {
                        if (pkaBasicType[atom][3] == 2) {
                            cyanoInc[atom] += -1.05;
                        }
                    } else if (getAtno(nonAring[ri][i]) == 6 && isEwdCR4NbExist(nonAring[ri][i])) {
                        cyanoInc[atom] += -0.6;
                    }
                }
            }
        }
    }

    private boolean isEwdCR4NbExist(int ai) {

        // Only the one neighbour returned by getAliNbxx is tested, not every neighbour.
        int r = getAliNbxx(ai, -1, false, false);
        if (r != -1 && isPh2_C_R2(r)) {
            return true;
        }
        return false;
    }

    private void setHaloAndPyrazineInc(int atom) {
        int ri = charge.getRings().findSmallestAraRing(atom);
        int rindx = charge.getRings().getLargestAraRingIndex(atom);
        // Must be set before isAraRingCanDisappear runs. When that returns true, both ring indices
        // are looked up again for the same atom.
        actRi_refAtom = atom;

        if (isAraRingCanDisappear()) {
            ri = charge.getRings().findSmallestAraRing(atom);
            rindx = charge.getRings().getLargestAraRingIndex(atom);
        }

        if (ri == -1) {
            return;
        }

        int rSize = aAtoms[ri].length;
        int ra;
        int nCount = 0;
        boolean pyrazine = false;
        int nb0;
        boolean pyrimidine = false;
        boolean azapyrimidine = false;
        for (int i = 0; i < rSize; i++) {
            if (getAtno(aAtoms[ri][i]) == 7) {
                nCount++;
            }
        }
        // nCount includes the centre atom itself, so in a six-membered ring with one nitrogen, a
        // nitrogen centre is the ring's only nitrogen.
        if (nCount == 1 && rSize == 6) {
            int a;
            //HALOGEN
            for (int i = 0; i < sphereSize; i++) {
                a = sphere[i];
                if (pg.getCarboxy()[a] == 1400) {
                    // The first entry of cHtab[a] is taken as the atom the group hangs on; other
                    // neighbours are not checked.
                    nb0 = cHtab[a][0];
                    if (isArA(nb0)) {
                        if (isTheSameAraRing2(ri, nb0)) {
                            cyanoInc[atom] -= 0.8;
                        }
                        if (dist[nb0] == 2 && isCrossArA(dd[nb0])) {
                            cyanoInc[atom] += 0.5;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1700) {
                    if (getAraNb(a, -1, false) != -1 && isTheSameAraRing2(ri, actAtom)) {
                        cyanoInc[atom] = -0.8;
                    }
                } else if (pkaBasicType[a][0] == 250 && (dist[a] == 2 || dist[a] == 3)) {
                    if (isTheSameAraRing(rindx, a)) {
                        // Worked example: a type-250 atom at distance 3 whose dd[dd[a]] is not a
                        // cross-ring atom gives 0.8 + 1.0 + 0.5 = 2.3.
                        cyanoInc[atom] += 0.8;
                        if (dist[a] == 3) {
                            int xy = dd[dd[a]];
                            cyanoInc[atom] += 1.0;
                            if (!isCrossArA(xy)) {
                                cyanoInc[atom] += 0.5;
                            }
                        }
                    }
                } else if (pg.getGroupType()[a] == 2152 && (dist[a] == 2 || dist[a] == 3 || dist[a] == 4)) {
                    if (isTheSameAraRing(rindx, a)) {
                        if (dist[a] == 4) {
                            cyanoInc[atom] += -2.2;
                        } else {
                            // Distance 2 gives 1.0. Distance 3 gives 2.5 if dd[dd[a]] is not a
                            // cross-ring atom, otherwise 1.0.
                            cyanoInc[atom] += 1.0;
                            if (dist[a] == 3) {
                                int xxy = dd[dd[a]];
                                if (!isCrossArA(xxy)) {
                                    cyanoInc[atom] += 1.5;
                                }
                            }
                        }
                    }
                } else if (isArA(a) && dist[a] == 4 && getBondType(dd[a], a) == 1
                        && isTheSameAraRing(ri, dd[a])) {
                    // Total is 0.3, or 1.0 when getBondCharge2 is below -0.12.
                    cyanoInc[atom] += 0.3;
                    double q = getBondCharge2(a);
                    if (q < -0.12) {
                        cyanoInc[atom] += 0.7;
                    }
                }
            }
        }

        // Another ring nitrogen at distance 3 sets pyrazine. One at distance 2 with code 2150 sets
        // pyrimidine. The pyrimidine flag is set only in this branch but is read by both fused and
        // single-ring rules below.
        if (nCount == 2) {
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                if (ra != atom && getAtno(ra) == 7) {
                    if (dist[ra] == 3) {
                        pyrazine = true;
                    } else if (dist[ra] == 2 && pg.getCarboxy()[ra] == 2150) {
                        pyrimidine = true;
                    }
                }
            }
            if (pyrazine) {
                int riL = charge.getRings().getLargestAraRingIndex(atom);
                // Uses the largest aromatic ring holding atom, not ri: 6 atoms gives -2.4, any
                // other size -1.2.
                if (aAtoms[riL].length == 6) {
                        cyanoInc[atom] -= 2.4;
                }
                else {
                        cyanoInc[atom] -= 1.2;
                }
            }
        } else if (nCount == 3 && rSize == 6) {
            // triazine
            boolean pyrz = false;
            boolean pyrm = false;
            boolean azan = false;
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                if (ra != atom && getAtno(ra) == 7) {
                    if (dist[ra] == 3) {
                        pyrz = true;
                    } else if (dist[ra] == 2) {
                        if (pg.getCarboxy()[ra] == 2150) {
                            pyrm = true;
                        }
                    } else if (dist[ra] == 1) {
                        azan = true;
                    }
                }
            }
            // Needs a ring nitrogen at distance 1 and one at distance 2 with code 2150.
            if (azan && pyrm) {
                azapyrimidine = true;
                cyanoInc[atom] += 2.5;
            }
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                // Scans the neighbours of every ring atom, the centre included. A neighbour shared
                // by two ring atoms adds -1.16 twice.
                for (int j = 0; j < cHtab[ra].length; j++) {
                    int nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (getAtno(nb) == 7 && pkaBasicType[nb][0] == 1 && pkaBasicType[nb][1] == 11) {
                            cyanoInc[atom] += -1.1600000000000001;
                        }
                    }
                }
            }
        }

        // ri != rindx means the smallest and largest aromatic rings differ, as in a fused system.
        // The rules below apply only to groups on the other ring.
        if (ri != rindx) {
            for (int i = 0; i < sphereSize; i++) {
                int a = sphere[i];
                if (pg.getCarboxy()[a] == 1400) {
                    nb0 = cHtab[a][0];
                    if (isArA(nb0) && !isTheSameAraRing2(ri, nb0)) {
                        int d = dist[nb0];
                        if (d == 4) {
                            cyanoInc[atom] -= 0.8;
                        } else {
                            cyanoInc[atom] -= 0.2;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 300) {
                    nb0 = getAraNb(a, -1, false);
                    if (nb0 != -1) {
                        if (!isTheSameAraRing2(ri, nb0)) {
                            if (isTheSameAraRing2(rindx, nb0)) {
                                int d = dist[a];
                                // Distances other than 3 and 4 add nothing.
                                if (d == 4) {
                                    cyanoInc[atom] += 1.8;
                                } else if (d == 3) {
                                    cyanoInc[atom] += 1.6;
                                } else if (d == 5) {
                                    cyanoInc[atom] += 0;
                                }
                            }
                        }
                    }
                }
            }
            if (pyrimidine) {
                if (!isCrossAraNbExist(atom, -1)) {
                    for (int i = 0; i < rSize; i++) {
                        if (getAtno(aAtoms[ri][i]) == 7) {
                            if (isCrossAraNbExist(aAtoms[ri][i], atom)) {
                                cyanoInc[atom] += 1.1;
                            }
                        }
                    }
                }
                // pairs of ring atoms with an aromatic N neighbour outside the ring
                int ai = -1;
                int aj = -1;
                if (pkaBasicType[atom][1] != 125) {
                    for (int i = 0; i < rSize; i++) {
                        ra = aAtoms[ri][i];
                        if (getAraNb3(ra, ri, 7)) {
                            if (ai == -1) {
                                ai = ra;
                            } else if (aj == -1) {
                                aj = ra;
                            }
                            if (ai != -1 && aj != -1) {
                                if (getBondType(ai, aj) == 4) {
                                    cyanoInc[atom] += 2.0;
                                }
                                ai = -1;
                                aj = -1;
                            }
                            
                        }
                    }
                }
            }
        } else {
            if (pyrimidine) {
                for (int i = 0; i < sphereSize; i++) {
                    int a = sphere[i];
                    if (pg.getCarboxy()[a] == 1400) {
                        nb0 = cHtab[a][0];
                        if (isArA(nb0) && isTheSameAraRing2(ri, nb0)) {
                            int d = dist[nb0];
                            if (d == 2) {
                                cyanoInc[atom] -= 0.8;
                            }
                        }
                    } else if (pg.getCarboxy()[a] == 1000) {
                        if (dist[a] == 2 || dist[a] == 4) {
                            if(isCommonAraRingNbExist(ri,a))
                            cyanoInc[atom] -= 1.2;
                        }
                    } else if (pg.getCarboxy()[a] == 500) {
                        // Requires the path atom -> x -> a, with a a nitrogen of group property
                        // 420.
                        if (dist[a] == 2 && getAtno(a) == 7 && dd[dd[a]] == atom && pg.getGroupProperty()[a] == 420) {
                            cyanoInc[atom] += 1.4;
                        }
                    } else if (pg.getCarboxy()[a] == 2150 && !isTheSameAraRing(ri, a)) {
                        // Only for a 2150 atom outside ring ri joined through a single bond two
                        // steps from the centre.
                        if (dist[a] == 3 && getBondType(dd[a], dd[dd[a]]) == 1) {
                            cyanoInc[atom] += -1.0;
                        }
                    }
                }
            }
        }
    }

    /**
     * True if ra has an explicit aromatic neighbour of atomic number type lying outside aromatic
     * ring ri.
     */
    private boolean getAraNb3(int ra, int ri, int type) {
        int nb, pc;
        for (int j = 0; j < cHtab[ra].length; j++) {
            nb = cHtab[ra][j];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    pc = getAtno(nb);
                    if (pc == type) {
                        if (!isTheSameAraRing(ri, nb)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if ai has an aromatic neighbour in aromatic ring ri.
     */
    private boolean isCommonAraRingNbExist(int ri, int ai) {
        for (int j = 0; j < cHtab[ai].length; j++) {
            int nb = cHtab[ai][j];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb) && isTheSameAraRing2(ri, nb)) {
                    return true;
                }
            }
        }
        return false;
    }
}
