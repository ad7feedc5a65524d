package beldetia.calculations;

public final class Tautomerization {
    
    private PolarGroups polarGroups;
    int[][] cHtab;                 //Connection Table of the Input Struct.
    int dCount, aCount;
    private int[][] tAtoms;  
    int[][] tPath;
    int atomCount;
    int[] sumTautomer;
    int[] delocAble;
    int[] initECount;
    int[] nbCount;
    int[] protonC;
    int[][][] tCtab;         //Connection Table of the queried tautomer Struct.
    int[][][] tBtab;         //Bond types of the queried tautomer Struct.
    int ActDonorType, ActAcceptorType;
    
    boolean getResStructures= false;
    
    int crossAtom, parentT1, tautomerType;
    boolean protectKekuleForm = false;

    int actAtomIndx;


    /**
     * Sets the non-resonant bonds along path tnew to alternate around their parent types. Nothing
     * changes when the acceptor's first path bond already has its resonant type.
     */
    private void setLatentFixablePAthBond(int don, int acc, int tnew) {
	int index0, index1;
	int sb, pb;
	int L=tPath[tnew].length;
	int accNb=tPath[tnew][1];
	sb = getResonantBondType( acc, accNb, tnew);
	boolean  dec=false;
	pb=getParentBType(acc,accNb);
	// dec picks the direction for the first bond that is set: raise it when the parent bond is
	// above the resonant type, lower it when below.
	if( pb == sb ) {
	    dec=true;
	    return;
	} else if( pb >sb ) { 
	    dec=true;
	} else { // pb<sb
	    dec=false;
	}
	int prev, next;
	prev=-1;
	next=-1;        
	// alternate bond orders along the path where no resonant bond is set
	for(int i=1;i<L-2;i++) {
	    int ai=tPath[tnew][i];
	    next=tPath[tnew][i+1];
	    if(getResonantBondType(ai,next,tnew)<=0) {
		index0=getTCtabIndex(ai,next,tnew);
		index1=getTCtabIndex(next,ai,tnew);
		pb=getParentBType(ai,next);
		if( dec ) {
		    tBtab[tnew][ai][index0] = (pb+1);
		    tBtab[tnew][next][index1] = (pb+1);
		} else { 
		    // A single bond is never lowered. dec still flips, so the alternation keeps going past
		    // it.
		    if(pb != 1){                
			tBtab[tnew][ai][index0] = (pb-1);
			tBtab[tnew][next][index1] = (pb-1);
		    }
		}
		dec=!dec;
	    }
	}
	// bonds between path atoms that are not path bonds keep the parent type
	for(int i=0;i<L-1;i++) {
	    int ai = tPath[tnew][i];
	    next=tPath[tnew][i+1];
	    for(int j=0;j<cHtab[ai].length;j++) {
		int nb = cHtab[ai][j];
		if(isPathAtom(nb, tnew)) {
		    if(nb != next && nb!=prev) {
			index0=getTCtabIndex(ai,nb,tnew);
			tBtab[tnew][ai][index0] = getParentBType(ai,nb); 
			index1=getTCtabIndex(nb,ai,tnew);
			tBtab[tnew][nb][index1] = tBtab[tnew][ai][index0];
		    }
		}
	    }
	    prev=ai;
	}
    }
		
