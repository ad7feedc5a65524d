package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Every increment is added with += into cyanoInc for the given atom, and nothing in this class
 * resets it. Running any set method twice for the same atom doubles its contribution.
 */
class IntrinsicIonization {
    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    private int[] hbondType = null;
    private int[] hbondCounterAtom = null;
    private int[][] keyType = null;
    protected int[] dist = null;
    private int[] dd = null;

    protected int sphereSize;
    int actPh;
    int actHcount;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    boolean[] isInRing;
    int[][] nonAring;
    private int[] hconj;
    public double[] cyanoInc;
    int actAtom;
    int actRi_refAtom;

    /* Increments from type 1400 groups and charged aromatic nitrogens around the acidic centre */
    private void setPMOEffect(int atom, int abAtom) {
        int i;
        int beta = pkaAcidType[atom][4];

        int a;

        // The distance search is centred on beta, taken from pkaAcidType[atom][4], not on atom.
        // The dist values 2 to 4 tested below are read with that in mind.
        getAtomDistances(beta, 5);
        int ri = charge.getRings().findSmallestAraRing(abAtom);

        // This is a shared field. isAnthracitLikeOh reads it, so it must hold abAtom before any
        // ring helper runs in the loop.
        actRi_refAtom = abAtom;

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();
            boolean commonRing = false;
            int t = pg.getCarboxy()[a];
            if (t == 1400) {
                // Stops at the first aromatic neighbour in ring ri. A group bonded to several ring
                // atoms still adds only once.
                for (int m = 0; !commonRing && m < cHtab[a].length; m++) {
                    if (isArA(cHtab[a][m]) && isTheSameAraRing2(ri, cHtab[a][m])) {
                        commonRing = true;
                    }
                }

                if (commonRing) {
                    // Type 1400 in the same ring: fluorine at distance 3 adds 1.35 and any other
                    // atom adds 0.85. Distance 4 adds 0.75, and other distances add nothing.
                    if (dist[a] == 3) {
                        if (getAtno(a) == 9) {
                            cyanoInc[atom] += 1.35;
                        } else {
                            cyanoInc[atom] += 0.85;
                        }
                    } else if (dist[a] == 4) {
                        cyanoInc[atom] += 0.75;

                    }
                }
            } else if ((dist[a] == 4 || dist[a] == 2 || dist[a] == 3) && isArA(a) && isTheSameAraRing2(ri, a)
                    && getAtno(a) == 7 && chg == 1 && !isImphExist(a)) {
                if (dist[a] == 2) {
                    cyanoInc[atom] += 2.5;
                } else if (dist[a] == 3) {
                    cyanoInc[atom] += 1.0;
                } else {
                    cyanoInc[atom] += -1.1;
                }
            }

        }

    }

    // neighbour indices past the heavy atom count stand for hydrogens
    private boolean isImphExist(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb >= mol.getAtomCount()) {
                return true;
            }
        }
        return false;
    }


    private void setParaMeataEffect(int atom, int abAtom) {
        int i, a, type = 0;
        int ring2;
        int ring1;
        boolean find = false;
        boolean find2 = false;
        int nc = 0;
        int ri;

        int pyrroln = 0;
        int pyridn = 0;
        getAtomDistances(abAtom, 4);
        int[] rInfo = charge.findLargestRing(abAtom);

        actRi_refAtom = abAtom;
        int aranCount = 0;
        int rSize = 0;
        ri = pkaAcidType[atom][10];
        // A ring index of -1 leaves rSize at 0. Every rSize == 5 or rSize == 6 branch below is
        // then skipped.
        if (ri != -1) {
            if (isAraRingCanDisappear()) {
                ri = charge.getRings().getLargestAraRingIndex(abAtom);
            }


            // If no aromatic ring remains after the lookup, the method returns before any
            // increment is added.
            if (ri == -1) {
                return;
            }

            rSize = aAtoms[ri].length;
        }




        ring1 = rInfo[0];

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];

            if (dist[a] == 4) {
                type = pg.getCarboxy()[a];
                if (type == 1300 || type == 400) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            rInfo = charge.findLargestRing(cHtab[a][j]);
                            ring2 = rInfo[0];
                            if (ring2 == ring1) {
                                find = true;
                            }

                        }
                    }
                }
            } else if (dist[a] == 3) {
                int basicType = pkaBasicType[a][0];

                type = pg.getCarboxy()[a];

                if (basicType == 1 && atomArray[a].getCharge() == 0) {
                    find2 = false;
                    for (int j = 0; !find && j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            rInfo = charge.findLargestRing(cHtab[a][j]);
                            ring2 = rInfo[0];
                            if (ring2 == ring1) {
                                find2 = true;
                            }
                        }
                    }
                    if (find2) {
                        cyanoInc[atom] += 0.75;
                    }
                } else if (type == 800 && getAtno(a) == 16) {
                    cyanoInc[atom] += -0.75;
                } else if (basicType == 500) {
                    if (atomArray[a].getCharge() == 0 && isTheSameAraRing2(ri, a)) {
                        if (rSize == 6) {
                            cyanoInc[atom] += -1.5;
                        }
                    }
                }



            } else if (dist[a] == 2) {
                if ((pkaBasicType[a][0] == 500 || pkaBasicType[a][0] == 600) && atomArray[a].getCharge() == 0) {
                    if (isTheSameAraRing2(ri, a)) {
                        if (rSize == 6) {
                            // The first pyridine-like nitrogen at distance 2 in a six-ring adds
                            // -1.0, and each further one adds -1/3. Two such atoms give -1.333.
                            if (nc == 0) {
                                cyanoInc[atom] += -1.0;
                                nc++;
                            } else {
                                cyanoInc[atom] += -0.3333333333333333;
                            }


                        }
                    } else if (isTheSameAraRing2(ri, dd[a]) && rSize == 6) {
                        if (nc == 0) {
                            cyanoInc[atom] += -1.0;
                            nc++;
                        } else {
                            cyanoInc[atom] += -0.3333333333333333;
                        }
                    } else {
                        cyanoInc[atom] += 0.2;
                    }
                } else if (pkaBasicType[a][0] == 200 && rInfo[4] > 2) {
                    cyanoInc[atom] += -1.5;
                } else {
                    if (isPyrroleN(a, ri)) {
                        cyanoInc[atom] += 0.7;
                    }
                }



            } else if (dist[a] == 1) {

                if (rSize == 5) {
                    if (isPyrroleN(a, ri)) {
                        cyanoInc[atom] += 1.1;
                        pyrroln++;
                    } else {
                        if (pg.getCarboxy()[a] == 2150) {
                            pyridn++;
                        }
                    }
                }


            }




        }




        if (find) {

            if (type == 1300) {
                cyanoInc[atom] += -0.15;
            }

            if (type == 400) {
                cyanoInc[atom] += -0.40;
            }
        }

        // A pyrrole nitrogen together with a 2150 nitrogen adds -2.4 on top of the 1.1 per pyrrole
        // nitrogen. Two or more 2150 nitrogens alone add -1.6, and a single one adds nothing.
        if (pyrroln != 0 && pyridn != 0) {
            cyanoInc[atom] += -2.4;

        } else if (pyridn > 1) {
            cyanoInc[atom] += -1.6;
        }


    }

    private boolean isPyrroleN(int a, int ri) {
        int bc = 0;
        if (getAtno(a) == 7 && isArA(a)) {
            bc = getBondCount(a);
            // Counts as pyrrole-like with three bonds, or with two bonds when the shared actHcount
            // is 1. The atom must also be neutral and in ring ri.
            if (bc == 3 || (bc == 2 && actHcount == 1)) {
                if (getCharge(a) == 0 && isTheSameAraRing2(ri, a)) {
                    return true;
                }
            }
        }

        return false;

    }

    private int getCharge(int ai) {
        return atomArray[ai].getCharge();

    }

    /**
     * True only when exactly two heavy-atom neighbours are aromatic. Hydrogen indices are skipped.
     */
    private boolean isAraKeto(int atom) {
        int cc = 0;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    cc++;
                }
            }
        }

        if (cc == 2) {
            return true;

        }
        return false;
    }

    /**
     * Distances are taken from oh up to 7. ri and rIndex both come from pkaAcidType[oh][10], while
     * ring1 is the largest ring of abAtom.
     */
    private void setParaMetaCorr(int oh, int abAtom) {// template
        int a;
        int ring1 = -1;

        int i;


        int[] rInfo;
        int rIndex;

        boolean find = false;

        int no2count = 0;
        int ec = 0;
        getAtomDistances(oh, 7);
        rInfo = charge.findLargestRing(abAtom);
        rIndex = pkaAcidType[oh][10];

        actRi_refAtom = abAtom;

        ring1 = rInfo[0];


        int ri = pkaAcidType[oh][10];
        // s == 10 selects the negative fluorine increment below, and any other value the positive
        // one.
        int s = pkaAcidType[oh][7];

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();

            if (dist[a] == 7 || dist[a] == 6) {


                if (pkaBasicType[a][0] == 1000) {
                    cyanoInc[oh] += 0.0;

                    if (pg.getCarboxy()[a] == 950) {
                        if (pg.getGroupProperty()[a] == 781) {
                            cyanoInc[oh] += 0.0;

                        }
                    }
                    // Three dd steps back from a. The partner g is accepted only at distance 3 or
                    // 4 from oh, so a reached at distance 6 or 7 pairs with a ring atom nearer the
                    // centre.
                    int g = dd[a];
                    g = dd[g];
                    g = dd[g];
                    if (dist[g] == 4 || dist[g] == 3) {
                        // isCarbonR(2, a) requires the two atoms reached by dd from a to be
                        // carbons with four cHtab entries, hydrogens included.
                        if (isArA(g) && isCarbonR(2, a) && isTheSameAraRing(ri, g)) {
                            // The pairing is written both ways: oh points to a and a points to oh,
                            // both tagged 310. Any later reader can start from either end.
                            keyType[oh][0] = 310;
                            keyType[oh][1] = a;
                            keyType[a][0] = 310;
                            keyType[a][1] = oh;
                        }


                    }
                } else if (pg.getCarboxy()[a] == 1990) {
                    if (pg.getGroupProperty()[a] == 780) {
                        cyanoInc[oh] += 0.0;
                    } else if (pg.getGroupProperty()[a] == 781) {
                        cyanoInc[oh] += 0.0;
                    } else if (pg.getGroupProperty()[a] == 782) {
                        cyanoInc[oh] += 0.0;
                    }



                }


            } else if (dist[a] == 5) {


                if (pkaBasicType[a][0] == 1 && pkaBasicType[a][1] == -1 && chg == 0) {
                    // Adds once per aromatic neighbour in ring1. A group bonded to two ring atoms
                    // therefore counts twice, unlike the find-guarded loops at distance 4.
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {

                            cyanoInc[oh] += -0.50;




                        }
                    }

                } else if (pg.getCarboxy()[a] == 200) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {

                            cyanoInc[oh] += -0.4;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1) { //karbonil oC==O
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                            if (pg.getGroupProperty()[a] == 421) {
                                //ali
                                cyanoInc[oh] += -0.6;
                            } else {
                                //aril
                                cyanoInc[oh] += -0.5;
                            }
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1400) {
                    // Only the first neighbour, cHtab[a][0], is examined for type 1400.
                    if (isArA(cHtab[a][0])) {
                        if (isTheSameAraRing2(ring1, cHtab[a][0])) {
                            if (getAtno(a) == 9) {
                                if (s == 10) { // nem reszleges pKa
                                    cyanoInc[oh] += -0.3;
                                } else {
                                    cyanoInc[oh] += 0.3;
                                }

                            } else {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1600 || pg.getCarboxy()[a] == 1500) {

                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            if (isTheSameAraRing2(ring1, cHtab[a][j])) {
                                cyanoInc[oh] += -0.5;
                            }
                        }
                    }
                } else  if (isArA(a)) {
                    int pc = atomArray[a].getAtno();
                    int aa = dd[a];
                    // An aromatic nitrogen outside any polar group, single-bonded to dd[a] in ring
                    // rIndex, adds -1.5.
                    if (pc == 7 && pg.getCarboxy()[a] == -1) {
                        if (getBondType(a, aa) == 1) {
                            if (isTheSameAraRing(rIndex, aa)) {
                                cyanoInc[oh] += -1.50;
                            }
                        }
                    }

                } else if (pg.getCarboxy()[a] == 100) {

                    if (isTheSameAraRing2(ri, dd[a])) {
                        no2count++;
                    }
                } else if (isDBonded(a)) {
                    int z = isCisOrTansEffect(a);

                    // Cis (2) and trans (3) give the same -0.5. Result 1, meaning undetermined,
                    // adds nothing.
                    if (z == 2) {
                        cyanoInc[oh] -= 0.5;
                    } else if (z == 3) {
                        cyanoInc[oh] -= 0.5;
                    }
                } else if (chg == 1 && getAtno(a) == 7 && pg.getCarboxy()[a] == -1) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                            cyanoInc[oh] += -0.8;
                        }
                    }
                }

            } else if (dist[a] == 4) {
                if (pkaAcidType[a][0] == 0 && pkaAcidType[a][5] == 1 && chg == 0) {

                    if (isTheSameAraRing2(ring1, pkaAcidType[a][1])) {
                        cyanoInc[oh] += 0.35;
                    }

                } else if (pg.getCarboxy()[a] == 2) { //sav
                    find = false;
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (!find) {
                            if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                                // sAra[a] == 1 gives -1.2 and stops the search. Otherwise only a
                                // non-ring carbon adds 0.5, and other atoms let the search go on
                                // to the next neighbour.
                                if (sAra[a] == 1) {
                                    cyanoInc[oh] += -1.2;
                                    find = true;
                                } else {
                                    if (getAtno(a) == 6) {
                                        if (!isInRing[a]) {
                                            cyanoInc[oh] += 0.5;
                                            find = true;

                                        }
                                    }
                                }


                            }
                        }
                    }
                } else if (pg.getGroupType()[a] == 23) {
                    find = false;

                    for (int j = 0; !find && j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) { //azonos gyűrűben
                            if (sAra[a] == 1) {
                                cyanoInc[oh] += -1.0;
                            } else {
                                cyanoInc[oh] += 0.30;
                            }
                            find = true;
                        }

                    }
                } else if (pg.getCarboxy()[a] == 1400) {
                    if (isArA(cHtab[a][0])) {
                        if (isTheSameAraRing2(ring1, cHtab[a][0])) {
                            if (getAtno(a) == 9) {
                                if (s == 10) { // nem reszleges pKa
                                    cyanoInc[oh] += -0.3;
                                } else {
                                    cyanoInc[oh] += 0.3;
                                }

                            } else {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                } else if (isAnthracitLikeOh(a, rIndex)) {

                    cyanoInc[oh] += -1.4;
                }
            } else if (dist[a] == 3) {

                if (hconj[a] == 1) {
                    int cc = 0;
                    int m = 0;
                    for (m = 0; m < cHtab[a].length; m++) {
                        if (isArA(cHtab[a][m]) && isTheSameAraRing2(ring1, cHtab[a][m])) {
                            // Added once for every aromatic neighbour in ring1, not once per atom.
                            cc = getCaseCount(a);
                            if (cc == 4) {
                                cyanoInc[oh] += 0.45;
                            } else if (cc == 3) {
                                cyanoInc[oh] += 0.25;
                            }
                        }



                    }

                } else {
                    if (pg.getCarboxy()[a] == 2150) {
                        if (isTheSameAraRing2(ring1, a)) {
                            cyanoInc[oh] += -0.50;
                        }
                    } else if (pg.getCarboxy()[a] == 100) {
                        if (isTheSameAraRing2(ri, dd[a])) {
                            no2count++;
                        }
                    }


                }

            }




        }



        // The nitro-type count gathers matches at distances 3 and 5. Two give -0.5, three or more
        // give -2.10, and one gives nothing.
        if (no2count >= 3) {
            cyanoInc[oh] += -2.10;

        }
        if (no2count == 2) {
            cyanoInc[oh] += -0.5;
        }



    }

    /**
     * Follows dd L times starting from dd[ai] and fails on the first atom that is not carbon or
     * lacks four neighbours. L = 0 gives true.
     */
    private boolean isCarbonR(int L, int ai) {
        boolean result = true;
        int nb = dd[ai];
        for (int i = 0; i < L; i++) {
            if (getAtno(nb) != 6) {
                result = false;
                return result;
            }

            if (cHtab[nb].length != 4) {
                result = false;
                return result;
            }


            nb = dd[nb];
        }


        return result;
    }

    /**
     * Needs ring rindx of at least six atoms holding ai, with abAtom aromatic. Both aromatic
     * neighbours of ai must carry three aromatic bonds.
     */
    private boolean isAnthracitLikeOh(int ai, int rindx) {
        if (rindx == -1) {
            return false;
        }

        if (!isArA(actRi_refAtom)) {
            return false;
        }

        if (!isTheSameAraRing(rindx, ai)) {
            return false;
        }

        int rsize = aAtoms[rindx].length;

        if (rsize < 6) {
            return false;
        }

        int a1 = getAraNb(ai, -1);
        int a2 = getAraNb(ai, a1);

        if (a1 != -1 && a2 != -1) {
            if (getAraBondCount(a1, -1, -1) == 3 && getAraBondCount(a2, -1, -1) == 3) {
                return true;

            }

        }

        return false;

    }


    /**
     * X and Y are neighbours to exclude, and -1 excludes none. Only bond type 4 to heavy aromatic
     * atoms counts, read from charge.cHtab.
     */
    private int getAraBondCount(int any, int X, int Y) {
        int ac = mol.getAtomCount();

        int c = 0, nb;
        int L = charge.cHtab[any].length;

        for (int i = 0; i < L; i++) {


            nb = charge.cHtab[any][i];

            if (nb < ac) {
                if (isArA(nb) && nb != X && nb != Y && getBondType(any, nb) == 4) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * a1 is the last aromatic neighbour of a2, a3 its last double-bonded neighbour, and a4 the
     * last aromatic neighbour of a3. If any is missing, the result is 1.
     */
    private int isCisOrTansEffect(int a2) {
        int a1 = -1, a3 = -1, a4 = -1, nb;

        for (int i = 0; i < cHtab[a2].length; i++) {
            nb = cHtab[a2][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    a1 = nb;
                }
            }
        }

        for (int i = 0; i < cHtab[a2].length; i++) {
            nb = cHtab[a2][i];
            if (nb < mol.getAtomCount()) {
                if (getBondType(nb, a2) == 2) {
                    a3 = nb;
                }
            }
        }


        if (a3 != -1) {
            for (int i = 0; i < cHtab[a3].length; i++) {
                nb = cHtab[a3][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        a4 = nb;
                    }
                }
            }
        }

        if (a4 != -1 && a1 != -1) {
            int z = isCisorTrans(a1, a2, a3, a4);
            if (z == 2) {
                return 2;
            } else if (z == 3) {
                return 3;
            }


        }


        return 1;



    }

    private void setOrthoCorr(int oh, int a) {// template
        int beta, nnb, j;
        int L;

        // Each aromatic neighbour beta of a is examined, then each heavy neighbour of beta other
        // than a. Increments inside repeat per such pair.
        for (int i = 0; i < cHtab[a].length; i++) {
            beta = cHtab[a][i];
            if (isArA(beta)) {
                L = cHtab[beta].length;
                if (isPyrroleLikeNExist(beta)) {
                    cyanoInc[oh] += 1.5;
                }


                for (j = 0; j < L; j++) {
                    nnb = cHtab[beta][j];
                    if (nnb != a && nnb < mol.getAtomCount()) {

                        setBenzylXH(nnb, oh);

                        // A biphenol records an H-bond to actAtom instead of adding. The 0.10
                        // applies only when actPh is not -1.
                        if (isorthoBiphenol(nnb, beta)) { //biphenol
                            hbondType[oh] = 200;
                            hbondCounterAtom[oh] = actAtom;
                        } else if (actPh != -1) {
                            cyanoInc[oh] += 0.10;
                        }


                        if (pg.getGroupProperty()[nnb] == 422) {
                            cyanoInc[oh] += 0.70;
                        } else if (getBondType(nnb, beta) == 4) {
                            // An aromatic bond between two heteroatoms adds -0.80 when beta is
                            // oxygen and -2.7 for any other non-carbon beta.
                            if (getAtno(nnb) != 6) {
                                int z = getAtno(beta);
                                if (z != 6) {
                                    if (z == 8) {

                                        cyanoInc[oh] -= 0.80;
                                    } else {

                                        cyanoInc[oh] -= 2.7;


                                    }
                                }
                            }

                        } else {
                            if (pg.getCarboxy()[nnb] == 400) {
                                cyanoInc[oh] += -1.0;
                            }
                        }







                    }
                }


            }


        }


    }



    /* For sulfid, tioester etc.
     *
     */
    private void setSulfurIncrement(int ai) {
        int ri = pkaAcidType[ai][10];
        int L = aAtoms.length;
        int ra;

       // A stored index past the aromatic ring list is replaced by the largest ring of ai. A
       // stored -1 skips the scan.
       if(L <= ri){
       
           ri = charge.getLargestRingIndex(ai);
       }
        
     

        if (ri != -1) {
            for (int i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                // Adds -2.0 per sulfur in the ring, so one ring sulfur gives -2.0.
                if (getAtno(ra) == 16) {
                    cyanoInc[ai] += -2.0;
                }
            }

        }
    }

    private void setRingEWDStrength(int riIndex, boolean aromatic) {
        if (aromatic) { //aromatic 
            calcAraRingEWDStrength(riIndex, true);
        } else {
            calcAraRingEWDStrength(riIndex, false);
        }


    }

    private void setInductiveStrength(int ai) {
        int a;
        
        double sum = 0.0;

        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();


            // A non-aromatic sulfur at distance 3 adds -0.20, or -0.65 when positively charged. At
            // distance 4 it adds -0.20, or -0.45 when charged.
            if (dist[a] == 3) {
                if (!isArA(a)) {
                    if (getAtno(a) == 16) {//S alifasulfid
                        sum += -0.20;
                        if (chg > 0) {
                            sum += -0.45;

                        }

                    }
                }

            }
            if (dist[a] == 4) {

                if (!isArA(a)) {
                    if (getAtno(a) == 16) { //S alifasulfid
                        sum += -0.20;
                        if (chg > 0) {
                            sum += -0.25;

                        }

                    }

                }

            }






        }
        
        // The sum is applied once after the whole sphere has been scanned.
        cyanoInc[ai] += sum;
        
    }

    /**
     * Aromatic rings are indexed over aAtoms and non-aromatic ones over nonAring. The same index
     * means a different ring in each pass.
     */
    private void setAllRingEWDStrength() {
        for (int i = 0; i < aAtoms.length; i++) {
            calcAraRingEWDStrength(i, true);
        }
        for (int i = 0; i < nonAring.length; i++) {
            calcAraRingEWDStrength(i, false);

        }
    }
}
