package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class CanonicTautomer {
    /* Charge */
    Charge charge;

    /**
     * The last accepted tautomer, index tCount - 1, serves as the reference.
     */
    int tCount;    //number of accepted tautomers
    int atomCount; //number of atoms of the molecule
    int[][] bondInfo; //bond information

    boolean[] unstableForm;      //tautomer unstable flags

    /* count of aromaticity score, for all molecules */
    double[] aromScore;

    /**
     * Set as a side effect of isDBonded.
     */
    int actAtom;
    int actNb;    //single bonded neighbour atom index

    int[] donFlag;

    /* calculated values */
    int actValue; //major value
    /* current counts of N6, N5, NH6, NH5 */
    int pyrInfo[];
    /* reference counts of N6, N5, NH6, NH5 */
    int inputPyrInfo[];
    /* atom reference data */
    int[][] atomref;

    /* minor form flags for specific forms, array of flags for all molecules */
    boolean[] minorForm;
    boolean minorPreAmide;
    boolean minorPreAmideExo;
    boolean minorPrePyridine;
    boolean minorExoCycAmidelike;
    boolean minorExoCycCarbon;
    boolean minorExoCyciMidelike;
    boolean minorTSH;
    boolean minorDipol;
    boolean minorExoC;
    boolean minorAraLactamidLike;
    boolean minorAraExoImide;
    boolean minorAraExoImideazole;
    boolean minorRing;
    boolean minorPyrN;
    boolean minorKeteneKeto;
    boolean minorImidAzoleBreaker;
    boolean minorNitronicAcidBreaker;
    boolean maybeMinorAraCONH2;
    boolean araCONH2Breaked;
    boolean araPyrBreaked;

    int[][] oneTauHBinfo;
    int[][] inputPNH;

    boolean stableJC5Ring = false;
    /**
     * -1 when the current ring has no jumper carbon.
     */
    int actJC;    //actual index of the jumper carbon atom of a ring

    int actExoAtom;    //atom on the other end of the actual exocyclic bond

    /**
     * Only ever sets minorForm[ti] to true and never clears it. minorAraLactamidLike counts only
     * together with minorAraExoImide. The aromatic CONH2 flags count only together with
     * araPyrBreaked.
     */
    private void setMinorFormFlag(int ti) {
        if (minorPreAmide) {
            minorForm[ti] = true;
        }
        if (minorPreAmideExo) {
            minorForm[ti] = true;
        }
        if (minorPrePyridine) {
            minorForm[ti] = true;
        }
        if (minorExoCycAmidelike) {
            minorForm[ti] = true;
        }
        if (minorExoCycCarbon) {
            minorForm[ti] = true;
        }
        if (minorAraLactamidLike && minorAraExoImide) {
            minorForm[ti] = true;
        }
        if (minorAraExoImideazole) {
            minorForm[ti] = true;
        }
        if (minorExoCyciMidelike) {
            minorForm[ti] = true;
        }
        if (minorTSH) {
            minorForm[ti] = true;
        }
        if (minorDipol) {
            minorForm[ti] = true;
        }
        if (minorExoC) {
            minorForm[ti] = true;
        }
        if (minorRing) {
            minorForm[ti] = true;
        }
        if (minorPyrN) {
            minorForm[ti] = true;
        }
        if (minorKeteneKeto) {
            minorForm[ti] = true;
        }
        if (minorImidAzoleBreaker) {
            minorForm[ti] = true;
        }
        if ((maybeMinorAraCONH2 && araPyrBreaked) || (araCONH2Breaked && araPyrBreaked)) {
            minorForm[ti] = true;
        }
        if (minorNitronicAcidBreaker) {
            minorForm[ti] = true;
        }
    }

    private boolean isMinorForm(int ti) {
        if (minorForm[ti]) {
            return true;
        }
        return false;
    }

    
    /**
     * Flags tautomer ti as unstable at its first bond that is 1 in the reference but not in ti,
     * unless isException excuses it. The reference is the last tautomer (tCount - 1). bondInfo[ti]
     * is read with the reference's bond indexes, so it needs at least as many entries.
     */
    private void setUnstableCCBondFlag(int ti, Molecule m, Tautomerization tt) {
        int refIndex = tCount - 1;

        /* reference bonds are set once and reused for the remaining molecules */
        if (bondInfo[refIndex] == null) {
            setReferenceBonds(tt);
        }

        int L = bondInfo[refIndex].length;
        boolean find = false;

        for (int bi = 0; bi < L && !find; bi++) {
            int ref = bondInfo[refIndex][bi];

            if (ref == 1 && bondInfo[ti][bi] != 1) {
                if (!isException(bi, ti, m)) {
                    unstableForm[ti] = true;
                    find = true;
                }
            }

        }//for(i)
    }


    /**
     * Stops at the first atom of reference type 600 that is N and has no double bond. Note that
     * isDBonded also overwrites actAtom.
     */
    private void setMinorFormOfNitronicAcidBreaker(Molecule m, int ti) {
        int ac = m.getAtomCount();
        int ref = tCount - 1;

        /*
         * an N of reference type 600 which takes part in no double bond
         * sets the minor and unstable flags
         */
        for (int i = 0; i < ac; i++) {
            if (atomref[i][2] == 600 && charge.atomArray[i].getAtno() == 7) {
                if (!isDBonded(i)) {
                    minorForm[ti] = true;
                    unstableForm[ti] = true;
                    return;
                }
            }
        }
    }


    /**
     * Overwrites pyrInfo and returns one row per atom with columns N6, N5, NH6, NH5. Each aromatic
     * N bumps at most one column, so rows sum to 0 or 1. A ring size other than 5 counts as a
     * 6-ring. An N with no aromatic ring found (y == -1) is left out.
     */
    private int[][] countOfPyrBonds(Molecule m, int ti) {
        MolAtom a;
        int L;
        int hc;
        int chg;
        int y;
        int aC = m.getAtomCount();
        int pyrN6 = 0;
        int pyrN5 = 0;
        int pyrNH6 = 0;
        int pyrNH5 = 0;

        pyrInfo = new int[4];

        int gg[][] = new int[aC][4];

        for (int i = 0; i < aC; i++) {
            a = m.getAtom(i);

            if (a.hasAromaticBond()) {
                int pc = a.getAtno();

                if (pc == 7) {
                    L = a.getBondCount();
                    hc = a.getImplicitHcount();
                    chg = a.getCharge();

                    if (chg == 0) {
                        if (L == 2 && hc == 0) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        } else if (L == 2 && hc == 1) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrNH6++;
                                    gg[i][2]++;
                                } else {
                                    pyrNH5++;
                                    gg[i][3]++;
                                }
                            }
                        }
                    } else if (chg == -1) {
                        if (L == 2) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrNH6++;
                                    gg[i][2]++;
                                } else {
                                    pyrNH5++;
                                    gg[i][3]++;
                                }
                            }
                        }
                    } else if (chg == 1) {
                        if (L == 3 && hc == 0) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        } else if (L == 2 && hc == 1) {
                            y = charge.findSmallestAraRing(i);

                            if (y != -1) {
                                if (charge.aAtoms[y].length != 5) {
                                    pyrN6++;
                                    gg[i][0]++;
                                } else {
                                    pyrN5++;
                                    gg[i][1]++;
                                }
                            }
                        }
                    }// charge
                }// N
            }// aromatic
        }//for i

        pyrInfo[0] = pyrN6;
        pyrInfo[1] = pyrN5;
        pyrInfo[2] = pyrNH6;
        pyrInfo[3] = pyrNH5;

        return gg;
    }

    /**
     * Needs inputPyrInfo and inputPNH from initPyrBondsCount. Losing pyridine-like N6, or gaining
     * NH6, makes ti unstable unless justified. The reverse change is checked only for the
     * reference tautomer.
     */
    private void setUnstablePyrNHPryNBondFlag(int ti, Molecule m) {
        boolean b;
        int[][] r = countOfPyrBonds(m, ti);

        if (inputPyrInfo[0] > pyrInfo[0]) {
            b = isPyrNchangeJustified(r, m);

            if (!b) {
                unstableForm[ti] = true;
            }
        } //if

        if (inputPyrInfo[2] < pyrInfo[2]) {
            b = isPyrNHchangeJustified(r, m);

            if (!b) {
                unstableForm[ti] = true;
            }
        } //if

        int refIndex = tCount - 1;

        if ((ti == refIndex) && (inputPyrInfo[0] < pyrInfo[0])) {
            if (inputPyrInfo[2] > pyrInfo[2]) {
                b = isPyrNchangeJustified(r, m);

                if (!b) {
                    unstableForm[refIndex] = true;
                }
            } //if
        } //if
    }

    /**
     * Returns false at the first atom whose N6 entry differs from the input without an excuse.
     * Atoms of polar type 200 or 500 are excused. Any other atom must become NH6, either from N6
     * or from a non-NH6 state, and sit in a gamma-keto ring. inputPNH needs as many rows as tau
     * has atoms.
     */
    private boolean isPyrNchangeJustified(int[][] r, Molecule tau) {
        int ac = tau.getAtomCount(), t;

        for (int i = 0; i < ac; i++) {
            if (inputPNH[i][0] != r[i][0]) {
                //different on N6
                t = charge.getPolarGroups().carboxy[i];

                if (t == 200 || t == 500) {
                    //polar group types 200 and 500 are accepted
                } else {
                    if (r[i][2] == 1 && inputPNH[i][0] == 1) {
                        //N6 turns to NH6
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //if
                    else {
                        //a non-N6 N turns to NH6
                        if (r[i][2] != 1 || inputPNH[i][2] != 0) {
                            return false;
                        } else if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //else
                } //else
            } //if
        } //for i

        return true;
    }


    /**
     * Same rule as isPyrNchangeJustified, but an atom is tested when its NH6 entry differs from
     * the input.
     */
    private boolean isPyrNHchangeJustified(int[][] r, Molecule tau) {
        int ac = tau.getAtomCount(), t;

        for (int i = 0; i < ac; i++) {
            if (inputPNH[i][2] != r[i][2]) {
                //different state on NH6
                t = charge.getPolarGroups().carboxy[i];

                if (t == 200 || t == 500) {
                    //polar group types 200 and 500 are accepted
                } else {
                    if (r[i][2] == 1 && inputPNH[i][0] == 1) {
                        //N6 turns to NH6
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //if
                    else {
                        //a non-NH6 N turns to NH6
                        if (r[i][2] != 1 || inputPNH[i][2] != 0) {
                            return false;
                        }
                        if (!isGammaKetoRing(i)) {
                            return false;
                        }
                    } //else
                } //else
            } //if
        } //for i

        return true;
    }

    /**
     * The four sums equal the pyrInfo values that countOfPyrBonds has just set for the reference
     * molecule.
     */
    private void initPyrBondsCount(int refIndex, Molecule m) {
        /* count of pyridine- and pyrrole-like N atoms */
        inputPNH = countOfPyrBonds(m, refIndex);

        int pyridine6 = 0;
        int pyridine5 = 0;
        int pyridineNH6 = 0;
        int pyrroleNH5 = 0;

        for (int i = 0; i < m.getAtomCount(); i++) {
            pyridine6 += inputPNH[i][0];
            pyridine5 += inputPNH[i][1];
            pyridineNH6 += inputPNH[i][2];
            pyrroleNH5 += inputPNH[i][3];
        }

        inputPyrInfo = new int[4];
        inputPyrInfo[0] = pyridine6;
        inputPyrInfo[1] = pyridine5;
        inputPyrInfo[2] = pyridineNH6;
        inputPyrInfo[3] = pyrroleNH5;
    }

    /**
     * Builds the reference bond data from the last tautomer, index tCount - 1.
     */
    private void setReferenceBonds(Tautomerization tt) {
        int refIndex = tCount - 1;

        Molecule m = tt.getTMolecule(refIndex);

        //init bond info objects
        initBondInfo(m, refIndex);
        //sp3 C-C bond count
        setRefCountOfSp3CCBond(m, refIndex);
        //Ylide N-O bond count
        setRefCountOfYlideNOBond(m, refIndex);
        //count of wiggly bonds
        setCountOfWiglyBonds(m, refIndex);
    }

    private void setUnsupportedEZTransform(int ti) {
        if (isPromotedUnspecEZ(ti)) {
            unstableForm[ti] = true;
        }

        return;
    }


    /**
     * Expects donFlag already allocated by getMissedAromCountScore. Its -1 entries match no atom
     * index.
     */
    private boolean isMissedAraCH(int ai) {
        for (int i = 0; i < donFlag.length; i++) {
            if (ai == donFlag[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether a reference-only bond may differ without making tautomer ti unstable. It
     * reads actAtom right after isDBonded(a1i) or isDBonded(a2i), because that call stores the
     * double-bonded neighbour there. If a1i is double-bonded, a2i is never checked. Any neighbour
     * of actAtom with a nonzero oneTauHBinfo entry is enough to return true.
     */
    private boolean isException(int bIndx, int ti, Molecule m) {
        MolAtom a1;
        MolAtom a2;

        MolBond mb = m.getBond(bIndx);
        a1 = mb.getAtom1();
        a2 = mb.getAtom2();

        int a1i = m.indexOf(a1);
        int a2i = m.indexOf(a2);

        if (isMissedAraCH(a1i)) {
            return true;
        }

        if (isMissedAraCH(a2i)) {
            return true;
        }

        int nb;
        int L;

        if (isDBonded(a1i)) {
            L = charge.cHtab[actAtom].length;

            if (isOxymBondExist(a1i)) {
                return true;
            }

            for (int i = 0; i < L; i++) {
                nb = charge.cHtab[actAtom][i];

                if (nb >= atomCount) {
                    //XH
                    continue;
                }

                if (oneTauHBinfo[ti][nb] == 0) {
                    continue;
                }

                return true;
            }
        } //if
        else if (isDBonded(a2i)) {
            L = charge.cHtab[actAtom].length;

            if (isOxymBondExist(a2i)) {
                return true;
            }

            for (int i = 0; i < L; i++) {
                nb = charge.cHtab[actAtom][i];

                if (nb >= atomCount) {
                    //XH
                    continue;
                }

                if (oneTauHBinfo[ti][nb] == 0) {
                    continue;
                }

                return true;
            }
        } //else
        else {
            if ((charge.sAra[a1i] == 1) || (charge.sAra[a2i] == 1)) {
                return true;
            }

            /* atom of the bond is in an aromatic ring with a keto group */
            if (charge.isArA(a1i)) {
                int y = charge.findSmallestAraRing(a1i);

                if (isKetoAraRing(y)) {
                    return true;
                }
            } //if
            else if (charge.isArA(a2i)) {
                int y = charge.findSmallestAraRing(a2i);

                if (isKetoAraRing(y)) {
                    return true;
                }
            } //else
            else {
                /*
                 * neither atom is aromatic,
                 * both of them saturated
                 */
                int l1 = a1.getBondCount() + a1.getImplicitHcount();
                int l2 = a2.getBondCount() + a2.getImplicitHcount();

                if (l1 == 4 && l2 == 4) {
                    return true;
                } //if
            } //else
        } //else

        return false;
    }

    /**
     * True only for polar group type 1800.
     */
    private boolean isOxymBondExist(int ai) {
        int type = charge.getPolarGroups().carboxy[ai];

        switch (type) {
            case 1800:
                return true;

            default:
                break;
        }

        return false;
    }

    private void initBondInfo(Molecule m0, int ti) {
        int z = m0.getBondCount();

        bondInfo[ti] = new int[z];
    }

    /**
     * Also updates the atomCount field, which sets the bound that every neighbour check here uses
     * to tell heavy atoms from hydrogens.
     */
    private void initHBinfo(int ti, Molecule m) {
        atomCount = m.getAtomCount();

        oneTauHBinfo[ti] = new int[atomCount];

        /* fill prepared info array with zeroes */
        for (int i = 0; i < atomCount; i++) {
            oneTauHBinfo[ti][i] = 0;
        }
    }

    /**
     * bondInfo must have at least m.length slots.
     */
    private void initBondInfo(Molecule[] m) {
        int z;

        for (int i = 0; i < m.length; i++) {
            z = m[i].getBondCount();
            bondInfo[i] = new int[z];
        }
    }

    /**
     * Marks the bonds from ma[0] to each other atom, plus ma[1]-ma[2] when ma has 3 atoms.
     * actValue counts only bonds newly set to 1. Example: three mutually bonded, unmarked atoms
     * give 3, and repeating the call gives 0.
     */
    private void setBondInfo(Molecule m, MolAtom[] ma, int ti) {
        int z;

        actValue = 0;

        for (int i = 1; i < ma.length; i++) {
            z = getBondIndex(m, ma[0], ma[i]);

            if ((z != -1) && (bondInfo[ti][z] != 1)) {
                bondInfo[ti][z] = 1;
                actValue += 1;
            }
        } //for(i)

        if (ma.length == 3) {
            z = getBondIndex(m, ma[1], ma[2]);

            if ((z != -1) && (bondInfo[ti][z] != 1)) {
                bondInfo[ti][z] = 1;
                actValue += 1;
            }
        } //if
    }

    /**
     * Debug output to standard error.
     */
    private void printBondInfo(int ti) {
        for (int i = 0; i < bondInfo[ti].length; i++) {
            System.err.print(bondInfo[ti][i] + ", ");
        }

        System.err.println();
    }

    private void printUnstableFlag() {
        for (int i = 0; i < unstableForm.length; i++) {
            System.err.print(unstableForm[i] + ", ");
        }

        System.err.println();
    }


    /**
     * Besides answering, stores the first double-bonded neighbour in actAtom and stops there. On
     * false, actAtom keeps its earlier value. Neighbour indexes at or above atomCount are skipped,
     * so atomCount must match the molecule being checked.
     */
    private boolean isDBonded(int ai) {
        int nb;

        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            nb = charge.cHtab[ai][i];

            if (nb >= atomCount) {
                continue;
            }

            int btype = getBondType(ai, nb);

            if (btype == 2) {
                actAtom = nb;

                return true;
            }
        }

        return false;
    }

    /**
     * Atoms marked -1 here count as non-delocalizable in the jumper-carbon ring tests. A null
     * hconj raises the critical error flag, but only when atomCount > 0, because the test sits
     * inside the loop.
     */
    private void excludeHConjAtoms() {
        for (int i = 0; i < atomCount; i++) {
            if (charge.hconj == null) {
                charge.setCriticalErrorFlag(true);

                return;
            }

            if (charge.hconj[i] == 1) {
                charge.delocAble[i] = -1;
            }
        }
    }


    /**
     * aromatize modifies m0 in place before scoring. The loop runs to the atomCount field, so that
     * field must match m0. Example: six aromatic atoms that all take the last branch score 6.0.
     */
    private void setAromCountScore(Molecule m0, int ti) {
        m0.aromatize(2);

        aromScore[ti] = 0.0;

        for (int j = 0; j < atomCount; j++) {
            MolAtom a = m0.getAtom(j);

            if (a.hasAromaticBond()) {
                if (charge.getPolarGroups().carboxy[j] == 1) {
                    aromScore[ti] += 0.5;
                } //if
                else if (charge.getPolarGroups().carboxy[j] == 2) {
                    aromScore[ti] += 1.5;
                } //else
                else if ((charge.getPolarGroups().carboxy[j] == 200) || (charge.getPolarGroups().carboxy[j] == 500)) {
                    aromScore[ti] += 1.5;
                } //else
                else if (isExocyclicBond(j)) {
                    int pc = charge.atomArray[actExoAtom].getAtno();

                    if (pc == 8) {
                        aromScore[ti] += 0.5;
                    } //if
                    else {
                        aromScore[ti] += 0.25;
                    } //else
                } //else
                else if (isNH(j) && !isPyrroleLikeN(j, m0)) {
                    aromScore[ti] += 0.5;
                } //else
                else {
                    aromScore[ti] += 1.0;
                } //else
            } //if
        } //for
    }

    /**
     * Sums penalty points for non-aromatic sp3 ring carbons among donors and acceptors. Only the
     * reference pass (ti == tCount - 1) resets donFlag to -1 and records donors in it. Every later
     * call reads what that pass left.
     */
    private int getMissedAromCountScore(Molecule m0, int ti, Tautomerization t, boolean f) {
        int nc = 0;
        int sum = 0;
        int rc = charge.nonAring.length;
        int used = 100;
        boolean init = (ti == (tCount - 1));
        stableJC5Ring = false;

        int[] usedrindx;

        if ((donFlag == null) || init) {
            donFlag = new int[t.dCount];

            for (int i = 0; i < t.dCount; i++) {
                donFlag[i] = -1;
            }
        }

        // donFlag is already prepared when an acyclic molecule returns 0 here.
        if (rc == 0) {
            return 0; //useful for acyclic molecules
        } //if

        usedrindx = new int[rc];
        //considered donor and acceptor indexes
        int x = t.dCount + t.aCount;
        int info = 0, inc = 0;
        int L1;

        int ai;
        int ri_L;

        boolean accept;

        for (int i = 0; i < x; i++) {
            if (i < t.dCount) {
                accept = false;
                ai = t.Donors[i];
            } else {
                accept = true;
                ai = t.Acceptors[i - t.dCount];
            }

            int pc = charge.atomArray[ai].getAtno();
            int L = charge.cHtab[ai].length;

            if (charge.isArA(ai)) {
                continue;
            }

            if (pc != 6) {
                continue;
            }

            // cHtab also lists hydrogens (indexes at or above atomCount), so 4 entries means four
            // neighbours in total.
            if (L != 4) {
                //not an sp3C
                continue;
            }

            if (!charge.getRings().isInRing()[ai]) {
                continue;
            }

            int rind = charge.getSmallestRingIndex(ai);

            /*
             * If ring is not processed yet
             * i.e. its atoms are not investigated yet
             */
            if (usedrindx[rind] != used) {
                inc = getMissedCH2InDelocRing(ai, rind);

                if (inc != 0) {
                    if (!accept && init) {
                        donFlag[i] = ai;
                    }
                    sum += inc;
                }

                usedrindx[rind] = used;
                info = charge.isSemiAromaticRing(rind);

                if (info == 4 || info == 8 || info == 300) {
                    if (isJumperCarbonRing(rind)) {
                        L1 = charge.nonAring[rind].length;

                        if ((L1 & 1) == 1) {
                            /*
                             * odd ring size
                             */
                            if ((info == 300) && !accept) {
                                if (init) {
                                    donFlag[i] = ai;
                                }
                                ri_L = charge.getLargestRingIndex(ai);

                                if (isCrossedRingAtom(m0, ai, ri_L)) {
                                    sum += 2;
                                    minorRing = true;
                                }
                            }
                        } else {
                            /*
                             * even ring size
                             */
                            int a1 = getAraNb(ai, -1, m0);
                            int a2 = getAraNb(ai, a1, m0);

                            if (a1 == -1 || a2 == -1) {
                                /*
                                 *      C
                                 *     //
                                 * -CH2-C-C-
                                 */
                                sum += 2;
                                minorRing = true;
                            } //if
                        } //else

                        // Tested before isAllowedJCRing, so a false jumper-carbon ring stays minor
                        // even when its neighbours would allow it.
                        if (isFalseJcRing(rind, actJC)) {
                            minorRing = true;
                        } //if
                        else if (isAllowedJCRing(actJC, L1)) {
                            /*
                             * allowed jumper carbon in a 5-ring,
                             * its missed count is taken back
                             */
                            sum += (-1) * inc;
                            stableJC5Ring = true;
                        } //else
                        else {
                            minorRing = true;
                        } //else II.
                    } //if - Jumper carbon ring
                } //if
            } //if

            /* aromatic or delocalizable ring rearranged */
            if (isAraBreakOccured(ai, rind, t, f)) {
                sum += 2;
            } //if
        } //for

        return sum;
    }

    /**
     * Only 5-rings qualify. The last two tests together accept whenever yy is set, whatever xx is.
     * Otherwise an N neighbour of type 950 or 880 with property 8000 must be paired with a C
     * neighbour of type 1 with property 8000.
     */
    private boolean isAllowedJCRing(int actJC, int L1) {
        if (L1 != 5) {
            return false;
        } //if

        int pc;
        boolean c = false;
        boolean cc = false;
        boolean xx = false;
        boolean yy = false;

        for (int i = 0; i < charge.cHtab[actJC].length; i++) {
            int nb = charge.cHtab[actJC][i];

            if (nb >= atomCount) {
                continue;
            }

            pc = charge.atomArray[nb].getAtno();

            /*
             * N neighbour
             */
            if (pc == 7) {
                if (charge.getPolarGroups().carboxy[nb] == 950) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        c = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 880) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        c = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 200) {
                    xx = true;
                }
            } //if N

            /*
             * C neighbour
             */
            if (pc == 6) {
                if (charge.getPolarGroups().carboxy[nb] == 1) {
                    if (charge.getPolarGroups().groupProperty[nb] == 8000) {
                        cc = true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb] == 200) {
                    yy = true;
                } else if (charge.getPolarGroups().carboxy[nb] == 2) {
                    yy = true;
                }
            } //if C
        } //for

        if (c && cc) {
            return true;
        } //if

        if (!xx && yy) {
            return true;
        } //if

        if (xx && yy) {
            return true;
        } //if

        return false;
    }

    /**
     * Only a 5-ring with a jumper carbon can be false. When several keto-root carbons lie in the
     * ring, a and b come from the last one visited, in ring order.
     */
    private boolean isFalseJcRing(int ri, int actJc) {
        int L = charge.nonAring[ri].length;

        if (L != 5) {
            return false;
        } //if

        if (actJc == -1) {
            return false;
        } //if

        int a = -1;
        int b = -1;
        int ra;
        int pc;

        //a and b are neighbours of a keto root carbon
        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[ri][i];
            pc = charge.atomArray[ra].getAtno();

            if ((pc == 6) && isKetoRoot(ra)) {
                a = getAliNb(ra, actExoAtom, -1, 200);

                if (a != -1) {
                    b = getAliNb(ra, actExoAtom, a, 1700);
                } //if
            } //if
        } //for

        if ((a != -1) && (b != -1)) {
            return true;
        } //if

        return false;
    }

    /*
     * Returns a neighbour of ai, other than f1 and f2,
     * having polar group type t, or -1 otherwise
     */

    private int getAliNb(int ai, int f1, int f2, int t) {
        int nb;
        int L = charge.cHtab[ai].length;

        for (int i = 0; i < L; i++) {
            nb = charge.cHtab[ai][i];

            if (nb >= atomCount) {
                continue;
            }

            if ((nb == ai) || (nb == f1) || (nb == f2)) {
                continue;
            }

            if (charge.getPolarGroups().carboxy[nb] == t) {
                return nb;
            }
        }

        return -1;
    }

    /**
     * A ring is a jumper-carbon ring when exactly one of its atoms has delocAble == -1. actJC is
     * set to that atom, or -1 otherwise.
     */
    private boolean isJumperCarbonRing(int ri) {
        int L = charge.nonAring[ri].length;
        int ra;
        int c = 0;
        int nn = -1;
        actJC = -1;

        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[ri][i];

            if (charge.delocAble[ra] == -1) {
                nn = ra;
                c++;
            }
        }

        if (c == 1) {
            actJC = nn;

            return true;
        }

        return false;
    }

    /*
     * jumper carbon check on the smallest 5-membered ring of an atom
     */

    private boolean isJumperCarbonRing2(int ai) {
        int rind = -1;
        int ra;
        int c = 0;

        if (charge.getRings().isInRing()[ai]) {
            rind = charge.getSmallestRingIndex(ai);
        }

        if (rind == -1) {
            return false;
        }

        int L = charge.nonAring[rind].length;

        //check ring size
        if (L != 5) {
            return false;
        }

        // Seeds c before the ring atoms are counted, so this check must stay first.
        if (isSingleBondedNbExist(ai)) {
            c = 1;
        }

        for (int i = 0; i < L; i++) {
            ra = charge.nonAring[rind][i];

            if ((ra != actNb) && (charge.delocAble[ra] == -1)) {
                c++;
            }
        }

        if (c == 1) {
            return true;
        }

        return false;
    }

    /**
     * Only even-sized rings can report a break.
     */
    private boolean isAraBreakOccured(int ai, int ri, Tautomerization t, boolean f) {
        int L = charge.nonAring[ri].length;

        /* odd ring size: no aromatic break */
        if ((L & 1) == 1) {
            return false;
        } //if

        if (isInputAra(ai, t, f)) {
            return true;
        } //if

        return false;
    }

}
