package beldetia.calculations;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Rule checks for moving a proton along a path from a donor (XH) to an acceptor (araC). Helpers
 * pass extra results back through fields such as actAcc, actUndeloc and criticPathAtom, so calls
 * share state and their order matters.
 */
public final class Tautomerization {
    Molecule oMol;
    Molecule fMol;
    private RingAnalyzer rings;

    /**
     * Entries at or above atomCount are skipped by the neighbour loops here, so the table can hold
     * indices beyond the counted atoms.
     */
    int[][] cHtab; // neighbour table
    int atomCount;
    int[][] di;

    int[] delocAble; // -1 marks an atom excluded from delocalization
    int[] protonC; // atomic numbers
    /**
     * Every rule guarded by pL > 4 stays off at this default of 4.
     */
    int pL = 4; // path length

    boolean[] forcedA;
    int actAtomIndx;

    int actAcc;
    int actForcedA;
    int actCommonNb;
    int actAraAcc;
    int actUndeloc;
    int[] vv;
    /**
     * Reset at the start of the six-argument isTauPathAllowed_44 and set by isAraDBondFixed, so it
     * tells whether any check since that reset met a fixed aromatic atom.
     */
    boolean criticPathAtom;


    /**
     * True only when the bond from vv to the acceptor found by isForcedKetoAraNbExist is aromatic
     * (type 4). A missing bond leaves t at -1 and fails.
     */
    private boolean isRingKetoType2(int acc, int accNb, int ara, int ara2) {
        int t = -1;
        if (isForcedKetoAraNbExist(ara)) {
            int vv = getNb(accNb, ara2, acc);
            if (isArA(vv)) {
                // actAcc is only meaningful here because isForcedKetoAraNbExist just returned true
                // and set it.
                int X = actAcc;
                MolBond b = getBond(fMol, vv, X, false);
                if (b != null) {
                    t = b.getType();
                }
                if (t == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same pattern as type 2, but the acceptor and vv are non-aromatic and must share a double
     * bond (type 2). The donor test is then tried in both directions.
     */
    private boolean isRingKetoType3(int acc, int accNb, int ara, int ara2) {
        int t = -1;
        if (isForcedKetoAliNbExist(ara)) {
            int vv = getNb(accNb, ara2, acc);
            if (vv == -1) {
                return false;
            }
            if (!isArA(vv)) {
                int X = actAcc;
                MolBond b = getBond(fMol, vv, X, false);
                if (b != null) {
                    t = b.getType();
                }
                // A null bond leaves t at -1, which also fails this test.
                if (t != 2) {
                    return false;
                }
                if (isDonDonOrDonForcedAExist(vv, X)) {
                    return true;
                }
                if (isDonDonOrDonForcedAExist(X, vv)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets actAcc only on success. On false the previous value is kept, so callers must not read
     * it then.
     */
    private boolean isForcedKetoAraNbExist(int ara) {
        int t = getAliNb(ara, -1);
        if (t != -1 && isDBondedExactly(t) && forcedA[actAtomIndx]) {
            int xx = getNb(t, actAtomIndx, ara);
            if (isArA(xx)) {
                actAcc = xx;
                return true;
            }
        }
        return false;
    }

    private boolean isForcedKetoAliNbExist(int ara) {
        int t = getAliNb(ara, -1);
        int xx = -1;
        if (t != -1 && isDBondedExactly(t) && forcedA[actAtomIndx]) {
            xx = getNb(t, actAtomIndx, ara);
            if (xx != -1 && !isArA(xx)) {
                actAcc = xx;
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order and the first match wins. Apart from the two structural rejections
     * at the top, any one of the later conditions allows the path.
     */
    private boolean isTauPathAllowed100(int aliDon, int DON, int araC) {
        int donNb = di[aliDon][2];
        if (isArA(donNb)) {
            return false;
        }
        if (di[donNb][2] != araC) {
            return false;
        }
        if (protonC[donNb] != 6 && forcedA[donNb] && DON != -1) {
            return true;
        }
        if (isAlphaHeteroAccExist(araC) && forcedA[actAraAcc]) {
            return true;
        }
        if (DON != -1 && protonC[DON] != 6) {
            return true;
        }
        int y = getBetaDon(araC);
        if (y != -1) {
            return true;
        }
        return false;
    }

    private boolean isTauPathAllowed102(int aliDon, int DON, int araC) {
        if (!isDBondedExactly(araC)) {
            return false;
        }
        // Both the donor and its partner two bonds away (found at one or two steps through a
        // non-ring atom) must be ring atoms.
        if (!rings.isInRing()[aliDon]) {
            return false;
        }
        int v = di[aliDon][2];
        int t = getNb(aliDon, v, -1);
        if (t == -1) {
            return false;
        }
        int tt = -1;
        int donNb;
        if (!rings.isInRing()[t]) {
            // If the first neighbour is not in a ring, one further neighbour is tried, excluding
            // t. The donor partner is then either t or tt.
            tt = getNb(aliDon, v, t);
            if (tt == -1) {
                return false;
            }
            if (!rings.isInRing()[tt]) {
                return false;
            }
            donNb = tt;
        } else {
            donNb = t;
        }
        if (!isDBondedExactly(donNb)) {
            return false;
        }
        // actAtomIndx is read immediately after isDBondedExactly(donNb), so any call placed in
        // between would change which atom X refers to.
        int X = actAtomIndx;
        if (!rings.isInRing()[X]) {
            return false;
        }
        int Z1 = getAraOnDist(X, 1);
        if (Z1 == -1) {
            return false;
        }
        if (isDBondedExactly(Z1)) {
            if (araC == actAtomIndx) {
                return true;
            }
            if (getNb(Z1, X, actAtomIndx) == araC) {
                if (forcedA[actAtomIndx]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The three di column-2 steps from don give the aromatic chain ara3, ara2, ara1. ara1 must be
     * single-bonded (type 1) to aliC.
     */
    private boolean isTauPathAllowed_44(int aliC, int don) {
        if (isArA(don)) {
            return false;
        }
        if (isArA(aliC)) {
            return false;
        }
        int ara3 = di[don][2];
        int ara2 = di[ara3][2];
        int ara1 = di[ara2][2];
        if (!isArA(ara1)) {
            return false;
        }
        if (!isArA(ara2)) {
            return false;
        }
        if (!isArA(ara3)) {
            return false;
        }
        if (!forcedA[ara1] && !isDonor(ara1)) {
            return false;
        }
        if (ara1 == -1) {
            return false;
        }
        if (getBond(fMol, ara1, aliC, false).getType() != 1) {
            return false;
        }
        if (!isDBondedExactly(aliC)) {
            return false;
        }
        int R = actAtomIndx;
        if (!forcedA[R]) {
            return false;
        }
        return true;
    }

    /**
     * Walks di column 2 four times: XH, ara3, ara2, ara1, araC. All of these except XH must be
     * aromatic, and the link from ara1 to araC must itself be aromatic.
     */
    private boolean isTauPathAllowed44(int XH, int araC) {

        // Only entries whose di column 1 equals exactly 4 are handled, matching the four steps
        // walked below.
        if (di[XH][1] != 4) {
            return false;
        }
        if (!isArA(araC)) {
            return false;
        }
        int ara3 = di[XH][2];
        if (!isArA(ara3)) {
            return false;
        }
        int ara2 = di[ara3][2];
        if (!isArA(ara2)) {
            return false;
        }
        int ara1 = di[ara2][2];
        if (!isArA(ara1)) {
            return false;
        }
        if (araC != di[ara1][2]) {
            return false;
        }
        if (getBond(fMol, ara1, araC, false).getType() != 4) {
            return false;
        }
        // s records that ara1-ara2 is a single rather than aromatic bond. That case is allowed
        // only when XH is a donor, and s later lets a forced acceptor next to ara1 succeed
        // directly.
        boolean s = false;
        if (getBond(fMol, ara1, ara2, false).getType() != 4) {
            if (getBond(fMol, ara1, ara2, false).getType() != 1) {
                return false;
            }
            s = true;
            if (!isDonor(XH)) {
                return false;
            }
        }
        int Y = -1;
        int YY = -1;
        int t = -1;
        int tt = -1;
        boolean bookta = false;
        if (isDBondedExactly(araC)) {
            // Y is whatever actAtomIndx holds right after isDBondedExactly(araC). Later reads of
            // actAtomIndx in this method refer to newer calls, so Y must be saved here.
            Y = actAtomIndx;
            if (isArA(Y)) {
                int v = getAraNb(ara3, ara2);
                if (forcedA[v] && forcedA[XH]) {
                    MolBond r = getBond(oMol, v, Y, false);
                    if (r != null && r.getType() == 1) {
                        r = getBond(oMol, v, ara3, false);
                        if (r != null && r.getType() == 1) {
                            return true;
                        }
                    }
                }
                if (Y == ara1) {
                    if (isDBondedExactly(ara2)) {
                        if (actAtomIndx == ara3) {
                            return true;
                        }
                        if (forcedA[ara2]) {
                            int bb = getBond(fMol, ara3, XH, false).getType();
                            if (bb == 2) {
                                if (isForcedAliAccNbExist(actAtomIndx, -1)) {
                                    return true;
                                }
                                if (isDonorNbExist(actAtomIndx)) {
                                    return true;
                                }
                                // With the default pL of 4, none of these longer-path branches are
                                // taken.
                                if (pL > 4) {
                                    if (isForcedAraAccNbExist(actAtomIndx, ara2)) {
                                        if (isCommonNbExist(araC, actForcedA)) {
                                            if (isArA(actCommonNb)) {
                                                return true;
                                            }
                                        }
                                    } else if ((Y == ara1) && forcedA[ara2]) {
                                        return true;
                                    }
                                }
                            } else if (forcedA[actAtomIndx] && isDonor(ara3) && bb == 1) {
                                return true;
                            }
                            if (pL > 4) {
                                if (isForcedAraAccNbExist(ara1, araC, ara2) && isDBondedExactly(actForcedA)) {
                                    int Yx = actAtomIndx;
                                    if (isDBondedExactly(ara3)) {
                                        int Yy = actAtomIndx;
                                        if (getBond(Yx, Yy).getType() == 1) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (pL > 4 && isDBondedExactly(Y) && actAtomIndx == araC && isForcedAraAccNbExist(ara1, araC, ara2)) {
                                return true;
                            }
                        }
                    }
                } else { //(Y != ara1)
                    if (!forcedA[araC]) {
                        if (isLockedNbExist(Y, true)) {
                            return false;
                        }
                    }
                    if (isDBondedExactly(ara3)) {
                        YY = actAtomIndx;
                        MolBond b = getBond(fMol, Y, YY, false);
                        t = -1;
                        if (b != null) {
                            t = b.getType();
                        }
                        if (t == 4) {
                            return true;
                        }
                        // t stays -1 when Y and YY are not bonded; only that case continues here.
                        if (t == -1) {
                            if (forcedA[ara2]) {
                                if (getBond(fMol, ara3, XH, false).getType() == 2) {
                                    if (!isLockedNbExist(Y)) {
                                        tt = getAraNb(araC, ara1, Y);
                                        if (tt != -1) {
                                            if (!isLockedNbExist(tt)) {
                                                return true;
                                            }
                                        } else {
                                            if (forcedA[XH]) {
                                                if (isLockedNbExist(ara3)) {
                                                    return true;
                                                }
                                            }
                                            if (pL > 4 && isDBondedExactly(ara2) && isCommonNbExist(Y, actAtomIndx)) {
                                                if (isDonor(actCommonNb)) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (pL > 4 && isForcedAraAccNbExist(Y, araC, -1) && isDBondedExactly(actForcedA)) {
                                        if (getBond(ara2, actAtomIndx).getType() == 1) {
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                if (pL > 4 && isDBondedExactly(araC)) {
                                    if (isForcedAraAccNbExist(actAtomIndx, araC, -1) && getBond(actAtomIndx, actForcedA).getType() == 1) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (!forcedA[Y]) {
                    return false;
                }
            }
        }
        // h is true when at least one end of the path is not carbon (atomic number 6).
        boolean h = false;
        if (protonC[araC] != 6 || protonC[XH] != 6) {
            h = true;
        }
        if (isRingKetoType5(XH, ara1, araC, ara2, ara3)) {
            if (!forcedA[ara2] && h) {

                if (isArA(XH)) {
                    return false;
                }
                if (isAraKeto2(XH)) {
                    if (isCommonBetaJCExit(ara3, ara2))
                    {
                        return true;
                    }
                    if (isCrossAra(ara2, fMol)) {
                        return false;
                    }
                }
            }
            if (isForcedAraAccNbExist(ara1, araC, ara2)) {
                if (s) {
                    return true;
                }
                if (isLockedNbExist(araC)) {
                    if (forcedA[ara2])
                    {
                        return true;
                    }
                }
                if (isAraKetoNbExist(araC, ara1)) {
                    return true;
                }
            }
            if (!isArA(XH)) {
                if (isLockedNbExist(ara3)) {
                    if (!forcedA[araC]) {
                        return false;
                    }
                } else {
                    if (!forcedA[ara2] && isCrossAra(ara2, fMol)) {
                        return false;
                    }
                    if (isCommonBetaJCExit2(ara3, ara1)) {
                        return false;
                    }
                    if (forcedA[ara1] && forcedA[ara2]) {
                        if (isForcedAraAccNbExist(Y, araC, -1)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Every case not decided above falls through to the six-argument check, which receives Y
        // as the atom double-bonded to araC, or -1 when none was found.
        return isTauPathAllowed_44(XH, araC, ara1, ara2, ara3, Y);
    }

    /**
     * Rejects the path when an aromatic atom next to ara2 or ara3 cannot take the double bond.
     * criticPathAtom is cleared first so that line 444 sees only the checks made here.
     */
    private boolean isTauPathAllowed_44(int XH, int araC, int ara1, int ara2, int ara3, int db_araC) {
        criticPathAtom = false;
        int t = getNb(ara1, araC, ara2);
        int Y = db_araC;
        int alpha1 = t;
        // alpha1 is ara1's neighbour other than araC and ara2, or -1 when there is none. A -1
        // passes isAraDBondFixed only if isArA(-1) is false.
        if (!isAraDBondFixed(t, ara2, ara3)) {
            return false;
        }
        t = getNb(ara3, XH, ara2);
        if (!isDonor(ara2)) {
            if (!isAraDBondFixed(t, ara2, ara3)) {
                return false;
            }
            if (forcedA[ara2] && criticPathAtom) {
                return true;
            }
            if (forcedA[ara2] && forcedA[XH]) {
                if (alpha1 == -1) {
                    return true;
                }
            }
            if (isForcedAccNbExist(ara2, ara1, ara3)) {
                return true;
            }
        } else {
            // A donor ara2 that is not a jumper carbon accepts the path at once, skipping the
            // remaining bond checks.
            if (!isJumperCarbon(ara2)) {
                return true;
            }
            if (isAcceptor(XH)) {
                if (Y == ara1) {
                    return true;
                }
                else {
                    return false;
                }
            }

        }
        if (t != -1) {
            int tt = getNb(t, ara3);
            if (!isAraDBondFixed(tt, ara2, ara3)) {
                return false;
            }
        }
        // ara2 is tested here as an atom itself, with the ara2-ara3 bond as the reference bond.
        if (!isAraDBondFixed(ara2, ara2, ara3)) {
            return false;
        }
        if ((isDonor(XH) || forcedA[XH]) && alpha1 != -1) {
            int alpha1_d = getNb(ara3, ara2, XH);
            if (alpha1_d != -1) {
                if (isCommonNbExist(alpha1, alpha1_d)) {
                    if (isCrossAra(ara1, fMol)) {
                        if (isCrossAra(ara2, fMol) && !isCrossAra(araC, fMol)) {
                            return false;
                        }
                    }
                }
            }
        }
        t = alpha1;
        if (t != -1) {
            if (!isArA(t) && getBond(fMol, ara1, t, false).getType() == 2) {
                if (!isBetaAliDonOnAlphaAraExist(araC, ara1)) {
                    return false;
                }
            }
        }
        if (isAcceptor(XH)) {
            if (!isArA(XH)) {
                if (getBond(fMol, ara3, XH, false).getType() == 2) {
                    if (isDonor(ara2)) {
                        return true;
                    }
                    if (isCrossAra(ara1, fMol) && isCrossAra(ara2, fMol)) {
                        return false;
                    }
                }
            } else if (!forcedA[XH] && isAcceptor(araC) && !forcedA[araC]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first counted neighbour marked -1 in delocAble and stores it in actUndeloc. An
     * index of -1 gives false without touching actUndeloc.
     */
    private boolean isLockedNbExist(int ai) {
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (delocAble[nb] == -1) {
                    actUndeloc = nb;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With ara true, a locked neighbour counts only if it is aromatic and joined to ai by an
     * aromatic bond (type 4). With ara false, this behaves like the one-argument version.
     */
    private boolean isLockedNbExist(int ai, boolean ara) {
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (delocAble[nb] == -1) {
                    if (!ara) {
                        actUndeloc = nb;
                        return true;
                    } else if (isArA(nb)) {
                        if (getBond(fMol, nb, ai, false).getType() == 4) {
                            actUndeloc = nb;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Non-aromatic atoms always pass. Locked and aromatic-keto atoms pass only if b1-b2 is double
     * in oMol or b1 has two forced acceptor neighbours. For O, S, Se and Te, oMol b1-b2 must be
     * double. Each of these cases sets criticPathAtom.
     */
    private boolean isAraDBondFixed(int ai, int b1, int b2) {
        if (!isArA(ai)) {
            return true;
        }
        if (isInertAra(ai)) {
            criticPathAtom = true;
            if (getBond(oMol, b1, b2, false).getType() == 2) {
                return true;
            }
            int ref1 = di[b1][2];
            if (isTwoForcedAccNbExist(b1, ref1)) {
                return true;
            }
            return false;
        } else if (isAraKeto(ai)) {
            criticPathAtom = true;
            if (getBond(oMol, b1, b2, false).getType() == 2) {
                return true;
            }
            int ref1 = di[b1][2];
            if (isTwoForcedAccNbExist(b1, ref1)) {
                return true;
            }
            return false;
        } else if (isSingleBondedAra(ai)) {
            criticPathAtom = true;
            if (getBond(oMol, b1, b2, false).getType() != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Atomic numbers 8, 16, 34 and 52 (O, S, Se, Te) are the elements treated as aromatic atoms
     * that take only single bonds.
     */
    private boolean isSingleBondedAra(int ai) {
        int t = protonC[ai];
        if (t == 16 || t == 8) {
            return true;
        }
        else if (t == 34 || t == 52) {
            return true;
        }
        return false;
    }

    private boolean isInertAra(int ara) {
        if (delocAble[ara] == -1) {
            return true;
        }
        return false;
    }

    /**
     * bookta gathers failures of isAraDBondFixed for the two aromatic atoms beyond ara1. They
     * reject the path only at the end, so any earlier true return overrides them.
     */
    private boolean isTauPathAllowed45(int XH, int araC) {
        int ara1 = di[XH][2];
        if (araC != di[ara1][2]) {
            return false;
        }
        int t = getAraNb(ara1, araC, -1);
        if (t == -1) {
            return false;
        }
        int fA1 = t;
        boolean bookta = false;
        if (!isAraDBondFixed(t, ara1, araC)) {
            bookta = true;
        }
        boolean c_forcedA1 = false;
        // c_forcedA1 records that fA1 is not forced but is double-bonded to ara1 in oMol. It opens
        // the alternative branch at line 660.
        if (!forcedA[t]) {
            if (getBond(oMol, fA1, ara1, false).getType() == 2) {
                c_forcedA1 = true;
            }
        }
        int tt = getAraNb(t, ara1, -1);
        int undeloc = tt;
        if (!isAraDBondFixed(tt, ara1, araC)) {
            bookta = true;
        }
        if (isDBondedExactly(araC)) {
            // Y must be saved from actAtomIndx here; later helper calls reuse that field.
            int Y = actAtomIndx;
            if (isArA(Y)) {
                if (Y == ara1) {
                    return true;
                }
                if (isEndDb(Y, araC)) {
                    return false;
                }
                if (isForcedAraAccNbExist(ara1, araC)) {
                    if (isForcedAraAccNbExist(Y, araC)) {
                        return true;
                    }
                    t = getAraNb(araC, ara1, Y);
                    if (isForcedAraAccNbExist(t, araC)) {
                        return true;
                    }
                    if (isJumperNbExist(t, -1, -1)) {
                        return true;
                    }
                    if (isDonDonOrDonForcedAExist(araC, ara1)) {
                        if (forcedA[fA1] && delocAble[undeloc] != 1 && forcedA[Y] && isNbAtoms(undeloc, Y)) {
                            return true;
                        }
                    }
                    else if (isDonorNbExist(XH, ara1) && forcedA[fA1]) {
                        if (delocAble[undeloc] != 1 && forcedA[Y] && isNbAtoms(undeloc, Y)) {
                            return true;
                        }
                    }
                } else if (c_forcedA1) {
                    if (isForcedAraAccNbExist(Y, araC)) {
                        if (isDBondedExactly(actForcedA)) {
                            if (tt == actAtomIndx) {
                                return true;
                            }
                        }
                    }
                }
            }
            if (isDonorNbExist(Y)) {
                if (isForcedAccNbExist(ara1, araC)) {
                    return true;
                }
            } else {
                if (!forcedA[Y]) {
                    return false;
                }
            }
            if (isJumperCarbon(ara1) && forcedA[Y]) {
                return true;
            }
            if (forcedA[ara1] && forcedA[Y]) {
                if (isForcedAraAccNbExist(araC, ara1, Y)) {
                    return true;
                }
                if (isAraKeto(araC)) {
                    if (isDBondedExactly(ara1, XH)) {
                        if (isDonorNbExist(actAtomIndx, -1)) {
                            return true;
                        }
                        if (isDonor(XH) && protonC[XH] != 6) {
                            return true;
                        }
                    }
                }
            }
        }
        if (bookta) {
            return false;
        }
        return true;
    }

    /**
     * Looks only at counted neighbours of Y other than r. A donor, a forced neighbour or a
     * double-bonded aromatic neighbour means false. x is reset for each neighbour, so a true
     * result depends on the last such neighbour examined being locked.
     */
    private boolean isEndDb(int Y, int r) {
        if (forcedA[Y]) {
            return false;
        }
        int L = cHtab[Y].length;
        int x = 0;
        // This compares against oMol's atom count rather than the atomCount field.
        int ac = oMol.getAtomCount();
        for (int i = 0; i < L; i++) {
            int ai = cHtab[Y][i];
            if (ai < ac) {
                if (ai != r) {
                    x = 0;
                    if (isDonor(ai)) {
                        return false;
                    }
                    if (delocAble[ai] == -1) {
                        x = 1;
                    }
                    if (forcedA[ai]) {
                        return false;
                    }
                    if (isArA(ai)) {
                        if (isDBondedExactly(ai)) {
                            return false;
                        }
                    }
                }
            }
        }
        if (x == 1) {
            return true;
        }
        return false;
    }

    /**
     * The ara1-XH bond must be single, or aromatic when XH is aromatic. A single bond to an
     * aromatic XH is accepted only for carbon.
     */
    private boolean isTauPathAllowed_45(int araX, int XH) {
        int ara1 = di[XH][2];
        if (ara1 == -1) {
            return false;
        }
        if (isArA(XH)) {
            int t = getBond(fMol, ara1, XH, false).getType();
            if (t != 4) {
                if (t != 1) {
                    return false;
                }
                if (protonC[XH] != 6) {
                    return false;
                }
            }
        } else if (getBond(fMol, ara1, XH, false).getType() != 1) {
            return false;
        }
        if (araX != di[ara1][2]) {
            return false;
        }
        // If araC's double-bond partner is not ara1, a locked neighbour of that partner rejects
        // the path.
        if (isDBondedExactly(araX)) {
            if (actAtomIndx != ara1) {
                if (isLockedNbExist(actAtomIndx)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isTauPathAllowed(int XH, int araC) {
        //(don ==> XH, acc ==> araC)
        int donNb = di[XH][2];
        // Rejects when XH's di neighbour and araC's getR atom share a common atom. An araC for
        // which getR gives -1 is always allowed.
        int araCNb = getR(araC);
        if (araCNb != -1 && getCommon(donNb, araCNb) != -1) {
            return false;
        }
        return true;
    }

    private boolean isTauPathAllowed50(int AliAcc, int araC) {
        // The atom next to the acceptor is taken from actAtomIndx as set by the caller's last
        // helper call, not from AliAcc.
        int AliAcc_nb = actAtomIndx;

        int AliAcc_nnb = getAraOnDist(AliAcc_nb, 2);
        if (AliAcc_nnb != -1) {
            if (isAcceptor(AliAcc_nnb)) {
                return true;
            } else if (protonC[araC] == 6) {
                if (isDonHDonExist(AliAcc_nb, AliAcc_nnb)) {
                    return true;
                }
            } else if (isDonDonExist(AliAcc_nb, AliAcc_nnb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same rules as isTauPathAllowed44, with the acceptor in the XH position.
     */
    private boolean isTauPathAllowed_51(int aliAcc, int araC) {
        return isTauPathAllowed44(aliAcc, araC);
    }

    /**
     * Requires the aromatic chain anyAra, ara1, ara2, araC, all linked by aromatic bonds. The one
     * exception is ara1-ara2, which may be single when ara1 is a jumper carbon.
     */
    private boolean isTauPathAllowed51(int aliAcc, int araC) {
        if (!forcedA[aliAcc]) {
            return false;
        }
        int anyAra = actAtomIndx;
        if (!isArA(anyAra)) {
            return false;
        }
        int ara1 = di[anyAra][2];
        int ara2 = di[ara1][2];
        int t = getBond(fMol, ara1, ara2, false).getType();
        if (t != 4) {
            if (t != 1) {
                return false;
            }
            if (!isJumperCarbon(ara1)) {
                return false;
            }
        }
        if (getBond(fMol, ara2, araC, false).getType() != 4) {
            return false;
        }
        if (getBond(fMol, anyAra, ara1, false).getType() != 4) {
            return false;
        }
        if (di[ara2][2] != araC) {
            return false;
        }
        if (!isArA(ara1)) {
            return false;
        }
        if (!isArA(ara2)) {
            return false;
        }
        return true;
    }
}
