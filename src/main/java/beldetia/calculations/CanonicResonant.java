/*
 * Picks one preferred charge-distribution (resonance) form of a molecule and hands it back in
 * place of the input or as a separate copy. setMolecule keeps the caller's molecule and a working
 * clone; calcCanonicalResonant rejects neutral, salt and some cation inputs, configures a
 * Tautomerization generator in resonance mode and builds the candidate structures. Each candidate
 * is then scored atom by atom (charge, radicals, electronegativity, polarizability, aromatic
 * atoms, functional groups, open valences, coordination), the best is picked by a fixed criteria
 * order and kept only if it beats the input's baseline. The per-atom scoring shares many "act"
 * fields that helper predicates both set and read, so the call order inside setRS and setFGScore
 * matters.
 */
package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

public class CanonicResonant {

	/**
	 * Working molecule: a clone of the input from setMolecule, replaced in calcCanonicalResonant
	 * by the accepted structure.
	 */
	Molecule mol;
	/**
	 * The caller's own molecule instance; getCanonicResonant may empty and refill it.
	 */
	Molecule molCopy;
	/**
	 * Clone of the accepted structure; stays null when no candidate was accepted or the
	 * calculation returned early.
	 */
	Molecule canRes;
	/**
	 * Structure currently being scored in setRS; isAnilNAvailable reads its hydrogens and charges.
	 */
	Molecule actMol;

	/**
	 * Generator configured in initCalc; it produces the candidate structures, and the input
	 * structure sits at index tCount - 1.
	 */
	Tautomerization canonicStruc;
	LonePairCounter LPc;
	/**
	 * Recreated in initCalc and re-pointed to each candidate in setRS. Its neighbour table cHtab,
	 * ring tables and polar-group data back every ring and neighbour helper below.
	 */
	Charge charge;
	
	/**
	 * Heavy-atom count (all atoms minus explicit hydrogens). Every neighbour loop treats indices
	 * at or above it as hydrogens.
	 */
	int atomCount;
	
	/**
	 * Best accepted scores. bChargeScore is seeded with the input's charge total by getInitCharge;
	 * the rest are seeded in calcCanonicalResonant, with upperB for criteria that should shrink
	 * and 0 for those that should grow.
	 */
	int bAromScore;
	int bChargeScore;
	int bRadicalScore;
	int bValenceScore;
	double bFGScore;
	double bPaulingNScore;
	double bPaulingPScore;
	double bPolarNScore;
	double bPolarPScore;
	double bCoordinativeScore;

	/**
	 * Scores of the best candidate found by getOptimalIndex; isDarwinistic compares them with the
	 * b* values.
	 */
	int actAromScore;
	int actChargeScore;
	int actRadicalScore;
	int actValenceScore;
	int actRadCount;
	double actFGScore;	
	/**
	 * Per-atom state written by setRS before setFGScore runs for the same atom: actRadCount, and
	 * act_nitronate, which isYlideType sets.
	 */
	double	actPaulingNScore;
	double	actPaulingPScore;
	double	actPolarNScore;
	double	actPolarPScore;
	double actCoordinativeScore;

	boolean act_nitronate;
	
	//resonant score arrays
	double[] PaulingNScore;
	double[] PaulingPScore;
	double[] polarNScore;
	double[] polarPScore;
	int[] chargeScore;
	int[] radicalScore;
	int[] valenceScore;
	double[] fgScore;
	int[] aromScore;
	double[] CoordinativeScore;
	/**
	 * Indices of +1 aromatic two-bonded oxygens in the input, collected by isCationSaltResidum. It
	 * is null when none were found.
	 */
	int[] araOcat;
	
	/**
	 * Start value for minimised scores, so that any real candidate score is lower.
	 */
	final int upperB = 10000000;
	
	/**
	 * Codes stored in minorForm: -1 when no minor flag was set, 10 for a full minor form, and the
	 * two PHMINOR codes from setMinorFormFlag.
	 */
	final int UNKNOWN = -1;
	final int FULLMINOR = 10;
	final int PROMOTED_PHMINOR = 102;
	final int PHMINOR = 101;
	
	/**
	 * Set when the generator or a scoring step fails; callers read it through
	 * getCriticalErrorFlag.
	 */
	boolean rError;
	int tCount;		//count of tautomer structures
	int actCHG;
	int actARA;
	/**
	 * Written by isExocyclic, which isExoRing and isChargedExoRing call. Callers read it right
	 * after those calls.
	 */
	int actExoAtom; //index of exo-/endocycles atoms
	boolean CanonicalParentConserved = true;
  	/**
  	 * Index of the accepted candidate. It is -1 when the accepted candidate is the input structure
  	 * itself, which getCanonicResonant and isThesame treat as "no change".
  	 */
  	int bTauIndx;
  	
  	/**
  	 * Options copied into the generator by initCalc. They take effect only when set before
  	 * calcCanonicalResonant.
  	 */
  	boolean showWigglyBond = true;
   	boolean protectAmideGroups = false;
  	boolean protectSulfuracidGroups = false;
  	boolean protectCOOH = false;
  	boolean protectGlyoxim = false;
  	boolean protectNitroso = false;
  	boolean protectAraDiaza = false;
  	boolean protectedCarbon = false;
  	
  	/**
  	 * Forwarded to the generator as setCanResGenForCanTaur; set through setCalcAbleType.
  	 */
  	boolean canTtype = false;
  	
  	/**
  	 * BFS distances from the root atom of the most recent setPolSize call, with 0 meaning not
  	 * reached. isAnilSubExist reads it, so its meaning depends on which charged atom was scored
  	 * last.
  	 */
  	int[] sAtom;
  	
  	/**
  	 * External donor/acceptor couples; when exAD is set, initCalc passes them to the generator
  	 * with a path-length limit of 16.
  	 */
  	boolean exAD = false;
  	int[] exADCouples;
  	
  	/**
  	 * Side outputs: actNb is set by isKetoNbExist and isEXoNbExist, actDBNb by isDBondExist. Both
  	 * hold the matching neighbour index.
  	 */
  	int actNb;
  	int actDBNb;
  	
  	/**
  	 * unstableCarboCation is reset per atom in setRS and set in setPolSize. unstableAraOxCation is
  	 * reset per structure and set in setFGScore. unstableForm removes a structure from
  	 * getOptimalIndex.
  	 */
  	boolean unstableCarboCation;
  	boolean unstableAraOxCation;
  	boolean[] unstableForm;
  	int[] minorForm;
  	
  	/**
  	 * Per input atom: 1 if bonded to a metal, otherwise -1. Built from the input molecule and
  	 * indexed the same way for every candidate in setCoordinativeScore.
  	 */
  	int[] metalBonded;
  	
  	/**
  	 * Reset per structure by initMinorFlag, raised in setFGScore, and combined into minorForm by
  	 * setMinorFormFlag.
  	 */
  	boolean minorArOAr,minorAraKeto,minorAraOX,minorAraCMinus,minorAraCPlus;
  	/**
  	 * Signed charge total of the last fragment measured by getInitCharge(Molecule); summed across
  	 * fragments to detect salts.
  	 */
  	int fragChg;
  	
  	boolean salt;
  	
  	/**
  	 * araOcation is set when the input has an aromatic oxonium. araOxToAliOx and resKetoPlus are
  	 * per-structure flags that feed setMinorFormFlag.
  	 */
  	boolean araOcation;
  	boolean araOxToAliOx;
  	boolean resKetoPlus;
  	
	public void setParentOfCanonicalStructureConserved(boolean pcsc) {
		this.CanonicalParentConserved = pcsc;
	}
	
	public void setWigglyBondVisibility(boolean wbv){
		showWigglyBond = wbv;
	}
	
	public void setProtectedCarbon(boolean proC){
		protectedCarbon = proC;
	}

	public void protectAmideGoups(boolean protAG){
		protectAmideGroups = protAG;
	}
	
	public void protectAraDiaza(boolean protAD){
		protectAraDiaza = protAD;
	}	
	
	public void protectSulfurAcidGroups(boolean protSAG){
		protectSulfuracidGroups = protSAG;
	}

	public void protectCOOHGroups(boolean protCOOH){
		protectCOOH = protCOOH;
	}
	
	public void protectGlyoximGroups(boolean protGlyox){
		protectGlyoxim = protGlyox;
	}	
	
	public void protectNitrosoGroups(boolean protNitro){
		protectNitroso = protNitro;
	}		
	
	public boolean isParentOfCanonicalStructureConserved() {
		return CanonicalParentConserved;
	}
	public boolean getCriticalErrorFlag() {
		return rError;
	}

	/**
	 * Returns false only when a candidate other than the input structure was accepted.
	 */
	public boolean isThesame(){
		if(canRes!=null&&bTauIndx!=-1){
			return false;
		}else
			return true;
	}
	
