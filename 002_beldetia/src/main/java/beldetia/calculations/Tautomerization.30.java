package beldetia.calculations;
import beldetia.formats.MolExporter;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.StringTokenizer;

public final class  Tautomerization{
    Molecule oMol;
    private Charge charge;
    int[][] cHtab;
    int dCount;
    int aCount;
    int atomCount;
    int tautomerCount;
    int sphereSize;
    int[][] di;
    int[] sAtom;
    int[] aAtom;
    int[][] tHCount;
    int[][] tLPCount;
    int[][] implicitRCount;
    String[] tSmiles;
    int[] tExist;
    int[][] tEx_Exist;
    int[] tExSym;
    int fsize;
    int[] initHCount;
    int[] protonC;
    int[][][] tBtab;
    boolean pathCheckAliAcc;
    boolean postFilterStep;
    boolean allowSymmetryFiltering = true;
    boolean getResStructures = false;
    int tautomerType;
    int tCount;
    int degCount = 0;
    boolean protectExpH = true;
    boolean[] forcedA;
    boolean genericCalc;
    int[] lAra;
    boolean ketenAllowed = true;
    boolean ringChainTau = false;
    int actAtomIndx;
    int[] TdegCount;

    /**
     * This is true only if pa has a double or triple bond to a neighbour with one bond and no
     * rescue condition fired. It is always false when genericCalc is off or pa is aromatic. The
     * isAccDonPa and isDistCorrect checks need di from getChain rooted at target.
     */
    private boolean isPathBlockingAliAtom(int pa, int target, Molecule m){
        if (!genericCalc) {
            return false;
        }
        if(pathCheckAliAcc){
            if(isTwoAtomsNb(pa,target))
                return false;
            if(isTwoForcedANbExist(pa))
                return false;
        }
        if (isHasDshellDonDon(pa, m))
            return false;
        int atno = 0;
        boolean paHasAccNb = false;
        boolean carbonDonorNb = false;
        boolean anyExist = false;
        boolean rescue = false;
        // Rescue for a non-ring acceptor target that bears hydrogen, when neither target nor pa is
        // aromatic.
        if(ketenAllowed&&isAcceptor(target)&&!charge.isInRing()[target]&&!isArA(target)&&!isArA(pa)){
            if(isHExist(target)){
                rescue = true;
            }
        }
        int bc = 0;
        int carbonDonor = 0;
        int carbonDonorCount = 0;
        boolean cond1 = false;
        if(isArA(pa)) {
            return false;
        }
        for (int i = 0; i < cHtab[pa].length; i++) {
            int nb = cHtab[pa][i];
            if (nb >= atomCount)
                continue;
            MolBond b = getBond(m, nb, pa);
            int bt = b.getType();
            if (bt == 2 || bt == 3) {
                bc = 0;
                if (m.getAtom(nb).getBondCount() == 1) {
                    cond1 = true;
                    bc = m.getAtom(pa).getBondCount();
                    if (bc == 2) {
                        rescue = true;
                    } 
                    else if(bc == 3&&carbonDonorCount>=2) {
                        rescue = true;
                    }
                    if(bc == 4&&forcedA[nb]){
                        rescue = true;
                    }
                    if(isAccDonPa(-1, target, true))
                        rescue = true;
                } else {
                    if (isDonorNbExist(nb))
                        rescue = true;
                }
                atno = m.getAtom(nb).getAtno();
                if (atno != 6) {
                    if(isAcceptor(nb)) {
                        paHasAccNb = true;
                        bc = m.getAtom(pa).getBondCount();
                        if(m.getAtom(pa).getAtno() == 7&&bc==3){
                            rescue = true;
                        }
                        if(carbonDonorNb){
                            if(isDistCorrect(carbonDonor))
                                rescue = true;
                            else if(isAccDonPa(carbonDonor, target,false))
                                rescue = true;                            
                        }                        
                    }
                }
            } 
            else if (bt == 1) {//single bond
                atno = m.getAtom(nb).getAtno();
                if (atno == 6) {//carbon           
                    if (isDonor(nb)){
                        if(isNbHeteroDonorExist(nb,pa,m))
                            rescue = true;
                        else if(isNbHeteroAccExist(nb,pa,m))
                            rescue = true;
                        else if(paHasAccNb)
                            if(isDistCorrect(nb))
                                rescue = true;
                        // A donor that also has a carbon donor neighbour adds 2 to
                        // carbonDonorCount, one here and one below.
                        if(isDonorHasDonorNb(nb, pa, m)){
                            carbonDonorCount++;
                            if(paHasAccNb)
                                rescue = true;
                        }
                        carbonDonorNb = true;
                        carbonDonor = nb;
                        carbonDonorCount++;
                    }
                    else if(isAcceptor(nb)){
                        // This call also sets actAtomIndx to the double-bonded partner, which
                        // isAccAccD reads next. The continue skips the rest for this neighbour.
                        if(!isAccHeteroAccExist(nb,pa,m))
                            continue;
                        if(m.getAtom(nb).getAtno()!=6) {
                            if(isAccAccD(1, nb, actAtomIndx)){
                                rescue = true;
                            }
                        }
                        else {
                            if(m.getAtom(pa).getAtno()==15)
                                rescue = true;
                            else if(isAccAccD(2, nb, actAtomIndx))
                                    rescue = true;
                        }
                    }
                } else {
                    if (isDonor(nb)) {
                        anyExist = false;
                        if(paHasAccNb){
                            anyExist = true;
                        }
                        else if(isAccNbExist(nb)){
                            anyExist = true;
                        }
                        if(anyExist&&isDonorNbExist(nb,pa)){
                            rescue = true;
                        }                    
                    }
                }
            } 
        }
        if(rescue) {
            return false;
        }
        if (cond1) {   
            return true;
        }
        return false;
    }
    
