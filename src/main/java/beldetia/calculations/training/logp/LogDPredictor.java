package beldetia.calculations.training.logp;

import beldetia.calculations.Tautomerization;
import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.pka.PKaTrainingResult;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * This class calculates the pH dependent logD profile for a molecule. 
 * <P><I><B>Example: </B></I>
<PRE>
  LogDPredictor  predictob = new LogDPredictor();	
  predictob.setMolecule(m); //m is a Molecule object
  predictob.setpHLowerLimit(2.0);
  predictob.setpHUpperLimit(8.0);
  predictob.setpHStepSize(0.1);
  predictob.calclogD();
  logdlist =predictob.getlogD();
</PRE>
 */
public class LogDPredictor {
	/**
	 * Original input molecule; calculations work on molCopy so the caller's molecule is not
	 * changed by ionization or tautomer handling.
	 */
	private Molecule mol;
	private Molecule molCopy = null;
	private Tautomerization tautomer;
	private LogPPredictorImpl atomiclogP;
	public double pHLower = 0.0;
	public double pHUpper = 14.0;	
	public double pHStepSize = 1.0;

	private double[] pHPoints = null;
	private final double ln10 = Math.log(10);
	public double pHlogD[] =null;
	public int pHStepCount;
	private boolean newCalc;
	private int ionCount;

	/**
	 * Default 0.1 M chloride and Na/K concentrations are passed to the logP predictor only when a
	 * new calculation is set up.
	 */
	private double cAnion = 0.1;
	private double cKation = 0.1;

	boolean aromaticAzaError;	 
    int	io[];
    double bpKa[] = null;
    double apKa[] = null;
    boolean takeTautomers = false;
	boolean takeMajorTautomer;	 
	boolean proteinErrorFlag = false;
	/** pKaCorrectionLibrary or pKaCorrectionLibraryId can be set for Ionizer **/
	private String pKaCorrectionLibraryId = null;
	/** pKaCorrectionLibrary or pKaCorrectionLibraryId can be set for Ionizer **/
    private PKaTrainingResult pKaCorrectionLibrary;
    	
    /**
     * Weights of the three built-in logP methods, with no user-trained weight by default; they are
     * applied only when calclogD or calclogDatFixpH builds a new predictor.
     */
    double weightVG = 1.0/3.0;
	double weightKLOP = 1.0/3.0;
	double weightPHYS = 1.0/3.0;
	double weightUSER = 0.0f;

	double msplogP[];
	boolean newMspSetDefined;
    protected Ionizer ionizer = null;

    SVDTrainingResult userResults = null;
    
    final int SHAKEFLASK = 101;
    final int HPLC       = 102;
    int DT = SHAKEFLASK;
    
	final int NEUTRAL   = 42;
	final int CATION    = 43;
	final int ANION     = 44;
	final int AMPHOTER  = 45;
	final int ZWITTERION= 46;
	
    String chgCat;
	double hidro;
	double anq;
	double catq;
	
	/**
	 * Set/reset the current Molecule for calculation
	**/
	public void setMolecule(Molecule m) {
		mol = m;
		// Large 3D PDB inputs (over 500 atoms) are flagged as proteins; calclogD then leaves the
		// profile at zeros and the tautomer helpers return null.
		proteinErrorFlag = ((("pdb").equalsIgnoreCase(m.getInputFormat()))
				 			 && (m.getAtomCount() > 500) && (m.getDim() > 2));
		// Forces the next calculation to rebuild the predictor and ionizer for this molecule
		// instead of reusing the previous state.
		newCalc = true;
	}
	/**
	 * Set the weight of logP calculation methods
	**/
	public void setWeightOflogPMethods(double wVG, double wKLOP, double wPHYS, double wUSER) {
		weightVG = wVG;
		weightKLOP = wKLOP;
		weightPHYS = wPHYS;
		weightUSER = wUSER;
	}
	
