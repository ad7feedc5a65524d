package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;

/**
 * Holds per-atom working state for estimating how surrounding groups shift amine basicity.
 * Per-atom arrays are indexed by atom index, and results accumulate into cyanoInc.
 */
class IntrinsicIonization {

    protected int[] sphere;
    protected int sphereSize;
    protected int[] dist = null; 		//distance from actual atom to others in sphere
	/**
	 * Columns 0, 1, 3, 9 and 11 are read below; column 11 is read only when column 9 is 100.
	 */
	protected int[][]	pkaBasicType= null;	//ionization type flags
    private int[]				hbondType = null;
    private int[]				dd = null;
    Charge						charge;
    int [][]					cHtab;
    private MolAtom[]			atomArray;
    private PolarGroups 		pg;
    int	[]						sAra;
    boolean[]					isInRing;   // whether atom is part of a ring or not
    private int[]				sigmaAtomType;
	/**
	 * Per-atom increment, added to for the amine being processed and, in one branch, for another
	 * ionizable atom.
	 */
	public double[] cyanoInc;
    int actAtom;
    /**
     * Written by calcAraRingEWDStrength and read immediately after each call.
     */
    int actEwdValue;

    /*
     * Accumulates the effect of the groups and atoms in the sphere around the given amine
     * on its basicity, depending on their distances and types, and adds it to cyanoInc.
     */
    private void setAminCN (int amine){
        int ara2 = -1;
        int ara3 = -1;
        int ara4 = -1;
        int gammaAmine=0;
        int amac=0;
        int ORCount=0;
        int OHCount=0;
        int beta_coor=0;
        int beta_conh=0;
        int FCount = 0;
        int ClCount = 0;
        double sum=0;
        int ai,ri,y,t,tt,g;
        int chg, atno;
        int protonCount;
        int[] minDist = new int[3];
        boolean minArADist3, minArADist4, minArADist2;

        minArADist3 = false;
        minArADist4 = false;
        minArADist2 = false;
        // One flag per PolarGroups group index; it is local, so it starts unset for every amine.
        boolean[] usedGroup = new boolean[pg.getGCount()];
        ri=-1;
        int ri_Lf=-1;
        for(int i=0;i < pg.getGCount();i++)
            usedGroup[i]=false;

        // ri stays -1 for an amine not in a ring; the ring-specific terms test ri != -1 before
        // using it.
        if(isInRing[amine]){
            ri=charge.getRings().getSmallestRingIndex(amine);
        }
        if(pkaBasicType[amine][9]==100){
            ri_Lf = pkaBasicType[amine][11];
        }

        // sphere holds atom indices in its first sphereSize entries. dist, pkaBasicType, isInRing
        // and the PolarGroups arrays are indexed by atom index, not by sphere position.
        for (int i=0;i < sphereSize;i++){
            ai=sphere[i];
	        if (pg.getCarboxy()[ai] == 400){
    	        if(getAtno(ai) == 6) {
                    if (dist[ai]==1){
                        sum+=-10.0;
                    }else if (dist[ai]==2){
                        if (pkaBasicType[amine][0] == 3){
                            sum+=-3.0;
                        }else if (pkaBasicType[amine][3] == 3){
                            sum+=-0.1;
                        }else if (pkaBasicType[amine][3] == 1){
                            sum+=-1.0;
                        }
                    }else if (dist[ai]==3){
                        if (pkaBasicType[amine][0] == 3){
                            sum+=-4.0;
                        }else{
                            sum+=-1.55;
                        }
                    }else if (dist[ai]==4){
                        if (pkaBasicType[amine][0] == 3){
                            sum+=-2.0;
                        }else{
                            sum+=-0.7;
                        }
                    }else if (dist[ai] > 4){
                        if (pkaBasicType[amine][0] == 3){
                            // Falls off as 1/distance: distance 5 gives -1.0 and distance 10 gives
                            // -0.5. Other amine types get nothing beyond distance 4.
                            sum+=-5.0/(double)dist[ai];
                        }
                    }
                }

	        }else if (pg.getCarboxy()[ai] == 2||pg.getCarboxy()[ai] == 600||pg.getCarboxy()[ai] == 700){
                // usedGroup makes each polar group contribute once. The first sphere atom of a
                // group that matches a rule sets the flag, and later atoms of the same group are
                // skipped. If a rule adds nothing and leaves the flag unset, the next atom of that
                // group is evaluated again.
                if(!usedGroup[pg.getGroupIndex()[ai]]) {
                    // minDist[0] is on the same scale as dist. minDist[2] may be -1, which the
                    // ring checks test before using it as an index.
                    minDist = findClosestGroupDist(ai);
                    if (pg.getGroupType()[ai] == 20){
                        tt = pkaBasicType[amine][3];
                        if (tt == 1 || tt == 3){
                            // For tt 3 only distance 2 adds anything; distance 3 adds nothing but
                            // still marks the group.
                            if (minDist[0]==3 && tt != 3){
                                sum+=0.75;
                            }else if (minDist[0]==2){
                                sum+=1.5;
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }else if (tt == 2){
                            if (minDist[0]==3){
                                sum+=0.75;
                            }else if (minDist[0]==2){
                                sum+=1.5;
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }
                    }else if (minDist[0]==2){
                        if (minDist[1] == 12 || minDist[1] == 14){
                            if (pkaBasicType[amine][3] == 3){
                                sum+=1.2;
                            }else if (pkaBasicType[amine][3] == 1){
                                sum+=0.35;
                            }else if (pkaBasicType[amine][3] == 2){
                                sum+=1.35;
                                if (minDist[1] == 12){
                                    beta_coor++;
                                }
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }
                    }else if (minDist[0]==4){
                        if (minDist[1] == 12){
                            // The group is marked even when isREster fails, so its other atoms get
                            // no second evaluation.
                            if ((pkaBasicType[amine][3] == 3 || pkaBasicType[amine][3] == 2) && isREster(ai)){
                                sum+=-0.7;
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }else if (minDist[1] == 14){
                            sum+=-0.3;
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }
                    }else if (minDist[0]==3){
                        if (minDist[1] == 12){
                            if (pkaBasicType[amine][3] == 1){
                                sum+=-0.7;
                            }else if (pkaBasicType[amine][3] == 2){
                                if (pkaBasicType[amine][1] == 25){
                                    sum+=2.5;
                                }else if (pkaBasicType[amine][1] == 20){
                                    sum+=1.5;
                                }else if (isInRing[amine]){
                                    sum+=-0.6;
                                }else{
                                    sum+=-0.3;
                                }
                            }else if (pkaBasicType[amine][3] == 3){
                                if (pkaBasicType[amine][1] == 25){
                                    sum+=1.2;
                                }else if (pkaBasicType[amine][1] == 20){
                                    if (isInRing[amine]){
                                        sum+=1.0;
                                    }else{
                                        sum+=0.5;
                                    }
                                }else if (isInRing[amine]){
                                    if (isREster(ai) && pg.getCarboxy()[ai] == 2){
                                        if (getAtno(dd[ai]) == 8){
                                            sum+=4.0;
                                        }else if (isTheSameRing(ri,dd[ai])){
                                            sum+=-1.0;
                                        }
                                    }else{
                                        sum+=-0.3;
                                    }
                                }
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }else if (minDist[1] == 14){
                            // This local double dd shadows the int[] field dd inside this block
                            // only. Path lookups like dd[ai] elsewhere still index the field.
                            double dd;
                            if (pkaBasicType[amine][3] == 3){
                                dd=-0.3;
                            }else{
                                dd=-0.5;
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                            y=minDist[2];
                            // Here the ring rule replaces the -0.5 chosen above instead of adding
                            // to it, so a type 2 ring amine gets exactly -1.0 for this group.
                            if (ri!=-1 && y!=-1 && isInRing[y] && isTheSameRing(ri,y) && pkaBasicType[amine][3] == 2){
                                dd=-1.0;
                            }
                            sum += dd;
                        }
                    }
                }

            } else if(pg.getCarboxy()[ai]==200||pg.getCarboxy()[ai]==500){
                if(!usedGroup[pg.getGroupIndex()[ai]]) {
                    minDist = findClosestGroupDist(ai);
                    if (minDist[0] >= 2 && minDist[0] <= 4){
                        if (minDist[1] == 12){
                            if (pkaBasicType[amine][3] == 3){
                                if (minDist[0]==3){
 								 	sum+=0.0 ;
                                }else if (minDist[0]==2){
                                    if (pg.getCarboxy()[ai] == 500){
										sum+=1.2;
                                    }else{
										sum+= 1.3;
                                    }

                                }else{
                                    sum+=-0.2;
                                }
                                usedGroup[pg.getGroupIndex()[ai]] = true;
                            }else if (pkaBasicType[amine][3] == 2){
                                if (minDist[0]==3 ){
                                       	sum+=-0.4;

                                }else if (minDist[0]==2){
                                    sum+=1.64;
                                    beta_conh++;
                                }else{
                                    sum+=-0.2;
                                }
                                usedGroup[pg.getGroupIndex()[ai]] = true;
                            }else if (pkaBasicType[amine][3] == 1){
                                if (pg.getGroupProperty()[ai]==410){
                                    if (minDist[0]==2){
                                        sum+=-1.2;
                                    }else if (minDist[0]==3){
                                        sum+=-0.5;
                                    }else{
                                        sum+=-0.1;
                                    }
                                    usedGroup[pg.getGroupIndex()[ai]] = true;
                                }else if (pg.getGroupProperty()[ai]==409){
                                    if (minDist[0]==3){
                                        sum+=-0.9;
                                    }else if (minDist[0]==2){
                                        sum+=0.5;
                                    }else{
									   sum+= -0.2;
                                        if(pg.getCarboxy()[ai] == 500){sum+=-0.3;}
                                    }
                                    usedGroup[pg.getGroupIndex()[ai]] = true;
                                }
                            }
                        }else if (minDist[1] == 14){
                            if (pkaBasicType[amine][3] == 3){
                                if (minDist[0]==3 ){
                                    if (isInRing[amine]){
									   sum+=-0.1;
                                    }else{
                                        sum+=-0.7;
                                    }
                                }else if (minDist[0]==2){
                                       	sum+=0.3;
                                }else if(minDist[0]==4){
                                    sum+=-0.4;
                                    if(isInRing[amine]){sum+=-0.3;}
                                }else{
									sum+= -0.2;
                                }
                                if (pg.getGroupProperty()[ai]==420){
                                    // An aromatic code-420 group at distance 4 or more gets +0.2
                                    // instead of the distance penalties below.
                                    if ((isArA(ai) || sAra[ai] == 1) && minDist[0] >= 4){
                                        sum+=0.2;
                                    }else {
                                        if(minDist[0]==4){
                                            sum+=-0.6;
                                            if(isInRing[amine]){sum+=-0.3;}
                                        }else if(minDist[0]==5){
                                            sum+=-0.3;
                                        }else if(minDist[0]>5){
                                            sum+=-0.2;
                                        }
                                    }
                                }
                                usedGroup[pg.getGroupIndex()[ai]] = true;
                            }else if (pkaBasicType[amine][3] == 2){
                                if (minDist[0]==3 ){
                                    sum+=-0.4;
                                }else if (minDist[0]==2){
                                        sum+=0.95;
                                }else{
                                    sum+=-0.2;
                                }
                                if (pg.getGroupProperty()[ai]==420){
                                    if (minDist[0]==4 ){
                                        sum+=-0.3;
                                    }else if (minDist[0]==5){
                                            sum+=-0.25;
                                    }else if(minDist[0]>5){
                                            sum+=-0.2;
                                    }
                                }
                              usedGroup[pg.getGroupIndex()[ai]] = true;
                        }else if (pkaBasicType[amine][3] == 1){
                            if (minDist[0]==3 ){
                                sum+=-0.6;
                            }else if (minDist[0]==4 ){
                                sum+=-0.4;
                            }else if (minDist[0]==5 ){
                                sum+=-0.25;
                            }else if(minDist[0]>5){
                                sum+=-0.2;
                            }
                            if (pg.getGroupProperty()[ai]==420){
                                if (minDist[0]==3 ){
                                    sum+=-0.25;
                                }else if (minDist[0]==4 ){
                                    sum+=-0.4;
                                }else if (minDist[0]==5 ){
                                    sum+=-0.3;
                                }else if (minDist[0]>5){
                                    sum+=-0.2;
                                }
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }
                        }
                    }
                    // Checked outside the 2..4 block. A group at distance 5 is always marked here,
                    // with -0.3 unless sAra[ai] is 1.
                    if (minDist[0]==5){
                        if(sAra[ai]!=1) {sum += -0.3;}
                        usedGroup[pg.getGroupIndex()[ai]] = true;
                    }
                    // True only if this iteration marked the group, because the enclosing test
                    // required it unmarked, so the ring term below applies once per group.
                    if(usedGroup[pg.getGroupIndex()[ai]]){
                        y=minDist[2];
                        if(ri!=-1 && y!=-1){
                            if (isInRing[y]){
                                if (isTheSameRing(ri,y)){
                                    if (pkaBasicType[amine][3] == 2){
                                        sum+=-1.0;
                                    }else{
                                        sum+=-0.2;
                                    }
                                }
                            }
                        }
                    }
                }

            }else if(pg.getCarboxy()[ai]==300){
                if(dist[ai]== 3){
                    if(pkaBasicType[amine][3] == 2){
                        sum+=-0.2;
                        // amac counts distance-3 atoms of code 300 for types 2 and 3. It is used
                        // after the loop only in the isAlphaAmineAcid case.
                        amac++;
                    }else if(pkaBasicType[amine][3] == 3){
                        if(isInRing[amine]){
                            sum+=-0.4;
                        }else{
                            sum+=-0.3;
                        }
                        amac++;
                    }
                }
            }else if(pg.getCarboxy()[ai]==1500||pg.getCarboxy()[ai]==1600){
                if(!usedGroup[pg.getGroupIndex()[ai]]) {
                    minDist =findClosestGroupDist(ai);
                    if(minDist[0]==2){
                        // Applies only when the amine itself has carboxy code -1. Otherwise the
                        // group stays unmarked and adds nothing at distance 2.
                        if(pg.getCarboxy()[amine]==-1){
                            if(!isDBBondedAtom(minDist[2])){
                            	sum += -1.0;
                            }else{
                            	if(pkaBasicType[amine][3]==1){
                                	sum += 0.6;
                            	}else if(pkaBasicType[amine][3]==3){
                                	sum += 1.6;
                            	}else if(pkaBasicType[amine][3]==2){
                                	sum += 1.7;
                            	}
                            }
                            usedGroup[pg.getGroupIndex()[ai]] = true;
                        }
                     }else if (minDist[0]==3){
                        // Local double dd shadows the int[] field dd within this block only.
                        double dd=0;
                        if (pkaBasicType[amine][3]==1){
							dd=-1.3;
                            // hbondType is set to 900 even for ring amines, whose sum is left
                            // unchanged below.
                            hbondType[amine] = 900;
                        }else  if (pkaBasicType[amine][3]==3){
                            dd=-0.6;
                            hbondType[amine] = 900;
                        }else  if (pkaBasicType[amine][3]==2){
                            dd=-0.7;
                            hbondType[amine] = 900;
                        }
                        if(!isInRing[amine]){        //ring amines are not shifted
                            sum += dd;
                        }
                       usedGroup[pg.getGroupIndex()[ai]] = true;
                       gammaAmine++;
                    }else if (minDist[0]==4){
                        if(!isInRing[amine]){        //ring amines are not shifted
                            sum += -0.6;
                        }
                        usedGroup[pg.getGroupIndex()[ai]] = true;
                        gammaAmine++;
                    }else if (minDist[0]==5){
                        if(!isInRing[amine]){        //ring amines are not shifted
                            sum += -0.3;
                        }
                        usedGroup[pg.getGroupIndex()[ai]] = true;
                        gammaAmine++;
                    }
                }
            }else if(pg.getCarboxy()[ai]==900){
		  if (dist[ai]==2){
			if (getAtno(ai)==8){				// oxygen
			  if (pkaBasicType[amine][3]==1){
				sum+=3.0;
			  }else if (pkaBasicType[amine][3]==2){
			    t = pkaBasicType[amine][1];
				if(t==20 || t==25){
				  sum+=1.2;
			    }else{
			    sum+=3.9;
			    }
			  }else if(pkaBasicType[amine][3]==3){
                 t = pkaBasicType[amine][1];
				if(t==20 || t==25){
			    sum+=1.2;
                }else{
			    sum+=3.9;
			  }
			  }
			}
		  }else if (dist[ai]==3){
			if (getAtno(ai)==8){
			  if (pkaBasicType[amine][3]==1){
				sum+=0.25;
			  }else if (pkaBasicType[amine][3]==2){
				// The first type 2 match at distance 3 adds 0.5 and each later one adds 0.1, so
				// two give 0.6.
				if (ORCount==0) sum+=0.5;
                                else  sum+=0.1;
				ORCount++;
			  }else if (pkaBasicType[amine][3]==3){
                                 sum+=0.6;
 				++OHCount;
				// Each match adds 0.6 and only the third takes back 0.65, so three give 1.15 and a
				// fourth adds another 0.6.
				if (OHCount==3)sum+=-0.65;
			  }
			}else if (getAtno(ai)==16){
			  if (pkaBasicType[amine][3]==1){
				sum+=0.75;
			  }else if (pkaBasicType[amine][3]==2){
				sum+=0.45;
			  }else if (pkaBasicType[amine][3]==3){
				sum+=0.3;
			  }
			}
		  }else if (dist[ai]==4){
			if (getAtno(ai)==8){
			  if (pkaBasicType[amine][3]==3){
			    sum+=-0.15;
			  }else{
			    sum+=-0.3;
			  }
			}
		  }else if (dist[ai]==5){
			if (getAtno(ai)==8){
			  sum+=-0.3;
			}
		  }else if (dist[ai]==7){
			if(getAtno(ai)==8 && pg.getChargeState()[ai]==1000){
			  g=dd[dd[dd[dd[ai]]]];	 				// atom four steps back towards the amine
			  // dd[x] is the neighbour one step closer to the amine, so four steps back from
			  // distance 7 should land at distance 3. The dist[g]==3 test confirms that before the
			  // ring and carbon checks.
			  if(dist[g]==3 && isArA(g) && isCarbonR(2,g)){
                sum+=0.3;
              }
			}
		  }
 	    }else if (pg.getCarboxy()[ai] == 1000){
                    if (dist[ai]==2){
                        if (getAtno(ai)==8){
                            if (pkaBasicType[amine][3]==1){
                                sum+=2.5;
                            }else if (pkaBasicType[amine][3]==2){
                                sum+=3.5;
                            }else if(pkaBasicType[amine][3]==3){
                                // Tests whether the oxygen is in a ring, not the amine.
                                if (isInRing[ai]){
                                    sum+=2.9;
                                }else{
                                    sum+=3.0;
                                }
                            }
                        }
                    }else if (dist[ai]==3){
                        if (getAtno(ai)==8){
                            if (pkaBasicType[amine][3]==1){
                                sum+=0.05;
                            }else if (pkaBasicType[amine][3]==2){
                                if(pg.getGroupType()[ai] == 23){
                                    sum+=0.6;
                                    tt= getAliNb(ai,-1);
                                    if(tt!=-1){
                                        if(dist[tt] ==2){
                                            sum+=-0.6;
                                        }
                                    }
                                }else{
                                    sum+=0.4;
                                }
                            }else if (pkaBasicType[amine][3]==3){
                                // Ring membership of the oxygen, not the amine, selects the
                                // smaller values.
                                if (isInRing[ai]){
                                    if(pg.getGroupType()[ai] == 23){
                                        sum+=0.4;
                                    }else{
                                        sum+=0.2;
                                    }
                                }else{
                                    if(pg.getGroupType()[ai] == 23){
                                        sum+=0.7;
                                    }else{
                                        sum+=0.5;
                                    }
                                }
                            }
                        }
                    }else if (dist[ai]==4){
                        if (getAtno(ai)==8){
                            if(pg.getGroupType()[ai] == 23){
                                sum+=-0.2;
                                if(pkaBasicType[amine][3]==2){
                                    tt= getAliNb(ai,-1);
                                    if(tt!=-1){
                                        if(dist[tt]==3){
                                            sum+=-0.4;
                                        }
                                    }
                                }else if (pkaBasicType[amine][3]==3){
                                    // Three steps back from a distance-4 atom should reach
                                    // distance 1, and dist[tt]==1 confirms it.
                                    tt= dd[dd[dd[ai]]];
                                    if(dist[tt]==1 && !isArA(tt)){
                                        sum+=0.4;
                                    }
                                }
                            }
                            // Added for any distance-4 oxygen of this code when column 0 is 3, on
                            // top of the group-type terms above.
                            if (pkaBasicType[amine][0]==3){
                                sum+=1.0;
                            }
                            if (pkaBasicType[amine][3]==1){
                                sum+=-0.05;
                            }
                        }
                    }
            }else if (pg.getCarboxy()[ai] == 1 ){
                if (getAtno(ai)==8){
                    if (dist[ai]==4){
                        if (pkaBasicType[amine][3]==3){
                            sum+=-0.7;
                        }else if (pkaBasicType[amine][3]==1){
                            sum+=-0.4;
                        }else if (pkaBasicType[amine][3]==2){
                            sum+=-0.3;
                        }
                        if (pg.getGroupProperty()[ai]==422){
                            sum+=-0.35;
                        }
                    }else if (dist[ai]==3){
                        if (pkaBasicType[amine][3]==1){
                            sum+=-0.3;
                        }else if (pkaBasicType[amine][3]==2){
                            sum+= 0.7;
                        }else if (pkaBasicType[amine][3]==3){
                            sum+= 0.5;
                        }
                    }else if (dist[ai]>4){
                        // At distance 5 the code-422 property takes precedence over the amine
                        // type, and pkaBasicType[amine][0]==3 takes precedence over column 3.
                        if (dist[ai] == 5){
                            if (pg.getGroupProperty()[ai]==422){
                                sum+=-0.35;
                            }else if (pkaBasicType[amine][0]==3){
                                sum+=-1.2;
                            }else if (pkaBasicType[amine][3]==3){
                                sum+=-0.8;
                            }else if (pkaBasicType[amine][3]==1){
                                sum+=-0.4;
                            }else if (pkaBasicType[amine][3]==2){
                                sum+=-0.3;
                            }
                        }else if (pkaBasicType[amine][3]==3){
                            // Divides by dist-1, so a type 3 amine with the oxygen at distance 6
                            // gets -0.7/5 = -0.14.
                            sum+=-0.7/(double)(dist[ai]-1);
                        }else if (pkaBasicType[amine][3]==1){
                            sum+=-0.2/(double)(dist[ai]-1);
                        }else if (pkaBasicType[amine][3]==2){
                            sum+=-0.1/(double)(dist[ai]-1);
                        }
                    }
                    if(isInRing[amine]){
                        y = isRingKeto(ai);
                        if(y!=-1){ 		//keto group in ring
                            if(ri==y){
                                sum+=-1.2;
                            }else if(isTheSameRing(y,amine)){
                                sum+=-1.2;
                            }
                        }
                    }
                }
            }else if (pg.getCarboxy()[ai] == 1400){
        	    if (dist[ai]==3){
        	        if (pkaBasicType[amine][3]==1){
                        atno = getAtno(ai);
                        // Halogens at distance 3 for type 1 go straight into cyanoInc rather than
                        // sum. Chlorine and fluorine need a neighbour y; without one they add
                        // nothing.
                        if(atno==35 || atno==53){
                            cyanoInc[amine] += -0.5;
                        }else if(atno==17) {
                            y= getAliNb(ai,-1);
                            if (y != -1)
                            {
                                t = pg.getCarboxy()[y];
                                if (t == 2100) {
                                    cyanoInc[amine] += -0.5;
                                } else if (t == 2000) {
                                    cyanoInc[amine] += -0.4;
                                } else {
                                    cyanoInc[amine] += -0.4;
                                }
                            }
                        }else if(atno==9){

                            y= getAliNb(ai,-1);
                            if (y != -1){
                                t = pg.getCarboxy()[y];
                                if (t == 2100){
                                    cyanoInc[amine] += -0.2;
                                }else if (t == 2000){
                                    cyanoInc[amine] += -0.15;
                                }else{
                                    cyanoInc[amine] += -0.3;
                                }
                            }
                        }
                    }else if(pkaBasicType[amine][3]==2){
                        y= getAliNb(ai,-1);
                        atno = getAtno(ai);
                        if(ri != -1){
                            // dd[ai] is the atom one step closer to the amine; the term applies
                            // only when it lies in the amine's smallest ring.
                            if(isTheSameRing(ri,dd[ai])){
                                cyanoInc[amine] += +0.35;
                            }
                        } else{
                            if(y!=-1){
                                t = pg.getCarboxy()[y];
                                if(atno==9){
                                    if(t==2100){
                                        cyanoInc[amine] += 0.3;
                                    }else if(t==2000){
                                        cyanoInc[amine] += 0.3;
                                    }else{
										cyanoInc[amine] += 0.3;
                                    }
                                }else if(atno==35|| atno==53 || atno == 17){
                                    if(t==2100){
										cyanoInc[amine] += 0.1;
                                    }else if(t==2000){
										cyanoInc[amine] += 0.1;
                                    }else{
										cyanoInc[amine] += 0.1;
                                    }
                                }
                            }
                        }

                    }else if(pkaBasicType[amine][3]==3){
                        y= getAliNb(ai,-1);
                        atno = getAtno(ai);
                        if(y!=-1){
                            t = pg.getCarboxy()[y];
                            if(atno==9){
                                FCount++;
                                if(t==2100){
                                cyanoInc[amine] += 0.3;
                                }else if(t==2000){
                                cyanoInc[amine] += 0.45;
                                }else{
                                cyanoInc[amine] += 0.3;
                                }
                            }else if(atno==35|| atno==53 || atno == 17){
                                if (atno==17) ClCount++;
                                if(t==2100){
									cyanoInc[amine] += 0.1;
                                }else if(t==2000){
									cyanoInc[amine] += 0.1;
								}else{
									cyanoInc[amine] += 0.1;
                                }
                            }
                        }
					}
        	    }else if(dist[ai]==4){
        	        if (pkaBasicType[amine][3]==1){
                        if (isArAConnectHalogen(ai)){
                            sum+=0.0;
                        }else if(pg.getCarboxy()[dd[ai]]==2000){
                            cyanoInc[amine] += -0.35;
                        }else if (isCarbonR(ai,dist[ai]-2,false) ){
                            cyanoInc[amine] += -0.8;
                        }else{
                            cyanoInc[amine] += -0.3;
                        }
                    }else if (pkaBasicType[amine][3]==2){
                        if (isArAConnectHalogen(ai)){
                            sum+=0.38;
                        }else if(pg.getCarboxy()[dd[ai]]==2100){
                            if(ri!=-1 &&  isTheSameRing(ri,dd[ai])){
                                sum+=-0.3;
                            }
                        }else if( pg.getCarboxy()[dd[ai]]==2000){
                            if(ri == -1){
                                sum+=-0.2;
                            }
                        }
                    }else if (pkaBasicType[amine][3]==3){
                        if (isArAConnectHalogen(ai)){
                            sum+=0.82;
                        }
                    }
        	    }else if(dist[ai]==5){
        	      if (pkaBasicType[amine][3]==3){
                      if (isArAConnectHalogen(ai)){
                          sum+=0.5;
                      }
                  }
        	    }
            }else if(!isArA(ai) && sAra[ai]!=1){ //non-aromatic atom
                if(sigmaAtomType[ai]==3){
                    if(pg.getCarboxy()[ai]==1840){
                        if(dist[ai]==2){
                            if(pkaBasicType[amine][3]==3){
                                sum+=2.0;
                            }else if(pkaBasicType[amine][3]==2){
                                sum+=1.7;
                            }else if(pkaBasicType[amine][3]==1){
                                sum+=1.1;
                            }
                        }else if(dist[ai]==4){
                            if(isOtherGiNbExist(ai,dist[ai],false)){
                                if(pkaBasicType[amine][3]==3){
                                    sum+=-1.4;
                                }
                            }else if(pkaBasicType[amine][3]==3){
                                sum+=-0.3;
                            }
                        }
                    }
                }else if(dist[ai]==4){
                    chg = atomArray[ai].getCharge();
                    if(chg==0){
                        // These tests read the types of the other atom ai, not those of the amine.
                        if(pkaBasicType[ai][0]==1){
                            if(pkaBasicType[amine][3]==3){
                                if(isInRing[amine]){
                                    sum+=0.2;
                                }else{
                                    sum+=-0.3;
                                }
                            }else if(pkaBasicType[amine][3]==1){
                                sum+=-0.35;
                            }else if(pkaBasicType[amine][3]==2){
                                sum+=-0.25;
                            }
                            if(pkaBasicType[ai][1]==155){
                                sum+=-0.2;
                            }
                        }else if(pkaBasicType[ai][0]==1000 || pkaBasicType[ai][0]==5 || pkaBasicType[ai][0]==2000){
                            if(pkaBasicType[amine][3]==3){
                                if(isInRing[amine] && pkaBasicType[ai][3]==2){
                                    sum+=-0.3;
                                }
                            }else if(pkaBasicType[amine][3]==2 && !isInRing[amine]
                                    && pkaBasicType[ai][3]==3 && isInRing[ai]){
                                sum+=-0.3;
                            }
                            gammaAmine++;
                        }
                    }
                }else if(dist[ai]==3){
                    chg = atomArray[ai].getCharge();
                    // This term is independent of the check that follows and can combine with it.
                    if(pkaBasicType[ai][0]==1 && isInRing[ai] && pkaBasicType[amine][3]==3 && isInRing[amine]){
                        cyanoInc[amine] += 0.4;
                    }
                    // The else branches below are reached only when ai is a neutral atom of type
                    // 1000 or 2000. Those count as gamma interactions instead of taking the sigma
                    // terms.
                    if((pkaBasicType[ai][0]!=1000 && pkaBasicType[ai][0]!=2000) || chg!=0){
                        if(sigmaAtomType[ai]==2){
                            if(isRingEten(ai,ri)){
                                if(pkaBasicType[amine][3]==3){
                                    sum+=-0.7;
                                }else if(pkaBasicType[amine][3]==2){
                                    sum+=-0.4;
                                }
                            }else if(isKetoRingEten1(ai,dist[ai])){
                                if(pkaBasicType[amine][3]==3){
                                    sum+=-0.7;
                                }
                            }else if(pkaBasicType[amine][3]==3){
                                if(ri!=-1 && isTheSameRing(ri,dd[ai]) && !isInRing[ai]
                                        && pg.getCarboxy()[ai]==2907){
                                    sum+=-0.5;
                                    // Marking the group here makes the group-based branches skip
                                    // any later atom with the same group index.
                                    usedGroup[pg.getGroupIndex()[ai]] = true;
                                }
                                t = getAraNbcount(ai);
                                if(ri!=-1){
                                    // Scaled by getAraNbcount: with two such neighbours a ring
                                    // amine gets -0.8 and an acyclic one -0.4.
                                    sum+=-0.4*t;
                                }else{
                                    sum+=-0.2*t;
                                }
                            }
                        }else if(pkaBasicType[amine][3]==3 && isInRing[amine]){
                            if(isInRing[ai]){
                                if(isTetraRingAtom(ri,ai,dist[ai])){
                                    sum+=-1.0;
                                }
                            }else if((pg.getCarboxy()[ai]==2000 || pg.getCarboxy()[ai]==2100)
                                    && isTheSameRing(ri,dd[ai])){
                                sum+=-1.5;
                            }
                        }
                    }else if(pkaBasicType[amine][3]==3){
                        hbondType[amine] = 900;
                        gammaAmine++;
                    }else if(pkaBasicType[amine][3]==2){
                        if(pkaBasicType[ai][3]==3){
                            if(isInRing[amine] && isInRing[ai]){
                                if(!isTheSameRing(ri,ai)){
                                    // This and the next two branches write to cyanoInc[ai], the
                                    // increment of the other ionizable atom at distance 3, not of
                                    // the amine being processed. A call for one amine therefore
                                    // changes another atom's value. Every change is an addition,
                                    // so the order in which amines are processed does not alter
                                    // the totals.
                                    cyanoInc[ai] += -0.5;
                                }else{
                                    cyanoInc[ai] += 0.5;
                                }
                            }else{
                                cyanoInc[ai] += -0.5;
                            }
                        }else if(pkaBasicType[ai][3]==2){
                            if(isInRing[ai] && isInRing[amine]){
                                if(!isTheSameRing(ri,ai)){
                                    gammaAmine++;
                                }
                            }else{
                                gammaAmine++;
                            }
                        }
                    }else if(pkaBasicType[amine][3]==1){
                        gammaAmine++;
                    }
                }else if(dist[ai]==2){
                    // The ring-size test is on the amine, not on ai.
                    if(isALiRingEten(ai,ri) && getRingSize(amine) > 5){
                        cyanoInc[amine] += 0.5;
                    }else if(isTertButylGroup(ai)){
                        if(pkaBasicType[amine][3]==3){
                            sum+=-0.45;
                        }else if(pkaBasicType[amine][3]==1){
                            sum+=-0.35;
                        }else if(pkaBasicType[amine][3]==2){
                            sum+=-0.25;
                        }
                    }else if((pkaBasicType[amine][1]==20 || pkaBasicType[amine][1]==25)
                            && pkaBasicType[amine][0]==1000){
                        if(pkaBasicType[ai][0]==1000){
                            sum+=-2.4;
                        }else if(isInRing[amine] && !isInRing[ai] && isDBonded(ai)
                                && isNbAtoms(amine,actAtom) && pg.getCarboxy()[ai]==-1){
                            sum+=-1.2;
                        }
                    }
                }else if(dist[ai]==1){
                    atno = getAtno(ai);
                    if(atno==6){
                        // For type 3, a cyclopropyl in the amine's own ring adds 0.5 and an
                        // acyclic amine gets -0.8. A ring amine in a different ring gets nothing.
                        if(getRingSize(ai)==3){
                            if(pkaBasicType[amine][3]==3){
                                if(isTheSameRing(ri,ai)){
                                    sum+=0.5;
                                }else if(!isInRing[amine]){
                                    sum+=-0.8;
                                }
                            }else if(pkaBasicType[amine][3]==2){
                                if(isTheSameRing(ri,ai)){
                                    sum+=0.3;
                                }else if(!isInRing[amine]){
                                    sum+=-0.4;
                                }
                            }else if(pkaBasicType[amine][3]==1 && !isInRing[amine]){
                                sum+=-0.7;
                            }
                        }else if(getRingSize(ai)==4){
                            // The azetidinone terms require cHtab[ai] to have exactly four
                            // entries.
                            if(cHtab[ai].length==4 && isAzetidinone(ai,amine)){
                                if(pkaBasicType[amine][3]==1){
                                    sum+=-2.5;
                                }else if(pkaBasicType[amine][3]==2){
                                    sum+=-2.0;
                                }else if(pkaBasicType[amine][3]==3){
                                    sum+=-2.0;
                                }
                            }
                        }else if(getRingSize(ai)==5){
                            t = getAraNb(ai,-1,false);
                            if(t!=-1 && !isInRing[amine] && pkaBasicType[amine][3]==2){
                                sum+=-0.7;
                            }
                        }else if(getRingSize(ai) > 5){
                            t = pg.getGroupType()[ai];
                            if(t==2905){
                                sum+=-0.25;
                            }
                        }
                    }
                }
            }else{ //aromatic atom
        	      	if(dist[ai]==3){
        	      		minArADist3=true;
        	      		// When several aromatic atoms lie at the same distance, ara2, ara3 and
        	      		// ara4 keep the last one met in sphere order, and the post-loop terms look
        	      		// only at that atom. After the loop the nearest distance wins: 2 over 3
        	      		// over 4.
        	      		ara3 = ai;
        	      	}else if(dist[ai]==4){
        	      		minArADist4=true;
        	      		ara4 = ai;
        	      	}else if(dist[ai]==2){
                        minArADist2 = true;
                        ara2 = ai;
        	      	}
        	      	// protonCount is the atomic number; the switch reacts only to 6, 7, 8 and
        	      	// 16/34/52.
        	      	protonCount = atomArray[ai].getAtno();

					switch (protonCount){
        	      		case 6:
							// In the carbon case only a distance-2 aromatic atom adds anything.
							if (dist[ai]==2 && minArADist2){
                                if (pkaBasicType[amine][3] == 3){
                                    if(isPyridineLikeNbExist(ara2)){
                                        sum+=0.75;
                                    }
                                    else if (isBenzeneRing(ara2)){
                                        sum+=0.2;
                                    }
                                }else if (pkaBasicType[amine][3] == 2){
                                    if(isPyridineLikeNbExist(ara2)){
                                        sum+=0.4;
                                    }
                                    if(isPyrroleLikeNbExist(ara2)){
                                        sum+=0.35;
                                    }
                                    if(isNbExist(ara2)){
                                        sum+=0.35;
                                    }
                                }
							}
        	      			break;
        	      		case 7:
                              if (pg.getCarboxy()[ai] == 2150){
                                    if (dist[ai]==3){
                                      	if (pkaBasicType[amine][0] == 1000 && pkaBasicType[amine][3]==2){
                                          	sum+=0.4;
                                      	}
                                    }else if(dist[ai]==5){
                                      	if (pkaBasicType[amine][0] == 1000 && pkaBasicType[amine][3]==1){
                                          	sum+=-0.25;
                                      	}
                                    }
                              }
        	      			break;
        	      		case 8:
        	      			if (pkaBasicType[amine][3]==3){
                                if(dist[ai]==3){
                                    sum+=1.5;
                                    if(pg.getCarboxy()[ai] == 1100){
                                        sum += 0.5;
                                    }
                                }
                                if(dist[ai]==4){
                                    sum+=0.5;
                                }
                            }else if (pkaBasicType[amine][3]==2){
                                if(dist[ai]==3){
                                    sum+=0.5;
                                }
                                if(dist[ai]==4){
                                    sum+=0.1;
                                }
        	      			}
        	      			break;
        	      		case 16:
        	      		case 34:
        	      		case 52:
        	      			if (pkaBasicType[amine][3] == 3){
                                if (dist[ai]==3){
                                    sum+=0.75;
                                }
                                if (dist[ai]==4){
                                    sum+=0.25;
                                }

  	    			}else if (pkaBasicType[amine][3]==2) {
                                if (dist[ai]==3){
                                    sum+=0.3;
                                }
                                if (dist[ai]==4){
                                    sum+=0.1;
                                }
                            }
  	      			break;
        	      } 		// switch end

        	 }

        }//sphere loop end

        // FCount and ClCount are counted only for type 3 amines with a halogen at distance 3 that
        // has a neighbour. Three fluorines add -0.9 on top of their single terms, and two
        // chlorines add -0.8.
        if(FCount > 2){
            cyanoInc[amine] += -FCount*0.3;
        }
        if(ClCount >= 2){
            cyanoInc[amine] += -ClCount*0.4;
        }
        // The block opened here runs to the end of the post-loop corrections. The isAlphaAmineAcid
        // bonus, the aromatic-distance terms and the beta pair penalty apply only when
        // pkaBasicType[amine][0] is 1000 or 2000. Other amines get only the halogen-count terms
        // and the loop sum.
        if(pkaBasicType[amine][0] == 1000 || pkaBasicType[amine][0] == 2000)
        {
            if(isAlphaAmineAcid()){
				sum += 0.15;
				// Only atoms beyond the first two count: amac 4 for type 3 adds 0.9*2 = 1.8.
				if(amac > 2){
                    if (pkaBasicType[amine][3] == 2){
                        sum += 0.6*(amac-2);
                    }else if(pkaBasicType[amine][3] == 3){
                        sum += 0.9*(amac-2);
                    }
                }
	    }else if (minArADist2){
			if (isPyrroleLike(ara2)){
                if(pkaBasicType[amine][3] == 3){
                    sum += 2.3;
                }else if(pkaBasicType[amine][3] == 2){
                    sum += 1.9;
                }else if(pkaBasicType[amine][3] == 1){
                    sum += 1.2;
                }
            }else{
                sum += 0.0;
            }
	    }else if (minArADist3){
            if(pkaBasicType[amine][3] == 3){
                sum += -0.5;
            }else if(pkaBasicType[amine][3] == 2){
                sum += -0.35;
            }else if(pkaBasicType[amine][3] == 1){
                sum += -0.35;
            }

            if (isPyrroleLike(ara3)){
				sum += 0.5;
			}
            // Applies only to acyclic amines whose type is not 2.
            if(pkaBasicType[amine][3] != 2 && !(isInRing[amine])){
                int rIndex = charge.getRings().findSmallestAraRing(ara3);
                // calcAraRingEWDStrength leaves its result in the field actEwdValue, so it must
                // run before the next line reads it. The factor 0.15*0.16 is 0.024 per unit, so a
                // value of 10 adds 0.24.
                calcAraRingEWDStrength(rIndex,true);
                sum += (double)actEwdValue*0.15*0.16;
            }
	    }else if (minArADist4){

			if(pkaBasicType[amine][3] == 1){
				sum += -0.15;
			}else if (pkaBasicType[amine][3] == 3){
				sum += -0.2;
			}else if (pkaBasicType[amine][3] == 2){
				sum += -0.3;
			}
			if (isPyrroleLike(ara4)){
				sum += 0.3;
			}
            // Applies only to ring amines, since ri stays -1 otherwise.
            if(ri != -1){
                int rIndex = charge.getRings().getLargestAraRingIndex(ara4);
                // Same ordering rule as above. The factor 0.3*0.064 is 0.0192 per unit, so a value
                // of 10 adds 0.192.
                calcAraRingEWDStrength(rIndex,true);
                sum += (double)actEwdValue*0.3*0.064;
            }
	    }
        // Two or more beta groups counted through beta_coor and beta_conh together give one -0.8
        // penalty.
        if(beta_coor+beta_conh >= 2){
			sum += -0.8;
        }
	 }
        // gammaAmine is handed on once per call, after every atom in the sphere has been counted.
        setGammaAmineCount(gammaAmine);
	    // cyanoInc[amine] is added to and never reset here, so it must be initialised before the
	    // first call, and a second call for the same amine adds the sum again. The direct cyanoInc
	    // writes made inside the loop bypass sum and therefore also bypass the conditions applied
	    // to sum after the loop.
	    cyanoInc[amine] += sum;
    }

}
