package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

    Molecule mol;

    int dCount;

    int aCount;

    private int[][] tAtoms;

    int[][] tPath;

    int atomCount;

    int[] sumTautomer;

    int tautomerCount;

    int[][] tECount;

    int[] initCharge;

    int[] nbCount;

    int[] protonC;

    int[][][] tCtab;

    int[][][] tBtab;

    boolean baseTautomer;

    boolean falseTautomer;

    boolean commonParentAtom;

    boolean radicalExist;

    int ActDonorType;

    int ActAcceptorType;

    boolean getResStructures = false;

    boolean getMajorRestructures = true;

    int fixBondType;

    int mainPath;

    int parentT1;

    int parentT2;

    int tautomerType;

    int[] indxShift;

    int expHCount;

    // If true, aromatic bonds outside the tautomer path keep the bond type
    // of the molecule.
    boolean protectKekuleForm = false;

    /**
     * Checks whether the tautomers t1 and t2 can be combined: for both of them
     * the counts of -1 and +1 marked donor/acceptor atoms must differ equally
     * from those of their combined tautomer.
     */
    private boolean isCorrectCombination(int t1, int t2) {
        int[] c1 = getTautomerDACount(tAtoms[t1]);
        int[] c2 = getTautomerDACount(tAtoms[t2]);
        // This overwrites the shared sumTautomer buffer.
        setSumTautomer(t1, t2);
        int[] s = getTautomerDACount(sumTautomer);

        // The combination passes only if each parent differs from the sum by the same amount in -1
        // and +1 marks. Example: c1 = {2,1}, s = {3,2} gives -1 and -1.
        if (c1[0] - s[0] == c1[1] - s[1] && c2[0] - s[0] == c2[1] - s[1]) {
            return true;
        }
        return false;
    }

    private void setSumTautomer(int t1, int t2) {
        int size = dCount + aCount;

        for (int i = 0; i < size; i++) {
            sumTautomer[i] = 0;
            // A 0 entry means the atom is not in the tautomer. Where both are nonzero, t2 is
            // written last and wins.
            if (tAtoms[t1][i] != 0) {
                sumTautomer[i] = tAtoms[t1][i];
            }
            if (tAtoms[t2][i] != 0) {
                sumTautomer[i] = tAtoms[t2][i];
            }
        }
    }

    private boolean isTautomerCreatedYet(int[] t) {
        int size = dCount + aCount;

        for (int i = 0; i < tautomerCount; i++) {
            int c = 0;
            boolean passed = false;

            // Stops at the first mismatch. Only full equality (c == size) counts as a duplicate,
            // and only indices below tautomerCount are checked.
            for (int j = 0; j < size && !passed; j++) {
                if (tAtoms[i][j] == t[j]) {
                    c++;
                } else {
                    passed = true;
                }
            }
            if (c == size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the counts of the donor/acceptor atoms of t marked with -1
     * (a[0]) and with +1 (a[1]).
     */
    private int[] getTautomerDACount(int[] t) {
        int[] a = {0, 0};
        int size = dCount + aCount;

        for (int i = 0; i < size; i++) {
            if (t[i] == -1) {
                a[0]++;
            } else if (t[i] == 1) {
                a[1]++;
            }
        }
        return a;
    }

    /**
     * Adds the new tautomer at index tautomerCount. The t1 is the first and t2
     * the second parent tautomer
     */
    private void addTautomers(int t1, int t2) {
        // The new tautomer is written at index tautomerCount. This method does not advance
        // tautomerCount.
        addTAtoms(t1, t2, tautomerCount);
        addTPathes(t1, t2);
        addLPCount(t1, t2, tautomerCount);
        addRCounts(t1, t2, tautomerCount);
        addCharges(t1, t2, tautomerCount);
        addHCounts(t1, t2, tautomerCount);
        // falseTautomer is cleared before the optional Lewis-structure check.
        falseTautomer = false;
        if (getResStructures && getMajorRestructures) {
            isLowEnergyLewisStructure(tautomerCount);
        }
    }

    private void addTAtoms(int t1, int t2, int tnew) {
        int size = dCount + aCount;
        for (int i = 0; i < size; i++) {
            if (tAtoms[t1][i] != 0) {
                tAtoms[tnew][i] = tAtoms[t1][i];
            }
            if (tAtoms[t2][i] != 0) {
                tAtoms[tnew][i] = tAtoms[t2][i];
            }
        }
    }

    /**
     * adds the atoms of texist to tnew
     */
    private void addLTatoms(int texist, int tnew) {
        int size = dCount + aCount;

        // The merge goes through sumTautomer so the values of tnew win over those of texist. The
        // buffer is left holding the result.
        for (int i = 0; i < size; i++) {
            sumTautomer[i] = 0;
            if (tAtoms[texist][i] != 0) {
                sumTautomer[i] = tAtoms[texist][i];
            }
            if (tAtoms[tnew][i] != 0) {
                sumTautomer[i] = tAtoms[tnew][i];
            }
        }

        for (int i = 0; i < size; i++) {
            tAtoms[tnew][i] = sumTautomer[i];
        }
    }

    private void addTPathes(int t1, int t2) {
        int i, j;
        // The combined length is the sum. Example: lengths 3 and 2 give 5, with t2's atoms at
        // indices 3 and 4.
        tPath[tautomerCount] = new int[tPath[t1].length + tPath[t2].length];
        for (i = 0; i < tPath[t1].length; i++) {
            tPath[tautomerCount][i] = tPath[t1][i];
        }
        for (j = 0; j < tPath[t2].length; j++) {
            tPath[tautomerCount][i] = tPath[t2][j];
            i++;
        }
    }

    /**
     * Combines the two tautomers t1i and t2i into a new one. If they have a
     * common parent atom, the bond orders of the combined tautomer are
     * recalculated. Returns false if the rules of the tautomerization are
     * violated, else true.
     */
    private boolean isAllowedDelocalization(int t1i, int t2i) {

        tCtab[tautomerCount] = new int[atomCount][];
        tBtab[tautomerCount] = new int[atomCount][];

        // This must run first: it fills the new connection table and sets commonParentAtom, which
        // picks the branch below.
        setCombinedTCtab(t1i, t2i);

        if (commonParentAtom) { // the two tautomers has a common
                                // source atom

            setEmptyTBtab(tautomerCount);

            setFixTBonds(t1i, t2i);

            // On this early return tECount for the new index is not filled, because
            // isTautomerRight is never reached.
            if (falseTautomer) {
                return false;
            }

            setFixAbleDonors(tautomerCount, 0);
            setNotFixBonds(tautomerCount);
            setTRestBonds(tautomerCount);

        } else { // the two tautomers has no common source atom

            // addTBTabs reads the parentT1 and parentT2 fields, not t1i and t2i, so those fields
            // must already name the same two tautomers when this branch runs.
            addTBTabs(tautomerCount);
        }

        if (isTautomerRight(tautomerCount)) {
            return true;
        }
        return false;
    }

    private void addTBTabs(int t) {
        int t1i = parentT1;
        int t2i = parentT2;

        for (int i = 0; i < atomCount; i++) {

            // The new row has the same length as the row setCombinedTCtab copied, t1's first, so
            // the copied j indices line up.
            if (tCtab[t1i][i] != null) {
                tBtab[t][i] = new int[tCtab[t1i][i].length];
            } else if (tCtab[t2i][i] != null) {
                tBtab[t][i] = new int[tCtab[t2i][i].length];
            }
        }

        for (int i = 0; i < atomCount; i++) {
            if (tCtab[t1i][i] != null) {
                for (int j = 0; j < tCtab[t1i][i].length; j++) {
                    tBtab[t][i][j] = tBtab[t1i][i][j];
                    int a2 = getTCtabAtomIndex(i, j, t);
                    int ind = getTCtabIndex(a2, i, t);
                    tBtab[t][a2][ind] = tBtab[t1i][i][j];
                }
            } else {
                if (tCtab[t2i][i] != null) {
                    for (int j = 0; j < tCtab[t2i][i].length; j++) {
                        tBtab[t][i][j] = tBtab[t2i][i][j];
                        int a2 = getTCtabAtomIndex(i, j, t);
                        int ind = getTCtabIndex(a2, i, t);
                        tBtab[t][a2][ind] = tBtab[t2i][i][j];
                    }
                }
            }
        }
    }

    private void setTauECount(int ti) {
        int ChildECount = 0;
        int ParentECount = 0;
        int hBalance = 0;
        int parentInc = 0;

        tECount[ti] = new int[atomCount];
        int ad = 0;

        for (int i = 0; i < atomCount; i++) {
            if (tCtab[ti][i] != null) {
                boolean find = false;
                ad = 0;
                int childInc = 0;
                for (int j = 0; j < tBtab[ti][i].length; j++) {
                    int bt = tBtab[ti][i][j];
                    int aj = tCtab[ti][i][j];

                    // This method counts the same way as isTautomerRight but rejects nothing:
                    // bonds with order <= 0 are just skipped.
                    if (bt > 0) {
                        if (bt == 4) {
                            if (isArA(i) && !isArA(aj)) {

                            }
                            find = true;
                        } else {

                            if (bt == 3) {
                                if (!isTenValencedNitrogen(i, aj)) {
                                    ad += tBtab[ti][i][j];
                                    childInc += tBtab[ti][i][j];
                                }
                            } else {
                                if (bt == 9) {
                                    ad++;
                                    childInc++;
                                } else {
                                    ad += tBtab[ti][i][j];
                                    childInc += tBtab[ti][i][j];
                                }
                            }
                        }
                    }
                }
                parentInc = getParentECount(i);

                ParentECount += parentInc;

                if (find) {
                    childInc += parentInc - ad;
                }

                ChildECount += childInc;
                tECount[ti][i] = childInc;
            }
        }
    }

    /**
     * A tautomer is correct if: a.) the electron count of a,d atom is in
     * balance (means the electron count of every atom of the taut is equal with
     * the electron count in its neutral parent molecule) b.) there is no atoms
     * with negativ bond order
     */
    private boolean isTautomerRight(int ti) {
        int ChildECount = 0;
        int ParentECount = 0;
        int hBalance = 0;
        int parentInc = 0;

        tECount[ti] = new int[atomCount];
        int ad = 0;

        for (int i = 0; i < atomCount; i++) {
            if (tCtab[ti][i] != null) {
                boolean find = false;
                ad = 0;
                int childInc = 0;

                for (int j = 0; j < tBtab[ti][i].length; j++) {
                    int bt = tBtab[ti][i][j];
                    int aj = tCtab[ti][i][j];

                    // Any order <= 0 rejects, including the -100 "not set" mark left by
                    // setNotFixBonds.
                    if (bt <= 0) {
                        return false;
                    }

                    // An aromatic bond is allowed only between two aromatic atoms. Its order is
                    // not summed; the atom gets its parent count instead.
                    if (bt == 4) {
                        if (!isArA(i) || !isArA(aj)) {
                            return false;
                        }
                        find = true;
                    } else {

                        if (bt == 3) {
                            if (isTenValencedNitrogen(i, aj)) {
                                return false;
                            }
                            ad += tBtab[ti][i][j];
                            childInc += tBtab[ti][i][j];

                        } else {
                            // Order 9 counts as one electron unit, not nine.
                            if (bt == 9) {
                                ad++;
                                childInc++;
                            } else {
                                ad += tBtab[ti][i][j];
                                childInc += tBtab[ti][i][j];
                            }
                        }
                    }
                }
                parentInc = getParentECount(i);
                ParentECount += parentInc;

                if (find) {
                    // With an aromatic bond, childInc becomes parentInc plus the non-aromatic
                    // orders minus ad. Example: parent 4 and non-aromatic orders summing to 1
                    // gives 1 + (4 - 1) = 4, so only the non-aromatic part can show a difference.
                    childInc += parentInc - ad;
                }

                ChildECount += childInc;
                tECount[ti][i] = childInc;
                // A count that differs from the parent is allowed only on a donor/acceptor atom of
                // this tautomer, and never for tautomerType 2.
                if (childInc != parentInc) {
                    if (!isADTauAtom(ti, i)) {
                        // On any early false return, tECount[ti] is filled only up to the
                        // rejecting atom.
                        return false;
                    } else {
                        if (tautomerType == 2) {
                            return false;
                        } else {
                            hBalance += getHCountChange(i, ti, childInc,
                                    parentInc);

                            if (falseTautomer) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // The bond correction applies only to tautomerType 1 and 3.
        if ((tautomerType == 1) || (tautomerType == 3)) {
            ChildECount -= getBondCorr();
        }

        // Accepted only if the total electron count matches the parent and the H gains and losses
        // cancel.
        if ((ChildECount == ParentECount) && (hBalance == 0)) {
            return true;
        }
        return false;
    }

    private boolean isTenValencedNitrogen(int i, int aj) {
        if (protonC[i] == 7) {
            int y = getParentECount(i);
            if (y > 4) {
                return true;
            }
            if (nbCount[i] == 3) {
                return true;
            }
        } else if (protonC[aj] == 7) {
            int y = getParentECount(aj);
            if (y > 4) {
                return true;
            }
            if (nbCount[i] == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the electron count correction for the active donor and acceptor
     * types
     */
    private int getBondCorr() {
        if ((ActDonorType == 2) && (ActAcceptorType == 5)) {
            return -2;
        }
        if ((ActDonorType == 11) && (ActAcceptorType == 11)) {
            return -2;
        }
        if ((ActDonorType == 2) && (ActAcceptorType == 3)) {
            return -2;
        }
        if ((ActDonorType == 3) && (ActAcceptorType == 4)) {
            return 2;
        }
        if ((ActDonorType == 6) && (ActAcceptorType == 6)) {
            return -2;
        }
        if ((ActDonorType == 7) && (ActAcceptorType == 7)) {
            return 2;
        }
        return 0;
    }

    /**
     * Is called by isTautomerRight. It calculates the changed H count of an
     * atom of the tautomer. If the donor is an H sender, the donor loses and
     * the acceptor gains one H; otherwise a changed electron count is only
     * allowed for radicalized or deradicalized atoms
     */
    private int getHCountChange(int a, int ti, int cInc, int pInc) {
        falseTautomer = false;
        int L = tPath[ti].length;
        // The donor is the last entry of the path and the acceptor the first. addTPathes puts the
        // path of t1 first and that of t2 last.
        int don = tPath[ti][L - 1];
        int acc = tPath[ti][0];
        // For an H sender, only the donor (-1) and the acceptor (+1) may change, so hBalance is 0
        // only when both changed. Any other changed atom marks the tautomer false.
        if (isHSender(don)) {
            if (a == don) {
                return -1;
            }
            if (a == acc) {
                return +1;
            }

            falseTautomer = true;
            return 0;
        }

        int chiledChg = getChildCharge(a, ti);
        int parentChg = getParentCharge(a);
        // With an unchanged charge, a change in electron count is allowed only as a radical shift.
        // A changed charge is accepted here without a flag.
        if (chiledChg == parentChg) {
            if (cInc > pInc) {
                if (isDeRadicalized(a, ti)) {
                    return 0;
                }
                falseTautomer = true;
                return 0;
            }

            if (cInc < pInc) {
                if (isRadicalized(a, ti)) {
                    return 0;
                }
                falseTautomer = true;
                return 0;
            }
            falseTautomer = true;
            return 0;
        }
        return 0;
    }

    /*
     * a is a member of the eChild tautomer also a is a radical atom but the
     * radicals should transposed to a coordinative origin atom
     */
    private boolean isRadicalized(int a, int tChild) {
        if (!radicalExist) {
            return false;
        }
        if (ActDonorType == 1) {
            int acc = tPath[tChild][0];
            if (a == acc) {
                return true;
            }
        }
        if (ActDonorType == 6) {
            int don = tPath[tChild][tPath[tChild].length - 1];
            int acc = tPath[tChild][0];
            if ((a == don) || (a == acc)) {
                return true;
            }
        }

        return false;
    }

    /*
     * a is a member of the eChild tautomer also a is a derad atom but the
     * derads should transposed to a non coordinative ( means radical state)
     * origin atom
     */
    private boolean isDeRadicalized(int a, int tChild) {
        if (!radicalExist) {
            return false;
        }
        if (ActDonorType == 1) {
            int don = tPath[tChild][tPath[tChild].length - 1];
            if (a == don) {
                return true;
            }
        }
        return false;
    }

    /**
     * The atom sends the lone pair of a coordinative bond if it is negatively
     * charged or if its electronegativity is higher than the other atom's one
     */
    private boolean isLPSenderOfCoordinativeBond(int ai, int aii) {
        // A negative charge decides first. With equal electronegativities the atom is not the
        // sender.
        if (initCharge[ai] < 0) {
            return true;
        }
        if (MolAtom.electronegOf(protonC[ai]) > MolAtom
                .electronegOf(protonC[aii])) {
            return true;
        }
        return false;
    }

    /*
     * Returns the order of the bond between 2 atoms from the bond table of the
     * tautomer (bonds of the separated atoms are not in the tbtab)
     */
    private int getResonantBondType(int a, int b, int texist) {
        int ind = 0;

        // Atoms without a row in the tautomer fall back to the molecule bond. A missing neighbour
        // in a present row gives -1.
        if (tCtab[texist][a] != null) {
            for (ind = 0; ind < tCtab[texist][a].length; ind++) {
                if (tCtab[texist][a][ind] == b) {
                    return tBtab[texist][a][ind];
                }
            }
            return -1;
        } else {
            return getBond(a, b).getType();
        }
    }

    /**
     * Determines the paren's bond that is between a and b Depending on the type
     * of the taut. This bond is : by TauTomerType =1 the normal bond of the
     * molecule by TauTomerType =2 the fixbond of the parent tautomer by
     * TauTomerType =3 the bond of the main tautomer
     */
    private int getParentBType(int a, int b) {
        if (tautomerType == 1) {
            return getBond(a, b).getType();
        }
        if (tautomerType == 2) {
            int p = parentT1;
            // For tautomerType 2 parentT1 is searched before parentT2, so the first match wins.
            for (int i = 0; i < 2; i++) {
                int ind = 0;
                if (tCtab[p][a] != null) {
                    for (ind = 0; ind < tCtab[p][a].length; ind++) {
                        if (tCtab[p][a][ind] == b) {
                            return tBtab[p][a][ind];
                        }
                    }
                }
                p = parentT2;
            }
            // -1 means no such bond in either parent, and it is also the result for any other
            // tautomerType.
            return -1;
        }
        if (tautomerType == 3) {
            int ind = 0;
            if (tCtab[parentT1][a] != null) {
                for (ind = 0; ind < tCtab[parentT1][a].length; ind++) {
                    if (tCtab[parentT1][a][ind] == b) {
                        return tBtab[parentT1][a][ind];
                    }
                }
            }
        }
        return -1;
    }

    /**
     * returns true if the atom a participates as ad atom in the
     * tautomer with index ti
     */
    private boolean isADTauAtom(int ti, int a) {
        int ai = getDonAccIndex(a);
        // -1 means the atom is no donor or acceptor at all.
        if (ai == -1) {
            return false;
        }
        if (tautomerType == 1) {
            if (tAtoms[ti][ai] != 0) {
                return true;
            }
        } else if (tautomerType == 3) {
            if ((tAtoms[parentT1][ai] != 0) || (tAtoms[ti][ai] != 0)) {
                return true;
            }
        } else if (tautomerType == 2) {
            if ((tAtoms[parentT1][ai] != 0) || (tAtoms[parentT2][ai] != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the combined connection table of the tautomers t1i and t2i and
     * marks whether they have a common parent atom
     */
    private void setCombinedTCtab(int t1i, int t2i) {
        commonParentAtom = false;

        for (int i = 0; i < atomCount; i++) {
            if (tCtab[t1i][i] != null) {
                tCtab[tautomerCount][i] = new int[tCtab[t1i][i].length];
                for (int j = 0; j < tCtab[t1i][i].length; j++) {
                    tCtab[tautomerCount][i][j] = tCtab[t1i][i][j];
                }
            }
        }

        for (int i = 0; i < atomCount; i++) {
            if (tCtab[t2i][i] != null) {
                if (tCtab[tautomerCount][i] == null) {
                    tCtab[tautomerCount][i] = new int[tCtab[t2i][i].length];
                    for (int j = 0; j < tCtab[t2i][i].length; j++) {
                        tCtab[tautomerCount][i][j] = tCtab[t2i][i][j];
                    }
                } else {
                    // For an atom present in both tautomers, the row copied from t1 is kept and
                    // t2's row is not merged in.
                    commonParentAtom = true;
                }
            }
        }
    }

    /**
     * If a new tautomer has to develop then at first each bond order should be
     * set to an initial value of -100 (-100= not set)
     */
    private void setEmptyTBtab(int ti) {
        for (int i = 0; i < atomCount; i++) {
            if (tCtab[ti][i] != null) {
                tBtab[ti][i] = new int[tCtab[ti][i].length];
                for (int j = 0; j < tCtab[ti][i].length; j++) {
                    // -100 marks "not set". Later steps fill the orders and treat any leftover as
                    // a failure.
                    tBtab[ti][i][j] = -100;
                }
            }
        }
    }

    /*
     * Copies the bond orders of the donor/acceptor atoms of both tautomers into
     * the new tautomer; if a bond order of t2i differs from the one set by t1i
     * at an atom of t1i, the tautomer is false
     */
    private void setFixTBonds(int t1i, int t2i) {
        int t = tautomerCount;
        int size = dCount + aCount;
        falseTautomer = false;

        for (int i = 0; i < size; i++) { // T1
            if ((tAtoms[t1i][i] == 1) || (tAtoms[t1i][i] == -1)) {
                int ai = getDonAccAtom(i);
                // A donor/acceptor atom with no row in its own tautomer cannot be copied, so the
                // combination is false.
                if (tCtab[t1i][ai] == null) {
                    falseTautomer = true;
                    return;
                }
                for (int j = 0; j < tCtab[t1i][ai].length; j++) {
                    tBtab[t][ai][j] = tBtab[t1i][ai][j];
                    int a2 = getTCtabAtomIndex(ai, j, t);
                    int ind = getTCtabIndex(a2, ai, t);
                    // This mirror write keeps the table symmetric: the entry of a2 for ai holds
                    // the same order as the entry of ai for a2.
                    tBtab[t][a2][ind] = tBtab[t1i][ai][j];

                }
            }
        }

        // After a conflict the loop still writes the rest of that atom's row, then stops at the
        // next i.
        for (int i = 0; (i < size) && (!falseTautomer); i++) { // T2
            if ((tAtoms[t2i][i] == 1) || (tAtoms[t2i][i] == -1)) {
                int ai = getDonAccAtom(i);
                if (tCtab[t2i][ai] == null) {
                    falseTautomer = true;
                    return;
                }
                for (int j = 0; j < tCtab[t2i][ai].length; j++) {
                    int a2 = getTCtabAtomIndex(ai, j, t);
                    int adInd = getDonAccIndex(a2);
                    if (adInd != -1) {
                        if (tAtoms[t1i][adInd] != 0) {
                            // A conflict counts only where the neighbour a2 is also a
                            // donor/acceptor atom of t1. Elsewhere the order from t2 simply
                            // overwrites the one from t1.
                            if (tBtab[t2i][ai][j] != tBtab[t][ai][j]) {
                                falseTautomer = true;
                            }
                        }
                    }
                    tBtab[t][ai][j] = tBtab[t2i][ai][j];
                    int ind = getTCtabIndex(a2, ai, t);
                    tBtab[t][a2][ind] = tBtab[t2i][ai][j];
                }
            }
        }
    }

    /*
     * Is called by isAllowedDelocalization. Sets the bond orders of the
     * tautomer that are not set yet (-100), repeating until their count
     * no longer changes
     */
    private void setNotFixBonds(int ti) {
        // The loop ends when a pass meets as many unset (-100) bonds as the pass before. Example:
        // 5 in the first pass, then 0, then 0 again, so three passes. Bonds that stay -100 make
        // isTautomerRight reject the tautomer.
        boolean ready = false;
        int e0 = 0;
        while (!ready) {
            int e = 0;
            for (int i = 0; i < atomCount; i++) {
                if (tCtab[ti][i] != null) {
                    for (int j = 0; j < tBtab[ti][i].length; j++) {
                        if (tBtab[ti][i][j] == -100) {
                            int a2 = getTCtabAtomIndex(i, j, ti);

                            // getNotFixBondType may itself return -100, which leaves the bond for
                            // a later pass.
                            tBtab[ti][i][j] = getNotFixBondType(i, a2, ti);
                            int ind = getTCtabIndex(a2, i, ti);
                            tBtab[ti][a2][ind] = tBtab[ti][i][j];
                            // Both directions of one bond can be counted here, unless the mirror
                            // write below already filled the second entry.
                            e++;
                        }
                    }
                }
            }

            if (e == e0) {
                ready = true;
            } else {
                e0 = e;
            }
        }
    }


    private MolBond getBondBetweenTwoAtoms(Molecule m, int a1Indx, int a2Indx) {
        MolAtom a1 = m.getAtom(a1Indx);
        MolAtom a2 = m.getAtom(a2Indx);
        MolBond f = null;

        int g = a1.getBondCount();
        for (int i = 0; i < g; i++) {
            f = a1.getBond(i);
            MolAtom x = f.getOtherAtom(a1);
            if (x.equals(a2)) {
                return f;
            }
        }
        // Returns null when the two atoms are not bonded.
        return null;
    }

    /*
     * returns the value of the real bond from the molecule file (not counting
     * h-atoms if explicitate h atoms are presented)
     */
    private int getInputBondType(int a1, int a2) {
        if (this.expHCount == 0) {
            return getBond(mol, a1, a2).getType();
        }

        // With explicit H atoms, indxShift maps the tautomer index back to the index in mol. A
        // missing bond gives -1.
        int a1_inmol = a1 - indxShift[a1];
        int a2_inmol = a2 - indxShift[a2];
        MolBond z = getBondBetweenTwoAtoms(mol, a1_inmol, a2_inmol);
        if (z != null) {
            return z.getType();
        }
        return -1;
    }

    private int getNotFixBondType(int a1, int a2, int ti) {
        if ((tautomerType == 1) && (ActDonorType == 10)
                && (ActAcceptorType == 10)) {
            int don = tPath[ti][tPath[ti].length - 1];
            int acc = tPath[ti][0];
            // With donor and acceptor type 10 the bond from the donor to com gets order 9 and the
            // bond from the acceptor to com gets order 1.
            int com = getFixableCoordinativeBond(don, acc, ti);
            if (((a1 == don) && (a2 == com)) || ((a2 == don) && (a1 == com))) {
                fixBondType = 9;
                return fixBondType;
            }
            if (((a1 == acc) && (a2 == com)) || ((a2 == acc) && (a1 == com))) {
                fixBondType = 1;
                return fixBondType;
            }
        }

        if ((tautomerType == 1) && isArA(a1) && isArA(a2)) {
            if (!isPathAtom(a1, ti) && !isPathAtom(a2, ti)) {
                // Aromatic bonds off the path keep the molecule's order when the input bond is not
                // aromatic, when either atom is exocyclic, or when protectKekuleForm is set.
                if (getInputBondType(a1, a2) != 4) {
                    fixBondType = getBond(a1, a2).getType();
                    return fixBondType;
                } else {
                    if (isExocyclic(a1, ti, 1)) {
                        fixBondType = getBond(a1, a2).getType();
                        return fixBondType;
                    }
                    if (isExocyclic(a2, ti, 1)) {
                        fixBondType = getBond(a1, a2).getType();
                        return fixBondType;
                    }
                    if (protectKekuleForm) {
                        fixBondType = getBond(a1, a2).getType();
                        return fixBondType;
                    }
                }
            }

            if (!isArabondFixable(a1, a2, ti)) {
                // -100 keeps the bond unset, so setNotFixBonds retries it after more neighbours
                // are known.
                return -100;
            }
        }

        // A fixBondType of -1 means isChangeAbleBond fixed no order; any other value it stores is
        // returned as is.
        fixBondType = -1;

        if (isChangeAbleBond(a1, a2, ti)) {
            if (fixBondType != -1) {
                return fixBondType;
            }
            return getTBtabValue(a1, a2, ti);
        }
        return -100;
    }

    /*
     * Returns the index of the atom a2 in the TCtab row of atom a1 for the
     * tautomer ti, or -1 if it is not there
     */
    private int getTCtabIndex(int a1, int a2, int ti) {
        if (tCtab[ti][a1] != null) {
            for (int i = 0; i < tCtab[ti][a1].length; i++) {
                if (tCtab[ti][a1][i] == a2) {
                    return i;
                }
            }
        }
        // Callers use the result directly as an array index, so the row of a1 must list a2, as the
        // symmetric table guarantees.
        return -1;
    }

    /*
     * Returns the index for the atom <aai> of the tauCtab row of atom <ai>
     * (Index of tCtab and tBtab keep the same values)
     */
    private int getTCtabAtomIndex(int ai, int aai, int ti) {
        // The row of ai must be non-null for tautomer ti.
        return tCtab[ti][ai][aai];
    }

    /*
     * Decides whether the bond a1-a2 of the tautomer ti can be altered; where
     * the bond order is fixed, it is stored in fixBondType
     */
    private boolean isChangeAbleBond(int a1, int a2, int ti) {
        // The path and rest checks apply only if at least one atom is non-aromatic. Bonds between
        // two aromatic atoms go on to the cross-bond test.
        if (!isArA(a1) || !isArA(a2)) {
            if (isPathBond(a1, a2, ti)) {
                if (isCommonBond(a1, a2)) {
                    if (isFixAbleCommonBond(a1, a2)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (isSeparatorBond(a1, a2, ti)) {
                        fixBondType = getBondType(a1, a2);
                        return true;
                    }
                    if (isNbPathBondExist(a1, a2, mainPath)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            if (isRestBond(a1, a2, ti)) {
                fixBondType = getBondType(a1, a2);
                return true;
            }
        }

        // In a base tautomer every bond at the first path atom gets order 1.
        if (baseTautomer && ((tPath[ti][0] == a1) || (tPath[ti][0] == a2))) {
            fixBondType = 1;
            return true;
        }

        if (isCrossBond(a1, a2, ti)) {
            if (isFixAbleCrossBond(a1, a2, ti)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (isFixableBond(a1, a2, ti)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a bond in a tautomer if both atoms participate as path atoms
     * of the tautomer with index ti
     */
    private boolean isPathBond(int a1, int a2, int ti) {
        if (isPathAtom(a1, ti) && isPathAtom(a2, ti)) {
            return true;
        }
        return false;
    }

    /**
     * This is a bond in a tautomer if at least one of a1 and a2 does not
     * participate as path atom of tautomer with index ti
     */
    private boolean isRestBond(int a1, int a2, int ti) {
        // This is the complement of isPathBond.
        if (isPathAtom(a1, ti) && isPathAtom(a2, ti)) {
            return false;
        }
        return true;
    }

}
