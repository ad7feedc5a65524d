package beldetia.calculations;

public final class Tautomerization {
    private PolarGroups polarGroups;
    int[][] cHtab;           //neighborhood (incl. Hatoms, hidden atoms)
    
    int dCount;              //	Donor number, donor are in the begining of PA table...  NOT A REAL ATOM NUMBER in Dative structure
    int aCount;              //Acceptor number
    
    private int[][] tAtoms;
    int[][] tPath; //KEEP the PATH (in int[])  of old tautomer structures SOURCE->...ACC->DON 
    int atomCount;           //number of real atoms in the PA strix table
    int tautomerCount;       //number of tautomers already created

    int[] delocAble;      //If an atom is delocable in a resonant structure the value of it is a index of the !only bridge! atom, otherwise -1
    
    int[][] tCharge;         //tCharge[i][j] stores the charge of atom j in resonant structure i
    int[][] tHCount;         //H count (in ESTABLISHED tautomer)
    int[][] tExpHCount;    
    int[][] tECount;      
    int[][] tLPCount;	 //LP numbers in resonant structure
    int[][] tRCount;
    int[][] implicitRCount;

    int[] initHCount;    //number of explicit H+implicit H if DBX structure is exist
    int[] gn;
    int[] nbCount;      //number of atoms (incl. H, heavy atoms hidden)
    int[] protonC;      //proton numbers (incl hidden)
    int[] donorType;    //STORE THE CLASSES OF DONOR
    int[] acceptorType; //store the ACCEPTOR PROPERTIES THIS NUMBERS ARE THE CLASS OF ACCEPTORS
    int[][][] tCtab;         // bond table of exist resonant structures		
    int[][][] tBtab;         // charge table of exist resonant structures
    int actMultiplicity;
    
    boolean latentTautomer;  //when a tautomer is found and stored, the do some different : stores the path, not only the bond order table
    boolean chargeFlag;      //Molecule is Chared?
    boolean falseTautomer;         //TRUE, if the end structures are loose fully delocable Lewis structures
    boolean radicalExist;
    boolean TauCreated;     //some action was done for FALSE action
    boolean methylDonor;    // if a methyl or equiv. is a donor
    int ActDonorType;     //Donor type in acting to create tautomer
    int ActAcceptorType;  //Acceptor type in acting to create tautomer
    boolean getResStructures=false;
    boolean getMajorRestructures=true;
    int tautomerType;
    boolean protectAromacity=true;
    boolean oneCR4Allowed=false;
    boolean excludeAntiAromaticity=true;
    boolean protectRadicalCount=true;
    int araCount; //number of aromatic atoms
    int[][] tauCouples;
    boolean[] upari;

