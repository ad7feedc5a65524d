package beldetia.calculations;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

final public class Tautomerization {

	Molecule mol;
	Molecule oMol;
	Molecule fMol;

	private RingAnalyzer rings; // rings and aromaticity

	int[][] cHtab; // connection table of atoms, row i contains list of neighbors of i.
	int atomCount;

	/**
	 * Column 2 of each row holds the parent atom of the path search, with -1 for none. The path
	 * checks walk it upward.
	 */
	int[][] di;

	/** protonation states of atoms */
	int[] protonC;

	/**
	 * Levels above 4 loosen the aromatic bond check at the end of path 26.
	 */
	int pL = 4; // permissibility level

	boolean[] forcedA; // atom list of forced acceptors

	boolean ketenAllowed = true;

	/**
	 * Set as a side effect by the neighbor lookups. Read it right after the lookup it belongs to,
	 * since the next lookup replaces it.
	 */
	int actAtomIndx; // atom found by the last neighbor lookup
	int actForcedA; // actual forced acceptor
	int actara1, actara2;

	/**
	 * Counts aromatic (type 4) bonds from any to aromatic neighbors other than X and Y. The first
	 * two such neighbors go to actara1 and actara2, and further ones are only counted. On a count
	 * below two, the unset fields keep values from earlier calls.
	 */
	private int getAraBondCount(int any, int X, int Y) {
		int ai;
		int ac = oMol.getAtomCount();
		int c = 0;
		for (int i = 0; i < cHtab[any].length; i++) {
			// Neighbor indices at or above the atom count of oMol are skipped.
			if ((ai = cHtab[any][i]) < ac && isArA(ai) && ai != X && ai != Y) {
				MolBond mb = getBond(mol, ai, any, true);
				if (getBondType(mb) == 4) {
					if (c == 0) {
						actara1 = ai;
					} else if (c == 1) {
						actara2 = ai;
					}
					c++;
				}
			}
		}
		return c;
	}