    /**
     * True when d was reached and lies exactly two bonds from the getChain origin. It reads di, so
     * getChain must run first.
     */
    private boolean isDistCorrect(int d){
        if(di[d][0]==1&&di[d][1]==2)
            return true;
        return false;    
    }
    
    private boolean isAccDonPa(int don, int target, boolean getAlpha){
        if(getAlpha){
            for (int i = 0; i < cHtab[target].length; i++) {
                int nb = cHtab[target][i];
                if(isDonor(nb)){
                    if(isA_Don_Pa(nb, target)){
                        return true;
                    }                
                }
            }   
            return false;
        }               
        return isA_Don_Pa(don, target);    
    }    
    
    /**
     * This is true only when don is one bond from the origin and was reached directly from target,
     * so target must be the atom getChain started from.
     */
    private boolean isA_Don_Pa(int don, int target){
        if(di[don][0]==1&&di[don][1]==1&&di[don][2]==target)
            return true;
        return false;
    }

    
    /**
     * Only phosphorus, sulfur, arsenic, selenium and tellurium centres are examined.
     */
    private boolean isHasDshellDonDon(int ai, Molecule m){
        int pc = m.getAtom(ai).getAtno();
        if(pc==15||pc==16||pc==33||pc==34||pc==52){
            if(isAccDonDon(ai))
                return true;
        }
        return false;
    }
    
     /**
      * Early returns take priority over the two-acceptor count. They fire on a donor or H-bearing
      * neighbour that has another donor or H-bearing neighbour, or on a cumulated double-bond
      * pattern.
      */
     private boolean isAccDonDon(int acc){
         int nbac = 0;
         int nbdon = 0;
         for(int i = 0; i < cHtab[acc].length;i++){
            int nb = cHtab[acc][i];  
            if(nb >= atomCount)
                continue;
            if(isDonor(nb)||isHExist(nb)){
                nbdon++;
                for(int ii = 0; ii < cHtab[nb].length;ii++){
                    int nnb = cHtab[nb][ii];
                    if(nnb<atomCount&&nnb!=acc){
                        if(isDonor(nnb)||isHExist(nnb))
                            return true;
                        if(isKeten(nnb, nb))
                            return true;
                    }
                }                
            }
            else if(isKeten(nb, acc)){
                return true;    
            }
            else if(isAcceptor(nb)){
                nbac++;
            }
         }
         if(nbac==2&&nbdon>1)
             return true;
         if(isTriAccDon(acc))
             return true;
         return false;         
     }
     
