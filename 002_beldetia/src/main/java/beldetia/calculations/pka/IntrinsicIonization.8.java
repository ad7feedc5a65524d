package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

class IntrinsicIonization {

    Molecule mol;
	int[][] cHtab;
	Charge charge;
    protected int atomCount;

    protected int sphereSize;
    protected int sphere[];
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
	protected int[] pKaType = null;
    protected int[] dist = null;
	
	private PolarGroups pg;


	
	int hAraCount;
	int [][]aAtoms;
	
	boolean onlyCarbon;
	int actKeto;
	int[] delocAble;
	int[] sAra;
	boolean[] isInRing;
	int[][] nonAring;
	
	private boolean isDelocAbleSideExist(int ri, int nh) {
		for (int i = 0; i < nonAring[ri].length; i++) {
			int ra = nonAring[ri][i];
			for (int j = 0; j < cHtab[ra].length; j++) {
				int nb = cHtab[ra][j];
				if(!isTheSameRing(ri, nb)){
					if(getAtno(nb) == 6 && pg.getCarboxy()[nb] == 1 ){
						if(!isNbAtoms(nh, ra)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	private boolean isNbAtoms(int nh, int ra) {
		int c = 0;
		for (int i = 0; i < cHtab[ra].length; i++) {
			int nb = cHtab[ra][i];
			if(nb < mol.getAtomCount()){
				if (nb == nh) {
					c++;
				}
			}
		}
		if (c != 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Egy semi aromatic atomhoz kettos aromas kotes egy induktiv aromas gyuruhoz kapcsolodik (pl 5)
	 * @return gyurunek az indexet adja vissza
	 */
	private int isSemiAraJoined(int ai, int rInd){

		int gi = pg.getGroupIndex()[ai];
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if(nb < mol.getAtomCount()){
				if(pg.getGroupIndex()[nb] == gi){
					int ring = isSemiAraNbExist(nb, gi, rInd);
					if(ring != -1){
						return ring;
					}
				}
				
			}
		}
		return -1;
	}
	private int isSemiAraNbExist(int ai, int gi, int rIndx){
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			// Only ring atoms outside polar group gi are considered. The ring must be
			// semi-aromatic type 100 or 200.
			if(nb < mol.getAtomCount() && isInRing[nb] && pg.getGroupIndex()[nb] != gi){
				int ind = charge.getRings().getSmallestExclusiveRingIndex(nb, rIndx);
				int semiType = charge.isSemiAromaticRing(ind);
				if(semiType == 100 || semiType == 200){
					return ind;
				}
			}
		}
		return -1;
	}

	/**
	 * Egy H-n kivul maximum 1 erkto csoport.
	 * Ket C=O erkto nem lehet ebben, a szerkezetben
	 */
	private boolean isTerminalCONH2(int ai) {
		int c = 0;
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if (nb < mol.getAtomCount() && pg.getCarboxy()[nb] == 200) {
				c++;
			}
		}
		// False only when two or more neighbours have carboxy type 200.
		if(c > 1){
			return false;
		}else{
			return true;
		}
	}
	

	/**
	 * Az aIndx es bAroma atomokat egyaránt tartalmazo, adott meretu gyuru indexe, vagy -1
	 */
	private int findNonAring(int rIdx, int bAroma, int aIndx) {
		int raIdx = charge.getRings().findSmallestAraRing(bAroma);//ide a nem gyuru vegu aromatikust atkuldom
		// Two rings fused on one bond share two atoms, so a 6- and a 5-membered ring give a 9-atom
		// outer ring.
		int rSize = aAtoms[raIdx].length + nonAring[rIdx].length - 2;
		for (int i = 0; i < nonAring.length; i++) {
			int c = 0;
			if (nonAring[i].length == rSize) {
				for (int j = 0; j < nonAring[i].length; j++) {
					int ra = nonAring[i][j];
					if (ra == bAroma) {
						c++;
					}else if(ra == aIndx){
						c++;
					}
				}
				// Both bAroma and aIndx must lie in the ring. The first ring of that size that has
				// them wins.
				if (c == 2) {
					return i;
				}
			}
		}
		return -1;
	}

	private int isSemiAraNHR(int ai) {
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if(nb < mol.getAtomCount()){
				if (sAra[nb] == 1) {
					return nb;
				}
			}
		}
		return -1;
	}

	private int isAliPyridone(int atom) {
		if (pkaBasicType[atom][0] == 1000 && pkaBasicType[atom][1] == 25) {// csak
																			// ez
																			// lehet
																			// nem
																			// aromas
		
			if(isInRing[atom]){
				int ri = charge.getRings().getSmallestRingIndex(atom);
				int ketoType = isKetoRing(ri);
				if(ketoType == 1){
					return 1;
				}else if (ketoType == 2) {
					return 2;
				}
			}
		}
		return -1;
	}

	private int isAraPyridone(int atom) {
		if (pkaBasicType[atom][0] == 1) {// csak ez lehet aromas
			if(isInRing[atom]){
				int ri = charge.getRings().getSmallestRingIndex(atom);
				int ketoType = isKetoRing(ri);
				if(ketoType == 1){
					return 1;
				}else if (ketoType == 2) {
					return 2;
				}
			}
		}
		return -1;
	}

	private boolean isPolRing(int rIndex) {
		int polCount = 0;
		for (int i = 0; i < nonAring[rIndex].length; i++) {
			int ra = nonAring[rIndex][i];
			if (pg.getCarboxy()[ra] == -1) {
				polCount++;
			}
		}

		if (polCount >= 2) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isCondensed(int atom, int rInd) {
		// Slot 6 of pkaAcidType holds the carbon whose other neighbours are tested.
		int carbon = pkaAcidType[atom][6];
		for (int i = 0; i < cHtab[carbon].length; i++) {
			int nb = cHtab[carbon][i];
			if(nb < mol.getAtomCount()){
				if (nb != atom) {
					int ri = charge.getRings().getSmallestRingIndex(nb);
					if(ri != rInd || isCrossRingBond(nb)){
						if (isDelocAbleRing(ri)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	protected boolean isDelocAbleRing(int rIndex){
		// getSmallestRingIndex may give -1, which is handled here.
		if(rIndex == -1){
			return false;
		}
		int r = 0;
		for (int i = 0; i < nonAring[rIndex].length; i++) {
			if (delocAble[nonAring[rIndex][i]] == 1) {
				r++;
			}
		}
		// A ring with no atoms counts as delocalizable.
		if (r == nonAring[rIndex].length) {
			return true;
		}
		return false;
	}
	
	private boolean isPolarizedRing(int rIndex) {
		if (isDelocAbleRing(rIndex)) {
			for (int i = 0; i < nonAring[rIndex].length; i++) {
				int polarType = pg.getCarboxy()[nonAring[rIndex][i]];
				int atom = nonAring[rIndex][i];
				if (polarType == 1 || polarType == 1200) {
					return true;
				} else if(polarType == 200 || polarType == 800){
					if (getAtno(atom) == 6 || getAtno(atom) == 16) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * actKeto is left at the matching atom. With no match it holds the ring's last atom, not -1,
	 * so read it only after a result of 1 or 2.
	 */
	private int  isKetoRing(int rIndex) {
		actKeto = -1;
		for (int i = 0; i < nonAring[rIndex].length; i++) {
			actKeto = nonAring[rIndex][i];
			if (pg.getCarboxy()[nonAring[rIndex][i]] == 1) {
				return 1;
			} else if (pg.getCarboxy()[nonAring[rIndex][i]] == 1700) {
				return 2;
			}
		}
		return -1;
	}

	private boolean isAraXCarbamoyl(int ketoCarbon) {
		for (int i = 0; i < cHtab[ketoCarbon].length; i++) {
			int nb = cHtab[ketoCarbon][i];
			// The neighbour's neighbours include ketoCarbon itself, so an aromatic ketoCarbon
			// alone gives true.
			for (int j = 0; j < cHtab[nb].length; j++) {
				if (isArA(cHtab[nb][j])) {
					return true;
				}
			}
		}
		return false;
	}
	
	private int getBarbital(int nh) {
		int rInd = charge.getRings().getSmallestRingIndex(nh);
		int ac = 0, ch2 = 0, size = 0, n = 0, c = 0;
		boolean any = false;
		if(rInd != -1){
		size = nonAring[rInd].length;
		if (size <= 6) {
			for (int i = 0; i < size; i++) {
				int nb = nonAring[rInd][i];
				if (pg.getCarboxy()[nb] == 200 || pg.getCarboxy()[nb] == 500) {
					ac++;
					if (isNitrogen(nb)) {
						n++;
					} else if (getAtno(nb) == 6) {
						c++;
					}
				}else if(pg.getCarboxy()[nb] == -1){
					any = true;
					ch2 = nb;
				}
			}
		}
		
		if (ac == 5 && size == 6){// barbital van
			if(any){
				// 1 needs the last type -1 ring atom to carry two H and ring carbons to outnumber
				// nitrogens by one.
				if(isCH2(ch2) && c-n == 1){//CH
					return 1;
				}else{
					return 2;
				}
			}else{
				return 2;
			}			
		}else if(ac <= 5 && size < 6){ 
			return 3;
		}		
		}
		return 0;
	}
	private boolean isCH2(int atom){
		int hCount = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			int nb = cHtab[atom][i];
			if(getAtno(nb) == 1){
				hCount++;
			}
		}
		if(hCount == 2){
			return true;
		}else{
			return false;
		}
	}

	private boolean isThion(int ketoCarbon) {
		int bondOrder = 0;
		for (int i = 0; i < cHtab[ketoCarbon].length; i++) {
			int nb = cHtab[ketoCarbon][i];
			if (getAtno(nb) == 16) {
				bondOrder = getBondType(ketoCarbon, nb);
				if (bondOrder == 2) {
					return true;
				}
			}
		}
		return false;
	}

	private int isHydroxamic(int atom) {
		// Only the first two neighbours are checked, and nb1 wins over nb2. The atom needs at
		// least two neighbour entries.
		int nb1 = cHtab[atom][0];
		int nb2 = cHtab[atom][1];
		int ind = 0;
		if(nb1 < mol.getAtomCount()){
			if (pg.getCarboxy()[nb1] == 900) {
				ind = 1;
				return ind;
			} else if (pg.getCarboxy()[nb1] == 1000) {
				ind = 2;
				return ind;
			}
		}
		if(nb2 < mol.getAtomCount()){
			if (pg.getCarboxy()[nb2] == 900) {
				ind = 1;
				return ind;
			} else if (pg.getCarboxy()[nb2] == 1000) {
				ind = 2;
				return ind;
			}
		}
		return ind;
	}
	






    double heteroInc, apol_C, sp2Inc;

	public double setAtomSphere(int atom, int shellCount,double dFact) {
    	AtomPolarizabilityPKa atomPol = new AtomPolarizabilityPKa(this.charge);
		int MAXSPHERE = shellCount;
		int actAtom = atom;
		sphereSize = 0;
		int hCount = 0;
		int sAtom[] = new int[mol.getAtomCount()];
		sphere = new int[mol.getAtomCount()];
		dist = new int[mol.getAtomCount()];
		
		for (int i = 0; i < mol.getAtomCount(); i++) {
			sphere[i] = -1;
		}
		int distance = 1;
		boolean sChange = true;
		double hInc = 0.0;
		int i = 0;
		double sum11 = 0.0;		
		onlyCarbon = true;
		boolean aromaticNH = false;
		// Breadth-first walk from atom. sAtom[x] == 0 means unvisited, so the start atom is
		// excluded by index. Atoms at distance shellCount are gathered but never expanded, and
		// shellCount 0 gathers nothing.
		while ((distance < MAXSPHERE + 1) & sChange) {
				sChange = false;
			if (actAtom != -1) 
			{
				for (int j = 0, length = cHtab[actAtom].length; j < length; j++) 
				{
					int sphereAtom = cHtab[actAtom][j];
					if(sphereAtom < mol.getAtomCount()){
						if ((sAtom[sphereAtom] == 0) & (sphereAtom != atom)) {
							sAtom[sphereAtom] = distance;
							dist[sphereAtom] = distance;
							sphere[sphereSize] = sphereAtom;
	                        sphereSize++;
	                        
						}
					}else{
						// Neighbour indices at or past the atom count are hydrogens. They are
						// counted only on expanded atoms and weighted one shell further out: each
						// hydrogen on the start atom adds 0.314, and with dFact 0.5 one on a
						// first-shell atom adds 0.157.
						hCount++;
						hInc = hInc + 0.314  * Math.pow(dFact, distance - 1);
					}
					
				}
			} 
			
			// sphere was filled with -1, so -1 marks the end of the queue. The check on i below
			// keeps this read inside the array.
			if (sphere[i] != -1) {
				actAtom = sphere[i];//ez mindig egy magasabb erteket vesz fel.
				
				distance = sAtom[actAtom] + 1;
				sChange = true;
				
			} else {
				sChange = false;
			}
			i++;
			if (i == mol.getAtomCount()) {
				sChange = false;
			}
		}//gather sphere atoms
		double sum1 = 0.0, sum2 = 0.0, sum_1 = 0.0;
		double res[] = { 0, 0, 0 };
		double apol = 0;
		atomCount = 0;

		hAraCount = 0;
		heteroInc = 0.0;sp2Inc = 0.0;
		double pInc = 0.0;
		
		for (i = 0; i < sphereSize; i++) {
			int curAtom = sphere[i];
			distance = sAtom[curAtom];
			res = atomPol.getPolarizabilityParameter(curAtom);
			if (isArA(curAtom)) {
				if (getAtno(curAtom) == 8) {
					hAraCount++;
					if (distance >= 4) {
						// Assigned, not summed, so the last qualifying aromatic O or S in sphere
						// order decides.
						heteroInc = 0.65;
					}
				} else if (getAtno(curAtom) == 16) {
					hAraCount++;
					if (distance >= 4) {
						heteroInc = 0.55;
					}
				}else if(getAtno(curAtom) == 7){
					if( isHExist(curAtom)){
						aromaticNH = true;
					}
				}
			} else if(isCH4likeCarbon(curAtom)){
				sum11 += 0.5 * Math.pow(dFact, distance - 1) * res[0];
			} 
			else if(isSp2likeCarbon(curAtom)){
				// Decays with distance: at distance 1 this adds about 0.667 * 0.446 = 0.298.
				sp2Inc += 0.667 * Math.pow(2.718281828459, -0.807 * distance);
			}		
			// An aromatic N carrying H does not clear onlyCarbon. The flag is reset after every
			// atom, so it only covers the current one.
			if(distance <= 5 && getAtno(curAtom) != 6 && !aromaticNH){
				onlyCarbon = false;
			}
			
			sum1 += Math.pow(dFact, distance - 1) * res[0];
			atomCount++;
			if (res[1] >= 19) {
				// pInc accumulates, so for two atoms with res[1] = 20, sum2 gains 10 and then 20.
				pInc += res[1]/2;
				sum2 += pInc;
			} else {
				sum2 += res[1];
			}
			aromaticNH = false;
		}	
		sum2 += hCount;
		// apol_C is apol with the half-weighted CH4-like carbon share removed. With no heavy
		// neighbours and no hydrogens, sum2 is 0 and both results are NaN.
		sum_1 = (Math.pow(((sum1 + hInc) - sum11), 2));
		apol_C = (4 * (sum_1)) / sum2;

		sum1 = (Math.pow((sum1 + hInc), 2));
		
		apol = (4 * (sum1)) / sum2;
		
		return apol;
	}
	
    protected boolean isOnlyCarbon(){
    	return onlyCarbon;
    }
	
    


    private boolean isCH4likeCarbon(int ai) {
        return (getAtno(ai) == 6) && (cHtab[ai].length == 4) && (pg.getCarboxy()[ai] == -1) && (isOnlyCHNbExist(ai));
    }
    private boolean isSp2likeCarbon(int ai){
    	return (getAtno(ai) == 6) &&  (cHtab[ai].length != 4) && (pg.getCarboxy()[ai] == -1);
    }
    
    /**
     * Any heavy neighbour without exactly four neighbours gives false, whatever its element.
     * Hydrogen entries are skipped.
     */
    private boolean isOnlyCHNbExist(int ai){
    	for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if(nb < mol.getAtomCount()){
				if(cHtab[nb].length != 4){
					if(getAtno(nb) != 6){
						return false;
					}
					return false;
				}
			}
			
			
		}return true;
    }
    
	

	
	
    private int getpKaMacroType(int ai){
    	// A missing active atom and any pKaType other than 1 or -1 both give 0.
    	int y = getpKaActiveAtomIndex(ai);
        if(y != -1){
        	if (pKaType[y] == 1){
        		return 1;
        	 }else if(pKaType[y] == -1){
        		 return -1;
        	 }
        }
        return 0;
    }

  
	
}
