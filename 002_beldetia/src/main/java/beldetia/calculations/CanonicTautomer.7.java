package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.stereo.EZConfiguration;

/**
 * Per-atom checks over Charge's neighbour table cHtab. Entries at or above atomCount are
 * hydrogens, so counts taken from cHtab include hydrogens. Several helpers return extra results
 * through the act* fields, so callers must read those fields right after the call that set them.
 */
public class CanonicTautomer {
	/**
	 * The reference tautomer is stored at index tCount - 1 in bondInfo.
	 */
	int tCount = 0;
	int atomCount;
	int[][] bondInfo;
	int[][] atomref;
	Molecule molCopy;
	
	int actXH;
	int actAtom;
	int actExoAtom;
	int[] actAtoms;
	int actValue;
	
	Charge charge;
	
	/**
	 * Returns 1 for a neighbour that is a chain carbon with four entries and a hydrogen, and 2 for
	 * a chain heteroatom with a hydrogen (kept in actXH). Returns -1 otherwise; ii is skipped.
	 */
	private int isXHExist(int ai, int ii) {
		// Reset so that a stale actXH from an earlier call is never read after a miss.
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
	 * Returns -1 when a1 and a2 are not bonded.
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

	private boolean isHExist(int ai) {
		for (int i = 0; i < charge.cHtab[ai].length; i++) {
			int nb = charge.cHtab[ai][i];
			if (nb >= atomCount) return true;
		}
		return false;
	}
	
	/**
	 * Returns 1 as soon as any neighbour of ai has carboxy code 1. actAtom is set to aiNb on the 0
	 * and 2 paths only.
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
				// Reached only when the first call did not return 2, so actXH is -1 here.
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
				// actXH is valid here because cond2 means isXHExist returned 2.
				if (charge.isInRing()[z] && !charge.isInRing()[aiNb] && !charge.isInRing()[actXH]) 
					if (isDBonded(z)) cond4 = true;
			}
		}
		actAtom = aiNb;
		if (cond4) return 2;
		return 0;
	}

	
	/**
	 * Returns the first non-hydrogen neighbour. If every entry is a hydrogen, the last hydrogen
	 * index comes back; -1 comes back only when ai has no entries.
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
	 * Reallocates atomref to m's atom count. Rows for atoms that match none of the codes stay all
	 * zero.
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
				if (getBondType(ai, nb) == 2 && isExocyclicBond(nb)) {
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
	
	private boolean isExoEnol(int ai, int ai_nb) {
		if (charge.isArA(ai)) return false;
		if (!charge.isInRing()[ai]) return false;
		if (charge.isInRing()[ai_nb]) return false;
		if (getBondType(ai, ai_nb) != 2) return false; 
		int L = charge.cHtab[ai_nb].length;
		for (int i = 0; i < L; i++) {
			int nb = charge.cHtab[ai_nb][i];
			if (nb < atomCount) {
				 if (getBondType(ai_nb, nb) == 1) {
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
				if (getBondType(ai, nb) == 2) {
					if (charge.isInRing()[nb] && !charge.isArA(nb)) return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Relies on actExoAtom as it stands right after isExocyclicBond returns true for the same ring
	 * atom.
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
				// isDBonded runs before actAtom is read within the same condition.
				if (charge.atomArray[alpha].getAtno() == 6 && !charge.isArA(alpha)) 
					if (isDBonded(alpha) && charge.isInRing()[actAtom] && !charge.isInRing()[alpha]) 
						return true;
			}
		}	
		return false;
	}
	
	/**
	 * Walks aromatic neighbours of aromatic neighbours of ai, so an atom reached through two paths
	 * is counted twice. True only for exactly one neutral ring carbon (three entries) or
	 * pyridine-like nitrogen (two entries), plus exactly one neutral O, S, Se or Te.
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
	 * Indices are mapped through t.indxShift into molCopy; the two mapped atoms must be bonded
	 * there.
	 */
	private boolean isInputSingle(int x1, int x2, Tautomerization t) {
		MolAtom a1, a2;
		MolBond mb = null;
		x1 = x1 - t.indxShift[x1];
		x2 = x2 - t.indxShift[x2];
		a1 = molCopy.getAtom(x1);
		a2 = molCopy.getAtom(x2);
		mb = a1.getBondTo(a2);
		if (mb.getType() == 1) return true;
		return false;
	}
	
	/**
	 * Needs exactly two entries, both double bonds. A carbon carrying a hydrogen has a single-bond
	 * entry and fails.
	 */
	private boolean isKeteneCarbon(Molecule m0,int ai) {
		if (charge.cHtab[ai].length == 2) {
			if (charge.atomArray[ai].getAtno() == 6) {
				if (!charge.isArA(ai)) {
					int c = 0;
					for (int i = 0; i < charge.cHtab[ai].length; i++) {
						int nb = charge.cHtab[ai][i];
						if (nb < atomCount) {
							int t = getBondType(ai, nb);
							if (t == 2) c++; 
						}
					}
					if (c == 2) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True for a neighbour that is sp3 now, is not sp3 in molCopy, and had a single bond to ai in
	 * the input.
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
	 * f selects whether x1 is shifted into molCopy indexing.
	 */
	private boolean isInputAra(int x1, Tautomerization t, boolean f) {
		MolAtom a1;
		if (f) x1 = x1 - t.indxShift[x1];
		a1 = molCopy.getAtom(x1);
		if (a1.hasAromaticBond()) return true;
		return false;
	}

	/**
	 * Explicit bonds plus implicit hydrogens must total four. Methane with four implicit hydrogens
	 * counts.
	 */
	private boolean isThisSp3Carbon(Molecule m,int ai) {
			MolAtom a = m.getAtom(ai);
			if ((a.getBondCount() + a.getImplicitHcount() == 4)  && a.getAtno() == 6) return true;
			return false;
	}
	
	private boolean isInputSp3Carbon(int ai) {
		if (isThisSp3Carbon(molCopy, ai)) return true;
		return false;
	}
	
	/**
	 * Fills actAtoms with the sp3 carbon neighbours and leaves the last one in actAtom. When ai
	 * itself is not sp3, actAtoms is left untouched.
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
	 * The reference tautomer reuses cached bondInfo entries equal to 1; other tautomers are
	 * recounted from m.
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
	
	/**
	 * Both bits of mask 48 must be set. Flags of 16 give 16 and do not count.
	 */
	private boolean isUnspecEZ(MolAtom a1, MolAtom a4) {
		int f;
		for (int i = 0; i < a1.getBondCount(); i++) {
				MolBond mb = a1.getBond(i);
				if (mb.getType() == 1) {
					f = mb.getFlags();
					f = f & 48;
					if (f == 48) return true;
				}
		}
		for (int i = 0; i < a4.getBondCount(); i++) {
			MolBond mb = a4.getBond(i);
			if (mb.getType() == 1) {
				f = mb.getFlags();
				f = f & 48;
				if (f == 48) return true;
			}
		}
		return false;		
	}

	/**
	 * Also writes E/Z codes into bondInfo[ti], which must hold at least m0's bond count.
	 */
	private int countWigglyBond(Molecule m0, int ti) {
		int c = 0;
		int f;
		MolBond mb;
		for (int i = 0; i < m0.getBondCount(); i++) {
			mb = m0.getBond(i);
			if (mb.getType() == 1) {
				f = mb.getFlags();
				f = f & 48;
				if (f == 48) c++;
			}
		}	
		setCountOfWiglyBonds(m0, ti);
		return c; 		
	}
	
	private void setCountOfWiglyBonds(Molecule m, int ti) {
		for (int i = 0; i < m.getBondCount(); i++) {
			MolBond b = m.getBond(i);
			EZConfiguration ez = m.getEZStereo(b); 
			// Code 2 marks an unspecified E/Z bond and code 3 a specified one. Other bonds keep
			// their previous entry.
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
	
	private boolean isReferncedUnspecEZ(Molecule m, MolBond mb) {
		int z = getBondIndex(m, mb);
		int ref = tCount - 1;
		if (bondInfo[ref][z] == 2) return true;
		return false;
	}
	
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
	 * Only for an atom with a single entry, meaning no hydrogens. The result is decided at the
	 * first aromatic beta atom; an aromatic alpha also needs isCrossed(beta).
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
				if (getBondType(ketoOx, alpha) == 2) {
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
	
	private boolean isSp3Carbon(MolAtom a) {
		int L = a.getBondCount() + a.getImplicitHcount();
		if (L != 4)	 return false;
		int c = a.getAtno();
		if (c != 6) return false;
		return true;
	}
	
	/**
	 * Phosphorus with five entries, or four with only single bonds to heteroatoms, qualifies.
	 * Sulfur qualifies with six entries, or five with only single bonds to heteroatoms.
	 */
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
	 * Bounds use m's atom count rather than atomCount. With he set, the heteroatom must also carry
	 * a hydrogen.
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
					 if (t == 1) {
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
	 * Also true for an atom with no bonds.
	 */
	private boolean isSingleBondedX(MolAtom a) {
			for (int i = 0; i < a.getBondCount(); i++) {
				MolBond mb = a.getBond(i);
				MolAtom aa = mb.getOtherAtom(a);
				if (aa.getAtno() != 6) {
					if (mb.getType() != 1) return false;
				}
			}
			return true;
	}
	
	private boolean isPreAmide(int oh, Molecule mm) {
		int alpha = getAlphaAtom(oh);
		int pc;
		MolAtom a;
		if (alpha == -1) return false;
		if (!charge.getSymbol(alpha).equals("C")) return false;
		int gType = charge.getPolarGroups().groupType[oh];
		if (gType == 870) return true;
		if (gType != 2500) return false;
		// actAtom is read right after isDBonded sets it for alpha.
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
	 * Each sp3 carbon that has sp3 carbon neighbours becomes a centre. Its neighbours are marked
	 * in u so they are never used as centres later. The total adds the actValue left by
	 * setBondInfo for each group.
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
						// j equals actAtoms.length here, so the centre goes first, followed by its
						// neighbours.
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
	
	private boolean isAlphaDiketo(int ketoOx1) {
		int L = charge.cHtab[ketoOx1].length;
		int ketoroot1;
		int ketoroot2;
		for (int i = 0; i < L; i++) {
			ketoroot1 = charge.cHtab[ketoOx1][i];
			if (ketoroot1 < atomCount) {
				// The non-carbon test applies to ketoOx1 itself, not to the root.
				if (getBondType(ketoOx1, ketoroot1) == 2 && charge.atomArray[ketoOx1].getAtno() != 6) {
					for (int j = 0; j <charge.cHtab[ketoroot1].length; j++) {
						ketoroot2 = charge.cHtab[ketoroot1][j];
						if (ketoroot2 < atomCount && ketoroot2 != ketoOx1) {
							// actAtom is read right after isDBonded sets it; the partner must be a
							// single-entry non-carbon atom.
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


}