     // true if ai has exactly two double bonded neighbours and acc is one of them
     private boolean isKeten(int ai, int acc){
         int c = 0;
         boolean cond = false;
         for(int i = 0; i < cHtab[ai].length;i++){
             int nb = cHtab[ai][i];
             if(nb>=atomCount)
                 continue;
             if(isDBondedExactly(nb)){
                c++; 
                if(nb==acc)
                    cond = true;
             }
         }
         if(c==2&&cond)
            return true; 
         return false;         
     }    
     
     /**
      * With rdc 1, any donor neighbour of acc2 other than acc1 is enough. With rdc 2, that donor
      * also needs a further donor or H-bearing neighbour besides acc2.
      */
     private boolean isAccAccD(int rdc, int acc1, int acc2){
         for(int i = 0; i < cHtab[acc2].length;i++){
             int nb = cHtab[acc2][i];
            if(nb>=atomCount)
                continue;
            if(nb==acc1)
                continue;
            if(isDonor(nb)){
                if(rdc==1)
                    return true;
                else {
                    for(int ii = 0; ii < cHtab[nb].length;ii++){
                        int nnb = cHtab[nb][ii];
                        if(nnb<atomCount&&nnb!=acc2){
                            if(isDonor(nnb)||isHExist(nnb)){
                                return true;
                            }
                        }
                    }
                }
            }
         }
         return false;                
     }   
     
     
    private boolean isNbHeteroDonorExist(int don1, int pa, Molecule m){
        // If the neighbour table length is not 4 and the atom is uncharged, the method returns
        // false without scanning. The two methods below use the same gate.
        int L = cHtab[don1].length;
        if(L!=4){
            int chg = m.getAtom(don1).getCharge();
            if(chg==0)
                return false;  
        } 
        for (int i = 0; i < cHtab[don1].length; i++) {
            int nb = cHtab[don1][i];
            if(nb>=atomCount)
                continue;
            if(nb==pa)
                continue;        
            if(isDonor(nb)){
                if(m.getAtom(nb).getAtno()!=6)
                    return true;     
                else if(isAcceptor(pa))
                    return true;     
            }   
        }

        return false;    
    }
    
    
    private boolean isNbHeteroAccExist(int don1, int pa, Molecule m){
        int L = cHtab[don1].length;
        if(L!=4){
            int chg = m.getAtom(don1).getCharge();
            if(chg==0)
                return false;  
        } 
        for (int i = 0; i < cHtab[don1].length; i++) {
            int nb = cHtab[don1][i];
            if(nb>=atomCount)
                continue;
            if(nb==pa)
                continue;        
            if(isAcceptor(nb)&&m.getAtom(nb).getAtno()!=6){
                return true;     
            }
        }
        return false;    
    }    
    
    private boolean isDonorHasDonorNb(int don1, int pa, Molecule m){
        int L = cHtab[don1].length;
        if(L!=4){
            int chg = m.getAtom(don1).getCharge();
            if(chg==0)
                return false;  
        } 
        for (int i = 0; i < cHtab[don1].length; i++) {
            int nb = cHtab[don1][i];
            if(nb>=atomCount)
                continue;
            if(nb==pa)
                continue;        
            if(isDonor(nb) || isPreDonor(nb)){
                if(m.getAtom(nb).getAtno()==6)
                    return true;     
            }   
        }
        return false;    
    }
    
    /**
     * Exactly four table entries and at least one hydrogen.
     */
    private boolean isPreDonor(int ai){
        int L = cHtab[ai].length;
        if(L==4&&isHExist(ai)){
            return true;
        }
        return false;
    }
    
