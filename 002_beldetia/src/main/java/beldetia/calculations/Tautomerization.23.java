package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule mol;
    Molecule oMol;    
    private PolarGroups polarGroups;
    private RingAnalyzer rings;    
    
    
    int[][] cHtab; // connexivity (bond,nonHconnexivity tab)
    
    int dCount;    // donor count
    int aCount;    // acceptor count
    int[][] tPath; // tautomer path     
    private int[][] latentPath;
    
    int atomCount;
    int tautomerCount; 
    int latentTauCount;
    int sphereSize;
    int[][] di;    //distances of atoms
    int[] sAtom;   //atom in sphere
    int[][] implicitRCount; // implicit radical count of tautomers
    int[] initCharge;//initial charge of atoms
    int[] initHCount;//initial H-count
    int[] initLPCount;//initial lone pair count
    int[] initRCount;
    int[] protonC;  // proton counter of atoms
    
    int[] donorType;
    int[] acceptorType;
    int[][][] tCtab; //new T connexivity tab
    int[][][] tBtab; //bondtab of new tautomers
    
    int actMultiplicity;    
    
    boolean latentTauStop;
    boolean baseTautomer; // FALSE while combined tautomers are created
    boolean latentTCreation;    
    boolean falseTautomer; //'TRUE' describing that the present D-A combination is INVALID!
    boolean radicalExist;//'TRUE' describing that the molecule has at least one radical atom
    boolean itStep;
    boolean resChgCalc;
    
    int ActDonorType;
    int ActAcceptorType;   

    
    int parentT1; //first parent tautomer index
    int parentT2; //second parent tautomer index
    int tautomerType; //Type of tautomer (2 -- combined or 3 -- latent)
    
    int AraOx;    
    int[][] tauCouples; //two parents got t-index of  combined/latent tautomers
    
    int tRingCount;
    int tRIndex;
    int actAtomIndx;
    int[][] ringTauInfo;
    int[][] ringTauCounter;
    int[] rsize;
    boolean ringTauStep=false;
    int actRingLpAtom;
    int actTindex;
    int actLti;

    /*
    * Returns TRUE if the summed absolute charge of the donor/acceptor
    * atoms is smaller in the tautomer than in the parent. Otherwise FALSE.
    */
    private boolean isChgCountDecreased(int ti){
        //not checked for combined tautomers
        if (tautomerType!=2){
            int size = dCount + aCount;
            int a;
            int c;
            int pChgCount = 0;
            int cChgCount = 0;

            for (int i=0; i<size; i++){
                a = getDonAccAtom(i);
                c = getParentCharge(a);
                if (c < 0){
                    pChgCount = pChgCount + (-1 * c);
                } else {
                    pChgCount = pChgCount + c;
                }

                c = getResonantCharge(a,ti);
                if (c < 0){
                    cChgCount = cChgCount + (-1 * c);
                } else {
                    cChgCount = cChgCount + c;
                }
            }
            if (cChgCount < pChgCount){
                return true;
            }
        }
        return false;
    }//end of isChgCountDecreased()

    /*
    * Returns TRUE if the summed absolute radical count of the donor/acceptor
    * atoms is smaller in the tautomer than in the parent. Otherwise FALSE.
    */
    private boolean isRadCountDecreased(int ti){
        //not checked for combined tautomers
        if (tautomerType!=2){
            int size = dCount + aCount;
            int a;
            int c;
            int pRCount = 0;
            int cRCount = 0;

            for (int i=0; i<size; i++){
                a = getDonAccAtom(i);
                c = getParentRCount(a);
                if (c < 0){
                    pRCount = pRCount + (-1 * c);
                } else {
                    pRCount = pRCount + c;
                }

                c = getResonantRCount(a,ti);
                if (c < 0){
                    cRCount = cRCount + (-1 * c);
                } else {
                    cRCount = cRCount + c;
                }
            }
            if (cRCount < pRCount){
                return true;
            }
        }
        return false;
    }//end of isRadCountDecreased()

    private boolean isNO2Form(int ai, int ti){
        int a = getDonAccAtom(ai);
        int bc = getBECount(a, ai, ti);
        return isNO2TypeForm(a, bc, ti);
    }//end of is NO2Form()

    /**
     * Returns true when an aromatic carbon (6) or nitrogen (7) of the tautomer has no charge,
     * double bond or hole to account for it. It also returns true when the number of exocyclic C=C
     * bonds on aromatic carbons differs between parent and tautomer. Side effect: the exocyclic
     * checks write AraOx.
     */
    private boolean isAromationBreaked(int ti) {
        int z=0;
        int y=0;
        boolean pe=false;
        boolean che=false;
        boolean valid;
        for (int i=0;i<atomCount;i++) {
            if ((tCtab[ti][i]!=null)&&(isArA(i))) { 
                if (protonC[i]==6) {
                    pe=false;
                    if (isParentCarbonExocylic(i)) {                         
                        z++;
                        pe=true;
                    }
                    che=false;
                    if (isChildCarbonExocylic(i,ti)) {                         
                        y++;
                        che=true;
                    }
                    valid = ((getResonantCharge(i,ti)!=0) || isPzBondExist(i,ti) || isHiddenHole(i,ti) || pe || che);
                    if (!valid) {
                        return true;
                    }                    
                }                                            
                else if (protonC[i]==7) {
                    valid = ((getResonantLPCount(i,ti)!=0)||(getResonantCharge(i, ti)<0)||isPzBondExist(i,ti)||isNPlusHole(i,ti));                                      
                    if (!valid) {
                        return true;
                    }                                        
                }
            }            
        }
        if (((z==0)&&(y==0))||(z==y)) {
            return false;                        
        }        
        else {
            return true;
        }                
    }//end of isAromationBreaked()
    
    private boolean isPzBondExist(int i, int ti) {
        int a2; 
        for (int j=0;j<tCtab[ti][i].length;j++) {
            a2 = tCtab[ti][i][j];
            if ( (tBtab[ti][i][j] == 2) && isArA(a2) ) {                                
                return true;
            }
        }
        return false;                
    }//end of isPzBondExist()
    
    private boolean isDoubleBondedAtom(int ai){       
        int nb, bt;

        for (int i=0;i<cHtab[ai].length;i++){
            nb = cHtab[ai][i];
            // cHtab entries at or above atomCount are skipped throughout; only indices below
            // atomCount are read as atoms.
            if (nb < atomCount){
                bt = getBond(ai, nb).getType();
                if (bt >= 2){                    
                    return true;
                }
            }
        }        
        return false;
    }//end of isDoubleBondedAtom()
    
    /**
     * Reads bonds through getBond(mol,...,true); isDoubleBondedAtom reads them through
     * getBond(ai,nb), and there type 2 or higher counts.
     */
    private boolean isDoubleBondedAraAtom(int ai){
        int nb, bt;

        for (int i=0;i<cHtab[ai].length;i++){
            nb = cHtab[ai][i];
            if (nb < atomCount){
                bt = getBond(mol,ai, nb,true).getType();
                if (bt > 1){
                    return true;
                }
            }
        }
        return false;
    }//end of isDoubleBondedAraAtom()
    
    /**
     * Only the first double bond to a more electronegative non-aromatic neighbour is looked at; it
     * counts as a hole only if that neighbour is outside any ring.
     */
    private boolean isHiddenHole(int i, int ti) {
        int en1;
        int en2;
        int a2;
        for (int j=0;j<tCtab[ti][i].length;j++) {
            a2 = tCtab[ti][i][j];
            if ( (tBtab[ti][i][j] == 2) && (!isArA(a2)) ) {
                en1=MolAtom.electronegOf(protonC[i]);
                en2=MolAtom.electronegOf(protonC[a2]);
                if (en2 > en1) {
                    if (!rings.isInRing()[a2]) return true;
                    else {
                        return false;
                    }
                }
            }
        }
        return false;
    }//end of isHiddenHole()
    
    private boolean isParentCarbonExocylic(int a) {
        int nb;
        int bt;
        for (int i=0;i<cHtab[a].length;i++) {
            nb=cHtab[a][i];
            if ( (nb<atomCount) && (!isArA(nb)) && (protonC[nb]==6)) {                
                bt=getParentBType(nb,a);
                if (bt==2) {
                    AraOx=nb;                    
                    return true;
                }
            }            
        }
        return false;                
    }//end of isParentCarbonExocylic()
    
    private boolean isChildCarbonExocylic(int a, int tChild) {
        int nb;
        int bt;
        for (int i=0;i<cHtab[a].length;i++) {
            nb=cHtab[a][i];
            if ( (nb<atomCount) && (!isArA(nb)) && (protonC[nb]==6)) {                
                bt=getResonantBondType(a, nb, tChild);
                if (bt==2) {                    
                    AraOx=nb;                             
                    return true;
                }
            }
        }        
        return false;                
    }//end of isChildCarbonExocylic()    
        
    /**
     * True only for a positively charged atom whose bonds to heavy atoms are all single in the
     * tautomer.
     */
    private boolean isNPlusHole(int a, int ti) {
        int nb;
        int bt;        
        for (int i=0;i<cHtab[a].length;i++) {
            nb = cHtab[a][i];
            if (nb < atomCount) {
                bt=getResonantBondType(a, nb, ti);
                if (bt != 1) return false;
            }            
        }
        if (getResonantCharge(a, ti)>0){
            return true;
        }
        return false;
    }//end of isNPlusHole()
    
    private boolean isMultiChargeFormed(int ti) {
        int a;
        int chg;
        int size = dCount + aCount;
        for (int i=0; i<size; i++){
            a = getDonAccAtom(i);
            // Only atoms with proton count up to 10 are checked; a charge of 2 or more either way
            // rejects the tautomer.
            if (protonC[a] <= 10){
                chg = getResonantCharge(a, ti);
                if ((chg >= 2) || (chg <= -2)){
                    return true;
                }
            }
        }        
        return false;
    }//end of isMultiChargeFormed()
    
    /**
     * True if a ring donor/acceptor atom has two or more multiple bonds to ring neighbours. Bond
     * type 9 is not counted.
     */
    private boolean isRingKetenFormed(int ti) {
        int size = dCount + aCount;
        int bt;
        int nb;
        int c;
        for (int i=0; i < size; i++){
            int ai = getDonAccAtom(i);
            c = 0;
            if ((rings.isInRing()[ai]) && (tCtab[ti][ai] != null)){
                for (int j=0; j<cHtab[ai].length; j++){
                    nb = cHtab[ai][j];
                    if ((nb < atomCount) && (rings.isInRing()[nb])){
                        bt = getResonantBondType(ai, nb, ti);
                        if ((bt >= 2) && (bt != 9)){
                            c++;
                        }
                    }
                }
                if (c >= 2){
                    return true;
                }
            }
        }
        return false;
    }//end of isRingKetenFormed()
    
    private boolean isRadicalCountIncreased(int ti) {
        if (radicalExist) {
            int size=dCount + aCount;
            int a;                  
            int rc=0;
            int ac=0;
            for (int i=0;i<size;i++) {
                a=getDonAccAtom(i);                    
                // implicitRCount is indexed by donor/acceptor position i, not by atom index.
                rc=rc+getResonantRCount(a,ti)+implicitRCount[ti][i];
                ac=ac+initRCount[a];                                    
            }
            if (rc>ac) {
                return true;
            }            
        }
        return false;        
    }//end of isRadicalCountIncreased()
    
    /**
     * True when a charged atom has a like-charged neighbour whose initial charge differs from its
     * own. The check is skipped when either atom has an opposite-charge neighbour or a terminal
     * ketene broken by the tautomer.
     */
    private boolean isChargeRepulsionCouple(int ai, int ti) {
        int a=getDonAccAtom(ai);
	int chg=getResonantCharge(a,ti);		
	if (chg==0) return false; //not charged acceptor type!	
		
	if (isKetenBreaked(a,ti)) { 
	    return false;
	}
	if (isYlideLikeBondExist(a,chg,ti)) {
	    return false;
	}
		
	int chgNb;
	boolean cond=false;
	for (int i=0;i<cHtab[a].length;i++){
            int nb=cHtab[a][i]; //check neighbour charges!	
            if ( (nb<atomCount) ) {	    
	        chgNb=getResonantCharge(nb,ti);
                if (chgNb!=0) {
		    if (isYlideLikeBondExist(nb,chgNb,ti)){
			return false;
		    }
		    if ((chg<0)&&(chgNb<0)||(chg>0)&&(chgNb>0)) {      		
			if (isKetenBreaked(nb,ti)) {
			    return false;
			}
  		        if (!isThisInitChg(a,nb)) { 
			    cond = true;				
			}
		    }
	        }
	    }
	}
	if (cond) {
	    return true;
	} else { 
            return false; 
        }
    }//end of isChargeRepulsionCouple()
    
    /**
     * True if any heavy neighbour carries a nonzero charge different from chga, whether opposite
     * in sign or different in size.
     */
    private boolean isYlideLikeBondExist(int a, int chga, int ti) {
	int L=cHtab[a].length;
	if (chga==0) {
	    return false; //neutral atom!	
	}
	for (int i=0;i<L;i++) {
	    int nb=cHtab[a][i];	
	    if ( (nb<atomCount) ) {		
		int chgNb=getResonantCharge(nb,ti);
		if ((chgNb==0)||(chgNb==chga)) continue; //neutral or like charged neighbour!		
		else return true;	
	    }	
	}            
	return false;    
    }//end of isYlideLikeBondExist()
    
    /**
     * True when both atoms had the same initial charge.
     */
    private boolean isThisInitChg(int a1,int a2) {         	
        if (-initCharge[a1]==(-initCharge[a2])) return true;
        else return false;
    }//end of isThisInitChg()
    
    private boolean isKetenBreaked(int ai, int ti) {
	if ( (isParentTerminalKetene(ai)) && (!isResonantTerminalKetene(ai, ti)) ) {
	    return true;
        }
        return false;
    }//end of isKetenBreaked()
    
    private boolean isCarbonChegedBond(int ai,int ti) {
        int a=getDonAccAtom(ai);
	int chg=getResonantCharge(a, ti);
	if (chg==0) {
	    return false; //not charged acceptor type!	
	}
        
	for (int i=0;i<cHtab[a].length;i++){
	    int nb=cHtab[a][i];		
	    if ( nb<atomCount ) {	    
	        int chgNb=getResonantCharge(nb, ti);
		if ((chg!=chgNb)&&(chgNb!=0)) {
		    // Only carbon bonded to carbon with a different nonzero charge counts.
		    if (protonC[a]==6) {
			if (protonC[a]==protonC[nb]) return true;
		    }
	        }
	    }
	}
	return false;
    }//end of isCarbonChegedBond()
    
    /**
     * tPath stores the acceptor first and the donor last. The charge is allowed only for donor
     * type 2 with acceptor type 3 when both ends are charged and the acceptor is no more
     * electronegative than the donor.
     */
    private boolean isAllowedChargeFormation(int ai, int ti) {
        int L = tPath[ti].length;
        int don = tPath[ti][L - 1];
        int acc = tPath[ti][0];
        int donChg=getResonantCharge(don, ti);
        int accChg=getResonantCharge(acc, ti);
        int Enacc;
        int Endon;
        if ((donChg!=0)&&(accChg!=0)) {
            if ((ActDonorType==2)&&(ActAcceptorType==3)){
	        Enacc=MolAtom.electronegOf(protonC[acc]);
	        Endon=MolAtom.electronegOf(protonC[don]);
	        if (Enacc<Endon) {
                    return true; //electron stream from more electronegative to
		                 //less electronegative
                }
                else if (Enacc==Endon) {
                    return true; //electron stream between the same atoms!	    
                }
            }
        }                        
        return false;
    }//end of isAllowedChargeFormation()
    
    /**
     * Appends a reversed copy of each of the first ltc paths whose reverse is not stored yet. The
     * bound stays fixed, so the appended reverses are not reversed again.
     */
    private void setReverseLPath(int ltc) {
        int L;
        for (int i=0;i<ltc;i++) {
            if (latentTauStop) break;
            L=latentPath[i].length;
            if(!isReverseLPathStoredYet(latentPath[i][L-1],latentPath[i][0],i,ltc)) {
                latentPath[latentTauCount]=new int[L]; 
                for (int j=0;j<L;j++) {
                    latentPath[latentTauCount][j]=latentPath[i][L-1-j];
                }                
                latentTauCount++;
                setLatentTauStop(latentTauCount);
            }
        }        
    }//end of setReverseLPath()
    
    private void createCombinedTautomers() {
	if (resChgCalc) return;
        tautomerType=2;
	if (tautomerCount!=0) {
	    baseTautomer=false;
	    boolean search=true;
	    boolean find;
	    int actTCount=tautomerCount;
            int p2=0;
            while (search) {
               if (isTauStop()) break;              
               find=false;               
               // p2 limits the second parent to tautomers from the latest generation. After the
               // first pass only pairs with at least one new member are tried, and the loop ends
               // once a pass adds nothing.
               for (int i=0;i<actTCount;i++) {                  
                  if (isTauStop()) break;                     
                  for (int j=p2;j<actTCount;j++) {
                     if (isTauStop()) break;                      
                     if (i!=j) {
                        parentT1=i;
                        parentT2=j;
                        if (isNewADCombination(i,j)) {                        
                            addTautomers(i,j);
                            // A rejected combination leaves its slot filled, so it is reset and
                            // the slot is used again by the next pair.
                            if (!falseTautomer) {
                                tauCouples[tautomerCount][0]=parentT1;
                                tauCouples[tautomerCount][1]=parentT2;                                      
                                tautomerCount++;
                                setTauStop(tautomerCount);                                                                                        
                                find=true;
                            } else {
			        resetTa(tautomerCount);
		            }                              
                        }
                     }
                  }                  
               }
               if (!find) {
                   search=false;
               }
               else {
		   if (isTauStop()) break;                   
                   p2=actTCount;
                   actTCount=tautomerCount;
	       } 
            }
	}		        
    }//end of createCombinedTautomers()
    
    private void countRingChainTautomers() {
	int tc=getTCount();   
	tRingCount=0;
        int g=0;	
	int y;
	rsize=new int[2];	
	rsize[0]=5;    
	rsize[1]=6;
	int L=rsize.length;
	ringTauInfo=new int[tc][L]; 
        ringTauCounter=new int[tc][L];
	// ringTauInfo[i][j] receives the number of ring-chain forms of tautomer i for ring size
	// rsize[j], taken as the growth of tRingCount during one pass.
	for (int j=0;j<L;j++) {
	    for (int i=0;i<tc;i++) {
                y=getConvertedTauIndex(i);                  
                g=tRingCount;
                countRingChainTautomers(oMol,y,rsize[j]);
                ringTauInfo[i][j]=ringTauInfo[i][j]+(tRingCount-g);
	    }
	}
    }//end of countRingChainTautomers()
    
    /**
     * texist -1 reads the initial H and lone pair counts and bonds of the parent; any other value
     * reads the resonant data of that tautomer. The scan must match the one in
     * createRingChainTautomers, or the counts and the built rings get out of step.
     */
    private void countRingChainTautomers(Molecule m, int texist, int size) {
	int j=0;
        for (int i=0;i<atomCount;i++) {
            int lpc;
            int hc;
            if (texist!=-1) {
		lpc=getResonantLPCount(i, texist);
	        hc=getResonantHCount(i, texist);
            } else {
		lpc=initLPCount[i];
	        hc=initHCount[i];
            }
            boolean bt;
            if ( (!isArA(i)) && (lpc!= 0) && (!rings.isInRing()[i]) && (hc>0) ) {                                    
		if (texist!=-1) { 
		    bt=isResonantDBExist(i, texist);
		} else {
		    bt=isDBonded(i);
		} 
                if (!bt) {
                    getChain(m,i);	                        
                    j=0;
                    while (j<sphereSize) {                       
		        int sa=sAtom[j];
                        if (di[sa][1]==1) {
                            if (isArA(sa)) {
                                j=sphereSize;
                                break;
                            }
                        }
                        if (di[sa][1]==size-1) { //beginning chain positions                            
                            int type=polarGroups.carboxy[sa];
	                    int gIndx=polarGroups.groupIndex[sa];
                            MolAtom u=m.getAtom(sa);
                            if (((type==1)||(type==200)||(type==300)||(type==2)||(type==500)) && (u.getSymbol().equals("C"))){			                             
			        if (texist!=-1) {
				    bt=isResonantDBExist(sa, texist);
	                        } else {
			            bt=isDBonded(sa);		                    
			        }
		                if (bt) {
                                    int x=getActAtomIndex();
                                    int type2=polarGroups.carboxy[x];
	                            int gIndx2=polarGroups.groupIndex[x];
                                    // A ring is counted only when the double bond partner belongs
                                    // to the same polar group (same carboxy type and group index)
                                    // as the chain atom.
                                    if ((type==type2)&&(gIndx==gIndx2)) { 
                                        tRingCount++;
                                    }
                                }
                            }
			}
                        j++;
                    } //end of while
                } //end of if        
            }
        }
    }//end of countRingChainTautomers()
    
    /**
     * Side effect: stores the doubly bonded neighbour in actAtomIndx. The callers read it straight
     * after with getActAtomIndex(), so no other call may come in between.
     */
    private boolean isResonantDBExist(int ai, int texist) {
	int bt;
	int nb;
	for (int i=0;i<cHtab[ai].length;i++) {
            nb=cHtab[ai][i];
	    if (nb<atomCount) {
	        bt=getResonantBondType(ai,nb,texist);
		if (bt>1) {                    
		    setActAtomIndex(nb);   
		    return true;
		}
	    }	    
	}
	return false;
    }//end of isResonantDBExist
    
    private void setActAtomIndex(int ai) {
	actAtomIndx=ai;    
    }//end of setActAtomIndex()
    
    private int getActAtomIndex() {
	return actAtomIndx;    
    }//end of getActAtomIndex()
    
    private void setRingTauFlag(boolean rts) {
        ringTauStep=rts;
    }//end of setRingTauFlag()
    
    private boolean getRingTauFlag() {
        return ringTauStep;
    }//end of getRingTauFlag
    
    private void setParentTauIndex(int ri) {
        tRIndex=ri;    
    }//end of setParentTauIndex()
    
    /**
     * Maps an index past the normal tautomers back to the tautomer its ring-chain form was built
     * from, and sets the ring flag for that case. Example: tautomerCount 3 and rIndex 5 give y 2;
     * with ringTauInfo rows {1,0} and {0,1} the running sum reaches 2 after row 1, so the result
     * is 1.
     */
    private int calcParentTauIndex(int rIndex) {
	int y=rIndex-tautomerCount;
	int tauIndx=rIndex;
        setRingTauFlag(false);
        int sum;
	int i;
	int L=rsize.length;
	if (y>0) {          
	    sum=0;
	    // The loop may read row tautomerCount, so ringTauInfo needs at least tautomerCount+1 rows
	    // whenever y is positive.
	    for (i=0;i<=tautomerCount;i++) {
                if (sum >= y) {
                    break;
                }
                for (int j=0;j<L;j++) {
                    sum=sum+ringTauInfo[i][j];             
                }
	    }
	    tauIndx=i-1;
	    setRingTauFlag(true);
	}
	setParentTauIndex(tauIndx);
	return tauIndx;
    }//end of calcParentTauIndex()    
    
    private void setActRingLpAtom(int i) {
        actRingLpAtom=i;
    }//end of setActRingLpAtom()
    
    
    private int getActRingLpAtom() {
	return actRingLpAtom;
    }//end of getActRingLpAtom()
    
    private void setActTindex(int i) {
        actTindex=i;
    }//end of setActTindex()
    
    private int getActTindex() {
        return actTindex;
    }//end of getActTindex()
    
    private void createRingChainTautomers(Molecule m,int texist) {    
        int s;
        int lpc;
        int hc;
        boolean bt;        
	int actCount=0;
        int j=0;
        
	if (texist==-1) {
  	    s=getTCount()-tRingCount-1;
	} else { 
            s=texist;
            s=getActTindex();         
        }
	// s picks the ringTauCounter row; an index outside the table builds nothing.
	if (s>=ringTauCounter.length) return;
	int actSize=5;
	int sizeIndex=0;
	boolean find=false;
	// Chooses the first ring size whose built count has not yet reached the counted total for this
	// tautomer, so successive calls build the 5-rings first and then the 6-rings.
	for (int k=0;k<rsize.length;k++) {
	    if (find) break;	
	    if (ringTauCounter[s][k]!=ringTauInfo[s][k]) {
		actSize=rsize[k];
		sizeIndex=k;
		find=true;
	    }
	}
        for (int i=0;i<atomCount;i++) {
            if (texist!=-1) {
	       lpc=getResonantLPCount(i, texist);
	       hc=getResonantHCount(i, texist);
            } else {
	       lpc=initLPCount[i];
	       hc=initHCount[i];		    
            }            
            // Ring closure candidates are non-aromatic, non-ring atoms with a lone pair and at
            // least one H. They must also carry no double bond, checked next.
            if ( (!isArA(i)) && (lpc!=0) && (!rings.isInRing()[i]) && (hc>0)) {                      
		if (texist!=-1) {
		    bt=isResonantDBExist(i, texist);
		} else {		    
		    bt=isDBonded(i);
	        }
		if (!bt) {
                    getChain(m,i);
		    j=0;                    
                    setActRingLpAtom(i);                    
               	    while (j<sphereSize) { 
                        int sa=sAtom[j];
                        // An aromatic neighbour at distance 1 ends the whole chain scan for this
                        // lone pair atom.
                        if (di[sa][1]==1) {
                            if (isArA(sa)) {
                                j=sphereSize;
                                break;
                            }                
                        }
                        // An atom at distance actSize-1 from the lone pair atom, plus the new
                        // bond, closes a ring of actSize atoms; for example, distance 4 gives a
                        // 5-ring.
                        if (di[sa][1]==actSize-1) { //beginning chain positions			
                            int type=polarGroups.carboxy[sa];
	                    int gIndx=polarGroups.groupIndex[sa];
                            MolAtom u=m.getAtom(sa);
                            if (((type==1)||
			    (type==200)||
			    (type==300)||
			    (type==2)||
			    (type==500)) &&
			    (u.getSymbol().equals("C"))) {
                                if (texist!=-1) {
				    bt=isResonantDBExist(sa, texist);
	                        } else {
			            bt=isDBonded(sa);		                    
			        }
		                if (bt) {
                                    int x=getActAtomIndex();
                                    int type2=polarGroups.carboxy[x];
	                            int gIndx2=polarGroups.groupIndex[x];
                                    if ((type==type2)&&(gIndx==gIndx2)) {
					// actCount counts matching candidates in scan order, so only the candidate
					// whose position equals the number already built is made. Each call therefore
					// adds exactly one new ring, then returns.
					if (ringTauCounter[s][sizeIndex]==actCount) {
                                            // close the ring: reduce the double bond and bond the lone pair atom to it
                                            reduceBondOrder(m,sa);                                                                
                                            MolAtom a=m.getAtom(sa); 
                                            MolAtom  g=m.getAtom(i);
                                            MolBond b=new MolBond(a,g);
                                            m.add(b);
                                            MolAtom at=m.getAtom(i);
                                            hc=at.getImplicitHcount();
                                            // The lone pair atom gains a bond to the ring, so one
                                            // implicit H is taken off; a count that is already
                                            // zero is left at zero.
                                            if (hc!=0) {
                                                at.setImplicitHcount(hc-1);
                                            }
                                            ringTauCounter[s][sizeIndex]=ringTauCounter[s][sizeIndex]+1;
                                            setActRingLpAtom(i);
                                            return; 
					}					
					actCount++;					
				    }
                                }
			    }
                        }
                        j++;
                    }                
                }
	    }
	}
    }//end of createRingChainTautomers()    
    
    /**
     * Only the first bond of the atom with type above 1 is changed, and only once.
     */
    private void reduceBondOrder(Molecule m, int ai) {				
	MolAtom a=m.getAtom(ai);
	int bc=a.getBondCount();
	int bt;
	for (int j=0;j<bc;j++) {
	    MolBond b=a.getBond(j);
	    bt=b.getType();
	    if (bt>1) {
                b.setFlags(bt-1);
		return;    
	    }
	}	
    }//end of reduceBondOrder()       
    
    private void createLatentTautomers() {     
	if (resChgCalc) return;
 	latentTCreation=true;
        baseTautomer=true;
	tautomerType=3;
        itStep=true;
        if (tautomerCount==0) {
           itStep=false;
        }
	// Repeats whole passes over the latent paths as long as the last pass stored a new tautomer.
	// With no base tautomers nothing is tried.
	while (itStep) {
	    itStep=false;
	    for (int i=0;i<latentTauCount;i++) {
                if (isTauStop()) {
                    break;
                }
	        makeLatentTau(i,tautomerCount); //number of latent tautomer in latentPath, number of normal tautomer in tPath!		 		
	    }	    	    
	}    
    }//end of createLatentTautomers()
    
    private void printLPath(int id) {
        System.err.println();
        System.err.print(id+" =  ");
        for (int i=0;i<latentPath[id].length;i++){
            System.err.print(latentPath[id][i]+" ");
        }
        System.err.println();
    }
    
    /**
     * actTCount is the free slot for the next candidate. It advances only when a new, distinct
     * tautomer is stored, and resetTa clears whatever is left in that slot at the end.
     */
    private void makeLatentTau(int i, int actTCount) {	    
	boolean latentPTauAble;
	int j=0;
        actLti=i;
        setLatentPath(i, actTCount);                 
	// The bound is the tautomerCount from before this call, so tautomers made here are not used as
	// parents until the next pass of createLatentTautomers.
	while (j<tautomerCount) {    
	    if (isTauStop()) {
                break;
            }
	    latentPTauAble=isLatentPathExist(i, j, actTCount);
	    if (latentPTauAble) {                                                
                int acc = tPath[actTCount][0];
            	int don = tPath[actTCount][tPath[actTCount].length - 1];
                for (int k = 0; k < actMultiplicity; k++) { //step through all possible donor-acceptor patterns
	    	    if (isTauStop()) {
                        break;
                    }
                    ActDonorType=donorType[k];
                    ActAcceptorType=acceptorType[k];
                    if (isPreferedBondChange(ActDonorType, ActAcceptorType, don, acc)) {
                        copytCtab(j, actTCount);
                        if (!falseTautomer) {
			    setEmptyTBtab(actTCount);
                            setNewTBtab(actTCount);                            
                            if (isTautomerRight(actTCount)) {
				setLatentTauCounter(j, actTCount);			
                                if (!falseTautomer) {
				    if (!isTauExistYet(actTCount)) {
				    	 actTCount++;
                                         setTauStop(actTCount);                                          
			    	         if (!isTauStop()) {
                                             // A latent tautomer records only its single parent j;
                                             // the second parent slot is set to 0.
                                             tauCouples[actTCount-1][0]=j;
                                             tauCouples[actTCount-1][1]=0;                                     
                                             setLatentPath(i,actTCount);
                                             itStep=true;
			     	         } else {
				             itStep=false; //the tautomer limit is reached
				         }
                            	    }
                                } //end of if - not falseTau   
			    } //end of if - is T right
                        } //end of if - not falseTau
                    } //end of if - is tau preferable
                } // end of k
            }
	    j++;
	} // end of j cycle
	resetTa(actTCount);
	tautomerCount=actTCount;
    }//end of makeLatentTau()
}
