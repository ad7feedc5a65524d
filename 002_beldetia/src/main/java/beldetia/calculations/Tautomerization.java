package beldetia.calculations;
import beldetia.calculations.pka.Ionizer;
import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.DearomatizePlus;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Class for generating tautomeric forms of a molecule.
 */

public final class Tautomerization {
	
	// calculation time limit in seconds
	private double timeLimit = Double.NaN;
	// time elapsed in seconds
	private double elapsedTime;

	// aromatize the result molecule when no tautomer island is found
	boolean aromatizalj = true;

	// input and output molecules
	private Molecule inputMol;
	private Molecule actMol;
	private Molecule resultCanonicMol;

	

	/**
	 *  SGroup property names and tags
	 */
	public static final String    SGROUP_PROPERTY_NAME      =  "BEC"         ; 	

	public static final String    NORMAL_CANONICAL_SGROUP_PROPERTY_NAME           =  "TNC"         ;
	public static final String    NORM_CANON_H_TO_MOVE_SG_PROP_NAME               =  "TNC_H_TO_MOVE"  ;
	public static final String    NORM_CANON_IMP_H_COUNT_SG_PROP_NAME             =  "TNC_IMP_H_COUNT"   ;
	public static final String    ELECTRON_SEPARATOR        =  "e"           ; 
	public static final String    DEUTERIUM_SEPARATOR       =  "D"           ; 
	public static final String    TRICIUM_SEPARATOR         =  "T"           ; 
	private MProgressMonitor progressMonitor = null;
	
	Molecule                mol                      ; //reference for molecule
	Molecule                oMol                     ; //obtained molecule
	
	Molecule neutraloMol;//neutralized input molecule
	Molecule                fMol                     ; //functionalized molecule
	Molecule                parentM                  ; //parent molecule of a tautomer
	Molecule                childM                   ; //child molecule of a tautomer
	
	MolAtom[] atomArray;
	MolAtom[]               oAtoms                   ;
	int[]                   atomIndexMap            ;
	Interaction            HBDA                    ; //H bond-donor-acceptor table	
	private Charge	charge;//calculates atomic charges
	private PolarGroups polarGroups;
//	for critical errors
	private boolean criticalError;
	// ionization and priority calculator + function container
	private RingAnalyzer           rings                     ;
	private Ionizer                ionizer                   ;

	// other needed methods
	LonePairCounter        LPc                      ;
	DearomatizePlus        DP                       ;


	CanonicTautomer  		canT;
	CanonicTautomer         canonicTautomer         ;
	CanonicResonant         canonicResonant;

	int[][]                cHtab                    ;
	int[][]                ocHtab                   ;
	
	// transition markers
	int[]                   Acceptors                ;
	int[]                   Donors                   ;
	int[]                   DonAcc                   ;
	int                     dCount                   ; //donor count
	int                     aCount                   ;
	private int[][] 	tAtoms;//indices of atoms partaking in all tautomerization processes
	int[][] tPath;
	private int[][] latentPath;
	int                     atomCount                 ; 
	int[]					sumTautomer;   //all tautomer count
	  int tautomerCount;  
	  int latentTauCount;   

	  int sphereSize;  


//	information for delocalized systems
	
	
	int[][]                 di                       ;
	int[]                   delocAble                ;                 
	// name of a specific substructure-island
	int[]                   sAtom                ;
	int[]                   chgIsland                ;
	int[]                   chgIsIndx                ;
	int[]                   tauIsIndx                ;
	int[]                   aAtom                ;
	

	// tautomer tables
	int[][]                 tCharge                  ;
	int[][]                 tHCount                  ;
	int[][]                 tExpHCount                  ;
	int[][]                 tECount                  ;
	int[][]                 tLPCount                 ;
	int[][]                 tRCount                 ;
	int[][]                implicitRCount          ;     
	int[][]                 initBonds                ;
	String[]                tSmiles                  ;
	int[]                   tExist                   ;
	int[][]                   tEx_Exist         ;     
	int[]                   tExSym                   ;
	int              fsize                    ;
	  int[]              initCharge               ;
	  int[]              initHCount               ;
	  int[]              hydrogenType              ;
	  int[]              initECount               ;
	  int[]              initLPCount              ;  
	  int[]              initRCount               ;
	  //neighbour atomcount
	  int[]              gn                 ;
	    int[] nbCount;
	  //for electronegativity based corrections
	  int[]              protonC                  ;                 

//////////////
//Mass Table
/////////////
	