    /**
     * The first match wins. Either a non-carbon acceptor is double bonded to acc1, or a carbon
     * acceptor is double bonded to it and both atoms bear hydrogen. The match is left in
     * actAtomIndx for the caller.
     */
    private boolean isAccHeteroAccExist(int acc1, int pa, Molecule m){
        for (int i = 0; i < cHtab[acc1].length; i++) {
            int nb = cHtab[acc1][i];
            if(nb>=atomCount)
                continue;
            if(nb==pa)
                continue;
            if(isAcceptor(nb)){
                if(m.getAtom(nb).getAtno()!=6){
                    if(getBond(m,acc1, nb).getType()==2){
                        actAtomIndx = nb;
                        return true;   
                    }
                }
                else if(isHExist(acc1)&&isHExist(nb)){
                    if(getBond(m,acc1, nb).getType()==2){
                        actAtomIndx = nb;
                        return true;   
                    }
                }
            }
        }
        return false;    
    }
    
    private boolean isTriAccDon(int pa){
        for(int i = 0; i < cHtab[pa].length; i++){
             int nb = cHtab[pa][i];            
             if(nb>=atomCount)
                 continue;
             // actAtomIndx is overwritten by isTripleBondExist just before the two checks below
             // use it.
             if(isTripleBondExist(nb)){
                if(isDonorNbExist(actAtomIndx)){
                    return true;
                }
                if(isAcceptorNbExist(actAtomIndx, nb)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * On success, actAtomIndx holds the triple-bonded neighbour and isTriAccDon reads it. Aromatic
     * atoms always give false.
     */
    private boolean isTripleBondExist(int ai){
         if(isArA(ai)) {
             return false;
         }
         for(int i = 0; i < cHtab[ai].length;i++){
             int nb = cHtab[ai][i];
             if(nb>=atomCount)
                 continue;
             if(getBond(ai,nb).getType()==3){        
                 actAtomIndx = nb;
                 return true;
             }
         }
         return false;
     }
    
     private boolean isAcceptorNbExist(int ai, int t){
         if(isArA(ai)) {
             return false;
         }
         for(int i = 0; i < cHtab[ai].length;i++){
             int nb = cHtab[ai][i];
             if(nb>=atomCount)
                 continue;
             if(nb==t)
                 continue;
             if(isAcceptor(nb)){        
                 return true;
             }
         }
         return false;
     }
     
     // breadth-first walk from acc: di[atom] = {visited, distance, previous atom}
     private void getChain(Molecule m, int acc){
        int actAtom = acc;
        sphereSize = 0;        
        di = new int[atomCount][3];
        for(int i = 0; i < atomCount; i++){
            sAtom[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        int i = 0; 
        int y = atomCount + 1;
        MolAtom a = m.getAtom(actAtom);
        int bc = a.getBondCount();
        while(distance<y&sChange){
            sChange = false;
            for(int j = 0; j < bc;j++){
                    MolBond b = a.getBond(j);
                    MolAtom aa = b.getOtherAtom(a);
                    int pa = m.indexOf(aa);
                    if((di[pa][0]!=1&&pa!=acc)){
                        di[pa][0]=1;
                        di[pa][1]=distance;
                        di[pa][2]=actAtom;                
                        sAtom[sphereSize]=pa;                   
                        sphereSize++;
                    }
            }
            // sAtom was reset to -1, so the first -1 means the queue is used up and the walk ends.
            if(sAtom[i]!=-1){
               actAtom = sAtom[i];
               distance = di[actAtom][1] + 1;
               sChange = true;
               a = m.getAtom(actAtom);
               bc = a.getBondCount();
            }
            else {
                sChange = false;
            }
            i++; 
            if(i==atomCount){
                sChange = false;
            }
        }
        // acc is marked as the distance-0 origin only when it has at least one neighbour, so an
        // isolated acc stays {0,0,0}.
        if(sphereSize!=0){
            di[acc][0]=1;
            di[acc][1]=0;
        }
    }
  
    
    private boolean isArA(int atom, Molecule m){
        MolAtom a = m.getAtom(atom);
        if(a.hasAromaticBond())
            return true;
        return false;
    }    
    
    /**
     * -1 and indices at or above atomCount count as non-aromatic. When tautomerType is 3, lAra can
     * also mark an atom aromatic.
     */
    private boolean isArA(int atom){
        if(atom==-1)
            return false;
        if(atom>=atomCount)
            return false;
        if(aAtom[atom]==1) {
            return true;
        }
        if(tautomerType==3&&lAra[atom]==1)
            return true;
        return false;
    } 
    
    /**
     * Atom properties are cleared on the passed molecule itself. Only the first whitespace token
     * of the CXSMILES is kept, so the extension block is dropped. Export failure gives null.
     */
    private String getSmiles(Molecule mol) {
        try {
            clearAtomProperties(mol);
            String cxsmiles = MolExporter.exportToFormat(mol, "cxsmiles");
            StringTokenizer st = new StringTokenizer(cxsmiles);
            return st.nextToken();
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }
    
    private static void clearAtomProperties(Molecule mol) {
        MolAtom[] atoms = mol.getAtomArray();
        for (MolAtom atom : atoms) {
            atom.clearProperties();
        }
    }

    /**
     * Tautomers whose SMILES repeat an earlier one or the input are counted as symmetric
     * duplicates and dropped. The arrays hold tautomerCount+1 slots, and the last slot stands for
     * the input molecule. For example, with 4 tautomers where #2 repeats #0, the result is tExist
     * = [0,1,3,…], tautomerCount = 3, TdegCount[0] = 1 and tEx_Exist[0] = {2,-1,-1,-1}.
     */
    private void postFiltering(){
        degCount = 0;
        int maxdeg = 4;
        boolean pexpH = protectExpH;
        // Explicit hydrogens and ring-chain forms are switched off so SMILES are compared on the
        // bare tautomers. Both flags are restored on every exit path.
        protectExpH = false;
        postFilterStep = true;
        tSmiles = new String[tautomerCount+1];
        tExist = new int[tautomerCount+1];
        tEx_Exist = new int[tautomerCount+1][];
        TdegCount = new int[tautomerCount+1];
        tExSym = new int[tautomerCount+1];
        fsize = tautomerCount+1;
        int k;
        for(int i = 0; i <= tautomerCount; i++){
            TdegCount[i]=0;
            tExSym[i]=0;
        }
        for(int i =0; i <=tautomerCount;i++){
            tExist[i] = i;
        }
        for(int i =0; i <=tautomerCount;i++){
            tEx_Exist[i] = null;
        }
        Molecule m = oMol.cloneMoleculeWithDocument();
        setWigglyBond(m);
        m.aromatize(2);
        String s = getSmiles(m);
        tSmiles[tautomerCount]=s;
        // With tautomerCount at 0 the loop is skipped, and the final tautomerCount = tCount-1 = 0.
        if(s==null){
            tautomerCount=0;
            postFilterStep = false;
            protectExpH = pexpH;
        }
        tCount=1;
        int indx;
        for(int i=0; i <tautomerCount;i++){
            m = createTMolecule(i,true);
            m.aromatize(2);
            tSmiles[i] = getSmiles(m);           
            // indx is an earlier tautomer or tautomerCount for the input. Both are valid TdegCount
            // indices.
            indx = isExistYet(tSmiles[i],i);
            if(indx==-1){             
                if(!s.equals(tSmiles[i])){///saving the tautomer
                    // tExist is compacted in place, so its first tCount-1 entries are the kept
                    // tautomer indices.
                    tExist[tCount-1] = i;
                    tCount = tCount + 1;   ///tCount   will be the tautomercount + 1!!!    
                }                
            }
            else {
                storeExcludedSymmetricTau(indx, i, maxdeg);
                tExSym[i] = 1;
                degCount++;
                TdegCount[indx]++;              
            }
        }
        tautomerCount = tCount-1;
        postFilterStep = false;
        protectExpH = pexpH;
    }
    
    /**
     * Output goes to standard error. The divider is printed before row tCount-1, and the last row
     * is the input molecule.
     */
    private void printSymInfo(int maxdeg){
        if(tCount!=tautomerCount+1)
            System.err.println("Symmetric sturctures are generated!");
        else {
            System.err.println("No symmetric sturctures are generated!");
        }
        for(int i = 0; i < tautomerCount+1; i++){
            if(i==tCount-1){
                System.err.println("/*************************************************/");
            }
            System.err.print(i+" "+tExist[i]+" ");
            int xx [] = getSymmetricCounterpart(tExist[i]);
            if(xx!=null){
                for(int ii = 0; ii < maxdeg; ii++){
                    System.err.print("["+xx[ii]+"] ");
                }
            }
            else {
                System.err.print("[null ==> normal or excluded symmetric species]");
            }
            if(i==tautomerCount)
                System.err.print(" [input oMol]");
            
            System.err.println();
        }
    }
    
    private void storeExcludedSymmetricTau(int exist, int excluded, int max){
          // k is read before the caller increments TdegCount, so it is the next free slot. Beyond
          // max, duplicates are still counted but not stored. Unused slots stay -1.
          int k = TdegCount[exist];
          if(tEx_Exist[exist]==null){
              tEx_Exist[exist] = new int[max];
              for(int i = 0; i < max; i++){
                  tEx_Exist[exist][i] = -1;
              }
          }
          if(k<max)
            tEx_Exist[exist][k] = excluded;
    }   
    
    /**
     * Returns null when nothing was excluded for this tautomer.
     */
    private int[] getSymmetricCounterpart(int texist){
          if(TdegCount[texist]!=0)
            return tEx_Exist[texist];
          return null;
    }
    
    private int isExistYet(String smiles, int actInd){
        for(int i = 0; i < actInd; i++){
            if(tSmiles[i].equals(smiles))
                return i;
        }
        // The last slot holds the input molecule's SMILES.
        if(tSmiles[tSmiles.length-1].equals(smiles)){
            return tSmiles.length-1;
        }
        return -1;
    }
    
    /**
     * ti is mapped through tExist to the generated index. The result is null when symmetry
     * filtering is off or there are no counterparts.
     */
    private int[] getSymSpecIndexses(int ti){//ti: output tautomer index
        if(!allowSymmetryFiltering)
            return null;
        int texist = tExist[ti];
        int[] s =  getSymmetricCounterpart(texist);
        return s;
   }

   private Molecule getExcludedSymmetricSepcies(int texist){ 
        return createTMolecule(texist, true); 
   } 
   
   
   /**
    * With p false, oMol itself is changed. Bond types are set first, then charge, radicals and
    * hydrogens. Ring-chain forms are never built during post-filtering.
    */
   private Molecule createTMolecule(int ti, boolean p){
       Molecule m = null;
       if(p){
            m = oMol.cloneMoleculeWithDocument();
       }
       else
            m = oMol;
       for (int i = 0; i < atomCount; i++) {
           if (tBtab[ti][i] != null) {///one tautomorizable atom 
               for (int j = 0; j < tBtab[ti][i].length; j++) {
                   int bt = tBtab[ti][i][j];
                   int nb = getTCtabAtomIndex(i, j, ti);
                   MolBond actBond = getBond(m, nb, i);
                   int btt = actBond.getType();
                   // When the bond is type 9 both before and after, it is also reversed with
                   // swap().
                   if (btt == 9 && bt == 9) {
                       actBond.setFlags(bt);
                       actBond.swap();
                   } 
                   else {
                       if (bt == 9 && !isDirChange(m, nb)) {
                           actBond.setFlags(bt);
                       }   
                       actBond.setFlags(bt);
                   }
               }
           }
       }
       setTauCharge(m,ti);  
       setTauRadical(m, ti);
       setTauH(m, ti);
       if(!postFilterStep&&ringChainTau&&getRingTauFlag()){
           createRingChainTautomers(m, ti);
       }
       if(protectExpH)
            setExplicitHydrogens(m, ti);
       setWigglyBond(m);
       return m;
   }
   
   /**
    * True only for a metal atom that has a coordinate bond.
    */
   private boolean isDirChange(Molecule m, int a1){
       MolAtom ma = m.getAtom(a1);
       if(CriticalErrorCalculation.isMetal(ma.getAtno(),ma)){
           if(isAtomHasCoordinateBond(m,a1)){
               return true;
           }
       }
       return false;
   }
   
   /**
    * Charges are written only where they differ from the resonant value.
    */
   private void setTauCharge(Molecule m, int ti){
       int size = dCount+aCount;
       for(int i = 0; i < size; i++){
           int ai = getDonAccAtom(i);
           MolAtom a = m.getAtom(ai); 
           int actualCharge = a.getCharge();
           int tc = getResonantCharge(ai,ti);
           if(actualCharge!=tc){
               a.setCharge(tc); 
           }
       }
   }
   
   private void setTauRadical(Molecule m, int ti){
       int size = dCount+aCount;
       for(int i = 0; i < size; i++){
           int ai = getDonAccAtom(i);
           MolAtom a = m.getAtom(ai);
                // A negative count or one above 5 falls to default and becomes trivalent.
                int rc = getResonantRCount(ai,ti)+implicitRCount[ti][i];
                
                switch(rc){
                    case 0:
                        a.setRadicalValue(AtomProperty.Radical.NO_RADICAL);
                        break;
                    case 1:
                        a.setRadicalValue(AtomProperty.Radical.MONOVALENT);
                        break;
                    case 2:
                        a.setRadicalValue(AtomProperty.Radical.DIVALENT_SINGLET);
                        break;
                    case 3:
                        // With three radical electrons, a nonzero lone-pair count gives monovalent
                        // instead of trivalent.
                        if(tLPCount[ti][i]!=0){
                            a.setRadicalValue(AtomProperty.Radical.MONOVALENT);       
                        }
                        else
                            a.setRadicalValue(AtomProperty.Radical.TRIVALENT);
                        
                        break;
                    case 4:{
                        int rchg = getResonantCharge(ai, ti);
                        // For counts 4 and 5, a positive resonant charge gives divalent singlet. A
                        // zero or negative charge gives none for 4 and monovalent for 5.
                        if(rchg==0||rchg<0)
                            a.setRadicalValue(AtomProperty.Radical.NO_RADICAL);      
                        else  if (rchg > 0) {
                            a.setRadicalValue(AtomProperty.Radical.DIVALENT_SINGLET);
                        }
                        break;                       
                           
                    }
                    case 5:{
                         int rchg = getResonantCharge(ai, ti);
                         if(rchg==0||rchg<0)
                            a.setRadicalValue(AtomProperty.Radical.MONOVALENT);      
                         else  if (rchg > 0) {
                            a.setRadicalValue(AtomProperty.Radical.DIVALENT_SINGLET);
                         }
                        break;                       
                           
                   }
                    default:
                        a.setRadicalValue(AtomProperty.Radical.TRIVALENT);
                }
       }
   }
   
   private void setTauH(Molecule m, int ti){
       int size = dCount+aCount;
       for(int i = 0; i < size; i++){
           int ai = getDonAccAtom(i);
           MolAtom a = m.getAtom(ai);
           int actualHCount = a.getImplicitHcount();
           int hc;
           // Resonance-structure mode restores the initial hydrogen counts for all atoms instead
           // of the per-tautomer ones.
           if(getResStructures)
                hc = initHCount[ai];
            else
                hc = tHCount[ti][i];
           if(actualHCount!=hc){
               a.setImplicitHcount(hc);
           }
           if(!(getResStructures)){
            if(hc!=0){
                if(protonC[ai]!=6&&protonC[ai]!=7&&protonC[ai]!=8){//indirect case
                    int vc = getBEC(ti, ai);
                    a.setValenceProp(vc);
                    a.setValenceProp(-1);
                }
            }
           }
       }
   }   
}
