package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Estimates intrinsic pKa values from the partial charges computed by Charge. Every per-atom array
 * is indexed by atom index, and -1 in the type tables means "not assigned".
 */
class IntrinsicIonization {
	private AcidicPKa acidicPKa;
	
	private BasicPKa basicPKa;
	
	protected int atomCount;

	public boolean deprotonation = false;
	public boolean protonation = false;

	protected int[] sphere;
	protected int[][] pkaAcidType = null;
	protected int[][] pkaBasicType = null;

	protected int[][] vinilPath = null;
	private int[][] nVinilInfo = null; // AtomIndex,1.lev,2.lev,3.lev,Ara levIndex(likeBenzyl),urea type

	protected int[] pkaActiveAtoms = null;
	protected int[] pkaAtomIndex = null;
	protected int[] aMultiplicity = null;
	protected double[] mpk0 = null;
	protected int[] pKaType = null;

	int[] nAtIndex = null; // for possible micro-constants

	private int[] hCount;
	private int macropKaCount;

	protected int pkaAtomCount;

	private int[] hbondType = null;
	private int[] hbondCounterAtom = null;
	private int[][] keyType = null;
	
	protected int[] dist = null;
	private int[] dd = null;
	protected int sphereSize;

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
	
	int actHeteroCount;
	int actAraCount;
	int actIndx;
	int actAtType;
	int actAraNb;
	int hAraCount; // Hetero aromatic count
	int actPh;
	int actOxymCount;
	int actAmideCount;
	int actHcount;
	int actRindx;
	boolean actImidazole;
	double heteroInc;
	double apol_C;
	double sp2Inc;

	private int[] aza;

	
	Charge charge;
	Molecule mol;
	double[] Qsum;
	int[][] cHtab;
	
	private MolAtom[] atomArray;
	private PolarGroups pg;
	
	int[][] aAtoms;
	int[] sAra;
	int[] sAraRIndx;
	int[] s_Ara;
	int[] s_AraRIndx;
	int[] sJc_Ara;
	int[] sJc_AraRIndx;
	int[] delocAble;
	boolean[] isInRing;
	private int maxDelocLength;
	int[][] nonAring;
	
	private int[] hconj;
	private int[] sigmaAtomType;
	int aromatizationType = -1;

	int actRLIndex;
	public double[] cyanoInc;
	private double[][] dab;

	private boolean ARACH = false;
	private boolean ARAO = false;
	private boolean ARASH = false;

	boolean onlyCarbon;

	boolean amineketores;

	int actAtom;
	int actHBatom;
	int actHetero;
	int gAmineCount; // Number of aliphatic nitrogen in the amidine-guanidine
						// group
	int actRind;
	int[] actAraIndx;
	
	double temp = 298.0;

	int actCrossAra;
	int actCommonNb;
	int actEwdValue;
	int actKeto;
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

}