	  double[]              mass                  ;
  
// n1 : definition for the configuration of the actual acceptor atom   
	  int[] donorType,acceptorType,notSpontanDonor,biasedDonor,notSpontanAcceptor;

  //donor, itselfHybrid, acceptor, bondType(conjug, single,doulbe etc)

  int [][][] tCtab, tBtab;
  
  //matrix size
  int                     aSize               ;	                 

  //number of different atompairs
  int actMultiplicity;
	  
	  double pH = Double.NaN; 
  //another variables
  double                   calcStatus                ; 
  //more limits, important states variables
  final int EMPTY=-100,UNKNOWN=-1,KNOWN=1;
  final int DELOCABLE=1,DONOR=-1,ACCEPTOR=1,NOTEXIST=-1,SIMPLETAUTOMER=1,COMBINEDTAUTOMER=2,LATENTTAUTOMER=3,XXXH=100000,HT=10; 
  int Tmax = 5000;   
  boolean                tauStop,                 
          latentTauStop,                 
          baseTautomer,         
          latentTautomer,                
          latentTCreation,                 
          restrict,                 
          pathCheck,                 
          OpenChine,                 
          pathCheckAliAcc,                 
          chargeFlag,                 
          falseTautomer,                 
          commonParentAtom,                 
          DDorAACouple,                 
          allowPosResonance, radicalExist,
          TauCreated,          itStep,    
          methylDonor,postFilterStep,resChgCalc;
//  for analytical output
  int   ActDonorType, ActAcceptorType; 

  
  final int            RADICAL        =        1  ;//total 1 
  final int            BOND        =        2  ;
  final int            LP        =        3  ;
  final int            HOLE        =        4  ;
  final int            HOLELP        =        5  ;
  final int            RADLP        =        6  ;
  final int            RADRAD        =        7  ; 
  final int            RADJUMP        =        8  ;
  final int            LP_RADJUMP        =        9  ;
  final int            LP_COORDINATIVE        =        10  ;
  final int            LP_DATIVE        =        11  ;
    final int           MAXMULTIPLICITY  =        6  ;
  
  boolean chargeResonance             = true  ; 
  boolean allowSymmetryFiltering      = true ; 
   
  boolean   getResStructures        = false  ;  
  boolean   getMajorRestructures    =        true  ;
  boolean   storeAtomIndex    =        false  ;  
  boolean   dominantTautomerization    =        false  ;

  int fixBondType, crossAtom,mainPath,parentT1,parentT2;
  int tautomerType;
  

  
  
 
  int tCount;
  int degCount = 0;   
  
  int[] IslandIndex;       
  //full Molecule parameters    
  
  boolean CanonicalParentConserved = true;
	boolean canTaur, canReso;
	double[] tauRatio;
	int[][] tauND;
	double[] tauDist;
    boolean keepExpH;
 int[]			 tauDistOrder;
 
 boolean majorTautomericFormAvailable;
 boolean pHTauDistAvailable;
 
 boolean dominantTauDistCalc = false;


 double tauMinValue = 1e-5;
 double pHLower = 0.0;
 double pHUpper = 14.0;
 double pHStepSize = 1.0;
 double pHPoints[] = null;
 
 int pHStepCount;
 double[][][] pHTauDistVal;
 Molecule[][] pHTauDistMol;
 int[][] pHTauDistInfo;
 int shortTauIndex[];
 	int sumMspCount,sumTauRatioCount,domTauCount;
 		boolean molSymmetry;
 // tautomer path length criteria passed to the canonical tautomer calculation
 boolean applyPathLengthCriteria = true;
 int pL = 4;  
 
  final double mpKaTol = 17.0;
  int chgCount;    
  boolean 
    protectExpH=true,
    protectAromacity=true,
    oneCR4Allowed = false,
    protectCharge = false,
    excludeAntiAromaticity=true,
    protectRadicalCount = true,impHFlag = true;
  int AraOx,actRInd;
  
  
  
  
       

