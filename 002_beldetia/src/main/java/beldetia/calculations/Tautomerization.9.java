package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {

    Molecule mol;
    MolAtom[] atomArray;
    private Charge charge;
    private PolarGroups polarGroups;
    private RingAnalyzer rings;
    int[][] cHtab;

    int[] Acceptors;
    int[] Donors;
    int[] DonAcc;
    int dCount, aCount, atomCount;
    int[] delocAble;
    int[] initCharge;
    int[] protonC;
    int[] notSpontanDonor;
    int[] notSpontanAcceptor;
    boolean chargeFlag;
    boolean chargeResonance = true;
    boolean getResStructures = false;
    
    int chgCount;
    boolean protectCharge = false;
    int nGPACount;
    int[] nGenProtAra;
    int exclAra;
    int[] exAra, oddAra;
    int exclAli;
    int[] exAli;
    int[] heteroD, heteroA;
    boolean[] forcedA;
    boolean genericCalc;
    boolean ketenAllowed = true;
    boolean protectStableGroups = false;
    boolean pKaTauDistrCalc = false;
    boolean protectCOOH = false; 
    boolean stdCanonic = false;       

    int actAtomIndx, actKetoRoot, actNb, actRing;
    int loopCount;

      
    
    /**
     * Rebuilds Donors and Acceptors from the atoms that isDonor or isAcceptor accept, filtered by
     * the polar group codes. An atom is tested as an acceptor only when it is not a donor. With b
     * set, groups whose codes appear with b below are kept only when they touch another group, or
     * never kept.
     */
    private void fixStableGroupsWithoutpKa(boolean b) {
        int[] td = new int[atomCount];
        int[] ta = new int[atomCount];
        int j = 0, k = 0, type, prop, gtype, gi;
        boolean jc, pkat;
        pkat = pKaTauDistrCalc;
        // Per-group caches where -1 means not yet known. used becomes 1 once the group is found in
        // an unstable ring; otherwise it stays -1, and the test is repeated for each member atom.
        // gState holds the value from getInsulatedGroupState.
        int[] used = new int[polarGroups.groups.length];
        int[] gState = new int[polarGroups.groups.length];
        for (int i = 0; i < polarGroups.groups.length; i++) {
            gState[i] = -1;
            used[i] = -1;
        }
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                type = polarGroups.carboxy[i];
                prop = polarGroups.groupProperty[i];
                gtype = polarGroups.groupType[i];
                gi = polarGroups.groupIndex[i];
                jc = false;
                // This relies on groupIndex being set whenever the carboxy code is not -1, since
                // gi indexes used here.
                if (type != -1 && used[gi] == -1) {
                    if (isUnsatbleRingGroup(i, gi)) {
                        used[gi] = 1;
                    }
                }
                if (gi != -1 && used[gi] == 1)
                {
                    jc = true;
                }
                // Atoms of groups in an unstable ring skip every code filter below.
                if (jc) {
                    td[j] = i;
                    j++;

                } else if ((!isDBCarbon(i) || ketenAllowed) && !(type == 1200 && cHtab[i].length == 4) && (prop != 422) && type != 1400 && type != 2 && type != 1830 && !(type == 1700 && prop == 2) && gtype != 19 && gtype != 20 && prop != 500 && type != 700 && type != 600 && type != 100 && type != 1300) {

                    if (prop == 600) {
                        td[j] = i;
                        j++;
                    } else if (prop == 800) {
                        td[j] = i;
                        j++;
                    } else if (type == 300 && gtype == 870) {
                        td[j] = i;
                        j++;
                    } else if (!(type == 300 || type == 1000 || type == 400 || type == 800)) {  



                        if (!(type == 880 && prop == 550 && b)) {
                            // A 1600 group is kept when it borders another group (state 2). An
                            // isolated one (state 1) is kept only under standardization, or under
                            // stdCanonic when isExoGuanidine holds.
                            if ((type == 1600) && b) {
                                gi = polarGroups.groupIndex[i];
                                if (gState[gi] == -1) {
                                    int r = getInsulatedGroupState(i, gi);
                                    gState[gi] = r;
                                }
                                if (gState[gi] == 2) {
                                    td[j] = i;
                                    j++;
                                } else if (isStandardization() && gState[gi] == 1) {
                                    td[j] = i;
                                    j++;



                                } else if (stdCanonic && gState[gi] == 1 && isExoGuanidine(gi)) {
                                    td[j] = i;
                                    j++;
                                }
                            } else if ((type != 200) && (type != 500)) {
                                td[j] = i;
                                j++;
                            } else if (!(prop == 409 && !isPartOfDelocAbleRing(i)) && (prop != 411 || !b)) {
                                if ((prop == 410 && b) || ((prop == 410 && protectStableGroups))) {
                                    if (gtype == 850)
                                    {
                                        gi = polarGroups.groupIndex[i];
                                        if (gState[gi] == -1) {
                                            int r = getInsulatedGroupState(i, gi);
                                            gState[gi] = r;
                                        }
                                        if (gState[gi] == 2) {
                                            td[j] = i;
                                            j++;
                                        }
                                    }
                                    
                                } else if (!((prop == 409 && b))) {
                                    
                                    // When pKaTauDistrCalc is set, property 409 donors are left
                                    // out.
                                    if ((prop != 409 || !pkat)) {
                                        
                                        td[j] = i;
                                        j++;
                                    }
                                }
                            }
                        }
                    } else  if (protectCOOH && type == 300 && gtype == 17 && (prop == 9900 || prop == 800)) {
                        td[j] = i; j++;}
                }
            } else if (isAcceptor(i)) {
                type = polarGroups.carboxy[i];
                prop = polarGroups.groupProperty[i];
                gtype = polarGroups.groupType[i];
                gi = polarGroups.groupIndex[i];
                jc = false;
                if (type != -1 && used[gi] == -1) {
                    if (isUnsatbleRingGroup(i, gi)) {
                        used[gi] = 1;
                    }
                }
                if (gi != -1 && used[gi] == 1)
                {
                    jc = true;
                }
                if (jc) {
                    ta[k] = i;
                    k++;

                } else if (!(type == 1200 && cHtab[i].length == 4) && (prop != 422) && type != 1400) {
                    // Types 2 and 1830 can be acceptors only through a five-membered ring with a
                    // single carbon of delocAble -1.
                    if (type == 2 || type == 1830) {
                        if (isJumperCarbonRing2(i)) {
                            ta[k] = i;
                            k++;
                        }
                    } else if (!(type == 1700 && prop == 2) && gtype != 19 && gtype != 20 && prop != 500 && type != 100 && type != 1300 && (prop != 600) && type != 700 && type != 600) {
                        if ((type != 200) && (type != 500)) {

                            if ((type == 300 && gtype == 870)) {
                                ta[k] = i;
                                k++;
                            } else if (!(type == 300 || type == 1000 || type == 400)) {
                               // Type 800 acceptors are added only when b is set and the group
                               // borders another group; without b they are never added.
                               if(type == 800){
                                   gi = polarGroups.groupIndex[i];
                                if (b) {
                                    if (gState[gi] == -1) {
                                        int r = getInsulatedGroupState(i, gi);
                                        gState[gi] = r;
                                    }
                                    if (gState[gi] == 2) {
                                        ta[k] = i;
                                        k++;
                                    }
                                }
                               }
                               else if(type == 1 && prop == 421){
                               }
                               else if((type == 1600) && b){
                                gi = polarGroups.groupIndex[i];
                                if (gState[gi] == -1) {
                                    int r = getInsulatedGroupState(i, gi);
                                    gState[gi] = r;
                                }
                                if (gState[gi] == 2) {
                                    ta[k] = i;
                                    k++;
                                }
                                else if(isStandardization() && gState[gi] == 1){
                                    ta[k] = i;
                                    k++;

                                }
                                else if(stdCanonic && gState[gi] == 1 && isExoGuanidine(gi)){
                                    ta[k] = i;
                                    k++;
                                }
                                }
                                else{
                                ta[k] = i;
                                k++;
                                }

                            }
                            else if (protectCOOH && type == 300 && gtype == 17 && (prop == 9900 || prop == 800) ) {
                                ta[k] = i; k++;
                            }
                        } else if (!(prop == 409 && !isPartOfDelocAbleRing(i)) && (prop != 411 || !b)) {
                            if ((prop == 410 && b) || ((prop == 410 && protectStableGroups))) {
                                // Only a non-carbon that isHBonded qualifies.
                                if (atomArray[i].getAtno() != 6 && isHBonded(i)) {
                                    ta[k] = i;
                                    k++;
                                    // Two entries are added here: the atom itself and whatever
                                    // index actKetoRoot holds at this moment.
                                    ta[k] = actKetoRoot;
                                    k++;
                                }
                            }
                            else if (!(prop == 409 && b)){
                                if ( (prop != 409 || !pkat)) {
                                     ta[k] = i;
                                     k++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Copies the filled prefix of the scratch arrays into exactly sized arrays.
        dCount = j;
        Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
        aCount = k;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }
  
    

    /**
     * True when some group atom is an aromatic carbon whose getAliNb result is a non-aromatic,
     * double-bonded nitrogen.
     */
    private boolean isExoGuanidine(int gi){
       int L = polarGroups.groups[gi].length;
       for(int i = 0; i < L; i++){
          int ra = polarGroups.groups[gi][i];
          if(atomArray[ra].getAtno()==6 && isArA(ra)){
            int ga = getAliNb(ra, -1);
            if(ga != -1 && atomArray[ga].getAtno()==7 && !isArA(ga) && isDBonded(ga)) return true;
          }
       }
       return false;
    }
    
    
    
    

  /**
   * Takes the double-bond partner as the reference when it is carbon, or ai itself when the
   * partner is sulfur; any other partner gives false. The reference's smallest ring must have five
   * atoms, with exactly one carbon whose delocAble is -1.
   */
  private boolean isJumperCarbonRing2(int ai) {
        int rind = -1, L, ra, c = 0;
        int ref = -1;
        // isDBondedExactly sets actAtomIndx to the double-bond partner as a side effect, so it
        // must run before actAtomIndx is read below.
        if (isDBondedExactly(ai)) {
            int pc = charge.atomArray[actAtomIndx].getAtno();
            if (pc == 6) {
                ref = actAtomIndx;
            } else if (pc == 16) {
                ref = ai;
            }
            if (ref == -1) {
                return false;
            }
            if (charge.getRings().isInRing()[ref]) {
                rind = charge.getSmallestRingIndex(ref);
            }
            if (rind == -1) {
                return false;
            }
            L = charge.nonAring[rind].length;
            if (L != 5) {
                return false;
            }

            for (int i = 0; i < L; i++) {
                ra = charge.nonAring[rind][i];
                if (charge.delocAble[ra] == -1) {
                    int cc = charge.atomArray[ra].getAtno();
                    if (cc == 6) {
                        c++;
                    }
                }
            }
            if (c == 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True when a group atom lies in a ring that isSemiAromaticRing reports as 4, 8 or 300. A 400
     * ring also counts when it is six-membered, the atom is carbon, the atom's largest ring
     * differs from its smallest, and the smallest contains an aromatic atom.
     */
    private boolean isUnsatbleRingGroup(int ai, int gi) {
        int L = polarGroups.groups[gi].length;
        for (int i = 0; i < L; i++) {
            int ra = polarGroups.groups[gi][i];
            if (rings.isInRing()[ra]) {
                int ri = charge.getSmallestRingIndex(ra);
                int info = charge.isSemiAromaticRing(ri);
                if (info == 4 || info == 8) {
                    return true;
                }
                if (info == 300) {
                    return true;
                }
                if (info == 400 && protonC[ra] == 6 && getRSize(ri) == 6) {
                    int r_i = charge.getLargestRingIndex(ra);
                    if (r_i != ri) {
                        if (isAraBondIncluded(ri)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 for ri == -1, so callers can compare the size without checking the index first.
     */
    private int getRSize(int ri) {

        if (ri != -1) {
            return charge.nonAring[ri].length;
        } else {
            return -1;
        }
    }

    private boolean isAraBondIncluded(int ri) {
        if (ri != -1) {
            int L = charge.nonAring[ri].length;
            for (int i = 0; i < L; i++) {
                int ra = charge.nonAring[ri][i];
                if (isArA(ra)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires carbon with four entries in cHtab, at least one implicit H, and a six-membered
     * smallest ring that isInsJumperRing accepts. On success the ring index is left in actRing.
     */
    private boolean isJumperCarbonRing3(int ai) {
        int rind = -1;
        int pc = charge.atomArray[ai].getAtno();
        if (pc != 6) {
            return false;
        }
        if (cHtab[ai].length != 4) {
            return false;
        }
        MolAtom a = mol.getAtom(ai);
        int impH = a.getImplicitHcount();
        if (impH == 0) {
            return false;
        }
        if (charge.getRings().isInRing()[ai]) {
            rind = charge.getSmallestRingIndex(ai);
        }
        if (rind == -1) {
            return false;
        }
        int L = charge.nonAring[rind].length;
        if (L != 6) {
            return false;
        }
        if (isInsJumperRing(ai, rind)) {
            actRing = rind;
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when exactly one neighbour has atomic number refPc and 4 connections (carbon) or 2
     * (otherwise). actNb holds the last match even when two are found and false is returned.
     */
    private boolean isSingleBondedNbExist(int ai, int refPc) {
        int L;
        actNb = -1;
        L = charge.cHtab[ai].length;
        int c = 0, bc = 2;
        if (refPc == 6) {
            bc = 4;
        }
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            // Entries at or above atomCount are skipped throughout, since cHtab can hold indices
            // that are not atoms of atomArray.
            if (nb < atomCount) {
                int pc = charge.atomArray[nb].getAtno();
                if (pc == refPc && charge.cHtab[nb].length == bc) {
                    actNb = nb;
                    c++;
                }
            }
        }
        if (c == 1) {
            return true;
        } else {
            return false;
        }

    }



    /**
     * Returns 2 when any atom of the group is bonded to an atom of a different group, and 1 when
     * the group is isolated.
     */
    private int getInsulatedGroupState(int ai, int gi) {
        int[] g = polarGroups.getThisGroup(gi);
        for (int i = 0; i < g.length; i++) {
            int a = g[i];
            for (int j = 0; j < cHtab[a].length; j++) {
                int nb = cHtab[a][j];
                if (nb < atomCount) {
                    int z = polarGroups.groupIndex[nb];
                    if (z != gi && z != -1) {
                        return 2;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * The order matters. An aromatic atom is accepted first, then ring atoms go by isStableRing,
     * then non-ring nitrogen is rejected. For other atoms, the first ring neighbour decides, and
     * later neighbours are not looked at.
     */
    private boolean isPartOfDelocAbleRing(int ai) {
        if (isArA(ai)) {
            return true;
        }
        if (rings.isInRing()[ai] == true) {
            return !isStableRing(ai);
        }
        if (protonC[ai] == 7) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {

                if (isArA(nb) == true) {
                    return true;
                }
                if (rings.isInRing()[nb] == true) {
                    return !isStableRing(nb);
                }
            }
        }
        return false;
    }

    /**
     * Drops atoms whose notSpontanDonor and notSpontanAcceptor are both -1, keeping order. For
     * example, Donors {3,5,8} with atom 5 flagged gives {3,8}.
     */
    private void excludeNonSpontanDonAcc() {
        int d = 0, k, a;
        int[] td = new int[dCount];
        k = 0;
        for (int i = 0; i < dCount; i++) {
            a = Donors[i];
            td[i] = a;
            if (notSpontanDonor[a] == -1 && notSpontanAcceptor[a] == -1) {
                td[i] = -1;
                k++;
            }
        }
        d = dCount - k;
        Donors = new int[d];
        k = 0;
        for (int i = 0; i < dCount; i++) {
            if (td[i] != -1) {
                Donors[k] = td[i];
                k++;
            }
        }
        dCount = d;

        int[] ta = new int[aCount];
        k = 0;
        for (int i = 0; i < aCount; i++) {
            a = Acceptors[i];
            ta[i] = a;
            if (notSpontanDonor[a] == -1 && notSpontanAcceptor[a] == -1) {
                ta[i] = -1;
                k++;
            }
        }
        d = aCount - k;
        Acceptors = new int[d];
        k = 0;
        for (int i = 0; i < aCount; i++) {
            if (ta[i] != -1) {
                Acceptors[k] = ta[i];
                k++;
            }
        }
        aCount = d;


    }

    /**
     * True when every neighbour is a carbon with four connections or has the same groupIndex. Two
     * atoms outside any group (both -1) count as the same group.
     */
    private boolean isStableRing(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if ((protonC[nb] != 6 || cHtab[nb].length != 4)) {
                    if (polarGroups.groupIndex[nb] != polarGroups.groupIndex[ai]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * chgCount sizes the candidate array in setChargeFlag and bounds the loop in setAccPlusKeto.
     */
    private void setInitCharge() {
        int i;
        initCharge = new int[atomCount];
        chgCount = 0;
        for (i = 0; i < atomCount; i++) {
            initCharge[i] = atomArray[i].getCharge();
            if (initCharge[i] != 0) {
                chgCount++;
            }
        }
    }

    private boolean getChargeFlag() {
        return chargeFlag;
    }

    /**
     * The early returns are ordered. protectCharge turns the flag off unless resonance structures
     * are requested. chargeResonance false always turns it off. getResStructures alone turns it
     * on.
     */
    private void setChargeFlag() {
        int i, k,x;
        chargeFlag = false;
        if (protectCharge && !getResStructures) {
            return;
        }
        if (!chargeResonance) { 
           return; }
        if (getResStructures) {
            chargeFlag = true;
            return;
        }
        if (chgCount == 0) {
            return;
        }  
        else
        {
        boolean nCharge = false, pCharge = false, rXdb = false;
        // Only charged atoms are stored, so chgCount slots suffice. Unused slots stay -1 and are
        // skipped by setAccPlusKeto.
        int[] d = new int[chgCount];
        for (x= 0;x<chgCount;x++){
            d[x] = -1;
        }
        k = 0;
        for (i = 0; i < atomCount; i++) {
            if (initCharge[i] != 0) {
                if (isDelocNeighbours(i) == true) {

                    if (isDonor(i) == true || isAcceptor(i) == true) {
                        chargeFlag = true;
                        if (initCharge[i] < 0) {
                            nCharge = true;
                        } else if (initCharge[i] > 0) {
                            if (isDBonded(i) == true) {
                                pCharge = true;
                            } else if (isEmptyShell(i) == true) {
                                pCharge = true;
                            } else if (isVinil(i) == true) {
                                pCharge = true;
                            }
                        }
                    } else if (initCharge[i] > 0) {
                        // A charged, multiply bonded atom that is neither donor nor acceptor
                        // becomes an acceptor candidate.
                        if (isDBonded(i) == true) {
                            d[k] = i;
                            k++;
                            rXdb = true;
                            }
                    }
                
                }
            }

        
        }
        // A negative donor or acceptor together with such a positive atom adds those atoms to the
        // acceptors.
        if ((nCharge == true && rXdb == true)) { 
            setAccPlusKeto(d);
            chargeFlag = true;
            reduceDonAccCount();
            return;
        }

        if (pCharge == true) {
            chargeFlag = true;
            reduceDonAccCount();
            return;
        }
        if ((pCharge == true && nCharge == true)) { 
            if ((pCharge == true && nCharge == true)) {
                chargeFlag = true;
                reduceDonAccCount();
                return;
            }
        chargeFlag = false; 
         }
        else{
            chargeFlag = false;
        }
        }
      
}

    /**
     * Appends the non -1 entries of p after the current acceptors.
     */
    private void setAccPlusKeto(int[] p) {      
        int[] ta = new int[atomCount];
        for (int i = 0; i < aCount; i++) {
            ta[i] = Acceptors[i];
        }
        int j = aCount;
        for (int i = 0; i < chgCount; i++) {
            if (p[i] != -1) {
                ta[j] = p[i];
                j++;
            }
        }

        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }      
    
    /**
     * Unlike isDBonded, only bond type 2 counts. Also sets actAtomIndx to the first such
     * neighbour.
     */
    private boolean isDBondedExactly(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                
                int bt = getBond(ai, nb).getType();
                if (bt == 2) {
                    setActAtomIndex(nb);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDBondedExactly(int ai, int ref) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                int bt = getBond(ai, nb).getType();
                if (bt == 2 && nb != ref) {
                    setActAtomIndex(nb);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any bond type above 1 counts. Neighbour f is ignored, and actAtomIndx is set to the first
     * match.
     */
    private boolean isDBonded(int ai, int f) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount && nb != f) {
                int bt = getBond(ai, nb).getType();
                if (bt > 1) {
                    setActAtomIndex(nb);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDBonded(int ai) {   
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                int bt = getBond(ai, nb).getType();
                if (bt > 1) {
                    setActAtomIndex(nb);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDelocNeighbours(int a) { 
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount && delocAble[nb] == 1) {
                return true;
            }
        }
        return false;
    } 
   
    /**
     * Donors come first, so an index below dCount in DonAcc is a donor.
     */
    private void setDonAccArray() {
        int i = 0, j = 0;
        DonAcc = new int[dCount + aCount];
        for (; i < dCount; i++) {
            DonAcc[i] = Donors[i];
        }
        while (i < (dCount + aCount)) {
            DonAcc[i] = Acceptors[j];
            i++;
            j++;
        }
    }  
  
    private void setDonAccIslands() {
        excludeSaturatedAliCarbonDonors();
        setDonAccArray();
        int initDc = dCount;
        boolean nextLoop = false;
        int loopIter = 0;
        // Runs at most three times, and only once unless genericCalc is set. It repeats while
        // createSaturatedAliCarbonDonors changes dCount.
        do {
            createSaturatedAliCarbonDonors();
            setDonAccArray();
            if (dCount != initDc) {
                nextLoop = true;
            } else {
                nextLoop = false;
            }
            loopIter++;
            initDc = dCount;
                    if (!genericCalc) {
                     nextLoop = false;
                  }
       
         

        } while (nextLoop == true && loopIter < 3);

        // heteroD starts empty (all -1), while heteroA starts as a copy of the acceptors.
        heteroD = new int[dCount]; 
        for (int i = 0; i < dCount; i++) {
            heteroD[i] = -1;
        }
        heteroA = new int[aCount];
        forcedA = new boolean[atomCount];
        int faCount = 0;  
        for (int i = 0; i < atomCount; i++) {
            forcedA[i] = false;
        }
        for (int i = 0; i < aCount; i++) {
            heteroA[i] = Acceptors[i];
        }   
        int acceptorCount = 0, donorCount = 0, prevAcceptorCount = 0, prevDonorCount = 0, prevDonCount = dCount, curDonCount = 0, donCountEnd = dCount, accCountEnd = aCount, donCountStart = donCountEnd + 1, accCountStart = accCountEnd + 1;
        boolean next = false;
        loopCount = 0;
        exclAra = 0;
        exAra = new int[0];
        oddAra = new int[0];
        exAli = new int[0];
        exclAli = 0;
        nGPACount = 0;
        nGenProtAra = new int[0];
        // The start counts begin one above the end counts so the body always runs once. After that
        // it repeats while a pass changed dCount or aCount, or changed the hetero donor or
        // acceptor counts.
        while (donCountEnd != donCountStart || accCountEnd != accCountStart || next) {
            donCountStart = dCount;
            accCountStart = aCount;
              
            setTrueHeteroDonor();
            setTrueHeteroAcceptor();
           
            addLatentCarbonAraAcceptors();
         
            prevDonCount = dCount;
            curDonCount = 0;
            while (prevDonCount != curDonCount) {
                   curDonCount = dCount;
                    addTerminalCarbonAliDonors();
                    prevDonCount = dCount;
                }
            prevDonCount = dCount;
            curDonCount = prevDonCount + 1;
            while (prevDonCount != curDonCount) {
                   curDonCount = dCount;
                    addLatentCarbonAliDonors();
                    prevDonCount = dCount;
                }
            prevDonCount = dCount;
            curDonCount = prevDonCount + 1;
            while (prevDonCount != curDonCount) {
                   curDonCount = dCount;
                    addLatentToluolCarbon3();
                    prevDonCount = dCount;
                }
            donCountEnd = dCount;
            accCountEnd = aCount;

            acceptorCount = 0;
            donorCount = 0;
            int forcedCount = 0;
            for (int y = 0; y < heteroA.length; y++) {
                if (heteroA[y] != -1) {
                    acceptorCount++;
                    if (forcedA[heteroA[y]] == true) {
                        forcedCount++;
                    }
                }
            }
            for (int y = 0; y < heteroD.length; y++) {
                if (heteroD[y] != -1) {
                    donorCount++;
                }
            }

            next = false;
            if (acceptorCount != prevAcceptorCount || donorCount != prevDonorCount) {
                next = true;
                prevAcceptorCount = acceptorCount;
                prevDonorCount = donorCount;
            }
            loopCount++;
            // With genericCalc the loop is cut off after four passes. Within that limit it also
            // repeats when the number of forced acceptors changes. Without genericCalc it ends
            // only when the counts stop changing.
            if(genericCalc)
            {
                if (loopCount > 3) {
                    next = false;
                } else if (forcedCount != faCount) { 
                next = true; 
                faCount = forcedCount;
                }
            }
        }
        initExclAli(dCount + aCount);
        int wasCount = dCount + aCount, curCount = wasCount + 1;
        // Starting curCount one above wasCount forces at least one pass. The loop repeats only
        // while excludeFalseDonAccAtom removed something, because wasCount is taken before
        // excludeTerminalDBondedAtom runs.
        while (wasCount < curCount) {
            curCount = dCount + aCount;
           excludeFalseDonAccAtom();
            wasCount = dCount + aCount;
            excludeTerminalDBondedAtom();
        }
        excludeFalseHeteroDonor();
        excludeFalseHeteroAraAcceptor();
        excludeFalseAli_ArAAcceptor();
        excludeLoneDA();
        // Rebuilt after the exclusions so that DonAcc matches the final lists.
        setDonAccArray();
        setInitECount();
        setInitBonds();
           
        // When one side is empty, everything is cleared unless isKetenCanExist(0) holds.
        if ((dCount == 0 || aCount == 0) && !isKetenCanExist(0)) {
            excludeAllDA();
        }
        extendExAra();
    }
}
