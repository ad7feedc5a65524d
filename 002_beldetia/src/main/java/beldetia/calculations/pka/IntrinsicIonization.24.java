package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

class IntrinsicIonization {
	protected int[] sphere;
    protected int[][] pkaBasicType = null;
	protected int[] dist = null;
    protected int sphereSize;
    
	protected boolean radicalBase;

    int actRindx;
	Charge charge;
    Molecule mol;
    int[][] cHtab;
     
	private MolAtom atomArray[];

    private PolarGroups pg;

	int[][] aAtoms;
	int[] sAra;

    boolean isInRing[];
    int[][] nonAring;
    public double[] cyanoInc;

    /**
     * Adds to cyanoInc only when every sphere atom up to distance 4 is a carbon with four
     * neighbours.
     */
    private void setOnlyCarbonIncrement(int atom){
        int atax,atno;

	    for(int i=0;i<sphereSize;i++){
	        atax = sphere[i];
	        if (dist[atax]>4) continue;
	        atno = atomArray[atax].getAtno();
	        // One atom in that range that is not a four-neighbour carbon cancels the whole
	        // increment.
	        if ( (atno!=6 || cHtab[atax].length!=4)){
	            return;
            }
	    }

	        // Column 3 of the basic-type row selects the increment; a ring atom gets 0.2, an
	        // open-chain atom 0.6, and value 1 adds nothing.
	        if(pkaBasicType[atom][3]==3){
	            if (isInRing[atom] && pkaBasicType[atom][9]==100){
                    return;
                }
	            if (isInRing[atom]) {
                    cyanoInc[atom]+=0.2;
                } else {
                    cyanoInc[atom]+=0.6;
                }
	        } else if(pkaBasicType[atom][3]==2){
	            cyanoInc[atom]+=0.6;
	        } else if(pkaBasicType[atom][3]==1){
	            cyanoInc[atom]+=0.0;
	        }
    }

    private void setFixC4Effect(int atom){
        int i;
	    int ai;
	    int rindx;
	    int anri;

        // An atom in no ring gives index -1 and is left unchanged.
        rindx = charge.getRings().getSmallestRingIndex(atom);
	    if(rindx!=-1){
            for(i=0;i<nonAring[rindx].length;i++){
                ai = nonAring[rindx][i];
		        anri = charge.getAllNonAringIndex(ai);
		        // Each member of the smallest ring with index 4 lowers the value by 0.3, so two
		        // such members give -0.6.
		        if(anri==4){
		            cyanoInc[atom]+=-0.3;
		        }
            }
        }
    }

    private void setFixC4Effect2(int atom){
        int i;
        int atax, atno;
        int anri,rindx;

	    rindx = charge.getRings().getSmallestRingIndex(atom);
		// Applies only to atoms outside every ring; each four-neighbour ring carbon exactly three
		// bonds away with index 3 or more subtracts 0.45.
		if(rindx==-1){
			for(i=0;i<sphereSize;i++){
				atax = sphere[i];
				if(dist[atax]==3 && isInRing[atax]){
					atno = atomArray[atax].getAtno();
					if (atno==6 && cHtab[atax].length==4){
                        anri = charge.getAllNonAringIndex(atax);
                        if(anri>=3){
                            cyanoInc[atom]+=-0.45;
                        }
					}
				}
			}
		}
	}

