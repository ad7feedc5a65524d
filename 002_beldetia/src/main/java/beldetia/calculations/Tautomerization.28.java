package beldetia.calculations;
import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Holds the per-run state of the tautomer search; many methods read parentT1, parentT2,
 * baseTautomer and tautomerType and write scratch fields (mainPath, fixBondType, actAtomIndx,
 * actCommonNb), so one instance cannot serve two searches at once.
 */
public final class Tautomerization {
	private Charge charge;
	private PolarGroups polarGroups;
	int[][] cHtab;
	private RingAnalyzer rings;
	private Ionizer ionizer;
	int[] Acceptors;
	int[] Donors;
	int[] DonAcc;
	int dCount;
	int aCount;
	int[][] tPath;
	private int[][] latentPath;
	int atomCount;
	int[] initCharge;
	int[] initRCount;
	int[] nbCount;
	int[] protonC;
	double[] mass;
	int[] donorType;
	int[] acceptorType;
	int[] notSpontanDonor;
	int[] biasedDonor;
	int[] notSpontanAcceptor;
	int[][][] tCtab;
	int[][][] tBtab;
	boolean baseTautomer;
	boolean radicalExist;
	boolean methylDonor;
	int ActDonorType;
	boolean getResStructures = false;
	boolean dominantTautomerization = false;
	int fixBondType;

	int mainPath;
	int parentT1;
	int parentT2;

	int tautomerType;

	boolean protectExpH = true;
	boolean protectAromacity = true;
	boolean oneCR4Allowed = false;
	boolean ketenAllowed = true;

	int actAtomIndx;
	int actCommonNb;
	boolean[] upari;
	boolean ratTau = false;
	Molecule actLatent;
	int actLti;