	/**
	 * Sets whether to take the tautomerization of the molecule into account or not
	**/
	public void setTakeTautomerizaiton(boolean logdTau) {
		takeTautomers = logdTau;
		// Choosing tautomers always selects the canonical tautomer, because this resets the
		// major-tautomer option.
		takeMajorTautomer = false;
	}
	
	/**
	 * Returns true if there was any error, otherwise it returns false
	**/
	public boolean getCriticalErrorFlag(){
		return ((this.ionizer != null && this.ionizer.getCriticalErrorFlag())
				|| getProteinErrorFlag());
	}

	/**
	 * Set concentration of chloride ions in solution. (default value is 0.1 M)
	**/
	public void setCloridIonConcentration(double anion) {
		cAnion = anion;
	}
	
	/**
	 * Set concentration of sodium and potassium ions in solution. (default value is 0.1 M)
	**/
	public void setNaKIonConcentration(double kation) {
		cKation = kation;
	}

	/**
	 * Returns whether the current ion concentration settings are valid for logD calculations.
	**/
	public boolean isValidElectrolyteConcentrations() {
		// Throws if no calculation has been run yet, because atomiclogP is created only inside a
		// calculation.
		return atomiclogP.isValidElectrolyteConcentrations();
	}

	/**
	 * Returns the current Molecule.
	 */
	public Molecule getMolecule() {
		return mol;
	}
	
	/**
	 * Set the lower pH Limit for the range of pH where the logD will be calculated.(Default: 0.0)
	 * @param pHL Double. The lowest pH value in the pH range.
	 */
	public void  setpHLowerLimit(double pHL) {
		pHLower = pHL;
	}
	/**
	 * Set the upper pH Limit for the range of pH where the logD will be calculated.(Default: 14.0)
	 * @param pHU Double. The highest pH value in the pH range.
	 */
	public void setpHUpperLimit(double pHU) {
		pHUpper = pHU;
	}
	/**
	 * Set the increment in pH, that determines the distance between two pH points, from the lowest pH to the highest pH.
	 * This value should be positive, and should be smaller than the difference between the lowest pH and the highest pH.
	 * (Default value: 1.0)
	 * @param Step Double. The pH increment.
	 */
    public void setpHStepSize(double Step) {
    	pHStepSize = Step;
    }
    /**
	 * Get the lowest pH value in the pH range (pH profile)
	 * @return Double. the lowest pH value in the pH range.
	 */
    public double  getpHLowerLimit() {
		return pHLower;
    }
    /**
	 * Get the highest pH value in the pH range (pH profile)
	 * @return Double. the highest pH value in the pH range.
	 */
    public double  getpHUpperLimit() {
		return pHUpper;
    }
    /**
	 * Get the increment in pH, that determines the distance between two pH points, from the lowest pH to the highest pH.
	 * @return Double. The pH increment.
	 */
    public double  getpHStepSize() {
    	return pHStepSize;
    }
    /**
	 * Get the number representing the pH points in the developed pH range
	 * @return Integer. The number of pH points in the pH range, from the lowest limit to the highest limit.
	 */
    public int  getpHStepCount() {
		return pHStepCount;
    }
    
    /**
     * Get the pH values of the calculation.
     * @return Double[]. The list of pH values.
     */
    public double[] getpH() {
    	return pHPoints;
    }
    /**
     * Builds the list of pH points from the lower limit, upper limit and step size.
     */

    private void setpH() {
    	double dpH = pHUpper - pHLower;
    	// A step of zero, or one wider than the range, yields a single point at pHLower. For
    	// example, 2.0 to 8.0 with step 0.1 gives round(60.0) = 60 steps and 61 points; rounding
    	// absorbs floating-point error in the division.
    	if (pHStepSize > dpH || pHStepSize == 0) { pHStepCount = 0; }
    	else { pHStepCount = (int)Math.round(dpH /pHStepSize); }
    			
    	pHPoints = new double[pHStepCount+1];
    	for (int i = 0; i <= pHStepCount; i++){
       		 // Points are computed as lower + i*step rather than by repeated addition, so error
       		 // does not build up. The last point can differ from pHUpper when the range is not a
       		 // multiple of the step.
       		 pHPoints[i] = pHLower + i * pHStepSize;
        }
	}
	/**
     * Get the logD profile for the Molecule. LogD profile includes the logD values for each defined pH value.
     * @return Double. An array of logD values
     */
    public double[] getlogD() {
        return this.pHlogD;
    }
    