    private void setDonorType(int don,int ti){//donatom,tautpath	
        donorType=new int[6]; 
        for(int i=0;i<6;i++)  donorType[i]=-1;
        // tPath runs from the acceptor at index 0 to the donor at the last index, so a path needs
        // at least two atoms.
        int donNb=tPath[ti][tPath[ti].length-2]; // atom next to Donor
        int acc=tPath[ti][0];// Acceptor atom
        int accNb=tPath[ti][1]; //atom next to Acceptor
        int lpc=getParentLPCount(don);
        int dbc=0; //double bond count bond multiplicity
        int pchg=0; //parent charge
        methylDonor=false;
        actMultiplicity=1;
	   // A radical donor opens six slots. Slots 4 and 5 hold the types 8 and 7, which
	   // setAcceptorType keeps only for an adjacent radical acceptor.
	   if(radicalExist && getParentRCount(don)>0) {
            donorType[4]=8;  donorType[5]=7; //O can be better donor, on the fly
            if(getBondType(acc,accNb)>1)donorType[0]=1;    //DB releasing
            actMultiplicity=6;
        }
		
        // Resonance mode. A donor with a bond of type 9 gets only slot 0 and the other checks are
        // skipped.
        if(getResStructures){//only the rigth structure to protect de radical when making resonant structure
            if(isCoordinativeBondExist(don)){
                // only the first donor type is set before returning
                donorType[0]=10;
                return;
            }else if(isDativeBondedADExist(don,-1)){
                donorType[4]=11; //on the fly
            }
            actMultiplicity=6;
            pchg=getParentCharge(don);
            dbc=getParentBType(don,donNb);
            if(lpc>0){
                donorType[1]=3; 
            }
            if(pchg<0){
                if(lpc>0){donorType[1]=3;}
                else if(dbc>1){
                    donorType[2]=2;
                    if(donorType[0]==1) donorType[3]=6;
                }
            }
            if(dbc>1){
                if(pchg==0||pchg>0){donorType[2]=2;}
                if(donorType[0]==1){donorType[3]=6;}
            }
            if(pchg==0){
                if(isSingleBonded(don)){
                    if(protonC[don]!=6&&lpc>0){
                        if(isMetalNbExist(don)) {donorType[1]=10;} // coordinative bond
                        else donorType[1]=3;
                    }
                }else{//not single bonded
                    if(dbc>1) donorType[2]=2;
                    else {donorType[2]=2;}
                }
            }
        }else{// NOT resonant Structure generating
            if(!getChargeFlag() && !radicalExist){
                if(isSingleBonded(don)){
                    if(protonC[don]==6 && getParentHCount(don)!=0) {donorType[0]=3; methylDonor=true;}
                    else if(lpc>0){
                        pchg=getParentCharge(don);
                        if(getParentHCount(don)!=0) {donorType[0]=3; methylDonor=true;}					
                        else if(tautomerType==1 && pchg==-1) donorType[0]=3;//the most migration type, the most acidic is supposed to be excess negative charge 
                        else if(tautomerType==3 && pchg==-1) donorType[0]=3;//the most migration type, the most acidic is supposed to be excess negative charge 
                    }else if(protonC[don]>10 && getParentHCount(don)!=0) {donorType[0]=3; methylDonor=true;}
                }else{//not single bonded
                    if(lpc>0){
                        if(getParentHCount(don)!=0)	{
                            if(isTerminalKetene(don)) donorType[0]=3;
                        }else if(getParentCharge(don)<0){
                            donorType[0]=3;
                        }
                    }else if(isCHdbX(don)){//if C=C(H) or C#C(H) is exist
                        donorType[0]=3;
                    }
                }
            }else{	
                pchg=getParentCharge(don);
                // Unlike the resonance branch, the bond order is read from the current table, not
                // the parent one.
                dbc=getBondType(don,donNb);//directly, on the fly										
                if(donorType[0]!=1) {//if not released	                    								
                    if(pchg<0){
                        if(lpc!=0) {
                            if(isRightLP(don)) donorType[0]=3;  //(LG!)only negative aromatic atoms and sp3 N can be donor
                            else if(dbc>1) donorType[0]=2;							
                        }else if(dbc>1){
                            donorType[0]=2;
                        }
                    }else if(pchg==0){
                        if(isSingleBonded(don)) {	
                            if(protonC[don]==6 && getParentHCount(don)!=0) {donorType[0]=3; methylDonor=true;}
                            else if(lpc>0) donorType[0]=3;
                        }else{//not single bonded							
                            if(dbc>1) donorType[0]=2;
                            else if(dbc==1 && protonC[don]==16 && getParentHCount(don)!=0) donorType[0]=3;//dimetil szulfid
                        }
                    }
                }else{					
                    // Slot 0 still holds 1 from the radical branch. It becomes 6 only for a
                    // multiple bond with the donor next to the acceptor.
                    if(dbc>1&&don==accNb) donorType[0]=6;
                }
            }
        }
    }
	
    private boolean isCoordinativeBondExist(int ai){  //atom index in bond tab
        // Entries at or above atomCount are H or hidden atoms and are skipped.
        for(int i=0;i<cHtab[ai].length;i++){
            int nb=cHtab[ai][i];
            if(nb<atomCount&&getParentBType(ai,nb)==9) return true;
        }
        return false;
    }
    private boolean isDativeBondedADExist(int ai,int chg)	{  //atom index in bond tab
        for(int i=0;i<cHtab[ai].length;i++){
            int nb=cHtab[ai][i];
            if(nb<atomCount&&getParentBType(ai,nb)==3&&getParentCharge(ai)==chg&&getParentCharge(nb)==-chg) return true;
        }
        return false;
    }

