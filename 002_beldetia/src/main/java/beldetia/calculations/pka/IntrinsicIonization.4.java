package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Process and methods to calculate intrinsic ionization constants.
 */
class IntrinsicIonization {

    /**
     * Column 0 holds the acid type, with -2 meaning unclassified. Column 7 holds the subtype and
     * column 8 a ring index.
     */
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    int actIndx; //actual atom
    int actAtType; //actual atoms atno
    int actAraNb; // actual aromatic atom
    Charge charge;
    Molecule mol;
    /**
     * Every loop here skips entries not below mol.getAtomCount().
     */
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    int[] s_Ara; //sterically aromaticized atoms
    int[] sJc_Ara; //sterically aromaticized exocyclic atoms
    int[] delocAble;
    boolean[] isInRing;

    int[][] nonAring;
    private int[] hconj;

    /**
     * Set when a ring or aromatic CH acid is typed; nothing here resets it.
     */
    private boolean ARACH = false;

    /**
     * Written by isKetoNbExist2 with the last keto-type neighbour.
     */
    int actAtom;

    /**
     * Records the first aromatic neighbour in actAraNb; a beta of -1 leaves it untouched.
     */
    private boolean isAraNbExist(int beta) {
        if (beta == -1) {
            return false;
        } else {
            for (int i = 0; i < cHtab[beta].length; i++) {
                int nb = cHtab[beta][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        actAraNb = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only for a +1 atom with exactly three table entries that passes isDBonded.
     */
    private boolean isPreNO2(int chg, int a) {
        if (chg == 1) {
            if (cHtab[a].length == 3 && isDBonded(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * is potentially a pyruvate fragment building atom
     * @return 2 => carboxy type group with an XH neighbour of vinbeta,
     *         1 => carboxy type group,
     *         0 => other
     */
    private int isPrePyruvate(int vinbeta, int betaAtom) {
        // A betaAtom of -1 returns 0 before vinbeta is read. A code-900 neighbour of vinbeta
        // raises the result from 1 to 2.
        boolean sitOnIsoSterCOOH = false;
        if (betaAtom == -1) {
            return 0;
        }
        boolean prePyruvate = false;
        if (pg.getCarboxy()[betaAtom] == 1 ||
                pg.getCarboxy()[betaAtom] == 200 ||
                pg.getCarboxy()[betaAtom] == 2 ||
                pg.getCarboxy()[betaAtom] == 1830) { //has ketone or carboxylic group
            prePyruvate = true;
            if (isXHNbExist(vinbeta)) {
                sitOnIsoSterCOOH = true;
            }
        }
        if (prePyruvate) {
            if (sitOnIsoSterCOOH) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    private boolean isXHNbExist(int vinbeta) {
        for (int i = 0; i < cHtab[vinbeta].length; i++) {
            int nb = cHtab[vinbeta][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 900) {
                    return true;
                }
            }
        }
        return false;
    }
/**
 * does the aromatic ring contain a hetero atom
 * @param ri ring index
 * @return true if any ring atom is not carbon
 */
    private boolean isHeteroAraRing(int ri){
        for(int i=0;i<aAtoms[ri].length;i++){
            int ra=aAtoms[ri][i];
            if(getAtno(ra)!=6)return true;
        }
        return false;
    }

    /**
     * At most 20 ring nitrogens are kept, and the array is trimmed to the count: two nitrogens
     * give length 2, and a carbon ring gives an empty array.
     */
    private int[] getHeteroAraNCount(int ri){
        int c=0;
        int nmax=20;
        int []na=new int[nmax];
        for(int i=0;i<aAtoms[ri].length;i++){
            int ra=aAtoms[ri][i];
            if(getAtno(ra)==7){
                if(c<nmax){
                    na[c]=ra;
                    c++;
                }
            }
        }
        int []naa=new int[c];
        for(int i=0;i<c;i++){
            naa[i]=na[i];
        }
        return naa;
    }
    /**the count is stored at index 0, the found keto neighbours of beta follow it*/
    private int[] isKetoNbExist(int atom, int beta) {
        int c = 0;
        int alpha = pkaAcidType[atom][8];
        int[] y = {-1, -1, -1, -1, -1, -1};
        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < mol.getAtomCount() && nb != alpha) {
                if (pg.getCarboxy()[nb] == 1 ||
                        pg.getCarboxy()[nb] == 200 ||
                        pg.getCarboxy()[nb] == 2 ||
                        pg.getCarboxy()[nb] == 1830 ||
                        pg.getCarboxy()[nb] == 500) {
                    if (isDBonded(nb)) {
                        if (sAra[nb] != 1) {
                            c++;
                            y[c] = nb;
                            if (pg.getCarboxy()[nb] == 1) {
                                // Side effect: the basic subtype 415 set here is what
                                // isHBondedKeto later detects.
                                resetOBaseSubType(nb);
                            }
                        }
                    }
                }
            }
        }
        y[0] = c;
        return y;
    }

    /**
     * Sets the basic subtype of the neighbours of type 4300 to 415.
     * @param alpha the atom whose neighbours are checked
     */
    private void resetOBaseSubType(int alpha) {
        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            if (nb < mol.getAtomCount()) {
                if (pkaBasicType[nb][0] == 4300) {
                    pkaBasicType[nb][1] = 415;
                }
            }
        }
    }

    /**
     * Unlike isKetoNbExist, this also accepts code 300 and needs no double bond. actAtom keeps the
     * last match, not the first, and is unchanged when nothing matches.
     */
    private boolean isKetoNbExist2(int atom) {
        boolean v = false;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1 ||
                        pg.getCarboxy()[nb] == 200 ||
                        pg.getCarboxy()[nb] == 2 ||
                        pg.getCarboxy()[nb] == 1830 ||
                        pg.getCarboxy()[nb] == 500 ||
                        pg.getCarboxy()[nb] == 300) {
                    v = true;
                    actAtom = nb;
                }
            }
        }
        return v;
    }


    private boolean isHBondedKeto(int alpha){
        for(int i=0;i<cHtab[alpha].length;i++){
            int nb=cHtab[alpha][i];
            if(nb<mol.getAtomCount()){
                if(pkaBasicType[nb][1]==415)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks two bonds out, for a non-carbon neighbour of alpha other than atom, with more than one
     * entry, that has a code-300 neighbour besides alpha.
     */
    private boolean isNbCarboxylExist(int atom,int alpha){
        for(int i=0;i<cHtab[alpha].length;i++){
            int nb=cHtab[alpha][i];
            if(nb<mol.getAtomCount()){
                if(nb!=atom){
                    int beta=nb;
                    int pc=mol.getAtom(beta).getAtno();
                    if(pc!=6){
                        if(cHtab[beta].length>1){
                            for(int j=0;j<cHtab[beta].length;j++){
                                int nnb=cHtab[beta][j];
                                if(nnb<mol.getAtomCount()){
                                  if(nnb!=alpha){
                                    if(pg.getCarboxy()[nnb]==300){
                                        return true;
                                     }
                                  }
                               }
                            }  
                        }
                    }
                }
            }
        }
        return false;
}

    private int getEsterCount(int a){
        int c=0;
        for(int i=0; i<cHtab[a].length; i++){
            int nb=cHtab[a][i];
            if(nb<mol.getAtomCount()){
                if(pg.getCarboxy()[nb]==2){
                    c++;
                }
            }
        }
        return c;
    }

    private boolean isNitronicAcid(int ai){
        for(int i=0;i<cHtab[ai].length;i++){
            int nb=cHtab[ai][i];
            if(nb<mol.getAtomCount()){
                if(charge.getValenceState(ai)==5){
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isHalogen(String symb){
        if(symb.equals("F")||symb.equals("Cl")||symb.equals("Br")||symb.equals("I"))
            return true;
        return false;
    }
    /**
     * try to find another ring of a ring neighbour, which also contains the atom
     * and in which the CH acid is delocalizable
     */
    private int getOtherRing(int ref1, int ai){
        // Returns the smallest ring of a non-aromatic ring neighbour, outside ref1, that contains
        // ai and lets the CH acid delocalize, or -1. ref2 keeps the last ring tried, so a later
        // neighbour in that ring is skipped.
        int L=cHtab[ai].length;

        int ac=mol.getAtomCount();
        int ref2=-1;
        for(int i=0;i<L;i++){
            int nb=cHtab[ai][i];
            if(nb<ac){
                if(isInRing[nb]){
                    if(!isArA(nb)){
                        if(!isTheSameRing(ref1, nb)){
                          if(!isTheSameRing(ref2, nb)){
                            int ri=charge.getRings().getSmallestRingIndex(nb);
                            if(isTheSameRing(ri, ai)){ //CH in acid deloc ring?
                                boolean ChdelocRing = isCHAcidDelocAbleRing(ri,ai);
                                if(ChdelocRing)return ri;
                            }
                            ref2=ri;
                          }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private boolean isPreAntiAra(int ri,int type){
        // d must be 4n+2 for n from 1 to 5. Example: type 300 with seven atoms gives d = 6, so the
        // result is true.
        int d;
        if(type==300){
            d=nonAring[ri].length-1;
        }else{
            d=nonAring[ri].length;
        }
        if(d==6||d==10||d==14||d==18||d==22){
            return true;
        }
        return false;
    }
    
    private boolean isS_Ara(int ai){
        // A null array means no atom is flagged.
        if(s_Ara==null)return false;
        for(int i=0;i<s_Ara.length;i++){
            if(s_Ara[ai]==1){
                return true;
            }
        }
        return false;    
    }
    private boolean isSJC_Ara(int ai){
        if(sJc_Ara==null)return false;
        for(int i=0;i<sJc_Ara.length;i++){
            if(sJc_Ara[ai]==1){ 
                return true;
            }
        }
        return false;    
    }
    /**
     * Three passes: reset all carbons to -2, mark keto and nitro acids on N, O, S and Se, then
     * type each carbon that still holds -2. Both carbon passes act only on carbons still at -2, so
     * the reset must run first.
     */
    private void setCHAcidDelocState(int atom) {
        // reset the acid type of all carbon atoms
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (getAtno(i) == 6) {
                pkaAcidType[i][0] = -2;
            }
        }

        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (isNitrogen(i)) {
                // Codes 100, 400 and 1200 go to setNO2orCNAcid. Other nitrogens need basic type 5,
                // 3 or 1, a double bond to the atom in pkaBasicType[i][2], and a CH on that atom.
                if(pg.getCarboxy()[i]!=100&&pg.getCarboxy()[i]!=400&&pg.getCarboxy()[i]!=1200){
                if(pkaBasicType[i][0]==5||pkaBasicType[i][0]==3||pkaBasicType[i][0]==1){
                 int a=pkaBasicType[i][2];
                 if(isDBExistBetweenAtoms(i,a)){//=C(O)-N==
                  int com=pkaBasicType[i][2];
                  if(isCHNbExist(com)){//=CH-C(O)-N==
                    if(!isHeteroCHAcidDelocAbleRing(i, actAtom)){//amidin betain not allowed
                             setKetoAcid(i);                             
                    }
                  }
                 }
                 }       
                }else{
                    setNO2orCNAcid(i);
                }
            }
            if (getAtno(i) == 8 ||
                    getAtno(i) == 16 || getAtno(i) == 34) {
                // A terminal O, S or Se qualifies by its code alone. A two-entry atom also needs
                // charge state 900.
                if (cHtab[i].length == 1) {
                    if (pg.getCarboxy()[i] == 1 ||
                            pg.getCarboxy()[i] == 2 ||
                            pg.getCarboxy()[i] == 200 ||
                            pg.getCarboxy()[i] == 500) {
                        setKetoAcid(i);
                    }
                } else if (cHtab[i].length == 2) {
                    if (pg.getChargeState()[i] == 900) {
                        if (pg.getCarboxy()[i] == 1 ||
                                pg.getCarboxy()[i] == 2 ||
                                pg.getCarboxy()[i] == 200 ||
                                pg.getCarboxy()[i] == 500) {
                            setKetoAcid(i);
                        }
                    }
                }

            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Only non-aromatic ring carbons with four table entries that pass isRCH and lie
            // outside group type 7525 and group property 3100 are considered.
            if (getAtno(i) == 6 && pg.getGroupType()[i] != 7525 && pg.getGroupProperty()[i] != 3100) {
                if(isInRing[i]&& !isArA(i) && (isRCH(i)) ){
                  if(cHtab[i].length==4){
                    if(pkaAcidType[i][0]==-2){
                        int ri=-1;
                        boolean ChdelocRing=false;
                        boolean LargeCdr=false;
                        //try to find ring, where the atom is located
                        //and is delocalizable
                        int riLarge=-1;
                        // Rings are tried in this order: the smallest ring, then another ring
                        // through a neighbour that also holds i, then the largest ring. riLarge is
                        // set only when one of the first two succeeds, so riLarge != -1 below
                        // means ri did not come from the largest-ring fallback.
                        ri=charge.getRings().getSmallestRingIndex(i);
                        ChdelocRing=isCHAcidDelocAbleRing(ri,i);
                      if(!ChdelocRing){
                        ri=getOtherRing(ri, i);
                        if(ri!=-1){
                            ChdelocRing=true;
                        }
                      }
                      if(!ChdelocRing){
                         ri=charge.getLargestRingIndex(i);
                         ChdelocRing=isCHAcidDelocAbleRing(ri,i);
                      }else{
                          riLarge=charge.getLargestRingIndex(i);
                          LargeCdr=isCHAcidDelocAbleRing(riLarge,i);
                      }
                      if(ChdelocRing){
                        // Codes 4, 8, 12, 16 and 20 give subtype 1. With 400 or any other code,
                        // the largest ring can still supply subtype 1 and replace ri, provided it
                        // is delocalizable and has one of those codes.
                        int raa=charge.isSemiAromaticRing(ri);
                        if (raa==400) {
                            // Here the subtype becomes 18 with flag 11, and the largest ring is
                            // not tried.
                            if(isS_Ara(i) && isSJC_Ara(i)){
                                pkaAcidType[i][11]=1;
                                pkaAcidType[i][7]=18;
                            } else {
                              if(LargeCdr){
                                  raa=charge.isSemiAromaticRing(riLarge);
                                  if (raa==4||raa==8||raa==12||raa==16||raa==20) {
                                      pkaAcidType[i][7]=1;
                                    ri=riLarge;
                                  }
                              }
                            }
                        }else if(raa==4||raa==8||raa==12||raa==16||raa==20){
                            pkaAcidType[i][7]=1;
                        }else{
                            if(LargeCdr){
                            raa=charge.isSemiAromaticRing(riLarge);
                            if (raa==4||raa==8||raa==12||raa==16||raa==20) {
                                pkaAcidType[i][7]=1;
                                ri=riLarge;
                            }
                            }
                        }
                        
                        // Every delocalizable ring CH ends with type 120, column 5 = 4 and the
                        // chosen ring in column 8. The keto-en branch below can still change the
                        // type and subtype.
                        pkaAcidType[i][8]=ri;
                        pkaAcidType[i][5]=4;
                        pkaAcidType[i][0]=120;
                        ARACH=true;
                        int singleketo=0;
                        int singleImid=0;
                        boolean anyType=false;
                        boolean anyJC=false;
                        if(ChdelocRing&&raa==300){
                            int cc=0;
                            // In a six-membered keto-en ring, two or more ring atoms with code
                            // 1700 or 1 give type 100 and subtype 501. Exactly one code-1 atom and
                            // no 1700 atom sets flag 11.
                            if(getRingSize(ri,i)==6){
                                //single keto of ketoen-6-rings
                                for(int j=0; j<nonAring[ri].length;j++){
                                    int ra=nonAring[ri][j];
                                    if(pg.getCarboxy()[ra]==1700){
                                      singleImid++;
                                      cc++;               
                                    } else if(pg.getCarboxy()[ra]==1){
                                      singleketo++;
                                      cc++;
                                    }
                                    
                                }
                                if(cc>=2){
                                    pkaAcidType[i][0]=100;
                                    pkaAcidType[i][7]=501;
                                    anyType=true;
                                }
                                if(singleketo==1 && singleImid==0){
                                    pkaAcidType[i][11]=1;
                                    anyJC=true;
                                }
                            }
                        }
                        // Refinement skips subtype 501. Any non-carbon ring atom gives 2;
                        // otherwise two or more aromatic ring atoms give 3.
                        if((pkaAcidType[i][7]==1)||raa==300){
                           int c=0;
                           if(pkaAcidType[i][7]!=501){
                             for(int j=0; j<nonAring[ri].length; j++){
                                int ra=nonAring[ri][j];
                                if(isArA(ra)){
                                    c++;
                                }
                                if(getAtno(ra)!=6){
                                    pkaAcidType[i][7]=2;
                                }
                             }
                             if(pkaAcidType[i][7]!=2&&c>=2){
                                    pkaAcidType[i][7]=3;
                              }
                           }
                           // For code 300, a ring passing isPreAntiAra sets the subtype to -1,
                           // using the largest ring when it was examined.
                           if(raa==300){
                             if(riLarge!=-1){
                               if(isPreAntiAra(riLarge,raa)){    
                                 pkaAcidType[i][7]=-1;
                               }
                             }else{
                               if(ri!=-1&&isPreAntiAra(ri,raa)){    
                                 pkaAcidType[i][7]=-1;
                               }
                             }
                           }
                        }
                       }
                    }
                  }
                }
                // These are carbons the ring pass left at -2. isRCH or a charge of -1 gives type
                // 520, or 522 for an ylide; any other carbon stays at -2.
                if (pkaAcidType[i][0]==-2) {
                        int c=0;
                        int d=0;
                        int aNb=0;
                        int dBond=0;
                        int chg=(mol.getAtom(i)).getCharge();
                        boolean heteroDB=false;
                        int alpha=0;
                        if(isRCH(i)||( chg==-1 )){
                            pkaAcidType[i][0]=520;
                            if (isYlide(i)) {
                                 pkaAcidType[i][0]=522;
                            }
                            pkaAcidType[i][5]=4;
                            if (isProtonatedNitro(i)) {
                                pkaAcidType[i][0]=15;
                                pkaAcidType[i][7]=90;
                                // The return ends the whole pass, not just this atom: the loop
                                // stops, and every later carbon that still holds -2 keeps that
                                // value.
                                return;
                            }
                            if (!isArA(i)) {
                                // Column 3 depends on the atom isYlide recorded: 15 for an
                                // aromatic N (its largest aromatic ring goes to column 8), 10 for
                                // another N, 30 for S, or 35 when carbon i has a double bond to a
                                // non-carbon atom, 40 for P and 45 for As.
                                if (pkaAcidType[i][0]==522) {
                                  if (actAtType==7) {
                                    if (isArA(actIndx)) {//aromatic nitrogen ylide
                                       pkaAcidType[i][3]=15;
                                       pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(actIndx);
                                    } else {
                                      pkaAcidType[i][3]=10;
                                    }
                                  } else if (actAtType==8) {
                                    pkaAcidType[i][3]=25;
                                  } else if (actAtType==16) {
                                     if(isOxoCation(i)){
                                        pkaAcidType[i][3] = 35;
                                     }else{
                                         pkaAcidType[i][3] = 30;
                                     }
                                  }else if (actAtType==15) {
                                    pkaAcidType[i][3]=40;
                                  }else if (actAtType==33) {
                                    pkaAcidType[i][3]=45;
                                  }
                                  // cc is the number of aromatic neighbours of the onium atom, or
                                  // 0 when that atom is aromatic itself. With isAraNBexist(i), cc
                                  // from 3 to 0 maps to subtypes 20 to 23, otherwise to 24 to 27.
                                  // A cc above 3 leaves column 7 unchanged. Example: cc = 2 with
                                  // no match gives 25.
                                  int cc=0;
                                  if (isArA(actIndx)) {//+N=AraRing
                                      cc=0;
                                  }else {
                                      cc=isWittingType(actIndx);
                                  }
                                  if (isAraNBexist(i)) {
                                    if (cc==3) {
                                       pkaAcidType[i][7]=20;
                                    } else if (cc==2) {
                                      pkaAcidType[i][7]=21;
                                    } else if (cc==1) {
                                      pkaAcidType[i][7]=22;
                                    } else if (cc==0) {
                                      pkaAcidType[i][7]=23;
                                    }

                                  } else {
                                    if (cc==3) {
                                      pkaAcidType[i][7]=24;
                                    } else if (cc==2) {
                                      pkaAcidType[i][7]=25;
                                    } else if (cc==1) {
                                      pkaAcidType[i][7]=26;
                                    } else if (cc==0) {
                                      pkaAcidType[i][7]=27;
                                    }

                                  }
                                } else {
                                // An aromatic neighbour counts in c and never in d. aNb and alpha
                                // keep the last match.
                                for(int j=0;j<cHtab[i].length;j++){
                                  int nb=cHtab[i][j];
                                  if(nb<mol.getAtomCount()){
                                   if(isArA(nb)){
                                    c++;
                                    aNb=nb;
                                   }else if(delocAble[nb]!=-1 && hconj[nb]==0){
                                    //multibonds connected to a neighbour with hydrogen are not counted
                                    d++; 
                                    if (isCCDBonded(nb)==1) {
                                      dBond++;
                                      alpha=nb;
                                    } else {
                                     //ON=CH2
                                      heteroDB=true;
                                    }  
                              
                                   }
                                  }
                                }
                                 // An aromatic neighbour takes priority over multibonds. Column 3
                                 // holds the count, column 8 the largest aromatic ring of aNb, and
                                 // column 9 the last keto-type neighbour, if any.
                                 if(c>=1){
                                   //=C(-)-Ara+
                                   ARACH=true;
                                   pkaAcidType[i][7]=10;
                                   pkaAcidType[i][3]=c;
                                   pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(aNb);
                                   if (isKetoNbExist2(i)) {
                                        pkaAcidType[i][9]=actAtom;
                                   }
                                 }else if (d>=1){
                                   //C(+)=
                                  pkaAcidType[i][7]=20;
                                  pkaAcidType[i][3]=d;
                                  pkaAcidType[i][8]=charge.getRings().getSmallestRingIndex(i);
                                  // Subtype 40 needs at least one C=C neighbour and no multibond
                                  // to a hetero atom.
                                  if (dBond!=0 && !heteroDB) {
                                     //C(+)=C
                                    pkaAcidType[i][7]=40;
                                    if (isCarbonIsoster(actAtom,alpha))
                                        pkaAcidType[i][7]=42;
                                  }

                                 }else{
                                   // With neither aromatic nor counted multibond neighbours, the
                                   // subtype is 30.
                                   pkaAcidType[i][7]=30;
                                   pkaAcidType[i][8]=charge.getRings().getSmallestRingIndex(i);
                                 }
                                }
                            }else{
                                //= C+(-)Ara
                               ARACH=true;
                               // An aromatic carbon gets subtype 5 with its own largest aromatic
                               // ring, and no neighbours are counted.
                               pkaAcidType[i][7]=5;
                               pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(i);
                            }
                          }
                }
            }
        }
    }



    private boolean isProtonatedNitro(int a) {
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getGroupType()[nb] == 7000) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when ai has a double bond to any non-carbon neighbour.
     */
    private boolean isOxoCation(int ai){
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[ai].length;i++){
           int nb=cHtab[ai][i];
           if(nb<ac){
             if(getBondType(nb,ai)==2){
                if(atomArray[nb].getAtno()!=6){
                        return true;
                      }
             }
           }
        }
       return false;
    }

    private int isWittingType(int phos){
        int c=0;
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[phos].length;i++){
            int nb=cHtab[phos][i];
            if(nb<ac){
                if(isArA(nb)){
                    c++;
                }
            }
        }
        return c;
    }

    private boolean isYlide(int ai) {
        // Aromatic atoms are never ylides, and the first matching neighbour wins. P or As with +1,
        // S with +1, or N with +1 and four entries record actIndx and actAtType. A P or As
        // double-bonded to ai returns true without recording them.
        if(isArA(ai))return false;
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[ai].length;i++){
           int nb=cHtab[ai][i];
           if(nb<ac){
             int pc=atomArray[nb].getAtno();
            if(pc==15||pc==33){ //P
                if(mol.getAtom(nb).getCharge()==1){
                    actIndx=nb;
                    actAtType=pc;
                    return true;
                }else if(getBondType(nb, ai)==2){//O=P
                    return true;
                }
            }
            if(pc==7||pc==16){
                if(mol.getAtom(nb).getCharge()==1){
                        if(pc!=7){
                          actIndx=nb;
                          actAtType=pc;
                          return true;
                        }else{
                            if(cHtab[nb].length==4){
                                actIndx=nb;
                                actAtType=pc;
                                return true;
                            }
                        }
                }
           }
        }
      }
    return false;
    }
    /**@param ri ring index*/
    private boolean isInstableKetoTautomer(int ri){
        // Only six-atom, all-carbon rings qualify. Three-entry carbons with code 1 count in b, and
        // four-entry carbons must pass isRCH and count in a. Example: one keto and one CH gives
        // true; one keto and two CH gives false.
        int b=0;
        int a=0;
        if(nonAring[ri].length!=6)return false;
        for(int i=0;i<nonAring[ri].length;i++){
            int ra=nonAring[ri][i];
            if(getAtno(ra)!=6){
                return false;
            }
            if(cHtab[ra].length==3){
                if(pg.getCarboxy()[ra]==1){
                    b++;
                }else if(pg.getCarboxy()[ra]==-1){   

                }
            }else if(cHtab[ra].length==4){
                if(!isRCH(ra)){
                    return false;
                }else{
                    a++;
                }
            }
        }
        if(a!=0&&a==b){
            return true;
        }
        return false;
    }
}