	/**
	 * Calculates the logD profile for the Molecule. LogD profile includes the logD values for each defined pH value.
	 * The pH range is defined through its limit values and step size, that were or can be set to ionizer.
	 */

    public void calclogD() {
			setpH();
    			
    		 // The result array is allocated before the protein check, so a protein input returns
    		 // zeros rather than null.
    		 pHlogD = new double[pHStepCount + 1];
    		 
    		 if (getProteinErrorFlag()) 
    		 return;
    		 if (takeTautomers) {
    			if (takeMajorTautomer) {
    				molCopy = getLargestDominant(this.pHPoints[0]);
    			} else {
    				molCopy = getNormalCanonic();
    			}
    			// A null tautomer means protein input; pHlogD stays all zeros.
    			if (molCopy == null) {
    				return;	
    			}    			      		    		 
    		 }   		 
        	// The ionizer and its microspecies are reused across calls until setMolecule marks a
        	// new molecule; weight, concentration and library changes made afterwards are ignored
        	// until then.
        	if(newCalc == true) {
        		atomiclogP = new LogPPredictorImpl();
        		atomiclogP.setTrainingResults(userResults);
        		atomiclogP.setWeightOfMethods(this.weightVG, this.weightKLOP, this.weightPHYS, this.weightUSER);
				ionizer = new Ionizer();
				atomiclogP.setIonizer(ionizer);
				ionizer.setpKaPrefixType(1);	
				if (!takeTautomers) {
					molCopy = mol.cloneMoleculeWithDocument();	
				}
				ionizer.setMolecule(molCopy);
				setPkaCorrectionLibrary(ionizer);
				ionizer.calcMicroSpecies();
				ionCount = ionizer.getIonizableAtomCount();
				aromaticAzaError = ionizer.getAromaticAzaError();			
	            newCalc = false;
	            atomiclogP.setCloridIonConcentration(cAnion);
	            atomiclogP.setNaKIonConcentration(cKation);
        	} else {
        		atomiclogP.setIonizer(ionizer);
        	}
        	// Ionizable molecules get logD as a distribution-weighted average over microspecies.
        	// Non-ionizable ones get a constant profile equal to their logP.
        	if (ionCount != 0) {	        	
            	ionizer.setlogDFlag(true);
            	// The first pH point must be computed first: isNewpKaCalc caches the pKa values
            	// when the pH equals pHLower, and later points rely on that cache.
            	ionizer.calcMsDistribution(this.pHLower);
            	calcNewMicroSpecSet(this.pHLower);
            	this.storeMslogP();
            	setpHlogDPoint(0);
	            for(int j = 1; j <= pHStepCount; j++) {	    
        	    	calcNewMicroSpecSet(pHPoints[j]);
        	    	// Microspecies logP values are recomputed only when a pKa midpoint was crossed
        	    	// and the species set was rebuilt; otherwise the previous values still match
        	    	// the species indices.
        	    	if (this.newMspSetDefined) {
        	    		storeMslogP();
        	    	}
        	    	ionizer.recalcSpeciesOrder(pHPoints[j]);
            	    ionizer.calcMsDistribution(pHPoints[j]);
        			setpHlogDPoint(j);
        	    }
	            // Restores the ionizer's major pH, which isNewpKaCalc moved while stepping through
	            // the range.
	            ionizer.setDefaultMajpH();	
	            ionizer.setlogDFlag(false);
	    	} else if (ionCount == 0) {
	    		atomiclogP.setIonizer(ionizer);	    		
	    		atomiclogP.setLogPMethod(LogPPredictor.MethodType.IONIC);
	    		double logP = atomiclogP.predict(molCopy);
	    		for (int j = 0; j <= pHStepCount; j++) {
	    			this.pHlogD[j] = logP;
	    		}
        	} 
	}
    /**
     * Calculates logD parameters (logD profile) for the passed Molecule from lower pH to upper pH, using step pH
     * @param molecule The given Molecule.
    **/
    