	// True if the two atoms lie on different parent paths; also records the path in mainPath.
	private boolean isSeparatorBond(int a1, int a2, int ti) {
		// A base tautomer has a single path, so mainPath is simply ti and there is never a
		// separator.
		if (baseTautomer) {
			mainPath = ti;
			return false;
		}
		int t = parentT1;
		int c = 0, p1 = -1, p2 = -1;
		// Scans parentT1, then parentT2; mainPath ends as the last path on which either atom was
		// found, so parentT2 wins when both match.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < tPath[t].length; j++) {
				if (tPath[t][j] == a1) {
					c++;
					p1 = t;
					mainPath = p1;
				}
			}
			for (int j = 0; j < tPath[t].length; j++) {
				if (tPath[t][j] == a2) {
					c++;
					p2 = t;
					mainPath = p2;
				}
			}
			t = parentT2;
		}
		// c counts every hit. An atom present on both parents pushes c past 2, so only atoms each
		// found once, on different paths, count as a separator.
		if (c == 2 && p1 >= 0 && p2 >= 0 && p1 != p2) {
			return true;
		}
		return false;
	}


	/**
	 * True when both atoms lie on both parent paths; always false for a base tautomer.
	 */
	private boolean isCommonBond(int a1, int a2) {
		if (baseTautomer) {
			return false;
		}
		if (isCombinedPathAtom(a1) && isCombinedPathAtom(a2)) {
			return true;
		}
		return false;
	}

	// True if the atom occurs on both parent paths.
	private boolean isCombinedPathAtom(int a) {
		int t = parentT1, c = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < tPath[t].length; j++) {
				if (tPath[t][j] == a) {
					c++;
				}
			}
			t = parentT2;
		}
		// Exactly two hits are needed; an atom listed twice within one path also gives 2.
		if (c == 2) {
			return true;
		}
		return false;
	}


	/**
	 * Checks the a1 end first, then swaps and checks the a2 end. It stops at the first qualifying
	 * neighbour and sets fixBondType as a side effect. Bonds stored as -100 in tBtab are skipped.
	 */
	private boolean isNbPathBondExist(int a1, int a2, int mPath) {
		int a = a1, aa = a2, ti = mPath;
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < tCtab[mPath][a].length; i++) {
				int nb = tCtab[mPath][a][i];
				if (nb != aa) {
					if ((isMainPathAtom(nb, mPath))
						&& isMainPathBond(a1, nb, mPath)) {
						if (tBtab[ti][a][i] != -100) {
							fixSinglePathBond(a, aa, i, ti);
							return true;
						}
					}
				}
			}
			a = a2;
			aa = a1;
		}
		return false;
	}


	/**
	 * If the neighbouring path bond lost order, this bond gains one; otherwise it loses one but
	 * never drops below 1. Example: bt 2 gives 3 or 1; bt 1 with no decrease stays 1.
	 */
	private void fixSinglePathBond(int a, int aa, int i, int ti) {
		int bt = getBondType(aa, a);
		if (isNbDecreased(a, i, ti)) {
			fixBondType = bt + 1;
		} else if (bt > 1) {
			fixBondType = bt - 1;
		} else {
			fixBondType = bt;
		}
	}


	private boolean isNbDecreased(int a, int nbi, int ti) {
		int nb = tCtab[ti][a][nbi];
		int bt1 = getBondType(a, nb);
		int bt2 = tBtab[ti][a][nbi];
		// Parent bond types above 3 count as decreased only when the tautomer bond is 1; others
		// compare the plain orders, e.g. 2 then 1 is a decrease.
		if (bt1 > 3) {
			if (bt2 == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			if (bt1 > bt2) {
				return true;
			}
			return false;
		}
	}


	private boolean isSingleBondAllowed(int ti, int ai) {
		// Only for tautomerType 1 or 3, and only at the last path atom, which is the donor end.
		if (tautomerType == 1 || tautomerType == 3) {
			int don = tPath[ti][tPath[ti].length - 1];
			if (ai == don) {
				return true;
			}
		}
		return false;
	}


	private boolean isDBondAble(int tnew, int a) {
		int t = polarGroups.carboxy[a];
		if (isArA(a)) {
			if (((ActDonorType == 2) || (ActDonorType == 6))
				&& isSingleBondAllowed(tnew, a)) {
				return false;
			}
			if (!isSingleBonded(a)) {
				return true;
			}
		} else {
			if ((t == 1000) || (t == 1100)) {
				if (getResStructures) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}


	private int getPrevPathAtom(int ai, int tIndex) {
		int aindex = getPathAtomIndex(ai, tIndex);
		// -1 when the atom is not on the path or is its first atom.
		if ((aindex == -1) || (aindex == 0)) {
			return -1;
		} else {
			return (tPath[tIndex][aindex - 1]);
		}
	}

	private int getPathAtomIndex(int ai, int tIndex) {
		for (int i = 0; i < tPath[tIndex].length; i++) {
			if (tPath[tIndex][i] == ai) {
				return i;
			}
		}
		return -1;
	}


	boolean isAcceptor(int a) {
		for (int i = 0; i < aCount; i++) {
			if (Acceptors[i] == a) {
				return true;
			}
		}
		return false;
	}


	boolean isDonor(int a) {
		for (int i = 0; i < dCount; i++) {
			if (Donors[i] == a) {
				return true;
			}
		}
		return false;
	}


	private int getAcceptorIndex(int a) {
		for (int i = 0; i < aCount; i++) {
			if (Acceptors[i] == a) {
				return i;
			}
		}
		return -1;
	}


	private int getDonAccAtom(int DonAccIndex) {
		return (DonAcc[DonAccIndex]);
	}


	private int getDonAccIndex(int a) {
		// DonAcc holds dCount + aCount entries, donors and acceptors together.
		for (int i = 0; i < dCount + aCount; i++) {
			if (DonAcc[i] == a) {
				return i;
			}
		}
		return -1;
	}


	private boolean isPathAtom(int a, int tIndex) {
		if (baseTautomer) {
			for (int i = 0; i < tPath[tIndex].length; i++) {
				if (tPath[tIndex][i] == a) {
					return true;
				}
			}
		} else {
			// For derived tautomers tIndex is ignored; both parent paths are searched.
			int t = parentT1;
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < tPath[t].length; j++) {
					if (tPath[t][j] == a) {
						return true;
					}
				}
				t = parentT2;
			}
		}
		return false;
	}


	private boolean isMainPathAtom(int a, int pi) {
		for (int i = 0; i < tPath[pi].length; i++) {
			if (tPath[pi][i] == a) {
				return true;
			}
		}
		return false;
	}


	private boolean isMainPathBond(int a1, int nb, int pIndex) {
		int ind = 0;
		int L = tPath[pIndex].length;
		// ind takes the last occurrence of a1; if a1 is absent it stays 0 and the first path
		// position is tested.
		for (int i = 0; i < L; i++) {
			if (tPath[pIndex][i] == a1) {
				ind = i;
			}
		}
		if ((ind - 1 >= 0) && (tPath[pIndex][ind - 1] == nb)) {
			return true;
		}
		if ((ind + 1 < L) && (tPath[pIndex][ind + 1] == nb)) {
			return true;
		}
		return false;
	}


	private boolean isAllowedCouple(int don, int acc, int ti) {
		int donChg = getParentCharge(don);
		int accChg = getParentCharge(acc);
		int an1 = protonC[don];
		int an2 = protonC[acc];

		if (getResStructures) {
			if (methylDonor) {
				return false;
			}
		}
		if (isCoordinativeBondError(don, acc)) {
			return false;
		}
		if ((donChg < 0) && (accChg == 0)
			&& (charge.getPolarGroups().getGroupType()[don]
				== 600)
			&& (charge.getPolarGroups().getCarboxy()[acc]
				== 1200)) {
			return false;
		}
		// With ketenAllowed false, a donor with protonC 6 is refused when double-bond capable, or,
		// in dominant mode, when a triple bond sits next to it on the path.
		if (!ketenAllowed && (!getResStructures) && (an1 == 6)) {
			if (isDBCarbon(don)) {
				return false;
			} else if (dominantTautomerization) {
				if (isAcetylenePathNbExist(don, ti)) {
					return false;
				}
			}
		}
		if (dominantTautomerization) {
			int rdc = 0;
			if (radicalExist) {
				rdc = getParentRCount(don);
			}
			if ((biasedDonor[don] == 1) && (rdc == 0)) {
				if (!isMicropKaCorrect(don)) {
					return false;
				}
			} else if ((notSpontanDonor[don] == -1) && (accChg == 0)) {
				if (rdc == 0) {
					return false;
				}
			} else if (isDBCarbon(don)) {
				return false;
			}

			if (notSpontanAcceptor[acc] == -1) {
				return false;
			}

			if (isAraCAcc(acc)) {
				if (protectAromacity) {
					if (!upari[acc]) {
						return false;
					}
				}
			}
		}
		// The order matters here: when the charge flag is set, a charged acceptor with a neutral
		// donor is decided in this block and never reaches the radical and charge rules below.
		if (!getResStructures) {
			if (getChargeFlag()) {
				if (accChg != 0 && donChg == 0) {
					if (isPyrOxConflict(don, acc, donChg, accChg)) {
						return false;
					} else if (accChg > 0 && an2 == 7
						&&
						isCationAccOk(acc)) {
						return true;
					} else {
						return false;
					}
				} else if (accChg == 0 && donChg < 0) {
					return true;
				} else if (accChg == 0 && donChg != 0) {
					return false;
				}
			}
			if (isDBCarbon(don)) {
				if (isN5(ti)) {
					return false;
				}
			}
			if (isN5Forbidden(ti)) {
				return false;
			}
		}

		int donLPc = getParentLPCount(don);
		int rDon = getParentRCount(don);
		int rAcc = getParentRCount(acc);
		// A radical on either end skips every charge rule below; this branch is empty on purpose
		// and the pair falls through to the final true.
		if ((rDon > 0) || (rAcc > 0)) {

		}
		else {
			if (donChg < 0 && accChg > 0) {
				return true;
			}
			else if (donChg > 0 && accChg > 0) {
				return false;
			}
			else if (donChg < 0 && accChg < 0) {
				return false;
			}
			else if (an1 == 6 && accChg > 0) {
				if (isArA(don)) {
					return true;
				}
				else if (isDBCarbon(don)) {
					return true;
				}
				else {
					return false;
				}
			}
			else if (!getResStructures && isArA(acc) && donChg == 0 && donLPc == 0 && rDon == 0 && (getParentHCount(don) == 0)) {
				return false;
			}
			else if (donChg >= 0 && accChg <= 0) {
				if (donChg > 0 && accChg == 0) {
					return true;
				}
				else if (an1 == 6 && an2 == 6) {
					if (getResStructures) {
						return true;
					}
					else {
						return false;
					}
				}
				else if (an1 == 6) {
					if (getResStructures) {
						return true;
					}
					else if (isACEdgeCorrect(ti)) {
						if (isRingEtenHdonor(don, donChg)) {
							return false;
						}
						if (isPreamideConflict(don, acc, false)) {
							return false;
						}
						if (isEster1Conflict(don, acc)) {
							return false;
						}
					}
					else {
						return false;
					}
				}
				else if (an2 == 6) {
					if (isArA(acc)) {
						if (getResStructures) {
							return true;
						}
						if (protectAromacity) {
							if (upari[acc]) {
								if (isArA(don)) {
									if (isNonamePyrNH6(don)) {
										if (an1 == 7 && an2 == 6) {
											return false;
										}
										return true;
									}
									// chg0 is null, so the ring lookup uses this.charge.
									Charge chg0 = null;
									if (isNonamePyrNH5(don, acc, chg0)) {
										if (an1 == 7 && an2 == 6) {
											return false;
										}
										return true;
									}
									return false;
								}
								else if (tautomerType == 3) {
									if (upariNbExist(don)) {
										return true;
									}
									else {
										return false;
									}
								}
								else {
									if (upariNbExist(don)) {
										// actAtomIndx was set by the upariNbExist call just above,
										// so these two calls must stay in this order.
										int rindx = charge.getLargestAraRingIndex(actAtomIndx);
										if (isTheSameAraRing(rindx, acc)) {
											return true;
										}
										else {
											return false;
										}
									}
									else {
										return false;
									}
								}
							}
							else if (!oneCR4Allowed) {
								return false;
							}
						}
					}
					else {
						if (isPreamideConflict(don, acc, false)) {
							return false;
						}
						else if (isAmideBreak(don, acc)) {
							return false;
						}
					}
				}
				else {
					if (an1 == 6 && an2 == 6) {
					}
					else {
						if (getResStructures) {
							return true;
						}
						if (isPreamideConflict(don, acc, true)) {
							return false;
						}
						else if (isAmideBreak(don, acc)) {
							return false;
						}
					}
				}
				return true;
			}
			else {
				if (isPyrOxConflict(don, acc, donChg, accChg)) {
					return false;
				}
				return true;
			}
		}
		return true;
	}

	private boolean isNonamePyrNH6(int ara_don) {
		int rindx = charge.getSmallestAraRingIndex(ara_don);
		// A smallest aromatic ring of size 5 is left to isNonamePyrNH5.
		int size = charge.aAtoms[rindx].length;
		if (size == 5) {
			return false;
		}
		int type = polarGroups.carboxy[ara_don];
		if (type == -1 || type == 950) {
		}
		else {
			return false;
		}
		// L counts neighbours plus hydrogens: protonC 7 qualifies with L 3 when neutral, or with L
		// 2 when negative.
		int L = nbCount[ara_don] + getParentHCount(ara_don);
		int chg = getParentCharge(ara_don);
		int pc = protonC[ara_don];
		if (pc == 7) {
			if (L == 3 && chg == 0) {
				return true;
			}
			else if (L == 2 && (chg < 0)) {
				return true;
			}
		}
		return false;
	}

	private boolean isNonamePyrNH5(int ara_don, int ara_acc, Charge chg0) {
		int rindx = -1, size = -1;
		if (chg0 == null) {
			rindx = charge.getSmallestAraRingIndex(ara_don);
			size = charge.aAtoms[rindx].length;
		}
		else {
			rindx = chg0.getSmallestAraRingIndex(ara_don);
			size = chg0.aAtoms[rindx].length;
		}
		if (size != 5) {
			return false;
		}
		// An acceptor of -1 skips all acceptor checks.
		if (ara_acc != -1) {
			if (protonC[ara_acc] != 6) {
				return false;
			}
			if (!isTheSameAraRing(rindx, ara_acc)) {
				return false;
			}
			int hc = getParentHCount(ara_acc);
			if (hc != 1) {
				return false;
			}
		}
		int type = polarGroups.carboxy[ara_don];
		if (type == -1 || type == 950) {
		}
		else {
			return false;
		}
		int L = nbCount[ara_don] + getParentHCount(ara_don);
		int chg = getParentCharge(ara_don);
		int pc = protonC[ara_don];
		if (pc == 7) {
			if (L == 3 && chg == 0) {
				return true;
			}
			else if (L == 2 && (chg < 0)) {
				return true;
			}
		}
		return false;
	}

	private boolean isCoordinativeBondError(int don, int acc) {
		boolean cond1 = false, cond2 = false;
		// don and acc are not used; the result depends only on whether exactly one of the two type
		// arrays contains 10 anywhere.
		for (int i = 0; i < donorType.length; i++) {
			if (donorType[i] == 10) {
				cond1 = true;
			}
		}
		for (int i = 0; i < acceptorType.length; i++) {
			if (acceptorType[i] == 10) {
				cond2 = true;
			}
		}
		if (cond1 && !cond2) {
			return true;
		}
		else if (cond2 && !cond1) {
			return true;
		}
		else {
			return false;
		}
	}

	private boolean upariNbExist(int don) {
		for (int i = 0; i < cHtab[don].length; i++) {
			int nb = cHtab[don][i];
			// Neighbour entries at or above atomCount are skipped here and in the other cHtab
			// scans.
			if (nb < atomCount) {
				if (upari[nb]) {
					actAtomIndx = nb;
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPreamideConflict(int d, int a, boolean hetero) {
		// All three conflict tests below act only when ratTau is set.
		if (ratTau) {
			if (polarGroups.groupType[a] == 870 ||
				polarGroups.groupType[d] == 870) {
				if (polarGroups.groupIndex[d] != polarGroups.groupIndex[a]) {
					if (isArA(a) && isArA(d)) {
						if (hetero) {
							return false;
						}
					}
					else if (polarGroups.groupProperty[d] == 950 &&
						polarGroups.groupProperty[a] == 960) {
						return false;
					}
					else if (polarGroups.groupProperty[d] == 960 &&
						polarGroups.groupProperty[a] == 960) {
						return false;
					}
					else if (rings.isInRing()[d] && rings.isInRing()[a] && protonC[d] == 6 && isNbAtoms(d, a)) {
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean isAmideBreak(int d, int a) {
		if (ratTau) {
			if (tautomerType == 3) {
				if ((protonC[d] == 7) && (protonC[a] == 8 || protonC[a] == 16)) {
					// Needs actLatent and actLti set by the caller. The latent path runs acceptor
					// first and donor last, so L - 2 is the donor's neighbour and index 1 is the
					// acceptor's.
					int L = latentPath[actLti].length;
					int dNb = latentPath[actLti][L - 2];
					int dbt = getLatentBondType(actLatent, d, dNb);
					int aNb = latentPath[actLti][1];
					int abt = getLatentBondType(actLatent, a, aNb);
					if (dbt == 1 && abt == 2) {
						return true;

					}
				}
			}
			else if (tautomerType == 1) {
				if (protonC[d] == 7 && protonC[a] == 6 && polarGroups.groupProperty[d] == 8000) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isEster1Conflict(int d, int a) {
		if (ratTau) {
			if (polarGroups.carboxy[a] == 1830) {
				if (protonC[d] == 6) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPyrOxConflict(int d, int a, int dchg, int achg) {
		// With ratTau the acceptor's group is tested; otherwise a negative donor's group is
		// tested, and only outside resonance mode.
		if (ratTau) {
			if (polarGroups.groupProperty[a] == 4000) {
				return true;
			}
		}
		else if (dchg < 0 && polarGroups.groupProperty[d] == 4000) {
			if (!getResStructures) {
				return true;
			}
		}
		return false;
	}


	private boolean isCationAccOk(int acc) {
		// A cationic acceptor is accepted if it carries a hydrogen or has a multiple bond to a
		// neighbour.
		if (getParentHCount(acc) != 0) {
			return true;
		}
		else {
			for (int i = 0; i < cHtab[acc].length; i++) {
				int nb = cHtab[acc][i];
				if (nb < atomCount) {
					int bt = getParentBType(nb, acc);
					if (bt > 1) {
						return true;
					}
				}
			}
		}
		return false;
	}


	private boolean isN5(int ti) {
		// Needs a path of at least two atoms: the donor is last and n5 is its path neighbour.
		int L = tPath[ti].length;
		int d = tPath[ti][L - 1];
		int n5 = tPath[ti][L - 2];
		int bt = getParentBType(n5, d);
		if (bt > 1 && getParentCharge(n5) == 0) {
			return true;
		}
		return false;
	}


	private boolean isN5Forbidden(int ti) {
		// Path position 0 is the acceptor; each protonC 7 atom with three neighbours on the path
		// is checked for multiple bonds to protonC 8 and to off-path atoms.
		int ac = tPath[ti][0];
		for (int i = 0; i < tPath[ti].length; i++) {
			int n5 = tPath[ti][i];
			if (protonC[n5] == 7 && nbCount[n5] == 3) {
				int oc = 0, any = 0;
				boolean cond = false;
				for (int j = 0; j < cHtab[n5].length; j++) {
					int nb = cHtab[n5][j];
					if (nb < atomCount) {
						int bt = getParentBType(n5, nb);
						if (bt > 1) {
							if (protonC[nb] == 8) {
								oc++;
								if (nb == ac) {
									cond = true;
								}
							}
							else {
								if (nb == ac) {
									cond = true;
								}
								if (!isPathAtom(nb, ti)) {
									any++;
								}
							}
						}
					}
				}
				if (oc == 1 && any == 1) {
					if (!cond) {
						return true;
					}
					else if (protonC[ac] == 8) {
						return true;
					}
				}
				else if (oc == 0 && any >= 2) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRingEtenHdonor(int cDon, int dChg) {
		if (protonC[cDon] != 6) {
			return false;
		}
		int hc = getParentHCount(cDon);
		if (hc == 0) {
			return false;
		}
		int n = nbCount[cDon] + hc;
		// Fewer than four neighbours plus hydrogens means an unsaturated ring atom.
		if (dChg == 0 && n < 4 && rings.isInRing()[cDon]) {
			return true;
		}
		return false;
	}


	private boolean isDBCarbon(int don) {
		int n = nbCount[don] + getParentHCount(don);
		int chg = getParentCharge(don);
		int pc = protonC[don];
		if (pc == 6) {
			// Example: three neighbours and no hydrogen gives n = 3, so a neutral atom qualifies;
			// a negative one needs n = 2.
			if (n < 4 && chg == 0) {
				return true;
			}
			else if (n == 2 && (chg < 0)) {
				return true;
			}
		}
		return false;
	}

	private boolean isAcetylenePathNbExist(int don, int ti) {
		int n = nbCount[don] + getParentHCount(don);
		int L = tPath[ti].length;
		// Only a saturated donor (n = 4) on a path longer than 3, where the bond two and three
		// steps from the donor end is triple.
		if (n == 4 && L > 3) {
			int d = tPath[ti][L - 1];
			int dnb = tPath[ti][L - 2];
			int d_nb = tPath[ti][L - 3];
			int bt = getParentBType(dnb, d_nb);
			if (bt == 3) {
				return true;
			}
		}
		return false;
	}

	private boolean isMicropKaCorrect(int don) {
		if (tautomerType == 3) {
			int n = nbCount[don] + getParentHCount(don);
			if (n == 4) {
				boolean p = protectExpH;
				protectExpH = false;
				// protectExpH is switched off only while the molecule is built and restored
				// afterwards; if createTMolecule or the pKa run throws, the flag is left false.
				Molecule m = createTMolecule(parentT1, true);
				// A fresh Ionizer replaces the field on every call. Its flags are set for this run
				// and reset after calculatepKa.
				ionizer = new Ionizer();
				ionizer.setpKaPrefixType(1);

				m.dearomatize();
				m.aromatize(1);
				ionizer.setMolecule(m);
				ionizer.setLargeModelFlag(true);
				ionizer.setTautomerCalculationFlag(true);
				ionizer.micropKaCalc = true;
				ionizer.calculatepKa(0.0d);
				ionizer.setLargeModelFlag(false);
				ionizer.setTautomerCalculationFlag(false);
				double apKa = ionizer.getpKa(don, -1);
				protectExpH = p;
				// A missing pKa (NaN) or one above 17.0 rejects the donor; for example, 18.2 fails
				// and 15.0 passes.
				if (Double.isNaN(apKa)) {
					return false;
				}
				else if (apKa > 17.0) {
					return false;
				}
				else {
					return true;
				}
			}
		}
		return false;
	}


	private boolean isAraCAcc(int acc) {
		if (tautomerType == 3 && protonC[acc] == 6) {
			boolean p = protectExpH;
			protectExpH = false;
			Molecule m = createTMolecule(parentT1, true);
			m.aromatize(1);
			MolAtom a = m.getAtom(acc);
			protectExpH = p;
			if (a.hasAromaticBond()) {
				return true;
			}
		}
		return false;
	}

	private boolean isCommonNbExist(int a, int d) {
		// -1 means no atom; the first shared neighbour found is kept in actCommonNb.
		if (a == -1 || d == -1) {
			return false;
		}
		for (int i = 0; i < cHtab[a].length; i++) {
			if (cHtab[a][i] < atomCount) {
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

	// Two terminal atoms of the same kind, charge and radical count sharing a neighbour.
	private boolean isHiddenSymmetric(int a, int d) {
		if (protonC[a] != protonC[d]) {
			return false;
		}
		// Atoms that differ only by mass are kept apart rather than treated as symmetric.
		if (isIsotopeCouple(a, d)) {
			return false;
		}
		if (nbCount[a] != 1) {
			return false;
		}
		if (nbCount[d] != 1) {
			return false;
		}
		if (initCharge[a] != initCharge[d]) {
			return false;
		}
		if (initRCount[a] != initRCount[d]) {
			return false;
		}
		if (isCommonNbExist(a, d)) {
			return true;
		}
		return false;
	}

	private boolean isIsotopeCouple(int don, int acc) {
		if (protonC[don] == protonC[acc]) {
			// Masses are compared exactly; any difference makes the pair isotopic.
			if (mass[don] != mass[acc]) {
				return true;
			}
		}
		return false;
	}
}