    //-----------------------------------------------------------------
    // Fixes single bonds around aromatic bridge carbon atoms
    // having three aromatic neighbours.
    //-----------------------------------------------------------------
    private void setFixableSingleCarbonBond(int tnew){
	for(int i=0;i<atomCount;i++) {
	    if( isArA(i) ) {
		// Only atoms with exactly three connections, all of them aromatic, are treated.
		if( cHtab[i].length == 3 && getAraNbCount(i) == 3){ //aromas es vege szenatom
		    if( initECount[i]/2 == 2 && protonC[i] == 6 ) {  
			if(tCtab[tnew][i] != null ) {
			    for(int j=0;j<tCtab[tnew][i].length;j++) {
				int a2 = tCtab[tnew][i][j];
				int ind0=getTCtabIndex(i,a2,tnew);
				tBtab[tnew][i][ind0] = 1;
				int ind1=getTCtabIndex(a2,i,tnew);
				tBtab[tnew][a2][ind1] = 1;
			    }
			}
		    } else if( isResonantDBExist(i, tnew) && 
			       protonC[i] == 6 ) { 
			if(tCtab[tnew][i] != null ) {
			    for(int j=0;j<tCtab[tnew][i].length;j++) {
				int a2 = tCtab[tnew][i][j];
				// In this branch the bond to actAtomIndx keeps its value, and every other bond is
				// set single.
				if(a2 != actAtomIndx) {
				    int ind0=getTCtabIndex(i,a2,tnew);
				    tBtab[tnew][i][ind0] = 1;
				    int ind1=getTCtabIndex(a2,i,tnew);
				    tBtab[tnew][a2][ind1] = 1;
				}
			    }
			}
		    }
		}
	    }
	}
    }

