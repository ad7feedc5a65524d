package beldetia.calculations;
import beldetia.calculations.pka.Ionizer;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule oMol;
    MolAtom[] atomArray;
    private Charge charge;
    private RingAnalyzer rings;
    private Ionizer ionizer;
    int[][] cHtab;
    int dCount;
    int aCount;
    int[][] tPath;
    int atomCount;
    int tautomerCount;
    int[][] tHCount;
    int[][] tExpHCount;
    int[] initCharge;
    int[] initHCount;
    int[] nbCount;
    int[] protonC;
    int[][][] tBtab;
    double pH = Double.NaN;
    boolean falseTautomer;
    boolean radicalExist;
    int tautomerType;
    double[] tauDist;
    boolean keepExpH;
    Molecule[][] pHTauDistMol;
    int[][] pHTauDistInfo;
    int[] shortTauIndex;
    int domTauCount;
    boolean molSymmetry;
    boolean protectExpH = true;
    int AraOx;
    int actRInd;
    int[] lAra;
    int[] indxShift;
    int[] initExpHCount;
    int[] actUsedTau;
    int actAraCount;
    int expHCount;
    int actAnyCount;
    private int[] aza;
    Molecule actLatent;
    int actCCount;
    
    /**
     * Runs only when explicit H is present and a pH is set. A single dominant state with no
     * further states clears tautomerCount. A single dominant state with more states fills every
     * row from the input counts. Several dominant states with more states keep the dominant rows
     * and derive the rest from them.
     */
    private void extendDomTauSetWithMspSet() {
        int size = 0;
        if (expHCount != 0 && !Double.isNaN(pH)) {
            boolean onlyDomTau = false; //domTauCount > 1
            boolean bothMspDom = false; //domTauCount > 1 && tautomerCount > domTauCount
            boolean onlyMsp = false; //domTauCount == 1 && tautomerCount > domTauCount
            boolean onlyInput = false; //domTauCount == 1
            if (domTauCount == 1) {
                onlyInput = true;
                if (tautomerCount > domTauCount) {
                    onlyMsp = true;
                    onlyInput = false;
                }
            }
            if (domTauCount > 1) {
                onlyDomTau = true;
                if (tautomerCount > domTauCount) {
                    bothMspDom = true;
                    onlyDomTau = false;
                }
            }
            if (onlyInput) {
                tautomerCount = 0;
                return;
            }
            if(onlyMsp == true) {
                printAllMspTau();
                setSingleMspExpHCount(0);
            }
            if (bothMspDom == true) {
                // Must run before setMultiMspExpHCount, which writes to slots up to tautomerCount
                // - 1.
                extend_tExpHArrays();
                printAllMspTau();
                for (int i = 0; i < domTauCount; i++) {
                    setMultiMspExpHCount(i);
                }
            }
            return;
        }
    }
    
    /**
     * Rebuilds tExpHCount and tHCount with tautomerCount rows, dropping earlier contents. Row di
     * of pHTauDistMol must hold at least tautomerCount molecules.
     */
    private void setSingleMspExpHCount(int di) {
        int size = dCount + aCount;
        tExpHCount = new int[tautomerCount][size];
        tHCount = new int[tautomerCount][size];
        actUsedTau = new int[tautomerCount];
        int l = pHTauDistMol[di].length;
        int mspc = tautomerCount;
        for (int i = 0; i < mspc; i++) {
            Molecule m = pHTauDistMol[di][i];
            for (int j = 0; j < size; j++) {
                int ai = getDonAccAtom(j);
                int imphc = m.getImplicitHCount(m.getAtom(ai));
                int exphc = m.getAtom(ai).getExplicitHcount();
                int hc = imphc + exphc;
                tHCount[i][j] = hc;
                // More H than the input keeps the input explicit count. Fewer or equal passes it
                // through setExpHDTCount. An input explicit count of zero leaves the fresh entry
                // at 0.
                if (initHCount[ai] < hc) {
                    tExpHCount[i][j] = initExpHCount[ai];
                } else if (hc < initHCount[ai]) {
                    if (initExpHCount[ai] != 0) {
                        tExpHCount[i][j] = setExpHDTCount(initExpHCount[ai], 0, -1);
                    }
                } else if (hc == initHCount[ai]) {
                    if (initExpHCount[ai] != 0) {
                        tExpHCount[i][j] = setExpHDTCount(0, initExpHCount[ai], 1);
                    }
                }
            }
        }
    }

    /**
     * Grows both arrays to tautomerCount rows and keeps the first domTauCount rows. Needs
     * tautomerCount >= domTauCount.
     */
    private void extend_tExpHArrays() {
        int size = dCount + aCount;
        int[][] temp_tExpHCount = new int[tautomerCount][size];
        int[][] temp_tHCount = new int[tautomerCount][size];
        int[] temp_actUsedTau = new int[tautomerCount];
        for (int i = 0; i < domTauCount; i++) {
            temp_actUsedTau[i] = actUsedTau[i];
            // A dominant row never filled falls back to the input H and explicit-H counts.
            if(tExpHCount[i] == null) {
                tExpHCount[i] = new int[size];
                tHCount[i] = new int[size];            
                for(int j = 0; j < size; j ++) {
                    int indx = getDonAccAtom(j);
                    tHCount[i][j] = initHCount[indx];   
                    tExpHCount[i][j] = initExpHCount[indx];    
                }
            }
            int l = pHTauDistMol[i].length;
            for (int j = 0; j < size; j++) {
                int indx = getDonAccAtom(j);
                temp_tExpHCount[i][j] = tExpHCount[i][j]; 
                temp_tHCount[i][j] = tHCount[i][j]; 
            }
        }
        tExpHCount = new int[tautomerCount][size];
        tHCount = new int[tautomerCount][size];
        actUsedTau = new int[tautomerCount];
        for (int ii = 0; ii < domTauCount; ii++) {
            int i = ii;
            actUsedTau[i] = temp_actUsedTau[i];
            for (int j = 0; j < size; j++) {
                tExpHCount[i][j] = temp_tExpHCount[i][j];
                tHCount[i][j] = temp_tHCount[i][j];
            }
        }
    }
    
    private void printAllMspTau() {
        int k = 0;
        for(int i = 0; i < domTauCount; i++) {
            int n = pHTauDistMol[i].length - 1;
            for(int j = 0; j < n; j ++) {
                Molecule m = pHTauDistMol[i][j];
                int mspIndx = shortTauIndex[k];
                k ++;
            }
        }
    }
   
    /**
     * The explicit-H counts of dominant row di are the baseline. Its other states go to slots from
     * getMspIndx.
     */
    private void setMultiMspExpHCount(int di) {
        int size = dCount + aCount;
        int l = pHTauDistMol[di].length;
        // The last molecule of the row is not processed, in line with the slot count in
        // getMspIndx.
        int mspc = l - 1;
        for (int i = 0; i < mspc; i++) {
            Molecule m = pHTauDistMol[di][i];
            int mspIndx;
            if (i == 0) {
                mspIndx = di; // dominant state
            } else {
                mspIndx = getMspIndx(di, i);
            }
            // Entry 0 is the dominant state itself, so its row is left as set before.
            if (i == 0) {
                for (int jj = 0; jj < size; jj++) {
                     int ai = getDonAccAtom(jj);
                }
            } else {
                for (int j = 0; j < size; j++) {
                    int ai = getDonAccAtom(j);
                    int imphc = m.getImplicitHCount(m.getAtom(ai));
                    int exphc = m.getAtom(ai).getExplicitHcount();
                    int hc = imphc + exphc;
                    tHCount[mspIndx][j] = hc;
                    if(tHCount[di][j] < hc) {
                        tExpHCount[mspIndx][j] = tExpHCount[di][j];
                    } else if( hc < tHCount[di][j]) {
                        if (tExpHCount[di][j] != 0) {
                            /**
                             * Original dominant state expHCount and new
                             * implH in m. 
                             */
                            tExpHCount[mspIndx][j] = setExpHDTCount(tExpHCount[di][j], 0, -1);
                        } else {
                            tExpHCount[mspIndx][j] = tExpHCount[di][j];
                        }
                    } else if (hc == tHCount[di][j]){
                        if (tExpHCount[di][j] != 0) {
                            tExpHCount[mspIndx][j] = setExpHDTCount(0, tExpHCount[di][j], 1);
                        } else {
                            tExpHCount[mspIndx][j] = tExpHCount[di][j];
                        }
                    }
                } // for j
            } // else
        }

    }

    /**
     * Maps position ind of dominant row p to a slot in the flat tExpHCount/tHCount arrays. Slots
     * 0..domTauCount-1 hold the dominant states, and ind 0 maps to p. Each earlier row ii then
     * takes pHTauDistMol[ii].length - 2 slots, and entry ind takes offset ind - 1 within its row.
     * For example, with domTauCount = 2, pHTauDistMol[0].length = 4, p = 1 and ind = 2, the slot
     * is 2 + 2 + 1 = 5.
     */
    private int getMspIndx(int p, int ind) {
        if(ind == 0) {
            return p;
        } else {
            int mspIndx = 0;
            mspIndx+= domTauCount;
            int ii = 0;
            int sum = 0;
            while(ii < p) {
                int ll = pHTauDistMol[ii].length ;
                // Each row has length - 2 slots, one fewer than the length - 1 entries walked in
                // setMultiMspExpHCount, because entry 0 reuses slot p.
                sum +=  ll - 1 - 1;
                ii++;
            }
            
            ii = 1;//0 is a dominant state
            while(ii < ind) {
                sum += 1;//1 is a subDominant state
                ii++;
            }
            mspIndx +=sum;
            return mspIndx;
        }
    }    
    
    /**
     * ti must fall inside one pHTauDistInfo range. Otherwise getMainMspSet gives -1 and the array
     * access throws.
     */
    private Molecule getpHTauMolecule(int ti) {
        int p = getMainMspSet(ti);
        int ind = getMspIndex(p, ti);
        // Without a pH, explicit hydrogens are written into the stored molecule itself, and that
        // molecule is returned.
        if (protectExpH && Double.isNaN(pH)) {
            setExplicitHydrogens(pHTauDistMol[p][ind], ti);
        } else if (protectExpH && keepExpH == true) {
            int mspIndx;
            if (ind == 0) {
                mspIndx = p;
            } else {
                mspIndx = getMspIndx(p, ind);
            }            
            // A clone is used here, so the stored molecule keeps its own hydrogens.
            Molecule domMsp = pHTauDistMol[p][ind].cloneMoleculeWithDocument();
            setExplicitHydrogens(domMsp, mspIndx);
            return domMsp;
        }
        return pHTauDistMol[p][ind];
    }

    /**
     * pHTauDistInfo[i] holds an inclusive {begin, end} range of tautomer indices. The first
     * matching range wins.
     */
    private int getMainMspSet(int ind) {
        for (int i = 0; i < domTauCount; i++) {
            int begin = pHTauDistInfo[i][0];
            int end = pHTauDistInfo[i][1];
            if (ind <= end && ind >= begin) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example, begin 5 and ind 7 give position 2.
     */
    private int getMspIndex(int dTauInd, int ind) {
        return ind - pHTauDistInfo[dTauInd][0];
    }

    /**
     * Fills shortTauIndex with indices 0..t-1 ordered by descending tauDist. Passes repeat until
     * one makes no swap. Equal values are never swapped, so the loop ends. For example, tauDist
     * {0.2, 0.5, 0.3} gives {1, 2, 0}. t must not exceed tauDist.length.
     */
    private void setShortIndex(int t) {
        shortTauIndex = new int[t];
        for (int i = 0; i < t; i++) {
            shortTauIndex[i] = i;
        }
        double[] x = new double[t];
        for (int i = 0; i < t; i++) {
            x[i] = tauDist[i];
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < t; i++) {
                for (int j = i + 1; j < t; j++) {
                    if (x[j] > x[i]) {

                        int tmpIndex = shortTauIndex[i];
                        shortTauIndex[i] = shortTauIndex[j];
                        shortTauIndex[j] = tmpIndex;

                        double tmpValue = x[i];
                        x[i] = x[j];
                        x[j] = tmpValue;

                        changed = true;
                    }
                }
            }
        }
    }

    private void setSymmetryInfo() {
        if (molSymmetry) {
            ionizer.setDegIndex();
        }
    }

    /**
     * 1 is the weight used when symmetry is off.
     */
    private int getMspDegIndex(int mspInd) {
        if (molSymmetry) {
            return ionizer.getDegIndex(mspInd);
        }
        return 1;
    }

    /**
     * Only tautomer types 1 and 3 are checked. A different radical total along path ti marks the
     * tautomer false.
     */
    private void isRadicalCountChanged(int ti) {
        if (radicalExist == false) {
            return;
        }
        int cr = 0;
        int pr = 0;
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < tPath[ti].length; i++) {
                int ai = tPath[ti][i];
                cr += getResonantRCount(ai, ti);
                pr += getParentRCount(ai);
            }
            if (cr != pr) {
                falseTautomer = true;
            }
        }
    }
    
    /**
     * Counts ring-aromatic neighbours joined by a type 4 (aromatic) input bond.
     */
    private int getAraNbCount(int ai) {
        int c = 0;
        for(int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if(isArA(nb)){
                int bt = getInputBondType(ai, nb);
                if(bt == 4) {
                    c++;
                }
            }
        }
        return c;
    }
    private int getAraNbCount(int ai, Molecule m, Molecule ref) {
        int c = 0;
        // actAnyCount is reset on each call. It counts type 0 bonds to such neighbours only when
        // ref is non-null.
        actAnyCount = 0;
        for(int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if(isArA(nb)){
                int bt = getBond(m, ai, nb, false).getType();
                if(bt == 4) {
                    c++;
                } else if(ref != null && bt == 0) {
                    actAnyCount++;
                }
            }
        }
        return c;
    }
    private boolean isRadical(int ai) {
        if(atomArray[ai].getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
            return true;
        }
        return false;
    }
    /**
     * Sets falseTautomer when a non-aromatic ring on tautomer path ti changes its pi count and
     * ends with a multiple of four pi electrons. Only tautomer types 1 and 3 are checked. actRInd
     * is left pointing at the ring in use, and the exocyclic tests read it.
     */
    private void isAntiAromatic(int ti) {
        // variables for anti aromatic definition:
        int c = 0;
        int p = 0;
        int pp = 0;
        int ac = tPath[ti].length;
        int[] w = new int[ac];
        for (int i = 0; i < ac; i++) {
            w[i] = -1;
        }
        if (tautomerType == 1 || tautomerType == 3) {
            for (int i = 0; i < ac; i++) {
                int ai = tPath[ti][i];
                //actRInd: non-aromatic ring index
                if (!isArA(ai) && rings.isInRing()[ai] == true) {

                    actRInd = charge.getNonARingIndex(ai);// nonARing index for i
                    boolean stop = false;
                    for(int k = 0; k < ac; k ++) {
                        // w holds ring indices already summed for this tautomer, so a ring met
                        // again through another path atom is skipped.
                        if(w[k] == actRInd) {
                            stop = true;
                        }
                    }
                    if (stop == true) {continue;}
                    c = 0;
                    p = 0;
                    int chg = getResonantCharge(ai, ti);//charge of the resonant neighbour
                    int L = nbCount[ai] + getResonantHCount(ai, ti); // L for resonant nb. atoms
                    c = getNonAraPieCount(ai, chg, L, ti, 0, protonC[ai]);
                    // -1 from the resonant count means the atom cannot be judged, so the ring is
                    // left untested.
                    if (c != -1) {
                        // parent pi count calculation
                        chg = getParentCharge(ai);
                        L = nbCount[ai] + getParentHCount(ai); // L for parent nb. atoms
                        p = getNonAraPieCount(ai, chg, L, ti, 1, protonC[ai]);
                        if (c != p) {
                            int y = 0;
                            pp = 0;
                            stop = false;
                            int LL = charge.nonAring[actRInd].length;
                            for (int j = 0; j < LL && stop == false; j++) {
                                int ri = charge.nonAring[actRInd][j];
                                chg = getResonantCharge(ri, ti);
                                L = nbCount[ri] + getResonantHCount(ri, ti); // L for resonant nb. atoms
                                int z = getNonAraPieCount(ri, chg, L, ti, 0, protonC[ri]);
                                L = nbCount[ri] + getParentHCount(ri); // L for parent nb. atoms
                                chg = getParentCharge(ri);
                                pp += getNonAraPieCount(ri, chg, L, ti, 1, protonC[ri]);
                                if (z == -1) {
                                    stop = true;
                                }
                                y += z;
                            }
                            // A ring is recorded only when the atom-level counts differed. Rings
                            // with equal counts can be examined again from another path atom.
                            w[i] = actRInd;
                            // Any -1 inside the ring (stop) cancels the test. The first ring found
                            // ends the method.
                            if (stop == false && isAntic(y) && y != pp) {
                                falseTautomer = true;
                                return;
                            }
                            
                        }
                    }

                }
            }
        }
    }
    /**
     * True only for a positive multiple of four. For example, 4 and 8 give true, while 0, 2 and 6
     * give false.
     */
    private boolean isAntic(int y) {
        if (y < 4) {
            return false;
        }
        int d = y / 4;
        int c = y - 4 * d;
        if (c == 0) {
            return true;
        }
        return false;
    }

    // pi electron contributed by atoms in the molecule.
    private int getNonAraPieCount(int ai, int chg, int L, int ti, int type, int pc) {
        /**
         * actCCount counts the neutral carbon atoms with four neighbours and hydrogens.
         */
        if ((pc == 6 || pc == 14)) {
            // Returns the pi electrons the atom gives its ring, for element branch pc (6 or 14, 7,
            // 8, 16), charge chg and connection count L. Any other combination returns -1, which
            // callers treat as "ring cannot be judged".
            if (chg == -1) {
                if (L == 3) {
                    int piEcount = 2;
                    return piEcount;
                } else if (L == 2) {
                    int piEcount = 1;
                    return piEcount;
                }
            } else if (chg == 1) {
                if (L == 3) {
                    int piEcount = 0;
                    
                    return piEcount;
                } else if (L == 2) {
                    int piEcount = 1;
                    
                    return piEcount;
                }
            } else if (chg == 0) {
                if (L == 4) {
                    int piEcount = -1;
                    // Side effect: every neutral four-connected atom of this branch is tallied in
                    // actCCount, even though -1 is returned.
                    actCCount ++;
                    return piEcount;
                } else if (L == 3) {
                    // isExocyclic must stay the left operand, because it sets AraOx and
                    // getPc(AraOx) reads it. The && short-circuit keeps that order.
                    if (isExocyclic(ai, ti, type) && getPc(AraOx) != 6) {
                        int piEcount = 0;
                        return piEcount;
                    } else {

                        int piEcount = 1;
                        return piEcount;
                    }
                } else if (L == 2) {
                    int piEcount = 1;
                    return piEcount;
                }
            }
        } else if (pc == 7) { //nitrogén
            if (chg == 0) {
                if (L == 3) {
                    int piEcount = 2;
                    
                    return piEcount;

                } else if (L == 2) {
                    int piEcount = 1;
                    return piEcount;
                }
            } else if (chg == 1) {
                if (L == 3) {
                    int piEcount = 1;
                    return piEcount;
                } else if (L == 4) {
                    int piEcount = -1;
                    return piEcount;
                }
            } else if (chg == -1) {
                if (L == 2) {
                    int piEcount = 2;
                    return piEcount;
                }
            }

        } else if (pc == 8) { //oxigén
            if (chg == 0) {
                if (L == 2) {
                    int piEcount = 2;
                    return piEcount;
                }
            } else if (chg == 1) {
                if (L == 2) {
                    int piEcount = 1;
                    return piEcount;
                } else if (L == 3) {
                    int piEcount = 2;
                    return piEcount;
                }
            }
        }if (pc == 16) {
            if (chg == 0) {
                if (L == 2) {
                    int piEcount = 2;
                    return piEcount;
                } else if (L == 3) {
                    int piEcount = 1;
                    return piEcount;
                }
            } else if (chg == 1) {
                if (L == 2) {
                    int piEcount = 1;
                    return piEcount;
                } else if (L == 3) {
                    int piEcount = 0;
                    return piEcount;
                }
            }
        }  
        return -1;
    }
    
    private int getPc(int ai) {
        MolAtom atom = oMol.getAtom(ai);
        return atom.getAtno();
    }

    /**
     * type 0 tests the child, type 1 the parent, and type -1 the input bonds. The child and parent
     * tests set AraOx as a side effect. For them, a double-bonded partner in a ring whose protonC
     * is not 6 does not count as exocyclic.
     */
    private boolean isExocyclic(int ai, int ti, int type) {
        /**
         * type == 0: child structure
         * type == 1: parent structure
         */
        if (type == 0) {
            if (isNonAraChildExocylic(ai, ti)) {
                if((protonC[AraOx] != 6 && rings.isInRing()[AraOx] == true)) {
                   return false;
                }
                return true;
            } 
        } else if (type == 1) if (isNonAraParentExocylic(ai)) {
            if((protonC[AraOx] != 6 && rings.isInRing()[AraOx] == true)) {
                   return false; 
                }

            return true;
        }
        if(type == -1) { 
            return isExoDBonded(ai);
        }
        return false;
    }
    /**
     * True when atomIdx has a double bond, in child ti, to a non-aromatic neighbour outside the
     * ring actRInd. Neighbours with index atomCount or above are ignored.
     */
    private boolean isNonAraChildExocylic(int atomIdx, int tChild) {
       for(int i = 0; i < cHtab[atomIdx].length; i++) {
            int nb = cHtab[atomIdx][i];
            if(nb < atomCount) {
                if(!isArA(nb)) {
                /*exocyclic non tautomer resonant arom. ring atom*/
                   if(rings.isInRing()[nb] == false) {
                       int bt = getResonantBondType( atomIdx,nb,tChild);
                       if(bt == 2) {
                           AraOx = nb;
                           return true;
                       }
                   /* exocyclic and not same rings not arom. ring atom*/
                    } else if(rings.isInRing()[nb] == true) {
                       int ri = charge.getNonARingIndex(nb);
                       // Neighbours in the same non-aromatic ring are skipped, so a ring-internal
                       // double bond is never reported as exocyclic.
                       if (ri == actRInd) {
                           continue;
                       }
                       int bt = getResonantBondType( atomIdx,nb,tChild);
                       if(bt == 2) {
                           AraOx = nb;
                           return true;
                       }
                    }
                }
            }
       }
       return false;
    }

    /**
     * Same test as the child and parent variants, but on oMol's own bonds. Neighbours carrying any
     * aromatic bond are skipped.
     */
    private boolean isExoDBonded(int atomIdx) {
        MolAtom a1 = oMol.getAtom(atomIdx);
        int bc = a1.getBondCount();
        for (int i = 0; i < bc; i++) {
            MolBond b = a1.getBond(i);
            MolAtom a2 = b.getOtherAtom(a1);
            int nb = oMol.indexOf(a2);
            if (nb < atomCount && !a2.hasAromaticBond()) {
                /*exocyclic non tautomer resonant arom. ring atom*/
                if (rings.isInRing()[nb] == false) {
                    int bt = getInitBondType(atomIdx, nb);
                    if (bt == 2) {
                        AraOx = nb;
                        return true;
                    }
                    /* exocyclic and not same rings not arom. ring atom*/
                } else if (rings.isInRing()[nb] == true) {
                    int ri = charge.getNonARingIndex(nb);
                    if (ri == actRInd) {
                        continue;
                    }
                    int bt = getInitBondType(atomIdx, nb);
                    if (bt == 2) {
                        AraOx = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns -1 when the two atoms are not bonded in oMol.
     */
    private int getInitBondType(int atomIdx, int aa) {
        MolAtom a1 = oMol.getAtom(atomIdx);
        int bc = a1.getBondCount();
        for (int i = 0; i < bc; i++) {
            MolBond b = a1.getBond(i);
            MolAtom a2 = b.getOtherAtom(a1);
            if(oMol.indexOf(a2) == aa) {
                return b.getType();
            }
        }
        return -1;
    }
    
    private boolean isNonAraParentExocylic(int atomIdx) {
        for(int i = 0; i < cHtab[atomIdx].length; i++) {
            int nb = cHtab[atomIdx][i];
            if(nb < atomCount) {
                if(!isArA(nb)) {
                /*exocyclic non tautomer resonant aromatic ring atom*/
                   if(rings.isInRing()[nb] == false) {
                       int bt = getParentBType(nb,atomIdx);
                       if(bt == 2) {
                           AraOx = nb;
                           return true;
                       }
                   /* exocyclic and not same rings not arom. ring atom*/
                    } else if(rings.isInRing()[nb] == true) {
                       int ri = charge.getNonARingIndex(nb);
                       if (ri == actRInd) {
                           continue;
                       }
                       int bt = getParentBType(nb,atomIdx);
                       if(bt == 2) {
                           AraOx = nb;
                           return true;
                       }
                   }
                }
            }
       }
       return false;
    }

    /**
     * lAra entries are only ever set to 1, never cleared, so marks from an earlier parent remain.
     */
    private void setLatentAromaticAtom(int parent) {
        actLatent = getLatentTMolecule(parent);
        actLatent.aromatize(2);
        actAraCount = 0;
        for(int i = 0; i < atomCount; i++) {
            MolAtom a = actLatent.getAtom(i);
            if(a.hasAromaticBond()) {
                lAra[i] = 1;
                actAraCount ++;
            } 
        }
    }

    private int getAromaticAtomCount(int ti) {
            Molecule m = getLatentTMolecule(ti);
            m.aromatize(2);
            int c = 0;
            for(int i = 0; i < atomCount; i ++) {
                MolAtom a = m.getAtom(i);
                if(a.hasAromaticBond()) {
                    c++;
                }
            }
        return c;
    }
    
    /**
     * Returns the child's aromatic atom count only if exactly pAraCount of them were aromatic in
     * the parent (lAra). Otherwise it returns -1. setLatentAromaticAtom must run first.
     */
    private int getLatentChildAromaticAtomCount(int ti, int pAraCount) {
            Molecule m = getLatentTMolecule(ti);
            m.aromatize(2);
            int c = 0;
            int x = 0;
            for(int i = 0; i < atomCount; i ++) {
                MolAtom a = m.getAtom(i);
                if(a.hasAromaticBond()) {
                    c++;
                    if(lAra[i] == 1) {
                        x++;
                    }
                }
            }
        if(x == pAraCount) {
            return c;
        } else {
            return -1;
        }
    }
    
    /**
     * Works on a clone, so oMol is unchanged. Null rows of tBtab[ti] leave those bonds as in the
     * input.
     */
    private Molecule getLatentTMolecule(int ti) {
        Molecule m = null;
        m = oMol.cloneMoleculeWithDocument();
        for(int i = 0; i < atomCount; i ++) {
            if(tBtab[ti][i] != null){
                for( int j = 0; j < tBtab[ti][i].length; j++) {
                    int bt = tBtab[ti][i][j];
                    int nb = getTCtabAtomIndex(i, j, ti);
                    MolBond actBond = getBond(m, nb, i);
                    actBond.setFlags(bt);
                }
            }
        }
        // Charges, radicals and hydrogens are applied after the bond types have been rewritten.
        setTauCharge(m, ti);
        setTauRadical(m, ti);
        setTauH(m, ti);
        return m;
    }
    
    /**
     * Computed once and cached. An index out of range returns -1.
     */
    private int getAza(int index) {
        if (aza == null) {
            aza = Aza.calculate(charge.getMolecule());            
        }
        if (index >= 0 && index < aza.length) {
            return aza[index];
        } else {
            return -1;
        }
    }

    private int getBondType(MolBond b) {
        // aromatic bond: 4; double bond: 2; single bond: 1;
        if (b != null) {
            return b.getType();
        }
        return -1;
    }
    
    
    /**
     <p>Returns with the MolBond instance between the specified two atoms. If there is no MolBond between the two atoms, returns null.
     @param atom1 one of the atoms which is on the ends of the bond
     @param atom2 one of the atoms which is on the ends of the bond
     @return the MolBond instance between the specified atoms 
     */
    private MolBond getBond(int atom1,int atom2) {
        return getBond(oMol, atom1, atom2);
    }
    
    /**
     * With expHCheck, both indices are shifted down by indxShift before lookup.
     */
    private MolBond getBond(Molecule m, int atom1, int atom2, boolean expHCheck) {
        int ni1 = atom1;// n: n indexed atom
        int ni2 = atom2;
        if(expHCheck == true) {
            ni1 -= indxShift[ni1];
            ni2 -= indxShift[ni2];
        }
        return getBond(m, ni1,ni2);
        
    }

    /**
     * Returns null for a negative or out-of-range index, or when the atoms are not bonded.
     */
    private MolBond getBond(Molecule molecule, int atom1, int atom2) {

        int ac = molecule.getAtomCount();
        MolBond mb = null;
        if (atom1 >= 0 && atom2 >= 0) {

            if (atom1 < ac && atom2 < ac) {
                
                MolAtom a1 = molecule.getAtom(atom1);
                MolAtom a2 = molecule.getAtom(atom2);
                
                mb = a1.getBondTo(a2);
            }
            return mb;
        }
        return mb;
    }
    private int getCharge(int ai) {
        return initCharge[ai];
    }
    
}
