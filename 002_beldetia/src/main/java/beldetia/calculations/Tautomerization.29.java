package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule         oMol;
    Molecule         fMol;
    MolAtom[]        atomArray;
    private Charge charge;
    private PolarGroups   polarGroups;
    private RingAnalyzer rings;
    int[][]            cHtab;
    int[][]            tPath;
    private int[][] latentPath;
    int     atomCount;
    int     tautomerCount;
    int     latentTauCount;
    int       sphereSize;
    int[][]             di;
    int[]             delocAble;
    int[]                sAtom;
    int[]            chgIsIndx;
    int[]            tauIsIndx;    
    int[]           initCharge;
    int[]               protonC;
    int[][][]            tCtab;
    int[][][]            tBtab;
    int            aSize;
    boolean tauStop;
    boolean latentTauStop;
    boolean latentTautomer;
    boolean latentTCreation;
    boolean restrict;
    boolean pathCheck;
    boolean OpenChine;
    boolean pathCheckAliAcc;
    boolean allowPosResonance;
    boolean radicalExist;

    boolean TauCreated;

    boolean allowSymmetryFiltering = true;
    boolean getResStructures = false;

    int               parentT1;
    int           tautomerType;
    int[] IslandIndex;
    boolean              canReso;
    int                        pL = 4;
    boolean   applyPathLengthCriteria = true;
    int                      sMax = 200;
    int                   combMax = 200;
    int                    latMax = 200;
    boolean                sTStop;
    boolean                cTStop;
    boolean                lTStop;
    boolean[]             forcedA;
    boolean                tSearch;
    boolean            genericCalc;
    boolean               nGeneric = false;
    boolean             stdCanonic = false;
    int                    actAtomIndx;
    int                      actForcedA;
    int[]                         spl;
    private boolean createDelocIsland(int donor,int acceptor)    {
        if (donor==acceptor) return false;

        if (!isAllowedStep(donor, acceptor)) {
            return false;
        }
        // Two atoms of proton count 6 cannot pair unless charge handling is on or a radical
        // exists.
        if (   !getChargeFlag() && !radicalExist
            && protonC[donor]==6
            && protonC[acceptor]==6) return false;

        if (allowSymmetryFiltering){
            if (isHiddenSymmetric(acceptor,donor)) {
                return false;
            }  
        }

        boolean stop=false;
        int s=0;
        int[]p = null;
        int t=tautomerCount;
        int resA=-1;
        int resB=-1;
        // restrict is a field read by calcDelocPath, so it must be reset before any search here.
        restrict=false;

        // neighbouring donor and acceptor
        if (isNbAtoms(donor, acceptor)) {
           // A bonded open chain pair needs charges or radicals, otherwise no island is built.
           if (OpenChine && !getChargeFlag() && !radicalExist) return false;
           if (setResNeighBours (donor,acceptor)) {
               calcDelocPath(acceptor,resA,resB);
               if (isContiniousIsland(donor)){
                    storeSimpleADorAAorDD(donor, acceptor, t);
               } 
           }
           // Reread because storing the neighbour path can advance tautomerCount, and later paths
           // must go to the new slot.
           t=tautomerCount;
           // For open chain neighbours the direct path is the only one tried.
           if (OpenChine) return true;

           restrict=true;
           resA=donor;
           resB=acceptor;
        }
        int k=0;
        int L=0;
    // Each later pass blocks one bond of the first found path, from p[k] to p[k+1], and searches
    // again so another route may pass the checks. Only one bond is blocked per pass. For a five
    // atom path s is 2, and the bonds (p0,p1) through (p3,p4) are tried in turn until k passes
    // L-2.
    while (stop==false) {
        calcDelocPath(acceptor,resA,resB);
        if (isContiniousIsland(donor)) {
            setResPath(donor,acceptor);
            if (isPathTauable(t,donor)) return true;
            if (k==0) {
                p = new int[tPath[t].length];
                for (int j=0;j<tPath[t].length;j++) {
                    p[j]=tPath[t][j];
                }
                // s above zero means the path has more than three atoms. Shorter paths get only
                // the single retry that blocks p[1] to p[2].
                s=p.length-3;
                L=p.length;
            }
            if (s>0) {
                if (k<=L-2) {
                    resA=p[k+1];
                    resB=p[k];
                    restrict=true;
                } else stop=true;
            } else if (k==0) {
                    restrict=true;
                    resA=p[2];
                    resB=p[1];
            } else stop = true;
        } else if (k==0) {
            stop=true;
        } else if (s>0) {
          if (k<=L-2) {
            resA=p[k+1];
            resB=p[k];
            restrict=true;
          } else stop=true;
         } else stop=true;
        k++;
    }
    return false;
    }
    boolean isOddNumber(int d) {
        int y = d & 1;
        if (y==1) return true;
        return false;
    }
    private boolean isNbAtoms(int a1, int a2) {

        // OpenChine is left true only when the atoms are bonded and are neither both aromatic nor
        // both in a ring. createDelocIsland reads it right after this call.
        OpenChine = false;
        for (int i = 0; i < cHtab[a1].length; i++) {
            if (cHtab[a1][i] == a2) {

                     if (isArA(a1) && isArA(a2))  return true;
                else if (rings.isInRing()[a1] && rings.isInRing()[a2]) return true;
                else {
                    OpenChine = true;
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isContiniousIsland(int donor)     {
       boolean find = false;
       for (int m=0;(m<sphereSize && find==false);m++) {
                if (sAtom[m]==donor) {
                   find = true;
                }
            }
    if (find==false) return false;
       return true;
    }
    private boolean setResNeighBours (int don,int acc) {

        boolean allowed = false;
        // A neighbour step is allowed when the bond is not single, both ends are charged in the
        // parent, or the donor has lone pairs or radicals. The path is stored acceptor then donor,
        // the same order as setResPath.
        if (getBondType(don,acc)!=1) allowed = true;
        else if (getParentCharge(don)!=0 && getParentCharge(acc)!=0) allowed = true;
        else if (getParentLPCount(don)!=0) allowed = true;
        else if (getParentRCount(don)!=0) allowed = true;

        if (allowed) {
          tPath[tautomerCount] = new int[2];
          tPath[tautomerCount][0] = acc;
          tPath[tautomerCount][1] = don;
          return true;
        }
      return false;
     }
    /**
     * Rebuilds the path acceptor first, then a first shell atom, then children by parent link
     * until the donor is met. An atom where a walk ended is marked -1 so the next walk takes
     * another branch. tPath is written only when the donor is reached.
     */
    private void setResPath(int donor,int acceptor)     {

   int    aDest = donor;
   int pathAtoms[] = new int[atomCount];
   int path[] = new int[atomCount];
   path[0] = acceptor;
   int pLe = 0;
   boolean find = false;

   // follows the sphere atoms from a first shell atom along their parents towards the donor
   for (int i = 0; ((i < sphereSize) && !find); i++) {
       int aStart = sAtom[i];

        if (di[aStart][1] == 1) {
          int j = 0;
          pLe = 1;
          path[pLe] = aStart;

          while ((j < sphereSize) && !find) {
            int actatom = aStart;
            pLe = 2;

            for (int k = 0; ((k < sphereSize)&&(!find)); k++) {
              int b = sAtom[k];
              if  ((b!=actatom) && (pathAtoms[b]!=-1)) {
                int root = di[b][2];
                if (root == actatom) {
                  actatom = b;
                  if (actatom == aDest) find = true;
                  path[pLe] = b;
                  pLe++;
                }
              }
            }
            j++;
            pathAtoms[actatom] = -1;
          }
        }
    }
     if (find) {
     tPath[tautomerCount] = new int[pLe];
     for (int f = 0; f < pLe; f++) {
      tPath[tautomerCount][f]=path[f];
     }
  }
 }
    private boolean isPathTauable(int ti,int don)     {
        boolean odd = isOddNumber(di[don][1]);
        int acc = tPath[ti][0];
        // This local di shadows the field di from here on, so it holds the donor's index into spl.
        // Line 240 still reads the field, which is the donor's distance from the acceptor.
        int     di = getDonAccIndex(don);
        int     ai = getDonAccIndex(acc);
        int    ppL = pL;

     // in canonic mode the path length limit is taken from the donor's or the acceptor's value
     if (stdCanonic) {
         int pLDi = spl[di];
         int pLAi = spl[ai];

     if (pLDi<=pLAi) {
         ppL = pLAi;
         int t1=polarGroups.carboxy[acc];
          if (t1!=1 && t1!=2) {
            if (isNbAtoms(don,acc)) {
               if (charge.isInRing()[acc]) ppL = pLAi;
               else ppL = pLDi;
            } else ppL = pLDi;
          }
     } else ppL = pLAi;
     }
        if (!getResStructures){
        if (applyPathLengthCriteria) {
        if (!isIsoSter(don,acc)) {
        // The limit counts bonds: with pL 4 a path of up to five atoms passes.
        if (tPath[ti].length >  ppL+1) return false;
          }
        }
        }

        // With positive resonance any path of three or more atoms passes. Otherwise an odd donor
        // distance is rejected.
        if (allowPosResonance) {
           if (tPath[ti].length<3)  return false;
        } else if (odd) return false;

        if (isCBInThePath(ti)) {
            return false;
        }
        int F = 1;
        int L = tPath[ti].length-1;

        // An inner atom with a double or triple bond off the path, reached by a single bond along
        // the path, makes this a latent path. It is stored for later and rejected here.
        for (int i=F;i<L;i++) {

            int a1 = tPath[ti][i];
            for (int j = 0; j < cHtab[a1].length; j++) {

                int nb = cHtab[a1][j];
                if (nb<atomCount && !isPathAtom(nb,ti)) {
                  int bt1 = getBondType(a1, nb);
                  if (bt1==2 || bt1==3) {
                    int a2 = getPrevPathAtom(a1,ti);
                    int bt2 = getBondType(a2,a1);
                    if (bt2==1) {
                        latentTautomer = true;
                        storeLatentPath(don,acc,ti);
                        return false;
                    }
                  }
                }
            }
        }
        // tc is taken before the store so the island index goes to the slot the new tautomer used.
        int tc=tautomerCount;
        storeSimpleADorAAorDD(don, acc, ti);

     if (TauCreated==false) return false;
     if (getResStructures && chgIsIndx!=null) {
         tauIsIndx[tc]=chgIsIndx[don];
     }
       else tauIsIndx[tc]=IslandIndex[don];
        return true;
    }
    private boolean isCBInThePath(int ti)     {
        int F = 1;
        int L = tPath[ti].length-1;
        for (int i=F;i<L;i++) {
            int a1 = tPath[ti][i];
            for (int j = 0; j < cHtab[a1].length; j++) {
                int nb = cHtab[a1][j];

                // Only inner atoms are checked, but all their neighbours count, including those
                // off the path.
                if (nb<atomCount)
                  if ( getBondType(a1, nb)==9 ) return true;

            }
        }
        return false;
    }
    private boolean isACEdgeCorrect(int ti)     {
        // checks the edge between the path's first atom and its neighbour on the path
        int a1 = tPath[ti][0];
        int a2 = tPath[ti][1];
     if (getChargeFlag() ) {
         // With the charge flag on, a positive first atom accepts the edge outright.
         if (getParentCharge(a1)>0) return true;
     }
     if ( getBondType(a2,a1) == 1 ) {

         if (tautomerType == 1 ) {
           if (isDonor(a2) || isAcceptor(a2) ) return true;
         } else if (tautomerType==3) { if (isArA(a1)) return true; }
          return false;
     }
     return true;
    }
    private int getBondType(int atom1, int atom2) {
       if (latentTCreation ) {
          int ind = 0;
           // During latent creation bond types come from the parent tautomer's tables. An atom
           // with no row, or a partner missing from its row, falls back to the molecule's bond. An
           // aromatic pair reads as 4 only when there is no row.
           if (tCtab[parentT1][atom1]==null){
               if( isArA(atom1) && isArA(atom2)) return 4;
               return getBond(atom1, atom2).getType();
           }
        for (ind=0;ind<tCtab[parentT1][atom1].length;ind++) {
            if ( tCtab[parentT1][atom1][ind]==atom2 ) {
              return tBtab[parentT1][atom1][ind];
            }
        }
     } else {
       if( isArA(atom1) && isArA(atom2)) return 4;
     }
     return getBond(atom1, atom2).getType();

    }
    private void setTauStop(int tc)    {
      if (tc>=aSize-1) tauStop=true;
      setTypeLimit( tc );
    }
    /**
     * The limits are cumulative. With the defaults of 200 each, simple stops at 200, combined at
     * 400 and latent at 600 tautomers. The flags are only set here, never cleared.
     */
    private void setTypeLimit(int tc)    {
      if (stdCanonic || canReso) {
         if (tc>= sMax+combMax+latMax) lTStop=true;
         if (tc>= sMax+combMax) cTStop=true;
         if (tc>= sMax)         sTStop=true;
      }
    }
    private void setLatentTauStop(int ltc)    {
      // One slot below aSize is kept because the next path goes to index latentTauCount.
      if (ltc>=aSize-1) latentTauStop=true;
      else if (stdCanonic || canReso) {
         if (ltc>latMax) latentTauStop=true;
      }
    }
    private boolean isTauStop()    {
    if ((tautomerType==1 || tautomerType==2) && tauStop) return true;
    if (tauStop && tautomerType == 3 ) return true;
    if (stdCanonic || canReso) {
    if (tautomerType == 1 ) return sTStop; else
    if (tautomerType == 2 ) return cTStop; else
    if (tautomerType == 3 ) return lTStop; else return false;
    }
    return false;
    }
    private void storeLatentPath (int don, int acc, int ti) {
      setTauStop( tautomerCount );
      setLatentTauStop( latentTauCount );
      if (isLatentPathStoredYet(don,acc,ti)) {
          latentTautomer = false;
          return;
      }
      // When the stop is already reached, latentTautomer stays true.
      if (latentTautomer && latentTauStop==false) {
          int L = tPath[ti].length;
          latentPath[latentTauCount] = new int[L];
          for (int i=0;i<L;i++) {
              latentPath[latentTauCount][i] = tPath[ti][i];
         }
          latentTauCount++;
          latentTautomer = false;
          setLatentTauStop( latentTauCount );
      }
    }
    /**
     * A match needs the same length, the acceptor first, the donor last and equal atoms in order.
     */
    private boolean isLatentPathStoredYet (int don, int acc, int ti) {
        int L = tPath[ti].length;
        int c = 0;
    for (int i = 0; (i < latentTauCount); i++) {
        if (latentPath[i].length == L && latentPath[i][0] == acc &&
            latentPath[i][L-1]==don) {
            c = 0;
            for (int j = 0; j < L; j++) {
                if (latentPath[i][j]==tPath[ti][j]) {
                     c++;
                }

            }
            if (c == L) return true;
        }
    }
    return false;
    }
    /**
     * Looks among the first ltc stored latent paths for another one that is path ti reversed. ti
     * itself is skipped.
     */
    private boolean isReverseLPathStoredYet (int don, int acc, int ti,int ltc) {

        int L = latentPath[ti].length;
        int c = 0;
    for (int i = 0; (i < ltc); i++) {
        if (latentPath[i].length == L && i!=ti && latentPath[i][0] == don &&
            latentPath[i][L-1]==acc) {
            c = 0;
            for (int j = 0; j < L; j++) {
                if (latentPath[i][j]==latentPath[ti][L-1-j]) {
                     c++;
                }

            }
            if (c == L) return true;
        }
    }
    return false;
    }
    private void setDelocAbleAtoms() {
        delocAble = new int[atomCount];

        for (int i = 0; i < atomCount; i++) {
            delocAble[i] = -1;
          if (isRightAtom(i)) delocAble[i] = 1;
        }
    }

  /**
   * Indicates whether the atom can take part in the delocalisation.
   */
  private boolean isRightAtom(int atom) {

    int protonCount = protonC[atom];

    // Hydrogen never joins the island.
    if (protonCount==1) return false;

    else if (protonCount==7 || protonCount==15) {
       if (cHtab[atom].length==3 ){
           if (!getResStructures){
           if (isHExist(atom) ) return true;
           else if (isArA(atom)) {
              if (atomArray[atom].getCharge()!=0 ) return true;
              if (isDBonded(atom) ) return true;
              return false;
           } else {
              if (isDBonded(atom) ) return true;
              if (isRadical(atom) ) return true;
              return false;
           }
           } return true;
       } else if (cHtab[atom].length==4 ) {
          if (atomArray[atom].getCharge()==0 ) return true;
          return false;
       }
     return true;
    } else if (protonCount==6 ) {
      // A carbon with four neighbours joins only as a donor or acceptor.
      if (cHtab[atom].length!=4 ) return true;
      if (isAcceptor(atom) || isDonor(atom) ) return true;
      return false;
    } else {
          if (getResStructures){
             return true;
          }
          if (isDBonded(atom)) return true;
          if (isHExist(atom)) return true;
          if (isRadical(atom)) return true;
          if (atomArray[atom].getCharge() !=0) return true;
    }
    return false;
  }

    /**
     * Builds the delocalisation sphere around the acceptor by a breadth first
     * walk; the bond from resB to resA is skipped when restrict is set.
     */
    public void calcDelocPath(int acc,int resA,int resB) {
    // sAtom doubles as the walk queue, with i as the read position. The walk ends at the first -1
    // slot or after atomCount reads. di holds a visited flag, the distance from the acceptor and
    // the parent atom.
    int              actAtom = acc;
    sphereSize     = 0;
    // Reset on each call. It is set again if any sphere atom or the acceptor has a positive
    // initial charge, and always for resonance structures.
    allowPosResonance = false;
    di             = new int[atomCount][3];
    // sAtom must already hold atomCount slots. The -1 fill is what ends the walk at the check
    // below.
    for (int i=0;i<atomCount;i++) sAtom[i] = -1;

    int     distance = 1;
    boolean sChange  = true;
    boolean jump     = false;
    int i            = 0;
    int y=atomCount+1;
    // With generic path checking the walk stops at distance pL, so with pL 4 atoms get distances
    // up to 4.
    if (genericCalc && pathCheckAliAcc) y=pL+1;


    while ((distance < y) & sChange) {
      sChange = false;
      int length = cHtab[actAtom].length;

      for (int j = 0; j < length; j++) {
        int pa= cHtab [actAtom][j];
        jump = false;

        if (pa < atomCount && pa!=acc) {

        if (restrict) {
            // The skip is directional: only the step from resB to resA is dropped. This matches
            // paths stored acceptor first, since the walk starts at the acceptor.
            if (actAtom==resB && pa==resA ) { jump=true; }
            if (pathCheck){
            if (isPathBlockingAliAtom(pa,acc,oMol)) { jump=true; }
            }
        }

        if (tSearch) {
          if (isExclAli(actAtom) && isExclAli(pa)) {
            jump=true;
          } else {
            if (isExclAra(pa) && isExclAra(actAtom)) {
                int t = getBond(fMol,pa,actAtom,false).getType();
                if (!isGProtAraC(pa) && !isGProtAraC(actAtom)){
                  if (t!=4) {
                    jump=true;
                  } else {
                    if (isDBondedExactly(pa)) {
                      if (!forcedA[actAtomIndx] && isEcxlAraNbExist(pa,actAtom) ) {  jump=true; }
                      int tt = getBond(oMol,pa,actAtom,false).getType();
                      if (tt==1  && (!isArA(pa) || !(forcedA[actAtomIndx]&&!isArA(actAtomIndx)) ) ){
                        jump=true;
                      } 
                    }
                  }
                }
            } else {
                if (isExclAra(pa)) {
                  if ( isDBondedExactly(pa)) {
                    if (isExclAra(actAtomIndx)  )  {
                        if (!isGProtAraC(actAtomIndx) && isEcxlAraNbExist(actAtomIndx,pa) &&
                            allOtherNbExcluded(pa,actAtom)){
                             jump = true;
                        }
                    } else { if (isEndDb(actAtomIndx,pa)  ) jump = true; }
                  }
                } else {
                  if (isExclAli(pa) ) {
                      if (allOtherNbExcluded(pa,actAtom)) jump = true;
                  }
                }
            }
          }
        }

        if (!jump) {
        if (di[pa][0]!=1 && pa!=acc) {
            if (delocAble[pa]==1) {
                if (!isBlocking(pa)) {
                    di[pa][0]=1;
                    di[pa][1]=distance;
                    di[pa][2]=actAtom;
                    sAtom[sphereSize]=pa;
                    sphereSize++;
                    if (initCharge[pa] > 0) allowPosResonance = true;
                }
            }
        }
        }
        }
      }

      if (sAtom[i]!= -1) {
        actAtom  = sAtom[i];
        distance = (di [actAtom][1])+1;
        sChange  = true;
      } else  sChange = false;

      i++;
      if ( i==atomCount ) sChange = false;
    }

    // The acceptor gets distance 0 only when something was reached. An empty sphere leaves it
    // unvisited.
    if (sphereSize != 0) {
        di[acc][0] = 1;
        di[acc][1] = 0;
      if (initCharge[acc] > 0) allowPosResonance = true;
    }
    if (getResStructures)    allowPosResonance = true;
  }
   private boolean isEcxlAraNbExist(int pa, int actAtom) {
    int L = cHtab[pa].length;

    for (int i = 0; i < L; i++) {
      int nb = cHtab[pa][i];
      if ( nb < atomCount && nb!=actAtom) {
          if (isArA(nb) && isExclAra(nb)) return true;
     }
    }
   return false;
  }
   private boolean isEndExclAli(int pa) {
    int nbc = 0;
    if (isExclAli(pa)) nbc= getNbSphereAtomCount(pa);
     if (nbc<0) return true;
     if (nbc==1 && isDBondedExactly(pa)) return true;
    return false;
  }
   private boolean isEndExclAra(int pa) {
    int nbc = 0;
    if (isExclAra(pa))   nbc= getNbSphereAtomCount(pa);
     if (nbc<0) return true;
     if (nbc==1) return true;
    return false;
  }
   private boolean isBlocking(int ai){
       // Outside the tautomer search no atom blocks.
       if (tSearch){
          // donor and acceptor atoms never block the path
          if (isDonor(ai))         return false;
          if (isAcceptor(ai))      return false;
          if (isExcludedAtom(ai)) {
          if (!isArA(ai)){
          if (isExcludedTerminal(ai))  return true;
          else return false; 
          } else {
           if (isOddAra(ai)) return false;
           if (isGProtAraC(ai)) return false;
           if (isDBondedExactly(ai)) {
               if (!isArA(actAtomIndx) && forcedA[actAtomIndx]) return false;      
               if (isArA(actAtomIndx) && forcedA[actAtomIndx]) return false;
          }
          }    
          } else {
           if (isGProtAraC(ai)) return false;
        }
      return true;
      }
     return false;
     }
     private boolean allOtherNbExcluded(int pa,int ref) {
   int L = cHtab[pa].length;
   for (int i = 0; i < L; i++) {
     int nb = cHtab[pa][i];
     if (nb < atomCount && nb!=ref) {
       if (!isExcludedAtom(nb)) {

         return false;
       }
     }
   }
  return true;
}
private boolean isExcludedTerminal(int ai){
     // Applies only in generic mode. An excluded atom is terminal when exactly one neighbour is
     // counted by isAnyTauPathKind.
     if (nGeneric==false) return false;
     int c = 0;
     for (int i=0;i<cHtab[ai].length;i++){
          int nb = cHtab[ai][i];
          if (nb<atomCount) c+=isAnyTauPathKind( nb );
     }
     if (c==1) return true;
     return false;
     }
private int isAnyTauPathKind(int ai){
    if (isDonor(ai))   return 1;
    if (isAcceptor(ai)) return 1;
    if (isExcludedAtom(ai)) return 1;
    if (isGProtAraC(ai)) return 1;
    return 0;
 }
private boolean isTwoAtomsNb(int a1,int a2){
     for (int i=0;i<cHtab[a1].length;i++){
         if (cHtab[a1][i]==a2) return true;
     }
     return false;
 }
private boolean isTwoForcedANbExist (int pa) {

    boolean x = isForcedAccNbExist(pa,-1);
    if (x) {
     // This call uses actForcedA as the first call left it.
     x = isForcedAccNbExist(pa,actForcedA);
     if (x) return true;
    }
    return false;
}
private boolean isTwoForcedANbExist (int pa, int dist_ref, boolean ara) {

    boolean x = isForcedAccNbExist(pa,-1);
    if (x==false) return false;
    if (di[actForcedA][1]!=dist_ref) return false;
    if (!isArA(actForcedA) && ara) return false;

    x = isForcedAccNbExist(pa,actForcedA);
    if (x==false) return false;
    if (di[actForcedA][1]!=dist_ref) return false;
    if (!isArA(actForcedA) && ara) return false;   
    return true;
}
}
