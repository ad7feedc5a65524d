package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

class IntrinsicIonization {

    protected int[] sphere;
    protected int[][] pkaAcidType = null; 
    protected int[][] pkaBasicType = null; 
    protected double[] mpk0 = null; 
    private int[] hCount; 
    /**
     * Indexed by atom; -1 means no H-bond assigned, together with hbondCounterAtom, which holds
     * the partner atom.
     */
    private int[] hbondType = null; 
    private int[] hbondCounterAtom = null; 

    protected int[] dist = null; 
    private int[] dd = null; 
    protected int sphereSize; 
    private int logPHBondCounter = 0;


    int actPh, actEwdValue; 
    Charge charge;
    Molecule mol;

    double[] Qsum; 
    int[][] cHtab; 
    private MolAtom[] atomArray;
    private PolarGroups pg; 
    int[][] aAtoms; 
    int[] delocAble; 
    boolean[] isInRing; 
    int[][] nonAring; 

    private int[] hconj; 
    /**
     * Per-atom correction sums. Every setter adds to them, so they must be cleared by the caller
     * before a run.
     */
    public double[] cyanoInc; 
    int actAtom; 
    int actRi_refAtom; 



    private void calcAraRingEWDStrength(int ri, boolean HuckelFlag) {

        double avgChg = 0.0;
        double sumChg = 0.0;
        if (ri == -1) return;
        
        String t1 = "ALI";
        String t2 = "DELOC";
        String p = "I";
        boolean isPiring = false;


        if (HuckelFlag) {
            int k = 0;
            for (int i = 0; i < aAtoms[ri].length; i++) {
                int ra = aAtoms[ri][i];
                if (getAtno(ra) == 6) {
                    avgChg += Qsum[ra];
                    k++;
                }
            }
            sumChg = avgChg; 
            // If the ring has no carbon, k is 0 and avgChg becomes NaN (0/0). Every comparison
            // below is then false, and actEwdValue stays 0.
            avgChg /= (double) k;
        } else {
            int k = 0;
            isPiring = true;
            for (int i = 0; i < nonAring[ri].length; i++) {
                int ra = nonAring[ri][i];
                if (getAtno(ra) == 6) {
                    avgChg += Qsum[ra];
                    k++;
                }
                if (delocAble[ra] != 1) {
                    isPiring = false;
                }
            }
            avgChg /= (double) k;
        }

        String h = t1;
        if (isPiring) {
            h = t2;
        }
        String ewd = ""; 
        String ewdSign = ""; 

        // Reset before classification, so every call overwrites the value from the previous ring.
        actEwdValue = 0; 
        double z;
        if (HuckelFlag) {
            z = -0.06221225260119296;
        } else {
            z = -0.05327860298043687; 
        }
        // v is the relative deviation of the average carbon charge from the reference z. Example:
        // with the Huckel z of about -0.0622 and an average of -0.0311, v = 0.5 and actEwdValue
        // becomes -3. An average of -0.1244 gives v = -1 and actEwdValue becomes +3.
        double v = (z - avgChg) / z;

        String g = "";
        String t = "";
        // All bounds are strict, so a v exactly on a boundary (1.4, 0.95, 0.45, 0.25, 0.0, -0.2,
        // -0.4) matches no branch and actEwdValue stays 0.
        if (HuckelFlag) {
            if (v > 1.4) { 
                g = "Very Strong -M ara ring";
                t = "-MVSA";
                actEwdValue = -5;
            } else if (v < 1.4 && v > 0.95) {
                g = "Strong -M ara ring";
                t = "-MSA";
                actEwdValue = -4;
            } else if (v < 0.95 && v > 0.45) {
                g = "Medium -M ara ring";
                t = "-MMA";
                actEwdValue = -3;
            } else if (v < 0.45 && v > 0.25) {
                g = "Weak -M ara ring";
                t = "-MWA";
                actEwdValue = -2;
            } else if (v < 0.25 && v > 0.0) {
                g = "Very Weak -M ara ring";
                t = "-MVWA";
                actEwdValue = -1;
            } else if (v < 0.0 && v > -0.2) {
                g = "Weak +M ara ring";
                t = "+MWA";
                actEwdValue = 1;
            } else if (v < -0.2 && v > -0.4) {
                g = "Medium +M ara ring";
                t = "+MMA";
                actEwdValue = 2;
            } else if (v < -0.4) {
                g = "Strong +M ara ring";
                t = "+MSA";
                actEwdValue = 3;
            }
        } else { 
            p = "I"; 
            if ("DELOC".equals(h)) {
                p = "M";
            }

            if (v > 1.0) {
                g = "Very Strong +" + p + " " + h + " ring";
                t = "+" + p + "VS" + h;
            } else if (v < 1.0 && v > 0.5) {
                g = "Strong +" + p + h + "   ring";
                t = "+" + p + "S" + h;
            } else if (v < 1.0 && v > 0.5) {
                g = "Medium +" + p + h + "   ring";
                t = "+" + p + "M" + h;
            } else if (v < 0.5 && v > 0.0) {
                g = "Weak +I " + h + "   ring";
                t = "+" + p + "W" + h;
            } else if (v < 0.5 && v > 0.0) {
                g = "Very Weak +" + p + h + "   ring";
                t = "+" + p + "VW" + h;
            } else if (v < 0.0 && v > -0.5) {
                g = "Weak -" + p + h + "   ring";
                t = "-" + p + "W" + h;
            } else if (v < -0.5 && v > -1.0) {
                g = "Medium -" + p + h + "   ring";
                t = "-" + p + "M" + h;
            } else if (v < -1.0) {
                g = "Strong -" + p + h + "   ring";
                t = "-" + p + "S" + h;
            }
        }
    }



