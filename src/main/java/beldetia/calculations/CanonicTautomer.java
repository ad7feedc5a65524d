/*
 * Scores every tautomer candidate that a Tautomerization generator produces and picks the
 * best-fitting one as the canonical tautomer. calcCanonicalTautomer configures the generator
 * through initCalc or initDomCalc and asks it for candidates. setScoreOfTautomers and setSOT then
 * fill per-form score arrays, scoring the reference form at index tCount - 1 first, because later
 * forms are compared against it. getLargestFitIndex ranks the forms lexicographically, and
 * isMoreFit compares the winner with the best one accepted so far. calcTautomerScore is a second
 * entry point that folds the same partial scores into one number per molecule. Many private
 * predicates pass results through shared act* fields, so the order of calls between them matters.
 */
package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MolBond;
import beldetia.struc.stereo.EZConfiguration;

/**
 * Holds the scoring state for tautomer candidates, the selection of the best-fitting tautomer, and
 * helpers that compute delocalization, polarizability and exocyclic-bond properties of atoms.
 */
public class CanonicTautomer {

	/**
	 * Working molecule: a clone of the input made by setMolecule, replaced by the aromatized
	 * winning tautomer whenever calcCanonicalTautomer accepts one.
	 */
	Molecule mol;
	/**
	 * The caller's own molecule object, kept by reference. getCanonicalTautomer can clear and
	 * refill it, and calcTautomerScore reassigns it. The input comparisons in isInputSingle,
	 * isInputAra, isInputSp3Carbon and setTSHMinorFlag read atoms from it by index.
	 */
	Molecule molCopy;
	/**
	 * Clone of the best accepted tautomer. It is reset to null at the start of
	 * calcCanonicalTautomer and stays null when no candidate beats the starting scores, which
	 * sends getCanonicalTautomer to its fallback branches.
	 */
	Molecule canTau;
	/**
	 * The last accepted tautomer, index tCount - 1, serves as the reference.
	 */
	//number of accepted tautomers
	int tCount = 0;
	/**
	 * Generator built fresh by initCalc or initDomCalc. It is null until calcCanonicalTautomer
	 * runs, so getCriticalErrorFlag and getCanonicalTautomer need that call first.
	 */
	Tautomerization canonicStruc;
	/**
	 * Generator whose tPath arrays isAraIsoster reads; setSOT stores it before scoring each form.
	 */
	Tautomerization actTau;
	/* Charge */
	Charge charge;

	/**
	 * usedAtom: -1 marks an atom not yet in a scored delocalization island; 1 marks an atom already in one.
	 */
	int[] sphere, usedAtom, sAtom;
	/* scores per tautomer form */
	double[] polarScore;
	/* count of aromaticity score, for all molecules */
	double[] aromScore;
	/**
	 * Per form, the number of delocalizable ring atoms that carry a double bond; a higher count
	 * ranks better.
	 */
	int[] delocRScore;
	/**
	 * Scores of possible forms
	 */
	double[] fgScore;
	/**
	 * Per form, the highest island score that setDelocScore found among the delocalization islands
	 * of that form.
	 */
	double[] delocScore;
	/**
	 * Per form, the radical count reported by the generator; a lower value ranks better in
	 * getLargestFitIndex and isMoreFit.
	 */
	double[] radicalScore;
	/**
	 * Per form, the sum of the absolute total charges of atoms whose formal charge is not zero.
	 */
	double[] sumCharge;
	/**
	 * Per form, the sum of BFS distances from each delocalizable atom to the other delocalizable
	 * atoms in its sphere; a lower value ranks better.
	 */
	int[] delocProxyScore;
	int[] scoreModifier;
	/**
	 * Per-form property code exposed by getTauProp. setTauProp, setEstherConversion,
	 * setPyrNH5AraCHBondFlag and calcTautomerScore write it, and a later writer replaces an
	 * earlier value.
	 */
	int[] tauProp;
	/**
	 * Sp3 carbon count per form. Only the reference entry is filled, and setPyrNH5AraCHBondFlag
	 * compares other forms against it.
	 */
	int[] countSp3C;
	/**
	 * H-bond flags per form and atom.
	 */
	int[][] oneTauHBinfo;
	/* scores of the actual tautomer form */
	double actPolarScore;
	/**
	 * The act* scores hold the candidate chosen by getLargestFitIndex. isMoreFit compares them
	 * with the b* fields, and calcCanonicalTautomer copies them into the b* fields when the
	 * candidate is accepted.
	 */
	double actAromScore;
	int actDRScore;
	double actFGScore;
	double actRadicalScore;
	double actDelocScore;
	int actDelocProxyScore;
	double actSumChargeScore;
	/**
	 * actJC: -1 when the current ring has no jumper carbon.
	 */
	// actJC: actual index of the jumper carbon atom of a ring
	/**
	 * actJC, actType, actSringIndx: setFGScore itself assigns none of these act fields; it reads whatever values they hold when
	 * each branch runs.
	 */
	/**
	 * actType: The act* fields, esterHbond, amidineHBond and countInfo carry results out of the checks.
	 * Each call overwrites them, so read them right after the call that set them.
	 */
	int actAraSize, actRindx, actAraRindx, actJC, actType, actSringIndx;
	/**
	 * The Init* counts come from the reference form through getIsoSterEsterCount;
	 * setEstherConversion compares each form's counts with them.
	 */
	int InitIsoSterEsterCount, InitEsterCount, actEsterCount;
	/**
	 * Best scores accepted so far across cycles. Radical and proxy scores start at 10000000 so
	 * that any real, lower value wins those comparisons.
	 */
	double bPolarScore, bAromScore;
	int bDelocRScore;
	double bFGScore, bRadicalScore, bDelocScore;
	double bSumChargeScore;
	int bDelocProxyScore;
	/**
	 * Tautomer path length handed to the generator; 4 unless setTautomerPathLengthCriteria changes
	 * it.
	 */
	int pL = 4;
	boolean showWigglyBond = true;
	/**
	 * Number of atoms that setAtomSphere placed in sphere. setDelocProxyScore reads sphere and
	 * sAtom, so it must run right after setAtomSphere for the same atom.
	 */
	int sphereSize = 0;
	//number of atoms of the molecule
	int atomCount;
	/**
	 * KNOWN is compared with charge.delocAble entries; UNKNOWN is passed to setExplicitHydrogens
	 * as the tautomer index -1.
	 */
	final int KNOWN = 1, UNKNOWN = -1;
	final int MAXi = 10000000;
	boolean structureError;
	Molecule[] taurus;
	boolean CanonicalParentConserved = true;
	/**
	 * When true, calcCanonicalTautomer uses initDomCalc, which asks the generator for dominant
	 * tautomers.
	 */
	boolean calcDominantCanonic = false;
	/**
	 * When true, calcCanonicalTautomer may run up to 10 cycles, each restarting from the last
	 * accepted form, and the generator's species count is capped at 100 or 200.
	 */
	boolean itAllowed = false;
	/**
	 * Explicit-hydrogen flag read from the generator in the first cycle. Explicit-hydrogen
	 * protection is switched off during scoring and finishCalc restores it from this value.
	 */
	boolean expH = false;
	boolean protectAromAtomCount = true, protectAntiAromAtomCount = true, exclChgAtoms = true;
	boolean protectCTInfo = false, excludeSCC = false, excludeCC = false, protectAmideGroups = false, protectAraDiaza = false,
			protectSulfuracidGroups = false, protectCOOH = false, protectGlyoxim = false, protectNitroso = false, ketenAllowed = true;
	boolean stdCanonic = false; // remove charges, hcounts, parities in the canonical parent
	boolean stdCalc = false;
	boolean ratTu = false;

	/**
	 * Set by getMissedAromCountScore when an allowed jumper-carbon five-ring was found; adds 1.0
	 * to the functional-group score afterwards.
	 */
	boolean stableJC5Ring = false;
	//atom on the other end of the actual exocyclic bond
	int actExoAtom;
	/**
	 * Neighbour bearing a type-900 group that isStableResonanceExist found; -1 when none.
	 */
	int actOH;
	/**
	 * Index of the accepted tautomer handed to setExplicitHydrogens. It is -1 when the accepted
	 * form is the last one, the reference, and getCanonicalTautomer maps it through symmetry
	 * filtering before use.
	 */
	int bTauIndx;
	int[] catIndx;
	//bond information
	int[][] bondInfo;
	/* atom reference data */
	int[][] atomref;
	//tautomer unstable flags
	boolean[] unstableForm;
	/* minor form flags for specific forms, array of flags for all molecules */
	boolean[] minorForm;
	/**
	 * Set through isPhotoInduced for atoms with group property 8000; setTauProp gives the form
	 * code 12 when it is set.
	 */
	boolean[] photoType;
	/**
	 * The minor* and *Breaked booleans are per-form scratch flags: initMinorFormFlag clears them,
	 * the checks set them, and setMinorFormFlag folds them into minorForm.
	 */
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
	/**
	 * Set by isDecreasedDipol when the examined aromatic ring contains an atom with three aromatic
	 * bonds.
	 */
	boolean fusedFlag;
	int inputTSH_Chirality;
	/**
	 * Formal charge of the atom in the current scoring step. setMinorDipolFlag, setFGScore and
	 * isExoQimid read it, so the scoring loop must set it before calling them.
	 */
	int actCHG;
	int delAtomCount;
	/**
	 * Shared scratch atom index. isDBonded stores the double-bonded partner here, and many helpers
	 * overwrite it, so callers read it straight after the call that set it.
	 */
	int actAtom;
	/**
	 * actAlpha, actBeta and actGamma are set by the beta and gamma keto and vinyl-OH searches;
	 * some of those searches reset actAlpha to -1 when nothing is found.
	 */
	int actAlpha;
	int actBeta;
	int actGamma;
	/**
	 * Atom index stored by isVinilOH or isPhenolOH when they succeed.
	 */
	int actVinilOH;
	boolean esterHbond = false;
	boolean amidineHBond = false;
	/**
	 * Keto-root neighbours collected by the last isKetoGroupNb call, padded with -1;
	 * isGammaKetoAvailable scans it.
	 */
	int[] actGammaKeto;
	/**
	 * Sp3 carbon neighbours found by the last successful isHasSp3CarbonCarbonBond call.
	 */
	int[] actAtoms;
	/* calculated values */
	//major value
	int actValue;
	//single bonded neighbour atom index
	int actNb;
	/**
	 * OH-like atom found by isKetoGroupNb, or the heteroatom with hydrogen found by isXHExist; -1
	 * otherwise.
	 */
	int actXH;
	/**
	 * Ring atom of polar type 2150 found by isKetoGroupNb next to an aromatic neighbour; -1
	 * otherwise.
	 */
	int actPyr;
	/**
	 * Smallest aromatic ring index stored by isSimpleAraNHRing or isAraPyrNExist.
	 */
	int actAraRingIndex;
	boolean actDorA;
	/**
	 * Donor-indexed list of sp3 ring carbons flagged while the reference form was scored; -1 marks
	 * unflagged slots. isMissedAraCH tests membership, so getMissedAromCountScore must have filled
	 * it first.
	 */
	int[] donFlag;
	/**
	 * Number of vinyl-OH neighbours around the last alpha atom examined by isBetaKetoExist.
	 */
	int countInfo = 0;
	/**
	 * Per reference atom, its counts in the columns N6, N5, NH6 and NH5 from countOfPyrBonds; each
	 * row holds at most one 1.
	 */
	int[][] inputPNH;
	/* reference counts of N6, N5, NH6, NH5 */
	int[] inputPyrInfo;
	/* current counts of N6, N5, NH6, NH5 */
	int[] pyrInfo;

	/**
	 * sets whether the parent structure of the given canonical tautomer should be conserved
	 * default value is true
	 *
	 * @param pcsc boolean true|false
	 */
	public void setParentOfCanonicalStructureConserved(boolean pcsc) {
		// Read by nothing in this class except its getter; it only affects what
		// getCanonicalTautomer returns.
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
		// Fixed atom indexes are taken before the error check, so getcatIndx returns a value even
		// after a failed calculation.
		catIndx = canonicStruc.getFixedAtomIndexesForPartialClean();
		// On failure the caller's molecule itself is dearomatized and returned.
		if (getCriticalErrorFlag()) {
			molCopy.dearomatize();
			return molCopy;
		}
		// canTau stays null when the first cycle found one form or no candidate beat the starting
		// scores; the generator's neutralized or explicitized molecule is used instead.
		if (canTau == null) {
			// A neutralized or resonance-bearing start prefers the neutral molecule when the
			// generator has one.
			if (canonicStruc.oMolNeutralized || !canonicStruc.noResonant) {
				if (canonicStruc.getNeutraloMol() != null) {
					this.canTau = canonicStruc.getNeutraloMol();
					canonicStruc.setExplicitHydrogens(canTau, UNKNOWN);
					return canonicStruc.setParityandRSFlag(canTau);
				}
			}
			// Otherwise the explicitized molecule is used, and the input itself is returned when
			// that is null too.
			canTau = canonicStruc.getExplicitizedMol();
			if (canTau != null) {
				canonicStruc.setExplicitHydrogens(canTau, UNKNOWN);
				return canonicStruc.setParityandRSFlag(canTau);
			}
			molCopy.dearomatize();
			return molCopy;
		}
		canTau.dearomatize();
		// With explicit-hydrogen protection, the accepted index is mapped to its symmetry-filtered
		// index before hydrogens are restored. The canTaur flag is on around those calls and off
		// afterwards, and the fixed atom indexes are refreshed for the restored structure.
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
		// The caller's molecule object is emptied and filled with the canonical tautomer, so the
		// returned object is the same one getMolecule returns.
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
		molCopy = m;
		// Scoring works on the clone, so the caller's molecule is left alone until
		// getCanonicalTautomer or calcTautomerScore touch it.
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
		// Needs calcCanonicalTautomer to have run, because canonicStruc is null before it.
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

	/**
	 * Read by setSOT and getLargestFitIndex to choose between the two scoring paths.
	 */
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
	 * Builds a new generator for the non-dominant mode and copies every protection and option
	 * field into it. It also creates the Charge object that setSOT reuses for every form.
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
		// canTaur stays on during scoring; finishCalc switches it off.
		this.canonicStruc.setCanTaur(true);
		this.canonicStruc.setPartialNeutralization(this.partialNeutralization);
		this.canonicStruc.protectAromaticity(this.protectAromAtomCount);
		this.canonicStruc.excludeAntiAroma(this.protectAntiAromAtomCount);
		this.canonicStruc.protectCharge(this.exclChgAtoms);
		this.canonicStruc.setProtectDoubleBondStereo(this.protectCTInfo);
		this.canonicStruc.setProtectLabeledTetrahedralStereoCenters(this.excludeSCC);
		this.canonicStruc.setProtectAllTetrahedralStereoCenters(this.excludeCC);
		// The species cap only applies in iterative mode.
		if (itAllowed) {
			this.canonicStruc.setMaxSpeciesCount(100);
		}
		this.charge = new Charge();
	}