    public double[] predict(Molecule molecule) {
    	setMolecule(molecule);
    	calclogD();
    	return getlogD();
    }
    
    /**
     * Calculates logD parameters (logD in specified pH) for the passed Molecule
     * @param molecule The given Molecule.
     * @param pH The defined pH value.
    **/
    
    public double predict(Molecule molecule, double pH) {
    	setMolecule(molecule);
    	double y = calclogDatFixpH(pH);
    	if (this.DT==HPLC) {
    		// Stores only the hydrophobicity and charge category, which can be read through the
    		// getters. The returned logD is the shake-flask value.
    		calclogDHPLC(molecule, pH);
    	}
    	return y;
    }
    /**
     * Set the user specific traingin results
     * @param results user training results
     * @see LogPPredictorImpl
    **/

    public void setLogPTrainingResults(SVDTrainingResult results) {
    	this.userResults = results;
    }
    
    /**
     * Sets the pKa correction library.
     * @param pKaCorrectionLibrary Correction to pka values.
    **/
    public void setpKaCorrectionLibrary(PKaTrainingResult pKaCorrectionLibrary) {
        this.pKaCorrectionLibrary = pKaCorrectionLibrary;
    }
    
    /**
     * Sets the id of the pKa correction library.
     * @param pKaCorrectionLibraryId Correction to pka values.
    **/
    public void setpKaCorrectionLibrary(String pKaCorrectionLibraryId) {
        this.pKaCorrectionLibraryId = pKaCorrectionLibraryId;
    } 

    private void storeMslogP() {
		int msCount = ionizer.getMicroSpeciesCount();
		// The array index must match the ionizer's microspecies index, because computelogD pairs
		// msplogP[i] with getMsDist(i).
		msplogP = new double[msCount];
		for (int i = 0; i < msCount; i++) {
			Molecule mspM = ionizer.getMicroSpecies(i);
    		atomiclogP.setIonizer(ionizer);
    		atomiclogP.setLogPMethod(LogPPredictor.MethodType.IONIC);
    		double logP = atomiclogP.predict(mspM);
    		msplogP[i] = logP;
		}
	}
    public double calclogDatFixpH(double pH) {
    	double logD = 0.0f;

		if ( takeTautomers ) {
			if ( takeMajorTautomer ) {
				molCopy = getLargestDominant(pH);
			} else {
				molCopy = getNormalCanonic();
			}
			if ( molCopy == null ) {
				return Double.NaN;	
			}        					      		    		 
		}
        	if(newCalc == true) {
	    		// The fixed pH becomes pHLower, so isNewpKaCalc treats it as the reference point
	    		// and caches pKa values there.
	    		this.pHLower = pH;
        		atomiclogP = new LogPPredictorImpl();
        		atomiclogP.setTrainingResults(userResults);
        		atomiclogP.setWeightOfMethods(this.weightVG, this.weightKLOP, this.weightPHYS, this.weightUSER);
				ionizer = new Ionizer();
				atomiclogP.setIonizer(ionizer);
				ionizer.setpKaPrefixType(1);	
				
				if (!takeTautomers ) {
					molCopy = mol.cloneMoleculeWithDocument();	
				}				
				ionizer.setMolecule(molCopy);
				setPkaCorrectionLibrary(ionizer);
				ionizer.calcMicroSpecies();
				ionCount = ionizer.getIonizableAtomCount();
				aromaticAzaError = ionizer.getAromaticAzaError();			
	            newCalc = false;
	            atomiclogP.setCloridIonConcentration(cAnion);
	            atomiclogP.setNaKIonConcentration(cKation);
        	} else {
        		atomiclogP.setIonizer(ionizer);
        	}	
        	if (ionCount != 0) {	        	
            	ionizer.setlogDFlag(true);
            	// The first call computes the distribution directly. Later calls on the same
            	// ionizer update it incrementally, as the profile loop does.
            	if (!ionizer.speciesDistribution) {
            		ionizer.calcMsDistribution(pH);
            		calcNewMicroSpecSet(pH);
            		this.storeMslogP();
            	} else {
            		calcNewMicroSpecSet(pH);
        	    	if (this.newMspSetDefined) {
        	    		storeMslogP();
        	    	}
        	    	ionizer.recalcSpeciesOrder(pH);
            	    ionizer.calcMsDistribution(pH);
            	}
            	logD = computelogD();
	            ionizer.setlogDFlag(false);
	    	} else if (ionCount == 0) {
	    		atomiclogP.setIonizer(ionizer);	    		
	    		atomiclogP.setLogPMethod(LogPPredictor.MethodType.IONIC);
	    		logD = atomiclogP.predict(molCopy);
        	} 
        	return logD;
    }
    
