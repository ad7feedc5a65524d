package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

public final class Tautomerization {

    Molecule mol;

    int[][] cHtab;  //connection table

    int dCount, aCount;

    private int[][] tAtoms;

    int[][] tPath; //tautomerization path table

    int atomCount;

    int tautomerCount;

    int[][] di; //delocalisation table

    int[] delocAble; // -1 means the atom is delocalizable

    int[][] tCharge; // atom charge table of tautomers

    int[][] tHCount; // count of hydrogens on donors/acceptors

    int[][] tExpHCount; // count of explicit H-s on donors

    int[][] tECount;

    int[] initCharge;

    int ActDonorType; // donor types 1, 6, 7 and 10 keep the parent charges
    int ActAcceptorType; // acceptor type 10 keeps the parent charges

    boolean getResStructures = false; // returned molecule contents only resonance structures -> no hydrogen transfer tautomers

    int parentT1;
    int parentT2;
    int tautomerType; // 1, 2 or 3; selects the charge rule in getChildCharge

    boolean canTaur;

    boolean genericCalc;

    int[] CAtIndx; // fixed atom indexes for partial clean

    int[] indxShift; // actual expanded molecule index is index - indxShift[index]

    int[] newOldIndexMap;
    int[] oldNewIndexMap;

    int[] aA; // atom array which is stored all donor/atom acceptors atoms

    int[][] tauCouples;

    int[] initExpHCount;

    int[] actUsedTau;

    boolean oMolNeutralized;

    boolean ringChainTau = false;

    int actAtomIndx;

    boolean ratTau = false;

    boolean jumpTauFlag;

    int[][] rTauParam;

    int[] rcc;

    int[] actIndxShift;

    int actExpHIndx;

    int actInitAcount;

    int actaddedHc;

    boolean reactionPath;

    boolean RxnMol = true;