  // for tautomer marker
  boolean tauError,structError;
  int scIndx[];
  double tauScore[];
  int tauProp[];// 0: unsupported, 1:simple 2: latent


  boolean canonicParentProtected = true;
  boolean canonicType = false;

  
   int                 sMax                   = 200                  ; 
  int                 combMax                   = 200                  ; 
  int                 latMax                   = 200                  ; 
  boolean sTStop,cTStop,lTStop;
  int nGPACount,nGenProtAra[];
  
  //named Ara atoms
  int exclAra;
  // complete ring atom info
int araCount,exAra[],oddAra[];

// named ali atoms
int exclAli,exAli[];


  
  int heteroD[],heteroA[];  
  boolean forcedA[];  
  int araIsland[];
  int protectedDB[]; 
     int parityOfAtom[]; 
     int [] enhanceOfAtom;  
     int [] wux ;
     // fix bond type of possible wuxian sgroup
    int [] wuxType;  
    final int TetraWavy = 1,UnspecEZ=2,CorT =3,CrossX = 4;
    boolean tSearch;
    boolean insulatorAtom;
    int tauCoupleType;
       final int SIMPLE = 1, COMB = 2, LATENT = 3;
       public final int MINORNORMAL=11,PHOTONORMAL=12,UNSUPPORTED=20,STABILIZED=30,MAJORESTER = 40;
       public final int SEMI_STABILIZED=35;
       public final int MINOR_SEMI_STABILIZED=38;
       public final int MINORDIPOL=100;
    int islandCount;
    boolean protectCisTransinfo = false;
    boolean excludeChiralCenters = false;
  boolean genericCalc;
  boolean nGeneric = false;
  boolean stdCalc;
  boolean excludeStrictChiralCenters = false;
  int lAra[];
/**
 * Per-atom index array of the last result. For several fragments it is the concatenation built by
 * setMultiCatIndex.
 */
int CAtIndx[],indxShift[];
int[] newOldIndexMap;
int [] oldNewIndexMap;
  int [] aA;
  int tauCouples[][];
  
  int  initExpHCount[];
  
  int actUsedTau[];
  int actAraCount;
boolean ketenAllowed = true;
boolean protectStableGroups = false;
boolean pKaTauDistrCalc = false;
boolean protectEsterGroups = true;
boolean protectAmideGroups = false;
boolean protectSulfuracidGroups = false;

boolean protectCOOH = false;
boolean protectAraDiaza = false;
boolean protectGlyoxim = false;
boolean protectNitroso= false;
boolean protectedCarbon= false;
boolean stdCanonic = false;
boolean resonanceRecomended,oMolNeutralized , noResonant,molAbsStereo;
int expHCount;

boolean partialNeutralization = false;
boolean showWigglyBond = true;


boolean protectKekuleForm = false;

int tRingCount;
int tRIndex;
int actAtomIndx;
int actInertAraX;
int actKetoRoot;
int actkeyatom;
int actBType;
int actDon;
int actAcc;
int actCDonor;
int actFalseCarbonAcceptor;
int actFalseHeteroAcceptor;
int actIndex;
int actForcedA;
int actOverLapIslanIndex;
int actExclAraCount;
int actCommonNb;
int actAraAcc;
int actAnyCount;
int actDBAtom;
int actJC;
int actUndeloc;
int actNb;
int actara1;
int actara2;
int actjcindx;
double actpH;
Ionizer actio;
MolAtom actMolAtom;
int[][] ringTauInfo;
int[][] ringTauCounter;
int[] rsize;
boolean[] upari;
boolean[] su_up;
boolean ringTauStep = false;
int actRingLpAtom;
int actRing;
int actTindex;
private int[] aza;
int[] spl;
boolean ratTau = false;
boolean[] osetting;
int opL;
boolean allTau = true;
private boolean isProtein = false;
private boolean canResCanTaur = false;
Molecule actLatent;
int actLti;
boolean latentAtomCheck = false;
int actLatentAtom;
boolean latentAtomBlocked;
boolean exAD;
int[] exADCouples;
int[] vv;
int[] vvv;
boolean resonantMsFilltering;
int[] TdegCount;
boolean oddDist;
int actCCount;
boolean ChangeYlide = false;
int kIncType;
int araCpCount;
int araXCount;
int araTXCount;
int araExoDbCount;
int araCrCount;
int araExoSgCount;
int araJCCount;
boolean[] araID;
int isoStericIndex;
boolean majorTauSearching = false;
int actPIndex;
int actCIndex;
boolean DSMA = false;
int loopCount;
boolean saltFlag;
boolean criticPathAtom;
boolean blockerDonNb;
boolean ali_tc = true;
boolean ara_tc = true;
boolean newTauComb;
boolean hjumpTau = true;
boolean jumpTauFlag;
boolean limitedTauState = false;
int[][] rTauParam;
int[] rcc;
int[] actIndxShift;
int actExpHIndx;
int actInitAcount;
int actaddedHc;
boolean reactionPath;
boolean RxnMol = true;

public  void setTimeLimit(double t){
timeLimit = t;
}
public double getTimeLimit(){
return timeLimit;
}


public  void setProtectKekuleForm(boolean pkf){
protectKekuleForm = pkf;
}