    //----------------------------------------------------------------
    // Fixes the bonds of aromatic donor-like atoms, depending on the
    // tautomer type.
    //----------------------------------------------------------------
    private void setFixAbleDonors(int tnew, int actDon) {
	// Overwrites every bond of the active donor with single. tBtab rows share their index with
	// tCtab rows, so j can be used directly.
	if(getResStructures && isArA(actDon) && ActDonorType == 2) { // if virtual donor element - ArH
	    int pc=protonC[actDon];
	    if( pc == 6 || pc == 14) { //C-based donors
		for(int j=0;j<tCtab[tnew][actDon].length ;j++) {   
		    int a2 = tCtab[tnew][actDon][j];             
		    tBtab[tnew][actDon][j] = 1;					 
		    int ind=getTCtabIndex(a2,actDon,tnew);
		    tBtab[tnew][a2][ind]=tBtab[tnew][actDon][j];
		}
	    }
	}
	if ( tautomerType == 1) {
	    int L=tPath[tnew].length;
	    // The neighbour of the second-to-last path atom. cond3 leaves this bond alone.
	    int donNb=tPath[tnew][L-2];
	    for(int a1=0;a1<atomCount;a1++) {    
		if( isArA(a1) && tCtab[tnew][a1] != null ) {
		    boolean cond  = false;
		    boolean cond2 = false;
		    boolean cond3 = false;
		    boolean sb=isSingleBonded(a1);
		    if( !isEmptyBond(tnew,a1)) {
			if( isFixableAraAliBond(tnew,a1)) {
			    cond2 = true;
			} else if( a1 == actDon && nbCount[a1] == 2 && sb) {//ArA and not in PAth
			    cond3 = true;
			} else {
			    cond = false;
			}
		    } else {
			if( a1 == actDon ) {
			    cond = false;
			} else if( isDonor(a1) && sb ) { //NH - NNH2
			    cond = true;
			} else  if(getParentRCount(a1) > 0 && sb ) {// charged donor exist
			    cond = true;
			} else if(nbCount[a1] == 2) {
			    if( sb ) {
				cond=true;
			    }
			} else if(nbCount[a1] == 3 && sb ) {
			    if( getParentCharge(a1) == 0 ) { //uncharged
				cond=true;
			    }
			}
		    }
		    // The three branches are exclusive. cond re-derives all the atom's bonds, cond2
		    // restores parent types only toward aromatic neighbours, and cond3 restores parent
		    // types except toward donNb.
		    if(cond) {
			for(int j=0;j<tCtab[tnew][a1].length ;j++) {   
			    int a2 = tCtab[tnew][a1][j];             
			    tBtab[tnew][a1][j] = getUnUsedBondType(a1,a2);					 
			    int ind=getTCtabIndex(a2,a1,tnew);
			    tBtab[tnew][a2][ind]=tBtab[tnew][a1][j];
			}
		    } else if(cond2) {
			for(int j=0;j<tCtab[tnew][a1].length ;j++) {    
			    int a2 = tCtab[tnew][a1][j];             
			    if( isArA(a2) ) {
				tBtab[tnew][a1][j]= getParentBType(a1,a2);        
				int ind=getTCtabIndex(a2,a1,tnew);
				tBtab[tnew][a2][ind]=tBtab[tnew][a1][j];
			    }
			}
		    } else if(cond3) { // nbCount=2 ArA 
			for(int j=0;j<tCtab[tnew][a1].length ;j++) {    
			    int a2 = tCtab[tnew][a1][j];             
			    if( a2 != donNb) {
				tBtab[tnew][a1][j]= getParentBType(a1,a2);        
				int ind=getTCtabIndex(a2,a1,tnew);
				tBtab[tnew][a2][ind]=tBtab[tnew][a1][j];     
			    }
			}
		    }
		}
	    }//for
	} else if ( tautomerType == 2 ) { 
	    for(int a1=0;a1<atomCount;a1++) {    
		if( isArA(a1) && tCtab[tnew][a1] != null ) {
		    boolean cond  = false;
		    boolean sb=isSingleBonded(a1);
		    if( !isEmptyBond(tnew,a1)) {
			cond = false;
		    } else if( isDonor(a1) && sb ) { //NH - NNH2
			cond = true;
		    } else  if(getParentRCount(a1) > 0 && sb ) {// charged donor exist
			cond = true;
		    } else if(nbCount[a1] == 2) {
			if( sb ) {
			    cond=true;
			}
		    } else if(nbCount[a1] == 3 && sb ) {
			if( getParentCharge(a1) == 0 ) { //uncharged
			    cond=true;
			}
		    }
		    if(cond) {
			for(int j=0;j<tCtab[tnew][a1].length ;j++) {   
			    int a2 = tCtab[tnew][a1][j];             
			    tBtab[tnew][a1][j] = getUnUsedBondType(a1,a2);					 
			    int ind=getTCtabIndex(a2,a1,tnew);
			    tBtab[tnew][a2][ind]=tBtab[tnew][a1][j];
			}
		    }
		}
	    }//for
	} else if ( tautomerType == 3 ) { 
	    for(int a1=0;a1<atomCount;a1++) {    
		if( isArA(a1) && tCtab[tnew][a1] != null ) {
		    boolean cond  = false;
		    boolean sb=isSingleBonded(a1);
		    if( !isEmptyBond(tnew,a1)) {
			cond = false;
		    } else if( a1 == actDon ) {
			cond = false;
		    } else if( isDonor(a1) && sb ) { //NH - NNH2
			if(isParentDonorNow(a1,parentT1))
			    cond=true;
		    } else  if(getParentRCount(a1) > 0 && sb ) {// charged donor exist
			cond = true;
		    } else if(nbCount[a1] == 2) {
			if( sb ) {
			    cond=true;
			}
		    } else if(nbCount[a1] == 3 && sb ) {
			if( getParentCharge(a1) == 0 ) { //uncharged
			    cond=true;
			}
		    }
		    // Copies bond values from tautomer parentT1 by position j. This relies on the atom's
		    // neighbour order being the same in both tautomers.
		    if(cond) {
			for(int j=0;j<tCtab[tnew][a1].length ;j++) {   
			    tBtab[tnew][a1][j] = getParentBondType(a1,j,parentT1);					 
			    int a2 = tCtab[tnew][a1][j];             
			    int ind=getTCtabIndex(a2,a1,tnew);
			    tBtab[tnew][a2][ind]=tBtab[tnew][a1][j];
			}
		    }
		}
	    }//for
	}
    }
					
    /**
     * -100 marks an undecided bond. An atom with no tautomer bonds counts as empty.
     */
    private boolean isEmptyBond(int ti, int a1) {
	for(int j=0;j<tCtab[ti][a1].length ;j++)    
	    if(tBtab[ti][a1][j] != -100 ) {
		return false;
	    }
	return true;
    }

