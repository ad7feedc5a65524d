package beldetia.calculations;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule mol; //Input molecule
    Molecule oMol; //Working
    Molecule fMol;  //about to be work on
    private RingAnalyzer rings;

    int[][] cHtab;

    int atomCount;
    int sphereSize;
    int[][] di;

    int[] delocAble;
    int[] sAtom;
    int[] protonC; //atomic number of each atom

    /**
     * Caps the search radius in isDonorOrAraAccExist. Changing it moves the threshold where c
     * stops scaling the radius.
     */
    int pL = 4; //ref length

    int exclAra;
    int[] exAra;

    int exclAli;
    int[] exAli;

    //Forced acceptors
    boolean[] forcedA;

    int actAtomIndx;

    int actAcc;
    int actFalseCarbonAcceptor;
    int actFalseHeteroAcceptor;


    // Aromatic acceptor next to aliphatic carbon
    int actAraAcc;
    boolean oddDist;

    //is Ali Tautomerism SK like?
    private boolean isTrueAliAcc(int aliAcc, int y) {
        isTerminal(aliAcc);

        boolean s = false;

        boolean checkCarbon = false;
        boolean checkX = false;

        // A phosphorus or sulfur acceptor (atomic number 15 or 16) can return before
        // actFalseHeteroAcceptor and actFalseCarbonAcceptor are reset. Those fields then still
        // hold the values left by the previous call.
        if (((protonC[aliAcc] == 15) || (protonC[aliAcc] == 16)) &&
                isPSKetoType(aliAcc)) {
            if (isAlphaBeta_HExist(aliAcc)) {
                return true;
            }
        }

        // From here on, a false result always leaves one of these two fields holding aliAcc, so
        // each is reset to -1 first.
        actFalseHeteroAcceptor = -1;
        actFalseCarbonAcceptor = -1;

        if (protonC[aliAcc] == 6) {
            checkCarbon = true;
        } else {
            checkX = true;
        }

        for (int j = 0; j < sphereSize; j++) {
            int sa = sAtom[j];

            if (isExclAli(sa)) {
                continue;
            }

            if (isGProtAraC(sa)) {
                continue;
            }

            // Only sphere atoms whose distance di[sa][1] is within y are considered. Atoms beyond
            // y never affect the result.
            if (di[sa][1] <= y) {
                // At an odd distance, only a pyrrole-like NH can make aliAcc an acceptor, and
                // finding one also marks aliAcc in forcedA. Every other odd-distance atom is
                // skipped before the donor and acceptor tests below.
                if (isOddNumber(di[sa][1])) {
                    if (isPyrroleLikeNHExist(sa, aliAcc)) {
                        forcedA[aliAcc] = true;
                        return true;
                    } else {
                        continue;
                    }

                }

                if ((isDonor(sa)) || (isAcceptor(sa))) {
                    // For a carbon acceptor with a carbon partner, a carbon acceptor never
                    // qualifies here. A carbon donor qualifies only when isNGenAbleAttack allows
                    // the pair at its distance.
                    if ((protonC[sa] == 6) && (protonC[aliAcc] == 6)) {
                        if (isAcceptor(sa)) {
                            continue;
                        }
                        if ((isDonor(sa))) {
                            if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                continue;
                            }
                        }
                    }


                    // s records that at least one donor or acceptor in range got past the
                    // carbon-carbon filter. Only a heteroatom with no such partner becomes
                    // actFalseHeteroAcceptor.
                    s = true;
                    //Dist - 4
                    if (di[sa][1] == 4) {

                        if (checkCarbon) {
                            if ((isDonor(sa))) {
                                if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                    continue;
                                }
                                //for now not taken into account
                                if (isJumperCarbon(sa)) {
                                    continue;
                                }
                                // Rules 69 and 44 apply only to carbon donors at distance 4 from a
                                // carbon acceptor. They are tried after the jumper-carbon check,
                                // so a jumper carbon never reaches them.
                                if (isTauPathAllowed_69(aliAcc, sa)) {
                                    return true;
                                }
                                if (isTauPathAllowed_44(aliAcc, sa)) {
                                    return true;
                                }

                            }
                        }

                        if (isTauPathAllowed26(aliAcc, sa)) {
                            if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                continue;
                            }
                            return true;
                        }

                        if (isTauPathAllowed27(aliAcc, sa)) {
                            if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                continue;
                            }
                            // Rule 27 alone may not accept a carbon partner for a carbon acceptor,
                            // even when isNGenAbleAttack allows it.
                            if ((protonC[sa] == 6) && (checkCarbon)) {
                                continue;
                            }
                            return true;
                        }
                        if (isTauPathAllowed_27(aliAcc, sa)) {
                            if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                continue;
                            }
                            return true;
                        }


                        // A distance-4 partner that matched none of the rules above goes on to the
                        // tests below only if it passes both rule 20 and rule 25.
                        if (!isTauPathAllowed20(aliAcc, sa)) {
                            continue;
                        }
                        if (!isTauPathAllowed25(aliAcc, sa)) {
                            continue;
                        }
                    }

                    //Dist is 2
                    if (di[sa][1] == 2) {

                        // For a carbon acceptor at distance 2, the rules are tried in this fixed
                        // order and the first match returns true. Reordering them does not change
                        // the result, but it does change which checks run.
                        if (checkCarbon) {
                            if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                continue;
                            }
                            if (isTauPathAllowed60(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed61(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed64(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed66(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed67(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed_67(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed68(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed_60(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed_61(aliAcc, sa)) {
                                return true;
                            }
                            if (isTauPathAllowed_63(aliAcc, sa)) {
                                return true;
                            }
                            if (isTaupathAllowed1(aliAcc, sa)) ;
                        }

                        if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                            continue;
                        }
                    }
                    if (isAcceptor(sa)) {
                        if ((protonC[sa] == 6)) {
                            if (di[sa][1] == 4) {
                                if (!isTauPathAllowed30(aliAcc, sa)) {
                                    continue;
                                }
                                if (!isNGenAble(sa)) {
                                    continue;
                                }
                                if (forcedA[sa]) {
                                    return true;
                                }
                                continue;
                            } else {
                                if (isArA(sa)) {
                                    if (!isNGenAble(sa)) {
                                        continue;
                                    }
                                    return true;
                                } else {
                                    if (forcedA[sa]) {
                                        return true;
                                    }
                                    if (!isNGenAble(sa)) {
                                        continue;
                                    }
                                    if (isTaupathAllowed_1(aliAcc, sa)) {
                                        return true;
                                    }
                                }
                            }
                        } else {
                            // A heteroatom acceptor at distance 2 is never enough for a carbon
                            // aliAcc. Otherwise a heteroatom acceptor counts only if it is already
                            // in forcedA and rule 57 also holds.
                            if (checkCarbon) {
                                if (di[sa][1] == 2) {
                                    continue;
                                }
                            }
                            if (forcedA[sa]) {
                                if (!isNGenAbleAttack(aliAcc, sa, di[sa][1])) {
                                    continue;
                                }
                                if (!isTauPathAllowed57(aliAcc, sa)) {
                                    continue;
                                }
                                return true;
                            }
                        }
                    } else
                        //donors!
                        if ((isDonor(sa)) && (di[sa][1] == 2)) {
                            if (!isNGenAble(sa)) {
                                continue;
                            }
                            // di[sa][2] is the next atom on sa's path. When that atom's next atom
                            // is aliAcc, the donor sits two bonds away, and a type 2 or 3 bond
                            // from it to aliAcc in fMol settles the case.
                            int t = di[sa][2];
                            if (di[t][2] == aliAcc) {
                                int z = getBond(fMol, t, aliAcc).getType();
                                if ((z == 2) || (z == 3)) {
                                    return true;
                                }
                            }
                            if (isTauPathAllowed_62(aliAcc, sa)) {
                                return true;
                            }
                            continue;
                        } else if ((isDonor(sa)) && (di[sa][1] == 4)) {
                            if (!isNGenAble(sa)) {
                                continue;
                            }
                            if (isTauPathAllowed_64(aliAcc, sa)) {
                                return true;
                            }
                            continue;
                        } else {
                            // Reached only by a donor whose even distance is neither 2 nor 4, such
                            // as 0. Such a donor is accepted without further rules.
                            return true;
                        }


                }

            }
        }

        // When nothing matched, a carbon always becomes actFalseCarbonAcceptor. A heteroatom
        // becomes actFalseHeteroAcceptor only when no donor or acceptor got past the carbon-carbon
        // filter.
        if (checkCarbon) {
            actFalseCarbonAcceptor = aliAcc; //indicates whether this carbon is a potential false carbon acceptor
        } else if (!s) {
            actFalseHeteroAcceptor = aliAcc;
        }

        return false;
    }

    /**
     * Accepts only an aromatic nitrogen and a non-aromatic carbon joined by the di[...][2] chain
     * nh, ara1, ara2, ara3, aliAcc. ara1 through ara3 must be aromatic, and a -1 anywhere on the
     * chain gives false.
     */
    private boolean isPyrroleLikeNHExist(int nh, int aliAcc) {
        if (protonC[nh] != 7) {
            return false;
        }
        if (protonC[aliAcc] != 6) {
            return false;
        }
        if (isArA(aliAcc)) {
            return false;
        }
        if (!isArA(nh)) {
            return false;
        }
        int ara1, ara2, ara3;
        ara1 = getAraNb(nh, di[nh][2]);
        if (ara1 == -1) {
            return false;
        }
        if (!isArA(ara1)) {
            return false;
        }
        ara2 = di[ara1][2];
        if (ara2 == -1) {
            return false;
        }
        if (!isArA(ara2)) {
            return false;
        }
        ara3 = di[ara2][2];
        if (ara3 == -1) {
            return false;
        } else if (!isArA(ara3)) {
            return false;
        }
        if (di[ara3][2] != aliAcc) {
            return false;
        }
        // actAtomIndx is read as it stands right after isDBondedExactly. ara1 must pair with ara2,
        // and ara3 with aliAcc, for the alternating pattern to hold.
        if (isDBondedExactly(ara1)) {
            if (actAtomIndx != ara2) {
                return false;
            }
            if (isDBondedExactly(ara3)) {
                if (actAtomIndx != aliAcc) {
                    return false;
                }
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }


    /**
     * Only the first exclAli entries of exAli are scanned, so exclAli must not exceed
     * exAli.length. A count of 0 excludes nothing.
     */
    private boolean isExclAli(int ai) {
        for (int i = 0; i < exclAli; i++) {
            if (exAli[i] == ai) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first exclAra entries of exAra are scanned, and a count of 0 excludes nothing.
     */
    private boolean isExclAra(int ai) {
        for (int i = 0; i < exclAra; i++) {
            if (exAra[i] == ai) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only for a double-bonded atom. Its partner, read from actAtomIndx after isDBonded, must
     * be a non-carbon, or a carbon only when the atom also has a donor neighbour.
     */
    private boolean isPSKetoType(int ai) {
        if (isDBonded(ai)) {
            if (protonC[actAtomIndx] != 6) {
                return true;
            } else if (isDonorNbExist(ai, true)) {
                return true;
            }

        }
        return false;
    }

    //Non-ring atom with an H-bearing neighbour that has a further H-bearing neighbour
    private boolean isAlphaBeta_HExist(int ai) {
        // A ring atom never qualifies, however its neighbours look.
        if (rings.isInRing()[ai]) {
            return false;
        }
        // Neighbour entries at or above atomCount are skipped here and in the other neighbour
        // scans below.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isNGenAble(nb)) {
                    if (isHExist(nb)) {
                        if (isArA(nb)) {
                            continue;
                        }
                        for (int j = 0; j < cHtab[nb].length; j++) {
                            int nnb = cHtab[nb][j];
                            if (nnb < atomCount) {
                                if (!isHExist(nnb)) {
                                    continue;
                                }
                                if (isArA(nnb)) {
                                    continue;
                                }

                                // An H-bearing beta atom counts if it has no double bond, if its
                                // double bond goes back to nb, or if it lies outside any ring.
                                // Only a ring atom double-bonded away from nb is rejected.
                                if (!isDBonded(nnb)) {
                                    return true;
                                }
                                if (actAtomIndx == nb) {
                                    return true;
                                }
                                if (!rings.isInRing()[nnb]) {
                                    return true;
                                }
                                continue;

                            }
                        }

                    }
                }
            }

        }
        return false;
    }

    //True if exactly one neighbour is delocalizable
    private boolean isTerminal(int a1) {
        // Counts neighbours flagged 1 in delocAble, so an atom with zero or two or more such
        // neighbours is not terminal.
        int y = 0;
        for (int i = 0; i < cHtab[a1].length; i++) {
            int nb = cHtab[a1][i];
            if (nb < atomCount) {

                if (delocAble[nb] == 1) {
                    y++;
                }
            }

        }
        if (y == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isArrayElem(int[] array, int elem) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == elem) {
                return true;
            }
        }
        return false;
    }


    //Procedure that check donors and aromatic acceptor atoms
    private boolean isDonorOrAraAccExist(int c, int acc, int[] ta) {
        // The search radius y follows c. With pL = 4, c = 1 gives y = 2, and any c of 2 or more
        // keeps y = 4. A c of 0 returns false before any atom is looked at.
        oddDist = false;

        if (c == 0) {
            return false;
        }

        int y = pL; //ref length
        if (c < pL / 2) {
            y = 2 * c; //ref length
        }

        for (int j = 0; j < sphereSize; j++) {
            int sa = sAtom[j];

            if (di[sa][1] <= y) {
                // Odd distances other than 1 only set oddDist and are skipped. At distance 1 an
                // aromatic neighbour may return at once, and any other neighbour counts only when
                // both it and acc are ring atoms.
                if (isOddNumber(di[sa][1])) {
                    if (di[sa][1] != 1) {
                        oddDist = true;
                        continue;

                    }
                    if (isGProtAraC(sa)) {
                        continue;
                    }

                    if (isArA(sa)) {

                        // Rule 58 is tried before the donor test, so an aromatic non-donor
                        // neighbour can still force acc.
                        if (isTauPathAllowed58(acc, sa)) {
                            forcedA[acc] = true;
                            return true;

                        }

                        if (!isDonor(sa)) {
                            continue;
                        }
                        if (isFiveMemAraLoopExist(acc, sa)) {
                            if (!isTauPathAllowed43(acc, sa)) {
                                // The five-membered aromatic loop still makes acc a forced
                                // acceptor, but without rule 43 it is also recorded as
                                // actFalseCarbonAcceptor.
                                actFalseCarbonAcceptor = acc;

                            }
                            forcedA[acc] = true;
                            return true;
                        }
                    }

                    // The empty branch is deliberate. The loop returns true only when both sa and
                    // acc are ring atoms, and every other case moves on to the next sphere atom.
                    if (rings.isInRing()[sa] && rings.isInRing()[acc]) ;
                    else {
                        continue;
                    }

                    return true;

                }

                if ((isDonor(sa)) || (isAcceptor(sa))) {
                    if (isDonor(sa)) {

                        if (isTauPathAllowed52(acc, sa)) {
                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }
                            forcedA[acc] = true;
                            return true;
                        }

                        // Donors at distance 4 that pass isNGenAbleAttack but match none of rules
                        // 59, _52 or 44 are still skipped unless rule 54 holds. Even then they
                        // return nothing on their own.
                        if (di[sa][1] == 4) {
                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }

                            if (isTauPathAllowed59(acc, sa, di[sa][1])) {
                                forcedA[acc] = true;
                                return true;
                            }

                            if (isTauPathAllowed_52(acc, sa)) {
                                forcedA[acc] = true;
                                return true;
                            }

                            if (isTauPathAllowed44(sa, acc)) {
                                forcedA[acc] = true;
                                return true;
                            }

                            if (!isTauPathAllowed54(acc, sa)) {
                                continue;
                            }

                        } else if (di[sa][1] == 2) {

                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }

                            if (isTauPathAllowed_45(acc, sa)) {
                                forcedA[acc] = true;
                                return true;
                            }

                            if (isTauPathAllowed56(acc, sa)) {
                                forcedA[acc] = true;
                                return true;
                            }

                        } else {
                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }

                        }
                    } else if (isAcceptor(sa)) {
                        // An aromatic acceptor is checked at any in-range distance. A non-aromatic
                        // acceptor is checked only at distance 2, against rule 101.
                        if (isArA(sa)) {

                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }

                            if (isTauPathAllowed53(acc, sa, di[sa][1])) {
                                forcedA[acc] = true;
                                return true;
                            }

                            if (isTauPathAllowed44(sa, acc)) {
                                forcedA[acc] = true;
                                return true;
                            }

                        } else if (di[sa][1] == 2) {

                            if (!isNGenAbleAttack(acc, sa, di[sa][1])) {
                                continue;
                            }

                            if (isTauPathAllowed101(acc, sa)) {
                                forcedA[acc] = true;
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
     * Looks for an aromatic, delocalizable neighbour of a whose own aromatic neighbour, other than
     * a, is an acceptor.
     */
    private boolean isDonorAbleBetaAraAccExist(int a) {

        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount) {
                if (isArA(nb) && delocAble[nb] == 1) {

                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < atomCount) {
                            if (nnb == a) {
                                continue;
                            }
                            if (isArA(nb)) {
                                if (isArA(nnb)) {
                                    if (isAcceptor(nnb)) {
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
     * Only non-aromatic, non-carbon acceptor neighbours of root count, and a is ignored.
     */
    private boolean isAlphaAliXAccExist(int root, int a) {
        for (int i = 0; i < cHtab[root].length; i++) {
            int nb = cHtab[root][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    continue;
                }
                if (nb == a) {
                    continue;
                }
                if ((isAcceptor(nb))) {
                    if (protonC[nb] == 6) {
                        continue;
                    }
                    return true;
                }

            }
        }
        return false;
    }

    //a: atom to ignore
    private boolean isAlphaAliDonExist(int root, int a) {
        // Aromatic neighbours count only as jumper carbons, and the exclusion of a applies only to
        // non-aromatic neighbours.
        for (int i = 0; i < cHtab[root].length; i++) {
            int nb = cHtab[root][i];
            if (nb < atomCount) {
                if (!isArA(nb)) {
                    if (nb == a) {
                        continue;
                    }
                    if ((isDonor(nb))) {
                        return true;
                    }
                } else if (isJumperCarbon(nb)) {
                    return true;
                }

            }
        }
        return false;
    }

    //aromatic donor next to root; its index is passed in actAtomIndx
    private boolean isAlphaAraDonExist(int root) {
        for (int i = 0; i < cHtab[root].length; i++) {

            int nb = cHtab[root][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    if ((isDonor(nb))) {
                        // The donor's index is left in actAtomIndx only on a true result. On
                        // false, actAtomIndx keeps its earlier value.
                        actAtomIndx = nb;
                        return true;
                    }

                }

            }
        }
        return false;
    }


    private boolean isAlphaHeteroAccExist(int araC) {

        // Reset first so that a false result always leaves actAraAcc at -1.
        actAraAcc = -1;

        for (int i = 0; i < cHtab[araC].length; i++) {

            int nb = cHtab[araC][i];
            if (nb < atomCount) {
                if (isArA(nb)) {

                    if (protonC[nb] == 6) {
                        continue;
                    }

                    if ((isAcceptor(nb))) {
                        actAraAcc = nb;
                        return true;
                    }

                }

            }
        }
        return false;
    }

    //aromatic acceptor next to root; with araCond the connecting bond must be of type 4
    private boolean isAlphaAraAccExist(int root, boolean araCond) {
        for (int i = 0; i < cHtab[root].length; i++) {

            int nb = cHtab[root][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    if ((isAcceptor(nb))) {

                        // With araCond, the connecting bond is read from mol, the input molecule,
                        // not from fMol. Aromatic acceptors joined by any other bond type are
                        // passed over.
                        if (araCond) {
                            int z = getBond(mol, nb, root, true).getType();
                            if (z == 4) {
                                actAtomIndx = nb; //passing atom index - acceptor atom index
                                return true;
                            } else {
                                continue;
                            }
                        }
                        actAtomIndx = nb; //passing atom index - acceptor atom index
                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * Bounded by oMol's atom count rather than atomCount, as in the other beta searches. The first
     * non-aromatic acceptor two bonds from a is left in actAcc, and actAcc is untouched on false.
     */
    private boolean isBetaAliXAccExist(int a) {

        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[a].length; i++) {

            int nb = cHtab[a][i];
            if (nb < ac) {

                if (isArA(nb)) {
                    continue;
                }

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {
                        if (nnb == a) {
                            continue;
                        }
                        if (isArA(nnb)) {
                            continue;
                        }

                        if (isAcceptor(nnb)) {
                            actAcc = nnb;
                            return true;
                        }


                    }
                }
            }
        }
        return false;
    }

    /**
     * a of -1 returns false at once. f is a donor that must not count.
     */
    private boolean isBetaAliDonExist(int a, int f) {
        if (a == -1) {
            return false;
        }
        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[a].length; i++) {

            int nb = cHtab[a][i];
            if (nb < ac) {

                if (isArA(nb)) {
                    continue;
                }

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {

                        if (nnb == a) {
                            continue;
                        }
                        if (isArA(nnb)) {
                            continue;
                        }

                        if (isDonor(nnb)) {
                            if (nnb == f) {
                                continue;
                            }
                            return true;
                        }


                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts a non-aromatic donor two bonds from ara through an aromatic neighbour. An ara of -1
     * gives false.
     */
    private boolean isBetaAliDonOnAlphaAraExist(int ara) {
        if (ara == -1) {
            return false;
        }
        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[ara].length; i++) {

            int nb = cHtab[ara][i];
            if (nb < ac) {

                if (!isArA(nb)) {
                    continue;
                }

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {
                        if (isArA(nnb)) {
                            continue;
                        }

                        if (isDonor(nnb)) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search as the one-argument form, except that the aromatic neighbour f is not walked
     * through.
     */
    private boolean isBetaAliDonOnAlphaAraExist(int ara, int f) {
        if (ara == -1) {
            return false;
        }
        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[ara].length; i++) {

            int nb = cHtab[ara][i];
            if (nb < ac) {

                if (!isArA(nb)) {
                    continue;
                }
                if (nb == f) {
                    continue;
                }
                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {

                        if (isArA(nnb)) {
                            continue;
                        }

                        if (isDonor(nnb)) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * The first matching acceptor is left in actAcc, and on false actAcc keeps its previous value.
     */
    private boolean isBetaAliAccOnAlphaAraExist(int ara, int f) {
        if (ara == -1) {
            return false;
        }
        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[ara].length; i++) {

            int nb = cHtab[ara][i];
            if (nb < ac) {

                if (!isArA(nb)) {
                    continue;
                }

                if (nb == f) {
                    continue;
                }

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {

                        if (isArA(nnb)) {
                            continue;
                        }

                        if (isAcceptor(nnb)) {
                            actAcc = nnb;
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Only neighbours joined to a by a type 2 bond in fMol are walked. Returns the first
     * non-aromatic donor beyond them, or -1 when none exists.
     */
    private int getBetaAliDon(int a) {

        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[a].length; i++) {

            int nb = cHtab[a][i];
            if (nb < ac) {

                if (isArA(nb)) {
                    continue;
                }
                if (getBond(fMol, a, nb, false).getType() == 2) {

                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb < ac) {
                            if (nnb == a) {
                                continue;
                            }
                            if (isArA(nnb)) {
                                continue;
                            }

                            if (isDonor(nnb)) {
                                return nnb;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Both steps, ara to nb and nb to nnb, must be type 4 bonds in fMol, and ref is never taken as
     * nb. The result depends on forcedA marks set by earlier calls.
     */
    private boolean isBetaAraForcedAExist(int ara, int ref) {

        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[ara].length; i++) {

            int nb = cHtab[ara][i];
            if (nb < ac) {
                if (nb == ref) {
                    continue;
                }
                if (getBond(fMol, ara, nb, false).getType() == 4) {
                    if (isArA(nb)) {
                        for (int j = 0; j < cHtab[nb].length; j++) {
                            int nnb = cHtab[nb][j];
                            if (nnb < ac) {
                                if (nnb == ara) {
                                    continue;
                                }
                                if (getBond(fMol, nb, nnb, false).getType() == 4) {
                                    if (isArA(nb)) {
                                        if (isArA(nnb)) {
                                            if (isAcceptor(nnb)) {
                                                if (forcedA[nnb]) {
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
            }
        }
        return false;
    }

    /**
     * ref is excluded as the far acceptor, not as the first step. Only acceptors already in
     * forcedA count, so the order of earlier marking matters.
     */
    private boolean isBetaAraForcedAExist2(int ali, int ref) {

        int ac = oMol.getAtomCount();
        for (int i = 0; i < cHtab[ali].length; i++) {

            int nb = cHtab[ali][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    continue;
                }
                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {
                        if (nnb == ali) {
                            continue;
                        }
                        if (getBond(fMol, nb, nnb, false).getType() == 4) {
                            if (isAcceptor(nnb)) {
                                if (nnb == ref) {
                                    continue;
                                }
                                if (forcedA[nnb]) {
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

    //Checks if there is an Aromatic acceptor in beta position
    private boolean isBetaAraAccExist(int acc) {
        // acc must be double-bonded exactly. Only the aromatic neighbour equal to actAtomIndx
        // after that call is walked, and a match is left in actAcc.
        int ac = oMol.getAtomCount();

        if (!isDBondedExactly(acc)) {
            return false;
        }

        for (int i = 0; i < cHtab[acc].length; i++) {

            int nb = cHtab[acc][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    continue;
                }

                if (actAtomIndx != nb) {
                    continue;
                }

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {
                        if (nnb == acc) {
                            continue;
                        }
                        if (isArA(nnb)) {
                            if (isAcceptor(nnb)) {
                                if (isNGenAbleAttack(nb, nnb, 2)) {
                                    actAcc = nnb;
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

    private boolean isAlphaBetaAraAccExist(int acc, int[] ta) {
        if (isGProtAraC(acc)) {
            return false;
        }

        int ac = oMol.getAtomCount();

        for (int i = 0; i < cHtab[acc].length; i++) {

            int nb = cHtab[acc][i];
            if (nb < ac) {
                if (!isArA(nb)) {
                    continue;
                }
                if (!isPyrnitrogen(nb)) {
                    continue;
                }

                // actAtomIndx is overwritten for every qualifying neighbour. After a false result,
                // it holds the last candidate rather than its earlier value.
                actAtomIndx = nb; //atom for later further checking/action

                for (int j = 0; j < cHtab[nb].length; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < ac) {
                        if (nnb == acc) {
                            continue;
                        }
                        if (!isArA(nnb)) {
                            continue;
                        }
                        if (isAcceptor(nnb)) {
                            return true;
                        }
                        if (isEvenDefined(nnb, ta)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

}
