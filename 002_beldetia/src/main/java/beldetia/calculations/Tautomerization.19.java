package beldetia.calculations;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

	Molecule mol;
	Molecule fMol;
	int[][] cHtab;
	int[] Acceptors;
	int[] Donors;
	int dCount;
	int aCount;
	int atomCount;
	int[][] di;
	int[] delocAble;
	int[] aAtom;
	int[][] initBonds;
	int[] initCharge;
	int[] initHCount;
	int[] initRCount;
	int[] protonC;
	boolean restrict;
	boolean pathCheck;
	int nGPACount;
	int[] nGenProtAra;
	int exclAra;
	int araCount;

	int[] exAra;

	int[] oddAra;
	int[] heteroD;
	int[] heteroA;
	boolean[] forcedA;

	boolean genericCalc;

	boolean nGeneric = false;

	int actAtomIndx;

	int actBType;

	int actDon;
	int actAcc;
	int actCDonor;

	int actFalseCarbonAcceptor;

	boolean[] upari;
	boolean oddDist;

		private boolean isAraAccOpen(int acc, int target) {

		// Outside generic calculation every acceptor is open.
		if(!genericCalc) return true;
	
		// With no target, the only constraint is the path from actCDonor, and only when one is
		// set.
		if(target == -1) {

			if(this.actCDonor != -1){
				if(isTauPathAllowed11(acc,this.actCDonor))
					return true;
				else
					return false;
			}
			else
				return true;
		}

		if(isAcceptor(acc)) {

			if(isArA(acc)) {
				
				if(this.di[acc][1] == 4) {
	
					if(isAcceptor(target)) 
						return true;
					
					else {
						if(isTauPathAllowed35_A(acc,target))
							return true;
						if(isTauPathAllowed36(acc,target))
							return true;
						return false;
					}
				}
				else if(this.di[acc][1] == 2) {
	
					if(!isTauPathAllowed3(acc,target)) return false;
					if(!isTauPathAllowed53(acc,target, this.di[acc][1]))
						return false;
					
				}
			}
			else {
				if(!isDBonded(acc)) return false;
				// Compares di[..][1] of the current atom with that of acc.
				if(this.di[actAtomIndx][1] > this.di[acc][1]) {
	
					if(forcedA[acc]){
					
						if(this.di[acc][1] == 4){
				
							if(isTauPathAllowed85(acc,target)) return true;
							if(isTauPathAllowed44(acc,target)) return true;
							if(isTauPathAllowed86(acc, target))return true;
							if(isTauPathAllowed_85(acc,target)) return true;
							
							if(isTauPathAllowed80(acc,target)) return true;
							
							if(isTauPathAllowed83(acc,target)) return true;
						}
					}
					else{
						if(this.di[acc][1] == 4){
							if(isTauPathAllowed82(acc, target)) return true;
							if(isTauPathAllowed81(acc, target)) return true;
							if(!isTauPathAllowed80(acc,target)) return false;
						}
					}
	
					if(this.di[acc][1] == 2 && forcedA[acc]){
						
						if(isTauPathAllowed12(acc,target)) return true;
						
						if(isTauPathAllowed87(acc,target)) return true;

						if(isTauPathAllowed88(acc,target)) return true;
					}
					return false;
				}
				else{
					
					if(forcedA[acc]){
					
						if(this.di[acc][1] == 4){
	
							if(isTauPathAllowed_51(acc,target)) return true;
	
							if(isTauPathAllowed83(acc, target)) return true;
							if(isTauPathAllowed84(acc,target)) return true;

							if(isTauPathAllowed_99(acc,target)) return true;
							
							if(!isTauPathAllowed(acc,target)) return false;
				
							if(!isTauPathAllowed50(acc,target)) return false;
							
							if(!isTauPathAllowed_99(acc,this.di[acc][2],target)) return false;
							return false; 
						}
						else if(this.di[acc][1] == 2){
							
							if(isTauPathAllowed40(acc,target)) return true;
							
							if(isTauPathAllowed41(acc,target)) return true;
								
							if(isTauPathAllowed_41(acc,target)) return true;

							if(isTauPathAllowed_60(target,acc)) return true;
							return false;			
						}
					}
					else{
						if(forcedA[acc]) return false;
						if(this.di[acc][1] == 4){
							
							if(!isTauPathAllowed55(acc,target)) return false;
						}
						else return false;
					}

				}
			}
		}

		return true;
	}

		private boolean isHDonDonExist(int ai, int ref) {
		
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			// Neighbour indices at or above atomCount are skipped throughout. Only entries below
			// atomCount are treated as atoms.
			if(nb < atomCount && isHeteroDonor(nb) && nb != ref) {
				
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount){
						
						if(isDonor(nnb) && nnb != ai) return true;
						
						if(forcedA[nnb] &&  nnb != ai) return true;
							
					}
				}
			}
		}
		return false;
	}

	
		private boolean isHDonAccExist(int ai, int ref) {
		// actDon keeps the last hetero donor tried even when false is returned. actAcc is set only
		// on success.
		actDon = -1;
		actAcc = -1;
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && isHeteroDonor(nb) && nb != ref) {
				actDon = nb;
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount && isAcceptor(nnb) && nnb != ai){
						actAcc = nnb;
						return true;
					}
				}
			}
		}
		return false;
	}

		private boolean isDonForcedAExist(int ai, int ref) {
		// Both are cleared and never set here, so callers see -1 afterwards.
		actDon = -1;
		actAcc = -1;
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && isDonor(nb) && nb != ref) {
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount && forcedA[nnb] && nnb != ai){
						return true;
					}
				}
			}
		}
		return false;
	}

		
		private boolean isDonDonOrDonForcedAExist(int ai, int ref) {
		actDon = -1;
		actAcc = -1;
		
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && isDonor(nb) && nb != ref) {
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount){
						if(forcedA[nnb] && nnb != ai){
							return true;
						}
					
						if(isDonor(nnb) && nnb != ai){
							
							return true;
						}
					}
				}
			}
		}
		return false;
	}

		private boolean isDonDonExist(int ai, int ref) {
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && isDonor(nb) && nb != ref) {
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount && isDonor(nnb)  && nnb != ai){
						
						return true;
					}
				}
			}
		}
		return false;
	}

	
		private boolean isDonCHExist(int ai, int ref) {
	
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && isDonor(nb) && nb != ref) {
	
				for(int j = 0; j < cHtab[nb].length; j++){
					int nnb = cHtab[nb][j];
					if(nnb < atomCount && isHExist(nnb) && nnb != ai){
	
						if(isDBondedExactly(nnb))
							return true;
					}
				}
			}
		}
		return false;
	}

		private boolean isDonHDonExist(int ai, int ref) {
	
			for(int i = 0; i < cHtab[ai].length; i++){
				int nb = cHtab[ai][i];
				if(nb < atomCount && isDonor(nb) && nb != ref) {
					
					for(int j = 0; j < cHtab[nb].length; j++){
						int nnb = cHtab[nb][j];
						if(nnb < atomCount && isDonor(nnb)  && nnb != ai && protonC[nnb] != 6){
							
							return true;
						}
					}
				}
			}
			return false;
		}

		private boolean isHeteroDonor(int y){
		
		if(protonC[y] != 6 && isDonor(y)) {
	
			return true;
		}
		return false;
	}

		private boolean isInvertableAcc(int db_a) {
		if(forcedA[db_a]) return true;
		return false;
	}

		// remembers the bond type in actBType when the bond exists but is not aromatic
		private boolean isAraBondExist(Molecule m, int a1, int a2, boolean takeExpHShift) {
		MolBond mb = getBond(m,a1,a2,takeExpHShift);
		if(mb == null) return false;
		int bt = mb.getType();
		if(bt == 4) return true;
		// actBType is left unchanged when no bond exists or the bond is type 4.
		this.actBType = bt;
		return false;
	}

	private boolean isBetaDonorOnAlphaAraExist(int target, int accNb){

		boolean isIt = false;
		
		for(int i = 0; i < cHtab[target].length; i++){
			int nb = cHtab[target][i];
			// isAraBondExist may overwrite actBType during this scan.
			if(nb < atomCount && isArA(nb) && isAraBondExist(fMol,nb,target,false)) {

				int donNb = getDonorNb(nb, target);
				
				if(donNb !=-1 && !isFixedBond(donNb,-1)) return true;
			}
		}
		
		return isIt;
	}

		private boolean isBetaDonorOnAlphaAliExist(int ai, int ref){

		boolean isIt = false;
		for(int i = 0; i < cHtab[ai].length; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && !isArA(nb) && nb != ref) {

				int donNb = getDonorNb(nb, ai);
				if(donNb !=-1 && !isFixedBond(donNb,-1)) return true;

			}
		}
		return isIt;
	}

	/**
	 * Returns the first donor or jumper carbon in cHtab order, skipping ref, or -1 if none.
	 */
	private int getDonorNb(int ai, int ref){
		int L = cHtab[ai].length;
		for(int i = 0; i < L; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && nb != ref){

				if(isDonor(nb))	
					return nb;
				else if(isJumperCarbon(nb)) { 

					return nb;
				}
			}
		}
		return -1;
	}

	private int getAcceptorNb(int ai, int ref1, int ref2){
		int L = cHtab[ai].length;
		for(int i = 0; i < L; i++){
			int nb = cHtab[ai][i];
			if(nb < atomCount && nb != ref1 && nb != ref2 && isAcceptor(nb)){
				return nb;
			}
		}
		return -1;
	}

	private boolean isHeteroDCorrect(int ai){
		for(int i = 0; i < heteroD.length; i++){
			if(heteroD[i] == ai) return true;
		}
		return false;
	}
	
	private boolean isHeteroACorrect(int ai){
		for(int i = 0; i < heteroA.length; i++){
			if(heteroA[i] == ai) return true;
		}
		return false;
	}
	
	/**
	 * True only when a has at least one bond, every initBonds entry is 1, and its initial H count,
	 * R count or charge is nonzero. An atom with no bonds gives false.
	 */
	private boolean isSingleBondedAlphaAtom(int a) {
		boolean c = false;
		
		for(int i = 0; i < initBonds[a].length; i++){
			if(initBonds[a][i]!=1) return false;
			else if(this.initHCount[a] != 0 || this.initRCount[a] != 0 || this.initCharge[a] != 0) c = true;
		}
		if(c) return true;
		return false;
	}

	private boolean isBetaAcceptor(int a){
		boolean cond1 = false; 

		for(int i = 0; i < cHtab[a].length; i++){
			int nb = cHtab[a][i];
			if(nb < atomCount) {

				if(isDBonded(nb)){
					cond1 = true;
				}
				else if(isDonor(nb) || isAcceptor(nb)) cond1 = true;

				if(cond1){
					
					for(int j = 0; j < cHtab[nb].length;j++) {
						int nnb = cHtab[nb][j];
						if(nnb < atomCount && nnb != a) {
							if(isAcceptor(nnb)) return true; 
							else if(isArA(nb) && isArA(nnb)){
								if(getBond(nb,nnb).getType()==2) {
									if(protonC[a] != 6)
										return true;
									else if(protonC[nnb] != 6)
										return true;
								}
							}
							else  if(isArA(nnb) && getBond(nb,nnb).getType()==2){
								
								return true;
							}
						}
					}
				}
				else if(isArA(nb) && !isSingleBondedAlphaAtom(nb)) return true;

			}
		}
		return false;
	}

	// keeps only the donors and acceptors that have a donor, acceptor or excluded neighbour
	private void excludeLoneDA() {
		
		int k = 0;
		int[] t = new int[atomCount];
		// t is shared by both passes and sized atomCount, so dCount and aCount must not exceed
		// atomCount. The search stops at the first qualifying neighbour, so each atom is kept at
		// most once, in its original order.
		for(int i = 0; i < dCount; i++){
			int a = Donors[i];
			boolean find = false;
			for(int j = 0; j < cHtab[a].length && !find; j++){
				int nb = cHtab[a][j];
				if(nb < atomCount && (isDonor(nb) || isAcceptor(nb) || isExcludedAtom(nb))){
					find = true;
					t[k] = a;
					k++;
				}
			}	
		}
		dCount = k;
		
		Donors = new int[dCount];
		for(int i = 0; i < dCount; i++){
			Donors[i] = t[i];
		}

		k = 0;

		for(int i = 0; i < aCount; i++){
			int a = Acceptors[i];
			boolean find = false;
			for(int j = 0; j < cHtab[a].length && !find; j++){
				int nb = cHtab[a][j];
				if(nb < atomCount && (isDonor(nb) || isAcceptor(nb) || isExcludedAtom(nb))){
					find = true;
					t[k] = a;
					k++;
				}
			}	
		}
		aCount = k;
		
		Acceptors = new int[aCount];
		for(int i = 0; i < aCount; i++){
			Acceptors[i] = t[i];
		}

	}

	private void addLatentCarbonAraAcceptors(){

		// c, cc and ng hold at most araCount entries, and cc must also fit the later exAra
		// additions. So the atoms collected here must not exceed araCount.
		int[] c = new int[araCount];
		int[] cc  = new int[araCount];

		for(int i = 0; i < araCount; i++){
			c[i] = -1;
			cc[i] = -1;
		}

		int j = 0;
		int[] ta = new int[atomCount];
		for(int i = 0; i < atomCount; i++){
			ta[i] = -1;
		}

		int exclAraCount = 0;
		int oddAraCount = 0;
		int ngC = 0;
		int[] ng = new int[araCount];
		for(int i = 0; i < araCount; i++){
			ng[i] = -1;
		}

		for(int i = 0; i < atomCount; i++){
			if(aAtom[i]==1 && protonC[i] == 6){

				boolean ff = false;
				// Reset for each atom, so a value left by an earlier atom is not read at the ngC
				// check below.
				actFalseCarbonAcceptor = -1;
				
				if(!isDonor(i) && !isAcceptor(i)) {
					// restrict and pathCheck are fields, so they are assigned before
					// isAraDonorDefined and calcDelocPath run for this atom. pathCheck is cleared
					// only after the whole loop.
					restrict = true;
					if(!genericCalc) pathCheck = true;
					if(this.isAraDonorDefined(i,ta,cc)) restrict = false;
					calcDelocPath(i,-1,-1);
					
					int t = getUnsaturatedBondCount(i);
					if(!isHeteroExist(t,i) && (!upari[i] || genericCalc)){	
						
						if(isDiBetaAliAraAccExist(i)) {
	
							ff = true;
							ta[j] = i;
							j++;
						}
						else if(isDiBetaAliAliDonAccExist(i)) {
	
							ff = true;
							ta[j] = i;
							j++;
						}
						else if(this.isDonAccAccExist(i)){
	
							ff = true;
							ta[j] = i;
							j++;
						}
					}
					else {
						ff = true;
						ta[j] = i;
						j++;
					}

					if(!ff){
						if(!isExcludedAtom(i)) {
							c[exclAraCount] = i;
							exclAraCount++;
						}
						if(oddDist && !isOddAra(i)){

							cc[oddAraCount] = i;
							oddAraCount++;
						}
					}
					if(actFalseCarbonAcceptor!=-1 && !isGProtAraC(i)) {

						ng[ngC] = i;
						ngC++;
					}
				}
			}	
		}

		pathCheck = false;

		if(exclAraCount != 0) {
			int L = exAra.length;
			int[] ea = new int[L];
			for(int i = 0; i < L;i++){
				ea[i] = exAra[i];
			}
			exAra = new int[L + exclAraCount];
			for(int i = 0; i <L;i++){
				exAra[i] = ea[i];
			}

			for(int i = L; i < L + exclAraCount; i++){
				exAra[i] = c[i - L];
			}

			// exclAra holds the full new length, not just the number added.
			exclAra = (exclAraCount+L);		
		}
		
		if(oddAraCount != 0) {
			int L = oddAra.length;
			int[] co = new int[L];
			for(int i = 0; i < L;i++){
				co[i] = oddAra[i];
			}
			oddAra = new int[oddAraCount + L];
			for(int i = 0; i <L;i++){
				oddAra[i] = co[i];
			}
			for(int i = L; i < L + oddAraCount; i++){
				oddAra[i] = cc[i - L];
			}
		}

		
		if(j != 0){
			int[] ac = new int[aCount];
			for(int i = 0; i < aCount; i++){
				ac[i] = Acceptors[i];
			}
			Acceptors = new int[this.aCount + j];
			for(int i = 0; i < this.aCount; i++){
				Acceptors[i] = ac[i];
			}
			for(int i = this.aCount; i < this.aCount + j; i++){
				Acceptors[i] = ta[i - this.aCount];
			}

			// heteroA gets the same new atoms as Acceptors, so both stay aligned by index. Its
			// first aCount entries are read, so it must be at least that long.
			int[] ha = new int[aCount];
			for(int i = 0; i < aCount; i++){
				ha[i] = heteroA[i];

			}
			heteroA = new int[aCount + j];
			for(int i = 0; i < aCount; i++){
				heteroA[i] = ha[i];
			}
			for(int i = aCount; i < aCount + j; i++){
				heteroA[i] = ta[i - aCount];
			}

			// Incremented only after both copies, because every loop above uses the old aCount as
			// the split point.
			aCount += j;
		}

		boolean find = false;
		int k = 0;
		// Marks where the exAra scan starts writing into cc, because oddAraCount keeps growing
		// from the first pass.
		int soa = (oddAraCount);

		
		// Runs before the scan, so acceptors removed from exAra are not examined for oddAra.
		resetExAra();
		
		
		for(int i = 0; i < exAra.length; i++){
			int u = exAra[i];
			if(!isOddAra(u)){
				if(is2AraAccNbExist(u) && protonC[u] != 6){
					cc[oddAraCount] = u;
					oddAraCount++;
					find = true;
					k++;
				}
				else if(isAraAccAlidonNbExist(u)){
					cc[oddAraCount] = u;
					oddAraCount++;
					find = true;
					k++;
				}
				else if(isAraChgJumperCAraAccNbExist(u)){
					
					cc[oddAraCount] = u;
					oddAraCount++;
					find = true;
					k++;
				}
			}
		}

		if(find){
			int L = oddAra.length;
			int[] co = new int[L];
			for(int i = 0; i < L;i++){
				co[i] = oddAra[i];
			}
			oddAra = new int[k + L];
			for(int i = 0; i <L;i++){
				oddAra[i] = co[i];
			}
			for(int i = L; i < L + k; i++){
				
				// cc already holds the first pass's entries at 0..soa-1, so only the exAra-scan
				// additions are copied. With 2 from the first pass and 3 here, soa is 2 and
				// cc[2..4] is appended.
				oddAra[i] = cc[soa + (i - L)];
			}
		}

		resetOddAra();
		
		if(ngC != 0) {
			int L = nGenProtAra.length;
			int[] co = new int[L];
			for(int i = 0; i < L;i++){
				co[i] = nGenProtAra[i];
			}
			nGenProtAra = new int[ngC + L];
			for(int i = 0; i < L;i++){
				nGenProtAra[i] = co[i];
			}
			for(int i = L; i < L + ngC; i++){
				nGenProtAra[i] = ng[i - L];
			}

			nGPACount = (L + ngC);
		}		
	}

	private boolean isGProtAraC(int ai) {
		// Returns false while nGeneric is off, whatever nGenProtAra holds.
		if(!nGeneric) return false;
		int L = nGenProtAra.length;
		for(int i = 0; i < L;i++){
			if(nGenProtAra[i] == ai) return true;
		}
		return false;
	}

	// drops the acceptors that are non-generic-able aromatic atoms from exAra
	private void resetExAra(){
	
			int rCount = 0;
			for(int i = 0; i < exAra.length; i++){
				int u = exAra[i];
				if(isAcceptor(u) && isNGenAbleAra(u)){
					// -1 works as a removal marker only while no stored atom index is -1. exclAra
					// is resynchronized only when something was removed.
					exAra[i] = -1;
					rCount++;
				}
			}

			if(rCount != 0){
			int L = exAra.length;
			int[] ea = new int[L - rCount];
			int j = 0;
			for(int i = 0; i < L; i++){
				if(exAra[i] != -1) {
					ea[j] =exAra[i];
					j++;
				}
			}
				exAra = new int[L - rCount];
				for(int i = 0; i < exAra.length; i++) exAra[i] = ea[i];
				exclAra = exAra.length;
			}
	}

	// drops the acceptors that are non-generic-able aromatic atoms from oddAra
	private void resetOddAra(){
	
			// Unlike resetExAra, no count field is updated here.
			int rCount = 0;
			for(int i = 0; i < oddAra.length; i++){
				int u = oddAra[i];
				if(isAcceptor(u) && isNGenAbleAra(u)){
					oddAra[i] = -1;
					rCount++;
				}
			}

			if(rCount != 0){
			int L = oddAra.length;
			int[] ea = new int[L - rCount];
			int j = 0;
			for(int i = 0; i < L; i++){
				if(oddAra[i] != -1) {
					ea[j] =oddAra[i];
					j++;
				}
			}
				oddAra = new int[L - rCount];
				for(int i = 0; i < oddAra.length; i++) oddAra[i] = ea[i];
			
			}
	}

	
		private boolean isAraChgJumperCAraAccNbExist(int ai){
		int c = 0;
		int cc = 0; 
		
		for(int h = 0; h < cHtab[ai].length; h++){
			int nb = cHtab[ai][h];
			if(nb < atomCount && isArA(nb)){
				if(isAcceptor(nb)) c++;
				else if(isJumperCarbon(nb)) cc++; 

			}
		}
		
		// An aromatic neighbour that is an acceptor is not also tested as a jumper carbon.
		if(c == 1 && cc == 1){
			return true;
		}
		return false;
	}

		
		private boolean isAraAccAlidonNbExist(int ai){
		int c = 0;
		int cc = 0; 
		for(int h = 0; h < cHtab[ai].length; h++){
			int nb = cHtab[ai][h];
			if(nb < atomCount) {
				if(isArA(nb)){
					if(isAcceptor(nb)) c++;
				}
				else if(isDonor(nb)) {
					cc++;
				}
			}
		}
		// Requires exactly one aromatic acceptor and exactly one non-aromatic donor neighbour.
		if(c == 1 && cc == 1){
			return true;
		}
		return false;
	}

		
		private boolean is2AraAccNbExist(int u){
		int c = 0;
		int q = -1;
		int known = -1;
		int L = cHtab[u].length;
		for(int h = 0; h < L; h++){
			int nb = cHtab[u][h];
			if(nb < atomCount){
				if(isArA(nb)) {
					if(isAcceptor(nb)){
						known = nb;
						c++;
					}
					else if(delocAble[nb] != -1) q = nb;
				}
			}
		}
		// Adds a second count only when u has exactly two neighbour entries. One must be an
		// aromatic acceptor whose protonC is not 6, the other a delocalizable aromatic
		// non-acceptor bonded to u with type 4 in mol. getBond is reached only after the other
		// tests pass. With several acceptors, known is the last one seen.
		if(q!=-1 && known != -1 && protonC[known] != 6 && getBond(mol,q,u,true).getType()==4 && L == 2) c++;

		// Exactly two: three aromatic acceptor neighbours give false.
		if(c == 2){ 
			return true;
		}
		return false;
	}
	
}