    private boolean isCHdbX(int a){//a source of tautomer formation is exist
        // Aromatic atoms and atoms without H are never sources.
        if(isArA(a)) return false;
        if(getParentHCount(a)==0) return false;
        else if(protonC[a]==6){//if exist a DB-X structure sonehow in group
            // A carbon with H must have exactly two neighbours.
            if(nbCount[a]!=2) return false;
            for( int i=0; i<cHtab[a].length ; i++){ 
                int nb=cHtab[a][i];
                if(nb<atomCount){	
                    int bt=getParentBType(nb,a);				
                    if(bt==2) return true;					
                }
            }
        }
        return true;
    }
	
    /**
     * Only a nitrogen with exactly one neighbour qualifies.
     */
    private boolean isTerminalKetene(int a){  //a is a terminal N with a single neighbor
        if(protonC[a]!=7) return false;	
        if(nbCount[a]!=1) return false;
        if(isParentTerminalKetene(a)) return true;
        return false;
    }
    /**
     * False as soon as a real neighbour has protonC above 7 or bond type -1. True when a
     * double-bonded neighbour has a second double bond to another atom.
     */
    private boolean isParentTerminalKetene(int a){
        for( int i=0; i<cHtab[a].length ; i++){ 
            int nb=cHtab[a][i]; 
            if(nb<atomCount){
                if(protonC[nb]>7) return false;
                else{					
                    int bt=getParentBType(nb,a);
                    if(bt==-1) return false;
                    else if(bt==2){
                        for( int j=0; j<cHtab[nb].length ; j++){ 
                            int nnb=cHtab[nb][j]; 
                            if(nnb<atomCount && nnb!=a){
                                bt=getParentBType(nnb,nb);
                                if(bt==2) return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Same test as isParentTerminalKetene, on resonant structure ti.
     */
    private boolean isResonantTerminalKetene(int a,int ti){
        for( int i=0; i<cHtab[a].length ; i++){ 
            int nb=cHtab[a][i]; 
            if(nb<atomCount){
                if(protonC[nb]>7) return false;
                else{					
                    int bt=getResonantBondType(nb,a,ti);
                    if(bt==-1) return false;
                    else if(bt==2){
                        for( int j=0; j<cHtab[nb].length ; j++){ 
                            int nnb=cHtab[nb][j]; 
                            if(nnb<atomCount && nnb!=a){
                                bt=getResonantBondType(nnb,nb,ti);
                                if(bt==2) return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * An aromatic atom with a multiple bond cannot give a lone pair.
     */
    private boolean isRightLP(int don){
        if(isArA(don) && !isSingleBonded(don)) return false;
        else return true;// arN amin, alken, sp N in NO2 (IF could be donor)
    }
    /**
     * Always false in resonance mode. A methyl donor sends H unless its charge is -1. A 3/3 pair
     * sends H only from an uncharged or positive donor with H.
     */
    private boolean isHSender(int don){
        if(!getResStructures){//only when only standard structures are analysed
            if(methylDonor && getParentCharge(don)!=-1) return true;
            if(ActDonorType==3&&ActAcceptorType==3){ //only hetero-atoms can send H... only if can receive
                if(getParentCharge(don)<0) return false;
                if(getParentHCount(don)!=0) return true;
            }
        }else return false;
        return false;
    }
	
 //selecting acceptor type

    private void setAcceptorType(int acc,int ti){//TAUTPATH!		
        int accNb=tPath[ti][1]; //is the first after DB
        int don=tPath[ti][tPath[ti].length-1];
        acceptorType=new int[6]; 
        for(int i=0;i<6;i++) acceptorType[i]=-1;
        int accType=-1;  	
        boolean find=false;
        // QUESTION marks a positive acceptor whose neighbour on the path is the donor. A donor of
        // type 3 then gets acceptor type 4, any other gets 5.
        final int QUESTION=-2;	
        boolean RadAcc=false;
        if(!getChargeFlag() && !radicalExist){
            if(getBondType(acc,accNb)>1) {accType=3;find=true;}
            else if(isNeutralHole(acc,ti)) {accType=4;find=true;}
        }else {
            if(isCoordinativeBondExist(acc)){
                // Slots below actMultiplicity are overwritten by the loop below, so 10 stays only
                // in the higher slots.
                for(int i=0;i<6;i++) acceptorType[i]=10;
            }
            if(getParentRCount(acc)>0) RadAcc=true;
            if(getParentCharge(acc)>0){
                if (getBondType(acc,accNb)>1) { 
                    if(don==accNb){
                        accType=QUESTION;
                        find=true;
                    }
                    else {
                        if(isSingleBonded(acc)) accType=4;//amidin like system, no difference in S and SP2 NC+.
                        else accType=5;
                        find=true;
                    }							
                }else {accType=4;find=true;} //hangyo kation
            } else if(getBondType(acc,accNb)>1) {accType=3;if(protonC[acc]!=6&&isMetalNbExist(acc)) accType=10; find=true;}
            else if(isNeutralHole(acc,ti)) {accType=4;find=true;}//radical electronpart(also the deficient radical scan select it)
        }
        // With no rule matched, the acceptor defaults to type 3.
        if(!find) accType=3;
        // Only the first actMultiplicity slots are paired, 1 or 6 as set by setDonorType. A slot
        // can clear its own donorType entry to -1, so the donor table is changed here as well as
        // read.
        for(int i=0;i<actMultiplicity;i++){// the donorType array is the base array!!!!!!!!!
            if(donorType[i]==8){
                if(don==accNb&&RadAcc) acceptorType[i]=8; //only the same R O can be reponded
                else  donorType[i]=-1;
            }else if(donorType[i]==3&&accType==QUESTION) acceptorType[i]=4;
            else if(donorType[i]==6){
                if(don==accNb)  acceptorType[i]=6; //only to the same
                else donorType[i]=-1;
            }else if(accType==QUESTION) acceptorType[i]=5;
            else acceptorType[i]=accType;
            // A releasing donor next to the acceptor is dropped with its acceptor slot. accType
            // never takes the value 1 here.
            if(donorType[i]==1&&don==accNb&&accType!=1)  {donorType[i]=-1; acceptorType[i]=-1;}//if this releasing donor is the same with the acceptor and the acceptor type if wrong
            if(donorType[i]==7){
                if(don==accNb){if(RadAcc) acceptorType[i]=7; else {donorType[i]=-1; acceptorType[i]=-1;}}
                else {donorType[i]=-1; acceptorType[i]=-1;}
            }
            // Type 11 pairs only with an adjacent acceptor of charge +1 joined by bond type 3.
            if (donorType[i]==11 && don==accNb &&getBondType(acc,don)==3&&getParentCharge(acc)==1) acceptorType[i]=11; //onium protonation
        }
    }
    private boolean isNeutralHole(int a,int ti){
        if(getParentLPCount(a)==0 && getParentRCount(a)==0){			
            int be=getBondingECount(a,ti);
            if(isOpenShell(a,be)) return true;
        }
        return false;
    }
    private int getBondingECount(int a,int ti){
        // Twice the sum of E count, H count and bond types to neighbours with delocAble -1.
        // Example: no E, 2 H and one double bond give 0+4+4=8.
        int be=2*getParentECount(a);
        be+=2*getParentHCount(a);
        for( int i=0; i<cHtab[a].length ; i++){ 
            int nb=cHtab[a][i];	
            if(nb<atomCount && delocAble[nb]==-1) be+=2*getBond(a,nb).getType(); 
        }
        return be;
    }
    private int getValenceCount(int a,int ti){
        int ai=getDonAccIndex(a);
        // Atoms that are neither donor nor acceptor give -1.
        if(ai==-1) return -1;
        int RAD1Count=0;
        int RAD2Count=0;
        if(radicalExist) RAD1Count=tRCount[ti][ai];
        RAD2Count=implicitRCount[ti][ai];
        int lpc=tLPCount[ti][ai];
        int be=2*tECount[ti][a];
        be+=2*tHCount[ti][ai];
        for( int i=0; i<cHtab[a].length ; i++){ 
            int nb=cHtab[a][i]; 
            if(nb<atomCount && delocAble[nb]==-1) be+=2*getBond(a,nb).getType(); 
        }
        // Radicals add one electron each, lone pairs two.
        be+=RAD1Count+2*lpc+RAD2Count;		
        return be;
    }			
    /**
     * Thresholds: 8 electrons up to Ne, 12 when gn is above 5, otherwise 10. Example: a carbon
     * with 6 is open.
     */
    private boolean isOpenShell(int a,int ve){//if is open shell a donor multi electron count could be only sp3 C, other is sp2 or sp C
        if(protonC[a]<=10){		
            if(ve<8) return true;    
        }else if(gn[protonC[a]]>5){
            if(ve<12) return true;//extendet pair table
        }else if(gn[protonC[a]]<=5){
            if(ve<10) return true;    //extendet pair table
        }
        return false;
    }	
    /**
     * An atom off the path or carrying a radical passes, since its shell is not tested.
     */
    private boolean isRightShell(int ai,int ti){
        int a=getDonAccAtom(ai);
        if(!isPathAtom(a,ti)) return true;
		//if the electron shell cannot be tested for any reason, return true, do not set FALSE!!!		
        if(radicalExist && getParentRCount(a)>0) return true;
        int ve=getValenceCount(a,ti);  	
        if(protonC[a]<=10){//from C!!! to Ne
            // Up to Ne exactly 8 passes. Fewer passes only for carbon, and more than 8 fails.
            if(ve==8) return true;
            else if(ve<8){
                if(protonC[a]==6) return true;
                else return false;
            }
        }else if(gn[protonC[a]]>5){
            // Heavier atoms pass with an even count up to the group limit. Example: 12 passes when
            // gn is above 5, 11 fails.
            if(ve<=12 && !isOddNumber(ve)) return true;//extendet pair table
        }else if(gn[protonC[a]]<=5){
            if(ve<=10 && !isOddNumber(ve)) return true;    //extendet pair table
        }
        return false;
    }
	
    /**
     * When either atom is charged, only donor type 3 with acceptor type 3 or 5 is accepted. In
     * resonance mode every pair with a set donor type passes.
     */
    private boolean isPreferedBondChange(int td,int ta,int d,int a){//donType acType d a
        if(ActDonorType==-1) return false;
        if(!getResStructures){
            int chgd=getParentCharge(d);
            int chga=getParentCharge(a);
            if(!(chgd==0&&chga==0)){//if both atoms are not of 0 charge
                if(td!=3) return false;
                else if(ta!=3&&ta!=5) return false;				
            }			
        }		
        return true;
    }	

    private void storeSimpleADorAAorDD(int d, int a,int ti){
		/* create tautomer only once!!!*/
        int actT=tautomerCount;
        int ai=getDonAccIndex(a);
        int di=getDonAccIndex(d);
        tAtoms[actT][ai]=1; tAtoms[actT][di]=-1; //set the new tautomer and the old for tautomer
        boolean lpStored=false;
        boolean find=false;
		
        // setDonorType must run before setAcceptorType, which reads donorType and actMultiplicity
        // and may clear donor slots.
        setDonorType(d,actT);
        setAcceptorType(a,actT);

        TauCreated=false;
        ActAcceptorType=-1;  ActDonorType=-1;
		if(isAllowedCouple(d,a,actT)){
            for(int i=0;i<actMultiplicity && !isTauStop();i++){
                ActDonorType=donorType[i];    ActAcceptorType=acceptorType[i];
                latentTautomer=false;
                TauCreated=false;
                if(isPreferedBondChange(ActDonorType,ActAcceptorType,d,a)){
                    CopyPath(actT,ti);    
                    setTautomer(actT);
                    if(isTautomerRight(actT)){
                        setSimpleTauCounter(actT,d,a);
                        tauCouples[actT][0]=0;
                        tauCouples[actT][1]=0;
                    }
                }
                // The latent path is stored at most once per call, whether or not a tautomer was
                // made.
                if(!TauCreated&&!lpStored) { //in case of release or double bond
                    latentTautomer=true;  //if no prefered charge is made
                    storeLatentPath(d,a,actT);
                    lpStored=true;
                }            
                if(TauCreated){//if tautomer is created
                    find=true;
                    if(!lpStored){
                        latentTautomer=true;
                        storeLatentPath(d,a,actT);
                        lpStored=true;
                    }
                    // setSimpleTauCounter raised tautomerCount when it kept the structure, so actT
                    // moves to the next free slot and the donor and acceptor marks are set again
                    // there.
                    actT=tautomerCount; 
                    tAtoms[actT][ai]=1; tAtoms[actT][di]=-1; //set the new tautomer and the old for tautomer
                }
            }             
            // The slot that actT points at now was prepared but not kept, so it is reset.
            resetTa(actT); //if release do not go FURTHER!!!! only store LP!!			
        }else{
            resetTa(actT);      
            latentTautomer=true;   //this sets that the new object is a latent tautomer
            storeLatentPath(d,a,actT);					
        }
        setTauStop(tautomerCount);
        // The loop resets TauCreated for every slot, so find restores it if any slot produced a
        // tautomer.
        if(find) TauCreated=true;
    }
	
    private void CopyPath(int tnew, int texist){
        // An existing path in the target slot is kept, not overwritten.
        if(tPath[tnew]==null)  {
            final int L=tPath[texist].length;
            tPath[tnew]=new int[L];
            for(int i=0;i<L;i++){
                tPath[tnew][i]=tPath[texist][i];
            }
        }
    }
    private boolean isIsoSter(int d, int a){
        // The acceptor must carry 950<<2, which is 3800.
        if(polarGroups.groupProperty[d]==950 && polarGroups.groupProperty[a]==((950<<2))){
            return true;
        }
        return false;
    }
    private boolean isTheMajorForminMinorGroove(int d, int a){
        if(polarGroups.groupProperty[d]==950 && polarGroups.carboxy[a]==2150){
            return true;
        }
        return false;
    }
    private boolean isChgMigrated(int ai,int ti){
        // Applies only to tautomerType 1: a negative atom whose H count is unchanged.
        if(tautomerType==1 && !isHMigrated(ai,ti) && getParentCharge(ai)<0) return true;//charge migrated on -O
        return false;
    }
    private boolean isHMigrated(int ai,int ti){
        // A change against the initial H count means H moved.
        if(initHCount[ai]!=getResonantHCount(ai,ti)) return true;
        return false;
    }
    private void copyParentBasics(int tnew, int tExist, int xx[]){
        // These arrays are indexed by getDonAccIndex, not by atom number.
        final int size =dCount+aCount;
        tHCount[tnew]=new int[size];                      
        tExpHCount[tnew]=new int[size];
        tCharge[tnew]=new int[size];
        tLPCount[tnew]=new int[size]; 
        tRCount[tnew]=new int[size]; 
        implicitRCount[tnew]=new int[size]; 
        for(int i=0;i<size;i++) tHCount[tnew][i]=tHCount[tExist][i];
        for(int i=0;i<size;i++) tExpHCount[tnew][i]=tExpHCount[tExist][i];
        for(int i=0;i<size;i++) tCharge[tnew][i]=tCharge[tExist][i];
        for(int i=0;i<size;i++) {tLPCount[tnew][i]=tLPCount[tExist][i]; tRCount[tnew][i]=tRCount[tExist][i]; implicitRCount[tnew][i]=implicitRCount[tExist][i];}			
        int di=getDonAccIndex(xx[0]);
        int ai=getDonAccIndex(xx[1]);
        // The donor, acceptor and third path atom get charge 0, and the donor ends with H count 1
        // because of the later write.
        tCharge[tnew][di]=0; tHCount[tnew][di]=0;tCharge[tnew][ai]=0; tHCount[tnew][ai]=0;
        int aa=getDonAccIndex(xx[2]); tCharge[tnew][aa]=0; tHCount[tnew][di]=1;
        tCtab[tnew]=new int[atomCount][];
        tBtab[tnew]=new int[atomCount][];
        for( int i=0; i<atomCount; i++){
            if(tCtab[tExist][i]!=null){				
                int w=tCtab[tExist][i].length;
                tCtab[tnew][i]=new int[w];
                for(int j=0;j<w;j++) tCtab[tnew][i][j]=tCtab[tExist][i][j];
            }
            if(tBtab[tExist][i]!=null){
                int w=tBtab[tExist][i].length;
                tBtab[tnew][i]=new int[w];
                for(int j=0;j<w;j++) tBtab[tnew][i][j]=tBtab[tExist][i][j];
            }
        }
    }
	
    private void setSimpleTauCounter(int ti,int d,int a){
        setBaseHCount(ti);
        // chargeFlag is overridden only for the charge calculation and restored at the end, so
        // later couples see the original value.
        boolean s=chargeFlag;
        chargeFlag=isChgMigrated(d,ti); //this is a simple migration... resonance structures work in function
        setBaseTauCharge(ti);
        setTauLPCount(ti);
        if(getResStructures && getMajorRestructures && !falseTautomer) {	
            isLowEnergyLewisStructure(ti);
        }
        if(!getResStructures && protectRadicalCount) isRadicalCountChanged(ti);
        // If the aromatic atom count drops, the tautomer is rejected. The exception is a double
        // bond created inside the aromatic path together with the group pair accepted by
        // isTheMajorForminMinorGroove.
        if(!falseTautomer && !getResStructures && protectAromacity&&!isIsoSter(d,a)&&!upari[a]&&!oneCR4Allowed){
            int ac=getAromaticAtomCount(ti);
            if(araCount>ac){
                if(isDBAraBridgeCreated(ti,d,a)) {
                    if(isTheMajorForminMinorGroove(d,a)) falseTautomer=false;
                    else falseTautomer=true;
                }
                else falseTautomer=true;
            }
        }
        if(!falseTautomer && !getResStructures && excludeAntiAromaticity ) isAntiAromatic(ti);    	

        // The count grows only for a structure that passed every test and is not already stored.
        if(!falseTautomer&&!isTauExistYet(ti)) {tautomerCount++;TauCreated=true;}
        chargeFlag=s;
    }

    private boolean isDBAraBridgeCreated(int tchild,int d, int a){//DB is part of a ring
        int a1=0; int a2=0;
        // Only tautomerType 1 is checked. Consecutive aromatic path atoms that now share a double
        // bond, where the input bond was not type 4, count as a bridge.
        if(tautomerType==1){
            for( int i=0;i<tPath[tchild].length-1;i++){
                a1=tPath[tchild][i];
                a2=tPath[tchild][i+1];
                if(isArA(a1)&&isArA(a2)&& getInputBondType(a1,a2)!=4 && getResonantBondType(a1,a2,tchild)==2) return true;
            }
        }
        return false;
    }

    private void isLowEnergyLewisStructure(int ti){
        final int size =dCount+aCount;
        int i=0;
        // A rise in radical count rejects the structure, but a fall in charge or radical count
        // then accepts it at once.
        if(isRadicalCountIncreased(ti)) falseTautomer=true;  //only for radical + tautomer generation    	
        if(isChgCountDecreased(ti)) return;   //if electronegative atoms are all discharged, it is acceptable		
        if(isRadCountDecreased(ti)) return;
        if(!getResStructures && isAromationBreaked(ti)) falseTautomer=true;//if alternating aromation is broken function returns with TRUE >No tautomer is created!!!		
        if(isMultiChargeFormed(ti)) falseTautomer=true; 
        if(isRingKetenFormed(ti)) falseTautomer=true;
        // Per-atom checks stop at the first failure.
        for(;i<size && !falseTautomer;i++){
            if(!(isRightShell(i,ti) || isNO2Form(i,ti))) falseTautomer=true;
            if(isChargeRepulsionCouple(i,ti)) falseTautomer=true; 
            if(isCarbonChegedBond(i,ti)) falseTautomer=true; 		
            if(tautomerType!=2&&isAllowedChargeFormation(i,ti))	falseTautomer=true;		
        }
    }
}