    private void setPkaCorrectionLibrary(Ionizer ionizer) {
        // Both ways of setting the library cannot be combined; setting both makes the next new
        // calculation throw. If neither is set, a null id is passed on.
        if (pKaCorrectionLibrary != null && pKaCorrectionLibraryId != null) {
            throw new IllegalStateException("pKaCorrectionLibrary"
                    + " and pKaCorrectionLibraryId can't be setted together.");
        } 
        if (pKaCorrectionLibrary != null) {
            ionizer.setCorrectionData(pKaCorrectionLibrary);
        } else {
            ionizer.setCorrectionLibrary(pKaCorrectionLibraryId);
        }
    }

    private void setpHlogDPoint(int count) {
    	this.pHlogD[count] = computelogD();
    }
    
    /**
     * logD = log10(sum(P_i*w_i) / sum(w_i)). For example, species with logP 2 and 0 and weights
     * 0.5 each give log10((100+1)/2) ≈ 1.70. An all-zero distribution gives NaN.
     */
    private double computelogD() {
    	int msCount = ionizer.getMicroSpeciesCount();
    	double N = 0.0;
    	double D = 0.0;
    	for (int i = 0; i < msCount; i++) {
    		double logP = msplogP[i];
    		double P  = Math.pow(10.0, logP);
    		double msdist = ionizer.getMsDist(i);
    		N = N + P*msdist;
    		D = D + msdist;
    	}
    	double lD = Math.log(N/D);
    	lD /= ln10;
    	return  lD;
    }
    
    /**
     * At pHLower, the base (1) and acid (-1) pKa of every ionizable atom is cached. A new
     * microspecies set is needed when the pKa midpoint of an atom that has both values lies
     * between actpH and the current major pH (opposite signs of d1 and d2), provided the two pKa
     * values are less than 12 apart.
     */
    private boolean isNewpKaCalc(double actpH) {
    		if (actpH == pHLower) {
    			io = new int[ionCount];
    			io = ionizer.getIonizableAtoms();
    			ionizer.calcpKa(0.0);
    	 		ionizer.recalcSpeciesOrder(actpH);
            	ionizer.calcMsDistribution(actpH);
            	bpKa = new double[ionCount];
        		apKa = new double[ionCount];
        		for (int i = 0; i < ionCount; i++) {
        			bpKa[i] = Double.NaN;
        			apKa[i] = Double.NaN;
        			bpKa[i] = ionizer.getpKa(io[i], 1);
        			apKa[i] = ionizer.getpKa(io[i], -1);
        		}
    		}
    		for (int i = 0; i < ionCount; i++) {
    			if (!Double.isNaN(bpKa[i]) && !Double.isNaN(apKa[i])) {
					double d1 = 2*actpH -(bpKa[i]+apKa[i]);
					double d2 = 2*ionizer.getMajorpH()-(bpKa[i]+apKa[i]);
					if (d1*d2 < 0 && Math.abs(bpKa[i]-apKa[i]) < 12) {
						// Moves the reference so the same crossing is not detected again at the
						// next pH.
						ionizer.setMajorpH(actpH);
						return true;
					}
				}
			}
			
		return false;
    }
    