    private boolean isFixableAraAliBond(int ti, int a1) {
	boolean find=false;
	for(int j=0;j<tCtab[ti][a1].length ;j++) { 
	    int a2 = tCtab[ti][a1][j];             
	    if(tBtab[ti][a1][j] != -100 ) { 
		if( isArA(a2) ) {
		    return false;
		}
		find=true;
	    } else if( isPathBond( a1, a2, ti) ) {
		return false;
	    }
	}
	return find;
    }

    private boolean isSingleBonded (int a) {
	for(int i=0;i<cHtab[a].length;i++) {
	    int nb=cHtab[a][i];
	    // Neighbours with an index of atomCount or above are ignored. A parent type of -1 falls
	    // back to the bond type of the molecule.
	    if(nb < atomCount ) {
		int bt=getParentBType(nb,a);
		if(bt==-1)
		    bt=getBond(nb, a).getType();
		if( bt != 1)
		    return false;
	    }
	}
	return true;
    }

    // bond type between the donor and its neighbour, by the actual donor type
    private int getDonorBtype(int nbDon, int don) {
	int bt=getBondType(nbDon, don);
	if( bt > 3) {
	    if( ActDonorType == 1) {
		return 2;
	    }
	    if( ActDonorType == 2) {
		return 1;
	    }
	    if( ActDonorType == 3) {
		return 2;
	    }
	    if( ActDonorType == 6) {
		return 1;
	    }
	    if( ActDonorType == 8) {
		return getParentBType(don, nbDon);
	    }
	} else {
	    if( ActDonorType == 1) {
		return bt+1;
	    }
	    if( ActDonorType == 2) {
		return bt-1;
	    }
	    if( ActDonorType == 3) {
		return bt+1;
	    }
	    if( ActDonorType == 6) {
		return bt-1;
	    }
	    if( ActDonorType == 8) {
		return bt;
	    }
	    if( ActDonorType == 7) {
		return bt+1;
	    }
	    if( ActDonorType == 10) {
		return bt+1;
	    }
	    if( ActDonorType == 11) {
		return bt-1;
	    }
	}
	return -1;
    }

    // bond type between the acceptor and its neighbour, by the actual acceptor type
    private int getAccBtype(int acc, int a2) {
	// Same scheme for the acceptor, except that type 3 on an aromatic acceptor always gives
	// single. Unlisted types give -1.
	int bt=getBondType(acc, a2);
	if( bt > 3) {
	    if( ActAcceptorType == 4) {
		return 2;
	    }
	    if( ActAcceptorType == 5) {
		return 1;
	    }
	    if( ActAcceptorType == 3) {
		return 1;
	    }
	    if( ActAcceptorType == 6) {
		return 1;
	    }
	    if( ActAcceptorType == 8) {
		return getParentBType(acc, a2);
	    }
	} else {
	    if( ActAcceptorType == 4) {
		return bt+1;
	    }
	    if( ActAcceptorType == 5) {
		return bt-1;
	    }
	    if( ActAcceptorType == 3) {
		if( isArA(acc)) {
		    return 1;
		}
		return bt-1;
	    }
	    if( ActAcceptorType == 6) {
		return bt-1;
	    }
	    if( ActAcceptorType == 8) {
		return bt;
	    }
	    if( ActAcceptorType == 7) {
		return bt+1;
	    }
	    if( ActAcceptorType == 10) {
		return bt-1;
	    }
	    if( ActAcceptorType == 11) {
		return bt-1;
	    }
	}
	return -1;
    }

