package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization{
    double Qsum[];
    private PolarGroups pg;
	Charge charge;
    private MolAtom[] atomArray;
    Molecule mol;
    int[] delocAble;
    int[][] cHtab;
 
    int[] sAra;
    boolean[] isInRing;
    int[][] aAtoms;
    public double[] cyanoInc;
    protected int[][] pkaBasicType = null;
    protected int[][] vinilPath = null;
    protected int[] dist = null;
    protected int[] sphere;
    protected int sphereSize;
    private boolean vinilPathBreaked = false;
    private int maxDelocLength;

    boolean actImidazole;

    int[][] nonAring;
    int actRLIndex;

    /**
     * Reads dist and sphere from the last calcVinilPath call.
     */
    private boolean isGammaRingNExist(int ri) {
        for (int i=0;i<sphereSize;i++) {
            int a = sphere[i];
            if (dist[a] == 3) {
                int pc = atomArray[a].getAtno();
                if (pc == 7) {
                    if ((pkaBasicType[a][0] == 1) || (pkaBasicType[a][0] == 1000)) {
                        if (isTheSameRing(ri,a)) return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * Side effect: the first aromatic neighbour is left in actAraNb.
     */
    boolean isAraNBexist(int ai) {
        if(isArA(ai)) return false;
        for (int i=0;i<cHtab[ai].length;i++) {
            int nb = cHtab[ai][i];
            // cHtab entries at or beyond the atom count are not atoms of mol and are skipped.
            if ((nb < mol.getAtomCount()) && isArA(nb)) {
                actAraNb = nb;
                return true;
            }
        }
        return false;
    }
     int actAraNb;

    /**
     * Pairs nVinilInfo entries i and i+3, so vc is at most 3. Phosphorus never counts; the carboxy
     * codes tested all give true alike.
     */
    private boolean isIsoSter(int atom, int vc) {
        if(getAtno(atom)==15) return false;
        for (int i=0;i<vc;i++) {
            int nb = nVinilInfo[getNind(atom)][i];
            int nnb = nVinilInfo[getNind(atom)][i+3];
            for (int j=0;j<cHtab[nnb].length;j++) {
                int a = cHtab[nnb][j];
                if ((a < mol.getAtomCount()) && (a != nb)) {
                    if ((pg.getCarboxy()[a] == 1)||(pg.getCarboxy()[a] == 200)||(pg.getCarboxy()[a]==1830)) {
                        return true;
                    } else if ((pg.getCarboxy()[a] == 1700)) {
                        return true;
                    } else if ((pg.getCarboxy()[a] == 1500)||(pg.getCarboxy()[a] == 1600)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isAzaGuaAmin(int N) {
        for(int ii=0;ii<cHtab[N].length;ii++) {
            int ai = cHtab[N][ii];
            if ((ai < mol.getAtomCount()) && (pg.getCarboxy()[ai] == 1500 || pg.getCarboxy()[ai] == 1600)) return true;                             
            
        }
        return false;
    }

    /**
     * Precondition: atom must be in some ring of aAtoms; the highest-index ring holding it is
     * used. True only for a 5-membered ring with exactly two nitrogens.
     */
    private boolean isImidazoleRing(int atom) {
		int i = aAtoms.length-1;
		int ringInfo = -1;
		int nCount=0;
		boolean find=false;

     	while((i>-1)&&(find==false)) {
	    	for(int j=0;(j<aAtoms[i].length)&&(find==false);j++) {
	    		if(aAtoms[i][j]==atom) {
		    		ringInfo = i;
					find = true;
		   		 }
			}
			i--;
		}
		if(aAtoms[ringInfo].length==5) {
			for(i=0;i<5;i++) {
				if(isNitrogen(aAtoms[ringInfo][i])) nCount++;
			}
		}
		return(nCount==2);
	}


    /**
     * True only when the smallest aromatic ring of atom has 6 members with 2 or 3 nitrogens for
     * which getAza is -1, and the largest aromatic ring has 7 to 10 members with no neutral
     * lone-pair atom.
     */
    private boolean isCovalentHydration(int atom) {
    int i=0;
    int riS=-1;
    int riL = -1;
    riS = charge.getRings().findSmallestAraRing(atom);
    // actRi_refAtom records the atom whose ring was last looked up.
    actRi_refAtom = atom;
    int nCount=0;
    if((riS>-1)&&(aAtoms[riS].length==6)) {
        for(i = 0 ; i < 6 ; i++) {
            if((isNitrogen(aAtoms[riS][i])) && (getAza(aAtoms[riS][i]) == -1)) nCount++;
        }
    }
    if((nCount==2)||(nCount==3)) {
        riL = charge.getRings().getLargestAraRingIndex(atom);
        int L = aAtoms[riL].length;
        if (L >10) return false;
        if (L <= 6) return false;
        if(L==7) {
            if(isLPAraExist(riL)) return false;
        }
        if(L==8) {
            if(isLPAraExist(riL)) return false;
        }
        if(L==9) {
            if(isLPAraExist(riL)) return false;
        }
        if(L==10) {
            if(isLPAraExist(riL)) return false;
        }
        int b = -1;
        int a;
        int c =0;
        // Starts at -1.0, so a carbon with Qsum at or below -1 is never picked.
        double s = -1.0;
        for (int k=0;k<aAtoms[riL].length;k++) {
            a = aAtoms[riL][k];
            if (isTheSameAraRing2(riL,a)) {
                if (getAtno(a) == 6) {
                    if(Qsum[a]>s) {
                        if (isRCH(a)) {
                            s = Qsum[a];
                            b = a;
                        }
                    }
                } else if (isNitrogen(a)) {
                    c++;
                }
            }
        }
        // The large ring must hold more nitrogens than the small one, i.e. nitrogens outside it.
        if (c>nCount) {
            if (b != -1) {
                riS = charge.getRings().findSmallestAraRing(b);
                actRi_refAtom = b;
                if (isTheSameAraRing2(riS, atom)) {
                    for (int k=0;k<aAtoms[riS].length;k++) {
                        a = aAtoms[riS][k];
                        if (isNitrogen(a)) {
                            // atom must have the lowest Qsum of the nitrogens in the picked
                            // carbon's smallest ring.
                            if (Qsum[a] < Qsum[atom]) return false;
                        }
                    }
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    } else {
        return false;
    }
    }
    /**
     * Finds a neutral nitrogen with three cHtab entries or any neutral non-carbon heteroatom; the
     * match is left in actAtom for the caller.
     */
    private boolean isLPAraExist(int riL) {
        if (riL == -1) return false;
        for (int i=0;i<aAtoms[riL].length;i++) {
            int ra = aAtoms[riL][i];
            if(isNitrogen(ra)) {
                if (cHtab[ra].length == 3) {
                    if (atomArray[ra].getCharge()==0)  {
                        actAtom = ra;
                        return true;
                    }
                }
            } else {
                if (atomArray[ra].getAtno() != 6) {
	    		if(atomArray[ra].getCharge()==0)  {
	    		    actAtom = ra;
	    		    return true;
	    		}
                }
            }
        }
        return false;
    }
    int actAtom;
    int actRi_refAtom;

    private boolean isHaloAmine(int amine) {
        for (int i=0;i<cHtab[amine].length;i++) {
            int nb = cHtab[amine][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1400) {
                    return true;
                }
            }
        }
        return false;
    }
  	
    
    /**
     * Stores the smallest ring index in column 8 even when false is returned.
     */
    private boolean isInCondensedRing(int amine) {
		if (isInRing[amine]) {
            int ri1 = charge.getRings().getSmallestRingIndex(amine);
            pkaBasicType[amine][8] = ri1;
            for (int i=0;i<nonAring[ri1].length;i++) {
                int ra = nonAring[ri1][i];
                for (int j=0;j<cHtab[ra].length;j++) {
                    int nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if(!isInThisRing(ri1,nb)) {
                            if (isInRing[nb]) {
                                int ri2 = charge.getRings().getSmallestRingIndex(nb);
                                if (isFused(ri2,ra,nb)) return true;
                            }
                        }
                    }
                }
            }
        }
		return false;
	}

    /**
     * When isAraRingCanDisappear holds, the given ring is replaced by the largest ring of ra2.
     */
    private boolean isFused(int rIndex,int ra1, int ra2) {
        if(isAraRingCanDisappear()) rIndex = charge.getRings().getLargestRingIndex(ra2);
        if(rIndex==-1) return false;
        for(int i=0;i<nonAring[rIndex].length;i++) {
            if(nonAring[rIndex][i]==ra1) {
                return true;
            }
        }
        return false;
    }

    private void setBasicRindex(int rInd) {
        for (int i=0;i<nonAring[rInd].length;i++){
            pkaBasicType[nonAring[rInd][i]][8] = rInd;
        }
    }

    /**
     * Only atoms of basic type 20 or 25 are examined. Returns 500 next to or in a semi-aromatic
     * ring (info 100 or 200), -500 when its own ring gives 100, else 0.
     */
    private int isSemiAromaticRingMember(int atom) {
        int s = pkaBasicType[atom][1];
        int rInd;
        int info = 0;
        if ((s == 20) || (s == 25)) {
            int i=0;
            if(!isInRing[atom]) {
                for (; i < 6; i++) {
                    // nVinilInfo rows hold six neighbour slots, -1 when empty.
                    int nb = nVinilInfo[getNind(atom)][i];
                    if (nb != -1) {
                        if (isInRing[nb]) {
                            rInd = charge.getLargestRingIndex(nb);
                            info = charge.isSemiAromaticRing(rInd);
                            if ((info == 100)||(info == 200)) return 500;
                        }
                    }
                }
            } else {
                rInd = charge.getRings().getSmallestRingIndex(atom);
                info = charge.isSemiAromaticRing(rInd);
                if(info==200) {
                    // Side effect: the cyano increment is lowered here before returning.
                    cyanoInc[atom]+=-1.3;
                    return 500;
                }
                if(info==100) return -500;

                for (i = 0; i < 6; i++) {
                    int nb = nVinilInfo[getNind(atom)][i];
                    if (nb !=-1) {
                        for(int k=0;k<cHtab[nb].length;k++) {
                            int nnb = cHtab[nb][k];
                            if ((nnb < mol.getAtomCount()) && (isInRing[nnb]) && (nnb != atom)) {
                                int ri = charge.getLargestRingIndex(nnb);
                                if (ri != rInd) {
                                    info = charge.isSemiAromaticRing(ri);
                                    if ((info == 100) || (info == 200)) return 500;
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }



    /**
     * Expects atom to have at least two cHtab entries. Codes: 2 when both neighbours carry two
     * other aromatic (type 4) bonds, 1 when one does, 8 for that case with a bay-type neighbour
     * outside the small ring. Rings over 10 atoms remap to 15, 25 or 35; fused smaller rings with
     * spread nitrogens give 55, 100 or 110.
     */
    private int isCrossArom(int atom) {
        int nb1,nb2;
        nb1 = cHtab[atom][0];
        nb2 = cHtab[atom][1];
        int a = 0;
        int b = 0;
        int k = 0;
		int[] aInd = { -1, -1 };
		int[] bInd = { -1, -1 };
        int rs = charge.getRings().findSmallestAraRing(atom);
        int rL = charge.getRings().getLargestAraRingIndex(atom);
        actRLIndex = rL;
        actRi_refAtom = atom;
        int rsize = aAtoms[rs].length;
        boolean finda = false;
        boolean findb = false;
        actImidazole = false;
        boolean qtype = false;
        for(int i=0;i<cHtab[nb1].length;i++) {
            int nb = cHtab[nb1][i];
            if ((nb != atom) && isArA(nb) && (getBondType(nb,nb1) == 4)) {
                a++;
                if (!isTheSameAraRing2(rs,nb)) {
                    // Only the first two outside neighbours are kept, and isBayType looks only at
                    // the first.
                    if(k<2) {
						aInd[k] = nb;
						k++;
					}
					finda = true;
                }
            }
        }
        k=0;
        for(int i=0;i<cHtab[nb2].length;i++) {
            int nb = cHtab[nb2][i];
            if ((nb != atom) && isArA(nb) && (getBondType(nb,nb2) == 4)) {
                b++;
                if (!isTheSameAraRing2(rs,nb)) {
                    if(k<2) {
						bInd[k] = nb;
						k++;
					}
					findb = true;
                }
            }
        }
        int rv=0;
        if((a==2)&&(b==2)) {
            rv = 2;
        } else {
            if(a==2) { rv = 1; qtype = true;
                if(finda && isBayType(aInd)) rv = 8;
            }
            else if (b == 2) { rv = 1; qtype = true;
                if(findb && isBayType(bInd)) rv = 8;
            }
        }
       int[] nc = getHeteroAraNCount(rL);
        if ((rs !=rL) &&(rv==1)&&(nc.length>1)) {
            if (rsize > 5) {
                if(getRtype(rL,2,3,true) == 1)
                    actImidazole = true;
            }
        }
        if(aAtoms[rL].length>10) {
			if((rv==1)&&(nc.length>1)) rv = 15;
			else if((rv==8)&&(nc.length>2)) rv = 25;
			else if ((rv==2)&&(nc.length>1)) rv = 35;
		} else {
            if ((rs !=rL) && (nc.length>1)) {
                // This branch overwrites rv whatever the bond counting gave.
                if (isDistributedNitrogen(rs,nc,atom)) {
                    if(isLPAraExist(rL)) {
                        if (isHeteroNbExist(actAtom)) {
                            rv = 110;
                        } else {
                            rv = 100;
                        }
                    } else {
                        rv=55;
                    }
                }
           }
		}
        // A single-side match in an imidazole-type ring gives 1, overriding every remapping above.
        if(qtype && actImidazole) {
            return 1;
        }
        return rv;
    }

    private int getRtype(int ri, int refdist1, int refdist2, boolean refd) {
        for (int i=0;i<aAtoms[ri].length;i++) {
            int ra = aAtoms[ri][i];
            int x = pg.getCarboxy()[ra];
            if (x==2150) {
                int xx = pg.getGroupType()[ra];
                if (xx == 2152) {
                    if (!refd) {
                        return 1;
                    } else {
                        if (dist[ra]==refdist1||dist[ra]==refdist2) {
                            return 1;
                        }
                    }
                }
            }
      }
       return -1;
   }



    /**
     * True when ring ri holds a nitrogen missing from nc or its nitrogen count differs from
     * nc.length.
     */
    private boolean isDistributedNitrogen(int ri, int[] nc,int nAtom) {
        int h = 0;
        for (int i=0;i<aAtoms[ri].length;i++) {
            int ra = aAtoms[ri][i];
            if (getAtno(ra)==7) {
                boolean find = false;
                h++;
                for(int j=0;(j<nc.length)&&(!find);j++) {
                    if(nc[j]==ra) find = true;
                }
                if (!find) return true;
            }
        }
        if (h != nc.length) return true;
        return false;

    }

    private boolean isBayType(int[] Ind) {
		int nb = Ind[0];
		for(int i=0;i<cHtab[nb].length;i++) {
			int y = cHtab[nb][i];
			if(isArA(y)&&(getBondType(nb,y)==4)&&isNitrogen(y)) return true;
		}
		return false;
	}

    /**
     * Two neighbours and a charge other than -1, or three neighbours and charge +1.
     */
    private boolean isImin(int atom) {
        double charge = atomArray[atom].getCharge();
        if((cHtab[atom].length==2) & (charge != -1)) return true;
        if((cHtab[atom].length==3) & (charge == 1)) return true;
        return false;
    }

    /**
     * 1 for two or more hydrogens, 2 for one with three neighbours, 3 for none with three, 4 for
     * two neighbours, else 0; kept in column 3.
     */
    private int getAliphaticAminType(int atom) {
        int nb = cHtab[atom].length;
        int hCount = 0;
        int type = 0;
        for (int i=0;i<nb;i++) {
            if(getAtno(cHtab[atom][i])==1) hCount++;
        }
        if(hCount>=2) type = 1;
        else if((hCount==1) & (nb==3)) type = 2;
        else if((hCount==0) & (nb==3)) type = 3;
        else if (nb==2) type = 4;
        pkaBasicType[atom][3] = type;
        return type;
    }
    private void storeVinilPath(int atom) {
        int j;
        int i = 0;
        int ind = getNind(atom);
        // Copies at most 12 sphere atoms, nearest first by walk order.
        for(j=0;(i<sphereSize)&&(j<12);j++,i++) {
            vinilPath[ind][j] = sphere[i];
        }
    }

    private int[][] nVinilInfo = null;
    
    /**
     * Breadth-first walk from atom that only starts through neighbours joined by bond type 2 or 4;
     * after the first shell every neighbour is followed. An atom joins only if delocAble is 1 and
     * getVinilBreakerInc gives 0, so breaker groups end the path.
     */
    private void calcVinilPath(int atom,int maxDistance) {
        int actAtom = atom;
        sphereSize = 0;
        int length;
        dist = new int[mol.getAtomCount()];
        sphere = new int[mol.getAtomCount()];
        for(int i = 0 ; i < mol.getAtomCount() ; i++) {
            sphere[i] = -1;
        }
        int distance = 1;
        int sphereAtom;
        boolean sChange = true;
        boolean direction = false;
        int i=0;
        int j;
        int bondOrder = 0;
        maxDelocLength = 0;
        vinilPathBreaked = false;
        // dist is a fresh zeroed array, so 0 marks unvisited; the start atom also stays 0 and is
        // kept out by the sphereAtom != atom test.
        while((distance<(maxDistance+1))&&sChange) {
            sChange = false;
            if (actAtom != -1) {
                length = cHtab[actAtom].length;
                for (j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    if (sphereAtom < mol.getAtomCount()) {
                        if (actAtom == atom) {
                            bondOrder = getBondType(atom,sphereAtom);
                            if ((bondOrder == 2) || (bondOrder == 4)) {
                                direction = true;
                            } else {
                                direction = false;
                            }
                        }
                        if(direction&(dist[sphereAtom]==0)&(sphereAtom!=atom)) {
                            if (delocAble[sphereAtom]==1) {
                                if(getVinilBreakerInc(sphereAtom)==0) {
                                    dist[sphereAtom] = distance;
                                    sphere[sphereSize]=sphereAtom;
                                    sphereSize++;
                                }
                            }
                        }
                    }
                }
            }
            if(sphere[i]!=-1){
                actAtom = sphere[i];
                // Neighbours of a sphere atom get its distance plus one; the loop test stops
                // before any atom beyond maxDistance is added.
                distance = dist[actAtom]+1;
                sChange = true;
                direction = true;
            }	else {
                sChange = false;
            }
            i++;
        }
        if (sphereSize != 0) {
            dist[atom] = 0;
            // Counts the start atom too: 3 reached atoms give maxDelocLength 4. With none reached,
            // maxDelocLength stays 0.
            maxDelocLength = sphereSize + 1;
        }
    }
        
    /**
     * Returns 0 for sAra atoms and unlisted group codes; any other value stops the vinyl path.
     */
    protected double getVinilBreakerInc(int atom) {
        int t = pg.getCarboxy()[atom];
        double sum = 0;
        if (sAra[atom]==1) return sum;
        switch (t) {
            case 1 : sum = -2.5; break;
            case 2 : sum = -1.5; break;
            case 100 : sum = -2.2; break;
            case 200 : sum = -2.5; break;
            case 300 : sum = -1.0; break;
            case 400 : sum = -2.5; break; 
            case 500 : sum = -2.2; break;
            case 600 : sum = -2.0; break;
            case 700 : sum = -2.0; break;
            case 800 : sum = -2.0; break;
            case 1200 : sum = -2.5; break;
            case 1300 : sum = -2.5; break;
        }
        return sum;
    }

    /**
     * True only with exactly two cHtab entries beyond the atom count.
     */
    private boolean isH2OType(int a) { 
        int c = 0;
        for (int i=0;i<cHtab[a].length;i++) {
            if (cHtab[a][i]>=mol.getAtomCount()) c++;
        }
        if (c==2) return true;
        return false;
    }

}