	/**
	 * Returns the first aromatic heavy neighbour of ai other than ref, or -1 when there is none.
	 */
	private int getAraNb(int ai , int ref){
		for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb<atomCount&&nb!=ref)
				if(charge.isArA(nb)){
					return nb;
				}
		}//end of for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
		return -1;
	}
	
	/**
	 * Returns the first aromatic heavy neighbour of ai, or -1.
	 */
	private int getAraNb(int ai){
		for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb<atomCount)
				if(charge.isArA(nb)){
					return nb;
				}
		}//end of for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
		return -1;
	}	
	
	/**
	 * isExoRing must run first because it stores the exocyclic double-bond partner in actExoAtom.
	 * The smallest aromatic ring next to that partner is then tested for nai.
	 */
	private boolean isTheSameExoAraRing(int nai){//nai index of atom in actual resonant structure
		if(isExoRing(nai)){
			int x = getAraNb(actExoAtom);	//take first neighbour
			if (x!=-1){
				int ri = charge.findSmallestAraRing(x);
				if(ri!=-1)
					if(isTheSameAraRing(ri,nai))
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear membership test of atom ai in aromatic ring ri; -1 rings never match.
	 */
	private boolean isTheSameAraRing(int ri, int ai){ 
		if(ri == -1)
			return false;
		
		for(int i  = 0 ; i < charge.aAtoms[ri].length;i++)
			if(charge.aAtoms[ri][i]==ai)
				return true;
		
		return false;
	}
	
	/**
	 * Two atoms share a ring when both are aromatic or both are not, and either their smallest
	 * rings are the same or one atom lies in the other's smallest ring. An atom with no ring gives
	 * false.
	 */
	private boolean isTheSameRing(int aIndex1 , int aIndex2){
		if(aIndex1==-1||aIndex2==-1)
			return false;
		
		if(charge.isArA(aIndex1)&&!charge.isArA(aIndex2))
			return false;
			
		if(charge.isArA(aIndex2)&&!charge.isArA(aIndex1))
			return false;

		if(charge.isArA(aIndex1)&&charge.isArA(aIndex2)){
			int ri1 = charge.getSmallestAraRingIndex(aIndex1);
			int ri2 = charge.getSmallestAraRingIndex(aIndex2);
			if(ri1!=-1&&ri2!=-1){
				if(ri1 == ri2){
					return true;
				}
				
				// Checks both directions, because fused rings can give the two atoms different
				// smallest rings even when one lies in the other's.
				if(isAgreeFromAtomToAtom(charge.aAtoms[ri1],aIndex2)||isAgreeFromAtomToAtom(charge.aAtoms[ri2],aIndex1))
					return true;
				else
					return false;
			}else{	//one of the atoms isn't in a ring
				return false;
			}
		}
        //non-aromatic atoms
		int ri1 = charge.getSmallestRingIndex(aIndex1);
		int ri2 = charge.getSmallestRingIndex(aIndex2);
		if(ri1!=-1&&ri2!=-1){
			if(ri1 == ri2){
				return true;
			}
			
			if(isAgreeFromAtomToAtom(charge.nonAring[ri1],aIndex2)||isAgreeFromAtomToAtom(charge.nonAring[ri2],aIndex1))
				return true;
			else
				return false;
		}else{	//one of the atoms isn't in a ring
			return false;
		}
	}	

	private boolean isAgreeFromAtomToAtom(int[] rind , int ai){
		int L = rind.length;
		for(int i = 0 ; i < L ; i++){
			if(rind[i]==ai)
				return true;
		}
		return false;
	}	
	
    /**
     * Flags atoms with an aromatic bond in the accepted structure, or in the input when nothing
     * was accepted. It reads the current bond state, so calling it before or after
     * getCanonicResonant, which dearomatizes, changes the answer.
     */
    public boolean[] getResAraAtomIndex(){
    		
    	boolean[] okeska = null;
    	if(canRes!=null&&bTauIndx!=-1){
    		int y = canRes.getAtomCount();
    		okeska = new boolean[y];
    		for(int i = 0 ; i < y ; i++){
    			okeska[i] = false;
    			if(canRes.getAtom(i).hasAromaticBond()){
    				okeska[i] = true;
    			}
    		} 
    			
    	}else{
    		int y = molCopy.getAtomCount();
    		
    		okeska = new boolean[y];
    		for(int i = 0 ; i < y ; i++){
    			okeska[i] = false;
    			if(molCopy.getAtom(i).hasAromaticBond()){
    				okeska[i] = true;
    			}
    		}     		
    	}
		return okeska;
    }
    
    
    /**
	 * get canonic resonant structure of actual molecule.
	 * If the parent is conserved, the canonic structure is copied
	 * into the input molecule.
	 */
	public Molecule getCanonicResonant(){	
		// The stored result is aromatized, so it is dearomatized before it is returned. With the
		// parent conserved, the caller's own molecule is emptied and refilled, so references the
		// caller holds see the result.
		if(canRes!=null&&bTauIndx!=-1){
			canRes.dearomatize();
			if(CanonicalParentConserved){
				molCopy.removeAll();
				molCopy.fuse(canRes);
				return molCopy;
			}else
				return canRes;			
		}else{
			// Nothing was accepted, so the unchanged input is returned after dearomatizing.
			molCopy.dearomatize();
			return molCopy;
		}
		
	}
	
	/**
	 * Must be called before calcCanonicalResonant. Scoring and generation work on the clone, and
	 * the caller's instance is touched only by getCanonicResonant.
	 */
	public void setMolecule(Molecule m){
		molCopy = m;
		mol = m.cloneMoleculeWithDocument();
	}	
	
	public Molecule getMolecule(){
		return molCopy;
	}
    /**
	 * basic initialization of the calculator.
	 */    
	private void initCalc(Molecule mm){
		canonicStruc = new Tautomerization();
		canonicStruc.setMolecule(mm);		
		canonicStruc.setSymmetryFiltering(true);
		canonicStruc.setResChargeCalc(false);
		canonicStruc.setResonantCalc(true);
		canonicStruc.setCanReso(true);
		canonicStruc.setMaxSpeciesCount(200);
		canonicStruc.setCanResGenForCanTaur(canTtype);
		canonicStruc.setMaxAllowedTauTypeCount(90,90,20);
		//canonic structure only with protected tetrahedral stereo center
		canonicStruc.setProtectAllTetrahedralStereoCenters(true);
		canonicStruc.setWigglyBondVisibility(showWigglyBond);
		canonicStruc.setProtectSulfurAcidGroups(protectSulfuracidGroups);	
		canonicStruc.setProtectAmideGroups(protectAmideGroups);
		canonicStruc.setProtectAraDiaza(protectAraDiaza);
		canonicStruc.setProtectCOOHGroups(protectCOOH);
		canonicStruc.setProtectGlyoximGroups(protectGlyoxim);
		canonicStruc.setProtectNitrosoGroups(protectNitroso);
		canonicStruc.setProtectedCarbon(protectedCarbon);
		if(exAD){
			canonicStruc.setExternalADFlag(true);
			canonicStruc.setExternalADCouples(exADCouples);
			canonicStruc.setTautomerPathLengthCriteria(16);	//shift criteria
		}
		charge = new Charge();
		rError = false;
	}	
	
	public void setExternalADFlag(boolean ad){
		exAD = ad;
	}
	
	public void setExternalADCouples(int[] adc){
		exADCouples = adc;
	}
	
	/**
	 * For molecules with several fragments, sums each fragment's unsigned charge and, separately,
	 * its signed charge. Example: Na+ with Cl- gives 2 and a signed total of 0, and one fragment
	 * is charged, so salt becomes true. A single fragment never sets salt.
	 */
	private int getInitCharge(){
		int y = mol.getFragCount(1);
		salt = false;
		int s = 0;
		if(y > 1){
			MoleculeGraph[] frags = mol.findFrags(Molecule.class,1);
			int t = 0;
			boolean w = false;
			for (int i = 0 ; i < frags.length;i++){
				MoleculeGraph frag = frags[i];
				Molecule m = (Molecule)frag;
				s = s + getInitCharge(m);
				t = t + fragChg;
				if(fragChg!=0)
					w = true;	//charged fragment exists
			}
			if(t==0&&w==true)
				salt = true;	//if it is not neutral radical but salt
			return s;
		}else{
			s = getInitCharge(mol);
		}
		return s;
	}
	
	/**
	 * Sums the absolute formal charges, with one exception: atoms that Ionizer.isIonicYlideNO2
	 * accepts add only a positive charge, and only when they have no O- neighbour. Those atoms do
	 * not enter fragChg. Example: two plain atoms with +1 and -1 return 2, with fragChg 0.
	 */
	private int getInitCharge(Molecule m){
		int c = 0;
		int y;
		int allChg =0;
		fragChg = 0;
		for(int i = 0; i < m.getAtomCount() ; i++){
			MolAtom a = m.getAtom(i);
			y = a.getCharge();
			if(y!=0){
				allChg++;
			}
			
			int pc =a.getAtno();
			
			if(Ionizer.isIonicYlideNO2(y,a)){	//leave out ylide like NO2+
				if(y>0&&!isIonOxExist(a,pc))
					c = c + y;
			}else{
				
				c = c + (y < 0 ? (-y) : y);
				fragChg = fragChg + y ;
			}
		}
		return c;
	}
	
	/**
	 * Returns true when no atom is negative and no +1 atom carries implicit hydrogens. Charges
	 * above +1 are ignored. Along the way, +1 aromatic oxygens with two bonds and no hydrogen are
	 * collected into araOcat, and araOcation is set.
	 */
	private boolean isCationSaltResidum(Molecule m){
		
		araOcation = false;
		int[] t = new int[m.getAtomCount()];
		int f = 0;
		araOcat = null;
		boolean breturn = false;
		for(int i = 0; i < m.getAtomCount() ; i++){
			MolAtom a = m.getAtom(i);
			int y = a.getCharge();
			if(y==1){	//only 1 positive charge
				int bc = a.getBondCount();
				int hc = a.getImplicitHcount();
				if(hc==0){					
					int pc =a.getAtno();
					// The test reduces to atomic number 8.
					if(pc!=7&&pc==8&&bc==2&&a.hasAromaticBond()&&hc==0){
						araOcation = true;	
						t[f] = i;
						f++;
					}
									
				}else{
					breturn = true;
				}
			} else if(y<0){
				breturn = true;
			}
		}
		
		// araOcat stays null when no aromatic oxonium was found; isParentAraOxCation only reads it
		// when araOcation is true.
		if(f!=0)
			araOcat = new int[f];
		
		for(int i = 0 ;i < f ;i++){
			araOcat[i] = t[i];
		}
		
		if(breturn)
			return false;
		else
			return true;
	}
	
	/**
	 * True when any bond of atom ai in m is a coordination bond.
	 */
	private boolean isCoordinativeBondExist(Molecule m , int ai){
		MolAtom a = m.getAtom(ai);
		for(int i = 0 ; i < a.getBondCount() ; i++){
			MolBond mb = a.getBond(i);
			if(mb.getType()==MolBond.COORDINATION)
				return true;
		}
		return false;		
	}
	
	
	/**
	 * Rebuilds metalBonded for the working molecule. Metal neighbours are marked only when at
	 * least one coordination bond exists; otherwise every entry stays -1.
	 */
	private boolean isCoordinativeBondExist(){
		boolean cond = false;
		metalBonded = new int[mol.getAtomCount()];
		for(int i = 0 ; i < mol.getAtomCount() ; i++){
			metalBonded[i] = -1;
		}		
		
		for(int i = 0 ; i < mol.getBondCount() ; i++){
			MolBond mb = mol.getBond(i);
			if(mb.getType()==MolBond.COORDINATION)
				cond = true;
		}
		
		if(cond){
			setMetalNbAtoms(mol);
			return true;
		}else
			return false;
	}
	
	private void setMetalNbAtoms(Molecule m ){
		for(int i  = 0 ; i < m.getAtomCount() ; i++){
			if(isMetalNbExist(i,m))
				metalBonded[i]=1;
		}
	}
	
	/**
	 * True only for nitrogen with a neighbouring oxygen of charge -1.
	 */
	private boolean isIonOxExist(MolAtom a, int pc){
		if(pc==7){
			for(int i  = 0 ; i < a.getBondCount() ; i++){
				MolBond b = a.getBond( i);
				MolAtom aa = b.getOtherAtom(a);
				if(aa.getAtno()==8){
					if(aa.getCharge()==-1)
						return true;
				}
			}//end of for(int i  = 0 ; i < a.getBondCount() ; i++){
		}//end of if(pc==7){
		return false;
	}	

    /**
	 * actual CRC(Canonic resonant calculator) implementation.
	 * This method calculates the canonic resonant structure of the 
	 * actual molecule; the result can be retrieved by getCanonicResonant().
	 */
	public void calcCanonicalResonant(){
		// Each run starts with no result, so any early return below leaves getCanonicResonant
		// returning the input.
		canRes = null;
		atomCount = mol.getAtomCount()-mol.getExplicitHcount();
		salt = false;
		
		// Unsigned charge total of the input. It is the baseline for isDarwinistic and for the
		// charged-atom difference in setRS.
		bChargeScore = getInitCharge();	//salt is set here
		boolean cb = isCoordinativeBondExist();
		//no charge, no coordinative bond
		if(bChargeScore==0&&!cb)
			return;
		//salt or ion pair isn't calculated
		if(salt)
			return;
		
		// Cation inputs with no anion and no protonated cation are skipped, unless an aromatic
		// oxonium was found.
		if(isCationSaltResidum(mol)&&!araOcation)
			return;
		
		
		initCalc(mol);
		
		tCount = 0;

		int cycle;
		
		bAromScore = 0;
		bRadicalScore = upperB;
		bValenceScore = upperB;
		bPaulingNScore = 0;
		bPaulingPScore = upperB;
		bPolarNScore = upperB;
		bPolarPScore = 0;
		bFGScore = 0;
		bCoordinativeScore = upperB;
		
		boolean find = true;
		// The loop body runs at most once, because the limit is cycle < 1.
		for(cycle =0; find&&cycle < 1; cycle++){
			//No multi loop required in Resonant Calculation
			canonicStruc.createDACouples();
			
			if(canonicStruc.getCriticalErrorFlag()){	
				rError = true;
				finishCalc();
				return;
			}	
			// tCount includes the input structure, so a count of 1 means no alternative was
			// generated.
			tCount = canonicStruc.getTCount();
			find = false;	
			if(tCount > 1){ //1 means no found any others
				setResonantScore(canonicStruc);	//set up>> chargeScore
				if(canonicStruc.getCriticalErrorFlag()||rError==true){	
					rError = true;	
					finishCalc();
					return;		
				}	
				// Example: if the input had charge total 2 and the best candidate has 0 with no
				// fewer aromatic atoms, isDarwinistic accepts it on the charge criterion alone.
				int resInd = getOptimalIndex();
				if(isDarwinistic(	bChargeScore, 
									bRadicalScore,
									bPaulingNScore,
									bPaulingPScore,
									bPolarNScore,
									bPolarPScore,
									bValenceScore,
									bFGScore,
									bAromScore,
									bCoordinativeScore,
									resInd)){
					bAromScore = actAromScore; 
					bChargeScore = actChargeScore;
					bRadicalScore = actRadicalScore;
					bValenceScore = actValenceScore;
					bPaulingNScore = actPaulingNScore;
					bPaulingPScore = actPaulingPScore;
					bPolarNScore = actPolarNScore;
					bPolarPScore = actPolarPScore;
					bFGScore = actFGScore;
                    bCoordinativeScore = actCoordinativeScore;
							
					// The accepted structure becomes the working molecule and is aromatized with
					// mode 2, the same mode used for scoring, before it is cloned into canRes.
					mol = canonicStruc.getTMolecule(resInd);		
					mol.aromatize(2); 
					canRes = mol.cloneMoleculeWithDocument();
					find = true;
					
					// If the input structure itself won, bTauIndx is -1 so that later calls report
					// no change.
					if(resInd == tCount - 1){	// last element
						bTauIndx = -1;	// reference to original structure
					}else{
						bTauIndx = resInd; 
					}

					// With all minimised criteria at zero, no later candidate could beat it.
					if(isGlobalMin()){
						finishCalc();
						return;
					}
				}
			}
			
		} //end of for
		
		finishCalc();
		
	}
	/**
	 * Turns the resonance-specific generator settings back off; it is reached on every exit after
	 * initCalc.
	 */
	private void finishCalc(){
		canonicStruc.setResonantCalc(false);
		canonicStruc.setCanReso(false);
		canonicStruc.setProtectAllTetrahedralStereoCenters(false);
		canonicStruc.setExternalADFlag(false);
	}
	/**
	 * Aromaticity and coordination are not part of this test. PaulingN and polarP must also be
	 * zero, even though those criteria prefer larger values.
	 */
	private boolean isGlobalMin(){
		if(				bChargeScore == 0 
						&&bRadicalScore == 0
						&&bFGScore == 0
						&&bPaulingNScore == 0
						&&bPaulingPScore == 0
						&&bPolarNScore == 0
						&&bPolarPScore == 0
						&&bValenceScore == 0){
			
			return true;			
		}else
			return false;
	}
	
	public boolean getSaltFlag(){
		return salt;
	}
	
	/**
	 * Compares the candidate in act* with the best values, criterion by criterion. Aromaticity
	 * acts as a gate: the candidate must have at least as many aromatic atoms. Charge, radicals,
	 * valence, PaulingP, polarN and coordination must be lower, while FG, PaulingN and polarP must
	 * be higher. A tie on every criterion returns false. Example: charge 2 against 4 but aromatic
	 * 5 against 6 gives false, with no fall-through.
	 */
	private boolean isDarwinistic(	int bestCharge,
									int bestRadical,
									double bestPaulingN,
									double bestPaulingP,
									double bestPolarN,
									double bestPolarP,
									int bestValence,
									double bestFG,
									int bestArom,
									double bestCoordinative,
									int ti){
		if(ti==-1)
			return false;
		else{
			//sorted criteria
			//1. formal charge
			//2. aromaticity
			//3. radical
			//4. functional group
			//5. valency
			//6. paulingN
			//7. paulingP
			//8. polarN
			//9. polarP
			//10. coordinative
			
			
			if (actChargeScore < bestCharge){   	
				if( actAromScore >= bestArom)	// must not be worse in aromaticity
					return true;
   			} else if (actChargeScore == bestCharge) {	

   				if( actAromScore >= bestArom){	// must not be worse in aromaticity
   						
	   				if(actRadicalScore < bestRadical){	
	   					return true;
	   					
			   		}else if(actRadicalScore == bestRadical){	
			   			
			   			if(actFGScore > bestFG){	
			   				return true;
		   				}else if(actFGScore == bestFG){	
		   					
			   				if (actValenceScore < bestValence){	
			   					return true;
			   					
			   				} else if (actValenceScore == bestValence){	
			   					
				   				if (actPaulingNScore > bestPaulingN){	
				   					return true;
				   					
				   				} else if (actPaulingNScore == bestPaulingN){	
				   					
					   	            if (actPaulingPScore < bestPaulingP){	
					   	            	return true;
					   	            	
									} else if(actPaulingPScore == bestPaulingP){	
										
									    if (actPolarNScore < bestPolarN){	
									    	return true;
									    	
										} else if(actPolarNScore == bestPolarN){	
											
										    if (actPolarPScore > bestPolarP){	
										    	return true;
										    	
										    } else if(actPolarPScore == bestPolarP){	
										    	
										        if(actCoordinativeScore < bestCoordinative){	
										        return true;
										        }
										    } //end of else if(actPolarPScore == bestPolarP){
									    } //end of } else if(actPolarNScore == bestPolarN){
								    } //end of } else if(actPaulingPScore == bestPaulingP){
			   					} // end of 	} else if (actPaulingNScore == bestPaulingN){ 
				   			} // end of 	} else if (actValenceScore == bestValence){ 
	   					}// end of 	}else if(actFGScore == bestFG){
		   			} // end of	}else if(actRadicalScore == bestRadical){
	   				
   				}// end of 	if( actAromScore >= bestArom)
   			} // end of 	} else if (actChargeScore == bestCharge) {
		}// end of 	if(ti==-1){
			
		return false;
    }
	
	protected void setCalcAbleType(boolean canT){
		canTtype = canT;
	}
	
	/**
	 * Scans the stable structures with the same criteria order as isDarwinistic and returns the
	 * index of the best, or -1 when every structure is unstable. The act* fields are left holding
	 * the winner's scores for isDarwinistic.
	 */
	private int getOptimalIndex(){
		actAromScore = 0;
		actChargeScore = upperB;
   		actRadicalScore = upperB;
   		actValenceScore = upperB;
		actPaulingNScore = 0;
		actPaulingPScore = upperB;
		actPolarNScore = upperB;
		actPolarPScore = 0;
		actFGScore = 0;
		actCoordinativeScore = upperB;
		int maxIndex = -1;
		for(int i = 0; i < tCount; i++){
			if(!unstableForm[i]){
				// A lower charge wins only if aromaticity does not drop, and it resets every later
				// criterion to this structure's values.
				if(		chargeScore[i] < actChargeScore 	&&	
						aromScore[i] >= actAromScore){
							
					actChargeScore = chargeScore[i];
					actAromScore = aromScore[i];
    			
					actRadicalScore = radicalScore[i];
					actFGScore = fgScore[i];
					actValenceScore = valenceScore[i];
					actPaulingNScore = PaulingNScore[i];
					actPaulingPScore = PaulingPScore[i];
					actPolarNScore = polarNScore[i];
					actPolarPScore = polarPScore[i];
					actCoordinativeScore = CoordinativeScore[i];
					maxIndex = i;
	   			} else if (chargeScore[i] == actChargeScore&&aromScore[i] >= actAromScore) {

					if(	radicalScore[i] < actRadicalScore){

						actRadicalScore = radicalScore[i];
						actFGScore = fgScore[i];
						actValenceScore = valenceScore[i];
						actPaulingNScore = PaulingNScore[i];
						actPaulingPScore = PaulingPScore[i];
						actPolarNScore = polarNScore[i];
						actPolarPScore = polarPScore[i];
						actCoordinativeScore = CoordinativeScore[i];
						maxIndex = i;
		   		
					} else if( radicalScore[i] == actRadicalScore)	{

						if(fgScore[i] > actFGScore){
             				actFGScore = fgScore[i];
             				actValenceScore = valenceScore[i];
             				actPaulingNScore = PaulingNScore[i];
             				actPaulingPScore = PaulingPScore[i];
             				actPolarNScore = polarNScore[i];
             				actPolarPScore = polarPScore[i];
             				actCoordinativeScore = CoordinativeScore[i];
             				maxIndex = i;	

						} else if(fgScore[i] == actFGScore){

		             		if (valenceScore[i] < actValenceScore){
		             			actValenceScore = valenceScore[i];
		             			actPaulingNScore = PaulingNScore[i];
		             			actPaulingPScore = PaulingPScore[i];
		             			actPolarNScore = polarNScore[i];
		             			actPolarPScore = polarPScore[i];
		             			actCoordinativeScore = CoordinativeScore[i];
		             			maxIndex = i;	
		
		             		} else if (valenceScore[i] == actValenceScore){
		
			             		if (PaulingNScore[i] > actPaulingNScore){
									actPaulingNScore = PaulingNScore[i];
									actPaulingPScore = PaulingPScore[i];
									actPolarNScore = polarNScore[i];
									actPolarPScore = polarPScore[i];
									actCoordinativeScore = CoordinativeScore[i];
									maxIndex = i;	
			   	           		} else if (PaulingNScore[i] == actPaulingNScore){
					             		 if (PaulingPScore[i] < actPaulingPScore){
												actPaulingPScore = PaulingPScore[i];
												actPolarNScore = polarNScore[i];
												actPolarPScore = polarPScore[i];
												actCoordinativeScore = CoordinativeScore[i];
												maxIndex = i;
										} else if(PaulingPScore[i] == actPaulingPScore){
					             			if(polarNScore[i] < actPolarNScore){
													actPolarNScore = polarNScore[i];
													actPolarPScore = polarPScore[i];
													actCoordinativeScore = CoordinativeScore[i];
													maxIndex = i;
		               		    		} else if(polarNScore[i] == actPolarNScore){
			               		    		if(polarPScore[i] > actPolarPScore){
	               		    					actPolarPScore = polarPScore[i];
	               		    					actCoordinativeScore = CoordinativeScore[i];
	               		    					maxIndex = i;	

	               		   		   		} else if(polarPScore[i] == actPolarPScore){	
				               		   		     if(CoordinativeScore[i] < actCoordinativeScore){
				               	        		 actCoordinativeScore = CoordinativeScore[i];
					               		         maxIndex = i;				               		    	
					               		   		}
			               		   		}// end of 	} else if(polarPScore[i] == actPolarPScore){
		               		   		} // end of 	} else if(polarNScore[i] == actPolarNScore){
		               		   } // end of 	} else if( PaulingPScore[i] == actPaulingPScore){   
				             		} // end of 	} else if (PaulingNScore[i] == actPaulingNScore){
		             			} // end of 	} else if (valenceScore[i] == actValenceScore){
						}//end of 	} else if(fgScore[i] == actFGScore){
	           		}// end of 	} else if( radicalScore[i] == actRadicalScore){  
					// The aromatic count is updated only when a tie-breaker actually selected this
					// structure. A higher aromatic count alone does not make a structure win.
					if(maxIndex == i)
						actAromScore = aromScore[i];
			}//end of 	} else if (chargeScore[i] == actChargeScore&&aromScore[i] >= actAromScore) {
		 } //end of 	if(!unstableForm[i]){   
	  }     //end of 	for(int i = 0; i < tCount; i++){
		
		return maxIndex;
    }
	
    /**
     * Allocates the score arrays, which Java fills with zeros, and the stability and minor-form
     * arrays. It then scores the input structure (index tCount - 1) first and the generated ones
     * after it.
     */
    private void setResonantScore( Tautomerization tt){

    	PaulingNScore  = new double[tCount];
		PaulingPScore  = new double[tCount];
        chargeScore = new int[tCount];
        radicalScore = new int[tCount];
        valenceScore = new int[tCount];
		polarNScore  = new double[tCount];
		polarPScore  = new double[tCount]; 
		fgScore = new double[tCount];
		aromScore = new int[tCount];
		CoordinativeScore = new double[tCount];
		for(int i = 0 ; i < tCount  ; i++){
			PaulingNScore[i] =0;
			polarNScore[i] =0;
			PaulingPScore[i] =0;
			polarPScore[i] =0;
			CoordinativeScore[i] =0;
		}
		
		unstableForm = new boolean[tCount];
		minorForm = new int[tCount];
		int inputIndex = tCount -1;
		 	
		setRS(tt, inputIndex);
		
		for(int i = 0 ; i < tCount -1; i++){
			setRS(tt,i);
		}			
	}	
    
    
    /**
     * Scores one structure. It is aromatized with mode 2 and the Charge tables are recomputed for
     * it, so every helper called below sees this structure. Then each heavy atom contributes
     * radicals, charge, electronegativity, polarizability, aromaticity and functional-group terms.
     */
    private void setRS( Tautomerization tt , int ti ){
    	
    	int cchg = 0;
    	Molecule m0 = null;
    	int x, y;
    	boolean checkGood = false;
    	
    	araOxToAliOx = false;
    	resKetoPlus = false;
    	m0 = canonicStruc.getTMolecule(ti);
    	unstableForm[ti] = false;
    	minorForm[ti] = -1;
    	// Minor flags are per structure, so they must be cleared before setFGScore raises them.
    	initMinorFlag();
	 
    	m0.aromatize(2); 

    	charge.setMolecule(m0);
    	charge.baseInfoAvailable = false;
    	charge.setAromatizationType(2);	//more borderline for ara
    	charge.setChargeCalcType(true);
    	charge.calcCharges();

		// If either calculator reports an error, the structure is marked unstable instead of
		// scored.
		if (!tt.getCriticalErrorFlag()&&!charge.getCriticalErrorFlag()){	
			actMol = m0;
		
			boolean ylide = false;
			unstableAraOxCation = false;
			int nitronateCount = 0;
			for(int j = 0 ; j < atomCount ; j++){	

                MolAtom a = m0.getAtom(j);
                int chg = a.getCharge(); 
                int rad = a.getRadicalCount();
                radicalScore[ti] = radicalScore[ti] + rad;
                
                // Per-atom context read by setFGScore and its helpers for this same atom.
                actCHG = chg;
                actRadCount = rad;
                actARA =0;
                unstableCarboCation = false;
                act_nitronate = false;
                
                if(chg !=0){
                	cchg++;
                	int pc = a.getAtno();
    				int en = MolAtom.electronegOf(pc);
    				if(pc==7 || pc==8){
    					// Only nitrogen and oxygen are tested for ylide-type groups; charges on
    					// ylide atoms add nothing to the charge, Pauling or polarizability sums.
    					if(isYlideType(j)){
    						if(act_nitronate)	//Nitronate
    								nitronateCount++;
    						ylide = true;
    					}
    				}

                    if (!ylide){
                        if(!act_nitronate){
                    	chargeScore[ti] = chargeScore[ti] + (chg < 0 ? (-chg) : chg);
                        }
                     
                        // Negative atoms add their integer electronegativity to PaulingN and their
                        // polarizability to polarN; positive atoms add to the P variants.
                        // setPolSize also sets unstableCarboCation for a carbon root.
                        if (chg < 0){
                            PaulingNScore[ti] = PaulingNScore[ti] + (double)en;
                            polarNScore[ti] = polarNScore[ti] + setPolSize(m0, j, atomCount,0.75);
                        }else if (chg > 0){
                        	PaulingPScore[ti] = PaulingPScore[ti] + (double)en;
                        	polarPScore[ti] = polarPScore[ti] + setPolSize(m0, j, atomCount,0.75);
                        }
                     }
                    ylide = false;
                }	//end of   if(chg !=0){
	        	// Aromatic atoms, as judged by the Charge tables, are counted into aromScore and
	        	// marked in actARA for setFGScore.
	        	if (charge.isArA(j)){
	        		aromScore[ti] = aromScore[ti] + 1;
	        		actARA = 1;
				  }
			      setFGScore(m0, j, ti);
			}	
			// Every three nitronate atoms add one charge unit; integer division gives 4 / 3 = 1
			// and 2 / 3 = 0.
			x = nitronateCount / 3;
			chargeScore[ti] = chargeScore[ti] + x;
			setOpenValenceCount(m0,ti);
			setCoordinativeScore(m0, ti);
			checkGood = true;	//create resonant structure is ok
			// Number of charged atoms minus the input's charge total. setMinorFormFlag grants
			// PROMOTED_PHMINOR only when this is 0.
			y = cchg - bChargeScore;
			setMinorFormFlag(ti,y);
			// Full minor forms get a 2-point functional-group penalty.
			if(getMinorForm(ti)==10){
				fgScore[ti] = fgScore[ti] + (-2);	//penalty for minor forms
			}
			if(checkGood == false)
		           rError = true;
         }else{
        	 unstableForm[ti] = true;
         }
    }  
    
    private void initMinorFlag(){
    	minorArOAr = false;
    	minorAraKeto = false;
    	minorAraOX = false;
    	minorAraCMinus = false;
    	minorAraCPlus = false;
    }
    
    /**
     * Any of the aromatic O/S, C- or C+ flags, or ether and keto flags together, make a full minor
     * form (10). Otherwise an aromatic oxonium turned aliphatic oxygen gives PROMOTED_PHMINOR when
     * resKetoPlus is set and chgdif is 0. Without that conversion, an unstable aromatic oxonium
     * gives PHMINOR.
     */
    private void setMinorFormFlag(int ti, int chgdif){
    	if(minorArOAr&&minorAraKeto){
    		minorForm[ti] = 10;
    	} else if(minorAraOX){
    		minorForm[ti] = 10;
    	} else if(minorAraCMinus){
    		minorForm[ti] = 10;
    	} else if(minorAraCPlus){
    		minorForm[ti] = 10;
    	}
    	
    	if(minorForm[ti]!=10){
    		if(araOxToAliOx){
    			if(resKetoPlus&&chgdif==0)
    				minorForm[ti] = PROMOTED_PHMINOR;
    		}else if(unstableAraOxCation)
    			minorForm[ti] = PHMINOR ;
    	}
    }
    
    private int getMinorForm(int ti){
    	return minorForm[ti];
    }
    
    /**
     * Lowers the functional-group score of structure i by its charge score.
     */
    private void setChgCorrection(int i){
		fgScore[i] = fgScore[i] - chargeScore[i];
    }
    
    
	/**
	 * Breadth-first walk over heavy atoms from the root, at most aC spheres deep, recording
	 * distances in sAtom. Returns 4 * (sum1 + hInc)^2 / sum2. sum1 weights each atom's first
	 * polarizability parameter by dFact^(distance-1), sum2 adds the second parameters plus one per
	 * hydrogen, and each hydrogen seen from distance d adds 0.314 * dFact^(d-1). An atom with no
	 * neighbours returns res0^2 / res1 instead.
	 */
	private double setPolSize(Molecule m0, int atom, int aC,double dFact) {


		int L, a, s, MAXSPHERE, actAtom;
		int sphereSize = 0;	
		int hCount = 0; 
		MAXSPHERE = aC;
		actAtom = atom;
		
		sAtom = new int[atomCount];

		int[] sphere = new int [atomCount];
		for(int i = 0 ; i < atomCount ; i++)
    		sphere[i] = -1;
    	
	    int distance = 1;
	    boolean sChange = true;	//true while a new sphere atom is found
	    AtomPolarizabilityTautomter atomPol;
	    double res[] = { 0,0,0};
  	    double apol = 0;
  	    double hInc = 0;
  	    double sum1 = 0;
  	    double sum2 = 0;
	    int i = 0;
    	while(distance < MAXSPHERE+1&sChange){
    		sChange = false;
    		
    		if(actAtom != -1){
    			L = charge.cHtab[actAtom].length;	//get degree of actAtom in terms of h-depleted molecule
    		 	for(int j = 0 ; j < L  ; j++){
    		 		s = charge.cHtab[actAtom][j];
          		
	           		if(s < atomCount){
	      			
	           			// sAtom value 0 means unvisited; the root is excluded explicitly because
	           			// its own entry also stays 0.
	           			if(sAtom[s] == 0 && s!=atom){//first class neighbours excluding the root atom
	           				sAtom[s] = distance;
	           				sphere[sphereSize] = s;
	           				sphereSize++;
	        			}
	          		}else{
	          			//hydrogen neighbour
	          			hCount++;
	          			// Example with dFact 0.75: a hydrogen on the root adds 0.314, and one on a
	          			// first-sphere atom adds 0.314 * 0.75 = 0.2355.
	          			hInc = hInc + 0.314 * Math.pow(dFact, distance-1);
	          		}
	    		
           	}//end of    	for(j = 0 ; j < L  ; j++){
           
    		}
    			
    		
    		// sphere works as the BFS queue and i as its read position; a -1 slot means the queue
    		// is exhausted.
    		if(sphere[i]!=-1){	//next atom candidate
	        		actAtom = sphere[i];
	        		// The next expansion is one sphere beyond the atom being expanded.
	        		distance = sAtom[actAtom]+1;	//wave propagation
	        		sChange = true;
    		}else{
    			sChange = false;
    		}
    		
    	
	        	
	        i++;
	        if(i==atomCount)
	        		sChange = false;
    	} //end of 	while(distance < MAXSPHERE+1&sChange){
    	

    	sum1 = 0;
    	sum2 = 0;
      	res[0] = 0;
      	res[1] = 0;
      	res[2] = 0;
    	apol = 0;
    	atomPol = new AtomPolarizabilityTautomter(charge);

    	for(i = 0 ; i < sphereSize  ; i++){
    		a = sphere[i];
    		distance = sAtom[a];
    		res = atomPol.getPolarizabilityParameter(a);
     		sum1 = sum1 + Math.pow(dFact, distance-1) * res[0];
			sum2 = sum2 + res[1];
			
			// For a carbon root, a negative atom, or a three-connected nitrogen without a multiple
			// bond, found at distance 1, 3 or 5 marks the carbocation as unstable for setFGScore.
			if (charge.getAtno(atom)==6 && (distance==1 || distance==3 || distance==5))
				if (charge.atomArray[a].getCharge() < 0){
					this.unstableCarboCation = true;
				} else if(charge.getAtno(a) == 7){
					if(charge.cHtab[a].length ==3 && !isDBondExist(a,m0)){
						this.unstableCarboCation = true;
					}
				}
    	}	//for 0->sphereSize-1
		
    	if(charge.cHtab[atom].length==0){	// no side chain atoms
    		res = atomPol.getPolarizabilityParameter(atom);
      		sum1 = res[0]* res[0];
    		sum2 = res[1];
    		apol = sum1 / sum2;
      		return apol;
      	}

    	sum2 = sum2 + hCount;
    	sum1 = Math.pow(sum1+hInc,2);
    	apol = 4 * sum1 / sum2;

    	return apol;
	}

	
    /**
     * Counts charged atoms with a group number whose electron count, from LonePairCounter, breaks
     * the expected shell. For atomic number up to 10 anything other than 8 counts. For group above
     * 5, odd counts of 12 or less count. For group 5 or less, odd counts or more than 10 count.
     * Example: a charged carbon with 6 electrons adds 1.
     */
    private void setOpenValenceCount(Molecule mm,int ti){
		int[] veC;
    	LPc = new LonePairCounter();
		LPc.setMolecule(mm);
		LPc.calcLonePairCount();
    	veC = LPc.getAllEC();
	    	for(int i = 0; i < atomCount ; i++){

	    		MolAtom a =mm.getAtom(i);
	    		int pc = a.getAtno();
	    		int gn = canonicStruc.getGroupNumber(pc);
	    		int chg = a.getCharge();
	    		
	    		if(gn==0||chg==0){//only charged atoms with a group number are considered
	    			continue;
	    		}
	    		
	    		if(pc <= 10 ){
	    			if(veC[i]!=8)
	    				valenceScore[ti] = valenceScore[ti] + 1;
	    		} else if (gn > 5){
	    				// More than 12 electrons on a group above 5 is accepted without penalty.
	    				if(veC[i] > 12){
	    				}else if(canonicStruc.isOddNumber(veC[i])){
	    					valenceScore[ti] = valenceScore[ti] + 1;
	    				}
	    		} else if(gn <= 5){//max 10 electrons
    				if(veC[i]<=10){
	    				if(canonicStruc.isOddNumber(veC[i])){
	    					valenceScore[ti] = valenceScore[ti] + 1;
	    				}
    				}else{
    					valenceScore[ti] = valenceScore[ti] + 1;
    				}
	    		} // end of } else if(gn <= 5){
	    	}	// end of for
    }    

    
	/**
	 * Adds getBondChg2 for each metal-bonded atom that has a coordination bond in this structure,
	 * then scales the sum by 1000. Lower values are preferred.
	 */
	private void setCoordinativeScore(Molecule mm,int ti){
    	double sum = 0;
    	
    	for(int i = 0 ; i < mm.getAtomCount() ; i++){
    		if(metalBonded[i]==1&&isCoordinativeBondExist(mm,i))
    			sum = sum + getBondChg2(mm , i);
    	}// end of 	for(int i = 0 ; i < mm.getAtomCount() ; i++){
    	
    	CoordinativeScore[ti] = 1000 * sum;
	}  //end of 	private void setCoordinativeScore(Molecule mm,int ti){
	
	
	/**
	 * isDBondExist stores the multiple-bond partner in actDBNb; the charges around that partner's
	 * other heavy neighbours are summed.
	 */
	private double getBondChg2(Molecule m ,int  ai){
		double chg = 0;
		if(isDBondExist(ai , m)){
			for(int i  = 0 ; i < charge.cHtab[actDBNb].length ; i++){
				int nb = charge.cHtab[actDBNb][i];
				if(nb < atomCount&&nb!=ai)
					 chg = chg + calcBChg2(nb , m);
			}//end of 	for(int i  = 0 ; i < charge.cHtab[actDBNb].length ; i++){
		}	//end of 	if(isDBondExist(ai)){
		return chg ;
	} //end of 	private double getBondChg2(Molecule m ,int  ai){
	
	/**
	 * Starts from the atom's Qsum and adds, for each carbon neighbour, 0.25 if it has charge -1,
	 * otherwise its Qsum. Example: Qsum 0.1 next to a carbanion gives 0.35. This bound uses the
	 * full atom count, so hydrogens are tested too.
	 */
	private double calcBChg2(int ai, Molecule m){
		double sum = charge.Qsum[ai];
		
		for(int j = 0 ; j < charge.cHtab[ai].length ; j++){
			int nb = charge.cHtab[ai][j];
			
			if(nb < m.getAtomCount()){
				MolAtom neighbour = charge.atomArray[nb];
				if(neighbour.getAtno()==6){//Carbon atom
					int neichg =neighbour.getCharge() ; 
					sum = sum +( neichg == -1 ? 0.25 : charge.Qsum[nb]);
				}//end of 	if(neighbour.getAtno()==6){//Carbon atom
			}//end of 	if(nb < m.getAtomCount()){
		}//end of 	for(int j = 0 ; j < charge.cHtab[ai].length ; j++){
		return sum;
	} //private double calcBChg2(nb,m)

	/**
	 * Adds the functional group score of the given atom
	 * in the given resonant structure.
	 */
	private void setFGScore(Molecule m0 ,int ai, int ti ){
		// The codes come from the Charge polar-group tables. Values -1 and 2907 skip the typed
		// chain and go to the aromatic, ring-neighbour and charge branches further down.
		int z = charge.getPolarGroups().carboxy[ai];
    	
		if(z!=-1&&z!=2907){
			int type = charge.getPolarGroups().carboxy[ai];
    		int prop = charge.getPolarGroups().groupProperty[ai];
    		int gtype = charge.getPolarGroups().groupType[ai];
    		
    		// A cation with a multiple bond and no hydrogen cancels the +1. Chalcogens in that
    		// state raise minorAraOX when aromatic or two-connected.
    		if(type==2){	//aldehyde, formamide
    			fgScore[ti] = fgScore[ti] + 1;
    			if(actCHG>0&&isDBondExist(ai,m0)&&!isHExist(ai,m0)){
    				fgScore[ti] = fgScore[ti] -1;
    				if(actARA==1){
    					int pc = m0.getAtom(ai).getAtno();
    					if(pc==8){
    						minorAraOX = true;
    					} else if(pc==16||pc==34||pc==52){
    						minorAraOX = true;
    					}
    				} else if(charge.cHtab[ai].length == 2){ 
    					int pc = m0.getAtom(ai).getAtno();
    					if(pc==8||pc==16||pc==34||pc==52){
    						minorAraOX = true;
    					}
    				} else if(charge.cHtab[ai].length == 3){
    					m0.getAtom(ai).getAtno();
    				}
    			}    		  		
    		} else if(prop==6000&&type==1700){//guanidine
    			fgScore[ti] = fgScore[ti] + 1;
                    
              } else if(type==100||type==1300){
            	  fgScore[ti] = fgScore[ti] + 1;
    		  } else if(prop==3100&&type==1700){
    			  fgScore[ti] = fgScore[ti] + 1;
              } else if(type==300){//carboxylic acid
    			  // Net -0.5, then -1.5 when anionic, and -2.5 when its group also holds an
    			  // aromatic nitrogen.
    			  if(gtype==870){
    				  fgScore[ti] = fgScore[ti] - 0.5;
    				  if(actCHG<0){
    					  fgScore[ti] = fgScore[ti] - 1;
    					  if(isPreAraAmide(ai)){
    						  fgScore[ti] = fgScore[ti] - 1;
    					  }
    				  }
    			  }else if(gtype==3670||gtype==3680){
    				  // Group types 3670 and 3680 also remove the structure from selection.
    				  fgScore[ti] = fgScore[ti] - 1.5;
    				  unstableForm[ti] = true;
    			  }else if(prop==600||prop==800){
    				  
    			  }else
    				  fgScore[ti] = fgScore[ti] + 1;
    		  } else if(gtype==850){
    			  fgScore[ti] = fgScore[ti] + 1.5;
    		  }else if(type==1000){//ether
            	  // An aromatic ether raises minorArOAr unless it sits in an odd-membered ring, a
            	  // charged pyranone ring or a ring with a charged non-carbon exocyclic partner. A
            	  // non-aromatic ether that was an aromatic oxonium in the input sets araOxToAliOx
            	  // through isExPyrAnone.
            	  fgScore[ti] = fgScore[ti] + 1;
            	  //protect specific aromatic arrangements
            	  if(actARA==1){
            		  if(isFuranLikeRing(ai)){
            		  } else if(isChargedPyranoneRing(ai)){
            			  
            		  }else if(isChargedExoRing(ai)){	//exocyclic reactive atom in this ring
            			  
            		  }else{
            			  minorArOAr = true;
            		  }
            		  
            	  } else{
            		  if(isExPyrAnone(ai)){
            			  
            		  }
            		  
            	  }
    		  } else if( type == 400 || type==800){	//enol, thiol
            	  fgScore[ti] = fgScore[ti] + 1;
    		  } else if( type == 200&& prop == 409){
            	  fgScore[ti] = fgScore[ti] + 1;
            	  // An aromatic atom with an O- neighbour ends at -1 in total.
            	  if(isPreYlide(ai)){
            		  fgScore[ti] = fgScore[ti] -2;
            	  }
    		  }else if (type==600||type==700){//diazo, azo
            	  fgScore[ti] = fgScore[ti] + 1;
            	  
              }else if (type==500&& prop == 409){
            	  fgScore[ti] = fgScore[ti] + 1;
              }else if (type==200&& prop == 410){
            	  fgScore[ti] = fgScore[ti] + 1;
            	  
            	  if(isKetoProtonatedAraAmide(ai))
            		  fgScore[ti] = fgScore[ti] + 0.2;
                  
              }else if (type==500&& prop == 410){
            	  fgScore[ti] = fgScore[ti] + 1;
             }else if (type==200&& prop == 411){
            	  fgScore[ti] = fgScore[ti] + 1;
              }else if (type==500&& prop == 411){
            	  fgScore[ti] = fgScore[ti] + 1;
              }else if(prop==700){//oxy compounds
            	  fgScore[ti] = fgScore[ti] + 1;
    		  }else if(type==1  && prop ==3200){
    			  fgScore[ti] = fgScore[ti] - 0.5;
    		  }else if(type==1  &&prop!=1100){  //keto
    			  fgScore[ti] = fgScore[ti] + 1;
    			  if(actCHG==1){
    				 if(isAraKetoNbExist(ai))
    					 minorAraKeto = true;
    				else if(gtype==21){
    					if(isResonatKetoPlus(ai)){
    						resKetoPlus = true;
    					}
    				}					 
    			  }else {
    				  if(isChgCarbonNbExist(ai))
    					  fgScore[ti] = fgScore[ti] - 0.5;
    			  }
    		  } else if(type==1 && prop ==1100){
    			  fgScore[ti] = fgScore[ti] + 0.0;
    		  } else if(prop==422){
            	  fgScore[ti] = fgScore[ti] + 1;
              }else if(type==1600){
            	  fgScore[ti] = fgScore[ti] + 1;
            	  // A cation with both a multiple bond and hydrogen totals 1.5.
            	  if(actCHG==1&&isDBondExist(ai,m0)&&isHExist(ai,m0)){
            		  fgScore[ti] = fgScore[ti] + 0.5;
            	  }
              } else if(type==1500){	//N-OH etc.
            	  fgScore[ti] = fgScore[ti] + 1; 
            	  // Example: a +1 atom with no hydrogen and a multiple bond in a five-membered
            	  // aromatic ring ends at 0. If an aromatic neighbour also has a non-aromatic
            	  // three-connected nitrogen, the structure is marked unstable.
            	  if(actCHG>0){
            		  if(!isHExist(ai,m0)){
            			  if(isDBondExist(ai,m0)){
            				  fgScore[ti] = fgScore[ti] -0.5;
            				  if(!charge.isArA(ai)){
            				  }
            			  }
            			  
            			  if(charge.isArA(ai)&&isFiveMemRing(ai)){
            				  fgScore[ti] = fgScore[ti] -0.5;
            				  if(isBetaAliNExist(ai,m0)){
            					  unstableForm[ti] = true;
            				  }
            			  }
            		  }
            	  } else{
            		  // isDBondExist runs only after the aromatic test passes, and it sets
            		  // actDBNb, so getAraNb can skip the double-bond partner.
            		  if((charge.sAra[ai]==1||charge.isArA(ai))&&isDBondExist(ai,m0)){
            			  int y = getAraNb( ai ,actDBNb );
            			  if(y!=-1&&(charge.getPolarGroups().carboxy[y] == 1)){
            				  fgScore[ti] =fgScore[ti] -0.3;
            			  }
            		  }
            	  }
              }  else if (type == 880 && actCHG==-1) {	//anion
            	  if(prop==572&&gtype==2500)
            		  fgScore[ti] = fgScore[ti] + 1.5;
              } else if(type==1700){//amine
            	  if(charge.getSymbol( ai ).equals("C")){
            		  if(actRadCount==2)
            			  unstableForm[ti] = true;
            	  } else if(charge.sAra[ai] == 1){
            		    fgScore[ti] = fgScore[ti] +(1);
            	  }else if(charge.isArA(ai)){
            		  fgScore[ti] = fgScore[ti] + 1;
            		  if(!isHExist(ai,m0)&&isFiveMemRing(ai)&&actCHG>0){
            			  fgScore[ti] = fgScore[ti] -1.5;
            			  if(isBetaAliNExist(ai,m0)){
            				  unstableForm[ti] = true;
            			  } else if(isRingCrossed(ai,m0)){
            				  fgScore[ti] = fgScore[ti] -1;
            			  }
            		  }
            	  }  else if(isEXoNbExist(ai,m0)){
            		  fgScore[ti] = fgScore[ti] -0.5;
            	  }
              }  else if( type == 1200 ){	//oxime
            	  if( gtype == 2200  ){	//glyoximes
            		  fgScore[ti] = fgScore[ti] - 3; 
            		  unstableForm[ti] = true; 
            	  } else {
            		  // Charged furan-like oxygen stops scoring for this atom after marking it
            		  // minor and unstable; charged non-aromatic oxygen costs 3 and is unstable.
            		  if(isChgargedFuranOx( ai , m0 )){
            			minorAraOX = true;
            			unstableForm[ti] = true;
            			return;
            		  } else if(isChgargedEsterKetOx( ai , m0 )){
            			  fgScore[ti] = fgScore[ti] + (-3);
            			  unstableForm[ti] = true;
            		  } else {
            			  fgScore[ti] = fgScore[ti] + 1;
            			  if(charge.isArA(ai)){
            				  fgScore[ti] = fgScore[ti] +(1);
            			  }
            		  } 
    			  }
              } else if(type==900){	//ester
            	  if(isSemiAraEsterCanBeFormed( m0 , ai )){
            		  fgScore[ti] = fgScore[ti] -0.5;
            	  }
              } else if(gtype == 610 ){
            	  fgScore[ti] = fgScore[ti] - 0.5;
              } else if(gtype == 620 ){
            	  fgScore[ti] = fgScore[ti] + 0.5;
              } else if(type==1870&&prop==5000){
            	  // isAnilSubExist reads sAtom, which holds distances from the latest setPolSize
            	  // call.
            	  if(isAnilSubExist(ai)){
            		  fgScore[ti] = fgScore[ti] -(1);
            	  } else
            		  fgScore[ti] = fgScore[ti] + 1;
              } else if(isYlideType(ai)){
            	  fgScore[ti] = fgScore[ti] + 1;
              } else if(type==1100){
            	  // Only aromatic atoms of this type are scored: -1 when their largest aromatic
            	  // ring holds a carbocation or an exocyclic double bond, otherwise +1.
            	  if(charge.isArA(ai)){
            		  if(isCarbonCationInring(ai))
            		  	  fgScore[ti] = fgScore[ti] -1;
            		  else if(isExocyclicAtomInring(ai))
            			  fgScore[ti] = fgScore[ti] -1;
            		  else
            			  fgScore[ti] = fgScore[ti] + 1;
    			    	  	
            	  }
              }  else if(type==1840&&!charge.isInRing()[ai]){
            	  fgScore[ti] = fgScore[ti] + 0.5;
              }else if (charge.isArA(ai)) {
            	  // Aromatic atoms with typed groups not matched above: carbanions lose 1, and
            	  // raise minorAraCMinus when their ring has a non-carbon exocyclic partner.
            	  // Sulfur cations with no hydrogen and a multiple bond lose 1 and raise
            	  // minorAraOX. Other cations are not scored, and neutral atoms gain 1.
            	  if(actCHG< 0&&charge.getSymbol(ai).equals("C")){
        			  fgScore[ti] = fgScore[ti] - 1;
        			  if(isExoRing(ai)){
        				  	minorAraCMinus = true;
        			  } 
        		  }else if(actCHG>0){
        			  if(!isHExist(ai,m0)&&isDBondExist(ai,m0)&&charge.getSymbol(ai).equals("S")){
            	    			  fgScore[ti] = fgScore[ti] - 1;
            	    			  minorAraOX = true;
        			  }
        		  }else
    		    		  fgScore[ti] = fgScore[ti] + 1;          	
              }
		}else if(charge.isArA(ai)){
			// Untyped aromatic atoms: neutral ones gain 0.5 with an exocyclic double bond,
			// otherwise 1.
			if(actCHG==0){
				if(isExocyclic(ai))
					fgScore[ti] = fgScore[ti] + 0.5;
				else
					fgScore[ti] = fgScore[ti] + 1;
			} else if(actCHG!=0){
				if(charge.getSymbol(ai).equals("C")){
					if(actCHG>0){//carbocation
						fgScore[ti] = fgScore[ti] - 1;
						minorAraCPlus =true;
					}else{
						// A carbanion in a ring with a non-carbon exocyclic partner raises the
						// flag and returns without the -1 penalty.
						if(isExoRing(ai)){
							minorAraCMinus = true;
							return;
						}
						fgScore[ti] = fgScore[ti] -1;
					}
				} else if(charge.getSymbol(ai).equals("O")){
					if(actCHG>0){
						// An aromatic oxonium outside odd-membered rings gains 1 but marks
						// unstableAraOxCation, which setMinorFormFlag turns into PHMINOR.
						if(isChgargedFuranOx(ai,m0)){
							minorAraOX = true;
							return;
						}
						unstableAraOxCation = true;
						fgScore[ti] = fgScore[ti] + 1;
					} else
						fgScore[ti] = fgScore[ti] + 0.5;
				} else if(actCHG>0){
					if(!charge.getSymbol(ai).equals("N")){
						fgScore[ti] = fgScore[ti] -1;
						minorAraOX = true;
						return;
					}
					fgScore[ti] = fgScore[ti] + 1;
				} else if(charge.getSymbol(ai).equals("N")){
					// isTheSameExoAraRing calls isExoRing first, which refreshes actExoAtom. An
					// anionic nitrogen outside that ring scores +0.5 in five-membered rings and
					// -0.5 otherwise.
					if(!isTheSameExoAraRing(ai)){
						if(getRingSize(ai)==5){
							fgScore[ti] = fgScore[ti] + 0.5;
						}else{
							fgScore[ti] = fgScore[ti] -0.5;
						}
						return;
					}
					fgScore[ti] = fgScore[ti] + 0.85;
				} else
					fgScore[ti] = fgScore[ti] + 0.85;
			}
		} else if (charge.sAra[ai] == 1) { //endocyclic and/or exocyclic neighbour of aromatic ring
			// Atoms next to an aromatic ring (sAra 1) score like untyped aromatic atoms when
			// neutral. A carbon scores -0.5 as a cation and +0.5 as an anion; other charged atoms
			// score 0.85.
			if(actCHG==0){
				if(isExocyclic(ai))
					fgScore[ti] = fgScore[ti] + 0.5;
				else
					fgScore[ti] = fgScore[ti] + 1;
			} else if(actCHG!=0){
				if(charge.getSymbol(ai).equals("C")){
					if(actCHG>0){
						fgScore[ti] = fgScore[ti] - 0.5;
					} else{
						fgScore[ti] = fgScore[ti] + 0.5;
					}
				} else{
					fgScore[ti] = fgScore[ti] + 0.85;
				}
			} else
				fgScore[ti] = fgScore[ti] + 0.85;
		} else if(actCHG>0){
			// Aliphatic cations: nitrogen loses 0.5 with an exocyclic double-bond neighbour or a
			// no-hydrogen multiple bond. Sulfur in that state also raises minorAraOX. Other
			// non-carbons gain 1 with both a multiple bond and a metal neighbour.
			if(charge.getSymbol(ai).equals("N")){
				if(isEXoNbExist(ai,m0)){
					fgScore[ti] = fgScore[ti] -0.5;
				}else if(!isHExist(ai,m0)&&isDBondExist(ai,m0)){	//no H, double bond
					fgScore[ti] = fgScore[ti] -0.5;
				}
			} else if(charge.getSymbol(ai).equals("S")){
				if(isDBondExist(ai,m0)&&!isHExist(ai,m0)){
					fgScore[ti] = fgScore[ti] -0.5;
					minorAraOX = true;
				}
			} else if(!charge.getSymbol(ai).equals("C")){
				if(isDBondExist(ai,m0)&&isMetalNbExist(ai,m0)){
					fgScore[ti] = fgScore[ti] + 1;
				}
			} else if(charge.cHtab[ai].length==3){	//carbocation
				// Three-connected carbocation: -1. The flag comes from setPolSize for this same
				// atom. Otherwise a carbocation with no multiple bond and no hydrogen costs 0.5
				// more and is marked minor too.
				fgScore[ti] = fgScore[ti] -1;
				if(unstableCarboCation){
					minorAraCPlus = true;
				} else if(!isDBondExist(ai,m0)&&!isHExist(ai,m0)){
					fgScore[ti] = fgScore[ti] - 0.5;
					minorAraCPlus = true;
				}
			}
		} else if(actCHG<0&&charge.getSymbol(ai).equals("C")){//carbanion
			// isKetoNbExist stores the keto-type neighbour of this carbanion in actNb.
			int gg = isKetoNbExist(ai,m0) ? charge.getPolarGroups().groupType[actNb] : -1;
			int pp = gg!=-1 ? charge.getPolarGroups().groupProperty[actNb] : 0;
			if(gg==21&&pp==-1){
				fgScore[ti] = fgScore[ti] - 1.5;
			} 
		}
	 } 

    
    /**
     * Size of the smallest aromatic ring containing ai, or -1.
     */
    private int getRingSize(int ai){
		int ri = charge.findSmallestAraRing(ai);
		if(ri!=-1){
			return charge.aAtoms[ri].length;
		}else
			return -1;
    }
    
    /**
     * Finds the first heavy neighbour whose carboxy code is 1 and stores it in actNb.
     */
    private boolean isKetoNbExist(int ai,Molecule m){
    	int L = charge.cHtab[ai].length;
		int gnum = m.getAtomCount();
		int c = 0;

		for(int i  = 0 ; i < L ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb<atomCount){
            int y = charge.getPolarGroups().carboxy[nb];
				if(y == 1){
					actNb = nb;
					return true;
				}
			}
		}	//end of for(int i  = 0 ; i < L ; i++){
		
		return false;
    }
    
    
	/**
	 * True when at least three heavy neighbours are aromatic or in a ring; it only counts
	 * neighbours.
	 */
	private boolean isRingCrossed(int ai , Molecule m){
    	int L = charge.cHtab[ai].length;
		int gnum = m.getAtomCount();
		int c = 0;
		  
		for(int i  = 0 ; i < L ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb<atomCount){
				if(charge.isArA(nb))
					c++;
				else if(charge.isInRing()[nb])
					c++;
			}
		}
		
		if(c>=3)
			return true;
		else 
			return false;
	}
	
	/**
	 * Looks two bonds out through aromatic neighbours for a non-aromatic three-connected nitrogen.
	 * The multiple-bond test is on ai, not on that nitrogen. Callers pass aromatic atoms, so ai
	 * itself is never matched as the nitrogen.
	 */
	private boolean isBetaAliNExist(int ai , Molecule m0){
		int L = charge.cHtab[ai].length;
		
		for(int i  = 0; i < L  ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount){
				if(charge.isArA(nb)){
					
					int LL = charge.cHtab[nb].length;
					
					for(int j = 0; j < LL ; j++){
						int nnb = charge.cHtab[nb][j];
						if(nnb < atomCount&&!charge.isArA(nnb)){
							if(charge.getSymbol(nnb).equals("N"))
								if(charge.cHtab[nnb].length ==3)
									if(!isDBondExist(ai,m0))
										return true;

						}
					}//end of 					for(int j = 0; j < LL ; j++){
				}//end of 				if(charge.isArA(nb)){
			}//end of 			if(nb < atomCount){
		}// end of 		for(int i  = 0; i < L  ; i++){
		return false;
	}
	
	/**
	 * True only for an aromatic atom whose smallest aromatic ring has five members.
	 */
	private boolean isFiveMemRing(int ai){
    	if(charge.isArA(ai)){
    		int ri = charge.findSmallestAraRing(ai);
    		if(ri != -1){
    			int L = charge.aAtoms[ri].length;
    			if(L == 5)
    				return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * Uses the per-atom actCHG and actARA, so it only means something for the atom setRS is
	 * currently scoring.
	 */
	private boolean isChgargedFuranOx(int ai , Molecule m0){
		int pc = m0.getAtom(ai).getAtno();
		if(pc==8&&actCHG==1&&actARA==1&&isFuranLikeRing(ai)){
			return true;
		}else
			return false;
	}	
	
	private boolean isChgargedEsterKetOx(int ai , Molecule m0){
		int pc = m0.getAtom(ai).getAtno();
		if(pc==8&&actCHG==1&&actARA!=1){
			return true;
		}else
			return false;
	}
	
	/**
	 * Like isExoRing, but the non-carbon exocyclic partner must also carry +1. The scan stops at
	 * the first ring atom with an exocyclic double bond, leaving that partner in actExoAtom.
	 */
	private boolean isChargedExoRing(int ai){
    	int ri = charge.getLargestRing(ai);
    	if(ri!=-1){
    		int L = charge.aAtoms[ri].length;
    		for(int i = 0  ; i < L  ; i++){
    			int ra = charge.aAtoms[ri][i];
    			if(isExocyclic(ra)){
    				if(!charge.getSymbol(actExoAtom).equals("C")){
    					if(charge.atomArray[actExoAtom].getCharge() == 1)
    					return true;
    				}
    			}
			}
    	}
		return false;
    }
	
	/**
	 * True when some atom of the largest ring has a double-bonded non-aromatic neighbour that is
	 * not carbon. actExoAtom is left pointing at the last partner tested.
	 */
	private boolean isExoRing(int ai){
    	int ri = charge.getLargestRing(ai);
    	if(ri!=-1){
    		int L = charge.aAtoms[ri].length;
    		for(int i = 0  ; i < L  ; i++){
    			int ra = charge.aAtoms[ri][i];
    			if(isExocyclic(ra)){
    				if(!charge.getSymbol(actExoAtom).equals("C"))
    					return true;
    			}
			}
    	}
		return false;
    }	
	
	
	private boolean isFuranLikeRing(int ai){	//odd membered aromatic ring
		int ri = charge.findSmallestAraRing(ai);
		if(ri!=-1){
			int L = charge.aAtoms[ri].length;
			// The low bit picks odd sizes: 5 & 1 = 1 is accepted, 6 & 1 = 0 is not.
			if((L & 1)==1)
				return true;
		}
		return false;
	}
	
	
	private boolean isResonantPyranoneCation(int ai){
		if(isParentAraOxCation(ai)){
			return true;
		}
		return false;
	}
	
	/**
	 * Also sets araOxToAliOx when an input aromatic oxonium is neutral in this structure.
	 */
	private boolean isExPyrAnone(int ai){
		if(isParentAraOxCation(ai)&&actCHG==0){
			araOxToAliOx = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Requires ai to have been an aromatic oxonium in the input. Then the largest aromatic ring
	 * must hold a carboxy-type-1 atom whose first non-aromatic heavy neighbour has +1.
	 */
	private boolean isChargedPyranoneRing(int ai){
		
		if(!isResonantPyranoneCation( ai ))
			return false;
		
		int ind = charge.getLargestAraRingIndex(ai);
		if(ind != -1){
			for(int i  = 0 ; i < charge.aAtoms[ind].length ; i++){
				int ra = charge.aAtoms[ind][i];
				int t = charge.getPolarGroups().getCarboxy()[ra];
				if(t==1){
					int nb = getAliNb(ra,-1);
					if(nb!=-1)
						if(charge.atomArray[nb].getCharge()==1)
							return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first non-aromatic heavy neighbour other than f1 (pass -1 for none), or -1.
	 */
	private int getAliNb(int ai , int f1){
		int nb = -1;
		for(int i = 0 ; i < charge.cHtab[ai].length  ; i++){
			nb = charge.cHtab[ai][i];
			if(nb < atomCount&&nb!=f1){
				if(!charge.isArA(nb))
					return nb;
			}
		}
		return -1;
	}

	/**
	 * Indices in araOcat come from the input molecule and are compared with atoms of the current
	 * structure. When araOcation is true, araOcat is not null.
	 */
	private boolean isParentAraOxCation(int ai){
		if(araOcation){
			for(int i = 0; i < araOcat.length ; i++){
				if(araOcat[i]==ai)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any heavy neighbour is aromatic.
	 */
	private boolean isAraKetoNbExist(int ai){
    	for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount){
				if(charge.isArA(nb))
					return true;
			}
		}        //end of for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
    	return false;
	}
	
	/**
	 * True when an aliphatic heavy neighbour is a carbon with charge -1.
	 */
	private boolean isChgCarbonNbExist(int ai){
    	for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount){
				if(!charge.isArA(nb)){	//aliphatic
					int pc  = charge.atomArray[nb].getAtno();
					int chg = charge.atomArray[nb].getCharge();
					if(pc == 6 && chg == -1)
						return true;
				}	//end of 				if(!charge.isArA(nb)){
			}
		}        //end of for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
    	return false;
	}
	
	/**
	 * Counts aromatic atoms two bonds away through aromatic neighbours: neutral three-connected
	 * carbon or two-connected nitrogen go to c, neutral chalcogens to x. Example: c = 1 and x = 1
	 * returns true, while c = 2 returns false.
	 */
	private boolean isSemiAraEsterCanBeFormed(Molecule m0 , int ai){
		int c=0;
		int x=0;
		
		for(int i = 0 ; i < charge.cHtab[ai].length ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount){
				if(charge.isArA(nb)){
					for(int j = 0; j < charge.cHtab[nb].length ; j++){
						int nnb = charge.cHtab[nb][j];
						if(nnb < atomCount&&charge.isArA(nnb)){	
							int pc = charge.atomArray[nnb].getAtno();
							int chg = charge.atomArray[nnb].getCharge();
							int L = charge.cHtab[nnb].length;
							if(chg==0){
								if(pc==6&&L==3){
									c++;
								}else if(pc==7&&L==2){
									c++;
								} else if(pc==8||pc==16||pc==34||pc==52){
									x++;
								}
							}	//end of 							if(chg==0){
						}	//end of 						if(nnb < atomCount&&charge.isArA(nnb)){
					}	//end of 					for(int j = 0; j < charge.cHtab[nb].length ; j++){
				}	// end of 				if(charge.isArA(nb)){
			}	// end of 			if(nb < atomCount){
		}	// end of for
		
		if(c==1&&x==1)
			return true;
		else 
			return false;
	}
	
	/**
	 * True for an aromatic atom with an oxygen neighbour of charge -1.
	 */
	private boolean isPreYlide(int ai){
		if(charge.isArA(ai)){
			int L = charge.cHtab[ai].length;
			for(int i = 0 ; i < L ; i++){
				int nb = charge.cHtab[ai][i];
				if(nb < atomCount){
					if(charge.atomArray[nb].getAtno()==8){
						if(charge.atomArray[nb].getCharge()==-1)
							return true;
					}
				}	// end of 			if(nb < atomCount){
			}	// end of for	
		}
		return false;
	}

	/**
	 * True when n is aromatic and its polar group holds an oxygen whose chargeState code is 900.
	 */
	private boolean isKetoProtonatedAraAmide(int n){
		if(charge.isArA(n)){
			int x = charge.getPolarGroups().groupIndex[n];
			int size = charge.getPolarGroups().groups[x].length;
			int [] ga = new int [size];
			for(int i = 0 ; i < size ; i++){
				ga[i] = charge.getPolarGroups().groups[x][i];
				if (charge.getPolarGroups().chargeState[ga[i]]==900){
					if(charge.atomArray[ga[i]].getAtno() == 8){
						return true;
					}
				}
				
			}
		}	//end of 	if(charge.isArA(n)){
		
		return false;
	}	//end of 	private boolean isKetoProtonatedAraAmide(int n){
		
		
	/**
	 * True when O is non-aromatic and its polar group contains an aromatic nitrogen.
	 */
	private boolean isPreAraAmide(int O){
		if(!charge.isArA(O)){	
			int x = charge.getPolarGroups().groupIndex[O];
			int size = charge.getPolarGroups().groups[x].length;
			int [] ga = new int [size];
			for(int i = 0 ; i < size ; i++){
				ga[i] = charge.getPolarGroups().groups[x][i];
				if (charge.atomArray[ga[i]].getAtno()==7&&charge.isArA(ga[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Requires implicit hydrogen, charge +1, and a first non-aromatic heavy neighbour that lies in
	 * a ring.
	 */
	private boolean isResonatKetoPlus(int ai){
		int x = charge.getPolarGroups().groupIndex[ai];
		int size = charge.getPolarGroups().groups[x].length;
		MolAtom a = charge.atomArray[ai];
		
		int s = a.getImplicitHcount();
		int chg = a.getCharge();
		
		if(s==0)
			return false;
		if(chg!=1)
			return false;
		
		int z = getAliNb( ai ,-1);
		if(z==-1)
			return false;
		
		if(!charge.isInRing()[z])
			return false;
		
		
		return true;
	}
	
	/**
	 * True when any atom of the largest aromatic ring has an exocyclic double bond.
	 */
	private boolean isExocyclicAtomInring(int ara){
		int ind = charge.getLargestAraRingIndex(ara);
		if(ind != -1){
			for(int i  = 0 ; i < charge.aAtoms[ind].length ; i++){
				int ra = charge.aAtoms[ind][i];
				if(isExocyclic(ra))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * True when the largest aromatic ring contains a carbon with charge +1.
	 */
	private boolean isCarbonCationInring(int ara){
		int ind = charge.getLargestAraRingIndex(ara);
		if(ind != -1){
			for(int i  = 0 ; i < charge.aAtoms[ind].length ; i++){
				int ra = charge.aAtoms[ind][i];
				if(charge.getSymbol( ra ).equals("C")){
					if(charge.atomArray[ra].getCharge()==1)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Finds the first non-aromatic heavy neighbour joined by a bond of type DOUBLE only, stored in
	 * actExoAtom. Because actExoAtom is cleared first, it is -1 after a false result.
	 */
	private boolean isExocyclic(int a){
		actExoAtom = -1;
		for(int i = 0 ; i < charge.cHtab[a].length ; i++){
			int nb = charge.cHtab[a][i];
			if(nb < atomCount){
				if(!charge.isArA(nb)){
					if(getBondType(a, nb)==MolBond.DOUBLE){
						actExoAtom= nb; 
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches fixed property and code pairs. The property 1950 with group type 610 case also sets
	 * act_nitronate, which setRS counts.
	 */
	private boolean isYlideType(int index){
		if(charge.getPolarGroups().getGroupProperty()[index]==4000){
			if(charge.getPolarGroups().getCarboxy()[index]==1880)
				return true;
		}else if(charge.getPolarGroups().getGroupProperty()[index]==1900
				&&charge.getPolarGroups().getCarboxy()[index]==1880){
			return true;
		}
		
		if(charge.getPolarGroups().getGroupProperty()[index]==1880){
			if(charge.getPolarGroups().getCarboxy()[index]==100)
				return true;
			if(charge.getPolarGroups().getCarboxy()[index]==1300)
				return true;
		}else if(charge.getPolarGroups().getGroupProperty()[index]==1950){
			if(charge.getPolarGroups().getGroupType()[index]==610){
				act_nitronate = true;	//nitronate
				return true;
			}
			if(charge.getPolarGroups().getCarboxy()[index]==1880)
				return true;
		}
		return false;
	}
	
	/**
	 * Ring atoms at an odd distance from the last setPolSize root qualify. Unreached atoms have
	 * distance 0, so they never do.
	 */
	private boolean isAnilSubExist(int ai){
		int ind = charge.getLargestAraRingIndex(ai);
		if(ind != -1){
			for(int i  = 0 ; i < charge.aAtoms[ind].length ; i++){
				int ra = charge.aAtoms[ind][i];
				if(sAtom[ra]%2==1&&isAnilNAvailable(ra))	//odd distance from the actual atom
					return true;
			}
		}
		return false;
	}
	
	/**
	 * True when a heavy neighbour has polar type 880, or is a non-carbon with no multiple bond
	 * that carries hydrogen or a negative charge in actMol.
	 */
	private boolean isAnilNAvailable(int ra){
		for(int i = 0 ; i < charge.cHtab[ra].length ; i++){
			int nb = charge.cHtab[ra][i];
			if(nb < atomCount){
				int type = charge.getPolarGroups().carboxy[nb];
				if(type==880)
					return true;
				if(!charge.getSymbol(nb).equals("C")&&!isDBondExist(nb,actMol)
						&&(isHExist(nb,actMol)||getCharge(nb,actMol)<0))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any bonded atom is a metal according to CriticalErrorCalculation.isMetal.
	 */
	private boolean isMetalNbExist(int ai , Molecule mm){
		int L = mm.getAtom(ai).getBondCount();
		MolAtom atom1 = mm.getAtom(ai);
		for(int i = 0 ; i < L ; i++){
			MolBond mb = atom1.getBond(i);
			MolAtom atom2 = mb.getOtherAtom(atom1);
			int pc = atom2.getAtno();
			if(CriticalErrorCalculation.isMetal(pc,atom2))
				return true;
		}
		return false;
	}
	
	/**
	 * Bond types come from the Charge tables, so they reflect the structure being scored. The
	 * first heavy neighbour on a DOUBLE-or-higher bond that is not coordination is stored in
	 * actDBNb.
	 */
	private boolean isDBondExist(int ai , Molecule mm){
		int L = charge.cHtab[ai].length;
		for(int i = 0 ; i < L ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount){
				int bt = getBondType(ai, nb);
				if(bt>=MolBond.DOUBLE&&bt!=MolBond.COORDINATION){	//multiple bond, not coordinative
					actDBNb = nb;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Finds a double-bonded heavy neighbour that has its own exocyclic double bond and stores it
	 * in actNb. The isExocyclic call overwrites actExoAtom.
	 */
	private boolean isEXoNbExist(int ai , Molecule mm){
		int L = charge.cHtab[ai].length;
		for(int i = 0 ; i < L ; i++){
			int nb = charge.cHtab[ai][i];
			if(nb < atomCount&&getBondType(ai, nb)==MolBond.DOUBLE&&isExocyclic(nb)){
				actNb = nb;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts only implicit hydrogens; explicit hydrogen atoms are not seen here.
	 */
	private boolean isHExist(int ai , Molecule mm){
		MolAtom a = mm.getAtom(ai);
		int s = a.getImplicitHcount();
		if(s!=0)
			return true;
		return false;
	}
	
	private int getCharge(int ai , Molecule mm){
		MolAtom a = mm.getAtom(ai);
		return a.getCharge();
	}
	
	private int getBondType(int atom1 , int atom2){
		return charge.getBondType(atom1, atom2);
	}
    
}	// end of class
