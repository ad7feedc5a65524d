package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {

    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    
    private int[] hbondType = null;
    private int[] hbondCounterAtom = null;

    private int[][] keyType = null;

    protected int[] dist = null;
    protected int sphereSize;
    private int logPHBondCounter = 0;
    int actAraNb;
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
    int actAtom;
    int actHBatom;
    int actRi_refAtom;
    private boolean isPhAmideNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            // Neighbour entries at or beyond the atom count are skipped. actAraNb is set to the
            // first match and left unchanged when there is none.
            if (nb < mol.getAtomCount() && pg.getCarboxy()[nb] == 500) {
                actAraNb = nb;
                return true;
            }
        }
        return false;
    }

    private boolean isBridgeExist(final int a) {

        for (int i = 0; i < cHtab[a].length; i++) {
            final int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                // True as soon as any in-molecule neighbour is non-aromatic.
                if (!isArA(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 when a hydrogen or an index beyond the atom count is found first, 2 when an sp3
     * carbon of type -1 is found first, and 0 otherwise. Neighbour order decides between 1 and 2.
     */
    private int isCarbonAldehyde(final int atom) {

        if (getAtno(atom) != 6) {
            return 0;
        }
        // Requires exactly three neighbour entries.
        if (cHtab[atom].length != 3) {
            return 0;
        }

        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb >= mol.getAtomCount()) {
                return 1;
            }

            if (getAtno(nb) == 1) {
                return 1;
            }
            if (getAtno(nb) == 6 && cHtab[nb].length == 4 && pg.getCarboxy()[nb] == -1) {
                return 2;
            }
        }
        return 0;
    }

    private void setArOHBond(final int OH, final int alpha) {
        int ri, c, i, a, alpha2, chg, ri2;
        int j = 0;
        boolean find = false;

        // An OH already marked 240 is left alone, so repeated calls do not re-pair it.
        if (hbondType[OH] == 240) {
            find = true;
            return;
        }
        ri = charge.getRings().findSmallestAraRing(alpha);
        // The scan stops at the first pair set, so each call pairs OH with at most one partner
        // atom.
        for (i = 0; !find && i < mol.getAtomCount(); i++) {
            if ((hconj[i] == 1 || pg.getCarboxy()[i] == 1100) && (isTwoFoldHyperConj(i) || pg.getCarboxy()[i] == 1100) && !isInRing[i]) {
                // Recomputes the shared sphere and dist fields around candidate i, discarding the
                // caller's distance map.
                getAtomDistances(i, 3);
                c = 0;
                for (j = 0; !find && j < sphereSize; j++) {
                    a = sphere[j];
                    if (dist[a] == 3) {
                        chg = atomArray[a].getCharge();
                        if (pkaAcidType[a][0] == 0 && a != OH && chg == 0) {
                            alpha2 = pkaAcidType[a][1];
                            ri2 = charge.getRings().findSmallestAraRing(alpha2);
                            if (ri != ri2) {
                                // The pair is made on the second qualifying atom at distance 3,
                                // and only if both atoms are still unpaired (-1). This keeps
                                // hbondType and hbondCounterAtom symmetric.
                                if (++c == 2) {
                                    if (hbondType[OH] == -1 && hbondType[a] == -1) {
                                        find = true;
                                        hbondType[OH] = 240;
                                        hbondType[a] = 240;
                                        hbondCounterAtom[OH] = a;
                                        hbondCounterAtom[a] = OH;
                                    }
                                }
                            }
                        } else if (a == OH) {
                            if (++c == 2) {
                                if (hbondType[OH] == -1 && hbondType[a] == -1) {
                                    find = true;
                                    hbondType[OH] = 240;
                                    hbondType[a] = 240;
                                    hbondCounterAtom[OH] = a;
                                    hbondCounterAtom[a] = OH;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private boolean isTwoFoldHyperConj(final int Carbon) {
        int c = 0;
        for (int i = 0; i < cHtab[Carbon].length; i++) {
            int nb = cHtab[Carbon][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    c++;
                }
            }
        }
        // Exactly two aromatic neighbours; three also gives false.
        if (c == 2) {
            return true;
        } else {
            return false;
        }
    }

    // Sums substituent corrections for an aromatic amine, keyed on topological distance and group type
    private void setAnilinParaEffect(int aniline, int alpha, int aat) {
        int starta, hc, a, i, d, m, ri, ri2, t, rL, y, x, chg;
        double sum = 0;
        boolean commonRing, aliRoot;

        // hc runs opposite to aat: aat 3 gives hc 0, aat 2 gives hc 1 and aat 1 gives hc 2.
        hc = 3 - aat;
        ri = charge.getRings().findSmallestAraRing(alpha);
        rL = charge.getRings().getLargestAraRingIndex(alpha);
        actRi_refAtom = alpha;

        int oNO2Count = 0;
        // This overwrites the shared sphere, dist and sphereSize fields. Every dist[] read below,
        // including dist[actAtom], sees distances from the aniline atom up to 7 bonds.
        getAtomDistances(aniline, 7);
        y = aat;
        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            // Only distances 3 to 7 enter the substituent table; distances 0 to 2 go to the
            // neighbour rules in the else branch below, and nothing beyond 7 is in the sphere.
            if (d == 3 || d == 5 || d == 4 || d == 6 || d == 7) {
                commonRing = false;
                t = pg.getCarboxy()[a];
                aliRoot = true;
                // With no group type and no hconj flag the ring scan is skipped, so commonRing
                // stays false and aliRoot stays true.
                if (t == -1 && hconj[a] != 1) {
                } else {
                    for (m = 0; !commonRing && m < cHtab[a].length; m++) {
                        if (isArA(cHtab[a][m])) {
                            aliRoot = false;
                            ri2 = cHtab[a][m];
                            // Both the smallest and the largest aromatic ring of alpha count as
                            // shared. The largest is tested only when it differs from the
                            // smallest.
                            if (isTheSameAraRing2(ri, ri2)) {
                                commonRing = true;
                            } else if (ri != rL) {
                                if (isTheSameAraRing2(rL, ri2)) {
                                    commonRing = true;
                                }
                            }
                        }
                    }
                }

                // The chain is first-match: an atom whose type matches but is not in a common ring
                // falls through to the plain distance rules further down. For example, a type 1300
                // atom outside the ring at distance 3 is tested as an sp3 nitrogen instead.
                if (t == 1300 && commonRing) {
                    if (hc == 2) {
                        if (dist[a] >= 5) {
                            sum = sum - 0.7;
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            // The first ortho hit and later ones use different increments. With hc
                            // 2 and two such atoms at distance 3, the sum gets -0.7 then -2.2, so
                            // -2.9 in total.
                            sum = sum - ((oNO2Count == 1) ? 0.7 : 2.2);
                        }
                    } else if (hc == 1) {
                        if (dist[a] == 5) {
                            sum = sum - 2.2;
                        } else if (dist[a] >= 6) {
                            sum = sum - 1.2;
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            sum = sum - ((oNO2Count == 1) ? 1.8 : -2.0);
                        }
                    } else if (hc == 0) {
                        if (dist[a] >= 5) {
                            sum = sum + (-1.5);
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            sum = sum + ((oNO2Count == 1) ? 2.0 : 2.0);
                        }
                    }
                }  // t=1300

                else if (t == 100 && commonRing) {
                    if (dist[a] == 4)
                    {
                        sum = sum + (0.8);
                    }
                }   //t=100

                else if (t == 2 && commonRing) {
                    if (dist[a] == 4)
                    {
                        sum = sum + (0.8);
                    }
                }   //t=2 

                else if (t == 400 && commonRing) {
                    if (dist[a] >= 5) {
                        sum = sum + (-1.5);
                    } else if (dist[a] == 4) {
                        sum = sum - 0.5;
                    }

                } //t=400

                else if (t == 900 && commonRing) {
                    if (dist[a] == 5) {
                        if (hc == 2) {
                            if (y == 1) {
                                sum = sum + (0.45);
                            } else {
                                sum = sum + (0.45);
                            }
                        } else if (hc == 1) {
                            if (y == 1) {
                                sum = sum + (0.1);
                            } else {
                                sum = sum + (0.1);
                            }
                        } //hc=1
                    }
                } //t=900

                else if (t == 900 && aliRoot) {
                    if (dist[a] == 3 && hc == 0) {
                        sum = sum + 0.2;
                    }
                } // 900 aliRoot

                else if (t == 1000 && commonRing) {
                    if (dist[a] == 5) {
                        sum = sum + (0.45);
                    }
                } // t=1000

                else if (t == 1100 && commonRing)
                {
                    if (dist[a] == 5) {
                        sum = sum + (0.15);
                    }
                } // t=1100

                else if (t == 1400 && commonRing) {
                    if (dist[a] == 5) {
                        if (y == 1) {
                            m = getAtno(a);
                            if (m == 53 || m == 35) {
                                sum = sum + (-0.6);
                            } else {
                                sum = sum + (0.6);
                            }
                        } else {
                            sum = sum + (-0.75);
                        }
                    } else if (dist[a] == 4) {
                        if (aat == 3) {
                            sum = sum + (0.75);
                        }
                    }
                } // 1400

                else if (t == 2000)
                {
                    if (dist[a] == 4) {
                        if (isCommonAraNbExist2(a, aniline)) {
                            sum = sum + (0.25);
                        } else if (aat == 3 && commonRing) {
                            sum = sum + ( - 0.8);
                        }

                    }
                } //t=2000
                else if (t == 300 && commonRing) {
                    if (dist[a] == 4) {
                        if (aat == 2) {
                            sum = sum + ( - 0.8);
                        } else if (aat == 3) {
                            sum = sum + ( - 0.3);
                        }
                    }
                }   //t=300
                else if (dist[a] == 3)
                {
                    chg = atomArray[a].getCharge();
                    if (isSp3Nitrogen(a, chg, false)) {
                        sum = sum + (1.9);
                    }
                } // dist[a]=3
                else if (dist[a] == 4)
                {
                    if (isNitrogen(a)) {
                        chg = atomArray[a].getCharge();
                        if ((pkaBasicType[a][0] == 1000 || pkaBasicType[a][0] == 5) && chg == 0) {
                            sum = sum + (-0.5);
                        }
                    } else if (hconj[a] == 1) {
                        if (pg.getGroupType()[a] == 2905) {
                            if (commonRing) {
                                sum = sum + (0.35);
                            } else {
                                sum = sum + (0.75);
                            }
                        } else if (commonRing) {
                            sum = sum + (-0.1);
                        }
                    } else if (t == -1) {

                        if (getAtno(a) == 6) {
                            if (pg.getGroupType()[a] == 2905) {
                                sum = sum + (0.75);
                            }

                        }
                    }
                } // dist[a]=4
                else if (dist[a] == 5) {

                    chg = atomArray[a].getCharge();
                    if (pkaAcidType[a][0] == 1 && pkaAcidType[a][5] == 1 && chg == 0) {
                        starta = pkaAcidType[a][2];
                        commonRing = false;
                        if (isArA(starta)) {
                            ri2 = starta;
                            if (isTheSameAraRing2(ri, ri2)) {
                                commonRing = true;
                            } else if (ri != rL) {
                                if (isTheSameAraRing2(rL, ri2)) {
                                    commonRing = true;
                                }
                            }
                        }
                        if (commonRing) {
                            sum = sum + (0.5);
                        }
                    } else if (isSp3Nitrogen(a, chg, false)) {
                        sum = sum + (-1.0);
                    }

                } // dist[a]=5
            } else {
                if (d == 1) {
                    if (isDBondedExactly(a)) {
                        // This branch records no pKa increment. It only pairs the aniline with
                        // actHBatom, so actAtom and actHBatom must already be set by the caller.
                        if (isInRing[actAtom] && !isInTheSameRing(a, actAtom) && isRingKetoNbExist2(actAtom)) {
                            hbondType[aniline] = 100;
                            hbondCounterAtom[aniline] = actHBatom;
                            hbondType[actHBatom] = 100;
                            hbondCounterAtom[actHBatom] = aniline;
                        }
                    } else if (isSp3Carbon(a)) {
                        x = isIsphere(a, aniline);
                        if (aat == 3) {
                            if (x == 3) {
                                sum = sum + (2.0);
                            } else if (x == 2) {
                                sum = sum + (1.0);
                            } else if (x == 1) {
                                sum = sum + (0.75);
                            }
                        } else if (aat == 2) {
                            if (x == 3) {
                                sum = sum + (1.0);
                            } else if (x == 2) {
                                sum = sum + (0.5);
                            } else if (x == 1) {
                                sum = sum + (0.35);
                            } else if (x == 5) {
                                sum = sum + (-1.2);
                            }
                        }
                    }
                } else if (d == 2) {
                    if (isSp2Carbon(a)) {
                        if (isDBondedExactly(a) && dist[actAtom] == 3 && isSp2Carbon(actAtom)) {
                            sum = sum + (-1.05);
                        }
                    } else if (isSp3Carbon(a)) {
                        x = isIsphere(a, -1);
                        if (x == 4) {
                            sum = sum + (-1.0);
                        }
                    }
                }
            }
        }
        // The total is added once, on top of whatever cyanoInc already holds for this atom.
        cyanoInc[aniline] += sum;
    } // isanilin para effect

    private void setFusedRingEffect(final int ai) {
        int ri;
        if (isInRing[ai]) {
            ri = pkaBasicType[ai][8];

            // Only ring atoms in a condensed ring get the +1.6.
            if (isInCondensedRing(ai)) {
                cyanoInc[ai] += 1.6;
            }

        }
        return;
    }

    private boolean isInTheSameRing(final int a1, final int a2) {
        int ri1, ri2;
        // A mixed aromatic and non-aromatic pair is never in the same ring. The ring is looked up
        // from a1 only.
        if (isArA(a1) && isArA(a2)) {
            ri1 = charge.getRings().findSmallestAraRing(a1);
            actRi_refAtom = a1;
            if (ri1 != -1) {
                if (isTheSameAraRing2(ri1, a2)) {
                    return true;
                }
            }
        } else if (!isArA(a1) && !isArA(a2)) {
            ri2 = charge.getRings().getSmallestRingIndex(a1);
            if (ri2 != -1) {
                if (isTheSameRing(ri2, a2)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSp3Carbon(final int ai) {
        final MolAtom a = mol.getAtom(ai);
        // Explicit hydrogens count through the bond count, implicit ones through the H count.
        if (a.getBondCount() + a.getImplicitHcount() == 4 && a.getAtno() == 6) {
            return true;
        }
        return false;
    }

    private boolean isSp2Carbon(final int ai) {
        final MolAtom a = mol.getAtom(ai);
        if (a.getBondCount() + a.getImplicitHcount() == 3 && a.getAtno() == 6) {
            return true;
        }
        return false;
    }

    private boolean isSp3Nitrogen(final int ai, final int chg, final boolean impHAllowed) {
        final MolAtom a = mol.getAtom(ai);
        if (a.getAtno() != 7) {
            return false;
        }
        // Only a +1 charged nitrogen with four connections qualifies. Implicit hydrogens
        // disqualify it unless impHAllowed is set.
        if (chg != 1) {
            return false;
        }
        if (impHAllowed) {
        } else if (a.getImplicitHcount() != 0) {
            return false;
        }
        if (a.getBondCount() + a.getImplicitHcount() == 4) {
            return true;
        }
        return false;
    }

    private int isIsphere(final int a, final int f) {
        int nb, c, y;
        boolean x;

        c = 0;
        y = 0;
        x = isInRing[a];

        for (int i = 0; i < cHtab[a].length; i++) {
            nb = cHtab[a][i];
            // Neighbour indices at or above MOLATOMS are not atoms; they are counted in y.
            if (nb < charge.MOLATOMS) {
                if (nb != f && pg.getCarboxy()[nb] == -1 && cHtab[nb].length == 4) {
                    c++;
                }
            } else {
                y++;
            }
        }

        // Return codes: 4 or 3 sp3 carbon neighbours other than f give 4 or 3. A ring atom with
        // two such and one entry beyond MOLATOMS gives 2. An atom in a five-ring with an aromatic
        // neighbour gives 5. The same two-plus-one pattern outside a ring gives 1, and everything
        // else gives 0. f = -1 excludes no neighbour.
        if (c == 4) {
            return 4;
        } else if (c == 3) {
            return 3;
        } else if (x) {
            if (c == 2 && y == 1) {
                return 2;
            }
            if (getRingSize(a) == 5) {
                int t = getAraNb(a, -1, false);
                if (t != -1) {
                    return 5;
                }
            }
        } else if (c == 2 && y == 1) {
            return 1;
        }

        return 0;
    }

    public int getHbondType(final int ai) {
        // Before the tables are allocated, every atom reads as -1.
        if (hbondType == null) {
            return -1;
        } else {
            return hbondType[ai];
        }
    }

    public int getHbondCounterAtom(final int ai) {
        if (hbondCounterAtom == null) {
            return -1;
        } else {
            return hbondCounterAtom[ai];
        }
    }

    public int getKeyType(final int ai) {
        if (keyType == null) {
            return -1;
        } else {
            return keyType[ai][0];
        }
    }

    public int getKeyTypeCounterAtom(final int ai) {
        if (keyType == null) {
            return -1;
        } else {
            return keyType[ai][1];
        }
    }


    private void setDecreasedHyperConj(final int nitrogen) {
        int nb, metaN, ri, ri2, chg, k;
        int[] ringInfo;
        metaN = 0;

        int a, i, j, ra;
        final int Quinoline = 122;
        final int Acridine = 600;
        a = 0;
        ringInfo = charge.findLargestRing(nitrogen);
        ri = ringInfo[0];

        // No ring for the nitrogen: no correction is applied.
        if (ri == -1) {
            return;
        }

        if (ringInfo[2] >= 2) {
            ri = ringInfo[0];

            // When ringInfo[2] is at least 2, each hconj neighbour of a ring atom adds -0.4, but
            // only while ringInfo[2] is exactly 2.
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        chg = atomArray[nb].getCharge();
                        if (hconj[nb] == 1) {
                            if (ringInfo[2] <= 2) {
                                cyanoInc[nitrogen] += -0.4;
                            }
                        }

                        else
                        if (chg == 0 && pkaBasicType[nb][0] == 1) // NH2
                        {
                            if (isOrthoNH2(ra, nb)) {
                                a++;
                            }
                        }   //NH2
                    }
                }
            }

            // a counts pairs of a ring atom and a neutral NH2 neighbour where that ring atom also
            // has another nitrogen neighbour. More than two such pairs in a two-ring system give
            // one -2.2.
            if (a > 2 && ringInfo[2] == 2) {
                cyanoInc[nitrogen] += -2.2;
            }

        }
        else if (ringInfo[2] == 1) {
            ri = ringInfo[0];
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (hconj[nb] == 1) {
                            // dist[] here is whatever the last getAtomDistances call left; this
                            // method does not recompute it before this branch.
                            if (dist[nb] == 2 || dist[nb] == 4) {
                                cyanoInc[nitrogen] += -0.32;
                                if (getAraNb(nb, ra, false) != -1) {
                                    if (getAtno(actAtom) == 7) {
                                        if (Qsum[actAtom] > 0)
                                        {
                                            cyanoInc[nitrogen] += -0.8;
                                        } else {
                                            cyanoInc[nitrogen] += -0.4;
                                        }
                                    }
                                }
                            } // dist[nb]=2 or 4
                            else if (dist[nb] == 3) {
                                cyanoInc[nitrogen] += 0.21;
                            }
                        }
                    }
                }
            }
        }
        // Quinoline is compared against column 1 and Acridine against column 0 of pkaBasicType.
        if ((pkaBasicType[nitrogen][1] == Quinoline || pkaBasicType[nitrogen][0] == Acridine) && ringInfo[2] >= 1) {
            ri = ringInfo[0];

            getAtomDistances(nitrogen, 3);
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];

                    if (nb < mol.getAtomCount()) {
                        if (dist[nb] == 3) {
                            for (k = 0; k < mol.getAtomCount(); k++) {
                                chg = atomArray[k].getCharge();
                                if (chg == 0) {
                                    if (pkaBasicType[k][0] == 1) {
                                        if (pkaBasicType[k][4] == nb) {
                                            // ringInfo is reused here. The outer condition and ri
                                            // were already taken, so only ri2 depends on this
                                            // lookup.
                                            ringInfo = charge.findLargestRing(nb);
                                            ri2 = ringInfo[0];
                                            if (ri2 != ri) {
                                                metaN++;
                                            }
                                        }
                                    }
                                }
                            }// k
                        } // dist[
                    }
                } // j
            } // i 
        } // Quinoline
        // Any nonzero count of such NH2 groups gives a single -1.4, however many there are.
        if (metaN != 0) {
            cyanoInc[nitrogen] += -1.4;
        }
    }

    private boolean isOrthoNH2(final int ringArA, final int nh2) {
        int n;
        for (int i = 0; i < cHtab[ringArA].length; i++) {
            n = cHtab[ringArA][i];
            if (n < mol.getAtomCount()) {
                // True for any other nitrogen neighbour of the ring atom, including ring
                // nitrogens.
                if (isNitrogen(n) && n != nh2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setCHAcidCorrection(final int atom) {
        int CHType, nb, i, chg;

        for (i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                // Only neutral neighbours with acid column 5 equal to 4 count. Types 1 and 100 add
                // -3.5, types 11 and 101 add -4.5, and every other type adds nothing. The
                // increments add up over all neighbours.
                if (pkaAcidType[nb][5] == 4 && (chg = atomArray[nb].getCharge()) == 0) {
                    CHType = pkaAcidType[nb][0];
                    switch (CHType) {
                        case -1:
                        case 0:
                            break;
                        case 1:
                            cyanoInc[atom] += -3.5;
                            break;
                        case 2:
                        case 5:
                            break;
                        case 11:
                            cyanoInc[atom] += -4.5;
                            break;
                        case 12:
                            break;
                        case 100:
                            cyanoInc[atom] += -3.5;
                            break;
                        case 101:
                            cyanoInc[atom] += -4.5;
                            break;
                        default:
                            break;
                    } //switch

                }
            } //if
        } // for
    }

    private void setCarboAmidHBond(final int nh) {
        int abAtom, L, pc, i, rindx, nb1, nb2, j, ra;
        double c;
        boolean changed, cond1, cond2;
        c = 0;
        abAtom = pkaAcidType[nh][1];
        rindx = -1;
        L = -1;

        changed = false;
        if (abAtom != -1) {

            // The alpha atom's smallest aromatic ring is preferred. Failing that, its smallest
            // non-aromatic ring is used, and changed selects nonAring instead of aAtoms as the
            // member table.
            rindx = charge.getRings().findSmallestAraRing(abAtom);
            actRi_refAtom = abAtom;
            if (rindx == -1) {
                if (isInRing[abAtom]) {
                    rindx = charge.getRings().getSmallestRingIndex(abAtom);
                    changed = true;
                }
                if (rindx == -1) {
                    return;
                }
                L = nonAring[rindx].length;
            } else {
                L = aAtoms[rindx].length;
            }

// --------------------- count ring heteroatoms
            c = 0.0;
            cond1 = false;
            cond2 = false;
            for (i = 0; i < L; i++) {
                if (!changed) {
                    ra = aAtoms[rindx][i];
                } else {
                    ra = nonAring[rindx][i];
                }
                pc = atomArray[ra].getAtno();
                if (pc != 6) {
                    c += 1.0;
                    if (pc == 8) {
                        cond1 = true;
                    } else if (pc >= 16) {
                        cond2 = true;
                    }
                }
            } // for i

            // At least two ring heteroatoms are needed. The factor depends on the heaviest kind
            // present: atomic number 16 or above beats oxygen, which beats the rest. For example,
            // O plus N gives 2 * -1.1 = -2.2, and S plus N gives -2.8.
            if (c >= 2) {
                if (cond2) {
                    cyanoInc[nh] += c * (-1.4);
                } else if (cond1) {
                    cyanoInc[nh] += c * (-1.1);
                } else {
                    cyanoInc[nh] += c * (-0.5);
                }
            }
//  ---------------------- ring nitrogens and polar groups two bonds from the alpha atom
            for (i = 0; i < cHtab[abAtom].length; i++) {
                // Walks atoms two bonds from abAtom, skipping the path back through nh and abAtom.
                // Each ring nitrogen in the chosen ring adds 0.75.
                nb1 = cHtab[abAtom][i];
                if (nb1 != nh) {
                    for (j = 0; j < cHtab[nb1].length; j++) {
                        nb2 = cHtab[nb1][j];
                        if (nb2 < mol.getAtomCount() && nb2 != abAtom) {
                            if (isArA(nb2)) {
                                if (getAtno(nb2) == 7) {
                                    if (isTheSameAraRing2(rindx, nb2)) {
                                        cyanoInc[nh] += 0.75;
                                    }
                                }
                            } else {
                                if (isInRing[nb2] && getAtno(nb2) == 7) {
                                    if (isTheSameRing(rindx, nb2)) {
                                        cyanoInc[nh] += 0.75;
                                    }
                                }
                            }

                            // All four group types raise logPHBondCounter, but type 300 adds no
                            // increment.
                            if (pg.getCarboxy()[nb2] == 200 || pg.getCarboxy()[nb2] == 300 || pg.getCarboxy()[nb2] == 1 || pg.getCarboxy()[nb2] == 2) {
                                logPHBondCounter++;
                                if (pg.getCarboxy()[nb2] != 300) {
                                    cyanoInc[nh] += 0.4;
                                }
                            }
                        }
                    }
                }
            }
        } // abAtom not -1
    }
}
