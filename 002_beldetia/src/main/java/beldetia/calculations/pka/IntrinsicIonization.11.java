package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {
    
    protected int[] sphere;

    int actAtom;

    /** All screened basic atoms */
    protected int[][] pkaBasicType = null;
    
    /** All screened acidic atoms */
    protected int[][] pkaAcidType = null;
    
    protected double[] mpk0 = null;
    
    /**
     * Actual molecule from the aspect of pka calculation
     */
    Molecule mol;

    Charge charge;

    int[][] cHtab;
    
    private MolAtom[] atomArray;
    
    private PolarGroups pg;

    int[][] aAtoms;
    int[] sAra;
    boolean[] isInRing;
    int[][] nonAring;
    
    /**
     * Distance tab
     */
    protected int[] dist = null;
    protected int sphereSize;

    private int aliAminCount;
    
    /**
     * Actual pKa increment value due to cyano effect
     */
    public double[] cyanoInc;
    
    boolean amineketores;

    int actRind;
    int actEwdValue;
    int actHBatom;
    int actRi_refAtom;

    
  /**
   * Adds hetero-atom ring corrections to cyanoInc[a] for acidic atom a in ring ri. Only type 4
   * reaches the main block, and only when alpha lies in ring ri and has an aromatic ring. For all
   * other input nothing is added, since y and v change only inside that block.
   */
  private void setHeteroEffect3(int a, int ri, int type) {
      
        
        int ac, ra, i, t, c, y, v;
        
        ac = mol.getAtomCount();
        
        
        
        if (ri == -1 || nonAring == null) {
            return;
        }
        
        c=0;
        v=0;
        int ri_ara =-1;
        y = 0;
        boolean condensed = false;
        int alpha = pkaAcidType[a][1];
        
        if (type == 4) {
            ri_ara = charge.getRings().findSmallestAraRing(alpha);
            if (isTheSameRing(ri, alpha)) {
                condensed = true;
            }
        }
        
        
     

        if (condensed && ri_ara != -1) {

            for (i = 0; i < aAtoms[ri_ara].length; i++) {
                ra = aAtoms[ri_ara][i];

                t = pg.getCarboxy()[ra];

                if (t == 2150) {

                    if (pg.getGroupType()[ra] == 2152) {
                        cyanoInc[a] += -0.4;
                    } else {
                        cyanoInc[a] += -1.4;
                    }

                    y++;

                } else if (t == 1100) {
                    cyanoInc[a] += -0.5;
                } else if (t == 1500) {
                    cyanoInc[a] += -1.0;
                    y++;
                } else if (t == 200) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1) {
                    cyanoInc[a] += -1.0;
                } else if (t == 500) {
                    if (pg.getGroupType()[ra] == 10) {
                        cyanoInc[a] += 0.2;
                    } else {
                        cyanoInc[a] += -1.0;
                    }
                }

            }
            
            
            // With ara true this call also overwrites actRi_refAtom with the first atom of the
            // aromatic ring.
            cyanoInc[a] += getHeteroSideEffect(a,ri_ara,true);
            
            
            for (i = 0; i < nonAring[ri].length; i++) {

                ra = nonAring[ri][i];

                t = pg.getCarboxy()[ra];

                // This is tested before the general 1700 branch, so such a nitrogen gets -1.7 and
                // -0.35 (-2.05 in all) instead of +0.2.
                if (getAtno(ra) == 7 && type==4 && t == 1700 && dist[ra] == 3) {
                    cyanoInc[a] += -1.7;
                    if (condensed) {
                        cyanoInc[a] += -0.35;
                    }
                    y++;

                } else if (t == 2150) {
                    cyanoInc[a] += -0.5;
                    y++;
                } else if (t == 1100) {
                    cyanoInc[a] += -0.5;
                } else if (t == 1500) {
                    cyanoInc[a] += -1.0;
                    y++;
                } else if (t == 200 && getAtno(ra) != 7) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1700) {
                    cyanoInc[a] += 0.2;
                } else if (t == 500) {

                    if (pg.getGroupType()[ra] == 10) {
                        cyanoInc[a] += 0.2;
                    } else {
                        v++;
                    }
                }
            }

            cyanoInc[a] += getHeteroSideEffect(a,ri,false);

        }
        
        // v is nonzero only inside the condensed block, which needs type 4, so the subtraction of
        // 2 always applies. v = 3 gives 1 and -1.2, and v = 1 gives -1 and +1.2.
        if (v != 0) {
            if (type == 4) {
                v -= 2;
            }
            cyanoInc[a] += -1.2 * v;
        }
        
        
        // y counts hits on codes 2150 and 1500 and on the nitrogen 1700 case. Three or more add
        // back 2.0, and exactly two subtract 0.75 only when a itself has group type 10.
        if (y > 2 && type == 4 && condensed) {
            cyanoInc[a] += 2.0;
        } else if (y == 2 && type == 4 && condensed) {
            if (pg.getGroupType()[a] == 10) {
                cyanoInc[a] += -0.75;
            }
        }
        
    }
    
    /**
     * Sums the effects of substituents hanging off ring ri, taken from aAtoms when ara is true and
     * from nonAring otherwise. It skips atom ai, indices at or past the atom count and atoms of
     * the same ring, and returns 0.0 when ri is -1. With ara true the ring must be non-empty,
     * because r[0] is read.
     */
    private double getHeteroSideEffect(int ai, int ri, boolean ara) {
    
    int[] r;
    int ra, i, nb, t, j, ac;
    double sum;

    if (ri == -1) {
        return 0.0;
    }
    ac = mol.getAtomCount();
        
        
        if (!ara) {
            r = nonAring[ri];
        } else {
            r = aAtoms[ri];
            actRi_refAtom = r[0];
            
        }
        
        sum=0.0;
        for (i = 0; i < r.length; i++) {
            ra = r[i];
            for (j = 0; j < cHtab[ra].length; j++) {
                nb = cHtab[ra][j];
                if (nb < ac && nb != ai  && !isTheSameAliOrAraRing(ri, nb, ara)) {
                    t = pg.getCarboxy()[nb];
                    if (t != -1) {
                        
                        if (t == 2150) {
                            sum += -0.5;
                        } else if (t == 1100) {
                            sum += -0.5;
                        } else if (t == 1500) {
                            sum += -0.5;
                        } else if (t == 200) {
                            sum += -0.5;
                        } else if (t == 1) {
                            sum += -0.5;
                        } else if (t == 2) {
                            sum += -1.0;
                        } else if (t == 880) {
                            sum += 0.3;
                        } else if (t == 1000) {
                            sum += 0.2;
                        } else if (t == 400) {
                            sum += 0.3;
                        } else if (t == 500) {
                            if (atomArray[nb].getAtno() == 6) {
                                sum += -0.8;

                            } else {
                                sum += -0.2;
                            }
                        }

                    }
                }
            }
        }
        return sum;
    }
    
    
    
     /**
      * For each aromatic neighbour of a, looks at the neighbours of its aromatic neighbours and
      * adds 0.5 per atom coded 1400, 2000 or 2100. An atom reached through several paths counts
      * each time.
      */
     private void setArNHArOrthoCorr(int a) {

        int ac,nb, i, j, x, k, nnb;

        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[a].length; i++) {

            nb = cHtab[a][i];
            if (nb < ac && isArA(nb)) {

                for (j = 0; j < cHtab[nb].length; j++) {
                    nnb = cHtab[nb][j];

                    if (isArA(nnb)) {
                        for (k = 0; k < cHtab[nnb].length; k++) {

                            x = cHtab[nnb][k];

                            if (x < ac) {
                                if (pg.getCarboxy()[x] == 1400) {
                                    cyanoInc[a] += 0.5;
                                } else if (pg.getCarboxy()[x] == 2000 || pg.getCarboxy()[x] == 2100) {
                                    cyanoInc[a] += 0.5;
                                }
                            }

                        }
                    }
                }
            }

        }

    }
    
     /**
      * Scans atoms up to 5 bonds from ai. A group whose first neighbour is an aromatic atom of
      * ai's largest aromatic ring lowers cyanoInc[nh]. Codes 2000 and 2100 at distance 2 or 4
      * weigh more (-1.5 and -1.0 instead of -0.5). cHtab[a] must be non-empty for these codes.
      */
     private void setCorrOfSO2NHCOR(int ai, int nh) {
        
        int i,a,d,rindx,nb0;
        
        rindx = charge.getRings().getLargestAraRingIndex(ai); 
        // Later helpers read actRi_refAtom, so it is pointed at ai here.
        actRi_refAtom = ai;
        
        getAtomDistances(ai, 5);
        for (i = 0; i <  sphereSize; i++) {
            a = (int) sphere[i];
            d= dist[a]; 
        
            if (pg.getCarboxy()[a] == 1400) {
                
                nb0=cHtab[a][0];
                if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                    cyanoInc[nh] += -0.5;
                }
                
            } else if (pg.getCarboxy()[a] == 2000) {
                    nb0=cHtab[a][0];
                    if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                        if(d!=2 && d!=4)
                            cyanoInc[nh] += -0.5;
                        else
                            cyanoInc[nh] += -1.5;
                    }
                    
                }else if (pg.getCarboxy()[a] == 2100) {
                    nb0=cHtab[a][0];
                    if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                        if(d!=2 && d!=4)
                            cyanoInc[nh] += -0.5;
                        else
                            cyanoInc[nh] += -1.0;
                    }
                } 
        }
    }


    /**
     * The branches are exclusive, and the sAra test comes before codes 55, 130, 72 and 12, so an
     * sAra atom never gets those corrections. Each branch centres dist with getAtomDistances
     * before calling the helper that reads it.
     */
    private void setGuaAmidine(int atom) {

        int y, t, common;

        y = pkaBasicType[atom][1];

        if (y == 1 || y == 2) {
            setCHAcidCorrection(atom);
            if (y == 1) {
                getAtomDistances(atom, 5);
                setAminCN(atom);
            } else {
                common = pkaBasicType[atom][2];
                getAtomDistances(common, 3);
                setOREffect(atom, common);
            }
        } else if (y == 120 || y == 121 || y == 122) {
            setOrthoAmidinInc(atom, y);
            if (sAra[atom] == 1) {
                getAtomDistances(atom, 4);
                setCyanoCorrection(atom);
            }
        } else if (sAra[atom] == 1) {
            getAtomDistances(atom, 4);
            setCyanoCorrection(atom);
        } else if (y == 55) {
            setGuaBaseSupport(atom);
        } else if (y == 130) {
            setFusedAmidinRings(atom);
        } else if (y == 72) {
            t = pkaBasicType[atom][11];
            if (t != -1 && (pg.getGroupType()[t] == 10 || pg.getGroupProperty()[t] == 420)) {
                cyanoInc[atom] += 1.0;
            }
        } else if (y == 12) {
            common = pkaBasicType[atom][2];
            setAraRLoad(atom, common);
        }

        // count the remaining strongly basic atoms that are not part of an alpha amino acid
        if (mpk0[atom] > 4.0) {
            // dist is rebuilt around atom with radius 2, because the branches above may have
            // centred it on common or used a larger radius.
            getAtomDistances(atom, 2);
            if (!isAlphaAmineAcid()) {
                aliAminCount++;
            }
        }
    }


    /**
     * Column 11 is used as an atom index and column 8 of both rows as ring indices with no -1
     * check, so all of them must be valid for code 130 atoms.
     */
    private void setFusedAmidinRings(int ai) {

        int amin, common, ri_amin, ri_ai;

        amin = pkaBasicType[ai][11];
        common = pkaBasicType[ai][2];
        ri_amin = pkaBasicType[amin][8];
        ri_ai = pkaBasicType[ai][8];

        // both rings contain the common atom
        if (isTheSameRing(ri_amin, common) && isTheSameRing(ri_ai, common)) {
            cyanoInc[ai] += 2.1;
        }
    }
     
     
     /**
     * Increases the pKa increment of the given basic atom by 2.1 for each neighbour of its
     * common atom (other than the atom itself) whose polar group contains a strongly acidic atom.
     */
    private void setGuaBaseSupport(int ai) {
        
        int i, nb, common,ac;
        
        
        common = pkaBasicType[ai][2];
        
       
        ac = mol.getAtomCount();
        
        for (i=0; i < cHtab[common].length; i++) {
            
            nb = cHtab[common][i];
            if (nb == ai || nb >= ac) continue;
            
            // Each matching neighbour adds 2.1, so two such neighbours add 4.2.
            if (isStrongAcidicNbExist(nb)) {
               cyanoInc[ai] += 2.1;
               

            }
            
        }
        
    }
    
      /**
     * Checks if the polar group of the given atom contains a strongly acidic atom.
     * @param atom atom whose polar group should be checked
     * @return true if a strongly acidic atom has been found
     */
    private boolean isStrongAcidicNbExist(int atom) {
    
        int gInd,a,x,w;
        
        gInd=pg.getGroupIndex()[atom];
        
            if (gInd == -1) {
                return false;
            }
            
            
        // Column 5 of pkaAcidType decides which type codes count. The charge-state test is reached
        // only when column 5 is none of 1, 2 or 3.
        for (w=0; w < pg.getGroups()[gInd].length; w++) {
            
            a = pg.getGroups()[gInd][w];
            
            if (pkaAcidType[a][5] == 2) {
                   
                x=pkaAcidType[a][0];

                switch (x){
                    case 7:case 8: case 13:case 14:
                        return true;
                    default:
                }
            
            }else
            if (pkaAcidType[a][5] == 1 || pkaAcidType[a][5] == 3) {
                
                x=pkaAcidType[a][0];

                switch (x){
                    case 8:case 9:case 10: case 11:
                    case 12: case 15:
                        return true;
                    default:
                }
            }else
            if (pg.getChargeState()[a] == 1000){
                if (pg.getCarboxy()[a] == 200){
                    if (pg.getGroupProperty()[a] == 410 && (pg.getGroupType()[a] == 850 || pg.getGroupType()[a] == 9740))
                        return true;
                }else if (pg.getCarboxy()[a] == 300 && pg.getGroupType()[a] == 17) {
                    return true;
                }
            }
            }
            
            

        return false;
    }
    
    
     
    
    
      /**
       * y is an aromatic neighbour of ai other than common. dist is centred on y with radius 4
       * before getNbLoad runs over y's smallest aromatic ring. sum stays 0.0 when no such ring
       * exists.
       */
      private void setAraRLoad(int ai, int common) {

        int y, ri;
        int[] ra;
        double sum;
        
        y = getAraNb(ai, common, false);
        if (y != -1){
    
            ri = charge.getRings().findSmallestAraRing(y);
            sum = 0.0;
            
            if (ri != -1) {
                ra = charge.getRings().getAraRing(ri);
                getAtomDistances(y, 4);  
                for (int i = 0; i < ra.length; i++) {
                    int rax = ra[i];

                    sum += getNbLoad(rax);
                    
                }
            }
        
            cyanoInc[ai] += sum;
            
        }
        
    }
    
    
    /**
     * Column 8 is used as a ring index without a -1 check. c counts ring atoms that are aromatic,
     * heteroatoms, carbons with no polar code, or double-bonded while ring ri holds actAtom. When
     * every atom counts, which includes an empty ring, 3.5 is added. Otherwise any other
     * double-bonded heteroatom adds 1.5.
     */
    private void setRingInc(int atom) {

        int i,c,b,ra, ri;

        ri = pkaBasicType[atom][8];


        c = 0;
        b = 0;
        int L = nonAring[ri].length;
        for (i = 0; i < L; i++) {
            ra = nonAring[ri][i];
            if (isArA(ra)) {
                c++;
            } else if (isDBonded(ra)) {

                if (isTheSameRing(ri, actAtom)) {
                    c++;
                } else {
                    if (atomArray[ra].getAtno() != 6) {
                        b++;
                    }
                }
            } else {
                if (atomArray[ra].getAtno() != 6) {
                    c++;
                } else
                if (pg.getCarboxy()[ra] == -1) {
                    c++;
                }
            }
        }

        if (c == L) {
            cyanoInc[atom] += 3.5;
        } else if (b != 0) {
            cyanoInc[atom] += 1.5;
        }


        
    }
    
    
    /**
     * For each atom of ring ri that has an aliphatic neighbour outside the ring, adjusts cyanoInc
     * by that neighbour's code. The result depends on the current actAtom.
     */
    private void setRingInc2(int atom) {

        int i,c,b,ra,t, ri,z,ria;

        ri = pkaAcidType[atom][8];
        ria = pkaAcidType[atom][10];


        c = 0;
        b = 0;
        int L = nonAring[ri].length;
        for (i = 0; i < L; i++) {
            ra = nonAring[ri][i];
            z = getAliNbOutOfRing(ra, ri);
            if (z != -1) {
                t = pg.getCarboxy()[z];
                if (t == 2) {
                    cyanoInc[atom] += -0.8;
                } else if (t == -1) {
                    if (isArA(actAtom)) {
                        
                        
                        if (ra == atom && ria != -1) {
                            
                            // actEwdValue is read right after this call. Values of -1 and 0 add
                            // nothing.
                            calcAraRingEWDStrength(ria, true);
                            if (actEwdValue <= -2) {
                                cyanoInc[atom] += -0.5;
                            } else if (actEwdValue >= 1) {
                                cyanoInc[atom] += 0.3;
                            }

                        
                            

                        }else{
                    
                            cyanoInc[atom] += -0.2;
                        }
                        
                        
                        
                    } else if (isInRing[actAtom]) {
                            
                        if (!isSpiroLike(ra)){
                            cyanoInc[atom] += 0.8;
                        
                        }else{
                            cyanoInc[atom] += -0.5;
                            
                        }
                    }
                    
                }
            }
        }

        
    }
    
    
    
    
    /**
     * Returns true only when every listed neighbour is a real atom in a ring. An atom with no
     * neighbours also gives true.
     */
    private boolean isSpiroLike(int ai) {
        int i, c, a, L ;


        L = cHtab[ai].length;
        c = 0;
        for (i = 0; i < L; i++) {
            a = cHtab[ai][i];
            if (a >= mol.getAtomCount()) return false;
            if (!isInRing[a]) return false;
            
        }
        
        return true;
        

    }
    
    
    
    

    private void setSemiAraInc(int atom) {

        double sum;

        sum = 0.0;

        if (sAra[atom] == 1) {
            sum = getSemiAraInc(atom);
        } else if (isAraIminBranch(atom)) {
            // An imine branching off an sAra atom takes the increment computed for that common
            // atom.
            sum = getSemiAraInc(pkaBasicType[atom][2]);
        }
        
        
        cyanoInc[atom] += sum;
        
        
    }
    
    private void setAraEffect(int common, int atom) {

        double sum;
        int a, k, x, ri, z;


        // Applies only to basic code 2 with a known common atom.
        if (pkaBasicType[atom][1] != 2) {
            return;
        }

        if (common == -1) {
            return;
        }

        z = getAraNb(common, -1, false);
        k = 0;
        sum = 0.0;
        if (z != -1) {
            ri = charge.getRings().findSmallestAraRing(z);
        
            if(ri==-1) return;

            getAtomDistances(z, 3);
            for (int i = 0; i <  aAtoms[ri].length; i++) {
                a = aAtoms[ri][i];
                x = getAliNb(a, -1);
                if (x != -1) {
                    if (pg.getCarboxy()[x] == 1400) {
                        // dist is measured from z, so 2 here means ortho to the attachment.
                        if (dist[x] == 2) {  // ortho
                            sum += 0.9;
                        }
                        k++;
                    }
                }


            }
        }
            // Two 1400 groups, one of them ortho, give 0.9 + 0.45 = 1.35.
            if (k >= 2) {
                sum += 0.45;
            }
        

        cyanoInc[atom] += sum;
        
    
}
    
    
    
    private double getSemiAraInc(int atom) {

        double inc, w;
        int i, j, ra, nb, pc, y, type, rind, st;
        boolean t;

        inc = 0.0;

        rind = charge.getRings().getSmallestRingIndex(atom);
        // actRind is stored before the early return, so on -1 it stays -1. The keto checks reached
        // through getDistasnceInc read it as the ring of this atom.
        actRind = rind;
        if (rind == -1) {
            return 0.0;
        }

        // dist must be measured from atom, because isResonanceDir and getDistasnceInc both read it
        // during the loop below.
        getAtomDistances(atom, 5);
        st = pkaBasicType[atom][1];
        type = pkaBasicType[atom][0];

        for (i = 0; i < nonAring[rind].length; i++) {
            ra = nonAring[rind][i];

            for (j = 0; j < cHtab[ra].length; j++) {
                nb = cHtab[ra][j];
                if (nb < mol.getAtomCount()) {
                    if (!isInThisRing(rind, nb)) {
                        pc = atomArray[nb].getAtno();
                        if (pc == 6) {
                            if (cHtab[nb].length == 4) {
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            } else if (isArA(nb)) {
                                if (getBondType(ra, nb) == 4) {
                                    inc += 0.8;
                                } else if (type == 3 && st == 11) {
                                    inc += +1.1;
                                } else if (type == 3 && st == 75) {
                                    inc += +1.1;
                                }
                            } else if (sAra[nb] == 1) {
                                inc += 0.8;
                            }
                        } else if (pc == 8) {
                            y = pg.getCarboxy()[nb];
                            if (y == 1000 || y == 1100) {  
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            }
                        } else if (pc == 16) {
                            y = pg.getCarboxy()[nb];
                            if (y == 1000 || y == 1100 || y == 2) {
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            }
                        } else if (pc == 7) {
                            y = pg.getCarboxy()[nb];
                            if (cHtab[nb].length == 3) {
                                if (y == 950 || y == 1600) {
                                    t = isResonanceDir(atom, ra);
                                    w = getDistasnceInc(nb, pc, t);


                                    // amineketores here is the flag left by the getDistasnceInc
                                    // call just above for this same nb.
                                    if (amineketores) {
                                        if (st == 11 && type == 3) {
                                            inc += 0.25;
                                        } else {
                                            inc += w;
                                        }
                                    } else {
                                        if (t) {
                                            inc += w;
                                            if (sAra[atom] == 1) {
                                                inc += 0.75;
                                            }
                                        } else {
                                            inc += w;
                                        }
                                    }
                                } else if (y == -1) {
                                    if (isArA(nb) && pkaBasicType[nb][0] == 250) {
                                        if (isImidazoleRing(nb)) {
                                            inc += 3.2;
                                        }
                                    }
                                } 
                                
                            }

                        }
                    }
                }
            }
        }


        return inc;

    }
    
    
    
    
    /**
     * True only for basic type 3, subtype 2, whose common atom has sAra 1.
     */
    private boolean isAraIminBranch(int ai) {

        int c;
        boolean t;
        t = false;
        if (pkaBasicType[ai][0] == 3 && pkaBasicType[ai][1] == 2) {
            c = pkaBasicType[ai][2];
            if (sAra[c] == 1) {
                t = true;
            }
        }

        return t;

    }
    
    private boolean isInThisRing(int rind, int nb) {
        
        int i,ra;
        for (i = 0; i < nonAring[rind].length; i++) {
            ra = nonAring[rind][i];
            if (nb == ra){
                return true;
            }
        }

        return false;
    }

    
    /**
     * True only when ra is one bond from the reference atom of dist and bonded to natom with bond
     * type 2.
     */
    private boolean isResonanceDir(int natom, int ra) {

        boolean t;
        int d;
        t = false;

        d = dist[ra];
        if (d == 1 && getBondType(ra, natom) == 2) {
            t = true;
        }

        return t;

    }
    
    
     /**
      * Clears amineketores on every call, so a caller must read it right after the call that could
      * set it, as getSemiAraInc does. It reads sphere, sphereSize and dist, so getAtomDistances
      * must already have filled them around the reference atom.
      */
     private double getDistasnceInc(int ai, int pc, boolean res) {

        int a, i, d;

        amineketores = false;

        for (i = 0; i <  sphereSize; i++) {
            a = (int) sphere[i];
            d = dist[a];
            if (a == ai) {
                if (pc == 6) {
                    if (d == 2 && res) {
                        return 0.80;
                    } else {
                        return 0.2;
                    }

                } else if (pc == 8) {
                    // An oxygen at distance 2 with res false, or at distance 1 or past 5, returns
                    // nothing here. The scan goes on and normally ends at 0.0.
                    if (d == 3 || d == 5) {
                        return 0.3;
                    } else if (d == 2) {
                        if (res) {
                            return 1.0;
                        }
                    } else if (d == 4) {
                        return 0.5;
                    }
                } else if (pc == 16) {
                    if (res) {
                        return -1.1;
                    } else {
                        return -2.2;
                    }
                    
                } else if (pc == 7) {
                    if (d == 2) {
                        if (res) {
                            return 1.5;
                        } else {
                            // This is the only path that sets amineketores, and only for a
                            // nitrogen two bonds away that is off the resonance direction.
                            if (isAmineKetoResonance(ai)) {
                                amineketores = true;
                                return -3.0;
                            } else {
                                return -1.0;
                            }

                        }
                    } else if (d == 3 || d == 5) {
                        return 0.5;
                    }
                }
            }
        }
        return 0.0;

    }
    
    
    private boolean isAmineKetoResonance(int ai) {

        boolean find = false;
        int alpha;
        int i, ac;

        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            alpha = cHtab[ai][i];
            if (alpha < ac) {
                if (isInThisRing(actRind, alpha) && isDBondedExactly(alpha)) {
                    if (isRingKetoNbExist(actAtom)) {
                        find = true;
                    }
                }

            }

        }
        return find;
    }
    
    
    
     /**
      * Saves actAtom on entry and restores it before returning, because the loop reads actAtom
      * after each isDBondedExactly call. Callers therefore see actAtom unchanged, and the result
      * depends on actRind, which getSemiAraInc must set first.
      */
     private boolean isRingKetoNbExist(int ai) {
        int i, a, interAct, ac;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai  && isInThisRing(actRind, a)) {
                find = true;
            }

        }
        actAtom = interAct;
        return find;
    }
     
     
     /**
      * Same save-and-restore of actAtom as isRingKetoNbExist. Only actHBatom outlives the call,
      * and it is written only when the matched atom is a terminal O, S or N.
      */
     private boolean isRingKetoNbExist2(int ai) {
        int i, a, interAct, ac, pc;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai && isInThisRing(actRind, a)) {
                pc = atomArray[actAtom].getAtno();  
                if (pc != 6 && isTerminal(actAtom)) {
                    if (pc == 8 || pc == 16 || pc == 7) {
                        actHBatom = actAtom;
                        find = true;
                    }
                }

            }

        }
        actAtom = interAct;
        return find;
    }
     
     
     /**
      * Like isRingKetoNbExist2, but it tests the ring passed as rind instead of actRind, accepts
      * any terminal non-carbon atom and never writes actHBatom.
      */
     private boolean isExoAlphaKetoExist(int ai, int rind) {
        int i, a, interAct, ac, pc;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai && isInThisRing(rind, a)) {
                pc = atomArray[actAtom].getAtno();
                if (pc != 6 && isTerminal(actAtom)) {
                    find = true;
                }
            }

        }
        actAtom = interAct;
        return find;
    }
     
     /**
      * Exactly one bond. An atom with no bonds is not terminal.
      */
     private boolean isTerminal(int ai) {
        int bc;
        bc = atomArray[ai].getBondCount();
        if (bc == 1) {
            return true;
        } else {
            return false;
        }


    }
    


}