    /**
     * Index -1 stands for no atom, so a missing atom is never reported as a neighbour.
     */
    private boolean isNbAtoms(Molecule m, int a1, int a2) {
        if (a1 == -1 || a2 == -1) {
            return false;
        }
        MolAtom a = m.getAtom(a1);
        MolAtom aa = m.getAtom(a2);
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            if (b.getOtherAtom(a) == aa) {
                return true;
            }
        }
        return false;

    }

    /* Sums the hydrogen count and the bond orders of atom a in tautomer ti;
     when the atom has an electron count, only bonds to non-delocalizable
     neighbours are added to it. */
    private int getBEC(int ti, int a) {
        int be = 0;
        int ai = getDonAccIndex(a);
        if (tECount[ti][a] == 0) {
            be += tHCount[ti][ai];
            for (int i = 0; i < cHtab[a].length; i++) {
                int nb = cHtab[a][i];
                if (nb < atomCount) {
                    be += getBond(a, nb).getType();
                }
            }
        } else {
            be = tECount[ti][a];
            be += tHCount[ti][ai];
            for (int i = 0; i < cHtab[a].length; i++) {
                int nb = cHtab[a][i];
                if (nb < atomCount && delocAble[nb] == -1) {
                    be += getBond(a, nb).getType();
                }
            }
        }
        return be;
    }

    /**
     * Gives an array which contains the explicit hydrogen count of every
     * hydrogen type. Order: [T, D, H(natural), H(protium), H[2], H[3], H[4],
     * H[5], H[6], unimplicitable H]
     */
    private int[] getExplicitHydrogenType(int idx) {
        int oidx = getExpAtomIdx(idx);
        MolAtom a = mol.getAtom(oidx);
        int htype[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int bc = a.getBondCount();
        for (int j = 0; j < bc; j++) {
            MolBond b = a.getBond(j);
            MolAtom aa = b.getOtherAtom(a);
            // The unimplicitable test comes first, so such a hydrogen is counted only in slot 9
            // and never again by its symbol or mass.
            if (aa.getAtno() == 1 && isUnImplicitableH(aa)) {
                htype[9]++;
            } else if (aa.getSymbol().equals("H")) {
                int m = aa.getMassno();
                switch (m) {
                    case 0: //natural hydrogen
                        htype[2]++;
                        break;
                    case 1: //protium
                        htype[3]++;
                        break;
                    case 2: //deuterium
                        htype[4]++;
                        break;
                    // Mass number 3 with symbol "H" goes to the H[3] slot (5), while an atom with
                    // symbol "T" goes to slot 0.
                    case 3:
                        htype[5]++;
                        break;
                    case 4: //hydrogen4
                        htype[6]++;
                        break;
                    case 5: //hydrogen5
                        htype[7]++;
                        break;
                    case 6: //hydrogen6
                        htype[8]++;
                        break;
                    default:
                        break;
                }
            } else if (aa.getSymbol().equals("D")) {
                htype[1]++;
            } else if (aa.getSymbol().equals("T")) {
                htype[0]++;
            }
        }
        return htype;
    }

    private void preSetExplicitHydrogens(Molecule m, int ti) {
        setExplicitHydrogens(m, ti);
    }

    /**
     * Adds the explicit hydrogens of the tautomer with the given index to the
     * molecule. Index -1 uses the initial explicit hydrogen counts.
     */
    public void setExplicitHydrogens(Molecule m, int ti) {
        addExplicitHydrogens(m, ti);
    }

    /**
     * indxShift maps an index of the processed graph back to the index in mol.
     */
    private int getExpAtomIdx(int ai) {
        return ai - indxShift[ai];
    }

    /**
     * Gives local parity information of Molecule object atom which corresponds
     * to actual processed atom object in clean graph
     */
    private int getInputLocalParity(int ai) {
        return mol.getLocalParity(getExpAtomIdx(ai));
    }

    private boolean isUsedDonor(int dId) { // dId is donor/acceptor index
        int d = getDonAccAtom(dId); //actual atom index
        // The loop has no bound: d must occur in aA, or the index runs past the end of the array.
        d += -indxShift[d];
        int i;
        for (i = 0; aA[i] != d; i++);
        return (oldNewIndexMap[i] != -1);
    }

    /* Searches the first tautomer path which has the value of atom aId of
     path ti and matches exactly one other atom of ti while not used yet. */
    private int getPari(int ti, int aId) { // ti is actual tautomer path index		
        int c = 0, k = 0, best_p = -1;
        boolean find = false, cond1 = false;
        int i = 0;
        while (find == false) {
            cond1 = false;
            c = 0;
            k = 0;
            for (int j = 0; j < tAtoms[i].length && k == 0; j++) {
                if (tAtoms[i][j] != 0) {
                    if (tAtoms[i][j] == tAtoms[ti][aId]) {
                        cond1 = true;
                    } else if (tAtoms[i][j] == tAtoms[ti][j] && actUsedTau[i] != 1) {
                        c++;
                    } else {
                        k++;
                    }

                }
            }
            if (c == 1 && cond1 == true) {
                best_p = i;
                find = true;
            } else {
                i++;
            }
        }
        return best_p;

    }

    /* Returns whichever of p1 and p2 has value 1 at adId, otherwise -1.
     */
    private int getActTi(int p1, int p2, int adId) {
        int ati = -1;
        if (tAtoms[p1][adId] == 1) {
            ati = p1;
        } else if (tAtoms[p2][adId] == 1) {
            ati = p2;
        }
        return ati;
    }

    /* Maps the old explicit hydrogen index to the newly added one when
     canTaur and ratTau are set; returns false if no mapping was done. */
    private boolean setExplicitH(int ti, int addedH, int initac, int jth) {
        if (ti == -1) {
            return false;
        }
        if (canTaur && ratTau) {

            int actTi = ti; //actual path index (initially it is equal to ti)	
            int ad = -1; //donor/acceptor atom indx
            boolean f = false, simple = false;
            int adId = getDonAccIndex(actAtomIndx); //atom index in dId array
            int p1 = tauCouples[ti][0];
            int p2 = tauCouples[ti][1];
             boolean cond1 = false, cond2 = false;
            // f is set when actAtomIndx has a -1 or 1 entry in path ti. If it has none, its jth
            // old hydrogen is mapped directly to the new index.
            for (int xx = 0; xx < tAtoms[ti].length; xx++) {

                if (tAtoms[ti][xx] == -1) {
                    ad = getDonAccAtom(xx);
                } else if (tAtoms[ti][xx] == 1) {
                    ad = getDonAccAtom(xx);
                }
                if (actAtomIndx == ad) {
                    f = true;
                }
            }
            if (f == false) {
                int oldH = getOldExpHIndex(actAtomIndx, jth);

                int newH = addedH + initac;
                if (oldH != -1) {
                    resetOldNewMapArrays(oldH, newH);
                    return true;
                }
                return false;

            }
            // A zero in tauCouples means that parent slot is treated as having no parents of its
            // own.
            if (p1 == 0 && p2 == 0) {
                simple = true;
            } else if (p1 == 0 && p2 != 0) {
                int pi1 = tauCouples[p2][0];
                int pi2 = tauCouples[p2][1];
                if (pi1 == 0 && pi2 == 0) {
                    simple = true;
                    actTi = getActTi(p1, p2, adId);
                } else if ((actTi = getPari(ti, adId)) != -1) {
                    simple = true;
                }
            } else if (p1 != 0 && p2 == 0) {
                int pi1 = tauCouples[p1][0];
                int pi2 = tauCouples[p1][1];
                if (pi1 == 0 && pi2 == 0) {
                    simple = true;
                    actTi = getActTi(p1, p2, adId);
                } else if ((actTi = getPari(ti, adId)) != -1) {
                    simple = true;
                }
            } else if (p1 != 0 && p2 != 0) {
                int pi1 = tauCouples[p1][0];
                int pi2 = tauCouples[p1][1];
                if (pi1 == 0 && pi2 == 0) {
                    cond1 = true;
                } else if ((actTi = getPari(ti, adId)) != -1) {
                    simple = true;
                }
                int pj1 = tauCouples[p2][0];
                int pj2 = tauCouples[p2][1];
                // The second getPari call may overwrite actTi from the first. If both parents have
                // zero couples, getActTi below sets actTi in either case.
                if (pj1 == 0 && pj2 == 0) {
                    cond2 = true;
                } else if ((actTi = getPari(ti, adId)) != -1) {
                    simple = true;
                }
                if (cond1 && cond2) {
                    simple = true;
                    actTi = getActTi(p1, p2, adId);
                }
            }
            if (simple && actTi != -1) {
                // The last atom of a path is the one getChildCharge treats as donor, so the
                // hydrogen's old index is taken from that atom.
                int oldH = getOldExpHIndex(tPath[actTi][tPath[actTi].length - 1], jth);

                int newH = addedH + initac;
                if (oldH != -1) {
                    resetOldNewMapArrays(oldH, newH);
                    actUsedTau[actTi] = 1;
                    return true;
                }
            } else {
                return false;
            }
        }

        else {
            return false;
        }
        return false;
    }

    /* Stores the atom counts of the reactant, product and agent components
     and clears actIndxShift. */
    private void setReactionTauParameters(MoleculeGraph m) {
        int pcount = 0, rcount = 0, acount = 0, sumr = 0;
        int[] rcc = new int[3];
        pcount = ((RxnMolecule) m).getProductCount();
        rcount = ((RxnMolecule) m).getReactantCount();
        acount = ((RxnMolecule) m).getAgentCount();
	sumr = pcount + rcount + acount;
        rcc[1] = pcount;
        rcc[0] = rcount;
        rcc[2] = acount;
        rTauParam = new int[3][];
        rTauParam[0] = new int[rcount];
        rTauParam[1] = new int[pcount];
        rTauParam[2] = new int[acount];
        for (int i = 0; i < rcount; i++) {
            Molecule gmol = ((RxnMolecule) m).getComponent(0, i);
            rTauParam[0][i] = gmol.getAtomCount();
        }
        for (int i = 0; i < pcount; i++) {
            Molecule gmol = ((RxnMolecule) m).getComponent(1, i);
            rTauParam[1][i] = gmol.getAtomCount();
        }
       for (int i = 0; i < acount; i++) {
            Molecule gmol = ((RxnMolecule) m).getComponent(2, i);
            rTauParam[2][i] = gmol.getAtomCount();
        }

        for (int i = 0; i < actIndxShift.length; i++) {
            actIndxShift[i] = 0;
        }
    }

    private Molecule getReactionMolComponent(int ai, MoleculeGraph m) {
        MolAtom g = m.getAtom(ai);
        long r_id = ((RxnMolecule) m).getComponentID(g);
        Molecule gmol = ((RxnMolecule) m).getComponent(r_id);
        return gmol;
    }

    private Molecule getReactionMolComponent(MolAtom a, MoleculeGraph m) {
        long r_id = ((RxnMolecule) m).getComponentID(a);
        Molecule gmol = ((RxnMolecule) m).getComponent(r_id);
        return gmol;
    }
    private int[] getReactionTauParameters(int ai, MoleculeGraph m) {
        int[] r = new int[2];
        MolAtom g = m.getAtom(ai);
        Molecule rc = getReactionMolComponent(g, m);
        long r_id = ((RxnMolecule) m).getComponentID(g);
        int r_type = ((RxnMolecule) m).getComponentType(r_id);
        int r_indx = ((RxnMolecule) m).getComponentIndex(r_id);
        int ac = rTauParam[r_type][r_indx];
        // r[1] counts the atoms added to the component since its count was stored in rTauParam.
        int t_hc = rc.getAtomCount() - ac;
        r[0] = ac; //atom count
        r[1] = t_hc; //hydrogen count in component
        return r;
    }
    private int getExpHCountOfReacitonComp(int ai, MoleculeGraph m) {
        Molecule r = getReactionMolComponent(ai, m);
        int z = r.getExplicitHcount();
        return z;
    }
    /**
     * The new hydrogen is added to the component, and the component is added back with its old
     * type. actExpHIndx then gives the hydrogen's index in the whole reaction, and actaddedHc the
     * atoms added to that component so far.
     */
    private void setReactionComponentExpH(MoleculeGraph m, MolAtom g) {
        long r_id = ((RxnMolecule) m).getComponentID(g);
        int r_type = ((RxnMolecule) m).getComponentType(r_id);
        int r_indx = ((RxnMolecule) m).getComponentIndex(r_id);
        Molecule gmol = getReactionMolComponent(g, m);
        MolAtom a = new MolAtom(1);
        gmol.add(a);
        int ii = gmol.indexOf(g);
        MolBond b = new MolBond(a, gmol.getAtom(ii));
        gmol.add(b);
        ((RxnMolecule) m).addComponent(gmol, r_type);
        actExpHIndx = ((RxnMolecule) m).indexOf(a);
        actInitAcount = rTauParam[r_type][r_indx];
        actaddedHc = gmol.getAtomCount() - actInitAcount;
        setActIndxShift(m);
    }

    /**
     * Hydrogen atoms get no entry. Each one met lowers s, so i is the index among non-hydrogen
     * atoms. Atoms after the newly added hydrogen get one more position of shift.
     */
    private void setActIndxShift(MoleculeGraph m) {
        int ac = m.getAtomCount();
        int s = 0;
        for (int ii = 0; ii < ac; ii++) {
            int i = ii; //shifted index
            if (m.getAtom(i).getAtno() == 1) {
                s--;
                continue;
            }
            i += s;
            if (ii < actExpHIndx) {
                actIndxShift[i] = actIndxShift[i];
            } else if (ii > actExpHIndx) {
                actIndxShift[i] -= 1;
            }
        }
    }

    /**
     * Sets whether tautomerization is processed in RxnMolecule objects.
     * Default is true
     */
    public void setRxnMoleculeTautomerizationAllowed(boolean rxn) {
        RxnMol = rxn;
    }

    private void addExplicitHydrogens(MoleculeGraph m, int ti) { //ti is actual tautomer index
        int ac = m.getAtomCount(), y = 0;
        int htype[] = new int[10];
        int addedHcount = 0; //Quantity of explicit hydrogen added ac which is index of added atom to current atom index      
        int init_ac = ac;

        // Both tables are cleared on every call, because setExplicitH and getPari read them while
        // hydrogens are being added.
        for (int i = 0; i < actIndxShift.length; i++) {
            actIndxShift[i] = 0;
        }

        for (int i = 0; i < tautomerCount; i++) {
            actUsedTau[i] = 0;
        }

        // ac is read before any hydrogen is added, so only the original atoms are visited. Outside
        // reactions, the jth new hydrogen lands at index ac + addedHcount.
        for (int i = 0; i < ac; i++) {
            int removedH = 0;
            int indx = -1;
            actAtomIndx = i;
            // The ring lone-pair atom of a ring-chain tautomer gets one explicit hydrogen fewer.
            if (ringChainTau && getRingTauFlag() && getActRingLpAtom() == i) {
                removedH = -1;
            }
            if (ti != -1) {
                indx = getDonAccIndex(i);
                if (indx != -1) {
                    y = getExpHDTCount(tExpHCount[ti][indx]) + removedH;
                    htype = getExpHDTCountTypes(tExpHCount[ti][indx]);
                } else {
                    y = getExpHDTCount(initExpHCount[i]) + removedH;
                    htype = getExpHDTCountTypes(initExpHCount[i]);
                }
            } else {
                y = getExpHDTCount(initExpHCount[i]) + removedH;// no tautomer index: initial explicit hydrogens are used
                htype = getExpHDTCountTypes(initExpHCount[i]);
            }
            // t is not reset for each hydrogen. The hydrogens of an atom take the isotope types in
            // slot order: tritium first, then deuterium, natural, protium, then mass numbers 2 to
            // 6.
            int t = 0;
            //adding expicit H atoms to i, instead addAtomH			 
            MolAtom g;
            if (reactionPath) {
                g = m.getAtom(i - actIndxShift[i]);
            } else {
                g = m.getAtom(i);
            }

            for (int j = 0; j < y; j++) {   // for j est. number of Explicit hydrogens
                MolAtom a = new MolAtom(1); //new explicit H
                if (reactionPath) {
                    setReactionComponentExpH(m, g);
                    init_ac = actInitAcount;
                } else {
                    m.add(a);
                    MolBond b = new MolBond(a, g);
                    m.add(b);
                }
                int a_indx;
                if(reactionPath){
                    a_indx = actExpHIndx;
                }
                else{
                    a_indx = addedHcount+ac;
                }
                try {
                    a = m.getAtom(a_indx);
                } catch (ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                
                boolean s = false;
                s = setExplicitH(ti, addedHcount, init_ac, j);
                // Fallback: the jth old explicit hydrogen of the atom is mapped to the new index.
                if (s == false) { // no mapping was set by setExplicitH
                    resetOldNewMapArrays(getExpHindex(newOldIndexMap[i], j), addedHcount + init_ac);
                }
                addedHcount++;
                //Adding hydrogen isotopes.
                boolean find = false;
                String ht = "H";
                while (!find && t < 10) {
                    if (htype[t] != 0) { // htype[t] is explicitHCount-dth type 					
                        if (t == 2) { //H nat
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(0);
                        } else if (t == 3) { //H prot
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(1);
                        } else if (t == 1) { //D
                            ht = "D";
                            a.setSpecIsotopeSymbolPreferred(true);
                            a.setMassno(2);
                        } else if (t == 0) { //T
                            ht = "T";
                            a.setSpecIsotopeSymbolPreferred(true);
                            a.setMassno(3);
                        } else if (t == 4) { //H[2]
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(2);
                        } else if (t == 5) { //H[3]
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(3);
                        } else if (t == 6) { //H[4]
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(4);
                        } else if (t == 7) { //H[5]
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(5);
                        } else if (t == 8) { //H[6]
                            ht = "H";
                            a.setSpecIsotopeSymbolPreferred(false);
                            a.setMassno(6);
                        }
                        htype[t]--;
                        find = true;
                    } else {
                        t++;
                    }
                }
                // If every type count is used up, the new hydrogen keeps the defaults of new
                // MolAtom(1) and the charge check is not done.
                if (find) //here only when source molecule neutralized previously
                {
                    if (isChargeMissing(g)) {
                        g.setCharge(1);
                    }

                }
            }
        }
        resetNewOldMapArray();
        setCAtIndx(m, m.getAtomCount());

    }

    /**
     * Tells whether a neutral nitrogen atom of a previously neutralized
     * molecule has a bond and hydrogen pattern which needs a positive charge.
     */
    private boolean isChargeMissing(MolAtom a) {
        if (oMolNeutralized) {
            int pc = a.getAtno();
            if (pc == 7 && a.getCharge() == 0) {
                int bc = a.getBondCount();
                int impHc = a.getImplicitHcount();
                if (bc + impHc == 4) {
                    return true;
                }
                int sc = 0, dc = 0, tc = 0;
                for (int i = 0; i < bc; i++) {
                    MolBond mb = a.getBond(i);
                    int bt = mb.getType();

                    if (bt == 1) {
                        sc++;
                    } else if (bt == 2) {
                        dc++;
                    } else if (bt == 3) {
                        tc++;
                    }
                }
                if (dc == 1 && sc == 2) {
                    return true;
                }
                if (dc == 1 && impHc == 2) {
                    return true;
                }
                if (dc == 1 && sc == 1 && impHc == 1) {
                    return true;
                }
                if (tc == 1 && sc == 1) {
                    return true;
                }
                if (tc == 1 && impHc == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes a count packed one decimal digit per type: the digit at 10^i is the count of type i.
     * Example: 102 gives one natural hydrogen (digit 2) and two tritium (digit 0), so the sum is
     * 3. Each type holds at most 9, and because the value is an int, the unimplicitable digit can
     * be at most 2.
     */
    private int getExpHDTCount(int hType) {
        if (hType == 0) {
            return 0;
        }
        int[] y = new int[10];
        int m = 1000000000;
        int s = 0;
        int sum = 0;
        for (int i = 9; i >= 0; i--) {
            y[i] = (hType - s) / m;
            s += y[i] * m;
            m /= 10;
            sum += y[i];
        }
        // Generic mode counts neither natural hydrogen nor protium.
        if (genericCalc) { //generic calculation does not count natural hydrogens and protium
            sum = sum - y[2] - y[3];
        }
        sum -= y[9]; //eliminating unimplicitable hydrogens
        return sum;
    }

    /**
     * Same decoding as getExpHDTCount, but it returns the digits per type instead of their sum.
     */
    private int[] getExpHTypes(int hType) {
        int[] y = new int[10];
        if (hType == 0) {
            return y;
        }
        int m = 1000000000;
        int s = 0;
        for (int i = 9; i >= 0; i--) {
            y[i] = (hType - s) / m;
            s += y[i] * m;
            m /= 10;
        }
        //index 0: tritium, 1: deuterium, 2: natural hydrogen, 3: protium,
        //4-8: hydrogen with mass number 2-6, 9: unimplicitable hydrogen
        return y;
    }
	
    public int[] getFixedAtomIndexesForPartialClean() {
        return CAtIndx;
    }

    /**
     * Gives the charge value of actual tautomer-actual atom index couple. The
     * charge is depending of acceptor-donor pack and their connections in
     * path-environment
     */
    private int getChildCharge(int a, int tnew) { //a atom tnew new path
        int aind = getDonAccIndex(a);
        if (aind == -1) { //atom is not donor/acceptor
            return initCharge[a];
        }
        // Donor types 1 and 6 skip every rule below and keep the parent charge.
        if (ActDonorType == 1 || ActDonorType == 6) {
            return getParentCharge(a);
        }
        // The path runs from acceptor (first element) to donor (last element). A charge moves only
        // if the donor is negative or the acceptor positive: the donor gains 1 and the acceptor
        // loses 1. Example: donor -1 and acceptor 0 become donor 0 and acceptor -1. A neutral pair
        // moves charge only when resonance structures are requested.
        if (tautomerType == 1) {
            int don = tPath[tnew][tPath[tnew].length - 1];
            int acc = tPath[tnew][0];
            if (isHSender(don)) { //don is protium sender
                return getParentCharge(a);
            }
            if (initCharge[don] < 0 || initCharge[acc] > 0) {
                int dchg = initCharge[don] + 1;
                int achg = initCharge[acc] - 1;
                if (a == don) {
                    return dchg;
                } else if (a == acc) {
                    return achg;
                }
            }
            if (getResStructures) {
                int dchg = initCharge[don] + 1;
                int achg = initCharge[acc] - 1;
                if (a == don) {
                    return dchg;
                } else if (a == acc) {
                    return achg;
                }

            }
            return initCharge[a];
        } else if (tautomerType == 2) {
            // Uses the charge from the parent whose path holds the atom. If neither does, the
            // first nonzero parent charge is used; with both zero, control falls through to the
            // initial charge.
            int a1 = tAtoms[parentT1][aind];
            int a2 = tAtoms[parentT2][aind];
            if (a1 != 0) {
                return tCharge[parentT1][aind];
            } else if (a2 != 0) {
                return tCharge[parentT2][aind];
            } else if (tCharge[parentT1][aind] != 0) {
                return tCharge[parentT1][aind];
            } else if (tCharge[parentT2][aind] != 0) {
                return tCharge[parentT2][aind];
            }

        } else if (tautomerType == 3) { // charges are taken from the first parent tautomer
            int don = tPath[tnew][tPath[tnew].length - 1];
            int acc = tPath[tnew][0];
            if (isHSender(don)) {//don is protium sender
                return getParentCharge(a);
            }
            int di = getDonAccIndex(don);
            int ai = getDonAccIndex(acc);
            // Same rule as type 1, but applied to the charges of the first parent tautomer instead
            // of the initial charges.
            if (tCharge[parentT1][di] < 0 || tCharge[parentT1][ai] > 0) {
                int dchg = tCharge[parentT1][di] + 1;
                int achg = tCharge[parentT1][ai] - 1;
                if (a == don) {
                    return dchg;
                } else if (a == acc) {
                    return achg;
                }
            }
            if (getResStructures) {
                int dchg = tCharge[parentT1][di] + 1;
                int achg = tCharge[parentT1][ai] - 1;
                if (a == don) {
                    return dchg;
                } else if (a == acc) {
                    return achg;
                }

            }
            return tCharge[parentT1][aind];
        }
        return initCharge[a];
    }

    /**
     * Starts every donor/acceptor at its initial charge, then moves one unit from acceptor to
     * donor where the rules allow it.
     */
    private void setBaseTauCharge(int ti) {
        int size = dCount + aCount;
        tCharge[ti] = new int[size];
        for (int i = 0; i < size; i++) {
            tCharge[ti][i] = initCharge[getDonAccAtom(i)];
        }
        boolean change = true;
        int don = tPath[ti][tPath[ti].length - 1];
        int acc = tPath[ti][0];
        // For these donor and acceptor types, and for hydrogen senders, the initial charges are
        // kept. The only exception is the jumpTauFlag case below.
        if (ActDonorType == 1 || ActDonorType == 6 || ActDonorType == 7 || ActDonorType == 10 || ActAcceptorType == 10) {
            change = false;
        }
        if (isHSender(don)) {
            change = false;
        }
        if (change) {
            // Resonance structures always move the charge, even between two neutral atoms.
            if (getResStructures) {
                int di = getDonAccIndex(don);
                int ai = getDonAccIndex(acc);
                tCharge[ti][ai] = initCharge[acc] - 1;
                tCharge[ti][di] = initCharge[don] + 1;
                return;
            }
            if (initCharge[don] < 0 || initCharge[acc] > 0) {
                int di = getDonAccIndex(don);
                int ai = getDonAccIndex(acc);
                tCharge[ti][ai] = initCharge[acc] - 1;
                tCharge[ti][di] = initCharge[don] + 1;
            }
        } else if (jumpTauFlag && initCharge[don] == 0 && initCharge[acc] > 0) {
            int di = getDonAccIndex(don);
            int ai = getDonAccIndex(acc);
            tCharge[ti][ai] = initCharge[acc] - 1;
            tCharge[ti][di] = initCharge[don] + 1;

        }
    }

}
