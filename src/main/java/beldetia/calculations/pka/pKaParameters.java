/*
 * Builds, for each pKa center found by the inherited center search, a list of text descriptors of
 * the substituents around it, such as "CARBOXYL,D3" or "PHENYL GROUP,para". createpKaParamters is
 * the entry point. It sizes the output tables, fills per-atom aromatic ring indices and the alkylC
 * classes, then calls setFGroupParameters for each chosen center. setFGroupParameters walks the
 * sphere of atoms that pkalc.getAtomDistances(ai,5) fills and classifies each atom by polar group
 * code, aromaticity, charge and distance. It writes one row of strings into pType, closed by
 * "END". The helpers share per-center state through fields (Sres, Lres, araSub, centGCorr, gAtom,
 * actChargeState, resPathState, di), so they only give correct results in the order
 * setFGroupParameters calls them.
 */
package beldetia.calculations.pka;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

class pKaParameters extends pKaCentrumType {
    /**
     * One row per center with room for 40 strings. The sphere loop writes at most 30, and the
     * steps after it add at most two amine entries, one aromatic or CONSTANT entry and "END", so a
     * row never overflows.
     */
    String pType[][];
    /**
     * Number of descriptors in each row, not counting the "END" sentinel; it stays 0 for centers
     * skipped because they are not listed in ioAtoms.
     */
    int    pTypeCount[];
    /**
     * Center count, read from getCenterCount only after calcpKaCenters has run.
     */
    int    cc;

    private int    centSaraIdx[];   // for the aAtoms indexing  the small ara matrix
    private int    centLaraIdx[];   // the same for the large ara
    private int    centGroupDist[];
    private int    sAraRingIndx[];  // smallest ara ring index of each atom, -1 if none
    private int    lAraRingIndx[];  // largest ara ring index of each atom, -1 if none
    /**
     * Set per substituent by isParentRingExist. Sres means the substituent hangs on the center's
     * smallest aromatic ring and is labelled ortho/meta/para; Lres means it hangs on a larger
     * fused ring and is labelled R<d>. Every branch that sets Lres also clears Sres.
     */
    private boolean Sres,Lres;
    /**
     * True when the substituent itself lies on an aromatic ring related to the center ring;
     * getOMPPrefix uses it to shift the ortho/meta/para scale.
     */
    private boolean araSub;
    /**
     * Distance from the center to the member of its group that touches the aromatic ring; it is
     * subtracted from raw distances so they count from the ring attachment.
     */
    private int    centGCorr;
    /**
     * Largest aromatic ring index of the substituent; it is stored in v whenever a PHENYL GROUP
     * entry is written.
     */
    private int    subLi;
    /**
     * Closest member of the substituent's polar group, set by getTheClosestGroupDist and used for
     * the element symbol and the common-ring test.
     */
    private int    gAtom;
    /**
     * Charge prefix ("CHARGE-,", "CHARGE+," or empty) put in front of most descriptors.
     */
    private String actChargeState;
    /**
     * ",A" when the substituent atom was reached by calcDelocPath from the center, otherwise
     * empty.
     */
    private String resPathState;
    /**
     * Per atom: [reached flag, path length, predecessor], rebuilt by calcDelocPath for each
     * center.
     */
    private int    [][]di;
    /**
     * Set by isRightSubstituent when an aromatic substituent shares a largest aromatic ring with
     * one of the center's rings.
     */
    private boolean theSameRing;

    /**
     * Zero means no restriction: every center gets parameters (see createpKaParamters).
     */
    private int    ionizableAtomCount=0;
    private int[] ioAtoms;

    private int[] alkylC; // 1: carbon with only C/H neighbours, 2: carbon with one other heavy neighbour

    /**
     * Only stores the molecule and a clone made by cloneMoleculeWithDocument; no analysis runs
     * until createpKaParamters.
     */
    pKaParameters(Molecule m){
	mol=m;
	molCopy=m.cloneMoleculeWithDocument();

    }

    /**
     * Limits parameterization to the first ionizableCount entries of ionizableAtoms. The array
     * reference is kept, not copied, and the call only has an effect if it comes before
     * createpKaParamters.
     */
    void setIonizableAtoms(int ionizableCount,int[] ionizableAtoms){
	ionizableAtomCount=ionizableCount;
	ioAtoms=ionizableAtoms;
    }
    
    
    void createpKaParamters(){
	// calcpKaCenters must fill the center tables before the count is read and the rows are sized.
	calcpKaCenters();
	cc=getCenterCount();
	pType= new String[cc][40];
	pTypeCount=new int[cc];
	
	sAraRingIndx=new int[atomCount];
	lAraRingIndx=new int[atomCount];
	// Aromatic atoms get their smallest and largest aromatic ring indices; all other atoms keep
	// -1, which the ring helpers treat as "no ring".
	for(int i=0;i<atomCount;i++){
            lAraRingIndx[i]=-1;
            sAraRingIndx[i]=-1;
	    if(pkalc.isArA(i)){
	      sAraRingIndx[i]=pkalc.charge.getRings().findSmallestAraRing(i);
              lAraRingIndx[i]=pkalc.charge.getRings().getLargestAraRingIndex(i);
	    }
	}

	alkylC=new int[atomCount];
	setAlkylCarbon();
	
	
	// With a nonzero ionizable count, only centers listed in ioAtoms get a row; the others keep a
	// null row and a count of 0.
	if(ionizableAtomCount != 0) {	

	    for(int i=0;i<cc;i++){
		int ai=centerIndex[i];
		if(isIonizableAtom(ai)){
		    setFGroupParameters(ai,i);
		}
	    }
	}
	else{
	    for(int i=0;i<cc;i++){
		int ai=centerIndex[i];
		setFGroupParameters(ai,i);
	    }
	}
    }


   private boolean isIonizableAtom(int ai){
	// Linear scan of the first ionizableAtomCount entries only.
	for(int i=0; i<ionizableAtomCount; i++){
	    if(ioAtoms[i] == ai )
		return true;
	}

	return false;
    }
    
    private void printpKaParameters(){
	// Prints each row up to its "END" sentinel, so it expects every row to have been filled by
	// setFGroupParameters.
	for(int i=0;i<cc;i++){
	    System.err.println("================================CENTRUM==================================== ");
	    System.err.println("/ ");
	    System.err.println("/ "+centerIndex[i]+"   "+centerType[i]);
	    System.err.println("/ ");
	    System.err.println("=========================================================================== ");
	    System.err.println("CENTRUM PARAMETERS ");
	    for(int j=0; !pType[i][j].equals("END"); j++){
		System.err.println(pType[i][j]);
	    }
	}
    }

    /**
     * all aliphatic rings index is supposed to be unique
     **/
    private boolean isCommonAliRing(int ridx,int ai){
	// -1 means the center is in no ring; otherwise the membership test is delegated to
	// pkalc.isTheSameRing.
	if(ridx == -1) return false;
	return(pkalc.isTheSameRing(ridx,ai));
    }