 /**
  * Returns null after a critical error, so callers must check before indexing.
  */
 public int[] getNewOldIndexMap(){
if(getCriticalErrorFlag()){
return null;	
}
 return newOldIndexMap;
  }
 
 public int[] getOldNewIndexMap(){
 if(getCriticalErrorFlag()){
 return null;	
 }
 	return oldNewIndexMap;
  }
 

/**
 * Joins the per-fragment index arrays into one CAtIndx, adding to each entry the atom count of all
 * earlier fragments. For example, with x = {3, 4}, yy[0] = {0,1,2} and yy[1] = {0,1,2,3}, the
 * result is {0,1,2,3,4,5,6}. fac must equal the summed row lengths, and yy and x need at least fgc
 * rows.
 */
private void setMultiCatIndex(int[][] yy,  int fgc , int fac, int []x){
		CAtIndx = new int[fac]; 
	   	int s=0;
	   	int k = 0;

	   	//for multifragments
			for(int i = 0; i < fgc; i++) {
	   			for(int j = 0; j < yy[i].length; j++) {
	   				CAtIndx[k] = yy[i][j]+s;
	   				k++;
	   			}
	   			// x[i] is the atom count of the fused result of fragment i, so the offset follows
	   			// the order in which fragments were fused.
	   			s+=x[i];
	   		}
	    
}
boolean ringChainTau = false;
public Molecule createGenericTautomer() {
	
Molecule m = mol.cloneMoleculeWithDocument();
Molecule res =new Molecule();

// Proteins are returned as an unchanged clone, and no index map is built for them.
if(isProtein){
	return m;
}

	//multifragments
		int y = mol.getFragCount(1);
		boolean overAllError = false;

		Molecule r =null;
		
		if ( y > 1) {
		// initialization of frag dimension
   		int yy[][]= new int[y][];
   		
   		int x[]= new int[y];
   		int fac = 0;
	
   		//for multifragments
   		MoleculeGraph[] frags = mol.findFrags(Molecule.class, 1);
   		MoleculeGraph frag = frags[0];
  
   		for(int i = 0; i < frags.length; i++) {
   			frag = frags[i]; 		
   			m = (Molecule)frag;
   			
   			
   			 r = createGenericTautomerMain(m);
   			// One failing fragment does not stop the loop. Its index map is reinitialised for its
   			// atom count, and the error is reported once, after all fragments are fused.
   			if(criticalError) {
	    		initCatIndex(r.getAtomCount());	
	    		overAllError = true;
	    		}
   			res.fuse(r);
   			x[i] = r.getAtomCount();
   			fac += CAtIndx.length;
   			yy[i] = new int[CAtIndx.length] ;   	
	   	
   			// yy[i] keeps the array object CAtIndx points to now. A later fragment must assign a
   			// new array to CAtIndx rather than write into this one, or earlier rows would change.
   			yy[i] = CAtIndx;
   		
   		}
 
   		setMultiCatIndex(yy,  y ,fac, x);

		setCriticalErrorFlag(overAllError);
   		return res;
   		
   		}else {
   			 // A single fragment skips the offset step and keeps the CAtIndx set by the main
   			 // calculation.
   			 r = createGenericTautomerMain(m);
   			 	return r;
   			}
		
}

private  Molecule createGenericTautomerMain(Molecule mm){

        // These five protection flags are overridden for the generic calculation and written back
        // before the final return, so the caller's settings survive a completed run.
        boolean pEster = protectEsterGroups;
        boolean pCisTrans = protectCisTransinfo;
        boolean pAromacity = protectAromacity;
     boolean pAntiAra = excludeAntiAromaticity;
        boolean pSChiralCent = excludeStrictChiralCenters;
    if (!nGeneric) {
        protectEsterGroups = false;
        protectCisTransinfo = false;
        protectAromacity = false;
        excludeAntiAromaticity = false;
        excludeStrictChiralCenters=false;
        
    } else{
    		protectAromacity = true;
    		excludeAntiAromaticity = true;
            	protectCisTransinfo = false;
        	protectEsterGroups = true;
		excludeStrictChiralCenters = true;
    }
   
	genericCalc = true;

	    setMolecule(mm);
  	initCalc();


 
    if (criticalError){
    return mm;
  	}
    if(limitedTauState){
    	return mm;
    }

    
    
    setTauIslands();

  
    // With no tautomer island, the input structure is restored, hydrogens are made implicit again
    // and, when aromatizalj is set, the result is aromatized.
    if (islandCount != 0) {
      createDataSgroups();
    } else {
      chgBack(); 
      //no tautomer found   
      // retaining input molecule
      setExplicitHydrogens(oMol,-1);
      if (aromatizalj)
    oMol.aromatize(2);


    }
    	genericCalc = false;
        protectEsterGroups = pEster;
        protectCisTransinfo = pCisTrans;
        protectAromacity = pAromacity;
        excludeAntiAromaticity = pAntiAra;
        excludeStrictChiralCenters = pSChiralCent;
  	return oMol;
     
  }
public void setPartialNeutralization(boolean pn){
	partialNeutralization = pn;
}

public void setTauMinValue(double tm){
	tauMinValue = tm;
}
private void dearomatize(Molecule m, Molecule k){
	// The Kekule pattern is taken from k before dearomatizing, and only when k is given and
	// protectKekuleForm is set.
	if(k!=null && protectKekuleForm){
		//kekulized m will be compared with k
		setKekuleBondPattern(m, k);    	
	}
	// A failed dearomatization counts as a critical error only when the molecule has no contracted
	// S-group.
	boolean hascg = m.hasContractedSgroup();
	boolean tt = m.dearomatize();
	if(!tt && !hascg){
		//system error
		criticalError = true;
	}

}
/**
 * Charge flags of a fragment.
 * f[0] : count of atoms with charge -1
 * f[1] : count of atoms with charge above +1 and no implicit H
 * f[2] : count of atoms with charge above +1 and implicit H
 * @param m the fragment
 * @return flag container
 */
private int[]  setFragChgFlag(Molecule m){
int[] f = new int[3];
int n = 0;
int ph = 0;
int p = 0;	
int ac = m.getAtomCount();
int chg = 0;
   for(int i = 0; i < ac; i++)
   {
	  chg = m.getAtom(i).getCharge();
	 
	   // Charge +1, and charges below -1, are not counted in any slot.
	   if(chg == -1)
		   n++;
	   else  if(chg>1){	  
	  if(m.getAtom(i).getImplicitHcount()!=0){
	  		ph++;
	  	}else{
	  		p++;
	  	} 
	   }
   }
   f[0] = n;
   f[1] = p;
   f[2] = ph;
   
	return f;


}

public Molecule createCanonicTautomer() {
	
	Molecule m = mol.cloneMoleculeWithDocument();	
	
	Molecule res =new Molecule();

	if(isProtein){
		return m;
	}
	
	//multifragments
		int y = m.getFragCount(2);
		int[][] fragChg = new int[y][3];
		boolean overAllError = false;

		Molecule r =null;
		
		if ( y > 1) {
		// initialization of frag dimension
   		int yy[][]= new int[y][];
   		
   		int x[]= new int[y];
   		int fac = 0;
	
   		
   		//for multifragments
   		MoleculeGraph[] frags = m.findFrags(Molecule.class, 0);
   		MoleculeGraph frag = frags[0];
   		// charge flags of each fragment
   		for(int i = 0; i < frags.length; i++) {	 
	   	fragChg[i] = setFragChgFlag((Molecule)frags[i]);
	  
   		}
   		for(int i = 0; i < frags.length; i++) {
   			frag = frags[i]; 		
   			m = (Molecule)frag;
   			
   			
   			 r = generateCanonicTautomer(m);
   			
   			if(tauError){
	    		initCatIndex(r.getAtomCount());	
	    		overAllError = true;
	    		}
   			// A fragment that yields no result is fused unchanged, and its own atom count is used
   			// as the index offset.
   			if(r==null){   		
   				 res.fuse(frags[i]);
   			x[i] = frags[i].getAtomCount();
   			} else{
	   			res.fuse(r);
	   			x[i] = r.getAtomCount();
	   		}
	   		fac+= CAtIndx.length;
   			yy[i] = new int[CAtIndx.length] ;   	
   			yy[i] = CAtIndx;
   		
   		}
 
   		setMultiCatIndex(yy,  y,fac, x);
  	// If no fragment reported a tautomer error, the critical error flag left by the last
  	// calculation decides the overall flag.
  	if(!overAllError){
	overAllError = getCriticalErrorFlag();
	
		}
			setCriticalErrorFlag(overAllError);
			return res;
   		
   		}else {
   			 r = generateCanonicTautomer(m);
   			 	return r;
   			}

}

private Molecule generateCanonicTautomer(Molecule mm){
    canTaur = true;
    setRatTauConditions(true);
	setTargetMol(mm);
	long start = System.currentTimeMillis();
		// A NaN time limit means no limit, and the calculation then runs in the calling thread.
		if (!Double.isNaN(getTimeLimit())) {
			start = System.currentTimeMillis();
			// The cast truncates the limit to whole seconds before it is turned into milliseconds.
			// For example, a limit of 2.7 gives an endTime 2000 ms ahead.
			long endTime = System.currentTimeMillis() + 1000L * (long) timeLimit;
			TimeLimitedTask t = new TimeLimitedTask(this);
			// The worker thread is not stopped when the limit is reached. The result read below is
			// whatever resultCanonicMol holds at that moment.
			t.start();

			// busy wait until the calculation ends or the time limit is reached
			while (System.currentTimeMillis() < endTime && t.isAlive()) {
			}
			double calct = (double) 0.001*(System.currentTimeMillis() - start);
		// A run is flagged as a tautomer error once the measured time reaches the limit, whether
		// or not the worker has finished.
		if( calct >= timeLimit){
			tauError = true;
		}

		} else {
			calculateCanonicTau();
		}
	// The elapsed time is measured in seconds from the first timestamp, for both the limited and
	// the unlimited path.
	setElapsedTime((double) 0.001 * (System.currentTimeMillis() - start));
	return getResultCanonicMol();
	
	}

private void setElapsedTime(double e){
	elapsedTime = e;
}

private double getElapsedTime(){
	return elapsedTime;
}
private void calculateCanonicTau(){

	// The result first points at the input. If the worker is still running when the time limit is
	// read, this is what the caller receives.
	resultCanonicMol =  actMol;
	tauError = false;
	canonicTautomer = new CanonicTautomer();
	if( isStandardization()){		
		canonicTautomer.stdCalc = true;
	}
	// With the parent protected, the canonical calculation works on a clone, so the caller's
	// molecule is left unchanged.
	if (canonicParentProtected) {
		canonicTautomer.setMolecule(actMol.cloneMoleculeWithDocument());
	}
	else {
		canonicTautomer.setMolecule(actMol);
	}
	canonicTautomer.setCanonicType(canonicType);
	canonicTautomer.setTautomerPathLengthCriteria(pL);
	// In ratTau mode, wiggly bonds follow the diastereomer-mixture setting instead of
	// showWigglyBond.
	if(ratTau){
		if(DSMA){
		canonicTautomer.setWigglyBondVisibility(true);
		}else{
		canonicTautomer.setWigglyBondVisibility(false);
		}
	}else{
		canonicTautomer.setWigglyBondVisibility(showWigglyBond);
	}
	
	canonicTautomer.protectAmideGoups(protectAmideGroups);
	canonicTautomer.protectAraDiaza(protectAraDiaza);
	canonicTautomer.protectSulfurAcidGroups(protectSulfuracidGroups);
 	canonicTautomer.protectCOOHGroups(protectCOOH);
    	canonicTautomer.protectGlyoximGroups(protectGlyoxim);
    	canonicTautomer.protectNitrosoGroups(protectNitroso);
	canonicTautomer.setRatTauFlag(ratTau);
	// Standard canonicalization always forbids ketene formation, whatever ketenAllowed holds.
	if( stdCanonic){
		canonicTautomer.setKetenFormationAllowed(false);
	} else{
		canonicTautomer.setKetenFormationAllowed(ketenAllowed);	
	}
	
	canonicTautomer.setStdCanonicFlag(stdCanonic);	
	canonicTautomer.setDiaStereoIsomerMixtureAllowed(DSMA);
	canonicTautomer.setParentOfCanonicalStructureConserved(canonicParentProtected);
	canonicTautomer.setPartialNeutralization(partialNeutralization);
	canonicTautomer.protectAromaticAtomCount(protectAromacity);
	canonicTautomer.protectAntiAromaticAtomCount(excludeAntiAromaticity);
	canonicTautomer.excludeChargedAtoms(protectCharge);
	canonicTautomer.protectCT(protectCisTransinfo);
	canonicTautomer.excludeStrictChiralCenter(excludeStrictChiralCenters);
	canonicTautomer.excludeChiralCenter(excludeChiralCenters);
	
	canonicTautomer.calcCanonicalTautomer();
	
	tauError = canonicTautomer.getCriticalErrorFlag();
    // The ratTau conditions set at the start of generateCanonicTautomer are switched off again
    // here, after the calculation.
    setRatTauConditions(false);
	
	Molecule m = canonicTautomer.getCanonicalTautomer();
// The index maps come from the canonical structure of this run. For several fragments they hold
// the last fragment's maps only.
newOldIndexMap = canonicTautomer.canonicStruc.getNewOldIndexMap();
oldNewIndexMap = canonicTautomer.canonicStruc.getOldNewIndexMap();

	setResultCanonicMol(m);
	// CAtIndx is replaced with a new array object, not filled in place. The multi-fragment callers
	// rely on this when they keep earlier arrays.
	CAtIndx = canonicTautomer.getcatIndx();
}

private void setResultCanonicMol(Molecule m){
	resultCanonicMol = m;
}
private Molecule getResultCanonicMol(){
	return resultCanonicMol;
}

private void setTargetMol(Molecule m){
	actMol = m;
}
private  Molecule getTargetMol(){
	return actMol;
}
static class TimeLimitedTask extends Thread {
	