    private boolean isArabondFixable(int a1, int a2, int ti) {
	if( isArA(a1)) {
	    for(int i=0;i<cHtab[a1].length;i++) {
		int nb = cHtab[a1][i];
		if(nb == a2 && isArA(nb) && tautomerType == 1) {
		    if( getInputBondType(a1,nb)==4) { // aromatic input bond
			if( isFixedAra(a1,a2,ti) || isFixedAra(a2,a1,ti)) {
			    return true;
			}
			if( isDBExist(a1,ti) || isDBExist(a2,ti)) {
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    /**
     * True when every aromatic neighbour other than ar already has a decided bond. It is also true
     * when there are no such neighbours, because 0 == 0.
     */
    private boolean isFixedAra(int ai,int ar, int ti) {
	int b1=tBtab[ti][ai].length;
	int c=0, j=0; 
	for(int i=0;i<b1;i++) {
	    if( tCtab[ti][ai] != null ) {
		int a = tCtab[ti][ai][i];
		if( isArA(a) && a != ar ) {
		    j++;
		    if( tBtab[ti][ai][i]!=-100) {
			c++;
		    }
		} 
	    }
	}
	if( j == c) 
	    return true;
	return false;
    }

    
    private boolean isDBExist(int ai, int ti) {
	int b1=tBtab[ti][ai].length;
	for(int i=0;i<b1;i++) {
	    if(tCtab[ti][ai] != null ) {
		int a = tCtab[ti][ai][i];
		if( isArA(a) && tBtab[ti][ai][i]==2) {
		    return true;
		} else if( isArA(ai) && tBtab[ti][ai][i]==2) {
		    if( ( protonC[ai]==6) ) {
			return true;
		    } else if( (protonC[ai]==7 && getParentCharge(ai) == 1)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }
	
    private int getParentBondType (int a1, int a2i, int texist){
	return tBtab[texist][a1][a2i];
    }

    /**
     * Side effect: crossAtom becomes the last of a1 and a2 that has more than two tautomer bonds,
     * or -1 if neither does. When both qualify it ends up as a2. isFixableBond reads this value.
     */
    private boolean isCrossBond(int a1,int a2, int ti){
	int c =0;
	crossAtom=-1;
	int L1=tCtab[ti][a1].length;
	int L2=tCtab[ti][a2].length;
	if(L1 > 2 ) {
	    c++;
	    crossAtom=a1;
	}
	if(L2 > 2) {
	    c++;
	    crossAtom=a2;
	}
	if(  c == 2) {
	    return true;
	}
	return false;
    }
    
    private int getNbInc(int ai,int tnew) {
	int d=0;
	// Example: 3 neighbours, 2 tautomer bonds and 1 child H give 3-2+1 = 2.
	d = nbCount[ai]-tCtab[tnew][ai].length+getChildHcount(ai,tnew);
	return d;
    }

    private boolean isFixableBond(int a1, int a2, int ti) {
	int b1 = tBtab[ti][a1].length;
	int c1=0,c2=0;
	// Any decided bond above single makes the bond fixable at once. Otherwise the count of decided
	// bonds is used.
	for( int i=0;i<b1;i++) {
	    if( tBtab[ti][a1][i] != -100) {
		c1++;
		if (tBtab[ti][a1][i] > 1) {
		    return true;    
		}
	    }
	}
	if(c1!=0) {
	    c1 += getNbInc(a1,ti);
	} else if(isNotDelocAraNbExist(a1)) {
	    c1 += getNbInc(a1,ti);
	}
	b1 = tBtab[ti][a2].length;
	for( int i=0;i<b1;i++) {
	    if( tBtab[ti][a2][i] != -100) {
		c2++;
		if (tBtab[ti][a2][i] > 1) {
		    return true;
		}
	    }
	}
	if(c2!=0) {
	    c2 += getNbInc(a2,ti);
	} else if(isNotDelocAraNbExist(a2)) {
	    c2 += getNbInc(a2,ti);
	}
	if( crossAtom == -1 ) {
	    if(c1 >=1 || c2 >= 1 ) {
		return true;
	    }
	} else {
	    // When one end is the cross atom, that end needs more than one decided bond. The other end
	    // needs only one.
	    if( crossAtom == a1 && ( c2 >=1 || c1 > 1)) {
		return true;
	    } else if( crossAtom == a2 && ( c1 >=1 || c2 > 1)) {
		return true;
	    }
	}
	return false;
    }

    // true if an aromatic atom has a non-delocalizable aromatic neighbour
    private boolean isNotDelocAraNbExist(int ai) {
	if( !isArA(ai)) {
	    return false;
	}
	for(int i=0;i<cHtab[ai].length;i++) {
	    int nb=cHtab[ai][i];
	    if(isArA(nb) && delocAble[nb]==-1) {
		if( getInputBondType(nb, ai)==4 ) { // aromatic input bond
		    return true;
		}
	    }
	}
	return false;
    }
	
    private boolean isFixAbleCrossBond(int a1, int a2, int ti) {
	int c1=0, c2=0;
	int b1=tBtab[ti][a1].length;
	for(int i=0;i<b1;i++)                   
	    if(tBtab[ti][a1][i]!=-100) {
		c1++;
		if(tBtab[ti][a1][i] > 1 )
		    return true;
	    }
	int b2=tBtab[ti][a2].length;
	for(int i=0;i<b2;i++)
	    if(tBtab[ti][a2][i]!=-100) {
		c2++;
		if(tBtab[ti][a2][i] > 1 )
		    return true;
	    }
	// Fixable when all but at most one of either atom's bonds are decided.
	if( c2 >= b2-1 || c1 >= b1-1) {
	    return true;
	}
	return false;
    }

    private boolean isFixAbleCommonBond(int a1, int a2) {
	
	return true;
	
	
    }

    private void setTRestBonds(int ti ) {
	for(int i=0;i<atomCount;i++) {
	    if( tCtab[ti][i] != null ) {
		for(int j=0;j<tCtab[ti][i].length;j++) {
		    // Every undecided bond gets a type and is mirrored to the other end. For aromatic
		    // bonds setNotFixBonds runs right away, so later entries in the loop see its changes.
		    if( tBtab[ti][i][j] == -100 ) {           
			int a=getTCtabAtomIndex(i,j,ti);
			tBtab[ti][i][j]= getUnCoveredBondType(i,a);
			int ind=getTCtabIndex(a,i,ti);
			tBtab[ti][a][ind]=tBtab[ti][i][j];
			if(isArA(i) ||  isArA(a)) {
			    setNotFixBonds(ti);
			}
		    }
		}
	    }
	}
    }

    private int getUnCoveredBondType(int a, int b) {
	if( !isArA(a) && !isArA(b) ) {
	    return getBondType(a, b);
	}
	return getParentBType(a, b);
    }
				
    /**
     * Bonds touching an aromatic atom become single unless protectKekuleForm keeps the input
     * Kekule type.
     */
    private int getUnUsedBondType(int a, int b) {
	if( !isArA(a) && !isArA( b )) {
	    return getBondType(a, b);
	}
	if(protectKekuleForm) {
	    return getBond(a,b).getType();
	}
	return 1; // single bond
    }

    private void printTBtab(int ti) {
	System.err.println();
	for(int i=0;i<atomCount;i++) {
	    if(tBtab[ti][i] != null ) {
		for(int j=0;j<tBtab[ti][i].length;j++) {
		    int a=getTCtabAtomIndex(i,j,ti);
		    int x=i;   
		    int y=a;  
		    System.err.println("T ="+ti+"  a1="+x+" a2="+y+
				       " btype = "+tBtab[ti][i][j]);  
		}
	    }
	}
	System.err.println();
    }
	
    //--------------------------------------
    // Returns the bond value between a1 and a2 in tautomer ti:
    // -100 (undecided), 1 or 2.
    //--------------------------------------
    private int getTBtabValue (int a1, int a2, int ti)  {
	int type1 = 0 ,type2=0 ;
	int type2Count=0;
	boolean onlyDB=false, oneORtwo=false;
	int t1=0, t2=0, emptyCount=0;
	int L=tBtab[ti][a1].length;
	boolean critical=false;       
	// t1 counts bonds that must stay as they are: doubles, and singles that cannot become double.
	// t2 counts singles that could become double on both ends.
	for(int i=0;i<L;i++) {
	    if( tBtab[ti][a1][i]==2) {  
		type1 = 1;
		t1++;
	    } else if( tBtab[ti][a1][i]==1) {
		if( isDBondAble(ti, a1) && isDBondAble(ti, a2) ) {
		    type2=2;
		    type2Count++;
		    t2++;
		} else {
		    type1 = 1;  //fixalt CC
		    t1++;
		}
	    } else if(tBtab[ti][a1][i]==-100) {
		emptyCount++;
	    }
	}
	// Critical case: a three-bond atom with two undecided bonds and a single that could become
	// double. If a2 matches this pattern too, the bond stays undecided.
	if( L == 3 && emptyCount == 2 &&type2Count > 0 ) {
	    critical = true;
	}
	boolean type;
	// Non-short-circuit | is used, so both arrays are always indexed.
	type =( (polarGroups.carboxy[a1]==1200)
		|(polarGroups.groupProperty[a1]==4000) );
	
	if( t2 == 1 && t1 == 1 ) {
	    if( type && isArA(a1) ){    
		if( getParentCharge(a1)==1) {
		    return 1;
		} else {
		    return 2;
		}
	    }
	} else if(  t2== 0 && t1 == 1 ) {
	    if( type &&  isArA(a1) ) {
		if( isDBExist(a1,ti) ) {
		    return 1;
		} else {
		    oneORtwo= true;
		}
	    }
	}
	if( t1 == 0 && t2 != 0) { 
	    onlyDB=true;
	}
	type2Count=0;
	emptyCount=0;        
	int t21=0,t22=0;
	L=tBtab[ti][a2].length;
	for(int i=0;i<L;i++) {
	    if( tBtab[ti][a2][i]==2) { 
		type1 = 1;
		t21++;
	    } else if( tBtab[ti][a2][i]==1) {
		if( isDBondAble(ti, a2) && isDBondAble(ti, a1) ) {
		    type2=2;
		    type2Count++;
		    t22++;
		} else {
		    type1 = 1;  //fixalt CC
		    t21++;
		}
	    } else if(tBtab[ti][a2][i]==-100) {
		emptyCount++;
	    }
	}
	if( L == 3 && emptyCount == 2 &&type2Count > 0 && critical ){
	    return -100;  
	}
	if( t21 == 0 && t22 != 0) { 
	    onlyDB=true;
	}
	type =( (polarGroups.carboxy[a2]==1200)
		|(polarGroups.groupProperty[a2]==4000) );
	if( t22 == 1 && t21 == 1 ) {    
	    if( type &&  isArA(a2) )  { 
		if( getParentCharge(a2)==1) {
		    return 1;
		} else {
		    return 2;  
		}
	    }
	} else if( t22== 0 && t21 == 1 ) {  
	    if( type && isArA(a2) ) {
		if( isDBExist(a1,ti) ) {
		    return 1;
		} else {
		    oneORtwo= true;
		}
	    }
	}
	if(oneORtwo && onlyDB) {
	    return 2;
	}
	// A fixed bond seen at either end wins over a bond that could become double. If neither was
	// seen, the bond stays undecided.
	if( type1 != 0 ) {
	    return 1;
	} else if( type2 != 0) {
	    return 2;
	}
	return -100;
    }
	

	
    //------------------
    //make new connection
    //------------------
    private boolean isNewADCombination(int t1i, int t2i) {
	// isAllowedDelocalization runs only after the cheaper checks pass.
	if(isCorrectCombination(t1i,t2i) && 
	   !isCommonADExist(t1i,t2i) &&
	   !isTautomerCreatedYet(sumTautomer)) {
	    if(!isAllowedDelocalization(t1i,t2i))  {    
		return false;
	    }
	    return true;
	} else {
	    return false;
	}
    }

    //-----------------------
    // true if the two tautomers share a donor/acceptor entry
    //----------------------
    private boolean isCommonADExist(int t1i, int t2i){
	int size = dCount+aCount;

	for(int i=0; i<size; i++){
	    // Zero entries are ignored. Only a non-zero value equal in both tautomers counts as
	    // shared.
	    if((tAtoms[t1i][i]!=0 || tAtoms[t2i][i]!=0) && tAtoms[t1i][i]==tAtoms[t2i][i])
		return true;
	}   
	return false;
    }

}