    private void calcNewMicroSpecSet(double pH) {     	     	    
    	this.newMspSetDefined = false;
    	if (this.isNewpKaCalc(pH)) {
	    	// The species are rebuilt from a fresh clone of the original molecule, so any tautomer
	    	// chosen in molCopy is discarded here.
	    	molCopy = mol.cloneMoleculeWithDocument();
	    	ionizer.setMolecule(molCopy);
			ionizer.calcMicroSpecies();    	
			ionizer.calcMsDistribution(pH);	
			newMspSetDefined = true;
    	}
    }    

    private Molecule getLargestDominant(double pH) {
		tautomer = new Tautomerization();
		
		Molecule mm = mol.cloneMoleculeWithDocument();
		mm.dearomatize();
		// aromatize(2) is applied before tautomer generation; the result is aromatized again with
		// form 1.
		mm.aromatize(2);		
		tautomer.setMolecule(mm);
		if (!proteinErrorFlag) {			
			tautomer.setTakeDominantTautomers(true);			
			tautomer.setpH(pH);			
			tautomer.calcDominantTautomerDistribution();
			mm = tautomer.getTMolecule(0);
			mm.dearomatize();
			mm.aromatize(1);
			return mm;	
		} else {
			return null;
		}
    }    
    
    // returns the canonical tautomer of the molecule, or null for protein input
    private Molecule getNormalCanonic() {
		tautomer = new Tautomerization();
		
		Molecule mm = mol.cloneMoleculeWithDocument();
		mm.dearomatize();
		mm.aromatize(2);		
		tautomer.setMolecule(mm);
		if (!proteinErrorFlag) {			
			Molecule canonicalForm = tautomer.createCanonicTautomer();
			canonicalForm.aromatize(1);
			return canonicalForm;	
		} else {
			return null;
		}
    }

    private boolean getProteinErrorFlag() {
    	return proteinErrorFlag;
    }
    
    // returns the num. of non-carbon neighbours
    
    private int getHeavyNbcount(MolAtom a) {
		// Counts every neighbor whose atomic number is not 6, including hydrogens that are present
		// as explicit atoms.
		int y = a.getBondCount();
		int z = 0;
		for (int i = 0; i < y; i++) {
			MolAtom aa = a.getBond(i).getOtherAtom(a);
			int pc = aa.getAtno();

			if (pc != 6) {
		 		z++;
		 	}	
		 }
		return z;			
	}
	
	private int getChageCategory() {
		int msCount = ionizer.getMicroSpeciesCount();
 		int cat = 0;
 		int an  = 0;
 		// These locals shadow the fields; the sums reach the fields only through setIonQuantity.
 		double catq = 0.0f;
		double anq = 0.0f;
 		int[] f= ionizer.getpKaAtoms();
 		if (ionizer.getIonizableAtomCount() == 0) {
 			return NEUTRAL;
 		}
 		for (int i = 0; i < msCount; i++) {
			double msdist = ionizer.getMsDist(i);
			Molecule m = ionizer.getMspHMolecule(i);
		 	for (int j = 0; j < f.length; j++) {
		 		int atom = f[j];
		 		MolAtom a = m.getAtom(atom);
		 		int z = a.getCharge();
		 		int ct = ionizer.getCarboxy(atom);
		 		// Atoms whose getCarboxy code is 100 or 1300 do not count toward the charge sums.
		 		if (ct != 100 && ct != 1300) {
		 			if (z > 0) {
		 				cat++; 				
		 				// Each sum adds one species weight per charged atom, so it can exceed 1.
		 				// The threshold of 10 is applied to these sums.
		 				catq += msdist;
		 			}
		 			else if (z < 0) {
		 				an++;
		 				anq += msdist;
		 			}	
		 		}	 		
		 	}
		}
		int t;
		if (catq > 10 && anq > 10) {
			t =  ZWITTERION;
		} else if (catq > 10) {
			t =  CATION;
		} else if (anq > 10) {
			t = ANION;
		} else  if (catq >= 0.01 && anq >= 0.01) {
			t =  AMPHOTER;
		} else {
			t = NEUTRAL;
		}
		setIonQuantity (anq, catq);
		return  t;
	}
	