	Tautomerization ct;

	TimeLimitedTask(Tautomerization ct){
	this.ct = ct;
	}

	private void runCalc(){
		ct.calculateCanonicTau();
	}

	@Override
	public void run() {
	runCalc();
	// The interrupt must come before join. A thread joining itself waits for its own end, and the
	// pending interrupt makes join throw at once, so run can return.
	interrupt();
	try {
	join();
	}
	catch(InterruptedException ex) {}
	}
	}

private Molecule createCanonicResonant() {
	
canonicResonant = new CanonicResonant();

// With the parent protected, the resonance calculation works on a clone of mol.
if (canonicParentProtected) {
	canonicResonant.setMolecule(mol.cloneMoleculeWithDocument());
}
else {
	canonicResonant.setMolecule(mol);
}
canonicResonant.setParentOfCanonicalStructureConserved(canonicParentProtected);
canonicResonant.calcCanonicalResonant();
tauError = canonicResonant.getCriticalErrorFlag();
return canonicResonant.getCanonicResonant();

}

/**
 * Normal canonical mode needs both the ratTau and canTaur flags, and holds only when no dominant,
 * all-tautomer, generic or standardization calculation is requested.
 */
private boolean isNormalCanonic() {
    if(ratTau && canTaur){
		if(dominantTautomerization || allTau || genericCalc || stdCalc){
		return false;
		}else{
	      	return true;
	   	}
	}
    return false;
}






}
