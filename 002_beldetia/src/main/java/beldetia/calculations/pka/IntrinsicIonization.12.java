package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

// Helpers that compute pKa increments from neighbouring atoms, ring membership and bond character.
class IntrinsicIonization {

    protected int[] sphere;
    protected int[][] pkaAcidType = null, pkaBasicType = null;
    protected int[] dist = null;
    private int[] dd = null;
    protected int sphereSize;
    int actAraNb;
    int actAtom;
    int actCommonNb;
    Charge charge;
    Molecule mol;
    /**
     * Throughout, neighbour entries at or beyond the atom count are skipped.
     */
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    int[] delocAble;
    boolean[] isInRing;
    int[][] nonAring;
    /**
     * This holds per-atom pKa increments. Every setter adds with +=, so applying a setter twice
     * for one atom counts its effect twice.
     */
    public double[] cyanoInc;

    // Sums the increments of polar groups single-bonded to the given atom, depending on its distance.
    private double getNbLoad(int ai) {
        int ac = mol.getAtomCount();
        int d = dist[ai];
        double sum = 0;
        // Only single-bonded neighbours count. Distances other than 1, 2 or 3 add nothing, and
        // with no match the result is 0.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac && getBondType(ai, nb) == 1) {
                int w = pg.getCarboxy()[nb];
                if (d == 3) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.4;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.8;
                    } else if (w == 500) {
                        int tw = pg.getGroupType()[nb];
                        if (tw == 12) {
                            sum += -0.95;
                        } else if (tw == 10) {
                            sum += -0.5;
                        }
                    }
                } else if (d == 1) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.4;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.6;
                    }
                } else if (d == 2) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.6;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.8;
                    }
                }
            }
        }
        return sum;
    }

    private void setOREffect(int atom, int common) {
        double sum = 0;
        boolean rf = false;
        int ri_L = charge.getLargestRingIndex(atom);
        int z = pkaBasicType[atom][11];
        int y = getAraNb(z, -1, false);
        int zz = getAliNb(z, common);
        boolean semiAra = false;
        if (sAra[common] == 1) {
            semiAra = true;
        }
        // getAraNb returns -1 when there is no aromatic neighbour; then the 1.9 is skipped.
        if (getAtno(zz) > 1 && y != -1) {
            sum += 1.9;
        }
        if (isInRing[atom]) {
            rf = true;
            if (isInRing[z] && isInRing[common]) {
                if (isCrossedRingAtom(z, ri_L)) {
                    sum += 2.0;
                }
            }
        }
        int urea = -1;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int w = pg.getCarboxy()[a];
            if (dist[a] == 2 && w != -1) {
                if (w == 2) {
                    if (getAtno(a) == 8) {
                        sum += 0.9;
                    } else {
                        sum += 0;
                    }
                } else if (w == 1000 || w == 900) {
                    if (getAtno(a) == 8) {
                        sum += 1.6;
                    }
                }
            } else if (dist[a] == 1 && w != -1) {
                if (w == 1000) {
                    if (getAtno(a) == 8) {
                        if (rf) {
                            sum += 3.4;
                        } else {
                            sum += 0.7;
                        }
                        // If several atoms qualify, urea keeps the last one in sphere order.
                        urea = a;
                    } else if (getAtno(a) == 16) {
                        if (rf) {
                            sum += 2.6;
                        } else {
                            sum += 0.4;
                        }
                        urea = a;
                    }
                }
            } else if (dist[a] == 1 && w == -1) {
                if (isArA(a) && getAtno(a) == 6 && getBondType(a, common) == 1 && isBasicNbExist(a, common)) {
                    sum += 2.2;
                }
            }


        }


        // sum only grows here: every term above is zero or positive, and any match that sets urea
        // adds at least 0.4. So whenever urea was found, sum is non-zero and the ring bonus below
        // is always reached.
        if (sum != 0) {
            cyanoInc[atom] += sum;
            if (urea != -1) {
                int ri = charge.getRings().getSmallestRingIndex(urea);
                if (isDelocRing(ri)) {
                    if (getAtno(urea) == 16) {
                        if (!semiAra) {
                            cyanoInc[atom] += 2.0;
                        }
                    } else if (getAtno(urea) == 8) {
                        cyanoInc[atom] += 0.5;
                    }
                }
            }
        }

        // The condensed-ring increment applies only when no urea-like atom was found at distance
        // 1.
        if (urea == -1) {
            if (isCondensedTye(atom, common)) {
                cyanoInc[atom] += 0.5;
                int ri_ali = pkaBasicType[atom][8];
                // actAraNb is read here and in isCondensedTye as a field, so it must already refer
                // to this atom's aromatic neighbour.
                int ri_ara = charge.getRings().findSmallestAraRing(actAraNb);
                cyanoInc[atom] += getRingInc(ri_ali, common, ri_ara, atom);
            }
        }
    }

    private boolean isCrossedRingAtom(int ai, int ri_L) {
        int c = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (isInRing[nb] && isRingBond(nb, ri_L)) {
                    c++;
                }
            }
        }
        // The atom is taken as crossed when at least three of its ring neighbours share ring ri_L.
        if (c >= 3) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isRingBond(int nb, int ri_L) {
        if (isTheSameRing(ri_L, nb)) {
            return true;
        }
        return false;
    }

    private boolean isCondensedTye(int atom, int common) {
        if (isInRing[common] && isAraNbExist(common)) {
            int rIndx_amideN = pkaBasicType[atom][8];
            if (isTheSameRing(rIndx_amideN, actAraNb)) {
                return true;
            }

        }
        return false;
    }

    private double getRingInc(int ri_ali, int common, int ri_ara, int n) {
        double sum = 0.0;
        // With no aliphatic ring, there is no ring increment.
        if (ri_ali == -1) {
            return 0.0;
        }
        boolean x = false;
        for (int i = 0; i < nonAring[ri_ali].length; i++) {
            int ra = nonAring[ri_ali][i];
            if (pkaBasicType[ra][0] == 1) {
                if (isCR4NbExist(ra, true)) {
                    sum += 0.4;
                } else {
                    sum += 1.1;
                }
            }

            if (!isArA(ra) && ra != common && atomArray[ra].getAtno() == 6) {
                if (isAraNbExist(ra)) {
                    sum += 0.5;
                }
                if (cHtab[ra].length == 4 && dist[actAraNb] == 3) {
                    if (dd[ra] == n) {
                        sum += -0.5;
                        x = true;
                    }
                }
            }

        }
        for (int i = 0; i < aAtoms[ri_ara].length; i++) {
            int ra = aAtoms[ri_ara][i];
            // The return value is discarded and actAtom is read right after, so this call has to
            // stay directly before that read.
            getAliNb(ra, -1);
            if (actAtom != -1) {
                int t = pg.getCarboxy()[actAtom];
                if (t == 1400) {
                    if (dist[actAtom] == 3) {
                        if ((atomArray[actAtom].getAtno() == 9)) {
                            sum += 1.0;
                        } else {
                            sum += 0.5;
                        }
                    } else if (dist[actAtom] == 4) {
                        if ((atomArray[actAtom].getAtno() == 9)) {
                            sum += 0.3;
                        } else {
                            sum += 0.4;
                        }
                    }
                }
            }
            if (atomArray[ra].getAtno() == 16) {
                if (dist[ra] == 2) {
                    sum += 1.5;
                } else {
                    sum += 1.0;
                }
            } else if (atomArray[ra].getAtno() == 8) {
                if (dist[ra] == 2) {
                    sum += 2.0;
                } else {
                    sum += 1.0;
                }
            }
        }
        return sum;
    }

    private boolean isCR4NbExist(int ai, boolean ringCond) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 6 && cHtab[nb].length == 4) {
                    // With ringCond false this never returns true.
                    if (ringCond && isInRing[nb]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isPh2_C_R2(int ai) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        if (getAtno(ai) != 6) {
            return false;
        }
        if (L != 4) {
            return false;
        }
        int v = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 6) {
                    if (isArA(nb)) {
                        v++;
                    }
                }
            }

        }
        if (v >= 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDelocRing(int rindx) {
        if (rindx == -1) {
            return false;
        }
        // A ring with no atoms counts as delocalised. Any atom with delocAble -1 makes it not
        // delocalised.
        for (int i = 0; i < nonAring[rindx].length; i++) {
            int ra = nonAring[rindx][i];
            if (delocAble[ra] == -1) {
                return false;
            }
        }
        return true;
    }

    private void setUreaEffect(int N) {
        int common = pkaBasicType[N][2];
        // A -1 in pkaBasicType[N][2] means there is no common atom, so nothing is added.
        if (common == -1) {
            return;
        }
        int ac = mol.getAtomCount();
        // Each matching neighbour adds its own increment, so two qualifying neighbours on common
        // add twice.
        for (int i = 0; i < cHtab[common].length; i++) {
            int nb = cHtab[common][i];
            if (nb != N && nb < ac) {
                if (pg.getCarboxy()[nb] == 1000) {
                    if (getAtno(nb) == 8) {
                        cyanoInc[N] += 3.4;
                    } else if (getAtno(nb) == 16) {
                        cyanoInc[N] += 2.6;
                    }
                } else if (pg.getCarboxy()[nb] == 2) {
                    if (isImidEster(nb, N)) {
                        if (getAtno(nb) == 8) {
                            cyanoInc[N] += 3.4;
                        } else if (getAtno(nb) == 16) {
                            cyanoInc[N] += 2.6;
                        }

                    }
                }
            }
        }

    }


    private boolean isImidEster(int ROR, int N) {
        int gInd = pg.getGroupIndex()[ROR];
        int w = 0, c = 0;
        // A group index of -1 means the atom is in no group, so it is not an imid ester.
        if (gInd == -1) {
            return false;
        } else {
            while (w < pg.getGroups()[gInd].length) {
                int a = pg.getGroups()[gInd][w];
                if (a != N) {
                    // The following check reads actAtom right after this call, so the two must
                    // stay adjacent. Only partners other than N count against the imid ester.
                    if (isDBondedExactly(a)) {
                        if (actAtom != N) {
                            c++;
                        }
                    }

                }

                w++;
            }
        }
        if (c == 0) {
            return true;
        }
        return false;


    }

    private double getUreaLikeInc(int AraN, int AliN) {
        int ac = mol.getAtomCount();
        boolean RN = false;
        boolean urea = false, thioUrea = false;
        if (isCommonNbExist(AraN, AliN)) {
            int common = actCommonNb;
            for (int i = 0; i < cHtab[common].length; i++) {
                int nb = cHtab[common][i];
                if (nb != AraN && nb < ac) {
                    if (pg.getCarboxy()[nb] == 1100) {
                        if (getAtno(nb) == 8) {
                            urea = true;
                        } else if (getAtno(nb) == 16) {
                            thioUrea = true;
                        }
                    } else if (nb == AliN) {
                        RN = true;
                    }
                }
            }
        }
        // RN is true only when AliN is bonded to the first common neighbour. Urea wins over
        // thiourea when both are present.
        if (RN) {
            if (urea) {
                return 4.4;
            } else if (thioUrea) {
                return 2.6;
            }
        }

        return 0;
    }



    private boolean isCommonNbExist(int a, int d) {
        if (a == -1 || d == -1) {
            return false;
        }
        // Reset first, so after a false result actCommonNb is -1, not a stale atom. Only the first
        // shared neighbour is reported.
        actCommonNb = -1;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                for (int j = 0; j < cHtab[d].length; j++) {
                    if (cHtab[a][i] == cHtab[d][j]) {
                        actCommonNb = cHtab[a][i];
                        return true;
                    }
                }
            }
        }
        return false;

    }

    private void setHeterAraCorr(int ri, int ai, int type) {
        if (ri == -1) {
            return;
        }
        int c = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            if (atomArray[ra].getAtno() != 6) {
                c++;
            }

            int x = getAliNbOutOfRing(ra, ri);
            // Substituent corrections apply only for type 220 and only at distances 3 to 5.
            if (x != -1 && type == 220) {
                int t = pg.getCarboxy()[x];
                if (dist[x] == 3 || dist[x] == 4 || dist[x] == 5) {
                    if (t == 1300) {
                        cyanoInc[ai] += -1.5;
                    } else if (t == 1400) {
                        cyanoInc[ai] += -0.75;
                    } else if (t == 2) {
                        cyanoInc[ai] += -0.5;
                    }
                }
            }

        }
        // Each non-carbon ring atom lowers the value by 0.75. For example, two heteroatoms give
        // -1.5.
        cyanoInc[ai] += -c * 0.75;
    }

    private void setCHAcidPhenylInc(int atom) {
        int rIndex = pkaAcidType[atom][8];
        if (rIndex == -1) {
            return;
        }
        double c = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            if (isArA(a) || sAra[a] == 1) {
                if (dist[a] == 1) {
                    // Any aromatic or semi-aromatic atom directly bonded to the acid centre
                    // cancels the whole increment, including anything already gathered in c. For
                    // example, one atom at distance 2 and two at distance 3 give 2.35 + 0.5 + 0.5
                    // = 3.35.
                    return;
                }
                if (dist[a] == 2) {
                    c += 2.35;
                }
                if (dist[a] == 3) {
                    c += 0.5;
                }
            }
        }
        cyanoInc[atom] += c;
    }

    private void setTauRCHAraCorrection(int atom) {
        double inc = 0.0;
        if (pkaAcidType[atom][0] == 520) {
            if (pkaAcidType[atom][7] == 10) {
                int H = mol.getAtom(atom).getImplicitHcount();
                int alpha = getAraNb(atom, -1, false);
                int rind = pkaAcidType[atom][8];
                // When the aromatic ring may vanish, the ring of the alpha aromatic neighbour
                // replaces the stored ring index.
                if (isAraRingCanDisappear()) {

                    rind = charge.getRings().findSmallestAraRing(alpha);
                }
                // The first nitrogen hit at a distance gets the large H-count-dependent increment;
                // later hits get -3.5 or -1.0. Which hit counts as first follows the order of
                // aAtoms. For example, with H == 3, a first hit at distance 3 gives -14.5 and a
                // next hit at distance 5 (z5 = 1, z3 = 1) gives -3.5, so -18.0 in total. A first
                // hit with an H count outside 1 to 3 adds nothing.
                int z5 = 0, z3 = 0, z4 = 0;
                if (rind != -1) {
                    for (int i = 0; i < aAtoms[rind].length; i++) {
                        int ra = aAtoms[rind][i];
                        int x = getAliNb(ra, -1);
                        if (x != -1) {
                            int t = pg.getCarboxy()[x];
                            int pc = atomArray[x].getAtno();
                            if (dist[x] == 5) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z5++;
                                    if (z5 > 1 || z3 >= 1 || z4 >= 1) {
                                        if (z5 < 2 && z3 < 2) {
                                            inc += -3.5;
                                        } else {
                                            inc += -1.0;
                                        }
                                    } else {
                                        if (H == 3) {
                                            inc += -12.5;
                                        } else if (H == 2) {
                                            inc += -5.5;
                                        } else if (H == 1) {
                                            inc += -3.5;
                                        }
                                    }
                                }
                            } else if (dist[x] == 4) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z4++;
                                    if (z4 > 1 || z5 != 0 || z3 != 0) {
                                        inc += -1.0;
                                    } else {
                                        if (H == 3) {
                                            inc += -6.5;
                                        } else if (H == 2) {
                                            inc += -4.5;
                                        } else if (H == 1) {
                                            inc += -2.5;
                                        }
                                    }
                                }
                            } else if (dist[x] == 3) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z3++;
                                    if (z3 > 1 || z5 >= 1 || z4 >= 1) {
                                        if (z5 < 2 && z3 < 2) {
                                            inc += -3.5;
                                        } else {
                                            inc += -1.0;
                                        }
                                    } else {
                                        if (H == 3) {
                                            inc += -14.5;
                                        } else if (H == 2) {
                                            inc += -7.5;
                                        } else if (H == 1) {
                                            inc += -3.5;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        cyanoInc[atom] += inc;
    }

    private void setTauCHCorrection(int atom) {
        double sum = 0.0, inc = 0.0;
        int keto4 = 0, keto6 = 0;
        boolean af4 = false, af6 = false, af1 = false, af2 = false;
        // There is room for six keto roots. v advances on every qualifying match at distance 4 or
        // 6, including repeated roots.
        int[] used = {-1, -1, -1, -1, -1, -1};
        int v = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int y = pg.getCarboxy()[a];
            int pc = atomArray[a].getAtno();
            if (isArA(a) || sAra[a] == 1) {
                if (dist[a] < 4) {
                    af4 = true;
                } else if (dist[a] < 6) {
                    af6 = true;
                }
                if (dist[a] == 1) {
                    af1 = true;
                }
                if (dist[a] == 2) {
                    af2 = true;
                }
            }
            if (dist[a] == 4 || dist[a] == 6) {
                if (y != -1) {
                    if (pc != 6 && isDBonded(a)) {
                        int ketoRoot = actAtom;
                        if (y == 2 || y == 1 || y == 200 || y == 800) {
                            if (isAlternateDBond(a, ketoRoot) && isInPath(atom, actAtom)) {
                                used[v] = actAtom;
                                // used[v] was just set to actAtom, so the count is at least one. A
                                // count above one means the same keto root was already recorded,
                                // so the -7.0 is added once per distinct root.
                                if (!isDbKetoLike(actAtom, used)) {
                                    sum += -7.0;
                                }

                                v++;

                                if (y == 1) {
                                    if (dist[a] == 4) {
                                        keto4++;
                                    } else if (dist[a] == 6) {
                                        keto6++;
                                    }
                                }
                            }

                        }
                    }
                }
            } else if (dist[a] == 3) {
                if (y != -1) {
                    if (pc != 6 && isDBonded(a)) {
                        int ketoRoot = actAtom;
                        if (y == 2) {
                            if (isAlternateDBond(a, ketoRoot) && isInPath(atom, actAtom)) {
                                inc += 8.5;

                            }
                        }
                    }
                }
            }
        }
        // If an aromatic atom is nearer than 4 bonds, or none is nearer than 4 but one is nearer
        // than 6 (with fewer than two keto4), the sum is damped. For example, -7.0 * 0.1122 - 1.58
        // = -2.3654. With no aromatic atom nearer than 6, the full sum counts only when at least
        // two y == 1 ketos are found; otherwise it is dropped.
        if (sum != 0) {
            if (!af4) {
                if (keto4 >= 2) {
                    cyanoInc[atom] += sum;
                } else if (!af6) {
                    if ((keto4 + keto6) >= 2) {
                        cyanoInc[atom] += sum;
                    }

                } else {
                    cyanoInc[atom] += sum * 0.1122 - 1.58;
                }
            } else {
                cyanoInc[atom] += sum * 0.1122 - 1.58;
            }
        }
        // The distance-3 increment of 8.5 per match is added whatever happened to sum.
        cyanoInc[atom] += inc;
    }

    private boolean isDbKetoLike(int ai, int[] u) {
        int c = 0;
        for (int i = 0; i < u.length; i++) {
            if (u[i] == ai) {
                c++;
            }
        }
        if (c > 1) {
            return true;
        }
        return false;
    }

    /**
     * This is true when aa has a double-bonded neighbour other than a.
     */
    private boolean isAlternateDBond(int a, int aa) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[aa].length; i++) {
            int nb = cHtab[aa][i];
            if (nb < ac) {
                if (nb != a && isDBonded(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This only tests whether isnb is bonded directly to a.
     */
    private boolean isInPath(int a, int isnb) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < ac) {
                if (nb == isnb) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setOrthoMeta(int ai, boolean ringCheck) {
        int alpha = -1;
        // alpha ends as the last aromatic neighbour in table order.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    alpha = nb;
                }
            }
        }
        if (getAtno(alpha) == 7) {
            cyanoInc[ai] += -0.9;
        }
        if (ringCheck) {
            int rInd = pkaAcidType[ai][8];
            if (pkaAcidType[ai][7] == 10) {
                addHeteroRingInc(rInd, ai, true);
            }
        }
        int z = pkaAcidType[ai][0];
        if (alpha != -1) {
            for (int i = 0; i < cHtab[alpha].length; i++) {
                int nb = cHtab[alpha][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        int type = getNbType(nb);
                        if (type == 1400) {
                            cyanoInc[ai] += 1.7;
                        } else if (type == 200) {
                            // The type 200 neighbour lowers pKa less for acid type 1 (-1.1) than
                            // for the other types (-2.3).
                            if (z == 1) {
                                cyanoInc[ai] += -1.1;
                            } else {
                                cyanoInc[ai] += -2.3;
                            }

                        } else if (type == 400) {
                            cyanoInc[ai] += -1.2;
                        } else if (getAtno(nb) != 6) {
                            if (type == 5) {
                                cyanoInc[ai] += 1.5;
                            }
                        }
                    }
                }
            }
        }
        if (pkaAcidType[ai][0] == 1) {
            int rind = pkaAcidType[ai][8];
            if (isAraRingCanDisappear()) {
                rind = charge.getRings().findSmallestAraRing(ai);
            }
            if (rind != -1) {
                // This must run before dist is read in the loop below, which uses distances from
                // ai up to 5. It rewrites the shared dist array, so callers see these distances
                // afterwards.
                getAtomDistances(ai, 5);
                for (int i = 0; i < aAtoms[rind].length; i++) {
                    int ra = aAtoms[rind][i];
                    int x = getAliNb(ra, -1);
                    if (x != -1) {
                        int t = pg.getCarboxy()[x];
                        if (dist[x] == 5) {
                            if (t == 1300) {
                                cyanoInc[ai] += -1.5;
                            }
                        } else if (dist[x] == 3) {
                            if (t == 1400) {
                                cyanoInc[ai] += -0.75;
                            } else if (t == 2) {
                                cyanoInc[ai] += -0.5;
                            }
                        }
                    }
                }
            }


            rind = pkaAcidType[ai][9];
            if (isAraRingCanDisappear()) {
                rind = charge.getRings().findSmallestAraRing(ai);
            }
            if (rind != -1) {
                // dist is rewritten again, this time from the atom in pkaAcidType[ai][2]. The
                // thresholds below refer to that root, not ai.
                getAtomDistances(pkaAcidType[ai][2], 5);
                for (int i = 0; i < aAtoms[rind].length; i++) {
                    int ra = aAtoms[rind][i];
                    int x = getAliNb(ra, -1);
                    if (x != -1) {
                        int t = pg.getCarboxy()[x];
                        if (dist[x] == 3) {
                            if (t == 2000) {
                                cyanoInc[ai] += -1.0;
                            }

                        } else if (dist[x] == 4) {
                            if (t == 1400) {
                                cyanoInc[ai] += -0.5;
                            }
                        }
                    }
                }
            }
        }
    }

    private int getNbType(int ra) {
        boolean cond5 = false;
        // Neighbours are checked in table order, and the first of 1400, 200 with a double bond, or
        // 400 wins. A hetero aromatic neighbour in a five-membered ring with two heteroatoms
        // returns -1 at once, even if a later neighbour would match.
        for (int i = 0; i < cHtab[ra].length; i++) {
            int nb = cHtab[ra][i];
            if (nb < mol.getAtomCount()) {
                int t = pg.getCarboxy()[nb];
                if (t == 1400) {
                    return 1400;
                } else if (t == 200 && pg.isDBExist(nb)) {
                    return 200;
                } else if (t == 400) {
                    return 400;
                } else if (isArA(nb) && getAtno(nb) != 6 && pkaBasicType[nb][0] != 500) {

                    int rindx = charge.getRings().findSmallestAraRing(nb);
                    if (heteroCount(rindx) == 2) {
                        if (aAtoms[rindx].length == 5) {
                            return -1;
                        }
                        cond5 = true;
                    }
                }
            }
        }
        if (cond5) {
            return 5;
        } else {
            return -1;
        }
    }

    private boolean isHetNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (isArA(nb)) {
                if (getAtno(nb) != 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private int heteroCount(int rind) {
        int c = 0;
        // A ring index of -1 counts as no heteroatoms.
        if (rind == -1) return 0;
        for (int i = 0; i < aAtoms[rind].length; i++) {
            int ra = aAtoms[rind][i];
            if (getAtno(ra) != 6) {
                c++;
            }
        }
        return c;
    }


}