    /**
     * It there is any common or one of the aromatic ring is in the other aar
     **/
    private boolean isCommonAraRing(int centRi,int sub){
	// Gives false when the center has no aromatic ring or the substituent is not aromatic, before
	// delegating to isTheSameAraRing.
	if(centRi == -1) return false;
	if(! pkalc.isArA(sub)) return false;   // sp3 hibridized sub
	return(pkalc.isTheSameAraRing(centRi,sub));
    }
    
   
  
    /**
     * Fills row cIdx for center atom ai and records its length in pTypeCount. The three minArADist
     * flags collect uncharged carbocyclic aromatic atoms that are not reported on their own, and
     * only the closest of them becomes one summary entry after the loop.
     */
    private void setFGroupParameters(int ai,int cIdx){ //ai atom index in the molecule
	boolean minArADist3=false;
	boolean minArADist4=false;
	boolean minArADist2=false;
	
	// usedAring is indexed by largest aromatic ring index and sized by the semi-aromatic plus
	// aromatic ring counts; 1 marks a ring already reported through a charged carbon.
	int sarc=pkalc.charge.getSemiAromaticRingCount();
	int arc=pkalc.charge.getARingNum();
	// Lets each polar group contribute at most once per center, even when several of its atoms lie
	// in the sphere.
	boolean usedGroup[]=new boolean[pkalc.getPolarGroups().getGCount()];
	int usedAring[]=new int[sarc+arc];
	int ri=-1;  // index of the smallest ring center ator belongs to
    
	for(int i=0;i<pkalc.getPolarGroups().getGCount();i++){
	    usedGroup[i]=false;
	}

	int gai=pkalc.getPolarGroups().getGroupIndex()[ai];
    	if(gai != -1){
	    usedGroup[gai]=true;  // the center's own group is skipped
	}

	if(pkalc.isInRing[ai]){
	    ri=pkalc.charge.getRings().getSmallestRingIndex(ai);
	}

	int z=0;
	int k=0;
	// Ring indices of reported PHENYL GROUP entries, ended by -1. At most 30 are ever added
	// because z caps the loop, so isResAra always finds a -1 terminator.
	int[]v=new int[50];
	for(int i=0;i<50;i++) v[i]=-1;
	
	boolean araCent=pkalc.isArA(ai);
	araSub=false;
	// getAtomDistances fills sphere and dist, which setCenterNbAraRing reads, and calcDelocPath
	// rebuilds di; all three must run before the loop.
	pkalc.getAtomDistances(ai,5);
	setCenterNbAraRing(ai);
	calcDelocPath(ai,0,0);
	// The loop stops at 30 descriptors; each branch below adds at most one.
	for(int i=0;i<pkalc.sphereSize  && z < 30 ;i++){
            int a=pkalc.sphere[i];
            int c=pkalc.getMolecule().getAtom(a).getCharge();
	    // The atom's own formal charge; group branches replace this prefix through
	    // getTheClosestGroupDist.
	    actChargeState="";
            if(c<0) actChargeState="CHARGE-,";
            else
	    if(c>0) actChargeState="CHARGE+,";

	    // The return value is ignored. The call matters for its effects on Sres, Lres, araSub,
	    // centGCorr, subLi and theSameRing.
	    isParentRingExist(ai,a);  // checking Ring and Ar genealogi

	    // Distance counted from the ring attachment. For example, raw distance 4 with centGCorr 1
	    // gives d = 3.
	    int d= pkalc.dist[a]-centGCorr;
	    resPathState="";
	    if(di[a][0]==1){
		resPathState=",A";
	    }

	    // Cyano does not consult usedGroup, so each qualifying atom (a carbon or a positively
	    // charged atom) yields its own entry, with an explicit CHARGE+ prefix in place of
	    // actChargeState.
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 400){ //CYANO
                if(pkalc.getAtno(a)==6 || c > 0){
		    String x=",D"+String.valueOf(d)+resPathState;
		    if(Lres){
                        x=",R"+String.valueOf(d);
                    }
                    else if(Sres){
			x=","+getOMPPrefix(d,araCent);
		    }
		    if(c>0){
			pType[cIdx][z]="CHARGE+,CYANO"+x;
		    }
		    else{
			pType[cIdx][z]="CYANO"+x;
		    }
		    
		    z++;
                }
	    }
            else if(pkalc.getPolarGroups().getCarboxy()[a] == 2  || // ester
		pkalc.getPolarGroups().getCarboxy()[a] == 1830   // oxymester
		){
		// The first member atom reached marks the whole group as used; the distance is taken from
		// its closest member.
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]] ){
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    int gDist=getTheClosestGroupDist(a)-centGCorr;
		    String x="ESTER";
		    if(pkalc.getPolarGroups().getCarboxy()[a] == 1830) x="OXYM_ESTER";
		    // A semi-aromatic group (sAra equal to 1) gets the "ara" prefix.
		    if(pkalc.sAra[a] == 1){
                        x="ara"+x;
                    }
                    String w=",D"+String.valueOf(gDist)+resPathState;
		   
		    if(Sres) {
                        w=","+getOMPPrefix(gDist,araCent);
                    }
		    else if(Lres){
                        w=",R"+String.valueOf(gDist);
                    }
		    String symb=","+pkalc.getMolecule().getAtom(gAtom).getSymbol();
		
		    // For example, gDist 3, no charge state, no ring resonance, not on the delocalized
		    // path and an oxygen gAtom give "ESTER,D3,O".
		    if(isCommonAliRing(ri,gAtom) ) { 
			pType[cIdx][z]=actChargeState+x+w+",in common ring"+symb;
			z++;
		    }
		    else {
			pType[cIdx][z]=actChargeState+x+w+symb;
			z++;
		    }
		}
	    }
	    else
	    if (pkalc.getPolarGroups().getCarboxy()[a] == 600 ||   // carbamoyl
		pkalc.getPolarGroups().getCarboxy()[a] == 700 ){  // phcarbamoyl
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){
		    int gDist=getTheClosestGroupDist(a)- centGCorr;
		    String x="";
		    if(pkalc.getPolarGroups().getCarboxy()[a] == 600) {
                        x="CARBAMOYL";
                    }
                    else{
                        x="PhCARBAMOYL";
                    }
                    if(pkalc.sAra[a] == 1){
                        x="ara"+x;
                    }
                    String w=",D"+String.valueOf(gDist)+ resPathState ; 
		    if(Sres){
			w=","+getOMPPrefix(gDist,araCent);
		    }
		    else if(Lres) { 
                        w=",R"+String.valueOf(gDist);
                    }
		    String symb=","+pkalc.getMolecule().getAtom(gAtom).getSymbol();
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    if(isCommonAliRing(ri,gAtom)  ) { 
			pType[cIdx][z]=actChargeState+x+w+",in common ring"+symb;
			z++;
		    }
		    else { 
			pType[cIdx][z]=actChargeState+x+w+symb;
			z++;
		    }
		}
	    }
	    else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 200  || // CONH2
	       pkalc.getPolarGroups().getCarboxy()[a] == 500  || // PHCONH2
	       pkalc.getPolarGroups().getCarboxy()[a] == 800){    // RNHSO2
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){

		    int gDist=getTheClosestGroupDist(a)-centGCorr;
		    String x="";
		    // The group property codes 410, 420 and 409 are checked before the carboxy code and
		    // override the generic amide or sulfonamide name.
		    if(pkalc.getPolarGroups().getGroupProperty()[a] == 410) { 
                        x="RCONHCOR";
                    }
                    else
		    if(pkalc.getPolarGroups().getGroupProperty()[a] == 420) { 
                        x="SEMIARACARBAZID";
                    }
                    else
		    if(pkalc.getPolarGroups().getGroupProperty()[a] == 409) { 
                        x="RCONHR";
                    }
                    else
		    if(pkalc.getPolarGroups().getCarboxy()[a] == 200) { 
                        x="CONH2"; 
                    }
                    else
		    if(pkalc.getPolarGroups().getCarboxy()[a] == 500) { 
                        x="PhCONH2";
                    }
                    else
		    if(pkalc.getPolarGroups().getCarboxy()[a] == 800) { 
                        x="RNHSO2";
                    }
                    String w=",D"+String.valueOf(gDist)+ resPathState; 
		    if(Sres) { 
                        w=","+getOMPPrefix(gDist,araCent);
                    }
		    else
		    if(Lres) { 
                        w=",R"+String.valueOf(gDist);
                    }
		    
		    String symb=","+pkalc.getMolecule().getAtom(gAtom).getSymbol();
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    if(isCommonAliRing(ri,gAtom) ) {
			pType[cIdx][z]=actChargeState+x+w+",in common ring"+symb;
			z++;
		    }
		    else { 
			pType[cIdx][z]=actChargeState+x+w+symb;
			z++;
		    }
		}
	    }
            else
	    if( pkalc.getPolarGroups().getCarboxy()[a] == 100 ||   // NO2
		pkalc.getPolarGroups().getCarboxy()[a] == 1300){
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){
		    int gDist=getTheClosestGroupDist(a) - centGCorr;
		    String x="";
                    // Nitro entries take ARNO2 when the closest group atom has an aromatic
                    // neighbour, and they carry neither a symbol nor a common-ring suffix.
                    if(pkalc.isAraNB(gAtom)) {
			x="ARNO2";
                    }
                    else {
			x="NO2";
                    }
                    String w=",D"+String.valueOf(gDist) + resPathState; 
		    if(Sres) {
			w=","+getOMPPrefix(gDist,araCent);
			}
		    else 
		    if(Lres) { 
                        w=",R"+String.valueOf(gDist);
                    }
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    pType[cIdx][z]=actChargeState+x+w;
		    z++;
		}
	    }
            else
	    if (pkalc.getPolarGroups().getCarboxy()[a] == 300){  // carboxyl
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    int gDist=getTheClosestGroupDist(a) - centGCorr;
		    String w=",D"+String.valueOf(gDist) + resPathState; 
		    // Two independent ifs; because isParentRingExist clears Sres whenever it sets Lres,
		    // the outcome matches the if/else order of the other branches.
		    if(Sres) 
			w=","+getOMPPrefix(gDist,araCent);
		    if(Lres) 
			w=",R"+String.valueOf(gDist);
		    pType[cIdx][z]=actChargeState+"CARBOXYL"+w;
		    z++;
		}
	    }
            else
	    if (pkalc.getPolarGroups().getCarboxy()[a] == 1500 ||
		pkalc.getPolarGroups().getCarboxy()[a] == 1600){
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){
		    int gDist=getTheClosestGroupDist(a)-centGCorr;
		    String x="";
                    if(pkalc.getPolarGroups().getCarboxy()[a] == 1500) 
			x="AMIDINE";
		    else 
			if(pkalc.getPolarGroups().getCarboxy()[a] == 1600) 
			    x="GUANIDINE";
		    String w=",D"+String.valueOf(gDist) + resPathState; 
		    if(Sres) 
			w=","+getOMPPrefix(gDist,araCent);
		    else
		    if(Lres) 
			w=",R"+String.valueOf(gDist);
		    String symb=","+pkalc.getMolecule().getAtom(gAtom).getSymbol();
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    if(isCommonAliRing(ri,gAtom) ) { 
			pType[cIdx][z]=actChargeState+x+w+",in common ring"+symb;
			z++;
		    }
		    else { 
			pType[cIdx][z]=actChargeState+x+w+symb;
			z++;
		    }
		}
	    }
            else 
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1800){ // oxym
		// An oxime group that the center itself belongs to is never reported.
		if(gai == pkalc.getPolarGroups().getGroupIndex()[a]) {
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		}
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]){
		   int gDist=getTheClosestGroupDist(a)- centGCorr;
		   String x="OXYM";  
		   String w=",D"+String.valueOf(gDist) + resPathState; 
		    if(Sres)
			w=","+getOMPPrefix(gDist,araCent);
		    else 
		    if(Lres)
			w=",R"+String.valueOf(gDist);
		    String symb=","+pkalc.getMolecule().getAtom(gAtom).getSymbol();
                   
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    // no ring OXYM  should be added
		    pType[cIdx][z]=actChargeState+x+w+symb;
		    z++;
		}
	    }
            else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 900){ // OSH
                String x;
		// OH is reported per atom using the atom's own distance d, not a group distance; an
		// aromatic neighbour gives AROH.
		if(pkalc.isAraNB(a)){
		    x="AROH";
		}
		else {
		    x="OH";
		}
		String symb;
                String w=",D"+String.valueOf(d) + resPathState; 
		if(Lres)
		    w=",R"+String.valueOf(d);
		else
		if(Sres)
		    w=","+getOMPPrefix(d,araCent);
		symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
		pType[cIdx][z]=actChargeState+x+w+symb;
		z++;
	    }
	    else                                        // "OR" or "AROR"
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1000){ 
                String x="";
		String w="";
		String symb;
		// Group type 0x17 gives AROR, or araO when the oxygen is semi-aromatic; any other ether is
		// ROR.
		if(pkalc.getPolarGroups().getGroupType(a) == 0x17){
		    if(pkalc.sAra[a] == 1) {
			x="araO";
		    }
		    else { 
			x="AROR";
		    }
		}
		else {
		    x="ROR";
		}
		w=",D"+String.valueOf(d) + resPathState; 
		if(Lres) {
		    w=",R"+String.valueOf(d);
		}
		else
		if(Sres) {
		    w=","+getOMPPrefix(d,araCent);
		}
		symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
		pType[cIdx][z]=actChargeState+x+w+symb;
		z++;
	    }
	    else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1){ //keton
		String x="";
		String w="";
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]] ) {
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;

		    int gDist=getTheClosestGroupDist(a)-centGCorr;
		    x="KETO";
		    w=",D"+String.valueOf(gDist) + resPathState;
		    String symb=","+getKetoSymbol(a);
		    if(Lres) {
			w=",R"+String.valueOf(gDist);
		    }
		    else if(Sres){
			w=","+getOMPPrefix(gDist,araCent);
		    }
		    if(isCommonAliRing(ri,gAtom)) { 
			pType[cIdx][z]=actChargeState+x+w+",in common ring"+symb;
			z++;
		    }
		    else {
			    // A keto carbon in a ring outside the common ring is tagged by the size of its
			    // smallest ring; for example, a cyclohexanone ring of 6 atoms gives ",IN RING6"
			    // and 7 or more atoms give ",IN RING LARGE".
			    if(pkalc.isInRing[a]){
				int rInd=pkalc.charge.getRings().getSmallestRingIndex(a);
				int size= pkalc.nonAring[rInd].length;
				if( size <= 6 ) { 
                                    pType[cIdx][z]=actChargeState+x+w+symb+",IN RING6";
                                    z++;
                                }
                                else 
                                if(size > 6) { 
                                    pType[cIdx][z]=actChargeState+x+w+symb+",IN RING LARGE";
                                    z++;}
			    }
			    else {
				pType[cIdx][z]=actChargeState+x+w+symb;
				z++;
			    }
		    }
		}
	    }
	    else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1400){ // Halogen
		String x="";
		String w="";
                // Halogens are reported per atom, labelled aromatic when isArAConnectHalogen
                // holds.
                if(pkalc.isArAConnectHalogen(a))
		    x="AR-HALOGEN";
		else
		    x="ALKYL-HALOGEN";
		w=",D"+String.valueOf(d) + resPathState; 
		if(Lres)
		    w=",R"+String.valueOf(d);
		else if(Sres)
		    w=","+getOMPPrefix(d,araCent);
		String symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
		pType[cIdx][z]=actChargeState+x+w+symb;
		z++;
	    }
            else
	    if(pkalc.isArA(a) 
		|| pkalc.sAra[a] == 1){  // HETERO OR CARBO AROMATIC
		String x="";
		String w="";
		// The atomic number picks the label; elements not listed below leave x empty but are still
		// written by the common block further down.
		int protonCount=pkalc.charge.atomArray[a].getAtno();
		switch(protonCount){
		case  6 : {
		    boolean chargedRing=false;
		    if(pkalc.isArA(a)){
			// The ring counts as charged when an earlier charged carbon of the same largest ring
			// has already produced an AROMATIC RING entry.
			if(usedAring[lAraRingIndx[a]] == 1 ) { 
                            chargedRing = true;
                        }
                    }
		    if(c != 0){
			if(c < 0) { 
                            x=",ARC(-)";
                        }
                        else
			if(c > 0){
			    x=",ARC(+)";
			}
		    }
		    else
		    if(!isHeteroOrChargedRing(a) && !chargedRing){
			// A separate PHENYL GROUP entry is written only when the ring is reached through the
			// center's smallest ring (Sres) and the substituent is not on a ring related to the
			// center's (araSub false); its ring index goes into v to avoid counting it twice.
			if(Sres && ! araSub ){
			    w=","+getOMPPrefix(d,araCent);
			    x="PHENYL GROUP";
			    pType[cIdx][z]=actChargeState+x+w;
			    z++;
			    v[k]=subLi;
			    k++;
			}
			else
			if(!isResAra(v,a) && !theSameRing) {  // not double counting
			    if(d == 3)
				minArADist3=true;
			    else
			    if(d == 4)
				minArADist4=true;
			    else
			    if(d == 2)
				minArADist2=true;
			}
		    }
		}
		    break;
		    
		case  7 : {
		    // Pyrrole-like nitrogens are Pyr-N. A charged nitrogen is AR(N+)R without a hydrogen
		    // and ARN with one. An uncharged semi-aromatic nitrogen with three neighbours is also
		    // Pyr-N.
		    if(pkalc.isPyrroleLike(a)) { 
                        x=",Pyr-N";
                    }
                    else {
			if(c > 0){
			    if(!isProtonated(a)) { 
                                x=",AR(N+)R";
                            }
                            else {
				x=",ARN";}
                        }
                        else { 
                            if(isSemiAraPyrrole(a)) {  
                                x=",Pyr-N";
                            }
                            else {
				x=",ARN";
			    }
			}
		    }
		}
		    break;
		case 8 : x=",ARO"; break;
		case 16: x=",ARS"; break;
		case 34: x=",ARSe";break;
		case 52: x=",ARTe";break;
		}
		
		// Uncharged aromatic carbons were fully handled above; every other aromatic case is
		// written here.
		if(protonCount != 6 || c != 0 ) {
                    w=",D"+String.valueOf(d) + resPathState; 
				
		    if(Lres) {  
                        w=",R"+String.valueOf(d);
                    }
		    else 
		    if(Sres){  
                        // The ortho/meta/para scale is shifted by one when both the center and the
                        // substituent are on aromatic rings; for example, d = 3 becomes 4, so
                        // getOMPPrefix yields para instead of meta.
                        if(araCent && araSub) {  
                            d++; // central meta ortho ortho    
                        }
                        w=","+getOMPPrefix(d,araCent);
                    }
		    
		    if(pkalc.isArA(a)){
                        x="HETERO"+x;
                    }
		    else
		    if(pkalc.sAra[a] == 1){
                        x="SEMI-HETERO"+x;
                    }
		    // For a charged aromatic carbon the label is replaced by AROMATIC RING, and usedAring
		    // limits it to one entry per largest ring; hetero atoms and other charged atoms take
		    // the else branch.
		    if(c != 0 && protonCount == 6){
			if(pkalc.isArA(a)){
			    int ridx=lAraRingIndx[a];
			    if(usedAring[ridx] != 1 ) {
				x="AROMATIC RING";
				pType[cIdx][z]=actChargeState+x+w;
				z++;
				usedAring[ridx]=1;
			    }
			}
		    }
		    else {
			pType[cIdx][z]=actChargeState+x+w;
			z++;
		    }
		}
	    }
            else
	    if(pkalc.charge.hconj[a] == 1){ // hyperconjugation, counted only on a ring path
		// Hyperconjugation is only reported under Sres or Lres, with no hetero aromatic neighbour
		// and a centGCorr of at most 1. A carbon with three hydrogens gives HYPERCONJUGATION; any
		// other carbon gives ArR.
		boolean hypeAllowed=true;
		String x;
		if(Lres)
		    x=",R"+String.valueOf(d);
		else if(Sres)
		    x=","+getOMPPrefix(d,araCent);
		else {
		    x=",D"+String.valueOf(d) + resPathState;
		    hypeAllowed=false;
		}
		if(hypeAllowed && !isHeteroAraNbExist(a) && centGCorr <= 1){
		    if(isImpH3(a)){
			pType[cIdx][z]=actChargeState+"HYPERCONJUGATION"+x;
			z++;
		    }
		    else {
			pType[cIdx][z]=actChargeState+"ArR"+x;
			z++;
		    }
		}
	    }
            else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1700){ // imidazole IMIDE
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]] ) {
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    String x=",D"+String.valueOf(d) + resPathState;
		    if(Lres)
			x=",R"+String.valueOf(d);
		    else if(Sres)
			x=","+getOMPPrefix(d,araCent);
		    pType[cIdx][z]=actChargeState+"IMIDLIKE"+x;
		    z++;
		}
	    }
	    else
	    if(pkalc.getPolarGroups().getCarboxy()[a] == 1840){ // etin
		if(!usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]] ) {
                    String w="";
		    usedGroup[pkalc.getPolarGroups().getGroupIndex()[a]]=true;
		    w=",D"+String.valueOf(d) + resPathState;
		    if(Lres)
			w=",R"+String.valueOf(d);
		    else if(Sres)
			w=","+getOMPPrefix(d,araCent);
		    pType[cIdx][z]=actChargeState+"ETIN"+w;
		    z++;
		}
	    }
            else
	    if(pkalc.pkaBasicType[a][0] == 1){  
		String x=",D"+String.valueOf(d) + resPathState;
		if(Lres)
		    x=",R"+String.valueOf(d);
		else if(Sres)
		    x=","+getOMPPrefix(d,araCent);
		pType[cIdx][z]=actChargeState+"ANILINE"+x;
		z++;
	    }
            else
	    if(d >= 4){
		String x=",D"+String.valueOf(d) + resPathState; 
		if(pkalc.pkaBasicType[a][0] == 1000) { 
		    pType[cIdx][z]=actChargeState+"ALIPHATIC-N"+x; 
		    z++;
		}
		else {
		    if(pkalc.pkaBasicType[a][0] == 0x5) { 
			pType[cIdx][z]=actChargeState+"IMIDE"+x;
			z++;
		    }
		    else {
			if(pkalc.pkaBasicType[a][0] == 0x7d0) { 
			    pType[cIdx][z]=actChargeState+"P-BASE"+x;
			    z++;
			}
                        else {	
			// The charge prefix is written directly rather than through actChargeState, so it is
			// not doubled.
			if(c > 0){
			    String symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
			    pType[cIdx][z]="CHARGE+"+x+symb;
			    z++;
			}
			else
			if(c < 0){
			    String symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
			    pType[cIdx][z]="CHARGE-"+x+symb;
			    z++;
			}}
		    }
		}
	    }
            else
	    if(d == 3){
		String w=",D"+String.valueOf(d) + resPathState; 
		String x="";
		String symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
		if(pkalc.pkaBasicType[a][0] == 1000 || pkalc.pkaBasicType[a][0] == 0x7d0 ) {
                    if(pkalc.pkaBasicType[a][0] == 1000) { 
                        x="ALIPHATIC-N";
                    }else  { 
                        x="P-BASE";
		    }
		    if ( isCommonAliRing(ri,a)){
			pType[cIdx][z]=actChargeState+x+w+",in common ring";
		    }
		    else {
			pType[cIdx][z]=actChargeState+x+w;
		    }
		    z++;
		}
		else {
		    // An atom with sigma type 2 adds EXOCYCLIC-DOUBLE-BOND only when isRingEten holds for
		    // the center ring; otherwise it adds nothing.
		    if(pkalc.charge.getSigmaAtomType()[a] == 2){
			if(pkalc.isRingEten(a,ri)){
			    pType[cIdx][z]=actChargeState+"EXOCYCLIC-DOUBLE-BOND"+w;
			    z++;
			}
		    }
		    else{
			if(c > 0){
			    pType[cIdx][z]="CHARGE+"+w+symb;
			    z++;
			}
			else
			if(c < 0){
			    pType[cIdx][z]="CHARGE-"+w+symb;
			    z++;
			}
			else {
			    // At distance 3, alkyl carbons must also pass isAllowedAlkylGroup, which
			    // suppresses a carbon already represented by its distance-2 neighbour.
			    if(isAllowedAlkylGroup(a)){
				if(alkylC[a] == 1){
				    pType[cIdx][z]=actChargeState+"ALKYL GROUP"+w;
				    z++;
				}
				else {
				    if(alkylC[a] == 2){
					if(isCommonAliRing(ri,a)){
					    pType[cIdx][z]=actChargeState+"ALKYL X GROUP"+w+",in common ring";
					}
					else {
					    pType[cIdx][z]=actChargeState+"ALKYL X GROUP"+w;
					}
					z++;
				    }
				}
			    }
			}
		    }
		}
	    }
            else
	    if(d == 2){
		String w=",D"+String.valueOf(d) + resPathState;
		String symb=","+pkalc.getMolecule().getAtom(a).getSymbol();
		// At distance 2 a tert-butyl test comes first, and alkyl carbons are reported without the
		// isAllowedAlkylGroup filter.
		if(pkalc.isTertButylGroup(a)){
		    pType[cIdx][z]="TERT-BUTYL GROUP"+w;
		    z++;
		}
		else {
		    if(pkalc.pkaBasicType[a][0] == 1000) { 
                        String x="ALIPHATIC-N";
			pType[cIdx][z]=actChargeState+x+w;
			z++;
		    }
		    else if(c > 0){
			pType[cIdx][z]="CHARGE+"+w+symb;
			z++;
		    }
		    else if(c < 0){
			pType[cIdx][z]="CHARGE-"+w+symb;
			z++;
		    }
		    else {
			if(alkylC[a] == 1){
			    pType[cIdx][z]=actChargeState+"ALKYL GROUP"+w;
			    z++;
			}
			else {
			    if(alkylC[a] == 2){
				if(isCommonAliRing(ri,a)){
				    pType[cIdx][z]=actChargeState+"ALKYL X GROUP"+w+",in common ring";
				}
				else {
				    pType[cIdx][z]=actChargeState+"ALKYL X GROUP"+w;
				}
				z++;
			     
			    }
			}
		    }
		}
	    }
	}

	// Extra entries for amine centers (basic type 1000 or 2000); setStericHidrance reads the
	// sphere and dist just computed for this center.
	if(pkalc.pkaBasicType[ai][0] == 1000 || pkalc.pkaBasicType[ai][0] == 0x7d0) {
	    if(setStericHidrance(ai)){
		pType[cIdx][z]=actChargeState+"AMINE in strained ring";
		z++;
	    }
	    // A pyrrolidine entry needs slot 3 of the basic type to be 2, the center to be in a ring
	    // and a nonzero special ring increment.
	    if(pkalc.pkaBasicType[ai][3] == 2 && pkalc.isInRing[ai] && pkalc.charge.getSpecNonARingIncrement(ai) != 0.0){
		pType[cIdx][z]=actChargeState+"AMINE in pyrrolidine ring";
		z++;
	    }
	}


	// At most one summary entry is written: distance 2 takes priority over 3, and 3 over 4.
	if(minArADist2){
	    pType[cIdx][z]=actChargeState+"AROMATIC GROUP,D2";
	    z++;
	}
	else if(minArADist3){
	    pType[cIdx][z]=actChargeState+"AROMATIC GROUP,D3";
	    z++;
	}
	else if(minArADist4){ 
	    pType[cIdx][z]=actChargeState+"AROMATIC GROUP,D4";
	    z++;
	}
	
	// A center with no descriptors still gets CONSTANT, so each filled row has at least one entry
	// before END.
	if( z == 0) {
	    pType[cIdx][z]="CONSTANT";
	    z++;
	}
	    
	// "END" sits at index z; pTypeCount holds z, so it excludes the sentinel.
	pType[cIdx][z]="END";
	pTypeCount[cIdx]=z;
    }

    /**
     * Col talaja. H-es in es out_of_ring alkil_indexek osszehasonlitasa
     **/
    private boolean isAllowedAlkylGroup(int ai){
	// Rejects carbons of class 0 or aromatic carbons. It also rejects a carbon when a heavy
	// neighbour at distance 2 has a nonzero class less than or equal to its own. For example, a
	// class-1 carbon whose distance-2 neighbour is class 1 is rejected, but it passes when that
	// neighbour is class 2.
	int type2;
	int type3=alkylC[ai];
	int nb,d2;
	if(alkylC[ai] == 0 || pkalc.isArA(ai)){
	    return false; /* not allowed type */
	}
	for(int i=0;i<pkalc.cHtab[ai].length;i++){
	    nb=pkalc.cHtab[ai][i];
	    if(nb < atomCount){
		d2=pkalc.dist[nb];
		if(d2 == 2){
		    type2=alkylC[nb];
		    if(type2 != 0 && type3 >= type2){
			return false;
		    }
		}
	    }
	}
	return true;
    }

    /**
     * Counts cHtab entries at or above atomCount, which the code treats as hydrogens; exactly
     * three gives true.
     */
    private boolean isImpH3(int ai){
	int c=0;
	for(int i=0;i<pkalc.cHtab[ai].length;i++){
	    int nb=pkalc.cHtab[ai][i];
	    if(nb >= atomCount){
		c++;
	    }
	}
	if(c == 3) return true;
	return false;
    }

    /**
     * Classifies sp3-like carbons that have four cHtab entries and are not marked hconj. If carbon
     * neighbours plus hydrogen entries total 4, the class is 1; if they total 3, the class is 2.
     * For example, a propane methyl carbon has 1 + 3 = 4, so class 1; the CH2 carbon of ethanol
     * has 1 + 2 = 3, so class 2.
     */
    private void setAlkylCarbon(){
	int pc,nb,carbon,impH;
	for(int i=0;i<atomCount;i++){
	    pc=pkalc.getAtno(i);
	    impH=0;
	    carbon=0;
	    if(pc == 6 &&  pkalc.charge.hconj[i] != 1 ){
		if(pkalc.cHtab[i].length == 4){
		    for(int j=0;j<pkalc.cHtab[i].length;j++){
			nb=pkalc.cHtab[i][j];
			if(nb < atomCount){
			    pc=pkalc.getAtno(nb);
			    if(pc == 6){
				carbon++;
			    }
                        }
			else { 
                            impH++;
                        }
		    }
		}
	    }
	    // Non-carbons, hconj carbons and carbons without four entries keep both counts at 0, so
	    // their class stays 0.
	    if(impH +carbon == 4){
		alkylC[i]=1;
	    }
	    else if(impH + carbon == 3){
		alkylC[i]=2;
	    }
	}
    }

    /**
     * True when any heavy neighbour is an aromatic atom other than carbon.
     */
    private boolean isHeteroAraNbExist(int ha){
	int nb;
	for(int i=0;i<pkalc.cHtab[ha].length;i++){
	    nb=pkalc.cHtab[ha][i];
	    if(nb < atomCount){
		if(pkalc.isArA(nb)){
		    if(pkalc.getAtno(nb) != 6){
			return true;
		    }
		}
	    }
	}
	return false;
    }

    private boolean isHeteroOrChargedRing(int ai){
	// Tests the atom's largest aromatic ring; an atom in no aromatic ring gives false.
	int rIndx=lAraRingIndx[ai];
	if(rIndx == -1) { 
	    return false; 
	}
	 if(isChargedRing(ai))   { 
	     return true; 
	 }
	for(int i=0;i<pkalc.aAtoms[rIndx].length;i++){
	    int ri=pkalc.aAtoms[rIndx][i];
	    if(pkalc.getAtno(ri) != 6)  { 
		return true; 
	    }
	}

	return false;
    }

    private boolean isProtonated(int ai){
	// True when any neighbour entry is at or above atomCount, that is, a hydrogen entry.
	for(int i=0;i<pkalc.cHtab[ai].length;i++){
	    int nb=pkalc.cHtab[ai][i];
	    if(nb >= atomCount){
		return true;
	    }
	}
	return false;
    }

    private boolean isResAra(int v[],int a){//a neighbour of centrum
	// Any ring resonance (Sres or Lres) counts as already handled; otherwise v is scanned up to
	// its -1 terminator for the same aromatic ring.
	if(Sres || Lres){
	    return true;
	}
	else {
	    int k=0;
	    while(v[k] != -1) {
		if(pkalc.isTheSameAraRing(v[k],a)) {
                    return true;
                }
                k++;
	    }
	}
	return false;
    }

    /**
     * Distance 2 is ortho and 5 is para. At 3 and 4 the label depends on whether either end is
     * aromatic: a non-aromatic center with a non-aromatic substituent gives ortho and meta,
     * otherwise meta and para. Any other distance gives R<d>, for example "R6".
     */
    private String getOMPPrefix(int d,boolean araCent){//d distance between aromatic groups
	String x="";
	if(d == 2){
	    x="ortho";
	}
	else {
	    if(d == 3){
		if(!araCent && ! araSub) {
                    x="ortho";
                }else {
		    x="meta";
		}
	    }
	    else {
		if(d == 4){
		    if(!araCent && !araSub) {
                        x="meta";
                    }else {
			x="para";
		    }
		}
		else {
		    if (d == 5){
			x="para";
		    }
		    else {
			x="R"+String.valueOf(d);
		    }
		}
	    }
	}
	return x;
    }


 
    private boolean isParentRingExist(int centerAtom,int substituent){   
	// The flags are reset for each substituent. centGCorr and subLi are only reset after the
	// isRightSubstituent check passes.
	Sres=false;
	Lres=false;
	araSub=false;
	boolean rs=isRightSubstituent(centerAtom,substituent);

	if(! rs) {
            return false;
        }
	int nb;
	int gInd=pkalc.getPolarGroups().getGroupIndex()[substituent];
	centGCorr=0;
	subLi=-1;
        
        if(centSaraIdx!=null){
	for(int i=0;i<centSaraIdx.length;i++){
	    int Si=centSaraIdx[i];
	    int Li=centLaraIdx[i];
	 
	    // For a group substituent, the search looks at the aromatic neighbours of every group
	    // member.
	    if(gInd != -1){ // next to the substituent group too
		for(int j=0;j<pkalc.getPolarGroups().getGroups()[gInd].length;j++){ 
		    int a=pkalc.getPolarGroups().getGroups()[gInd][j];
		    for(int k=0;k<pkalc.cHtab[a].length;k++){
			nb=pkalc.cHtab[a][k];
			if(pkalc.isArA(nb)){
			    if(pkalc.isTheSameAraRing(Si,nb)){
				Sres=true;
				centGCorr=centGroupDist[i];
				// When the smallest and largest rings coincide it returns at once. Otherwise Sres
				// stays true and the search continues, so a later match on the larger ring can
				// switch to Lres.
				if(Li == Si){
				    //SL
				    araSub=isCommonAraRing(Si,substituent);
				    if(pkalc.isArA(a)){
					subLi=lAraRingIndx[a];
				    }
				    return true;
				}
			    }
			    else {                 //LS
				// A neighbour that is only in the center's larger fused ring sets Lres.
				if(Li != Si && pkalc.isTheSameAraRing(Li,nb)) {
				    Lres=true;
				    Sres=false;
				    centGCorr=centGroupDist[i];
				    araSub=isCommonAraRing(Li,substituent);
				    if(pkalc.isArA(a)){
					subLi=lAraRingIndx[a];
				    }
				    return true;
				}
			    }
			}
		    }
		}
	    }                      
	    else {
		// A substituent outside any polar group is tested through its own neighbours.
		if(gInd == -1){ //substituent is non group next to ring (pl aniline, pyrrole,pyridine)
		    for(int j=0;j<pkalc.cHtab[substituent].length;j++){ 
			nb=pkalc.cHtab[substituent][j];
			if(pkalc.isArA(nb)){
			    if(pkalc.isTheSameAraRing(Si,nb)){
				Sres=true;
				centGCorr=centGroupDist[i];
				if(Li == Si){
				    /* substituent is next to centrum ring(singal) */
				    araSub=isCommonAraRing(Si,substituent);
				    if(pkalc.isArA(substituent)){
					subLi=lAraRingIndx[substituent];
				    }
				    return true;
				}
				else {
				    /* centrum ring is not the same as sub ring but could be related, foe example biphenyl it coud be  ortho out of (different Li)positoned of ortho ends */
				    if(pkalc.isArA(substituent)){
					centGCorr=centGroupDist[i];
					// Keeps searching after marking araSub, so a later larger-ring match can still
					// override these settings.
					if(sAraRingIndx[substituent] == Si){
					    araSub=true;
					    subLi=lAraRingIndx[substituent];
					}
				    }
				}
			    }
			    //substituent is not interesting for smallara index, but is it for largeAr indx ???

			    else if(Li != Si && pkalc.isTheSameAraRing(Li,nb)) {
				    Lres=true;
				    Sres=false;
				    centGCorr=centGroupDist[i];
				    araSub=isCommonAraRing(Li,substituent);
                                    if(pkalc.isArA(substituent)) {
                                        subLi=lAraRingIndx[substituent];
                                    }
				    return true;
				}
			    }
			}
		    }
		}
	    }
        }
	return false;
    }

    private boolean isRightSubstituent(int centerAtom,int substituent ){
	boolean ims;
	// Non-aromatic, charged or hetero substituents are always accepted. An aromatic carbon is
	// accepted only when it shares no largest aromatic ring with the center.
	if(! pkalc.isArA(substituent)) { 
            return true;
        }
	// theSameRing is only updated for aromatic substituents.
	theSameRing=istheSameCentSubLrindx(centerAtom,substituent);
	int protonCount=pkalc.getAtno(substituent);
	int chg=pkalc.getMolecule().getAtom(substituent).getCharge();
	if(chg != 0) { 
            return true;
        }
	if(protonCount != 6) { 
            return true;  // if substituent atom is hetero atom
        }
	else {
	    ims=!theSameRing;  // if centrum and substituent belongs to the same ring it is not proper
	    return ims;
	}

    }

    private boolean istheSameCentSubLrindx(int centerAtom,int substituent){
       if(centSaraIdx!=null)
	for(int i=0;i<centSaraIdx.length;i++){
	    int cLi=centLaraIdx[i];
	    if(lAraRingIndx[substituent] == cLi){
		return true;
	    }
	}
        return false;
    }



    private boolean isChargedRing(int ai){
	int chg;
	// True when any atom of the largest aromatic ring carries a formal charge; an atom in no
	// aromatic ring gives false.
	int ri=lAraRingIndx[ai];
	if(ri != -1){
	    for(int i=0;i<pkalc.aAtoms[ri].length;i++){
		int ra=pkalc.aAtoms[ri][i];
		chg=pkalc.getMolecule().getAtom(ra).getCharge();
		if(chg != 0) { 
                    return true; 
                }
	    }
	}
	return false;
    }

    private boolean setStericHidrance(int atom){
	int rInd,rc=0;
        rInd=pkalc.charge.getRings().getSmallestRingIndex(atom);
	// With a ring and fewer than 18 non-aromatic rings: when there are more than 3 rings, the ring
	// index values of the smallest ring's atoms are summed, and a sum above 16 means strain.
	if(rInd != -1 && pkalc.nonAring.length < 18){
	    if(pkalc.nonAring.length > 3){
		for(int j=0;j<pkalc.nonAring[rInd].length;j++){
		    int rAtom=pkalc.nonAring[rInd][j];
		    rc+=pkalc.charge.getAllNonAringIndex(rAtom);
		}
	    }
	    if(rc > 16) return true;
	    else {
                // Otherwise a largest ring of more than 10 atoms with a count of at least 8 from
                // getACount also counts as strain.
                rInd=pkalc.charge.getLargestRingIndex(atom);
		if(pkalc.nonAring[rInd].length > 10){
		    rc=pkalc.getACount(rInd);

		    if(rc >= 8) return true;
		}
	    }
	}
	else if(pkalc.nonAring.length > 18){
	    int ringCounter=0;
            int[] keyAtoms=new int[10]; 
	    for(int i=0;i<pkalc.sphereSize;i++){
		int a=pkalc.sphere[i];
		if(pkalc.dist[a] == 3){
		    int k=0;
		    for(int j=0;j<pkalc.cHtab[a].length;j++){
			int nb=pkalc.cHtab[a][j];
			if(nb < pkalc.getMolecule().getAtomCount() && pkalc.dist[nb] == 2){
			    k++;
			    // Only the first such atom is kept: keyAtoms[0] holds the atom and keyAtoms[1..]
			    // hold its neighbours.
			    if(ringCounter == 0) {//to conserve original indexes				
				keyAtoms[k]=nb;
			    }	    
			}
		    }
		    if(k==2){
			if(ringCounter == 0){//to conserve original indexes
			    keyAtoms[0]=a;
			}
			ringCounter++;
		    }
		    // Three distance-2 neighbours count as more than one ring, which returns true.
		    if(k == 3) {
                        ringCounter=2;
                    }
		}
	    }
	    // With exactly one such atom, the other distance-3 atoms are tested with isRingHidrance
	    // against the stored atoms.
	    if(ringCounter == 1){
		for(int i=0;i<pkalc.sphereSize;i++){
		    int a = pkalc.sphere[i];
		    if(pkalc.dist[a] == 3 && a != keyAtoms[0]){
			if(pkalc.isRingHidrance(a,keyAtoms)){
                                return true;
                            }
                    }
		}
	    }
	    else if(ringCounter != 0){
		return true;
	    }	    
	}
	return false;
    }


    private void setCenterNbAraRing(int ai){

	int j=0;
	int gInd=pkalc.getPolarGroups().getGroupIndex()[ai];
	centSaraIdx=null;
	centLaraIdx=null;
	centGroupDist=null;

	
	if(pkalc.isArA(ai) &&  !pkalc.isCrossArA(ai)){    // it is not in cluster
	    centSaraIdx=new int[1];
	    centLaraIdx=new int[1];
	    centGroupDist=new int[1];
	    centSaraIdx[0]=sAraRingIndx[ai];
	    centLaraIdx[0]=lAraRingIndx[ai];
	    centGroupDist[0]=0;
	    return;
	}

	// size is the total number of neighbour entries, an upper bound on j, so r, rr and d cannot
	// overflow.
	int size=0;
	if(gInd != -1){
	    for(int i=0;i<pkalc.getPolarGroups().getGroups()[gInd].length;i++){ 
		int a=pkalc.getPolarGroups().getGroups()[gInd][i];
		size+=pkalc.cHtab[a].length; 
	    }
	}
	else
	    size=pkalc.cHtab[ai].length;

	int r[]=new int[size];
	int rr[]=new int[size];
	int d[]=new int[size];	
	if(gInd != -1){
	    for(int i=0;i<pkalc.getPolarGroups().getGroups()[gInd].length;i++){ 
		int a=pkalc.getPolarGroups().getGroups()[gInd][i];
		int dist=pkalc.dist[a];
		for(int k=0;k<pkalc.cHtab[a].length;k++){
		    int nb=pkalc.cHtab[a][k];
		    if(pkalc.isArA(nb)){
			r[j]=sAraRingIndx[nb];
			rr[j]=lAraRingIndx[nb];
			d[j]=dist;
			j++;
		    }
		}
	    }
	}
	else if(gInd == -1){
	    for(int i=0;i<size;i++){ 
		int nb=pkalc.cHtab[ai][i];
		int dist=pkalc.dist[ai];
		if(pkalc.isArA(nb)){
		    r[j]=sAraRingIndx[nb];
		    rr[j]=lAraRingIndx[nb];
		    d[j]=dist;
		    j++;
		}
	    }
	}
	if(j != 0){
	    centSaraIdx=new int[j];
	    centLaraIdx=new int[j];
	    centGroupDist=new int[j];
	    for(int i=0;i<j;i++){
		centSaraIdx[i]=r[i];
		centLaraIdx[i]=rr[i];
		centGroupDist[i]=d[i];
	    }
	}
    }


    /**
     * Returns the smallest nonzero distance among the members of the atom's group and sets gAtom
     * to that member. For example, members at distances 3 and 4 give 3. If every member has
     * distance 0, it returns 100 and gAtom stays ai. The charge state comes from the last member
     * whose state code is 1000 or 900.
     */
    private int getTheClosestGroupDist(int ai){
	int gInd=pkalc.getPolarGroups().getGroupIndex()[ai];
	int d0=100;
	gAtom=ai;
	actChargeState="";
	for(int i=0;i<pkalc.getPolarGroups().getGroups()[gInd].length;i++){
	    int a= pkalc.getPolarGroups().getGroups()[gInd][i];
	    int dist=pkalc.dist[a];
	    if(dist < d0 && dist != 0){  // dist==0 only fo substituent
		d0=dist;
		gAtom=a;
	    }
	    if(pkalc.getPolarGroups().getChargeState()[a] == 1000) actChargeState="CHARGE-,";
	    else
	    if(pkalc.getPolarGroups().getChargeState()[a] == 900) actChargeState="CHARGE+,";

	}
	return d0;
    }


    /**
     * Returns the symbol of a terminal neighbour double-bonded to the keto carbon, or "O" when
     * there is none.
     */
    private String getKetoSymbol(int ai){
	for(int i=0;i<pkalc.cHtab[ai].length;i++){
	    int nb=pkalc.cHtab[ai][i];
	    if(nb < pkalc.getMolecule().getAtomCount()){
		if(pkalc.cHtab[nb].length == 1 && isDBbonded(ai  ,nb)){
		    return pkalc.getMolecule().getAtom(nb).getSymbol();  //only one atom is terminal from keton group
		}
	    }
	}
	return "O";
    }

    /**
     * A bond type above SINGLE counts as a multiple bond; a missing bond gives false.
     */
    private boolean isDBbonded(int a1,int a2){
	MolBond bond=mol.getAtom(a1).getBondTo(mol.getAtom(a2));
	if (bond!=null && bond.getType()>MolBond.SINGLE) return true;
	else return false;
    }

    /**
     * True for a non-aromatic atom with exactly three neighbour entries.
     */
    private boolean isSemiAraPyrrole(int ai){
	if(pkalc.isArA(ai)){
	    return false;
	}

	if(pkalc.cHtab[ai].length==3) return true;
	return false;
    }


   
    /**
    *                          create deloc matrix for separated delocalized system
    */
    private void calcDelocPath(int acc,int resA,int resB){

	boolean restrict=false;
        int actAtom=acc;
	int diSphereSize=0;
	di=new int[atomCount][3];
	int[] diAtom=new int[atomCount];
	for(int i=0;i<atomCount;i++){
	    diAtom[i]=-1; // integer version of null
	}

	int pa;
	int distance=1;
	boolean sChange=true;//signal change
	boolean jump=false;
	int i=0;
	int y=atomCount+1;
	// diAtom acts as a queue. Each pass expands actAtom and then takes the next queued atom. The
	// walk ends when the queue runs empty or i reaches atomCount.
	while(distance < y & sChange ) {
	    sChange=false;
	    
	    int length=pkalc.cHtab[actAtom].length;
	    for(int j=0;j<length;j++){
		pa=pkalc.cHtab[actAtom][j];
		if(restrict){
		    jump=false;
		    if(actAtom==resB && pa == resA) jump=true;
		}
		// the accessible delocAble atom is not reached befoe or act ater or pa out of range
		if(pa < atomCount && !jump && di[pa][0] != 1 && pa != acc && pkalc.delocAble[pa] == 1){
		    di[pa][0]=1;
		    di[pa][1]=distance;
		    di[pa][2]=actAtom;
		    diAtom[diSphereSize]=pa;
		    diSphereSize++;
		}
	    }
	    if(diAtom[i] != -1) {
		
	      actAtom=diAtom[i];
	      distance=di[actAtom][1]+1;
	      sChange=true;
	    }
	    else sChange=false;
	    i++;
	    if(i == atomCount) sChange=false; 
	}
	if(diSphereSize!=0 ){
	    // acc is flagged with distance 0 only when at least one atom was reached, so an isolated
	    // center does not give itself the ",A" suffix.
	    di[acc][0]=1;
	    di[acc][1]=0;
	}
     
	
    }
}