	// .C(A)=C(D)(H)...def we need that C has another neighbor, called X.
	private boolean isTauPathAllowed60(int aliAcc, int aliDon) {

		int any2 = aliDon;
		int any1 = di[any2][2];
		if (!isDonor(any2)) {
			return false;
		}

		if (!isDonor(any1)) {
			return false;
		}
		if (!isDBonded(aliAcc)) {
			return false;
		}
		int X = actAtomIndx;
		// The double bonded partner of aliAcc must not be any1, the donor's parent.
		if (X == any1) {
			return false;
		}
		int Y;
		// A non-carbon partner only needs to be an acceptor, with a non-carbon donor. A carbon
		// partner next to a carbon any1 needs to be a forced acceptor, and aliAcc needs a third
		// neighbor that is a non-carbon donor.
		if (protonC[X] != 6) {
			if (!isAcceptor(X)) {
				return false;
			}
			if (protonC[any2] == 6) {
				return false;
			}
			return true;
		} else { // protonC[X] == 6
			if (protonC[any1] == 6) {
				if (!forcedA[X]) {
					return false;
				}
				if ((Y = getNb(aliAcc, X, any1)) == -1) {
					return false;
				}
				if (!isDonor(Y)) {
					return false;
				}
				if (protonC[Y] == 6) {
					return false;
				}
				return true;
			} else { // protonC[any1] != 6
				if (protonC[any2] == 6) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * <pre>
	 * C(A)(H)=C(D)...
	 * </pre>
	 */
	private boolean isTauPathAllowed_63(int aliC, int aliAcc) {

		int any = di[aliAcc][2];
		if (!isDonDonExist(aliC, -1)) {
			return false;
		}
		if (!isDBondedExactly(aliC)) {
			return false;
		}
		int X = actAtomIndx;
		if (!forcedA[X]) {
			return false;
		}
		if (getBond(fMol, any, aliC, false).getType() != 1) {
			return false;
		}
		if (getBond(fMol, any, aliAcc, false).getType() != 2) {
			return false;
		}
		return true;
	}

	// 6'1 =C(A)(H)-C(D)
	private boolean isTauPathAllowed61(int aliAcc, int aliDon) {

		int any = aliDon;
		int X;
		X = di[any][2];
		if (!isDonor(any)) {
			return false;
		}
		if (protonC[any] == 6) {
			return false;
		}
		if (!isDBonded(aliAcc)) {
			return false;
		}
		if (X != actAtomIndx) {
			return false;
		}

		return true;
	}

	private boolean isTauPathAllowed_61(int aliC, int aliAcc) {
		if (!forcedA[aliAcc]) {
			return false;
		}
		if (protonC[aliAcc] == 6) {
			return false;
		}
		int X;
		if ((X = di[aliAcc][2]) == -1) {
			return false;
		}
		if (getBond(fMol, X, aliAcc, false).getType() != 1) {
			return false;
		}

		if (!isDBondedExactly(aliC)) {
			return false;
		}
		int Y;
		if ((Y = actAtomIndx) == -1) {
			return false;
		}

		// When the parent of aliAcc is itself the double bonded partner of aliC, the extra bond
		// and forced acceptor checks are skipped.
		if (X != Y) {
			if (getBond(fMol, X, aliC, false).getType() != 1) {
				return false;
			}

			if (!forcedA[Y] && !forcedA[aliC]) {
				return false;
			}
		}
		return true;
	}

	//62 =C(A)-X=C-Y-H...
	private boolean isTauPathAllowed62(int aliAcc, int aliDon) {
		int Y = aliDon;
		int any3 = di[Y][2];
		int any2 = di[any3][2];
		int any1 = di[any2][2];

		if (getBond(fMol, any2, any3, false).getType() != 2) { // double bond required
			return false;
		}
		if (!isDonor(Y)) {
			return false;
		}

		if (!isDonor(any1)) {
			return false;
		}
		if (!isDBonded(aliAcc)) {
			return false;
		}
		int X = actAtomIndx;
		if (X == any1) {
			return false;
		}
		if (protonC[X] != 6) {
			if (!isAcceptor(X)) {
				return false;
			}
			if (protonC[Y] == 6) {
				return false;
			}
		} else { // protonC[X] == 6
			if (protonC[any1] == 6) {
				return false;
			}
			if (protonC[any2] == 6) {
				return false;
			}
		}
		return true;
	}

	/*
	 * C1(D): forcedA CC(D)(H)=C(A)...
	 */
	private boolean isTauPathAllowed_62(int aliAcc, int aliDon) {
		int Y = aliDon;
		int any2 = di[Y][2];
		if (!isDBondedExactly(aliAcc)) {
			return false;
		}
		if (protonC[aliDon] == 6 && protonC[aliAcc] == 6) { // both atoms are carbons
			return false;
		}
		int X = actAtomIndx;
		// There are three ways to accept. First, X is a forced acceptor with a donor parent any2,
		// where a carbon any2 then needs a non-carbon X. Second, X has a beta hetero forced
		// acceptor. Third, X has a forced acceptor neighbor that shares a neighbor with Y.
		if (forcedA[X] && isDonor(any2)) {
			if (protonC[any2] == 6) {
				if (protonC[X] != 6) {
					return true;
				}
			} else {
				return true;
			}
		}
		if (isBetaHeteroForcedAccExist(X, -1) && isDonor(any2)) {
			return true;
		}

		if (!isForcedAccNbExist(X, -1)) {
			return false;
		}
		int forced1;
		forced1 = actForcedA;
		if (!isCommonNbExist(forced1, Y)) {
			return false;
		}
		return true;
	}

	/**
	 * Aromatic donor chain three atoms back from araDon, with a keto-like
	 * double bonded partner of aliAcc.
	 */
	private boolean isTauPathAllowed_64(int aliAcc, int araDon) {
		int X, Xp, Xpp;
		X = di[araDon][2];
		Xp = di[X][2];
		Xpp = di[Xp][2];
		if (isDBondedExactly(aliAcc)) {
			int Z1 = actAtomIndx;
			if (isDBondedKeto(Z1)) {
				if (isDonor(Xpp)) {
					return true;
				} else if (forcedA[Xpp]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <pre>
	 * C(arom)(H)=C(aliph)+ : =C(OH)...
	 * </pre>
	 */
	private boolean isTauPathAllowed63(int araAcc, int aliDon) {
		int Y;

		Y = aliDon;
		if (protonC[Y] != 6) {
			return false;
		}
		int X = di[araAcc][2];
		if (getBond(fMol, X, araAcc, false).getType() != 4) {
			return false;
		}

		int any1 = di[X][2];
		if (any1 == -1) {
			return false;
		}
		int any2 = di[any1][2];
		if (any2 == -1) {
			return false;
		}
		// Y must sit four parent steps above araAcc, along the chain araAcc, X, any1, any2, Y.
		if (Y != di[any2][2]) {
			return false;
		}
		return true;
	}

	//64 /C/X=C-Y-H : /C/=C-Y
	private boolean isTauPathAllowed64(int aliAcc, int aliDon) {

		int X = aliAcc;
		int Y = aliDon;
		int any1 = di[Y][2];
		if (any1 == -1) {
			return false;
		}
		// any2 is a child of any1 other than Y, and Z is a child of any2 other than any1.
		int any2 = getChildOfParent(any1, Y);
		if (any2 == -1) {
			return false;
		}
		if (getBond(fMol, any2, any1, false).getType() != 2) { // double bond required
			return false;
		}

		if (!isDBonded(X)) {
			return false;
		}
		int Xp = actAtomIndx;
		if (Xp == -1) {
			return false;
		}
		int Z = getChildOfParent(any2, any1);
		if (Z == -1) {
			return false;
		}

		if (protonC[Z] == 6 && protonC[Xp] == 6) { // both atoms are carbons
			return false;
		}
		if (!isDonor(Z)) {
			return false;
		}

		if (!isDonor(Y)) {
			return false;
		}

		if (protonC[Y] == 6) {
			return false;
		}
		return true;
	}

	//65 X1=X2-X3=X4-X5=X6-Y-H...
	private boolean isTauPathAllowed65(int aliAcc, int aliDon) {
		int Y = aliDon;
		int Z, Q;
		Z = di[Y][2];
		int any2 = di[Z][2];
		int any1 = di[any2][2];
		Q = di[any1][2];
		if (Q == -1) {
			return false;
		}
		int any3 = di[Q][2];
		if (any3 == -1) {
			return false;
		}
		if (!isDonor(any3)) {
			return false;
		}

		if (!isDonor(Y)) {
			return false;
		}

		// Together these require an alternating pattern along the parent chain: Y–Z single, Z=any2
		// double, any2–any1 single, any1=Q double, Q–any3 single.
		if (getBond(fMol, any2, any1, false).getType() != 1) { // single bond required
			return false;
		}
		if (getBond(fMol, Q, any3, false).getType() != 1) { // single bond required
			return false;
		}
		if (getBond(fMol, Z, Y, false).getType() != 1) { // single bond required
			return false;
		}
		if (getBond(fMol, any1, Q, false).getType() != 2) { // double bond required
			return false;
		}
		if (getBond(fMol, any2, Z, false).getType() != 2) { // double bond required
			return false;
		}

		if (!isDBonded(aliAcc)) {
			return false;
		}
		int X = actAtomIndx;
		if (X == -1) {
			return false;
		}
		if (protonC[X] == 6 && protonC[any3] == 6) { // both atoms are carbons
			return false;
		}
		if (protonC[Y] == 6) {
			return false;
		}
		return true;
	}

	/**
	 * <pre>
	 * if Y is sp3, OK
	 * .Y=C = .Y-C=
	 * unless on the left there is another C chain
	 * else
	 *   X: OK only if Y is N and can take three neighbors
	 * </pre>
	 */
	private boolean isTauPathAllowed66(int aliAcc, int aliDon) {
		int Y = aliDon;
		int X;
		X = di[Y][2];
		if (X == -1) {
			return false;
		}
		// any1 is a child of X other than Y, and XX is a child of Y other than X. A carbon XX also
		// needs a non-carbon partner of aliAcc and must pass isNGenAble.
		int any1 = getChildOfParent(X, Y);
		if (any1 == -1) {
			return false;
		}
		if (getBond(fMol, any1, X, false).getType() != 2) { // double bond required
			return false;
		}

		if (!isDBonded(aliAcc)) {
			return false;
		}
		int any2 = actAtomIndx;
		if (any2 == -1) {
			return false;
		}
		int XX = getChildOfParent(Y, X);
		if (XX == -1) {
			return false;
		}
		if (!isDonor(XX)) {
			return false;
		}

		if (protonC[XX] == 6) {
			if (protonC[any2] == 6) {
				return false;
			}
			if (!isNGenAble(XX)) {
				return false;
			}

		}

		if (!isDonor(Y)) {
			return false;
		}

		if (protonC[any1] == 6) {
			return false;
		}
		return true;
	}

	// 67 X=Y=C/=C/-H-NH2
	private boolean isTauPathAllowed67(int aliAcc, int aliDon) {
		int Y = aliDon;
		int X;
		X = di[Y][2];

		if (!isDBonded(aliAcc)) {
			return false;
		}
		if (X != actAtomIndx) {
			return false;
		}

		int any1 = getChildOfParent(aliAcc, X);
		if (any1 == -1) {
			return false;
		}
		if (!isDBonded(any1)) {
			return false;
		}
		// Here actAtomIndx holds the partner of any1, not of aliAcc, because the second isDBonded
		// call replaced it.
		int any2 = actAtomIndx;
		if (getBond(fMol, any2, any1, false).getType() != 2) { // double bond required
			return false;
		}
		if (!isDonor(Y)) {
			return false;
		}
		if (protonC[any2] == 6) {
			return false;
		}
		return true;
	}

	private boolean isTauPathAllowed_67(int aliAcc, int sa) {
		int X;
		X = -1;
		if (isDBondedExactly(aliAcc)) {
			X = actAtomIndx;
		}
		if (actAtomIndx == -1) {
			return false;
		}
		int any1 = di[aliAcc][2];
		if (!isLockedNbExist(any1)) {
			return false;
		}

		if (!forcedA[sa]) {
			return false;
		}

		if (X == -1) {
			return false;
		}
		if (!forcedA[X]) {
			return false;
		}

		return true;
	}

	/*
	 * <pre>
	 * N(H)(P)H = C(D)(H)=C/...
	 * </pre>
	 */
	private boolean isTauPathAllowed68(int aliAcc, int aliDon) {
		int Z;
		int X, Y;
		X = aliDon;
		Z = aliAcc;
		if (di[aliDon][1] != 2) {
			return false;
		}
		Y = di[X][2];
		if (Y == -1) {
			return false;
		}
		if (getBond(fMol, X, Y, false).getType() != 2) { // double bond required
			return false;
		}
		if (getBond(fMol, Y, Z, false).getType() != 2) { // double bond required
			return false;
		}
		if (protonC[aliDon] == (6)) {
			return false;
		}
		return true;
	}

	private boolean isTauPathAllowed_69(int aliAcc, int aliDon) {
		int X;
		X = di[aliDon][2];
		if (isArA(X)) {
			// An aromatic parent of the donor switches to path 44 with the arguments swapped,
			// donor first.
			return isTauPathAllowed44(aliDon, aliAcc);
		}

		return isTauPathAllowed69(aliAcc, aliDon);
	}

	/* 69
	 * .ara1=Y-o-Y1(H)... : .ara1-Y1=ara2...
	 */
	private boolean isTauPathAllowed69(int aliAcc, int aliDon) {

		int Y = aliDon;
		int X, ara1, ara2;
		X = di[Y][2];

		if (!isDBondedExactly(X)) {
			return false;
		}
		ara1 = actAtomIndx;

		if (!isArA(ara1)) {
			return false;
		}
		if (!isDBondedExactly(aliAcc)) {
			return false;
		}
		ara2 = actAtomIndx;

		if (!isArA(ara2)) {
			return false;
		}
		return true;
	}

	/**
	 * @param parent
	 *            parent atom
	 * @param f
	 *            atom to skip
	 * @return the first neighbor of parent, other than f, whose parent is
	 *         parent; -1 if not found.
	 */
	private int getChildOfParent(int parent, int f) {

		if (parent == -1) {
			return parent;
		}

		int L = cHtab[parent].length;
		int ai;
		for (int i = 0; i < L; i++) {
			// Since di[ai][2] is the parent of ai, this finds a child of parent. The first match
			// in cHtab order wins.
			if ((ai = cHtab[parent][i]) < atomCount && ai != f && di[ai][2] == parent) {
				return ai;
			}
		}
		return -1;
	}

	/**
	 * Like {@link #getChildOfParent(int, int)} but only aromatic atoms are
	 * returned.
	 */
	private int getAraChildOfParent(int parent, int f) {
		if (parent == -1) {
			return parent;
		}

		int L = cHtab[parent].length;
		int ai;
		for (int i = 0; i < L; i++) {
			if ((ai = cHtab[parent][i]) < atomCount && ai != f && isArA(ai) && di[ai][2] == parent) {
				return ai;
			}
		}
		return -1;
	}

	/**
	 * @param parent
	 *            parent atom
	 * @return the first neighbor of parent whose parent is parent; -1 if not
	 *         found.
	 */
	private int getChildOfParent(int parent) {

		if (parent == -1) {
			return parent;
		}

		int L = cHtab[parent].length;
		int ai;
		for (int i = 0; i < L; i++) {
			if ((ai = cHtab[parent][i]) < atomCount && di[ai][2] == parent) {
				return ai;
			}
		}
		return -1;
	}

	/**
	 * Like {@link #getChildOfParent(int)} but only aromatic atoms are
	 * returned.
	 */
	private int getAraChildOfParent(int parent) {
		if (parent == -1) {
			return parent;
		}

		int L = cHtab[parent].length;
		int ai;
		for (int i = 0; i < L; i++) {
			if ((ai = cHtab[parent][i]) < atomCount && di[ai][2] == parent && isArA(ai)) {
				return ai;
			}
		}
		return -1;
	}

	/**
	 * @param ai
	 *            atom index
	 * @param f
	 *            atom to skip
	 * @return the first aromatic nb. of ai other than f, -1 if it has no such nb.
	 */
	private int getAraNb(int ai, int f) {
		if (ai == -1) {
			return ai;
		}

		int L = cHtab[ai].length;
		int nb;
		for (int i = 0; i < L; i++) {
			if ((nb = cHtab[ai][i]) < atomCount && nb != f && isArA(nb)) {
				return nb;
			}
		}
		return -1;
	}

	/*
	 * <pre>
	 * .ara1=X-Y-Y1(H)... : .ara1-X=Y1...
	 * </pre>
	 */
	private boolean isTauPathAllowed26(int aliAcc, int aliDon) {

		int Y1 = aliDon;
		int X, ara1, ara2, Y2, Y3;
		boolean jc = false, jcChg = false, ac = false;
		if (!isDBondedExactly(aliAcc)) {
			return false;
		}
		if (isArA(aliAcc)) {
			return false;
		}
		X = actAtomIndx; // double bonded neighbor of aliAcc
		if (isArA(X)) {
		}

		ara2 = di[Y1][2];
		if (!isArA(ara2)) {
			return false;
		}
		// The jumper flags are set only for an aromatic Y1. A non-aromatic Y1 continues with all
		// three flags false.
		if (isArA(Y1)) {
			if (isJumperCarbon(Y1)) {
				jc = true;
			} else if (isChgJumperCarbon(Y1)) {
				jcChg = true;
			} else if (isAraKeto2(aliAcc)) {
				ac = true;
			} else {
				return false;
			}
		}
		ara1 = di[ara2][2];

		if (!isArA(ara1)) {
			return false;
		}
		if (X != di[ara1][2]) {
			return false;
		}
		if (getBond(fMol, X, ara1, false).getType() != 4) {
			return false;
		}
		if (getBond(fMol, ara1, ara2, false).getType() != 4) {
			return false;
		}
		// A single ara2–Y1 bond accepts the path at once. The checks below apply only to other
		// bond types.
		if (getBond(fMol, ara2, Y1, false).getType() != 1) {
			// Without a jumper carbon on Y1, only the keto case can pass, and only if the original
			// molecule had ara2–Y1 single and ara1–ara2 double.
			if (!(jc || jcChg)) {
				if (ac) {
					// compare with the bond pattern of the original molecule
					if (getBond(oMol, ara2, Y1, false).getType() == 1
							&& getBond(oMol, ara1, ara2, false).getType() == 2) {
						return true;
					}
					return false;
				}
				return false;
			}
			if (isDBondedExactly(ara2)) {
				if ((Y2 = actAtomIndx) == ara1) {
					return true;
				}
				if (isDBondedExactly(ara1)) {
					Y3 = actAtomIndx; // neighbor of ara1 that is involved in double bond with it.

					if (forcedA[Y3] && forcedA[Y2]) {
						return true;
					}

					if (isDBondedBridgeExist(Y2, ara2, Y3, ara1)) {
						return true;
					}

					if (isDBondedBridgeExist2(X, ara1, Y1, ara2)) {
						return true;
					}
				}
			}

			// At the default pL of 4 or lower, a failed bridge search rejects the path. Higher
			// levels accept it.
			if (pL <= 4) {
				return false;
			}
		}
		return true;
	} // path 26

	/**
	 * Checks whether the aromatic neighbor of Y3 (other than Y2) and the
	 * aromatic neighbor of Y1 (other than Y) are different atoms connected by a
	 * double bond in the original molecule.
	 */
	private boolean isDBondedBridgeExist(int Y3, int Y2, int Y1, int Y) {

		int YY, YYY;
		YY = getAraNb(Y3, Y2);
		YYY = getAraNb(Y1, Y);

		// Both lookups returning -1 also land here, so a missing aromatic neighbor on both sides
		// gives false.
		if (YY == YYY) {
			return false;
		}
		MolBond mb;
		if ((mb = getBond(oMol, YY, YYY, false)) == null) {
			return false;
		}
		if (mb.getType() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Like {@link #isDBondedBridgeExist(int, int, int, int)}, but if the two
	 * aromatic neighbors are not double bonded, the check is repeated one step
	 * further along their double bonded partners.
	 */
	private boolean isDBondedBridgeExist2(int Y3, int Y2, int Y1, int Y) {

		int YY, YYY, YYYY, YYYYY;
		YY = getAraNb(Y3, Y2);
		YYY = getAraNb(Y1, Y);

		if (YY == YYY) {
			return false;
		}
		MolBond mb;
		if ((mb = getBond(oMol, YY, YYY, false)) == null) {
			return false;
		}
		if (mb.getType() == 2) {
			return true;
		}
		if (isDBondedExactly(YY)) {
			YYYY = actAtomIndx;
			if (isDBondedExactly(YYY)) {
				YYYYY = actAtomIndx;
				// The skip arguments are the atoms just left, so the second step never walks back
				// over YY or YYY.
				if (isDBondedBridgeExist(YYYY, YY, YYYYY, YYY)) {
					return true;
				}
			}

		}
		return false;
	}

	/*
	 * 27
	 * <pre> .ara1=C(ara2)-Y-H...     : .ara1=Y-H...
	 * </pre>
	 */
	private boolean isTauPathAllowed27(int aliAcc, int aliDon) {
		int t, t3;
		boolean bokta;
		int r1, r2, r1_, r2_, r3;
		boolean aaa;
		r1_ = r1 = -1;
		if (protonC[aliAcc] == 6 && protonC[aliDon] == 6) { // both atoms are carbons
			return false;
		}

		// Block C is the rejection exit. Every break C ends at the final return false, while break
		// tt and falling out of tt both reach return true.
		C:
		{

			if ((r2 = di[aliDon][2]) == -1) {
				return false;
			}
			t = getBond(fMol, r2, aliDon, false).getType();

			// r1 is the parent of r2 when r2 is aromatic or bonded to aliDon by a non-single bond.
			// Otherwise it is the exactly double bonded partner of r2. If none of these applies,
			// r1 stays -1 and the path is rejected.
			if (isArA(r2)) {
				r1 = di[r2][2];
			} else if (t != 1) {
				r1 = di[r2][2];
			} else if (isDBondedExactly(r2)) {
				r1 = actAtomIndx;
			}

			if (r1 == -1) {
				return false;
			}
			r3 = di[r1][2];
			// bokta becomes true only for a donor that is also a forced acceptor with protonC
			// other than 6. An acceptor that is not forced rejects the path.
			bokta = false;
			if (isAcceptor(aliDon)) {
				if (!forcedA[aliDon]) {
					return false;
				}
				if (protonC[aliDon] == 6) {
					bokta = false;
				} else {
					bokta = true;
				}
			}
			// When the parent chain from r1 does not reach aliAcc in two steps, the branch from
			// getOtherDirection is tried instead. r1_ stays -1 only if the first direction
			// matched, so the aromatic retry below runs only after such a switch.
			if (di[r3][2] != aliAcc) { // try the other direction
				r1_ = getOtherDirection(r2, r1, aliDon);
				if (r1_ == -1) {
					break C;
				}
				r1 = r1_;
				r3 = di[r1][2];
				if (di[r3][2] != aliAcc) {
					break C;
				}
			}
			aaa = false;
			if (isArA(aliDon)) {
				if (!isArA(r2)) {
					break C;
				}
				if (bokta) {
					aaa = true;
				}
				if (r1_ != -1) {
					r1 = r1_;
					r3 = di[r1][2];
					if (r3 != -1) {
						if (di[r3][2] != aliAcc) {
							break C;
						}

						// donor r1 with a double bond between r3 and aliAcc
						if (isDonor(r1) && getBond(fMol, r3, aliAcc, false).getType() == 2) {
							return true;
						}
					}
				}
			}
			if (isArA(aliAcc)) {
				break C;
			}
			if (isArA(r3)) {
				break C;
			}
			tt:
			{
				if ((t3 = getBond(fMol, r3, aliAcc, false).getType()) != 2) {
					if (t3 == 1 && !isDonor(r3) && !forcedA[r3]) {
						if (isDonor(r1)) {
							if (isForcedAccNbExist(r3, aliAcc)) {
								if (isDBondedExactly(aliAcc) && !rings.isInRing()[aliAcc]) {
									if (isForcedAccNbExist(actAtomIndx, -1)) {
										return true;
									}
									if (isAliDonNbExist(actAtomIndx, -1)) {
										return true;
									}
									break C;
								} else {
									if (isForcedAccNbExist(aliAcc, -1)) {
										return true;
									}
								}
							}
						} else if (ketenAllowed && !rings.isInRing()[aliAcc] && isHExist(aliAcc) && t == 2) {
							if (getBond(fMol, r1, r3, false).getType() == 2) {
								break tt;
							}
						}
					}
					break C;
				}
				t = getBond(fMol, r2, r1, false).getType();
				if (isArA(r1)) {
					if (t != 4) {
						break C;
					}
					if (aaa) { // possibility of proton transfer
						int x;
						x = getNb(aliDon, r2);
						if (isDonorNbExist(x, aliDon)) {
							break tt;
						}
						int z;
						if (isForcedAccNbExist(x, aliDon)) {
							z = actForcedA;

							// This compares the parent entries of the forced acceptor and of the
							// donor, not the atom indices themselves.
							if (di[actForcedA][2] > di[aliDon][2]) {
								break tt;
							}
						} else {
							z = -1;

						}
						if (z != -1) {
							if (isForcedAccNbExist(x, aliDon, z)) {
								if (di[actForcedA][2] > di[aliDon][2]) {
									break tt;
								}
							}
						}
						if (isDonDonOrDonForcedAExist(r2, -1)) {
							break tt;
						}
						r2_ = getNb(r1, r2, r3);
						if (isDonorNbExist(r2_, r1)) {
							break tt;
						}
						if (isForcedAccNbExist(r2_, r1, z)) {
							break tt;
						}
						if (z != -1) {
							if (isDonDonOrDonForcedAExist(z, r2_)) {
								break tt;
							}
						}
						break C;
					}
				} else if (t != 2) {
					if (t != 1) {
						break C;
					} else if ((forcedA[r1] && forcedA[aliDon]) || (isDonor(r2) || forcedA[r2])) {
						if (isDBondedExactly(r1)) {
							break tt;
						}
						break C;
					} else {
						break C;
					}
				}
			}// tt
			return true;
		}
		return false;
	}

	// 102 C(D)C=C...
	private boolean isTauPathAllowed102(int aliAcc, int aliDon) {
		if (ketenAllowed && rings.isInRing()[aliAcc] && rings.isInRing()[aliDon]) {
			return false;
		}
		return false;
	}

	// 27
	// <pre>
	// .ara1=C(ara2)-Y1=CC=.... : .ara1-Y1=C=CH-...
	// </pre>
	private boolean isTauPathAllowed_27(int aliC, int aliAcc) {

		int ara1, ara2, Y, X, r1;
		int t;

		Y = di[aliAcc][2];

		if (isArA(aliAcc)) {
			return false;
		}
		if (!isForcedAccNbExist(Y, -1)) {
			return false;
		}
		r1 = actForcedA;
		ara1 = -1;
		ara2 = -1;

		ara2 = getAraNb(aliC);
		if (!isArA(r1)) {
			if ((ara1 = getAraNb(Y)) == -1) {
				return false;
			} else {
				if (!isForcedAccNbExist(ara1, Y, ara2)) {
					return false;
				}
			}
		}

		if (!forcedA[aliAcc]) {
			return false;
		}

		if (!isDBonded(aliC)) {
			return false;
		}
		X = actAtomIndx;
		if (!isArA(X)) {
			if (ara2 == -1) {
				return false;
			}
			if (!forcedA[ara2]) {
				return false;
			}

			if (!forcedA[X]) {
				return false;
			}
		}

		MolBond b;
		b = null;
		// When r1 is aromatic or ara2 is -1, the aromatic check uses the r1–X bond instead.
		if (ara1 != -1 && ara2 != -1) {
			b = getBond(fMol, ara1, ara2, false);
		} else {
			b = getBond(fMol, r1, X, false);
		}
		// A missing bond skips the type check and lets the path pass.
		if (b != null) {
			t = b.getType();
			if (t != 4) {
				return false;
			}
		}
		return true;
	}

}