	private int calcHidrofobicity(Molecule m) {
	 	int c = m.getAtomCount();
	 	int z = 0;
	 	int[] usedAtoms = new int[c];
	 	for (int i = 0; i < c; i++) {
			MolAtom a = m.getAtom(i);
			int pc = a.getAtno();
			if (pc == 6) {
				// 100 marks carbons already counted as part of a whole carbocyclic aromatic ring,
				// so shared atoms are not counted twice.
				if (usedAtoms[i] != 100) {						
					int ct = ionizer.getCarboxy(i);										
					if (ct == -1) {							
						if (a.hasAromaticBond()) {							
							int rindx = ionizer.findSmallestAraRing (i);
							if (rindx != -1 && !ionizer.isHeteroAraRing(rindx)) {																										
								int[] ars = ionizer.getAraRing(rindx);																										
								// Every atom of a non-hetero aromatic ring counts; non-aromatic
								// carbons count only when they have fewer than two non-carbon
								// neighbors.
								z += ars.length;
								for(int w = 0; w < ars.length;w++) {
									int ra = ars[w];							
									usedAtoms[ra] = 100;
								}																									
							}								
						} else {
							int k = getHeavyNbcount(a);							
							if (k < 2) {
								z++;		
								usedAtoms[i] = 100;
							}
						} 							
					} 
				} 	
			} 	
		}				
		return z;
	}
	
	private void setIonQuantity (double a, double c) {
		this.anq = a;
		this.catq = c;
	}
	
	/**
	 * Get the anionic and cationic quantities of the last charge category calculation
	 */
	public double[] getIonPercent() {
		double[] r = new double[2];
		r[0] = this.anq;
		r[1] = this.catq;
		return r;
	}

	/**
	 * Sets whether the HPLC or the shake-flask logD calculation type is used.
	 */

    public void setlogDCalcType(boolean logDHplc) {
    	if (logDHplc) {
    		DT = HPLC;
    	} else {
    		DT = SHAKEFLASK;
    	}
    }
    
    /**
	 * Get the charge category of the molecule
	 * @return String. the actual charge category as "AMPHOTER"/"ANION/"CATION"/"NEUTRAL"/"ZWITTERION"
	 */
    public String getChargeCategory() {
    	return this.chgCat;
    }
    
    /**
	 * Get the hidrophobicity index of the molecule(number of carbon atoms in non-hetero aromatic rings and hidrophobic carbon atoms)
	 * @return Double the hidrophobicity index.
	 */
    public double getHidrofhobicity() {
    	return this.hidro; 
    }
    
	private void calclogDHPLC(Molecule m, double pH) {
		 
		hidro = calcHidrofobicity(m);
		
		// "UNKNOWN" remains only if the category code matches none of the cases below.
		chgCat = "UNKNOWN";
		int chgc = getChageCategory();
    	
		switch(chgc) {
    		case NEUTRAL:
				chgCat = "NEUTRAL";
				break;
    		case CATION:
				chgCat = "CATION";
				break;
    		case ANION:
				chgCat = "ANION";
				break;
    		case AMPHOTER:
				chgCat = "AMPHOTER";
				break;
    		case ZWITTERION:
				chgCat = "ZWITTERION";
    	}
	}
}
