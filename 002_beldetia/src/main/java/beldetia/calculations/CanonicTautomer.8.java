package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class CanonicTautomer {
    Molecule molCopy;
    int tCount;
    Charge charge;
    int[] sphere;
    int[] usedAtom;
   
    int[] sAtom;
    
    double[] polarScore;
    double[] aromScore;
    int[] delocRScore;
    double[] fgScore;
    double[] delocScore;
    double[] sumCharge;
    int[] delocProxyScore;
    int[] tauProp;
    int[] countSp3C;
    int[][] oneTauHBinfo;

    int actRindx;
    int InitIsoSterEsterCount;
    int InitEsterCount;
    int actEsterCount;
    int sphereSize;

    int atomCount;

    boolean stdCanonic = false;
    boolean stdCalc = false;
    boolean stableJC5Ring = false;
    int actExoAtom;
    int[][] bondInfo;
    boolean[] unstableForm;
    boolean[] minorForm;
    boolean[] photoType;
    boolean minorPreAmide;
    boolean minorPreAmideExo;
    boolean minorRing;
    boolean minorDipolForm;
    boolean maybeMinorAraCONH2;
    boolean araCONH2Breaked ;
    boolean araPyrBreaked ;
	boolean fusedFlag;
    int actCHG;
    int delAtomCount;
    int actNb;
    int actAraRingIndex;
    
    int [] inputPyrInfo;
	int[] pyrInfo;
	
    private boolean isPyrroleLikeN(int ai, Molecule m0) {
    int ri;
    // Side effect: actRindx keeps the aromatic ring index only when that ring has odd size, and is
    // -1 otherwise.
    actRindx = -1;
        if ((!charge.isInRing()[ai]) &&  !charge.isArA(ai)) {
            return false;
        }
        if (!charge.getSymbol(ai).equals("N")) {
            return false;
        }
        if ((charge.cHtab[ai].length == 2) && (charge.atomArray[ai].getCharge() == 0) && m0.getAtom(ai).getImplicitHcount()!=1) {
            return false;
        }
        if ((charge.cHtab[ai].length == 3) && (charge.atomArray[ai].getCharge() == 1)) {
            return false;
        }
        if (charge.isArA(ai)) {
            ri = charge.findSmallestAraRing(ai);
            if (ri != -1) {
                int L = charge.aAtoms[ri].length;
                // Odd ring size, e.g. 5, is what qualifies the N; rings of 6 fall through to the
                // non-aromatic ring test.
                if ((L & 1) == 1) {
                    actRindx = ri;
                    return true;
                }
            }

        }
        ri = charge.getNonARingIndex(ai);
        int s = 0;
        if (ri != -1) {
            s = charge.isSemiAromaticRing(ri);
            // Only semi-aromatic codes 100 and 200 count, and then only a three-connected neutral
            // N or a two-connected anionic N.
            if ((s == 100) || (s == 200)) {
                int L = charge.nonAring[ri].length;
                if ((L & 1) == 1) {
                    if ((charge.cHtab[ai].length == 3) && (charge.atomArray[ai].getCharge() == 0)) {
                        return true;
                    } else if ((charge.cHtab[ai].length == 2) && (charge.atomArray[ai].getCharge() == -1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private boolean isPyroleN(int ai, Molecule m0,int rIndx) {
        if (rIndx == -1) return false;
        if ((!charge.isInRing()[ai]) &&  !charge.isArA(ai)) {
            return false;
        }
        if (!charge.getSymbol(ai).equals("N")) {
            return false;
        }
        if ((charge.cHtab[ai].length == 2) && (charge.atomArray[ai].getCharge() == 0) && m0.getAtom(ai).getImplicitHcount()!=1) {
            return false;
        }
        if ((charge.cHtab[ai].length == 3) && (charge.atomArray[ai].getCharge() == 1)) {
            return false;
        }
        
        if (charge.isArA(ai)) {
           // Unlike isPyrroleLikeN, only the given aromatic ring is tested.
           int  L = charge.aAtoms[rIndx].length;
            if ((L & 1) == 1) {
                return true;
            }
		}
        return false;
    }
    private boolean isDecreasedDipol(int nh, int rindx) {
        if (rindx == -1) return false;
        fusedFlag = false;
        int i=0;
        int L=charge.aAtoms[rindx].length;
		double q[] = new double[L];
		int s[] = charge.cHtab[nh];
		boolean r = false;
		if (L == 5) {
			if(isHExist(nh)) r = true;
		}
		int w0 = 0;
		int w1 = 0;
		int w2 = 0;
		while (i < L) {
			int ra=charge.aAtoms[rindx][i];
            q[i]=charge.Qsum[ra];
			i++;
            // Fused ring atoms set fusedFlag and count neighbouring nitrogens with code 2150 (w0)
            // or sp2 carbons (w1). Other ring atoms count only nitrogens with code 2150 (w2).
            if (isCrossed(ra)) {
			fusedFlag = true;
            	if (isNbAtoms(ra, s)) {
            		// actNb is read only after isNbAtoms has returned true for this atom.
            		if (charge.atomArray[actNb].getAtno() == 7) {
            			if (charge.getCarboxy(actNb) == 2150) {
            				w0++;
            			} 
            		} else if  (isSp2Carbon(actNb)) {
            			w1++;
            		}
            	} else continue;
            	
			} else {
				if (ra == nh) continue;
				else {
					if (isNbAtoms(ra, s)) {
						if (charge.atomArray[actNb].getAtno() == 7) {
							if (charge.getCarboxy(actNb) == 2150) {
							w2++;
							}
						}
					} else {
						continue;
					}
				}
			}
		}
            i=0;
            int k=0;
            while (i < L) {
                // k counts ordered pairs of ring atoms with exactly equal Qsum, so a single tie
                // adds 2 and makes the result true.
                for (int j=0;j < L;j++) {
                	
                    if (q[j]==q[i] && i!=j) k++;
                }
                i++;
            }
			if (k > 0) return true;
			// The w counts matter only for a five-membered ring whose N carries H.
			if (r && ((w0==2)||(w0==1 && w1 == 1)||(w2==2))) return true;
			return false;
	}
	
	private boolean isSp2Carbon(int ai) {
		if (charge.atomArray[ai].getAtno()== 6) {
			if (charge.cHtab[ai].length == 3) return true;
		}
		return false;
	}

    private int isAraAza(int ai) {
        int t = -1;
		int type = charge.getPolarGroups().carboxy[ai];
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            // The last matching neighbour decides: 1 for a two-connected neutral or
            // three-connected cationic N, 2 for a pyrrole-type N unless this atom's own code is
            // 500.
            if ((nb < atomCount) && charge.isArA(nb) && (charge.atomArray[nb].getAtno() == 7) && (getBondType(nb, ai) == 4)) {
                if ((charge.cHtab[nb].length == 2) && (charge.atomArray[nb].getCharge() == 0)) {
                	 t = 1;
                } else if ((charge.cHtab[nb].length == 3) && (charge.atomArray[nb].getCharge() == 1)) {
                	 t = 1;
                } else if ((charge.cHtab[nb].length == 3) && (charge.atomArray[nb].getCharge() == 0)) {
                	if (type != 500) {
                		 t = 2;
                	}
                } else if ((charge.cHtab[nb].length == 2) && (charge.atomArray[nb].getCharge() == -1)) {
                        if (type != 500)
                        t = 2;
                }
            }
        }
        return t;
    }

    private double getHydrazinAzaInc(int n1) {
        if (charge.isArA(n1)) {
            return 0.0;
        }
        if (charge.getAtno(n1) != 7) {
            return 0.0;
        }
        int t = 0;
        for (int i = 0; i < charge.cHtab[n1].length; i++) {
            int nb = charge.cHtab[n1][i];
            // The first N–N single bond whose pair is three-connected and two-connected neutral
            // returns 0.5. All other cases return 0.0.
            if ((nb < atomCount) && !charge.isArA(nb) && (charge.atomArray[nb].getAtno() == 7) && (getBondType(nb, n1) == 1)) {
                if ((charge.cHtab[n1].length == 3) && (charge.atomArray[n1].getCharge() == 0)) {
                    if ((charge.cHtab[nb].length == 3) && (charge.atomArray[nb].getCharge() == 0)) {
                        t = 1;
                        return 0.0;
                    } else if ((charge.cHtab[nb].length == 2) && (charge.atomArray[nb].getCharge() == 0)) {
                        t = 2;
                        return 0.5;
                    }
                } else if ((charge.cHtab[n1].length == 2) && (charge.atomArray[n1].getCharge() == 0)) {
                    if ((charge.cHtab[nb].length == 3) && (charge.atomArray[nb].getCharge() == 0)) {
                        t = 2;
                        return  0.5;
                    } else if ((charge.cHtab[nb].length == 2) && (charge.atomArray[nb].getCharge() == 0)) {
                        return 0.0;
                    }
                }
            }
        }
        return 0.0;
    }

    private boolean isAraNHImidlike(int ai) {
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if ((nb < atomCount) && charge.isArA(nb) && (charge.getCarboxy(nb) == 1700)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSimpleAraNHRing(int araNH, Molecule m0) {
        int y;
        actExoAtom = -1;
        if (charge.atomArray[araNH].getAtno() != 7) {
            return false;
        }
        y = charge.findSmallestAraRing(araNH);
        if (y == -1) {
            return false;
        }
        // Side effect read elsewhere: the smallest aromatic ring of this N.
        actAraRingIndex = y;
        if (isKetoAraRing(y)) {
            return false;
        }
        // Also sets minorDipolForm. Any nitrogen in an aromatic ring that is not a keto ring
        // returns true, pyrrole-type or not.
        if (isPyroleN(araNH, m0,y) && isDecreasedDipol(araNH, y)) {
			if (fusedFlag) {
			}
			minorDipolForm = true;
		}
        return true;
    }
    private boolean isQuinoid(int araNH) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if ((nb < atomCount) && isDBonded(nb) && isCrossedNbExist(nb)) {
                c++;
            }
        }
        // Exactly two double-bonded neighbours that touch a fusion atom.
        if (c == 2) {
            return true;
        }
        return false;
    }
    
    private boolean isCrossedNbExist(int ai) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if ((nb < atomCount) && isCrossed(nb)) {
                return true;
            }
        }
        return false;
    }
    private double getAraNHbetaAraInc(int araNH) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if ((nb < atomCount) && isCrossed(nb)) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    int nnb = charge.cHtab[nb][j];
                    // Returns on the first match in neighbour order: -0.5 for a three-connected
                    // non-cationic N, 1.1 for an N with code 2150, 1.0 for a carbon with code 500.
                    if ((nnb < atomCount) && (nnb != araNH)) {
                        if (charge.atomArray[nnb].getAtno() == 7) {
                            int t = charge.getPolarGroups().carboxy[nnb];
                            if (charge.cHtab[nnb].length == 3) {
                                if (charge.atomArray[nnb].getCharge() != 1) {
                                    return -0.5;
                                }
                            } else if (t == 2150) {
                                return 1.1;
                            }
                        } else if (charge.atomArray[nnb].getAtno() == 6) {
                            int t = charge.getPolarGroups().carboxy[nnb];
                            if (t == 500) {
                                return 1.0;
                            }
                        }

                    }
                }
            }
        }
        return 0.0;
    }

    private boolean isABN(int araNH) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if (nb < atomCount) {
                int t = charge.getPolarGroups().carboxy[nb];
                if ((t == 2150)) {
                    c++;
                }
            }
        }
        // Exactly two neighbours with code 2150.
        if (c == 2) {
            return true;
        }
        return false;
    }
    private boolean isCrossEndedAraNH(int araNH) {
        int c = 0;
        if (charge.atomArray[araNH].getAtno() != 7) {
            return false;
        }
        // A nitrogen with no H qualifies only if it is anionic.
        if (!isHExist(araNH) && charge.atomArray[araNH].getCharge() != -1) {
            return false;
        }
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if (nb < atomCount) {
                int t = getBondType(araNH, nb);
                if ((t == 4) && isCrossed(nb)) {
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isCrossed(int q) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[q].length; i++) {
            int nb = charge.cHtab[q][i];
            if ((nb < atomCount) && charge.isArA(nb)) {
                int t = getBondType(q, nb);
                if (t == 4) {
                    c++;
                }
            }
        }
        // Exactly three aromatic bonds to aromatic neighbours marks a fusion atom; two or four do
        // not.
        if (c == 3) {
            return true;
        }
        return false;
    }

    private boolean isCrossedRingAtom(Molecule m, int ai,int ri_L) {
        if (ri_L==-1) return false;
        int c=0;
        int ac=m.getAtomCount();
        for (int i=0;i < charge.cHtab[ai].length;i++) {
            int  nb=charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.isInRing()[nb]) {
                    if (isRingBond(nb,ri_L)) c++;
                }
                
            }
        }
        // At least three neighbours that lie in non-aromatic ring ri_L.
        if (c >= 3) return true;
        
        return false;
    }
    
    private boolean isRingBond (int nb,int ri_L){
        if (isTheSameAliRing(ri_L, nb)) return true;
        return false;
    }
     protected boolean isTheSameAliRing(int ri, int ai) {
		if (ri == -1) return false;
		for (int i = 0; i < charge.nonAring[ri].length; i++) {
			if (charge.nonAring[ri][i] == ai) return true;
		}
		return false;
	}
    
   /**
    * Three-connected neutral N or two-connected anionic N.
    */
   private boolean isNH(int ai) {
        if (charge.getSymbol(ai).equals("N")) {
            if (charge.cHtab[ai].length == 2) {
                if (charge.atomArray[ai].getCharge() == -1) {
                    return true;
                }
                return false;
            } else if ((charge.cHtab[ai].length == 3) && (charge.atomArray[ai].getCharge() == 0)) {
                return true;
            }

        }
        return false;
    }

    private int setDelocProxyScore(int ai) {
        int sumDist = 0;

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            if ((charge.delocAble[a] == 1) && (a != ai)) {
                sumDist = sumDist + sAtom[a];
            }
        }
        return sumDist;
    }


    private Molecule getAromatizedInput(Molecule m) {
        // Works on a clone so the caller's molecule keeps its bonds.
        Molecule m0 = m.cloneMoleculeWithDocument();
        m0.aromatize(2);
        return m0;
    }

    public double[] calcTautomerScore(Molecule m[], Tautomerization t) {

        tCount = t.getTCount();
        double[] score = new double[tCount];
        bondInfo = new int[tCount][];
        oneTauHBinfo = new int[tCount][];
        polarScore = new double[tCount];
        fgScore = new double[tCount];
        delocScore = new double[tCount];
        delocProxyScore = new int[tCount];
        aromScore = new double[tCount];
        delocRScore = new int[tCount];
        sumCharge = new double[tCount];
        minorForm = new boolean[tCount];
        unstableForm = new boolean[tCount];
        photoType = new boolean[tCount];
        tauProp = new int[tCount];
        countSp3C = new int[tCount];
        int ii = tCount - 1;

        initHBinfo(ii, m[ii]);
        minorForm[ii] = false;
        unstableForm[ii] = false;
        photoType[ii] = false;
        initMinorFormFlag();
        score[ii] = calcTautomerScore(m[ii], t, ii);

        // The last tautomer is scored first because its run fills the reference values (pyrInfo
        // baseline, reference bonds, countSp3C[tCount-1], InitIsoSterEsterCount, InitEsterCount)
        // that every other tautomer is compared against.
        for (int i = 0; i < tCount; i++) {
            if (i != (tCount - 1)) {

                initHBinfo(i, m[i]);
                minorForm[i] = false;
                unstableForm[i] = false;
                photoType[i] = false;
                initMinorFormFlag();
                score[i] = calcTautomerScore(m[i], t, i);
            }
        }
        
       return score;
    }

    private void setTauProp(int ti, Tautomerization t) {

        if (photoType[ti]) {
            tauProp[ti] = 12;
        } else if (minorForm[ti]) {
            if (minorRing) {
            	if (minorPreAmide) {
            		tauProp[ti] = 38;
            	} else {
                tauProp[ti] = 35;
            	}
            } else if (minorPreAmideExo) {
            	tauProp[ti] = 35;
            } else {
            	tauProp[ti] = 11;
            }
        }
         // unstableForm is tested last, so code 20 overrides the photo and minor codes; with no
         // flag set, an earlier value such as 100, 30, 35 or 40 stays.
         if (unstableForm[ti]) {
            tauProp[ti] = 20;
        }
    }

    public int[] getTauProp() {
        return tauProp;
    }

	private boolean setPyrNH5AraCHBondFlag(int ti, Molecule m0) {
		if (ti != (tCount-1)) {
			double z =  aromScore[ti] - aromScore[tCount-1];
			// Needs an aromatic score gain over the reference above 7.5, e.g. 10.0 against 2.0
			// gives 8.0. It also needs a higher pyrInfo[3] than the input and fewer sp3 carbons
			// than the reference.
			if (z>7.5) {
				
				if ((( inputPyrInfo[3]) < (pyrInfo[3]))  &&  
				(countSp3CAtoms(m0)<countSp3C[tCount-1])) {
					return true;
				}
			} 
		}
	return false;
	}

	private int[] getIsoSterEsterCount(Molecule m0) {
		int ac=m0.getAtomCount();
		int[] c = new int [2];
		c[0] = 0;
		c[1] = 0;
		int t,tt;
		for (int i=0;i<ac;i++) {
			t=charge.getPolarGroups().groupType[i];
			tt=charge.getPolarGroups().carboxy[i];
			// An atom counts as isosteric (8100) or ester (code 2), never both; the group type is
			// checked first.
			if (t == 8100) c[0]++; else if (tt == 2) c[1]++;
		}
		return c;
	}


    public double calcTautomerScore(Molecule m, Tautomerization t, int ti) {
        molCopy=m;
       Molecule m0 = m.cloneMoleculeWithDocument();
        double score = 0.0;
        int atomCount = m0.getAtomCount();
        int CountOfIsosterEster=0;
        
       usedAtom = new int[atomCount];

        // A fresh Charge per tautomer; all charge fields read by the helpers refer to the current
        // tautomer only.
        charge = new Charge();
        // The molecule is aromatized before it is handed to Charge, so ring and charge data
        // describe the aromatic form; m itself stays unchanged in molCopy.
        m0.aromatize(2);
        charge.setMolecule(m0);
        charge.baseInfoAvailable = false;
        charge.setAromatizationType(2);
        charge.setChargeCalcType(true);
        charge.calcCharges();
        initBondInfo(m0, ti);
        
        
        int[] zz = new int[2];
        
        
         // Only the reference tautomer (index tCount-1) sets the baseline counts; every later call
         // compares against them.
         if (ti == (tCount-1)){
            initPyrBondsCount(ti, m0);
            setReferenceBonds(t);
            countSp3C[ti]=countSp3CAtoms(m0);
            zz=getIsoSterEsterCount(m0);
            InitIsoSterEsterCount=zz[0];
            InitEsterCount=zz[1];
        }
        excludeHConjAtoms();
       
        t.setUnProtectetedHuckelRings(charge, m0);

        for (int k = 0; k < atomCount; k++) {

            // With hconj null the score is 0.0 and the per-tautomer arrays keep whatever they
            // held.
            if (charge.hconj == null) return score;
            if (charge.hconj[k] == 1) {
                // Only delocAble == 1 is counted below, so -1 removes these atoms from every
                // delocalisation sum.
                charge.delocAble[k] = -1;
            }
            
        }
        
       polarScore[ti] = 0.0;
      delocScore[ti] = 0.0;
       delocRScore[ti] = 0;
       fgScore[ti] = 0.0;
        sumCharge[ti] = 0.0;
       delocProxyScore[ti] = 0;
      
       minorDipolForm=false;
       maybeMinorAraCONH2=false;
       araCONH2Breaked =false;
       araPyrBreaked = false;

        for (int j = 0; j < atomCount; j++) {
            usedAtom[j] = -1;
        }
        delAtomCount = 0;

        for (int j = 0; j < atomCount; j++) {
            if (charge.delocAble[j] == 1) {
                delAtomCount++;

                polarScore[ti] = polarScore[ti] + setAtomSphere(j, atomCount, 0.75);
                // Must follow setAtomSphere, which fills sphere, sphereSize and sAtom for atom j;
                // setDelocProxyScore reads them.
                delocProxyScore[ti] = delocProxyScore[ti] + setDelocProxyScore(j);
                setDelocScore(m0, j, atomCount, ti);

                if (charge.isInRing()[j] && (isDBonded(j)) ) {
                    delocRScore[ti]++;
                }
            }
             MolAtom a = m0.getAtom(j);
             actCHG= a.getCharge();
             if (actCHG!=0) {    
                // Only atoms with a nonzero formal charge add their absolute total charge.
                sumCharge[ti] = sumCharge[ti] + Math.abs(charge.getTotalCharge(j));
             }
             setFGScore(m0, j, ti);

            if ((charge.isArA(j)) && t.upari[j]){
            	
                // Each aromatic atom flagged in upari costs 0.6.
                fgScore[ti] = fgScore[ti] + (-0.6);
            }
        }
        // This 100 can still be replaced by setPyrNH5AraCHBondFlag, setEstherConversion or
        // setTauProp below.
        if (minorDipolForm) tauProp[ti] = 100;
        setAromCountScore(m0, ti);
        
        // Each missed aromatic count costs 1.5.
        fgScore[ti] =fgScore[ti] + (-1.5) *getMissedAromCountScore(m0, ti, t, false);
       
       if (stableJC5Ring) fgScore[ti]=fgScore[ti]+ 1.0;

        int f=getSp3CCBondCount(m0, ti);
        // Each sp3 C–C bond costs 0.1, e.g. 3 bonds give -0.3.
        fgScore[ti]=fgScore[ti]-0.1*f;
		
		setUnstableCCBondFlag(ti,m0,t);
		
      setMinorFormOfNitronicAcidBreaker(m0,ti);
      setUnstablePyrNHPryNBondFlag(ti,m0);
      setUnsupportedEZTransform(ti);
      if (setPyrNH5AraCHBondFlag(ti,m0)) tauProp[ti] = 30;
	  setEstherConversion(ti, m0, t);

      
      setMinorFormFlag(ti);
      // Minor forms are penalised by a flat 2.0.
      if (isMinorForm(ti)) fgScore[ti]=fgScore[ti]-2.0;
      // Worked example: polar 4.0, deloc 2.0, delocR 2 give 0.25 * 8.0 = 2.0, which is then added
      // to fgScore, aromScore and sumCharge.
      score = 0.25 * (polarScore[ti] + delocScore[ti] + delocRScore[ti]) +
 	          fgScore[ti] + aromScore[ti] + sumCharge[ti];
 	          
 	          
 	           setTauProp(ti, t);
 	           return score;
    }

		
		private void setEstherConversion(int ti, Molecule m0, Tautomerization t) {
			
			int[] zz = new int[2];
			zz=getIsoSterEsterCount(m0);
			actEsterCount=zz[1];
			// Compares this tautomer with the reference counts: fewer isosteric groups together
			// with fewer esters marks it unstable; equal esters give 35 and more give 40. With
			// more isosteric groups, fewer esters give 35 and equal esters give 40.
			if (zz[0]< InitIsoSterEsterCount) {
				if (actEsterCount < InitEsterCount) {
					unstableForm[ti]=true;
				} else if (actEsterCount == InitEsterCount) {
					tauProp[ti]=35;
				} else if (actEsterCount > InitEsterCount) {
					tauProp[ti]=40;
				}
			} else 	if (zz[0] >InitIsoSterEsterCount) {
				if (actEsterCount < InitEsterCount) {
					tauProp[ti]=35;
				} else if (actEsterCount == InitEsterCount) {
					tauProp[ti]=40;
				}
			}
		}

  
	private boolean isESPT (int ti) {
       if (photoType[ti]) {
            return true;
       }
        return false;
    }

     private int getBondType(int atom1, int atom2) {
        return charge.getBondType(atom1, atom2);
    }
     
   
     private void setIsoFuncInc(int ai, int ti) {
     	int t = charge.getPolarGroups().carboxy[ai];
     	// Applies only to code 1600 and only when both stdCanonic and stdCalc are set.
     	if (t != 1600) return;
     	if (!isStandardization()) return;
     	int gi = charge.getPolarGroups().groupIndex[ai];
     	int [] myGroup = charge.pg.getThisGroup(gi);
     	int j=0;
     	double[] x = new double [3];
     	double y = 0;
     	// x has three slots, so the group may hold at most three nitrogens. Example: sigma charges
     	// -0.3, 0.3 and -0.3 add 0.9 / 3 = 0.3.
     	for (int i=0;i<myGroup.length;i++) {
     		int ga = myGroup[i];
     		int pc = charge.atomArray[ga].getAtno();
     		if (pc == 7) {
     			x[j] = charge.getSigmaCharge(ga);
     			if (x[j] <0) x[j] = -x[j];
     			y = y+x[j];
     			j++;
     		}
     	}
     	fgScore[ti] = fgScore[ti]+y/3.0;
     }
      private boolean isStandardization() {
     	if (stdCanonic && stdCalc) return true;
     	return false;
     	
     }
     	

   }