    /**
     * actPh is -1 unless the bond is single, ra is aromatic and no phenol is found two bonds away.
     * In that last case it becomes ra.
     */
    private boolean isorthoBiphenol(int ra, int beta) {
        actPh = -1; 
        if (getBond(ra, beta).getType() == MolBond.SINGLE) {
            if (isArA(ra)) {
                if (isBetaPhenolExist(ra, beta)) {
                    return true; 
                } else { 
                    actPh = ra; 

                }
            }
        }
        return false; 

    }


    /**
     * Returns at the first atom two bonds from ra, not passing through beta, whose acid type is 0,
     * and records it in actAtom.
     */
    private boolean isBetaPhenolExist(int ra, int beta) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ra].length; i++) {
            int nb = cHtab[ra][i];
            if (nb < ac) {
                if (nb != beta) {
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < ac) {
                            if (pkaAcidType[nnb][0] == 0) {
                                actAtom = nnb; 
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
     * Aromatic atoms are skipped entirely. The neighbour scan below runs even when g is an
     * H-bonded keto.
     */
    private void setBenzylXH(int g, int oh) {
        if (isArA(g)) return;

        boolean hbondedKeto = isHBondedKeto(g);
        if (!hbondedKeto) {
            int t = pg.getCarboxy()[g];
            if (t == 1) {
                if (isInRing[g]) {
                    int ri = charge.getRings().getSmallestRingIndex(g);
                    if (nonAring[ri].length == 5) {
                        cyanoInc[oh] += 0.5;
                    } else if (nonAring[ri].length >= 6) {
                        cyanoInc[oh] += 0.7;
                    }
                } else {
                    int y = isCarbonAldehyde(g);
                    if (y == 1) {
                        cyanoInc[oh] += 0.2; 
                    } else if (y == 2) {
                        cyanoInc[oh] += 2.0; 

                    }
                }
            } else if (t == 1000) { 

                if (isInRing[g]) {
                    int ri = charge.getRings().getSmallestRingIndex(g);
                    if (ri != -1) {
                        if (nonAring[ri].length == 5) {
                            cyanoInc[oh] += 0.0;
                        }
                    }
                }
            }
        }


        for (int i = 0; i < cHtab[g].length; i++) {
            int nb = cHtab[g][i];
            if (nb < mol.getAtomCount()) {
                if (pkaBasicType[nb][0] == 1000) { 

                    cyanoInc[nb] += 1.1;
                    cyanoInc[oh] += -0.5;
                } else {
                    if (pg.getCarboxy()[nb] == 900) {
                        cyanoInc[oh] += 0.8;
                    }
                }
            }
        }
    }

    /**
     * Counts only neighbours that are atoms of mol.
     */
    private int getCaseCount(int a) {
        int c = 0;
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                c++;
            }
        }
        return c;
    }


    /**
     * Only applies when the largest ring at alpha is six-membered.
     */
    private void setSimplePhenol(int alpha, int oh) {


        int[] rInfo = charge.findLargestRing(alpha);
        int ri = rInfo[0];
        boolean find = false;
        if (ri == -1) { 
            return;
        } else { 
            if (aAtoms[ri].length != 6) return; 

        }

        // find is set by any non-aromatic ring substituent, other than at alpha, that is not
        // carbon or is a carbon with hconj != 1. An hconj carbon sets it only when both of its
        // charges are above -0.036. Each such carbon adds 0.1.
        for (int i = 0; i < aAtoms[ri].length; i++) {
            int ra = aAtoms[ri][i]; 
            if (ra != alpha) { 
                for (int j = 0; j < cHtab[ra].length; j++) { 
                    int nb = cHtab[ra][j]; 
                    if ((nb < mol.getAtomCount())) { 
                        if (!isArA(nb)) { 
                            if (hconj[nb] == 1) { 
                                double schg = getSigmaBondCharge(nb);
                                double s = charge.getSigmaCharge(nb);
                                if (s > -0.036) { 
                                    if (schg > -0.036) { 
                                        find = true; 
                                        cyanoInc[oh] += 0.1;
                                    }

                                }
                            }
                            if (getAtno(nb) != 6) { 
                                find = true;
                            } else { 
                                if (hconj[nb] != 1) { 
                                    find = true;
                                }
                            }
                        }
                    }
                }
            }

        }
        // With no substituent found, the ring counts as unsubstituted and gets 0.48.
        if (!find) { 
            cyanoInc[oh] += 0.48;
        }

    }


    /**
     * Walks two bonds out from aAtom, skipping the branch through oh, and adds a correction to
     * cyanoInc[oh] for each polar group met there.
     */
    private void setEsterHbond(int oh, int aAtom) {
        int rorc = 0; 
        int rInd = 0;
        int size = 0;
        boolean start = true; 
        int nb1, nb2; 
        int haloCount = 0; 


        int rIndex = pkaAcidType[oh][10];
        actRi_refAtom = aAtom; 


        for (int i = 0; i < cHtab[aAtom].length; i++) {
            nb1 = cHtab[aAtom][i];
            if (nb1 != oh) {
                for (int j = 0; j < cHtab[nb1].length; j++) {
                    nb2 = cHtab[nb1][j];
                    if (nb2 < mol.getAtomCount() & nb2 != aAtom) {
                        if (pg.getCarboxy()[nb2] == 2) {
                            // Group class 2 adds only once per call, however many such atoms are
                            // met.
                            if (start) {
                                start = false;
                                logPHBondCounter++;
                                cyanoInc[oh] += 2.0;
                            }
                        } else if (pg.getCarboxy()[nb2] == 1000) {

                            if (isSOR(nb2)) { 
                                cyanoInc[oh] += 0.3;
                            } else {

                                // rorc grows only in the acyclic case. After one acyclic hit,
                                // further class 1000 hits add nothing, while each ring hit before
                                // that still adds.
                                if (rorc == 0) {
                                    rInd = charge.getRings().getSmallestRingIndex(nb2);
                                    if (rInd != -1) {
                                        size = nonAring[rInd].length;
                                        if (size <= 5) {
                                            cyanoInc[oh] += 0.7;
                                        } else if (size >= 6) {
                                            cyanoInc[oh] += 0.9;
                                        }
                                    } else {
                                        cyanoInc[oh] += 1.2;
                                        rorc++;
                                    }
                                }
                            }

                        } else if (pg.getCarboxy()[nb2] == 200 || pg.getCarboxy()[nb2] == 300 || pg.getCarboxy()[nb2] == 1) {
                            logPHBondCounter++; 
                            if (pg.getCarboxy()[nb2] == 1) {
                                rInd = charge.getRings().getSmallestRingIndex(nb2);
                                if (rInd != -1) {
                                    size = nonAring[rInd].length;
                                    if (size == 6) {
                                        if (pg.getGroupType()[nb2] == 21) {
                                            cyanoInc[oh] += 1.0;
                                        } else {
                                            cyanoInc[oh] += -0.1;
                                        }
                                    } else if (size > 6) {
                                        cyanoInc[oh] += 0.2;
                                    }
                                } else if (pg.getGroupProperty()[nb2] != 421) {
                                    if (pg.getGroupType()[nb2] != 21) {
                                        cyanoInc[oh] += -1.0;
                                    }
                                } else {
                                    // The net change here is -0.1.
                                    cyanoInc[oh] += -0.7;
                                    cyanoInc[oh] += 0.6;
                                }
                            }

                        } else if (pg.getCarboxy()[nb2] == 1700) {

                            if (getAtno(nb2) == 6 && isImidNExist(nb2)) { 
                                logPHBondCounter++;
                                cyanoInc[oh] += 3.0;
                            }

                        } else if (pg.getCarboxy()[nb2] == 2150) {

                            if (getBondType(nb2, nb1) == MolBond.AROMATIC &&
                                    rIndex != -1 && !isTheSameAraRing2(rIndex, nb2)) {
                                cyanoInc[oh] += 0.4;
                            }
                        } else if (pg.getCarboxy()[nb2] == 1400) {

                            if (getAtno(nb2) == 35) {
                                cyanoInc[oh] += -0.5;
                            } else if (getAtno(nb2) == 17) {

                                // Only the second chlorine met adds -0.5. The first and any later
                                // ones add nothing.
                                if (haloCount == 1) { 
                                    cyanoInc[oh] += -0.5;
                                }
                                haloCount++;
                            } else if (getAtno(nb2) == 9) {
                                cyanoInc[oh] += 0.5;
                            } else if (getAtno(nb2) == 53) {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True only when imidC has exactly one neighbour in its own polar group and that neighbour is
     * a nitrogen. Any same-group neighbour in a ring gives false at once.
     */
    private boolean isImidNExist(int imidC) {
        int gi = pg.getGroupIndex()[imidC];
        boolean n = false;
        int c = 0;
        for (int i = 0; i < cHtab[imidC].length; i++) {
            int nb = cHtab[imidC][i];
            if ((nb < mol.getAtomCount())) {
                if (pg.getGroupIndex()[nb] == gi) {
                    c++;
                    if (isInRing[nb]) return false;
                    if (getAtno(nb) == 7) {
                        n = true;
                    }
                }
            }
        }

        if (c == 1 && n == true) { 
            return true;
        } else {
            return false;
        }
    }


    /**
     * Checks acid and base sites up to five bonds away. Each match overwrites hbondType[atom], so
     * the last match in sphere order wins.
     */
    private void sethBond1(int atom, int abAtom, int acidType1) {


        int acidType2 = -1;

        int hbType = 0;
        int h = 0;
        getAtomDistances(atom, 5);

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            acidType2 = pkaAcidType[a][0];
            int chg = atomArray[a].getCharge();
            // Uncharged sites of acid type 0 or 1 go to the else branch, which needs an aromatic
            // bond between abAtom and the site's alpha atom, or its beta atom when alpha is
            // negative.
            if (!((acidType2 == 0 || acidType2 == 1) && chg == 0)) { 



                if (acidType1 == 0 && chg == 0) {
                    if (pkaAcidType[a][0] == 5) {
                        if (pkaAcidType[a][5] == 1) {
                            if (isConnected(abAtom, pkaAcidType[a][2])) {
                                hbondType[atom] = 220;
                                hbondCounterAtom[atom] = a;
                            }
                        }
                    }
                } else if (acidType1 == 1 && acidType2 == 6 && chg == 0) {
                    if (pkaBasicType[a][0] == 1 && pkaBasicType[a][3] == 2) {
                        if (isConnected(abAtom, pkaBasicType[a][4])) {
                            // Types 750 and 760 are written on both partners. The other types are
                            // written only on atom.
                            hbondType[atom] = 750;
                            hbondCounterAtom[atom] = a;
                            hbondType[a] = 750;
                        }
                    }
                } else if (acidType1 == 1 && acidType2 == 5 && chg == 0) {
                    if (pkaBasicType[a][0] == 1 & pkaBasicType[a][3] == 2) {
                        if (isCommonAraNbExist(abAtom, a)) {
                            hbondType[atom] = 760;
                            hbondCounterAtom[atom] = a;
                            hbondType[a] = 760;
                        }
                    }
                }
            } else { 
                int alphaAtom = pkaAcidType[a][1]; 
                int betaAtom = pkaAcidType[a][2]; 
                int k = alphaAtom < 0 ? betaAtom : alphaAtom;
                if (k >= 0) {
                    int bondOrder = getBondType(abAtom, k);
                    if (bondOrder == MolBond.AROMATIC) {
                        if (acidType1 == 0 & acidType2 == 1) { 
                            hbondType[atom] = 210;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 0 & acidType2 == 0) { 
                            hbondType[atom] = 230;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 1 & acidType2 == 0) { 
                            hbondType[atom] = 210;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 1 & acidType2 == 1) { 
                            hbondType[atom] = 300;
                            hbondCounterAtom[atom] = a;
                        }
                        h++;
                    }
                }
            }
        }
    }


    private boolean isConnected(int atom1, int atom2) {
        for (int i = 0; i < cHtab[atom1].length; i++) {
            if (cHtab[atom1][i] == atom2) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when a and d share an aromatic neighbour. Either index being -1 gives false.
     */
    private boolean isCommonAraNbExist(int a, int d) {
        if (a == -1 || (d == -1)) return false;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                if (isArA(cHtab[a][i])) {
                    for (int j = 0; j < cHtab[d].length; j++) {
                        if (cHtab[a][i] == cHtab[d][j]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    


    /**
     * ara is the last aromatic neighbour of a. anil must have exactly two aromatic neighbours. The
     * result is true when either of those shares a neighbour with ara that is aromatic.
     */
    private boolean isCommonAraNbExist2(int a, int anil) {
        int a1 = 0;
        int a2 = 0;
        int k = 0;
        int ac = mol.getAtomCount();
        int ara = -1;
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                if (isArA(cHtab[a][i])) {
                    ara = cHtab[a][i];
                }
            }
        }
        if (ara == -1) return false;
        for (int i = 0; i < cHtab[anil].length; i++) {
            if (cHtab[anil][i] < ac) {
                if (isArA(cHtab[anil][i])) {
                    if (k == 0) {
                        a1 = cHtab[anil][i];
                        k++;
                    } else {
                        a2 = cHtab[anil][i];
                        k++;
                    }
                }
            }
        }

        if (k == 2) {

            for (int i = 0; i < cHtab[a1].length; i++) {
                if (cHtab[a1][i] < ac) {
                    for (int j = 0; j < cHtab[ara].length; j++) {
                        if (isArA(cHtab[ara][j])) {
                            if (cHtab[a1][i] == cHtab[ara][j]) {
                                return true;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < cHtab[a2].length; i++) {
                if (cHtab[a2][i] < ac) {
                    for (int j = 0; j < cHtab[ara].length; j++) {
                        if (isArA(cHtab[ara][j])) {
                            if (cHtab[a2][i] == cHtab[ara][j]) {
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
     * Looks for a partner at exactly three bonds that has basic type 901 and is uncharged, and
     * whose getAza partner points back to it. Among these it keeps the one with the highest mpk0.
     */
    private void setAzaOHBond(int oh) {

        getAtomDistances(oh, 3);
        double npk = -100;
        int azan = -1;
        int azann = -1;

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int chg = atomArray[a].getCharge();


            if (dist[a] == 3) { 
                if (pkaBasicType[a][1] == 901) { 

                    if (getAza(a) != -1 && chg == 0) { 

                        if (mpk0[a] > npk) {
                            npk = mpk0[a];
                            azann = a;
                            azan = getAza(a);
                            // A non-reciprocal candidate is dropped, but npk keeps its value. A
                            // later candidate must therefore beat the rejected one's mpk0.
                            if (getAza(azan) != a) { 
                                azan = -1;
                                azann = -1;
                            }
                        }
                    }
                }
            }
        }

        if (azan != -1) {
            int c1 = atomArray[azan].getCharge();
            int c2 = atomArray[azann].getCharge();
            if (!(c1 == 1 || c2 == 1)) {
                if (isArA(azann)) { 
                    return;
                }
                if (isInRing[azan]) return;

                // -1 marks an atom with no bond assigned yet. An aza atom that is already taken is
                // only handed over when its current partner's mpk0 is lower than that of oh.
                if (hbondType[azan] == -1) { 
                    hbondType[oh] = 800;
                    hbondCounterAtom[oh] = azann;

                    hbondType[azann] = 800;
                    hbondCounterAtom[azann] = oh;

                    hbondType[azan] = 800;
                    hbondCounterAtom[azan] = oh;

                } else if (hbondType[azan] != -1) { 
                    int x = hbondCounterAtom[azan];
                    if (mpk0[x] < mpk0[oh]) {
                        hbondType[x] = -1;

                        hbondType[oh] = 800;
                        hbondCounterAtom[oh] = azann;

                        hbondType[azann] = 800;
                        hbondCounterAtom[azann] = oh;

                        hbondType[azan] = 800;
                        hbondCounterAtom[azan] = oh;
                    }
                }
            }
        }
    }

    /**
     * Atoms with atomic number 16 or 15 are skipped. Each counted bond uses up one H of amin in
     * hCount, so an amine is counted at most once per hydrogen. Diaryl amines add 2.
     */
    private void collectlogPHBond(int atom, int amin) {
        int protonCount = atomArray[atom].getAtno(); 
        if (protonCount != 16 && protonCount != 15 && hCount[amin] != 0) {
            if (isKetoHolder(atom)) { 
                if (isArNHAr(amin)) { 
                    logPHBondCounter += 2;
                } else {
                    logPHBondCounter++;
                }
                hCount[amin]--;
            }
        }
    }

    public int getlogPHBondCount() {
        return logPHBondCounter;
    }

    /**
     * Exactly two aromatic neighbours; any other count gives false.
     */
    private boolean isArNHAr(int amine) {
        int c = 0;
        for (int i = 0; i < cHtab[amine].length; i++) {
            int nb = cHtab[amine][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) c++;

            }
        }
        if (c == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isKetoHolder(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                // A neighbour with a single connection entry that is oxygen and not charged -1 is
                // taken as the keto oxygen.
                if ((cHtab[nb].length == 1 & atomArray[nb].getCharge() != -1)) { 
                    if (getAtno(nb) == 8) return true;
                }
            }
        }

        if (pg.getCarboxy()[atom] == 1200) { 
            return true;
        }

        return false;
    }


    // Breadth-first walk collecting the atoms within MAXSPHERE bonds of the given atom.
    protected void getAtomDistances(int atom, int MAXSPHERE) {
        int actAtom = atom;
        sphereSize = 0;

        dist = new int[mol.getAtomCount()];
        dd = new int[mol.getAtomCount()];
        sphere = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sphere[i] = -1;
            dd[i] = -1;
        }

        int distance = 1;
        boolean sChange = true;
        int sphereAtom, length, j;
        int i = 0;
        // The loop ends after it pops an atom already at MAXSPHERE bonds, or when the queue in
        // sphere runs out (-1). sphere can hold at most atomCount - 1 atoms, so sphere[i] always
        // finds a -1 before leaving the array.
        while (distance < MAXSPHERE + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                length = cHtab[actAtom].length;
                for (j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    // cHtab entries not below the atom count are not atoms of mol and are never
                    // followed.
                    if (sphereAtom < mol.getAtomCount()) {
                        if (dist[sphereAtom] == 0 & sphereAtom != atom) {
                            dist[sphereAtom] = distance;
                            sphere[sphereSize] = sphereAtom;
                            dd[sphereAtom] = actAtom;
                            sphereSize++;
                        }
                    }
                }
            }

            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = dist[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;
        }
    }


    /**
     * Walk like getAtomDistances, but it passes only through atoms with delocAble == 1, giving the
     * delocalised island within deep bonds. The start atom is put at sphere[0] only if it is
     * delocalisable itself.
     */
    protected void getDelIsland(int atom, int deep) {
        int actAtom = atom;
        sphereSize = 0;

        dist = new int[mol.getAtomCount()];

        sphere = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sphere[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        int i = 0;
        int sphereAtom, length, j;

        if (delocAble[atom] == 1) {
            sphere[sphereSize] = atom;
            sphereSize++;
        }
        while (distance < deep + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                length = cHtab[actAtom].length;
                for (j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    if (sphereAtom < mol.getAtomCount()) {
                        if (dist[sphereAtom] == 0) {
                            if (sphereAtom != atom) {
                                if (delocAble[sphereAtom] == 1) {
                                    dist[sphereAtom] = distance;
                                    sphere[sphereSize] = sphereAtom;
                                    sphereSize++;
                                }
                            }
                        }
                    }
                }
            }

            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = dist[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;

            // Here the start atom can be in sphere too, so the queue may fill the whole array.
            // This guard stops the loop before sphere[i] is read past its end.
            if (i == mol.getAtomCount()) sChange = false;
        }
        dist[atom] = 0;
    }



}
