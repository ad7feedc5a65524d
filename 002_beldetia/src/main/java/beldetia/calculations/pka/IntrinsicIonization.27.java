package beldetia.calculations.pka;

import beldetia.calculations.Aza;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {
	private boolean ARAO = false; // set for the 1100 carboxy type

	protected int[] sphere; // neighbour atoms close to the atom
	protected int[][] pkaBasicType = null; // (atom, type) table
	private int[][] nVinilInfo = null;
	protected int[] dist = null; // distance table from given atom, uses dist[nb] for neighbour atom
	protected int sphereSize; // num of atom of neighbouring sphere
	private int aliAminCount; // aliphatic amine counter 
	int actAraNb; // actual Nb of given aromatic Npm
	private int[] aza; // calculated aza array

	Charge charge; // charge calculator object
	Molecule mol; // actual molecule to calculate basic pKa
	int[][] cHtab; // atom connection table
	private MolAtom[] atomArray; // atoms of the molecule

	private PolarGroups pg;

	int[][] aAtoms; //  aromatic atoms in rings actual atoms only            
	int[] sAra; // ring atom flags
	boolean[] isInRing; // is given atom in ring
	int[][] nonAring;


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
							&& getBondType(nb, nnb) >= 2) {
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
				if (atom.getBond(i).getType() > 1) {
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