	/**
	 * Dominant-mode setup: unlike initCalc it sets no standardization flags, residual-charge
	 * calculation or partial neutralization, and it caps species at 200.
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
	 * Restores generator flags after any exit from calcCanonicalTautomer, including the early
	 * returns.
	 */
	private void finishCalc() {
		this.canonicStruc.setResChargeCalc(false);
		this.canonicStruc.setCanTaur(false);
		this.canonicStruc.setTakeDominantTautomers(false);
		// expH is only captured in the first cycle once more than one form exists, so an early
		// single-form exit restores whatever expH held before.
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
		// Best scores reset so the first candidate is judged against neutral values. Arom, FG and
		// the other higher-is-better scores start at 0; radical and proxy start at 10000000, where
		// lower wins.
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
		// One cycle runs unless itAllowed, in which case up to 10 cycles can refine the result
		// from the last accepted form.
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
		// -1 keeps bTauIndx meaning "nothing accepted" until a form wins.
		bTauIndx = -1;
		// A cycle continues the loop only when it accepted a better form.
		while (find && cycle < maxCycle) {
			// Donor-acceptor couples must be created before getTCount returns the candidate count.
			canonicStruc.createDACouples();
			this.tCount = this.canonicStruc.getTCount();
			// A single form in the first cycle means there is nothing to choose, so canTau stays
			// null.
			if (cycle == 0 && this.tCount == 1) {
				finishCalc();
				return;
			} else if (cycle == 0) {
				// The explicit-hydrogen flag is saved before protection is switched off, so
				// finishCalc can restore it.
				expH = canonicStruc.getExplicitHFlag();
				this.canonicStruc.protectExplicitHydrogens(false);
				// Arrays such as usedAtom are sized from this implicit-hydrogen atom count.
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
				// Scoring can raise the generator's error flag, which is checked right after.
				this.setScoreOfTautomers(this.canonicStruc);
				if (this.canonicStruc.getCriticalErrorFlag()) {
					finishCalc();
					return;
				}
				// -1 when every form is unstable, and isMoreFit then rejects it.
				int tauInd = getLargestFitIndex();
				// Accepts the candidate only when it is strictly better than the best so far under
				// the same ordering used by getLargestFitIndex.
				if (isMoreFit(this.bAromScore, this.bPolarScore, this.bFGScore, this.bDelocScore, this.bDelocProxyScore, this.bDelocRScore, this.bRadicalScore, this.bSumChargeScore, tauInd)) {
					this.bPolarScore = this.actPolarScore;
					this.bAromScore = this.actAromScore;
					this.bDelocRScore = this.actDRScore;
					this.bFGScore = this.actFGScore;
					this.bRadicalScore = this.actRadicalScore;
					this.bDelocScore = this.actDelocScore;
					this.bDelocProxyScore = this.actDelocProxyScore;
					this.bSumChargeScore = this.actSumChargeScore;
					// The winner becomes the working molecule, so a further cycle generates
					// tautomers from it.
					this.mol = this.canonicStruc.getTMolecule(tauInd);
					this.mol.aromatize(2);
					this.canTau = this.mol.cloneMoleculeWithDocument();
					find = true;
					if (!this.calcDominantCanonic) {
						if (itAllowed) {
							initCalc(this.mol);
						}
					} else {
						if (itAllowed) {
							initDomCalc(this.mol);
						}
					}
					// The last index is the reference form, so -1 records that the accepted form
					// needs no index mapping.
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

	/**
	 * Allocates fresh per-form arrays, then scores the reference form first. setSOT's reference
	 * branch fills inputPNH, inputPyrInfo, countSp3C, the Init* counts and the reference bond
	 * codes, and every later form is compared against these.
	 */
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
		int inputIndex = tCount - 1;
		setSOT(tt, inputIndex);
		actTau = tt;
		for (int i = 0; i < this.tCount - 1; i++) {
			setSOT(tt, i);
		}
	}

	/**
	 * Computes all partial scores of one form. The order is: charges, bond and H-bond arrays,
	 * hydrogen-conjugation exclusion, reference setup, per-atom scoring, ring and aromatic terms,
	 * rat-tau stability checks, and last the minor flags and tauProp.
	 */
	private void setSOT(Tautomerization tt, int ti) {
		this.unstableForm[ti] = false;
		Molecule m0 = tt.getTMolecule(ti);
		this.actTau = tt;
		// A missing molecule clears both error flags and leaves this form's scores at their array
		// defaults of 0.
		if (m0 == null) {
			this.charge.setCriticalErrorFlag(false);
			tt.setCriticalErrorFlag(false);
			return;
		}
		this.minorForm[ti] = false;
		// The minor flags are shared fields, so they are cleared before each form.
		initMinorFormFlag();
		radicalScore[ti] += tt.getRadCount(ti);
		m0.aromatize(2);
		// Forces Charge to recompute base data for this molecule instead of reusing the previous
		// form's.
		this.charge.baseInfoAvailable = false;
		this.charge.setAromatizationType(2);
		this.charge.setMolecule(m0);
		this.charge.calcCharges();
		// Gives the form a zeroed bond-code array. For the reference, setReferenceBonds below
		// rebuilds and fills it.
		initBondInfo(m0, ti);
		initHBinfo(ti, m0);
		// Must run before the loop that reads delocAble. When hconj is missing it raises the
		// Charge error flag, which is checked a few steps later.
		excludeHConjAtoms();
		int[] zz = new int[2];
		// The reference-only setup must use the reference molecule, which is why
		// setScoreOfTautomers scores index tCount - 1 first.
		if (ti == this.tCount - 1) {
			initPyrBondsCount(ti, m0);
			setReferenceBonds(tt);
			countSp3C[ti] = countSp3CAtoms(m0);
			zz = getIsoSterEsterCount(m0);
			InitIsoSterEsterCount = zz[0];
			InitEsterCount = zz[1];
		}
		// An error stops scoring here, leaving the partial scores at 0.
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
		// usedAtom is cleared so that island scoring in setDelocScore starts fresh for each form.
		for (int j = 0; j < this.atomCount; j++) {
			this.usedAtom[j] = -1;
		}
		this.delAtomCount = 0;
		for (int j = 0; j < this.atomCount; j++) {
			// For a delocalizable atom, setAtomSphere builds the sphere that setDelocProxyScore
			// then reads, so these two calls must stay in this order.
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
			// actCHG and actDorA are set here for setMinorDipolFlag and setFGScore, which read
			// them instead of taking parameters.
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
			// An aromatic atom that the generator marks in upari costs 0.6 per atom.
			if (charge.isArA(j) && tt.upari[j]) {
				this.fgScore[ti] += -0.6;
			}
		}
		// A path linking a type-2150 end and a type-900/950 end in different aromatic rings adds
		// 1.8.
		if (isAraIsoster(ti)) {
			this.fgScore[ti] += 1.8;
		}
		// Without rat-tau, aromatic atoms are scored into aromScore. With rat-tau, aromScore stays
		// 0 and the missed aromatic count costs 1.5 per point; for example, a sum of 2 subtracts
		// 3.0.
		if (!getRatTauFlag()) {
			setAromCountScore(m0, ti);
		} else {
			this.fgScore[ti] += -1.5 * getMissedAromCountScore(m0, ti, tt, true);
			if (stableJC5Ring) {
				this.fgScore[ti] += 1.0;
			}
		}
		// Each marked sp3 C-C bond costs 0.1; for example, 3 bonds subtract 0.3. For non-reference
		// forms the count also writes code 1 into bondInfo, which setUnstableCCBondFlag compares
		// later.
		int f = getSp3CCBondCount(m0, ti);
		this.fgScore[ti] += -0.1 * f;
		// Each wiggly single bond costs 0.1. The call also writes the E/Z codes 2 and 3 into this
		// form's bondInfo.
		int ff = countWigglyBond(m0, ti);
		this.fgScore[ti] += -0.1 * ff;
		// The stability checks run only on the rat-tau path, and each can set unstableForm so the
		// form is excluded from selection.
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

		// A form flagged minor loses 2.0, and a decreased-dipol form loses another 1.0.
		setMinorFormFlag(ti);
		if (isMinorForm(ti)) {
			this.fgScore[ti] += -2.0;
		}
		if (minorDipolForm) {
			this.fgScore[ti] += -1.0;
		}
		// setTauProp runs last so its codes reflect every flag set above.
		setTauProp(ti, tt);
	}

	private boolean isEitherDorA(int a, Tautomerization tt) {
		if (tt.isDonor(a) || tt.isAcceptor(a)) {
			return true;
		}
		return false;
	}

	/**
	 * True when a non-carbon ring neighbour of the atom is joined to it by a double bond.
	 */
	private boolean isDBInRing(int ai) {
		int L = this.charge.cHtab[ai].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < this.atomCount && !this.charge.getSymbol(nb).equals("C") && this.charge.isInRing()[nb] && getBondType(ai, nb) == MolBond.DOUBLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flags the form minor when the current atom, charged per actCHG, has a neighbour with the
	 * same non-zero charge; for example, two adjacent N+ atoms.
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
	 * Applies to four-connected sulfur only. A hydrogen on sulfur, or a new sp3 carbon bound
	 * through an input single bond, marks the form unstable as well as minor; a ring double bond
	 * to a heteroatom or a chirality change only marks it minor.
	 */
	private void setTSHMinorFlag(int ti, int ai, Molecule m, Tautomerization t) {
		if (m.getAtom(ai).getBondCount() == 4) {
			int tt = charge.getPolarGroups().carboxy[ai];
			if (tt == 800) { //return if the found group is carboxy and not tsh
				return;
			}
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
			// Compares chirality with the input molecule at the same atom index.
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
		this.maybeMinorAraCONH2 = false;
		this.araCONH2Breaked = false;
		this.araPyrBreaked = false;
	}

    /**
     * ORs the scratch flags into minorForm. The lactam-like and aromatic exo-imide flags count
     * only together, and the aromatic CONH2 flags count only when araPyrBreaked is also set. It
     * never clears minorForm.
     */
    private void setMinorFormFlag(int ti) {
        if (minorPreAmide) {
            minorForm[ti] = true;
        }
        if (minorPreAmideExo) {
            minorForm[ti] = true;
        }
        if (minorPrePyridine) {
            minorForm[ti] = true;
        }
        if (minorExoCycAmidelike) {
            minorForm[ti] = true;
        }
        if (minorExoCycCarbon) {
            minorForm[ti] = true;
        }
        if (minorAraLactamidLike && minorAraExoImide) {
            minorForm[ti] = true;
        }
        if (minorAraExoImideazole) {
            minorForm[ti] = true;
        }
        if (minorExoCyciMidelike) {
            minorForm[ti] = true;
        }
        if (minorTSH) {
            minorForm[ti] = true;
        }
        if (minorDipol) {
            minorForm[ti] = true;
        }
        if (minorExoC) {
            minorForm[ti] = true;
        }
        if (minorRing) {
            minorForm[ti] = true;
        }
        if (minorPyrN) {
            minorForm[ti] = true;
        }
        if (minorKeteneKeto) {
            minorForm[ti] = true;
        }
        if (minorImidAzoleBreaker) {
            minorForm[ti] = true;
        }
        if ((maybeMinorAraCONH2 && araPyrBreaked) || (araCONH2Breaked && araPyrBreaked)) {
            minorForm[ti] = true;
        }
        if (minorNitronicAcidBreaker) {
            minorForm[ti] = true;
        }
    }

    private boolean isMinorForm(int ti) {
        if (minorForm[ti]) {
            return true;
        }
        return false;
    }

    
    /**
     * A bond marked 1 (sp3 C-C) in the reference but not in this form makes the form unstable
     * unless isException excuses it. The search stops at the first such bond, and bonds are
     * matched by index, which assumes both forms list bonds in the same order.
     */
    private void setUnstableCCBondFlag(int ti, Molecule m, Tautomerization tt) {
        int refIndex = tCount - 1;

        /* reference bonds are set once and reused for the remaining molecules */
        if (bondInfo[refIndex] == null) {
            setReferenceBonds(tt);
        }

        int L = bondInfo[refIndex].length;
        boolean find = false;

        for (int bi = 0; bi < L && !find; bi++) {
            int ref = bondInfo[refIndex][bi];

            if (ref == 1 && bondInfo[ti][bi] != 1) {
                if (!isException(bi, ti, m)) {
                    unstableForm[ti] = true;
                    find = true;
                }
            }

        }//for(i)
    }


    /**
     * Marks the form minor and unstable when an atom recorded with group type 600 in the reference
     * is a nitrogen with no double bond in this form.
     */
    private void setMinorFormOfNitronicAcidBreaker(Molecule m, int ti) {
        int ac = m.getAtomCount();
        int ref = tCount - 1;

        /*
         * an N of reference type 600 which takes part in no double bond
         * sets the minor and unstable flags
         */
        for (int i = 0; i < ac; i++) {
            if (atomref[i][2] == 600 && charge.atomArray[i].getAtno() == 7) {
                if (!isDBonded(i)) {
                    minorForm[ti] = true;
                    unstableForm[ti] = true;
                    return;
                }
            }
        }
    }


    /**
     * Classifies each aromatic nitrogen by charge, connection count and implicit hydrogens into
     * N6, N5, NH6 or NH5, choosing 5 when its smallest aromatic ring has five atoms and 6
     * otherwise. Returns the per-atom matrix and overwrites the pyrInfo totals as a side effect.
     */
    private int[][] countOfPyrBonds(Molecule m, int ti) {
        MolAtom a;
        int L;
        int hc;
        int chg;
        int y;
        int aC = m.getAtomCount();
        int pyrN6 = 0;
        int pyrN5 = 0;
        int pyrNH6 = 0;
        int pyrNH5 = 0;

        pyrInfo = new int[4];

        int gg[][] = new int[aC][4];

        for (int i = 0; i < aC; i++) {
            a = m.getAtom(i);

            if (a.hasAromaticBond()) {
                int pc = a.getAtno();

                if (pc == 7) {
                    L = a.getBondCount();
                    hc = a.getImplicitHcount();
                    chg = a.getCharge();

                    // For example, a neutral two-connected N with no hydrogen in a six-membered
                    // aromatic ring counts as N6, and a neutral N with one hydrogen in a
                    // five-membered ring counts as NH5.
                    if (chg == 0) {
                        if (L == 2 && hc == 0) {
                            y = charge.findSmallestAraRing(i);

                            // Nitrogens without an aromatic ring index are left uncounted.
                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        } else if (L == 2 && hc == 1) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrNH6++;
                                    gg[i][2]++;
                                } else {
                                    pyrNH5++;
                                    gg[i][3]++;
                                }
                            }
                        }
                    } else if (chg == -1) {
                        // An anionic two-connected N is counted in the NH columns, like a neutral
                        // N that carries hydrogen.
                        if (L == 2) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrNH6++;
                                    gg[i][2]++;
                                } else {
                                    pyrNH5++;
                                    gg[i][3]++;
                                }
                            }
                        }
                    } else if (chg == 1) {
                        // A cationic N counts as N6 or N5 when it is three-connected without
                        // hydrogen, or two-connected with one hydrogen.
                        if (L == 3 && hc == 0) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        } else if (L == 2 && hc == 1) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        }
                    }// charge
                }// N
            }// aromatic
        }//for i

        pyrInfo[0] = pyrN6;
        pyrInfo[1] = pyrN5;
        pyrInfo[2] = pyrNH6;
        pyrInfo[3] = pyrNH5;

        return gg;
    }

    /**
     * Compares this form's pyridine-like counts with the reference. Losing N6 atoms or gaining NH6
     * atoms makes the form unstable unless the per-atom change is justified.
     */
    private void setUnstablePyrNHPryNBondFlag(int ti, Molecule m) {
        boolean b;
        // Refreshes pyrInfo, which the comparisons below and setPyrNH5AraCHBondFlag read.
        int[][] r = countOfPyrBonds(m, ti);

        if (inputPyrInfo[0] > pyrInfo[0]) {
            b = isPyrNchangeJustified(r, m);

            if (!b) {
                unstableForm[ti] = true;
            }
        } //if

        if (inputPyrInfo[2] < pyrInfo[2]) {
            b = isPyrNHchangeJustified(r, m);

            if (!b) {
                unstableForm[ti] = true;
            }
        } //if

        int refIndex = tCount - 1;

        // For the reference form, gaining N6 while losing NH6 is checked the same way and can flag
        // the reference itself.
        if ((ti == refIndex) && (inputPyrInfo[0] < pyrInfo[0])) {
            if (inputPyrInfo[2] > pyrInfo[2]) {
                b = isPyrNchangeJustified(r, m);

                if (!b) {
                    unstableForm[refIndex] = true;
                }
            } //if
        } //if
    }

    /**
     * Walks atoms whose N6 state differs from the reference. Atoms of polar type 200 or 500 are
     * let through. Any other change is justified only when the atom turns into NH6 inside an
     * aromatic ring carrying an exocyclic non-carbon double bond.
     */
    private boolean isPyrNchangeJustified(int[][] r, Molecule tau) {
        int ac = tau.getAtomCount(), t;

        for (int i = 0; i < ac; i++) {
            if (inputPNH[i][0] != r[i][0]) {
                //different on N6
                t = charge.getPolarGroups().carboxy[i];

                if (t == 200 || t == 500) {
                    //polar group types 200 and 500 are accepted
                } else {
                    // For example, reference N6 with current NH6 passes only if isGammaKetoRing
                    // holds; current NH6 from a reference atom that was neither N6 nor NH6 needs
                    // the same ring.
                    if (r[i][2] == 1 && inputPNH[i][0] == 1) {
                        //N6 turns to NH6
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //if
                    else {
                        //a non-N6 N turns to NH6
                        if (r[i][2] != 1 || inputPNH[i][2] != 0) {
                            return false;
                        } else if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //else
                } //else
            } //if
        } //for i

        return true;
    }


    /**
     * Same test keyed on atoms whose NH6 state differs from the reference.
     */
    private boolean isPyrNHchangeJustified(int[][] r, Molecule tau) {
        int ac = tau.getAtomCount(), t;

        for (int i = 0; i < ac; i++) {
            if (inputPNH[i][2] != r[i][2]) {
                //different state on NH6
                t = charge.getPolarGroups().carboxy[i];

                if (t == 200 || t == 500) {
                    //polar group types 200 and 500 are accepted
                } else {
                    if (r[i][2] == 1 && inputPNH[i][0] == 1) {
                        //N6 turns to NH6
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //if
                    else {
                        //a non-NH6 N turns to NH6
                        if (r[i][2] != 1 || inputPNH[i][2] != 0) {
                            return false;
                        }
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //else
                } //else
            } //if
        } //for i

        return true;
    }

    /**
     * Stores the reference per-atom matrix and its four column totals, in the order N6, N5, NH6,
     * NH5.
     */
    private void initPyrBondsCount(int refIndex, Molecule m) {
        /* count of pyridine- and pyrrole-like N atoms */
        inputPNH = countOfPyrBonds(m, refIndex);

        int pyridine6 = 0;
        int pyridine5 = 0;
        int pyridineNH6 = 0;
        int pyrroleNH5 = 0;

        for (int i = 0; i < m.getAtomCount(); i++) {
            pyridine6 += inputPNH[i][0];
            pyridine5 += inputPNH[i][1];
            pyridineNH6 += inputPNH[i][2];
            pyrroleNH5 += inputPNH[i][3];
        }

        inputPyrInfo = new int[4];
        inputPyrInfo[0] = pyridine6;
        inputPyrInfo[1] = pyridine5;
        inputPyrInfo[2] = pyridineNH6;
        inputPyrInfo[3] = pyrroleNH5;
    }

    /**
     * Rebuilds the reference bond codes from scratch: sp3 C-C bonds as 1, then ylide-like atoms
     * into atomref, then E/Z codes 2 or 3. It uses the current Charge data, so charges must have
     * been calculated for the reference molecule.
     */
    private void setReferenceBonds(Tautomerization tt) {
        int refIndex = tCount - 1;

        Molecule m = tt.getTMolecule(refIndex);

        //init bond info objects
        initBondInfo(m, refIndex);
        //sp3 C-C bond count
        setRefCountOfSp3CCBond(m, refIndex);
        //Ylide N-O bond count
        setRefCountOfYlideNOBond(m, refIndex);
        //count of wiggly bonds
        setCountOfWiglyBonds(m, refIndex);
    }

    /**
     * A bond that is unspecified E/Z in the reference but specified in this form makes the form
     * unstable.
     */
    private void setUnsupportedEZTransform(int ti) {
        if (isPromotedUnspecEZ(ti)) {
            unstableForm[ti] = true;
        }

        return;
    }


    /**
     * Relies on donFlag having been filled by getMissedAromCountScore.
     */
    private boolean isMissedAraCH(int ai) {
        for (int i = 0; i < donFlag.length; i++) {
            if (ai == donFlag[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether a lost sp3 C-C bond is excused. It is excused when either end was a flagged
     * donor, or an end is double bonded to an oxime-type atom or a partner next to an
     * H-bond-flagged atom. Otherwise it is excused for semi-aromatic ends, aromatic keto rings, or
     * two ends that each have four connections.
     */
    private boolean isException(int bIndx, int ti, Molecule m) {
        MolAtom a1;
        MolAtom a2;

        MolBond mb = m.getBond(bIndx);
        a1 = mb.getAtom1();
        a2 = mb.getAtom2();

        int a1i = m.indexOf(a1);
        int a2i = m.indexOf(a2);

        if (isMissedAraCH(a1i)) {
            return true;
        }

        if (isMissedAraCH(a2i)) {
            return true;
        }

        int nb;
        int L;

        if (isDBonded(a1i)) {
            // actAtom here is the double-bonded partner that isDBonded just stored, so its
            // neighbours are the ones checked for H-bond flags.
            L = charge.cHtab[actAtom].length;

            if (isOxymBondExist(a1i)) {
                return true;
            }

            for (int i = 0; i < L; i++) {
                nb = charge.cHtab[actAtom][i];

                if (nb >= atomCount) {
                    //XH
                    continue;
                }

                if (oneTauHBinfo[ti][nb] == 0) {
                    continue;
                }

                return true;
            }
        } //if
        else if (isDBonded(a2i)) {
            L = charge.cHtab[actAtom].length;

            if (isOxymBondExist(a2i)) {
                return true;
            }

            for (int i = 0; i < L; i++) {
                nb = charge.cHtab[actAtom][i];

                if (nb >= atomCount) {
                    //XH
                    continue;
                }

                if (oneTauHBinfo[ti][nb] == 0) {
                    continue;
                }

                return true;
            }
        } //else
        else {
            // Reached only when neither end has a double bond.
            if ((charge.sAra[a1i] == 1) || (charge.sAra[a2i] == 1)) {
                return true;
            }

            /* atom of the bond is in an aromatic ring with a keto group */
            if (charge.isArA(a1i)) {
                int y = charge.findSmallestAraRing(a1i);

                if (isKetoAraRing(y)) {
                    return true;
                }
            } //if
            else if (charge.isArA(a2i)) {
                int y = charge.findSmallestAraRing(a2i);

                if (isKetoAraRing(y)) {
                    return true;
                }
            } //else
            else {
                /*
                 * neither atom is aromatic,
                 * both of them saturated
                 */
                int l1 = a1.getBondCount() + a1.getImplicitHcount();
                int l2 = a2.getBondCount() + a2.getImplicitHcount();

                // Four connections counting implicit hydrogens means both ends stay saturated in
                // this form.
                if (l1 == 4 && l2 == 4) {
                    return true;
                } //if
            } //else
        } //else

        return false;
    }

    private boolean isOxymBondExist(int ai) {
        // Only polar type 1800 counts as an oxime-type bond here.
        int type = charge.getPolarGroups().carboxy[ai];

        switch (type) {
            case 1800:
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Replaces the form's bond codes with a zeroed array sized to its bond count.
     */
    private void initBondInfo(Molecule m0, int ti) {
        int z = m0.getBondCount();

        bondInfo[ti] = new int[z];
    }

    /**
     * Also resets the shared atomCount to this molecule's atom count, which every later loop over
     * cHtab relies on.
     */
    private void initHBinfo(int ti, Molecule m) {
        atomCount = m.getAtomCount();

        oneTauHBinfo[ti] = new int[atomCount];

        /* fill prepared info array with zeroes */
        for (int i = 0; i < atomCount; i++) {
            oneTauHBinfo[ti][i] = 0;
        }
    }

    /**
     * Array variant that sizes bond codes for a whole set of molecules by position.
     */
    private void initBondInfo(Molecule[] m) {
        int z;

        for (int i = 0; i < m.length; i++) {
            z = m[i].getBondCount();
            bondInfo[i] = new int[z];
        }
    }

    /**
     * Marks with code 1 the bonds from ma[0] to each other atom; with three atoms it also marks
     * ma[1] to ma[2] when they are bonded. actValue counts only newly marked bonds, so a bond
     * already marked from another centre is not counted twice.
     */
    private void setBondInfo(Molecule m, MolAtom[] ma, int ti) {
        int z;

        actValue = 0;

        for (int i = 1; i < ma.length; i++) {
            z = getBondIndex(m, ma[0], ma[i]);

            if ((z != -1) && (bondInfo[ti][z] != 1)) {
                bondInfo[ti][z] = 1;
                actValue += 1;
            }
        } //for(i)

        if (ma.length == 3) {
            z = getBondIndex(m, ma[1], ma[2]);

            if ((z != -1) && (bondInfo[ti][z] != 1)) {
                bondInfo[ti][z] = 1;
                actValue += 1;
            }
        } //if
    }

    /**
     * Debug output of one form's bond codes to standard error.
     */
    private void printBondInfo(int ti) {
        for (int i = 0; i < bondInfo[ti].length; i++) {
            System.err.print(bondInfo[ti][i] + ", ");
        }

        System.err.println();
    }

    private void printUnstableFlag() {
        for (int i = 0; i < unstableForm.length; i++) {
            System.err.print(unstableForm[i] + ", ");
        }

        System.err.println();
    }


    /**
     * Stores the first heavy neighbour joined by a double bond in actAtom and returns true. On
     * false, actAtom keeps its earlier value.
     */
    private boolean isDBonded(int ai) {
        int nb;

        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            nb = charge.cHtab[ai][i];

            if (nb >= atomCount) {
                continue;
            }

            int btype = getBondType(ai, nb);

            if (btype == MolBond.DOUBLE) {
                actAtom = nb;

                return true;
            }
        }

        return false;
    }

    /**
     * A missing hconj array raises the Charge error flag and stops. Otherwise atoms marked 1 in
     * hconj are removed from delocalization.
     */
    private void excludeHConjAtoms() {
        for (int i = 0; i < atomCount; i++) {
            if (charge.hconj == null) {
                charge.setCriticalErrorFlag(true);

                return;
            }

            if (charge.hconj[i] == 1) {
                charge.delocAble[i] = -1;
            }
        }
    }


    /**
     * Sums weights over atoms with an aromatic bond: 0.5 for type 1, 1.5 for type 2, 200 or 500,
     * 0.5 or 0.25 for an exocyclic double bond to oxygen or to another element, 0.5 for an NH that
     * is not pyrrole-like, and 1.0 otherwise. For example, six plain aromatic carbons give 6.0.
     */
    private void setAromCountScore(Molecule m0, int ti) {
        // Aromatizes the molecule in place again, so aromatic bonds are present before the scan.
        m0.aromatize(2);

        aromScore[ti] = 0.0;

        for (int j = 0; j < atomCount; j++) {
            MolAtom a = m0.getAtom(j);

            if (a.hasAromaticBond()) {
                if (charge.getPolarGroups().carboxy[j] == 1) {
                    aromScore[ti] += 0.5;
                } //if
                else if (charge.getPolarGroups().carboxy[j] == 2) {
                    aromScore[ti] += 1.5;
                } //else
                else if ((charge.getPolarGroups().carboxy[j] == 200) || (charge.getPolarGroups().carboxy[j] == 500)) {
                    aromScore[ti] += 1.5;
                } //else
                else if (isExocyclicBond(j)) {
                    int pc = charge.atomArray[actExoAtom].getAtno();

                    if (pc == 8) {
                        aromScore[ti] += 0.5;
                    } //if
                    else {
                        aromScore[ti] += 0.25;
                    } //else
                } //else
                else if (isNH(j) && !isPyrroleLikeN(j, m0)) {
                    aromScore[ti] += 0.5;
                } //else
                else {
                    aromScore[ti] += 1.0;
                } //else
            } //if
        } //for
    }

    /**
     * Scans sp3 ring carbons (four connections) among donors and acceptors and adds penalties: the
     * missed CH2 count of each ring, 2 for jumper-carbon ring patterns, and 2 per atom in an even
     * ring that was aromatic in the input. A larger sum means a worse form.
     */
    private int getMissedAromCountScore(Molecule m0, int ti, Tautomerization t, boolean f) {
        int nc = 0;
        int sum = 0;
        int rc = charge.nonAring.length;
        // Marker written into usedrindx so each smallest ring is examined once.
        int used = 100;
        boolean init = (ti == (tCount - 1));
        stableJC5Ring = false;

        int[] usedrindx;

        // donFlag is rebuilt when the reference is scored, so the reference must come before the
        // other forms.
        if ((donFlag == null) || init) {
            donFlag = new int[t.dCount];

            for (int i = 0; i < t.dCount; i++) {
                donFlag[i] = -1;
            }
        }

        // An acyclic molecule has no non-aromatic rings to penalize.
        if (rc == 0) {
            return 0; //useful for acyclic molecules
        } //if

        usedrindx = new int[rc];
        //considered donor and acceptor indexes
        int x = t.dCount + t.aCount;
        int info = 0, inc = 0;
        int L1;

        int ai;
        int ri_L;

        boolean accept;

        for (int i = 0; i < x; i++) {
            if (i < t.dCount) {
                accept = false;
                ai = t.Donors[i];
            } else {
                accept = true;
                ai = t.Acceptors[i - t.dCount];
            }

            int pc = charge.atomArray[ai].getAtno();
            int L = charge.cHtab[ai].length;

            if (charge.isArA(ai)) {
                continue;
            }

            if (pc != 6) {
                continue;
            }

            if (L != 4) {
                //not an sp3C
                continue;
            }

            if (!charge.getRings().isInRing()[ai]) {
                continue;
            }

            int rind = charge.getSmallestRingIndex(ai);

            /*
             * If ring is not processed yet
             * i.e. its atoms are not investigated yet
             */
            if (usedrindx[rind] != used) {
                // Donor atoms that contributed a missed count are remembered only while the
                // reference is scored.
                inc = getMissedCH2InDelocRing(ai, rind);

                if (inc != 0) {
                    if (!accept && init) {
                        donFlag[i] = ai;
                    }
                    sum += inc;
                }

                usedrindx[rind] = used;
                info = charge.isSemiAromaticRing(rind);

                // Only semi-aromatic codes 4, 8 and 300 enter the jumper-carbon checks.
                if (info == 4 || info == 8 || info == 300) {
                    // Also stores the ring's single non-delocalizable atom in actJC for the checks
                    // below.
                    if (isJumperCarbonRing(rind)) {
                        L1 = charge.nonAring[rind].length;

                        // For an odd ring, only code 300 reached through a donor is penalized: 2
                        // when the atom has at least three neighbours in its largest ring.
                        if ((L1 & 1) == 1) {
                            /*
                             * odd ring size
                             */
                            if ((info == 300) && !accept) {
                                if (init) {
                                    donFlag[i] = ai;
                                }
                                ri_L = charge.getLargestRingIndex(ai);

                                if (isCrossedRingAtom(m0, ai, ri_L)) {
                                    sum += 2;
                                    minorRing = true;
                                }
                            }
                        } else {
                            /*
                             * even ring size
                             */
                            int a1 = getAraNb(ai, -1, m0);
                            int a2 = getAraNb(ai, a1, m0);

                            if (a1 == -1 || a2 == -1) {
                                /*
                                 *      C
                                 *     //
                                 * -CH2-C-C-
                                 */
                                sum += 2;
                                minorRing = true;
                            } //if
                        } //else

                        // A five-ring whose keto-root carbon has both a type-200 and a type-1700
                        // neighbour is marked minor without changing the sum.
                        if (isFalseJcRing(rind, actJC)) {
                            minorRing = true;
                        } //if
                        else if (isAllowedJCRing(actJC, L1)) {
                            /*
                             * allowed jumper carbon in a 5-ring,
                             * its missed count is taken back
                             */
                            sum += (-1) * inc;
                            // An allowed five-ring gives back this ring's missed count; for
                            // example, an inc of 3 adds 3 and then removes it.
                            stableJC5Ring = true;
                        } //else
                        else {
                            minorRing = true;
                        } //else II.
                    } //if - Jumper carbon ring
                } //if
            } //if

            /* aromatic or delocalizable ring rearranged */
            if (isAraBreakOccured(ai, rind, t, f)) {
                // Checked for every qualifying atom, even when its ring was already processed, so
                // one ring can add 2 several times.
                sum += 2;
            } //if
        } //for

        return sum;
    }

    /**
     * Allows a jumper carbon only in a five-ring. It returns true when an N neighbour of type 950
     * or 880 with property 8000 pairs with a type-1 C neighbour with property 8000, or when a C
     * neighbour of type 200 or 2 is present, whatever the N neighbours are.
     */
    private boolean isAllowedJCRing(int actJC, int L1) {
        if (L1 != 5) {
            return false;
        } //if

        int pc;
        boolean c = false;
        boolean cc = false;
        boolean xx = false;
        boolean yy = false;

        for (int i = 0; i < charge.cHtab[actJC].length; i++) {
            int nb = charge.cHtab[actJC][i];

            if (nb >= atomCount) {
                continue;
            }

            pc = charge.atomArray[nb].getAtno();

            /*
             * N neighbour
             */
            if (pc == 7) {
                if (charge.getPolarGroups().carboxy[nb] == 950) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        c = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 880) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        c = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 200) {
                    xx = true;
                }
            } //if N

            /*
             * C neighbour
             */
            if (pc == 6) {
                if (charge.getPolarGroups().carboxy[nb] == 1) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        cc = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 200) {
                    yy = true;
                } else if (charge.getPolarGroups().carboxy[nb] == 2) {
                    yy = true;
                }
            } //if C
        } //for

        if (c && cc) {
            return true;
        } //if

        if (!xx && yy) {
            return true;
        } //if

        if (xx && yy) {
            return true;
        } //if

        return false;
    }

    /**
     * True for a five-ring with a jumper carbon in which a keto-root carbon has both a type-200
     * and a type-1700 neighbour. The result reflects the last keto root in ring order.
     */
    private boolean isFalseJcRing(int ri, int actJc) {
        int L = charge.nonAring[ri].length;

        if (L != 5) {
            return false;
        } //if

        if (actJc == -1) {
            return false;
        } //if

        int a = -1;
        int b = -1;
        int ra;
        int pc;

        //a and b are neighbours of a keto root carbon
        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[ri][i];
            pc = charge.atomArray[ra].getAtno();

            if ((pc == 6) && isKetoRoot(ra)) {
                // isKetoRoot has just stored the exocyclic atom in actExoAtom, and the search
                // excludes it.
                a = getAliNb(ra, actExoAtom, -1, 200);

                if (a != -1) {
                    b = getAliNb(ra, actExoAtom, a, 1700);
                } //if
            } //if
        } //for

        if ((a != -1) && (b != -1)) {
            return true;
        } //if

        return false;
    }

    /*
     * Returns a neighbour of ai, other than f1 and f2,
     * having polar group type t, or -1 otherwise
     */

    private int getAliNb(int ai, int f1, int f2, int t) {
        int nb;
        int L = charge.cHtab[ai].length;

        for (int i = 0; i < L; i++) {
            nb = charge.cHtab[ai][i];

            if (nb >= atomCount) {
                continue;
            }

            if ((nb == ai) || (nb == f1) || (nb == f2)) {
                continue;
            }

            if (charge.getPolarGroups().carboxy[nb] == t) {
                return nb;
            }
        }

        return -1;
    }

    /**
     * True when exactly one ring atom is not delocalizable; that atom is stored in actJC, which is
     * otherwise reset to -1.
     */
    private boolean isJumperCarbonRing(int ri) {
        int L = charge.nonAring[ri].length;
        int ra;
        int c = 0;
        int nn = -1;
        actJC = -1;

        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[ri][i];

            if (charge.delocAble[ra] == -1) {
                nn = ra;
                c++;
            }
        }

        if (c == 1) {
            actJC = nn;

            return true;
        }

        return false;
    }

    /*
     * jumper carbon check on the smallest 5-membered ring of an atom
     */

    private boolean isJumperCarbonRing2(int ai) {
        // Works on the atom's smallest ring, which must have five members. A single sp3 carbon
        // neighbour counts as 1 and is skipped in the ring scan. The result is true only when the
        // total is exactly 1; for example, with no sp3 neighbour, exactly one non-delocalizable
        // ring atom gives true.
        int rind = -1;
        int ra;
        int c = 0;

        if (charge.getRings().isInRing()[ai]) {
            rind = charge.getSmallestRingIndex(ai);
        }

        if (rind == -1) {
            return false;
        }

        int L = charge.nonAring[rind].length;

        //check ring size
        if (L != 5) {
            return false;
        }

        if (isSingleBondedNbExist(ai)) {
            c = 1;
        }

        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[rind][i];

            if ((ra != actNb) && (charge.delocAble[ra] == -1)) {
                c++;
            }
        }

        if (c == 1) {
            return true;
        }

        return false;
    }

    /**
     * Odd rings never count as aromatic breaks; for even rings the atom's aromaticity in the input
     * decides.
     */
    private boolean isAraBreakOccured(int ai, int ri, Tautomerization t, boolean f) {
        int L = charge.nonAring[ri].length;

        /* odd ring size: no aromatic break */
        if ((L & 1) == 1) {
            return false;
        } //if

        if (isInputAra(ai, t, f)) {
            return true;
        } //if

        return false;
    }

    /**
     * Picks the best stable form by comparing, in order: aromatic score (higher), FG score
     * (higher), radicals (lower), ring delocalization (higher), proxy (lower), island score
     * (higher), polarizability (higher) and charge sum (higher). A later form wins only when
     * strictly better at the first differing criterion. For example, with equal aromatic scores,
     * forms with FG 1.5 and 2.0 resolve to the second.
     */
    private int getLargestFitIndex() {
        actAromScore = 0;
        actFGScore = 0;
        actRadicalScore = 10000000;
        actPolarScore = 0;
        actDelocScore = 0;
        actDelocProxyScore = 10000000;
        actSumChargeScore = 0;
        int maxIndex = -1;
        int prevMaxIndex = maxIndex;
        // The starting values let the first stable form win on a positive aromatic score, a
        // positive FG score, or a radical count below 10000000.
        for (int i = 0; i < tCount; i++) {
            if (!unstableForm[i]) {
                if (aromScore[i] > actAromScore) { //better aroma score
                    actAromScore = aromScore[i];
                    actDRScore = delocRScore[i];
                    actFGScore = fgScore[i];
                    actRadicalScore = radicalScore[i];
                    actDelocScore = delocScore[i];
                    actDelocProxyScore = delocProxyScore[i];
                    actPolarScore = polarScore[i];
                    actSumChargeScore = sumCharge[i];
                    maxIndex = i;
                    //equal aroma score
                } else if (aromScore[i] == actAromScore) {

                    if (fgScore[i] > actFGScore) { //better functional group score
                        actFGScore = fgScore[i];
                        actRadicalScore = radicalScore[i];
                        actDRScore = delocRScore[i];
                        actDelocScore = delocScore[i];
                        actDelocProxyScore = delocProxyScore[i];
                        actPolarScore = polarScore[i];
                        actSumChargeScore = sumCharge[i];
                        maxIndex = i;
                        //equal functional group score
                    } else if (fgScore[i] == actFGScore) {

                        if (radicalScore[i] < actRadicalScore) { //less radical
                            actRadicalScore = radicalScore[i];
                            actDRScore = delocRScore[i];
                            actDelocScore = delocScore[i];
                            actDelocProxyScore = delocProxyScore[i];
                            actPolarScore = polarScore[i];
                            actSumChargeScore = sumCharge[i];
                            maxIndex = i;

                            //equal radical score
                        } else if (radicalScore[i] == actRadicalScore) {

                            if (delocRScore[i] > actDRScore) { //better deloc restriction score
                                actDRScore = delocRScore[i];
                                actDelocScore = delocScore[i];
                                actDelocProxyScore = delocProxyScore[i];
                                actPolarScore = polarScore[i];
                                actSumChargeScore = sumCharge[i];
                                maxIndex = i;
                                //equal deloc restriction score
                            } else if (delocRScore[i] == actDRScore) {

                                if (delocProxyScore[i] < actDelocProxyScore) { //lower deloc proxy score
                                    actDelocScore = delocScore[i];
                                    actDelocProxyScore = delocProxyScore[i];
                                    actPolarScore = polarScore[i];
                                    actSumChargeScore = sumCharge[i];
                                    maxIndex = i;
                                    //equal deloc proxy score
                                } else if (delocProxyScore[i] == actDelocProxyScore) {

                                    if (delocScore[i] > actDelocScore) { //higher deloc score
                                        actDelocScore = delocScore[i];
                                        actPolarScore = polarScore[i];
                                        actSumChargeScore = sumCharge[i];
                                        maxIndex = i;
                                        //equal deloc score
                                    } else if (delocScore[i] == actDelocScore) {

                                        if (polarScore[i] > actPolarScore) { //higher polar score
                                            actPolarScore = polarScore[i];
                                            actSumChargeScore = sumCharge[i];
                                            maxIndex = i;
                                            //equal polar score
                                        } else if (polarScore[i] == actPolarScore) {

                                            if (sumCharge[i] > actSumChargeScore) {
                                                actSumChargeScore = sumCharge[i];
                                                maxIndex = i;
                                            } else if (sumCharge[i] == actSumChargeScore) {

                                                //on a full tie the last form wins when the rat tau flag is set
                                                if (getRatTauFlag() && tCount == i + 1) {
                                                    maxIndex = i;
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Remembers the latest best form that is not minor, for the fallback below.
                if (maxIndex != -1 && !minorForm[maxIndex]) {
                    prevMaxIndex = maxIndex;
                }

            }
        }
        // A minor winner is returned unless it is the reference; a minor reference gives way to
        // the last non-minor best, which may be -1.
        if (maxIndex != -1 && minorForm[maxIndex]) {
            if (maxIndex != tCount - 1) {
                return maxIndex;
            } else {
                return prevMaxIndex;
            }
        } else {
            return maxIndex;
        }
    }

    /**
     * Applies the same criterion order as getLargestFitIndex to the act* scores against the given
     * reference values. A complete tie returns false, so the earlier accepted form is kept.
     */
    private boolean isMoreFit(double refArom, double refPolar, double refFG, double refDeloc, int refDelocProxy,
            int refDR, double refRadical, double refSumCharge, int tauInd) {
        if (tauInd == -1)
            return false;

        if (actAromScore > refArom) {
            return true;
        } else if (actAromScore == refArom) {
            if (actFGScore > refFG) {
                return true;
            } else if (actFGScore == refFG) {
                if (actRadicalScore < refRadical) {
                    return true;
                } else if (actRadicalScore == refRadical) { //radical decision
                    if (actDRScore > refDR) {
                        return true;
                    } else if (actDRScore == refDR) {
                        if (actDelocProxyScore < refDelocProxy) {
                            return true;
                        } else if (actDelocProxyScore == refDelocProxy) {
                            if (actDelocScore > refDeloc) {
                                return true;
                            } else if (actDelocScore == refDeloc) {
                                if (actPolarScore > refPolar) {
                                    return true;
                                } else if (actPolarScore == refPolar) {
                                    if (actSumChargeScore > refSumCharge) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the neighbour sphere of the given atom up to the given shell count and estimates
     * its polarizability, weighting each shell by dFact raised to its distance.
     *
     * @param atom - atom index
     * @param shellCount - number of shells
     * @param dFact - distance damping factor
     * @return estimated polarizability, 0 if no contribution was found
     */
    private double setAtomSphere(int atom, int shellCount, double dFact) {
        // Breadth-first walk over cHtab from the atom, with sAtom as distance (0 for unvisited)
        // and sphere as the queue. A heavy atom at distance d weighs dFact^(d-1) times its first
        // parameter, and each hydrogen entry adds 0.314 times the same factor. The result is 4
        // times the squared weighted sum divided by the second parameters plus the hydrogen count.
        // With dFact 0.75, distance 2 weighs 0.75 and distance 3 weighs 0.5625.
        int MAXSPHERE = shellCount;
        int actAtom = atom;
        sphereSize = 0;
        int hCount = 0;
        sAtom = new int[atomCount];
        sphere = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            sphere[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        double hInc = 0.0;
        int i = 0;
        // Callers pass the atom count as the shell limit, so the walk normally covers the whole
        // connected fragment.
        while (distance < MAXSPHERE + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                int length = charge.cHtab[actAtom].length;
                for (int j = 0; j < length; j++) {
                    int sphereAtom = charge.cHtab[actAtom][j];
                    if (sphereAtom < atomCount) {
                        // The start atom is excluded, and an atom keeps the distance at which it
                        // was first reached.
                        if (sAtom[sphereAtom] == 0 && sphereAtom != atom) {
                            sAtom[sphereAtom] = distance;
                            sphere[sphereSize] = sphereAtom;
                            sphereSize++;
                        }
                    } else {
                        //implicit hydrogen
                        hCount++;
                        // Hydrogens are counted each time an atom is expanded, including those on
                        // the start atom at distance 1.
                        hInc += 0.314 * Math.pow(dFact, distance - 1);
                    }
                }
            }
            // An empty queue slot (-1) ends the walk, as does reaching atomCount steps.
            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = sAtom[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;
            if (i == atomCount) {
                sChange = false;
            }
        }
        double sum1 = 0.0;
        double sum2 = 0.0;
        double[] res = {0.0, 0.0, 0.0};
        double apol = 0.0;
        AtomPolarizabilityTautomter atomPol = new AtomPolarizabilityTautomter(charge);
        for (i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            distance = sAtom[a];
            res = atomPol.getPolarizabilityParameter(a);
            sum1 += Math.pow(dFact, distance - 1) * res[0];
            sum2 += res[1];
        }
        sum2 += (double) hCount;
        sum1 = Math.pow(sum1 + hInc, 2.0);
        // An empty sphere without hydrogens leaves the result at 0.
        if (sum2 != 0.0) {
            apol = 4.0 * sum1 / sum2;
        }
        return apol;
    }

    /**
     *
     * @param ch2 - atom index
     * @param rind - in which ring
     * @return number of exception carbons (plus 2 in the critical state) if it equals the number
     * of non-delocable carbons, 0 otherwise
     */
    private int getMissedCH2InDelocRing(int ch2, int rind) {
        // Counts delocalizable ring atoms (c), exception carbons among them (ec) and
        // non-delocalizable four-connected carbons (nc). When ec equals nc, it returns ec plus 2
        // if exactly one ring atom is not delocalizable; otherwise 0. For example, one exception
        // carbon and one sp3 CH2 as the ring's only non-delocalizable atom give 1 + 2 = 3.
        int c = 0;
        int nc = 0;
        int ec = 0;
        int sum = 0;
        boolean criticState = false;

        for (int i = 0; i < charge.nonAring[rind].length; i++) {
            int ra = charge.nonAring[rind][i];
            int pc = charge.atomArray[ra].getAtno();

            if (charge.isDelocable(ra)) {
                c++;
                if (isExceptionCarbon(ra, rind)) {
                    ec++;
                }
                //catch non-delocable carbons
            } else if (charge.cHtab[ra].length == 4 && pc == 6) {
                nc++;
            }
        }

        //exactly one non-delocable ring atom
        if ((charge.nonAring[rind].length - c) == 1) {
            criticState = true;
        }

        // With no exception carbons and no sp3 carbons, ec and nc are both 0, so the result is 0,
        // or 2 in the critical state.
        if (ec == nc) {
            sum = ec;
            if (criticState) {
                sum += 2;
            }
            return sum;
        }

        return 0;
    }

    /**
     *
     * @param ai
     * @return true -one atom of exception groups, false=normal delocable atom
     */
    private boolean isExceptionCarbon(int ai, int rind) {
        if (isAliringExoKetoX(ai, rind)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the atom has a double bond to a non-ring, non-carbon neighbour that is
     * part of a carboxy group.
     *
     * @param ra delocable atom
     * @return true if such a neighbour exists
     */
    private boolean isAliringExoKetoX(int ra, int rind) {
        for (int i = 0; i < charge.cHtab[ra].length; i++) {
            int nb = charge.cHtab[ra][i];
            if (nb >= atomCount || charge.getRings().isInRing()[nb]) { //exocyclic neighbours only
                continue;
            }

            int pc = charge.atomArray[nb].getAtno();

            if (pc != 6 && getBondType(ra, nb) == MolBond.DOUBLE
                    && charge.getPolarGroups().carboxy[nb] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores the delocalization island around the given atom and keeps the highest score
     * for the tautomer.
     *
     * @param ai - atom index
     * @param maxDist - delocalization distance
     * @param ti - tautomer index
     */
    private void setDelocScore(Molecule mol, int ai, int maxDist, int ti) {
        // Scores a delocalization island once: each atom in it is marked used, so later seeds in
        // the same island are skipped. Ring atoms score 1.1 to 2.0 depending on cross and
        // three-ring patterns, and non-ring atoms score 1.0, or 0 when they are cross atoms. For
        // example, an island of four plain non-ring atoms scores 4.0.
        if (usedAtom[ai] == -1) {
            charge.getDelocalizationIsland(ai, maxDist); //sphere building
            double s = 0;
            int size = charge.getSphereSize();
            for (int i = 0; i < size; i++) {
                int a = charge.sAtoms[i];

                int delocNBCount = isCrossAtom(mol, a);
                if (charge.isInRing()[a]) { //ring based variation
                    if (delocNBCount == 3) {
                        s += 1.1;
                    } else if (isThreeRingCentered(a)) {
                        if (isDoubleThreeCentered(mol, a)) {
                            s += 2.0;
                        } else if (delocNBCount == 2) {
                            s += 1.2;
                        } else {
                            s += 1.5;
                        }
                    } else if (isRingAliBond(mol, a)) { //exocyclic double bond
                        s += 1.2;
                    } else {
                        s += 2.0;
                    }

                    /*-----------------------------------------*/
                } else if (delocNBCount == 3) {
                    s += 0.0;
                } //non-ring atoms 1.0 points
                else {
                    s += 1.0;
                }
                usedAtom[a] = 1;
            }

            // Only the largest island of the form is kept.
            if (delocScore[ti] < s) {
                delocScore[ti] = s;
            }
        }

    }

    /**
     *
     * @param a
     * @return 3 for a three-connected atom with three delocable neighbours, two single and one
     * double bond; otherwise the number of delocable neighbours, 0 if not three-connected
     */
    private int isCrossAtom(Molecule mol, int a) {
        // Looks only at three-connected atoms. It returns 3 when all three neighbours are
        // delocalizable and joined by two single bonds and one double bond; otherwise it returns
        // the number of delocalizable neighbours, which can itself be 3.
        int c = 0;
        //three-connected atoms only
        if (charge.cHtab[a].length != 3) {
            return 0;
        }

        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1) {
                c++;
            }
        }

        if (c == 3) {
            int c1 = 0;
            int c2 = 0;
            for (int i = 0; i < charge.cHtab[a].length; i++) {
                int nb = charge.cHtab[a][i];
                if (getBondType(a, nb) == MolBond.SINGLE) {
                    c1++;
                } else if (getBondType(a, nb) == MolBond.DOUBLE) {
                    c2++;
                }
            }
            if (c1 == 2 && c2 == 1) {
                return 3;
            }
        }

        return c;
    }

    /**
     *
     * @param a
     * @return true if the atom has three ring neighbours
     */
    private boolean isThreeRingCentered(int a) {
        // Counts ring neighbours, skipping hydrogen entries.
        int c = 0;

        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.isInRing()[nb]) {
                c++;
            }
        }

        if (c == 3) {
            return true;
        }

        return false;
    }

    /**
     *
     * @param a = ring atom
     * @return true if a delocable ring neighbour bound by a double bond is also three ring centered
     */
    private boolean isDoubleThreeCentered(Molecule mol, int a) {
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1 && charge.isInRing()[nb]
                    && getBondType(a, nb) == MolBond.DOUBLE && isThreeRingCentered(nb)) {
                return true;
            }
        }

        return false;
    }

    /**
     *
     * @param a
     * @return true if a delocable non-ring neighbour is bound by a double bond
     */
    private boolean isRingAliBond(Molecule mol, int a) {
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1 && !charge.isInRing()[nb]
                    && getBondType(a, nb) == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }

    //stores the non-aromatic double bonded neighbour in actExoAtom
    private boolean isExocyclicBond(int a) {
        // Stores in actExoAtom the first non-aromatic neighbour joined by a double bond, which may
        // still be a ring atom; actExoAtom is -1 when none is found.
        actExoAtom = -1;
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && !charge.isArA(nb) && getBondType(a, nb) == MolBond.DOUBLE) {
                actExoAtom = nb;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the functional-group score of the given atom to the given form
     * and sets the flags of the form.
     */
    private void setFGScore(Molecule mol, int atomA, int form) {
        // Adds the atom's functional-group increments to the form and raises minor or unstable
        // flags. There are three top branches: ketene carbons, atoms without a polar group (types
        // -1 and 2907, split into aromatic, semi-aromatic and aliphatic), and polar types. It
        // reads actCHG and actDorA from the caller and inputPNH from the reference.
        int carboxyType = this.charge.getPolarGroups().carboxy[atomA];
        // A ketene carbon loses 0.5, and a type-1 group with property 3200 loses another 0.5 and
        // marks the keto-ketene flag.
        if (isKeteneCarbon(mol, atomA)) {
            this.fgScore[form] += -0.5;
            int propC = this.charge.getPolarGroups().groupProperty[atomA];
            if (carboxyType == 1 && propC == 3200) {
                this.fgScore[form] += -0.5;
                this.minorKeteneKeto = true;
            }
        } else if (carboxyType == -1 || carboxyType == 2907) {
            // atom without polar group
            if (this.charge.isArA(atomA)) {
                // Neutral aromatic atom without a polar group.
                if (this.actCHG == 0) {
                    // An exocyclic double bond adds 0.5; when the partner is carbon that 0.5 is
                    // taken back, and a donor or acceptor also marks the form minor.
                    if (isExocyclicBond(atomA)) {
                        this.fgScore[form] += 0.5;
                        if (this.charge.getSymbol(this.actExoAtom).equals("C")) {
                            this.fgScore[form] += -0.5;
                            if (this.actDorA) {
                                this.minorExoC = true;
                            }
                        }
                    } else if (isSimpleAraNHRing(atomA, mol)) {
                        // isSimpleAraNHRing has just stored the ring in actAraRingIndex and may
                        // have set minorDipolForm.
                        if (isExoCCAraRing(this.actAraRingIndex)) {
                            this.fgScore[form] += -0.5;
                        } else {
                            if (isABN(atomA)) {
                                this.fgScore[form] += 1;
                            } else {
                                this.fgScore[form] += 0.5;
                                // In a six-membered ring the net change is 0.5 - 2.6 = -2.1, and a
                                // reference N6 there marks the ring as broken; a negatively
                                // charged N in a five-ring gains 0.3.
                                if (this.actAraRingIndex != -1) {
                                    if (this.charge.aAtoms[this.actAraRingIndex].length == 6) {
                                        this.fgScore[form] += -2.6;
                                        if (this.inputPNH[atomA][0] == 1) {
                                            this.araPyrBreaked = true;
                                        }
                                    } else if (this.charge.aAtoms[this.actAraRingIndex].length == 5) {
                                        if (this.charge.getTotalCharge(atomA) < 0) {
                                            this.fgScore[form] += 0.3;
                                        }
                                    }
                                }
                            }
                        }
                        // Added in every simple-ring case, from the neighbours across the fused
                        // ring atoms.
                        this.fgScore[form] += getAraNHbetaAraInc(atomA);

                    } else if (isAraNHImidlike(atomA)) {
                        this.fgScore[form] += -1;
                    } else if (isMinorLactImid(atomA, this.actExoAtom)) {
                        // actExoAtom is whatever the last exocyclic search left, which can be -1.
                        this.minorAraLactamidLike = true;
                        this.minorAraExoImide = true;
                        this.fgScore[form] += -1;
                    } else if (isCrossEndedAraNH(atomA)) {
                        // An NH next to a fused aromatic atom scores 0.5 in a keto ring and 1.5
                        // otherwise.
                        if (isGammaKetoRing(atomA)) {
                            this.fgScore[form] += 0.5;
                        } else {
                            this.fgScore[form] += 1.5;
                        }
                    } else {
                        // Remaining aromatic nitrogens are scored by getPyrroleInc; other elements
                        // gain 1.
                        if (this.charge.getSymbol(atomA).equals("N")) {
                            this.fgScore[form] += getPyrroleInc(atomA);
                        } else {
                            this.fgScore[form] += 1;
                        }
                    }

                } else if (this.actCHG != 0) {
                    // Charged aromatic atoms: a carbanion loses 1, a carbocation gains nothing,
                    // and a charged heteroatom gains 0.85.
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        if (this.actCHG < 0) {
                            this.fgScore[form] += -1;
                        } else if (this.actCHG > 0) {
                            this.fgScore[form] += 0;
                        }
                    } else {
                        this.fgScore[form] += 0.85;
                    }
                } else {
                    this.fgScore[form] += 0.85;
                }


            } else if (this.charge.sAra[atomA] == 1) {
                // Semi-aromatic atoms: 0.5 with an exocyclic double bond, 1 without one, and 0.5
                // or 0.85 when charged, for carbon or other elements.
                if (this.actCHG == 0) {
                    if (isExocyclicBond(atomA)) {
                        this.fgScore[form] += 0.5;
                    } else {
                        this.fgScore[form] += 1;
                    }
                } else if (this.actCHG != 0) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 0.5;
                    } else {
                        this.fgScore[form] += 0.85;
                    }
                } else {
                    this.fgScore[form] += 0.85;
                }
            } else {
                // aliphatic atom
                if (this.actCHG > 0) {
                    // An aliphatic cation that is nitrogen loses 0.5 when its double-bond partner
                    // has an exocyclic double bond; any other non-carbon cation gains 1 when
                    // double bonded and next to a metal.
                    if (this.charge.getSymbol(atomA).equals("N")) {
                        if (isEXoNbExist(atomA, mol)) {
                            this.fgScore[form] += -0.5;
                        }
                    } else if (!this.charge.getSymbol(atomA).equals("C")) {
                        if (isDBonded(atomA) && isMetalNbExist(atomA, mol)) {
                            this.fgScore[form] += 1;
                        }
                    }
                } else if (isDBonded(atomA)) {
                    // actAtom holds the double-bond partner from isDBonded. isKetoXHbondExist sets
                    // actAtom back to that partner, so the carbon checks below still receive it.
                    int hbondType = isKetoXHbondExist(atomA, this.actAtom, false);
                    if (hbondType == 1) {
                        this.fgScore[form] += 1;
                    } else if (hbondType == 2) {
                        this.fgScore[form] += -1;
                    }
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        if (isEXoAliDBExist(atomA, mol)) {
                            this.fgScore[form] += -0.5;
                        }
                        if (isPreSulfinImineLike(atomA, mol)) {
                            this.fgScore[form] += -2;
                        }
                        if (isExoEnol(atomA, this.actAtom)) {
                            this.fgScore[form] += -2.5;
                        }
                        if (isAmideJoin(atomA, this.actAtom, mol)) {
                            this.fgScore[form] += 0.25;
                        }
                    }

                } else if (this.charge.hconj[atomA] == 1) {
                    // Atoms flagged in hconj gain 0.5; a carbon carrying three or more type-1
                    // neighbours loses 0.5.
                    this.fgScore[form] += 0.5;
                } else if (isOverLoadedCarbon(atomA)) {
                    this.fgScore[form] += -0.5;
                } else if (isImidAzoleBreaker(atomA)) {
                    // An sp3 carbon between a reference N5 and a reference NH5 makes the form
                    // minor and unstable and costs 2.5.
                    this.minorImidAzoleBreaker = true;
                    this.unstableForm[form] = true;
                    this.fgScore[form] += -2.5;

                } else if (this.charge.isInRing()[atomA] && this.charge.getSymbol(atomA).equals("C")
                        && isJumperCarbonRing2(atomA) && !isRingKetoAmideNbExist(this.actJC)) {
                    // no score change
                }

            }

        } else {
            // Atoms that carry a polar group.
            int type = this.charge.getPolarGroups().carboxy[atomA];
            int group = this.charge.getPolarGroups().groupProperty[atomA];
            int hetType = this.charge.getPolarGroups().groupType[atomA];
            // Group property 8000 decides the form's photo flag; once set for a form it stays set.
            if (group == 8000) {
                this.photoType[form] = isPhotoInduced(atomA, type, hetType, form);
            }


            // A keto atom whose root is next to another keto root loses 1.5.
            if (isAlphaDiketo(atomA)) {
                this.fgScore[form] += -1.5;
            }

            // A pyrrole-like nitrogen gains 0.5 when of type 1500, and the aza increment
            // otherwise.
            if (isPyrroleLikeN(atomA, mol)) {
                if (type == 1500) {
                    this.fgScore[form] += 0.5;

                } else {
                    this.fgScore[form] += getAraAzaInc(atomA);
                }
            }

            // Nitrogens get the hydrazine increment, and an unstable ylide costs 3 and makes the
            // form minor and unstable.
            if (this.charge.getSymbol(atomA).equals("N")) {
                this.fgScore[form] += getHydrazinAzaInc(atomA);

                if (isUnstableYlide(atomA, type, hetType)) {
                    this.fgScore[form] += -3;
                    this.minorForm[form] = true;
                    this.unstableForm[form] = true;
                }
            }


            // Type-specific increments follow; only the first matching branch of this chain
            // applies.
            if (type == 1800) {
                this.fgScore[form] += 1;
            } else if (type == 2 || type == 1830) {
                this.fgScore[form] += 1;
                // Aromatic carbons of type 2 or 1830 gain another 1, for 2 in total.
                if (this.charge.isArA(atomA)) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 1;
                    }
                } else if (type == 2) {
                    // A type-2 oxygen double bonded to a positively charged nitrogen costs 4.5.
                    if (this.charge.getSymbol(atomA).equals("O")) {
                        if (isDBonded(atomA)) {
                            if (this.charge.getSymbol(this.actAtom).equals("N")) {
                                MolAtom nb = mol.getAtom(this.actAtom);
                                int nbCharge = nb.getCharge();
                                if (nbCharge == 1) {
                                    this.fgScore[form] += -4.5;
                                }
                            }
                        }
                    } else if (this.charge.getSymbol(atomA).equals("S")) {
                        if (isDBonded(atomA)) {
                            // A type-2 sulfur double bonded into a jumper-carbon five-ring marks
                            // the form minor. It costs 1 when the partner is adjacent to the sp3
                            // neighbour stored in actNb, and 2 otherwise.
                            if (isJumperCarbonRing2(this.actAtom)) {
                                this.minorForm[form] = true;
                                if (isNbAtoms(this.actAtom, this.actNb)) {
                                    this.fgScore[form] += -1;
                                } else {
                                    this.fgScore[form] += -2;
                                }
                            }
                        }
                    }
                }

            } else if (type == 100 || type == 1300) {
                this.fgScore[form] += 1;
            } else if (type == 600 || type == 700) {

                // Types 600 and 700 gain 1 unless their group is 3500.
                if (group == 3500) {
                    // no extra score
                } else {
                    this.fgScore[form] += 1;
                }
            } else if (type == 300) {
                // For type 300, the first matching group type or property decides between
                // penalties, some of which also set the minor or unstable flags, and a plain +1.
                if (hetType == 7000) {
                    this.fgScore[form] += -2;
                    this.minorForm[form] = true;
                    this.unstableForm[form] = true;
                } else if (hetType == 870) {
                    this.fgScore[form] += -0.5;
                    this.minorPreAmide = true;
                } else if (group == 735) {
                    this.fgScore[form] += -1.5;
                } else if (group == 9900) {
                    this.fgScore[form] += -1.5;
                    this.unstableForm[form] = true;
                } else if (hetType == 3670 || hetType == 3680) {
                    this.fgScore[form] += -1.5;
                    this.unstableForm[form] = true;

                } else if (group != 600 && group != 800) {
                    this.fgScore[form] += 1;
                }
            } else if ((hetType == 850)) {

                // Reached only when none of the earlier type checks matched.
                this.fgScore[form] += 1.5;

            } else if (type == 1000) {

                // Type 1000 gains 1, minus 1 for an oxygen with two or more neighbours none of
                // which is aromatic or double bonded.
                this.fgScore[form] += 1;
                if (isLonelyROR(atomA)) {
                    this.fgScore[form] += -1;
                }
            } else if (type == 400) {
                this.fgScore[form] += 1;
            } else if (type == 800) {
                this.fgScore[form] += 1;
            } else if (type == 1700 && group == 3200) {
                this.fgScore[form] += -1;
            } else if (type == 1700 && group == -1) {
                // Type 1700 without a group property gains 0.5. An exo imine on a cationic ring
                // atom only sets a minor flag; an aromatic exo imide takes the 0.5 back; the azole
                // variant costs another 1.
                this.fgScore[form] += 0.5;
                if (isExoQimid(atomA)) {
                    this.minorExoCyciMidelike = true;
                } else if (isExoAraImid(atomA)) {
                    this.minorAraExoImide = true;
                    this.fgScore[form] -= 0.5;
                } else if (isExoAraImid_2(atomA)) {
                    this.minorAraExoImideazole = true;
                    this.fgScore[form] -= 1;
                }
            } else if (type == 200 && group == 409) {
                this.fgScore[form] += 1;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if ((type == 500)
                    && ((group == 409) || (group == 410) || (group == 411))) {
                // Types 500 with groups 409 to 411 gain 1. Nitrogens add the amide/guanidine
                // increment and 0.4 next to a fused atom, other atoms gain 1.5 for a phenol OH two
                // bonds away, and an atom with two double-bonded neighbours gains 0.5.
                this.fgScore[form] += 1;
                if (charge.getSymbol(atomA).equals("N")) {
                    this.fgScore[form] += getAmideGuanidineInc(atomA);
                    if (charge.getSymbol(atomA).equals("N")) {
                        if (isCrossedNbExist(atomA)) {
                            this.fgScore[form] += 0.4;
                        }
                    }
                } else if (isBetaPhenolOH(atomA)) {
                    this.fgScore[form] += 1.5;
                }
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if (type == 200 && group == 410) {
                this.fgScore[form] += 1;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }

            } else if (type == 200 && group == 411) {
                this.fgScore[form] += 1.0;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if ((group == 700)) {
                this.fgScore[form] += 1;
            } else if (type == 1 && group == 3200) {
                this.fgScore[form] += -0.5;
                this.minorKeteneKeto = true;

            } else if (type == 1) {
                // An anionic keto atom gains 1 unless it is carbon or its group is 1100.
                if (this.actCHG < 0 && group != 1100) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 0;
                    } else {
                        this.fgScore[form] += 1;
                    }
                } else {
                    // A ring keto root scores 1.25, any other keto 1.
                    if (isRingKeto(atomA)) {
                        this.fgScore[form] += 1.25;

                    } else {
                        this.fgScore[form] += 1;
                    }
                    // One of three adjustments applies: +1.5 for a vinyl OH two bonds from the
                    // root, -0.25 for a root whose single-bond neighbours are all four-connected
                    // carbons, or -1 for a root in an all-carbon aromatic ring.
                    if (isBetaVinilOHExist(atomA)) {
                        this.fgScore[form] += 1.5;

                    } else if (isLonelyKeto(atomA)) {
                        this.fgScore[form] += -0.25;
                    } else if (isLonelyAraKeto(atomA)) {
                        this.fgScore[form] += -1;
                    }
                    if (group == 7800) {
                        this.fgScore[form] += 1.5;
                    }
                    // Group 7850 costs 0.5, one more 0.5 in a five-membered aromatic ring, and
                    // regains 0.5 in rings of seven or more; for example, a five-ring totals -1.0.
                    // Non-aromatic roots have ring size 0 and get neither adjustment.
                    if (group == 7850) {
                        this.fgScore[form] += -0.5;
                        int araSise = getAraRingSize(atomA);
                        if (araSise == 5) {
                            this.fgScore[form] += -0.5;
                        } else if (araSise >= 7) {
                            this.fgScore[form] += 0.5;
                        }
                    }
                    if (isAraBetaNbExist(atomA)) {
                        this.fgScore[form] += 0.5;
                    }
                    // isRingBetaDiketo leaves the middle atom in actBeta, and a hydrogen there
                    // adds 0.5.
                    if (this.isRingBetaDiketo(atomA)) {
                        if (this.isBetaHExist(this.actBeta)) {
                            this.fgScore[form] += 0.5;
                        }
                    }
                    // gamma vinil-OH outside the ring of the alpha atom
                    if (isGammaVinilOHExist(atomA)) {
                        if (!(isTheSameRing(this.actAlpha, this.actGamma))) {

                            if (isVinilOH(atomA)) {
                                this.oneTauHBinfo[form][this.actVinilOH] = 1;
                            }

                            if (isExoCyclicVinilOH(atomA, this.actAlpha, this.actBeta)) {
                                this.fgScore[form] = this.fgScore[form] + 0.5;
                            } else {
                                this.fgScore[form] = this.fgScore[form] + 1.5;
                            }

                        }

                    }
                }
            } else if ((group == 422)) {
                this.fgScore[form] += 1;
            } else if ((type == 1600)) {
                // Type 1600 gains 1. An exocyclic link to a ring costs 1, which a stable resonance
                // partner restores together with another 0.5; for example, 1 - 1 + 0.5 + 1 = 1.5.
                this.fgScore[form] += 1;
                int mod = 0;
                if (isExoAliBondExist(atomA)) {
                    mod = 1;
                    this.fgScore[form] -= 1;
                }
                if (isDBonded(atomA)) {
                    if (isStableResonanceExist(atomA, this.actAtom, mol)) {
                        this.fgScore[form] += 0.5;
                        this.fgScore[form] = this.fgScore[form] + mod;
                    } else if (this.charge.isArA(this.actAtom) && !this.charge.isArA(atomA)) {
                        this.fgScore[form] += -1;
                        this.minorPrePyridine = true;
                    }
                }
            } else if (type == 1500) {
                this.fgScore[form] += 1;
                if (isDBonded(atomA)) {
                    int nbAtomA;
                    // The partner is copied because the helpers below overwrite actAtom.
                    nbAtomA = this.actAtom;
                    if (this.charge.isArA(nbAtomA) && !this.charge.isArA(atomA)) {
                        if (isAraNhNbExist(nbAtomA)) {
                            this.fgScore[form] += -1;
                            this.minorPrePyridine = true;
                        }
                        if (this.minorPrePyridine) {
                            if (isKetoXNbExist2(atomA, nbAtomA)) {
                                this.fgScore[form] += -1;
                            }
                        }
                    }
                    // A non-ring atom double bonded into a ring loses 1.
                    if (this.charge.isInRing()[nbAtomA] && !this.charge.isArA(atomA) && !this.charge.isInRing()[atomA]) {
                        this.fgScore[form] += -1;

                    }
                    if (isStableResonanceExist(atomA, nbAtomA, mol)) {
                        this.fgScore[form] += 0.5;
                    }
                    if (this.charge.isInRing()[nbAtomA]) {
                        // A partner in a jumper-carbon five-ring costs 1. A partner that was NH5
                        // in the reference costs another 1, and a type-900 neighbour found by
                        // isStableResonanceExist costs one more and sets the pre-pyridine flag.
                        if (isJumperCarbonRing2(nbAtomA)) {
                            this.fgScore[form] += -1;
                            if (isAraNHAliN(nbAtomA, true)) {
                                this.fgScore[form] += -1;
                                if (this.actOH != -1) {
                                    this.fgScore[form] += -1;
                                    this.minorPrePyridine = true;
                                }

                            }
                        }
                    }
                } else {
                    // Without a double bond, an atom that was N6 or N5 in the reference costs 3
                    // and sets the pre-pyridine flag.
                    if ((this.inputPNH[atomA][0] != 0) || (this.inputPNH[atomA][1] != 0)) {
                        this.fgScore[form] += -3;
                        this.minorPrePyridine = true;
                    }
                }
                if ((group == 701)) {
                    this.fgScore[form] += 0.5;
                }
                if (hetType == 870) {
                    this.fgScore[form] += -3;
                    this.minorPreAmide = true;
                }
                if (hetType == 2350) {
                    this.fgScore[form] += -3;
                    this.minorPreAmide = true;
                }
            } else if (type == 1200) {
                // Type 1200 gains 0.45, or loses 2.55 net for group type 2200.
                this.fgScore[form] += 0.45;

                if (isUnstableNitrozoResonant(atomA, hetType)) {
                    this.fgScore[form] += -3;
                }
            } else if (type == 900) {

                // For type 900, a possible semi-aromatic ester costs 0.5 and skips the other
                // checks.
                if (isSemiAraEsterCanBeFormed(mol, atomA)) {
                    this.fgScore[form] += -0.5;

                } else if (group == 950) {
                    if (isBetaKetoExist(atomA)) {
                        this.fgScore[form] += 1.5;

                    } else if (isGammaKetoExist(atomA)) {
                        // A gamma keto root outside the alpha's ring gains 0.25 in a five-membered
                        // aromatic ring and 1.5 otherwise, and flags the OH for hydrogen bonding.
                        if (isGammaKetoAvailable(this.actAlpha)) {
                            if (this.getAraRingSize(this.actAlpha) == 5) {
                                this.fgScore[form] += 0.25;
                            } else {
                                this.fgScore[form] += 1.5;
                            }
                            this.oneTauHBinfo[form][atomA] = 1;
                        }
                    }

                    // actPyr is whatever the last isKetoGroupNb call left.
                    if (this.actPyr != -1) {
                        int nb = this.getAraNb(atomA, -1, mol);
                        if (isHBondAble(this.actPyr, nb)) {
                            this.oneTauHBinfo[form][atomA] = 1;
                        }
                    }

                    if (isPrePhCONH2(atomA)) {
                        this.fgScore[form] += -1;
                    }
                    // A tautomerizable phenol without an H-bond flag loses 1; actType 2 from that
                    // check costs another 8.
                    if (isTauAblePhenol(atomA, mol)) {
                        if (this.oneTauHBinfo[form][atomA] != 1) {
                            this.fgScore[form] += -1;
                        }
                        if (this.actType == 2) {
                            this.fgScore[form] += -8;
                        }
                    }

                } else if (hetType == 2500) {

                    // atomB is the first non-aromatic heavy neighbour; getAliNb also clears
                    // actAtom.
                    int atomB = this.getAliNb(atomA, -1, mol);
                    boolean nbPyrExist = atomB != -1 && this.isAraNbExist(atomB);

                    // This call also resets amidineHBond, so it must run before amidineHBond is
                    // read.
                    if (this.isGammaElectronSenderExist(atomA)) {
                        this.fgScore[form] += 0.25;
                    }


                    if (this.amidineHBond) {
                        if (nbPyrExist) {
                            this.fgScore[form] += 2;
                        }

                    }


                    if (group == 8000) {
                        this.fgScore[form] += 0.25;

                    }

                    // A pre-amide costs 3 and sets the pre-amide flag; a pre-phosphine costs 1.
                    if (isPreAmide(atomA, mol)) {
                        this.fgScore[form] += -3;
                        this.minorPreAmide = true;
                    } else if (isPrePhosphine(atomA, mol)) {
                        this.fgScore[form] += -1;
                    }

                    this.fgScore[form] += 0.5;

                    boolean exoVinilOH = false;
                    if (isExoCyclicVinilOH(atomA)) {
                        this.fgScore[form] += -0.5;
                        exoVinilOH = true;
                    }
                    // isBetaKetoExist also sets countInfo, and more than one vinyl OH around the
                    // alpha costs 2.
                    boolean betaKeto = isBetaKetoExist(atomA);
                    if (this.countInfo > 1) {
                        this.fgScore[form] += -2;

                    }
                    if (betaKeto) {
                        this.fgScore[form] += 1.5;
                    } else {
                        if (isGammaKetoExist(atomA)) {

                            // With a gamma keto root outside the alpha's ring, the OH is flagged
                            // for hydrogen bonding. An exocyclic vinyl OH gains 1.5 when the gamma
                            // atom is type 200 and 0.5 otherwise; a type-300 gamma gains 1; a
                            // missing gamma gains 1.5.
                            if (isGammaKetoAvailable(this.actAlpha)) {
                                this.oneTauHBinfo[form][atomA] = 1;
                                if (this.minorPreAmide && exoVinilOH) {
                                    this.minorPreAmideExo = true;
                                }

                                if (exoVinilOH) {
                                    if (this.charge.getPolarGroups().carboxy[this.actGamma] == 200) {
                                        this.fgScore[form] += 1.5;
                                    } else {
                                        this.fgScore[form] += 0.5;
                                    }

                                } else if (this.actGamma != -1) {
                                    if (this.charge.getPolarGroups().carboxy[this.actGamma] == 300) {
                                        this.fgScore[form] += 1;
                                    }

                                } else {
                                    this.fgScore[form] += 1.5;
                                }
                            }
                        } else if (this.esterHbond) {
                            // esterHbond was refreshed by the gamma-keto search just before; a
                            // six-membered ring around atomB gains 0.5 and a five-membered one
                            // loses 0.5.
                            if (this.getAliRingSize(atomB, false) == 6) {
                                this.fgScore[form] += 0.5;
                            } else if (this.getAliRingSize(atomB, false) == 5) {
                                this.fgScore[form] += -0.5;
                            }
                        }
                    }

                } else if (isInstableXHAlcohol(atomA, mol)) {
                    // An OH on pentavalent phosphorus, on hexavalent sulfur, or on P or S with
                    // single bonds to heteroatoms loses 2.
                    this.fgScore[form] += -2;
                }

            } else if (type == 950) {

                if (hetType == 2500) {

                    if (isGammaKetoExist(atomA)) {

                        if (isGammaKetoAvailable(this.actAlpha)) {

                            // A beta atom in a ring with an alpha outside it loses 0.5.
                            if (this.charge.isInRing()[this.actBeta] && !this.charge.isInRing()[this.actAlpha]) {
                                this.fgScore[form] += -0.5;
                            } else {
                                // In a six-membered aromatic ring a gamma atom outside that ring
                                // costs 2; elsewhere the form gains 1.5 and a vinyl OH is flagged
                                // for hydrogen bonding.
                                if (this.charge.isArA(atomA) && (getAraRingSize(atomA) == 6)) {
                                    int ringIndx = this.actSringIndx;
                                    if (this.actGamma != -1) {
                                        if (!isTheSameRing(atomA, this.actGamma)) {
                                            this.fgScore[form] += -2;
                                        }
                                    }
                                } else {
                                    this.fgScore[form] += 1.5;

                                    if (isVinilOH(atomA)) {
                                        this.oneTauHBinfo[form][atomA] = 1;
                                    }
                                }
                            }
                        } else if (!this.isDBVinil(atomA)) {
                            // Without an available gamma keto and without two double-bonded
                            // neighbours, the atom gains 1.5, plus 1 in a jumper-carbon five-ring.
                            this.fgScore[form] += 1.5;
                            if (this.isJumperCarbonRing2(atomA)) {
                                this.fgScore[form] += 1;
                            }
                            if (isBetaAraNhExist2(atomA, this.actAlpha, this.actBeta, mol)) {
                                this.fgScore[form] += -1.1;

                            }

                        }
                    } else {
                        // Each neighbour of type 2907 adds 0.75; for example, two give 1.5.
                        this.fgScore[form] += 0.75 * this.getEtenNbCount(atomA);
                    }

                }

            } else if (type == 880 && (group == 550)) {
                this.fgScore[form] += 0.5;
            } else if (type == 880 && (group == 572)) {

                this.fgScore[form] += 0.5;

                // Type 880 with group 572 gains 0.5, then loses 1 next to a carbon double bonded
                // into a ring, or gains 1 otherwise, when the group type is 2500.
                if (hetType == 2500) {
                    if (isExoDBNbExist(atomA)) {
                        this.fgScore[form] += -1;
                    } else {
                        this.fgScore[form] += 1;
                    }

                }
            } else if (type == 1840 && !this.charge.isInRing()[atomA]) {
                this.fgScore[form] += 0.5;
            } else if (type == 1100) {
                // An aromatic type-1100 atom in a ring with an exocyclic heteroatom double bond
                // gains 1.
                if (this.charge.isArA(atomA)) {
                    int ringIndx = this.charge.findSmallestAraRing(atomA);

                    if (isKetoAraRing(ringIndx)) {
                        this.fgScore[form] += 1;

                    }
                }

            } else if (type == 2150) {

                // Next to an aromatic keto, the reference NH6 state chooses between two aromatic
                // CONH2 flags, which setMinorFormFlag combines with araPyrBreaked.
                if (isAraKetoNbExist(atomA)) {

                    if (this.inputPNH[atomA][2] == 1) {
                        this.araCONH2Breaked = true;

                    } else {
                        this.maybeMinorAraCONH2 = true;
                    }

                } else if (this.getActXH(atomA) != -1) {
                    // A six-membered aromatic ring whose XH partner sits in a separate aromatic
                    // ring gains 2.5; actGamma comes from the getActXH search.
                    if ((this.getAraRingSize(atomA) == 6) && isHBondAble(atomA, this.actGamma)) {
                        this.fgScore[form] += 2.5;

                    }

                }
            } else if (type == 1400 && (group == 25)) {
                // isBetaAraNHExist leaves the aromatic NH in actAtom, and a property of 8000 there
                // costs 0.6.
                if (isBetaAraNHExist(atomA, mol)) {
                    int propnh = this.charge.getPolarGroups().groupProperty[this.actAtom];
                    if (propnh == 8000) {
                        this.fgScore[form] += -0.6;
                    }
                }
            }

        }
    }


    /**
     * Checks whether the aromatic neighbour of the alpha atom (other than the
     * given aromatic atom and beta atom) has group property 8000.
     */
    private boolean isBetaAraNhExist2(int arai, int alfa, int beta, Molecule m) {

        if (arai == -1 || (alfa == -1) || beta == -1) {
            return false;
        }

        if (!isArA(arai)) {
            return false;
        }
        if (!isArA(alfa)) {
            return false;
        }
        if (!isArA(beta)) {
            return false;
        }
        int nb = this.getAraNb(alfa, arai, beta, m);

        if (nb != -1) {
            int propnh = this.charge.getPolarGroups().groupProperty[nb];
            if (propnh == 8000) {
                return true;
            }
        }

        return false;


    }

    private boolean isArA(int atom) {
        if (this.charge.isArA(atom)) {
            return true;
        }
        return false;
    }


    /**
     * True only when the two atoms lie in different aromatic rings that share no atom; false when
     * either has no aromatic ring or an index is -1.
     */
    private boolean isHBondAble(int araN, int rootOH) {
        int y = charge.findSmallestAraRing(araN);
        if (y == -1) {
            return false;
        }
        if (araN != -1 && rootOH != -1) {
            if (!isTheSameAraRing(y, rootOH)) {
                int yy = charge.findSmallestAraRing(rootOH);
                if (yy == -1) {
                    return false;
                }
                if (!isNbAraRings(y, yy)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // isGammaKetoExist stores its result in actXH
    private int getActXH(int ai) {
        isGammaKetoExist(ai);
        return actXH;
    }

    /**
     * True when jump2 is set and the reference counted the atom as NH5.
     */
    private boolean isAraNHAliN(int ai, boolean jump2) {
        if (!jump2) {
            return false;
        }
        if (inputPNH[ai][3] != 1) {
            return false;
        }
        return true;
    }

    /**
     * Stores the found aromatic NH in actAtom.
     */
    private boolean isBetaAraNHExist(int ai, Molecule mol) {
        int z = getAraNb(ai, -1, mol);
        if (z != -1) {
            int zz = isAraNHNbExist(z, mol);
            if (zz != -1) {
                actAtom = zz;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first aromatic nitrogen neighbour that isNH accepts, or -1.
     */
    private int isAraNHNbExist(int ai, Molecule mol) {
        int pc;
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                pc = charge.atomArray[nb].getAtno();
                if (charge.isArA(nb) && pc == 7) {
                    if (isNH(nb)) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first aromatic heavy neighbour other than the two excluded atoms; it also sets
     * actAtom to -1, so callers needing actAtom read it first.
     */
    private int getAraNb(int ai, int exclude1, int exclude2, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.isArA(nb) && nb != exclude1 && nb != exclude2) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Same as the three-argument form with one excluded atom, and it also clears actAtom.
     */
    private int getAraNb(int ai, int exclude, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.isArA(nb) && nb != exclude) {
                    return nb;
                }
            }
        }
        return -1;
    }

    private boolean isInRing(int ai) {
        if (charge.isInRing()[ai]) {
            return true;
        }
        return false;
    }

    /**
     * True when a heavy neighbour carries polar type 900.
     */
    private boolean isROH(int ai, Molecule mol) {
        if (ai == -1) {
            return false;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.getPolarGroups().carboxy[nb] == 900) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first non-aromatic heavy neighbour other than f, and clears actAtom.
     */
    private int getAliNb(int ai, int f, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (!charge.isArA(nb) && nb != f) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Requires a jumper-carbon five-ring, a ring keto neighbour and a type-1700 carbon neighbour
     * in a ring of more than 15 atoms.
     */
    private boolean isLargeRingBreaker(int ai, int ti) {
        if (isJumperCarbonRing2(ai) && isRingKetoNbExist(ai) && isBetaRingNExist(ai)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the atoms of ai's polar group for an aromatic nitrogen that isNH accepts.
     */
    private boolean isAraNhNbExist(int ai) {
        int pc;
        int gi = charge.getPolarGroups().groupIndex[ai];
        int myGroup[] = charge.pg.getThisGroup(gi);
        for (int i = 0; i < myGroup.length; i++) {
            int ga = myGroup[i];
            pc = charge.atomArray[ga].getAtno();
            if (pc == 7 && charge.isArA(ga)) {
                if (isNH(ga)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getEtenNbCount(int ai) {
        int z;
        int L = charge.cHtab[ai].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                z = charge.getPolarGroups().carboxy[nb];
                if (z == 2907) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Counts carbon neighbours with four cHtab entries, hydrogens included. It is true only for
     * exactly one such neighbour, and actNb holds the last one found or -1.
     */
    private boolean isSingleBondedNbExist(int ai) {
        int pc;
        actNb = -1;
        int L = charge.cHtab[ai].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                pc = charge.atomArray[nb].getAtno();
                if (pc == 6 && charge.cHtab[nb].length == 4) {
                    actNb = nb;
                    c++;
                }
            }
        }
        if (c == 1) {
            return true;
        }
        return false;
    }

    private boolean isAraKetoNbExist(int ai) {
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (charge.isArA(nb)) {
                    int type = charge.getPolarGroups().carboxy[nb];
                    if (type == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the tautomer path with the first entry as acceptor and the last as donor; the
     * reference form is never counted. It is true when one end is type 2150, an end is type 900
     * with property 950, and their aromatic rings differ, using the next path atom for a
     * non-aromatic end.
     */
    private boolean isAraIsoster(int ti) {
        if (ti == tCount - 1) {
            return false;
        }
        int don = actTau.tPath[ti][actTau.tPath[ti].length - 1];
        int acc = actTau.tPath[ti][0];

        int donNb = actTau.tPath[ti][actTau.tPath[ti].length - 2];
        int accNb = actTau.tPath[ti][1];

        int typec = charge.getPolarGroups().carboxy[acc];
        int propc = charge.getPolarGroups().groupProperty[acc];
        int gTypec = charge.getPolarGroups().groupType[acc];

        int typed = charge.getPolarGroups().carboxy[don];
        int propd = charge.getPolarGroups().groupProperty[don];
        int gTyped = charge.getPolarGroups().groupType[don];

        if (typec == 2150 || typed == 2150) {
            if (typec == 900 && propc == 950 || typed == 900 && propd == 950) {
                if (charge.isArA(acc)) {
                    setAraRSize(acc);
                } else {
                    setAraRSize(accNb);
                }
                // setAraRSize leaves actAraRindx unchanged for a non-aromatic atom, so this index
                // may come from an earlier call.
                int racc = actAraRindx;
                if (charge.isArA(don)) {
                    setAraRSize(don);
                } else {
                    setAraRSize(donNb);
                }
                int rdon = actAraRindx;

                if (racc != rdon) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for an sp3 carbon adjacent to both a reference N5 and a reference NH5.
     */
    private boolean isImidAzoleBreaker(int ai) {
        boolean c1 = false;
        boolean c2 = false;
        int L = charge.cHtab[ai].length;
        if (L != 4) {
            return false;
        }
        int pc = charge.atomArray[ai].getAtno();
        if (pc != 6) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (inputPNH[nb][1] == 1) {
                    c1 = true;
                } else if (inputPNH[nb][3] == 1) {
                    c2 = true;
                }
            }
        }
        if (c1 && c2) {
            return true;
        }
        return false;
    }

    /**
     * Both atoms must be in rings, the partner must be carbon, and ai needs a ring nitrogen of
     * type 200.
     */
    private boolean isAmideJoin(int ai, int aii, Molecule mol) {
        if (charge.isInRing()[ai] && charge.isInRing()[aii]) {
            int pc = charge.atomArray[aii].getAtno();
            if (pc != 6) {
                return false;
            }
            int L = charge.cHtab[ai].length;
            for (int i = 0; i < L; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    pc = charge.atomArray[nb].getAtno();
                    if (pc == 7) {
                        int type = charge.getPolarGroups().carboxy[nb];
                        if (type == 200) {
                            if (charge.isInRing()[nb]) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The prop argument receives the polar type from setFGScore. Aromatic atoms never qualify, and
     * a form already flagged stays flagged.
     */
    private boolean isPhotoInduced(int ai, int prop, int gType, int ti) {
        if (charge.isArA(ai)) {
            return false;
        }
        if (photoType[ti]) {
            return true;
        }
        if (prop == 950 && gType == 2500) {
            if (charge.isInRing()[ai]) {
                int rind = charge.getSmallestRingIndex(ai);
                if (charge.nonAring[rind].length == 5) {
                    if (isDelocRing(ai, rind)) {
                        if (isIsosterKetoExist(ai, rind)) {
                            return true;
                        }
                    }
                }
            } else {
                if (isIsosterKetoExist(ai, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every atom of the ring is delocalizable; ai plays no part.
     */
    private boolean isDelocRing(int ai, int rind) {
        for (int i = 0; i < charge.nonAring[rind].length; i++) {
            int ra = charge.nonAring[rind][i];
            if (charge.delocAble[ra] != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks at carbon neighbours with an exocyclic double bond into another ring, excluding rind,
     * and checks that ring for a qualifying keto neighbour.
     */
    private boolean isIsosterKetoExist(int ai, int rind) {
        int pc, ri;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                pc = charge.atomArray[nb].getAtno();
                if (pc == 6) {
                    if (isExocyclicBond(nb)) {
                        if (charge.isInRing()[actExoAtom]) {
                            ri = charge.getSmallestRingIndex(actExoAtom);
                            if (ri != rind) {
                                if (isIsoteroKetoNbExist(actExoAtom, ri)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a neighbour in the same smallest ring, inside a fully delocalizable ring, with type 1,
     * group type 21 and property 8000.
     */
    private boolean isIsoteroKetoNbExist(int actExoAtom, int ri) {
        int type, prop, gType, rii;
        int ai = actExoAtom;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount && charge.isInRing()[nb]) {
                rii = charge.getSmallestRingIndex(nb);
                if (rii == ri) {
                    if (isDelocRing(nb, rii)) {
                        type = charge.getPolarGroups().carboxy[nb];
                        gType = charge.getPolarGroups().groupType[nb];
                        prop = charge.getPolarGroups().groupProperty[nb];
                        if (prop == 8000 && type == 1 && gType == 21) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when ai is an aromatic nitrogen and the exocyclic partner is nitrogen.
     */
    private boolean isMinorLactImid(int ai, int actExo) {
        if (actExo == -1) {
            return false;
        }
        if (charge.getSymbol(actExo).equals("N")) {
            if (charge.getSymbol(ai).equals("N")) {
                if (charge.isArA(ai)) {
                    if (charge.getSymbol(ai).equals("N")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts neighbours that have a double bond, including one bonded back to ai. For example, a
     * carbon single bonded to two C=C carbons gives 2, so it returns true.
     */
    private boolean isDBVinil(int ai) {
        int c = 0;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (isDBonded(nb)) {
                    c++;
                }
            }
        }
        if (c > 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads actCHG, so it only holds for a cationic ring atom double bonded to carbon.
     */
    private boolean isExoQimid(int ai) {
        if (actCHG == 1) {
            if (isDBonded(ai)) {
                if (charge.isInRing()[ai]) {
                    if (charge.getSymbol(actAtom).equals("C")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isExoAraImid(int ai) {
        if (isDBonded(ai)) {
            if (charge.isArA(actAtom)) {
                if (charge.getSymbol(actAtom).equals("C")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isExoAraImid_2(int ai) {
        if (!charge.isArA(ai)) {
            return false;
        }
        if (isDBonded(ai)) {
            if (charge.getSymbol(actAtom).equals("N")) {
                if (!charge.isArA(actAtom) && !charge.isInRing()[actAtom]) {
                    if (isArANbExist(ai, 7)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds a single-bonded polar neighbour, other than d_nb, that itself has a double bond and is
     * not type 2907. actOH records a type-900 neighbour of such an atom, even when the loop goes
     * on.
     */
    private boolean isStableResonanceExist(int ai, int d_nb, Molecule m) {
        int type;
        actOH = -1;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (nb != d_nb && getBondType(ai, nb) == MolBond.SINGLE) {
                    type = charge.getPolarGroups().carboxy[nb];
                    if (type == -1) {
                        continue;
                    }
                    if (isDBonded(nb)) {
                        if (isROH(nb, m)) {
                            actOH = nb;
                        }
                        if (type != 2907) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The last aromatic carbon neighbour without a polar group decides the increment.
     */
    private double getAmideGuanidineInc(int nh) {
        double inc = 0.0;
        for (int i = 0; i < charge.cHtab[nh].length; i++) {
            int nb = charge.cHtab[nh][i];
            if (nb < atomCount) {
                int type = charge.getPolarGroups().carboxy[nb];
                if (charge.isArA(nb) && type == -1) {
                    if (charge.getSymbol(nb).equals("C")) {
                        inc = calcAmideGuanidineInc(nb);
                    }
                }
            }
        }
        return inc;
    }

    /**
     * Flags neighbours of types 500, 2150 and 880: all three or 2150 with 880 give 0.5, 500 with
     * 880 gives -0.5, and 500 with 2150 gives 0.5.
     */
    private double calcAmideGuanidineInc(int ai) {
        int flagA = 0;
        int flagB = 0;
        int flagC = 0;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                int type = charge.getPolarGroups().carboxy[nb];
                if (type == 500) {
                    flagA = 1;
                } else {
                    if (type == 2150) {
                        flagB = 1;
                    } else {
                        if (type == 880) {
                            flagC = 1;
                        }
                    }
                }
            }
        }
        if ((flagA + flagB + flagC) == 3) {
            return 0.5;
        }
        if (flagB + flagC == 2) {
            return 0.5;
        }
        if (flagA + flagC == 2) {
            return -0.5;
        }
        if (flagA + flagB == 2) {
            return 0.5;
        }
        return 0.0;
    }

    private boolean isSimplePyridine(int ai) {
        int type;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                type = charge.getPolarGroups().carboxy[nb];
                if (type == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when a non-ring atom is double bonded to a ring atom.
     */
    private boolean isExoAliBondExist(int ai) {
        if (isDBonded(ai)) {
            if (charge.isInRing()[ai]) {
                return false;
            }
            if (charge.isInRing()[actAtom]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an aromatic nitrogen two bonds away is two-connected, or three-connected with a
     * hydrogen entry.
     */
    private boolean isPrePhCONH2(int ai) {
        int z;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    int nnb = charge.cHtab[nb][j];
                    if (nnb < atomCount) {
                        if (nnb != ai && charge.isArA(nnb)) {
                            if (charge.getSymbol(nnb).equals("N")) {
                                z = charge.cHtab[nnb].length;
                                if (z == 2) {
                                    return true;
                                }
                                if (z == 3) {
                                    if (isHExist(nnb)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A four-connected carbon with at least three type-1 neighbours.
     */
    private boolean isOverLoadedCarbon(int ai) {
        int type;
        if (!charge.getSymbol(ai).equals("C")) {
            return false;
        }
        int L = charge.cHtab[ai].length;
        int j = 0;
        if (L == 4) {
            for (int i = 0; i < L; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    type = charge.getPolarGroups().carboxy[nb];
                    if (type == 1) {
                        j++;
                    }
                }
            }
        }
        if (j >= 3) {
            return true;
        }
        return false;
    }

    /**
     * True when a sulfur or phosphorus neighbour has a single bond to a heteroatom that carries
     * hydrogen.
     */
    private boolean isPreSulfinImineLike(int ca, Molecule mol) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ca].length; i++) {
            int nb = charge.cHtab[ca][i];
            if (nb < ac) {
                int pc = charge.atomArray[nb].getAtno();
                if ((pc == 16) || (pc == 15)) {
                    if (isSingleBondedXExist(nb, true, mol)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isYlideLike(int ai, int nb) {
        int type = charge.getPolarGroups().carboxy[ai];
        int prop = charge.getPolarGroups().groupProperty[ai];
        if (type != 1880 && (type != 1200 || prop != 1950)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For type 1880, needs a negatively charged neighbour that is not oxygen and a neutral oxygen
     * neighbour.
     */
    private boolean isUnstableYlide(int ai, int type, int gType) {
        boolean cond1 = false;
        boolean cond2 = false;
        if (type == 1880) {
            for (int i = 0; i < charge.cHtab[ai].length; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    if (charge.atomArray[nb].getCharge() < 0) {
                        if (charge.atomArray[nb].getAtno() != 8) {
                            cond1 = true;
                        }
                    } else if (charge.atomArray[nb].getCharge() == 0) {
                        if (charge.atomArray[nb].getAtno() == 8) {
                            cond2 = true;
                        }
                    }
                }
            }
            if (cond1 && cond2) {
                return true;
            }
        }
        return false;
    }

    private boolean isUnstableProtonatedNitro(int gType) {
        if (gType == 7000) {
            return true;
        }
        return false;
    }

    private boolean isUnstableNitrozoResonant(int ai, int gType) {
        if (gType == 2200) {
            return true;
        }
        return false;
    }

    /**
     * Three-connected neutral or two-connected anionic nitrogens get the aza increment, minus 0.6
     * in a six-membered aromatic ring; for example, 1.5 - 0.6 = 0.9. Other nitrogens get 1.0.
     */
    private double getPyrroleInc(int ai) {
        int L = charge.cHtab[ai].length;
        int chg = charge.atomArray[ai].getCharge();
        double r = 0.0;
        if (L == 3 && chg == 0 || L == 2 && chg == -1) {
            setAraRSize(ai);
            r = getAraAzaInc(ai);
            if (actAraSize == 6) {
                r -= 0.6;
            }
            return r;
        }
        return 1.0;
    }

    /**
     * actAraSize is reset to 0, and both fields are set only for an aromatic atom with a ring.
     */
    private void setAraRSize(int ai) {
        actAraSize = 0;
        if (charge.isArA(ai)) {
            int ri = charge.findSmallestAraRing(ai);
            if (ri != -1) {
                int L = charge.aAtoms[ri].length;
                actAraSize = L;
                actAraRindx = ri;
            }
        }
    }

    /**
     * Maps isAraAza's result 1 to 1.5, 2 to -0.5 and none to 1.0.
     */
    private double getAraAzaInc(int ai) {
        int t = isAraAza(ai);
        if (t == 1) {
            return 1.5;
        } else if (t == 2) {
            return -0.5;
        }
        return 1.0;
    }

    private boolean isBetaHExist(int beta) {
        if (charge.atomArray[beta].getImplicitHcount() != 0) {
            return true;
        }
        return false;
    }

    /**
     * For a terminal keto atom double bonded to a ring root, true when another ring keto root two
     * bonds away lies in the same ring.
     */
    private boolean isRingBetaDiketo(int ketoOx) {
        int ketoroot1, ketoroot2;
        int L = charge.cHtab[ketoOx].length;
        if (L != 1) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            ketoroot1 = charge.cHtab[ketoOx][i];
            if (ketoroot1 < atomCount && ketoroot1 != ketoOx) {
                if (getBondType(ketoOx, ketoroot1) == MolBond.DOUBLE) {
                    if (isBetaRingKetoExist(ketoroot1)) {
                        ketoroot2 = actAtom;
                        if (isTheSameRing(ketoroot1, ketoroot2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the second root in actAtom and actGamma, the first in actAlpha and the middle atom in
     * actBeta.
     */
    private boolean isBetaRingKetoExist(int ketoroot1) {
        int ketoroot2;
        if (!charge.isInRing()[ketoroot1]) {
            return false;
        }
        int L = charge.cHtab[ketoroot1].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ketoroot1][i];
            if (nb < atomCount) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    ketoroot2 = charge.cHtab[nb][j];
                    if (ketoroot2 < atomCount && ketoroot2 != ketoroot1) {
                        if (charge.isInRing()[ketoroot2]) {
                            if (isKetoRoot(ketoroot2)) {
                                actAtom = ketoroot2;
                                actAlpha = ketoroot1;
                                actBeta = nb;
                                actGamma = ketoroot2;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * True when the atom has any heavy neighbour.
     */
    private boolean isRingConnected(int ai) {
        int root;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            root = charge.cHtab[ai][i];
            if (root < atomCount) {
                if (root != ai) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the two aromatic rings share at least one atom.
     */
    private boolean isNbAraRings(int indx1, int indx2) {
        int x, xx;
        for (int i = 0; i < charge.aAtoms[indx1].length; i++) {
            x = charge.aAtoms[indx1][i];
            for (int j = 0; j < charge.aAtoms[indx2].length; j++) {
                xx = charge.aAtoms[indx2][j];
                if (x == xx) {
                    return true;
                }
            }
        }
        return false;

    }

    private boolean isTheSameAraRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        for (int i = 0; i < charge.aAtoms[ri].length; i++) {
            if (charge.aAtoms[ri][i] == ai) {
                return true;
            }
        }
        return false;
    }

    /**
     * Atoms of mixed aromaticity are never in the same ring. Otherwise membership is tested in
     * each atom's smallest aromatic or non-aromatic ring, in either direction.
     */
    private boolean isTheSameRing(int aIndex1, int aIndex2) {
        if (aIndex1 == -1 || aIndex2 == -1) {
            return false;
        }

        if (charge.isArA(aIndex1) && !charge.isArA(aIndex2)) {
            return false;
        }

        if (charge.isArA(aIndex2) && !charge.isArA(aIndex1)) {
            return false;
        }

        if (charge.isArA(aIndex1) && charge.isArA(aIndex2)) {
            int ri1 = charge.getSmallestAraRingIndex(aIndex1);
            int ri2 = charge.getSmallestAraRingIndex(aIndex2);
            if (ri1 != -1 && ri2 != -1) {
                if (ri1 == ri2) {
                    return true;
                } else {
                    if (isAgreeFromAtomToAtom(charge.aAtoms[ri1], aIndex2)) {
                        return true;
                    } else {
                        if (isAgreeFromAtomToAtom(charge.aAtoms[ri2], aIndex1)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            return false;
        } else {
            int ri1 = charge.getSmallestRingIndex(aIndex1);
            int ri2 = charge.getSmallestRingIndex(aIndex2);
            if (ri1 != -1 && ri2 != -1) {
                if (ri1 == ri2) {
                    return true;
                } else {
                    if (isAgreeFromAtomToAtom(charge.nonAring[ri1], aIndex2)) {
                        return true;
                    } else {
                        if (isAgreeFromAtomToAtom(charge.nonAring[ri2], aIndex1)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            return false;
        }

    }

    private boolean isAgreeFromAtomToAtom(int rind[], int ai) {
        int L = rind.length;
        for (int i = 0; i < L; i++) {
            if (rind[i] == ai) {
                return true;
            }
        }
        return false;
    }

    private boolean isRingKeto(int ketoroot) {
        if (charge.isInRing()[ketoroot]) {
            if (isKetoRoot(ketoroot)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Looks for a terminal non-carbon neighbour bound by a double bond and stores it in
     * actExoAtom; isDBonded also overwrites actAtom on the way.
     */
    private boolean isKetoRoot(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int X = charge.cHtab[ketoroot][i];
            if (X<atomCount && isDBonded(X) && charge.cHtab[X].length==1
                && charge.atomArray[X].getAtno()!=6){
                actExoAtom=X;
                return true;
            }
        }
        return false;
    }

    /**
     * For a terminal keto atom, accepts three patterns: a double-bonded beta next to a vinyl OH,
     * an aromatic beta next to a phenol OH, or a beta vinyl OH on a non-ring root. On success
     * actAlpha, actBeta and actGamma are set.
     */
    private boolean isGammaVinilOHExist(int ketoOx){
        int L = charge.cHtab[ketoOx].length;
        if (L!=1){
            return false;
        }
        for (int i=0;i<L;i++){
            int ketoroot = charge.cHtab[ketoOx][i];
            if (ketoroot<atomCount && ketoroot!=ketoOx
                      && getBondType(ketoOx,ketoroot)==MolBond.DOUBLE){
                int LL = charge.cHtab[ketoroot].length;
                for (int j=0;j<LL;j++){
                    int nb = charge.cHtab[ketoroot][j];
                    if (nb<atomCount && nb!=ketoOx){
                        if (isDBonded(nb)){
                            int vinilRoot = actAtom;
                            if (isVinilNbExist(vinilRoot)){
                                actAlpha=ketoroot;
                                actBeta=nb;
                                actGamma=vinilRoot;
                                return true;
                            }
                        } else if (charge.isArA(nb)){
                            int LLL = charge.cHtab[nb].length;
                            for (int k=0;k<LLL;k++){
                                int nnb = charge.cHtab[nb][k];
                                if (nnb<atomCount && nnb!=ketoroot){
                                    int phenolRoot = nnb;
                                    if (isPhenolNbExist(phenolRoot)){
                                        actAlpha=ketoroot;
                                        actBeta=nb;
                                        actGamma=phenolRoot;
                                        return true;
                                    }
                                }
                            }
                        } else if (isBetaVinilOH(nb) && !charge.isInRing()[ketoroot]){
                            actAlpha=ketoroot;
                            actBeta=nb;
                            int vinilRoot = actAtom;
                            actGamma=vinilRoot;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isVinilNbExist(int ai) {
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ai][i];
            if (nb<atomCount && isVinilOH(nb)){
                return true;
            }
        }
        return false;
    }

    private boolean isPhenolNbExist(int phenolroot) {
        int L = charge.cHtab[phenolroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[phenolroot][i];
            if (nb<atomCount && isPhenolOH(nb,phenolroot)){
                return true;
            }
        }
        return false;
    }

    private boolean isBetaVinilOHExist(int ketoOx){
        int L = charge.cHtab[ketoOx].length;
        if (L!=1){
            return false;
        }
        for (int i=0;i<L;i++){
            int ketoroot = charge.cHtab[ketoOx][i];
            if (ketoroot<atomCount && ketoroot!=ketoOx
                      && getBondType(ketoOx,ketoroot)==MolBond.DOUBLE && isBetaVinilOH(ketoroot)){
                return true;
            }
        }
        return false;
    }

    private boolean isBetaPhenolOH(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ketoroot][i];
            if (nb<atomCount){
                for (int j=0;j<charge.cHtab[nb].length;j++){
                    int nnb = charge.cHtab[nb][j];
                    if (nnb<atomCount && nnb!=ketoroot ){
                        if (isPhenolOH(nnb,nb)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the middle atom in actAtom when a vinyl OH lies two bonds away.
     */
    private boolean isBetaVinilOH(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ketoroot][i];
            if (nb<atomCount){
                for (int j=0;j<charge.cHtab[nb].length;j++){
                    int nnb = charge.cHtab[nb][j];
                    if (nnb<atomCount && nnb!=ketoroot){
                        if (isVinilOH(nnb)){
                            actAtom=nb;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the atom in actVinilOH when it has type 900 with group type 2500.
     */
    private boolean isVinilOH(int ai){
        int type = charge.getPolarGroups().carboxy[ai];
        int gType = charge.getPolarGroups().groupType[ai];
        if (type==900 && gType==2500){
            actVinilOH=ai;
            return true;
        }
        return false;
    }

    /**
     * True when a neighbour of the OH is a non-ring atom double bonded to a ring or aromatic atom.
     */
    private boolean isExoCyclicVinilOH(int vinOH){
        int L = charge.cHtab[vinOH].length;
        for (int i=0;i<L;i++){
            int alpha = charge.cHtab[vinOH][i];
            if (alpha<atomCount){
                for (int j=0;j<charge.cHtab[alpha].length;j++){
                    int beta = charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=vinOH
                            && getBondType(beta,alpha)==MolBond.DOUBLE && (charge.isArA(beta)
                            || charge.isInRing()[beta]) && (!charge.isArA(alpha))
                            && (!charge.isInRing()[alpha])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the known alpha and beta when both are set; otherwise it falls back to searching around
     * the OH.
     */
    private boolean isExoCyclicVinilOH(int vinOH, int alpha, int beta){
        if (alpha!=-1 && beta!=-1){
            if (getBondType(beta,alpha)==MolBond.DOUBLE && (charge.isArA(beta)
                    || charge.isInRing()[beta]) && (!charge.isArA(alpha))
                    && (!charge.isInRing()[alpha])){
                return true;
            } else {
                return false;
            }
        }
        return isExoCyclicVinilOH(vinOH);
    }

    private boolean isPhenolOH(int ai, int root){
        int type = charge.getPolarGroups().carboxy[ai];
        boolean ara = charge.isArA(root);
        if (type==900 && ara){
            actVinilOH=ai;
            return true;
        }
        return false;
    }

    /**
     * actType becomes 1 when the phenol ring has a type-2150 atom next to or opposite the root,
     * and 2 when isAntrachinonType holds; -1 otherwise.
     */
    private boolean isTauAblePhenol(int oh,Molecule m0){
        actType=-1;
        if (isPhenol(oh)){
            int alpha=actAtom;
            if (isAraPyrNExist(actAtom)){
                actType=1;
                return true;
            }
            if (isAntrachinonType(alpha,m0)){
                actType=2;
                return true;
            }
        }
        return false;
    }

    /**
     * Needs type 900 and an aromatic carbon neighbour, which is stored in actAtom.
     */
    private boolean isPhenol(int oh){
        int alpha;
        int type = charge.getPolarGroups().carboxy[oh];
        int L= charge.cHtab[oh].length;
        if (type!=900){
            return false;
        }
        for (int i=0;i<L;i++){
            alpha=charge.cHtab[oh][i];
            if (alpha<atomCount && charge.isArA(alpha)){
                int pc=charge.atomArray[alpha].getAtno();
                if (pc==6){
                    actAtom=alpha;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs a carbon in an aromatic ring of six or more with two aromatic bonds, whose two
     * aromatic neighbours each have three.
     */
    private boolean isAntrachinonType(int alpha,Molecule m0){
        int a1 = getAraNb(alpha,-1,m0);
        int a2 = getAraNb(alpha,a1,m0);
        int si = getAraRingSize(alpha);

        if (!charge.getSymbol(alpha).equals("C")){
            return false;
        }
        if (si<6){
            return false;
        }

        if (getAraBondCount(alpha,-1,-1,m0)!=2){
            return false;
        }

        if (getAraBondCount(a1,-1,-1,m0)!=3){
            return false;
        }

        if (getAraBondCount(a2,-1,-1,m0)!=3){
            return false;
        }

        return true;
    }

    private int getAraBondCount(int any, int X, int Y, Molecule m0){
        int ac = m0.getAtomCount();
        int c=0;
        int L=charge.cHtab[any].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[any][i];
            if (nb<ac && charge.isArA(nb) && (nb!=X) && (nb!=Y)
                        && getBondType(any, nb)==MolBond.AROMATIC){
                c++;
            }
        }
        return c;
    }

    /**
     * Splits the ring into the root's neighbours, the next atoms, and the remaining atoms; in a
     * six-ring that is two, two and one. True when a neighbour or remaining atom has type 2150.
     */
    private boolean isAraPyrNExist(int root){
        int y = charge.findSmallestAraRing(root);
        if (y==-1){
            return false;
        }

        actAraRingIndex=y;
        int i=0;
        int j=0;
        int k=0;
        int a[]=new int[2];
        int b[]=new int[2];
        int g[]=new int[2];

        boolean alphaN=false;
        boolean gammaN=false;

        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (isNbAtoms(root, ra)){
                a[j]=ra;
                j++;
            }
        }

        i=0;
        j=0;
        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (ra!=root && !isNbAtoms(ra,a)){
                b[j]=ra;
                j++;
            }
        }

        i=0;
        j=0;
        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (ra!=root && !isNbAtoms(ra,a) && !isNbAtoms(ra,b)){
                g[j]=ra;
                j++;
            }
        }

        for (i=0;i<a.length;i++){
            if (charge.getPolarGroups().carboxy[a[i]]==2150){
                alphaN=true;
            }
        }

        for (i=0;i<j;i++){
            if (charge.getPolarGroups().carboxy[g[i]]==2150){
                gammaN=true;
            }
        }

        if (!alphaN && ! gammaN){
            return false;
        }

        return true;
    }

    private boolean isNbAtoms(int a1, int a2){
        if (a1==-1 || a2==-1){
            return false;
        }

        for (int i=0;i<charge.cHtab[a1].length;i++){
            int nb=charge.cHtab[a1][i];
            if (nb==a2){
                return true;
            }
        }

        return false;
    }

    /**
     * Stores in actNb the first matching neighbour.
     */
    private boolean isNbAtoms(int a1, int[] a){
        for (int j=0;j<a.length;j++){
            for (int i=0;i<charge.cHtab[a1].length;i++){
                int nb=charge.cHtab[a1][i];
                if (nb==a[j]){
                    actNb=nb;
                    return true;
                }
            }
        }
        return false;
    }

    private int getVinilOHCount(int alpha){
        int L = charge.cHtab[alpha].length;
        int c=0;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[alpha][i];
            if (nb<atomCount && isVinilOH(nb)){
                c++;
            }
        }
        return c;
    }

    /**
     * countInfo holds the vinyl-OH count around the last alpha examined.
     */
    private boolean isBetaKetoExist(int vinilOH){
        int L = charge.cHtab[vinilOH].length;
        countInfo = 0;
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[vinilOH][i];
            if (alpha<atomCount){
                countInfo=getVinilOHCount(alpha);
                if (isKetoGroupNb(alpha)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets actAlpha and amidineHBond; isESenderNb can set amidineHBond even when this returns
     * false.
     */
    private boolean isGammaElectronSenderExist(int vinilOH){
        int L = charge.cHtab[vinilOH].length;
        actAlpha=-1;
        amidineHBond=false;
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[vinilOH][i];
            if (alpha<atomCount){
                int LL = charge.cHtab[alpha].length;
                for (int j=0;j<LL;j++){
                    int beta=charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=vinilOH &&
                           getBondType(beta,alpha)==MolBond.DOUBLE && isESenderNb(beta,alpha)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A type 900, 950 or 1000 neighbour with no other polar neighbours counts as an electron
     * sender. Type 1500 in a different ring sets amidineHBond. Other neighbours count when they
     * are carbons with hydrogen and only carbon neighbours.
     */
    private boolean isESenderNb(int beta, int alpha){
        int L=charge.cHtab[beta].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[beta][i];
            if (nb<atomCount && nb!=alpha){
                int t=charge.getPolarGroups().carboxy[nb];
                if (t==900 || t==950 || t==1000){
                    if (isEmptyNb(nb,beta)){
                        return true;
                    }
                }else if (t==1500){
                    if (charge.isInRing()[nb] && charge.isInRing()[alpha] &&
                            (!isTheSameRing(nb,alpha))){
                        amidineHBond=true;
                    }
                } else {
                    if (isEHyperCarbon(nb)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEmptyNb(int ai,int beta){

        for (int i=0;i<charge.cHtab[ai].length;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && nb!=beta && (charge.getPolarGroups().carboxy[nb]!=-1)){
                return false;
            }
        }
        return true;
    }

    private boolean isEHyperCarbon(int ai){
        if (getHCount(ai)!=0 && isCEnviorement(ai)){
            return true;
        }
        return false;
    }

    private int getHCount(int ai){
        return charge.atomArray[ai].getImplicitHcount();
    }

    private boolean isCEnviorement(int ai){
        for (int i=0;i<charge.cHtab[ai].length;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()!=6){
                return false;
            }
        }
        return true;
    }

    /**
     * Resets actAlpha, esterHbond and actPyr, then accepts a double or aromatic bond to a beta
     * atom that has a keto root. A single in-ring bond to a beta with an exocyclic type-2 carbon
     * only sets esterHbond.
     */
    private boolean isGammaKetoExist(int XH){
        int L = charge.cHtab[XH].length;
        actAlpha=-1;
        esterHbond=false;
        actPyr=-1;

        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[XH][i];
            if (alpha<atomCount){
                int LL = charge.cHtab[alpha].length;
                for (int j=0;j<LL;j++){
                    int beta=charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=XH){
                        if (getBondType(beta,alpha)==MolBond.DOUBLE){
                            if (isKetoGroupNb(beta)) {
                                actAlpha = alpha;
                                actBeta = beta;
                                return true;
                            }
                        } else if (getBondType(beta,alpha)==MolBond.AROMATIC){
                            if (isKetoGroupNb(beta)) {
                                actAlpha = alpha;
                                actBeta = beta;
                                return true;
                            }
                        } else if (getBondType(beta,alpha)==MolBond.SINGLE && charge.isInRing()[alpha]
                                  && (isEsterNbExist(beta))) {
                                esterHbond=true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isEsterNbExist(int beta){
        int L = charge.cHtab[beta].length;
        if (!charge.isInRing()[beta]){
            return false;
        }
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[beta][i];
            if (nb<atomCount && !charge.isInRing()[nb] &&
                    charge.getPolarGroups().carboxy[nb]==2
                    && charge.atomArray[nb].getAtno()==6){
                return true;
            }
        }
        return false;
    }

    /**
     * Collects keto roots (terminal non-carbon double bonds) among single or aromatic neighbours
     * into actGammaKeto. Aromatic neighbours may also set actXH and actGamma for an OH, or actPyr
     * for a type-2150 atom. Only keto roots make it return true.
     */
    private boolean isKetoGroupNb(int alpha){
        int L = charge.cHtab[alpha].length;
        actGamma=-1;
        actXH=-1;
        actPyr=-1;
        int hit=0;
        actGammaKeto = new int[L];
        for (int i=0;i<L;i++){
            actGammaKeto[i]=-1;
        }
        for (int i=0;i<L;i++){
            int ketoroot=charge.cHtab[alpha][i];

            if (ketoroot<atomCount && (getBondType(alpha,ketoroot)==MolBond.SINGLE ||
                                 getBondType(alpha,ketoroot)==MolBond.AROMATIC) ){
                if (isDBonded(ketoroot)){
                    int X=actAtom;
                    if (charge.cHtab[X].length==1 && charge.atomArray[X].getAtno()!=6){
                         actGamma = ketoroot;
                         actGammaKeto[hit]=actGamma;
                         hit++;
                    }
                } else if (charge.isArA(ketoroot)){
                     getAliNbOfAra(ketoroot);
                    if (getAliNbOfAra(ketoroot)!=-1){
                        int type = charge.getPolarGroups().carboxy[actAtom];
                        int prop = charge.getPolarGroups().groupProperty[actAtom];
                        int gType = charge.getPolarGroups().groupType[actAtom];
                        if (type==900 && prop==950){
                            actXH=actAtom;
                            actGamma=ketoroot;
                        }
                    } else if (isPyrAraNbExist(ketoroot)){
                        actPyr=actAtom;
                    }
                }
            }
        }
        if (hit!=0) {
            return true;
        }
        return false;
    }

    private boolean isPyrAraNbExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && getBondType(ai,nb)==MolBond.AROMATIC){
                int type = charge.getPolarGroups().carboxy[nb];
                if (type==2150){
                    actAtom=nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the first non-aromatic heavy neighbour in actAtom.
     */
    private int getAliNbOfAra(int ara){
        int L = charge.cHtab[ara].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ara][i];
            if (nb<atomCount && !charge.isArA(nb)){
                actAtom=nb;
                return nb;
            }
        }
        return -1;
    }

    private boolean isRingKetoNbExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.getPolarGroups().carboxy[nb]==1
                    && charge.isInRing()[nb]){
                return true;
            }
        }
        return false;
    }

    private boolean isRingKetoAmideNbExist(int ai){
        if (ai==-1){
            return false;
        }
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount){
                if (charge.getPolarGroups().carboxy[nb]==200){
                    if (charge.isInRing()[nb] && isKetoXNbExist(nb)){
                        return true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb]==1
                             && charge.getPolarGroups().groupProperty[nb]==8000
                             && charge.isInRing()[nb]){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs the double-bond partner to be O, S, Se or Te (atomic numbers 8, 16, 34, 52).
     */
    private boolean isKetoXNbExist(int nb) {
        if (isDBonded(nb)){
            int pc = charge.getAtno(actAtom);
            if (pc==8 || pc==16 || pc==34 || pc==52){
                return true;
            }
        }
        return false;
    }

    private boolean isKetoXNbExist2(int ai, int f){
        int L=charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()==6 && nb!=f
                                      && isKetoXNbExist(nb)){
                return true;
            }
        }
        return false;
    }

    /**
     * The type-1700 carbon neighbour must sit in a largest ring of more than 15 atoms.
     */
    private boolean isBetaRingNExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()==6
                    && charge.getPolarGroups().carboxy[nb]==1700
                    && getAliRingSize(nb,true)>15){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the size of the atom's largest or smallest non-aromatic ring, or 0 outside rings.
     */
    private int getAliRingSize(int ai,boolean f) {
        int ris=0;
        if (ai==-1){
            return 0;
        }
        if (charge.isInRing()[ai]){
            if (f){
                ris=charge.getLargestRingIndex(ai);
            } else {
                ris=charge.getSmallestRingIndex(ai);
            }
            if (ris!=-1) {
                ris=charge.nonAring[ris].length;
            }
        }
        return ris;
    }

    /**
     * Also stores the ring index in actSringIndx, and returns 0 for non-aromatic atoms.
     */
    private int getAraRingSize(int ai) {
        int ri=0;
        int L=0;
        actSringIndx=-1;
        if (ai==-1){
            return 0;
        }
        if (charge.isArA(ai)){
            ri=charge.findSmallestAraRing(ai);
            actSringIndx=ri;
            if (ri!=-1) {
                L=charge.aAtoms[ri].length;
            }
        }
        return L;
    }

    /**
     * True when a collected keto root lies outside the alpha's ring.
     */
    private boolean isGammaKetoAvailable(int alpha){
        for (int i=0;i<actGammaKeto.length;i++){
            int ag = actGammaKeto[i];
            if (ag!=-1 && !isTheSameRing(alpha,ag)){
                return true;
            }
        }
        return false;
    }

    private boolean isGammaKetoRing(int XH){
        if (charge.isArA(XH)){
            int ri1= charge.getSmallestAraRingIndex(XH);
            if (ri1!=-1 && isKetoAraRing(ri1)){
                    return true;
            }
        }
        return false;
    }

    /**
     * True for an oxygen with two or more neighbours, none aromatic or double bonded.
     */
    private boolean isLonelyROR(int oxy){
        int L = charge.cHtab[oxy].length;
        if (L==1){
            return false;
        }
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[oxy][i];
            if (alpha<atomCount){
                if (charge.isArA(alpha)){
                    return false;
                } else if (isDBonded(alpha)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every single-bond heavy neighbour is a four-connected carbon; terminal atoms are
     * excluded.
     */
    private boolean isLonelyKeto(int ketoroot){
        int L=charge.cHtab[ketoroot].length;
        if (L==1){
            return false;
        }
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[ketoroot][i];
            if (alpha<atomCount){
                if (getBondType(ketoroot,alpha)!=MolBond.DOUBLE){
                    if (charge.getAtno(alpha)!=6){
                        return false;
                    }
                    if (charge.cHtab[alpha].length<4){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isLonelyAraKeto(int ketoroot){
        if (charge.isArA(ketoroot)){
            int ri=charge.findSmallestAraRing(ketoroot);
            if (ri!=-1){
                int L=charge.aAtoms[ri].length;
                for (int i=0;i<L;i++){
                    int ria=charge.aAtoms[ri][i];
                    if (charge.atomArray[ria].getAtno()!=6){
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
	
	/**
	 * Looks at non-ring, non-aromatic neighbours other than ii. It returns 1 for a four-connected
	 * carbon with hydrogen, 2 for a heteroatom with hydrogen (stored in actXH), and -1 otherwise.
	 */
	private int isXHExist(int ai, int ii) {
		actXH = -1;
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb >= atomCount || nb == ii) continue;
			if (!(charge.isInRing()[nb] || charge.isArA(nb))) {
				if (charge.getSymbol(nb).equals("C")) {
					if (charge.cHtab[nb].length == 4) 
						if (isHExist(nb))
							return 1;
				}
				else {
					if (isHExist(nb)) {
							actXH = nb;
							return 2;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the molecule's index for the bond between the two atoms, or -1 when they are not
	 * bonded.
	 */
	private int getBondIndex(Molecule m, MolAtom a1, MolAtom a2) {
		for (int i = 0; i < a1.getBondCount(); i++) {
			MolBond mb = a1.getBond(i);
			if (mb.getOtherAtom(a1).equals(a2)) 
				return getBondIndex(m, mb);
		}
		return -1;
	}
	
	private int getBondIndex(Molecule m, MolBond mb) {
		int i = 0;
		int g = m.getBondCount();
		while (!m.getBond(i).equals(mb) && i < g) {
			i++;
		}
		return i;
	}

	/**
	 * True when any cHtab entry lies beyond the heavy atoms, which marks hydrogen.
	 */
	private boolean isHExist(int ai) {
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb >= atomCount) return true;
		}
		return false;
	}
	
	/**
	 * Needs a carbon partner with an XH. It returns 1 when ai has a type-1 neighbour, and 2 for a
	 * double-bonded in-ring type-200 neighbour when the partner and XH lie outside rings. It
	 * restores actAtom to the partner.
	 */
	private int isKetoXHbondExist(int ai, int aiNb, boolean vinOH) {
		boolean cond1 =false;
		boolean cond2 = false;
		boolean cond3 = false;
		boolean cond4 = false;
		int z = -1;
		boolean cond0 = false;
		if (!vinOH && isAlphaOHExist(ai)) {}
		if (charge.getSymbol(aiNb).equals("C")) {
			if (isXHExist(aiNb, ai) == 2) cond2 = true;
			else {
				if (isXHExist(aiNb, ai) == 1) cond1 = true;
			}
		}
		if (cond1 || cond2) {
			for (int i = 0; i < charge.cHtab[ai].length; i++) {
				int nb = charge.cHtab[ai][i];
				if (nb >= atomCount) continue;
				int t = charge.getPolarGroups().carboxy[nb];
				if (t == 1) {
					cond0 = true;
				}
				else {
					if (t == 200) {
						cond3 = true;
						z = nb;
					}
				}
			}
		}
		if (cond0) return 1;
		if (cond3) {
			if (cond2) {
				if (charge.isInRing()[z] && !charge.isInRing()[aiNb] && !charge.isInRing()[actXH]) 
					if (isDBonded(z)) cond4 = true;
			}
		}
		actAtom = aiNb;
		if (cond4) return 2;
		return 0;
	}

	
	/**
	 * Returns the first heavy neighbour; when every entry is hydrogen, the last entry examined is
	 * returned, and -1 only for an empty list.
	 */
	private int getAlphaAtom(int ai) {
		int nb = -1;
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			nb = charge.cHtab[ai][i];
			if (nb < atomCount) return nb;
		}
		return  nb;
	}

	private boolean isAlphaOHExist(int ai) {
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount) {
				int pc = charge.atomArray[nb].getAtno();
				if (pc == 8) return true;
			}
		}
		return false;
	}
	/**
	 * Records type, property and group type for type-1880 atoms, type 1200 with property 1950, and
	 * group type 600, in a fresh array.
	 */
	private void setRefCountOfYlideNOBond(Molecule m, int refIndex) {
		int c = m.getAtomCount();
		atomref = new int[c][3];
		for (int i = 0; i < c; i++) {
				int type = charge.getPolarGroups().carboxy[i];
				int  prop = charge.getPolarGroups().groupProperty[i];
				int gType = charge.getPolarGroups().groupType[i];
				if (type == 1880 || (type == 1200 && prop == 1950) || gType == 600) {
					atomref[i][0] = type;
					atomref[i][1] = prop;
					atomref[i][2] = gType;
				}
		}
	}
	
	private boolean isMetalNbExist(int ai, Molecule mm) {
		MolAtom a;
		int L = charge.cHtab[ai].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount) {
				 a = mm.getAtom(nb);
				 int pc = a.getAtno();
				 if (CriticalErrorCalculation.isMetal(pc,a)) return true;
			}
		}	
		return false;
	}
	
	private boolean isEXoNbExist(int ai, Molecule mm) {
		int L = charge.cHtab[ai].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount) {
				if (getBondType(ai, nb) == MolBond.DOUBLE && isExocyclicBond(nb)) {
					return true;
				}
			}
		}	
		return false;
	}
	
	private boolean isAraNbExist(int ai) {
		int L = charge.cHtab[ai].length;
		for (int j = 0; j < L; j++) {
			int nb = charge.cHtab[ai][j];
			if (nb < atomCount) {
				if (charge.isArA(nb)) return true;
			}
		}	
		return false;
	}
	
	/**
	 * True when a neighbour of the wanted element is aromatic and carries hydrogen; atoms with
	 * fewer than two entries are rejected.
	 */
	private boolean isArANbExist(int ai, int pc) {
		int alpha;
		int z;
		int L = charge.cHtab[ai].length;
		if (L < 2) return false;
		for (int i = 0; i < L; i++) {
			alpha = charge.cHtab[ai][i];
			if (alpha < atomCount) {
				if (charge.isArA(alpha) && isHExist(alpha)) {
					z = charge.atomArray[alpha].getAtno();
					if (z == pc) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Needs a non-aromatic ring atom double bonded to a non-ring partner that has a single bond to
	 * a type-900 atom.
	 */
	private boolean isExoEnol(int ai, int ai_nb) {
		if (charge.isArA(ai)) return false;
		if (!charge.isInRing()[ai]) return false;
		if (charge.isInRing()[ai_nb]) return false;
		if (getBondType(ai, ai_nb) != MolBond.DOUBLE) return false; 
		int L = charge.cHtab[ai_nb].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai_nb][i];
			if (nb < atomCount) {
				 if (getBondType(ai_nb, nb) == MolBond.SINGLE) {
					 if (charge.getCarboxy(nb) == 900) return true;
				}
			}
		}	
		return false;
	}

	private boolean isEXoAliDBExist(int ai,Molecule mm) {
		int L = charge.cHtab[ai].length;
		if (charge.isArA(ai)) return false;
		if (charge.isInRing()[ai]) return false;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount) {
				if (getBondType(ai, nb) == MolBond.DOUBLE) {
					if (charge.isInRing()[nb] && !charge.isArA(nb)) return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * True when a ring carbon has an exocyclic double bond to carbon.
	 */
	private boolean isExoCCAraRing(int rIndex) {
			if (rIndex == -1) return false;
			for (int i = 0; i < charge.aAtoms[rIndex].length; i++) {
				int ra = charge.aAtoms[rIndex][i];
				if (charge.atomArray[ra].getAtno() == 6) {
					if (isExocyclicBond(ra)) {
						if (charge.atomArray[actExoAtom].getAtno() == 6) return true;
					}
				}
			}
			return false;
	}
	
	private boolean isExoDBNbExist(int ai) {
		int L = charge.cHtab[ai].length;
		for (int i = 0; i < L; i++) {
			int alpha = charge.cHtab[ai][i];
			if (alpha < atomCount) {
				if (charge.atomArray[alpha].getAtno() == 6 && !charge.isArA(alpha)) 
					if (isDBonded(alpha) && charge.isInRing()[actAtom] && !charge.isInRing()[alpha]) 
						return true;
			}
		}	
		return false;
	}
	
	/**
	 * Counts neutral aromatic atoms two bonds away: three-connected carbons and two-connected
	 * nitrogens into c, chalcogens into x. It is true only for exactly one of each.
	 */
	private boolean isSemiAraEsterCanBeFormed(Molecule m0,int ai) {
		int c = 0;
		int x = 0;
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount && charge.isArA(nb)) {
				for (int j = 0; j < charge.cHtab[nb].length; j++) {
					int nnb = charge.cHtab[nb][j];
					if (nnb < atomCount && charge.isArA(nnb)) {
						int pc = charge.atomArray[nnb].getAtno();
						int chg = charge.atomArray[nnb].getCharge();
						int L = charge.cHtab[nnb].length;
						if (chg == 0) {
							if(pc == 6 && L == 3) c++;
							else if (pc == 7 && L == 2) c++;
							else if (pc == 8 || pc == 16 || pc == 34 || pc == 52) x++;
						}
					}
				}
			}
		}
		if(c == 1 && x == 1) return true;
		return false;
	}
	
	/**
	 * Maps both indices to the input through indxShift and tests whether the input bond is single;
	 * the atoms must be bonded in the input.
	 */
	private boolean isInputSingle(int x1, int x2, Tautomerization t) {
		MolAtom a1, a2;
		MolBond mb = null;
		x1 = x1 - t.indxShift[x1];
		x2 = x2 - t.indxShift[x2];
		a1 = molCopy.getAtom(x1);
		a2 = molCopy.getAtom(x2);
		mb = a1.getBondTo(a2);
		if (mb.getType() == MolBond.SINGLE) return true;
		return false;
	}
	
	private boolean isKeteneCarbon(Molecule m0,int ai) {
		if (charge.cHtab[ai].length == 2) {
			if (charge.atomArray[ai].getAtno() == 6) {
				if (!charge.isArA(ai)) {
					int c = 0;
					for (int i = 0; i < charge.cHtab[ai].length; i++) {
						int nb = charge.cHtab[ai][i];
						if (nb < atomCount) {
							int t = getBondType(ai, nb);
							if (t == MolBond.DOUBLE) c++; 
						}
					}
					if (c == 2) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when a neighbour is an sp3 carbon here, was not one in the input, and was single bonded
	 * in the input.
	 */
	private boolean isSp3CarbonBorned(Molecule m,int ai, Tautomerization t) {
		boolean bSp3;
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb < atomCount) {
				bSp3 = isThisSp3Carbon(m,nb);
				if (bSp3 && !isInputSp3Carbon(nb)) {
					if (isInputSingle(ai, nb, t)) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * f applies the index shift from the form to the input before the aromatic check.
	 */
	private boolean isInputAra(int x1, Tautomerization t, boolean f) {
		MolAtom a1;
		if (f) x1 = x1 - t.indxShift[x1];
		a1 = molCopy.getAtom(x1);
		if (a1.hasAromaticBond()) return true;
		return false;
	}

	private boolean isThisSp3Carbon(Molecule m,int ai) {
			MolAtom a = m.getAtom(ai);
			if ((a.getBondCount() + a.getImplicitHcount() == 4)  && a.getAtno() == 6) return true;
			return false;
	}
	
	/**
	 * Compares by the same index in the input molecule, without shifting.
	 */
	private boolean isInputSp3Carbon(int ai) {
		if (isThisSp3Carbon(molCopy, ai)) return true;
		return false;
	}
	
	/**
	 * Returns whether an sp3 carbon has sp3 carbon neighbours, storing them in actAtoms. A non-sp3
	 * atom returns early and leaves actAtoms from the previous call.
	 */
	private boolean isHasSp3CarbonCarbonBond(int ai, Molecule m) {
			MolBond mb;
			MolAtom aa;
			int y = 0;
			boolean b = false;
			MolAtom a = m.getAtom(ai);
			if (!isSp3Carbon(a)) return b; 
			int L = a.getBondCount();
			int[] xx = new int[L];
			for (int k = 0; k < L; k++) {
				mb = a.getBond(k);
				aa = mb.getOtherAtom(a);
				if (isSp3Carbon(aa)) {
					actAtom = m.indexOf(aa);
					xx[y] = actAtom;
					y++;
					b = true;
				}
			}
			actAtoms = new int[y];
			for (int i = 0; i < y; i++) {
				actAtoms[i] = xx[i];
			}
			return b;
	}
	
	/**
	 * The reference count reuses the code-1 marks already set by setReferenceBonds; other forms
	 * are recounted, which also marks their bonds.
	 */
	private int getSp3CCBondCount(Molecule m, int ti) {
		int refIndex = tCount - 1;
		int g = 0;
		if (ti == refIndex) {
			for (int i = 0; i < bondInfo[ti].length; i++) {
				if (bondInfo[ti][i] == 1) g++;
			}
			return g; 
		}
		else {
			 return countOfSp3CCBond(m , ti);
		}
	}
	
	private int setRefCountOfSp3CCBond(Molecule m,int refIndex) {
		return countOfSp3CCBond(m , refIndex);
	}
	
	private boolean isUnspecEZ(MolAtom a1, MolAtom a4) {
		int f;
		for (int i = 0; i < a1.getBondCount(); i++) {
				MolBond mb = a1.getBond(i);
				if (mb.getType() == MolBond.SINGLE) {
					f = mb.getFlags();
					f = f & MolBond.STEREO1_MASK;
					if (f == MolBond.WIGGLY) return true;
				}
		}
		for (int i = 0; i < a4.getBondCount(); i++) {
			MolBond mb = a4.getBond(i);
			if (mb.getType() == MolBond.SINGLE) {
				f = mb.getFlags();
				f = f & MolBond.STEREO1_MASK;
				if (f == MolBond.WIGGLY) return true;
			}
		}
		return false;		
	}

	/**
	 * Counts wiggly single bonds and, as a side effect, writes the E/Z codes into the form's bond
	 * codes.
	 */
	private int countWigglyBond(Molecule m0, int ti) {
		int c = 0;
		int f;
		MolBond mb;
		for (int i = 0; i < m0.getBondCount(); i++) {
			mb = m0.getBond(i);
			if (mb.getType() == MolBond.SINGLE) {
				f = mb.getFlags();
				f = f & MolBond.STEREO1_MASK;
				if (f == MolBond.WIGGLY) c++;
			}
		}	
		setCountOfWiglyBonds(m0, ti);
		return c; 		
	}
	
	private void setCountOfWiglyBonds(Molecule m, int ti) {
		for (int i = 0; i < m.getBondCount(); i++) {
			MolBond b = m.getBond(i);
			EZConfiguration ez = m.getEZStereo(b); 
			if( ez == EZConfiguration.E_OR_Z ){
				bondInfo[ti][i] = 2;
			}
			else if( ez == EZConfiguration.E || ez == EZConfiguration.Z ){
				bondInfo[ti][i] = 3; 
			}
		}
	}
	
	// true if a bond unspecified in the reference tautomer is specified in tautomer ti
	private boolean isPromotedUnspecEZ(int ti) {
		int ref = tCount - 1;
		for (int i = 0; i < bondInfo[ref].length; i++) {
			if (bondInfo[ref][i] == 2 && bondInfo[ti][i] == 3) return true;
		}
		return false;
	}
	
	/**
	 * Tests the reference bond code at the given bond's index.
	 */
	private boolean isReferncedUnspecEZ(Molecule m, MolBond mb) {
		int z = getBondIndex(m, mb);
		int ref = tCount - 1;
		if (bondInfo[ref][z] == 2) return true;
		return false;
	}
	
	/**
	 * True when a ring atom has an exocyclic non-aromatic double bond to a non-carbon atom.
	 */
	private boolean isKetoAraRing(int rIndex) {
		if (rIndex == -1) return false;
		for (int i = 0; i < charge.aAtoms[rIndex].length; i++) {
			int ra = charge.aAtoms[rIndex][i];
			if (isExocyclicBond(ra)) {
				if (charge.atomArray[actExoAtom].getAtno() != 6) return true;
			}
		}
		return false;
	}
	
	/**
	 * For a terminal keto atom, the first aromatic beta decides. With an aromatic alpha it is true
	 * only when beta has three aromatic bonds; a non-aromatic alpha gives true.
	 */
	private boolean isAraBetaNbExist(int ketoOx) {
		int alpha;
		int beta;
		boolean a = false;
		int L = charge.cHtab[ketoOx].length;
		if (L != 1) return a;
		for (int i = 0; i < L; i++) {
			alpha = charge.cHtab[ketoOx][i];
			if (alpha < atomCount) {
				if (getBondType(ketoOx, alpha) == MolBond.DOUBLE) {
					for (int j = 0; j < charge.cHtab[alpha].length; j++) {
						beta = charge.cHtab[alpha][j];
						if (beta < atomCount && beta != ketoOx) {
							if (charge.isArA(beta)) {
									if (charge.isArA(alpha) && isCrossed(beta)) return true;
									else {
										if (charge.isArA(alpha)) return false;
										else return true;
									}
							}
						}
					}
				}
			}
		}
		return a;
	}
	
	private int countSp3CAtoms(Molecule m) {
		int c = 0;
		MolAtom aa;
		int ac = m.getAtomCount();
		for (int i = 0; i < ac; i++) {
			aa = m.getAtom(i);
			if (isSp3Carbon(aa))  c++; 
		}
	    return c;
	}
	
	/**
	 * Four connections counting implicit hydrogens and atomic number 6.
	 */
	private boolean isSp3Carbon(MolAtom a) {
		int L = a.getBondCount() + a.getImplicitHcount();
		if (L != 4)	 return false;
		int c = a.getAtno();
		if (c != 6) return false;
		return true;
	}
	
	private boolean isInstableXHAlcohol(int oh, Molecule mm) {
		int L = charge.cHtab[oh].length;
		MolAtom a;
		int pc;
		int nb;
		boolean x = false;
		for (int i = 0; i < L; i++) {
			nb = charge.cHtab[oh][i];
			if (nb < atomCount) {
				 a = mm.getAtom(nb);
				 pc = a.getAtno();
				 if (pc == 15) {
					 if (charge.cHtab[nb].length == 5) return true;
					 if (charge.cHtab[nb].length == 4) 
						 if (isSingleBondedX(a)) return true;
				 }
				 else if (pc == 16) {
					 if (charge.cHtab[nb].length == 5) {
						 if (isSingleBondedX(a)) return true;
					 }
					 else if (charge.cHtab[nb].length == 6) return true;
				 }
			}
		}	
		return x;
	}
	
	/**
	 * When he is set, the single-bonded heteroatom must also carry hydrogen.
	 */
	private boolean isSingleBondedXExist(int x, boolean he, Molecule m) {
		int nb;
		int pc;
		int t;
		int L = charge.cHtab[x].length;
		int ac = m.getAtomCount();
		for (int i = 0; i < L; i++) {
			nb = charge.cHtab[x][i];
			if (nb < ac) {
				 pc = m.getAtom(nb).getAtno();
				 if (pc != 6) {
					 t = getBondType(x, nb); 
					 if (t == MolBond.SINGLE) {
						 if (!he) return true;
						 else {
							 if (isHExist(nb)) return true;
						 }
					 }
				 }
			}
		}	
		return false;
	}
	
	/**
	 * True when every non-carbon neighbour is single bonded.
	 */
	private boolean isSingleBondedX(MolAtom a) {
			for (int i = 0; i < a.getBondCount(); i++) {
				MolBond mb = a.getBond(i);
				MolAtom aa = mb.getOtherAtom(a);
				if (aa.getAtno() != 6) {
					if (mb.getType() != MolBond.SINGLE) return false;
				}
			}
			return true;
	}
	
	/**
	 * For an OH on carbon, group type 870 qualifies directly. Group type 2500 qualifies when the
	 * carbon is double bonded to nitrogen, or double bonded elsewhere while carrying another
	 * nitrogen neighbour.
	 */
	private boolean isPreAmide(int oh, Molecule mm) {
		int alpha = getAlphaAtom(oh);
		int pc;
		MolAtom a;
		if (alpha == -1) return false;
		if (!charge.getSymbol(alpha).equals("C")) return false;
		int gType = charge.getPolarGroups().groupType[oh];
		if (gType == 870) return true;
		if (gType != 2500) return false;
		if (isDBonded(alpha)) {
			a = mm.getAtom(actAtom);
			pc = a.getAtno();
			if (pc == 7) return true;
			else {
				for (int i = 0; i < charge.cHtab[alpha].length; i++) {
					int nb = charge.cHtab[alpha][i];
					if (nb < atomCount && nb != actAtom) {
						pc = charge.atomArray[nb].getAtno(); 
						if (pc == 7) return true; 
					}
				}
			}
		}	
		return false;
	}
	
	/**
	 * For an OH on phosphorus, property 9000 qualifies directly; group type 2500 qualifies when
	 * the phosphorus is double bonded to carbon.
	 */
	private boolean isPrePhosphine(int oh, Molecule mm) {
		int alpha = getAlphaAtom(oh);
		int pc;
		MolAtom a;
		if (alpha == -1) return false;
		if (!charge.getSymbol(alpha).equals("P")) return false;
		int gProp = charge.getPolarGroups().groupProperty[oh];
		if (gProp == 9000) return true;
		int gType = charge.getPolarGroups().groupType[oh];
		if (gType != 2500) return false;
		if (isDBonded(alpha)) {
			a = mm.getAtom(actAtom);
			pc = a.getAtno();
			if (pc == 6) return true;
		}	
		return false;
	}
	
	private boolean isIsoSterRingKeto(int ai) {
		if (charge.isArA(ai)) return false;
		int z = charge.getSmallestRingIndex(ai);
		if (z != -1) return false;
		int L = charge.nonAring[z].length;
		if (getAliRingSize(ai, false) != 5) return false;
		int y = charge.cHtab[ai].length;
		if (y != 3) return false;
		int nb1 = charge.cHtab[ai][0];
		for (int i = 0; i < L; i++) {
			int ria = charge.nonAring[z][i];
			
		}
		
		return false;

	}
	
	/**
	 * Groups each unvisited sp3 carbon with its sp3 carbon neighbours, marks them visited, and
	 * records the bonds as code 1. For example, propane marks C1-C2 from C1, skips C2, then marks
	 * C3-C2, for a total of 2.
	 */
	private int countOfSp3CCBond(Molecule m, int ti) {
			int g = 0;
			boolean b = false;
			int aC = m.getAtomCount();
			int[] u = new int[aC];
			for (int i = 0; i < aC; i++) {
				if (u[i] != 1) {
					b = isHasSp3CarbonCarbonBond(i,m);
					if (b) {
						u[i] = 1;
						int j;
						for (j = 0; j < actAtoms.length; j++) {
							int h = actAtoms[j];
							u[h] = 1;
						}
						MolAtom[] ma = new MolAtom[j + 1];
						ma[0] = m.getAtom(i);
						for (int k = 0; k < actAtoms.length; k++) {
							ma[k + 1] = m.getAtom(actAtoms[k]); 
						}
						setBondInfo(m, ma, ti);
						g = g + actValue;
						b = false;
					}
				}
			}
			return g;
	}
	
	/**
	 * True when a non-carbon atom double bonded to its root has a second root next to it that is
	 * double bonded to a terminal non-carbon atom.
	 */
	private boolean isAlphaDiketo(int ketoOx1) {
		int L = charge.cHtab[ketoOx1].length;
		int ketoroot1;
		int ketoroot2;
		for (int i = 0; i < L; i++) {
			ketoroot1 = charge.cHtab[ketoOx1][i];
			if (ketoroot1 < atomCount) {
				if (getBondType(ketoOx1, ketoroot1) == MolBond.DOUBLE && charge.atomArray[ketoOx1].getAtno() != 6) {
					for (int j = 0; j <charge.cHtab[ketoroot1].length; j++) {
						ketoroot2 = charge.cHtab[ketoroot1][j];
						if (ketoroot2 < atomCount && ketoroot2 != ketoOx1) {
							if (isDBonded(ketoroot2)) 
								if (charge.cHtab[actAtom].length == 1)
									if (charge.atomArray[actAtom].getAtno() != 6) return true;
						}
					}
				}
			}
		}
	  return false;
	}
	
    /**
     * Rejects two-connected neutral nitrogens without exactly one implicit hydrogen, and
     * three-connected cations. It accepts nitrogens whose smallest aromatic ring is odd (stored in
     * actRindx), or semi-aromatic odd rings of code 100 or 200 when the nitrogen is
     * three-connected neutral or two-connected anionic.
     */
    private boolean isPyrroleLikeN(int ai, Molecule m0) {
    int ri;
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
    /**
     * Same filters as isPyrroleLikeN, but tests the given aromatic ring for odd size.
     */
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
           int  L = charge.aAtoms[rIndx].length;
            if ((L & 1) == 1) {
                return true;
            }
		}
        return false;
    }
    /**
     * True when two ring atoms have exactly equal Qsum values. It is also true in a five-ring with
     * an NH when the atoms reached through fused ring atoms or other ring atoms give two type-2150
     * nitrogens, or one such nitrogen plus an sp2 carbon.
     */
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
            if (isCrossed(ra)) {
			fusedFlag = true;
            	// isNbAtoms stores in actNb the neighbour of nh reached from this ring atom.
            	if (isNbAtoms(ra, s)) {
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
                for (int j=0;j < L;j++) {
                	
                    if (q[j]==q[i] && i!=j) k++;
                }
                i++;
            }
			if (k > 0) return true;
			if (r && ((w0==2)||(w0==1 && w1 == 1)||(w2==2))) return true;
			return false;
	}
	
	private boolean isSp2Carbon(int ai) {
		if (charge.atomArray[ai].getAtno()== 6) {
			if (charge.cHtab[ai].length == 3) return true;
		}
		return false;
	}

    /**
     * Among nitrogen neighbours joined by aromatic bonds, two-connected neutral or three-connected
     * cationic ones give 1. Three-connected neutral or two-connected anionic ones give 2 unless ai
     * has type 500. A later neighbour overrides an earlier one.
     */
    private int isAraAza(int ai) {
        int t = -1;
		int type = charge.getPolarGroups().carboxy[ai];
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if ((nb < atomCount) && charge.isArA(nb) && (charge.atomArray[nb].getAtno() == 7) && (getBondType(nb, ai) == MolBond.AROMATIC)) {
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

    /**
     * For a non-aromatic nitrogen single bonded to another, the form gains 0.5 when one of the
     * pair is three-connected and the other two-connected, both neutral; other pairs give 0.
     */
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
            if ((nb < atomCount) && !charge.isArA(nb) && (charge.atomArray[nb].getAtno() == 7) && (getBondType(nb, n1) == MolBond.SINGLE)) {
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

    /**
     * Also stores the ring index and sets minorDipolForm for a pyrrole nitrogen whose ring
     * isDecreasedDipol flags. It is true for an aromatic nitrogen whose ring has no exocyclic
     * heteroatom double bond.
     */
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
        actAraRingIndex = y;
        if (isKetoAraRing(y)) {
            return false;
        }
        if (isPyroleN(araNH, m0,y) && isDecreasedDipol(araNH, y)) {
			if (fusedFlag) {
			}
			minorDipolForm = true;
		}
        return true;
    }
    /**
     * True when exactly two neighbours are double bonded and next to a fused aromatic atom.
     */
    private boolean isQuinoid(int araNH) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if ((nb < atomCount) && isDBonded(nb) && isCrossedNbExist(nb)) {
                c++;
            }
        }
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
    /**
     * The first hit across a fused neighbour decides: a three-connected non-cationic nitrogen
     * gives -0.5, a type-2150 nitrogen 1.1, and a type-500 carbon 1.0.
     */
    private double getAraNHbetaAraInc(int araNH) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if ((nb < atomCount) && isCrossed(nb)) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    int nnb = charge.cHtab[nb][j];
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
        if (c == 2) {
            return true;
        }
        return false;
    }
    /**
     * Needs a nitrogen with hydrogen, or an anionic one, that is aromatically bonded to a fused
     * atom.
     */
    private boolean isCrossEndedAraNH(int araNH) {
        int c = 0;
        if (charge.atomArray[araNH].getAtno() != 7) {
            return false;
        }
        if (!isHExist(araNH) && charge.atomArray[araNH].getCharge() != -1) {
            return false;
        }
        for (int i = 0; i < charge.cHtab[araNH].length; i++) {
            int nb = charge.cHtab[araNH][i];
            if (nb < atomCount) {
                int t = getBondType(araNH, nb);
                if ((t == MolBond.AROMATIC) && isCrossed(nb)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True when the atom has exactly three aromatic bonds to aromatic atoms.
     */
    private boolean isCrossed(int q) {
        int c = 0;
        for (int i = 0; i < charge.cHtab[q].length; i++) {
            int nb = charge.cHtab[q][i];
            if ((nb < atomCount) && charge.isArA(nb)) {
                int t = getBondType(q, nb);
                if (t == MolBond.AROMATIC) {
                    c++;
                }
            }
        }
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
    * Accepts two-connected anions and three-connected neutral nitrogens; hydrogen is not checked.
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

    /**
     * Uses the sphere from the preceding setAtomSphere call. For example, two delocalizable atoms
     * at distances 1 and 2 give 3.
     */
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
        Molecule m0 = m.cloneMoleculeWithDocument();
        m0.aromatize(2);
        return m0;
    }

    /**
     * Allocates fresh per-form state, scores the reference form at the last index first, then the
     * others, and returns one combined score per molecule. The molecules must follow the
     * generator's order.
     */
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

    /**
     * Unstable forms get 20, overriding the rest. Otherwise photo forms get 12, and minor forms
     * get 38, 35 or 11 from their flags. When none applies, an earlier code stays.
     */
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
         if (unstableForm[ti]) {
            tauProp[ti] = 20;
        }
    }

    public int[] getTauProp() {
        return tauProp;
    }

	/**
	 * Applies to non-reference forms whose aromatic score exceeds the reference by more than 7.5
	 * and which have more NH5 and fewer sp3 carbons than the reference. It reads pyrInfo, so it
	 * must follow setUnstablePyrNHPryNBondFlag.
	 */
	private boolean setPyrNH5AraCHBondFlag(int ti, Molecule m0) {
		if (ti != (tCount-1)) {
			double z =  aromScore[ti] - aromScore[tCount-1];
			if (z>7.5) {
				
				if ((( inputPyrInfo[3]) < (pyrInfo[3]))  &&  
				(countSp3CAtoms(m0)<countSp3C[tCount-1])) {
					return true;
				}
			} 
		}
	return false;
	}

	/**
	 * Slot 0 counts atoms with group type 8100; slot 1 counts the remaining atoms of type 2.
	 */
	private int[] getIsoSterEsterCount(Molecule m0) {
		int ac=m0.getAtomCount();
		int[] c = new int [2];
		c[0] = 0;
		c[1] = 0;
		int t,tt;
		for (int i=0;i<ac;i++) {
			t=charge.getPolarGroups().groupType[i];
			tt=charge.getPolarGroups().carboxy[i];
			if (t == 8100) c[0]++; else if (tt == 2) c[1]++;
		}
		return c;
	}


    /**
     * Reassigns molCopy to this molecule and builds a new Charge. It returns 0.25 times
     * (polarizability + island + ring delocalization) plus the FG, aromatic and charge scores. For
     * example, 8, 6 and 2 give 4; adding FG 3 and aromatic 6 gives 13. It expects the arrays and
     * atomCount already set by the array overload.
     */
    public double calcTautomerScore(Molecule m, Tautomerization t, int ti) {
        molCopy=m;
       Molecule m0 = m.cloneMoleculeWithDocument();
        double score = 0.0;
        int atomCount = m0.getAtomCount();
        int CountOfIsosterEster=0;
        
       usedAtom = new int[atomCount];

        charge = new Charge();
        m0.aromatize(2);
        charge.setMolecule(m0);
        charge.baseInfoAvailable = false;
        charge.setAromatizationType(2);
        charge.setChargeCalcType(true);
        charge.calcCharges();
        initBondInfo(m0, ti);
        
        
        int[] zz = new int[2];
        
        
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

        // A missing hconj array returns 0.0 before any partial score is computed.
        for (int k = 0; k < atomCount; k++) {

            if (charge.hconj == null) return score;
            if (charge.hconj[k] == 1) {
                charge.delocAble[k] = -1;
            }
            
        }
        
       polarScore[ti] = 0.0;
      delocScore[ti] = 0.0;
       delocRScore[ti] = 0;
       fgScore[ti] = 0.0;
        sumCharge[ti] = 0.0;
       delocProxyScore[ti] = 0;
      
       // Resets only the dipol and aromatic CONH2 flags here; the array overload has already
       // called initMinorFormFlag.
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
                delocProxyScore[ti] = delocProxyScore[ti] + setDelocProxyScore(j);
                setDelocScore(m0, j, atomCount, ti);

                if (charge.isInRing()[j] && (isDBonded(j)) ) {
                    delocRScore[ti]++;
                }
            }
             MolAtom a = m0.getAtom(j);
             actCHG= a.getCharge();
             if (actCHG!=0) {    
                sumCharge[ti] = sumCharge[ti] + Math.abs(charge.getTotalCharge(j));
             }
             setFGScore(m0, j, ti);

            if ((charge.isArA(j)) && t.upari[j]){
            	
                fgScore[ti] = fgScore[ti] + (-0.6);
            }
        }
        // The code 100 can be replaced by later codes from setTauProp and the checks below.
        if (minorDipolForm) tauProp[ti] = 100;
        setAromCountScore(m0, ti);
        
        // Passes false, so input aromaticity is read without the index shift.
        fgScore[ti] =fgScore[ti] + (-1.5) *getMissedAromCountScore(m0, ti, t, false);
       
       if (stableJC5Ring) fgScore[ti]=fgScore[ti]+ 1.0;

        int f=getSp3CCBondCount(m0, ti);
        fgScore[ti]=fgScore[ti]-0.1*f;
		
		setUnstableCCBondFlag(ti,m0,t);
		
      setMinorFormOfNitronicAcidBreaker(m0,ti);
      setUnstablePyrNHPryNBondFlag(ti,m0);
      setUnsupportedEZTransform(ti);
      if (setPyrNH5AraCHBondFlag(ti,m0)) tauProp[ti] = 30;
	  setEstherConversion(ti, m0, t);

      
      setMinorFormFlag(ti);
      if (isMinorForm(ti)) fgScore[ti]=fgScore[ti]-2.0;
      score = 0.25 * (polarScore[ti] + delocScore[ti] + delocRScore[ti]) +
 	          fgScore[ti] + aromScore[ti] + sumCharge[ti];
 	          
 	          
 	           setTauProp(ti, t);
 	           return score;
    }

		
		/**
		 * Compares the group-type-8100 and ester counts with the reference. Fewer 8100 atoms and
		 * fewer esters make the form unstable; fewer 8100 atoms with equal or more esters give 35
		 * or 40. More 8100 atoms give 35 or 40 when esters fall or stay the same.
		 */
		private void setEstherConversion(int ti, Molecule m0, Tautomerization t) {
			
			int[] zz = new int[2];
			zz=getIsoSterEsterCount(m0);
			actEsterCount=zz[1];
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

     /**
      * Delegates to Charge, so its molecule must be the one being scored.
      */
     private int getBondType(int atom1, int atom2) {
        return charge.getBondType(atom1, atom2);
    }
     
   
     /**
      * Only for type-1600 atoms when both standardization flags are set. It adds a third of the
      * summed absolute sigma charges of the group's nitrogens; for example, -0.3 and 0.15 give
      * 0.45 / 3 = 0.15.
      */
     private void setIsoFuncInc(int ai, int ti) {
     	int t = charge.getPolarGroups().carboxy[ai];
     	if (t != 1600) return;
     	if (!isStandardization()) return;
     	int gi = charge.getPolarGroups().groupIndex[ai];
     	int [] myGroup = charge.pg.getThisGroup(gi);
     	int j=0;
     	double[] x = new double [3];
     	double y = 0;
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
