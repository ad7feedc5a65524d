package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.calculations.Aza;

/**
 * Estimates intrinsic pKa values from the partial charges computed by Charge. Every per-atom array
 * is indexed by atom index, and -1 in the type tables means "not assigned".
 */
class IntrinsicIonization {
	private AcidicPKa acidicPKa;
	
	private BasicPKa basicPKa;
	
	protected int atomCount;

	public boolean deprotonation = false;
	/** Set to true if any of the pKa active basic atoms is protonated. */
	public boolean protonation = false;

	// neighbour atoms close to the atom
	protected int[] sphere;
	/**
	 * Column 0 holds the acid type, with -2 meaning unclassified. Column 7 holds the subtype and
	 * column 8 a ring index.
	 */
	// Typing tables indexed by atom: [0] site type, [5] site kind (4 = CH acid),
	// [7] subtype, [8] smallest ring index
	/**
	 * Row layout per atom: [0] acid type code (-2 when unclassified), [1] aromatic alpha
	 * neighbour, [2] aromatic atom two bonds away (or the ring atom found by isSemiAraNb for type
	 * 99), [3] neighbour with two or more double-bonded O/S, [4] neighbour with exactly one, [5]
	 * aType, [6] a second keto or C/N double-bonded neighbour, [7] modifier code, [8] ring index,
	 * [9] second ring index.
	 */
	protected int[][] pkaAcidType = null;
	//x index is the atomId
	// Stores types of pKa sites
	// [idx][4] beta atom
	// [idx][7] substituent type (-1 if none)
	// [idx][10] ring index
	// [idx][0] basic type
	/**
	 * Columns 0, 1, 3, 9 and 11 are read below; column 11 is read only when column 9 is 100.
	 */
	//ionization type flags
	protected int[][] pkaBasicType = null;

	protected int[][] vinilPath = null;
	private int[][] nVinilInfo = null; // AtomIndex,1.lev,2.lev,3.lev,Ara levIndex(likeBenzyl),urea type

	protected int[] pkaActiveAtoms = null;
	protected int[] pkaAtomIndex = null;
	protected int[] aMultiplicity = null;
	protected double[] mpk0 = null;
	protected int[] pKaType = null;

	int[] nAtIndex = null; // for possible micro-constants

	/** Number of explicit hydrogen neighbours counted for amine atoms */
	private int[] hCount;
	private int macropKaCount;

	protected int pkaAtomCount;

	// 550 : ROOH
	/**
	 * Indexed by atom; -1 means no H-bond assigned, together with hbondCounterAtom, which holds
	 * the partner atom.
	 */
	private int[] hbondType = null;
	// [idx] the index of the counter H-bond atom
	private int[] hbondCounterAtom = null;
	private int[][] keyType = null;
	
	/**
	 * Distance tab
	 */
	//distance from actual atom to others in sphere
	protected int[] dist = null;
	/**
	 * Read as the atom one step nearer the centre on the path, so dd[dd[a]] is two steps nearer;
	 * the pyrimidine rule tests dd[dd[a]] == atom for an atom at distance 2.
	 */
	private int[] dd = null;
	// num of atom of neighbouring sphere
	protected int sphereSize;

	/**
	 * Shared between setNO2orCNAcid and setCNAcidicCarbon; each call overwrites it.
	 */
	private int acidicCarbon;

	// acidicAtomType:
	
	private final int UNKNOWN = -1; // do not forget this condition: hconjur boolean=true and first(0.)=-1
	private final int NOTDELOC = -2; // Anion is not delocalisable

	// basicAtomType:
	public final int AnilN_KetoX = 100;

	public final int Phenol_Phenol = 200; //Fenol-Fenol H bond
	public final int Phenol_PhCooh = 210; //BenzoicAcid-Fenol H bond
	public final int Phenol_PhSo3h = 220; //Fenol-BenzylSulfonicAcid H bond
	public final int Phenol_RNH3 = 310; // Aminophenolok
	public final int ortho_BiPhenol = 230; // Salisilaldehid Catechin
	public final int Phenol_BenzylPhenol = 240; // o-metil-Fenolok
	public final int RCooh_RCooh = 500;
	public final int RXooh_RXooh = 550; //Foszforsav
	public final int RNH3_RCooh = 600;
	public final int PhCooh_PhCooh = 300;
	public final int ArN_ArCooh = 700; // 2-Piridinkarbonsav 
	public final int PhCooh_Aniline = 750; // 3-Aminobenzoesav 
	public final int PhCooh_PhNhPh = 760;  // Amino-nikotinsav
	public final int Phenol_diNN = 800;
	
	public final int RNH_betaNH = 900; // Hisztidin

	public static final int OHACID = 1;
	public static final int NHACID = 2;
	public static final int SHACID = 3;
	public static final int CHACID = 4;
	public static final int HALOACID = 5;
	protected static final int SH_Chg_ACID = 6;
		public static final int HEXAAQUA = 8;
	 
		final	int large = 1 ; 
		final 	int small = 0 ;
		int modelType;
	private int logPHBondCounter = 0;
	
	/**
	 * These types give the atom type of the acidic atom (atoms, which have free
	 * H) that can possibly deprotonate.
	 */
	protected int[] acidAtomType = null;

	private boolean baseTypesAvailable = false;

	private final int cis = 1;
	private final int trans = 2;
	private final int CorT = 3;


	private int aliAminCount; // quart aliN Count
	private boolean vinilPathBreaked = false;

	protected boolean radicalBase;

	
	
	static final int H2O = 0;
	static final int DMSO = 1;

	boolean tautomerCalc = false;
	
	/**
	 * Set by addHeteroRingInc before it calls getHeteroInc, which reads it. It must hold the
	 * current ring's non-carbon count at that point.
	 */
	int actHeteroCount;
	int actAraCount;
	//actual atom
	int actIndx;
	//actual atoms atno
	int actAtType;
	//index of actual aromatic neighbour atom
	int actAraNb;
	int hAraCount; // Hetero aromatic count
	int actPh;
	int actOxymCount;
	int actAmideCount;
	int actHcount;
	/** The actual ring index*/
	int actRindx;
	boolean actImidazole;
	double heteroInc;
	double apol_C;
	double sp2Inc;

	// calculated aza array
	private int[] aza;

	
	// charge calculator object
	Charge charge;
	/**
	 * Actual molecule from the aspect of pka calculation
	 */
	Molecule mol;
	double[] Qsum;
	//Connections Table
	/**
	 * Every loop here skips entries not below mol.getAtomCount().
	 */
	/**
	 * Atom neighbour table; indexes not below the atom count stand for hydrogens.
	 */
	int[][] cHtab;
	
	/**
	 * MolAtom array of the molecule
	 */
	private MolAtom[] atomArray;
	/**
	 * Polar groups of the molecule
	 */
	private PolarGroups pg;
	
	// all ring atoms
	/**
	 * Conjugated ring atoms
	 */
	/** The aromatic atom lists in the form of aAtoms[ri/indx, atom]*/
	int[][] aAtoms;
	//smallest aromatic array, sAra[i]=-1 the i.atom not results aromaticity
	int[] sAra;
	int[] sAraRIndx;
	//sterically aromaticized atoms
	int[] s_Ara;
	int[] s_AraRIndx;
	//sterically aromaticized exocyclic atoms
	int[] sJc_Ara;
	int[] sJc_AraRIndx;
	//delocAble[i]=0 not delocable, >0 delocable and associated with ring number
	/**
	 * delocAble values 0 or 1
	 */
	int[] delocAble;
	//the i. atom in chain or ring
	boolean[] isInRing;
	private int maxDelocLength;
	/**
	 * nonAring contains the atom indexes of the non-arom rings.
	 */
	/**
	 * Atoms in rings but not in conjugated ring system
	 */
	/** Stores the nonaromathic ring atoms in the form of nonAring[ri/indx, atoms] **/
	int[][] nonAring = null;
	
	private int[] hconj;
	private int[] sigmaAtomType;
	int aromatizationType = -1;

	int actRLIndex;
	/**
	 * Actual pKa increment value due to cyano effect
	 */
	/**
	 * This holds per-atom pKa increments. Every setter adds with +=, so applying a setter twice
	 * for one atom counts its effect twice.
	 */
	/**
	 * Per-atom correction sums. Every setter adds to them, so they must be cleared by the caller
	 * before a run.
	 */
	public double[] cyanoInc;
	private double[][] dab;

	/**
	 * Set when a ring or aromatic CH acid is typed; nothing here resets it.
	 */
	/**
	 * <CODE>true</CODE> if the semiaromatic ring
	 * containing acidic CH atom
	 */
	private boolean ARACH = false;
	// set for the 1100 carboxy type
	private boolean ARAO = false;
	private boolean ARASH = false;

	boolean onlyCarbon;

	boolean amineketores;

	//actual atom
	/**
	 * Written by isKetoNbExist2 with the last keto-type neighbour.
	 */
	/**
	 * Shared scratch output of the neighbour searches. Each search resets it to -1 and stores the
	 * atom it returns, so it only reflects the most recent search.
	 */
	/**
	 * Second return channel: getAliNb2 and getAliNb3 reset it to -1 and set it on a hit, while
	 * getNbGroup and getNbGoupAtDist set it only on a hit, so after a miss it keeps an older
	 * value.
	 */
	int actAtom;
	int actHBatom;
	int actHetero;
	int gAmineCount; // Number of aliphatic nitrogen in the amidine-guanidine
						// group
	int actRind;
	int[] actAraIndx;
	
	double temp = 298.0;

	/**
	 * Read by twoCNbExist right after isCrossAraNbExist returns true, so it must describe that
	 * call's match.
	 */
	int actCrossAra;
	int actCommonNb;
	/**
	 * Written by calcAraRingEWDStrength and read immediately after each call.
	 */
	int actEwdValue;
	int actKeto;
	// reference atom of the current ring context
	int actRi_refAtom;
	IntrinsicIonization(Molecule m) {
         this(m,true);
         }
	/**
	 * Reuses an existing Charge. On a critical error it returns before setDelegatedValues, so Qsum
	 * stays null and getAcidicpKa/getBasicpKa return NaN.
	 */
	IntrinsicIonization(Charge charge) {
	mol = charge.getMolecule();
	this.charge = charge;
	this.charge.setChargeCalcType(true);
	if (charge.getCriticalErrorFlag()) {
		return;
	}
	setDelegatedValues(charge);
	
	initValues();
	}
	IntrinsicIonization(Molecule m, boolean calcCharges) {
		mol = m;
		// initCharge copies the delegated values even on a critical error, but initValues is then
		// skipped, so the per-atom tables stay null.
		if (!initCharge(mol, calcCharges)){ // calc charges & reset structure changing fields
            return;
        }
		initValues();
	}
    
	/**
	 * Returns null when either index is at or beyond the atom count, or when the atoms are not
	 * bonded.
	 */
	private MolBond getBond(int atom1, int atom2) {
		return getBond(mol, atom1, atom2);
	}
	
	// Can work with a different molecule than the molecule member field
	private MolBond getBond(Molecule molecule, int atom1, int atom2) {
		int ac = molecule.getAtomCount();
		MolBond mb = null;
		if (atom1 < ac && atom2 < ac) {
			MolAtom a1 = molecule.getAtom(atom1);
			MolAtom a2 = molecule.getAtom(atom2);
			mb = a1.getBondTo(a2);
		}
		return mb;
	}

	/**
	 * Returns -1 when there is no bond.
	 */
	protected int getBondType(int atom1, int atom2) {
		int t = -1;
		MolBond mb = getBond(atom1, atom2);
		if (mb != null) {
			t = mb.getType();
		}
		return t;

	}

	/**
	 * Must run after the charges are delegated. It resets every type table to -1, which
	 * getAcidAtom and the bond-charge sums read as "no type".
	 */
	private void initValues() { // non-delegated initial values
		baseTypesAvailable = false;

		int an = mol.getAtomCount();
		pkaAcidType = new int[an][12];
		pkaBasicType = new int[an][12];
		pkaAtomIndex = new int[an];
		hCount = new int[an];
		hbondType = new int[an];
		hbondCounterAtom = new int[an];
		keyType = new int[an][2];
		
		for (int j = 0; j < an; j++) {
			pkaAtomIndex[j] = -1;
			hbondType[j] = -1;
			hbondCounterAtom[j] = 0;
			for (int i = 0; i < 12; i++) {
				pkaAcidType[j][i] = -1;
				pkaBasicType[j][i] = -1;
			}
			for (int i = 0; i < 2; i++) {
				keyType[j][i] = -1;
			}
		}

		// vCount counts nitrogens plus carbanions and sizes vinilPath and nVinilInfo, but nAtIndex
		// is filled with nitrogens only.
		int vCount = 0;
		for (int i = 0; i < an; i++) {
			MolAtom a = mol.getAtom(i);
			if (a.getAtno() == 7) {
				vCount++;
			} else if (a.getCharge() == -1 && a.getAtno() == 6) {
				vCount++;
			}
		}
		int j = 0;
		nAtIndex = new int[vCount]; // Nitrogen Atom index
		for (int i = 0; i < an; i++) {
			MolAtom a = mol.getAtom(i);
			if (a.getAtno() == 7) {

				nAtIndex[j] = i;
				j++;

			}
		}
		// With no nitrogen, nAtIndex is null, so getNind returns -1 for every atom.
		if (j == 0) {
			nAtIndex = null;
		}

		vinilPath = new int[vCount][12];
		for (int i = 0; i < vCount; i++) {
			for (j = 0; j < 12; j++) {
				vinilPath[i][j] = -1;
			}
		}

		nVinilInfo = new int[vCount][6];
		for (int i = 0; i < vCount; i++) {
			for (int k = 0; k < 6; k++) {
				nVinilInfo[i][k] = -1;
			}
		}

		cyanoInc = new double[an];
		dab = new double[an][2];
		
	}

	/**
	 * Returns false on a critical error. When calcCharges is false, or on that error, only
	 * initChargeCalc runs instead of the full charge calculation.
	 */
	private boolean initCharge(Molecule mol, boolean calcCharges) {
		charge = new Charge(); 
        charge.setChargeCalcType(true);
		charge.setMolecule(mol);
		charge.setAromatizationType(aromatizationType);
		if (!charge.getCriticalErrorFlag() && calcCharges) {
			charge.calcCharges();
		} else {
			charge.initChargeCalc();
		}
		setDelegatedValues(charge);
		return !charge.getCriticalErrorFlag();
	}
	/**
	 * Qsum has one entry per atom plus one per implicit hydrogen, so cHtab neighbours can be
	 * beyond getAtomCount(). The nb < getAtomCount() checks keep those indices out of atomArray
	 * and PolarGroups lookups.
	 */
	private void setDelegatedValues(Charge charge) {
		cHtab = charge.cHtab;
		atomArray = charge.atomArray;
		aAtoms = charge.getRings().getAromaticRings();
		sAra = charge.getSemiAromaticAtomIndexes();
		sAraRIndx = charge.getSemiAromaticAtomRIndexes();
		s_Ara = charge.getSemiAromaticAtomIndexes_r400();
		s_AraRIndx = charge.getSemiAromaticAtomRIndexes_r400();
		sJc_Ara = charge.getSemiAromaticAtomIndexes_r300();
		sJc_AraRIndx = charge.getSemiAromaticAtomRIndexes_r300();
		delocAble = charge.delocAble;
		isInRing = charge.isInRing();
		maxDelocLength = charge.maxDelocLength;
		nonAring = charge.getRings().getNonAromaticRings();
		hconj = charge.hconj;
		sigmaAtomType = charge.getSigmaAtomType();

		pg = charge.getPolarGroups();
		Qsum = new double[mol.getAtomCount()+mol.getImplicitHcount()];
		for (int i = 0; i < Qsum.length; i++) {
			Qsum[i] = charge.getTotalCharge(i);
			
		}
	}

	protected void setpKaModelType(int mt) {
		modelType = mt;
	}
	/**
	 * True when any of the three flags is set. The ring-charge average then uses the largest
	 * aromatic ring of the atom instead of the given ring index.
	 */
	protected boolean isAraRingCanDisappear() {
		if (!ARACH && !ARAO && !ARASH) {
			return false;
		}
		return true;
	}
	
	
	protected void setARACHFlag(boolean b) {
		ARACH = b;
	}

	/**
	 * Returns the acidic pKa value of the indexed atom.
	 * @param atom atom index
	 * @return pKa value, or NaN if no charges are available
	 */
	public double getAcidicpKa(int atom) {
		if (Qsum == null) {
			return Double.NaN;
		}
		return getApKa(atom);
	}
	/**
	 * Returns the basic pKa value of the indexed atom.
	 * @param atom atom index
	 * @return pKa value, or NaN if no charges are available
	 */
	public double getBasicpKa(int atom) {
		if (Qsum == null) {
			return Double.NaN;
		}
		return getBpKa(atom);
	}
	protected int getNind(int ai) {
		if (nAtIndex == null) {
			return -1;
		}
		for (int i = 0; i < nAtIndex.length; i++) {
			if (nAtIndex[i] == ai) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * microK and aIndex are parallel. Atoms not listed in aIndex keep 0.0.
	 */
	protected void storemicropk0(double[] microK, int[] aIndex) {
		mpk0 = new double[mol.getAtomCount()];
		int k = 0;
		for (int i = 0; i < aIndex.length; i++) {
			mpk0[aIndex[i]] = microK[i];
		}
	}

	/**
	 * mpk0 must already be allocated, and microK needs at least getAtomCount() entries.
	 */
	public void storepk0(double[] microK) {
		for (int i = 0; i < mol.getAtomCount(); i++) {
			mpk0[i] = microK[i];
		}
	}

	/**
	 * Only allocates a zero-filled mpk0; microK is not read.
	 */
	public void initGeneralHBondTable(double[] microK) {
		int k = 0;
		mpk0 = new double[mol.getAtomCount()];
	}

	/**
	 * Get the bond charge of an atom
	 * 
	 * @param atom
	 *            The index of the atom
	 * @return the bond charge of the atom
	 */
	protected double getBondCharge(int atom) {
		// Adds the charges of non-hydrogen neighbours only. Example: N at -0.4 with one carbon at
		// 0.1 and three hydrogens gives -0.3.
		double sum = 0.0;
		sum = Qsum[atom];

		for (int j = 0; j < cHtab[atom].length; j++) {
			int atno2 = getAtno(cHtab[atom][j]);
			if (atno2 != 1) { // do not forget it for NH4^+
				sum += Qsum[cHtab[atom][j]];
			}
		}
		return sum;
	}

	private boolean isNitrogen(int aIndex) {
		return getNind(aIndex) != -1;
	}

	/**
	 * Only carbon neighbours count, and a carbanion neighbour adds a fixed 0.25 instead of its
	 * charge.
	 */
	protected double getBondCharge2(int atom) {
		double sum = Qsum[atom];

		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];
			if (nb < mol.getAtomCount()) {
				MolAtom neighbour = atomArray[nb];
				if (neighbour.getAtno() == 6) {
					sum += neighbour.getCharge() == -1 ? 0.25 : Qsum[nb];
				}
			}

		}
		return sum;
	}
	
	/**
	 * Excludes the atom's own charge. It adds carbons two bonds away and the first neighbours that
	 * are not terminal.
	 */
	protected double getBondCharge3(int atom) {
		double sum = 0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			int nb = cHtab[atom][i];
			for (int j = 0; j < cHtab[nb].length; j++) {
				int nnb = cHtab[nb][j];
				if (nnb == atom) {
					continue;
				}
				if (getAtno(nnb) == 6) {
					sum += Qsum[nnb];
				}
			}
			if(cHtab[nb].length!=1){
				sum += Qsum[nb];
			}
		}
		return sum;
	}

	

	protected double getBondCharge6(int atom) {
		
		double sum = Qsum[atom];
		for (int j = 0; j < cHtab[atom].length; j++) {
			if (isArA(cHtab[atom][j])) {
				sum += Qsum[cHtab[atom][j]];
			}
		}
		return sum;
	}

	protected boolean isArA(int i) {
		return charge.getRings().isAra(i);
	}

	/**
	 * Types 67 to 71 use different weights. Each carbon neighbour adds (s - Qsum[atom]), and that
	 * sum is then replaced by its mean. Example: Qsum[atom] = -0.5 and two carbons with s = 0.2
	 * and 0.4 give 0.7 and 0.9, mean 0.8, so the carbon part of the sum is -0.5 + 0.8 = 0.3.
	 */
	protected double getBondCharge8(int atom, int type) {
		double sum = Qsum[atom];
		double s = 0.0;

		int y = 0;
		int yy = 0;
		double yc = 0.0;
		boolean isSpecialType = type > 66 && type < 72;
		for (int i = 0; i < cHtab[atom].length; i++) {
			int nb = cHtab[atom][i];
			if (nb < mol.getAtomCount()) {
				int atno = getAtno(nb);
				// For this neighbour group the atom's own charge, not the neighbour's, is added at
				// half weight.
				if (pg.getCarboxy()[nb] == 2) { // SOH
					sum += 0.5 * Qsum[atom];
				} else if (atno == 6) {
					if (y == 0) {
						s = isSpecialType ? getBondCharge17(nb)
								: getBondCharge2(nb);
						yy++;
						yc += s - Qsum[atom];
						sum += s;
					}
					sum -= Qsum[atom];
				} else if (atno == 9) {
					sum += isSpecialType ? -0.3 * Qsum[nb] : 1.3 * Qsum[nb];
				} else if (atno == 17 || atno == 35 || atno == 53) {
					sum += isSpecialType ? -Qsum[nb] : 0.3 * Qsum[nb];
				} else {
					// RCO-X neighbours contribute nothing.
					if (pg.getCarboxy()[nb] == 100) { // RCO-X

					} else if (pkaBasicType[nb][0] != -1
							&& pkaAcidType[nb][0] < 0) {
						sum += atomArray[nb].getCharge() == 1 ? -0.25
								: 0.5 * Qsum[nb];
					} else {
						// Type 67 ignores the remaining heteroatom neighbours.
						if (type != 67) {
							sum += atomArray[nb].getCharge() != -1 ? 0.75
									* Qsum[nb] : 0.3 * Qsum[nb];
						}
					}
				}
			}
		}
		if (yy != 0) {
			sum -= yc;
			sum += yc / yy;
		}
		return sum;
	}

	/**
	 * Sulfur counts only for group codes 1000 or 1100. Any other hetero neighbour with charge +1
	 * or -1 adds +0.25.
	 */
	protected double getBondCharge12(int atom) {
		double sum = Qsum[atom];
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];
			if (nb < mol.getAtomCount()) {
				if (getAtno(nb) == 6) {
					sum += atomArray[nb].getCharge() == -1 ? 0.25 : Qsum[nb];
				} else if (getAtno(nb) == 16) {
					if (pg.getCarboxy()[nb] == 1000 || pg.getCarboxy()[nb] == 1100) {
						sum += Qsum[nb];
					}
				} else {
					if (atomArray[nb].getCharge() == -1) {
						sum += 0.25;
					} else if (atomArray[nb].getCharge() == 1) {
						sum += 0.25;

					}
				}

			}

		}
		return sum;
	}

	/**
	 * Second-sphere atoms other than carbon add fixed amounts: +0.14 for oxygen and +0.10 for
	 * anything else, hydrogen included.
	 */
	protected double getBondCharge15(int atom) {
		// used for polyphenols
		double sum = 0.0;

		for (int i = 0; i < cHtab[atom].length; i++) {
			int nb = cHtab[atom][i];

			for (int j = 0; j < cHtab[nb].length; j++) {
				int nnb = cHtab[nb][j];

				if (nnb != atom) {
					if (getAtno(nnb) == 6) {
						sum += Qsum[nnb];
						if (pg.getCarboxy()[nnb] == 300
								&& atomArray[nnb].getCharge() == 0) {
							// Tetraphthalic acid
							// HOOC-C6H4-(COOH)C6H4-COOH
							sum += -0.10;
						}
					} else if (getAtno(nnb) == 8) {
						sum += 0.14;

					} else {
						sum += 0.10;
					}
				}
			}
			if(cHtab[nb].length!=1){
				sum += Qsum[nb];
			}
		}
		return sum;
	}

	/**
	 * A carbanion neighbour contributes a fifth of its charge.
	 */
	private double getBondCharge17(int atom) {
		double sum = Qsum[atom];
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];
			if (getAtno(nb) == 6) {
				if (atomArray[nb].getCharge() != -1) {
					sum += Qsum[nb];
				} else {

					sum += Qsum[nb] / 5.0;

				}

			}
		}
		return sum;

	}

	/**
	 * Sums over aromatic neighbours only and returns 0.0 when there are none.
	 */
	protected double getBondCharge22(int ch) {
		double s = 0.0;
		for (int i = 0; i < cHtab[ch].length; i++) {
			int nb = cHtab[ch][i];
			if (nb < mol.getAtomCount() && isArA(nb)) {
				s += getBondCharge2(nb) - Qsum[ch];

			}
		}
		return s;
	}
	
	/**
	 * Positively charged P, As, S and O neighbours add their charge. A positive nitrogen adds its
	 * own charge if aromatic, otherwise its getBondCharge2 value. Neutral or negative heteroatoms
	 * are ignored.
	 */
	protected double getBondCharge23(int atom){
		double sum = Qsum[atom];
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];
			if (nb < mol.getAtomCount()) {
				if (getAtno(nb) == 6) {
					sum += atomArray[nb].getCharge() == -1 ? 0.25 : Qsum[nb];
				} else {
					if(atomArray[nb].getCharge()==1){
							int pc = getAtno(nb);
							if(pc==15||pc==33||pc==16||pc==8){
								sum += Qsum[nb];
				
							} else {
								if (pc==7) {
									if (isArA(nb)) {
										sum += Qsum[nb];

									} else { 

									sum += getBondCharge2(nb);
									}
								} 
							} 
					} 

				} 

			} 

		} 
		return sum;

	}  
 
	/**
	 * Carbanion neighbours add nothing, and each neighbour for which isAraNBexist holds adds
	 * 0.007.
	 */
	protected double getBondCharge2_0(int atom) {
		double sum = Qsum[atom];
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];

			if (getAtno(nb) == 6) {
				if (atomArray[nb].getCharge() != -1) {
					sum += Qsum[nb];
				}
			}
			if (isAraNBexist(nb)) {
				sum += 0.007;
			}
		}

		return sum;
	}

	/**
	 * Uses sigma charges and skips aromatic neighbours and carbanions.
	 */
	private double getSigmaBondCharge(int atom) {
		double sum = charge.getSigmaCharge(atom);
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];
			if (nb < mol.getAtomCount()) {
				if (!isArA(nb)) {

					if (getAtno(nb) == 6) {
						if (atomArray[nb].getCharge() != -1) {
							sum += charge.getSigmaCharge(nb);
						}
					}
				}
			}
		}
		return sum;
	}

	private double getSigmaCharge(int atom) {
		double sum = charge.getSigmaCharge(atom);
	
		return sum;
	}

	/**
	 * Counts neighbours with the listed PolarGroups codes as 1.0 each and azoles as 0.5.
	 */
	protected double getNbEWDCount(int atom) {
		double c = 0.0;
		for (int i = 0; i < cHtab[atom].length; i++) {
			int nb = cHtab[atom][i];
			if (nb < mol.getAtomCount()) {
				int t = pg.getCarboxy()[nb];
				if (t == 100 || t == 800 || t == 1 || t == 200 || t == 400) {
					c += 1.0;
				} else if (t == 14) { // Azole
					c += 0.5;
				}
			}
		}
		return c;
	}

	/**
	 * Heteroatoms are weighted 0.35. Example: five carbons at -0.1 and one N at -0.4 give (-0.5 -
	 * 0.14) / 6 ≈ -0.107. Returns 0.0 when no ring is found.
	 */
	protected double getAvarageAromaticRingCharge(int rind, int atom) {
		double sum = 0.0;
		int[] a = null;

		if (this.isAraRingCanDisappear()) {
			rind = charge.getRings().getLargestAraRingIndex(atom);
		}
		if (rind == -1) {
			return sum;
		}
		a = aAtoms[rind];

		for (int i = 0; i < a.length; i++) {
			int ra = a[i];
			if (getAtno(ra) == 6) {
				sum += Qsum[ra];
			} else {
				sum += 0.35 * Qsum[ra];
			}

		}
		return sum / a.length;
	}

	/**
	 * A carbanion neighbour adds a fixed 0.25.
	 */
	protected double getAccumulatedBondCharge2(int atom) {
		double sum = charge.getAccumulatedCharge(atom);
		for (int j = 0; j < cHtab[atom].length; j++) {
			int nb = cHtab[atom][j];

			if (getAtno(nb) == 6) {
				if (atomArray[nb].getCharge() != -1) {
					sum += charge.getAccumulatedCharge(nb);
				} else {
					sum += 0.25;
				}
			}
		}

		return sum;
	}

	/**
	 * Returns 0 for radicals and for atoms that match no rule.
	 */
	private int getAcidAtom(int atom) {

		if (atomArray[atom].getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
			return 0;
		}
		double charge = atomArray[atom].getCharge();
		int acidAtom = 0; // by default

		if (charge == 0) {
			// atno is set only when a hydrogen neighbour exists, so a neutral atom without H falls
			// through to 0.
			int atno = -1;
			for (int i = 0; i < cHtab[atom].length; i++) {
				if (getAtno(cHtab[atom][i]) == 1) {
					atno = getAtno(atom);
					break;
				}
			}

			if (atno == 8) {
				if (pg.getGroupType()[atom] == 7000 ||
					pg.getGroupProperty()[atom] == 7500 || //RSOH
					 pg.getGroupProperty()[atom] == 7200){//RSHO-Si   Needed to set off the pKa calculation
					return acidAtom;
				}
                acidAtom = OHACID; // OH
			} else if (atno == 7) {

				// Reads pkaBasicType, so the basic types must be assigned before this for the NH
				// decision to use them.
				if(cHtab[atom].length>2 || pkaBasicType[atom][0]==5||
				pkaBasicType[atom][0]==3 || // RCOO- , XCOO-
				pg.getGroupProperty()[atom] == 6000 || 
				pg.getGroupProperty()[atom] == 6500){ 
					acidAtom = NHACID; // NH
				}
			} else if ((atno == 16 || atno == 34)) {
				acidAtom = SHACID;
			} else if (atno == 6) {
				if (pg.getGroupType()[atom] == 7525){// 1,1-biciklusos 
					return acidAtom;
				}
				acidAtom = CHACID; // CH

			} else if (atno == 9 || atno == 17 || atno == 35 || atno == 53) {
				acidAtom = HALOACID; // Halogen

			// all others are neutral
			}
		} else if (charge < 0) {

			if (isHExist(atom)) {
				if (getAtno(atom) == 16 || getAtno(atom) == 34) {
					// SH
					acidAtom = SH_Chg_ACID;
				} else if (getAtno(atom) == 6) {
					acidAtom = 7; // CH
				}
			}
		} else if (charge > 0) {
			if (isAnyMetal(atom)) {
				acidAtom = HEXAAQUA; // Metal ion
			}

		}
		return acidAtom;

	}

	private boolean isAnyMetal(int atomId) {
		MolAtom a = mol.getAtom(atomId);
		int pc = a.getAtno();
		return charge.isAnyMetal(pc, a);
	}

	

	/**
	 * Only an alpha atom with exactly three neighbours contributes. Anionic pyrrole-type nitrogens
	 * give -2.0, and two-coordinate or cationic nitrogens give +2.0.
	 */
	protected double getTautomerIncrement(int atom, int alpha) {
		double tInc = 0;

		if (cHtab[alpha].length != 3) {
			return 0.0;
		}

		boolean pyrt = false;

		for (int i = 0; i < 3; i++) {
			int nnb = cHtab[alpha][i]; // neighbour atom index
			if (isNitrogen(nnb)) {
				if (pkaAcidType[nnb][0] == 0 || pg.getCarboxy()[nnb] == 1200) {
					// aromatic, pyrroleN
					if (atomArray[nnb].getCharge() == -1) {
						tInc += -2.0;
					}
				} else if (cHtab[nnb].length == 2
						|| atomArray[nnb].getCharge() == 1) {
					tInc += 2.0;
				} else if (cHtab[nnb].length == 3
								&& atomArray[nnb].getCharge() == 0) {
					pyrt = true; // alpha-amidine position compared to a
									// protonated
									// nitrogen
				}
			}
		}
		
		// In tautomer mode a non-negative increment is replaced by -0.65 per XCOOH count in slot
		// 9. Example: a count of 2 gives -1.3.
		if(this.tautomerCalc&& tInc>=0.0){
			int xCount = pkaAcidType[atom][9]; // XCOOH
			double r =(double)-xCount*0.65 ;
			return r;
		}
		return tInc;
	}

	public void setTautomerCalcFlag(boolean tauCalc) { 
		this.tautomerCalc = tauCalc;
	}


    /** Sets the acidic type of each atom and the delocalisation state of the acid atoms. */
    public void setAcidTypes() {
        acidAtomType = new int[mol.getAtomCount()];
        // first the CH acid
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Only the first atom of type 4 whose acid type is still -1 is treated as a CH acid.
            // Type 4 is not handled in the second loop.
            if (getAcidAtom(i) == 4 && pkaAcidType[i][0] == -1) {
                setCHAcidDelocState(i);
                break;
            }
        }
        // then the other acid types
        for (int i = 0; i < mol.getAtomCount(); i++) {
            acidAtomType[i] = getAcidAtom(i);
            switch (acidAtomType[i]) {
                case 1:
                case 3:
                case 6:
                    getOHAcidDelocState(i, acidAtomType[i]);
                    break;
                case 2:
                    // Type 2 atoms are routed by basic type. Basic types 5 and 3 go to the
                    // aliphatic NH path. Other assigned basic types go to the NH path. Type 1000
                    // is decided by the subtype in column 7, then by sAra.
                    if (pkaBasicType[i][0] != 1000) {
                        if (pkaBasicType[i][0] == 5 || pkaBasicType[i][0] == 3) {
                            getAliNHAcidDelocState(i, 2);
                        } else {
                            getNHAcidDelocState(i, 2);
                        }
                    } else if (pkaBasicType[i][7] == 100 ||
                            pkaBasicType[i][7] == 200 ||
                            pkaBasicType[i][7] == 300) {
                        getNHAcidDelocState(i, 2);
                    } else if (sAra[i] == 1) {
                        getNHAcidDelocState(i, 2);
                    } else {
                        getAliNHAcidDelocState(i, 2);
                    }
                    break;
                case 5:
                    getHaloAcidDelocState(i, 5);
                    break;
                case 8:
                    getHexAquaAcidDelocState(i, 8);
                    break;
                default:
                    break;
            } //switch (acidAtomType[i])

        }
    }

    //================= end AcidTypes  ========

    /** Calculates the pKa value of an acidic atom.
     Returns NaN if the atom is not acidic.*/
    private double getApKa(int atom) {
        // Order matters: setAcidTypes reads pkaBasicType, so basic types must exist first.
        // setAcidBaseCount reads acidAtomType, so it must run after setAcidTypes.
        if (!baseTypesAvailable) {
            setBasicAtoms();
            baseTypesAvailable = true;
        }
        if (acidAtomType == null) {
            setAcidTypes();
            setAcidBaseCount();
        }

        if (acidAtomType[atom] == 0) {
            return Double.NaN;
        }

        // A new AcidicPKa is built when none exists or when the cached one refers to a different
        // Molecule instance.
        if (acidicPKa == null || acidicPKa.mol != mol) {
            acidicPKa = new AcidicPKa(this);
        }
        return acidicPKa.calculate(atom);
    }


    /**Initializes the acid/base atom info arrays*/
    private void setAcidBaseCount() {
        // Counts pKa slots per atom and the macro pKa total. acidicHCount is the number of slots
        // the atom takes in pkaActiveAtoms. macropKaCount can exceed it through the charge terms.
        macropKaCount = 0;
        pkaAtomCount = 0;
        int acidicHCount = 0;
        for (int atom = 0; atom < mol.getAtomCount(); atom++) {
            acidicHCount = 0;
            int charge = atomArray[atom].getCharge();
            if (pkaAcidType[atom][0] != -1) {
                if (pkaAcidType[atom][0] == -2) {
                    switch (acidAtomType[atom]) {
                        case 1:
                            acidicHCount = 1;
                            macropKaCount += acidicHCount;
                            break;
                        case 3:
                            acidicHCount = getHCount(atom);
                            macropKaCount += acidicHCount;
                            break;
                        default:
                            break;
                    } //switch (acidAtomType[atom])

                } else {
                    switch (acidAtomType[atom]) {
                        case 3:
                            acidicHCount = getHCount(atom);
                            macropKaCount += acidicHCount;
                            break;
                        case 6:
                            acidicHCount = 1;
                            // A charged type 6 acid also adds its negative charge. For example,
                            // charge -1 adds 1 + 1 = 2.
                            macropKaCount += acidicHCount + (-1) * charge;
                            break;
                        case 8:
                            // Slot count follows the charge. For example, charge +2 gives 3 slots.
                            acidicHCount = charge + 1;
                            macropKaCount += acidicHCount;
                            break;
                        default:
                            acidicHCount = 1;
                            macropKaCount += acidicHCount;


                    } //switch (acidAtomType[atom])

                }

            } else {

                // Atoms without an acid type still get one slot when charged. Negative atoms
                // always qualify; positive atoms qualify only when they carry implicit hydrogens.
                // The size of the charge is added to macropKaCount.
                if (charge < 0) {
                    acidicHCount = 1;
                    macropKaCount += acidicHCount + (-1) * charge;
                } else if (charge > 0) {
                    if (atomArray[atom].getImplicitHcount() != 0) {
                        acidicHCount = 1;
                        macropKaCount += acidicHCount + charge;
                    }
                }
            }

            // Any atom with a basic type other than -1 or -2 gets at least one slot, even when no
            // acidic hydrogen was counted.
            if (pkaBasicType[atom][0] != -1 && pkaBasicType[atom][0] != -2) {
                //no HCOUNT
                if (acidicHCount == 0) {
                    acidicHCount = 1;
                    macropKaCount += acidicHCount;
                }
            }

            if (acidicHCount != 0) {
                pkaAtomIndex[atom] = acidicHCount;
            }
            pkaAtomCount += acidicHCount;
        }

        // Second pass: pkaAtomIndex held each atom's slot count and is overwritten with the atom's
        // first slot in pkaActiveAtoms. For example, counts 2 on atom 0 and 1 on atom 3 give
        // pkaActiveAtoms [0,0,3], aMultiplicity [2,2,1] and start indices 0 and 2. Entries still
        // at -1 get no slots.
        pkaActiveAtoms = new int[pkaAtomCount];
        aMultiplicity = new int[pkaAtomCount];
        pKaType = new int[pkaAtomCount];
        int ind = 0;
        int ac = mol.getAtomCount();
        int i, j, c;
        for (i = 0; i < ac; i++) {
            c = pkaAtomIndex[i];
            if (c != -1) {
                pkaAtomIndex[i] = ind;
                for (j = 0; j < c; j++) {
                    pkaActiveAtoms[ind] = i;
                    aMultiplicity[ind] = c;
                    ind++;
                }
            }
        }
    }


    /**Returns the number of hydrogens in the atom's connection table. */
    private int getHCount(int atom) {
        int c = 0;
        // Connection table entries at or above the atom count stand for hydrogens.
        for (int i = 0; i < cHtab[atom].length; i++) {
            if (cHtab[atom][i] >= mol.getAtomCount()) {
                c++;
            }
        }
        return c;
    }

    /**Returns the number of carbon neighbours of the atom. */
    private int getCcount(int atom) {
        int c = 0;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Returns the number of heavy-atom neighbours. As a side effect, actHcount is set to the
     * hydrogen entries counted.
     */
    private int getBondCount(int atom) {
        int c = 0;
        actHcount = 0;
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                c++;
            } else {
                actHcount++;
            }
        }
        return c;
    }


    /**Returns the correct pkacount.*/
    protected int getMaxpKaCount() {
        return macropKaCount;
    }

    /**Returns true if any sphere atom lies at distance 2, 4 or 6.*/
    protected boolean isEvenDist() {
        int a;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            if (dist[a] == 2 || dist[a] == 4 || dist[a] == 6) {
                return true;
            }
        }
        return false;
    }

    /** Dbond is allyl or vinil like. */
    protected boolean isDBViniliLike(int atom) {
        int c = 0, nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (delocAble[nb] == 1) {
                    if (isDBonded(nb)) {
                        c++;
                    }
                }
            }
        }
        if (c >= 2) {
            return true;
        }
        return false;
    }


    /**
     * Returns 1 if the carbon has at least one multiple bond and all of them go to carbons, with
     * actAtom on the last such partner. Returns -1 for a non-carbon or for any multiple bond to a
     * non-carbon; actAtom may already have been changed by then.
     */
    private int isCCDBonded(int atom) {
        if (getAtno(atom) != 6) {
            return -1;
        }
        int exist = -1;
        int nb;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) >= MolBond.DOUBLE) {
                    if (getAtno(nb) != 6) {
                        return -1;
                    } else {
                        exist = 1;
                        actAtom = nb;
                    }
                }
            }
        }
        return exist;
    }

    /**
     * True when a neighbour of cb other than ca has carboxy type 1, 2, 200 or 800 and a multiple
     * bond. This changes actAtom.
     */
    private boolean isCarbonIsoster(int cb, int ca) {

        int nb;
        int y;
        for (int i = 0; i < cHtab[cb].length; i++) {
            nb = cHtab[cb][i];
            if (nb < mol.getAtomCount()) {
                if (nb != ca) {
                    y = pg.getCarboxy()[nb];
                    if (y != -1) {
                        if (isDBonded(nb)) {
                            if (y == 2 || y == 1 || y == 200 || y == 800) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isNHIsoster(int ca) {


        int cb;
        for (int i = 0; i < cHtab[ca].length; i++) {
            cb = cHtab[ca][i];
            if (cb < mol.getAtomCount()) {
                if (isArA(cb)) {
                    isCarbonIsoster(cb, ca);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDBExistBetweenAtoms(int a1, int a2) {
        // -1 marks a missing atom and yields false without a bond lookup.
        if (a1 == -1 || a2 == -1) {
            return false;
        }
        int b = getBondType(a1, a2);
        if (b == MolBond.DOUBLE || b == MolBond.TRIPLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches only bond type 2, not triple bonds. actAtom is set to the first such neighbour.
     */
    private boolean isDBondedExactly(int atom) {
        int nb;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) == MolBond.DOUBLE) {
                    actAtom = nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as isDBondedExactly(int) but neighbour r is skipped.
     */
    private boolean isDBondedExactly(int atom, int r) {
        int ac = mol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) == MolBond.DOUBLE) {
                    if (r != nb) {
                        actAtom = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Bond type 2 or higher counts, so triple bonds match too. Sets actAtom to the first matching
     * neighbour, and callers read it right after the call.
     */
    public boolean isDBonded(int atom) {
        int ac = mol.getAtomCount();
        int nb;

        for (int i = 0; i < cHtab[atom].length; i++) {

            nb = cHtab[atom][i];
            if (nb < ac) {
                if (getBondType(atom, nb) >= MolBond.DOUBLE) {
                    actAtom = nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like isDBonded(int) but neighbour f is ignored. actAtom is set only on a match.
     */
    public boolean isDBonded(int atom, int f) {
        int ac = mol.getAtomCount();
        int nb;
        for (int i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {

                if (f != nb) {
                    if (getBondType(atom, nb) >= MolBond.DOUBLE) {
                        actAtom = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the delocalisation level of an atom, summed over the
     * atoms of its sphere.
     */

    protected double getDL(int atom) {
        int a;
        double dl = 0;
        int type = pkaAcidType[atom][0];
        int sType = pkaAcidType[atom][7];
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            switch (pg.getCarboxy()[a]) {
                case 1:
                    if (type == 100) {
                        if (isNbNegative(a)) {
                            dl -= 0.5;
                        } else {
                            dl += 1;
                        }
                    } else {
                        dl += 1;
                    }
                    if (atomArray[a].getCharge() == 1) {
                        dl += 2;
                    }
                    break;
                case 2:
                    if (type == 11) {
                        if (isOxigenConnected(atom)) {
                            dl -= 1.5;
                        } else {
                            dl -= 0.5;
                        }
                    } else if (type == 100) {
                        if (sType == 50) {
                            dl -= 1;
                        } else if (sType == 30) {
                            dl += 0.4;
                        } else if (sType == 55) {
                            dl += 0.4;
                        } else if (sType == 36) {
                            dl += 0.5;
                        }

                    } else if (type == 3) {
                        if (sType == 111) {
                            dl += 0.5;
                        }
                    } else {
                        dl += 0;
                    }
                    break;
                case 3:
                    dl += 0;
                    break;
                case 100:
                    dl += 1;
                    break;
                case 200:
                    if (pg.getGroupType()[a] == 10 || pg.getGroupType()[a] == 12) {
                        dl -= 0.7;
                    } else {
                        if (!isNHCOConnect(atom, a)) {
                            dl += 1;
                        } else {
                            dl -= 0.5;
                        }
                    }
                    break;
                case 300:
                    dl += 0;
                    break;
                case 400:
                    dl += 1;
                    if (atomArray[a].getCharge() == 1) {
                        dl += 8;
                    }
                    break;
                case 500:
                    if (type == 100) {
                        dl += 1;
                    }
                    break;
                case 600:
                case 700:
                    if (getAtno(a) == 15 || getAtno(a) == 6 || getAtno(a) == 16) {
                        dl += 2.6;
                    }
                    break;
                case 800:
                    dl += 0.4;
                    break;
                case 1000:
                    if (getAtno(a) == 16 || getAtno(a) == 34 || getAtno(a) == 52) {
                        dl += 2;
                    } else {
                        if (getAtno(a) == 8) {
                            dl -= 1.2;
                        }
                    }
                    break;
                case 1300:
                    dl += 1;
                    break;
                default:
                    // Atoms with no listed carboxy type only count for acid types 120 and 2. Type
                    // 2 gets a negative term for aromatic heteroatoms.
                    if (type == 120) {
                        if (atomArray[a].getCharge() == 1) {
                            if (sType == 2) {
                                dl += 1.2;
                            } else {
                                dl += 6;
                            }

                        } else if (getAtno(a) != 6) {
                            if (isInRing[a]) {
                                if (!isSingleBonded(a)) {
                                    if (sType == 2) {
                                        dl += 0.7;
                                    } else {
                                        dl += 6;
                                    }
                                } else {
                                    if (getAtno(a) != 7) {
                                        if (sType == 2) {
                                            dl += 1.5;
                                        } else {
                                            dl += 3;
                                        }

                                    }
                                }
                            }
                        }
                    } else if (type == 2) {
                        if (isArA(a) && getAtno(a) != 6) {
                            if (atomArray[a].getCharge() == 1) {
                                dl -= 6;
                            } else {
                                dl -= 3;
                            }
                        }
                    }
                    break;
            }

        }
        return dl;
    }


    /**Returns true if a neighbour of the atom has a -1 charge.*/
    private boolean isNbNegative(int ketoAtom) {
        int nb = 0;
        for (int i = 0; i < cHtab[ketoAtom].length; i++) {
            nb = cHtab[ketoAtom][i];
            if (nb < mol.getAtomCount()) {
                // Only a charge of exactly -1 counts.
                if (atomArray[nb].getCharge() == -1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true when no carbon neighbour belongs to the group of a, or when a group neighbour
     * is nitrogen. Returns false only if group neighbours exist and none is nitrogen.
     */
    private boolean isNHCOConnect(int carbon, int a) {
        int gi = pg.getGroupIndex()[a];
        int nb;
        boolean cond = false;
        for (int i = 0; i < cHtab[carbon].length; i++) {
            nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getGroupIndex()[nb] == gi) {
                    cond = true;
                    if (isNitrogen(nb)) {
                        return true;
                    }
                }
            }
        }
        if (!cond) {
            return true;
        }
        return false;
    }

    /**Returns true if the atom has an oxygen neighbour.*/
    private boolean isOxigenConnected(int carbon) {
        int nb;
        for (int i = 0; i < cHtab[carbon].length; i++) {
            nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 8) {
                    return true;
                }
            }
        }
        return false;
    }


    /**Returns true if the atom has an aromatic neighbour.*/
    protected boolean isAraNB(int ai) {
        int kk;
        for (int i = 0; i < cHtab[ai].length; i++) {
            kk = cHtab[ai][i];
            if (isArA(kk)) {
                return true;
            }
        }
        return false;
    }

    /**Returns the beta correction for the pKa value of the atom.   */
    protected double addBetaCorr(int atom) {

        int ac = mol.getAtomCount();
        // Columns 8 and 4 of pkaAcidType hold the alpha and beta atoms. A triple bond between them
        // short-circuits to -6.
        int alpha = pkaAcidType[atom][8];
        int beta = pkaAcidType[atom][4];
        if (getBondType(alpha, beta) == MolBond.TRIPLE) {
            return -6;
        }
        double sum = 0;
        int nb;
        if (beta != -1) {
            for (int i = 0; i < cHtab[beta].length; i++) {
                nb = cHtab[beta][i];
                if (nb < ac) {
                    if (nb != alpha) {
                        if (pkaAcidType[nb][0] == 13) {
                            if (atomArray[nb].getCharge() == -1) {
                                sum += 1;
                            }
                        }
                    }
                }
            }
        }
        // Alpha neighbours other than the acid atom add terms by type and charge. For example, a
        // neutral type 13 neighbour gives -3.5, and a non-carbon beta atom adds another -1.2.
        for (int i = 0; i < cHtab[alpha].length; i++) {
            nb = cHtab[alpha][i];
            if (nb < ac) {
                if (nb != atom) {
                    if (pkaBasicType[nb][0] == 1000) {
                        if (atomArray[nb].getCharge() == 0) {
                            sum += 0;
                        } else {
                            sum += 1.5;
                        }
                    } else if (pkaAcidType[nb][0] == 13) {
                        if (atomArray[nb].getCharge() == 0) {
                            sum += -3.5;
                        } else if (atomArray[nb].getCharge() == -1) {
                            sum += 2;
                        } else {
                            sum += -1;
                        }
                    }
                }
            }
        }
        if (getAtno(beta) != 6) {
            sum += -1.2;
        }
        return sum;
    }

    public void setTemperature(double t) {
        temp = t;
    }

    public double getTemperature() {
        return temp;
    }

    /**Sets the global protonation state: true if any of the pKa active basic atoms
     * is protonated. */
    protected void setProtonationState() {
        protonation = false;
        // Stops at the first +1 charged slot atom that has a basic type. An atom with several
        // slots may be checked more than once.
        for (int i = 0; !protonation && i < pkaAtomCount; i++) {
            int atom = pkaActiveAtoms[i];
            if (atomArray[atom].getCharge() == 1) {
                if (pkaBasicType[atom][0] != -1) {
                    protonation = true;
                }
            }
        }
    }

    /**
     * Calculates the pKa value of basic atoms.
     * The basic and acid types are set first if they are not yet available.
     */
    private double getBpKa(int atom) {
        // Basic types are rebuilt when the cached BasicPKa reports itself invalid. Acid types are
        // rebuilt only while acidAtomType is still null.
        if (!baseTypesAvailable || (basicPKa != null && !basicPKa.isValid())) {
            setBasicAtoms();
            baseTypesAvailable = true;
        }
        if (acidAtomType == null) {
            setAcidTypes();
            setAcidBaseCount();
        }
        if (basicPKa == null || !basicPKa.isValid()) {
            basicPKa = new BasicPKa(this);
        }

        double pka = basicPKa.calculate(atom);
        return pka;
    }

    private int getBondType(int bondIndex) {
        // A negative bond index returns -1 instead of looking up a bond.
        if (bondIndex < 0) {
            return -1;
        }
        return mol.getBond(bondIndex).getType();
    }

    private void getHaloAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        int atno = getAtno(atom);
        if (atno == 9) {
            pkaAcidType[atom][0] = 1;
        } else if (atno == 17) {
            pkaAcidType[atom][0] = 2;
        } else if (atno == 35) {
            pkaAcidType[atom][0] = 3;
        } else if (atno == 53) {
            pkaAcidType[atom][0] = 4;
        }
    }

    private void getHexAquaAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        // Only a positively charged atom with an empty connection table gets acid type 0.
        if (atomArray[atom].getCharge() > 0 && cHtab[atom].length == 0) {
            pkaAcidType[atom][0] = 0;
        }
    }

    /**Returns the heteroatom number in the delocalization span.*/
    private int getHeteroAtomCount() {
        int c = 0;
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d <= 4) {
                if (isArA(a)) {
                    if (getAtno(a) != 6) {
                        c++;
                    }
                } else {
                    if (sAra[a] == 1) {
                        if (getAtno(a) != 6) {
                            c++;
                        }
                    }
                }
            }
        }
        return c;
    }

    /**Returns true if a non-carbon atom of carboxy type 1 lies at distance 4 in the sphere.*/
    private boolean isHBondedArOH(int atom) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d == 4) {
                if (pg.getCarboxy()[a] == 1) {
                    if (getAtno(a) != 6) {
                        return true;
                    }

                }
            }
        }
        return false;
    }


    /**
     * Fills row atom and returns true at the first matching rule, so the order of the checks sets
     * priority. When nothing matches it writes -2 to column 0 and returns false. cHtab, isInRing,
     * sAra, aAtoms and nonAring must be indexed by atom number.
     */
    private boolean getOHAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        int j = 0;
        int i = 0;
        int alphaAtom = -1;
        int betaAtom = -1;
        int nit = -1;
        int vinbeta = -1;
        int bAroma = -1;
        int size = cHtab[atom].length;
        boolean betaAromRoot = false;
        
        if ((aType == 3) && isDBonded(atom) && isInRing[atom]) {
            // ARASH is only ever set to true in this method and never reset here.
            ARASH = true;
        }
        
        // Scanning stops either by returning at the first directly aromatic neighbour or when a
        // neighbour with an aromatic neighbour is found.
        while ((i < size) & !betaAromRoot) {
            int nb = cHtab[atom][i];
            int sizenb = cHtab[nb].length;
            // Hydrogens and indices above the atom count are skipped. The first terminal heavy
            // atom becomes alphaAtom only if none is set yet, while a non-terminal neighbour
            // always overwrites it, so the last branching neighbour wins. sizenb is zeroed so the
            // beta search below does not run for terminal neighbours.
            if (sizenb == 1) {
                if (nb > mol.getAtomCount()) {
                    sizenb = 0;
                } else {
                    if (getAtno(nb) == 1) {
                        sizenb = 0;
                    } else {
                        if (alphaAtom == -1) {
                            alphaAtom = nb;
                        }
                        sizenb = 0;
                    }
                }
            } else {
                alphaAtom = nb;
            }    
    
            // Search for aromatic neighbours
            if (isArA(nb)) {// Neigbour is aromatic
                int aAroma = nb;
                if (getAtno(nb) != 6) {
                    if (atomArray[nb].getCharge() == 1) {
                        pkaAcidType[atom][0] = 37;
                    }  else {
                        pkaAcidType[atom][0] = 38;
                    }
                } else pkaAcidType[atom][0] = 0;
                
                
                pkaAcidType[atom][1] = aAroma; //This is the ald-C index
                int[] rInfo = charge.findLargestRing(aAroma);
                //This is the ring index
                pkaAcidType[atom][10] = rInfo[0];
                
                int c = 0;
                int ri = charge.getRings().getLargestRingIndex(aAroma);
                // Column 11 keeps its earlier value when no largest ring index is found.
                if (ri != -1)
                    pkaAcidType[atom][11] = ri;
                
                if (rInfo[1] == 1) {// Aromatic Ring is isolated
                    pkaAcidType[atom][7] = 10;
                    // Make AtomDistances and search heteroAtoms on the ar.contact
                    getAtomDistances(atom, 6);
                    c = getHeteroAtomCount();
                    pkaAcidType[atom][9] = c;
                } else {// Aromatic Ring is condensed
                    getAtomDistances(atom, 4);
                    if (isHBondedArOH(atom)) {
                        pkaAcidType[atom][7] = 105;
                    }
                }
                return true;
            }
            
//Search for Beta Atoms that results cross Aromaticity
            for (j = 0; (j < sizenb) & !betaAromRoot; j++) {
                int nnb = cHtab[nb][j];
                if (isArA(nnb)) {
                    alphaAtom = nb;
                    betaAromRoot = true;
                    bAroma = cHtab[nb][j];
                    pkaAcidType[atom][2] = bAroma;
                }
            }
            i++;
        }

        String alphaAtomSymb;
        // With no heavy neighbour the symbol becomes "H" and index 0 stands in, so the cHtab
        // lookup at line 123 uses atom 0's row and column 8 holds 0.
        if (alphaAtom == -1) {
            alphaAtomSymb = "H";
            alphaAtom = 0;
        } else {
            alphaAtomSymb = atomArray[alphaAtom].getSymbol();
        }
        pkaAcidType[atom][8] = alphaAtom;

        int sizenb = cHtab[alphaAtom].length;
        int bondOrder = 0;
        int sCount = 0;
        int oCount = 0;
        int nCount = 0;
        int ketoCount = 0;
        int ohCount = 0;
        int shCount = 0;
        boolean vinil = false;
        int betaAtom2 = -1;
       //  carbon beta atom next to a non-carbon alpha atom; if found, it replaces betaAtom

        for (i = 0; i < sizenb; i++) {
            int nnb = cHtab[alphaAtom][i];
            //New beta atom is not the same as the atom (OH!)
            //The neigbour atom is not an art.atom   
            if ((nnb != atom) & (nnb < mol.getAtomCount())) {
                //Bond type is double or triple!
                bondOrder = getBondType(nnb, alphaAtom);
                // Only bond orders 2 and 3 count as keto or vinyl; type 4 falls into neither
                // branch.
                if ((bondOrder > MolBond.SINGLE) & (bondOrder < MolBond.AROMATIC)) {
                    int atno = getAtno(nnb);
                    
                    if (pg.getChargeState()[nnb] == 900) {
                        pkaAcidType[atom][6] = nnb;
                    }
                    
                 //The atom is oxygen or sulfur (ketoCount)
                    if (atno == 16) {
                        sCount++;
                        ketoCount++;
                    } else if (atno == 8) {
                        oCount++;
                        ketoCount++;
                    } else {
                        // Any multiply bonded atom other than O or S counts as vinyl, N included;
                        // vinbeta keeps the last one.
                        if (atno == 7) {
                            nCount++;
                        }
                        vinil = true;
                        vinbeta = nnb;
                    }
                } else if (bondOrder == 1) {    
                    int atno = getAtno(nnb);
                    if (atno == 16) {
                        shCount++;
                    }
                    if (atno == 8) {
                        ohCount++;
                    }
                    // A single-bonded neighbour with carboxy code 2 becomes betaAtom only while
                    // none is set, and any later neighbour with another code replaces it. With
                    // neighbours coded 2 then 0, the second one wins.
                    if (pg.getCarboxy()[nnb] != 2) {
                        betaAtom = nnb;
                    } else if (betaAtom == -1) {
                        betaAtom = nnb;
                    }
                    // When the alpha atom is not carbon, the last single-bonded carbon is kept
                    // separately and overrides betaAtom at line 184.
                    if (!alphaAtomSymb.equals("C") && (atno == 6)) {
                        betaAtom2 = nnb;
                    }
                }
            }
        }

        if (betaAtom2 != -1) {
            betaAtom = betaAtom2;
        }

        int crossAtom = alphaAtom;
        // Column 3 always equals the alpha atom from here on; line 462 reads it back as such.
        pkaAcidType[atom][3] = crossAtom;

        //Case A - aromatic OH
        if (betaAromRoot) {
            if (ketoCount == 1) {
                //Type B     OH - C  = O 
                if (oCount == 1) {
                    if (alphaAtomSymb.equals("C")) {

                        pkaAcidType[atom][0] = 1;
                        int[] rInfo = charge.findLargestAraRingInfo(bAroma);
                        // The smallest aromatic ring is compared with the largest; only different
                        // indices count as condensed. A smallest ring of exactly 6 atoms leaves
                        // column 7 unchanged.
                        if (rInfo[0] != -1) {
                            pkaAcidType[atom][10] = charge.getRings().findSmallestAraRing(bAroma);
                            int zzz = pkaAcidType[atom][10];
                            if (aAtoms[zzz].length < 6) {
                                if (isCondensed(bAroma, zzz, rInfo[0]) == true) {
                                    pkaAcidType[atom][7] = 75;
                                }
                            } else if (aAtoms[zzz].length > 6) {
                                if (isCondensed(bAroma, zzz, rInfo[0]) == true) {
                                    pkaAcidType[atom][7] = 77;
                                }
                            }
                        }

                        // An isolated ring overrides the 75/77 result: 10, raised to 20 when
                        // rInfo[2] > 0, and 30 when the atom in rInfo[3] has carboxy code 1200.
                        if (rInfo[1] == 1) {
                            pkaAcidType[atom][7] = 10;
                            if (rInfo[2] > 0) {         //Additional OH
                                pkaAcidType[atom][7] = 20;
                                if (pg.getCarboxy()[rInfo[3]] == 1200) {
                                    pkaAcidType[atom][7] = 30;
                                }
                            }

                        }
                        return true;
                    } else if (alphaAtomSymb.equals("S")) {
                        if (vinil) {// OH - S - CH = O
                            pkaAcidType[atom][0] = 29;
                            return true;
                        }
                        pkaAcidType[atom][0] = 2; //OH-S-R    
                        return true;    //OH-S-R
                    } else if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 32;
                        return true;    //OH-N-R
                    } else if (alphaAtomSymb.equals("P")) {
                        pkaAcidType[atom][0] = 3;
                        return true;    //OH-P-R
                    } else if (isHalogen(alphaAtomSymb)) {
                        pkaAcidType[atom][0] = 30;
                        int[] rInfo = charge.findLargestRing(bAroma);
                        if (rInfo[1] == 1) {
                            pkaAcidType[atom][7] = 10;
                            if (rInfo[2] > 0) {
                                pkaAcidType[atom][7] = 20;
                                if (pg.getCarboxy()[rInfo[3]] == 1200) {
                                    pkaAcidType[atom][7] = 30;
                                }
                            }
                        }
                        return true;
                    }
                }
                // Reached also when oCount is 1 but the alpha symbol matched none of the cases
                // above.
                if (sCount == 1) {
                    //Type F  OH - C = S
                    if (alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 33;
                        return true;
                    }
                    if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 3;
                        return true;
                    }
                }     
            }

            
            
            if (((ketoCount == 2) & (oCount == 2))
                    & alphaAtomSymb.equals("S")) //Type D
            {
                pkaAcidType[atom][0] = 5;      //OHAraOH-S
                return true;
            }

            
             
            // A vinyl atom with an aromatic neighbour gives the gem-diol type 13; otherwise
            // setArCSHX assigns type 6.
            if (vinil) {
                //Type E    (Aromatic) OH-vinil-OH
                if (isAraNBexist(vinbeta) & betaAromRoot) //gem diol
                {
                   // gemdiol, this need not be deprotonated -> no MicroSpecies!
                    pkaAcidType[atom][0] = 13;
                         pkaAcidType[atom][4] = vinbeta;
                         pkaAcidType[atom][8] = alphaAtom;

                        if (isInRing[alphaAtom]) {
                       int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                       pkaAcidType[atom][10] =ri;
                   }
               
                         if (pg.getGroupProperty()[atom] == 8000)
                         {pkaAcidType[atom][7] = 70;}
                } 
               else {
                      pkaAcidType[atom][4] = vinbeta;           // C=C-OH
                      pkaAcidType[atom][8] = alphaAtom;
                      if (isInRing[alphaAtom]) {
                       int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                       pkaAcidType[atom][10] =ri;
                   }
                      // setArCSHX reads the alpha atom back from column 8, so column 8 must be
                      // written (line 295) before this call.
                      setArCSHX(atom, nCount);
                  }
                return true;
            }
           
            
            
            if (alphaAtomSymb.equals("O")) { //OAraOHx-O
                pkaAcidType[atom][0] = 7;
                return true;
            } else if (alphaAtomSymb.equals("As")) {
                if (ohCount != 0) {
                    pkaAcidType[atom][0] = 16;
                } else {
                    pkaAcidType[atom][0] = 18;
                }

                return true;
            } else
              if (alphaAtomSymb.equals("N")) {

                nit = pg.getCarboxy()[alphaAtom];
                if ((nit == 700) || (nit == 500)) {
                   pkaAcidType[atom][0] = 23;
                   return true; 
                }
            }

            
            if (alphaAtomSymb.equals("B")) {
                pkaAcidType[atom][8] = alphaAtom;
                pkaAcidType[atom][0] =  27; 
                return true;  
            }
            
        }//endOfB
        
        
        // Aliphatic residuumes    
        if (!betaAromRoot) {    //Aliphatic residuum
            //Type C -> C-Beta=O Acid
            if (ketoCount == 1) {
                if (oCount == 1) {
                    if (alphaAtomSymb.equals("C")) {
                        // With no OH or SH on the alpha carbon, the delocalisation path length
                        // picks the type: maxDelocLength 3 gives 8, and 4 or more gives 15.
                        // delocAble and maxDelocLength are copied from charge, so they must be
                        // read after calcExtendedDelocPath.
                        if (((ohCount == 0) && (shCount == 0))) {
                            charge.calcExtendedDelocPath(alphaAtom, 2);
                            delocAble = charge.delocAble;
                            maxDelocLength = charge.maxDelocLength;
                        if (maxDelocLength < 4) {
                            pkaAcidType[atom][0] = 8;

                        } else {
                            pkaAcidType[atom][0] = 15;
                        }
                        
                        pkaAcidType[atom][4] = betaAtom;
                        if (betaAtom != -1) {
                            if (isInRing[betaAtom]) {
                                int ri = charge.getRings().getSmallestRingIndex(betaAtom);
                                pkaAcidType[atom][10] = ri;
                                if (sAra[betaAtom] == 1) {
                                    pkaAcidType[atom][7] = 10;
                                }
                            }
                            // actAtom is the field here. This method never assigns it, and lines
                            // 365-378 store and use whatever value it holds after the isDBonded
                            // test.
                            if (isDBonded(betaAtom, alphaAtom)) {
                                pkaAcidType[atom][11] = actAtom;
                                if (pkaAcidType[atom][0] == 15) {
                                    if (isCarboxylNbExist(actAtom, betaAtom, true) == true) {
                                        pkaAcidType[atom][7] = 30;
                                        pkaAcidType[atom][1] = actAtom;
                                        int ri = charge.getRings().getSmallestRingIndex(actAtom);
                                        pkaAcidType[atom][10] = ri;
                                    } else if (getAraNb(actAtom, -1, false) != -1) {
                                        if (pkaAcidType[atom][7] != 10) // Alkenols: R-isAraNBexist(C)=O    
                                        {
                                         pkaAcidType[atom][7] = 20;
                                         pkaAcidType[atom][1] = actAtom;
                                         int ri = charge.getRings().findSmallestAraRing(actAtom);
                                         pkaAcidType[atom][10] = ri;
                                        }
                                     }
                                }
                            }
                        }
                        return true;
                        }
                        else {
                             pkaAcidType[atom][0] = 26; 
                             return true;
                        }
                    } 
                    
                    
                    
                    else if (alphaAtomSymb.equals("S")) {
                        pkaAcidType[atom][0] = 9;
                        pkaAcidType[atom][4] = betaAtom;
                        pkaAcidType[atom][9] = oCount;
                        return true;
                    } else if (alphaAtomSymb.equals("P")) {
                        pkaAcidType[atom][0] = 10;
                        pkaAcidType[atom][4] = betaAtom;
                        // The ester count is a default that the H and C count rules replace; a
                        // neighbouring carboxyl (11) overrides all of them.
                        int sType = getEsterCount(alphaAtom);
                        pkaAcidType[atom][7] = sType;
                        if ((getHCount(alphaAtom) == 1) && (getCcount(alphaAtom) == 1)) {
                            pkaAcidType[atom][7] = 25;
                        } else
                        if ((getHCount(alphaAtom) == 0) && (getCcount(alphaAtom) == 2)) {
                            pkaAcidType[atom][7] = 30;
                        } else if (getHCount(alphaAtom) == 2) {
                            pkaAcidType[atom][7] = 25;     // Phosphonates
                        } else if (getBondCount(alphaAtom) == 2) {
                            pkaAcidType[atom][7] = 35;  // Lactones
                        }

                        if (isNbCarboxylExist(atom, alphaAtom) == true) {
                            pkaAcidType[atom][7] = 11;
                        }
                        return true;
                    } else if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 21;
                        pkaAcidType[atom][4] = betaAtom;
                        // A +1 charge on nitrogen takes precedence over the nitronic acid test.
                        if (atomArray[alphaAtom].getCharge() == 1) {
                            pkaAcidType[atom][0] = 34;
                        } else if (isNitronicAcid(alphaAtom)) {
                            pkaAcidType[atom][0] = 35;
                        }
                        return true;
                    } else if (isHalogen(alphaAtomSymb)) {
                        pkaAcidType[atom][0] = 31;
                        pkaAcidType[atom][4] = betaAtom;
                        return true;
                    }
                } else if (sCount == 1) {
                    // Both branches give 11, so every alpha symbol with one C=S gets that type.
                    if (alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 11;
                        return true;
                    } else if (!alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 11;
                        return true;
                    }
                }
            }

            //Search for Enols

            //Type Acid enol
            if (((ketoCount == 2) & (oCount == 2))) {
                if (alphaAtomSymb.equals("S")) {
                    pkaAcidType[atom][0] = 12;
                    return true;
                } else if (alphaAtomSymb.equals("N")) {
                    pkaAcidType[atom][0] = 20;
                    return true;
                }
            }

            if (vinil) {
                if (alphaAtomSymb.equals("N")) {
                    pkaAcidType[atom][0] = 24;
                    
                    pkaAcidType[atom][4] = vinbeta;
                    int a = pkaAcidType[atom][3];
                    
                    
                    //crossATom
                    int chg = mol.getAtom(a).getCharge();

                    //Isozime product of NO group on aromatic ring Neitroso (R-ON=C) or species with tautumers otherwise
                    if (isPreNO2(chg, a)) {
                        pkaAcidType[atom][7] = 25;
                        if (isInRing[vinbeta]) {
                       int ri = charge.getRings().getSmallestRingIndex(vinbeta);
                       pkaAcidType[atom][10] =ri;
                   }
                    } else if (isAraNBexist(vinbeta)) {
                            pkaAcidType[atom][7] = 10;
                            int ri = charge.getRings().findSmallestAraRing(actAraNb); 
                        if (ri != -1) {
                            if (isHeteroAraRing(ri)) {
                                pkaAcidType[atom][7] = 11;
                                pkaAcidType[atom][10] = ri;
                                pkaAcidType[atom][2] = actAraNb;
                            } else {
                                if (isInRing[vinbeta]) {
                                  pkaAcidType[atom][10] =  charge.getRings().getSmallestRingIndex(vinbeta);
                                   }
                            } 
                        } else {
                            if (isInRing[vinbeta]) {
                                ri = charge.getRings().getSmallestRingIndex(vinbeta);
                              if (ri != -1) {
                                pkaAcidType[atom][10] = ri;
                                }
                            }
                         } 
                    } else if (isInRing[vinbeta]) {
                            int ri = charge.getRings().getSmallestRingIndex(vinbeta); 
                        if (ri != -1) {
                            pkaAcidType[atom][10] = ri;
                            pkaAcidType[atom][7] = 15;
                           if (isAllAtomDelocAble(ri)) {
                                    pkaAcidType[atom][7] = 20;
                            }
                        }
                     }               
                    
                     
                 return true;
                } 
                
                
                pkaAcidType[atom][0] = 13;
                pkaAcidType[atom][4] = vinbeta;
                pkaAcidType[atom][8] = alphaAtom;
                
                int[] y = new int[6];


                // On this path y stays all zeros, so the chain below still reaches its else
                // branches and can replace the columns 7 and 10 set here.
                if (sAra[alphaAtom] == 1) {                
                    int ri = charge.getRings().getLargestRingIndex(alphaAtom);
                    pkaAcidType[atom][10] = ri;
                    pkaAcidType[atom][11]= charge.getRings().getSmallestRingIndex(alphaAtom);
                    pkaAcidType[atom][7] = 5;
                    int riL = nonAring[ri].length;
                    if (riL == 7) {
                        pkaAcidType[atom][7] = 7;
                    }

                } else {
                    y = isKetoNbExist(atom, vinbeta);       //TAUTOMER
                }
                     
                                                   
                // y[0] of 1 or 2 gives subtype 3 or 4. A ring of more than 5 atoms then gives 303,
                // a smaller one 313, and 304 replaces either when neither y atom lies in that
                // ring.
                if (y[0] != 0) {
                  
                    if  (y[0]==1)  {
                       pkaAcidType[atom][7] = 3;
                    } else if  (y[0]==2)  {
                        pkaAcidType[atom][7] = 4;
                    }
                    
                    if (isInRing[alphaAtom]) 
                    {
                        int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                        pkaAcidType[atom][10] =ri;
                          
                        if (ri!= -1) {
                            if (nonAring[ri].length > 5)
                              {  pkaAcidType[atom][7] = 303;  }
                            else 
                              {  pkaAcidType[atom][7] = 313;  }
                            if (!(isTheSameRing(ri,y[1])|isTheSameRing(ri,y[2]))) //neither NH nor O is in this ring
                            {pkaAcidType[atom][7] = 304;}
                        }
                    }
                
                } else
                if ((!isInRing[alphaAtom]) & (isInRing[vinbeta]))
                  {
                    int ri = charge.getRings().getSmallestRingIndex(vinbeta);
                               if (isAllAtomDelocAble(ri)) 
                                 { pkaAcidType[atom][7] = 1 ;}
                               else pkaAcidType[atom][7] = 2 ;  
                                 
                  } else 
                {                  
                    int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                    int ra    = charge.isSemiAromaticRing(alphaAtom);                    
                    if (ra==300) {pkaAcidType[atom][10] = ri;}
                   
                    // Only a return value of 2 from isPrePyruvate changes the subtype.
                    int t = isPrePyruvate(vinbeta, betaAtom);
                    if (t == 2) {
                           pkaAcidType[atom][7] = 33;
                    }
                 
                }
                
                return true;    // ENOL

            }
            if (alphaAtomSymb.equals("O")) {//R-O-H
                pkaAcidType[atom][0] = 14;
                pkaAcidType[atom][4] = betaAtom;
                return true;
            } else if (alphaAtomSymb.equals("H")) {// Type PROPINE, fenil-acetamide
                pkaAcidType[atom][0] = 25;
                return true;
            } else if (alphaAtomSymb.equals("As")) {
                if (ohCount != 0) {
                    pkaAcidType[atom][0] = 17;
                } else {
                    pkaAcidType[atom][0] = 19;
                }
                return true;
            } else if (alphaAtomSymb.equals("N")) {
                // Nitrogen with carboxy code 200, 600, 700 or 500 gives 22. An aromatic alpha sets
                // subtype 10, replaced by 15 when betaAtom has group property 409 and an aromatic
                // neighbour.
                nit = pg.getCarboxy()[alphaAtom];
                if ((nit == 200) || (nit == 600) || (nit == 700) || (nit == 500)) {
                    if (sAra[alphaAtom] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    pkaAcidType[atom][0] = 22;
                    if ((betaAtom != -1) && (pg.getGroupProperty()[betaAtom] == 409)) {  // in Acetamidine
                        if (isAraNbExist(betaAtom)) {
                            pkaAcidType[atom][7] = 15;
                                      int ri = charge.getRings().findSmallestAraRing(actAraNb);
                                      pkaAcidType[atom][10] =ri;
                                      pkaAcidType[atom][2] = actAraNb;
                         } 
                    } 
                    return true;
                }
            }  

            
            // Two OH on boron give 28. With one or none, a delocalisable ring gives 42, otherwise
            // 41.
            if (alphaAtomSymb.equals("B")) {
                if (ohCount == 2) {
                   pkaAcidType[atom][0] =  28 ;
                   pkaAcidType[atom][8] =  alphaAtom;
                   return true;
                }
                else  {
                  if ((ohCount == 1) | (ohCount == 0)) {
                      if (isInRing[alphaAtom]) {
                         int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                         if (ri != -1) {
                            pkaAcidType[atom][10] = ri;
                             if (isDelocAbleRing(ri)) {
                                 pkaAcidType[atom][0] =  42 ;
                                 pkaAcidType[atom][8] =  alphaAtom;
                                 return true;
                             }
                         }
                      }
                      pkaAcidType[atom][0] = 41 ;
                      pkaAcidType[atom][8] = alphaAtom; 
                   
                }
               return true;
                }
            }
                
//P(OH)(OH)OH skel
            if (alphaAtomSymb.equals("P")) {
                // Only phosphorus with exactly five connections gets type 36.
                if (cHtab[alphaAtom].length == 5) {
                   pkaAcidType[atom][0] =  36;
                   pkaAcidType[atom][8] =  alphaAtom;
                   return true;
                   }
            }
              
                // The halogen type 39 grades its subtype by the number of multiply bonded O or S:
                // 3 gives 10, 2 gives 20, 1 gives 30, 0 gives 40.
                if ((alphaAtomSymb.equals("Cl")) || (alphaAtomSymb.equals("I")) || (alphaAtomSymb.equals("Br"))) {
                   if (ketoCount == 3) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  10;     //ketoCount==3
                   return true;
                           }
                  if (ketoCount == 2) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  20;     //ketoCount==2
                   return true;
                           }
                   if (ketoCount == 1) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  30;     //ketoCount==1
                   return true;
                           }
                   if (ketoCount == 0) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  40;     //ketoCount==0
                   return true;
                           }
        
                }
                // Any remaining multiply bonded oxygen gives 40, with the count kept in column 9.
                if (oCount != 0) { //N=O
                  pkaAcidType[atom][0] =  40 ;
                  pkaAcidType[atom][8] =  alphaAtom; 
                  pkaAcidType[atom][9] =  oCount;
                  return true;
                }

        
        }
          pkaAcidType[atom][0] = -2 ;   
          return false;
    }

    
    
    
    /**
     * With r set, both atoms must be ring atoms. The result is true when any neighbour of actAtom
     * below the atom count has carboxy code 300. The parameter actAtom shadows the field.
     */
    private boolean isCarboxylNbExist(int actAtom, int betaAtom, boolean r) {
        if (r) {
            if (!isInRing[betaAtom]) {
                return false;
            }
            if (!isInRing[actAtom]) {
                return false;
            }
        }
        
        for (int i = 0; i < cHtab[actAtom].length; i++) {
            int nb = cHtab[actAtom][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 300) {
                    return true;    //furan-4-yl-acetic acid
                }
            }
        }
        return false;
    }

    
    /**
     * Only the two ring indices are compared; bAroma does not affect the result.
     */
    private boolean isCondensed(int bAroma, int sRi, int lRi) {
        if (sRi != lRi) {
            return true;
        }
        return false;
    }

    
    /**
     * True only when the atom has at least three bonds and exactly three of them are of type 4.
     */
    private boolean isCrossAra(int a, Molecule m) {
        MolAtom at = m.getAtom(a);
        if (!at.hasAromaticBond()) {
            return false;
        }
        if (at.getBondCount() < 3) {
            return false;
        }
        
        int L = at.getBondCount();
        int c = 0;
        for (int i = 0; i < L; i++) {
            if (at.getBond(i).getType() == MolBond.AROMATIC) {
                c++;
            }
        }
        if (c == 3) {   
            return true;
        }
        
        return false;
     }
    
  
    
    /**
     * Assigns type 6. Subtype precedence is group property 8000 (70), then any nitrogen vinyl
     * neighbour (1), then an aromatic alpha atom (40); otherwise column 7 is left as it was.
     */
    private void setArCSHX(int atom, int nCount) {
     
               int alphaAtom   =  pkaAcidType[atom][8];                   
              pkaAcidType[atom][0] = 6; 
              if (pg.getGroupProperty()[atom] == 8000) { 
                  pkaAcidType[atom][7] = 70;
              }
              else if ( nCount != 0) { 
                  pkaAcidType[atom][7] = 1;  /*NCC=CO -> extended conjugation*/}
              else 
               if (sAra[alphaAtom] == 1) {
                      pkaAcidType[atom][7] = 40;
               } 
                  
     }

    /**
     * Records the first aromatic neighbour in actAraNb; a beta of -1 leaves it untouched.
     */
    private boolean isAraNbExist(int beta) {
        if (beta == -1) {
            return false;
        } else {
            for (int i = 0; i < cHtab[beta].length; i++) {
                int nb = cHtab[beta][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        actAraNb = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only for a +1 atom with exactly three table entries that passes isDBonded.
     */
    private boolean isPreNO2(int chg, int a) {
        if (chg == 1) {
            if (cHtab[a].length == 3 && isDBonded(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * is potentially a pyruvate fragment building atom
     * @return 2 => carboxy type group with an XH neighbour of vinbeta,
     *         1 => carboxy type group,
     *         0 => other
     */
    private int isPrePyruvate(int vinbeta, int betaAtom) {
        // A betaAtom of -1 returns 0 before vinbeta is read. A code-900 neighbour of vinbeta
        // raises the result from 1 to 2.
        boolean sitOnIsoSterCOOH = false;
        if (betaAtom == -1) {
            return 0;
        }
        boolean prePyruvate = false;
        if (pg.getCarboxy()[betaAtom] == 1 ||
                pg.getCarboxy()[betaAtom] == 200 ||
                pg.getCarboxy()[betaAtom] == 2 ||
                pg.getCarboxy()[betaAtom] == 1830) { //has ketone or carboxylic group
            prePyruvate = true;
            if (isXHNbExist(vinbeta)) {
                sitOnIsoSterCOOH = true;
            }
        }
        if (prePyruvate) {
            if (sitOnIsoSterCOOH) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    private boolean isXHNbExist(int vinbeta) {
        for (int i = 0; i < cHtab[vinbeta].length; i++) {
            int nb = cHtab[vinbeta][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 900) {
                    return true;
                }
            }
        }
        return false;
    }
/**
 * does the aromatic ring contain a hetero atom
 * @param ri ring index
 * @return true if any ring atom is not carbon
 */
    private boolean isHeteroAraRing(int ri){
        for(int i=0;i<aAtoms[ri].length;i++){
            int ra=aAtoms[ri][i];
            if(getAtno(ra)!=6)return true;
        }
        return false;
    }

    /**
     * At most 20 ring nitrogens are kept, and the array is trimmed to the count: two nitrogens
     * give length 2, and a carbon ring gives an empty array.
     */
    private int[] getHeteroAraNCount(int ri){
        int c=0;
        int nmax=20;
        int []na=new int[nmax];
        for(int i=0;i<aAtoms[ri].length;i++){
            int ra=aAtoms[ri][i];
            if(getAtno(ra)==7){
                if(c<nmax){
                    na[c]=ra;
                    c++;
                }
            }
        }
        int []naa=new int[c];
        for(int i=0;i<c;i++){
            naa[i]=na[i];
        }
        return naa;
    }
    /**the count is stored at index 0, the found keto neighbours of beta follow it*/
    private int[] isKetoNbExist(int atom, int beta) {
        int c = 0;
        int alpha = pkaAcidType[atom][8];
        int[] y = {-1, -1, -1, -1, -1, -1};
        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < mol.getAtomCount() && nb != alpha) {
                if (pg.getCarboxy()[nb] == 1 ||
                        pg.getCarboxy()[nb] == 200 ||
                        pg.getCarboxy()[nb] == 2 ||
                        pg.getCarboxy()[nb] == 1830 ||
                        pg.getCarboxy()[nb] == 500) {
                    if (isDBonded(nb)) {
                        if (sAra[nb] != 1) {
                            c++;
                            y[c] = nb;
                            if (pg.getCarboxy()[nb] == 1) {
                                // Side effect: the basic subtype 415 set here is what
                                // isHBondedKeto later detects.
                                resetOBaseSubType(nb);
                            }
                        }
                    }
                }
            }
        }
        y[0] = c;
        return y;
    }

    /**
     * Sets the basic subtype of the neighbours of type 4300 to 415.
     * @param alpha the atom whose neighbours are checked
     */
    private void resetOBaseSubType(int alpha) {
        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            if (nb < mol.getAtomCount()) {
                if (pkaBasicType[nb][0] == 4300) {
                    pkaBasicType[nb][1] = 415;
                }
            }
        }
    }

    /**
     * Unlike isKetoNbExist, this also accepts code 300 and needs no double bond. actAtom keeps the
     * last match, not the first, and is unchanged when nothing matches.
     */
    private boolean isKetoNbExist2(int atom) {
        boolean v = false;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1 ||
                        pg.getCarboxy()[nb] == 200 ||
                        pg.getCarboxy()[nb] == 2 ||
                        pg.getCarboxy()[nb] == 1830 ||
                        pg.getCarboxy()[nb] == 500 ||
                        pg.getCarboxy()[nb] == 300) {
                    v = true;
                    actAtom = nb;
                }
            }
        }
        return v;
    }


    private boolean isHBondedKeto(int alpha){
        for(int i=0;i<cHtab[alpha].length;i++){
            int nb=cHtab[alpha][i];
            if(nb<mol.getAtomCount()){
                if(pkaBasicType[nb][1]==415)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks two bonds out, for a non-carbon neighbour of alpha other than atom, with more than one
     * entry, that has a code-300 neighbour besides alpha.
     */
    private boolean isNbCarboxylExist(int atom,int alpha){
        for(int i=0;i<cHtab[alpha].length;i++){
            int nb=cHtab[alpha][i];
            if(nb<mol.getAtomCount()){
                if(nb!=atom){
                    int beta=nb;
                    int pc=mol.getAtom(beta).getAtno();
                    if(pc!=6){
                        if(cHtab[beta].length>1){
                            for(int j=0;j<cHtab[beta].length;j++){
                                int nnb=cHtab[beta][j];
                                if(nnb<mol.getAtomCount()){
                                  if(nnb!=alpha){
                                    if(pg.getCarboxy()[nnb]==300){
                                        return true;
                                     }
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

    private int getEsterCount(int a){
        int c=0;
        for(int i=0; i<cHtab[a].length; i++){
            int nb=cHtab[a][i];
            if(nb<mol.getAtomCount()){
                if(pg.getCarboxy()[nb]==2){
                    c++;
                }
            }
        }
        return c;
    }

    private boolean isNitronicAcid(int ai){
        for(int i=0;i<cHtab[ai].length;i++){
            int nb=cHtab[ai][i];
            if(nb<mol.getAtomCount()){
                if(charge.getValenceState(ai)==5){
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isHalogen(String symb){
        if(symb.equals("F")||symb.equals("Cl")||symb.equals("Br")||symb.equals("I"))
            return true;
        return false;
    }
    /**
     * try to find another ring of a ring neighbour, which also contains the atom
     * and in which the CH acid is delocalizable
     */
    private int getOtherRing(int ref1, int ai){
        // Returns the smallest ring of a non-aromatic ring neighbour, outside ref1, that contains
        // ai and lets the CH acid delocalize, or -1. ref2 keeps the last ring tried, so a later
        // neighbour in that ring is skipped.
        int L=cHtab[ai].length;

        int ac=mol.getAtomCount();
        int ref2=-1;
        for(int i=0;i<L;i++){
            int nb=cHtab[ai][i];
            if(nb<ac){
                if(isInRing[nb]){
                    if(!isArA(nb)){
                        if(!isTheSameRing(ref1, nb)){
                          if(!isTheSameRing(ref2, nb)){
                            int ri=charge.getRings().getSmallestRingIndex(nb);
                            if(isTheSameRing(ri, ai)){ //CH in acid deloc ring?
                                boolean ChdelocRing = isCHAcidDelocAbleRing(ri,ai);
                                if(ChdelocRing)return ri;
                            }
                            ref2=ri;
                          }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private boolean isPreAntiAra(int ri,int type){
        // d must be 4n+2 for n from 1 to 5. Example: type 300 with seven atoms gives d = 6, so the
        // result is true.
        int d;
        if(type==300){
            d=nonAring[ri].length-1;
        }else{
            d=nonAring[ri].length;
        }
        if(d==6||d==10||d==14||d==18||d==22){
            return true;
        }
        return false;
    }
    
    private boolean isS_Ara(int ai){
        // A null array means no atom is flagged.
        if(s_Ara==null)return false;
        for(int i=0;i<s_Ara.length;i++){
            if(s_Ara[ai]==1){
                return true;
            }
        }
        return false;    
    }
    private boolean isSJC_Ara(int ai){
        if(sJc_Ara==null)return false;
        for(int i=0;i<sJc_Ara.length;i++){
            if(sJc_Ara[ai]==1){ 
                return true;
            }
        }
        return false;    
    }
    /**
     * Three passes: reset all carbons to -2, mark keto and nitro acids on N, O, S and Se, then
     * type each carbon that still holds -2. Both carbon passes act only on carbons still at -2, so
     * the reset must run first.
     */
    private void setCHAcidDelocState(int atom) {
        // reset the acid type of all carbon atoms
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (getAtno(i) == 6) {
                pkaAcidType[i][0] = -2;
            }
        }

        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (isNitrogen(i)) {
                // Codes 100, 400 and 1200 go to setNO2orCNAcid. Other nitrogens need basic type 5,
                // 3 or 1, a double bond to the atom in pkaBasicType[i][2], and a CH on that atom.
                if(pg.getCarboxy()[i]!=100&&pg.getCarboxy()[i]!=400&&pg.getCarboxy()[i]!=1200){
                if(pkaBasicType[i][0]==5||pkaBasicType[i][0]==3||pkaBasicType[i][0]==1){
                 int a=pkaBasicType[i][2];
                 if(isDBExistBetweenAtoms(i,a)){//=C(O)-N==
                  int com=pkaBasicType[i][2];
                  if(isCHNbExist(com)){//=CH-C(O)-N==
                    if(!isHeteroCHAcidDelocAbleRing(i, actAtom)){//amidin betain not allowed
                             setKetoAcid(i);                             
                    }
                  }
                 }
                 }       
                }else{
                    setNO2orCNAcid(i);
                }
            }
            if (getAtno(i) == 8 ||
                    getAtno(i) == 16 || getAtno(i) == 34) {
                // A terminal O, S or Se qualifies by its code alone. A two-entry atom also needs
                // charge state 900.
                if (cHtab[i].length == 1) {
                    if (pg.getCarboxy()[i] == 1 ||
                            pg.getCarboxy()[i] == 2 ||
                            pg.getCarboxy()[i] == 200 ||
                            pg.getCarboxy()[i] == 500) {
                        setKetoAcid(i);
                    }
                } else if (cHtab[i].length == 2) {
                    if (pg.getChargeState()[i] == 900) {
                        if (pg.getCarboxy()[i] == 1 ||
                                pg.getCarboxy()[i] == 2 ||
                                pg.getCarboxy()[i] == 200 ||
                                pg.getCarboxy()[i] == 500) {
                            setKetoAcid(i);
                        }
                    }
                }

            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Only non-aromatic ring carbons with four table entries that pass isRCH and lie
            // outside group type 7525 and group property 3100 are considered.
            if (getAtno(i) == 6 && pg.getGroupType()[i] != 7525 && pg.getGroupProperty()[i] != 3100) {
                if(isInRing[i]&& !isArA(i) && (isRCH(i)) ){
                  if(cHtab[i].length==4){
                    if(pkaAcidType[i][0]==-2){
                        int ri=-1;
                        boolean ChdelocRing=false;
                        boolean LargeCdr=false;
                        //try to find ring, where the atom is located
                        //and is delocalizable
                        int riLarge=-1;
                        // Rings are tried in this order: the smallest ring, then another ring
                        // through a neighbour that also holds i, then the largest ring. riLarge is
                        // set only when one of the first two succeeds, so riLarge != -1 below
                        // means ri did not come from the largest-ring fallback.
                        ri=charge.getRings().getSmallestRingIndex(i);
                        ChdelocRing=isCHAcidDelocAbleRing(ri,i);
                      if(!ChdelocRing){
                        ri=getOtherRing(ri, i);
                        if(ri!=-1){
                            ChdelocRing=true;
                        }
                      }
                      if(!ChdelocRing){
                         ri=charge.getLargestRingIndex(i);
                         ChdelocRing=isCHAcidDelocAbleRing(ri,i);
                      }else{
                          riLarge=charge.getLargestRingIndex(i);
                          LargeCdr=isCHAcidDelocAbleRing(riLarge,i);
                      }
                      if(ChdelocRing){
                        // Codes 4, 8, 12, 16 and 20 give subtype 1. With 400 or any other code,
                        // the largest ring can still supply subtype 1 and replace ri, provided it
                        // is delocalizable and has one of those codes.
                        int raa=charge.isSemiAromaticRing(ri);
                        if (raa==400) {
                            // Here the subtype becomes 18 with flag 11, and the largest ring is
                            // not tried.
                            if(isS_Ara(i) && isSJC_Ara(i)){
                                pkaAcidType[i][11]=1;
                                pkaAcidType[i][7]=18;
                            } else {
                              if(LargeCdr){
                                  raa=charge.isSemiAromaticRing(riLarge);
                                  if (raa==4||raa==8||raa==12||raa==16||raa==20) {
                                      pkaAcidType[i][7]=1;
                                    ri=riLarge;
                                  }
                              }
                            }
                        }else if(raa==4||raa==8||raa==12||raa==16||raa==20){
                            pkaAcidType[i][7]=1;
                        }else{
                            if(LargeCdr){
                            raa=charge.isSemiAromaticRing(riLarge);
                            if (raa==4||raa==8||raa==12||raa==16||raa==20) {
                                pkaAcidType[i][7]=1;
                                ri=riLarge;
                            }
                            }
                        }
                        
                        // Every delocalizable ring CH ends with type 120, column 5 = 4 and the
                        // chosen ring in column 8. The keto-en branch below can still change the
                        // type and subtype.
                        pkaAcidType[i][8]=ri;
                        pkaAcidType[i][5]=4;
                        pkaAcidType[i][0]=120;
                        ARACH=true;
                        int singleketo=0;
                        int singleImid=0;
                        boolean anyType=false;
                        boolean anyJC=false;
                        if(ChdelocRing&&raa==300){
                            int cc=0;
                            // In a six-membered keto-en ring, two or more ring atoms with code
                            // 1700 or 1 give type 100 and subtype 501. Exactly one code-1 atom and
                            // no 1700 atom sets flag 11.
                            if(getRingSize(ri,i)==6){
                                //single keto of ketoen-6-rings
                                for(int j=0; j<nonAring[ri].length;j++){
                                    int ra=nonAring[ri][j];
                                    if(pg.getCarboxy()[ra]==1700){
                                      singleImid++;
                                      cc++;               
                                    } else if(pg.getCarboxy()[ra]==1){
                                      singleketo++;
                                      cc++;
                                    }
                                    
                                }
                                if(cc>=2){
                                    pkaAcidType[i][0]=100;
                                    pkaAcidType[i][7]=501;
                                    anyType=true;
                                }
                                if(singleketo==1 && singleImid==0){
                                    pkaAcidType[i][11]=1;
                                    anyJC=true;
                                }
                            }
                        }
                        // Refinement skips subtype 501. Any non-carbon ring atom gives 2;
                        // otherwise two or more aromatic ring atoms give 3.
                        if((pkaAcidType[i][7]==1)||raa==300){
                           int c=0;
                           if(pkaAcidType[i][7]!=501){
                             for(int j=0; j<nonAring[ri].length; j++){
                                int ra=nonAring[ri][j];
                                if(isArA(ra)){
                                    c++;
                                }
                                if(getAtno(ra)!=6){
                                    pkaAcidType[i][7]=2;
                                }
                             }
                             if(pkaAcidType[i][7]!=2&&c>=2){
                                    pkaAcidType[i][7]=3;
                              }
                           }
                           // For code 300, a ring passing isPreAntiAra sets the subtype to -1,
                           // using the largest ring when it was examined.
                           if(raa==300){
                             if(riLarge!=-1){
                               if(isPreAntiAra(riLarge,raa)){    
                                 pkaAcidType[i][7]=-1;
                               }
                             }else{
                               if(ri!=-1&&isPreAntiAra(ri,raa)){    
                                 pkaAcidType[i][7]=-1;
                               }
                             }
                           }
                        }
                       }
                    }
                  }
                }
                // These are carbons the ring pass left at -2. isRCH or a charge of -1 gives type
                // 520, or 522 for an ylide; any other carbon stays at -2.
                if (pkaAcidType[i][0]==-2) {
                        int c=0;
                        int d=0;
                        int aNb=0;
                        int dBond=0;
                        int chg=(mol.getAtom(i)).getCharge();
                        boolean heteroDB=false;
                        int alpha=0;
                        if(isRCH(i)||( chg==-1 )){
                            pkaAcidType[i][0]=520;
                            if (isYlide(i)) {
                                 pkaAcidType[i][0]=522;
                            }
                            pkaAcidType[i][5]=4;
                            if (isProtonatedNitro(i)) {
                                pkaAcidType[i][0]=15;
                                pkaAcidType[i][7]=90;
                                // The return ends the whole pass, not just this atom: the loop
                                // stops, and every later carbon that still holds -2 keeps that
                                // value.
                                return;
                            }
                            if (!isArA(i)) {
                                // Column 3 depends on the atom isYlide recorded: 15 for an
                                // aromatic N (its largest aromatic ring goes to column 8), 10 for
                                // another N, 30 for S, or 35 when carbon i has a double bond to a
                                // non-carbon atom, 40 for P and 45 for As.
                                if (pkaAcidType[i][0]==522) {
                                  if (actAtType==7) {
                                    if (isArA(actIndx)) {//aromatic nitrogen ylide
                                       pkaAcidType[i][3]=15;
                                       pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(actIndx);
                                    } else {
                                      pkaAcidType[i][3]=10;
                                    }
                                  } else if (actAtType==8) {
                                    pkaAcidType[i][3]=25;
                                  } else if (actAtType==16) {
                                     if(isOxoCation(i)){
                                        pkaAcidType[i][3] = 35;
                                     }else{
                                         pkaAcidType[i][3] = 30;
                                     }
                                  }else if (actAtType==15) {
                                    pkaAcidType[i][3]=40;
                                  }else if (actAtType==33) {
                                    pkaAcidType[i][3]=45;
                                  }
                                  // cc is the number of aromatic neighbours of the onium atom, or
                                  // 0 when that atom is aromatic itself. With isAraNBexist(i), cc
                                  // from 3 to 0 maps to subtypes 20 to 23, otherwise to 24 to 27.
                                  // A cc above 3 leaves column 7 unchanged. Example: cc = 2 with
                                  // no match gives 25.
                                  int cc=0;
                                  if (isArA(actIndx)) {//+N=AraRing
                                      cc=0;
                                  }else {
                                      cc=isWittingType(actIndx);
                                  }
                                  if (isAraNBexist(i)) {
                                    if (cc==3) {
                                       pkaAcidType[i][7]=20;
                                    } else if (cc==2) {
                                      pkaAcidType[i][7]=21;
                                    } else if (cc==1) {
                                      pkaAcidType[i][7]=22;
                                    } else if (cc==0) {
                                      pkaAcidType[i][7]=23;
                                    }

                                  } else {
                                    if (cc==3) {
                                      pkaAcidType[i][7]=24;
                                    } else if (cc==2) {
                                      pkaAcidType[i][7]=25;
                                    } else if (cc==1) {
                                      pkaAcidType[i][7]=26;
                                    } else if (cc==0) {
                                      pkaAcidType[i][7]=27;
                                    }

                                  }
                                } else {
                                // An aromatic neighbour counts in c and never in d. aNb and alpha
                                // keep the last match.
                                for(int j=0;j<cHtab[i].length;j++){
                                  int nb=cHtab[i][j];
                                  if(nb<mol.getAtomCount()){
                                   if(isArA(nb)){
                                    c++;
                                    aNb=nb;
                                   }else if(delocAble[nb]!=-1 && hconj[nb]==0){
                                    //multibonds connected to a neighbour with hydrogen are not counted
                                    d++; 
                                    if (isCCDBonded(nb)==1) {
                                      dBond++;
                                      alpha=nb;
                                    } else {
                                     //ON=CH2
                                      heteroDB=true;
                                    }  
                              
                                   }
                                  }
                                }
                                 // An aromatic neighbour takes priority over multibonds. Column 3
                                 // holds the count, column 8 the largest aromatic ring of aNb, and
                                 // column 9 the last keto-type neighbour, if any.
                                 if(c>=1){
                                   //=C(-)-Ara+
                                   ARACH=true;
                                   pkaAcidType[i][7]=10;
                                   pkaAcidType[i][3]=c;
                                   pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(aNb);
                                   if (isKetoNbExist2(i)) {
                                        pkaAcidType[i][9]=actAtom;
                                   }
                                 }else if (d>=1){
                                   //C(+)=
                                  pkaAcidType[i][7]=20;
                                  pkaAcidType[i][3]=d;
                                  pkaAcidType[i][8]=charge.getRings().getSmallestRingIndex(i);
                                  // Subtype 40 needs at least one C=C neighbour and no multibond
                                  // to a hetero atom.
                                  if (dBond!=0 && !heteroDB) {
                                     //C(+)=C
                                    pkaAcidType[i][7]=40;
                                    if (isCarbonIsoster(actAtom,alpha))
                                        pkaAcidType[i][7]=42;
                                  }

                                 }else{
                                   // With neither aromatic nor counted multibond neighbours, the
                                   // subtype is 30.
                                   pkaAcidType[i][7]=30;
                                   pkaAcidType[i][8]=charge.getRings().getSmallestRingIndex(i);
                                 }
                                }
                            }else{
                                //= C+(-)Ara
                               ARACH=true;
                               // An aromatic carbon gets subtype 5 with its own largest aromatic
                               // ring, and no neighbours are counted.
                               pkaAcidType[i][7]=5;
                               pkaAcidType[i][8]=charge.getRings().getLargestAraRingIndex(i);
                            }
                          }
                }
            }
        }
    }



    private boolean isProtonatedNitro(int a) {
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getGroupType()[nb] == 7000) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when ai has a double bond to any non-carbon neighbour.
     */
    private boolean isOxoCation(int ai){
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[ai].length;i++){
           int nb=cHtab[ai][i];
           if(nb<ac){
             if(getBondType(nb,ai)==MolBond.DOUBLE){
                if(atomArray[nb].getAtno()!=6){
                        return true;
                      }
             }
           }
        }
       return false;
    }

    private int isWittingType(int phos){
        int c=0;
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[phos].length;i++){
            int nb=cHtab[phos][i];
            if(nb<ac){
                if(isArA(nb)){
                    c++;
                }
            }
        }
        return c;
    }

    private boolean isYlide(int ai) {
        // Aromatic atoms are never ylides, and the first matching neighbour wins. P or As with +1,
        // S with +1, or N with +1 and four entries record actIndx and actAtType. A P or As
        // double-bonded to ai returns true without recording them.
        if(isArA(ai))return false;
        int ac=mol.getAtomCount();
        for(int i=0;i<cHtab[ai].length;i++){
           int nb=cHtab[ai][i];
           if(nb<ac){
             int pc=atomArray[nb].getAtno();
            if(pc==15||pc==33){ //P
                if(mol.getAtom(nb).getCharge()==1){
                    actIndx=nb;
                    actAtType=pc;
                    return true;
                }else if(getBondType(nb, ai)==MolBond.DOUBLE){//O=P
                    return true;
                }
            }
            if(pc==7||pc==16){
                if(mol.getAtom(nb).getCharge()==1){
                        if(pc!=7){
                          actIndx=nb;
                          actAtType=pc;
                          return true;
                        }else{
                            if(cHtab[nb].length==4){
                                actIndx=nb;
                                actAtType=pc;
                                return true;
                            }
                        }
                }
           }
        }
      }
    return false;
    }
    /**@param ri ring index*/
    private boolean isInstableKetoTautomer(int ri){
        // Only six-atom, all-carbon rings qualify. Three-entry carbons with code 1 count in b, and
        // four-entry carbons must pass isRCH and count in a. Example: one keto and one CH gives
        // true; one keto and two CH gives false.
        int b=0;
        int a=0;
        if(nonAring[ri].length!=6)return false;
        for(int i=0;i<nonAring[ri].length;i++){
            int ra=nonAring[ri][i];
            if(getAtno(ra)!=6){
                return false;
            }
            if(cHtab[ra].length==3){
                if(pg.getCarboxy()[ra]==1){
                    b++;
                }else if(pg.getCarboxy()[ra]==-1){   

                }
            }else if(cHtab[ra].length==4){
                if(!isRCH(ra)){
                    return false;
                }else{
                    a++;
                }
            }
        }
        if(a!=0&&a==b){
            return true;
        }
        return false;
    }


  private void setKetoAcid(final int ketoAtom) {

        boolean nketo = false;
        int alphaRIndex = -1;
        boolean kt = false;

        final int ac = this.mol.getAtomCount();
        int ai, nb;

        // For a nitrogen keto atom (N=O), the carbon comes from column 2 of its basic-type row
        // instead of from the neighbour table.
        if (getAtno(ketoAtom) == 7) { // NXO
            nketo = true;
            nb = this.pkaBasicType[ketoAtom][2];
        }
        else {
            // The first entry of the keto atom's neighbour row is taken as the carbonyl carbon.
            nb = this.cHtab[ketoAtom][0];
            if (this.isInRing[nb]) {
                alphaRIndex = this.charge.getRings().getSmallestRingIndex(nb);
                // -1: the ring of nb is aromatic, not one of the non-aromatic rings
                if (alphaRIndex != -1 && isInstableKetoTautomer(alphaRIndex)) {
                    kt = true;
                }
            }
        }


        final int ketoRoot = nb;
        int ketoCount = 0;
        int amideCount = 0;
        int PhamideCount = 0;
        int esterCount = 0;
        int alphaK = -1;
        boolean aldehyde = false;
        boolean sKeto = false;
        boolean oKeto = false;
        boolean seKeto = false;
        boolean sulphoxide = false;
        boolean xoxide = false;
        boolean halfPhenacyl = false;

        int bgKeto;

        if (getAtno(ketoAtom) == 16) {           // NXS
            sKeto = true;
        }
        else if (getAtno(ketoAtom) == 34) { // Se
            seKeto = true;
        }
        else if (getAtno(ketoAtom) == 8) {
            oKeto = true;
        }


        if (getAtno(nb) == 16) {                 // if C ->S
            sulphoxide = true;
        }
        else if (getAtno(nb) != 6) {          // if X->S
            xoxide = true;
        }


        // An entry at or past the atom count is an implicit hydrogen. Any hydrogen on the carbonyl
        // carbon, or a -1 charge on it, marks an aldehyde.
        for (int i = 0; i < this.cHtab[nb].length; i++) {
            if (this.cHtab[nb][i] >= ac) {
                aldehyde = true;
            }
            else if (getAtno(this.cHtab[nb][i]) == 1) {
                aldehyde = true;
            }
            else if (this.mol.getAtom(nb).getCharge() == -1) {
                aldehyde = true;
            }
            else if (isArA(this.cHtab[nb][i])) {
                halfPhenacyl = true;
                alphaK = this.cHtab[nb][i];
            }
        } // i

        // okc and oec hold the carbonyl's own keto or ester count, used to restart the counts for
        // each acidic carbon.
        int ri = 0, okc = 0, oec = 0, ra = 0;
        boolean ChdelocRing = false, araRing = false, semiAromatic = false,
                delocLikeNb = false;

        // Carboxy code 200 or 500 counts as amide, with 500 also counted as Ph-amide. Code 2
        // counts as ester, and anything else as keto.
        if (this.pg.getCarboxy()[ketoAtom] == 200 // thio- selenoureas?
                || this.pg.getCarboxy()[ketoAtom] == 500) {
            amideCount = 1;
            if (this.pg.getCarboxy()[ketoAtom] == 500) {
                PhamideCount = 1;
            }
        }
        else if (this.pg.getCarboxy()[ketoAtom] == 2) {
            esterCount = 1;
            oec = 1;
        }
        else {

            ketoCount = 1;
            okc = 1;
        }


        int azul, nba;
        int[] gks;
        int ct;

      // Only carbon neighbours are considered. Aromatic ones just set halfPhenacyl, and only those
      // passing isRCH become acidic carbons.
      for (int i = 0; i < this.cHtab[nb].length; i++) {
            ai = this.cHtab[nb][i];

            if (getAtno(ai) != 6) {
                continue;
            }
          if (isArA(ai)) {
                halfPhenacyl = true;
                continue;
            }

          if (!isRCH(ai)) {
                continue;
            }

            this.acidicCarbon = ai;
            // Keto and ester counts restart from the carbonyl's own type for each candidate
            // carbon, so neighbours counted for one CH do not carry over to the next. The amide
            // counts are not restarted here.
            ketoCount = okc;
            esterCount = oec;

          // Ylides are skipped after the counts are reset but before any column is written.
          if (isYlide(this.acidicCarbon)) {
              continue;
            }

            //deviation table 9
            if (oKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 0;  // keton O
            }
            if (sKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 1;  // keton S
            }
            if (seKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 2;  // keton Se
            }
            if (sulphoxide) {
                this.pkaAcidType[this.acidicCarbon][9] = 3;  // sulphoxide S
            }
            // Order matters in column 9. For a nitrogen keto atom none of the O, S or Se flags is
            // set, so nitroso is written only while the column still holds -1. Sulphoxide
            // overwrites the element code, and the X-oxide code, written last, wins.
            if (nketo && this.pkaAcidType[this.acidicCarbon][9] == -1) {
                this.pkaAcidType[this.acidicCarbon][9] = 5;  // nitroso
            }
            if (xoxide) {
                this.pkaAcidType[this.acidicCarbon][9] = 4;  // X=> O,S,Se
            }


            araRing = false;
            azul = -1;
            nba = -1;
            bgKeto = -1;

            boolean chdcR = false;

            for (int j = 0; j < this.cHtab[this.acidicCarbon].length; j++) {
                nba = this.cHtab[this.acidicCarbon][j];

                if (getAtno(nba) != 6) {
                    continue;      // csak szenek jöhetnek !
                }
                if (nba == nb) {  // mert a karbonilcsoport mellett vagyok
                    continue;
                }

                ct = this.pg.getCarboxy()[nba];

                // isDBBonded accepts a multiple bond to any neighbour of nba. isGammaKeto returns
                // nothing unless that bond goes to the acidic carbon.
                if (isDBBonded(nba)) { // gamma
                    bgKeto = nba;                // to Ka

                    gks = isGammaKeto(nba, this.acidicCarbon);
                    if (gks[0] != -1) {
                        this.pkaAcidType[gks[0]][5] = 4;
                        if (isDBViniliLike(gks[0])) {
                            this.pkaAcidType[gks[0]][0] = 706;
                        }
                        else if (esterCount > 0) {
                            this.pkaAcidType[gks[0]][0] = 707;
                        }
                        else {
                            this.pkaAcidType[gks[0]][0] = 705;
                        }

                        if (isTheSameRing(alphaRIndex, gks[0])) {
                            chdcR = isCHAcidDelocAbleRing(alphaRIndex, gks[0]);
                          if (chdcR) {
                                ra = this.charge.isSemiAromaticRing(alphaRIndex);
                              // Codes 4, 8, 12, 16 and 20 from isSemiAromaticRing mark a
                              // semi-aromatic ring and give subtype 16, while 300 gives 18. Both
                              // set ARACH.
                              if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                                    this.pkaAcidType[gks[0]][7] = 16;
                                    this.ARACH = true;
                                }
                              else if (ra == 300) {
                                    this.pkaAcidType[gks[0]][7] = 18;
                                    this.ARACH = true;
                                }
                            } // chdcR
                        } // isTheSameRing(alphaRIndex, gks[0])<=>


                        if (gks[1] != -1) {
                            this.pkaAcidType[gks[1]][5] = 4;
                            if (isDBViniliLike(gks[1])) {
                                this.pkaAcidType[gks[1]][0] = 706;
                            }
                            else if (esterCount > 0) {
                                this.pkaAcidType[gks[1]][0] = 707;
                            }
                            else {
                                this.pkaAcidType[gks[1]][0] = 705;
                            }

                            if (isTheSameRing(alphaRIndex, gks[1])) {
                                chdcR = isCHAcidDelocAbleRing(alphaRIndex, gks[1]);
                              if (chdcR) {
                                    ra = this.charge.isSemiAromaticRing(alphaRIndex);
                                  if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                                        this.pkaAcidType[gks[1]][7] = 16;
                                        this.ARACH = true;
                                    }
                                  else if (ra == 300) {
                                        this.pkaAcidType[gks[1]][7] = 18;
                                        this.ARACH = true;
                                    }
                                } // chdcR
                            } // isTheSameRing(alphaRIndex, gks[1])<=>
                        } // gks[1]
                    } // gks[0]
                } // isDBBonded
                if (isArA(nba)) {
                    araRing = true;
                    azul = nba;
                }

                if (ct == 1) {
                    delocLikeNb = true;
                    ketoCount++;
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 100;
                }
                else if (ct == 200 || ct == 500) {
                    delocLikeNb = true;
                    // An amide neighbour is counted only while no keto or ester neighbour has set
                    // type 100. A keto or ester met later still overwrites 101 with 100, and the
                    // amide count stays.
                    if (this.pkaAcidType[this.acidicCarbon][0] != 100) {
                        this.pkaAcidType[this.acidicCarbon][5] = 4;
                        this.pkaAcidType[this.acidicCarbon][0] = 101;
                        amideCount++;
                        if (ct == 500) {
                            PhamideCount++;
                        }
                    }
                }
                else if (ct == 2) {
                    delocLikeNb = true;
                    esterCount++;
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 100;
                }
                else if (ct == 400) {
                    delocLikeNb = true;
                }

            } // j

            // The carbonyl carbon's ring takes precedence. Otherwise the acidic carbon's own
            // smallest ring is used, which may be -1, and then ChdelocRing is false.
            if (alphaRIndex != -1) {
                ri = alphaRIndex;
            }
            else {
                ri = this.charge.getRings().getSmallestRingIndex(this.acidicCarbon);
            }


            this.pkaAcidType[this.acidicCarbon][8] = ri;
            ChdelocRing = isCHAcidDelocAbleRing(ri, this.acidicCarbon);


          if (ketoCount >= 1 && amideCount >= 1) {  // nsco, per definition
                this.pkaAcidType[this.acidicCarbon][7] = 10;
                if (ri != -1) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    } // CHdel
                }
            } // ketoCount>=1 && amideCount>=1

          else if (amideCount >= 2) {


              if (ChdelocRing) {
                    ra = this.charge.isSemiAromaticRing(ri);

                    semiAromatic = false;

                  if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                        semiAromatic = true;
                        this.ARACH = true;
                    }
                  else if (ra == 300) {
                        semiAromatic = true;
                        this.ARACH = true;
                    }

                  // A PhamideCount other than 1 or 2 falls through to codes 23 and 233.
                  if (PhamideCount == 1) {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 211;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 21;
                        }
                  }
                  else if (PhamideCount == 2) {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 222;
                        } // "5" means Pyriminone-like CH acidic atom
                      else if (ChdelocRing && this.nonAring[ri].length == 5) {
                            this.pkaAcidType[this.acidicCarbon][7] = 222;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 22;
                        }
                  } else {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 233;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 23;
                        }
                    }
                }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 20;
                }
            } // amideCount>=2


          else if (esterCount >= 1 && ketoCount >= 1) {

              if (ri != -1) {
                  if (ChdelocRing) {
                        this.pkaAcidType[this.acidicCarbon][7] = 55;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][7] = 30;
                    }
              }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 30;
                }
            }

          else if (esterCount >= 1 && amideCount >= 1) { // ketoCount = 0
                this.pkaAcidType[this.acidicCarbon][7] = 40; // ir szerint
            }


          else if (ketoCount >= 2) {  // karbonil két széllen; per def !!
              // ri may be -1 here. Column 7 is then written only if the ring check reports
              // semi-aromatic.
              ra = this.charge.isSemiAromaticRing(ri);
              semiAromatic = false; // semiarom CH sav
              if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                    semiAromatic = true; // AraCH

                    this.ARACH = true;
                }
              if (semiAromatic) {
                    this.pkaAcidType[this.acidicCarbon][7] = 501;
              }
              else if (ri != -1) {
                    this.pkaAcidType[this.acidicCarbon][7] = 50;
                  if (nketo) {
                        this.pkaAcidType[this.acidicCarbon][7] = 506;
                    }
                  if (isAraNbExist(this.acidicCarbon)) {
                        this.pkaAcidType[this.acidicCarbon][10] = this.charge.getRings().findSmallestAraRing(this.actAraNb);
                    }
                }
            } // ketoCount>=2


          else if (esterCount >= 2) {                        // karbonil
                                                             // kétszélen;
                                                             // per def !!
              if (ChdelocRing) {
                    this.pkaAcidType[this.acidicCarbon][7] = 36;
                }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 35;
                }
            }


          else if (this.pkaAcidType[this.acidicCarbon][0] == -2) {

              if (esterCount == 1 && araRing) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 68;
                }

              else if (esterCount == 1) {

                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 69;

                    // 3x C
                  if (delocLikeNb) {
                        this.pkaAcidType[this.acidicCarbon][7] = 32;
                    }
                    // 2x C
                  else if (this.cHtab[this.acidicCarbon].length < 4) {
                        this.pkaAcidType[this.acidicCarbon][7] = 22;
                    }

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                }

              else if (ketoCount == 1 && araRing) { // (akkor mást nem is
                                                      // vizsgálok)

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 71;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 65;
                      // The first aromatic neighbour goes to columns 1 and 10. If column 1 is
                      // already filled, it goes to columns 2 and 11 instead.
                      if (this.pkaAcidType[this.acidicCarbon][1] == -1) {
                          this.pkaAcidType[this.acidicCarbon][1] = azul;
                            this.pkaAcidType[this.acidicCarbon][10] = this.charge.getRings().findSmallestAraRing(azul);
                        }
                      else {
                          this.pkaAcidType[this.acidicCarbon][2] = azul;
                            this.pkaAcidType[this.acidicCarbon][11] = this.charge.getRings().findSmallestAraRing(azul);
                        }
                        this.pkaAcidType[this.acidicCarbon][3] = nb;
                      if (halfPhenacyl) {
                            this.pkaAcidType[this.acidicCarbon][4] = this.charge.getRings().findSmallestAraRing(alphaK);
                            this.pkaAcidType[this.acidicCarbon][7] = 90;
                        }
                      else if (!ChdelocRing) {
                            this.pkaAcidType[this.acidicCarbon][7] = 80;
                        }
                    }
                }

              else if (ketoCount == 1 && halfPhenacyl) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 300) {
                            this.pkaAcidType[this.acidicCarbon][11] = 1;
                        }
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) { // AroCH
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }

                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 71;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 650;
                    } // Phenacyl CH
                }

              else if (ketoCount == 1 && !isDBBonded(this.acidicCarbon)) {

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                      if (ra == 300) {
                            this.pkaAcidType[this.acidicCarbon][11] = 1;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;

                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 70;
                        this.pkaAcidType[this.acidicCarbon][3] = ketoRoot;
                      if (bgKeto != -1) {
                            this.pkaAcidType[this.acidicCarbon][1] = 10;
                        } // gamma link
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 67;
                      if (bgKeto != -1) {
                            this.pkaAcidType[this.acidicCarbon][1] = 10;
                        }
                      // The unstable keto tautomer code 50 overrides the gamma-link code 10
                      // written just above.
                      if (kt) {
                            this.pkaAcidType[this.acidicCarbon][1] = 50;
                        }
                    }
                }
            } // -2
        } // i
    }


    /**
     * Returns up to two ring CH carbons attached to the double bonded
     * neighbour <CODE>nba</CODE> of the acidic carbon, -1 where none.
     */
    private int[] isGammaKeto(final int nba, final int acCarb) {


      // Both slots start at -1, and callers test slot 0 before slot 1.
      final int[] zz = { -1, -1 };

      // An acidic carbon outside any ring yields no gamma atoms.
      if (!this.isInRing[acCarb]) {
            return zz;
        }
        int i;


        final int ac = this.mol.getAtomCount();
        int emi;
        int k = 0;
        if (getBondType(nba, acCarb) <= MolBond.SINGLE) {
            return zz; // No DB bond
        }

      for (i = 0; i < this.cHtab[nba].length; i++) {
            emi = this.cHtab[nba][i];

          // Hydrogen entries and the acidic carbon are skipped. A candidate must be carbon with
          // four neighbour entries, hydrogens included, and must pass isRCH.
          if (emi < ac && emi != acCarb) {
                // C=CH-CH
              if (this.cHtab[emi].length == 4
                      && getAtno(emi) == 6) {
                  if (isRCH(emi)) {
                        zz[k] = emi;
                      // Returning after the second hit keeps k within the two slots.
                      if (++k > 1) {
                            return zz;
                        }
                    }
                }
            }
        }

      return zz;
    } // isGammaKeto


    /**
     * True when at least three heavy-atom neighbours lie in some ring, not necessarily the same
     * ring. Hydrogen entries are not counted.
     */
    private boolean isCrossRingBond(final int ai) {

        int nb;
        int c = 0;

        final int ac = this.mol.getAtomCount();

      for (int i = 0; i < this.cHtab[ai].length; i++) {
            nb = this.cHtab[ai][i];
          if (nb < ac
                  && this.isInRing[nb]) {
                c++;
            }
        } // i

      if (c >= 3) {
            return true;
        }

      return false;
    }


    /**
     * False for -1 or a hydrogen index. True if any bond to a heavy neighbour has type above 1.
     */
    private boolean isDBBonded(final int nba) {


        final int ac = this.mol.getAtomCount();
        int i;

      if (nba == -1 || nba >= ac) {
            return false;
        }
        int nb;
        for (i = 0; i < this.cHtab[nba].length; i++) {
            nb = this.cHtab[nba][i];

          if (nb < ac && getBondType(nb, nba) > MolBond.SINGLE) {
                return true;
            }
        }

      return false;
    }// isDBBonded


    /**
     * True when every atom of the non-aromatic ring has delocAble 1 and hconj other than 1. An
     * empty ring row also gives true, since 0 equals 0.
     */
    private boolean isAllAtomDelocAble(final int rIndex) {

      if (rIndex == -1) { // Nem folyok vele tovabb, ha nem gyuru
            return false;
        }

        int r = 0;

      for (int i = 0; i < this.nonAring[rIndex].length; i++) {
          if (this.hconj[this.nonAring[rIndex][i]] != 1 && this.delocAble[this.nonAring[rIndex][i]] == 1) {
                r++;
            }

        }

      if (r == this.nonAring[rIndex].length) {
            return true;
        }
        return false;
    }


    /**
     * True when exactly one ring atom fails the delocAble/hconj test and the acidic carbon does
     * not pass it. A six-membered ring with five passing atoms and the CH gives true; six passing
     * atoms give false.
     */
    protected boolean isCHAcidDelocAbleRing(final int rIndex, final int acidC) {

      if (rIndex == -1) { // Nem folyok vele tovabb, ha nem gyuru
            return false;
        }

      // If the acidic carbon itself passes the delocalisable test, the ring cannot be the CH-acid
      // case.
      if (this.hconj[acidC] != 1 && this.delocAble[acidC] == 1) {
            return false;
        }

        int r = 0;

      for (int i = 0; i < this.nonAring[rIndex].length; i++) {
          if (this.hconj[this.nonAring[rIndex][i]] != 1 && this.delocAble[this.nonAring[rIndex][i]] == 1) {
                r++;
            }

        }

      if (r == this.nonAring[rIndex].length - 1) {
            return true; // value 1 means conj !
        }
        return false;
    }


    /**
     * Uses the smallest ring of the hetero atom; when that is -1 the result is false.
     */
    private boolean isHeteroCHAcidDelocAbleRing(final int hetero, final int acidC) {

        final int ri = this.charge.getRings().getSmallestRingIndex(hetero);

        boolean ChdelocRing = isCHAcidDelocAbleRing(ri, acidC);
      if (ChdelocRing) {
            return true;
        }

      return false;

    }



    /**
     * Marks the CH acid sites next to nitro, nitrile and N-oxide type nitrogens.
     */
    private void setNO2orCNAcid(int atom) {
        // Holds at most two single-bonded neighbours; a third one overwrites slot 1.
        int[] acidicNeighbors = {-1, -1};

        int atomCount = mol.getAtomCount();

        int groupPropertyCode = pg.getGroupProperty()[atom];
        // A +1 charged 3600 group marks its first CH carbon neighbour as type 510 and returns
        // before the nitro and nitrile checks.
        if ((groupPropertyCode == 3600) && (atomArray[atom].getCharge() == 1)) {
            int i2 = getNbChCarbon(atom);
            if (i2 != -1) {
                acidicCarbon = i2;
                pkaAcidType[acidicCarbon][0] = 510;
                pkaAcidType[acidicCarbon][5] = 4;
                return;
            }
        }

        if (!isArA(atom)) {
            int numberOfDoubleOxygen = 0;
            int numberOfTripleBondedN = 0;
            int nitrileCarbon = -1;

            // Number of doubly bond oxygens on central N
            for (int i = 0; i < cHtab[atom].length; i++) {
                int ai = cHtab[atom][i];
                // Indices at or above atomCount are hydrogens or dummy atoms and are skipped.
                if (ai < atomCount) {
                    int bt = getBondType(atom, ai);
                    if ((bt == MolBond.DOUBLE) && (getAtno(ai) == 8)) {
                        numberOfDoubleOxygen++;
                    }
                    if ((bt == MolBond.TRIPLE) && (getAtno(ai) == 6)) {
                        numberOfTripleBondedN = 1;
                        nitrileCarbon = ai;
                    }

                    // Neigh C attched to O2N+
                    if (bt == MolBond.SINGLE) {
                        // acidicCarbon keeps only the last single-bonded neighbour; the nitro and
                        // carboxy branches below use it.
                        acidicCarbon = ai;
                        if (acidicNeighbors[0] == -1) {
                            acidicNeighbors[0] = acidicCarbon;
                        } else {
                            acidicNeighbors[1] = acidicCarbon;
                        }
                    }
                }
            }
            // nitro
            if (numberOfDoubleOxygen == 2) {
                // Both nitrogen-side tests are the same; acidicCarbon here is the last
                // single-bonded neighbour from the loop above, and four neighbours (hydrogens
                // included) with at least one hydrogen marks a saturated CH carbon.
                if (!isArA(acidicCarbon) && (isRCH(acidicCarbon) & (cHtab[acidicCarbon].length == 4))) {
                    // second writting CH acid site
                    int type;
                    // An atom already flagged as a CH acid gets type 11 for a second site; an
                    // aromatic neighbour overrides either choice with type 2.
                    if (pkaAcidType[acidicCarbon][5] == 4) {
                        type = 11;
                    } else {
                        pkaAcidType[acidicCarbon][5] = 4;
                        type = 1;
                    }
                    for (int i = 0; i < cHtab[acidicCarbon].length; i++) {
                        int ai = cHtab[acidicCarbon][i];
                        if (isArA(ai)) {
                            type = 2;
                        }
                    }
                    pkaAcidType[acidicCarbon][0] = type;
                }
            } // Cyano
            else if (numberOfTripleBondedN == 1) {
                // setCNAcidicCarbon overwrites acidicCarbon with the carbon next to the nitrile
                // carbon, so every later use in this branch refers to that carbon, not the loop's
                // neighbour.
                if (setCNAcidicCarbon(nitrileCarbon)) {

                    // Nitrile
                    int subtype = -1;
                    int type = 3;
                    // Subtype mapping: 99 gives 111, 2 gives 1, 3 gives 2, 5 gives 5; any other
                    // count leaves -1.
                    int doubleDeloc = isDoubleDeloc(acidicCarbon);

                    if (doubleDeloc == 99) {
                        subtype = 111;
                    } else if (doubleDeloc == 2) {
                        subtype = 1;
                    } else if (doubleDeloc == 3) {
                        subtype = 2;
                    } else if (doubleDeloc == 5) {
                        subtype = 5;
                    }
                    // A charged neighbour overrides the delocalisation subtype: 2 gives subtype 3,
                    // 1 gives subtype 4, -1 keeps the value set above.
                    int nb = isChgNb(acidicCarbon);

                    if (nb == 2) {
                        subtype = 3;
                    }
                    if (nb == 1) {
                        subtype = 4;
                    }

                    pkaAcidType[acidicCarbon][5] = 4;

                    int ind = charge.getRings().getSmallestRingIndex(acidicCarbon);
                    pkaAcidType[acidicCarbon][8] = ind;
                    // A doubly aromatic carbon in a delocalising ring forces subtype 2 even over
                    // the charged-neighbour subtype.
                    if (isCHAcidDelocAbleRing(ind, acidicCarbon)) {
                        type = 31;
                        if (isDoubleArA(acidicCarbon)) {
                            subtype = 2;
                        }
                    } else {
                        for (int i = 0; i < cHtab[acidicCarbon].length; i++) {
                            int ai = cHtab[acidicCarbon][i];
                            if (isArA(ai)) {
                                type = 4;
                            }
                        }
                    }
                    // Type and subtype are written only while the site is still untyped (-2), so
                    // an earlier typing wins; [5] and [8] are set regardless.
                    if (pkaAcidType[acidicCarbon][0] == -2) {
                        pkaAcidType[acidicCarbon][0] = type;
                        pkaAcidType[acidicCarbon][7] = subtype;
                    }
                } else if (mol.getAtomCount() == 2) {
                    int type = 7;
                    pkaAcidType[nitrileCarbon][5] = 4;
                    pkaAcidType[nitrileCarbon][0] = type;
                }
            }// RNO mechanism yields 2nd CH acid
            else if (numberOfDoubleOxygen == 1) {
                // Each of up to two single-bonded neighbours of a +1 charged nitrogen is tested as
                // a CH acid site.
                if (atomArray[atom].getCharge() == 1) {
                    if (acidicNeighbors[0] != -1) {
                        setRNOCHAcid(acidicNeighbors[0], atom);
                        if (acidicNeighbors[1] != -1) {
                            setRNOCHAcid(acidicNeighbors[1], atom);
                        }
                    }
                } else // not +1 charged, conjugated with carboxy group
                 if ((pg.getCarboxy()[atom] == 1200) && isRCH(acidicCarbon) && (cHtab[acidicCarbon].length == 4)) {
                        pkaAcidType[acidicCarbon][5] = 4;
                        pkaAcidType[acidicCarbon][0] = 11;
                        pkaAcidType[acidicCarbon][7] = 10;
                    }
            }
        }
    }

    /**
     * Returns the first neighbour that is a saturated CH carbon, or -1 if there is none.
     */
    private int getNbChCarbon(int i) {
        int atomCount = mol.getAtomCount();
        for (int j = 0; j < cHtab[i].length; j++) {
            int ai = cHtab[i][j];
            if (ai < atomCount) {
                if ((getAtno(ai) == 6) && isRCH(ai) && (cHtab[ai].length == 4)) {
                    return ai;
                }
            }
        }
        return -1;
    }

    // Marks a CH acid site next to an N-oxide type nitrogen
    private void setRNOCHAcid(int carbon, int ai) {
        if (isRCH(carbon) && (cHtab[carbon].length == 4) && !isArA(carbon)) {
            int type;
            if (pkaAcidType[carbon][5] == 4) {
                type = 11;
            }
            else {
                pkaAcidType[carbon][5] = 4;
                type = 1;
            }
            for (int i = 0; i < cHtab[carbon].length; i++) {
                int i2 = cHtab[carbon][i];
                if (isArA(i2)) {
                    type = 2;
                }
            }
            pkaAcidType[carbon][0] = type;
            // Subtype 10 is set only when the nitrogen is not a ylide N-oxide.
            if (!isYlideNO2(ai)) {
                pkaAcidType[carbon][7] = 10;
            }
        }
    }

    // Tests the nitrogen for ylide type N-oxide groups
    private boolean isYlideNO2(int ai) {
        if (pg.getGroupProperty()[ai] == 1880) {
            if (pg.getCarboxy()[ai] == 100) {
                return true;
            }
            if (pg.getCarboxy()[ai] == 1300) {
                return true;
            }
        }
        return false;
    }

    // Trimethylamine oxide type
    private boolean isYlideTMAO(int ai) {
        if ((pg.getGroupProperty()[ai] == 1900) && (pg.getCarboxy()[ai] == 1880)) {
            return true;
        }
        return false;
    }

    // test on pyrrol-N-oxide derivatives
    private boolean isYlidePYRRNO(int ai) {
        if ((pg.getGroupProperty()[ai] == 4000) && (pg.getCarboxy()[ai] == 1880)) {
            return true;
        }
        return false;
    }

    // Counts the delocalising neighbours of a CH acid carbon; 5 and 99 flag special cases
    private int isDoubleDeloc(int i3) {
        int n = 0;
        boolean sgbond = false;
        int i2 = 0;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (isArA(ai)) {
                    n++;
                } else if (pg.getCarboxy()[ai] != -1) {
                    if (!isSingleBonded(ai)) {
                        n++;
                        i2++;
                    } else {
                        sgbond = true;
                    }
                }
            }
        }
        // Checked before the n >= 2 rule, so an aromatic neighbour plus a single-bonded polar
        // group with one multiply bonded polar group returns 5, not 2.
        if (sgbond && (n == 2)) {
            return 5;
        }
        if (n >= 2) {
            // Example: one aromatic and two multiply bonded polar neighbours give n = 3, i2 = 2,
            // returning 99 rather than 3.
            if (i2 == 2) {
                return 99;
            }
            return n;
        }
        return n;
    }

    // true if the atom has exactly two aromatic neighbours
    private boolean isDoubleArA(int i3) {
        int n = 0;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (isArA(ai)) {
                    n++;
                }
            }
        }
        if (n == 2) {
            return true;
        }
        return false;
    }

    // Tests neighbour charge: 2 for a positive heavy neighbour with valence state below 5,
    // 1 for other positive neighbours, -1 for none
    private int isChgNb(int i3) {
        boolean hole = false;
        boolean sgN = false;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (atomArray[ai].getCharge() > 0) {
                    // Only atoms past atomic number 10 are tested for valence state; lighter
                    // charged atoms always count as 1.
                    if (atomArray[ai].getAtno() > 10) {
                        if (charge.getValenceState(ai) < 5) {
                            hole = true;
                        } else {
                            sgN = true;
                        }
                    } else {
                        sgN = true;
                    }
                }
            }
        }
        // A neighbour with valence state below 5 decides the result even when other charged
        // neighbours would give 1.
        if (hole) {
            return 2;
        }
        if (sgN) {
            return 1;
        }
        return -1;
    }

    // Looks for a CH carbon neighbour and stores it in actAtom
    private boolean isCHNbExist(int ai) {
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int i2 = cHtab[ai][i];
            if (i2 < mol.getAtomCount()) // no irrelevant dummy
            {
                if ((getAtno(i2) == 6) && (cHtab[i2].length == 4) && isRCH(i2)) {
                    // actAtom is set only on success; after false it keeps the previous value.
                    actAtom = i2;
                    return true;
                }
            }
        }
        return false;
    }

    // true if the atom has a hydrogen (or dummy) neighbour and is not a radical
    private boolean isRCH(int i) {
        // The first hydrogen or dummy neighbour decides; a radical atom returns false only if its
        // hydrogen appears before any index at or above atomCount.
        for (int i2 = 0; i2 < cHtab[i].length; i2++) {
            int ai = cHtab[i][i2];
            if (ai >= mol.getAtomCount()) //dum
            {
                return true;
            }

            if (getAtno(ai) == 1) {
                if (atomArray[i].getRadicalValue() == AtomProperty.Radical.NO_RADICAL) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    // Finds the CH acid carbon next to the nitrile carbon
    private boolean setCNAcidicCarbon(int i3) {
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (getAtno(ai) == 6) {
                if (!isArA(ai)) {
                    if (isRCH(ai)) {
                        acidicCarbon = ai;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Sets the acidic NH type from the basic type of the same atom
    private boolean getAliNHAcidDelocState(int ii, int delopH) {
        // Basic type 5 is tested before type 3 and before the [3] subtypes, so the first match
        // decides the acidic type.
        if (pkaBasicType[ii][0] == 5) {
            pkaAcidType[ii][0] = 33;
            pkaAcidType[ii][5] = delopH;
            pkaAcidType[ii][7] = 1;
            if (pg.getGroupProperty()[ii] == 6000) {
                pkaAcidType[ii][7] = 3;
            }
            return true;
        }

        if (pkaBasicType[ii][0] == 3) {
            pkaAcidType[ii][0] = 33;
            pkaAcidType[ii][5] = delopH;
            pkaAcidType[ii][7] = 2;
            return true;
        }
        if ((pkaBasicType[ii][3] == 1) || (pkaBasicType[ii][3] == 2) || (pkaBasicType[ii][3] == 3)) {
            pkaAcidType[ii][0] = 30;
            pkaAcidType[ii][5] = delopH;

            // If [1] is neither 20 nor 25, the subtype [7] is left as it was.
            if (pkaBasicType[ii][1] == 20) {
                if (pg.getGroupProperty()[ii] == 6500) {
                    pkaAcidType[ii][7] = 11;
                } else {
                    pkaAcidType[ii][7] = 20;
                }
            }
            else if (pkaBasicType[ii][1] == 25) {
                if (pg.getGroupProperty()[ii] == 6500) {
                    pkaAcidType[ii][7] = 11;
                } else {
                    pkaAcidType[ii][7] = 25;
                }
            }
            return true;
        }
        return false;
    }

    // true if an atom of the ring has a non-aromatic carbon neighbour already typed as acid (other than 520)
    private boolean isCHAcidNbType(int i, int rIndx, boolean semiAra) {

        // -1 means the atom is in no ring.
        if (rIndx == -1) {
            return false;
        }

        int length = 0;
        // The same ring index selects from aAtoms or nonAring, so rIndx must index the table
        // chosen by semiAra.
        if (!semiAra) {
            length = aAtoms[rIndx].length;
        } else {
            length = nonAring[rIndx].length;
        }

        for (int j = 0; j < length; j++) {
            int a;
            if (!semiAra) {
                a = aAtoms[rIndx][j];
            } else {
                a = nonAring[rIndx][j];
            }
            for (int k = 0; k < cHtab[a].length; k++) {
                int ai = cHtab[a][k];
                if (ai < mol.getAtomCount()) {
                    if (!isArA(ai)) {
                        if (getAtno(ai) == 6) {
                            // Negative values mean untyped; a neighbour typed 520 does not count.
                            if ((pkaAcidType[ai][0] >= 0) && (pkaAcidType[ai][0] != 520)) {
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
     * Classifies an NH acid atom by trying the cases in a fixed order, and the first match wins:
     * the atom is aromatic, it has an aromatic neighbour, it reaches an aromatic atom through a
     * delocAble neighbour, it has a sulphonyl or carbonyl neighbour, a pyridone, a semi-aromatic
     * ring, a semi-aromatic NHR, or a group property. Slots are only written, never cleared, so
     * values set during a scan stay in the row even when a later case decides the type. Returns
     * false only when no case matches.
     */
    private boolean getNHAcidDelocState(int atom, int aType) {
        // Written before any return, so slot 5 holds aType even for an unclassified atom.
        pkaAcidType[atom][5] = aType;
        int aAroma = -1;   //neighbour aromatic N or C atom
        int bAroma = -1;
        int ac = 0;        // neighbour aromatic atom counter
        int typeHydroxamic = 0;
        boolean anyVinil = false;
        boolean hydrazo = false;
        //first check all the neighbours of the atom for 'normal' situations
        if (isArA(atom)) {
            pkaAcidType[atom][0] = 0;
            int ri = charge.getRings().findSmallestAraRing(atom);
            pkaAcidType[atom][8] = ri;
            if (isCHAcidNbType(atom, ri, false)) {
                pkaAcidType[atom][7] = 10;
            }
            return true;
        }
        int size = cHtab[atom].length;
        boolean alphaAromRoot = false;
        boolean betaAromRoot = false;
        //aromatic alpha neighbours
        for (int i = 0; i < size; i++) {
            if (isArA(cHtab[atom][i])) {
                // The first aromatic neighbour becomes aAroma. A later one replaces it only if its
                // Qsum is strictly greater, so a tie keeps the earlier atom. ac counts all
                // aromatic neighbours.
                if (ac == 0) {
                    alphaAromRoot = true;
                    aAroma = cHtab[atom][i];
                    pkaAcidType[atom][1] = aAroma;
                    ac = 1;
                } else {// compare the charge of the two aromatic alphas
                    ac++;
                    if (Qsum[cHtab[atom][i]] > Qsum[aAroma]) {
                        aAroma = cHtab[atom][i];
                        pkaAcidType[atom][1] = aAroma;
                    }
                }
            }
        }
        if ((alphaAromRoot)) {
            //normal situations where acidic atom bound to aromatic atom
            int ketoCount = 0;
            boolean betaAromAtom = false;
            for (int i = 0; i < size; i++) {
                int nb = cHtab[atom][i];
                int sizenb;
                // Aromatic neighbours are not expanded. Only non-aromatic neighbours are searched
                // for double-bonded O/S or vinylogous partners.
                if (isArA(nb)) {
                    sizenb = 0;
                } else {
                    sizenb = cHtab[nb].length;
                }
                // Reset for each neighbour, so the count and the test below apply to this
                // neighbour only.
                ketoCount = 0;
                for (int j = 0; j < sizenb; j++) {
                    int nnb = cHtab[nb][j];
                    // Entries at or above the atom count are skipped, so only atoms of mol are
                    // examined. The acidic atom itself is also excluded.
                    if (nnb < mol.getAtomCount() & nnb != atom) {
                        int bond = getBondType(nb, nnb);
                        if (isArA(nnb)) {
                            pkaAcidType[atom][2] = nnb;
                            betaAromAtom = true;
                        }
                        // Bond type 2 or 3, i.e. double or triple.
                        if ((bond > MolBond.SINGLE & bond < MolBond.AROMATIC)) {
                            if (getAtno(nnb) == 16 || getAtno(nnb) == 8) {
                                ketoCount++;
                            } else { //vinylogous side
                                // Only the last vinylogous pair found is kept for this nitrogen
                                // index.
                                nVinilInfo[getNind(atom)][0] = nb;
                                nVinilInfo[getNind(atom)][1] = nnb;
                                if (getAtno(nb) == 7) {
                                    hydrazo = true;
                                }
                                anyVinil = true;
                            }
                        }
                    }
                }
                // Two or more double-bonded O/S make nb a sulphonyl-like cross atom. Exactly one
                // makes it a keto carbon.
                if (ketoCount > 1) {
                    int crossAtom = nb;
                    pkaAcidType[atom][3] = crossAtom;
                    int[] rInfo = charge.findLargestRing(aAroma);
                    pkaAcidType[atom][8] = rInfo[0];
                    // A second value of 1 from findLargestRing sets modifier 10.
                    if (rInfo[1] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    if (betaAromAtom) {
                        pkaAcidType[atom][0] = 1;
                        int b = pkaAcidType[atom][2];
                        if (b != -1) {
                            pkaAcidType[atom][9] = charge.getRings().findSmallestAraRing(b);
                        }
                        return true;
                    }
                    pkaAcidType[atom][0] = 2;
                    if (charge.isInRing()[atom]) {
                        int rInd = charge.getRings().getSmallestRingIndex(atom);
                        pkaAcidType[atom][8] = rInd;
                        if (isDelocAbleRing(rInd)) {
                            pkaAcidType[atom][7] = 100;
                            if (isNHIsoster(pkaAcidType[atom][1])) {
                                pkaAcidType[atom][7] = 101;
                            }
                        }
                    }
                    return true;
                } else {
                    if (ketoCount == 1) {
                        int ketoCarbon = nb;
                        pkaAcidType[atom][4] = ketoCarbon;
                        if ((betaAromAtom)) {
                            if (charge.isInRing()[atom]) {
                                pkaAcidType[atom][8] = charge.getRings().getSmallestRingIndex(atom);
                            }
                            if (isThion(ketoCarbon)) {
                                pkaAcidType[atom][0] = 23;
                                return true;
                            }
                            pkaAcidType[atom][0] = 3;
                            return true;
                        } else {
                            int rIndx;
                            if (isThion(ketoCarbon)) {
                                if (isDelocAbleRing(rIndx = charge.getRings().getSmallestRingIndex(atom))) {
                                    pkaAcidType[atom][7] = 100;
                                    pkaAcidType[atom][0] = 22;
                                    pkaAcidType[atom][8] = rIndx;
                                    return true;
                                } else {
                                    pkaAcidType[atom][0] = 22;
                                    return true;
                                }
                            }
                            if (isDelocAbleRing(rIndx = charge.getRings().getSmallestRingIndex(atom))) {
                                pkaAcidType[atom][7] = 100;
                                pkaAcidType[atom][0] = 4;
                                pkaAcidType[atom][8] = rIndx;
                                return true;
                            }
                            pkaAcidType[atom][0] = 4;
                            return true;
                        }
                    }
                }
            }
            // Every branch above returns once any neighbour has one or more double-bonded O or S.
            // Reaching here therefore means no neighbour had one.
            if (ketoCount == 0) {
                // Exactly two aromatic neighbours give type 5. Three or more fall through to the
                // later checks.
                if (ac == 2) {
                    pkaAcidType[atom][0] = 5;
                    return true;
                } else if (ac == 1) {
                    int[] rInfo = charge.findLargestRing(aAroma);
                    pkaAcidType[atom][8] = rInfo[0];
                    if (rInfo[1] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    // -1 from isAraPyridone means not an aromatic quinolone. Results 1 and 2
                    // select modifiers 10 and 20.
                    int u = isAraPyridone(atom);
                    if (u != -1) { //-1 means not an aromatic quinolone
                        pkaAcidType[atom][0] = 28;
                        pkaAcidType[atom][9] = charge.getRings().getSmallestRingIndex(atom);
                        // Reads the field actKeto, not a local, so it must hold the keto atom for
                        // the current atom.
                        if (pg.getGroupProperty()[actKeto] == 422) {
                            pkaAcidType[atom][7] = 5;
                            int tt = pg.getCarboxy()[atom];
                            if (tt == 1500 || tt == 1600) {
                                pkaAcidType[atom][7] = 7;
                            }
                        } else {
                            if (u == 1) {
                                pkaAcidType[atom][7] = 10;
                            } else if (u == 2) {
                                pkaAcidType[atom][7] = 20;
                            }
                        }
                    } else {
                        pkaAcidType[atom][0] = 6;
                        if (anyVinil) {
                            if (hydrazo) {
                                pkaAcidType[atom][7] = 200;
                            } else {
                                pkaAcidType[atom][7] = 20;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        //checking the aromatic neighbours of the neighbours
        int i = 0;
        int j = 0;
        int alphaAtom = 0;
        int alphaAtom_ = -1;
        int bAroma_ = -1;
        // Stops at the first aromatic atom two bonds away whose middle atom has carboxy type 200
        // or 500. Without such a match, the last aromatic atom found stays in bAroma and slot 2.
        while ((i < size) & (bAroma_ == -1)) {
            int nb = cHtab[atom][i];
            // Unlike the earlier scans, this walk has no atom-count check, so every neighbour
            // index must be a valid cHtab row.
            int sizenb = cHtab[nb].length;
            j = 0;
            while ((j < sizenb) & (bAroma_ == -1)) {
                int nnb = cHtab[nb][j];
                if (isArA(nnb)) {
                    alphaAtom = nb;
                    betaAromRoot = true;
                    bAroma = nnb;
                    pkaAcidType[atom][2] = bAroma;
                    int t = pg.getCarboxy()[nb];
                    if (t == 200 || t == 500) {
                        alphaAtom_ = nb;
                        bAroma_ = nnb;
                    }
                }
                j++;
            }
            i++;
        }
        //priority to these aromatic neighbours
        if (bAroma_ != -1) {
            // A beta aromatic reached through a carboxy-type 200 or 500 atom takes priority over
            // the last one found.
            alphaAtom = alphaAtom_;
            bAroma = bAroma_;
            pkaAcidType[atom][2] = bAroma_;
        }
        // Because & does not short-circuit, delocAble[alphaAtom] is read even when no beta
        // aromatic was found. In that case alphaAtom is 0, so delocAble must not be empty.
        if (betaAromRoot & delocAble[alphaAtom] == 1) {
            boolean alphaSO2 = false;
            boolean sideSO2 = false;
            boolean alphaKeto = false;
            boolean sideKeto = false;
            int otherKeto = -1;
            int ketoCarbon = -1;
            for (i = 0; i < size; i++) {
                int nb = cHtab[atom][i];
                int sizenb = cHtab[nb].length;
                int ketoCount = 0;
                for (j = 0; j < sizenb; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < mol.getAtomCount() & nnb != atom) {
                        int bond = getBondType(nb, nnb);
                        if (bond > MolBond.SINGLE & bond < MolBond.AROMATIC) {
                            if (getAtno(nnb) == 16 || getAtno(nnb) == 8) {
                                ketoCount++;
                            }
                        }
                    }
                }
                if (ketoCount > 1) {
                    int crossAtom = nb;
                    pkaAcidType[atom][3] = crossAtom;
                    if (nb == alphaAtom) {
                        alphaSO2 = true;
                    } else {
                        sideSO2 = true;
                    }
                }
                if (ketoCount == 1) {
                    if (nb == alphaAtom) {
                        alphaKeto = true;
                        ketoCarbon = nb;
                        pkaAcidType[atom][4] = ketoCarbon;
                    } else {
                        sideKeto = true;
                        otherKeto = nb;
                    }
                }
            }
            // An alpha sulphonyl is tested before an alpha keto. With both present, the sulphonyl
            // branch decides.
            if (alphaSO2) {
                if (isDelocAbleRing(charge.getRings().getSmallestRingIndex(atom))) {
                    pkaAcidType[atom][7] = 100;
                }
                if (bAroma != -1) {
                    pkaAcidType[atom][8] = charge.getRings().findSmallestAraRing(bAroma);
                }
                if (sideKeto) {
                    pkaAcidType[atom][0] = 7;
                    int[] rInfo = charge.findLargestRing(bAroma);
                    if (rInfo[1] == 1) {
                        // When the ring is already delocalisable (100), the flag from
                        // findLargestRing lowers it to 20. Otherwise the flag gives 10.
                        if (pkaAcidType[atom][7] == 100) {
                            pkaAcidType[atom][7] = 20;
                        } else {
                            pkaAcidType[atom][7] = 10;
                        }
                    }
                    return true;
                } else if (sideSO2) {
                    pkaAcidType[atom][0] = 8;
                    return true;
                } else {
                    pkaAcidType[atom][0] = 9;
                    return true;
                }
            } else if (alphaKeto) {
                int ridx = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(ridx)) {
                    pkaAcidType[atom][7] = 100;
                }
                if (sideSO2) {
                    pkaAcidType[atom][0] = 10;
                    return true;
                } else if (sideKeto) {
                    pkaAcidType[atom][0] = 11;
                    pkaAcidType[atom][6] = otherKeto;
                    if (sAra[atom] == 1) {
                        // In a semi-aromatic ring, ring sizes 5 or 7 give modifier 70, and other
                        // sizes give 80.
                        if (nonAring[ridx].length == 5 || nonAring[ridx].length == 7) {
                            pkaAcidType[atom][7] = 70;
                        } else {
                            pkaAcidType[atom][7] = 80;
                        }
                        pkaAcidType[atom][8] = findNonAring(ridx, bAroma, atom);
                    }
                    return true;
                }else{
                    if (isThion(pkaAcidType[atom][4])) {
                        pkaAcidType[atom][7] = 200;
                    }
                    pkaAcidType[atom][0] = 12;
                    pkaAcidType[atom][8] = ridx;
                    if (getAza(atom) != -1) {
                        pkaAcidType[atom][7] = 112;
                    }
                }
                return true;
            }
        }
        //check other sulphonyl and carbonyl neighbours
        boolean RSO2 = false;
        boolean RCO = false;
        boolean doubleRSO2 = false;
        boolean doubleRCO = false;
        boolean RCX = false;
        boolean RCN = false;
        int ketoCount = 0;
        int ketoS = 0;
        int ketoCarbon = -1;
        for (i = 0; i < size; i++) {
            int nb = cHtab[atom][i];
            int sizenb = cHtab[nb].length;
            ketoCount = 0;
            for (j = 0; j < sizenb; j++) {
                int nnb = cHtab[nb][j];
                if (nnb < mol.getAtomCount() & nnb != atom) {
                    int bond = getBondType(nb, nnb);
                    if (bond > MolBond.SINGLE & bond < MolBond.AROMATIC) {
                        int atno = getAtno(nnb);
                        // Double bonds to S, Se and Te count as keto here. Only O and S count in
                        // the aromatic-neighbour scans above.
                        if (atno == 16 || atno == 34 || atno == 52) {
                            ketoCount++;
                            // ketoS is not reset per neighbour, so it totals chalcogen double
                            // bonds over all neighbours. It only picks 125 over 120 below.
                            ketoS++;
                        } else if (atno == 8) {
                            ketoCount++;
                        } else if (atno == 6) {
                            RCX = true;
                            // Slot 6 keeps the last neighbour with a C or N double bond. It can
                            // later be overwritten at 399 by a second carbonyl neighbour.
                            pkaAcidType[atom][6] = nb;
                        } else if (atno == 7) {
                            RCN = true;
                            pkaAcidType[atom][6] = nb;
                        }
                    }
                }
            }
            if (ketoCount > 1) {
                int crossAtom = nb;
                pkaAcidType[atom][3] = crossAtom;
                if (!RSO2) {
                    RSO2 = true;
                } else {
                    doubleRSO2 = true;
                }
            } else if (ketoCount == 1) {
                // The first keto neighbour goes to slot 4. A second one sets doubleRCO and goes to
                // slot 6, so the thion test below checks both.
                if (!RCO) {
                    RCO = true;
                    ketoCarbon = nb;
                    pkaAcidType[atom][4] = ketoCarbon;
                } else {
                    doubleRCO = true;
                    pkaAcidType[atom][6] = nb;
                }
            }
        }
        // Sulphonyl neighbours are checked before carbonyls. An N between an SO2 and a C=O is type
        // 13, not an amide.
        if (RSO2) {
            if (RCO) {
                pkaAcidType[atom][0] = 13;
                return true;
            }
            if (doubleRSO2) {
                pkaAcidType[atom][0] = 14;
                return true;
            }
            pkaAcidType[atom][0] = 15; //normal sulphonamide
            // Only the neighbours of the sulphonyl cross atom are searched. A semi-aromatic ring
            // atom there turns type 15 into 99.
            int aa = isSemiAraNb(atom, pkaAcidType[atom][3]);
            if (aa != -1) {
                pkaAcidType[atom][2] = aa;
                pkaAcidType[atom][0] = 99;
            }
            return true;
        }
        if (RCO) {
            if (doubleRCO) {
                int barbType = getBarbital(atom);
                if (barbType == 1) {
                    pkaAcidType[atom][0] = 20;
                    return true;
                }
                else if (isThion(pkaAcidType[atom][4]) || isThion(pkaAcidType[atom][6])) {
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    if (isDelocAbleRing(ri)) {
                        pkaAcidType[atom][7] = 100;
                        pkaAcidType[atom][0] = 25;
                        return true;
                    } else {
                        if (barbType == 2) {
                            pkaAcidType[atom][7] = 200;
                        }
                        pkaAcidType[atom][0] = 25;
                        return true;
                    }
                } else {
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    if (isDelocAbleRing(ri)) {
                        pkaAcidType[atom][8] = ri;
                        if (isPolRing(ri)) {
                            pkaAcidType[atom][7] = 100;
                        } else {
                            pkaAcidType[atom][7] = 600;
                        }
                        pkaAcidType[atom][0] = 16;
                        return true;
                    } else if (barbType == 2) {
                        pkaAcidType[atom][7] = 200;
                        pkaAcidType[atom][0] = 16;
                        pkaAcidType[atom][8] = ri;
                        return true;
                    } else if (barbType == 3) {
                        pkaAcidType[atom][7] = 300;
                        pkaAcidType[atom][0] = 16;
                        pkaAcidType[atom][8] = ri;
                        return true;
                    } else if (ri == -1) {
                        pkaAcidType[atom][7] = 400;
                        pkaAcidType[atom][0] = 16;
                        return true;
                    }
                    pkaAcidType[atom][0] = 16;
                    return true;
                }
            } else if (RCX) {
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][8] = rInd;
                    if (isCondensed(atom, rInd)) {
                        pkaAcidType[atom][7] = 200;
                        pkaAcidType[atom][0] = 26;
                        return true;
                    }
                    if (sAra[atom] == 1) {
                        if (ketoS != 0) {
                            pkaAcidType[atom][7] = 125;
                        } else {
                            pkaAcidType[atom][7] = 120;
                        }
                    } else {
                        if (isPolRing(rInd)) {
                            pkaAcidType[atom][7] = 100;
                        } else {
                            pkaAcidType[atom][7] = 600;
                        }
                    }
                    pkaAcidType[atom][0] = 26;
                    return true;
                } else {
                    if (pg.getGroupType()[atom] == 11 || pg.getGroupType()[atom] == 12) {
                        pkaAcidType[atom][7] = 300;
                    }
                    pkaAcidType[atom][0] = 26;
                    return true;
                }
            } else if (RCN) {
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][7] = 500;
                    int info = charge.isSemiAromaticRing(rInd);
                    if (info == 100 || info == 200) {
                        pkaAcidType[atom][7] = 505;
                    }
                    pkaAcidType[atom][0] = 16;
                    pkaAcidType[atom][8] = rInd;
                }
                pkaAcidType[atom][0] = 16;
                return true;
            }
            typeHydroxamic = isHydroxamic(atom);
            if (typeHydroxamic == 1) {
                pkaAcidType[atom][0] = 18;
                return true;
            } else if (typeHydroxamic == 2) {
                pkaAcidType[atom][0] = 21;
                return true;
            } else if (isThion(ketoCarbon)) {
                pkaAcidType[atom][0] = 19;
                return true;
            } else if ((pg.getCarboxy()[ketoCarbon] == 600 || pg.getCarboxy()[ketoCarbon] == 500) && isAraXCarbamoyl(ketoCarbon)) {
                pkaAcidType[atom][0] = 24;
                return true;
            } else {//normal amide
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][7] = 100;
                    pkaAcidType[atom][8] = rInd;
                } else if (rInd != -1) {
                    //aromatics joined to the amide group in the ring
                    int yy = isSemiAraJoined(atom, rInd);
                    if (yy != -1) {
                        pkaAcidType[atom][7] = 220;
                        pkaAcidType[atom][8] = yy;
                    } else {
                        pkaAcidType[atom][7] = 200;
                    }
                } else if (rInd == -1) {
                    if (isTerminalCONH2(atom)) {
                        pkaAcidType[atom][7] = 320; //NH2 amide
                    } else {
                        pkaAcidType[atom][7] = 300;
                        int aza = getAza(atom);
                        if (aza != -1) {
                            if (isNHAnyKeto(aza, atom)) {
                                pkaAcidType[atom][7] = 310;
                            }
                        }
                    }
                }
                pkaAcidType[atom][0] = 17;
                return true;
            }
        }
        int z = isAliPyridone(atom);
        if (z != -1) {
            pkaAcidType[atom][0] = 27; //pyridone type
            if (z == 1) {
                pkaAcidType[atom][7] = 10;
            } else if (z == 2) {
                pkaAcidType[atom][7] = 20;
            }
            return true;
        }
        // A semi-aromatic atom uses its own stored ring index. Any other ring atom uses the
        // largest ring containing it.
        if (isInRing[atom]) {
            int rIdx;
            if (sAra[atom] == 1) {
                rIdx = sAraRIndx[atom];
            } else {
                rIdx = charge.getLargestRingIndex(atom);
            }
            int info = charge.isSemiAromaticRing(rIdx);
            if (info == 100 || info == 200) {
                pkaAcidType[atom][0] = 29;
                pkaAcidType[atom][8] = rIdx;
                if (isCHAcidNbType(atom, rIdx, true)) {
                    pkaAcidType[atom][7] = 21;
                }
                boolean stronger = isDelocAbleSideExist(rIdx, atom);
                if (getAza(atom) != -1) {
                    pkaAcidType[atom][7] = 10;
                    // When an aza neighbour exists, five-membered rings keep 10 and other sizes
                    // get 12. The carboxy checks below may then replace this value.
                    if (getRingSize(rIdx, atom) == 5) {
                        pkaAcidType[atom][7] = 10;
                    } else {
                        pkaAcidType[atom][7] = 12;
                    }
                    if (pg.getCarboxy()[getAza(atom)] == 500) {
                        pkaAcidType[atom][7] = 115;
                        if (stronger) {
                            pkaAcidType[atom][7] = 116;
                        }
                    } else if (pg.getCarboxy()[atom] == 1500) {
                        pkaAcidType[atom][7] = 15;
                        if (stronger) {
                            pkaAcidType[atom][7] = 16;
                        }
                    } else if (stronger) {
                        pkaAcidType[atom][7] = 11;
                    }
                } else {
                    if (pg.getCarboxy()[atom] == 1500) {
                        pkaAcidType[atom][7] = 15;
                        if (ispreAmideTau(atom)) {
                            pkaAcidType[atom][7] = 17;
                        }
                    } else if (ispreAmideTau(atom)) {
                        pkaAcidType[atom][7] = 17;
                    } else if (pkaBasicType[atom][1] == 250) {
                        pkaAcidType[atom][7] = 19;
                    }
                }
                return true;
            }
        }
        int uu = isSemiAraNHR(atom);
        if (uu != -1) {
            aAroma = uu;
            pkaAcidType[atom][0] = 6;
            pkaAcidType[atom][1] = aAroma;
            pkaAcidType[atom][7] = 10;
            return true;
        }
        if(pg.getGroupProperty()[atom] == 6500){
            pkaAcidType[atom][0] = 33;
            pkaAcidType[atom][7] = 11;
            return true;
        } 
        if(pg.getGroupProperty()[atom] == 6000){
            pkaAcidType[atom][0] = 33;
            pkaAcidType[atom][7] = 3;
            return true;
        } 
        
        // -2 marks an NH atom that none of the cases above recognised.
        pkaAcidType[atom][0] = -2;
        //not classified NH atom
        return false;

    }

    /**
     * Sets the field actRind from slot 8 before the early returns, so it changes even when the
     * result is false. Slot 8 must already hold the ring index. A row with -1 there, or an atom
     * with no polar group, gives false.
     */
    private boolean ispreAmideTau(int atom) {
        int gInd = pg.getGroupIndex()[atom];
        actRind = pkaAcidType[atom][8]; //examined ring index
        if(actRind ==-1){
            return false;
        }
        if (gInd == -1) {
            return false;
        }
        for (int w = 0; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            // Only nitrogens of the atom's polar group that isDBondedExactly accepts are tested
            // further.
            if (atomArray[a].getAtno() == 7 && isDBondedExactly(a)) {
                if (isRingKetoNbExist(a)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first neighbour of nh1, other than nh2 and within the atom count, that
     * isDBonded accepts while the atom at actAtom is not carbon. An nh1 of -1 gives false.
     */
    private boolean isNHAnyKeto(int nh1, int nh2) {
        if (nh1 == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[nh1].length; i++) {
            int nb = cHtab[nh1][i];
            if (nb < mol.getAtomCount() && nb != nh2) {
                if(isDBonded(nb) && mol.getAtom(actAtom).getAtno()!=6){
                    return true; 
                }
            }
        }
        return false;
    }

    /**
     * Returns the first ring neighbour of crossA, other than atom, with sAra equal to 1, or -1 if
     * there is none. crossA must be a valid atom index.
     */
    private int isSemiAraNb(int atom, int crossA) {
        for (int i = 0; i < cHtab[crossA].length; i++) {
            int nb = cHtab[crossA][i];
            if (nb < mol.getAtomCount() && nb != atom) {
                if (isInRing[nb]) {
                    if (sAra[nb] == 1) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }
	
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
				if (bondOrder == MolBond.DOUBLE) {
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

    /**
     * Walks pkaActiveAtoms and adds per-atom corrections into cyanoInc, choosing helpers by the
     * codes in pkaAcidType and pkaBasicType. The acid branch (column 5 equal to 1) and the basic
     * branches exclude each other. Column 5 values 2, 3 and 4 add further terms after them.
     * Helpers that read sphere, sphereSize and dist are preceded by a getAtomDistances call whose
     * radius covers the distances they test; for example, radius 2 comes before setAlkylEffect,
     * which tests d == 2.
     */
    public void setHBondTable() {
        boolean start = true;
        double da = 0;
        double db = 0;

        for (int i = 0; i < pkaAtomCount; i++) {
            int atom = pkaActiveAtoms[i];
            int acidType1 = pkaAcidType[atom][0];
            getpKaMacroType(atom);
            if (pkaAcidType[atom][5] == 1) {
                if (acidType1 == 0 || acidType1 == 1) {
                    // Acid type 0 takes its partner atom from column 1, and type 1 takes it from
                    // column 2.
                    int abAtom = (acidType1 == 0) ? pkaAcidType[atom][1] : pkaAcidType[atom][2];
                    sethBond1(atom, abAtom, acidType1);
                    if (acidType1 == 0) {
                        setSimplePhenol(abAtom, atom);
                        setEsterHbond(atom, abAtom);
                        setArOHDelocalization(atom, abAtom);
                        setParaMetaCorr(atom, abAtom);
                        setArOHBond(atom, abAtom);
                        setOrthoCorr(atom, abAtom);
                        if (pkaAcidType[atom][7] != 10) {
                            setAzaOHBond(atom);
                        } else {
                            setSulfurIncrement(atom);
                        }
                    }
                    if (acidType1 == 1) {
                        setOrthoEffect(atom, abAtom);
                        setParaMeataEffect(atom, abAtom);
                    }
                } else if (acidType1 == 15) {
                    setCarboxylCN(atom);
                }
                if (acidType1 != 8 && acidType1 != 15) {
                    if (acidType1 == 10) {
                        getAtomDistances(pkaAcidType[atom][3], 4);
                        if (pkaAcidType[atom][7] == 11) {
                            setGroupGroupInterAction(atom);
                        }
                        setEWDeffect(atom);

                    } else if (acidType1 == 6) {
                        getAtomDistances(atom, 4);
                        setSO2Corr(atom);
                        int x = pkaAcidType[atom][8];
                        setVinilOHModifier(x, atom);

                    } else if (acidType1 == 24) {
                        if (pkaAcidType[atom][7] == 10) {
                            int b = pkaAcidType[atom][4];
                            for (int g = 0; g < cHtab[b].length; g++) {
                                int p = cHtab[b][g];
                                // cHtab entries can be at or above mol.getAtomCount(); those are
                                // skipped before isArA is asked.
                                if (p < mol.getAtomCount() && isArA(p)) {
                                    setPMOEffect(atom, p);
                                }
                            }
                        }
                        int betaAtom = pkaAcidType[atom][4];
                        getAtomDistances(betaAtom, 4);
                        setRingClosingIncrement(betaAtom, atom);

                    } else if (acidType1 == 13) {
                        int alpha = pkaAcidType[atom][8];
                        if ((pkaAcidType[atom][7] == 5 || pkaAcidType[atom][7] == 7)) {
                            getAtomDistances(atom, 4);
                            setHeteroEffect2_1(atom, pkaAcidType[atom][10], alpha);
                        } else if (pkaAcidType[atom][7] == 313) {
                            getAtomDistances(atom, 4);
                            setHaloInc2(atom);
                        } else {
                            setVinilOHModifier(alpha, atom);
                        }
                    } else if (acidType1 == 22) {
                        if (pkaAcidType[atom][7] == -1) {
                            setCarbonR(atom);
                        }
                    }
                } else {
                    getAtomDistances(atom, 10);
                    setAlphaAminInc(atom);
                    setHaloCorrection(atom, acidType1);
                    if (acidType1 == 8) {
                        setPolCorrection(atom);
                    }
                    if (acidType1 == 15) {
                        setHBCorrection(atom);
                    }
                }
                da += cyanoInc[atom];
            } else if (pkaBasicType[atom][0] == 1000 && pKaType[i] == 1) {
                getAtomDistances(atom, 10);
                if (pkaBasicType[atom][3] == 3) {
                    setStericHidrance(atom);
                    setFixC4Effect(atom);
                    setFixC4Effect2(atom);
                    if (isInRing[atom] == true) {
                        setPyrrolizidineEffect(atom);
                    }
                } else if (pkaBasicType[atom][3] == 2) {
                    setFixC4Effect(atom);
                }
                if (isInRing[atom] == true) {
                    if (!isHeteroNbExist(atom)) {
                        setPyrrolidineInc(atom, pkaBasicType[atom][3]);
                    }
                }
                setAminCN(atom);
                // gac overwrites column 4 only when it is nonzero; a zero count leaves the earlier
                // value.
                int gac = getGammaAmineCount();
                if (gac != 0) {
                    pkaBasicType[atom][4] = gac;
                }
                if (pkaBasicType[atom][1] == 44) {
                    addBenzolRingSubInc(atom);
                }
                setOnlyCarbonIncrement(atom);
                if (mpk0[atom] > 4 && !isAlphaAmineAcid()) {
                    aliAminCount = aliAminCount + 1;
                }

            } else if (pkaBasicType[atom][0] == 2000) {
                getAtomDistances(atom, 10);
                setAminCN(atom);
            } else if (pkaBasicType[atom][0] == 200) {
                getAtomDistances(atom, 3);
                if (twoCNbExist(atom)) {
                    setAzaInc(atom);
                    setSemiAraInc2(atom);
                }
                setOrthoAnilin(atom);
            } else if (pkaBasicType[atom][0] == 500 || pkaBasicType[atom][0] == 600) {
                setPyridinType(atom);
            } else if (pkaBasicType[atom][0] == 1) {
                int aat = pkaBasicType[atom][3];
                setAminHCount(atom);
                if (pkaBasicType[atom][1] == 903 || pkaBasicType[atom][1] == 901) {
                    setUreaEffect(atom);
                } else {
                    if (aat == 3) {
                        setFusedRingEffect(atom);
                    }
                    // ortho and para effects from each aromatic neighbour
                    for (int j = 0; j < cHtab[atom].length; j++) {
                        if (isArA(cHtab[atom][j])) {
                            int abAtom = cHtab[atom][j];
                            setAnilinOrthoEffect(atom, abAtom);
                            setAnilinParaEffect(atom, abAtom, pkaBasicType[atom][3]);
                        }
                    }
                }
            } else if (pkaBasicType[atom][0] == 3) {
                setGuaAmidine(atom);
                setSemiAraInc(atom);
                setAraEffect(pkaBasicType[atom][2], atom);
            } else if (pkaBasicType[atom][0] == 5) {
                int sbt = pkaBasicType[atom][1];
                boolean vp = false;
                if (sbt == 50 || sbt == 51) {
                    vp = true;
                }
                setHeteroAraCorr(atom, vp);
                setBetaIonCorr(atom);

            } else if (pkaBasicType[atom][0] == 4300 || pkaBasicType[atom][0] == 4350) {
                if (pkaBasicType[atom][1] == 250) {
                    setArOHDelocalization(atom, pkaBasicType[atom][2]);
                    setHeterAraCorr(pkaBasicType[atom][7], atom, 250);
                } else if (pkaBasicType[atom][1] == 200) {
                    getAtomDistances(atom, 4);
                    setAliNHCOEffect(atom);
                } else if (pkaBasicType[atom][1] == 220) {
                    getAtomDistances(atom, 5);
                    setHeterAraCorr(pkaBasicType[atom][7], atom, 220);
                }
            }
            // db takes only what the basic branches above added. If the acid branch ran,
            // cyanoInc[atom] has not changed since it was added to da, so db stays 0. Otherwise da
            // is 0 and db is the whole current cyanoInc[atom], including any value it held before
            // this loop.
            db += cyanoInc[atom] - da;
            if (pkaAcidType[atom][5] == 2) {
                nhAcidCheck(atom);
            } else if (pkaAcidType[atom][5] == 3) {
                if (pkaAcidType[atom][0] == -2) {
                    getAtomDistances(atom, 4);
                    setAliphaticSHEffect(atom);
                } else if (pkaAcidType[atom][7] == 5) {
                    getAtomDistances(pkaAcidType[atom][8], 4);
                    setSemiAromaticRingEffect(atom);
                } else if (pkaAcidType[atom][0] == 0) {
                    int ara_alpha = pkaAcidType[atom][1];
                    getAtomDistances(ara_alpha, 4);
                    setAraSHCorr(atom, ara_alpha);
                }
            } else if (pkaAcidType[atom][5] == 4) {
                int rr = pkaAcidType[atom][0];
                int st = pkaAcidType[atom][7];
                if (rr == 67) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorr(atom);
                } else if (rr == 3) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);

                } else if (rr == 1) {
                    getAtomDistances(atom, 2);

                    setCHAcidCorrection2(atom);
                } else if (rr == 65 && st == 80) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 69) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 68 && st == 15) {
                    getAtomDistances(atom, 5);
                    setCHAcidCorrection2(atom);
                } else if (rr == 706 && st == 18) {
                    getAtomDistances(atom, 5);
                    setCHAcidJumperCorrection(atom);

                } else if (rr == 100) {

                    if (cHtab[atom].length == 4) {
                        if (pkaAcidType[atom][7] == 50 || pkaAcidType[atom][7] == 506) {
                            int ri = pkaAcidType[atom][8];
                            // is3sp2Nb also resets and recounts actAraCount, actOxymCount and
                            // actAmideCount, which are read right below, so the call must stay
                            // before those tests.
                            if (is3sp2Nb(atom)) {
                                // Worked total for a match with an aromatic neighbour and a ring
                                // smaller than 6: -1.5 - 2.0 - 2.0 + 0.5 = -5.0. A neighbour with
                                // carboxy code 1830 adds -0.5 more, and one with code 200 adds
                                // 3.0.
                                cyanoInc[atom] += -1.5;
                                if (actAraCount != 0) {
                                    cyanoInc[atom] += -2.0;
                                    if (nonAring[ri].length < 6) {
                                        cyanoInc[atom] += -2.0;
                                    }
                                }
                                if (actOxymCount != 0) {
                                    cyanoInc[atom] += -0.5;
                                }
                                if (actAmideCount != 0) {
                                    cyanoInc[atom] += 3.0;
                                }

                                if (nonAring[ri].length < 6) {
                                    cyanoInc[atom] += 0.5;
                                }
                            } else if (nonAring[ri].length < 6) {
                                if (pkaAcidType[atom][7] == 506) {
                                    cyanoInc[atom] += -0.5;
                                } else {
                                    cyanoInc[atom] += -2.5;
                                }
                            }
                            if (pkaAcidType[atom][7] == 50) {
                                setRingInc2(atom);
                            }
                        } else if (pkaAcidType[atom][7] == -1 && !isInRing[atom]) {
                            getAtomDistances(atom, 2);
                            setAlkylEffect(atom);
                        } else if (pkaAcidType[atom][7] == 30 && isInRing[atom]) {
                            setEsterEffect(atom);
                        }
                    }
                } else if (rr == 520) {
                    if (cHtab[atom].length == 4 && (pkaAcidType[atom][7] == 42 || pkaAcidType[atom][7] == 40 || pkaAcidType[atom][7] == 10)) {
                        getDelIsland(atom, 6);
                        if (pkaAcidType[atom][7] == 10) {
                            setTauRCHAraCorrection(atom);
                        } else {
                            setTauCHCorrection(atom);
                            setCHAcidPhenylInc(atom);
                        }
                    }
                } else if (rr == 650) {
                    if (cHtab[atom].length == 4) {
                        if (isDBViniliLike(atom)) {
                            cyanoInc[atom] += -1.5;
                        }
                        setCHAcidCorr4(atom);
                    }
                } else if ((rr == 70 || rr == 71) && st == -1) {
                    setAlphaInc(atom);
                } else if (rr == 120 && st == 3) {
                    // Needs column 11 equal to 1 and four cHtab entries; the -5.5 is a single
                    // fixed term.
                    if (pkaAcidType[atom][11] == 1 && cHtab[atom].length == 4) {
                        if (isTwoCrossAra(atom)) {
                            cyanoInc[atom] += -5.5;
                        }
                    }

                } else if (rr == 120 && st == 18) {
                    // setHeteroNbInc's per-neighbour sum gets a fixed 0.75 on top, so the 8.2
                    // example ends at 8.95.
                    if (pkaAcidType[atom][11] == 1 && cHtab[atom].length == 4) {
                        setHeteroNbInc(atom);
                        cyanoInc[atom] += 0.750;
                    }
                } else if (rr == 120 && st == 1) {
                    if (cHtab[atom].length == 4) {
                        setCycloCHTauInc(atom);
                    }
                } else if (rr == 120 && st == 2) {
                    if (cHtab[atom].length == 4) {
                        setThioamideInc(atom);
                    }
                }
            }
            // keep the two parts of the accumulated increment per atom
            da += cyanoInc[atom] - da - db;
            // After the update above, da equals cyanoInc[atom] minus db, so dab[atom][0] +
            // dab[atom][1] equals cyanoInc[atom] here. Example: cyanoInc starts at 0, a basic
            // branch adds -1.8 and a later branch adds -0.5; then db = -1.8 and da = -0.5.
            dab[atom][0] = da;
            dab[atom][1] = db;
            // da and db are reset so the next atom's split starts from zero.
            da = 0;
            db = 0;
        }
    }

    /**
     * Adds per neighbour: nitrogen with 3 bonds +4.6, nitrogen with 2 bonds +2.6, nitrogen with
     * any other bond count nothing; oxygen +3.6; atomic number 16 or 34 +1.6. Example: one oxygen
     * and one 3-bond nitrogen give 8.2.
     */
    private void setHeteroNbInc(int ai) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 7) {
                    if (getBondCount(nb) == 3) {
                        cyanoInc[ai] += 4.6;
                    } else if (getBondCount(nb) == 2) {
                        cyanoInc[ai] += 2.6;
                    }
                } else if (getAtno(nb) == 8) {
                    cyanoInc[ai] += 3.6;
                } else if (getAtno(nb) == 16 || getAtno(nb) == 34) {
                    cyanoInc[ai] += 1.6;
                }
            }
        }
    }

    private void setCycloCHTauInc(int ai) {
        int ri = pkaAcidType[ai][8];
        // Column 8 holds the ring index, with -1 meaning none. getSmallestRingIndex can also give
        // -1, hence the second check.
        if (ri == -1) {
            return;
        }
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(ai);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = pkaAcidType[ai][0];
        int s = pkaAcidType[ai][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int z = getAliNbxx(ra, -1, false);
            if (z != -1) {
                int t = pg.getCarboxy()[z];
                if (t == 300) {
                    c++;
                }
            }
        }
        // This is a fixed term of -1.7 * 1.6 = -2.72, whatever the count, as long as one ring atom
        // has a neighbour with carboxy code 300.
        if (c != 0) {
            double cc = 1.6;
            cyanoInc[ai] += -1.7 * cc;
        }

    }

    private void setThioamideInc(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return;
        }
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(ai);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = pkaAcidType[ai][0];
        int s = pkaAcidType[ai][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            if (isDBondedExactly(ra)) {
                // actAtom is shared state read right after isDBondedExactly(ra), so nothing may
                // run between the two. Each matching ring atom adds another -1.1.
                if (getAtno(actAtom) ==
                        16 || getAtno(actAtom) ==
                        34 || getAtno(actAtom) ==
                        52) {
                    int t = pg.getCarboxy()[actAtom];
                    if (t == 200 &&
                            (pg.getGroupType()[actAtom] ==
                            11 || pg.getGroupType()[actAtom] ==
                            12)) {
                        cyanoInc[ai] += -1.1;
                    }
                }
            }
        }

    }

    /**
     * Each aromatic carbon neighbour adds -0.8. Each other carbon with carboxy code -1 and four
     * cHtab entries adds -1.0. Two aromatic carbons and one such carbon give -2.6.
     */
    private void setAlphaInc(int ai) {
        int L = cHtab[ai].length;
        double sum = 0;
        int z = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount() && getAtno(nb) == 6) {
                if (isArA(nb)) {
                    sum += -0.8;
                } else if (pg.getCarboxy()[nb] == -1 && cHtab[nb].length ==
                        4) {

                    sum += -1.0;
                }
            }
        }
        cyanoInc[ai] += sum;
    }

    /**
     * True only for a ring of at least 6 atoms with two distinct aromatic neighbours, both in ring
     * ri. The second search excludes the first neighbour found.
     */
    private boolean isTwoCrossAra(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return false;
        }
        int si = getRingSize(ai);
        if (si < 6) {
            return false;
        }
        int a1 = getAraNb(ai, -1, false);
        int a2 = getAraNb(ai, a1, false);
        if (a1 == -1 || a2 == -1) {
            return false;
        }
        if (!isTheSameRing(ri, a1)) {
            return false;
        }
        if (!isTheSameRing(ri, a2)) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isTwoCrossAra, with the same ring size and neighbour rules.
     */
    private boolean getSJC_CrossAra(int ai) {
        int ri = pkaAcidType[ai][8];
        if (ri == -1) {
            return false;
        }
        int si = getRingSize(ai);
        if (si < 6) {
            return false;
        }
        int a1 = getAraNb(ai, -1, false);
        int a2 = getAraNb(ai, a1, false);
        if (a1 == -1 || a2 == -1) {
            return false;
        }

        if (!isTheSameRing(ri, a1)) {
            return false;
        }
        if (!isTheSameRing(ri, a2)) {
            return false;
        }
        return true;
    }

    /**
     * Subtracts 1.2 per count from getHeteroCount, so a count of 2 gives -2.4.
     */
    private void setAraSHCorr(int atom, int ara_alpha) {
        int x = getHeteroCount(ara_alpha);
        cyanoInc[atom] += -x * 1.2;
    }

    /**
     * Returns column k of dab as a new array. Column 0 is the part of cyanoInc not added by the
     * basic branches, and column 1 is the part that was, as split in setHBondTable. dab needs at
     * least cyanoInc.length rows.
     */
    public double[] getSpecificSumInc(int k) {
        int L = cyanoInc.length;
        double[] s = new double[L];
        for (int i = 0; i < L; i++) {
            s[i] = dab[i][k];
        }
        return s;
    }

    public double getSpecificSumInc(int ai, int k) {
        return dab[ai][k];
    }

    /**
     * Adds to the stored part rather than replacing it; ai == -1 is ignored.
     */
    private void setSpecificSumInc(int ai, int k, double s) {
        if (ai == -1) {
            return;
        }
        dab[ai][k] += s;
    }

    /**
     * Every sphere atom at distance 4 or 6 with carboxy code 100 or 1300 and an aromatic neighbour
     * adds -0.8, so the term grows with the number of matches.
     */
    private void addBenzolRingSubInc(int atom) {
        getAza(atom);
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if ((d == 4 || d == 6) && (zz == 100 || zz == 1300)) {
                int x = getAraNb(a, -1, false, false);
                if (x != -1) {
                    cyanoInc[atom] += -0.8;
                }
            }
        }
    }

    /**
     * Adds -1.8 for each atom at distance 3 with carboxy code 950.
     */
    private void setAliNHCOEffect(int ai) {
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if (d == 3 && zz == 950) {
                cyanoInc[ai] += -1.8;
            }
        }
    }

    /**
     * The +2.5 needs both a non-ring neighbour with carboxy code 2 and a ring neighbour with code
     * 1. Further matches add nothing more.
     */
    private void setEsterEffect(int ai) {
        int L = cHtab[ai].length;
        int z = 0;
        int c1 = 0;
        int c2 = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 2 && !isInRing[nb]) {
                    c1 = 1;
                } else if (pg.getCarboxy()[nb] == 1 && isInRing[nb]) {
                    c2 = 1;
                }
            }
        }
        if (c1 == 1 && c2 == 1) {
            cyanoInc[ai] += 2.5;
        }
    }

    /**
     * Non-ring distance-2 atoms of group type 2905 add +1.0 for the first and +1.5 for each later
     * one, so two give +2.5. A further +1.0 comes once at least three distance-2 carbons have
     * group type -1 and four cHtab entries.
     */
    private void setAlkylEffect(int ai) {
        int s = 0;
        int c = 0;
        int v = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getGroupType()[a];
            if (d == 2) {
                if (zz == 2905) {
                    if (!isInRing[a]) {
                        if (s == 0) {
                            cyanoInc[ai] += +1.0;
                        } else {
                            cyanoInc[ai] += +1.5;
                        }
                        s++;
                    }
                } else if (zz == -1 &&
                        getAtno(a) == 6) {
                    int L = cHtab[a].length;
                    if (L == 4) {
                        c++;
                    }
                }
            }
        }
        if (c >= 3) {
            cyanoInc[ai] += +1.0;
        }
    }

    /**
     * Counts neighbours that are double bonded or aromatic, each once, and is true only when there
     * are exactly three. Entries at or above mol.getAtomCount() are skipped. The three act
     * counters are reset on every call and count only double-bonded neighbours.
     */
    private boolean is3sp2Nb(int atom) { //also counts aromatic neighbours
        int L = cHtab[atom].length;
        int z = 0;
        actAraCount = 0;
        actOxymCount = 0;
        actAmideCount = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (isDBonded(nb)) {
                    z++;
                    if (isArA(nb)) {
                        actAraCount++;
                    }
                    int zz = pg.getCarboxy()[nb];
                    if (zz == 1830) {
                        actOxymCount++;
                    } else if (zz == 200) {
                        actAmideCount++;
                    }
                } else if (isArA(nb)) {
                    z++;
                }
            }
        }
        if (z == 3) {
            return true;
        }
        return false;
    }

    private void setPyrrolizidineEffect(int atom) {
        int ri_s = pkaBasicType[atom][8];
        int ri_L = pkaBasicType[atom][11];
        boolean f = false;
        if (pkaBasicType[atom][9] == 100) {
            f = true;
        }
        // Needs two distinct ring indices in columns 8 and 11. Most terms below count only when
        // the atom, or dd[a], lies in ring ri_L.
        if (ri_L == -1 || ri_s == -1) {
            return;
        }
        if (ri_s == ri_L) {
            return;
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            int zz = pg.getCarboxy()[a];
            if (d == 3) {
                if (zz == 200) {
                    if (isTheSameRing(ri_L, a)) {
                        cyanoInc[atom] += -1.25;
                    } else {
                        cyanoInc[atom] += -0.45;
                    }
                } else if (zz == -1) {
                } else if (zz == 900) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.4;
                    }
                } else if (getAtno(a) == 8) {
                    if (!isDBonded(a)) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += -0.5;
                        }
                    } else if (zz == 1) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += +0.7;
                        }
                    }
                } else if (zz == 1400) {
                    int u = pg.getCarboxy()[dd[a]];

                    if (u != 2100 && u != 2000) {
                        if (isTheSameRing(ri_L, dd[a])) {
                            cyanoInc[atom] += -0.8;
                        }
                    }
                }
            } else if (d == 4) {
                if (zz == 2000 || zz == 2100) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.5;
                    }
                } else if (zz == 900) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.2;
                    }
                } else if (getAtno(a) == 8 && !isDBonded(a)) {
                    if (isTheSameRing(ri_L, dd[a])) {
                        cyanoInc[atom] += -0.2;
                    }
                }
            } else if (d == 2) {
                if (zz == 2100) {
                    if (isTheSameRing(ri_L, a)) {
                        cyanoInc[atom] += +0.1;
                    }
                } else if (isArA(a)) {
                } else if (isInRing[a] && !isTheSameRing(ri_L, a)) {
                    // The -1.0 for a ring atom outside ri_L is dropped when column 9 holds 100.
                    if (!f) {
                        cyanoInc[atom] += -1.0;
                    }
                }
            } else if (d == 1) {
                if (getAraNb(a, -1, false) != -1) {
                    if (isTheSameRing(ri_L, a)) {
                        if (isLeftRightCrossRing(a)) {
                            cyanoInc[atom] += -1.7;
                            // actAtom is read right after isLeftRightCrossRing(a), and actEwdValue
                            // right after calcAraRingEWDStrength. The term adds 0.15 per unit, so
                            // a value of 4 turns -1.7 into -1.1.
                            int rIndex = charge.getRings().findSmallestAraRing(actAtom);
                            calcAraRingEWDStrength(rIndex, true);
                            cyanoInc[atom] += +actEwdValue * 0.15;
                        }
                    }
                }
            }
        }
    }

    private void setCarbonR(int ai) {
        int t = pkaAcidType[ai][8];
        if (t == -1) {
            return;
        }
        int tt = this.getAliNb(t, ai);
        // Builds the distance sphere (radius 4) around the aliphatic neighbour, not around ai. The
        // dist values tested below are therefore counted from that neighbour.
        this.getAtomDistances(tt, 4);
        for (int i = 0; i < this.sphereSize; i++) {
            int a = this.sphere[i];
            int d = this.dist[a];
            if (d == 3) {
                if (pg.getCarboxy()[a] == -1) {
                    if (this.isCarbonR2(a, 2, false)) {
                        // Adds 0.5 for every qualifying atom at distance 3, so two such atoms give
                        // +1.0.
                        this.cyanoInc[ai] += 0.5;
                    }
                }
            }
        }
    }

    private void setSemiAromaticRingEffect(int ai) {
        int ri = this.pkaAcidType[ai][11];
        boolean[] usedGroup = new boolean[pg.getGCount()];
        for (int i = 0; i < pg.getGCount(); i++) {
            usedGroup[i] = false;
        }
        // usedGroup is allocated before this check, so pg must be ready even when the site has no
        // ring.
        if (ri == -1) {
            return;
        }
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int chg = atomArray[ra].getCharge();
            int atno = this.getAtno(ra);
            /* ezt kene atirni.... */
            int gInd = pg.getGroupIndex()[ra];
            // Each polar group contributes at most once per ring. Atoms with group index -1 are
            // not deduplicated.
            if (gInd != -1) {
                if (usedGroup[gInd]) {
                    continue;
                } else {
                    usedGroup[gInd] = true;
                }
            }
            int t = pg.getCarboxy()[ra];
            if (t == 200) {
                int tt = pg.getGroupProperty()[ra];
                if (tt == 410 || tt == 2 || tt == 1) {
                    // A fixed -1.2 for each distinct ring group with carboxy code 200 and property
                    // 410, 2 or 1.
                    this.cyanoInc[ai] -= 1.2;
                } // Ali-Arom
            }
        }
    }

    private void setAliphaticSHEffect(int ai) {

        boolean[] usedGroup = new boolean[pg.getGCount()];
        double sum = 0.0;
        double sum2 = 0.0;
        double init = this.cyanoInc[ai];
        double c = 0.0;
        boolean ufind = false;

        for (int i = 0; i < pg.getGCount(); i++) {
            usedGroup[i] = false;
        }

        // Reads sphere, sphereSize and dist as left by the last getAtomDistances call, so the
        // caller must have built the sphere around this site first.
        for (int i = 0; i < this.sphereSize; i++) {
            int a = this.sphere[i];
            int chg = atomArray[a].getCharge();
            int atno = this.getAtno(a);
            /* ezt kene atirni.... */
            int gInd = pg.getGroupIndex()[a];
            // Each polar group is counted once, through whichever of its atoms comes first in
            // sphere order. Later atoms of the same group are skipped even if they are at a
            // different distance.
            if (gInd != -1) {
                if (usedGroup[gInd]) {
                    continue;
                } else {
                    usedGroup[gInd] = true;
                }
            }
            if (atno != 7) {
                if ((this.dist[a] == 1) && (pg.getCarboxy()[a] == -1) && atno != 6) {
                    // Charge term for a non-carbon, non-nitrogen atom with no carboxy code bonded
                    // to the site. For example, Qsum 0.2 gives -6.02*0.2 - 1.38 = -2.58. It only
                    // counts when ufind ends up true.
                    sum = sum + ( -6.02 * this.Qsum[a] -
                            1.38);
                }// the effect of other (present) charges
                // Carboxy code 2 uses the quadratic 0.1833*d*d - 1.2988*d + 1.264 out to distance
                // 7. For example, d = 3 gives 1.6497 - 3.8964 + 1.264 = -0.98; beyond 7 the term
                // adds nothing.
                if (pg.getCarboxy()[a] == 2) {
                    if (this.dist[a] == 2) {
                        sum2 = sum2 - 1.2;
                    } else if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1833 * this.dist[a] * this.dist[a] -
                                1.2988 * this.dist[a] + 1.264);
                    }
                } else if (pg.getGroupProperty()[a] == 410) {
                    if (this.dist[a] == 2) {
                        if (this.isInRing[a]) {
                            sum2 -= 2.2;
                        } else {
                            sum2 -= 1.2;
                        }
                    } else {
                        // Geometric decay by a factor of 0.4 per bond beyond distance 2: d = 3
                        // gives -0.8, d = 4 gives -0.32. There is no distance cap here, unlike the
                        // quadratic branches.
                        this.cyanoInc[ai] += -2.0 * Math.pow(0.4, (this.dist[a] - 2));
                    }
                } else if (pg.getCarboxy()[a] == 1) {
                    if (this.dist[a] == 2) {
                        sum2 = sum2 - 1.8;
                    } else {
                        this.cyanoInc[ai] += -1.8 * Math.pow(0.4, (this.dist[a] - 2));
                    }
                } else if (this.dist[a] == 1) {
                    if (pg.getCarboxy()[a] == 2100) {
                        this.cyanoInc[ai] -= 2.2;
                    } else if (pg.getCarboxy()[a] == 2000) {
                        this.cyanoInc[ai] -= 1.5;
                    }
                } else if (this.dist[a] == 2 || this.dist[a] == 3) {
                    if (pg.getCarboxy()[a] == 2000) {
                        sum2 = sum2 - 1.9;
                    } else if (pg.getCarboxy()[a] == 400) {
                        sum2 = sum2 - 1.4;
                    } else if (pg.getCarboxy()[a] == 200) {
                        sum2 = sum2 - 0.3;
                    } else if (pg.getCarboxy()[a] != -1) {
                        ufind = true;
                    }
                }
            } else {
                /* nitrogen */
                int bc = cHtab[a].length;
                if (chg == 1) {
                    if (this.dist[a] <= 7) {
                        if (bc == 3) { /*: aliphatic amines */
                            // For a charged nitrogen with exactly three neighbours, the quadratic
                            // is scaled by 0.6. For example, d = 1 gives 0.17 - 1.1 - 1.04 =
                            // -1.97, scaled to -1.18.
                            this.cyanoInc[ai] += 0.6 * ( (0.17 * this.dist[a] * this.dist[a] -
                                                          1.1 *
                                                          this.dist[a] -
                                                          1.04));
                        } else {
                            this.cyanoInc[ai] += (0.17 * this.dist[a] * this.dist[a] -
                                                  1.1 * this.dist[a] - 1.04);
                        }

                    }
                }
                else if (pg.getCarboxy()[a] == 950) { /*: Ali-NHCO  */
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1833 * this.dist[a] * this.dist[a] -
                                              1.2988 * this.dist[a] + 0.6457);
                    }
                } else if (pg.getCarboxy()[a] == 1700) { /*: Ali-N=CHAR */
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1429 * this.dist[a] * this.dist[a] -
                                              0.9929 * this.dist[a] - 0.5857);
                    }
                } else if (pg.getCarboxy()[a] == 200) {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1429 * this.dist[a] * this.dist[a] -
                                              0.9929 * this.dist[a] - 0.5857);
                    }
                } else if (pg.getCarboxy()[a] == 1600) {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += 0.4 * ( (0.1833 * this.dist[a] * this.dist[a] -
                                                      1.2988 * this.dist[a] +
                                                      0.6457));
                    }
                } else {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += 0.4 * ( (0.1833 * this.dist[a] * this.dist[a] -
                                                      1.2988 * this.dist[a] +
                                                      0.6457));
                    }
                }
            }
        }
        // The two totals are alternatives. If any group at distance 2 or 3 had an unlisted nonzero
        // carboxy code, only the charge-based sum is applied and every sum2 term is dropped.
        // Increments added straight to cyanoInc above apply in both cases.
        if (ufind) {
            this.cyanoInc[ai] += sum;
        } else {
            this.cyanoInc[ai] += sum2;
        }
    }

    private void setBetaIonCorr(int atom) {
        int alpha = this.pkaBasicType[atom][2];
        int ac = mol.getAtomCount();
        if (alpha == -1) {
            return;
        }

        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            // Neighbour indices at or above the atom count are skipped, because pkaAcidType and
            // getBondType are only used for indices below it.
            if (nb < ac) {
                if (this.getBondType(nb, alpha) == MolBond.SINGLE) {
                    if (pkaAcidType[nb][5] == 4) {
                        // One setTauInc term is added per single-bonded neighbour of type 5 == 4,
                        // so several such neighbours stack.
                        this.cyanoInc[atom] += this.setTauInc( (nb));
                    }
                }
            }
        }
    }

    private double setTauInc(int ch) {

        // Returns -3.5 only for the two listed type combinations and 0.0 for everything else, so
        // adding the result is harmless for other atoms.
        if (pkaAcidType[ch][0] == 67) {
            if (pkaAcidType[ch][1] == 50) {
                return -3.5;}
        } else if (pkaAcidType[ch][0] == 100) {
            if (pkaAcidType[ch][7] == 501) {
                return -3.5;}
        }
        return 0.0;
    }

    /**
     * set the cyanoincrement for acid amid nitrogen based on type,
     * call the appropiate functions
     */
    private void nhAcidCheck(int atom) {
        if (pkaAcidType[atom][0] == 1) {
            this.setOrthoMeta(atom, true);
        } else if (pkaAcidType[atom][0] == 2 &&
                   (pkaAcidType[atom][7] == 100 ||
                    pkaAcidType[atom][7] == 101)) {
            // This branch and the plain type 2 branch below make the same call. The extra
            // condition on type 7 only changes which branch is taken.
            this.setOrthoMeta(atom, false);
        } else if (pkaAcidType[atom][0] == 2) {
            this.setOrthoMeta(atom, false);
        } else if (pkaAcidType[atom][0] == 0) {
            // Distances must be rebuilt before the helpers that read dist and sphere. The radius
            // differs per branch (3, 4 or 10), and the branch's helpers see only that range.
            this.getAtomDistances(atom, 4);
            this.setAraNHNO2Inc(atom);
            this.setArANHInc(atom);
            this.setAraNInc(atom);
        } else if (pkaAcidType[atom][0] == 17) {
            // For the keto type the sphere is centred on the keto root rather than on the acidic
            // atom itself.
            int a = this.getKetoRoot(atom);
            this.getAtomDistances(a, 10);
            this.setCONHHaloCorrection(atom, 1);
            this.setHeteroKetoInc(atom);
        } // keto
        else if (pkaAcidType[atom][0] == 15) {
            int crossA = this.pkaAcidType[atom][3];
            this.setImidlikeEffect(crossA, atom);
        } else if (pkaAcidType[atom][0] == 13) {
            int crossA = this.pkaAcidType[atom][3];
            this.setRNH2effect(crossA, atom);
        } else if (pkaAcidType[atom][0] == 16) { //CO-NH-CO
            this.getAtomDistances(atom, 10);
            this.setCONHHaloCorrection(atom, 0);
            this.setHeteroSemiAraCorrection(atom);
        } else if (pkaAcidType[atom][0] == 29) {
            if (pg.getCarboxy()[atom] == 1600) {
                this.cyanoInc[atom] += 1.5;
            } //+OH: Ali-NH-CO-Ar+OH
            int rInd = pkaAcidType[atom][8];
            this.getAtomDistances(atom, 3);
            this.setSideChainEffect(atom, rInd, false);
        } else if (pkaAcidType[atom][0] == 28) { //Ar-NH-SH, Ar-NH-NHR
            if (pg.getCarboxy()[atom] == 1500 && pkaAcidType[atom][7] != 7) {
                this.cyanoInc[atom] += -0.50;}
            int rInd = pkaAcidType[atom][9];
            this.setHeteroEffect(atom, rInd);
        } else if (pkaAcidType[atom][0] == 26) {
            this.getAtomDistances(atom, 4);
            int rInd = pkaAcidType[atom][8];
            this.setSideChainEffect(atom, rInd, true);
        } else if (pkaAcidType[atom][0] == 3) {
            int rInd = pkaAcidType[atom][8];
            this.setHeteroEffect2(atom, rInd, 3);
        } else if (pkaAcidType[atom][0] == 4) {
            int rInd = pkaAcidType[atom][8];
            this.getAtomDistances(atom, 3);
            this.setHeteroEffect3(atom, rInd, 4);
        } else if (pkaAcidType[atom][0] == 9) {
            int rInd = pkaAcidType[atom][8];
            this.setHaloInc(rInd, atom);
        } else if (pkaAcidType[atom][0] == 11) {
            int rInd = pkaAcidType[atom][8];
            this.addHeteroRingInc(rInd, atom, false);
            this.setHeteroKetoInc(atom);
        } // Semi-Ar-NH-CO*
        else if (pkaAcidType[atom][0] == 19) {
            this.setHeteroKetoInc(atom);
        } // Ar-NH-CO-*
        else if (pkaAcidType[atom][0] == 12) {
            int rInd = pkaAcidType[atom][8];
            this.setSideChainEffect(atom, rInd, false);
            this.setHeteroSemiAraCorrection_1(atom);
        } else if (pkaAcidType[atom][0] == 27) {
            this.getAtomDistances(atom, 3);
        } else if (pkaAcidType[atom][0] == 33) {
            // Types 33 and 27 make no increment here. Type 27 still rebuilds the sphere with
            // radius 3, which later code in this method may rely on.
            ;} else if (pkaAcidType[atom][0] == 7) {
            int bAroma = pkaAcidType[atom][2];
            this.setCorrOfSO2NHCOR(bAroma, atom);
        } else if (pkaAcidType[atom][0] == 5) {
            this.setArNHArOrthoCorr(atom);
        } else if (pkaAcidType[atom][0] == 6) {
            this.setArNHRCorr(atom);
        }

        // This check runs after the type branch for every acid type. A non-aromatic atom with
        // carboxy code 500 always gets the amide H-bond correction as well.
        if (pg.getCarboxy()[atom] == 500) {
            if (!this.isArA(atom)) {
                this.setCarboAmidHBond(atom);
            }
        }
    } // carbo or sulfone amid

    private void setArNHRCorr(int atom) {
        /* Ar-NH-R */
        if (pg.getGroupProperty()[atom] == 8000) {
            this.cyanoInc[atom] -= 2.0;} //: RCS
    }

    private void setRingClosingIncrement(int beta, int oh) {
        if (beta == -1) {
            return;
        }

        int ac = mol.getAtomCount();
        double sum = 0.0;
        int c = 0;
        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < ac) {
                if (this.getBondType(nb, beta) == MolBond.SINGLE) { // only single bond
                    if (this.isArA(nb)) {
                        // An aromatic single-bonded neighbour gives -0.95 and is not counted in c.
                        sum = sum - 0.95;
                    }
                    else if (this.isDBondedExactly(nb)) {
                        // The increment depends only on actAtom's element and charge, not on nb or
                        // beta. Each double-bonded neighbour therefore adds the same amount, and c
                        // counts them.
                        sum += this.getRingFormIncrement(actAtom, nb, beta);
                        c++;
                        if (this.isAraNBexist(nb)) {
                            sum = sum - 0.30;}
                    }
                }
            }
        }
        // With more than one such neighbour the total is scaled by 1.5. For example, a neutral O
        // for actAtom with two double-bonded neighbours gives 2 * 2.0 = 4.0, which becomes 6.0.
        if (c > 1) {
            this.cyanoInc[oh] += 1.5 * sum;
        } else {
            this.cyanoInc[oh] += sum;
        }
        // The inductive strength is set after the ring-closing sum is added, so it sees the
        // updated cyanoInc.
        this.setInductiveStrength(oh);
    }

    private double getRingFormIncrement(int hetero, int root, int beta) {
        // Only a neutral atom contributes. O or S gives 2.0, N or any element heavier than S gives
        // 1.0, and anything else gives 0.0.
        int pc = atomArray[hetero].getAtno();
        if (atomArray[hetero].getCharge() == 0) {
            if (pc == 8 || pc == 16) {
                return 2.0;}
            if (pc == 7 || pc > 16) {
                return 1.0;}
        }
        return 0.0;
    }

    private void setPyridinType(int atom) {
        this.getAtomDistances(atom, 5);
        // Distances are built first with radius 5. The H-bond step runs only for basic type 500,
        // and the remaining corrections run for every pyridine-type site.
        if (pkaBasicType[atom][0] == 500) {
            this.setHBond3(atom);
        }
        this.setHaloAndPyrazineInc(atom);
        this.setCyanoCorrection(atom);
        this.setDecreasedHyperConj(atom);
    }

    private void setSideChainEffect(int a, int ri, boolean tt) {
        int ac = mol.getAtomCount();
        // When the aromatic ring can disappear, the supplied ring index is replaced by the atom's
        // largest ring. The ri argument is then ignored, and -1 can still result.
        if (this.isAraRingCanDisappear()) {
            ri = charge.getRings().getLargestRingIndex(a);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = this.pkaAcidType[a][0];
        int s = this.pkaAcidType[a][7];

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int t = pg.getCarboxy()[ra];
            if (t == 1700 && tt) {
                if ( (this.dist[ra] == 3) && (this.getAtno(ra) == 7)) {
                    // For an N=C=N nitrogen at distance 3 the correction is -1.30. The continue
                    // skips the neighbour scan, so this ring atom adds nothing more.
                    this.cyanoInc[a] = this.cyanoInc[a] - 1.30;
                    continue;
                } // N=C=N
            }
            /* ArNHSON */
            else if (s == 125 && type == 26 && t == 2) {
                this.cyanoInc[a] = this.cyanoInc[a] - 1.2;} //a szulfamido viszonylag-jo savaknal nem hat
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    // Only substituents outside the ring are scored. A neighbour that is a member
                    // of ring ri is ignored.
                    if (!this.isTheSameRing(ri, nb)) {
                        t = pg.getCarboxy()[nb];
                        // Codes 2100, 400 and 100 fall to the flat -1.35 at the end of this chain.
                        if (t != 2100 && t != 400 && t != 100) {
                            if (t == 1) {
                                // A double bond to a code-1 neighbour adds nothing. Single bonds
                                // give -0.25 when s is 116 and -1.35 otherwise.
                                if (this.getBondType(ra, nb) != MolBond.DOUBLE) { // only single bond
                                    if (s == 116) {
                                        this.cyanoInc[a] += -0.25;
                                    }
                                    else {
                                        this.cyanoInc[a] += -1.35;
                                    }
                                }
                            } else if (t != 200) {
                                if (t != 2000) {
                                    if (t == 2) {
                                        if ( (s == 19 || s == 17) && type == 29 &&
                                            !this.isArA(a)) {
                                            if (this.dd[ra] == a) {
                                                this.cyanoInc[a] = this.cyanoInc[a] + 2.3;
                                            }
                                            else {
                                                this.cyanoInc[a] = this.cyanoInc[a] + 0.5;
                                            }
                                        }
                                        else {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                                        }
                                    } // cc
                                    else if (t != 800 && t != 1200) {
                                        if (t == 1400) { /* Halo-C-(C,N)  */
                                            if ( (s == 19 || s == 17) && type == 29 &&
                                                !this.isArA(a)) {
                                                if (this.dd[ra] == a) {
                                                    this.cyanoInc[a] = this.cyanoInc[a] - 0.1;
                                                }
                                                else {
                                                    this.cyanoInc[a] = this.cyanoInc[a] - 0.3;
                                                }
                                            }
                                            else {
                                                this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                                            }
                                        }
                                        else if (t == 1100) {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                                        } // C-SR
                                        else if (t == 950) {
                                            if (this.dist[nb] == 3) if (type == 29) {
                                                this.cyanoInc[a] += 0.75;}
                                        } // C-NHCO
                                        else if (t == 1500) {
                                            if (pg.getGroupProperty()[nb] == 9800) {
                                                if (this.dist[nb] == 4) if (type == 26) {
                                                    this.cyanoInc[a] += 2.3;}
                                            }
                                        }
                                    } else {
                                        this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                                    }
                                } // cc
                                else {
                                    this.cyanoInc[a] = this.cyanoInc[a] - 1.5;
                                }
                            } else {
                                // Code 200 substituents count -0.4 only when the ring atom is not
                                // directly bonded to the site.
                                if (!isNb(ra, a)) {
                                    if (a != ra) {
                                        if (atomArray[nb].getAtno() == 6) {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.4;
                                        }
                                        else {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.4;
                                    } /* other hetero than Car close to the ring */
                                }
                                }
                            }
                        } else {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan of ai's neighbour list. It returns false when the list is empty.
     */
    private boolean isNb(int ai, int f) {
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb == f) {
                return true;}
        }
        return false;
    }

    private void setHeteroEffect(int a, int ri) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null || nonAring == null) {
            return;
        }
        int L = nonAring.length;
        // ri must be a valid index into nonAring
        if (L <= ri) {
            return;
        }
        int c = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                // Each substituent is scored once for every ring atom it is bonded to, so one
                // shared by two ring atoms counts twice.
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == 2000 || t == 2100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                        else if (t == 400 || t == 100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                        else if (t == 1) {
                            if (this.getBondType(ra, nb) != MolBond.DOUBLE) {
                                this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                            }
                        }
                        else if (t == 800 || t == 2 || t == 1200) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                        }
                        else if (t == 1400) { /* Halo-C-(C,N)  */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                        }
                        else if (t == 1000) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                        }
                        else if (t == 880) {
                            this.cyanoInc[a] += 0.5;
                        }
                    }
                }
            }
            // Ring heteroatoms other than the site itself are scored from their own carboxy code,
            // after their substituents.
            int pc = atomArray[ra].getAtno();
            if (pc != 6) {
                if (ra != a) {
                    if (pc == 7) { /* Nitrogen */
                        if (pg.getCarboxy()[ra] == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;
                        } // NS*
                        else if (pg.getCarboxy()[ra] == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;
                        } // NX*
                    }
                    else if (pc == 8 || pc == 16) { /* ON or OS */
                        if (pg.getCarboxy()[ra] == 1100) { /* C-S-R */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                    }
                }
            }
        }
    }

    private void setHeteroEffect2(int a, int ri, int type) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null) {
            return;
        }
        int c = 0;
        int v = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;
                        }
                        else if (t == 1100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;}
                        else if (t == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 200) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 500) { /* Ring: C=N */
                            // v counts C=N groups from both ring substituents and ring carbons.
                            v++;
                        }
                    }
                }
            }
            int pc = atomArray[ra].getAtno();
            int t = pg.getCarboxy()[ra];
            if (ra != a) {
                if (pc != 6) {
                    if (pc == 7) { /* Nitrogen  */
                        if (t == 2150) { /* NS* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;}
                        else if (t == 1500) { /* NX* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;}
                        else if (t == 200) { /* Ar-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;}
                        else if (t == 500) {
                            // A ring nitrogen with code 500 costs a fixed 0.45 and does not add to
                            // v.
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.45;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;
                        }
                    }
                    else if (pc == 8 || pc == 16) { /* ON or OS */
                        if (t == 1100) { /* C-S-R */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                        else if (t == 2) { /* C=C */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                    }
                } else {
                    if ( (pc == 6) && (t == 1)) {
                        this.cyanoInc[a] = this.cyanoInc[a] - 1.2;
                    } else if ( (pc == 6) && (t == 500)) { /* Ali-C=N */
                        v++;
                    }
                }
            }
        }
        // Each C=N costs 1.2, but type 3 sites get one free. For example, v = 3 with type 3 gives
        // -2.4, and v = 1 with type 3 gives nothing.
        if (v != 0) {
            if (type == 3) {
                v--;
            }

            this.cyanoInc[a] = this.cyanoInc[a] - 1.2 * v;
        }
    }

    private void setHeteroEffect2_1(int a, int ri, int alpha) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null) {
            return;
        }
        int c = 0;
        int halo = 0;
        boolean onlyC = true;
        int s = pkaAcidType[a][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == -1) {
                            ; /* u.f. */}
                        else if (t == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;} /* NS* */
                        else if (t == 1100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 200) { /* Ali-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                            if (s == 7) {
                                this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        }
                        else if (t == 1400) { /* Aliph-X */
                            // Halogen substituents are only counted when s is 7, so halo stays 0
                            // for any other s.
                            if (s == 7) {
                                halo++;}
                        }
                        else if (t == 1000 &&
                                 (s == 7)) { /* C-O-CH2-NH2 fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] + 1.0;
                            // A further +0.60 is added when the oxygen-bearing ring atom's dd
                            // entry equals alpha.
                            if (this.dd[ra] == alpha) {
                                this.cyanoInc[a] = this.cyanoInc[a] + 0.60;
                            }
                        }
                        else if (t == 950 &&
                                 (s == 7)) { /* C-NH-CH2-NH2 fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] + 0.50;}
                        else if (t == 1700 && s == 7) {
                            if (pg.
                                    getGroupProperty()[nb] == 8000) { /* Ali-C=NRR
                                                               fuzetmigr*/
                                if (pg.getGroupProperty()[nb] == 8000) {
                                    this.cyanoInc[a] = this.cyanoInc[a] - 1.5;
                                }
                            }
                        }
                    }
                }
            }
            int pc = atomArray[ra].getAtno();
            int t = pg.getCarboxy()[ra];
            if (ra != a) {
                if (pc != 6) {
                    // onlyC is cleared by any ring heteroatom other than the site itself.
                    onlyC = false;
                    if (pc == 7) { /* Nitrogen  */
                        if (t == 2150) { /* NS*  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 1500) { /* NX* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 200) { /* Ali-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] + 0.7;
                        }
                    }
                    else if (pc == 8 || pc == 16) { /* O or S */
                        if (t == 1100) { /* C-S-R  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 2) { /* =C  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 1000) {
                            // A ring O or S with code 1000 raises the increment by 1.7, unlike the
                            // other ring heteroatom cases, which lower it.
                            this.cyanoInc[a] = this.cyanoInc[a] + 1.7;
                        }
                    }
                }
            }
        }
        // One halogen gives -0.95. Several give +0.10, plus 0.60 for exactly two or 1.1 for three
        // or more. For example, two halogens give +0.70 in total. Since halo only grows when s is
        // 7, the s checks here always hold.
        if (halo == 1) {
            this.cyanoInc[a] = this.cyanoInc[a] - 0.95;}
        else if (halo > 1) {
            this.cyanoInc[a] = this.cyanoInc[a] + 0.10;
            if (halo == 2 && (s == 7)) { /* Cl-ACH2-NH2 */
                this.cyanoInc[a] = this.cyanoInc[a] + 0.60;}
            else if (halo > 2 && (s == 7)) { /* Cl3-C-CH2-NH2 */
                this.cyanoInc[a] = this.cyanoInc[a] + 1.1;
            }
        }
    }

    
  /**
   * Adds hetero-atom ring corrections to cyanoInc[a] for acidic atom a in ring ri. Only type 4
   * reaches the main block, and only when alpha lies in ring ri and has an aromatic ring. For all
   * other input nothing is added, since y and v change only inside that block.
   */
  private void setHeteroEffect3(int a, int ri, int type) {
      
        
        int ac, ra, i, t, c, y, v;
        
        ac = mol.getAtomCount();
        
        
        
        if (ri == -1 || nonAring == null) {
            return;
        }
        
        c=0;
        v=0;
        int ri_ara =-1;
        y = 0;
        boolean condensed = false;
        int alpha = pkaAcidType[a][1];
        
        if (type == 4) {
            ri_ara = charge.getRings().findSmallestAraRing(alpha);
            if (isTheSameRing(ri, alpha)) {
                condensed = true;
            }
        }
        
        
     

        if (condensed && ri_ara != -1) {

            for (i = 0; i < aAtoms[ri_ara].length; i++) {
                ra = aAtoms[ri_ara][i];

                t = pg.getCarboxy()[ra];

                if (t == 2150) {

                    if (pg.getGroupType()[ra] == 2152) {
                        cyanoInc[a] += -0.4;
                    } else {
                        cyanoInc[a] += -1.4;
                    }

                    y++;

                } else if (t == 1100) {
                    cyanoInc[a] += -0.5;
                } else if (t == 1500) {
                    cyanoInc[a] += -1.0;
                    y++;
                } else if (t == 200) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1) {
                    cyanoInc[a] += -1.0;
                } else if (t == 500) {
                    if (pg.getGroupType()[ra] == 10) {
                        cyanoInc[a] += 0.2;
                    } else {
                        cyanoInc[a] += -1.0;
                    }
                }

            }
            
            
            // With ara true this call also overwrites actRi_refAtom with the first atom of the
            // aromatic ring.
            cyanoInc[a] += getHeteroSideEffect(a,ri_ara,true);
            
            
            for (i = 0; i < nonAring[ri].length; i++) {

                ra = nonAring[ri][i];

                t = pg.getCarboxy()[ra];

                // This is tested before the general 1700 branch, so such a nitrogen gets -1.7 and
                // -0.35 (-2.05 in all) instead of +0.2.
                if (getAtno(ra) == 7 && type==4 && t == 1700 && dist[ra] == 3) {
                    cyanoInc[a] += -1.7;
                    if (condensed) {
                        cyanoInc[a] += -0.35;
                    }
                    y++;

                } else if (t == 2150) {
                    cyanoInc[a] += -0.5;
                    y++;
                } else if (t == 1100) {
                    cyanoInc[a] += -0.5;
                } else if (t == 1500) {
                    cyanoInc[a] += -1.0;
                    y++;
                } else if (t == 200 && getAtno(ra) != 7) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1) {
                    cyanoInc[a] += -1.0;
                } else if (t == 1700) {
                    cyanoInc[a] += 0.2;
                } else if (t == 500) {

                    if (pg.getGroupType()[ra] == 10) {
                        cyanoInc[a] += 0.2;
                    } else {
                        v++;
                    }
                }
            }

            cyanoInc[a] += getHeteroSideEffect(a,ri,false);

        }
        
        // v is nonzero only inside the condensed block, which needs type 4, so the subtraction of
        // 2 always applies. v = 3 gives 1 and -1.2, and v = 1 gives -1 and +1.2.
        if (v != 0) {
            if (type == 4) {
                v -= 2;
            }
            cyanoInc[a] += -1.2 * v;
        }
        
        
        // y counts hits on codes 2150 and 1500 and on the nitrogen 1700 case. Three or more add
        // back 2.0, and exactly two subtract 0.75 only when a itself has group type 10.
        if (y > 2 && type == 4 && condensed) {
            cyanoInc[a] += 2.0;
        } else if (y == 2 && type == 4 && condensed) {
            if (pg.getGroupType()[a] == 10) {
                cyanoInc[a] += -0.75;
            }
        }
        
    }
    
    /**
     * Sums the effects of substituents hanging off ring ri, taken from aAtoms when ara is true and
     * from nonAring otherwise. It skips atom ai, indices at or past the atom count and atoms of
     * the same ring, and returns 0.0 when ri is -1. With ara true the ring must be non-empty,
     * because r[0] is read.
     */
    private double getHeteroSideEffect(int ai, int ri, boolean ara) {
    
    int[] r;
    int ra, i, nb, t, j, ac;
    double sum;

    if (ri == -1) {
        return 0.0;
    }
    ac = mol.getAtomCount();
        
        
        if (!ara) {
            r = nonAring[ri];
        } else {
            r = aAtoms[ri];
            actRi_refAtom = r[0];
            
        }
        
        sum=0.0;
        for (i = 0; i < r.length; i++) {
            ra = r[i];
            for (j = 0; j < cHtab[ra].length; j++) {
                nb = cHtab[ra][j];
                if (nb < ac && nb != ai  && !isTheSameAliOrAraRing(ri, nb, ara)) {
                    t = pg.getCarboxy()[nb];
                    if (t != -1) {
                        
                        if (t == 2150) {
                            sum += -0.5;
                        } else if (t == 1100) {
                            sum += -0.5;
                        } else if (t == 1500) {
                            sum += -0.5;
                        } else if (t == 200) {
                            sum += -0.5;
                        } else if (t == 1) {
                            sum += -0.5;
                        } else if (t == 2) {
                            sum += -1.0;
                        } else if (t == 880) {
                            sum += 0.3;
                        } else if (t == 1000) {
                            sum += 0.2;
                        } else if (t == 400) {
                            sum += 0.3;
                        } else if (t == 500) {
                            if (atomArray[nb].getAtno() == 6) {
                                sum += -0.8;

                            } else {
                                sum += -0.2;
                            }
                        }

                    }
                }
            }
        }
        return sum;
    }
    
    
    
     /**
      * For each aromatic neighbour of a, looks at the neighbours of its aromatic neighbours and
      * adds 0.5 per atom coded 1400, 2000 or 2100. An atom reached through several paths counts
      * each time.
      */
     private void setArNHArOrthoCorr(int a) {

        int ac,nb, i, j, x, k, nnb;

        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[a].length; i++) {

            nb = cHtab[a][i];
            if (nb < ac && isArA(nb)) {

                for (j = 0; j < cHtab[nb].length; j++) {
                    nnb = cHtab[nb][j];

                    if (isArA(nnb)) {
                        for (k = 0; k < cHtab[nnb].length; k++) {

                            x = cHtab[nnb][k];

                            if (x < ac) {
                                if (pg.getCarboxy()[x] == 1400) {
                                    cyanoInc[a] += 0.5;
                                } else if (pg.getCarboxy()[x] == 2000 || pg.getCarboxy()[x] == 2100) {
                                    cyanoInc[a] += 0.5;
                                }
                            }

                        }
                    }
                }
            }

        }

    }
    
     /**
      * Scans atoms up to 5 bonds from ai. A group whose first neighbour is an aromatic atom of
      * ai's largest aromatic ring lowers cyanoInc[nh]. Codes 2000 and 2100 at distance 2 or 4
      * weigh more (-1.5 and -1.0 instead of -0.5). cHtab[a] must be non-empty for these codes.
      */
     private void setCorrOfSO2NHCOR(int ai, int nh) {
        
        int i,a,d,rindx,nb0;
        
        rindx = charge.getRings().getLargestAraRingIndex(ai); 
        // Later helpers read actRi_refAtom, so it is pointed at ai here.
        actRi_refAtom = ai;
        
        getAtomDistances(ai, 5);
        for (i = 0; i <  sphereSize; i++) {
            a = sphere[i];
            d= dist[a]; 
        
            if (pg.getCarboxy()[a] == 1400) {
                
                nb0=cHtab[a][0];
                if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                    cyanoInc[nh] += -0.5;
                }
                
            } else if (pg.getCarboxy()[a] == 2000) {
                    nb0=cHtab[a][0];
                    if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                        if(d!=2 && d!=4)
                            cyanoInc[nh] += -0.5;
                        else
                            cyanoInc[nh] += -1.5;
                    }
                    
                }else if (pg.getCarboxy()[a] == 2100) {
                    nb0=cHtab[a][0];
                    if (isArA(nb0) && isTheSameAraRing2(rindx,nb0)){
                        if(d!=2 && d!=4)
                            cyanoInc[nh] += -0.5;
                        else
                            cyanoInc[nh] += -1.0;
                    }
                } 
        }
    }


    /**
     * The branches are exclusive, and the sAra test comes before codes 55, 130, 72 and 12, so an
     * sAra atom never gets those corrections. Each branch centres dist with getAtomDistances
     * before calling the helper that reads it.
     */
    private void setGuaAmidine(int atom) {

        int y, t, common;

        y = pkaBasicType[atom][1];

        if (y == 1 || y == 2) {
            setCHAcidCorrection(atom);
            if (y == 1) {
                getAtomDistances(atom, 5);
                setAminCN(atom);
            } else {
                common = pkaBasicType[atom][2];
                getAtomDistances(common, 3);
                setOREffect(atom, common);
            }
        } else if (y == 120 || y == 121 || y == 122) {
            setOrthoAmidinInc(atom, y);
            if (sAra[atom] == 1) {
                getAtomDistances(atom, 4);
                setCyanoCorrection(atom);
            }
        } else if (sAra[atom] == 1) {
            getAtomDistances(atom, 4);
            setCyanoCorrection(atom);
        } else if (y == 55) {
            setGuaBaseSupport(atom);
        } else if (y == 130) {
            setFusedAmidinRings(atom);
        } else if (y == 72) {
            t = pkaBasicType[atom][11];
            if (t != -1 && (pg.getGroupType()[t] == 10 || pg.getGroupProperty()[t] == 420)) {
                cyanoInc[atom] += 1.0;
            }
        } else if (y == 12) {
            common = pkaBasicType[atom][2];
            setAraRLoad(atom, common);
        }

        // count the remaining strongly basic atoms that are not part of an alpha amino acid
        if (mpk0[atom] > 4.0) {
            // dist is rebuilt around atom with radius 2, because the branches above may have
            // centred it on common or used a larger radius.
            getAtomDistances(atom, 2);
            if (!isAlphaAmineAcid()) {
                aliAminCount++;
            }
        }
    }


    /**
     * Column 11 is used as an atom index and column 8 of both rows as ring indices with no -1
     * check, so all of them must be valid for code 130 atoms.
     */
    private void setFusedAmidinRings(int ai) {

        int amin, common, ri_amin, ri_ai;

        amin = pkaBasicType[ai][11];
        common = pkaBasicType[ai][2];
        ri_amin = pkaBasicType[amin][8];
        ri_ai = pkaBasicType[ai][8];

        // both rings contain the common atom
        if (isTheSameRing(ri_amin, common) && isTheSameRing(ri_ai, common)) {
            cyanoInc[ai] += 2.1;
        }
    }
     
     
     /**
     * Increases the pKa increment of the given basic atom by 2.1 for each neighbour of its
     * common atom (other than the atom itself) whose polar group contains a strongly acidic atom.
     */
    private void setGuaBaseSupport(int ai) {
        
        int i, nb, common,ac;
        
        
        common = pkaBasicType[ai][2];
        
       
        ac = mol.getAtomCount();
        
        for (i=0; i < cHtab[common].length; i++) {
            
            nb = cHtab[common][i];
            if (nb == ai || nb >= ac) continue;
            
            // Each matching neighbour adds 2.1, so two such neighbours add 4.2.
            if (isStrongAcidicNbExist(nb)) {
               cyanoInc[ai] += 2.1;
               

            }
            
        }
        
    }
    
      /**
     * Checks if the polar group of the given atom contains a strongly acidic atom.
     * @param atom atom whose polar group should be checked
     * @return true if a strongly acidic atom has been found
     */
    private boolean isStrongAcidicNbExist(int atom) {
    
        int gInd,a,x,w;
        
        gInd=pg.getGroupIndex()[atom];
        
            if (gInd == -1) {
                return false;
            }
            
            
        // Column 5 of pkaAcidType decides which type codes count. The charge-state test is reached
        // only when column 5 is none of 1, 2 or 3.
        for (w=0; w < pg.getGroups()[gInd].length; w++) {
            
            a = pg.getGroups()[gInd][w];
            
            if (pkaAcidType[a][5] == 2) {
                   
                x=pkaAcidType[a][0];

                switch (x){
                    case 7:case 8: case 13:case 14:
                        return true;
                    default:
                }
            
            }else
            if (pkaAcidType[a][5] == 1 || pkaAcidType[a][5] == 3) {
                
                x=pkaAcidType[a][0];

                switch (x){
                    case 8:case 9:case 10: case 11:
                    case 12: case 15:
                        return true;
                    default:
                }
            }else
            if (pg.getChargeState()[a] == 1000){
                if (pg.getCarboxy()[a] == 200){
                    if (pg.getGroupProperty()[a] == 410 && (pg.getGroupType()[a] == 850 || pg.getGroupType()[a] == 9740))
                        return true;
                }else if (pg.getCarboxy()[a] == 300 && pg.getGroupType()[a] == 17) {
                    return true;
                }
            }
            }
            
            

        return false;
    }
    
    
     
    
    
      /**
       * y is an aromatic neighbour of ai other than common. dist is centred on y with radius 4
       * before getNbLoad runs over y's smallest aromatic ring. sum stays 0.0 when no such ring
       * exists.
       */
      private void setAraRLoad(int ai, int common) {

        int y, ri;
        int[] ra;
        double sum;
        
        y = getAraNb(ai, common, false);
        if (y != -1){
    
            ri = charge.getRings().findSmallestAraRing(y);
            sum = 0.0;
            
            if (ri != -1) {
                ra = charge.getRings().getAraRing(ri);
                getAtomDistances(y, 4);  
                for (int i = 0; i < ra.length; i++) {
                    int rax = ra[i];

                    sum += getNbLoad(rax);
                    
                }
            }
        
            cyanoInc[ai] += sum;
            
        }
        
    }
    
    
    /**
     * Column 8 is used as a ring index without a -1 check. c counts ring atoms that are aromatic,
     * heteroatoms, carbons with no polar code, or double-bonded while ring ri holds actAtom. When
     * every atom counts, which includes an empty ring, 3.5 is added. Otherwise any other
     * double-bonded heteroatom adds 1.5.
     */
    private void setRingInc(int atom) {

        int i,c,b,ra, ri;

        ri = pkaBasicType[atom][8];


        c = 0;
        b = 0;
        int L = nonAring[ri].length;
        for (i = 0; i < L; i++) {
            ra = nonAring[ri][i];
            if (isArA(ra)) {
                c++;
            } else if (isDBonded(ra)) {

                if (isTheSameRing(ri, actAtom)) {
                    c++;
                } else {
                    if (atomArray[ra].getAtno() != 6) {
                        b++;
                    }
                }
            } else {
                if (atomArray[ra].getAtno() != 6) {
                    c++;
                } else
                if (pg.getCarboxy()[ra] == -1) {
                    c++;
                }
            }
        }

        if (c == L) {
            cyanoInc[atom] += 3.5;
        } else if (b != 0) {
            cyanoInc[atom] += 1.5;
        }


        
    }
    
    
    /**
     * For each atom of ring ri that has an aliphatic neighbour outside the ring, adjusts cyanoInc
     * by that neighbour's code. The result depends on the current actAtom.
     */
    private void setRingInc2(int atom) {

        int i,c,b,ra,t, ri,z,ria;

        ri = pkaAcidType[atom][8];
        ria = pkaAcidType[atom][10];


        c = 0;
        b = 0;
        int L = nonAring[ri].length;
        for (i = 0; i < L; i++) {
            ra = nonAring[ri][i];
            z = getAliNbOutOfRing(ra, ri);
            if (z != -1) {
                t = pg.getCarboxy()[z];
                if (t == 2) {
                    cyanoInc[atom] += -0.8;
                } else if (t == -1) {
                    if (isArA(actAtom)) {
                        
                        
                        if (ra == atom && ria != -1) {
                            
                            // actEwdValue is read right after this call. Values of -1 and 0 add
                            // nothing.
                            calcAraRingEWDStrength(ria, true);
                            if (actEwdValue <= -2) {
                                cyanoInc[atom] += -0.5;
                            } else if (actEwdValue >= 1) {
                                cyanoInc[atom] += 0.3;
                            }

                        
                            

                        }else{
                    
                            cyanoInc[atom] += -0.2;
                        }
                        
                        
                        
                    } else if (isInRing[actAtom]) {
                            
                        if (!isSpiroLike(ra)){
                            cyanoInc[atom] += 0.8;
                        
                        }else{
                            cyanoInc[atom] += -0.5;
                            
                        }
                    }
                    
                }
            }
        }

        
    }
    
    
    
    
    /**
     * Returns true only when every listed neighbour is a real atom in a ring. An atom with no
     * neighbours also gives true.
     */
    private boolean isSpiroLike(int ai) {
        int i, c, a, L ;


        L = cHtab[ai].length;
        c = 0;
        for (i = 0; i < L; i++) {
            a = cHtab[ai][i];
            if (a >= mol.getAtomCount()) return false;
            if (!isInRing[a]) return false;
            
        }
        
        return true;
        

    }
    
    
    
    

    private void setSemiAraInc(int atom) {

        double sum;

        sum = 0.0;

        if (sAra[atom] == 1) {
            sum = getSemiAraInc(atom);
        } else if (isAraIminBranch(atom)) {
            // An imine branching off an sAra atom takes the increment computed for that common
            // atom.
            sum = getSemiAraInc(pkaBasicType[atom][2]);
        }
        
        
        cyanoInc[atom] += sum;
        
        
    }
    
    private void setAraEffect(int common, int atom) {

        double sum;
        int a, k, x, ri, z;


        // Applies only to basic code 2 with a known common atom.
        if (pkaBasicType[atom][1] != 2) {
            return;
        }

        if (common == -1) {
            return;
        }

        z = getAraNb(common, -1, false);
        k = 0;
        sum = 0.0;
        if (z != -1) {
            ri = charge.getRings().findSmallestAraRing(z);
        
            if(ri==-1) return;

            getAtomDistances(z, 3);
            for (int i = 0; i <  aAtoms[ri].length; i++) {
                a = aAtoms[ri][i];
                x = getAliNb(a, -1);
                if (x != -1) {
                    if (pg.getCarboxy()[x] == 1400) {
                        // dist is measured from z, so 2 here means ortho to the attachment.
                        if (dist[x] == 2) {  // ortho
                            sum += 0.9;
                        }
                        k++;
                    }
                }


            }
        }
            // Two 1400 groups, one of them ortho, give 0.9 + 0.45 = 1.35.
            if (k >= 2) {
                sum += 0.45;
            }
        

        cyanoInc[atom] += sum;
        
    
}
    
    
    
    private double getSemiAraInc(int atom) {

        double inc, w;
        int i, j, ra, nb, pc, y, type, rind, st;
        boolean t;

        inc = 0.0;

        rind = charge.getRings().getSmallestRingIndex(atom);
        // actRind is stored before the early return, so on -1 it stays -1. The keto checks reached
        // through getDistasnceInc read it as the ring of this atom.
        actRind = rind;
        if (rind == -1) {
            return 0.0;
        }

        // dist must be measured from atom, because isResonanceDir and getDistasnceInc both read it
        // during the loop below.
        getAtomDistances(atom, 5);
        st = pkaBasicType[atom][1];
        type = pkaBasicType[atom][0];

        for (i = 0; i < nonAring[rind].length; i++) {
            ra = nonAring[rind][i];

            for (j = 0; j < cHtab[ra].length; j++) {
                nb = cHtab[ra][j];
                if (nb < mol.getAtomCount()) {
                    if (!isInThisRing(rind, nb)) {
                        pc = atomArray[nb].getAtno();
                        if (pc == 6) {
                            if (cHtab[nb].length == 4) {
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            } else if (isArA(nb)) {
                                if (getBondType(ra, nb) == MolBond.AROMATIC) {
                                    inc += 0.8;
                                } else if (type == 3 && st == 11) {
                                    inc += +1.1;
                                } else if (type == 3 && st == 75) {
                                    inc += +1.1;
                                }
                            } else if (sAra[nb] == 1) {
                                inc += 0.8;
                            }
                        } else if (pc == 8) {
                            y = pg.getCarboxy()[nb];
                            if (y == 1000 || y == 1100) {  
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            }
                        } else if (pc == 16) {
                            y = pg.getCarboxy()[nb];
                            if (y == 1000 || y == 1100 || y == 2) {
                                t = isResonanceDir(atom, ra);
                                inc += getDistasnceInc(nb, pc, t);
                            }
                        } else if (pc == 7) {
                            y = pg.getCarboxy()[nb];
                            if (cHtab[nb].length == 3) {
                                if (y == 950 || y == 1600) {
                                    t = isResonanceDir(atom, ra);
                                    w = getDistasnceInc(nb, pc, t);


                                    // amineketores here is the flag left by the getDistasnceInc
                                    // call just above for this same nb.
                                    if (amineketores) {
                                        if (st == 11 && type == 3) {
                                            inc += 0.25;
                                        } else {
                                            inc += w;
                                        }
                                    } else {
                                        if (t) {
                                            inc += w;
                                            if (sAra[atom] == 1) {
                                                inc += 0.75;
                                            }
                                        } else {
                                            inc += w;
                                        }
                                    }
                                } else if (y == -1) {
                                    if (isArA(nb) && pkaBasicType[nb][0] == 250) {
                                        if (isImidazoleRing(nb)) {
                                            inc += 3.2;
                                        }
                                    }
                                } 
                                
                            }

                        }
                    }
                }
            }
        }


        return inc;

    }
    
    
    
    
    /**
     * True only for basic type 3, subtype 2, whose common atom has sAra 1.
     */
    private boolean isAraIminBranch(int ai) {

        int c;
        boolean t;
        t = false;
        if (pkaBasicType[ai][0] == 3 && pkaBasicType[ai][1] == 2) {
            c = pkaBasicType[ai][2];
            if (sAra[c] == 1) {
                t = true;
            }
        }

        return t;

    }
    
    private boolean isInThisRing(int rind, int nb) {
        
        int i,ra;
        for (i = 0; i < nonAring[rind].length; i++) {
            ra = nonAring[rind][i];
            if (nb == ra){
                return true;
            }
        }

        return false;
    }

    
    /**
     * True only when ra is one bond from the reference atom of dist and bonded to natom with bond
     * type 2.
     */
    private boolean isResonanceDir(int natom, int ra) {

        boolean t;
        int d;
        t = false;

        d = dist[ra];
        if (d == 1 && getBondType(ra, natom) == MolBond.DOUBLE) {
            t = true;
        }

        return t;

    }
    
    
     /**
      * Clears amineketores on every call, so a caller must read it right after the call that could
      * set it, as getSemiAraInc does. It reads sphere, sphereSize and dist, so getAtomDistances
      * must already have filled them around the reference atom.
      */
     private double getDistasnceInc(int ai, int pc, boolean res) {

        int a, i, d;

        amineketores = false;

        for (i = 0; i <  sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (a == ai) {
                if (pc == 6) {
                    if (d == 2 && res) {
                        return 0.80;
                    } else {
                        return 0.2;
                    }

                } else if (pc == 8) {
                    // An oxygen at distance 2 with res false, or at distance 1 or past 5, returns
                    // nothing here. The scan goes on and normally ends at 0.0.
                    if (d == 3 || d == 5) {
                        return 0.3;
                    } else if (d == 2) {
                        if (res) {
                            return 1.0;
                        }
                    } else if (d == 4) {
                        return 0.5;
                    }
                } else if (pc == 16) {
                    if (res) {
                        return -1.1;
                    } else {
                        return -2.2;
                    }
                    
                } else if (pc == 7) {
                    if (d == 2) {
                        if (res) {
                            return 1.5;
                        } else {
                            // This is the only path that sets amineketores, and only for a
                            // nitrogen two bonds away that is off the resonance direction.
                            if (isAmineKetoResonance(ai)) {
                                amineketores = true;
                                return -3.0;
                            } else {
                                return -1.0;
                            }

                        }
                    } else if (d == 3 || d == 5) {
                        return 0.5;
                    }
                }
            }
        }
        return 0.0;

    }
    
    
    private boolean isAmineKetoResonance(int ai) {

        boolean find = false;
        int alpha;
        int i, ac;

        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            alpha = cHtab[ai][i];
            if (alpha < ac) {
                if (isInThisRing(actRind, alpha) && isDBondedExactly(alpha)) {
                    if (isRingKetoNbExist(actAtom)) {
                        find = true;
                    }
                }

            }

        }
        return find;
    }
    
    
    
     /**
      * Saves actAtom on entry and restores it before returning, because the loop reads actAtom
      * after each isDBondedExactly call. Callers therefore see actAtom unchanged, and the result
      * depends on actRind, which getSemiAraInc must set first.
      */
     private boolean isRingKetoNbExist(int ai) {
        int i, a, interAct, ac;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai  && isInThisRing(actRind, a)) {
                find = true;
            }

        }
        actAtom = interAct;
        return find;
    }
     
     
     /**
      * Same save-and-restore of actAtom as isRingKetoNbExist. Only actHBatom outlives the call,
      * and it is written only when the matched atom is a terminal O, S or N.
      */
     private boolean isRingKetoNbExist2(int ai) {
        int i, a, interAct, ac, pc;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai && isInThisRing(actRind, a)) {
                pc = atomArray[actAtom].getAtno();  
                if (pc != 6 && isTerminal(actAtom)) {
                    if (pc == 8 || pc == 16 || pc == 7) {
                        actHBatom = actAtom;
                        find = true;
                    }
                }

            }

        }
        actAtom = interAct;
        return find;
    }
     
     
     /**
      * Like isRingKetoNbExist2, but it tests the ring passed as rind instead of actRind, accepts
      * any terminal non-carbon atom and never writes actHBatom.
      */
     private boolean isExoAlphaKetoExist(int ai, int rind) {
        int i, a, interAct, ac, pc;
        interAct = actAtom;
        boolean find;
        find = false;
        ac = mol.getAtomCount();
        for (i = 0; i < cHtab[ai].length && !find; i++) {
            a = cHtab[ai][i];

            if (a < ac && isDBondedExactly(a) && actAtom != ai && isInThisRing(rind, a)) {
                pc = atomArray[actAtom].getAtno();
                if (pc != 6 && isTerminal(actAtom)) {
                    find = true;
                }
            }

        }
        actAtom = interAct;
        return find;
    }
     
     /**
      * Exactly one bond. An atom with no bonds is not terminal.
      */
     private boolean isTerminal(int ai) {
        int bc;
        bc = atomArray[ai].getBondCount();
        if (bc == 1) {
            return true;
        } else {
            return false;
        }


    }

    // Sums the increments of polar groups single-bonded to the given atom, depending on its distance.
    private double getNbLoad(int ai) {
        int ac = mol.getAtomCount();
        int d = dist[ai];
        double sum = 0;
        // Only single-bonded neighbours count. Distances other than 1, 2 or 3 add nothing, and
        // with no match the result is 0.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac && getBondType(ai, nb) == MolBond.SINGLE) {
                int w = pg.getCarboxy()[nb];
                if (d == 3) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.4;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.8;
                    } else if (w == 500) {
                        int tw = pg.getGroupType()[nb];
                        if (tw == 12) {
                            sum += -0.95;
                        } else if (tw == 10) {
                            sum += -0.5;
                        }
                    }
                } else if (d == 1) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.4;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.6;
                    }
                } else if (d == 2) {
                    if (w == 2) {
                        if (getAtno(nb) == 8) {
                            sum += 0.2;
                        } else {
                            sum += -0.6;
                        }
                    } else if (w == 1000 || w == 900) {
                        if (getAtno(nb) == 8) {
                            sum += 0.3;
                        }
                    } else if (w == 1) {
                        sum += -0.8;
                    }
                }
            }
        }
        return sum;
    }

    private void setOREffect(int atom, int common) {
        double sum = 0;
        boolean rf = false;
        int ri_L = charge.getLargestRingIndex(atom);
        int z = pkaBasicType[atom][11];
        int y = getAraNb(z, -1, false);
        int zz = getAliNb(z, common);
        boolean semiAra = false;
        if (sAra[common] == 1) {
            semiAra = true;
        }
        // getAraNb returns -1 when there is no aromatic neighbour; then the 1.9 is skipped.
        if (getAtno(zz) > 1 && y != -1) {
            sum += 1.9;
        }
        if (isInRing[atom]) {
            rf = true;
            if (isInRing[z] && isInRing[common]) {
                if (isCrossedRingAtom(z, ri_L)) {
                    sum += 2.0;
                }
            }
        }
        int urea = -1;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int w = pg.getCarboxy()[a];
            if (dist[a] == 2 && w != -1) {
                if (w == 2) {
                    if (getAtno(a) == 8) {
                        sum += 0.9;
                    } else {
                        sum += 0;
                    }
                } else if (w == 1000 || w == 900) {
                    if (getAtno(a) == 8) {
                        sum += 1.6;
                    }
                }
            } else if (dist[a] == 1 && w != -1) {
                if (w == 1000) {
                    if (getAtno(a) == 8) {
                        if (rf) {
                            sum += 3.4;
                        } else {
                            sum += 0.7;
                        }
                        // If several atoms qualify, urea keeps the last one in sphere order.
                        urea = a;
                    } else if (getAtno(a) == 16) {
                        if (rf) {
                            sum += 2.6;
                        } else {
                            sum += 0.4;
                        }
                        urea = a;
                    }
                }
            } else if (dist[a] == 1 && w == -1) {
                if (isArA(a) && getAtno(a) == 6 && getBondType(a, common) == MolBond.SINGLE && isBasicNbExist(a, common)) {
                    sum += 2.2;
                }
            }


        }


        // sum only grows here: every term above is zero or positive, and any match that sets urea
        // adds at least 0.4. So whenever urea was found, sum is non-zero and the ring bonus below
        // is always reached.
        if (sum != 0) {
            cyanoInc[atom] += sum;
            if (urea != -1) {
                int ri = charge.getRings().getSmallestRingIndex(urea);
                if (isDelocRing(ri)) {
                    if (getAtno(urea) == 16) {
                        if (!semiAra) {
                            cyanoInc[atom] += 2.0;
                        }
                    } else if (getAtno(urea) == 8) {
                        cyanoInc[atom] += 0.5;
                    }
                }
            }
        }

        // The condensed-ring increment applies only when no urea-like atom was found at distance
        // 1.
        if (urea == -1) {
            if (isCondensedTye(atom, common)) {
                cyanoInc[atom] += 0.5;
                int ri_ali = pkaBasicType[atom][8];
                // actAraNb is read here and in isCondensedTye as a field, so it must already refer
                // to this atom's aromatic neighbour.
                int ri_ara = charge.getRings().findSmallestAraRing(actAraNb);
                cyanoInc[atom] += getRingInc(ri_ali, common, ri_ara, atom);
            }
        }
    }

    private boolean isCrossedRingAtom(int ai, int ri_L) {
        int c = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (isInRing[nb] && isRingBond(nb, ri_L)) {
                    c++;
                }
            }
        }
        // The atom is taken as crossed when at least three of its ring neighbours share ring ri_L.
        if (c >= 3) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isRingBond(int nb, int ri_L) {
        if (isTheSameRing(ri_L, nb)) {
            return true;
        }
        return false;
    }

    private boolean isCondensedTye(int atom, int common) {
        if (isInRing[common] && isAraNbExist(common)) {
            int rIndx_amideN = pkaBasicType[atom][8];
            if (isTheSameRing(rIndx_amideN, actAraNb)) {
                return true;
            }

        }
        return false;
    }

    private double getRingInc(int ri_ali, int common, int ri_ara, int n) {
        double sum = 0.0;
        // With no aliphatic ring, there is no ring increment.
        if (ri_ali == -1) {
            return 0.0;
        }
        boolean x = false;
        for (int i = 0; i < nonAring[ri_ali].length; i++) {
            int ra = nonAring[ri_ali][i];
            if (pkaBasicType[ra][0] == 1) {
                if (isCR4NbExist(ra, true)) {
                    sum += 0.4;
                } else {
                    sum += 1.1;
                }
            }

            if (!isArA(ra) && ra != common && atomArray[ra].getAtno() == 6) {
                if (isAraNbExist(ra)) {
                    sum += 0.5;
                }
                if (cHtab[ra].length == 4 && dist[actAraNb] == 3) {
                    if (dd[ra] == n) {
                        sum += -0.5;
                        x = true;
                    }
                }
            }

        }
        for (int i = 0; i < aAtoms[ri_ara].length; i++) {
            int ra = aAtoms[ri_ara][i];
            // The return value is discarded and actAtom is read right after, so this call has to
            // stay directly before that read.
            getAliNb(ra, -1);
            if (actAtom != -1) {
                int t = pg.getCarboxy()[actAtom];
                if (t == 1400) {
                    if (dist[actAtom] == 3) {
                        if ((atomArray[actAtom].getAtno() == 9)) {
                            sum += 1.0;
                        } else {
                            sum += 0.5;
                        }
                    } else if (dist[actAtom] == 4) {
                        if ((atomArray[actAtom].getAtno() == 9)) {
                            sum += 0.3;
                        } else {
                            sum += 0.4;
                        }
                    }
                }
            }
            if (atomArray[ra].getAtno() == 16) {
                if (dist[ra] == 2) {
                    sum += 1.5;
                } else {
                    sum += 1.0;
                }
            } else if (atomArray[ra].getAtno() == 8) {
                if (dist[ra] == 2) {
                    sum += 2.0;
                } else {
                    sum += 1.0;
                }
            }
        }
        return sum;
    }

    private boolean isCR4NbExist(int ai, boolean ringCond) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 6 && cHtab[nb].length == 4) {
                    // With ringCond false this never returns true.
                    if (ringCond && isInRing[nb]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isPh2_C_R2(int ai) {
        int L = cHtab[ai].length;
        int ac = mol.getAtomCount();
        if (getAtno(ai) != 6) {
            return false;
        }
        if (L != 4) {
            return false;
        }
        int v = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (getAtno(nb) == 6) {
                    if (isArA(nb)) {
                        v++;
                    }
                }
            }

        }
        if (v >= 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDelocRing(int rindx) {
        if (rindx == -1) {
            return false;
        }
        // A ring with no atoms counts as delocalised. Any atom with delocAble -1 makes it not
        // delocalised.
        for (int i = 0; i < nonAring[rindx].length; i++) {
            int ra = nonAring[rindx][i];
            if (delocAble[ra] == -1) {
                return false;
            }
        }
        return true;
    }

    private void setUreaEffect(int N) {
        int common = pkaBasicType[N][2];
        // A -1 in pkaBasicType[N][2] means there is no common atom, so nothing is added.
        if (common == -1) {
            return;
        }
        int ac = mol.getAtomCount();
        // Each matching neighbour adds its own increment, so two qualifying neighbours on common
        // add twice.
        for (int i = 0; i < cHtab[common].length; i++) {
            int nb = cHtab[common][i];
            if (nb != N && nb < ac) {
                if (pg.getCarboxy()[nb] == 1000) {
                    if (getAtno(nb) == 8) {
                        cyanoInc[N] += 3.4;
                    } else if (getAtno(nb) == 16) {
                        cyanoInc[N] += 2.6;
                    }
                } else if (pg.getCarboxy()[nb] == 2) {
                    if (isImidEster(nb, N)) {
                        if (getAtno(nb) == 8) {
                            cyanoInc[N] += 3.4;
                        } else if (getAtno(nb) == 16) {
                            cyanoInc[N] += 2.6;
                        }

                    }
                }
            }
        }

    }


    private boolean isImidEster(int ROR, int N) {
        int gInd = pg.getGroupIndex()[ROR];
        int w = 0, c = 0;
        // A group index of -1 means the atom is in no group, so it is not an imid ester.
        if (gInd == -1) {
            return false;
        } else {
            while (w < pg.getGroups()[gInd].length) {
                int a = pg.getGroups()[gInd][w];
                if (a != N) {
                    // The following check reads actAtom right after this call, so the two must
                    // stay adjacent. Only partners other than N count against the imid ester.
                    if (isDBondedExactly(a)) {
                        if (actAtom != N) {
                            c++;
                        }
                    }

                }

                w++;
            }
        }
        if (c == 0) {
            return true;
        }
        return false;


    }

    private double getUreaLikeInc(int AraN, int AliN) {
        int ac = mol.getAtomCount();
        boolean RN = false;
        boolean urea = false, thioUrea = false;
        if (isCommonNbExist(AraN, AliN)) {
            int common = actCommonNb;
            for (int i = 0; i < cHtab[common].length; i++) {
                int nb = cHtab[common][i];
                if (nb != AraN && nb < ac) {
                    if (pg.getCarboxy()[nb] == 1100) {
                        if (getAtno(nb) == 8) {
                            urea = true;
                        } else if (getAtno(nb) == 16) {
                            thioUrea = true;
                        }
                    } else if (nb == AliN) {
                        RN = true;
                    }
                }
            }
        }
        // RN is true only when AliN is bonded to the first common neighbour. Urea wins over
        // thiourea when both are present.
        if (RN) {
            if (urea) {
                return 4.4;
            } else if (thioUrea) {
                return 2.6;
            }
        }

        return 0;
    }



    private boolean isCommonNbExist(int a, int d) {
        if (a == -1 || d == -1) {
            return false;
        }
        // Reset first, so after a false result actCommonNb is -1, not a stale atom. Only the first
        // shared neighbour is reported.
        actCommonNb = -1;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                for (int j = 0; j < cHtab[d].length; j++) {
                    if (cHtab[a][i] == cHtab[d][j]) {
                        actCommonNb = cHtab[a][i];
                        return true;
                    }
                }
            }
        }
        return false;

    }

    private void setHeterAraCorr(int ri, int ai, int type) {
        if (ri == -1) {
            return;
        }
        int c = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            if (atomArray[ra].getAtno() != 6) {
                c++;
            }

            int x = getAliNbOutOfRing(ra, ri);
            // Substituent corrections apply only for type 220 and only at distances 3 to 5.
            if (x != -1 && type == 220) {
                int t = pg.getCarboxy()[x];
                if (dist[x] == 3 || dist[x] == 4 || dist[x] == 5) {
                    if (t == 1300) {
                        cyanoInc[ai] += -1.5;
                    } else if (t == 1400) {
                        cyanoInc[ai] += -0.75;
                    } else if (t == 2) {
                        cyanoInc[ai] += -0.5;
                    }
                }
            }

        }
        // Each non-carbon ring atom lowers the value by 0.75. For example, two heteroatoms give
        // -1.5.
        cyanoInc[ai] += -c * 0.75;
    }

    private void setCHAcidPhenylInc(int atom) {
        int rIndex = pkaAcidType[atom][8];
        if (rIndex == -1) {
            return;
        }
        double c = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            if (isArA(a) || sAra[a] == 1) {
                if (dist[a] == 1) {
                    // Any aromatic or semi-aromatic atom directly bonded to the acid centre
                    // cancels the whole increment, including anything already gathered in c. For
                    // example, one atom at distance 2 and two at distance 3 give 2.35 + 0.5 + 0.5
                    // = 3.35.
                    return;
                }
                if (dist[a] == 2) {
                    c += 2.35;
                }
                if (dist[a] == 3) {
                    c += 0.5;
                }
            }
        }
        cyanoInc[atom] += c;
    }

    private void setTauRCHAraCorrection(int atom) {
        double inc = 0.0;
        if (pkaAcidType[atom][0] == 520) {
            if (pkaAcidType[atom][7] == 10) {
                int H = mol.getAtom(atom).getImplicitHcount();
                int alpha = getAraNb(atom, -1, false);
                int rind = pkaAcidType[atom][8];
                // When the aromatic ring may vanish, the ring of the alpha aromatic neighbour
                // replaces the stored ring index.
                if (isAraRingCanDisappear()) {

                    rind = charge.getRings().findSmallestAraRing(alpha);
                }
                // The first nitrogen hit at a distance gets the large H-count-dependent increment;
                // later hits get -3.5 or -1.0. Which hit counts as first follows the order of
                // aAtoms. For example, with H == 3, a first hit at distance 3 gives -14.5 and a
                // next hit at distance 5 (z5 = 1, z3 = 1) gives -3.5, so -18.0 in total. A first
                // hit with an H count outside 1 to 3 adds nothing.
                int z5 = 0, z3 = 0, z4 = 0;
                if (rind != -1) {
                    for (int i = 0; i < aAtoms[rind].length; i++) {
                        int ra = aAtoms[rind][i];
                        int x = getAliNb(ra, -1);
                        if (x != -1) {
                            int t = pg.getCarboxy()[x];
                            int pc = atomArray[x].getAtno();
                            if (dist[x] == 5) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z5++;
                                    if (z5 > 1 || z3 >= 1 || z4 >= 1) {
                                        if (z5 < 2 && z3 < 2) {
                                            inc += -3.5;
                                        } else {
                                            inc += -1.0;
                                        }
                                    } else {
                                        if (H == 3) {
                                            inc += -12.5;
                                        } else if (H == 2) {
                                            inc += -5.5;
                                        } else if (H == 1) {
                                            inc += -3.5;
                                        }
                                    }
                                }
                            } else if (dist[x] == 4) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z4++;
                                    if (z4 > 1 || z5 != 0 || z3 != 0) {
                                        inc += -1.0;
                                    } else {
                                        if (H == 3) {
                                            inc += -6.5;
                                        } else if (H == 2) {
                                            inc += -4.5;
                                        } else if (H == 1) {
                                            inc += -2.5;
                                        }
                                    }
                                }
                            } else if (dist[x] == 3) {
                                if (pc == 7 && (t == 1300 || t == 100)) {
                                    z3++;
                                    if (z3 > 1 || z5 >= 1 || z4 >= 1) {
                                        if (z5 < 2 && z3 < 2) {
                                            inc += -3.5;
                                        } else {
                                            inc += -1.0;
                                        }
                                    } else {
                                        if (H == 3) {
                                            inc += -14.5;
                                        } else if (H == 2) {
                                            inc += -7.5;
                                        } else if (H == 1) {
                                            inc += -3.5;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        cyanoInc[atom] += inc;
    }

    private void setTauCHCorrection(int atom) {
        double sum = 0.0, inc = 0.0;
        int keto4 = 0, keto6 = 0;
        boolean af4 = false, af6 = false, af1 = false, af2 = false;
        // There is room for six keto roots. v advances on every qualifying match at distance 4 or
        // 6, including repeated roots.
        int[] used = {-1, -1, -1, -1, -1, -1};
        int v = 0;
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int y = pg.getCarboxy()[a];
            int pc = atomArray[a].getAtno();
            if (isArA(a) || sAra[a] == 1) {
                if (dist[a] < 4) {
                    af4 = true;
                } else if (dist[a] < 6) {
                    af6 = true;
                }
                if (dist[a] == 1) {
                    af1 = true;
                }
                if (dist[a] == 2) {
                    af2 = true;
                }
            }
            if (dist[a] == 4 || dist[a] == 6) {
                if (y != -1) {
                    if (pc != 6 && isDBonded(a)) {
                        int ketoRoot = actAtom;
                        if (y == 2 || y == 1 || y == 200 || y == 800) {
                            if (isAlternateDBond(a, ketoRoot) && isInPath(atom, actAtom)) {
                                used[v] = actAtom;
                                // used[v] was just set to actAtom, so the count is at least one. A
                                // count above one means the same keto root was already recorded,
                                // so the -7.0 is added once per distinct root.
                                if (!isDbKetoLike(actAtom, used)) {
                                    sum += -7.0;
                                }

                                v++;

                                if (y == 1) {
                                    if (dist[a] == 4) {
                                        keto4++;
                                    } else if (dist[a] == 6) {
                                        keto6++;
                                    }
                                }
                            }

                        }
                    }
                }
            } else if (dist[a] == 3) {
                if (y != -1) {
                    if (pc != 6 && isDBonded(a)) {
                        int ketoRoot = actAtom;
                        if (y == 2) {
                            if (isAlternateDBond(a, ketoRoot) && isInPath(atom, actAtom)) {
                                inc += 8.5;

                            }
                        }
                    }
                }
            }
        }
        // If an aromatic atom is nearer than 4 bonds, or none is nearer than 4 but one is nearer
        // than 6 (with fewer than two keto4), the sum is damped. For example, -7.0 * 0.1122 - 1.58
        // = -2.3654. With no aromatic atom nearer than 6, the full sum counts only when at least
        // two y == 1 ketos are found; otherwise it is dropped.
        if (sum != 0) {
            if (!af4) {
                if (keto4 >= 2) {
                    cyanoInc[atom] += sum;
                } else if (!af6) {
                    if ((keto4 + keto6) >= 2) {
                        cyanoInc[atom] += sum;
                    }

                } else {
                    cyanoInc[atom] += sum * 0.1122 - 1.58;
                }
            } else {
                cyanoInc[atom] += sum * 0.1122 - 1.58;
            }
        }
        // The distance-3 increment of 8.5 per match is added whatever happened to sum.
        cyanoInc[atom] += inc;
    }

    private boolean isDbKetoLike(int ai, int[] u) {
        int c = 0;
        for (int i = 0; i < u.length; i++) {
            if (u[i] == ai) {
                c++;
            }
        }
        if (c > 1) {
            return true;
        }
        return false;
    }

    /**
     * This is true when aa has a double-bonded neighbour other than a.
     */
    private boolean isAlternateDBond(int a, int aa) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[aa].length; i++) {
            int nb = cHtab[aa][i];
            if (nb < ac) {
                if (nb != a && isDBonded(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This only tests whether isnb is bonded directly to a.
     */
    private boolean isInPath(int a, int isnb) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < ac) {
                if (nb == isnb) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setOrthoMeta(int ai, boolean ringCheck) {
        int alpha = -1;
        // alpha ends as the last aromatic neighbour in table order.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    alpha = nb;
                }
            }
        }
        if (getAtno(alpha) == 7) {
            cyanoInc[ai] += -0.9;
        }
        if (ringCheck) {
            int rInd = pkaAcidType[ai][8];
            if (pkaAcidType[ai][7] == 10) {
                addHeteroRingInc(rInd, ai, true);
            }
        }
        int z = pkaAcidType[ai][0];
        if (alpha != -1) {
            for (int i = 0; i < cHtab[alpha].length; i++) {
                int nb = cHtab[alpha][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        int type = getNbType(nb);
                        if (type == 1400) {
                            cyanoInc[ai] += 1.7;
                        } else if (type == 200) {
                            // The type 200 neighbour lowers pKa less for acid type 1 (-1.1) than
                            // for the other types (-2.3).
                            if (z == 1) {
                                cyanoInc[ai] += -1.1;
                            } else {
                                cyanoInc[ai] += -2.3;
                            }

                        } else if (type == 400) {
                            cyanoInc[ai] += -1.2;
                        } else if (getAtno(nb) != 6) {
                            if (type == 5) {
                                cyanoInc[ai] += 1.5;
                            }
                        }
                    }
                }
            }
        }
        if (pkaAcidType[ai][0] == 1) {
            int rind = pkaAcidType[ai][8];
            if (isAraRingCanDisappear()) {
                rind = charge.getRings().findSmallestAraRing(ai);
            }
            if (rind != -1) {
                // This must run before dist is read in the loop below, which uses distances from
                // ai up to 5. It rewrites the shared dist array, so callers see these distances
                // afterwards.
                getAtomDistances(ai, 5);
                for (int i = 0; i < aAtoms[rind].length; i++) {
                    int ra = aAtoms[rind][i];
                    int x = getAliNb(ra, -1);
                    if (x != -1) {
                        int t = pg.getCarboxy()[x];
                        if (dist[x] == 5) {
                            if (t == 1300) {
                                cyanoInc[ai] += -1.5;
                            }
                        } else if (dist[x] == 3) {
                            if (t == 1400) {
                                cyanoInc[ai] += -0.75;
                            } else if (t == 2) {
                                cyanoInc[ai] += -0.5;
                            }
                        }
                    }
                }
            }


            rind = pkaAcidType[ai][9];
            if (isAraRingCanDisappear()) {
                rind = charge.getRings().findSmallestAraRing(ai);
            }
            if (rind != -1) {
                // dist is rewritten again, this time from the atom in pkaAcidType[ai][2]. The
                // thresholds below refer to that root, not ai.
                getAtomDistances(pkaAcidType[ai][2], 5);
                for (int i = 0; i < aAtoms[rind].length; i++) {
                    int ra = aAtoms[rind][i];
                    int x = getAliNb(ra, -1);
                    if (x != -1) {
                        int t = pg.getCarboxy()[x];
                        if (dist[x] == 3) {
                            if (t == 2000) {
                                cyanoInc[ai] += -1.0;
                            }

                        } else if (dist[x] == 4) {
                            if (t == 1400) {
                                cyanoInc[ai] += -0.5;
                            }
                        }
                    }
                }
            }
        }
    }

    private int getNbType(int ra) {
        boolean cond5 = false;
        // Neighbours are checked in table order, and the first of 1400, 200 with a double bond, or
        // 400 wins. A hetero aromatic neighbour in a five-membered ring with two heteroatoms
        // returns -1 at once, even if a later neighbour would match.
        for (int i = 0; i < cHtab[ra].length; i++) {
            int nb = cHtab[ra][i];
            if (nb < mol.getAtomCount()) {
                int t = pg.getCarboxy()[nb];
                if (t == 1400) {
                    return 1400;
                } else if (t == 200 && pg.isDBExist(nb)) {
                    return 200;
                } else if (t == 400) {
                    return 400;
                } else if (isArA(nb) && getAtno(nb) != 6 && pkaBasicType[nb][0] != 500) {

                    int rindx = charge.getRings().findSmallestAraRing(nb);
                    if (heteroCount(rindx) == 2) {
                        if (aAtoms[rindx].length == 5) {
                            return -1;
                        }
                        cond5 = true;
                    }
                }
            }
        }
        if (cond5) {
            return 5;
        } else {
            return -1;
        }
    }

    private boolean isHetNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (isArA(nb)) {
                if (getAtno(nb) != 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private int heteroCount(int rind) {
        int c = 0;
        // A ring index of -1 counts as no heteroatoms.
        if (rind == -1) return 0;
        for (int i = 0; i < aAtoms[rind].length; i++) {
            int ra = aAtoms[rind][i];
            if (getAtno(ra) != 6) {
                c++;
            }
        }
        return c;
    }

    /**
     * With no qualifying neighbour (including when getAraNb stops early) this adds -2.0. With
     * exactly one it adds 1.7. With two it adds nothing.
     */
    private void setCHAcidJumperCorrection(int ai) {
        int c = 0;
        int a1 = getAraNb(ai, -1, false);
        // Passing a1 as the excluded atom makes a2 a second, different neighbour.
        int a2 = getAraNb(ai, a1, false);
        if (a1 != -1) {
            c++;
        }
        if (a2 != -1) {
            c++;
        }
        if (c == 1) {
            cyanoInc[ai] += 1.7;
        }
        if (c == 0) {
            cyanoInc[ai] += -2.0;
        }
    }

    /**
     * Reads sphere, sphereSize and dist without filling them, so they must already hold distances
     * from ai.
     */
    private void setCHAcidCorrection2(int ai) {
        int type = pkaAcidType[ai][0];
        int ri = -1;
        int size = 0;
        int riL = -1;
        int oester_ror = 0;
        int oester_oketo = 0;
        int sester_rsr = 0;
        int sester_sketo = 0;

        ri = charge.getRings().getSmallestRingIndex(ai);
        riL = charge.getRings().getLargestRingIndex(ai);
        // With no ring, size stays 0 and every size == 5 rule below is skipped.
        if (ri != -1) {
            size = nonAring[ri].length;
        }
        if (size == 5 && type == 65 && getAraCount(ri) == 2) {
            cyanoInc[ai] += -2.0;
        }
        // Branches are tried in order and the first matching distance/type pair wins. Example: a
        // type 69 atom in a five-membered ring with a same-ring oxygen at distance 2 with carboxy
        // code 2 gets -1.5 - 1.0 = -2.5.
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];
            if (d > 2) {
                if (isDBonded(a)) {
                    if (pg.getCarboxy()[a] == 2) {
                        cyanoInc[ai] += -0.5;
                    } else if (pg.getCarboxy()[a] == 400) {
                        cyanoInc[ai] += -1.25;
                    }
                }
            } else if ((d == 2 && type == 69) || (d == 2 && type == 68)) {
                if (pg.getCarboxy()[a] == 400) {
                    cyanoInc[ai] -= 4.84;
                } else if (pg.getGroupType()[a] == 1700) {
                    if (isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                        cyanoInc[ai] += -1.0;
                    }
                } else if (pg.getCarboxy()[a] == 2) {
                    if (atomArray[a].getAtno() == 8) {
                        if (ri != -1) {
                            if (isTheSameRing(ri, a)) {
                                cyanoInc[ai] += -1.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                oester_ror++;
                            } else if (!isInRing[a] && isDBonded(a)) {
                                cyanoInc[ai] += -1.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                oester_oketo++;
                            }
                        }
                    } else if (atomArray[a].getAtno() == 16) {
                        if (ri != -1) {
                            if (isTheSameRing(ri, a)) {
                                cyanoInc[ai] += -2.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                sester_rsr++;
                            } else if (!isInRing[a] && isDBonded(a)) {
                                cyanoInc[ai] += -2.5;
                                if (size == 5) {
                                    cyanoInc[ai] += -1.0;
                                }
                                sester_sketo++;
                            }
                        }
                    }
                }
            } else if (d == 2 && type == 1) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[ai] += 1.0;
                } else if (pg.getCarboxy()[a] == 2) {
                    if (isDBonded(a)) {
                        cyanoInc[ai] += 1.0;
                    }
                } else if (pg.getGroupType()[a] == 2905) {
                    cyanoInc[ai] += -0.5;
                }
            } else if (d == 1 && type == 1) {
                if (pg.getGroupType()[a] == -1 && !isCarboxyNbExist(a, 1)) {
                    cyanoInc[ai] += -0.7;
                }
            } else if (d == 1 && type == 69) {
                if (pg.getCarboxy()[a] == 2 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            } else if (d == 1 && type == 68) {
                if (pg.getCarboxy()[a] == 2 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            } else if (d == 2 && type == 69) {
                if (pg.getGroupType()[a] == 1700 && isDBonded(a) && ri != -1 && isTheSameRing(ri, a)) {
                    cyanoInc[ai] += -1.5;
                }
            }
        }
    }

    private int getAraCount(int ri) {
        int L = nonAring[ri].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int ra = nonAring[ri][i];
            if (isArA(ra)) {
                c++;
            }
        }
        return c;
    }

    /**
     * Entries at or above the atom count always count in c. Returns false when c reaches 4, or
     * when c is 3 and cc equals f; otherwise true.
     */
    private boolean isCarboxyNbExist(int ai, int f) {
        int L = cHtab[ai].length;
        int c = 0;
        int cc = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (pg.getCarboxy()[ai] != -1) {
                    cc++;
                } else {
                    c++;
                }
            } else {
                c++;
            }
        }
        if (c == 4) {
            return false;
        } else if (c == 3 && cc == f) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts atoms of ai's polar group by element and bond state; atomic numbers 16, 34 and 52 all
     * count in cs. Type 17 with two exactly double-bonded oxygens and subtype 320 takes -3.5 and
     * skips the cs rules.
     */
    private void setHeteroKetoInc(int ai) {
        int gInd = pg.getGroupIndex()[ai];

        int w = 0;
        double sum = 0.;
        int cs = 0;
        int co = 0;
        int cn = 0;
        int cse = 0;
        int st = pkaAcidType[ai][7];
        int t = pkaAcidType[ai][0];
        if (gInd == -1) {
            return;
        }
        for (; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            int pc = getAtno(a);
            if (pc == 16 || pc == 34 || pc == 52) {
                if (isDBondedExactly(a)) {
                    cs++;
                }
            } else if (pc == 8) {
                if (isDBondedExactly(a)) {
                    co++;
                }
            } else if (pc == 7) {
                if (!isDBondedExactly(a)) {
                    cn++;
                }
            } else if (pc == 34 || pc == 52) {
                if (isDBondedExactly(a)) {
                    cse++;
                }
            }
        }
        if (t == 17 && co == 2 && st == 320) {
            sum += -3.5;
        } else if (cs == 1) {
            if (st != 19) {
                sum += -2.7;
            }
        } else if (cs > 1) {
            sum += -3.5;
        }
        // Independent of the branch above, so it can add on top of it.
        if (cse != 0) {
            sum += -2.5;
        }
        cyanoInc[ai] += sum;
    }

    /**
     * The aromatic path adds an increment only for five-membered rings with a known alpha atom;
     * other ring sizes add nothing. The non-aromatic path adds 1.0 at most once.
     */
    private void addHeteroRingInc(int rInd, int ai, boolean ara) {
        double inc = 0.;
        int alpha = pkaAcidType[ai][1];
        if (rInd == -1) {
            return;
        }
        actHeteroCount = 0;
        int t = pkaAcidType[ai][0];
        int c;
        if (ara) {
            c = 0;
            // The ring is replaced by alpha's smallest aromatic ring before counting, so the count
            // and size below describe that ring.
            if (isAraRingCanDisappear() && isArA(alpha)) {
                rInd = charge.getRings().findSmallestAraRing(alpha);
            }
            if (rInd == -1) {
                return;
            }
            for (int i = 0; i < aAtoms[rInd].length; i++) {
                int ra = aAtoms[rInd][i];
                if (atomArray[ra].getAtno() != 6) {
                    c++;
                }
            }
            // Must be stored before the getHeteroInc calls below, which read it.
            actHeteroCount = c;
            int size = aAtoms[rInd].length;
            if (size == 5 && alpha != -1) {
                // a1 and a2 are alpha's ring neighbours, preferring non-carbon ones. a3 and a4 are
                // the next non-carbon atoms beyond them.
                int a1 = getHeteroAraNb(alpha, -1);
                int a2 = getHeteroAraNb(alpha, a1);
                if (a2 == -1) {
                    a2 = getAraNb(alpha, a1);
                }
                int a3 = getHeteroAraNb(a2, alpha);
                // a1 falls back to a plain ring neighbour only after a2 and a3 are found. So a2's
                // lookup excludes a1 only when a1 was a non-carbon neighbour.
                if (a1 == -1) {
                    a1 = getAraNb(alpha, -1);
                }
                int a4 = getHeteroAraNb(a1, alpha);
                // Atoms next to alpha use the alpha values and the two further out use the others.
                // A -1 from a failed lookup contributes 0.
                inc += getHeteroInc(a1, true);
                inc += getHeteroInc(a2, true);
                inc += getHeteroInc(a3, false);
                inc += getHeteroInc(a4, false);
                if (t == 1) {
                    if (a1 != -1 && a2 != -1) {
                        if (aza[a1] != -1 || aza[a2] != -1) {
                            inc += -0.3;
                        }
                    }
                    if (actHeteroCount >= 3 && t == 1) {
                        inc += -0.3;
                    }
                }

                cyanoInc[ai] += inc;
                return;
            }
        } else {
            for (int i = 0; i < nonAring[rInd].length; i++) {
                int ra = nonAring[rInd][i];
                for (int j = 0; j < cHtab[ra].length; j++) {
                    int nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (isArA(nb) && isArA(ra)) {
                            int indx = charge.getRings().findSmallestAraRing(nb);
                            if (isPyrroleNHExist(indx)) {
                                cyanoInc[ai] += 1.0;
                                // Returning stops at the first match, so the 1.0 is never added
                                // twice.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for -1, for carbon, and for nitrogen that matches none of the three cases.
     * Example: with two ring heteroatoms, a nitrogen next to alpha whose acid type slot 5 is 2
     * gives 0.3.
     */
    private double getHeteroInc(int ai, boolean alphaInc) {
        if (ai == -1) {
            return 0.;
        }
        int pc = atomArray[ai].getAtno();
        double s = 0.;
        if (pc == 7) {
            if (pkaAcidType[ai][5] == 2) {
                if (actHeteroCount >= 3) {
                    s = 0.;
                    if (alphaInc) {
                        s = -0.3;
                    }
                } else if (actHeteroCount == 2) {
                    s = 0.4;
                    if (alphaInc) {
                        s = 0.3;
                    }
                } else if (actHeteroCount == 1) {
                    s = 1.1;
                    if (alphaInc) {
                        s = 0.8;
                    }
                }
            } else if (getAliNb(ai, -1, true) != -1) {
                if (actHeteroCount >= 3) {
                    s = 0.;
                    if (alphaInc) {
                        s = -0.3;
                    }
                } else if (actHeteroCount == 2) {
                    s = 0.4;
                    if (alphaInc) {
                        s = 0.3;
                    }
                } else if (actHeteroCount == 1) {
                    s = 1.1;
                    if (alphaInc) {
                        s = 0.8;
                    }
                }
            } else if (pkaBasicType[ai][0] == 200) {
                s = -0.5;
                if (alphaInc) {
                    s = -0.8;
                }
            }
        } else if (pc == 8) {
            s = 0.5;
            if (alphaInc) {
                s = -0.5;
            }
        } else if (pc > 8) {
            if (actHeteroCount >= 3) {
                s = 0.;
                if (alphaInc) {
                    s = -0.8;
                }
            } else {
                s = 0.8;
                if (alphaInc) {
                    s = -0.4;
                }
            }
        }
        return s;
    }

    private boolean isPyrroleNHExist(int indx) {
        if (indx == -1) {
            return false;
        }
        for (int i = 0; i < aAtoms[indx].length; i++) {
            int ra = aAtoms[indx][i];
            if (pkaAcidType[ra][5] == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes sphere and dist for ai; setHaloInc2 reads them without filling them.
     */
    private void setHaloInc(int rindx, int ai) {
        getAtomDistances(ai, 6);
        actRi_refAtom = ai;
        // When subtype is 100, only the first single-bonded neighbour outside the isArA set (other
        // than slot 3's atom) is checked. Code 1500 or 1600 adds 1.4.
        if (pkaAcidType[ai][7] == 100) {
            int tt = getAliNbType(ai, pkaAcidType[ai][3]);
            if (tt == 1500 || tt == 1600) {
                cyanoInc[ai] += 1.4;
            }
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];

            if (pg.getCarboxy()[a] == 1400) {
                int nb0 = cHtab[a][0]; // only the first neighbour of the halogen is taken
                if (isArA(nb0)) {
                    if (isTheSameAraRing2(rindx, nb0)) {
                        if (getAtno(nb0) == 9) { // fluorine
                            // Gets smaller with distance. At d = 3 it is -0.5 + 2.1 - 0.975 =
                            // 0.625.
                            cyanoInc[ai] += -0.5 + (2.1 - 0.325 * d);
                        } else {
                            cyanoInc[ai] -= 0.5;
                        }
                    }
                } else {
                    // Distances other than 2 to 5 add nothing.
                    if (d == 2) {
                        cyanoInc[ai] -= 0.75;
                    } else if (d == 3) {
                        cyanoInc[ai] -= 0.5;
                    } else if (d == 4 || d == 5) {
                        cyanoInc[ai] -= 0.2;
                    }
                }
            }
        }
    }

    private void setHaloInc2(int ai) {
        int rindx = pkaAcidType[ai][10];
        if (rindx == -1) {
            return;
        }
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int d = dist[a];

            if (pg.getCarboxy()[a] == 1400) {
                int nb0 = cHtab[a][0]; // only the first neighbour of the halogen is taken
                // Only an atom with atomic number 35 at distance 3, whose first neighbour lies in
                // ring slot 10, counts.
                if (isTheSameRing(rindx, nb0) && getAtno(a) == 35 && d == 3) {
                    cyanoInc[ai] += -1.0;
                }

            }
        }

    }

    /**
     * Each matching neighbour adds separately, so two neighbours with code 1500 give -3.0.
     */
    private void setImidlikeEffect(int crossA, int ai) {
        for (int i = 0; i < cHtab[crossA].length; i++) {
            int nb = cHtab[crossA][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1700) {
                    cyanoInc[ai] += -1.;
                } else if (pg.getCarboxy()[nb] == 1600 || pg.getCarboxy()[nb] == 1500) {
                    cyanoInc[ai] += -1.5;
                }
            }
        }
    }

    /**
     * Adds 0.9 only when cross has a nitrogen neighbour other than atom. The first such nitrogen
     * with another neighbour whose carboxy code is not -1 aborts the whole method.
     */
    private void setRNH2effect(int cross, int atom) {
        boolean find = false;
        for (int i = 0; i < cHtab[cross].length; i++) {
            int nb = cHtab[cross][i];
            if (nb < mol.getAtomCount()) {
                if (nb != atom && atomArray[nb].getAtno() == 7) {
                    find = true;
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < mol.getAtomCount() && nnb != cross) {
                            if (pg.getCarboxy()[nnb] != -1) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (find) {
            cyanoInc[atom] += 0.9;
        }
    }

    private void setAraNInc(int nh) {
        // Used below without a -1 check, so nh is expected to lie in an aromatic ring.
        int rIndx = charge.getRings().findSmallestAraRing(nh);
        int c = 0;
        for (int i = 0; i < cHtab[nh].length; i++) {
            int nb = cHtab[nh][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                }
            }
        }
        // Only an atom with exactly two carbon neighbours gets either increment.
        if (c != 2) {
            return;
        }
        c = 0;
        for (int i = 0; i < aAtoms[rIndx].length; i++) {
            int ra = aAtoms[rIndx][i];
            if (getAtno(ra) != 6) {
                c++;
            }
        }
        if (c == 3) {
            cyanoInc[nh] += 2.;
        }

        // Scales with heteroatom count in the largest aromatic ring. Two non-carbon atoms give
        // -2.54.
        if (aAtoms[rIndx].length > 5 && pg.getCarboxy()[nh] == -1) {
            rIndx = charge.getRings().getLargestAraRingIndex(nh);
            c = 0;
            for (int i = 0; i < aAtoms[rIndx].length; i++) {
                int ra = aAtoms[rIndx][i];
                if (getAtno(ra) != 6) {
                    c++;
                }
            }

            cyanoInc[nh] += -1.27 * c;
        }

    }

    /**
     * Adds increments while counting, so calling it only as a test still changes cyanoInc. Returns
     * true only with exactly two carbon neighbours.
     */
    private boolean twoCNbExist(int ai) {
        int c = 0;
        int f = 0;
        int actC = -1;
        int actN = -1;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 6) {
                    c++;
                    actC = nb;
                } else if (getAtno(nb) == 7 && cHtab[nb].length == 3 && isArA(nb)) {
                    f++;
                    actN = nb;
                    if (isCrossAraNbExist(nb, ai)) {
                        cyanoInc[ai] += -0.3;
                        if (Qsum[actCrossAra] > 0.) {
                            // Only a positive sum adds; 0.1 gives -0.81.
                            cyanoInc[ai] += -8.1 * Qsum[actCrossAra];
                        }
                    }
                }
            }
        }
        // Added once no matter how many such nitrogens were found.
        if (f != 0) { //N(sp2)
            cyanoInc[ai] += -0.2;
        }
        if (c == 2) {
            return true;
        } else {
            if (c == 1 && f == 1) {
                // Runs only with one carbon and one qualifying nitrogen, using the last ones seen.
                setPyrazoleInc(ai, actC, actN);
            }
            return false;
        }
    }

    private void setPyrazoleInc(int araN, int alphaC, int alphaN) {
        for (int i = 0; i < cHtab[alphaC].length; i++) {
            int nb = cHtab[alphaC][i];
            if (nb < mol.getAtomCount()) {
                // Each single-bonded neighbour in the isArA set adds -0.5, plus another -0.5 when
                // isBasicNbExist holds.
                if (isArA(nb) && getBondType(alphaC, nb) == MolBond.SINGLE) {
                    cyanoInc[araN] += -0.5;
                    if (isBasicNbExist(nb, araN)) {
                        cyanoInc[araN] += -0.5;
                    }

                }
            }
        }

        // sets actAtom to the aromatic neighbour of the alpha carbon
        getAraNb(alphaC, araN, true);
        if (actAtom != -1) {
            for (int i = 0; i < cHtab[actAtom].length; i++) {
                int nb = cHtab[actAtom][i];
                if (nb < mol.getAtomCount()) {
                    if (!isArA(nb) && getBondType(actAtom, nb) == MolBond.SINGLE) {
                        int t = pg.getCarboxy()[nb];
                        if (getAtno(nb) == 7 && t == 880 && pkaBasicType[nb][0] == 1) {
                            // Adds 2.5, or 3.1 when getHyperConjInc finds its match.
                            cyanoInc[araN] += 2.5 + getHyperConjInc(alphaN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0.6 on the first match; further matches are not summed.
     */
    private double getHyperConjInc(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == MolBond.SINGLE) {
                    int t = pg.getCarboxy()[nb];
                    if (getAtno(nb) == 6 && t == -1 && hconj[nb] == 1) {
                        return 0.6;
                    }
                }
            }
        }
        return 0.;
    }

    private int getAraNb(int ai, int f) {
        return getAraNb(ai, f, true);
    }

    private int getHeteroAraNb(int ai, int f) {
        return getAraNb(ai, f, true, true);
    }

    private int getAraNb(int ai, int f, boolean araBond) {
        return getAraNb(ai, f, araBond, false);
    }

    /**
     * f is an atom to skip, so a second call passing the first result finds a different neighbour.
     * With araBond only bond type 4 counts, and hetero also requires non-carbon. Returns the first
     * match in cHtab order.
     */
    private int getAraNb(int ai, int f, boolean araBond, boolean hetero) {
        int c = 0;
        actAtom = -1;

        if (isCrossArA(ai)) {
            return -1;
        }
        if (ai == -1) {
            return -1;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (isArA(nb) && f != nb) {
                if (araBond) {
                    if (getBondType(ai, nb) == MolBond.AROMATIC) {
                        if (!hetero) {
                            actAtom = nb;
                            return nb;
                        } else if (atomArray[nb].getAtno() != 6) {
                            actAtom = nb;
                            return nb;
                        }
                    }
                } else if (!araBond) {
                    actAtom = nb;
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the neighbour's carboxy code, not its index; the index is left in actAtom.
     */
    private int getAliNbType(int ai, int f) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && nb != f) {
                    int t = pg.getCarboxy()[nb];
                    if (getBondType(ai, nb) == MolBond.SINGLE) {
                        actAtom = nb;
                        return t;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Counts ring neighbours outside the isArA set whose smallest ring also holds ai. True only
     * for exactly three.
     */
    private boolean isTriRingCenter(int ai) {
        int c = 0;
        int ri;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    if (isInRing[nb]) {
                        ri = charge.getRings().getSmallestRingIndex(nb);
                        if (isTheSameRing(ri, ai)) {
                            c++;
                        }

                    }
                }
            }
        }
        if (c == 3) {
            return true;
        }
        return false;
    }

    /**
     * n must itself pass isTriRingCenter and have at least two ring neighbours that do.
     */
    private boolean isPyrrolizidineLike(int n) {

        int c = 0;
        if (isTriRingCenter(n)) {
            int ac = mol.getAtomCount();
            for (int i = 0; i < cHtab[n].length; i++) {
                int nb = cHtab[n][i];
                if (nb < ac) {
                    if (!isArA(nb)) {
                        if (isInRing[nb]) {
                            if (isTriRingCenter(nb)) {
                                c++;
                            }

                        }
                    }
                }
            }
            if (c >= 2) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same neighbour test as isPyrrolizidineLike, without requiring ai to pass isTriRingCenter.
     */
    private boolean isLeftRightCrossRing(int ai) {
        int c = 0;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    if (isInRing[nb]) {
                        if (isTriRingCenter(nb)) {
                            c++;
                        }
                    }
                }
            }
        }
        if (c >= 2) {
            return true;
        }
        return false;
    }

    private int getAliNbOutOfRing(int ai, int ri) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isTheSameRing(ri, nb)) {
                    actAtom = nb;
                    return nb;
                }
            }
        }
        // Still -1 here when no neighbour lies outside ri.
        return actAtom;
    }

    private int getAliNb(int ai, int f) {
        return getAliNb(ai, f, false);
    }

    private int getAliNbxx(int ai, int f, boolean inRing) {
        return getAliNbxx(ai, f, false, inRing);
    }

    /**
     * Returns the first single-bonded neighbour outside the isArA set, other than f. With ara set,
     * single-bonded isArA neighbours qualify too.
     */
    private int getAliNb(int ai, int f, boolean ara) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && f != nb) {
                    if (getBondType(ai, nb) == MolBond.SINGLE) {
                        actAtom = nb;
                        return nb;
                    }
                } else if (ara && f != nb && nb != 1) {
                    if (getBondType(ai, nb) == MolBond.SINGLE) {
                        actAtom = nb;
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    private int getAliNbxx(int ai, int f, boolean ara, boolean inRing) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (!isArA(nb) && f != nb) {
                    // Also requires the neighbour's ring membership to equal inRing.
                    if (inRing == isInRing[nb] && getBondType(ai, nb) == MolBond.SINGLE) {
                        actAtom = nb;
                        return nb;
                    }
                } else if (ara && f != nb && nb != 1) {
                    if (getBondType(ai, nb) == MolBond.SINGLE) {
                        actAtom = nb;
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    private int getAliNb2(int ai, int f) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            // Indices at or above the atom count are implicit hydrogens and are skipped. Returns
            // the first match in cHtab order; f = -1 excludes nothing.
            if (nb < ac) {
                if (!isArA(nb) && sAra[nb] != 1 && f != nb && getBondType(ai, nb) == MolBond.SINGLE) {
                    actAtom = nb;
                    return nb;
                }
            }

        }
        return -1;
    }

    private int getAliNb3(int ai, int f, int ri) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (f != nb && nb != 1 && getBondType(ai, nb) == MolBond.SINGLE &&
                        !isTheSameRing(ri, nb)) {
                    actAtom = nb;
                    return nb;
                }
            }

        }
        return -1;
    }

    private boolean isPyrNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                // Bond type 4 is aromatic; the neighbour must have basic type 500 or 600.
                if (isArA(nb) && getBondType(ai, nb) == MolBond.AROMATIC &&
                        (pkaBasicType[nb][0] == 500 || pkaBasicType[nb][0] == 600)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isBasicNbExist(int ai, int N) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb) && getBondType(ai, nb) == MolBond.AROMATIC &&
                        (pkaBasicType[nb][0] == 500 || pkaBasicType[nb][0] == 600)) {
                    return true;
                }
            }
        }
        return false;
    }


    private boolean isHalogenNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == MolBond.SINGLE && pg.getCarboxy()[nb] == 1400) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isCyanoNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (!isArA(nb) && getBondType(ai, nb) == MolBond.SINGLE && pg.getCarboxy()[nb] == 400) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any implicit-hydrogen index counts as a hydrogen, as does an explicit atom with atomic
     * number 1.
     */
    private boolean isHExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < mol.getAtomCount()) {
                if (getAtno(nb) == 1) {
                    return true;
                }
            } else {
                // implicit hydrogen index
                return true;
            }
        }
        return false;
    }
    /**
     * Calculates the modifyer [alpha] on vinil-oxy and vinil enol acids.
     */
    private double getVinilOHModifier(int alpha, int nb) {
        double d = 0;
        if (pg.getCarboxy()[nb] == 200) {
            if (getAtno(nb) != 6) {
                d += -2.0;
            } else {
                d += 0.9;
            }
        } else if (pg.getCarboxy()[nb] == 2) {
            if (getBondType(alpha, nb) != MolBond.DOUBLE) {
                if (isDBonded(nb)) {
                    d += 4;
                } else if (getAtno(nb) != 6) {
                    d += -2.0;
                }
            }
        } else if (pg.getCarboxy()[nb] == 1) {
            d += 2.9;
        }
        return d;
    }

    private void setVinilOHModifier(int alpha, int atom) {
        //[atom]: the atom to be modified
        //[alpha]: the -a- atom index in -a-b=c- system
        int betaAtom = pkaAcidType[atom][4];
        boolean tr = false;
        int ri = pkaAcidType[atom][10];
        int stype = pkaAcidType[atom][7];
        int size = 0;
        int t = pkaAcidType[atom][0];
        // Acid type 6 takes only the branch below and returns. The alpha-neighbour loop at the end
        // runs only for other types, and there alpha must be a valid atom index.
        if (t == 6) {
            if (alpha != -1 && betaAtom != -1) {

                if (isInRing[betaAtom] && isInRing[alpha]) {
                    int r_i = charge.getRings().getSmallestRingIndex(alpha);
                    if (isTheSameRing(r_i, betaAtom)) {
                        tr = true;
                        size = nonAring[r_i].length;
                    }

                    int aa = getAliNb(betaAtom, alpha);

                    if (aa != -1) {
                        // The alkyl and cyano terms need stype == -1, meaning no substituent type
                        // was recorded.
                        if (stype == -1 && pg.getCarboxy()[aa] == 1000) {
                            cyanoInc[atom] += 1.2;
                        }
                    }
                } else if (!isInRing[betaAtom]) {
                    for (int i = 0; i < cHtab[betaAtom].length; i++) {
                        int nb = cHtab[betaAtom][i];
                        if (nb < mol.getAtomCount()) {
                            if (stype == -1 && pg.getCarboxy()[nb] == -1 && getAtno(nb) == 6 && cHtab[nb].length == 4) {//sp3 carbon
                                cyanoInc[atom] += 0.5;
                            }
                        }
                    }
                }
            }
            // Ring penalty applies when alpha and beta share alpha's smallest ring: -0.75 for five
            // members, -0.25 for any other size.
            if (tr && size == 5) {
                cyanoInc[atom] += -0.75;
            } else if (tr) {
                cyanoInc[atom] += -0.25;
            }
            return;
        }
        if (betaAtom != -1) {
            if (alpha != -1 && isInRing[betaAtom] && isInRing[alpha]) {
                int r_i = charge.getRings().getSmallestRingIndex(alpha);
                if (isTheSameRing(r_i, betaAtom)) {
                    tr = true;
                    size = nonAring[r_i].length;
                }
            }
            for (int i = 0; i < cHtab[betaAtom].length; i++) {
                int nb = cHtab[betaAtom][i];
                if (nb < mol.getAtomCount()) {
                    if (pg.getCarboxy()[nb] == 200) {
                        if (getAtno(nb) == 6) {
                            cyanoInc[atom] += 1.4;
                        }
                    } else if (pg.getCarboxy()[nb] == 100) {
                        // Result 2 or 3 adds -2.4, result 1 adds -0.4, anything else adds nothing.
                        int cT = isCisorTrans(atom, alpha, betaAtom, nb);
                        if (cT == 2 || cT == 3) {
                            cyanoInc[atom] += -2.4;
                        } else if (cT == 1) {
                            cyanoInc[atom] += -0.4;
                        }
                    } else if (pg.getCarboxy()[nb] == 700 || pg.getCarboxy()[nb] == 600) {
                        if (getAtno(nb) == 6) {
                            cyanoInc[atom] += 1.4;
                        } else if (getAtno(nb) != 7) {
                            cyanoInc[atom] += 2.0;

                        }
                    } else if (pg.getCarboxy()[nb] == 1 && pg.getGroupProperty()[nb] == 8000) {
                        if (isInRing[nb]) {
                            //check ring
                            int rii = getRingIndex(nb);
                            // Counts only a neighbour in a different, delocalized ring. rii is
                            // nb's smallest ring.
                            if (!isTheSameRing(ri, nb) && isDelocRing(rii)) {
                                cyanoInc[atom] += 2.0;
                            }
                        }
                    } else if (stype == -1 && pg.getCarboxy()[nb] == -1) {
                        if (getAtno(nb) == 6 && cHtab[nb].length == 4) {//sp3 carbon
                            cyanoInc[atom] += 0.85;
                        } else if (getAtno(nb) == 6 && isArA(nb)) {
                            // Aromatic carbon on beta: -0.85 in a shared five-membered ring, +0.15
                            // in another shared ring, +0.85 otherwise.
                            if (tr && size == 5) {
                                    cyanoInc[atom] += -0.85;
                            } else if (tr) {
                                cyanoInc[atom] += 0.15;
                            } else {
                                cyanoInc[atom] += 0.85;
                            }
                        }
                    }
                }
            }
        }
        // neighbours of the alpha atom
        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 200) {
                    if (getAtno(nb) != 6) {
                        cyanoInc[atom] += -2.0;
                    } else {
                        cyanoInc[atom] += 0.9;
                    }
                } else if (pg.getCarboxy()[nb] == 2) {
                    if (getBondType(alpha, nb) != MolBond.DOUBLE) {
                        if (isDBonded(nb)) {
                            cyanoInc[atom] += 4;
                        } else if (getAtno(nb) != 6) {
                            cyanoInc[atom] += -2.0;
                        }
                    }
                } else if (pg.getCarboxy()[nb] == 1) {
                    cyanoInc[atom] += 2.9;
                }
            }
        }
    }

    /**
     * Only sphere atoms at distances 1, 3 and 4 count. Example: a code-1000 atom at 3 and another
     * at 4 give 0.25 - 0.1 = 0.15.
     */
    private void setEWDeffect(int atom) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (d == 3) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[atom] += 0.25;
                } else if (pg.getCarboxy()[a] == 3 || pg.getCarboxy()[a] == 1000) {
                    cyanoInc[atom] += 0.25;
                }
            } else if (d == 4) {
                if (pg.getCarboxy()[a] == 900) {
                    cyanoInc[atom] += 0.15;
                } else if (pg.getCarboxy()[a] == 3 || pg.getCarboxy()[a] == 1000) {
                    cyanoInc[atom] -= 0.1;
                }
            } else if (d == 1) {
                if (getAtno(a) == 7 && pg.getCarboxy()[a] == 200) {
                    cyanoInc[atom] += 0.15;
                }
            }
        }
    }

    private void setGroupGroupInterAction(int ai) {
        int gxa;
        int g1 = pg.getGroupIndex()[ai];
        if (g1 != -1) {
            int[] ga = pg.getThisGroup(g1);
            for (int i = 0; i < ga.length; i++) {
                gxa = getNbGoupAtDist(-1, -1, 3);
                if (gxa != -1) {
                    if (actAtom != -1) {
                        setRXooh(ai, actAtom);
                    }
                }
            }
        }
    }

    /**
     * The type of a2 alone decides. Both atoms get 550 and point at each other, so the link reads
     * the same from either side. Both arrays start null and must be allocated first.
     */
    private void setRXooh(int a1, int a2) {
        int t = pg.getPrincipalType(a2);
        if (t == 300) {
            // ROOH H-Bond
            hbondType[a1] = 550;
            hbondType[a2] = 550;
            hbondCounterAtom[a1] = a2;
            hbondCounterAtom[a2] = a1;
        }
    }

    /**
     * Returns the group index of the first explicit neighbour in a group other than gref. actAtom
     * receives that neighbour.
     */
    private int getNbGroup(int gai, int gref) {
        for (int i = 0; i < cHtab[gai].length; i++) {
            int nb = cHtab[gai][i];
            if (nb < mol.getAtomCount()) {
                int gx = pg.getGroupIndex()[nb];
                if (gx != -1 && gx != gref) {
                    actAtom = nb;
                    return gx;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first code-300 atom at distance refd in sphere order.
     */
    private int getNbGoupAtDist(int ref1, int ref2, int refd) {
        int a, d;
        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            if (pg.getCarboxy()[a] == 300 && d == refd) {
                actAtom = a;
                return a;
            }
        }
        return -1;
    }

    /**
     * An explicit hydrogen neighbour also returns true, since only carbon is excluded.
     */
    private boolean isHeteroNbExist(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                int at = getAtno(nb);
                if (at != 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getRingIndex(int ai) {
        return charge.getRings().getSmallestRingIndex(ai);
    }

    private void setPyrrolidineInc(int atom, int type) {
        int ri = charge.getRings().getSmallestRingIndex(atom);
        int s = pkaBasicType[atom][1];
        int b = pkaBasicType[atom][2];
        if (ri != -1) {
            int size = nonAring[ri].length;
            // Worked example: type 3 with s of 20 or 25 gives 0.6 + 0.9 = 1.5, the same as the
            // cross-ring case.
            if (size == 5 || size == 4) {
                if (type == 2 && (s != 20 && s != 25)) {
                    cyanoInc[atom] += 0.23;
                } else if (type == 2 && b == -1) {
                    cyanoInc[atom] += -1.0;
                } else if (type == 3) {
                    if (isCrossRingBond(atom) && charge.getRings().getMultiRingCount() > 1) {
                        cyanoInc[atom] += 1.5;
                    } else {
                        cyanoInc[atom] += 0.6;
                        if (s == 20 || s == 25) {
                            cyanoInc[atom] += 0.9;
                        }
                    }
                }
                // Every ring atom counts separately, the centre included, so two sulfurs add their
                // term twice. Oxygen adds -1.05 only when column 3 is 2.
                for (int i = 0; i < nonAring[ri].length; i++) {
                    if (getAtno(nonAring[ri][i]) == 16) {
                        if (pkaBasicType[atom][3] == 2) {
                            cyanoInc[atom] += -1.15;
                        } else {
                            cyanoInc[atom] += -1.95;
                        }
                    } else if (getAtno(nonAring[ri][i]) == 8) {
                        if (pkaBasicType[atom][3] == 2) {
                            cyanoInc[atom] += -1.05;
                        }
                    } else if (getAtno(nonAring[ri][i]) == 6 && isEwdCR4NbExist(nonAring[ri][i])) {
                        cyanoInc[atom] += -0.6;
                    }
                }
            }
        }
    }

    private boolean isEwdCR4NbExist(int ai) {

        // Only the one neighbour returned by getAliNbxx is tested, not every neighbour.
        int r = getAliNbxx(ai, -1, false, false);
        if (r != -1 && isPh2_C_R2(r)) {
            return true;
        }
        return false;
    }

    private void setHaloAndPyrazineInc(int atom) {
        int ri = charge.getRings().findSmallestAraRing(atom);
        int rindx = charge.getRings().getLargestAraRingIndex(atom);
        // Must be set before isAraRingCanDisappear runs. When that returns true, both ring indices
        // are looked up again for the same atom.
        actRi_refAtom = atom;

        if (isAraRingCanDisappear()) {
            ri = charge.getRings().findSmallestAraRing(atom);
            rindx = charge.getRings().getLargestAraRingIndex(atom);
        }

        if (ri == -1) {
            return;
        }

        int rSize = aAtoms[ri].length;
        int ra;
        int nCount = 0;
        boolean pyrazine = false;
        int nb0;
        boolean pyrimidine = false;
        boolean azapyrimidine = false;
        for (int i = 0; i < rSize; i++) {
            if (getAtno(aAtoms[ri][i]) == 7) {
                nCount++;
            }
        }
        // nCount includes the centre atom itself, so in a six-membered ring with one nitrogen, a
        // nitrogen centre is the ring's only nitrogen.
        if (nCount == 1 && rSize == 6) {
            int a;
            //HALOGEN
            for (int i = 0; i < sphereSize; i++) {
                a = sphere[i];
                if (pg.getCarboxy()[a] == 1400) {
                    // The first entry of cHtab[a] is taken as the atom the group hangs on; other
                    // neighbours are not checked.
                    nb0 = cHtab[a][0];
                    if (isArA(nb0)) {
                        if (isTheSameAraRing2(ri, nb0)) {
                            cyanoInc[atom] -= 0.8;
                        }
                        if (dist[nb0] == 2 && isCrossArA(dd[nb0])) {
                            cyanoInc[atom] += 0.5;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1700) {
                    if (getAraNb(a, -1, false) != -1 && isTheSameAraRing2(ri, actAtom)) {
                        cyanoInc[atom] = -0.8;
                    }
                } else if (pkaBasicType[a][0] == 250 && (dist[a] == 2 || dist[a] == 3)) {
                    if (isTheSameAraRing(rindx, a)) {
                        // Worked example: a type-250 atom at distance 3 whose dd[dd[a]] is not a
                        // cross-ring atom gives 0.8 + 1.0 + 0.5 = 2.3.
                        cyanoInc[atom] += 0.8;
                        if (dist[a] == 3) {
                            int xy = dd[dd[a]];
                            cyanoInc[atom] += 1.0;
                            if (!isCrossArA(xy)) {
                                cyanoInc[atom] += 0.5;
                            }
                        }
                    }
                } else if (pg.getGroupType()[a] == 2152 && (dist[a] == 2 || dist[a] == 3 || dist[a] == 4)) {
                    if (isTheSameAraRing(rindx, a)) {
                        if (dist[a] == 4) {
                            cyanoInc[atom] += -2.2;
                        } else {
                            // Distance 2 gives 1.0. Distance 3 gives 2.5 if dd[dd[a]] is not a
                            // cross-ring atom, otherwise 1.0.
                            cyanoInc[atom] += 1.0;
                            if (dist[a] == 3) {
                                int xxy = dd[dd[a]];
                                if (!isCrossArA(xxy)) {
                                    cyanoInc[atom] += 1.5;
                                }
                            }
                        }
                    }
                } else if (isArA(a) && dist[a] == 4 && getBondType(dd[a], a) == MolBond.SINGLE
                        && isTheSameAraRing(ri, dd[a])) {
                    // Total is 0.3, or 1.0 when getBondCharge2 is below -0.12.
                    cyanoInc[atom] += 0.3;
                    double q = getBondCharge2(a);
                    if (q < -0.12) {
                        cyanoInc[atom] += 0.7;
                    }
                }
            }
        }

        // Another ring nitrogen at distance 3 sets pyrazine. One at distance 2 with code 2150 sets
        // pyrimidine. The pyrimidine flag is set only in this branch but is read by both fused and
        // single-ring rules below.
        if (nCount == 2) {
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                if (ra != atom && getAtno(ra) == 7) {
                    if (dist[ra] == 3) {
                        pyrazine = true;
                    } else if (dist[ra] == 2 && pg.getCarboxy()[ra] == 2150) {
                        pyrimidine = true;
                    }
                }
            }
            if (pyrazine) {
                int riL = charge.getRings().getLargestAraRingIndex(atom);
                // Uses the largest aromatic ring holding atom, not ri: 6 atoms gives -2.4, any
                // other size -1.2.
                if (aAtoms[riL].length == 6) {
                        cyanoInc[atom] -= 2.4;
                }
                else {
                        cyanoInc[atom] -= 1.2;
                }
            }
        } else if (nCount == 3 && rSize == 6) {
            // triazine
            boolean pyrz = false;
            boolean pyrm = false;
            boolean azan = false;
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                if (ra != atom && getAtno(ra) == 7) {
                    if (dist[ra] == 3) {
                        pyrz = true;
                    } else if (dist[ra] == 2) {
                        if (pg.getCarboxy()[ra] == 2150) {
                            pyrm = true;
                        }
                    } else if (dist[ra] == 1) {
                        azan = true;
                    }
                }
            }
            // Needs a ring nitrogen at distance 1 and one at distance 2 with code 2150.
            if (azan && pyrm) {
                azapyrimidine = true;
                cyanoInc[atom] += 2.5;
            }
            for (int i = 0; i < rSize; i++) {
                ra = aAtoms[ri][i];
                // Scans the neighbours of every ring atom, the centre included. A neighbour shared
                // by two ring atoms adds -1.16 twice.
                for (int j = 0; j < cHtab[ra].length; j++) {
                    int nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (getAtno(nb) == 7 && pkaBasicType[nb][0] == 1 && pkaBasicType[nb][1] == 11) {
                            cyanoInc[atom] += -1.1600000000000001;
                        }
                    }
                }
            }
        }

        // ri != rindx means the smallest and largest aromatic rings differ, as in a fused system.
        // The rules below apply only to groups on the other ring.
        if (ri != rindx) {
            for (int i = 0; i < sphereSize; i++) {
                int a = sphere[i];
                if (pg.getCarboxy()[a] == 1400) {
                    nb0 = cHtab[a][0];
                    if (isArA(nb0) && !isTheSameAraRing2(ri, nb0)) {
                        int d = dist[nb0];
                        if (d == 4) {
                            cyanoInc[atom] -= 0.8;
                        } else {
                            cyanoInc[atom] -= 0.2;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 300) {
                    nb0 = getAraNb(a, -1, false);
                    if (nb0 != -1) {
                        if (!isTheSameAraRing2(ri, nb0)) {
                            if (isTheSameAraRing2(rindx, nb0)) {
                                int d = dist[a];
                                // Distances other than 3 and 4 add nothing.
                                if (d == 4) {
                                    cyanoInc[atom] += 1.8;
                                } else if (d == 3) {
                                    cyanoInc[atom] += 1.6;
                                } else if (d == 5) {
                                    cyanoInc[atom] += 0;
                                }
                            }
                        }
                    }
                }
            }
            if (pyrimidine) {
                if (!isCrossAraNbExist(atom, -1)) {
                    for (int i = 0; i < rSize; i++) {
                        if (getAtno(aAtoms[ri][i]) == 7) {
                            if (isCrossAraNbExist(aAtoms[ri][i], atom)) {
                                cyanoInc[atom] += 1.1;
                            }
                        }
                    }
                }
                // pairs of ring atoms with an aromatic N neighbour outside the ring
                int ai = -1;
                int aj = -1;
                if (pkaBasicType[atom][1] != 125) {
                    for (int i = 0; i < rSize; i++) {
                        ra = aAtoms[ri][i];
                        if (getAraNb3(ra, ri, 7)) {
                            if (ai == -1) {
                                ai = ra;
                            } else if (aj == -1) {
                                aj = ra;
                            }
                            if (ai != -1 && aj != -1) {
                                if (getBondType(ai, aj) == MolBond.AROMATIC) {
                                    cyanoInc[atom] += 2.0;
                                }
                                ai = -1;
                                aj = -1;
                            }
                            
                        }
                    }
                }
            }
        } else {
            if (pyrimidine) {
                for (int i = 0; i < sphereSize; i++) {
                    int a = sphere[i];
                    if (pg.getCarboxy()[a] == 1400) {
                        nb0 = cHtab[a][0];
                        if (isArA(nb0) && isTheSameAraRing2(ri, nb0)) {
                            int d = dist[nb0];
                            if (d == 2) {
                                cyanoInc[atom] -= 0.8;
                            }
                        }
                    } else if (pg.getCarboxy()[a] == 1000) {
                        if (dist[a] == 2 || dist[a] == 4) {
                            if(isCommonAraRingNbExist(ri,a))
                            cyanoInc[atom] -= 1.2;
                        }
                    } else if (pg.getCarboxy()[a] == 500) {
                        // Requires the path atom -> x -> a, with a a nitrogen of group property
                        // 420.
                        if (dist[a] == 2 && getAtno(a) == 7 && dd[dd[a]] == atom && pg.getGroupProperty()[a] == 420) {
                            cyanoInc[atom] += 1.4;
                        }
                    } else if (pg.getCarboxy()[a] == 2150 && !isTheSameAraRing(ri, a)) {
                        // Only for a 2150 atom outside ring ri joined through a single bond two
                        // steps from the centre.
                        if (dist[a] == 3 && getBondType(dd[a], dd[dd[a]]) == MolBond.SINGLE) {
                            cyanoInc[atom] += -1.0;
                        }
                    }
                }
            }
        }
    }

    /**
     * True if ra has an explicit aromatic neighbour of atomic number type lying outside aromatic
     * ring ri.
     */
    private boolean getAraNb3(int ra, int ri, int type) {
        int nb, pc;
        for (int j = 0; j < cHtab[ra].length; j++) {
            nb = cHtab[ra][j];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    pc = getAtno(nb);
                    if (pc == type) {
                        if (!isTheSameAraRing(ri, nb)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if ai has an aromatic neighbour in aromatic ring ri.
     */
    private boolean isCommonAraRingNbExist(int ri, int ai) {
        for (int j = 0; j < cHtab[ai].length; j++) {
            int nb = cHtab[ai][j];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb) && isTheSameAraRing2(ri, nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setCHAcidCorr4(int cH) {
        double sum = 0.0;
        int sType = pkaAcidType[cH][7];
        // Only a six-membered ring that holds at least one aromatic atom adds -10.0. Any other
        // ring size leaves sum at 0.
        if (pkaAcidType[cH][11] == 1) {
            int rIndex = pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            if (rIndex == -1) {
                return;
            }
            boolean rr = false;
            int ss = this.nonAring[rIndex].length;
            for (int i = 0; i < this.nonAring[rIndex].length; ++i) {
                int aa = this.nonAring[rIndex][i];
                if (!this.isArA(aa)) continue;
                rr = true;
            }
            if (ss == 6 && rr) {
                sum += -10.0;
            }
        } else if (!this.isInRing[cH]) {
            for (int i = 0; i < this.cHtab[cH].length; ++i) {
                int nb = this.cHtab[cH][i];
                // Only when sType is -1: each in-range neighbour that is a carbon with four cHtab
                // entries and carboxy -1 adds 0.6. Two such neighbours give +1.2.
                if (nb >= this.mol.getAtomCount() || sType != -1 || this.pg.getCarboxy()[nb] != -1 || this.getAtno(nb) != 6 || this.cHtab[nb].length != 4) continue;
                this.cyanoInc[cH] = this.cyanoInc[cH] + 0.6;
            }
        } else if (this.isInRing[cH]) {
            int rindx = this.pkaAcidType[cH][8];
            int s = this.getRingSize(rindx, cH);
            for (int i = 0; i < this.cHtab[cH].length; ++i) {
                int nb = this.cHtab[cH][i];
                // cHtab entries at or above the atom count are skipped, so only in-range indices
                // reach the per-atom arrays.
                if (nb >= this.mol.getAtomCount()) continue;
                if (sType == -1 && this.pg.getCarboxy()[nb] == -1) {
                    if (this.getAtno(nb) != 6 || this.cHtab[nb].length != 4) continue;
                    // A qualifying sp3-like carbon neighbour adds 1.0 in rings larger than five
                    // and 0.3 otherwise.
                    if (s > 5) {
                        this.cyanoInc[cH] = this.cyanoInc[cH] + 1.0;
                        continue;
                    }
                    this.cyanoInc[cH] = this.cyanoInc[cH] + 0.3;
                    continue;
                }
                // A non-carbon neighbour with carboxy 1000 and two cHtab entries adds -1.5, only
                // in rings larger than five and only when sType is not -1.
                if (sType != -1 || this.pg.getCarboxy()[nb] != 1000 || getAtno(nb) == 6 || this.cHtab[nb].length != 2 || s <= 5) continue;
                this.cyanoInc[cH] = this.cyanoInc[cH] + -1.5;
            }
        }
        this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
    }

    private void setCHAcidCorr(int cH) {
        int rIndex;
        double sum = 0.0;
        int i = 0;
        // Every atom in the current sphere is summed, weighted by 1/d, so dist must be at least 1
        // here; a 0 would make the double division infinite. Example: a neutral basic atom with
        // mpk0 = 5 at d = 2 subtracts 5 / 10 = 0.5.
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            int d = this.dist[a];
            int chg = this.atomArray[a].getCharge();
            if (this.pkaBasicType[a][0] != -1 && chg == 0) {
                if (this.isBasicType(a) == 1) {
                    if (this.mpk0[a] < 0.0) {
                        // A negative mpk0 raises the sum: mpk0 = -2 at d = 2 adds 2 / 20 = 0.1.
                        sum += -this.mpk0[a] / (d * 10.0);
                    } else {
                        double pk0 = this.mpk0[a];
                        sum -= pk0 / (d * 5.0);
                    }
                }
            } else if (this.atomArray[a].getCharge() > 0) {
                // A positively charged atom that is not a neutral basic site lowers the sum: at d
                // = 2 it adds -10 / 8 = -1.25.
                sum += -10.0 / (d * 4.0);
            }
            ++i;
        }
        int subType = this.pkaAcidType[cH][7];
        if (subType == 16) {
            rIndex = this.pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            // Without a ring index, the sphere sum is still applied before returning, and the ring
            // rules below are skipped.
            if (rIndex == -1) {
                this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
                return;
            }
            i = 0;
            while (i < this.nonAring[rIndex].length) {
                int aa = this.nonAring[rIndex][i];
                int pc = this.atomArray[aa].getAtno();
                // Ring atoms with atomic number 16 or more add -3.3 each, and oxygen adds -2.3. A
                // ring holding one S and one O gives -5.6.
                if (pc == 16 || pc > 16) {
                    sum += -3.3;
                } else if (pc == 8) {
                    sum += -2.3;
                }
                ++i;
            }
        }
        if (this.pkaAcidType[cH][11] == 1) {
            rIndex = this.pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            // Same early exit as above: the accumulated sum is kept and the ring rule is skipped.
            if (rIndex == -1) {
                this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
                return;
            }
            boolean rr = false;
            int ss = this.nonAring[rIndex].length;
            int val = 0;
            while (true) {
                if (val >= this.nonAring[rIndex].length) break;
                int aa = this.nonAring[rIndex][val];
                if (this.isArA(aa)) {
                    rr = true;
                }
                ++val;
            }
            // A six-membered ring adds -9.0 whether or not it holds an aromatic atom.
            if (ss == 6 && !rr) {
                sum += -9.0;
            } else if (ss == 6 && rr) {
                sum += -9.0;
            }
        }
        this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
    }

    /**
     * True only when the charge state of the group holding ai equals sign exactly.
     */
    private boolean isChargedGroup(int ai, int sign) {
        int gi = this.pg.getGroupIndex()[ai];
        int chgstate = this.pg.getGroupCharge(gi);
        if (chgstate == sign) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first position of atom in pkaActiveAtoms, or -1 when it is
     * absent.
     */
    private int getpKaActiveAtomIndex(int atom) {
        int i = 0;
        while (i < this.pkaActiveAtoms.length) {
            if (this.pkaActiveAtoms[i] == atom) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Three-way result: 1 for an active atom of pKa type 1, -1 for an active atom of any other
     * type, 0 when the atom is not pKa-active.
     */
    private int isBasicType(int ai) {
        int y = this.getpKaActiveAtomIndex(ai);
        if (y != -1) {
            if (this.pKaType[y] == 1) {
                return 1;
            }
            return -1;
        }
        return 0;
    }

    private void setHeteroAraCorr(int nitrogen, boolean vinilPath) {
        int i;
        int a;
        int c = 0;
        int cc = 0;
        int carbon = -1;
        int rind = -1;
        // rind stays -1 for a ring nitrogen reached by a vinyl path or a chain nitrogen. That
        // value switches off the ring terms below and enables the rind == -1 branch in the sphere
        // loop.
        if (this.isInRing[nitrogen] && !vinilPath) {
            rind = this.charge.getRings().getSmallestRingIndex(nitrogen);
            for (i = 0; i < this.nonAring[rind].length; ++i) {
                a = this.nonAring[rind][i];
                // c counts ring atoms with sAra 1, and cc counts delocalisable ones. carbon keeps
                // the last delocalisable carbon seen.
                if (this.sAra[a] == 1) {
                    ++c;
                }
                if (this.delocAble[a] == -1) continue;
                if (this.getAtno(a) == 6) {
                    carbon = a;
                }
                ++cc;
            }
            if (c >= 3) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 2.5;
            }
            int size = this.nonAring[rind].length;
            if (size == 5 && cc == 2 && carbon != -1) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -2.5;
                if (this.getAraNb(carbon, -1, false) != -1) {
                    this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.6;
                    // This tests the aromatic ring of actAtom, not of nitrogen.
                    if (this.isHeteroARing(this.actAtom)) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 3.7;
                    }
                }
            } else if (size > 5 && cc == 2 && carbon != -1) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -2.2;
                if (this.getAraNb(carbon, -1, false) != -1) {
                    this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.6;
                }
            }
        }
        // The sphere loop below reads sphere, sphereSize and dist, so this call must come first.
        this.getAtomDistances(nitrogen, 6);
        int ri_common = this.pkaBasicType[nitrogen][4];
        i = 0;
        while (i < this.sphereSize) {
            a = this.sphere[i];
            int chg = this.atomArray[a].getCharge();
            if (this.pkaBasicType[a][0] == 200 && chg == 0) {
                if (this.dist[a] == 4) {
                    // dd is applied twice to reach the atom checked against the ring. A
                    // ring-internal hit lowers the value, and an outside hit raises it.
                    if (this.isArA(this.dd[this.dd[a]]) && rind != -1) {
                        if (this.isInThisRing(rind, this.dd[this.dd[a]])) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 0.2;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.25;
                        }
                    } else {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.5;
                    }
                } else if (this.dist[a] == 3) {
                    if (this.isArA(this.dd[a]) && rind != -1) {
                        if (this.isInThisRing(rind, this.dd[a])) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 0.5;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.5;
                        }
                    } else {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 1.0;
                    }
                }
            } else if (rind == -1) {
                if (this.dist[a] == 1) {
                    if (this.isInRing[a]) {
                        if (this.getHCount(nitrogen) == 1) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -1.5;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -0.8;
                        }
                    } else if (this.isDBonded(a) && this.actAtom == nitrogen) {
                        if (this.getAza(nitrogen) != -1) {
                            if (this.getAraNbcount(a) == 1) {
                                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.4;
                            }
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -1.4 * (double)this.getAraNbcount(a);
                        }
                    }
                } else if (this.dist[a] == 5) {
                    if (this.pg.getGroupType()[a] == 23) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 1.0;
                    }
                } else if (this.dist[a] == 4 && !this.isArA(a)) {
                    if (this.isArA(this.dd[a])) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -0.4;
                    } else if (!(ri_common == -1 || this.isInRing[nitrogen])) {
                        int t = this.pg.getCarboxy()[a];
                        if (t == 1 && this.isTheSameRing(ri_common, a)) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -3.0;
                        }
                    }
                }
            }
            ++i;
        }
        return;
    }

    private void setSO2Corr(int oh) {
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            if (this.pg.getCarboxy()[a] == 800 && this.getAtno(a) == 16) {
                if (this.dist[a] == 4) {
                    this.cyanoInc[oh] = this.cyanoInc[oh] + -1.3;
                } else if (this.dist[a] == 3) {
                    this.cyanoInc[oh] = this.cyanoInc[oh] + -2.0;
                }
            }
            ++i;
        }
        // Runs after the sulfur terms on every call and passes acid-type slots 10 and 7 as ring
        // index and type.
        this.setHeteroEffect4(oh, this.pkaAcidType[oh][10], this.pkaAcidType[oh][7]);
    }

    private void setHeteroEffect4(int a, int ri, int type) {
        this.mol.getAtomCount();
        // Only type 40 with a valid ring index and an existing nonAring table gets any correction.
        if (ri == -1 || this.nonAring == null) {
            return;
        }
        if (type != 40) {
            return;
        }
        int c = 0;
        int ri_ara = -1;
        boolean condensed = false;
        int bAroma = this.pkaAcidType[a][2];
        if (bAroma != -1) {
            ri_ara = this.charge.getRings().findSmallestAraRing(bAroma);
            // The aromatic ring terms apply only when the aromatic neighbour bAroma lies in ring
            // ri.
            if (this.isTheSameRing(ri, bAroma)) {
                condensed = true;
            }
        }
        if (condensed && ri_ara != -1) {
            int i = 0;
            while (i < this.aAtoms[ri_ara].length) {
                int ra = this.aAtoms[ri_ara][i];
                int t = this.pg.getCarboxy()[ra];
                // Weights inside the condensed aromatic ring differ from the non-aromatic ones
                // below: 2150 gives -1.4 here and -0.5 there, and 500 without group type 10 gives
                // -1.0 here and -0.2 there. 1700 counts only below.
                if (t == 2150) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.4;
                } else if (t == 1100) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
                } else if (t == 1500) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 200) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 1) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 500) {
                    if (this.pg.getGroupType()[ra] == 10) {
                        this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
                    } else {
                        this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                    }
                }
                ++i;
            }
            this.cyanoInc[a] = this.cyanoInc[a] + this.getHeteroSideEffect(a, ri_ara, true);
        }
        int i = 0;
        while (i < this.nonAring[ri].length) {
            int ra = this.nonAring[ri][i];
            int t = this.pg.getCarboxy()[ra];
            if (t == 2150) {
                this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
            } else if (t == 1100) {
                this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
            } else if (t == 1500) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 200) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 1) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 1700) {
                this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
            } else if (t == 500) {
                if (this.pg.getGroupType()[ra] == 10) {
                    this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
                } else {
                    this.cyanoInc[a] = this.cyanoInc[a] + -0.2;
                }
            }
            ++i;
        }
        this.cyanoInc[a] = this.cyanoInc[a] + this.getHeteroSideEffect(a, ri, false);
    }

    private boolean isHeteroARing(int a) {
        int pc;
        int rindx = this.charge.getRings().findSmallestAraRing(a);
        if (rindx == -1) {
            return false;
        }
        int i = 0;
        while (i < this.aAtoms[rindx].length) {
            int ra = this.aAtoms[rindx][i];
            // True if the smallest aromatic ring of a holds a nitrogen whose first basic type is
            // 500, 600 or 200. False when a has no aromatic ring.
            if ((pc = this.atomArray[ra].getAtno()) == 7 && (this.pkaBasicType[ra][0] == 500 || this.pkaBasicType[ra][0] == 600 || this.pkaBasicType[ra][0] == 200)) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private void setArANHInc(int araNH) {
        int nnb;
        int chg;
        int[] ringInfo = this.charge.findLargestRing(araNH);
        this.actRi_refAtom = araNH;
        int c = 0;
        int i = 0;
        while (i < this.cHtab[araNH].length) {
            int nb = this.cHtab[araNH][i];
            if (nb < this.mol.getAtomCount() && this.isArA(nb)) {
                for (int j = 0; j < this.cHtab[nb].length; ++j) {
                    nnb = this.cHtab[nb][j];
                    if (nnb >= this.mol.getAtomCount() || this.isArA(nnb) || this.getAtno(nnb) != 8) continue;
                    chg = this.atomArray[nnb].getCharge();
                    // Each neutral, non-aromatic oxygen with acid type 0 on an aromatic neighbour
                    // moves 2.2 between the two sites: +2.2 on araNH and -2.2 on the oxygen.
                    if (this.pkaAcidType[nnb][0] != 0 || chg != 0) continue;
                    this.cyanoInc[araNH] = this.cyanoInc[araNH] + 2.2;
                    this.cyanoInc[nnb] = this.cyanoInc[nnb] + -2.2;
                }
                if (nb != araNH && this.getAtno(nb) == 7 && this.isTheSameAraRing2(ringInfo[0], nb)) {
                    ++c;
                }
            }
            ++i;
        }
        int y = ringInfo[4];
        // With y >= 4 and two same-ring nitrogen neighbours the total is -0.75 - 2.45 = -3.2. With
        // y = 3 and c = 2 it is +0.25.
        if (y >= 4) {
            this.cyanoInc[araNH] = this.cyanoInc[araNH] + -0.75;
        }
        if (c == 2) {
            if (y >= 4) {
                this.cyanoInc[araNH] = this.cyanoInc[araNH] + -2.45;
            } else if (y == 3) {
                this.cyanoInc[araNH] = this.cyanoInc[araNH] + 0.25;
            }
        }
    }

    private void setAraNHNO2Inc(int nh) {
        int ri = this.pkaAcidType[nh][8];
        int riL = this.charge.getRings().getLargestAraRingIndex(nh);
        this.actRi_refAtom = nh;
        boolean cond1 = false;
        boolean cond2 = false;
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            // For nitrogen the carboxy tests run before isArA, so an aromatic N with carboxy 1820,
            // 1300 or 100 never reaches the aromatic branch.
            if (this.getAtno(a) == 7) {
                if (this.pg.getCarboxy()[a] == 1820) {
                    if (this.dist[a] == 3) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -0.9;
                    } else if (this.dist[a] == 2) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -0.9;
                    }
                } else if (this.pg.getCarboxy()[a] == 1300) {
                    if (this.dist[a] == 3) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + 1.5;
                    }
                } else if (this.pg.getCarboxy()[a] == 100) {
                    int aa;
                    if (this.dist[a] == 3) {
                        aa = this.getAraNb(a, -1, false);
                        if (this.isTheSameAraRing2(ri, aa)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.5;
                        }
                    } else if (this.dist[a] == 4) {
                        aa = this.getAraNb(a, -1, false);
                        if (this.isTheSameAraRing2(riL, aa)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.5;
                        }
                    }
                } else if (this.isArA(a)) {
                    int ind2;
                    int ind1;
                    if (this.dist[a] == 2) {
                        ind1 = this.charge.getRings().findSmallestAraRing(a);
                        ind2 = this.charge.getRings().findSmallestAraRing(nh);
                        // An aromatic N two bonds away adds 2.5 each time it sits in a different
                        // smallest aromatic ring. One in the same ring only sets cond2.
                        if (ind1 != ind2) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 2.5;
                        } else {
                            cond2 = true;
                        }
                    } else if (this.dist[a] == 1) {
                        ind1 = this.charge.getRings().findSmallestAraRing(a);
                        ind2 = this.charge.getRings().findSmallestAraRing(nh);
                        if (ind1 == ind2 && !this.is123triazol(a, nh)) {
                            cond1 = true;
                        }
                    }
                } else if (this.sAra[a] == 1) {
                    if (this.dist[a] == 2) {
                        if (this.isDBonded(a)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 3.0;
                        }
                    }
                } else if (this.dist[a] == 2) {
                    int chg = this.atomArray[a].getCharge();
                    if (this.pkaBasicType[a][1] >= 901 && this.pkaBasicType[a][1] <= 905 && chg == 0) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + 2.2;
                    }
                } else if (this.dist[a] == 3 || this.dist[a] == 4) {
                    if (this.pg.getCarboxy()[a] == 950) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -1.0;
                    }
                }
            } else if (this.getAtno(a) == 16) {
                if (this.pg.getCarboxy()[a] == 800 && this.dist[a] == 3) {
                    this.cyanoInc[nh] = this.cyanoInc[nh] + 2.0;
                }
            } else if (this.getAtno(a) == 6) {
                // This test stands apart from the else-chain that follows, so a carbon can receive
                // both this term and one below.
                if (this.getAliNb(a, -1, false) != -1 && this.pg.getCarboxy()[this.actAtom] == 100 && this.dist[a] == 4
                        && this.isTheSameAraRing2(riL, a)) {
                    this.cyanoInc[nh] = this.cyanoInc[nh] + -1.2;
                }
                if (this.pg.getCarboxy()[a] != 1 && this.pg.getCarboxy()[a] != 2) {
                    if (this.pg.getCarboxy()[a] == 200) {
                        if (this.dist[a] == 3) {
                            if (this.pg.getGroupType()[a] != 11 && this.pg.getGroupType()[a] != 12) {
                                if (this.isAcidCONH2(a)) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -1.0;
                                }
                            } else {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + -2.5;
                            }
                            // Added on top of the group-type term above: a carboxy-200 carbon at
                            // distance 3 adds 0.7 or 0.75 again.
                            if (this.sAra[a] == 1) {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 0.7;
                            } else {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 0.75;
                            }
                        } else if (this.dist[a] == 2) {
                            if (this.sAra[a] == 1) {
                                if (this.pg.getGroupProperty()[a] == 410) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -0.8;
                                } else if (this.pg.getGroupType()[a] == 11) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -0.8;
                                } else {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + 0.2;
                                }
                            } else if (this.pg.getGroupType()[a] != 11) {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 1.85;
                            }
                        }
                    } else if (!this.isArA(a) && this.isInRing[a]) {
                        int ind = this.charge.getRings().getSmallestRingIndex(a);
                        int y = this.charge.isSemiAromaticRing(ind);
                        if (y == 100 || y == 200) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] - 0.8;
                        }
                    } else if (this.dist[a] == 1) {
                        if (this.isCX3Exist(a)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 0.7;
                        }
                    } else if (this.pg.getCarboxy()[a] == 500) {
                        // Counts only when dd applied twice leads back to nh.
                        int z = this.dd[this.dd[a]];
                        if (z == nh && this.atomArray[a].getAtno() == 6) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 1.5;
                        }
                    } else if (this.isGeminalAminoAcid(a, true)) {
                        if (this.dist[a] == 3) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.4;
                        }
                        if (this.dist[a] == 4) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.4;
                        }
                    }
                } else if (this.dist[a] == 3) {
                    if (this.pg.getGroupType()[a] == 18) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -2.5;
                    } else if (this.pg.getGroupType()[a] == 22) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -2.0;
                    }
                }
            }
            ++i;
        }
        // +0.9 only when both an adjacent same-ring aromatic N outside the triazole pattern and a
        // same-ring aromatic N at distance 2 were found.
        if (cond1 && cond2) {
            this.cyanoInc[nh] = this.cyanoInc[nh] + 0.9;
        }
    }

    private boolean isCX3Exist(int a) {
        int ac = this.mol.getAtomCount();
        int i = 0;
        while (i < this.cHtab[a].length) {
            int nb = this.cHtab[a][i];
            // nb != a excludes the atom itself, and only in-range indices are looked up.
            if (nb < ac && nb != a && this.pg.getCarboxy()[nb] == 2000) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private boolean is123triazol(int n, int nh) {
        int ac = this.mol.getAtomCount();
        int i = 0;
        while (i < this.cHtab[n].length) {
            int nb = this.cHtab[n][i];
            // True when n has an aromatic nitrogen neighbour other than nh.
            if (nb < ac && nb != nh && this.isArA(nb) && this.mol.getAtom(nb).getAtno() == 7) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private boolean isAcidCONH2(int ketoCarbon) {
        int i = 0;
        while (i < this.cHtab[ketoCarbon].length) {
            int nb = this.cHtab[ketoCarbon][i];
            // True when any in-range neighbour has acid-type slot 5 equal to 2.
            if (nb < this.mol.getAtomCount() && this.pkaAcidType[nb][5] == 2) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private void setOrthoAmidinInc(int atom, int st) {
        int alpha = this.pkaBasicType[atom][4];
        // Distances are measured from the alpha atom in slot 4 with limit 2, not from atom itself.
        this.getAtomDistances(alpha, 2);
        int ri = -1;
        int rs = -1;
        // The ring index and size are set only for subtype 121. Otherwise rs stays -1 and the rs >
        // 6 test below never passes.
        if (st == 121) {
            ri = this.pkaBasicType[atom][8];
            rs = this.getRingSize(ri);
        }
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            if (this.dist[a] == 2) {
                // True when carboxy is 1000 or 1100.
                if (!(this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100)) {
                    this.cyanoInc[atom] = this.cyanoInc[atom] + 1.35;
                } else if (this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100) {
                    if (this.isDBonded(atom) && this.pkaBasicType[atom][1] == 122 && (this.pkaBasicType[a][0] == 0 || this.pkaBasicType[a][1] == 10)) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] + -2.3;
                    }
                } else {
                    this.cyanoInc[atom] = this.cyanoInc[atom] + 1.35;
                }
            }
            ++i;
        }
        int common = this.pkaBasicType[atom][2];
        i = 0;
        while (i < this.cHtab[common].length) {
            int a = this.cHtab[common][i];
            if (a < this.mol.getAtomCount()) {
                if (!(this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100)) {
                    if (this.getAtno(a) == 16) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] - 2.0;
                    }
                } else if (this.pg.getCarboxy()[a] == 1500 && this.pg.getGroupProperty()[a] == 9800) {
                    if (this.getAtno(a) == 7 && !this.isInRing[a] && st == 121 && rs > 6) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] + 1.5;
                    }
                }
            }
            ++i;
        }
        return;
    }
    
    /**
     * Reads whatever the sphere and dist fields currently hold, so the result depends on the
     * center they were last filled for. True on the first distance-2 atom with carboxy 300.
     */
    protected boolean isAlphaAmineAcid() {
        for (int i = 0; i < this.sphereSize; ++i) {
            int a = this.sphere[i];
            if (this.dist[a] != 2 || this.pg.getCarboxy()[a] != 300) continue;
            return true;
        }
        return false;
    }
	
	/**
	 * Adds a distance-dependent correction to cyanoInc[ai]. Atoms at depth 0, 1 or above 11 fall
	 * through the switch. Even depths 4 to 10 share one block and odd depths 5 to 11 share
	 * another.
	 */
	private void setArOHDelocalization(int ai, int abAtom) {
		// collect the atoms up to distance 11
		getDelIsland(ai, 11);

		double sum = 0.0;
		double inc_f2 = 0.0;
		int chg = 0, hc = 0, hn = 0, hs = 0, hf3 = 0, hf4=0;
		int ca = 0;

		int rindx = pkaAcidType[ai][10];
		actRi_refAtom = abAtom;
		for (int i = 0; i < sphereSize; i++) {
			int atom = sphere[i];
			int depth = dist[atom];
			int neighbor;
			chg = atomArray[atom].getCharge();
			switch (depth) {
				case 2: {
					if (isArA(atom) && getAtno(atom) == 6) {
						neighbor = getAliNb(atom, -1);
						if (neighbor != -1) {
							if (pg.getCarboxy()[neighbor] == 1400) {
								hc++;
								int atno = getAtno(neighbor);
								if(atno == 9) {
									sum -= 0.4;
									inc_f2 += 0.4;
								}
							}
						} else {
							if (isCrossArA(atom)) {
								ca++;
							}
						}
					}
				}
				break;
				case 3: {
					if (isNitrogen(atom)) {
						if (pg.getCarboxy()[atom] == 1300) {
							sum -= 0.15;
						} else if (pg.getCarboxy()[atom] == 1200) {
							sum += 0.6;
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (rindx != -1) {
								if (isTheSameAraRing2(rindx, atom)) {
									sum -= 0.85;
								} else {
									if (isTheSameMesomerRing(abAtom, atom)) {
										sum -= 0.5;
									}
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300
							&& (pkaBasicType[atom][1] == 250)) {
							sum -= 0.85;
						}
					}
				}
				break;
				case 4:
				case 6:
				case 8:
				case 10: {
					if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 400) {
							// The effect fades with distance: depth 4 gives -0.5, 6 gives -0.389,
							// 10 gives -0.167.
							sum += 0.05556 * dist[atom] - 0.7222;
						} else if ((depth == 6) && (sAra[atom] == 1)) {
							neighbor = getAliNb2(atom, -1);
							if ((neighbor != -1)
								&& (pg.getCarboxy()[neighbor] == 2)
								&& (getAtno(neighbor) == 6)
								&& !isInRing[neighbor]) {
								int riL = charge.getRings().getLargestRingIndex(atom);
								if (isTheSameRing(riL, abAtom)) {
									sum -= 1.2;
									hs++;
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300) {
							if (((pkaBasicType[atom][1] == 250) || (pkaBasicType[atom][1] == 265))
								&& isTheSameRing(pkaBasicType[atom][7], abAtom)) {
								sum -= 1.15;
							}
						} else {
							if ((pkaAcidType[atom][0] == 6) && (pkaAcidType[atom][7] == 70)) {
								if (depth == 6) {
									neighbor = getAliNb(atom, -1);
									int riL = charge.getRings().getLargestRingIndex(neighbor);
									if (isTheSameRing(riL, abAtom)) {
										sum += 1.0;
									}
								}
							}
						}
					} else if (getAtno(atom) == 7) {
						if ((pg.getCarboxy()[atom] == 100)
							|| (pg.getCarboxy()[atom] == 1300)) {
							// This test reads ai's own basic type, not that of the visited atom.
							if ((pkaBasicType[ai][0] == 4300)
								&& (pkaBasicType[ai][1] == 250)) {
								sum -= 0.6;
							}
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (isTheSameMesomerRing(abAtom, atom)) {
								sum -= 1.9;
							}
						}
					} else if ((getAtno(atom) == 9) && (depth == 4)) {
						neighbor = getAraNb(atom, -1, false);
						if (neighbor != -1) {
							if (isTheSameAraRing2(rindx, neighbor)) {
								hf3++;
							}
						}
					}
				}
				break;
				case 5:
				case 7:
				case 9:
				case 11: {
					if (isNitrogen(atom)) {
						if (pg.getCarboxy()[atom] == 1300) {
							// Depth 5 gives -1.0, 7 gives -0.75, 9 gives -0.5, 11 gives -0.25.
							sum += 0.125 * dist[atom] - 1.625;
							if (depth == 5) {
								neighbor = getAraNb(atom, -1, false);
								if (neighbor != -1) {
									if (isTheSameAraRing2(rindx, neighbor)) {
										hn++;
									}
								}
							}
						} else if (pg.getCarboxy()[atom] == 100) {
							sum += 0.125 * dist[atom] - 1.625;
						} else if (chg == 0) {
							if (pkaBasicType[atom][0] == 1) {
								if (pkaBasicType[atom][1] == 901) {
									sum -= 0.5;
								}
							}
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (isTheSameMesomerRing(abAtom, atom)) {
								if (depth == 5) {
									sum -= 2.4;
								} else {
									sum -= 1.4;
								}
							}
						}
					} else if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 400) {
							// Depth 5 gives -1.15, 7 gives -0.85, 9 gives -0.55, 11 gives -0.25.
							sum += 0.15 * dist[atom] - 1.9;
						} else if (pg.getCarboxy()[atom] == 1) {
							sum -= 0.4;
						} else if ((depth == 5) && (sAra[atom] == 1)) {
							if (pg.getCarboxy()[atom] == 2) {
								int riL = charge.getRings().getLargestRingIndex(atom);
								if (isTheSameRing(riL, abAtom)) {
									hs++;
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300) {
							if (pkaBasicType[atom][1] == 250) {
								sum -= 0.35;
							}
						}
					} else if ((getAtno(atom) == 9) && (depth == 5)) {
						neighbor = getAraNb(atom, -1, false);
						if (neighbor != -1) {
							if (isTheSameAraRing2(rindx, neighbor)) {
								hf4++;
							}
						}
					}
				}
				break;
			}
		}
		// These pair terms use counts from the whole sphere, so they must run after the loop.
		if ((hc != 0) && (hn != 0)) {
			sum -= 0.85;
		}
		if ((hf3 != 0) && (hs != 0)) {
			sum -= 1.3;
		}
		// The fluorine term taken off at depth 2 is put back only when abAtom is not sAra 1 and no
		// hs, hf3 or hf4 case was seen. For one such fluorine, sum gets -0.4 in the loop and +0.4
		// here, a net 0.
		if (sAra[abAtom] != 1 && hs == 0 && inc_f2 != 0.0 && hf3==0 && hf4==0) {
			sum += inc_f2;
		}
		// Exactly one cross atom is needed; two or more give nothing.
		if (ca == 1) {
			cyanoInc[ai] -= 0.3;
		}
		// Adds to the existing value, so cyanoInc[ai] must already hold its starting increment.
		cyanoInc[ai] += sum;
	}

	/**
	 * Only the first multiple bond from beta that does not go back to alpha1 is used. Neighbour
	 * entries at or beyond the atom count are skipped.
	 */
	private void setCarboxylCN(int oh) {
		int beta = pkaAcidType[oh][4];
		int alpha1 = pkaAcidType[oh][3];

		boolean find = false;
		int bb = -1, carboxylType2 = -1, rindx = -1;
		// look for a multiple bond from beta that does not lead back to alpha1
		for (int i = 0; i < cHtab[beta].length && !find; i++) {
			int nb = cHtab[beta][i];
			if (nb < mol.getAtomCount() && nb != alpha1 && (getBondType(beta, nb) >= MolBond.DOUBLE)) {
				find = true;
				bb = nb;
			}
		}

		rindx = pkaAcidType[oh][10];
		int betaAtom = pkaAcidType[oh][4];
		// When this holds, the ring is taken as the smallest ring of the beta atom instead of the
		// stored index.
		if (isAraRingCanDisappear()) {
			rindx = charge.getRings().getSmallestRingIndex(betaAtom);
		}

		// Each 1000 atom in the ring adds -1.0, so two such atoms give -2.0.
		if (sAra[beta] == 1 && rindx != -1) {
			for (int ii = 0; ii < nonAring[rindx].length; ii++) {
				int ri = nonAring[rindx][ii];
				if (pg.getCarboxy()[ri] == 1000) {
					cyanoInc[oh] += -1.0;
				}
			}
		}

		if (find) {
			boolean hb1 = false;
			// hb1 is fixed before the loop. When beta's own acid already has this H-bond, no pair
			// is formed at depth 300.
			if (setArKetoHBond(beta, oh)) {
				hb1 = true;
			}
			for (int k = 0; k < cHtab[bb].length; k++) {
				int ct;	// cis/trans relation of alpha1 and alpha2
				int alpha2 = cHtab[bb][k];
				if (alpha2 < mol.getAtomCount() && alpha2 != beta) {
					// Ring atoms skip the stereo lookup and get ct 2, so they take the ct 2 and 3
					// increments.
					if (isInRing[alpha2]) {
						ct = 2;
					} else {
						ct = isCisorTrans(alpha1, beta, bb, alpha2);
					}
					// A value of -1 means the atom belongs to no group. Only aromatic atoms are
					// then scored.
					if (pg.getCarboxy()[alpha2] != -1) {
						switch (pg.getCarboxy()[alpha2]) {
							case 1 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -1.1;
								}
								break;
							case 2 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.75;
								} else {
									cyanoInc[oh] += -1.15;
								}
								break;
							case 100 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.75;
								} else {
									cyanoInc[oh] += -1.0;
								}
								break;
							case 200 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.6;
								} else {
									cyanoInc[oh] += -0.85;
								}
								break;
							case 300 : {
									// cis neighbouring acid groups may form an intramolecular H-bond
									if (ct == 1) {
										int oh2 = getCarboxylOH(alpha2);
										carboxylType2 = pkaAcidType[oh2][0];
										if (atomArray[oh2].getCharge() == 0) {
											switch (carboxylType2) {
												case 15 : {
														int beta2 = pkaAcidType[oh2][4];
														boolean hb2 = false;
														if (setArKetoHBond(beta2, oh2)) {
															hb2 = true;
														}
														if (!hb1 && !hb2) {
															if (ct == 1) {
																hbondType[oh] = 500;
																hbondType[oh2] = 500;
																hbondCounterAtom[oh] = oh2;
																hbondCounterAtom[oh2] = oh;
															}
														}
													}
													break;
												default :
													break;
											}
										}
									}
								}
								break;
							case 400 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.95;
								}
								break;
							case 500 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.95;
								}
								break;
							case 600 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.4;
								} else {
									cyanoInc[oh] += -0.6;
								}
								break;
							case 700 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.9;
								}
								break;
							// Cis or unknown stereo adds nothing here.
							case 1000 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += 0.4;
								}
								break;
							case 1100 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += 0.4;
								}
								break;
							case 1400 :
								if (ct == 1) {
									cyanoInc[oh] -= 0.3;
								}
								// Iodine or bromine adds -1.0 whatever the stereo.
								if ((getAtno(alpha2) == 53) || (getAtno(alpha2) == 35)) {
									cyanoInc[oh] += -1.0;
								}
								break;
							default :
								break;
						}
					} else {
						// aromatic substituent: effect scaled by its partial charge
						if (isArA(alpha2)) {
							if (ct == 1) { //cis
								cyanoInc[oh] += -0.7;
							} else if ((ct == 2) || (ct == 3)) {
								cyanoInc[oh] += -0.2;
							}

							// Inside the band -0.044 to 0.044 the value is linear, e.g. Qsum 0.02
							// gives 0.75 and Qsum 0 gives 0.5. Outside the band it is fixed at 1.1
							// or 0.1.
							double rValue = 12.5 * Qsum[alpha2] + 0.5;
							if (Qsum[alpha2] > 0.044) {
								rValue = 1.1;
							} else if (Qsum[alpha2] < -0.044) {
								rValue = 0.1;
							}
							cyanoInc[oh] += rValue;
						}
					}
				}
			}
		}
	}

	private int getCarboxylOH(int alpha) {
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (pkaAcidType[i][3] == alpha) {
				return i;
			}
		}
		// Atom 0 is the fallback when no atom has alpha in column 3, so it cannot be told apart
		// from a real match at atom 0. The first match wins.
		return 0;
	}

	// maps the stereo flag of the double bond to 1, 2, 3, or 0 if none of them
	private int isCisorTrans(int a1, int a2, int a3, int a4) {
		int stereo = mol.getStereo2(a1, a2, a3, a4);
		if (stereo == MolBond.CIS) {
			return 1;
		} else if (stereo == MolBond.TRANS) {
			return 2;
		} else if (stereo == MolBond.CIS_TRANS) {
			return 3;
		}
		return 0;
	}

	/**
	 * Does not build the sphere itself. It reads sphere, sphereSize and dist as they were last
	 * filled, and treats dist as the distance from nitrogen.
	 */
	private void setCyanoCorrection(int nitrogen) {
		int ri = charge.getRings().findSmallestAraRing(nitrogen);
		int riL = charge.getRings().getLargestAraRingIndex(nitrogen);

		actRi_refAtom = nitrogen;
		int depth, type;
		boolean commonRing = false, commonLRing = false;

		// True only for a basic type 3 nitrogen whose sAra is 1.
		boolean semiArAN = false;
		if (pkaBasicType[nitrogen][0] == 3) {
			if (sAra[nitrogen] == 1) {
				semiArAN = true;
			}
		}

		for (int i = 0; i < sphereSize; i++) {
			int atom = sphere[i];
			depth = dist[atom];
			type = pg.getCarboxy()[atom];

			// At depth 5 only the 1000 basic type is scored. Of the other depths outside 3 and 4,
			// only depth 2 contributes.
			if (depth == 5) {

				if (pkaBasicType[atom][0] == 1000) {
					if (pkaBasicType[atom][3] != 3) {
						cyanoInc[nitrogen] -= 0.8;
					}
				}
			} else if (depth != 3 && depth != 4) {
				if (dist[atom] == 2) {
					if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 1) {
							if (pg.getGroupProperty()[atom] == 421) {
								cyanoInc[nitrogen] += 2.1;
							} else {
								cyanoInc[nitrogen] += 1.5;
							}
						}
					} else if (getAtno(atom) == 7) {
						if (semiArAN && isArA(atom)) {
							int chg = atomArray[atom].getCharge();
							if (chg == 0) {
								if ((pkaBasicType[atom][0] == 200)
									|| (pkaBasicType[atom][0] == 500)
									|| (pkaBasicType[atom][0] == 600)) {
									cyanoInc[nitrogen] += -2.0;
								}
							}
						} else {
							if (pg.getCarboxy()[atom] == 2150
								&& pkaBasicType[atom][1] == 822
								&& pkaBasicType[atom][0] == 500) {
								if (!isTheSameAraRing2(ri, atom)) {
									if (isTheSameAraRing2(riL, atom)) {
										if ((pkaBasicType[nitrogen][1] == 822) 
											&& (pkaBasicType[nitrogen][0] == 500)) {
											cyanoInc[nitrogen] += 2.1;
										}
									}
								}
							} else if ((pg.getCarboxy()[atom] == 200)) 
							{
								if (isNbAtoms(pkaBasicType[nitrogen][2], atom)) {
									if ((pkaBasicType[nitrogen][0] == 3) && (pkaBasicType[nitrogen][1] == 17)) {
										cyanoInc[nitrogen] -= 1.0;
									}
								}
							}
						}
					} else if (getAtno(atom) == 16) {
						if (isArA(atom)) {
							cyanoInc[nitrogen] += 1.0;
						}
					}
				}
			} else {
				// depth 3 or 4
				type = pg.getCarboxy()[atom];
				// Reset for each atom. commonRing may already be set by the acid-type check below,
				// and then the ring scan is skipped.
				commonRing = false;
				commonLRing = false;

				if (pkaAcidType[atom][5] == 2) {
					if (depth == 3) {
						if (pkaAcidType[atom][0] == 6) {
							if (!isTheSameAraRing2(ri, pkaAcidType[atom][4])) {
								double bondCharge = getBondCharge2(atom);
								// A bond charge of 0 adds -0.78, and 0.1 adds -1.34.
								cyanoInc[nitrogen] += -5.6 * bondCharge - 0.78;
							}
						}
					} else if (depth == 4) {
						if (pkaAcidType[atom][0] == 4) {
							int ringNb = getAraNb(atom, -1, false);
							if (ringNb != -1) {
								if (isTheSameAraRing2(ri, ringNb)) {
									commonRing = true;
								}
							}
						}
					}
				}

				// does the group share an aromatic ring with the nitrogen?
				if (type == 400
					|| type == 1300
					|| ((type == 2) && (depth == 4))) {

					for (int k = 0; !commonRing && (k < cHtab[atom].length); k++) {
						if (isArA(cHtab[atom][k])) {
							if (isTheSameAraRing2(ri, cHtab[atom][k])) {
								commonRing = true;
							}
							if (isTheSameAraRing2(riL, cHtab[atom][k])) {
								commonLRing = true;
							}
						}
					}

					// Both type 2 cases add 1.0, so it does not matter which ring flag was set.
					if (type == 400 && commonRing) {
						cyanoInc[nitrogen] += -2.0;
					} else if (type == 1300 && commonRing) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -1.3;
						}
					} else if (type == 2 && commonRing) {
						cyanoInc[nitrogen] += 1.0;
					} else if (type == 2 && commonLRing) {
						cyanoInc[nitrogen] += 1.0;
					}
				}

				if (getAtno(atom) == 8) {
					if (pkaAcidType[atom][0] == 0) {
						if (dist[atom] == 3 || dist[atom] == 4) {
							int chg = atomArray[atom].getCharge();
							
							// Set after the ring scan above, so a match found there also counts
							// here.
							if (isTheSameAraRing2(ri, pkaAcidType[atom][1])) {
								commonRing = true;
							}

							if (chg == 0) {
								double shift = 0.0;
								if (pkaBasicType[nitrogen][0] == 500) {
									if (dist[atom] == 3) {
										cyanoInc[nitrogen] += 0.6;
										if (!commonRing) {
											cyanoInc[nitrogen] += +0.9;
										}
									}
									if (pkaBasicType[nitrogen][1] == 122) {
										if (dist[atom] == 3) {
											// This branch also changes the oxygen's own increment,
											// not just nitrogen's. shift carries the same amount
											// so that setSpecificSumInc below stays in step with
											// cyanoInc[atom].
											cyanoInc[atom] += 0.7;
											shift = 0.7;
										} else {
											cyanoInc[atom] -= 0.7;	
											shift = -0.7;
										}
									} else {
										if (dist[atom] == 3) {
											cyanoInc[atom] += 0.4;
											shift = 0.4;
										} else {
											cyanoInc[atom] += -0.7;
											shift = -0.7;
										}
									}
								} else if (pkaBasicType[nitrogen][0] == 600) {
									if (dist[atom] == 3) {
										cyanoInc[nitrogen] += 0.4;
										cyanoInc[atom] += +1.5;
										shift = 1.5;
									} else {
										cyanoInc[atom] += -0.7;
										shift = -0.7;
									}
								}
								// Called for every uncharged oxygen at depth 3 or 4. shift stays
								// 0.0 when nitrogen's basic type is neither 500 nor 600.
								setSpecificSumInc(atom, 0, shift);
							}
						}
					} else if ((type == 1000) || (type == 1100)) {
						if (dist[atom] == 3) {
							// Recomputed against the smallest aromatic ring only.
							commonRing = false;
							for (int k = 0; !commonRing && (k < cHtab[atom].length); k++) {
								if (isArA(cHtab[atom][k])) {
									if (isTheSameAraRing2(ri, cHtab[atom][k])) {
										commonRing = true;
									}
								}
							}
							if (commonRing) {
								if (isInRing[atom]) {
									cyanoInc[nitrogen] += -0.3;
								} else {
									cyanoInc[nitrogen] += 0.6;
								}
							}
						}
					}
				} else if (getAtno(atom) == 6) {
					if (pkaAcidType[atom][0] >= 0) {
						int chg = atomArray[atom].getCharge();
						if (chg == 0) {
							if ((mpk0[atom] != 0.0) && (mpk0[atom] < 11.0)) {
								if (dist[atom] == 4) {
									// linear in the acidic pKa of the carbon
									cyanoInc[nitrogen] -= (-0.226 * mpk0[atom] + 3.44);
								}
							}
						}
					} else if (cHtab[atom].length == 2) {
						if (depth == 4) {
							if (isArA(cHtab[atom][0]) || isArA(cHtab[atom][1])) {
								cyanoInc[nitrogen] -= 1.1;
							}
						} else if (depth == 3) {
							if (isArA(cHtab[atom][0]) || isArA(cHtab[atom][1])) {
								cyanoInc[nitrogen] -= 0.4;
							}
						}
					} else if (isArA(atom) && (depth == 3)) {
						if (!isTheSameAraRing2(ri, atom)) {
							if (isBridgeExist(atom)) {
								cyanoInc[nitrogen] += -0.25;
							}
						} else {
							if (isPhAmideNbExist(atom)) {
								if (!isHExist(actAraNb)) {
									cyanoInc[nitrogen] += -0.5;
								} else {
									if (pkaBasicType[nitrogen][0] == 500) {
										if (pkaBasicType[nitrogen][1] != -1) {
											cyanoInc[nitrogen] += 0.1;
										} else {
											cyanoInc[nitrogen] += 0.4;
										}
									}
								}
							}
						}
					}
				} else if (getAtno(atom) == 7) {
					if (isArA(atom) && (depth == 3)) {
						if (pkaBasicType[atom][0] == 200) {
							int prot = atomArray[atom].getCharge();
							if (prot == 0) {
								if ((pkaBasicType[nitrogen][0] == 500) && !isTheSameAraRing2(riL, atom)) {
									// When the neighbour's mpk0 does not exceed nitrogen's, add
									// 1.2, otherwise 0.25.
									if (mpk0[atom] <= mpk0[nitrogen]) {
										cyanoInc[nitrogen] += 1.2;
									} else {
										if (mpk0[nitrogen] < mpk0[atom]) {
											cyanoInc[nitrogen] += 0.25;
										}
									}
								} else {
									if (semiArAN) {
										cyanoInc[nitrogen] += -3.0;
									} else {
										// Sharing the smallest aromatic ring brings the total to
										// -4.0.
										cyanoInc[nitrogen] += -1.5;
										if (ri != -1) {
											if (isTheSameAraRing2(ri, atom)) {
												cyanoInc[nitrogen] += -2.5;
											}
										}
									}
								}
							}
						} else {
							if (pkaBasicType[atom][0] == 500) {
								if (pkaBasicType[nitrogen][0] == 500) {
									if (!isTheSameAraRing2(riL, atom)) {
										if (mpk0[atom] <= mpk0[nitrogen]) {
											cyanoInc[nitrogen] += 1.2;
										} else {
											if (mpk0[nitrogen] < mpk0[atom]) {
												cyanoInc[nitrogen] += 0.25;
											}
										}
									} else {
										if (!isTheSameAraRing2(ri, atom)) {
											if (pkaBasicType[nitrogen][1] == 822) {
												cyanoInc[nitrogen] += 1.0;
											}
										}
									}
								}
							}
						}
					} else if (depth == 4 && commonRing) {
						cyanoInc[nitrogen] += -0.75;
					} else if (pkaBasicType[nitrogen][0] == 500
						&& (pkaBasicType[atom][0] == 1000)) {
						if (depth == 3) {
							if (pkaBasicType[atom][3] == 1) {
								cyanoInc[nitrogen] += 0.0;
							} else if (pkaBasicType[atom][3] == 2) {
								cyanoInc[nitrogen] += 0.7;
							} else if (pkaBasicType[atom][3] == 3) {
								cyanoInc[nitrogen] += 0.75;
							}
						}
					}
				} else if (getAtno(atom) == 16) {
					if (pg.getCarboxy()[atom] == 1) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -2.0;
						} else if (dist[atom] == 4) {
							cyanoInc[nitrogen] += -1.0;
						}
					} else if (pg.getCarboxy()[atom] == 800) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -1.5;
						}
					}
				}
			}
		}
	}

    private boolean isPhAmideNbExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            // Neighbour entries at or beyond the atom count are skipped. actAraNb is set to the
            // first match and left unchanged when there is none.
            if (nb < mol.getAtomCount() && pg.getCarboxy()[nb] == 500) {
                actAraNb = nb;
                return true;
            }
        }
        return false;
    }

    private boolean isBridgeExist(final int a) {

        for (int i = 0; i < cHtab[a].length; i++) {
            final int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                // True as soon as any in-molecule neighbour is non-aromatic.
                if (!isArA(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 when a hydrogen or an index beyond the atom count is found first, 2 when an sp3
     * carbon of type -1 is found first, and 0 otherwise. Neighbour order decides between 1 and 2.
     */
    private int isCarbonAldehyde(final int atom) {

        if (getAtno(atom) != 6) {
            return 0;
        }
        // Requires exactly three neighbour entries.
        if (cHtab[atom].length != 3) {
            return 0;
        }

        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb >= mol.getAtomCount()) {
                return 1;
            }

            if (getAtno(nb) == 1) {
                return 1;
            }
            if (getAtno(nb) == 6 && cHtab[nb].length == 4 && pg.getCarboxy()[nb] == -1) {
                return 2;
            }
        }
        return 0;
    }

    private void setArOHBond(final int OH, final int alpha) {
        int ri, c, i, a, alpha2, chg, ri2;
        int j = 0;
        boolean find = false;

        // An OH already marked 240 is left alone, so repeated calls do not re-pair it.
        if (hbondType[OH] == 240) {
            find = true;
            return;
        }
        ri = charge.getRings().findSmallestAraRing(alpha);
        // The scan stops at the first pair set, so each call pairs OH with at most one partner
        // atom.
        for (i = 0; !find && i < mol.getAtomCount(); i++) {
            if ((hconj[i] == 1 || pg.getCarboxy()[i] == 1100) && (isTwoFoldHyperConj(i) || pg.getCarboxy()[i] == 1100) && !isInRing[i]) {
                // Recomputes the shared sphere and dist fields around candidate i, discarding the
                // caller's distance map.
                getAtomDistances(i, 3);
                c = 0;
                for (j = 0; !find && j < sphereSize; j++) {
                    a = sphere[j];
                    if (dist[a] == 3) {
                        chg = atomArray[a].getCharge();
                        if (pkaAcidType[a][0] == 0 && a != OH && chg == 0) {
                            alpha2 = pkaAcidType[a][1];
                            ri2 = charge.getRings().findSmallestAraRing(alpha2);
                            if (ri != ri2) {
                                // The pair is made on the second qualifying atom at distance 3,
                                // and only if both atoms are still unpaired (-1). This keeps
                                // hbondType and hbondCounterAtom symmetric.
                                if (++c == 2) {
                                    if (hbondType[OH] == -1 && hbondType[a] == -1) {
                                        find = true;
                                        hbondType[OH] = 240;
                                        hbondType[a] = 240;
                                        hbondCounterAtom[OH] = a;
                                        hbondCounterAtom[a] = OH;
                                    }
                                }
                            }
                        } else if (a == OH) {
                            if (++c == 2) {
                                if (hbondType[OH] == -1 && hbondType[a] == -1) {
                                    find = true;
                                    hbondType[OH] = 240;
                                    hbondType[a] = 240;
                                    hbondCounterAtom[OH] = a;
                                    hbondCounterAtom[a] = OH;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private boolean isTwoFoldHyperConj(final int Carbon) {
        int c = 0;
        for (int i = 0; i < cHtab[Carbon].length; i++) {
            int nb = cHtab[Carbon][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    c++;
                }
            }
        }
        // Exactly two aromatic neighbours; three also gives false.
        if (c == 2) {
            return true;
        } else {
            return false;
        }
    }

    // Sums substituent corrections for an aromatic amine, keyed on topological distance and group type
    private void setAnilinParaEffect(int aniline, int alpha, int aat) {
        int starta, hc, a, i, d, m, ri, ri2, t, rL, y, x, chg;
        double sum = 0;
        boolean commonRing, aliRoot;

        // hc runs opposite to aat: aat 3 gives hc 0, aat 2 gives hc 1 and aat 1 gives hc 2.
        hc = 3 - aat;
        ri = charge.getRings().findSmallestAraRing(alpha);
        rL = charge.getRings().getLargestAraRingIndex(alpha);
        actRi_refAtom = alpha;

        int oNO2Count = 0;
        // This overwrites the shared sphere, dist and sphereSize fields. Every dist[] read below,
        // including dist[actAtom], sees distances from the aniline atom up to 7 bonds.
        getAtomDistances(aniline, 7);
        y = aat;
        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            d = dist[a];
            // Only distances 3 to 7 enter the substituent table; distances 0 to 2 go to the
            // neighbour rules in the else branch below, and nothing beyond 7 is in the sphere.
            if (d == 3 || d == 5 || d == 4 || d == 6 || d == 7) {
                commonRing = false;
                t = pg.getCarboxy()[a];
                aliRoot = true;
                // With no group type and no hconj flag the ring scan is skipped, so commonRing
                // stays false and aliRoot stays true.
                if (t == -1 && hconj[a] != 1) {
                } else {
                    for (m = 0; !commonRing && m < cHtab[a].length; m++) {
                        if (isArA(cHtab[a][m])) {
                            aliRoot = false;
                            ri2 = cHtab[a][m];
                            // Both the smallest and the largest aromatic ring of alpha count as
                            // shared. The largest is tested only when it differs from the
                            // smallest.
                            if (isTheSameAraRing2(ri, ri2)) {
                                commonRing = true;
                            } else if (ri != rL) {
                                if (isTheSameAraRing2(rL, ri2)) {
                                    commonRing = true;
                                }
                            }
                        }
                    }
                }

                // The chain is first-match: an atom whose type matches but is not in a common ring
                // falls through to the plain distance rules further down. For example, a type 1300
                // atom outside the ring at distance 3 is tested as an sp3 nitrogen instead.
                if (t == 1300 && commonRing) {
                    if (hc == 2) {
                        if (dist[a] >= 5) {
                            sum = sum - 0.7;
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            // The first ortho hit and later ones use different increments. With hc
                            // 2 and two such atoms at distance 3, the sum gets -0.7 then -2.2, so
                            // -2.9 in total.
                            sum = sum - ((oNO2Count == 1) ? 0.7 : 2.2);
                        }
                    } else if (hc == 1) {
                        if (dist[a] == 5) {
                            sum = sum - 2.2;
                        } else if (dist[a] >= 6) {
                            sum = sum - 1.2;
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            sum = sum - ((oNO2Count == 1) ? 1.8 : -2.0);
                        }
                    } else if (hc == 0) {
                        if (dist[a] >= 5) {
                            sum = sum + (-1.5);
                        } else if (dist[a] == 3)
                        {
                            oNO2Count++;
                            sum = sum + ((oNO2Count == 1) ? 2.0 : 2.0);
                        }
                    }
                }  // t=1300

                else if (t == 100 && commonRing) {
                    if (dist[a] == 4)
                    {
                        sum = sum + (0.8);
                    }
                }   //t=100

                else if (t == 2 && commonRing) {
                    if (dist[a] == 4)
                    {
                        sum = sum + (0.8);
                    }
                }   //t=2 

                else if (t == 400 && commonRing) {
                    if (dist[a] >= 5) {
                        sum = sum + (-1.5);
                    } else if (dist[a] == 4) {
                        sum = sum - 0.5;
                    }

                } //t=400

                else if (t == 900 && commonRing) {
                    if (dist[a] == 5) {
                        if (hc == 2) {
                            if (y == 1) {
                                sum = sum + (0.45);
                            } else {
                                sum = sum + (0.45);
                            }
                        } else if (hc == 1) {
                            if (y == 1) {
                                sum = sum + (0.1);
                            } else {
                                sum = sum + (0.1);
                            }
                        } //hc=1
                    }
                } //t=900

                else if (t == 900 && aliRoot) {
                    if (dist[a] == 3 && hc == 0) {
                        sum = sum + 0.2;
                    }
                } // 900 aliRoot

                else if (t == 1000 && commonRing) {
                    if (dist[a] == 5) {
                        sum = sum + (0.45);
                    }
                } // t=1000

                else if (t == 1100 && commonRing)
                {
                    if (dist[a] == 5) {
                        sum = sum + (0.15);
                    }
                } // t=1100

                else if (t == 1400 && commonRing) {
                    if (dist[a] == 5) {
                        if (y == 1) {
                            m = getAtno(a);
                            if (m == 53 || m == 35) {
                                sum = sum + (-0.6);
                            } else {
                                sum = sum + (0.6);
                            }
                        } else {
                            sum = sum + (-0.75);
                        }
                    } else if (dist[a] == 4) {
                        if (aat == 3) {
                            sum = sum + (0.75);
                        }
                    }
                } // 1400

                else if (t == 2000)
                {
                    if (dist[a] == 4) {
                        if (isCommonAraNbExist2(a, aniline)) {
                            sum = sum + (0.25);
                        } else if (aat == 3 && commonRing) {
                            sum = sum + ( - 0.8);
                        }

                    }
                } //t=2000
                else if (t == 300 && commonRing) {
                    if (dist[a] == 4) {
                        if (aat == 2) {
                            sum = sum + ( - 0.8);
                        } else if (aat == 3) {
                            sum = sum + ( - 0.3);
                        }
                    }
                }   //t=300
                else if (dist[a] == 3)
                {
                    chg = atomArray[a].getCharge();
                    if (isSp3Nitrogen(a, chg, false)) {
                        sum = sum + (1.9);
                    }
                } // dist[a]=3
                else if (dist[a] == 4)
                {
                    if (isNitrogen(a)) {
                        chg = atomArray[a].getCharge();
                        if ((pkaBasicType[a][0] == 1000 || pkaBasicType[a][0] == 5) && chg == 0) {
                            sum = sum + (-0.5);
                        }
                    } else if (hconj[a] == 1) {
                        if (pg.getGroupType()[a] == 2905) {
                            if (commonRing) {
                                sum = sum + (0.35);
                            } else {
                                sum = sum + (0.75);
                            }
                        } else if (commonRing) {
                            sum = sum + (-0.1);
                        }
                    } else if (t == -1) {

                        if (getAtno(a) == 6) {
                            if (pg.getGroupType()[a] == 2905) {
                                sum = sum + (0.75);
                            }

                        }
                    }
                } // dist[a]=4
                else if (dist[a] == 5) {

                    chg = atomArray[a].getCharge();
                    if (pkaAcidType[a][0] == 1 && pkaAcidType[a][5] == 1 && chg == 0) {
                        starta = pkaAcidType[a][2];
                        commonRing = false;
                        if (isArA(starta)) {
                            ri2 = starta;
                            if (isTheSameAraRing2(ri, ri2)) {
                                commonRing = true;
                            } else if (ri != rL) {
                                if (isTheSameAraRing2(rL, ri2)) {
                                    commonRing = true;
                                }
                            }
                        }
                        if (commonRing) {
                            sum = sum + (0.5);
                        }
                    } else if (isSp3Nitrogen(a, chg, false)) {
                        sum = sum + (-1.0);
                    }

                } // dist[a]=5
            } else {
                if (d == 1) {
                    if (isDBondedExactly(a)) {
                        // This branch records no pKa increment. It only pairs the aniline with
                        // actHBatom, so actAtom and actHBatom must already be set by the caller.
                        if (isInRing[actAtom] && !isInTheSameRing(a, actAtom) && isRingKetoNbExist2(actAtom)) {
                            hbondType[aniline] = 100;
                            hbondCounterAtom[aniline] = actHBatom;
                            hbondType[actHBatom] = 100;
                            hbondCounterAtom[actHBatom] = aniline;
                        }
                    } else if (isSp3Carbon(a)) {
                        x = isIsphere(a, aniline);
                        if (aat == 3) {
                            if (x == 3) {
                                sum = sum + (2.0);
                            } else if (x == 2) {
                                sum = sum + (1.0);
                            } else if (x == 1) {
                                sum = sum + (0.75);
                            }
                        } else if (aat == 2) {
                            if (x == 3) {
                                sum = sum + (1.0);
                            } else if (x == 2) {
                                sum = sum + (0.5);
                            } else if (x == 1) {
                                sum = sum + (0.35);
                            } else if (x == 5) {
                                sum = sum + (-1.2);
                            }
                        }
                    }
                } else if (d == 2) {
                    if (isSp2Carbon(a)) {
                        if (isDBondedExactly(a) && dist[actAtom] == 3 && isSp2Carbon(actAtom)) {
                            sum = sum + (-1.05);
                        }
                    } else if (isSp3Carbon(a)) {
                        x = isIsphere(a, -1);
                        if (x == 4) {
                            sum = sum + (-1.0);
                        }
                    }
                }
            }
        }
        // The total is added once, on top of whatever cyanoInc already holds for this atom.
        cyanoInc[aniline] += sum;
    } // isanilin para effect

    private void setFusedRingEffect(final int ai) {
        int ri;
        if (isInRing[ai]) {
            ri = pkaBasicType[ai][8];

            // Only ring atoms in a condensed ring get the +1.6.
            if (isInCondensedRing(ai)) {
                cyanoInc[ai] += 1.6;
            }

        }
        return;
    }

    private boolean isInTheSameRing(final int a1, final int a2) {
        int ri1, ri2;
        // A mixed aromatic and non-aromatic pair is never in the same ring. The ring is looked up
        // from a1 only.
        if (isArA(a1) && isArA(a2)) {
            ri1 = charge.getRings().findSmallestAraRing(a1);
            actRi_refAtom = a1;
            if (ri1 != -1) {
                if (isTheSameAraRing2(ri1, a2)) {
                    return true;
                }
            }
        } else if (!isArA(a1) && !isArA(a2)) {
            ri2 = charge.getRings().getSmallestRingIndex(a1);
            if (ri2 != -1) {
                if (isTheSameRing(ri2, a2)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSp3Carbon(final int ai) {
        final MolAtom a = mol.getAtom(ai);
        // Explicit hydrogens count through the bond count, implicit ones through the H count.
        if (a.getBondCount() + a.getImplicitHcount() == 4 && a.getAtno() == 6) {
            return true;
        }
        return false;
    }

    private boolean isSp2Carbon(final int ai) {
        final MolAtom a = mol.getAtom(ai);
        if (a.getBondCount() + a.getImplicitHcount() == 3 && a.getAtno() == 6) {
            return true;
        }
        return false;
    }

    private boolean isSp3Nitrogen(final int ai, final int chg, final boolean impHAllowed) {
        final MolAtom a = mol.getAtom(ai);
        if (a.getAtno() != 7) {
            return false;
        }
        // Only a +1 charged nitrogen with four connections qualifies. Implicit hydrogens
        // disqualify it unless impHAllowed is set.
        if (chg != 1) {
            return false;
        }
        if (impHAllowed) {
        } else if (a.getImplicitHcount() != 0) {
            return false;
        }
        if (a.getBondCount() + a.getImplicitHcount() == 4) {
            return true;
        }
        return false;
    }

    private int isIsphere(final int a, final int f) {
        int nb, c, y;
        boolean x;

        c = 0;
        y = 0;
        x = isInRing[a];

        for (int i = 0; i < cHtab[a].length; i++) {
            nb = cHtab[a][i];
            // Neighbour indices at or above MOLATOMS are not atoms; they are counted in y.
            if (nb < charge.MOLATOMS) {
                if (nb != f && pg.getCarboxy()[nb] == -1 && cHtab[nb].length == 4) {
                    c++;
                }
            } else {
                y++;
            }
        }

        // Return codes: 4 or 3 sp3 carbon neighbours other than f give 4 or 3. A ring atom with
        // two such and one entry beyond MOLATOMS gives 2. An atom in a five-ring with an aromatic
        // neighbour gives 5. The same two-plus-one pattern outside a ring gives 1, and everything
        // else gives 0. f = -1 excludes no neighbour.
        if (c == 4) {
            return 4;
        } else if (c == 3) {
            return 3;
        } else if (x) {
            if (c == 2 && y == 1) {
                return 2;
            }
            if (getRingSize(a) == 5) {
                int t = getAraNb(a, -1, false);
                if (t != -1) {
                    return 5;
                }
            }
        } else if (c == 2 && y == 1) {
            return 1;
        }

        return 0;
    }

    public int getHbondType(final int ai) {
        // Before the tables are allocated, every atom reads as -1.
        if (hbondType == null) {
            return -1;
        } else {
            return hbondType[ai];
        }
    }

    public int getHbondCounterAtom(final int ai) {
        if (hbondCounterAtom == null) {
            return -1;
        } else {
            return hbondCounterAtom[ai];
        }
    }

    public int getKeyType(final int ai) {
        if (keyType == null) {
            return -1;
        } else {
            return keyType[ai][0];
        }
    }

    public int getKeyTypeCounterAtom(final int ai) {
        if (keyType == null) {
            return -1;
        } else {
            return keyType[ai][1];
        }
    }


    private void setDecreasedHyperConj(final int nitrogen) {
        int nb, metaN, ri, ri2, chg, k;
        int[] ringInfo;
        metaN = 0;

        int a, i, j, ra;
        final int Quinoline = 122;
        final int Acridine = 600;
        a = 0;
        ringInfo = charge.findLargestRing(nitrogen);
        ri = ringInfo[0];

        // No ring for the nitrogen: no correction is applied.
        if (ri == -1) {
            return;
        }

        if (ringInfo[2] >= 2) {
            ri = ringInfo[0];

            // When ringInfo[2] is at least 2, each hconj neighbour of a ring atom adds -0.4, but
            // only while ringInfo[2] is exactly 2.
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        chg = atomArray[nb].getCharge();
                        if (hconj[nb] == 1) {
                            if (ringInfo[2] <= 2) {
                                cyanoInc[nitrogen] += -0.4;
                            }
                        }

                        else
                        if (chg == 0 && pkaBasicType[nb][0] == 1) // NH2
                        {
                            if (isOrthoNH2(ra, nb)) {
                                a++;
                            }
                        }   //NH2
                    }
                }
            }

            // a counts pairs of a ring atom and a neutral NH2 neighbour where that ring atom also
            // has another nitrogen neighbour. More than two such pairs in a two-ring system give
            // one -2.2.
            if (a > 2 && ringInfo[2] == 2) {
                cyanoInc[nitrogen] += -2.2;
            }

        }
        else if (ringInfo[2] == 1) {
            ri = ringInfo[0];
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];
                    if (nb < mol.getAtomCount()) {
                        if (hconj[nb] == 1) {
                            // dist[] here is whatever the last getAtomDistances call left; this
                            // method does not recompute it before this branch.
                            if (dist[nb] == 2 || dist[nb] == 4) {
                                cyanoInc[nitrogen] += -0.32;
                                if (getAraNb(nb, ra, false) != -1) {
                                    if (getAtno(actAtom) == 7) {
                                        if (Qsum[actAtom] > 0)
                                        {
                                            cyanoInc[nitrogen] += -0.8;
                                        } else {
                                            cyanoInc[nitrogen] += -0.4;
                                        }
                                    }
                                }
                            } // dist[nb]=2 or 4
                            else if (dist[nb] == 3) {
                                cyanoInc[nitrogen] += 0.21;
                            }
                        }
                    }
                }
            }
        }
        // Quinoline is compared against column 1 and Acridine against column 0 of pkaBasicType.
        if ((pkaBasicType[nitrogen][1] == Quinoline || pkaBasicType[nitrogen][0] == Acridine) && ringInfo[2] >= 1) {
            ri = ringInfo[0];

            getAtomDistances(nitrogen, 3);
            for (i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                for (j = 0; j < cHtab[ra].length; j++) {
                    nb = cHtab[ra][j];

                    if (nb < mol.getAtomCount()) {
                        if (dist[nb] == 3) {
                            for (k = 0; k < mol.getAtomCount(); k++) {
                                chg = atomArray[k].getCharge();
                                if (chg == 0) {
                                    if (pkaBasicType[k][0] == 1) {
                                        if (pkaBasicType[k][4] == nb) {
                                            // ringInfo is reused here. The outer condition and ri
                                            // were already taken, so only ri2 depends on this
                                            // lookup.
                                            ringInfo = charge.findLargestRing(nb);
                                            ri2 = ringInfo[0];
                                            if (ri2 != ri) {
                                                metaN++;
                                            }
                                        }
                                    }
                                }
                            }// k
                        } // dist[
                    }
                } // j
            } // i 
        } // Quinoline
        // Any nonzero count of such NH2 groups gives a single -1.4, however many there are.
        if (metaN != 0) {
            cyanoInc[nitrogen] += -1.4;
        }
    }

    private boolean isOrthoNH2(final int ringArA, final int nh2) {
        int n;
        for (int i = 0; i < cHtab[ringArA].length; i++) {
            n = cHtab[ringArA][i];
            if (n < mol.getAtomCount()) {
                // True for any other nitrogen neighbour of the ring atom, including ring
                // nitrogens.
                if (isNitrogen(n) && n != nh2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setCHAcidCorrection(final int atom) {
        int CHType, nb, i, chg;

        for (i = 0; i < cHtab[atom].length; i++) {
            nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                // Only neutral neighbours with acid column 5 equal to 4 count. Types 1 and 100 add
                // -3.5, types 11 and 101 add -4.5, and every other type adds nothing. The
                // increments add up over all neighbours.
                if (pkaAcidType[nb][5] == 4 && (chg = atomArray[nb].getCharge()) == 0) {
                    CHType = pkaAcidType[nb][0];
                    switch (CHType) {
                        case -1:
                        case 0:
                            break;
                        case 1:
                            cyanoInc[atom] += -3.5;
                            break;
                        case 2:
                        case 5:
                            break;
                        case 11:
                            cyanoInc[atom] += -4.5;
                            break;
                        case 12:
                            break;
                        case 100:
                            cyanoInc[atom] += -3.5;
                            break;
                        case 101:
                            cyanoInc[atom] += -4.5;
                            break;
                        default:
                            break;
                    } //switch

                }
            } //if
        } // for
    }

    private void setCarboAmidHBond(final int nh) {
        int abAtom, L, pc, i, rindx, nb1, nb2, j, ra;
        double c;
        boolean changed, cond1, cond2;
        c = 0;
        abAtom = pkaAcidType[nh][1];
        rindx = -1;
        L = -1;

        changed = false;
        if (abAtom != -1) {

            // The alpha atom's smallest aromatic ring is preferred. Failing that, its smallest
            // non-aromatic ring is used, and changed selects nonAring instead of aAtoms as the
            // member table.
            rindx = charge.getRings().findSmallestAraRing(abAtom);
            actRi_refAtom = abAtom;
            if (rindx == -1) {
                if (isInRing[abAtom]) {
                    rindx = charge.getRings().getSmallestRingIndex(abAtom);
                    changed = true;
                }
                if (rindx == -1) {
                    return;
                }
                L = nonAring[rindx].length;
            } else {
                L = aAtoms[rindx].length;
            }

// --------------------- count ring heteroatoms
            c = 0.0;
            cond1 = false;
            cond2 = false;
            for (i = 0; i < L; i++) {
                if (!changed) {
                    ra = aAtoms[rindx][i];
                } else {
                    ra = nonAring[rindx][i];
                }
                pc = atomArray[ra].getAtno();
                if (pc != 6) {
                    c += 1.0;
                    if (pc == 8) {
                        cond1 = true;
                    } else if (pc >= 16) {
                        cond2 = true;
                    }
                }
            } // for i

            // At least two ring heteroatoms are needed. The factor depends on the heaviest kind
            // present: atomic number 16 or above beats oxygen, which beats the rest. For example,
            // O plus N gives 2 * -1.1 = -2.2, and S plus N gives -2.8.
            if (c >= 2) {
                if (cond2) {
                    cyanoInc[nh] += c * (-1.4);
                } else if (cond1) {
                    cyanoInc[nh] += c * (-1.1);
                } else {
                    cyanoInc[nh] += c * (-0.5);
                }
            }
//  ---------------------- ring nitrogens and polar groups two bonds from the alpha atom
            for (i = 0; i < cHtab[abAtom].length; i++) {
                // Walks atoms two bonds from abAtom, skipping the path back through nh and abAtom.
                // Each ring nitrogen in the chosen ring adds 0.75.
                nb1 = cHtab[abAtom][i];
                if (nb1 != nh) {
                    for (j = 0; j < cHtab[nb1].length; j++) {
                        nb2 = cHtab[nb1][j];
                        if (nb2 < mol.getAtomCount() && nb2 != abAtom) {
                            if (isArA(nb2)) {
                                if (getAtno(nb2) == 7) {
                                    if (isTheSameAraRing2(rindx, nb2)) {
                                        cyanoInc[nh] += 0.75;
                                    }
                                }
                            } else {
                                if (isInRing[nb2] && getAtno(nb2) == 7) {
                                    if (isTheSameRing(rindx, nb2)) {
                                        cyanoInc[nh] += 0.75;
                                    }
                                }
                            }

                            // All four group types raise logPHBondCounter, but type 300 adds no
                            // increment.
                            if (pg.getCarboxy()[nb2] == 200 || pg.getCarboxy()[nb2] == 300 || pg.getCarboxy()[nb2] == 1 || pg.getCarboxy()[nb2] == 2) {
                                logPHBondCounter++;
                                if (pg.getCarboxy()[nb2] != 300) {
                                    cyanoInc[nh] += 0.4;
                                }
                            }
                        }
                    }
                }
            }
        } // abAtom not -1
    }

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

    /**
     * Only the current ring actRindx is scanned; the result is true if any of its atoms has polar
     * code 200.
     */
    private boolean isAzetidinone(int a, int amine) {
        int ri = actRindx;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ria = nonAring[ri][i];
            if (pg.getCarboxy()[ria] == 200) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checking starts one step past dd[ai], at dd[dd[ai]], and covers s predecessors. With s = 2
     * it tests dd²(ai) and dd³(ai), while isCarbonR2 tests dd(ai) and dd²(ai). Any step that is a
     * polar-group atom, or a ring atom when r is set, gives false.
     */
    private boolean isCarbonR(int ai, int s, boolean r) {
        if (ai == -1) {
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            pai = dd[pai];
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as isCarbonR, but dd[ai] itself is the first atom tested. With s = 0 the result is
     * true for any ai other than -1.
     */
    private boolean isCarbonR2(int ai, int s, boolean r) {
        if (ai == -1) { 
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
            pai = dd[pai];
        }
        return true;
    }

    /**
     * Same walk as isCarbonR2, but gated on deprotonated instead of ai == -1. ai must therefore be
     * a valid index whenever deprotonated is true.
     */
    private boolean isCarbonR3(int ai, boolean deprotonated, int s, boolean r) {
        if (!deprotonated) {
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
            pai = dd[pai];
        }
        return true;
    }

    /**
     * Returns 0, 1 or 2; the second lookup starts from the first neighbour found, so the count
     * never exceeds 2.
     */
    private int getAraNbcount(int a) {
        int zz = getAraNb(a, -1, false);
        if (zz != -1) {
            zz = getAraNb(a, zz, false);
            if (zz != -1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Decides whether the atom is in the given ring and has exactly two
     * non-aromatic ring neighbours outside that ring beyond the given distance
     */
    private boolean isTetraRingAtom(int aref, int ai, int dref) {
        int c = 0, ac = mol.getAtomCount();
        int L = cHtab[ai].length;
        // ai must lie in ring aref. Only non-aromatic ring neighbours farther than dref and
        // outside aref are counted, and exactly two of them are required.
        if (!isTheSameRing(aref, ai)) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            // Connection-table entries at or beyond the atom count are skipped before per-atom
            // arrays are indexed; the same guard recurs throughout this class.
            if (!isArA(nb) && nb < ac && isInRing[nb]) {
                if (dist[nb] > dref && !isTheSameRing(aref, nb)) {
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
     * Atoms outside any polar group give false. A neighbour qualifies when it is in another group,
     * closer than dref, double bonded and farther than actAtom. Aromatic neighbours are considered
     * only when ara is true.
     */
    private boolean isOtherGiNbExist(int ai, int dref, boolean ara) {
        int refgi = pg.getGroupIndex()[ai];
        int ac = mol.getAtomCount();
        if (refgi == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            int f;
            if (!isArA(nb) && nb < ac) {
                f = pg.getGroupIndex()[nb];
                if (f != refgi && dist[nb] < dref && isDBonded(nb)) {
                    if (dist[actAtom] < dist[nb]) {
                        return true;
                    }
                }
            } else {
                if (ara && nb < ac) {
                    f = pg.getGroupIndex()[nb];
                    if (f != refgi && dist[nb] < dref && isDBonded(nb)) {
                        if (dist[actAtom] < dist[nb]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void setGammaAmineCount(int y) {
        gAmineCount = y;
    }

    private int getGammaAmineCount() {
        return gAmineCount;
    }

    protected boolean isPyrroleLike(int ai) {
        if (pkaBasicType[ai][0] == 250) {
            return true;
        }

        // pyrrole cycles be aromatic or non aromatic
        if (sAra[ai] == 1 || isArA(ai)) {
            MolAtom ma = mol.getAtom(ai);
            int t = ma.getBondCount();
            int tt = ma.getImplicitHcount();
            int ttt = ma.getCharge();
            // Non-carbon atom with charge zero or negative whose bond count plus implicit
            // hydrogens equals 3. Base type 250 short-circuits this test.
            if ((ttt == 0 || ttt < 0) && (t + tt) == 3 && getAtno(ai) != 6) {
                return true;
            }
        }
        return false;
    }

    protected boolean isPyrroleLikeNExist(int ai) {
        // Aromatic nitrogen with exactly three bonds.
        if (isArA(ai) && mol.getAtom(ai).getBondCount() == 3
                && getAtno(ai) == 7) {
            return true;
        }
        return false;
    }

    private boolean isPyridineLikeNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                // Base type 500 marks the pyridine-like neighbour; 250 is used for pyrrole-like
                // ones.
                if (pkaBasicType[nb][0] == 500) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPyridineN(int ara) {
        if (pkaBasicType[ara][0] == 500) {
            return true;
        }
        return false;
    }

    private boolean isBenzeneRing(int ara) {
        int rIndex = charge.getRings().findSmallestAraRing(ara);
        int a;

        // With no aromatic ring containing ara, the loop is skipped and true is returned.
        if (rIndex != -1) {
            int[] ra = charge.getRings().getAraRing(rIndex);
            for (int i = 0; i < ra.length; i++) {
                a = ra[i];
                int pc = atomArray[a].getAtno();
                if (pc != 6) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getHeteroCount(int ara) {
        int rIndex = charge.getRings().findSmallestAraRing(ara);
        int a, c = 0;

        // With no aromatic ring found the count stays 0.
        if (rIndex != -1) {
            int[] ra = charge.getRings().getAraRing(rIndex);
            for (int i = 0; i < ra.length; i++) {
                a = ra[i];
                int pc = atomArray[a].getAtno();
                if (pc != 6) {
                    c++;
                }
            }
        }
        return c;
    }

    protected boolean isPyrroleLikeNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                if (pkaBasicType[nb][0] == 250) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                // True for an aromatic oxygen or sulfur neighbour.
                if (isArA(nb) && (getAtno(nb) == 8 || getAtno(nb) == 16)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a double bond from a non-aromatic, non-polar ring atom of ri to an atom outside ri.
     */
    protected boolean isRingEten(int a, int ri) {

        if (ri == -1) {
            return false;
        }
        if (isArA(a)) {
            return false;
        }
        if (pg.getCarboxy()[a] != -1) {
            return false;
        }

        if (isInRing[a]) {
            if (isTheSameRing(ri, a)) {
                for (int i = 0; i < cHtab[a].length; i++) {
                    int nb = cHtab[a][i];
                    if (nb < mol.getAtomCount()) {
                        if (getBondType(a, nb) == MolBond.DOUBLE) {
                            if (!isTheSameRing(ri, nb)) {
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    private boolean isKetoRingEten1(int ai, int dref) {
        if (isDBonded(ai)) {
            int y = actAtom;
            int z;
            if (dist[y] > dref && isInRing[y]) {
                // The ring test is applied to actAtom, not ai; ai only has to be double bonded.
                z = getAraNb(y, -1, false, false);
                if (z != -1 && dist[z] > dref) {
                    int zz = getAraNb(y, z, false, false);
                    if (zz != -1 && dist[zz] > dref) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Unlike isRingEten, the double bond must stay inside ri, and both ends must be non-polar.
     */
    private boolean isALiRingEten(int a, int ri) {
        if (ri == -1) {
            return false;
        }
        if (isArA(a)) {
            return false;
        }
        if (!isInRing[a]) {
            return false;
        }
        if (!isTheSameRing(ri, a)) {
            return false;
        }

        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (isTheSameRing(ri, nb) && getBondType(a, nb) == MolBond.DOUBLE) {
                    if (pg.getCarboxy()[a] == -1 && pg.getCarboxy()[nb] == -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if one of the neighbour of the atom is double bonded to the
     * atom
     * 
     */
    protected boolean isDBBondedAtom(int n) {
        if (n == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[n].length; i++) {
            int nb = cHtab[n][i];
            if (nb < mol.getAtomCount()) {
                if (getBondType(n, nb) == MolBond.DOUBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isTheSameAliOrAraRing(int ri, int ai, boolean ara) {
        if (ara) {
            return isTheSameAraRing2(ri, ai);
        } else {
            return isTheSameRing(ri, ai);
        }
    }

    protected boolean isTheSameRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        int ac = mol.getAtomCount();
        if (ai < ac && ai >= 0) {
            if (!isInRing[ai]) {
                return false;
            }
            if (nonAring == null) {
                return false;
            }
            // An out-of-range atom or ring index, or an absent ring list, yields false instead of
            // an exception.
            if (ri > nonAring.length - 1) {
                return false;
            }

            for (int i = 0; i < nonAring[ri].length; i++) {
                if (nonAring[ri][i] == ai) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    protected boolean isTheSameAraRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        if (!isArA(ai)) {
            return false;
        }
        if (aAtoms == null) {
            return false;
        }
        int t = aAtoms.length;
        if (t < ri) {
            return false;
        }
        for (int i = 0; i < aAtoms[ri].length; i++) {
            if (aAtoms[ri][i] == ai) {
                return true;
            }
        }
        return false;
    }

    private boolean isTheSameAraRing2(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        if (!isArA(ai)) {
            return false;
        }
        if (aAtoms == null) {
            return false;
        }
        int t = aAtoms.length;

        if (t < ri) {
            return false;
        }
        // The ring is resolved against actRi_refAtom, not against ri alone. Callers must set
        // actRi_refAtom first, as isTheSameMesomerRing does. When isAraRingCanDisappear() holds,
        // ri is replaced by the largest aromatic ring of that reference atom.
        if (isArA(actRi_refAtom)) {
            if (isAraRingCanDisappear()) {
                ri = charge.getRings().getLargestAraRingIndex(actRi_refAtom);
            }
            if (ri==-1)
                return false;
            for (int i = 0; i < aAtoms[ri].length; i++) {
                if (aAtoms[ri][i] == ai) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    private boolean isTheSameMesomerRing(int ra, int ax) {
        int[] ri = charge.findLargestAraRingInfo(ax);
        // This assignment has to come before the isTheSameAraRing2 call, which reads
        // actRi_refAtom.
        actRi_refAtom = ax;
        if (ri[0] != -1) {
            if (isTheSameAraRing2(ri[0], ra)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true if merged aromatic ring atoms exist
     * 
     * @param ri1
     *            : the first ringindex
     * @param ri2
     *            : the second ringindex
     * @return true if the two aromatic rings share an atom
     */
    private boolean isCommonAraAtomExist(int ri1, int ri2) {
        if (ri1 != -1 && ri2 != -1) {
            for (int i = 0; i < aAtoms[ri1].length; i++) {
                int ai = aAtoms[ri1][i];
                for (int j = 0; j < aAtoms[ri2].length; j++) {
                    if (aAtoms[ri2][j] == ai) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Neither index is checked for -1; both must be valid for aAtoms and nonAring.
     */
    private boolean isCommonAraAliAtomExist(int ri1, int ri2) {

        for (int i = 0; i < aAtoms[ri1].length; i++) {
            int ai = aAtoms[ri1][i];
            for (int j = 0; j < nonAring[ri2].length; j++) {
                if (nonAring[ri2][j] == ai) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the smallest ring index of the first ring neighbour in connection-table order, or -1
     * if none is found.
     */
    protected int isRingKeto(int a) {
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (isInRing[nb]) {
                    return charge.getRings().getSmallestRingIndex(nb);
                }
            }
        }
        return -1;
    }

    protected boolean isTertButylGroup(int a) {
        // Exactly four connections, all real carbon atoms outside polar groups; any entry at or
        // beyond the atom count gives false.
        if (pg.getCarboxy()[a] == -1 && getAtno(a) == 6 && cHtab[a].length == 4) {
            for (int i = 0; i < cHtab[a].length; i++) {
                int nb = cHtab[a][i];
                if (nb >= mol.getAtomCount()) {
                    return false;
                }
                if (getAtno(nb) != 6) {
                    return false;
                }
                if (pg.getCarboxy()[nb] != -1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected boolean isArAConnectHalogen(int atom) {
        // Only the first connection-table entry is examined, so atom must have at least one
        // neighbour.
        if (isArA(cHtab[atom][0])) {
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest distance found among the atom and the non-oxygen
     * atoms of its group, a code for the element of that atom (12 carbon,
     * 14 nitrogen) and the index of that atom (-1 if the atom itself is not
     * in a ring and no closer group atom exists)
     * 
     */
    protected int[] findClosestGroupDist(int atom) {
        // dist/element code/atom index
        int[] info = { 0, 0, -1 };

        info[0] = dist[atom];
        if (getAtno(atom) == 6) {
            info[1] = 12;
        } else if (isNitrogen(atom)) {
            info[1] = 14;
        }
        if (isInRing[atom]) {
            info[2] = atom;
        }
        int gInd = pg.getGroupIndex()[atom];

        for (int w = 0; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            int atno = getAtno(a);
            if (atno != 8) {
                if (a != atom && dist[a] != 0 && dist[a] < info[0]) {
                    info[0] = dist[a];
                    if (atno == 6) {
                        info[1] = 12;
                    } else if (atno == 7) {
                        info[1] = 14;
                    }
                    info[2] = a;
                }
            }
        }
        return info;
    }

    protected boolean isREster(int carbon) {
        for (int i = 0; i < cHtab[carbon].length; i++) {
            int nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                // Any neighbour with two connections, polar code 2 and distance 3 makes the result
                // false.
                if (cHtab[nb].length == 2 && pg.getCarboxy()[nb] == 2
                        && dist[nb] == 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Set the Anilin ortho effect considered to be effective
     * 
     */
    private void setAnilinOrthoEffect(int anil, int alphaAtom) {
        int z=0, chg;
        int nb2;
        int aat=pkaBasicType[anil][3];
        int ria=pkaBasicType[anil][8];

        for (int i = 0; i < cHtab[alphaAtom].length; i++) {
            int nb1 = cHtab[alphaAtom][i];
            if (nb1 != anil) {
                for (int j = 0; j < cHtab[nb1].length; j++) {
                    nb2 = cHtab[nb1][j];
                    if (nb2 < mol.getAtomCount() && nb2 != alphaAtom) {
                        chg = atomArray[nb2].getCharge();
                        if (pkaBasicType[nb2][0] == 1 && chg == 0) {
                            // An uncharged neighbour of base type 1 lowers both this atom's and
                            // that neighbour's increment by 0.6.
                            cyanoInc[anil] += -0.6;
                            cyanoInc[nb2] += -0.6;
                        } else if (pkaAcidType[nb2][0] == 0 && chg == 0) {
                            cyanoInc[anil] += 0.85;
                        } else if ((pg.getCarboxy()[nb2] == 1000 || pg
                                .getCarboxy()[nb2] == 900)) {
                            if (getAtno(nb2) != 16) {
                                cyanoInc[anil] += 0.8;
                            }
                        }
                        // halogen
                        else if (pg.getCarboxy()[nb2] == 1400) {
                            int ff = getAtno(nb2);
                            // Fluorine adds 0.55. Bromine and iodine add 1 for aat 3 and -0.5 for
                            // aat 1. Any other element with atomic number of 17 or more adds 0.5
                            // or -0.2 for the same aat values; other aat values add nothing.
                            switch (ff) {
                            case 9:
                                cyanoInc[anil] += 0.55;
                                break;
                            case 35:
                            case 53:
                                if (aat==3) {
                                    cyanoInc[anil] += 1;
                                } else if (aat == 1) {
                                    cyanoInc[anil] += -0.5;
                                }
                                break;
                            default:
                                if (getAtno(nb2) >= 17) {
                                    if (aat==3) {
                                        cyanoInc[anil] += 0.5;
                                    } else if (aat == 1) {
                                        cyanoInc[anil] += -0.2;
                                    }
                                }
                                break;
                            }
                        }
                        // This test is independent of the chain above, so a non-aromatic atom can
                        // receive both a halogen or polar increment and a carbon increment.
                        if (!isArA(nb2)) {
                            if (getAtno(nb2) == 6) {
                                if (cHtab[nb2].length == 4) {
                                    if (pkaBasicType[anil][3] == 3) {
                                        cyanoInc[anil] += 0.1;
                                    } else {
                                        cyanoInc[anil] += -0.5;
                                    }
                                } else {
                                    if (isHinderedAnilin(anil)) {
                                        int t = pg.getCarboxy()[nb2];
                                        if (t == 200 || t == 2 || t == 500
                                                || t == 1) {
                                            if (isInRing[nb2]) {
                                                if (ria != -1 && isTheSameRing(ria, nb2)) {
                                                    // A substituent lying in the anilin's own ring ria
                                                    // adds no increment. The continue also skips
                                                    // collectlogPHBond for it.
                                                    continue;
                                                }
                                            }
                                            // z counts across the whole call. The first qualifying
                                            // substituent adds 1.7 (aat 3) or 1.2, and each later
                                            // one adds 0.595. For example, two such groups with
                                            // aat 3 give 1.7 + 0.595 = 2.295.
                                            if (z == 0) {
                                                if (aat == 3) {
                                                    cyanoInc[anil] += 1.7;
                                                } else {
                                                    cyanoInc[anil] += 1.2;
                                                }
                                                z++;
                                            } else {
                                                cyanoInc[anil] += 0.595;
                                            }
                                        }
                                    }
                                }
                            }
                            collectlogPHBond(nb2, anil);
                        }
                    }
                }
            }
        }
    }
    
    private boolean isHinderedAnilin(int anil) {
        int subBaseType = pkaBasicType[anil][1];
        int baseType = pkaBasicType[anil][0];
        int aat = pkaBasicType[anil][3];

        // Only aat 2 or 3 with base type 1 and no subtype (-1) counts as hindered.
        if (aat == 3 || aat == 2) {
            if (baseType == 1 && subBaseType == -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * hCount[amin] is never reset here, so repeated calls keep adding.
     */
    private void setAminHCount(int amin) {
        for (int j = 0; j < cHtab[amin].length; j++) {
            int nb = cHtab[amin][j];
            if (getAtno(nb) == 1) {
                hCount[amin]++;
            }
        }
    }
    
    /**
     * Counts connection-table neighbours with atomic number 1.
     */
    private int getImpHCount(int ai) {
        int c = 0;
        for (int j = 0; j < cHtab[ai].length; j++) {
            int nb = cHtab[ai][j];
            if (getAtno(nb) == 1) {
                c++;
            }
        }
        return c;
    }

    /**
     * Adds ring-nitrogen shifts to cyanoInc[ArN] from the sphere atoms at dist 1 to 5, and may
     * also shift cyanoInc[paraOH]. Flags are gathered over the whole loop and settled after it, so
     * the order of sphere atoms only matters for the counted ester and ether terms.
     */
    private void setHBond3(int ArN) {
			boolean pyrazineType = false;
			boolean pyrimidin = false;
			boolean etherInteraction = false;
			boolean tautomerN = false;
			boolean orthoTautomer = false;
			boolean orthopyr = false;
			boolean SHtautomer = false;
			boolean SHInc = false;
			int esterCount = 0;
			int paraOH = -1;
			int ror = 0;
			int riN = charge.getRings().findSmallestAraRing(ArN);
			actRi_refAtom = ArN;
			boolean qr = false;
			int Quinoline = 122;
			int Acridine = 600;
			// The two codes are compared in different columns, [1] and [0]. qr only changes how
			// dist-4 carboxy 1820 atoms are weighted.
			if (pkaBasicType[ArN][1] == Quinoline || pkaBasicType[ArN][0] == Acridine)
				qr = true;
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				double chg = atomArray[a].getCharge();
				if (dist[a] == 5) {
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[ArN] += -0.6;
					}
					if (baseType == 1000) {
						cyanoInc[ArN] += -0.75;
						cyanoInc[ArN] += getSecondaryShift(a, dist[a], pkaBasicType[a][3]);
					} else if (baseType == 3) {
						cyanoInc[ArN] += -0.75;
					} else if (baseType == 6) {
						cyanoInc[ArN] += -0.75;
					}
				} else if (dist[a] == 4) {
					int acidType = pkaAcidType[a][5];
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						if (qr) {
							if (isParaPos(a, riN)) {
								cyanoInc[ArN] += -3;
							} else {
								cyanoInc[ArN] += -0.6;
							}
						} else {
							cyanoInc[ArN] += -3;
						}
					} else if (pg.getCarboxy()[a] == 1) {
						int x = getAraNb(a, -1, false);
						if (x != -1) {
							if (isTheSameAraRing2(riN, x) && pg.getGroupProperty()[a] == 421) {
								cyanoInc[ArN] += 0.6;
							}
						}
					}
					if (acidType == 1 || acidType == 3) {
						if (pkaAcidType[a][0] == 0) {
							int riOH = charge.getRings().findSmallestAraRing(pkaAcidType[a][1]);
							if (riOH == riN) {
								paraOH = a;
								if (acidType == 3) {
									cyanoInc[ArN] += -1;
									SHInc = true;
									SHtautomer = true;
								} else {
									tautomerN = true;
								}
								if (isPyrNbExist(pkaAcidType[a][1])) {
									orthopyr = true;
								}
							}
						}
					} else {
						if (baseType == 1000) {
							cyanoInc[ArN] += -1;
						} else if (baseType == 3) {
							cyanoInc[ArN] += -1;
						} else if (baseType == 6) {
							cyanoInc[ArN] += -0.7;
						} else if (baseType == 1) {
							// isDiAra(a, true) fills actAraIndx, and isDiHAra reads it, so this
							// call must stay before isDiHAra.
							if (isDiAra(a, true)) {
								if (isDiHAra(a)) {
									cyanoInc[ArN] += -1.5;
								}
							} else {
								if (pg.getCarboxy()[a] == 950 && pg.getGroupProperty()[a] == 8000) {
									cyanoInc[ArN] += -1.1;
								} else if (pg.getCarboxy()[a] == 880 && !isArA(a)) {
								}
							}
						}
					}
				} else if (dist[a] == 3) {
					if (pkaAcidType[a][5] == 1) {
						if (pkaAcidType[a][0] == 1 && chg == 0.0) {
							hbondType[ArN] = 700;
							hbondCounterAtom[ArN] = a;
						} else if (pkaAcidType[a][0] == 5) {
							if (mpk0[ArN] < -2.5) {
								cyanoInc[ArN] += 3.85;
							}
						} else if (pkaAcidType[a][0] == -2) {
							cyanoInc[ArN] += 0.9;
						}
					}
					if (pkaAcidType[a][5] == 3 && pkaAcidType[a][0] == -2) {
						cyanoInc[ArN] += 0.65;
					}
					if (pkaAcidType[a][5] == 2 && (pkaAcidType[a][0] == 1 || pkaAcidType[a][0] == 2)) {
						int alpha = pkaAcidType[a][1];
						if (isTheSameAraRing2(riN, alpha)) {
							cyanoInc[ArN] += -1.7;
						}
					}
					if (pg.getCarboxy()[a] == 1100) {
						if (isArA(a) && getAtno(a) == 16) {
							// Applies only when following dd three times from a lands on ArN.
							if (dd[dd[dd[a]]] == ArN) {
								cyanoInc[ArN] += 2;
							}
						}
					} else {
						if (isTheSameAraRing2(riN, a)) {
							int xx = getAliNb(a, -1);
							if (xx != -1) {
								if (pg.getCarboxy()[xx] == 300) {
									cyanoInc[ArN] += 1;
								}
							}
						}
					}
				} else if (dist[a] == 2) {
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[ArN] += -0.6;
					}
					if (pkaAcidType[a][5] == 2) {
						if (pkaAcidType[a][0] == 4) {
							// A return of 0.0 means either no listed neighbour was found or a
							// type-1000 neighbour was found, and both give 1.3 here.
							double inc = getArNInc(a);
							if (inc == 0.0) {
								cyanoInc[ArN] += 1.3;
							} else {
								cyanoInc[ArN] += inc;
							}
						} else if (pkaAcidType[a][0] == 2 || pkaAcidType[a][0] == 6) {
							cyanoInc[ArN] += getArNInc(a);
						} else if (pkaAcidType[a][0] == 0) {
							if (!isTheSameAraRing2(riN, a)) {
								if (getBondType(a, dd[a]) != MolBond.AROMATIC) {
									cyanoInc[ArN] += -0.9;
								}
							} else {
								cyanoInc[ArN] += -0.9;
							}
						}
					}
					if ((pkaAcidType[a][5] == 1 || pkaAcidType[a][5] == 3)) {
						if (pkaAcidType[a][0] == 0 && mpk0[ArN] > 3) {
							tautomerN = true;
							orthoTautomer = true;
							if (pkaAcidType[a][5] == 3) {
								SHtautomer = true;
							}
						}
					}
					if (pg.getCarboxy()[a] == 2) {
						// The first such group adds 2.4 and each later one adds 4.0, so two groups
						// add 6.4.
						cyanoInc[ArN] += esterCount == 0 ? 2.4 : 4.0;
						esterCount++;
					} else if (pg.getCarboxy()[a] == 1000 || pg.getCarboxy()[a] == 1100) {
						// Only the first ether-like group sets etherInteraction. Any further one
						// adds 1.5 and clears it, so the 1.4 bonus below needs exactly one.
						if (ror == 0) {
							if (isSOR(a)) {
								cyanoInc[ArN] += 0.2;
							} else {
								cyanoInc[ArN] += 0.7;
							}
							etherInteraction = true;
						} else {
							cyanoInc[ArN] += 1.5;
							etherInteraction = false;
						}
						ror++;
					}
					if (isNitrogen(a)) {
						if (isArA(a)) {
							if (cHtab[a].length == 2) {
								pyrimidin = true;
							} else if (cHtab[a].length == 3) {
								cyanoInc[ArN] += -0.9;
							}
						} else if (baseType == 1 && isDiAra(a, true)) {
							// The increment is piecewise linear in r. For example, r = -0.1 gives
							// 0.7043 and r = 0.05 gives 0.0395. The two pieces differ by 0.14 at r
							// = 0.
							double r = getBondCharge2(a)+Qsum[a];
							if (r < 0) {
								cyanoInc[ArN] += -0.543*r+0.65;
							} else {
								cyanoInc[ArN] += -9.41*r+0.51;
							}
						} else {
							double inc = getArNInc(a);
							cyanoInc[ArN] += inc;
						}
					}
					if (getAza(a) != -1) {
						if (!isArA(a))
							if (pg.getCarboxy()[a] == -1)
								cyanoInc[ArN] += 2.0;
					}
					if (pg.getCarboxy()[a] == 200) {
						cyanoInc[ArN] += 1.0;
					}
				} else if (dist[a] == 1) {
					if (isArA(a)) {
						if (cHtab[a].length == 2) {
							pyrazineType = true;
						}
					}
				}
			}
			if (pyrimidin && etherInteraction) {
				cyanoInc[ArN] += 1.4;
			}
			double s = 0.0;
			if (tautomerN) {
				if (SHtautomer) {
					// Linear in Qsum. For example, Qsum = -0.1 gives 3.029.
					cyanoInc[ArN] += 43.21 * Qsum[ArN] + 7.35;
					if (!orthoTautomer) {
						// paraOH is never -1 here: without orthoTautomer, tautomerN can only have
						// come from the dist-4 branch, which also records paraOH.
						cyanoInc[paraOH] += 3.1;
						s = 3.1;
					} else {
						if (paraOH != -1 && !pyrazineType) {
							cyanoInc[paraOH] -= 1.0;
							s = -1.0;
						}
					}
				} else {
					// Linear in Qsum. For example, Qsum = -0.1 gives 1.7881.
					cyanoInc[ArN] += 30.769 * Qsum[ArN] + 4.865;
					if (paraOH == -1 || !orthopyr) {
						if (!orthoTautomer) {
							// As above, paraOH is set whenever orthoTautomer is false, so this
							// index is valid.
							cyanoInc[paraOH] += 1.0;
							s = 1.0;
						} else {
							if (paraOH != -1 && !pyrazineType) {
								cyanoInc[paraOH] -= 1.5;
								s = -1.5;
							}
						}
					}
				}
			} else if (paraOH != -1 && !SHInc && !pyrazineType) {
				cyanoInc[paraOH] -= 1.9;
				s = -1.9;
			}
			// s stays 0.0 when no para adjustment was made, and paraOH may then be -1.
			setSpecificSumInc(paraOH, 0, s);
    }

    /**
     * Walks up to z steps along dd, beginning one step past dd[a], so dd[a] itself is never
     * tested. Returns -1.2 at the first matching atom and stops advancing once the chain reaches
     * -1.
     */
    private double getSecondaryShift(int a, int z, int type) {
			int p = dd[a];
			boolean out = false;
			for (int i = 0; i < z; i++) {
				if (!out) {
					p = dd[p];
					if (p != -1) {
						if (pkaBasicType[p][0] == 1 && pg.getCarboxy()[p] == 880) {
							if (dist[p] == 2) {
								return -1.2;
							}
						}
					} else {
						out = true;
					}
				}
			}
			return 0.0;
    }

    private boolean isDiHAra(int a) {
			// The argument a is not used; this reads the two aromatic neighbours stored by the
			// last isDiAra(a, true) call.
			int y = actAraIndx[0];
			if (getHeteroCount(y) != 0) {
				y = actAraIndx[1];
				if (getHeteroCount(y) != 0) {
					return true;
				}
			}
			return false;
    }

    private boolean isParaPos(int a, int riN) {
			// cHtab entries at or above mol.getAtomCount() are skipped here and in the other
			// neighbour loops, so only valid atom indices reach the per-atom arrays.
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (isTheSameAraRing2(riN, nb)) {
							return true;
						}
					}
				}
			}
			return false;
    }

    /**
     * Returns the shift for the first neighbour, in cHtab order, that matches a listed group. A
     * type-1000 neighbour instead gets -1 added to its own cyanoInc entry, and 0.0 is returned.
     */
    private double getArNInc(int a) {
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (pg.getCarboxy()[nb] == 100) {
						return -4.5;
					}
					else if (pg.getCarboxy()[nb] == 1200) {
						return -2.5;
					}
					else if (pg.getCarboxy()[nb] == 400) {
						return -3.5;
					}
					else if (pg.getCarboxy()[nb] == 800) {
						return -3.0;
					}
					else if (pkaBasicType[nb][0] == 1000) {
						cyanoInc[nb] += -1;
						return 0.0;
					}
				}
			}
			return 0.0;
    }

    private boolean isSOR(int atom) {
    	int protonCount = atomArray[atom].getAtno();
    	if (protonCount == 16) {
    		return true;
    	}
    	return false;
    }

    /**
     * Subtracts 2 for each qualifying ring neighbour, so several neighbours accumulate. Atoms
     * outside any aromatic ring are left unchanged.
     */
    private void setSemiAraInc2(int ai) {
			int rIndx = charge.getRings().findSmallestAraRing(ai);
			if (rIndx == -1) {
				return;
			}
			actRi_refAtom = ai;
			for (int i = 0; i < aAtoms[rIndx].length; i++) {
				int ra = aAtoms[rIndx][i];
				for (int j = 0; j < cHtab[ra].length; j++) {
					int nb = cHtab[ra][j];
					if (nb < mol.getAtomCount()) {
						if (!isArA(nb) && isInRing[nb]) {
							int ind = charge.getRings().getSmallestRingIndex(nb);
							int y = charge.isSemiAromaticRing(ind);
							if (y == 100) {
								// The 100 and 200 branches apply the same rule.
								if (!isTheSameRing(ind, ra)) {
									if (pg.getCarboxy()[nb] != 200) {
										cyanoInc[ai] -= 2;
									}
								}
							} else if (y == 200) {
								if (!isTheSameRing(ind, ra)) {
									if (pg.getCarboxy()[nb] != 200)
										cyanoInc[ai] -= 2;
								}
							}
						}
					}
				}
			}
    }

    private void setOrthoAnilin(int n) {
			double inc = 0.0;
			int baseT = pkaBasicType[n][0];
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				if (dist[a] == 2) {
					int baseType = pkaBasicType[a][0];
					if (baseType == 1 && isDiAra(a, true) && isRightN(n, a)) {
						double r = getBondCharge2(a)+Qsum[a];
						// The extra 0.35 applies only when n has basic type 200. Every qualifying
						// dist-2 atom adds its own term.
						if (baseT == 200) {
							inc = 0.35;
						}
						if (r < 0) {
							cyanoInc[n] += -0.543*r+0.65 + inc;
						} else {
							cyanoInc[n] += -9.41*r+0.51 + inc;
						}
					}
				}
			}
    }

    private void setAzaInc(int atom) {
			int ri = charge.getRings().findSmallestAraRing(atom);
			actRi_refAtom = atom;
			int typ = pkaBasicType[atom][0];
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				if (dist[a] == 2) {
					int chg = atomArray[a].getCharge();
					if (pg.getCarboxy()[a] == 1) {
						if (getAtno(a) == 6) {

						} else if (getAtno(a) == 16) {
							cyanoInc[atom] += -2.2;
						}
					} else if (pg.getCarboxy()[a] == 200 || pg.getCarboxy()[a] == 500) {
						if (getAtno(a) == 6) {
							cyanoInc[atom] += -0.8;
						} else {
							cyanoInc[atom] += -1.27;
						}
					} else if (pg.getCarboxy()[a] == 1300 || pg.getCarboxy()[a] == 400) {
						cyanoInc[atom] += -2.2;
					} else if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[atom] += -1.6;
					} else if (pkaBasicType[a][3] == 1 && chg == 0) {
						if (getAtno(a) == 7) {
							if (isCrossAraNbExist(atom, -1)) {
								cyanoInc[atom] += 0.8;
							} else {
								cyanoInc[atom] += 1.7;
							}
						}
					} else if (pkaBasicType[a][3] == 2 && chg == 0) {
						if (getAtno(a) == 7 && !isArA(a)) {
							cyanoInc[atom] += 0.7;
						}
					} else if (pkaBasicType[a][3] == 3 && chg == 0 && pkaBasicType[a][0] == 1) {
						if (getAtno(a) == 7 && !isArA(a)) {
							double u = getUreaLikeInc(atom, a);
							cyanoInc[atom] += u;
						} else if(getAtno(a) == 6 && typ == 200 && !isTheSameAraRing(ri, a)) {
							int rii = charge.getRings().findSmallestAraRing(a);
							if (isTheSameAraRing(rii, dd[a])) {
								cyanoInc[atom] -= 0.4;
							}
						}
					} else if (isNitrogen(a)) {
						if (isCrossArA(a)) {
							cyanoInc[atom] += 1.67;
						} else if (pkaBasicType[a][0] == 250) {
							cyanoInc[atom] += 0.12;
							int x = getAliNb(a, -1);
							if (x != -1) {
								int tt = pg.getCarboxy()[x];
								if (getAtno(x) == 6 && tt == -1) {
									cyanoInc[atom] += 0.45;
								}
							}
						}
					}
				} else if (dist[a] == 3) {
					int chg = atomArray[a].getCharge();
					if (pg.getCarboxy()[a] != 1300 && pg.getCarboxy()[a] != 400) {
						if (getAtno(a) == 7) {
							if (isArA(a)) {
								if ((pkaBasicType[a][0] == 500 || pkaBasicType[a][0] == 600) && chg == 0) {
									int ind = charge.getRings().findSmallestAraRing(a);
									if (isTheSameAraRing2(ri, a)) {
										cyanoInc[atom] += -2.7;
									} else {
										if (isCommonAraAtomExist(ri, ind)) {
											cyanoInc[atom] += -2.0;
										} else {
											cyanoInc[atom] += 0.2;
										}
									}
								}
							} else {
								if (sAra[a] == 1) {
									if (pkaAcidType[a][0] < 0 && chg == 0) {
										cyanoInc[atom] += 1.0;
										if (pg.getCarboxy()[a] == 1600) {
											int ind = charge.getRings().getSmallestRingIndex(a);
											if (isCommonAraAliAtomExist(ri, ind)) {
												cyanoInc[atom] += 1.0;
											}
										}
									}
								} else if (pg.getCarboxy()[a] == 1600 || pg.getCarboxy()[a] == 1500) {
									if (isDBonded(a)) {
										cyanoInc[atom] += -1.0;
									}
								}
							}
						}
					} else if (getAtno(a) == 6 || isNitrogen(a)) {
						cyanoInc[atom] += -0.7;
					}
				}
				// This block runs for every carbon in the sphere whatever its dist. Only the
				// non-neighbour path is limited to dist 2 or 3.
				if (getAtno(a) == 6) {
					int chg = atomArray[a].getCharge();
					if (isGeminalAminoAcid(a, true)) {
						if (dist[a] == 3) {
							cyanoInc[atom] += -0.7;
						}
					} else {
						if (!NbAtom(atom, a)) {
							if (pkaAcidType[a][0] >= 0 && chg == 0) {
								if (mpk0[a] != 0.0 && mpk0[a] < 11) {
									if (dist[a] == 3 || dist[a] == 2) {
										// The increment is -(3.44 - 0.226*mpk0), applied only for
										// nonzero mpk0 below 11. For example, mpk0 = 4 gives
										// -2.536 and mpk0 = 10 gives -1.18.
										cyanoInc[atom] += -(-0.226 * mpk0[a] + 3.44);
									}
								}
							}
						} else {
							if (isArA(a)) {
								int xx = getAliNb(a, -1);
								int y = getAraNb(a, atom);
								if (getAtno(y) == 6 && xx != -1) {
									int t = pg.getCarboxy()[xx];
									if (getAtno(xx) == 6 && t == -1) {
										cyanoInc[atom] += 0.45;
									}
								}
							}
						}
					}
				}
			}
    }

    /**
     * Never true for aromatic atoms or for dist below 3. With ester set it needs neighbours coded
     * 2 and 950; without it, 300 and 950.
     */
    private boolean isGeminalAminoAcid(int ai, boolean ester) {
			if (isArA(ai)) {
				return false;
			}
			if (dist[ai] < 3) {
				return false;
			}
			boolean x = false, y = false, xx = false;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (pg.getCarboxy()[nb] == 2) {
						x = true;
					} else if (pg.getCarboxy()[nb] == 950) {
						y = true;
					}
					if (pg.getCarboxy()[nb] == 300) {
						xx = true;
					}
				}
			}
			if (x & y && ester) {
				return true;
			}
			if (xx & y && !ester) {
				return true;
			}
			return false;
    }

    /**
     * True if n has an aza partner or a non-carbon neighbour, or if a carbon neighbour links to
     * anilN and to an aromatic heteroatom.
     */
    private boolean isRightN(int n, int anilN) {
			if (getAza(n) != -1) {
				return true;
			}
			for (int i = 0; i < cHtab[n].length; i++) {
				int nb = cHtab[n][i];
				if (nb < mol.getAtomCount()) {
					if (mol.getAtom(nb).getAtno() != 6) {
						return true;
					} else {
						if (isResN(nb, n, anilN)) {
							return true;
						}
					}
				}
			}
			return false;
    }

    private boolean isResN(int nb, int n, int anilN) {
			int a = 0, b = 0;
			for (int i = 0; i < cHtab[nb].length; i++) {
				int nnb = cHtab[nb][i];
				// n is excluded so that the path back to the starting nitrogen is not counted.
				if (nnb < mol.getAtomCount() && nnb != n) {
					if (nnb == anilN) {
						a++;
					}
					if (isArA(nnb)) {
						if (mol.getAtom(nnb).getAtno() != 6) {
							b++;
						}
					}
				}
			}
			if (a != 0 && b != 0) {
				return true;
			}
			return false;
    }

    /**
     * actAraIndx is replaced on every call, so with store false it holds zeros. At most the first
     * two aromatic neighbours are stored.
     */
    private boolean isDiAra(int a, boolean store) {
			int c = 0;
			actAraIndx = new int[2];
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (store) {
							actAraIndx[c] = nb;
						}
						if (++c >= 2) {
							return true;
						}
					}
				}
			}
			return false;
    }

    private boolean NbAtom(int atom, int a) {
    		for (int i = 0; i < cHtab[atom].length; i++) {
    			int nb = cHtab[atom][i];
    			if (nb < mol.getAtomCount()) {
    				if (a == nb) {
    					return true;
    				}
    			}
    		}
    		return false;
    }

    /**
     * Requires a neutral aromatic atom with exactly three aromatic neighbours joined by bond type
     * 4 (aromatic).
     */
    protected boolean isCrossArA(int ai) {
			if (!isArA(ai)) {
				return false;
			}
			int c = 0;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (getBondType(nb, ai) == MolBond.AROMATIC) {
							c++;
						}
					}
				}
			}
			if (c == 3 && atomArray[ai].getCharge() == 0) {
				return true;
			}
			return false;
    }

    /**
     * Records the matching neighbour in actCrossAra. A ref of -1 excludes no neighbour.
     */
    private boolean isCrossAraNbExist(int ai, int ref) {
			if (!isArA(ai)) {
				return false;
			}
			int c = 0;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb) && nb != ref) {
						if (getBondType(nb, ai) == MolBond.AROMATIC) {
							if (isCrossArA(nb)) {
								actCrossAra = nb;
								return true;
							}
						}
					}
				}
			}
			return false;
    }

    private void setHaloCorrection(int atom, int type) {
        int haloCount = 0;// for halogen correction
        int b = pkaAcidType[atom][4];
        int ri = pkaAcidType[atom][10];

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            boolean w = false;

            if (pg.getCarboxy()[a] == 200 && isTheSameRing(ri, a) && dist[a] == 3) {
                cyanoInc[atom] += -0.5;
            }

            if (pg.getCarboxy()[a] == 1000 && isTheSameRing(ri, a) && getAtno(a) == 16) {
                if (dist[a] == 3) {
                    cyanoInc[atom] += -0.5;
                } else if (dist[a] == 4) {
                    cyanoInc[atom] += -0.5;
                }
            }

            if (pg.getCarboxy()[a] == 400) {
                int atno = getAtno(a);

                if (atno == 6) {
                    if (dist[a] < 9) {

                        if (b != -1 && isInRing[b]) {
                            w = true;
                        }

                        if (getAraNb(a, -1, false) == -1) {
                            // Quadratic in distance, e.g. d=3 gives -0.757, d=4 gives -1.128 and
                            // d=8 gives -0.327. When w is set it is further divided by d, so d=3
                            // becomes about -0.252.
                            double s = ((0.1143 * dist[a] * dist[a]) - (1.1714 * dist[a]) + 1.7286);

                            if (w) {
                                s = s / dist[a];
                            }

                            cyanoInc[atom] += s;
                        }
                    } else {
                        cyanoInc[atom] += -0.1;
                    }
                }
            }

            if (dist[a] >= 3) {
                int atno = getAtno(a);

                if (atno == 9 || atno == 17) {
                    int x = getAliNb(a, -1);
                    int t;

                    if (x != -1) {
                        t = pg.getCarboxy()[x];
                    } else {
                        t = -1;
                        x = getAraNb(a, -1, false);

                        if (x != -1) {
                            if (atno == 9) {
                                if (type == 8) {
                                    // aromatic fluorine
                                    cyanoInc[atom] += 1.0;
                                    // This skips only the haloCount step; the carboxy-based
                                    // increments above have already been applied for this atom.
                                    continue;
                                }
                            }
                        }
                    }

                    // A halogen with no aliphatic neighbour has t = -1, so it is counted unless
                    // the aromatic-fluorine branch took it.
                    if (t != 2000 && t != 2100) {
                        haloCount++;
                    } else if (hbondType[atom] == 600 && dist[a] > 3) {
                        cyanoInc[atom] += 0.3333333333333333;
                    }
                } else if (atno == 35 || atno == 53) {
                    if (dist[a] == 3) {
                        if (atno == 35) {
                            cyanoInc[atom] += -1.2;
                        } else {
                            cyanoInc[atom] += -1.9;
                        }
                    } else {
                        // Falls off as 1/d, e.g. d=4 gives -0.5 and d=5 gives -0.4.
                        cyanoInc[atom] += -2.0 / dist[a];
                    }
                }
            }
        }

        // Applied only for two or more counted halogens: n=2 adds 0.7 and n=3 adds 0.9.
        if (haloCount > 1) {
            cyanoInc[atom] += (-0.05 * haloCount * haloCount) + (0.45 * haloCount);
        }
    }

    private void setPolCorrection(int atom) {
        int haloCount = 0;// for halogen correction
        int b = pkaAcidType[atom][4];
        int t = pkaAcidType[atom][0];

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];

            if (pg.getCarboxy()[a] == 400) {
                getAtno(a);
            }

            if (dist[a] > 3) {
                int atno = getAtno(a);

                if (atno == 16 || atno == 7 || atno == 15) {
                    if (isArA(a) && dist[a] == 5) {
                        if (pg.getCarboxy()[a] == 2150) {
                            cyanoInc[atom] += 0.0;
                        } else if (pg.getCarboxy()[a] == 500) {
                            cyanoInc[atom] += 0.4;
                        }
                    } else if (isArA(a) && dist[a] == 4) {
                        if (pg.getCarboxy()[a] == 2150 && dd[dd[a]] == b) {
                            cyanoInc[atom] += -1.2;
                        }
                    } else if (getAraNb(a, -1, false) != -1 && dist[a] == 6) {
                        if (pg.getCarboxy()[a] == 1300) {
                            cyanoInc[atom] += 0.4;
                        }
                    }

                    if (getXCount(a) > 1) {
                        if (pg.getCarboxy()[a] == 800) {
                            if (isArA(dd[dd[a]])) {
                                cyanoInc[atom] += 0.2;
                            }
                        } else {
                            // Only reached for dist > 3: d=4 gives 0.13 and d=5 gives 0.3475.
                            cyanoInc[atom] += 0.2175 * (dist[a] - 1) - 0.5225;
                        }
                    }
                } else {
                    if (pg.getCarboxy()[a] == 300) {
                        if (pkaAcidType[a][0] == pkaAcidType[atom][0]) {
                            if (getHbondType(a) == -1 && getHbondType(atom) == -1) {
                                if (!isBetaAmineNbExist(a) && !isBetaAmineNbExist(atom)) {
                                    if (dist[a] == 6) {
                                        if (isCarbonR(pkaAcidType[a][8], 2, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    } else if (dist[a] == 7) {
                                        if (isCarbonR(pkaAcidType[a][8], 3, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (pg.getChargeState()[a] == 1000) {
                                int bb = dd[dd[a]];

                                if (getAtno(bb) == 6) {
                                    if (cHtab[bb].length == 4) {
                                        if (isCarbonR3(bb, true, 2, true)) {
                                            cyanoInc[atom] += 0.7;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (dist[a] == 3) {
                int atno = getAtno(a);

                if (atno == 16 || atno == 7 || atno == 15) {
                    if (getXCount(a) > 1) {
                        cyanoInc[atom] += -0.81;
                    }

                    if (pg.getCarboxy()[a] == 200) {
                        cyanoInc[atom] += -1.1;
                    }
                }

                if (isArA(a)) {
                    // The linear term is clamped by the tests below. Qsum 0 gives 0.36, above 0.03
                    // gives 0.65 and below -0.05 gives 0.
                    double r = 7.0 * Qsum[a] + 0.36;

                    if (Qsum[a] > 0.03) {
                        r = 0.65;
                    } else if (Qsum[a] < -0.05) {
                        r = 0.0;
                    }

                    cyanoInc[atom] += r;
                }
            }
        }
    }

    private boolean isBetaAmineNbExist(int ai) {
        int beta = pkaAcidType[ai][4];

        if (beta == -1) {
            return false;
        }

        int L = cHtab[beta].length;
        int ac = mol.getAtomCount();

        for (int i = 0; i < L; i++) {
            int nb = cHtab[beta][i];

            // Entries not below getAtomCount() are skipped before pkaBasicType is indexed.
            if (nb < ac) {
                if (pkaBasicType[nb][0] == 1000) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setHBCorrection(int ai) {
        // Only acid subtype 10 is handled.
        if (pkaAcidType[ai][7] != 10) {
            return;
        }

        int b = pkaAcidType[ai][4];
        int vb = pkaAcidType[ai][11];
        int ri = pkaAcidType[ai][10];
        int c = 0;
        int betaAtom = pkaAcidType[ai][4];

        // When the ring can disappear, the ring is taken from the smallest ring of the beta atom
        // instead of column 10, and a missing ring ends the method.
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getSmallestRingIndex(betaAtom);

            if (ri == -1) {
                return;
            }
        }

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int t = pg.getCarboxy()[ra];

            if (getAtno(ra) == 7 && ra != ai) {
                if (t == 880 || t == 950) {
                    if (isNbAtoms(vb, ra)) {
                        c++;
                    }
                }
            } else {
                if (t == 1) {
                    if (isNbAtoms(b, ra)) {
                        c++;
                    }
                }
            }
        }

        // Exactly two matching ring atoms are required; one or three add nothing.
        if (c == 2) {
            cyanoInc[ai] += 1.9;
        }
    }

    /**
     * Counts non-carbon neighbours over bond types 1 and 2, but returns 0 unless at least one of
     * them is on a type-2 bond. Other bond types are ignored. For example, an atom with two type-2
     * bonds to oxygen and one type-1 bond to nitrogen gives 3.
     */
    private int getXCount(int ai) {
        MolAtom a = mol.getAtom(ai);
        int cond = 0;
        boolean cc = false;

        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond mb = a.getBond(i);

            if (mb.getType() == MolBond.DOUBLE) {
                MolAtom aa = mb.getOtherAtom(a);
                int pc = aa.getAtno();

                if (pc != 6) {
                    cond++;
                    cc = true;
                }
            } else if (mb.getType() == MolBond.SINGLE) {
                MolAtom aa = mb.getOtherAtom(a);
                int pc = aa.getAtno();

                if (pc != 6) {
                    cond++;
                }
            }
        }

        if (cc) {
            return cond;
        } else {
            return 0;
        }
    }

    private void setCONHHaloCorrection(int atom, int shift) {
        int haloCount = 0;// for halogen correction
        double sum = 0.0;
        int z = -1;
        int d = 0;
        int s = pkaAcidType[atom][7];
        // actRindx is a field and is only overwritten here, so an atom outside a ring keeps the
        // value left by an earlier call.
        if (isInRing[atom]) {
            z = charge.getRings().getSmallestRingIndex(atom);
            if (z != -1) {
                actRindx = z;
            }
        }

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            boolean halo = false;

            if (pg.getCarboxy()[a] == 1400) {
                haloCount++;
                halo = true;
            }
            // shift moves every distance band at once; a d of 0 or below matches no branch.
            d = dist[a] + shift;
            if (d == 1) {
                if (halo) {
                    sum += -1.5;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -2.5;
                }
            } else if (d == 2) {
                if (halo) {
                    // With d=2 this is -0.75.
                    sum += -1.5 / d;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -1.5 / d;
                } else if (pg.getCarboxy()[a] == 1000) {
                    int t = pg.getGroupProperty()[a];
                    if (t == 3700) {  //sulfonil
                        sum += -2.0;
                    } else if ((getAtno(a) == 16 || getAtno(a) == 34) && s == 505) {//acylsulfenamid
                        sum += -1.1;
                    }
                } else if (pg.getCarboxy()[a] == 2000) {//C=S
                    sum += -1.5;
                } else if (pg.getCarboxy()[a] == 2100) {//S=O
                    sum += -1.0;
                }
            } else if (d == 3) {
                if (halo) {
                    int t = getAliNb(a, -1);
                    if (t != -1) {
                        int tt = pg.getCarboxy()[t];
                        if ((tt == 2000) || (tt == 2100)) {
                            sum += 0.0;
                        } else {
                            sum += -1.1;
                        }
                    } else {
                        sum += -1.1;
                    }
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -1.2 / d;
                } else {
                    if (isInRing[dd[a]]) {  //alkyl chain
                        // Alkyl increments go straight into cyanoInc, not into sum, so the
                        // hydrazide division by 3 below does not touch them.
                        cyanoInc[atom] += getAlkylInc(a, actRindx, true, d);
                    }
                }
            } else if (d == 4) {
                if (halo) {
                    sum += -0.6;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -0.5 / d;
                }
                if (actRindx != -1) {
                    cyanoInc[atom] += getAlkylInc(a, actRindx, false, d);
                }
            } else if (d > 4) {
                if (halo) {
                    sum += -0.25;
                } else if (pg.getCarboxy()[a] == 400) {
                    sum += -0.1 / d;
                }
                if (actRindx != -1) {
                    cyanoInc[atom] += getAlkylInc(a, actRindx, false, d);
                }
            }
        }

        // Unlike setHaloCorrection, this is applied for any halogen count: one halogen adds 0.4
        // and none adds 0.
        sum += (-0.05 * haloCount * haloCount) + (0.45 * haloCount);

        if (isHydrazideNHAcid(atom)) {
            // For example, sum -1.5 contributes -0.5.
            cyanoInc[atom] += sum / 3.0;
        } else {
            cyanoInc[atom] += sum;
        }
    }

    /**
     * g scales the increment by distance: d=3 gives g=1 and d=5 gives g=3, so 0.3/g becomes 0.1.
     * For d below 3, g stays 1.
     */
    private double getAlkylInc(int a, int ri, boolean spiro, int d) {
        double sum = 0.0;
        int g = 1;
        if (d >= 3) {
            g = d - 2;
        }
        if (isInRing[dd[a]]) {
            if (isTheSameRing(ri, dd[a])) {
                if (pg.getGroupType()[dd[a]] == 2905) {  //Csp3-n
                    if (getImpHCount(a) == 3) {
                        sum += 0.3 / g;
                    } else if (isInRing[a] && spiro) {
                        int z = charge.getRings().getSmallestRingIndex(a);
                        if (z != -1 && z != ri) {
                            if (isTheSameRing(z, dd[a])) {
                                // The spiro increment is not divided by g.
                                sum += 0.4;  //spiro
                            }
                        }
                    } else if (isArA(a)) {
                        sum += 0.06 / g;
                    }
                }
            } else {  //not the same ring
                if (getImpHCount(a) == 3) {
                    int zz = getAliNb(a, -1);
                    if (zz != -1) {
                        if (atomArray[zz].getAtno() == 6) {
                            sum += 0.3 / g;
                        }
                    }
                } else if (isArA(a)) {
                    sum += 0.06 / g;
                } else if (getImpHCount(a) == 2 && isInRing[a]) {
                    sum += 0.15 / g;

                }
            }
        } else {  //not in ring - chain
            if (isArA(a)) {
                sum += 0.06 / g;
            } else if (pg.getCarboxy()[a] == 100) {
                if (isArA(dd[a])) {
                    // isO tests the lowest bit: an odd g gives -0.3 and an even g gives -0.15.
                    if (isO(g)) {
                        g = 1;
                        sum += -0.3 / g;
                    } else {
                        g = 2;
                        sum += -0.3 / g;
                    }
                }
            } else if (getImpHCount(a) == 2 && isInRing[a]) {  //ring
                sum += 0.15 / g;
            } else if (getImpHCount(a) == 3) {
                int zzz = getAliNb(a, -1);
                if (zzz != -1) {
                    if (atomArray[zzz].getAtno() == 6) {
                        sum += 0.3 / g;
                    }
                }
            }

        }

        return sum;
    }

    private boolean isO(int d) {
        int y = d & 1;
        if (y == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void setHeteroSemiAraCorrection(int ai) {
        int ri = pkaAcidType[ai][8];
        int st = pkaAcidType[ai][7];
        // This uses the largest ring of ai itself, unlike setHBCorrection, which uses the smallest
        // ring of the beta atom.
        if (isAraRingCanDisappear()) {
            ri = charge.getRings().getLargestRingIndex(ai);
        }

        if (ri == -1) {
            return;
        }

        int k1 = pkaAcidType[ai][4];
        int k2 = pkaAcidType[ai][6];

        // These two increments are applied once, before the per-ring-atom loop.
        if (pg.getGroupProperty()[ai] == 309) {   //npo2
            cyanoInc[ai] += -3.8;
        } else if (pg.getGroupType()[ai] == 11 && st == 505) {
            cyanoInc[ai] += -2.0;
        }

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            // ai itself, even when it is nitrogen, falls through to the halogen, cyano and
            // neighbour checks below like a non-nitrogen ring atom.
            if (getAtno(ra) == 7 && ra != ai) {
                if (isPyrroleLike(ra)) {
                    if (pkaAcidType[ai][0] == 16) {
                        cyanoInc[ai] += 0.75;
                    } else if (pg.getCarboxy()[ra] == 1600 && pkaAcidType[ai][7] == 505) {
                        cyanoInc[ai] += 1.0;
                    }
                } else {
                    if (pkaAcidType[ai][7] == 505) {
                        cyanoInc[ai] += -0.25;
                        if (isImidAmide(ra, k1, k2)) {
                            cyanoInc[ai] += -1.95;
                        }
                    } else {
                        cyanoInc[ai] += -1.0;
                    }
                }
            } else if (isHalogenNbExist(ra)) {
                cyanoInc[ai] += -0.5;
            } else if (isCyanoNbExist(ra)) {
                cyanoInc[ai] += -1.5;
            } else {
                int t = getAliNb3(ra, -1, ri);
                if (t != -1) {
                    if (pkaBasicType[t][0] == 1 || pkaBasicType[t][0] == 1000) {
                        cyanoInc[ai] += 1.1;
                    }
                }
            }
        }
    }

    private void setHeteroSemiAraCorrection_1(int ai) {
        int st = pkaAcidType[ai][7];

        if (pg.getGroupType()[ai] == 11 && st == 200) {
            cyanoInc[ai] += -3.8;
        }
    }

    private boolean isImidAmide(int imide, int k1, int k2) {
        int yy = -1;

        // Either missing index gives false, even if the other would match.
        if (k1 == -1 || k2 == -1) {
            return false;
        }

        // If both k1 and k2 equal dd[imide], k1 is used.
        if (k1 == dd[imide]) {
            yy = getAliNb(imide, k1);
        } else if (k2 == dd[imide]) {
            yy = getAliNb(imide, k2);
        }

        if (yy != -1) {
            if (pg.getCarboxy()[yy] == 200) { //COO
                return true;
            }
        }
        return false;
    }

    private boolean isHydrazideNHAcid(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];

            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1820) { //hydrazide
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first neighbour with the same group index as nh; if none is found it returns 0.
     */
    private int getKetoRoot(int nh) {
        int gi = pg.getGroupIndex()[nh];

        for (int i = 0; i < cHtab[nh].length; i++) {
            int nb = cHtab[nh][i];

            if (nb < mol.getAtomCount()) {
                if (pg.getGroupIndex()[nb] == gi) {
                    return nb;
                }
            }
        }
        return 0;
    }

    private void setAlphaAminInc(int ai) {
        // find alpha intramolecular H-bond
        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            if (dist[a] == 3) {
                int chg = atomArray[a].getCharge();

                if (chg == 0) {
                    if (((pkaBasicType[a][0] == 1000) | (pkaBasicType[a][0] == 1))
                            & (pkaBasicType[a][3] == 3)) {
                        hbondType[a] = 600; //ENAM;
                        // On the partner atom, hbondCounterAtom counts matches. On ai it is
                        // overwritten with the partner index, so the last qualifying atom in
                        // sphere order is kept.
                        hbondCounterAtom[a] += 1;
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    } else if (((pkaBasicType[a][0] == 1000) | (pkaBasicType[a][0] == 1))
                            & (pkaBasicType[a][3] == 2)) {
                        if (sAra[i] != 1) {
                            hbondType[a] = 600; //ENAM;
                            hbondCounterAtom[a] += 1;
                            hbondType[ai] = 600; //ENAM;
                            hbondCounterAtom[ai] = a;
                        }
                    } else if ((pkaBasicType[a][0] == 1000) & (pkaBasicType[a][3] == 1)) {
                        hbondType[a] = 600; //ENAM;
                        hbondCounterAtom[a] += 1;
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    }
                } else if (chg == 1) {
                    if (isHExist(a)) {
                        hbondType[ai] = 600; //ENAM;
                        hbondCounterAtom[ai] = a;
                    }
                }
            }
        }
    }

    /**
     * Adds at most one increment per call and reports whether it did. The first ring keto
     * neighbour that has an aromatic neighbour decides: 1.0 if its sAra is 1, otherwise 2.3.
     */
    private boolean setArKetoHBond(int beta, int oh) {

        if (!isInRing[beta]) {
            return false;
        }

        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 1 && isInRing[nb]) {//keto
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];

                        if (nnb < mol.getAtomCount()) {
                            if (isArA(nnb)) {
                                if (sAra[nb] == 1) {
                                    cyanoInc[oh] += 1.0;
                                } else {
                                    cyanoInc[oh] += 2.3;
                                }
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
     * Walks the neighbours of aAtom, except cooh, and their neighbours, except aAtom. Each match
     * adds a fixed or Qsum-based increment to cyanoInc[cooh].
     */
    private void setOrthoEffect(int cooh, int aAtom) {
        int no2Count = 0;
        int aminCount = 0;
        int ac = mol.getAtomCount();
        int rInd = pkaAcidType[cooh][10];
        int s = pkaAcidType[cooh][7];
        for (int i = 0; i < cHtab[aAtom].length; i++) {
            int nb1 = cHtab[aAtom][i];

            if ((nb1 == cooh) || (nb1 >= ac)) {
                continue;
            }
            int y = getAtno(nb1);
            if (pg.getCarboxy()[nb1] == 2150) {
                cyanoInc[cooh] += 0.5;
            } else if (pg.getCarboxy()[nb1] == 1100 && y == 16) {
                cyanoInc[cooh] += -1.5;
            }
            for (int j = 0; j < cHtab[nb1].length; j++) {
                int nb2 = cHtab[nb1][j];
                if ((nb2 < ac) & (nb2 != aAtom)) {
                    y = getAtno(nb2);
                    if (y == 9) { //F
                        cyanoInc[cooh] += 1.0;
                    } else if (y == 8) { //O
                        if (pg.getCarboxy()[nb2] == 1000
                                || pg.getCarboxy()[nb2] == 1100) {
                            if (s == 10 && rInd != -1) {
                                // Inside a five-atom ring of subtype 10 the sign flips, -0.7
                                // instead of 0.65.
                                if (aAtoms[rInd].length == 5) {
                                    cyanoInc[cooh] += -0.7;
                                } else {
                                    cyanoInc[cooh] += 0.65;
                                }
                            } else {
                                cyanoInc[cooh] += 0.65;
                            }
                        } else if (pg.getCarboxy()[nb2] == 2) { //HETERO
                            cyanoInc[cooh] += 0.75;
                        }
                    } else if (y == 16 || y == 34 || y == 52) {
                        if (pg.getCarboxy()[nb2] == 1000
                                || pg.getCarboxy()[nb2] == 1100) {
                            cyanoInc[cooh] += 1.35;
                        } else if (pg.getCarboxy()[nb2] == 2) {
                            cyanoInc[cooh] += 1.0;
                        }
                    } else if (y == 6) {
                        if (pg.getCarboxy()[nb2] == 2) { //HETERO
                            cyanoInc[cooh] += 0.35;
                        } else if (pg.getCarboxy()[nb2] == 200) { //COO
                            cyanoInc[cooh] += 0.7;
                        } else if (pg.getCarboxy()[nb2] == 1) { //keto
                            // correction coefficient for semiaromatic keto
                            if (isAraKeto(nb2)) {
                                // Linear in Qsum: Qsum 0 gives 1.0257 and Qsum 0.1 gives about
                                // 0.165.
                                cyanoInc[cooh] += -8.6085 * (Qsum[nb2]) + 1.0257;
                            } else {
                                cyanoInc[cooh] += 1.0;
                            }
                        } else if (hconj[nb2] == 1 && !isInRing[nb2]) {
                            cyanoInc[cooh] += -0.2;
                        } else if (pg.getCarboxy()[nb2] == 500 && !isInRing[nb2]) {
                            if (pkaAcidType[cooh][7] == -1) {
                                cyanoInc[cooh] += 1.5;
                            }
                        } else if (pg.getCarboxy()[nb2] == 300 && s == 10 && rInd != -1) {
                            if (aAtoms[rInd].length == 5) {
                                cyanoInc[cooh] += -1.2;
                            }
                        }
                    } else if (isNitrogen(nb2)) {
                        if (pg.getCarboxy()[nb2] == 1300) {
                            // Only the second such group gets 1.9; the first and any third get
                            // 1.0. Two groups add 2.9 and three add 3.9.
                            cyanoInc[cooh] += no2Count == 1 ? 1.9 : 1.0;
                            no2Count++;
                        } else if (pg.getCarboxy()[nb2] == 100) {
                            cyanoInc[cooh] += no2Count == 1 ? 1.9 : 1.0;
                            no2Count++;
                        } else if (pg.getCarboxy()[nb2] == 500) {
                            cyanoInc[cooh] += 0.3;
                        } else if (pkaBasicType[nb2][0] == 1) {
                            if (atomArray[nb2].getCharge() == 0) {
                                aminCount++;
                                // The first neutral amine uses the larger factor, e.g. Qsum -0.1
                                // adds 0.556; later ones add 0.39 for the same Qsum.
                                cyanoInc[cooh] += (aminCount == 1 ? -5.5594 * (Qsum[nb2])
                                        : -3.9 * (Qsum[nb2]));
                            }
                        }
                    }
                }
            }
        }

        // neutral aromatic nitrogen alpha atom correction
        if (pg.getCarboxy()[aAtom] == 700) {
            // Applied once, after all neighbours have been scanned.
            if (isArA(aAtom) && getAtno(aAtom) == 7) {
                if (atomArray[aAtom].getCharge() == 0) {
                    cyanoInc[cooh] += 1.4;
                }
            }
        }
    }

    /* Increments from type 1400 groups and charged aromatic nitrogens around the acidic centre */
    private void setPMOEffect(int atom, int abAtom) {
        int i;
        int beta = pkaAcidType[atom][4];

        int a;

        // The distance search is centred on beta, taken from pkaAcidType[atom][4], not on atom.
        // The dist values 2 to 4 tested below are read with that in mind.
        getAtomDistances(beta, 5);
        int ri = charge.getRings().findSmallestAraRing(abAtom);

        // This is a shared field. isAnthracitLikeOh reads it, so it must hold abAtom before any
        // ring helper runs in the loop.
        actRi_refAtom = abAtom;

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();
            boolean commonRing = false;
            int t = pg.getCarboxy()[a];
            if (t == 1400) {
                // Stops at the first aromatic neighbour in ring ri. A group bonded to several ring
                // atoms still adds only once.
                for (int m = 0; !commonRing && m < cHtab[a].length; m++) {
                    if (isArA(cHtab[a][m]) && isTheSameAraRing2(ri, cHtab[a][m])) {
                        commonRing = true;
                    }
                }

                if (commonRing) {
                    // Type 1400 in the same ring: fluorine at distance 3 adds 1.35 and any other
                    // atom adds 0.85. Distance 4 adds 0.75, and other distances add nothing.
                    if (dist[a] == 3) {
                        if (getAtno(a) == 9) {
                            cyanoInc[atom] += 1.35;
                        } else {
                            cyanoInc[atom] += 0.85;
                        }
                    } else if (dist[a] == 4) {
                        cyanoInc[atom] += 0.75;

                    }
                }
            } else if ((dist[a] == 4 || dist[a] == 2 || dist[a] == 3) && isArA(a) && isTheSameAraRing2(ri, a)
                    && getAtno(a) == 7 && chg == 1 && !isImphExist(a)) {
                if (dist[a] == 2) {
                    cyanoInc[atom] += 2.5;
                } else if (dist[a] == 3) {
                    cyanoInc[atom] += 1.0;
                } else {
                    cyanoInc[atom] += -1.1;
                }
            }

        }

    }

    // neighbour indices past the heavy atom count stand for hydrogens
    private boolean isImphExist(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb >= mol.getAtomCount()) {
                return true;
            }
        }
        return false;
    }


    private void setParaMeataEffect(int atom, int abAtom) {
        int i, a, type = 0;
        int ring2;
        int ring1;
        boolean find = false;
        boolean find2 = false;
        int nc = 0;
        int ri;

        int pyrroln = 0;
        int pyridn = 0;
        getAtomDistances(abAtom, 4);
        int[] rInfo = charge.findLargestRing(abAtom);

        actRi_refAtom = abAtom;
        int aranCount = 0;
        int rSize = 0;
        ri = pkaAcidType[atom][10];
        // A ring index of -1 leaves rSize at 0. Every rSize == 5 or rSize == 6 branch below is
        // then skipped.
        if (ri != -1) {
            if (isAraRingCanDisappear()) {
                ri = charge.getRings().getLargestAraRingIndex(abAtom);
            }


            // If no aromatic ring remains after the lookup, the method returns before any
            // increment is added.
            if (ri == -1) {
                return;
            }

            rSize = aAtoms[ri].length;
        }




        ring1 = rInfo[0];

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];

            if (dist[a] == 4) {
                type = pg.getCarboxy()[a];
                if (type == 1300 || type == 400) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            rInfo = charge.findLargestRing(cHtab[a][j]);
                            ring2 = rInfo[0];
                            if (ring2 == ring1) {
                                find = true;
                            }

                        }
                    }
                }
            } else if (dist[a] == 3) {
                int basicType = pkaBasicType[a][0];

                type = pg.getCarboxy()[a];

                if (basicType == 1 && atomArray[a].getCharge() == 0) {
                    find2 = false;
                    for (int j = 0; !find && j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            rInfo = charge.findLargestRing(cHtab[a][j]);
                            ring2 = rInfo[0];
                            if (ring2 == ring1) {
                                find2 = true;
                            }
                        }
                    }
                    if (find2) {
                        cyanoInc[atom] += 0.75;
                    }
                } else if (type == 800 && getAtno(a) == 16) {
                    cyanoInc[atom] += -0.75;
                } else if (basicType == 500) {
                    if (atomArray[a].getCharge() == 0 && isTheSameAraRing2(ri, a)) {
                        if (rSize == 6) {
                            cyanoInc[atom] += -1.5;
                        }
                    }
                }



            } else if (dist[a] == 2) {
                if ((pkaBasicType[a][0] == 500 || pkaBasicType[a][0] == 600) && atomArray[a].getCharge() == 0) {
                    if (isTheSameAraRing2(ri, a)) {
                        if (rSize == 6) {
                            // The first pyridine-like nitrogen at distance 2 in a six-ring adds
                            // -1.0, and each further one adds -1/3. Two such atoms give -1.333.
                            if (nc == 0) {
                                cyanoInc[atom] += -1.0;
                                nc++;
                            } else {
                                cyanoInc[atom] += -0.3333333333333333;
                            }


                        }
                    } else if (isTheSameAraRing2(ri, dd[a]) && rSize == 6) {
                        if (nc == 0) {
                            cyanoInc[atom] += -1.0;
                            nc++;
                        } else {
                            cyanoInc[atom] += -0.3333333333333333;
                        }
                    } else {
                        cyanoInc[atom] += 0.2;
                    }
                } else if (pkaBasicType[a][0] == 200 && rInfo[4] > 2) {
                    cyanoInc[atom] += -1.5;
                } else {
                    if (isPyrroleN(a, ri)) {
                        cyanoInc[atom] += 0.7;
                    }
                }



            } else if (dist[a] == 1) {

                if (rSize == 5) {
                    if (isPyrroleN(a, ri)) {
                        cyanoInc[atom] += 1.1;
                        pyrroln++;
                    } else {
                        if (pg.getCarboxy()[a] == 2150) {
                            pyridn++;
                        }
                    }
                }


            }




        }




        if (find) {

            if (type == 1300) {
                cyanoInc[atom] += -0.15;
            }

            if (type == 400) {
                cyanoInc[atom] += -0.40;
            }
        }

        // A pyrrole nitrogen together with a 2150 nitrogen adds -2.4 on top of the 1.1 per pyrrole
        // nitrogen. Two or more 2150 nitrogens alone add -1.6, and a single one adds nothing.
        if (pyrroln != 0 && pyridn != 0) {
            cyanoInc[atom] += -2.4;

        } else if (pyridn > 1) {
            cyanoInc[atom] += -1.6;
        }


    }

    private boolean isPyrroleN(int a, int ri) {
        int bc = 0;
        if (getAtno(a) == 7 && isArA(a)) {
            bc = getBondCount(a);
            // Counts as pyrrole-like with three bonds, or with two bonds when the shared actHcount
            // is 1. The atom must also be neutral and in ring ri.
            if (bc == 3 || (bc == 2 && actHcount == 1)) {
                if (getCharge(a) == 0 && isTheSameAraRing2(ri, a)) {
                    return true;
                }
            }
        }

        return false;

    }

    private int getCharge(int ai) {
        return atomArray[ai].getCharge();

    }

    /**
     * True only when exactly two heavy-atom neighbours are aromatic. Hydrogen indices are skipped.
     */
    private boolean isAraKeto(int atom) {
        int cc = 0;
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    cc++;
                }
            }
        }

        if (cc == 2) {
            return true;

        }
        return false;
    }

    /**
     * Distances are taken from oh up to 7. ri and rIndex both come from pkaAcidType[oh][10], while
     * ring1 is the largest ring of abAtom.
     */
    private void setParaMetaCorr(int oh, int abAtom) {// template
        int a;
        int ring1 = -1;

        int i;


        int[] rInfo;
        int rIndex;

        boolean find = false;

        int no2count = 0;
        int ec = 0;
        getAtomDistances(oh, 7);
        rInfo = charge.findLargestRing(abAtom);
        rIndex = pkaAcidType[oh][10];

        actRi_refAtom = abAtom;

        ring1 = rInfo[0];


        int ri = pkaAcidType[oh][10];
        // s == 10 selects the negative fluorine increment below, and any other value the positive
        // one.
        int s = pkaAcidType[oh][7];

        for (i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();

            if (dist[a] == 7 || dist[a] == 6) {


                if (pkaBasicType[a][0] == 1000) {
                    cyanoInc[oh] += 0.0;

                    if (pg.getCarboxy()[a] == 950) {
                        if (pg.getGroupProperty()[a] == 781) {
                            cyanoInc[oh] += 0.0;

                        }
                    }
                    // Three dd steps back from a. The partner g is accepted only at distance 3 or
                    // 4 from oh, so a reached at distance 6 or 7 pairs with a ring atom nearer the
                    // centre.
                    int g = dd[a];
                    g = dd[g];
                    g = dd[g];
                    if (dist[g] == 4 || dist[g] == 3) {
                        // isCarbonR(2, a) requires the two atoms reached by dd from a to be
                        // carbons with four cHtab entries, hydrogens included.
                        if (isArA(g) && isCarbonR(2, a) && isTheSameAraRing(ri, g)) {
                            // The pairing is written both ways: oh points to a and a points to oh,
                            // both tagged 310. Any later reader can start from either end.
                            keyType[oh][0] = 310;
                            keyType[oh][1] = a;
                            keyType[a][0] = 310;
                            keyType[a][1] = oh;
                        }


                    }
                } else if (pg.getCarboxy()[a] == 1990) {
                    if (pg.getGroupProperty()[a] == 780) {
                        cyanoInc[oh] += 0.0;
                    } else if (pg.getGroupProperty()[a] == 781) {
                        cyanoInc[oh] += 0.0;
                    } else if (pg.getGroupProperty()[a] == 782) {
                        cyanoInc[oh] += 0.0;
                    }



                }


            } else if (dist[a] == 5) {


                if (pkaBasicType[a][0] == 1 && pkaBasicType[a][1] == -1 && chg == 0) {
                    // Adds once per aromatic neighbour in ring1. A group bonded to two ring atoms
                    // therefore counts twice, unlike the find-guarded loops at distance 4.
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {

                            cyanoInc[oh] += -0.50;




                        }
                    }

                } else if (pg.getCarboxy()[a] == 200) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {

                            cyanoInc[oh] += -0.4;
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1) { //karbonil oC==O
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                            if (pg.getGroupProperty()[a] == 421) {
                                //ali
                                cyanoInc[oh] += -0.6;
                            } else {
                                //aril
                                cyanoInc[oh] += -0.5;
                            }
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1400) {
                    // Only the first neighbour, cHtab[a][0], is examined for type 1400.
                    if (isArA(cHtab[a][0])) {
                        if (isTheSameAraRing2(ring1, cHtab[a][0])) {
                            if (getAtno(a) == 9) {
                                if (s == 10) { // nem reszleges pKa
                                    cyanoInc[oh] += -0.3;
                                } else {
                                    cyanoInc[oh] += 0.3;
                                }

                            } else {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                } else if (pg.getCarboxy()[a] == 1600 || pg.getCarboxy()[a] == 1500) {

                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j])) {
                            if (isTheSameAraRing2(ring1, cHtab[a][j])) {
                                cyanoInc[oh] += -0.5;
                            }
                        }
                    }
                } else  if (isArA(a)) {
                    int pc = atomArray[a].getAtno();
                    int aa = dd[a];
                    // An aromatic nitrogen outside any polar group, single-bonded to dd[a] in ring
                    // rIndex, adds -1.5.
                    if (pc == 7 && pg.getCarboxy()[a] == -1) {
                        if (getBondType(a, aa) == MolBond.SINGLE) {
                            if (isTheSameAraRing(rIndex, aa)) {
                                cyanoInc[oh] += -1.50;
                            }
                        }
                    }

                } else if (pg.getCarboxy()[a] == 100) {

                    if (isTheSameAraRing2(ri, dd[a])) {
                        no2count++;
                    }
                } else if (isDBonded(a)) {
                    int z = isCisOrTansEffect(a);

                    // Cis (2) and trans (3) give the same -0.5. Result 1, meaning undetermined,
                    // adds nothing.
                    if (z == 2) {
                        cyanoInc[oh] -= 0.5;
                    } else if (z == 3) {
                        cyanoInc[oh] -= 0.5;
                    }
                } else if (chg == 1 && getAtno(a) == 7 && pg.getCarboxy()[a] == -1) {
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                            cyanoInc[oh] += -0.8;
                        }
                    }
                }

            } else if (dist[a] == 4) {
                if (pkaAcidType[a][0] == 0 && pkaAcidType[a][5] == 1 && chg == 0) {

                    if (isTheSameAraRing2(ring1, pkaAcidType[a][1])) {
                        cyanoInc[oh] += 0.35;
                    }

                } else if (pg.getCarboxy()[a] == 2) { //sav
                    find = false;
                    for (int j = 0; j < cHtab[a].length; j++) {
                        if (!find) {
                            if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) {
                                // sAra[a] == 1 gives -1.2 and stops the search. Otherwise only a
                                // non-ring carbon adds 0.5, and other atoms let the search go on
                                // to the next neighbour.
                                if (sAra[a] == 1) {
                                    cyanoInc[oh] += -1.2;
                                    find = true;
                                } else {
                                    if (getAtno(a) == 6) {
                                        if (!isInRing[a]) {
                                            cyanoInc[oh] += 0.5;
                                            find = true;

                                        }
                                    }
                                }


                            }
                        }
                    }
                } else if (pg.getGroupType()[a] == 23) {
                    find = false;

                    for (int j = 0; !find && j < cHtab[a].length; j++) {
                        if (isArA(cHtab[a][j]) && isTheSameAraRing2(ring1, cHtab[a][j])) { //azonos gyűrűben
                            if (sAra[a] == 1) {
                                cyanoInc[oh] += -1.0;
                            } else {
                                cyanoInc[oh] += 0.30;
                            }
                            find = true;
                        }

                    }
                } else if (pg.getCarboxy()[a] == 1400) {
                    if (isArA(cHtab[a][0])) {
                        if (isTheSameAraRing2(ring1, cHtab[a][0])) {
                            if (getAtno(a) == 9) {
                                if (s == 10) { // nem reszleges pKa
                                    cyanoInc[oh] += -0.3;
                                } else {
                                    cyanoInc[oh] += 0.3;
                                }

                            } else {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                } else if (isAnthracitLikeOh(a, rIndex)) {

                    cyanoInc[oh] += -1.4;
                }
            } else if (dist[a] == 3) {

                if (hconj[a] == 1) {
                    int cc = 0;
                    int m = 0;
                    for (m = 0; m < cHtab[a].length; m++) {
                        if (isArA(cHtab[a][m]) && isTheSameAraRing2(ring1, cHtab[a][m])) {
                            // Added once for every aromatic neighbour in ring1, not once per atom.
                            cc = getCaseCount(a);
                            if (cc == 4) {
                                cyanoInc[oh] += 0.45;
                            } else if (cc == 3) {
                                cyanoInc[oh] += 0.25;
                            }
                        }



                    }

                } else {
                    if (pg.getCarboxy()[a] == 2150) {
                        if (isTheSameAraRing2(ring1, a)) {
                            cyanoInc[oh] += -0.50;
                        }
                    } else if (pg.getCarboxy()[a] == 100) {
                        if (isTheSameAraRing2(ri, dd[a])) {
                            no2count++;
                        }
                    }


                }

            }




        }



        // The nitro-type count gathers matches at distances 3 and 5. Two give -0.5, three or more
        // give -2.10, and one gives nothing.
        if (no2count >= 3) {
            cyanoInc[oh] += -2.10;

        }
        if (no2count == 2) {
            cyanoInc[oh] += -0.5;
        }



    }

    /**
     * Follows dd L times starting from dd[ai] and fails on the first atom that is not carbon or
     * lacks four neighbours. L = 0 gives true.
     */
    private boolean isCarbonR(int L, int ai) {
        boolean result = true;
        int nb = dd[ai];
        for (int i = 0; i < L; i++) {
            if (getAtno(nb) != 6) {
                result = false;
                return result;
            }

            if (cHtab[nb].length != 4) {
                result = false;
                return result;
            }


            nb = dd[nb];
        }


        return result;
    }

    /**
     * Needs ring rindx of at least six atoms holding ai, with abAtom aromatic. Both aromatic
     * neighbours of ai must carry three aromatic bonds.
     */
    private boolean isAnthracitLikeOh(int ai, int rindx) {
        if (rindx == -1) {
            return false;
        }

        if (!isArA(actRi_refAtom)) {
            return false;
        }

        if (!isTheSameAraRing(rindx, ai)) {
            return false;
        }

        int rsize = aAtoms[rindx].length;

        if (rsize < 6) {
            return false;
        }

        int a1 = getAraNb(ai, -1);
        int a2 = getAraNb(ai, a1);

        if (a1 != -1 && a2 != -1) {
            if (getAraBondCount(a1, -1, -1) == 3 && getAraBondCount(a2, -1, -1) == 3) {
                return true;

            }

        }

        return false;

    }


    /**
     * X and Y are neighbours to exclude, and -1 excludes none. Only bond type 4 to heavy aromatic
     * atoms counts, read from charge.cHtab.
     */
    private int getAraBondCount(int any, int X, int Y) {
        int ac = mol.getAtomCount();

        int c = 0, nb;
        int L = charge.cHtab[any].length;

        for (int i = 0; i < L; i++) {


            nb = charge.cHtab[any][i];

            if (nb < ac) {
                if (isArA(nb) && nb != X && nb != Y && getBondType(any, nb) == MolBond.AROMATIC) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * a1 is the last aromatic neighbour of a2, a3 its last double-bonded neighbour, and a4 the
     * last aromatic neighbour of a3. If any is missing, the result is 1.
     */
    private int isCisOrTansEffect(int a2) {
        int a1 = -1, a3 = -1, a4 = -1, nb;

        for (int i = 0; i < cHtab[a2].length; i++) {
            nb = cHtab[a2][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) {
                    a1 = nb;
                }
            }
        }

        for (int i = 0; i < cHtab[a2].length; i++) {
            nb = cHtab[a2][i];
            if (nb < mol.getAtomCount()) {
                if (getBondType(nb, a2) == MolBond.DOUBLE) {
                    a3 = nb;
                }
            }
        }


        if (a3 != -1) {
            for (int i = 0; i < cHtab[a3].length; i++) {
                nb = cHtab[a3][i];
                if (nb < mol.getAtomCount()) {
                    if (isArA(nb)) {
                        a4 = nb;
                    }
                }
            }
        }

        if (a4 != -1 && a1 != -1) {
            int z = isCisorTrans(a1, a2, a3, a4);
            if (z == 2) {
                return 2;
            } else if (z == 3) {
                return 3;
            }


        }


        return 1;



    }

    private void setOrthoCorr(int oh, int a) {// template
        int beta, nnb, j;
        int L;

        // Each aromatic neighbour beta of a is examined, then each heavy neighbour of beta other
        // than a. Increments inside repeat per such pair.
        for (int i = 0; i < cHtab[a].length; i++) {
            beta = cHtab[a][i];
            if (isArA(beta)) {
                L = cHtab[beta].length;
                if (isPyrroleLikeNExist(beta)) {
                    cyanoInc[oh] += 1.5;
                }


                for (j = 0; j < L; j++) {
                    nnb = cHtab[beta][j];
                    if (nnb != a && nnb < mol.getAtomCount()) {

                        setBenzylXH(nnb, oh);

                        // A biphenol records an H-bond to actAtom instead of adding. The 0.10
                        // applies only when actPh is not -1.
                        if (isorthoBiphenol(nnb, beta)) { //biphenol
                            hbondType[oh] = 200;
                            hbondCounterAtom[oh] = actAtom;
                        } else if (actPh != -1) {
                            cyanoInc[oh] += 0.10;
                        }


                        if (pg.getGroupProperty()[nnb] == 422) {
                            cyanoInc[oh] += 0.70;
                        } else if (getBondType(nnb, beta) == MolBond.AROMATIC) {
                            // An aromatic bond between two heteroatoms adds -0.80 when beta is
                            // oxygen and -2.7 for any other non-carbon beta.
                            if (getAtno(nnb) != 6) {
                                int z = getAtno(beta);
                                if (z != 6) {
                                    if (z == 8) {

                                        cyanoInc[oh] -= 0.80;
                                    } else {

                                        cyanoInc[oh] -= 2.7;


                                    }
                                }
                            }

                        } else {
                            if (pg.getCarboxy()[nnb] == 400) {
                                cyanoInc[oh] += -1.0;
                            }
                        }







                    }
                }


            }


        }


    }



    /* For sulfid, tioester etc.
     *
     */
    private void setSulfurIncrement(int ai) {
        int ri = pkaAcidType[ai][10];
        int L = aAtoms.length;
        int ra;

       // A stored index past the aromatic ring list is replaced by the largest ring of ai. A
       // stored -1 skips the scan.
       if(L <= ri){
       
           ri = charge.getLargestRingIndex(ai);
       }
        
     

        if (ri != -1) {
            for (int i = 0; i < aAtoms[ri].length; i++) {
                ra = aAtoms[ri][i];
                // Adds -2.0 per sulfur in the ring, so one ring sulfur gives -2.0.
                if (getAtno(ra) == 16) {
                    cyanoInc[ai] += -2.0;
                }
            }

        }
    }

    private void setRingEWDStrength(int riIndex, boolean aromatic) {
        if (aromatic) { //aromatic 
            calcAraRingEWDStrength(riIndex, true);
        } else {
            calcAraRingEWDStrength(riIndex, false);
        }


    }

    private void setInductiveStrength(int ai) {
        int a;
        
        double sum = 0.0;

        for (int i = 0; i < sphereSize; i++) {
            a = sphere[i];
            int chg = atomArray[a].getCharge();


            // A non-aromatic sulfur at distance 3 adds -0.20, or -0.65 when positively charged. At
            // distance 4 it adds -0.20, or -0.45 when charged.
            if (dist[a] == 3) {
                if (!isArA(a)) {
                    if (getAtno(a) == 16) {//S alifasulfid
                        sum += -0.20;
                        if (chg > 0) {
                            sum += -0.45;

                        }

                    }
                }

            }
            if (dist[a] == 4) {

                if (!isArA(a)) {
                    if (getAtno(a) == 16) { //S alifasulfid
                        sum += -0.20;
                        if (chg > 0) {
                            sum += -0.25;

                        }

                    }

                }

            }






        }
        
        // The sum is applied once after the whole sphere has been scanned.
        cyanoInc[ai] += sum;
        
    }

    /**
     * Aromatic rings are indexed over aAtoms and non-aromatic ones over nonAring. The same index
     * means a different ring in each pass.
     */
    private void setAllRingEWDStrength() {
        for (int i = 0; i < aAtoms.length; i++) {
            calcAraRingEWDStrength(i, true);
        }
        for (int i = 0; i < nonAring.length; i++) {
            calcAraRingEWDStrength(i, false);

        }
    } 



    private void calcAraRingEWDStrength(int ri, boolean HuckelFlag) {

        double avgChg = 0.0;
        double sumChg = 0.0;
        if (ri == -1) return;
        
        String t1 = "ALI";
        String t2 = "DELOC";
        String p = "I";
        boolean isPiring = false;


        if (HuckelFlag) {
            int k = 0;
            for (int i = 0; i < aAtoms[ri].length; i++) {
                int ra = aAtoms[ri][i];
                if (getAtno(ra) == 6) {
                    avgChg += Qsum[ra];
                    k++;
                }
            }
            sumChg = avgChg; 
            // If the ring has no carbon, k is 0 and avgChg becomes NaN (0/0). Every comparison
            // below is then false, and actEwdValue stays 0.
            avgChg /= (double) k;
        } else {
            int k = 0;
            isPiring = true;
            for (int i = 0; i < nonAring[ri].length; i++) {
                int ra = nonAring[ri][i];
                if (getAtno(ra) == 6) {
                    avgChg += Qsum[ra];
                    k++;
                }
                if (delocAble[ra] != 1) {
                    isPiring = false;
                }
            }
            avgChg /= (double) k;
        }

        String h = t1;
        if (isPiring) {
            h = t2;
        }
        String ewd = ""; 
        String ewdSign = ""; 

        // Reset before classification, so every call overwrites the value from the previous ring.
        actEwdValue = 0; 
        double z;
        if (HuckelFlag) {
            z = -0.06221225260119296;
        } else {
            z = -0.05327860298043687; 
        }
        // v is the relative deviation of the average carbon charge from the reference z. Example:
        // with the Huckel z of about -0.0622 and an average of -0.0311, v = 0.5 and actEwdValue
        // becomes -3. An average of -0.1244 gives v = -1 and actEwdValue becomes +3.
        double v = (z - avgChg) / z;

        String g = "";
        String t = "";
        // All bounds are strict, so a v exactly on a boundary (1.4, 0.95, 0.45, 0.25, 0.0, -0.2,
        // -0.4) matches no branch and actEwdValue stays 0.
        if (HuckelFlag) {
            if (v > 1.4) { 
                g = "Very Strong -M ara ring";
                t = "-MVSA";
                actEwdValue = -5;
            } else if (v < 1.4 && v > 0.95) {
                g = "Strong -M ara ring";
                t = "-MSA";
                actEwdValue = -4;
            } else if (v < 0.95 && v > 0.45) {
                g = "Medium -M ara ring";
                t = "-MMA";
                actEwdValue = -3;
            } else if (v < 0.45 && v > 0.25) {
                g = "Weak -M ara ring";
                t = "-MWA";
                actEwdValue = -2;
            } else if (v < 0.25 && v > 0.0) {
                g = "Very Weak -M ara ring";
                t = "-MVWA";
                actEwdValue = -1;
            } else if (v < 0.0 && v > -0.2) {
                g = "Weak +M ara ring";
                t = "+MWA";
                actEwdValue = 1;
            } else if (v < -0.2 && v > -0.4) {
                g = "Medium +M ara ring";
                t = "+MMA";
                actEwdValue = 2;
            } else if (v < -0.4) {
                g = "Strong +M ara ring";
                t = "+MSA";
                actEwdValue = 3;
            }
        } else { 
            p = "I"; 
            if ("DELOC".equals(h)) {
                p = "M";
            }

            if (v > 1.0) {
                g = "Very Strong +" + p + " " + h + " ring";
                t = "+" + p + "VS" + h;
            } else if (v < 1.0 && v > 0.5) {
                g = "Strong +" + p + h + "   ring";
                t = "+" + p + "S" + h;
            } else if (v < 1.0 && v > 0.5) {
                g = "Medium +" + p + h + "   ring";
                t = "+" + p + "M" + h;
            } else if (v < 0.5 && v > 0.0) {
                g = "Weak +I " + h + "   ring";
                t = "+" + p + "W" + h;
            } else if (v < 0.5 && v > 0.0) {
                g = "Very Weak +" + p + h + "   ring";
                t = "+" + p + "VW" + h;
            } else if (v < 0.0 && v > -0.5) {
                g = "Weak -" + p + h + "   ring";
                t = "-" + p + "W" + h;
            } else if (v < -0.5 && v > -1.0) {
                g = "Medium -" + p + h + "   ring";
                t = "-" + p + "M" + h;
            } else if (v < -1.0) {
                g = "Strong -" + p + h + "   ring";
                t = "-" + p + "S" + h;
            }
        }
    }



    /**
     * actPh is -1 unless the bond is single, ra is aromatic and no phenol is found two bonds away.
     * In that last case it becomes ra.
     */
    private boolean isorthoBiphenol(int ra, int beta) {
        actPh = -1; 
        if (getBond(ra, beta).getType() == MolBond.SINGLE) {
            if (isArA(ra)) {
                if (isBetaPhenolExist(ra, beta)) {
                    return true; 
                } else { 
                    actPh = ra; 

                }
            }
        }
        return false; 

    }


    /**
     * Returns at the first atom two bonds from ra, not passing through beta, whose acid type is 0,
     * and records it in actAtom.
     */
    private boolean isBetaPhenolExist(int ra, int beta) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[ra].length; i++) {
            int nb = cHtab[ra][i];
            if (nb < ac) {
                if (nb != beta) {
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < ac) {
                            if (pkaAcidType[nnb][0] == 0) {
                                actAtom = nnb; 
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
     * Aromatic atoms are skipped entirely. The neighbour scan below runs even when g is an
     * H-bonded keto.
     */
    private void setBenzylXH(int g, int oh) {
        if (isArA(g)) return;

        boolean hbondedKeto = isHBondedKeto(g);
        if (!hbondedKeto) {
            int t = pg.getCarboxy()[g];
            if (t == 1) {
                if (isInRing[g]) {
                    int ri = charge.getRings().getSmallestRingIndex(g);
                    if (nonAring[ri].length == 5) {
                        cyanoInc[oh] += 0.5;
                    } else if (nonAring[ri].length >= 6) {
                        cyanoInc[oh] += 0.7;
                    }
                } else {
                    int y = isCarbonAldehyde(g);
                    if (y == 1) {
                        cyanoInc[oh] += 0.2; 
                    } else if (y == 2) {
                        cyanoInc[oh] += 2.0; 

                    }
                }
            } else if (t == 1000) { 

                if (isInRing[g]) {
                    int ri = charge.getRings().getSmallestRingIndex(g);
                    if (ri != -1) {
                        if (nonAring[ri].length == 5) {
                            cyanoInc[oh] += 0.0;
                        }
                    }
                }
            }
        }


        for (int i = 0; i < cHtab[g].length; i++) {
            int nb = cHtab[g][i];
            if (nb < mol.getAtomCount()) {
                if (pkaBasicType[nb][0] == 1000) { 

                    cyanoInc[nb] += 1.1;
                    cyanoInc[oh] += -0.5;
                } else {
                    if (pg.getCarboxy()[nb] == 900) {
                        cyanoInc[oh] += 0.8;
                    }
                }
            }
        }
    }

    /**
     * Counts only neighbours that are atoms of mol.
     */
    private int getCaseCount(int a) {
        int c = 0;
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                c++;
            }
        }
        return c;
    }


    /**
     * Only applies when the largest ring at alpha is six-membered.
     */
    private void setSimplePhenol(int alpha, int oh) {


        int[] rInfo = charge.findLargestRing(alpha);
        int ri = rInfo[0];
        boolean find = false;
        if (ri == -1) { 
            return;
        } else { 
            if (aAtoms[ri].length != 6) return; 

        }

        // find is set by any non-aromatic ring substituent, other than at alpha, that is not
        // carbon or is a carbon with hconj != 1. An hconj carbon sets it only when both of its
        // charges are above -0.036. Each such carbon adds 0.1.
        for (int i = 0; i < aAtoms[ri].length; i++) {
            int ra = aAtoms[ri][i]; 
            if (ra != alpha) { 
                for (int j = 0; j < cHtab[ra].length; j++) { 
                    int nb = cHtab[ra][j]; 
                    if ((nb < mol.getAtomCount())) { 
                        if (!isArA(nb)) { 
                            if (hconj[nb] == 1) { 
                                double schg = getSigmaBondCharge(nb);
                                double s = charge.getSigmaCharge(nb);
                                if (s > -0.036) { 
                                    if (schg > -0.036) { 
                                        find = true; 
                                        cyanoInc[oh] += 0.1;
                                    }

                                }
                            }
                            if (getAtno(nb) != 6) { 
                                find = true;
                            } else { 
                                if (hconj[nb] != 1) { 
                                    find = true;
                                }
                            }
                        }
                    }
                }
            }

        }
        // With no substituent found, the ring counts as unsubstituted and gets 0.48.
        if (!find) { 
            cyanoInc[oh] += 0.48;
        }

    }


    /**
     * Walks two bonds out from aAtom, skipping the branch through oh, and adds a correction to
     * cyanoInc[oh] for each polar group met there.
     */
    private void setEsterHbond(int oh, int aAtom) {
        int rorc = 0; 
        int rInd = 0;
        int size = 0;
        boolean start = true; 
        int nb1, nb2; 
        int haloCount = 0; 


        int rIndex = pkaAcidType[oh][10];
        actRi_refAtom = aAtom; 


        for (int i = 0; i < cHtab[aAtom].length; i++) {
            nb1 = cHtab[aAtom][i];
            if (nb1 != oh) {
                for (int j = 0; j < cHtab[nb1].length; j++) {
                    nb2 = cHtab[nb1][j];
                    if (nb2 < mol.getAtomCount() & nb2 != aAtom) {
                        if (pg.getCarboxy()[nb2] == 2) {
                            // Group class 2 adds only once per call, however many such atoms are
                            // met.
                            if (start) {
                                start = false;
                                logPHBondCounter++;
                                cyanoInc[oh] += 2.0;
                            }
                        } else if (pg.getCarboxy()[nb2] == 1000) {

                            if (isSOR(nb2)) { 
                                cyanoInc[oh] += 0.3;
                            } else {

                                // rorc grows only in the acyclic case. After one acyclic hit,
                                // further class 1000 hits add nothing, while each ring hit before
                                // that still adds.
                                if (rorc == 0) {
                                    rInd = charge.getRings().getSmallestRingIndex(nb2);
                                    if (rInd != -1) {
                                        size = nonAring[rInd].length;
                                        if (size <= 5) {
                                            cyanoInc[oh] += 0.7;
                                        } else if (size >= 6) {
                                            cyanoInc[oh] += 0.9;
                                        }
                                    } else {
                                        cyanoInc[oh] += 1.2;
                                        rorc++;
                                    }
                                }
                            }

                        } else if (pg.getCarboxy()[nb2] == 200 || pg.getCarboxy()[nb2] == 300 || pg.getCarboxy()[nb2] == 1) {
                            logPHBondCounter++; 
                            if (pg.getCarboxy()[nb2] == 1) {
                                rInd = charge.getRings().getSmallestRingIndex(nb2);
                                if (rInd != -1) {
                                    size = nonAring[rInd].length;
                                    if (size == 6) {
                                        if (pg.getGroupType()[nb2] == 21) {
                                            cyanoInc[oh] += 1.0;
                                        } else {
                                            cyanoInc[oh] += -0.1;
                                        }
                                    } else if (size > 6) {
                                        cyanoInc[oh] += 0.2;
                                    }
                                } else if (pg.getGroupProperty()[nb2] != 421) {
                                    if (pg.getGroupType()[nb2] != 21) {
                                        cyanoInc[oh] += -1.0;
                                    }
                                } else {
                                    // The net change here is -0.1.
                                    cyanoInc[oh] += -0.7;
                                    cyanoInc[oh] += 0.6;
                                }
                            }

                        } else if (pg.getCarboxy()[nb2] == 1700) {

                            if (getAtno(nb2) == 6 && isImidNExist(nb2)) { 
                                logPHBondCounter++;
                                cyanoInc[oh] += 3.0;
                            }

                        } else if (pg.getCarboxy()[nb2] == 2150) {

                            if (getBondType(nb2, nb1) == MolBond.AROMATIC &&
                                    rIndex != -1 && !isTheSameAraRing2(rIndex, nb2)) {
                                cyanoInc[oh] += 0.4;
                            }
                        } else if (pg.getCarboxy()[nb2] == 1400) {

                            if (getAtno(nb2) == 35) {
                                cyanoInc[oh] += -0.5;
                            } else if (getAtno(nb2) == 17) {

                                // Only the second chlorine met adds -0.5. The first and any later
                                // ones add nothing.
                                if (haloCount == 1) { 
                                    cyanoInc[oh] += -0.5;
                                }
                                haloCount++;
                            } else if (getAtno(nb2) == 9) {
                                cyanoInc[oh] += 0.5;
                            } else if (getAtno(nb2) == 53) {
                                cyanoInc[oh] += -0.3;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True only when imidC has exactly one neighbour in its own polar group and that neighbour is
     * a nitrogen. Any same-group neighbour in a ring gives false at once.
     */
    private boolean isImidNExist(int imidC) {
        int gi = pg.getGroupIndex()[imidC];
        boolean n = false;
        int c = 0;
        for (int i = 0; i < cHtab[imidC].length; i++) {
            int nb = cHtab[imidC][i];
            if ((nb < mol.getAtomCount())) {
                if (pg.getGroupIndex()[nb] == gi) {
                    c++;
                    if (isInRing[nb]) return false;
                    if (getAtno(nb) == 7) {
                        n = true;
                    }
                }
            }
        }

        if (c == 1 && n == true) { 
            return true;
        } else {
            return false;
        }
    }


    /**
     * Checks acid and base sites up to five bonds away. Each match overwrites hbondType[atom], so
     * the last match in sphere order wins.
     */
    private void sethBond1(int atom, int abAtom, int acidType1) {


        int acidType2 = -1;

        int hbType = 0;
        int h = 0;
        getAtomDistances(atom, 5);

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            acidType2 = pkaAcidType[a][0];
            int chg = atomArray[a].getCharge();
            // Uncharged sites of acid type 0 or 1 go to the else branch, which needs an aromatic
            // bond between abAtom and the site's alpha atom, or its beta atom when alpha is
            // negative.
            if (!((acidType2 == 0 || acidType2 == 1) && chg == 0)) { 



                if (acidType1 == 0 && chg == 0) {
                    if (pkaAcidType[a][0] == 5) {
                        if (pkaAcidType[a][5] == 1) {
                            if (isConnected(abAtom, pkaAcidType[a][2])) {
                                hbondType[atom] = 220;
                                hbondCounterAtom[atom] = a;
                            }
                        }
                    }
                } else if (acidType1 == 1 && acidType2 == 6 && chg == 0) {
                    if (pkaBasicType[a][0] == 1 && pkaBasicType[a][3] == 2) {
                        if (isConnected(abAtom, pkaBasicType[a][4])) {
                            // Types 750 and 760 are written on both partners. The other types are
                            // written only on atom.
                            hbondType[atom] = 750;
                            hbondCounterAtom[atom] = a;
                            hbondType[a] = 750;
                        }
                    }
                } else if (acidType1 == 1 && acidType2 == 5 && chg == 0) {
                    if (pkaBasicType[a][0] == 1 & pkaBasicType[a][3] == 2) {
                        if (isCommonAraNbExist(abAtom, a)) {
                            hbondType[atom] = 760;
                            hbondCounterAtom[atom] = a;
                            hbondType[a] = 760;
                        }
                    }
                }
            } else { 
                int alphaAtom = pkaAcidType[a][1]; 
                int betaAtom = pkaAcidType[a][2]; 
                int k = alphaAtom < 0 ? betaAtom : alphaAtom;
                if (k >= 0) {
                    int bondOrder = getBondType(abAtom, k);
                    if (bondOrder == MolBond.AROMATIC) {
                        if (acidType1 == 0 & acidType2 == 1) { 
                            hbondType[atom] = 210;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 0 & acidType2 == 0) { 
                            hbondType[atom] = 230;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 1 & acidType2 == 0) { 
                            hbondType[atom] = 210;
                            hbondCounterAtom[atom] = a;
                        } else if (acidType1 == 1 & acidType2 == 1) { 
                            hbondType[atom] = 300;
                            hbondCounterAtom[atom] = a;
                        }
                        h++;
                    }
                }
            }
        }
    }


    private boolean isConnected(int atom1, int atom2) {
        for (int i = 0; i < cHtab[atom1].length; i++) {
            if (cHtab[atom1][i] == atom2) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when a and d share an aromatic neighbour. Either index being -1 gives false.
     */
    private boolean isCommonAraNbExist(int a, int d) {
        if (a == -1 || (d == -1)) return false;
        int ac = mol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                if (isArA(cHtab[a][i])) {
                    for (int j = 0; j < cHtab[d].length; j++) {
                        if (cHtab[a][i] == cHtab[d][j]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    


    /**
     * ara is the last aromatic neighbour of a. anil must have exactly two aromatic neighbours. The
     * result is true when either of those shares a neighbour with ara that is aromatic.
     */
    private boolean isCommonAraNbExist2(int a, int anil) {
        int a1 = 0;
        int a2 = 0;
        int k = 0;
        int ac = mol.getAtomCount();
        int ara = -1;
        for (int i = 0; i < cHtab[a].length; i++) {
            if (cHtab[a][i] < ac) {
                if (isArA(cHtab[a][i])) {
                    ara = cHtab[a][i];
                }
            }
        }
        if (ara == -1) return false;
        for (int i = 0; i < cHtab[anil].length; i++) {
            if (cHtab[anil][i] < ac) {
                if (isArA(cHtab[anil][i])) {
                    if (k == 0) {
                        a1 = cHtab[anil][i];
                        k++;
                    } else {
                        a2 = cHtab[anil][i];
                        k++;
                    }
                }
            }
        }

        if (k == 2) {

            for (int i = 0; i < cHtab[a1].length; i++) {
                if (cHtab[a1][i] < ac) {
                    for (int j = 0; j < cHtab[ara].length; j++) {
                        if (isArA(cHtab[ara][j])) {
                            if (cHtab[a1][i] == cHtab[ara][j]) {
                                return true;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < cHtab[a2].length; i++) {
                if (cHtab[a2][i] < ac) {
                    for (int j = 0; j < cHtab[ara].length; j++) {
                        if (isArA(cHtab[ara][j])) {
                            if (cHtab[a2][i] == cHtab[ara][j]) {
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
     * Looks for a partner at exactly three bonds that has basic type 901 and is uncharged, and
     * whose getAza partner points back to it. Among these it keeps the one with the highest mpk0.
     */
    private void setAzaOHBond(int oh) {

        getAtomDistances(oh, 3);
        double npk = -100;
        int azan = -1;
        int azann = -1;

        for (int i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            int chg = atomArray[a].getCharge();


            if (dist[a] == 3) { 
                if (pkaBasicType[a][1] == 901) { 

                    if (getAza(a) != -1 && chg == 0) { 

                        if (mpk0[a] > npk) {
                            npk = mpk0[a];
                            azann = a;
                            azan = getAza(a);
                            // A non-reciprocal candidate is dropped, but npk keeps its value. A
                            // later candidate must therefore beat the rejected one's mpk0.
                            if (getAza(azan) != a) { 
                                azan = -1;
                                azann = -1;
                            }
                        }
                    }
                }
            }
        }

        if (azan != -1) {
            int c1 = atomArray[azan].getCharge();
            int c2 = atomArray[azann].getCharge();
            if (!(c1 == 1 || c2 == 1)) {
                if (isArA(azann)) { 
                    return;
                }
                if (isInRing[azan]) return;

                // -1 marks an atom with no bond assigned yet. An aza atom that is already taken is
                // only handed over when its current partner's mpk0 is lower than that of oh.
                if (hbondType[azan] == -1) { 
                    hbondType[oh] = 800;
                    hbondCounterAtom[oh] = azann;

                    hbondType[azann] = 800;
                    hbondCounterAtom[azann] = oh;

                    hbondType[azan] = 800;
                    hbondCounterAtom[azan] = oh;

                } else if (hbondType[azan] != -1) { 
                    int x = hbondCounterAtom[azan];
                    if (mpk0[x] < mpk0[oh]) {
                        hbondType[x] = -1;

                        hbondType[oh] = 800;
                        hbondCounterAtom[oh] = azann;

                        hbondType[azann] = 800;
                        hbondCounterAtom[azann] = oh;

                        hbondType[azan] = 800;
                        hbondCounterAtom[azan] = oh;
                    }
                }
            }
        }
    }

    /**
     * Atoms with atomic number 16 or 15 are skipped. Each counted bond uses up one H of amin in
     * hCount, so an amine is counted at most once per hydrogen. Diaryl amines add 2.
     */
    private void collectlogPHBond(int atom, int amin) {
        int protonCount = atomArray[atom].getAtno(); 
        if (protonCount != 16 && protonCount != 15 && hCount[amin] != 0) {
            if (isKetoHolder(atom)) { 
                if (isArNHAr(amin)) { 
                    logPHBondCounter += 2;
                } else {
                    logPHBondCounter++;
                }
                hCount[amin]--;
            }
        }
    }

    public int getlogPHBondCount() {
        return logPHBondCounter;
    }

    /**
     * Exactly two aromatic neighbours; any other count gives false.
     */
    private boolean isArNHAr(int amine) {
        int c = 0;
        for (int i = 0; i < cHtab[amine].length; i++) {
            int nb = cHtab[amine][i];
            if (nb < mol.getAtomCount()) {
                if (isArA(nb)) c++;

            }
        }
        if (c == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isKetoHolder(int atom) {
        for (int i = 0; i < cHtab[atom].length; i++) {
            int nb = cHtab[atom][i];
            if (nb < mol.getAtomCount()) {
                // A neighbour with a single connection entry that is oxygen and not charged -1 is
                // taken as the keto oxygen.
                if ((cHtab[nb].length == 1 & atomArray[nb].getCharge() != -1)) { 
                    if (getAtno(nb) == 8) return true;
                }
            }
        }

        if (pg.getCarboxy()[atom] == 1200) { 
            return true;
        }

        return false;
    }


    // Breadth-first walk collecting the atoms within MAXSPHERE bonds of the given atom.
    protected void getAtomDistances(int atom, int MAXSPHERE) {
        int actAtom = atom;
        sphereSize = 0;

        dist = new int[mol.getAtomCount()];
        dd = new int[mol.getAtomCount()];
        sphere = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sphere[i] = -1;
            dd[i] = -1;
        }

        int distance = 1;
        boolean sChange = true;
        int sphereAtom, length, j;
        int i = 0;
        // The loop ends after it pops an atom already at MAXSPHERE bonds, or when the queue in
        // sphere runs out (-1). sphere can hold at most atomCount - 1 atoms, so sphere[i] always
        // finds a -1 before leaving the array.
        while (distance < MAXSPHERE + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                length = cHtab[actAtom].length;
                for (j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    // cHtab entries not below the atom count are not atoms of mol and are never
                    // followed.
                    if (sphereAtom < mol.getAtomCount()) {
                        if (dist[sphereAtom] == 0 & sphereAtom != atom) {
                            dist[sphereAtom] = distance;
                            sphere[sphereSize] = sphereAtom;
                            dd[sphereAtom] = actAtom;
                            sphereSize++;
                        }
                    }
                }
            }

            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = dist[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;
        }
    }


    /**
     * Walk like getAtomDistances, but it passes only through atoms with delocAble == 1, giving the
     * delocalised island within deep bonds. The start atom is put at sphere[0] only if it is
     * delocalisable itself.
     */
    protected void getDelIsland(int atom, int deep) {
        int actAtom = atom;
        sphereSize = 0;

        dist = new int[mol.getAtomCount()];

        sphere = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sphere[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        int i = 0;
        int sphereAtom, length, j;

        if (delocAble[atom] == 1) {
            sphere[sphereSize] = atom;
            sphereSize++;
        }
        while (distance < deep + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                length = cHtab[actAtom].length;
                for (j = 0; j < length; j++) {
                    sphereAtom = cHtab[actAtom][j];
                    if (sphereAtom < mol.getAtomCount()) {
                        if (dist[sphereAtom] == 0) {
                            if (sphereAtom != atom) {
                                if (delocAble[sphereAtom] == 1) {
                                    dist[sphereAtom] = distance;
                                    sphere[sphereSize] = sphereAtom;
                                    sphereSize++;
                                }
                            }
                        }
                    }
                }
            }

            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = dist[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;

            // Here the start atom can be in sphere too, so the queue may fill the whole array.
            // This guard stops the loop before sphere[i] is read past its end.
            if (i == mol.getAtomCount()) sChange = false;
        }
        dist[atom] = 0;
    }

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
			if(mbond.getType()==MolBond.COORDINATION) return true;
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

    /**
     * Classifies one nitrogen, or a phosphorus when isPhosphine is true, in its pkaBasicType row.
     * Some results land in other rows: neighbouring amine nitrogens (column 10), the common atom
     * (column 4) and the nitrogen held in column 11 (column 8). pkaBasicType and nVinilInfo must
     * be allocated and atom must index them. Later blocks overwrite earlier ones, so block order
     * sets precedence.
     */
    private void getNitrogenBasicType(int atom, boolean isPhosphine) {
        // -2 means not classified; later blocks test baseType < 0.
        int baseType = -2;
        int commonAtom = -1;
        int cAtomArNVinil = -1;
        int subBaseType = -1;
        boolean cond1 = false;
        boolean cond2 = false;
        boolean iminNitrogen = false;
        boolean atomIsImin = false;
        boolean guanidine = false;
        boolean amidine = false;
        boolean amide = false;
        boolean sAmide = false;
        boolean vinilAmine = false;
        boolean atomIsVinil = false;
        boolean thioamideFlag = false;
        boolean carbamideFlag = false;
        boolean dRingfind = false;
        boolean sn = false;
        int ketoCarbon = -1;
        // At most three imine and three amine nitrogens are kept; -1 marks an empty slot and
        // further ones are dropped.
        int iminN[] = {-1, -1, -1};
        int aminN[] = {-1, -1, -1};
        int aa = 0;
        int iminAtom = 0;
        int aminAtom = 0;
        int aminCounter = 0;
        int araAtom = 0;
        int vinilCounter = 0;
        boolean hX = false;
        int betaAra = -1;
        boolean heteroRing = false;
        int cooh = 0;
        // Aromatic atoms are classified only from ring size and neighbour count; the ring index
        // goes to column 7.
        if (isArA(atom)) {
            int[] ringInfo = charge.getRingInfo(atom);
            int ringSize = ringInfo[0];
            int ringIndex = ringInfo[1];
            this.pkaBasicType[atom][7] = ringIndex;
            if (ringSize == 5) {
                if (cHtab[atom].length == 2) {
                    // calcVinilPath sets maxDelocLength and vinilPathBreaked, which are read right
                    // after, so the call must come first.
                    this.calcVinilPath(atom, 12);
                    if (this.maxDelocLength > 2) {
                        this.storeVinilPath(atom);
                        if (!this.vinilPathBreaked) {
                        }
                    }
                    this.pkaBasicType[atom][0] = 200;
                    if (isImidazoleRing(atom))
                        this.pkaBasicType[atom][1] = 10;
                    // Tested after the imidazole check, so a condensed semi-aromatic ring wins
                    // with 20.
                    if (isCondensedSemiArARing(ringIndex))
                        this.pkaBasicType[atom][1] = 20;
                } else if (cHtab[atom].length == 3) {
                    this.pkaBasicType[atom][0] = 250;
                }
            } else if (cHtab[atom].length == 2) {
                calcVinilPath(atom, 12);
                if (maxDelocLength > 2) {
                    storeVinilPath(atom);
                    if (!vinilPathBreaked) {}
                }

                // Covalent hydration is checked before the cross-aromatic codes and takes
                // precedence over them.
                if (isCovalentHydration(atom)) {
                    pkaBasicType[atom][0] = 500;
                    pkaBasicType[atom][1] = 125;
                } else {
                    // Each known isCrossArom code maps to a fixed subtype. For 55 and 110, column
                    // 7 is replaced with actRLIndex in place of the ring index.
                    int rType = isCrossArom(atom);
                    if (rType == 2) {
                        pkaBasicType[atom][0] = 600;
                    } else if (rType == 1) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 122;
                    } else if (rType == 8) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 222;
                    } else if (rType == 15) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 322;
                    } else if (rType == 25) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 422;
                    } else if (rType == 35) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 522;
                    } else if (rType == 55) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 822;
                        pkaBasicType[atom][7] = actRLIndex;
                    } else if (rType == 110) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 622;
                        pkaBasicType[atom][7] = actRLIndex;
                    } else {
                        // Unmatched codes keep base type 500. The subtype is written only when the
                        // ring has more than one hetero atom; otherwise column 1 keeps its earlier
                        // value.
                        pkaBasicType[atom][0] = 500;
                        if (getHeteroAraCount(ringIndex, atom) > 1) {
                            pkaBasicType[atom][1] = 169;
                        }
                    }
                }
            }
        } else if (!isArA(atom)) {
            // In the non-aromatic case, cond1, aa, heteroRing, amide, vinilCounter and cooh
            // accumulate over all neighbours. iminNitrogen and aminCounter are reset for each
            // neighbour. Non-aromatic neighbours indexed at or above mol.getAtomCount() are
            // skipped.
            for (int i = 0; i < cHtab[atom].length; i++) {
                int nb = cHtab[atom][i];
                if (isArA(nb)) {
                    cond1 = true;
                    araAtom = nb;
                    aa++;
                    // Column 4 ends up holding the last aromatic neighbour. For an amide with an
                    // aromatic neighbour, the keto carbon replaces it.
                    pkaBasicType[atom][4] = nb;
                    if (!heteroRing) {
                        // The ring lookup runs only until one aromatic neighbour yields a ring
                        // whose second entry is not -1.
                        int[] rinfo = charge.findLargestRing(araAtom);
                        if (rinfo[1] != -1) {
                            heteroRing = true;
                        }
                    }
                } else if (nb < mol.getAtomCount()) {
                    int atno = getAtno(nb);
                    // Only C, N and P neighbours go unmarked. Every other element sets hX and
                    // writes column 5, so the last such neighbour decides its value.
                    if (atno == 6 || atno == 7 || atno == 15) {
                    } else {
                        hX = true;
                        if (pg.getCarboxy()[nb] == 900 || pg.getCarboxy()[nb] == 1800) {
                            pkaBasicType[atom][5] = 10;
                            if (pg.getCarboxy()[nb] == 1800) {
                                subBaseType = 55;
                                pkaBasicType[atom][1] = subBaseType;
                            }
                        } else if (pg.getChargeState()[nb] == 1000) {
                            pkaBasicType[atom][5] = 10;
                        } else {
                            pkaBasicType[atom][5] = 20;
                        }
                    }

                    if (getBondType(nb, atom) == MolBond.DOUBLE) {
                        iminNitrogen = true;
                        aminCounter = 0;
                        atomIsImin = true;
                        if (atno == 16) {
                            sn = true;
                        }
                    } else if (this.isImin(atom)) {
                        iminNitrogen = true;
                        aminCounter = 0;
                        atomIsImin = true;
                    } else {
                        iminNitrogen = false;
                        aminCounter = 1;
                    }
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb != atom && nnb < mol.getAtomCount()) {
                            if (isArA(nnb)) {
                                cond2 = true;
                                betaAra = nnb;
                            }
                            int bondOrder = this.getBondType(nb, nnb);
                            atno = getAtno(nnb);
                            // Only bond orders 2 and 3 count as multiple bonds here.
                            if (bondOrder > MolBond.SINGLE & bondOrder < MolBond.AROMATIC) {
                                if (atno == 6) {
                                    // Row getNind(atom) of nVinilInfo keeps up to three alpha
                                    // atoms in columns 0-2 and the matching beta atoms in columns
                                    // 3-5. Nothing is recorded for a phosphine, but vinilCounter
                                    // still counts the bond.
                                    if (!isPhosphine && vinilCounter < 3) {
                                        nVinilInfo[this.getNind(atom)][vinilCounter] = nb;
                                        nVinilInfo[this.getNind(atom)][vinilCounter + 3] = nnb;
                                    }
                                    vinilCounter++;
                                    vinilAmine = true;
                                    atomIsVinil = true;
                                } else if (atno == 8) {
                                    amide = true;
                                    ketoCarbon = nb;
                                } else if (atno == 16 || atno == 34) {
                                    sAmide = true;
                                    amide = true;
                                    ketoCarbon = nb;
                                } else if (atno == 7) {
                                    if (iminAtom < 3) {
                                        iminN[iminAtom] = nnb;
                                        iminNitrogen = true;
                                        iminAtom++;
                                    }
                                    if (!isPhosphine) {
                                        nVinilInfo[this.getNind(atom)][vinilCounter] = nb;
                                        nVinilInfo[this.getNind(atom)][vinilCounter + 3] = nnb;
                                    }
                                    vinilCounter++;
                                    vinilAmine = true;
                                    atomIsVinil = true;
                                }
                            } else if (bondOrder == 1) {
                                if (atno == 7) {
                                    // A single-bonded nitrogen beyond the neighbour is sorted by
                                    // whether it is itself an imine.
                                    if (!this.isImin(nnb)) {
                                        if (aminAtom < 3) {
                                            aminN[aminAtom] = nnb;
                                            aminCounter++;
                                            aminAtom++;
                                        }
                                    } else {
                                        if (iminAtom < 3) {
                                            iminN[iminAtom] = nnb;
                                            iminNitrogen = true;
                                            iminAtom++;
                                        }
                                        vinilAmine = true;
                                    }
                                } else if (atno == 6) {
                                    cAtomArNVinil = nb;
                                    // cooh counts carbons with carboxy code 300 over all two-bond
                                    // paths. It drives subtypes 1001-1003 below.
                                    if (pg.getCarboxy()[nnb] == 300) {
                                        cooh++;
                                    }
                                }
                            }
                        }
                    }
                    int bondOrder = this.getBondType(nb, atom);
                    // Guanidine and amidine are decided per neighbour, from the counters reset for
                    // that neighbour. Example: the atom is double-bonded to a carbon that carries
                    // two single-bonded non-imine nitrogens, so aminCounter is 0 + 2 = 2 and
                    // iminNitrogen is true, giving guanidine.
                    if (bondOrder == MolBond.DOUBLE) {
                        if (aminCounter >= 2 && iminNitrogen) {
                            guanidine = true;
                        } else if (aminCounter == 1 && iminNitrogen) {
                            amidine = true;
                        }
                        commonAtom = nb;
                    } else if (bondOrder == MolBond.TRIPLE && pg.getGroupProperty()[atom] == 3100) {
                        commonAtom = nb;
                    }
                }
            }
            // Amide takes precedence over guanidine and amidine unless the atom itself is an imine
            // nitrogen.
            if (amide && !atomIsImin) {
                if (cond1) {
                    baseType = 0;
                    this.pkaBasicType[atom][4] = ketoCarbon;
                } else if (cond2) {
                    baseType = 2;
                } else {
                    baseType = 2;
                }
                if (sAmide) {
                    subBaseType = 201;
                }
            } else if (guanidine) {
                baseType = 3;
                subBaseType = 1;
                if (amide && atomIsImin) {
                    subBaseType = 111;
                }
                // Marks the amine nitrogens bonded to the common atom, each in its own row.
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isNbAtoms(aminN[i], commonAtom)) {
                        pkaBasicType[aminN[i]][10] = 31;
                    }
                }
                // Unlike the amidine count below, this count ignores the hydrogen count.
                int nhAcidCount = 0;
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1) {
                        int tt = pg.getCarboxy()[aminN[i]];
                        if (tt == 200 || tt == 600
                                || tt == 800 || tt == 500) {
                            nhAcidCount++;
                        }
                    }
                }
                if (cond1) {
                    subBaseType = 12;
                    if (this.isInRing[atom]) {
                        int rIdx = charge.getRings().getSmallestRingIndex(atom);
                        if (isPolarizedRing(rIdx)) {
                            subBaseType = 14;
                            if (nhAcidCount > 0) {
                                subBaseType = 17;
                            }
                        } else if (isDelocAbleRing(rIdx)) {
                            if (nhAcidCount > 0) {
                                subBaseType = 17;
                            }
                        } else if (nhAcidCount > 0) {
                            subBaseType = 17;
                            if (nhAcidCount > 1) {
                                subBaseType = 18;
                            }
                        }
                    } else if (nhAcidCount > 0) {
                        subBaseType = 17;
                        if (nhAcidCount > 1) {
                            subBaseType = 18;
                        }
                    }
                } else if (nhAcidCount != 0) {
                    if (isInRing[atom]) {
                        if (isPolarizedRing(charge.getRings().getSmallestRingIndex(atom))) {
                            subBaseType = 11;
                        } else {
                            subBaseType = 51;
                        }
                    } else {
                        subBaseType = 55;
                    }
                }
            } else if (amidine) {
                subBaseType = 2;
                baseType = 3;
                if (amide && atomIsImin) {
                    subBaseType = 112;
                }
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isNbAtoms(aminN[i], commonAtom)) {
                        pkaBasicType[aminN[i]][10] = 32;
                        pkaBasicType[atom][11] = aminN[i];
                    }
                }
                if (isInRing[atom]) {
                    int w = 0;
                    dRingfind = false;
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    pkaBasicType[atom][8] = ri;
                    // Stops at the first amine nitrogen lying in a ring other than the atom's
                    // smallest ring.
                    for (; w < 3 && !dRingfind; w++) {
                        if (aminN[w] != -1 && isInRing[aminN[w]] &&
                                !isTheSameRing(ri, aminN[w])) {
                            subBaseType = 130;
                            dRingfind = true;
                        }
                    }
                }

                int nhAcidCount = 0;
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1) {
                        int t = pg.getCarboxy()[aminN[i]];
                        if (t == 200 || t == 600
                                || t == 800 || t == 500) {
                            if (this.getHCount(aminN[i]) != 0) {
                                nhAcidCount++;
                            }
                            if (pg.getGroupType()[aminN[i]] == 11) {
                                thioamideFlag = true;
                            }
                            if (pg.getGroupType()[aminN[i]] == 10) {
                                carbamideFlag = true;
                            }
                        }
                    }
                }
                // Later tests override earlier ones: a hetero ring beats the plain and
                // delocalisable ring subtypes, and any acidic NH beats them all.
                if (cond1) {
                    if (dRingfind)
                        subBaseType = 136;
                    else
                        subBaseType = 120;
                    if (heteroRing) {
                        subBaseType = 122;
                    } else if (isInRing[atom]) {
                        if (isDelocAbleRing(charge.getRings().getSmallestRingIndex(atom))) {
                            if (dRingfind)
                                subBaseType = 135;
                            else
                                subBaseType = 121;
                        }
                    }
                    if (nhAcidCount > 0) {
                        if (thioamideFlag) {
                            if (heteroRing) {
                                subBaseType = 126;
                            } else {
                                subBaseType = 125;
                            }
                        } else {
                            if (heteroRing) {
                                subBaseType = 128;
                            } else {
                                subBaseType = 127;
                            }
                        }
                    }
                } else if (nhAcidCount > 0) {
                    subBaseType = 22;
                    if (isInRing[atom]) {
                        subBaseType = 72;
                        actRind = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][7] = actRind;
                        if (isDelocAbleRing(actRind)) {
                            subBaseType = 75;
                            pkaBasicType[atom][7] = actRind;
                            if (isExoAlphaKetoExist(atom, actRind)) {
                                subBaseType = 76;
                            }
                        }
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isHaloAmine(aminN[i])) {
                        pkaBasicType[atom][5] = 10;
                    }
                }
            } else if (cond1) {
                baseType = 1;
                // aa counts aromatic neighbours; three of them give 144 even after 244 was set.
                if (aa == 2 && isImin(atom)) {
                    subBaseType = 244;
                    commonAtom = atom;
                }
                if (aa == 3) {
                    subBaseType = 144;
                } else {
                    if (heteroRing) {
                        if (atomIsVinil) {
                            subBaseType = 15;
                        } else
                            subBaseType = 11;
                    } else if (atomIsVinil) {
                        subBaseType = 15;
                    }
                }
                // An imine nitrogen overrides the subtypes chosen above. In the scan over the
                // common carbon's other neighbours, the first delocalisable carbon locks the
                // result through forb, but an aromatic neighbour always sets 901, even after a
                // lock.
                if (atomIsImin) {
                    subBaseType = 90;
                    // commonAtom is the last neighbour that had a single-bonded carbon beyond it;
                    // with none, the subtype is 903.
                    commonAtom = cAtomArNVinil;
                    boolean forb = false;
                    int ty = 0;
                    if (commonAtom != -1) {
                        for (int j = 0; j < cHtab[commonAtom].length; j++) {
                            int nb = cHtab[commonAtom][j];
                            if (nb < mol.getAtomCount() && nb != atom) {
                                if (isArA(nb)) {
                                    subBaseType = 901;
                                    forb = true;
                                } else if (delocAble[nb] == 1) {
                                    if (getAtno(nb) == 6 && !forb) {
                                        if (pg.getCarboxy()[nb] == 200 || pg.getCarboxy()[nb] == 500) {
                                            subBaseType = 904;
                                        } else {
                                            subBaseType = 902;
                                            if (sAra[commonAtom] == 1) {
                                            }
                                        }
                                        forb = true;
                                        ty = pg.getGroupType()[nb];
                                        if (ty == 18 ||
                                                ty == 11 ||
                                                ty == 12) {
                                            subBaseType = 905;
                                        }
                                    }
                                } else if (!forb) {
                                    subBaseType = 903;
                                }
                            }
                        }
                    } else {
                        subBaseType = 903;
                    }
                }
            } else if (vinilAmine) {
                // Base type 3 survives only when a subtype was already set before this point. In
                // this method that happens only through a neighbour with carboxy code 1800, which
                // sets 55. Otherwise the atom stays unclassified (-2) and gets a vinyl subtype.
                baseType = 3;
                if (subBaseType == -1) {
                    baseType = -2;
                    if (vinilCounter == 1) {
                        subBaseType = 20;
                    } else if (vinilCounter > 1) {
                        subBaseType = 25;
                    }

                    if (this.isIsoSter(atom, vinilCounter)) {
                        subBaseType = 250;
                    }
                    if (isAzaGuaAmin(atom)) {
                        this.pkaBasicType[atom][10] = 31;
                    }
                }
            }
            // Amine type 3 with two aromatic neighbours overrides the subtype with 155.
            int aat = getAliphaticAminType(atom);
            if (aat == 3 && aa == 2) {
                subBaseType = 155;
            }
            this.pkaBasicType[atom][3] = aat;
            // Group types 9740 and 9730 override any subtype. Carboxy code 800 clears the whole
            // result, and setting aat to -1 keeps every later aat test from matching.
            if (this.pg.getGroupType()[atom] == 9740) {
                subBaseType = 185;
            } else if (this.pg.getGroupType()[atom] == 9730) {
                subBaseType = 195;
            } else if (sn && (amidine || guanidine) && ketoCarbon != -1) {
                subBaseType = 185;
            } else if (pg.getCarboxy()[atom] == 800) {
                baseType = -2;
                commonAtom = -1;
                subBaseType = -1;
                aat = -1;
            }
            // First write of columns 0-2; later blocks amend them.
            pkaBasicType[atom][0] = baseType;
            pkaBasicType[atom][1] = subBaseType;
            pkaBasicType[atom][2] = commonAtom;
            // Example: type 3 with two carboxy-300 carbons and no subtype gives 1002. Other counts
            // leave -1.
            if (aat == 3 && subBaseType == -1) {
                if (cooh == 1) {
                    subBaseType = 1001;
                    pkaBasicType[atom][1] = subBaseType;
                } else if (cooh == 2) {
                    subBaseType = 1002;
                    pkaBasicType[atom][1] = subBaseType;
                } else if (cooh == 3) {
                    subBaseType = 1003;
                    pkaBasicType[atom][1] = subBaseType;
                }
                pkaBasicType[atom][1] = subBaseType;
            }
            // For subtype 55, column 5 holds a ring index rather than a flag.
            if (pkaBasicType[atom][1] == 55) {
                if (isInRing[commonAtom]) {
                    pkaBasicType[atom][5] =
                            charge.getRings().getSmallestRingIndex(commonAtom);
                } else if (isArA(atom))
                    pkaBasicType[atom][5] =
                            charge.getRings().findSmallestAraRing(commonAtom);
            } else if (commonAtom != -1) {
                // These write the ring index into the common atom's row, not this atom's.
                if (isInRing[commonAtom] && !isInRing[atom]) {
                    if (baseType == 3 && (subBaseType == 22 || subBaseType == 2)) {
                        int y = charge.getRings().getSmallestRingIndex(commonAtom);
                        int inf = charge.isSemiAromaticRing(y);
                        if (inf == 100 || inf == 200) {
                            pkaBasicType[commonAtom][4] = y;
                        }
                    }
                } else if (isInRing[commonAtom] && isInRing[atom]) {
                    if (baseType == 3 && (subBaseType == 1 || subBaseType == 2 || subBaseType == 75)) {
                        int y = charge.getRings().getSmallestRingIndex(commonAtom);
                        if (sAra[commonAtom] == 1) {
                            pkaBasicType[commonAtom][4] = y;
                        } else {
                            int inf = charge.isSemiAromaticRing(y);
                            if (inf == 100 || inf == 200) {
                                pkaBasicType[commonAtom][4] = y;
                            }
                        }
                    } else if (baseType == 3 && subBaseType == 130) {
                        int y = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][8] = y;
                        // Column 11 holds the amine nitrogen stored by the amidine loop.
                        int nn = pkaBasicType[atom][11];
                        y = charge.getRings().getSmallestRingIndex(nn);
                        pkaBasicType[nn][8] = y;
                    }
                }
            }
            // Runs only for aliphatic amine type 4 when baseType is negative or 2, and both become
            // 5. Example: baseType 2 becomes 5, with subtype 11 for a sulfur or selenium amide;
            // baseType 0, 1 or 3 skips the block.
            if (aat == 4 & !(baseType >= 0 && baseType != 2)) {
                if (baseType == 2) {
                    baseType = 5;
                    pkaBasicType[atom][0] = baseType;
                    if (sAmide) {
                        pkaBasicType[atom][1] = 11;
                    }
                } else if (baseType < 0) {
                    baseType = 5;
                    pkaBasicType[atom][0] = baseType;
                }
                if (baseType == 5) {
                    if (isInRing[atom]) {
                        pkaBasicType[atom][4] =
                                charge.getRings().getSmallestRingIndex(atom);
                        int inf = charge.isSemiAromaticRing(pkaBasicType[atom][4]);
                        if (inf == 300) {
                            pkaBasicType[atom][11] = 1;
                        }
                    } else if (commonAtom != -1) {
                        if (isInRing[commonAtom]) {
                            int y = charge.getRings().getSmallestRingIndex(commonAtom);
                            int inf = charge.isSemiAromaticRing(y);
                            if (inf == 100 || inf == 200) {
                                pkaBasicType[atom][4] = y;
                            } else
                                pkaBasicType[atom][4] = y;
                        }
                    }
                }
                // A fresh vinyl path is computed here. When it is longer than 2, the subtype is
                // rewritten by priority: amide with guanidine 60, amide 50 (51 for S/Se), unbroken
                // path 40, broken path without a non-C/N/P neighbour 402, otherwise 40.
                this.calcVinilPath(atom, 12);
                if (this.maxDelocLength > 2) {
                    this.storeVinilPath(atom);
                    if (amide & guanidine) {
                        subBaseType = 60;
                    } else if (amide) {
                        subBaseType = 50;
                        if (sAmide) {
                            subBaseType = 51;
                        }
                    } else if (!vinilPathBreaked) {
                        subBaseType = 40;
                    } else if (!hX) {
                        subBaseType = 402;
                    } else {
                        subBaseType = 40;
                    }
                    pkaBasicType[atom][1] = subBaseType;
                }
            }
            // Reached only if no earlier step gave a non-negative base type: amines get 1000 and
            // phosphines 2000.
            if (baseType < 0 & aat > 0) {
                pkaBasicType[atom][0] = 1000;
                // getAza returning -1 means no such atom. Phosphines never take 44 or 444.
                if (this.getAza(atom) != -1 && this.isAraNBexist
                        (this.getAza(atom)) && !isPhosphine) {
                    subBaseType = 44;
                    if (this.pg.getCarboxy()[this.getAza(atom)
                            ] == 200 || pg.getCarboxy()[this.getAza(atom)] == 500) {
                        subBaseType = 444;
                    }
                    pkaBasicType[atom][1] = subBaseType;
                    pkaBasicType[atom][2] = getAza(atom);
                }
                if (isPhosphine) {
                    pkaBasicType[atom][0] = 2000;
                }
                // Phosphines skip the semi-aromatic check. A result of 500 sets column 7 to 100. A
                // result of -500 sets 300 when the ring's nonAring entry has five members,
                // otherwise 200.
                int semiAType = isPhosphine ?
                        0 : isSemiAromaticRingMember(atom);
                if (semiAType != 0) {
                    if (semiAType == 500) {
                        pkaBasicType[atom][7] = 100;
                    } else if (semiAType == -500) {
                        int ri = charge.getRings().getSmallestRingIndex(atom);
                        if (this.nonAring[ri].length != 5) {
                            pkaBasicType[atom][7] = 200;
                            pkaBasicType[atom][8] = ri;
                        } else if (this.nonAring[ri].length == 5) {
                            pkaBasicType[atom][7] = 300;
                            pkaBasicType[atom][8] = ri;
                        }
                    }
                } else if (aat == 3) {
                    // The condensed-ring test runs before the plain ring test, so a condensed
                    // member never gets 501 or 116.
                    if (isInCondensedRing(atom)) {
                        pkaBasicType[atom][9] = 100;
                        int tt = charge.getLargestRingIndex(atom);
                        pkaBasicType[atom][11] = tt;
                        if (isPyrrolizidineLike(atom)) {
                            pkaBasicType[atom][1] = 12;
                        }
                    } else if (isInRing[atom]) {
                        int ri = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][8] = ri;
                        getAtomDistances(atom, 3);
                        if (isGammaRingNExist(ri)) {
                            pkaBasicType[atom][1] = 501;
                        } else if (this.getRingSize(atom) > 7) {
                            subBaseType = 116;
                            pkaBasicType[atom][1] = subBaseType;
                        }
                    }
                }
            }
            // When isAraNBexist holds for a ring atom of type 2 or 3, this overrides earlier
            // subtypes. Column 8 is set whether or not the subtype changes.
            if (isAraNBexist(atom) &&
                    !isPhosphine && isInRing[atom]) {
                int info = charge.isSemiAromaticRing(
                        charge.getLargestRingIndex(atom));
                if (info == 200) {
                    if (aat == 3 || aat == 2) {
                        subBaseType = 17;
                        pkaBasicType[atom][1] = subBaseType;
                    }
                } else if (info == 100 && (aat == 3 || aat == 2)) {
                    subBaseType = 16;
                    pkaBasicType[atom][1] = subBaseType;
                }
                pkaBasicType[atom][8] = charge.getRings().getSmallestRingIndex(atom);
            }
            // For type 2, only exactly two carboxy-300 carbons give 1002. Otherwise, a vinyl
            // subtype 20 or 25 with no common atom takes the aromatic atom two bonds away.
            if (aat == 2 && subBaseType == -1) {
                if (cooh == 2) {
                    subBaseType = 1002;
                    pkaBasicType[atom][1] = subBaseType;
                }
            } else if (aat == 2 && (subBaseType == 20 || subBaseType == 25) &&
                    aat == 2 && cond2 && pkaBasicType[atom][2] == -1) {
                pkaBasicType[atom][2] = betaAra;
            }
        }
    }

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
            if ((nb != atom) && isArA(nb) && (getBondType(nb,nb1) == MolBond.AROMATIC)) {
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
            if ((nb != atom) && isArA(nb) && (getBondType(nb,nb2) == MolBond.AROMATIC)) {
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
			if(isArA(y)&&(getBondType(nb,y)==MolBond.AROMATIC)&&isNitrogen(y)) return true;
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
                            if ((bondOrder == MolBond.DOUBLE) || (bondOrder == MolBond.AROMATIC)) {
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


	private void getOxigenBasicType(int atom) {
		int baseType = -1; // -1 -> is unknown basic group
		int aN = -1; // nitrogen atom of the group
		int alphaAtom;
		// Slots 0 to 10 are reset to -1 so that values from an earlier atom never leak into this
		// one; slot 11 is not reset.
		for (int i = 0; i < 11; i++)
			pkaBasicType[atom][i] = baseType;
		if (pg.getCarboxy()[atom] == 900) {
			if ((isArA(cHtab[atom][0])) || (isArA(cHtab[atom][1]))) {
				baseType = 2600; // aromatic neighbour
				pkaBasicType[atom][0] = baseType;
			} else {
				baseType = 2500; // aliphatic neighbours
				pkaBasicType[atom][0] = baseType;
				if (isH2OType(atom))
					pkaBasicType[atom][1] = 100; // water type
			}
			return;
		} else if (pg.getCarboxy()[atom] == 1000) {
			baseType = 2700;
			pkaBasicType[atom][0] = baseType;

			if (isInRing[atom]) {
				int rindx = charge.getRings().getSmallestRingIndex(atom);
				pkaBasicType[atom][7] = rindx;
				int semiAraType = charge.isSemiAromaticRing(rindx);
				if (semiAraType == 100 || semiAraType == 200)
					pkaBasicType[atom][1] = 45;
			}

		} else if (pg.getCarboxy()[atom] == 1100) {

			baseType = 2800;
			pkaBasicType[atom][0] = baseType;
			ARAO = true;
			return;
		} else if ((pg.getCarboxy()[atom] == 1880)
				&& (pg.getGroupProperty()[atom] == 4000)) {
			baseType = 2100;
			aN = cHtab[atom][0];
			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][3] = aN;

		} else if ((pg.getCarboxy()[atom] == 1880)
				&& (pg.getGroupProperty()[atom] == 7200)) {
			baseType = 2200;
			aN = cHtab[atom][0];
			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][3] = aN;

		} else if (isArA(cHtab[atom][0]) && (getAtno(cHtab[atom][0]) == 7)) {
			// bonded to an aromatic nitrogen
			baseType = 2000;
			aN = cHtab[atom][0];
			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][3] = aN;
		} else if (pg.getCarboxy()[atom] == 1200) {
			baseType = 3000;
			aN = cHtab[atom][0];
			pkaBasicType[atom][3] = aN;

			for (int j = 0; j < cHtab[aN].length; j++) {
				if (isArA(cHtab[aN][j])) {
					baseType = 4000;
					// a neighbour of the nitrogen is aromatic
					if (getAza(aN) != -1)
						pkaBasicType[atom][1] = 100;
				}
			}
			pkaBasicType[atom][0] = baseType;

		} else if ((pg.getCarboxy()[atom] == 1880)
				&& (pg.getGroupProperty()[atom] == 7500)) {

			baseType = 3050;
			aN = cHtab[atom][0];
			pkaBasicType[atom][3] = aN;
			for (int j = 0; j < cHtab[aN].length; j++) {
				if (isArA(cHtab[aN][j])) {
					baseType = 4000;
					// a neighbour of the nitrogen is aromatic
					if (getAza(aN) != -1)
						pkaBasicType[atom][1] = 100;
				}
			}
			pkaBasicType[atom][0] = baseType;
		} else if ((pg.getCarboxy()[atom] == 1880)
				&& (pg.getGroupProperty()[atom] == 1900)) {

			baseType = 3060;
			aN = cHtab[atom][0];
			pkaBasicType[atom][3] = aN;
			for (int j = 0; j < cHtab[aN].length; j++) {
				if (isArA(cHtab[aN][j])) {
					baseType = 4000;
					// a neighbour of the nitrogen is aromatic
					if (getAza(aN) != -1)
						pkaBasicType[atom][1] = 100;
				}
			}
			pkaBasicType[atom][0] = baseType;
		} else if ((pg.getCarboxy()[atom] == 2) && (cHtab[atom].length == 1)) {

			baseType = 2900;
			pkaBasicType[atom][0] = baseType;
			return;

		} else if ((pg.getCarboxy()[atom] == 100)
				|| (pg.getGroupType()[atom] == 7000)) {

			baseType = 4100;
			aN = cHtab[atom][0];
			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][3] = aN;
			if (pg.getGroupProperty()[atom] == 1880)
				pkaBasicType[atom][1] = 120;
			return;

		} else if ((pg.getCarboxy()[atom] == 1300)
				|| (pg.getGroupType()[atom] == 7000)) {
			baseType = 4200;
			aN = cHtab[atom][0];
			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][3] = aN;
			// isAraNBexist sets actAraNb as a side effect, so it must run before actAraNb is read.
			isAraNBexist(aN);
			pkaBasicType[atom][2] = actAraNb;
			pkaBasicType[atom][7] = charge.getRings().getLargestAraRingIndex(
					actAraNb);
			return;

		} else if (pg.getCarboxy()[atom] == 1) {
			baseType = 4300;
			pkaBasicType[atom][0] = baseType;
			if (cHtab[atom].length == 2) {
				// Connection entries at or above the atom count are not molecule atoms, so the
				// alpha atom is taken from the other entry.
				if (cHtab[atom][0] < mol.getAtomCount()) {
					alphaAtom = cHtab[atom][0];
				} else
					alphaAtom = cHtab[atom][1];
			} else
				alphaAtom = cHtab[atom][0];
			pkaBasicType[atom][2] = alphaAtom;

			if (isInRing[alphaAtom]) {
				//smallest ring index
				charge.getRings().getSmallestRingIndex(alphaAtom);
			}

			if (sAra[alphaAtom] == 1) {
				pkaBasicType[atom][7] = charge.getRings().getLargestRingIndex(
						alphaAtom);

				calcVinilPath(atom, 12);
				int rType = getBaseResonance(pkaBasicType[atom][7]);
				int rindx = charge.getRings().getSmallestRingIndex(alphaAtom);

				if (rType == 1) {
					if (!isHeteroRing(rindx)) {
						pkaBasicType[atom][1] = 250;
					}
				} else if (rType == 2) {
					if (!isHeteroRing(rindx))
						pkaBasicType[atom][1] = 550;
				} else if (rType == 3)
					pkaBasicType[atom][1] = 265;

				else {
					if (!isHeteroRing(rindx))
						pkaBasicType[atom][1] = 300;
				}
			} else if (isBetaAra(alphaAtom)) {
				pkaBasicType[atom][1] = 200;

			} else if (isVinilTypeKeto(alphaAtom, atom)) {
				pkaBasicType[atom][1] = 300;
				if (isInRing[alphaAtom]) {
					int rindx = charge.getRings().getSmallestRingIndex(
							alphaAtom);
					if (rindx != -1) {
						// This overwrites slot 7, which a third vinyl pair from isVinilTypeKeto
						// may have filled.
						pkaBasicType[atom][7] = rindx;
						int ringType = charge.isSemiAromaticRing(alphaAtom);
						if (ringType == 300)
							pkaBasicType[atom][6] = 1;
					}
				}
			}

		} else if ((pg.getCarboxy()[atom] == 200)
				|| (pg.getCarboxy()[atom] == 500)) {
			alphaAtom = -1;
			// Two connections are accepted only in charge state 900; otherwise the oxygen must be
			// terminal.
			if ((cHtab[atom].length == 2)
					&& (pg.getChargeState()[atom] == 900)) {
				if (cHtab[atom][0] < mol.getAtomCount()) {
					alphaAtom = cHtab[atom][0];
				} else
					alphaAtom = cHtab[atom][1];
			} else if (cHtab[atom].length == 1)
				alphaAtom = cHtab[atom][0];
			if (alphaAtom != -1) {

				int[] alphaNb = getNbAtom(alphaAtom);
				if (alphaNb == null)
					return;

				if (pg.getGroupProperty()[alphaAtom] == 9700) {
					baseType = 207;
					pkaBasicType[atom][1] = baseType;
				} else if (alphaNb[0] != -1) {
					// nitrogen neighbours of the alpha atom
					pkaBasicType[atom][2] = alphaNb[0];
					if (alphaNb[1] != -1) {
						pkaBasicType[atom][3] = alphaNb[1];

						if (pg.getCarboxy()[atom] == 500)
							baseType = 150;
						else
							baseType = 100;
					} else {
						if (pg.getCarboxy()[atom] == 500)
							baseType = 175;
						else
							baseType = 200;
					}
					pkaBasicType[atom][1] = baseType;
				}
				// 4350 is set even when the alpha atom has no nitrogen neighbour. The early null
				// return leaves slot 0 at -1.
				baseType = 4350;
				pkaBasicType[atom][0] = baseType;
				if (isInRing[alphaAtom]) {
					int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
					pkaBasicType[atom][7] = ri;
					int semiAra = charge.isSemiAromaticRing(ri);
					if (semiAra == 100 || semiAra == 200)
						pkaBasicType[atom][1] = 220;
				}
			}
		} else if (pg.getCarboxy()[atom] == 300) {
			baseType = 4400;
			if ((cHtab[atom].length == 2)
					&& (pg.getChargeState()[atom] == 900)) {
				if (cHtab[atom][0] < mol.getAtomCount()) {
					alphaAtom = cHtab[atom][0];
				} else
					alphaAtom = cHtab[atom][1];

			} else if ((cHtab[atom].length == 1)
					&& (pg.getChargeState()[atom] != 1000)) {

				alphaAtom = cHtab[atom][0];
			} else
				return;

			pkaBasicType[atom][0] = baseType;
			pkaBasicType[atom][2] = alphaAtom;

			if (isBetaAra(alphaAtom))
				pkaBasicType[atom][1] = 200;

		} else
			pkaBasicType[atom][0] = -2; // not delocalised
	} //getOxiGenbasicTypetype

	private void getCarbonBasicType(int atom) {
		int baseType = -1; // -1 -> is unknown basic group
		int aN = -1;

		for (int i = 0; i < 11; i++)
			pkaBasicType[atom][i] = baseType;

		// Both recognised carbon groups get the same type, 701.
		if (pg.getGroupProperty()[atom] == 3100) {

			baseType = 701;
			pkaBasicType[atom][0] = baseType;
		} else if (pg.getGroupType()[atom] == 7525) {
			baseType = 701;
			pkaBasicType[atom][0] = baseType;
		}
	}

	private int getHeteroAraCount(int rindx, int atom) {
		int count = 0;
		if (rindx == -1)
			return 0;
		// When the aromatic ring can disappear, the count uses the largest aromatic ring that
		// contains atom instead of rindx.
		if (isAraRingCanDisappear())
			rindx = charge.getRings().getLargestAraRingIndex(atom);
		if (rindx == -1)
			return count;
		for (int i = 0; i < aAtoms[rindx].length; i++) {
			int ra = aAtoms[rindx][i];
			int pc = atomArray[ra].getAtno();
			if (pc != 6)
				count = count + 1;
		}
		return count;
	} //getHeteroAraCount

	private boolean isHeteroRing(int rindx) {
		for (int i = 0; i < nonAring[rindx].length; i++) {
			int ra = nonAring[rindx][i];
			int pc = atomArray[ra].getAtno();
			if (pc != 6) {
				return true;
			}
		}
		return false;
	} //isHeteroRing

	/**
	 * Returns 1 or 3 as soon as one is found. Returns 2 for a protonated or anionic,
	 * non-double-bonded chain oxygen that is not on ring ri; a later 1 or 3 still wins. Returns -1
	 * when no oxygen lies at an even distance of 4 to 10.
	 */
	private int getBaseResonance(int ri) {
		// looks for an oxygen at distance 4, 6, 8 or 10 in the sphere
		int yes = -1;
		for (int i = 0; i < sphereSize; i++) {
			int atom = sphere[i];
			if (dist[atom] == 4 || dist[atom] == 6 || dist[atom] == 8
					|| dist[atom] == 10) {
				int pc = atomArray[atom].getAtno();

				if (pc == 8) {
					if ((sAra[atom] != 1) && (!isArA(atom))) {
						if (!isDBBonded(atom)
								&& (isHExist(atom) || (atomArray[atom]
										.getCharge() == -1))) {
							if (isOnThisRingSubstituent(ri, atom)) {
								yes = 1;
								return 1;
							}
							yes = 2;
						}
					} else if ((sAra[atom] == 1) && (!isArA(atom))
							&& (!isDBBonded(atom))
							&& (isTheSameRing(ri, atom))) {
						yes = 3;
						return 3;

					}
				}
			}
		}
		return yes;
	} //getBaseResonance(ri) 

	private boolean isOnThisRingSubstituent(int ri, int sub) {
		int ac = mol.getAtomCount();
		for (int i = 0; i < nonAring[ri].length; i++) {
			int ra = nonAring[ri][i];
			for (int j = 0; j < cHtab[ra].length; j++) {
				int nb = cHtab[ra][j];
				if ((nb < ac) && (nb == sub))
					return true;

			}
		}
		return false;
	}

	private int[] getNbAtom(int ai) {
		// nitrogen neighbours of ai, null if one of them is a quaternary amine
		int j = 0;
		// Eight slots, so an atom with more than eight nitrogen neighbours would overflow. Unused
		// slots stay -1, which callers read as "no nitrogen".
		int[] found = { -1, -1, -1, -1, -1, -1, -1, -1 };
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if (nb < mol.getAtomCount()) {
				nb = cHtab[ai][i];
				if (getAtno(nb) == 7) {
					// One quaternary nitrogen makes the whole result null, and the caller then
					// leaves the oxygen untyped.
					if (isQuaternerAmine(nb))
						return null;
					found[j] = nb;
					j = j + 1;
				}
			}
		}
		return found;
	} //getNbAtom

	public boolean isQuaternerAmine(int ai) {
		// Needs four connections, a +1 charge and no implicit hydrogen; a protonated amine with an
		// implicit H does not count.
		if ((cHtab[ai].length == 4) && (atomArray[ai].getCharge() == 1)
				&& (atomArray[ai].getImplicitHcount() == 0))
			return true;
		return false;
	} //isQuaternerAmine

	private boolean isVinilTypeKeto(int alpha, int keto) {
		//nvinil of keto group is counted from keto 
		int count = 0;
		// The inner scan stops at the first double or higher bond of each neighbour, so each
		// neighbour adds at most one pair.
		boolean find = false;
		for (int i = 0; i < cHtab[alpha].length; i++) {
			int nb = cHtab[alpha][i];
			if ((nb != keto) && (nb < mol.getAtomCount())) {
				find = false;
				for (int j = 0; !find && (j < cHtab[nb].length); j++) {
					int nnb = cHtab[nb][j];
					if (nnb != alpha && nnb < mol.getAtomCount()
							&& getBondType(nb, nnb) >= MolBond.DOUBLE) {
						if (count < 6) {
							// Pairs are stored from the end of the row: the first double-bonded
							// pair puts nnb in slot 11 and nb in slot 10, the next pair uses 9 and
							// 8, and the third uses 7 and 6. The row must have at least 12
							// entries. After three pairs nothing more is stored, but count still
							// grows, so any match returns true.
							pkaBasicType[keto][11 - count] = nnb;
							count = count + 1;
							pkaBasicType[keto][11 - count] = nb;
						}
						count = count + 1;
						find = true;
					}
				}
			}
		}
		if (count != 0) {
			return true;
		}
		return false;
	} //vinil type keto

	private boolean isBetaAra(int ai) {
		for (int i = 0; i < cHtab[ai].length; i++) {
			int nb = cHtab[ai][i];
			if ((nb < mol.getAtomCount()) && (isArA(nb)))
				return true;
		}
		return false;
	} //beta Aromatic to ketone

	public void setMolecule(Molecule m) {
		mol = m;
		charge.setMolecule(mol); 

		// Charges must be computed before setDelegatedValues copies the results from the charge
		// object.
		charge.calcCharges();
		setDelegatedValues(charge);
	}

	protected double getAliAminCount() {
		return aliAminCount;
	}

	protected int[] getnVinilInfo(int atom) {
		return nVinilInfo[getNind(atom)];
	}

	protected int getBaseType(int atom) {
		return pkaBasicType[atom][0];
	}

	private int getAza(int index) {
		// Computed on first use and then reused for the same molecule.
		if (aza == null) {
			aza = Aza.calculate(mol);
		}
		// An index outside the array gives -1, the same value callers test for "no aza".
		if (index >= 0 && index < aza.length) {
			return aza[index];
		}
		return -1;
	}

	protected int[] getAza() {
		if (aza == null) {
			aza = Aza.calculate(mol);
		}
		return aza;
	}

	protected PolarGroups getPolarGroups() {
		if (pg == null) {
			pg = new PolarGroups(mol);
			pg.setGroups();
		}
		return pg;
	}

	protected int getAtno(int index) {
		if (index >= 0 && index < mol.getAtomCount()) {
			return mol.getAtom(index).getAtno();
		} else {
			// Indices outside the molecule read as hydrogen, atomic number 1.
			return 1;
		}
	}

	protected int getAtChg(int index) {
		if (index >= 0 && index < mol.getAtomCount()) {
			return mol.getAtom(index).getCharge();
		} else {
			// Indices outside the molecule read as uncharged.
			return 0;
		}
	}

	protected boolean getCriticalErrorFlag() {
		if (charge == null) {
			return false;
		}
		return charge.getCriticalErrorFlag();
	}

	protected Molecule getMolecule() {
		return mol;
	}

	protected int getValenceState(int atomIndex) {
		if (atomIndex >= 0 && atomIndex < mol.getAtomCount()) {
			MolAtom atom = mol.getAtom(atomIndex);
			int vs = atom.getImplicitHcount();
			// Implicit H count plus the sum of bond types. For example, 1 implicit H with one
			// single and one double bond gives 1 + 1 + 2 = 4.
			for (int i = 0; i < atom.getBondCount(); i++) {
				vs += atom.getBond(i).getType();
			}
			return vs;
		} else {
			return 0;
		}
	}

	private boolean isSingleBonded(int atomIndex) {
		if (atomIndex >= 0 && atomIndex < mol.getAtomCount()) {
			MolAtom atom = mol.getAtom(atomIndex);
			for (int i = 0; i < atom.getBondCount(); i++) {
				if (atom.getBond(i).getType() > MolBond.SINGLE) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes the first ring in aAtoms order that contains atom. If none is found, every entry stays
	 * -1.
	 */
	public int[] findLargestRing(int atom) {

		boolean notFind = true;
		int[] ringInfo = { -1, -1, -1, -1, -1 }; // 0-aromatic ring index 1-hetero yes-no

		// 2- nitrogen count 3- last nitrogen index, 4-all heteroaromatic atoms 
		int aRingNumber = aAtoms.length;
		for (int i = 0; notFind && i < aRingNumber; i++) {
			for (int j = 0; j < aAtoms[i].length; j++) {
				if (aAtoms[i][j] == atom) {
					notFind = false;
					ringInfo[0] = i;
				}
			}
		}
		ringInfo = getRInfo(ringInfo);

		return ringInfo;

	}

	/**
	 * For a pyridine ring at index i with nitrogen n, this gives {i, 1, 1, n, 1}. An all-carbon
	 * ring keeps -1 in slot 1, not 0.
	 */
	private int[] getRInfo(int[] r) {
		if (r[0] != -1) {
			int ringIndex = r[0];
			int ncount = 0;
			int xcount = 0;
			for (int i = 0; i < aAtoms[ringIndex].length; i++) {
				int ai = aAtoms[ringIndex][i];
				int pc = atomArray[ai].getAtno();
				if (pc != 6) {
					r[1] = 1;
					if (pc == 7) {
						ncount++;
						// With several nitrogens, the last one in ring order is kept.
						r[3] = aAtoms[ringIndex][i];
					}
					xcount++;
				}
			}
			r[4] = xcount;
			r[2] = ncount;
		}
		return r;
	} //getRInfo 	

}
