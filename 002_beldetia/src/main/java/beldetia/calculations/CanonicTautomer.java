package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class CanonicTautomer {

	Molecule mol;
	Molecule molCopy;
	Molecule canTau;
	int tCount;
	Tautomerization canonicStruc;
	Tautomerization actTau;
	Charge charge;

	int[] sphere, usedAtom, sAtom;
	double[] polarScore;
	double[] aromScore;
	int[] delocRScore;
	double[] fgScore;
	double[] delocScore;
	double[] radicalScore;
	double[] sumCharge;
	int[] delocProxyScore;
	int[] scoreModifier;
	int[] tauProp;
	int[] countSp3C;
	int[][] oneTauHBinfo;
	double actPolarScore;
	double actAromScore;
	int actDRScore;
	double actFGScore;
	double actRadicalScore;
	double actDelocScore;
	int actDelocProxyScore;
	double actSumChargeScore;
	int actAraSize, actRindx, actAraRindx, actJC, actType, actSringIndx;
	int InitIsoSterEsterCount, InitEsterCount, actEsterCount;
	double bPolarScore, bAromScore;
	int bDelocRScore;
	double bFGScore, bRadicalScore, bDelocScore;
	double bSumChargeScore;
	int bDelocProxyScore;
	int pL = 4;
	boolean showWigglyBond = true;
	int sphereSize;
	int atomCount;
	final int KNOWN = 1, UNKNOWN = -1;
	final int MAXi = 10000000;
	boolean structureError;
	Molecule[] taurus;
	boolean CanonicalParentConserved = true;
	boolean calcDominantCanonic = false;
	boolean itAllowed = false;
	boolean expH = false;
	boolean protectAromAtomCount = true, protectAntiAromAtomCount = true, exclChgAtoms = true;
	boolean protectCTInfo = false, excludeSCC = false, excludeCC = false, protectAmideGroups = false, protectAraDiaza = false,
			protectSulfuracidGroups = false, protectCOOH = false, protectGlyoxim = false, protectNitroso = false, ketenAllowed = true;
	boolean stdCanonic = false; // remove charges, hcounts, parities in the canonical parent
	boolean stdCalc = false;
	boolean ratTu = false;

	boolean stableJC5Ring = false;
	int actExoAtom;
	int actOH;
	int bTauIndx;
	int[] catIndx;
	int[][] bondInfo;
	int[][] atomref;
	boolean[] unstableForm;
	boolean[] minorForm;
	boolean[] photoType;
	boolean minorPreAmide;
	boolean minorPreAmideExo;
	boolean minorPrePyridine;
	boolean minorExoCycAmidelike;
	boolean minorExoCycCarbon;
	boolean minorExoCyciMidelike;
	boolean minorTSH;
	boolean minorDipol;
	boolean minorExoC;
	boolean minorAraLactamidLike;
	boolean minorAraExoImide;
	boolean minorAraExoImideazole;
	boolean minorRing;
	boolean minorPyrN;
	boolean minorKeteneKeto;
	boolean minorDipolForm;
	boolean minorImidAzoleBreaker;
	boolean minorNitronicAcidBreaker;
	boolean maybeMinorAraCONH2;
	boolean araCONH2Breaked;
	boolean araPyrBreaked;
	boolean fusedFlag;
	int inputTSH_Chirality;
	int actCHG;
	int delAtomCount;
	int actAtom;
	int actAlpha;
	int actBeta;
	int actGamma;
	int actVinilOH;
	boolean esterHbond;
	boolean amidineHBond;
	int[] actGammaKeto;
	int[] actAtoms;
	int actValue;
	int actNb;
	int actXH;
	int actPyr;
	int actAraRingIndex;
	boolean actDorA;
	int[] donFlag;
	int countInfo;
	int[][] inputPNH;
	int[] inputPyrInfo;
	int[] pyrInfo;

	/**
	 * sets whether the parent structure of the given canonical tautomer should be conserved
	 * default value is true
	 *
	 * @param pcsc boolean true|false
	 */
	public void setParentOfCanonicalStructureConserved(boolean pcsc) {
		this.CanonicalParentConserved = pcsc;
	}

	/**
	 * gives back the information if the parent structure of the canonical structure is conserved
	 * default value is true
	 *
	 * @return boolean
	 */
	public boolean isParentOfCanonicalStructureConserved() {
		return this.CanonicalParentConserved;
	}

	/**
	 * sets whether the canonical structure to be calculated is dominant or not (true|false)
	 * if true than tautomer dominance criteria are used to calculate the canonical structure
	 */
	public void setCanonicType(boolean Ctype) {
		this.calcDominantCanonic = Ctype;
	}

	/**
	 * returns the canonical tautomer
	 *
	 * @return Molecule
	 */
	public Molecule getCanonicalTautomer() {
		catIndx = canonicStruc.getFixedAtomIndexesForPartialClean();
		// On a failed calculation the caller gets back the same Molecule object it passed to
		// setMolecule, dearomatized.
		if (getCriticalErrorFlag()) {
			molCopy.dearomatize();
			return molCopy;
		}
		// canTau stays null when the first cycle finds only one tautomer or no candidate scores
		// better than the starting baseline.
		if (canTau == null) {
			if (canonicStruc.oMolNeutralized || !canonicStruc.noResonant) {
				// When the input was neutralized or has resonance forms, the neutral molecule is
				// preferred. Otherwise the explicitized molecule is used, and if that is null too
				// the input itself is returned.
				if (canonicStruc.getNeutraloMol() != null) {
					this.canTau = canonicStruc.getNeutraloMol();
					canonicStruc.setExplicitHydrogens(canTau, UNKNOWN);
					return canonicStruc.setParityandRSFlag(canTau);
				}
			}
			canTau = canonicStruc.getExplicitizedMol();
			if (canTau != null) {
				canonicStruc.setExplicitHydrogens(canTau, UNKNOWN);
				return canonicStruc.setParityandRSFlag(canTau);
			}
			molCopy.dearomatize();
			return molCopy;
		}
		canTau.dearomatize();
		// setCanTaur is switched on only around setExplicitHydrogens and is switched off again
		// afterwards. An index of -1 means the input itself won, so it is not mapped through the
		// symmetry filter.
		if (canonicStruc.protectExpH) {
			if (bTauIndx != -1) {
				bTauIndx = canonicStruc.getSymmetriFillteredIndex(bTauIndx);
			}
			canonicStruc.setCanTaur(true);
			canonicStruc.setExplicitHydrogens(canTau, bTauIndx);
			canonicStruc.setParityandRSFlag(canTau);
			this.catIndx = canonicStruc.getFixedAtomIndexesForPartialClean();
			canonicStruc.setCanTaur(false);
		}
		// The contents of molCopy are replaced in place. Because setMolecule stores the caller's
		// object, the caller's molecule is overwritten with the canonical tautomer.
		if (CanonicalParentConserved) {
			molCopy.removeAll();
			molCopy.fuse(canTau);
			return molCopy;
		}
		return canTau;
	}

	/**
	 * sets the molecule for canonical tautomer calculation
	 *
	 * @param m Molecule
	 */
	public void setMolecule(Molecule m) {
		// The caller's object is kept as molCopy and may be rewritten by getCanonicalTautomer.
		// Only the clone is used as the working structure.
		molCopy = m;
		this.mol = m.cloneMoleculeWithDocument();
	}

	boolean partialNeutralization = false;

	/**
	 * true: neutralize the same chemical group if it has both protected and unprotected atoms
	 */
	public void setPartialNeutralization(boolean pn) {
		this.partialNeutralization = pn;
	}

	/**
	 * gives back the copy of input molecule
	 *
	 * @return Molecule
	 */
	public Molecule getMolecule() {
		return molCopy;
	}

	/**
	 * gives back the calculation status
	 *
	 * @return boolean (true) if calculation failed
	 */
	public boolean getCriticalErrorFlag() {
		return this.canonicStruc.getCriticalErrorFlag();
	}

	/**
	 * sets the tautomer path length criteria that governs the tautomerization algorithm
	 *
	 * @param p int default value is 4
	 */
	public void setTautomerPathLengthCriteria(int p) {
		this.pL = p;
	}

	/**
	 * sets whether the tautomer generation should be restricted to chemically reasonable tautomers or not (true|false)
	 * default is false
	 */
	public void setRatTauFlag(boolean rt) {
		this.ratTu = rt;
	}

	private boolean getRatTauFlag() {
		return this.ratTu;
	}

	/**
	 * sets whether the wiggly bonds should appear on the tautomer structures (true|false)
	 * default is true
	 */
	public void setWigglyBondVisibility(boolean sWb) {
		this.showWigglyBond = sWb;
	}

	/**
	 * sets whether amide protection mechanism should be applied or not (true|false)
	 * default is false
	 */
	public void protectAmideGoups(boolean protAG) {
		this.protectAmideGroups = protAG;
	}

	/**
	 * sets whether aromatic diaza protection mechanism should be applied or not (true|false)
	 * default is false
	 */
	public void protectAraDiaza(boolean protAD) {
		this.protectAraDiaza = protAD;
	}

	/**
	 * sets whether sulfur acid protection mechanism should be applied or not (true|false)
	 * default is false
	 */
	public void protectSulfurAcidGroups(boolean protSAG) {
		this.protectSulfuracidGroups = protSAG;
	}

	/**
	 * sets whether the carboxyl group(s) should be protected or not (true|false)
	 * default is false
	 */
	public void protectCOOHGroups(boolean protCOOH) {
		this.protectCOOH = protCOOH;
	}

	/**
	 * sets whether glyoxim group should be protected or not (true|false)
	 * default is false
	 */
	public void protectGlyoximGroups(boolean protGlyox) {
		this.protectGlyoxim = protGlyox;
	}

	/**
	 * sets whether nitroso group should be protected or not (true|false)
	 * default is false
	 */
	public void protectNitrosoGroups(boolean protNitro) {
		this.protectNitroso = protNitro;
	}

	/**
	 * sets whether the construction of an unwanted aromatic ring should be prevented (true|false)
	 * default is true
	 */
	public void protectAromaticAtomCount(boolean protA) {
		this.protectAromAtomCount = protA;
	}

	/**
	 * sets whether the construction of an unwanted antiaromatic ring should be prevented (true|false)
	 * default is true
	 */
	public void protectAntiAromaticAtomCount(boolean protA) {
		this.protectAntiAromAtomCount = protA;
	}

	/**
	 * sets whether keten formation is allowed or not (true|false)
	 * default is true
	 */
	public void setKetenFormationAllowed(boolean allowKF) {
		this.ketenAllowed = allowKF;
	}

	boolean DSMA = false;

	/**
	 * sets whether diastereo isomer mixtures are allowed (true|false)
	 * default is false
	 */
	public void setDiaStereoIsomerMixtureAllowed(boolean d) {
		this.DSMA = d;
	}

	/**
	 * sets the standardization of the canonical output
	 * removes charges, hcounts, parities in the canonical parent structure
	 * default is false
	 */
	public void setStdCanonicFlag(boolean stdCan) {
		this.stdCanonic = stdCan;
	}

	/**
	 * sets the standard calculation flag
	 *
	 * @param s boolean (true) standard calculation (default is false)
	 */
	public void setStdCalcFlag(boolean s) {
		this.stdCalc = s;
	}


	/**
	 * sets whether the double bond stereo information should be protected or not (true|false)
	 * default is false
	 */
	public void protectCT(boolean delct) {
		this.protectCTInfo = delct;
	}

	/**
	 * sets whether the strict chiral-center must be unchanged by tautomerization process
	 * default value is false (true|false)
	 */
	public void excludeStrictChiralCenter(boolean escc) {
		this.excludeSCC = escc;
	}

	/**
	 * sets whether the chiral-center must be unchanged by tautomerization process
	 * default value is false (true|false)
	 */
	public void excludeChiralCenter(boolean ecc) {
		this.excludeCC = ecc;
	}

	/**
	 * sets whether the charged atoms should be excluded from tautomerization
	 * default is true
	 */
	public void excludeChargedAtoms(boolean exclChg) {
		this.exclChgAtoms = exclChg;
	}

	/**
	 * This configures the non-dominant search with symmetry filtering on. When itAllowed is set,
	 * the species count is capped at 100.
	 */
	private void initCalc(Molecule mm) {
		this.canonicStruc = new Tautomerization();
		this.canonicStruc.setMolecule(mm);
		this.canonicStruc.setTakeDominantTautomers(false);
		this.canonicStruc.setTautomerPathLengthCriteria(pL);
		this.canonicStruc.setWigglyBondVisibility(this.showWigglyBond);
		this.canonicStruc.setProtectAmideGroups(this.protectAmideGroups);
		this.canonicStruc.setProtectAraDiaza(this.protectAraDiaza);
		this.canonicStruc.setRationalTautomerGeneration(ratTu);
		this.canonicStruc.setProtectSulfurAcidGroups(this.protectSulfuracidGroups);
		this.canonicStruc.setProtectCOOHGroups(this.protectCOOH);
		this.canonicStruc.setProtectGlyoximGroups(this.protectGlyoxim);
		this.canonicStruc.setProtectNitrosoGroups(this.protectNitroso);
		this.canonicStruc.setKetenFormationAllowed(this.ketenAllowed);
		this.canonicStruc.setStdCanonicFlag(this.stdCanonic);
		this.canonicStruc.setStdCalcFlag(this.stdCalc);
		this.canonicStruc.setSymmetryFiltering(true);
		this.canonicStruc.setResChargeCalc(false);
		this.canonicStruc.setCanTaur(true);
		this.canonicStruc.setPartialNeutralization(this.partialNeutralization);
		this.canonicStruc.protectAromaticity(this.protectAromAtomCount);
		this.canonicStruc.excludeAntiAroma(this.protectAntiAromAtomCount);
		this.canonicStruc.protectCharge(this.exclChgAtoms);
		this.canonicStruc.setProtectDoubleBondStereo(this.protectCTInfo);
		this.canonicStruc.setProtectLabeledTetrahedralStereoCenters(this.excludeSCC);
		this.canonicStruc.setProtectAllTetrahedralStereoCenters(this.excludeCC);
		if (itAllowed) {
			this.canonicStruc.setMaxSpeciesCount(100);
		}
		this.charge = new Charge();
	}

	/**
	 * This configures the dominant-tautomer search. It sets no std, partial-neutralization or
	 * resonance-charge flags, and it caps the species count at 200 when itAllowed is set.
	 */
	private void initDomCalc(Molecule mm) {
		this.canonicStruc = new Tautomerization();
		this.canonicStruc.setMolecule(mm);
		this.canonicStruc.setTakeDominantTautomers(true);
		this.canonicStruc.setSymmetryFiltering(true);
		this.canonicStruc.setCanTaur(true);
		this.canonicStruc.setTautomerPathLengthCriteria(pL);
		this.canonicStruc.setWigglyBondVisibility(this.showWigglyBond);
		this.canonicStruc.protectAromaticity(this.protectAromAtomCount);
		this.canonicStruc.excludeAntiAroma(this.protectAntiAromAtomCount);
		this.canonicStruc.protectCharge(this.exclChgAtoms);
		this.canonicStruc.setProtectDoubleBondStereo(this.protectCTInfo);
		this.canonicStruc.setProtectLabeledTetrahedralStereoCenters(this.excludeSCC);
		this.canonicStruc.setProtectAllTetrahedralStereoCenters(this.excludeCC);
		this.canonicStruc.setProtectAmideGroups(this.protectAmideGroups);
		this.canonicStruc.setProtectAraDiaza(this.protectAraDiaza);
		this.canonicStruc.setRationalTautomerGeneration(this.ratTu);
		this.canonicStruc.setProtectSulfurAcidGroups(this.protectSulfuracidGroups);
		this.canonicStruc.setProtectCOOHGroups(this.protectCOOH);
		this.canonicStruc.setProtectGlyoximGroups(this.protectGlyoxim);
		this.canonicStruc.setProtectNitrosoGroups(this.protectNitroso);
		this.canonicStruc.setKetenFormationAllowed(this.ketenAllowed);
		if (itAllowed) {
			this.canonicStruc.setMaxSpeciesCount(200);
		}
		this.charge = new Charge();
	}

	/**
	 * Restores the flags switched on for the search, including the explicit-hydrogen protection
	 * that the first cycle turned off and saved in expH.
	 */
	private void finishCalc() {
		this.canonicStruc.setResChargeCalc(false);
		this.canonicStruc.setCanTaur(false);
		this.canonicStruc.setTakeDominantTautomers(false);
		this.canonicStruc.protectExplicitHydrogens(this.expH);
	}

	/**
	 * returns the atom indexes fixed for partial clean
	 *
	 * @return int[]
	 */
	public int[] getcatIndx() {
		return this.catIndx;
	}

	/**
	 * finds the most stable tautomer that is the canonical tautomer representing the input
	 * molecule
	 */
	public void calcCanonicalTautomer() {
		// bRadicalScore and bDelocProxyScore start at 10000000, the same value as MAXi, while the
		// other best scores start at zero. All of them are the baseline that isMoreFit compares
		// the first candidate against.
		this.bPolarScore = 0.0;
		this.bAromScore = 0.0;
		this.bDelocRScore = 0;
		this.bFGScore = 0.0;
		this.bRadicalScore = 10000000;
		this.bDelocScore = 0.0;
		this.bDelocProxyScore = 10000000;
		this.bSumChargeScore = 0.0;
		boolean find = true;
		int cycle = 0;
		this.canTau = null;
		int maxCycle;
		// Without itAllowed only one cycle runs. With it, up to 10 cycles run, each enumerating
		// tautomers of the previous winner, and the loop stops early when a cycle finds nothing
		// fitter.
		if (this.calcDominantCanonic) {
			initDomCalc(this.mol);
			if (itAllowed) {
				maxCycle = 10;
			} else {
				maxCycle = 1;
			}
		} else {
			initCalc(this.mol);
			if (itAllowed) {
				maxCycle = 10;
			} else {
				maxCycle = 1;
			}
		}
		bTauIndx = -1;
		while (find && cycle < maxCycle) {
			canonicStruc.createDACouples();
			this.tCount = this.canonicStruc.getTCount();
			// In the first cycle a count of 1 means the input has no other tautomer. The method
			// returns with canTau still null.
			if (cycle == 0 && this.tCount == 1) {
				finishCalc();
				return;
			} else if (cycle == 0) {
				// This runs only in the first cycle. The explicit-H setting is saved for
				// finishCalc. atomCount is taken once and sizes usedAtom and bounds the per-atom
				// loops in every later cycle.
				expH = canonicStruc.getExplicitHFlag();
				this.canonicStruc.protectExplicitHydrogens(false);
				this.atomCount = this.canonicStruc.getImplicitizedAtomCount();
				this.catIndx = null;
			}
			if (canonicStruc.getCriticalErrorFlag()) {
				finishCalc();
				return;
			}
			this.tCount = this.canonicStruc.getTCount();
			find = false;
			if (this.tCount > 1) {
				this.setScoreOfTautomers(this.canonicStruc);
				if (this.canonicStruc.getCriticalErrorFlag()) {
					finishCalc();
					return;
				}
				int tauInd = getLargestFitIndex();
				if (isMoreFit(this.bAromScore, this.bPolarScore, this.bFGScore, this.bDelocScore, this.bDelocProxyScore, this.bDelocRScore, this.bRadicalScore, this.bSumChargeScore, tauInd)) {
					this.bPolarScore = this.actPolarScore;
					this.bAromScore = this.actAromScore;
					this.bDelocRScore = this.actDRScore;
					this.bFGScore = this.actFGScore;
					this.bRadicalScore = this.actRadicalScore;
					this.bDelocScore = this.actDelocScore;
					this.bDelocProxyScore = this.actDelocProxyScore;
					this.bSumChargeScore = this.actSumChargeScore;
					// The winner becomes the working molecule for the next cycle. canTau is a
					// separate clone, so later changes to mol do not alter it.
					this.mol = this.canonicStruc.getTMolecule(tauInd);
					this.mol.aromatize(2);
					this.canTau = this.mol.cloneMoleculeWithDocument();
					find = true;
					// Re-initialization is needed only when more cycles can follow. Otherwise the
					// loop ends after this cycle.
					if (!this.calcDominantCanonic) {
						if (itAllowed) {
							initCalc(this.mol);
						}
					} else {
						if (itAllowed) {
							initDomCalc(this.mol);
						}
					}
					// The last index is always the input structure, so -1 marks "input kept".
					if (tauInd == this.tCount - 1) {
						this.bTauIndx = -1;
					} else {
						this.bTauIndx = tauInd;
					}
				}
			}
			cycle++;
		}
		finishCalc();
	}

	private void setScoreOfTautomers(Tautomerization tt) {
		this.polarScore = new double[this.tCount];
		this.fgScore = new double[this.tCount];
		this.delocScore = new double[this.tCount];
		this.delocProxyScore = new int[this.tCount];
		this.aromScore = new double[this.tCount];
		this.delocRScore = new int[this.tCount];
		this.radicalScore = new double[this.tCount];
		this.usedAtom = new int[this.atomCount];
		this.sumCharge = new double[this.tCount];
		this.bondInfo = new int[this.tCount][];
		this.unstableForm = new boolean[this.tCount];
		this.oneTauHBinfo = new int[this.tCount][];
		this.minorForm = new boolean[this.tCount];
		this.photoType = new boolean[this.tCount];
		this.countSp3C = new int[this.tCount];
		this.tauProp = new int[this.tCount];
		// The input tautomer at index tCount - 1 must be scored first. That pass fills the
		// reference bonds, pyridine bond counts, sp3 carbon count and ester counts that the other
		// tautomers are compared against.
		int inputIndex = tCount - 1;
		setSOT(tt, inputIndex);
		actTau = tt;
		for (int i = 0; i < this.tCount - 1; i++) {
			setSOT(tt, i);
		}
	}

	private void setSOT(Tautomerization tt, int ti) {
		this.unstableForm[ti] = false;
		Molecule m0 = tt.getTMolecule(ti);
		this.actTau = tt;
		// A missing tautomer clears both error flags and is skipped, so its scores stay at their
		// zero defaults and the remaining tautomers can still be scored.
		if (m0 == null) {
			this.charge.setCriticalErrorFlag(false);
			tt.setCriticalErrorFlag(false);
			return;
		}
		this.minorForm[ti] = false;
		// The minor-form flags are instance fields shared by all tautomers, so they are cleared
		// for each one.
		initMinorFormFlag();
		// This adds to a freshly allocated array, so the value equals the radical count.
		radicalScore[ti] += tt.getRadCount(ti);
		m0.aromatize(2);
		this.charge.baseInfoAvailable = false;
		this.charge.setAromatizationType(2);
		this.charge.setMolecule(m0);
		this.charge.calcCharges();
		initBondInfo(m0, ti);
		initHBinfo(ti, m0);
		excludeHConjAtoms();
		int[] zz = new int[2];
		if (ti == this.tCount - 1) {
			initPyrBondsCount(ti, m0);
			setReferenceBonds(tt);
			countSp3C[ti] = countSp3CAtoms(m0);
			zz = getIsoSterEsterCount(m0);
			InitIsoSterEsterCount = zz[0];
			InitEsterCount = zz[1];
		}
		// The checks here come after charge calculation. Scoring a tautomer whose charges could
		// not be computed is skipped.
		if (tt.getCriticalErrorFlag() || this.charge.getCriticalErrorFlag()) {
			return;
		}
		tt.setUnProtectetedHuckelRings(this.charge, m0);
		this.polarScore[ti] = 0;
		this.delocScore[ti] = 0;
		this.delocRScore[ti] = 0;
		this.fgScore[ti] = 0;
		this.delocProxyScore[ti] = 0;
		this.sumCharge[ti] = 0;
		// usedAtom is reset to -1 for every tautomer because the sphere calculation marks atoms in
		// it.
		for (int j = 0; j < this.atomCount; j++) {
			this.usedAtom[j] = -1;
		}
		this.delAtomCount = 0;
		for (int j = 0; j < this.atomCount; j++) {
			if (charge.delocAble[j] == KNOWN) {
				delAtomCount++;
				this.polarScore[ti] += setAtomSphere(j, atomCount, 0.75);
				this.delocProxyScore[ti] += setDelocProxyScore(j);
				setDelocScore(m0, j, atomCount, ti);
				if ((charge.isInRing()[j]) && isDBonded(j)) {
					this.delocRScore[ti]++;
				}
			}
			MolAtom a = m0.getAtom(j);
			// actCHG and actDorA hold values for atom j and are read by the helper calls below, so
			// these assignments must stay before those calls.
			actCHG = a.getCharge();
			actDorA = isEitherDorA(j, tt);
			if (actCHG != 0) {
				this.sumCharge[ti] += Math.abs(this.charge.getTotalCharge(j));
			}
			if (this.charge.getSymbol(j).equals("S")) {
				setTSHMinorFlag(ti, j, m0, tt);
			}
			setMinorDipolFlag(ti, j, m0);
			setFGScore(m0, j, ti);
			setIsoFuncInc(j, ti);
			// Each aromatic atom with upari set lowers fgScore by 0.6.
			if (charge.isArA(j) && tt.upari[j]) {
				this.fgScore[ti] += -0.6;
			}
		}
		if (isAraIsoster(ti)) {
			this.fgScore[ti] += 1.8;
		}
		if (!getRatTauFlag()) {
			setAromCountScore(m0, ti);
		} else {
			this.fgScore[ti] += -1.5 * getMissedAromCountScore(m0, ti, tt, true);
			if (stableJC5Ring) {
				this.fgScore[ti] += 1.0;
			}
		}
		// Each sp3 C-C bond and each wiggly bond costs 0.1. For example, 2 such bonds, 3 wiggly
		// bonds and a minor form give -0.2 - 0.3 - 2.0 = -2.5.
		int f = getSp3CCBondCount(m0, ti);
		this.fgScore[ti] += -0.1 * f;
		int ff = countWigglyBond(m0, ti);
		this.fgScore[ti] += -0.1 * ff;
		if (getRatTauFlag()) {
			setUnstableCCBondFlag(ti, m0, tt);
			setMinorFormOfNitronicAcidBreaker(m0, ti);
			setUnstablePyrNHPryNBondFlag(ti, m0);
			setUnsupportedEZTransform(ti);
			if (setPyrNH5AraCHBondFlag(ti, m0)) {
				tauProp[ti] = 30;
			}
			setEstherConversion(ti, m0, tt);
		}

		// The -2.0 penalty for a minor form and the -1.0 penalty for a dipole form add up. A
		// tautomer with both loses 3.0 from fgScore.
		setMinorFormFlag(ti);
		if (isMinorForm(ti)) {
			this.fgScore[ti] += -2.0;
		}
		if (minorDipolForm) {
			this.fgScore[ti] += -1.0;
		}
		setTauProp(ti, tt);
	}

	private boolean isEitherDorA(int a, Tautomerization tt) {
		if (tt.isDonor(a) || tt.isAcceptor(a)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a non-carbon ring neighbour joined to ai by a double bond. Neighbour
	 * indexes at or above atomCount are ignored.
	 */
	private boolean isDBInRing(int ai) {
		int L = this.charge.cHtab[ai].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < this.atomCount && !this.charge.getSymbol(nb).equals("C") && this.charge.isInRing()[nb] && getBondType(ai, nb) == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This depends on actCHG having already been set for atom ai. It flags a charged atom whose
	 * neighbour has exactly the same charge value, so +1 next to +1 counts but +1 next to +2 does
	 * not.
	 */
	private void setMinorDipolFlag(int ti, int ai, Molecule m) {
		if (actCHG != 0) {
			int L = this.charge.cHtab[ai].length;
			for (int i = 0; i < L; i++) {
				int nb = charge.cHtab[ai][i];
				if (nb < this.atomCount) {
					int y = m.getAtom(nb).getCharge();
					if (y != 0) {
						if (actCHG == y) {
							this.minorDipol = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Only sulfur atoms with four bonds are checked. Code 800 from the carboxy table ends the
	 * check without a flag.
	 */
	private void setTSHMinorFlag(int ti, int ai, Molecule m, Tautomerization t) {
		if (m.getAtom(ai).getBondCount() == 4) {
			int tt = charge.getPolarGroups().carboxy[ai];
			if (tt == 800) { //return if the found group is carboxy and not tsh
				return;
			}
			// An implicit hydrogen or a bond to an sp3 carbon marks the form both minor and
			// unstable. The ring double bond and chirality checks below mark it minor only.
			if (m.getAtom(ai).getImplicitHcount() != 0) {
				this.minorTSH = true;
				this.unstableForm[ti] = true;
				return;
			}
			if (isSp3CarbonBorned(m, ai, t)) {
				this.minorTSH = true;
				this.unstableForm[ti] = true;
				return;
			}
			if (charge.isInRing()[ai] && isDBInRing(ai)) {
				this.minorTSH = true;
				return;
			}
			// Chirality is compared against the caller's input molecule, not against the tautomer
			// being scored.
			if (this.molCopy.getChirality(ai) != m.getChirality(ai)) {
				this.minorTSH = true;
				return;
			}
		}
	}

	private void initMinorFormFlag() {
		this.minorPreAmide = false;
		this.minorPreAmideExo = false;
		this.minorPrePyridine = false;
		this.minorExoCycAmidelike = false;
		this.minorExoCycCarbon = false;
		this.minorExoCyciMidelike = false;
		this.minorTSH = false;
		this.minorDipol = false;
		this.minorExoC = false;
		this.minorAraLactamidLike = false;
		this.minorAraExoImide = false;
		this.minorAraExoImideazole = false;
		this.minorRing = false;
		this.minorPyrN = false;
		this.minorDipolForm = false;
		this.minorKeteneKeto = false;
		this.minorImidAzoleBreaker = false;
		this.minorNitronicAcidBreaker = false;
	}

}
