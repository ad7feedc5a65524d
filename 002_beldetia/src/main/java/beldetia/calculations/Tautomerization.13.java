package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {
	Molecule oMol;
	Molecule fMol;
	MolAtom[] atomArray;
	private Charge charge;
	private PolarGroups polarGroups;
	private RingAnalyzer rings;
	int[][] cHtab;
	int[] Donors;
	int dCount;
	int[][] di;
	int[] initHCount;
	int[] protonC;
	boolean protectAromacity = true;
	int[] heteroD;
	boolean[] forcedA;
	boolean genericCalc;
	boolean nGeneric = false;
	int actAtomIndx;
	int actInertAraX;
	int actDon;
	int actForcedA;
	int actDBAtom;
	boolean blockerDonNb;
	boolean ali_tc = true;
	boolean ara_tc = true;

	/**
	 * True only for an atom with exactly two cHtab entries, protonC value 7 and zero formal
	 * charge.
	 */
	private boolean isPyrnitrogen(int araN) {
		if ((this.cHtab[araN].length == 2) && (this.protonC[araN] == 7) && (this.atomArray[araN].getCharge() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false at once for a GProt aromatic carbon, or when any aromatic neighbour is inert.
	 * On success the found second neighbour is left in actAtomIndx.
	 */
	private boolean isBetaHeteroAraAccExist(int acc) {
		if (isGProtAraC(acc)) {
			return false;
		}
		int ac = this.oMol.getAtomCount();

		// Neighbour indices at or above oMol's atom count are skipped here and in every other
		// cHtab loop.
		for (int i = 0; i < this.cHtab[acc].length; i++) {
			int nb = this.cHtab[acc][i];
			if ((nb >= ac) || (!isArA(nb)) || (!isInertAra(nb))) {
				continue;
			}
			return false;
		}

		for (int i = 0; i < this.cHtab[acc].length; i++) {
			int nb = this.cHtab[acc][i];
			if ((nb >= ac) || (!isArA(nb))) {
				continue;
			}
			for (int j = 0; j < this.cHtab[nb].length; j++) {
				int nnb = this.cHtab[nb][j];
				if ((nnb >= ac) || (nnb == acc) || (!isArA(nb)) || (!isArA(nnb))
						|| (this.protonC[nnb] != 7) || (this.cHtab[nnb].length != 2)) {
					continue;
				}
				this.actAtomIndx = nnb;
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches two bonds out from acc for an acceptor whose protonC is not 6, skipping acc itself;
	 * the first hit is stored in actAtomIndx.
	 */
	private boolean isBetaHeteroAccExist(int acc) {
		int ac = this.oMol.getAtomCount();
		for (int i = 0; i < this.cHtab[acc].length; i++) {
			int nb = this.cHtab[acc][i];
			if (nb >= ac) {
				continue;
			}
			for (int j = 0; j < this.cHtab[nb].length; j++) {
				int nnb = this.cHtab[nb][j];
				if ((nnb >= ac) || (nnb == acc) || (this.protonC[nnb] == 6) ||
						(!isAcceptor(nnb))) {
					continue;
				}
				this.actAtomIndx = nnb;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search, but atom f1 is also excluded as a candidate.
	 */
	private boolean isBetaHeteroAccExist(int acc, int f1) {
		int ac = this.oMol.getAtomCount();
		for (int i = 0; i < this.cHtab[acc].length; i++) {
			int nb = this.cHtab[acc][i];
			if (nb >= ac) {
				continue;
			}
			for (int j = 0; j < this.cHtab[nb].length; j++) {
				int nnb = this.cHtab[nb][j];
				if ((nnb >= ac) || (nnb == acc) || (this.protonC[nnb] == 6) ||
						(!isAcceptor(nnb)) || (f1 == nnb)) {
					continue;
				}
				this.actAtomIndx = nnb;
				return true;
			}
		}
		return false;
	}

	/**
	 * Like isBetaHeteroAccExist, but the hit must be flagged in forcedA and is stored in
	 * actForcedA, not actAtomIndx.
	 */
	private boolean isBetaHeteroForcedAccExist(int acc, int f1) {
		int ac = this.oMol.getAtomCount();
		for (int i = 0; i < this.cHtab[acc].length; i++) {
			int nb = this.cHtab[acc][i];
			if (nb >= ac) {
				continue;
			}
			for (int j = 0; j < this.cHtab[nb].length; j++) {
				int nnb = this.cHtab[nb][j];
				if ((nnb >= ac) || (nnb == acc) || (this.protonC[nnb] == 6) ||
						(f1 == nnb) || (!this.forcedA[nnb])) {
					continue;
				}
				this.actForcedA = nnb;
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills heteroD[i] in step with Donors[i] for the first dCount donors. Donors that fail every
	 * test leave their heteroD entry unchanged.
	 */
	private void setTrueHeteroDonor() {
		int ac = this.oMol.getAtomCount();
		for (int i = 0; i < this.dCount; i++) {
			int a = this.Donors[i];
			if (this.protonC[a] != 6) {
				if (!isSingleBondedAlphaAtom(a)) {
					this.heteroD[i] = a;
				}
				else if (isBetaAcceptor(a)) {
					this.heteroD[i] = a;
				}
				else {
					for (int j = 0; j < this.cHtab[a].length; j++) {
						int nb = this.cHtab[a][j];
						if (nb >= ac) {
							continue;
						}
						if (this.protonC[nb] == 6) {
							if (isNGenAble(nb)) {
								if ((isDonor(nb)) || (isAcceptor(nb))) {
									this.heteroD[i] = a;
								}
							}
						}
						else if ((isDonor(nb)) && (isHeteroDCorrect(nb))) {
							this.heteroD[i] = a;
						}
					}
				}
			}
			else if (isNGenAble(a)) {
				this.heteroD[i] = a;
			}
		}
	}

	/**
	 * A groupIndex of -1 means no group; both atoms need a group, and it must be the same one.
	 */
	private boolean isAccGroupMember(int don, int acc) {
		int gIndacc = this.polarGroups.groupIndex[acc];
		int gIndon = this.polarGroups.groupIndex[don];
		if ((gIndacc == -1) || (gIndon == -1)) {
			return false;
		}
		if (gIndacc == gIndon) {
			return true;
		}
		return false;
	}

	/**
	 * With nGeneric off every attack is allowed. dist is compared only with 2 and 4; other values
	 * can pass only through the distance-free tests.
	 */
	private boolean isNGenAbleAttack(int acc, int don, int dist) {
		if (!this.nGeneric) {
			return true;
		}
		int pc;
		int pc1;
		if ((isArA(don)) && (!isArA(acc))) {
			pc = this.protonC[don];
			if (pc == 6) {
				pc1 = this.protonC[acc];
				if ((isAraKeto2(acc)) && (pc1 != 6)) {
					return true;
				}
				if (isEsterBreakAllowed(don, acc)) {
					return true;
				}
				if ((!this.ara_tc) && (pc1 != 6)) {
					return true;
				}
				return false;
			}
			if (isAraKeto2(acc)) {
				return true;
			}
		}
		if (this.polarGroups.carboxy[don] == -1) {
			pc = this.protonC[don];
			if (((pc == 7) || (pc == 15)) && (this.protonC[acc] != 6)) {
				return true;
			}
			if ((isNbKETOExist(don)) && ((isDonor(don)) || (this.forcedA[acc]))) {
				if ((isArA(acc)) && (pc == 6)) {
					if ((!this.ara_tc) && (this.ali_tc)) {
						return true;
					}
					return false;
				}
				return true;
			}

			if (isJumperCarbon(don)) {
				return true;
			}
			if ((this.charge.s_Ara[don] == 1) && (this.protonC[acc] != 6) && (dist == 2)) {
				return true;
			}
			if (this.ali_tc) {
				if ((isNbVinilXExist(don)) && (dist == 2)) {
					// actDBAtom here is the atom left by the isNbVinilXExist call in the condition
					// above.
					if (!isArA(this.actDBAtom)) {
						return true;
					}
					if (!this.ara_tc) {
						return true;
					}
				}
				else if (this.polarGroups.carboxy[acc] == 2150) {
					if ((dist == 4) && (this.protonC[don] == 6) && (this.charge.s_Ara[don] == 1)) {
						return true;
					}
				}
				else if ((this.forcedA[acc]) && (!this.ara_tc) && (dist == 2)) {
					return true;
				}
			}
		}
		else if ((this.polarGroups.carboxy[don] == 950) &&
				(this.polarGroups.carboxy[acc] == 1700)) {
			return true;
		}
		if (isAccGroupMember(don, acc)) {
			return true;
		}
		if ((this.polarGroups.carboxy[acc] == 2150) &&
				(this.polarGroups.carboxy[don] == 2150)) {
			return false;
		}
		if ((this.polarGroups.chargeState[acc] == 900) && (this.initHCount[acc] == 0)) {
			return false;
		}
		if (this.protonC[don] != 6) {
			if (!isArA(don)) {
				if (this.protonC[acc] == 6) {
					if (isArA(acc)) {
						if (isDBondedExactly(acc)) {
							if (dist == 2) {
								// actAtomIndx must still hold the value set by the
								// isDBondedExactly call just above; any call in between that
								// writes it would change this test.
								if (isPreamideLike(this.actAtomIndx, don)) {
									return true;
								}
								if (!isArA(this.actAtomIndx)) {
									return true;
								}
								if (!this.ara_tc) {
									return true;
								}
							}
							else if ((dist == 4) && (!this.ara_tc)) {
								return true;
							}
						}
					}
					else {
						return true;
					}
				}
				else if (isArA(acc)) {
					if (!this.ara_tc) {
						return true;
					}
				}
				else {
					return true;
				}
			}
			else if (isArA(acc)) {
				if (!this.ara_tc) {
					return true;
				}
			}
			else if (!this.ara_tc) {
				return true;
			}
		}
		return false;
	}

	private boolean isEsterBreakAllowed(int d, int a) {
		if ((!this.ara_tc) && (this.ali_tc) && (isJumperCarbon(d)) &&
				(this.polarGroups.carboxy[a] == 2) &&
				(this.polarGroups.groupType[a] == 14)) {
			return true;
		}
		return false;
	}

	/**
	 * With nGeneric off every atom qualifies. An atom with a carboxy code other than -1 always
	 * qualifies.
	 */
	private boolean isNGenAble(int ai) {
		if (!this.nGeneric) {
			return true;
		}
		if ((isArA(ai)) && (isGProtAraC(ai))) {
			return false;
		}
		if (this.polarGroups.carboxy[ai] == -1) {
			if ((isNbKETOExist(ai)) && ((isDonor(ai)) || (this.forcedA[ai]))) {
				return true;
			}
			if (isJumperCarbon(ai)) {
				return true;
			}
			if (this.charge.s_Ara[ai] == 1) {
				if (isBetaAraXExist(ai)) {
					return true;
				}
				if ((this.ali_tc) &&
						(!this.ara_tc) && (isDonor(ai))) {
					return true;
				}
			}
			if ((this.ali_tc) && (isNbVinilXExist(ai))) {
				// Uses the atom left in actDBAtom by isNbVinilXExist, so this order of calls must
				// be kept.
				if (isControlled(ai, this.actDBAtom)) {
					return false;
				}
				if (!isArA(this.actDBAtom)) {
					return true;
				}
				if (!this.ara_tc) {
					return true;
				}
			}
		}
		else {
			return true;
		}

		return false;
	}

	/**
	 * Depends only on the carboxy code of db_ai; ai is not read.
	 */
	private boolean isControlled(int ai, int db_ai) {
		if (this.polarGroups.carboxy[db_ai] == 200) {
			return true;
		}
		return false;
	}

	/**
	 * Only an aromatic acceptor whose protonC is 6 is refused, and only while ara_tc is set.
	 */
	private boolean isNGenAbleAra(int ai) {
		if (!this.nGeneric) {
			return true;
		}
		if (!this.protectAromacity) {
			return true;
		}
		if (!isArA(ai)) {
			return true;
		}
		if (!isAcceptor(ai)) {
			return true;
		}
		if ((this.protonC[ai] == 6) && (this.ara_tc)) {
			return false;
		}

		return true;
	}

	private boolean isNbVinilXExist(int ai) {
		int atCount;
		int l = this.cHtab[ai].length;
		int acount = this.oMol.getAtomCount();

		// Reset first so actDBAtom is -1 when no neighbour qualifies.
		this.actDBAtom = -1;
		for (int i = 0; i < l; i++) {
			atCount = this.cHtab[ai][i];
			if ((atCount >= acount) || (this.protonC[atCount] != 6) ||
					(!isDBondedExactly(atCount))) {
				continue;
			}
			// Copies whatever actAtomIndx holds after the isDBondedExactly check; callers read
			// actDBAtom only after this method returns true.
			this.actDBAtom = this.actAtomIndx;
			if (isDonorXNbExist(atCount, ai)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one neighbour has carboxy code 1 with protonC 6, or code 1200, or code 2.
	 */
	private boolean isNbKETOExist(int ai) {
		int atCount;
		int l = this.cHtab[ai].length;
		int acount = this.oMol.getAtomCount();
		for (int i = 0; i < l; i++) {
			atCount = this.cHtab[ai][i];
			if (atCount >= acount) {
				continue;
			}
			if ((this.polarGroups.carboxy[atCount] == 1) && (this.protonC[atCount] == 6)) {
				return true;
			}
			if (this.polarGroups.carboxy[atCount] == 1200) {
				return true;
			}
			if (this.polarGroups.carboxy[atCount] == 2) {
				return true;
			}
		}
		return false;
	}

	private boolean isBetaAraXExist(int ai) {
		int atCount;
		int l = this.cHtab[ai].length;
		int acount = this.oMol.getAtomCount();
		for (int i = 0; i < l; i++) {
			atCount = this.cHtab[ai][i];
			if ((atCount >= acount) || (!isArA(atCount)) || (this.protonC[atCount] != 6) ||
					(!isNbDBAraX(atCount))) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks for an aromatic neighbour whose protonC is not 6 and that is double bonded to ara1
	 * (bond type 2).
	 */
	private boolean isNbDBAraX(int ara1) {
		int acount = this.oMol.getAtomCount();
		int L = this.cHtab[ara1].length;
		for (int i = 0; i < L; i++) {
			int x = this.cHtab[ara1][i];
			if ((x >= acount) || (!isArA(x)) || (this.protonC[x] == 6)) {
				continue;
			}
			int t = getBond(this.oMol, x, ara1, false).getType();
			if (t == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * di[x][1] is read as a distance and di[x][2] as the next atom on the path; sa's own entries
	 * give the starting distance and neighbour.
	 */
	private boolean isAraOpen(int sa, int acc) {
		int dist = this.di[sa][1];
		int donNb = this.di[sa][2];

		boolean r = isAraOpen(sa, acc, dist, donNb);
		// A second attempt is made only when the previous call reported a blocking donor neighbour
		// and sa is a ring atom.
		if ((!this.blockerDonNb) || (!this.rings.isInRing()[sa])) {
			return r;
		}
		int donNb_ = getNb(sa, donNb);
		// The alternative neighbour must sit at the same di distance as the first one; otherwise
		// the first result stands.
		if ((donNb_ == -1) || (this.di[donNb_][1] != this.di[donNb][1])) {
			return r;
		}
		return isAraOpen(sa, acc, dist, donNb_);
	}

	/**
	 * Every exit that is not blocked returns true; false means the route to an aromatic target is
	 * refused. A target of -1 or a non-aromatic target is always open.
	 */
	private boolean isAraOpen(int don, int target, int dist, int donNb) {
		if (!this.genericCalc) {
			return true;
		}
		if (target == -1) {
			return true;
		}
		if (!isArA(target)) {
			return true;
		}

		// Cleared on every call so the two-argument isAraOpen sees only this call's result; it is
		// set again just before the two blocked "return false" exits below.
		this.blockerDonNb = false;
		if ((isArA(donNb)) && (!isArA(don))) {
			if ((this.di[don][1] == 4) && (isTauPathAllowed44(don, target))) {
				return true;
			}
			if ((this.di[don][1] == 2) && (isTauPathAllowed45(don, target))) {
				return true;
			}
			if (isFixedBond(donNb, don)) {
				if ((this.di[donNb][2] == this.actAtomIndx) && (this.di[don][1] == 2)) {
					return true;
				}
				return false;
			}
			if ((this.di[don][1] == 4) && (!isTauPathAllowed(don, target))) {
				return false;
			}
			if (this.di[don][1] == 2) {
				return false;
			}
			return false;
		}
		if (isArA(don)) {
			if (dist == 2) {
				if (isTauPathAllowed_3(don, target)) {
					return true;
				}
				if (isTauPathAllowed3(don, target)) {
				}
				else {
					return false;
				}
			}
			else {
				if (isTauPathAllowed21(don, target)) {
					return true;
				}
				if (isTauPathAllowed2(don, target)) {
				}
				else {
					return false;

				}
				if (isTauPathAllowed_21(don, target)) {
					return true;
				}
				if (isTauPathAllowed22(don, target)) {
					return true;
				}
				if (isTauPathAllowed_22(don, target)) {
					return true;
				}
			}
			return false;
		}

		if (dist == 2) {
			if (!isDBonded(donNb)) {
				if (isTauPathAllowed72(don, target)) {
					return true;
				}
				return false;
			}
			// Takes actAtomIndx as left by isDBonded(donNb) above.
			int x = this.actAtomIndx;
			if ((x != don) && (x != target)) {
				int y = getDonorNb(x);
				if (y != -1) {
					if (isTauPathAllowed100(don, y, target)) {
					}
					else {
						return false;

					}

				}
				else
				{
					if (isTauPathAllowed100(don, -1, target)) {
						return true;
					}
					if (isTauPathAllowed102(don, -1, target)) {
						return true;
					}
					this.blockerDonNb = true;
					return false;
				}
			}
		}
		if (dist == 4) {
			if (!isDBonded(donNb)) {
				if (isTauPathAllowed70(don, target)) {
					return true;
				}
				if (isTauPathAllowed71(don, target)) {
					return true;
				}
				return false;
			}
			int yy = this.actAtomIndx;
			if ((yy != don) && (yy != target)) {
				int y = getDonorNb(yy);
				if (y != -1) {
					if (isTauPathAllowed90(don, y, target)) {
						return true;
					}
					if (isTauPathAllowed91(don, target)) {
						return true;
					}
					if (isTauPathAllowed92(don, target)) {
						return true;
					}
					if (isTauPathAllowed28(don, target)) {
						return true;
					}
					return false;
				}
				if (this.di[yy][1] < this.di[don][1]) {
					if ((isArA(this.di[yy][2])) && (!isArA(yy))) {
						if (!isTauPathAllowed96(yy, target)) {
							return false;
						}
					}
					else if ((isArA(this.di[yy][2])) && (isArA(yy))) {
						if (!isTauPathAllowed97(yy, target)) {
							return false;
						}
					}
					else if (!isTauPathAllowed95(donNb, yy, target)) {
						return false;
					}
					if (isTauPathAllowed97(yy, target)) {
						// Both branches return true; the only effect of this check is marking
						// target as forced in forcedA, which later path checks read.
						this.forcedA[target] = true;
						return true;
					}
					return true;
				}
				if (isTauPathAllowed98(don, donNb, target)) {
					return true;
				}
				if (isTauPathAllowed99(don, donNb, target)) {
					return true;
				}
				this.blockerDonNb = true;
				return false;
			}
		}
		// Reached when dist is neither 2 nor 4, or when a path check above passed without
		// returning, so the default is to allow.
		return true;
	}

	private boolean isTauPathAllowed12(int aliAcc, int araC) {
		int t;
		if (this.protonC[aliAcc] == 15) {
			t = this.di[aliAcc][2];
			if (getBond(this.fMol, aliAcc, t, false).getType() == 1) {
				if (this.forcedA[aliAcc]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only atoms with protonC 16 are tested; any other atom passes.
	 */
	private boolean isTauPathAllowed11(int aliAcc, int aliCDon) {
		int t;
		if (this.protonC[aliAcc] == 16) {
			t = this.di[aliAcc][2];
			if (getBond(this.fMol, aliAcc, t, false).getType() != 1) {
				return true;
			}
			if (this.forcedA[aliAcc]) {
				return true;
			}
			if (isAcceptor(t)) {
				return true;
			}
			int y = getForcedHA(aliAcc);
			if (y != -1) {
				return true;
			}

			return false;
		}
		return true;
	}

	/**
	 * Returns the first forcedA neighbour whose protonC is not 6, or -1 if none.
	 */
	private int getForcedHA(int ai) {
		int ac = this.oMol.getAtomCount();
		for (int i = 0; i < this.cHtab[ai].length; i++) {
			int nb = this.cHtab[ai][i];
			if ((nb >= ac) || (!this.forcedA[nb]) || (this.protonC[nb] == 6)) {
				continue;
			}
			return nb;
		}

		return -1;
	}

	/**
	 * Follows di from aliDon through donNb and two aromatic atoms; the chain must end exactly at
	 * araC.
	 */
	private boolean isTauPathAllowed70(int aliDon, int araC) {
		int donNb = this.di[aliDon][2];
		int ara1 = this.di[donNb][2];
		if (!isArA(ara1)) {
			return false;
		}
		int ara2 = this.di[ara1][2];
		if (!isArA(ara2)) {
			return false;
		}
		if (this.di[ara2][2] != araC) {
			return false;
		}
		if (this.protonC[donNb] != 6) {
			if (isDonor(donNb)) {
				return true;
			}
		}
		else if (isBetaHeteroAccExist(donNb)) {
			return true;
		}
		if (isBetaAliDonOnAlphaAraExist(ara1)) {
			return true;
		}

		return false;
	}

	private boolean isTauPathAllowed71(int aliDon, int araC) {
		int donNb = this.di[aliDon][2];
		int ara1 = this.di[donNb][2];
		if (!isArA(ara1)) {
			return false;
		}
		int ara2 = this.di[ara1][2];
		if (!isArA(ara2)) {
			return false;
		}
		if (this.di[ara2][2] != araC) {
			return false;
		}
		int Z1 = getBetaDonOrAcc(ara1);
		if ((Z1 != -1) && (isBetaNbAccExist(donNb, aliDon, ara1, Z1))) {
			return true;
		}
		int t = getNb(donNb, ara1, aliDon);
		if ((t != -1) && (this.forcedA[t]) && (this.forcedA[ara1]) && (this.forcedA[ara2]) &&
				(isDonorNbExist(t, donNb)) && (this.protonC[this.actDon] != 6)) {
			return true;
		}
		return false;
	}

	/**
	 * The path is shorter here: donNb's di successor must be araC itself.
	 */
	private boolean isTauPathAllowed72(int aliDon, int araC) {
		int donNb = this.di[aliDon][2];
		if (this.di[donNb][2] != araC) {
			return false;
		}
		int Z1 = getBetaDonOrAcc(araC);
		if ((Z1 != -1) && (isBetaNbAccExist(donNb, aliDon, araC, Z1))) {
			return true;
		}
		int tt;
		int t = getNb(donNb, aliDon, araC);


		boolean cond1 = false;
		if ((isDonor(donNb)) && (t != -1) &&
				(isDBondedExactly(t))) {
			tt = getNb(t, donNb, this.actAtomIndx);
			if ((isDonor(tt)) && (this.protonC[tt] != 6)) {
				cond1 = true;
			}
		}
		if (cond1) {
			// Passing -1 excludes only donNb, so t and tt are two different neighbours of araC;
			// both must be forced and joined to araC by type 4 bonds.
			t = getNb(araC, donNb, -1);
			if (t != -1) {
				tt = getNb(araC, donNb, t);
				if (tt != -1) {
					if ((this.forcedA[t]) && (this.forcedA[tt])) {
						if ((getBond(this.fMol, t, araC, false).getType() == 4) &&
								(getBond(this.fMol, tt, araC, false).getType() == 4)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Allows by default; it refuses only when araAc is double bonded to an aromatic atom that has
	 * no acceptor or donor neighbour and actInertAraX is not -1.
	 */
	private boolean isTauPathAllowed_89(int araAc, int aliCH) {
		int araC = this.di[araAc][2];
		if (!isArA(araC)) {
			return false;
		}
		if (this.protonC[araC] != 6) {
			return false;
		}
		if (getBond(this.fMol, araC, aliCH, false).getType() != 1) {
			return false;
		}
		if (this.di[araC][2] != aliCH) {
			return false;
		}
		if (getBond(araC, araAc).getType() == 2) {
			return true;
		}
		if ((isDBondedExactly(araAc)) && (isArA(this.actAtomIndx))) {
			if (isAcorDonNbExist(this.actAtomIndx, araAc)) {
				return true;
			}
			if (this.actInertAraX != -1) {
				return false;
			}
		}
		return true;
	}

	private boolean isTauPathAllowed_88(int araDon, int aliCH) {
		int araC = this.di[araDon][2];
		if (!isArA(araC)) {
			return false;
		}
		if (this.protonC[araC] != 6) {
			return false;
		}
		if (getBond(this.fMol, araC, aliCH, false).getType() != 1) {
			return false;
		}
		if (this.di[araC][2] != aliCH) {
			return false;
		}
		return true;
	}

	/**
	 * Needs a single bond from aliAcc to the aromatic atom, which must lead by di to araC with a
	 * type 4 bond, and araC must not be an aromatic keto.
	 */
	private boolean isTauPathAllowed88(int aliAcc, int araC) {
		int ara = this.di[aliAcc][2];
		if (!isArA(ara)) {
			return false;
		}
		if (getBond(this.fMol, ara, aliAcc, false).getType() != 1) {
			return false;
		}
		if (this.di[ara][2] != araC) {
			return false;
		}
		if (isAraKeto(araC)) {
			return false;
		}
		if (getBond(this.fMol, ara, araC, false).getType() == 4) {
			return true;
		}
		return false;
	}

	private boolean isTauPathAllowed87(int aliAcc, int araC) {
		int donNb = this.di[aliAcc][2];
		if (isArA(donNb)) {
			return false;
		}
		if (!isDonor(donNb)) {
			if (!isAcceptor(donNb)) {
				return false;
			}
			if (!this.forcedA[donNb]) {
				return false;
			}
		}
		if (this.di[donNb][2] != araC) {
			return false;
		}
		if (this.protonC[donNb] != 6) {
			return true;
		}

		if (getBond(this.fMol, donNb, araC, false).getType() != 1) {
			return false;
		}

		return false;
	}

	private boolean isBetaNbAccExist(int ai, int ex1, int ex2, int ex3) {
		int ac = this.fMol.getAtomCount();
		for (int i = 0; i < this.cHtab[ai].length; i++) {
			int z = this.cHtab[ai][i];
			if ((z >= ac) || (z == ex1) | (z == ex2) || (!isAccNbExist(z, ex3))) {
				continue;
			}
			return true;
		}
		return false;
	}

	private boolean isTauPathAllowed80(int aliAcc, int araC) {
		int aliAcc_nb = this.di[aliAcc][2];
		if (isArA(aliAcc_nb)) {
			return false;
		}
		if (!isDonor(aliAcc_nb)) {
			return false;
		}

		int ara1 = this.di[aliAcc_nb][2];
		if (!isArA(ara1)) {
			return false;
		}
		if (this.protonC[aliAcc_nb] != 6) {
			if (isDonor(aliAcc_nb)) {
				return true;
			}
		}
		else if (isBetaHeteroAccExist(aliAcc_nb)) {
			return true;
		}

		return false;
	}
}