    /**
     * Returns true only when a -1.2 penalty was applied; the -0.8 penalty alone still returns
     * false.
     */
    private boolean setStericHidrance(int atom){
        int act;
		int i;
		int ai;
		int rindx;
		boolean iscct, is3ct, is2ct;
		int tas;


		iscct=is3ct=is2ct=false;
		tas=0;


		rindx = charge.getRings().getSmallestRingIndex(atom);
		if(rindx!=-1){

		    // The sum is gathered only when more than three ring rows exist; otherwise tas stays 0
		    // and only the large-ring test below can apply.
		    if(nonAring.length>3){
				for(i=0;i<nonAring[rindx].length;i++){
                	ai = nonAring[rindx][i];
	                act = charge.getAllNonAringIndex(ai);
	                if(act==4){
	                	iscct=true;
	                }else if(act==3){
	                	is3ct=true;
	                }else if(act==2){
	                	is2ct=true;
					}
	                tas+=act;
		        }
    		}
		    // For example, six members with index 3 sum to 18 and take the -1.2 penalty, and the
		    // remaining tests are skipped.
		    if(tas>16){
				cyanoInc[atom]+=-1.2;
				return true;
		    } else {
		    	// The -0.8 penalty needs index values 4, 3 and 2 all present in the same ring, and
		    	// the method goes on.
		    	if(iscct && is3ct && is2ct){
		    		cyanoInc[atom]+=-0.8;
		    	}
		    }
		    rindx = charge.getLargestRingIndex(atom);
		    if(rindx!=-1){
            	// Only rings of more than ten atoms with at least eight isArA members take this
            	// penalty.
            	if(nonAring[rindx].length>10){
					tas=getACount(rindx);
					if(tas>=8){
						cyanoInc[atom]+=-1.2;
						return true;
					}
				}
			}
		}
		return false;
	}


    protected int getACount(int rInd){
        int arAC=0;
        int ai;

       	for(int i=0;i<nonAring[rInd].length;i++){
       	    ai = nonAring[rInd][i];
           	if(isArA(ai)) arAC++;
        }
        return arAC;
    }

    /**
     * keyAtoms must hold at least three indices; true when a neighbour of the first key atom,
     * other than the second and third, is also a neighbour of atom1.
     */
    protected boolean isRingHidrance(int atom1,int[] keyAtoms){
		int k1,k2,k3;

		k1=keyAtoms[0];
		k2=keyAtoms[1];
		k3=keyAtoms[2];

		for(int i=0;i<cHtab[k1].length;i++){
		    if((cHtab[k1][i]!=k2)&(cHtab[k1][i]!=k3)){
		        for(int j=0;j<cHtab[atom1].length;j++){
					if(cHtab[k1][i]==cHtab[atom1][j]) return true;
				}
		    }
		}
		return false;

    }

    public void setBasicAtoms(){
        int charge;
        int j;
        int atno;
        AtomProperty.Radical rad;
        boolean is=false;
        // Reset on every call and set whenever an atom that would be typed carries a radical; such
        // an atom gets no basic type.
        radicalBase = false;

        for (j = 0; j < mol.getAtomCount(); j++) {
            charge=atomArray[j].getCharge();
            rad = atomArray[j].getRadicalValue();
            atno=getAtno(j);


            // Atoms with a bond of type 9 are never typed.
            if (isAtomHasCoordinativeBond(j))
                continue;

            // A neutral sulfur with exactly one neighbour goes through the oxygen branch below.
            if (charge == 0) { //non charged atoms
                is = atno==16
                        && cHtab[j].length==1;
                if (atno == 7) {
                    if (pg.getCarboxy()[j] == 100 ||
                        pg.getCarboxy()[j] == 400 ||
                        pg.getCarboxy()[j] == 1300 ||
                        pg.getCarboxy()[j] == 1200 ||
                        pg.getCarboxy()[j] == 200 ||
                        pg.getCarboxy()[j] == 500 ||
                        pg.getGroupProperty()[j] == 6000
                            	|| pg.getGroupProperty()[j] == 6500)
                    {
                        continue;
                    }
                    if (rad==AtomProperty.Radical.NO_RADICAL)
                        getNitrogenBasicType(j, false);
                    else
                        radicalBase = true;
                } else if (atno == 15) {
                    if (rad==AtomProperty.Radical.NO_RADICAL) {
                        // Phosphorus is typed only with exactly three neighbours.
                        if (cHtab[j].length == 3)
                            getNitrogenBasicType(j, true);
                    }
                    else
                        radicalBase=true;
                } else if (atno == 8 || is) {
                    if (cHtab[j].length == 1) {
                        //the single neighbour is a nitrogen
                        if (isNitrogen(cHtab[j][0])) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if (pg.getCarboxy()[j] == 2 ) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if (pg.getCarboxy()[j] == 1 ) {
                        		if(rad==AtomProperty.Radical.NO_RADICAL)
                        			getOxigenBasicType(j);
                        		else
                        			radicalBase=true;
						}else if (pg.getCarboxy()[j] == 200 || pg.getCarboxy()[j] == 500 ) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if (pg.getCarboxy()[j] == 300 ) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        }
                    } else if (cHtab[j].length == 2) {
                        if ((pg.getCarboxy()[j] == 900 || pg.getCarboxy()[j] == 1000 || pg.getCarboxy()[j] == 1100)) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if (pg.getGroupType()[j] == 7000) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if (pg.getGroupProperty()[j] == 7500) {
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;
                        } else if(pg.getGroupProperty()[j] == 7200){
                            if(rad==AtomProperty.Radical.NO_RADICAL)
                                getOxigenBasicType(j);
                            else
                                radicalBase=true;

                        }
                    }
                } else if (atno == 6) {
                    if (pg.getGroupType()[j] == 7525) {
                        if(rad==AtomProperty.Radical.NO_RADICAL)
                            getCarbonBasicType(j);
                        else
                            radicalBase=true;
                    }
                }
            } else if (charge == -1) { // charged atoms
                if (isYlideNO2(j)) {
            if(rad==AtomProperty.Radical.NO_RADICAL)
                getOxigenBasicType(j);
                    else
                        radicalBase=true;    
        } else if (isYlideTMAO(j)) {
            if(rad==AtomProperty.Radical.NO_RADICAL)
                getOxigenBasicType(j);
                    else
                        radicalBase=true;    
        } else if (isYlidePYRRNO(j)) {
            if(rad==AtomProperty.Radical.NO_RADICAL)
                getOxigenBasicType(j);
                    else
                        radicalBase=true;   	
		        } else if (pg.getGroupProperty()[j] == 3100) {
		        	if(rad==AtomProperty.Radical.NO_RADICAL)
		        		getCarbonBasicType(j);
					else
						radicalBase=true;   
		    }
		}
        }
    }



    private boolean isAtomHasCoordinativeBond(int ai) {
		MolAtom matom;
		MolBond mbond;

		matom=mol.getAtom(ai);
		for(int i=0;i<matom.getBondCount();i++){
			mbond=matom.getBond(i);
			if(mbond.getType()==9) return true;
		}
		return false;
	}



     private boolean isCondensedSemiArARing(int arIndx){
		int ai;
		// A null table or an index past its end counts as not condensed.
		if(aAtoms==null || aAtoms.length<=arIndx) return false;
		for(int i=0;i<aAtoms[arIndx].length;i++){
			ai=aAtoms[arIndx][i];
			if(sAra[ai]==1) return true;
		}
		return false;
	 }

    private int getRingSize(int ai){
		// Returns -1 for an index past the ring table, for -1, for an atom outside rings, or when
		// no smallest ring is found.
		if(ai>(isInRing.length-1)) return -1;
    	int rindx;
    	if(ai==-1) return -1;
    	if(isInRing[ai]){
        	rindx=charge.getRings().getSmallestRingIndex(ai);
        	if(rindx!=-1){
				// Stores the ring index in actRindx as a side effect of a successful lookup.
				actRindx=rindx;
				return nonAring[rindx].length;
			}else return -1;
		}else return -1;
    }

    private int getRingSize(int rindx, int ai){
		int size=-1;
		if(ai>(isInRing.length-1)) return -1;
    	if(ai==-1) return -1;
    	// Uses the given ring index as is and leaves actRindx unchanged.
    	if(isInRing[ai] && rindx!=-1) return nonAring[rindx].length;
		return size;
    }


}
