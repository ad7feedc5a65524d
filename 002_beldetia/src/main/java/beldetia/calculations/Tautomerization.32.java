package beldetia.calculations;
import beldetia.struc.Molecule;

/**
 * This class is a Tautomerization calculator. The goal is the storing the tautomerize
 * MoleculeGraph-s in one typical way using different algorithms.
 * @see #getTMolecule(int)
 */
public final class Tautomerization {

    /**
     * Molecule to be tautomerized
     */
    Molecule mol;
    /**
     * initExpHCount is sized by this molecule's atom count.
     */
    Molecule oMol;
    /**
     * Neighbour table of atoms of mol.
     */
    int[][] cHtab;
    /**
     * Donor count of the molecule mol
     */
    int dCount;
    /**
     * Acceptor count of the molecule mol
     */
    int aCount;
    /**
     * Table includes the atoms Indexes of Donors and Acceptors of mol
     * @see Tautomerization#getDonAccIndex(int)
     */
    private int[][] tAtoms;
    /**
     * Atom indexes of the Donors and Acceptors, where hydrogen swapping has to perform
     */
    int[][] tPath;
    /**
     * mol Atom count
     */
    int atomCount;
    /**
     * Path length-s between Donors and Acceptors
     */
    int[][] di;
    /**
     * Table does the atom need a = -1 or do not = 0 delocalize ?
     */
    int[] delocAble;
    /**
     * Table includes the charge-s of the atoms in the tautomerized structures
     * Atoms are referred by the getDonAccIndex() function (only Donors, and Acceptors) indexes
     */
    int[][] tCharge;
    /*
     * Table includes hydrogen count-s of the atoms in the tautomerized structures
     * Atoms are referred by the getDonAccIndex() function (only Donors, and Acceptors) indexes
     */
    int[][] tHCount;
    /**
     * Packed explicit hydrogen digits per donor/acceptor index, parallel to tHCount.
     */
    int[][] tExpHCount;
    /*
     * Table includes the explicit electron count-s of the tautomerized structures
     */
    int[][] tECount;
    /*
     * Table includes the loan pairs count-s of the atoms in the tautomerized structures
     * Atoms are referred by the getDonAccIndex() function (only Donors, and Acceptors) indexes
     */
    int[][] tLPCount;
    /*
     * Table includes radical count-s of the atoms in the tautomerized structures
     * Atoms are referred by the getDonAccIndex() function (only Donors, and Acceptors) indexes
     */
    int[][] tRCount;
    /**
     * Radicals found by setCells while the molecule has no radicals.
     */
    int[][] implicitRCount;
    /**
     * Initial charge-s of Molecule (mol) atoms
     */
    int[] initCharge;
    /**
     * Initial hydrogen count-s of Molecule (mol) atoms
     */
    int[] initHCount;
    /**
     * Initial loan pair count-s of Molecule (mol) atoms
     */
    int[] initLPCount;
    /**
     * Initial radical count-s of Molecule (mol) atoms
     */
    int[] initRCount;

    /**
     * The max electron count can be in the shell of the certain atoms with the certain proton count (proton count is the tab index)
     */
    int[] gn;
    /**
     * Proton count-s of Molecule (mol) atoms
     */
    int[] protonC;
    /**
     * NaN means no pH was set; calcMajorTautomer tests for it.
     */
    double pH = Double.NaN;

    /**
     * Set by setCells when the electrons do not fit the valence cells.
     */
    boolean falseTautomer;
    boolean radicalExist;
    boolean methylDonor;
    int ActDonorType;
    int ActAcceptorType;
    boolean getResStructures = false;

    int parentT1;
    int parentT2;
    int tautomerType;
    boolean majorTautomericFormAvailable;
    boolean protectExpH = true;
    boolean canonicType = false;
    boolean genericCalc;
    int[] initExpHCount;
    boolean ratTau = false;
    boolean jumpTauFlag;

    private void setLTauCharge(int texist, int tnew) {
        int size = dCount + aCount;
        tCharge[tnew] = new int[size]; //uj tranzformaliando letrehozasa
        for (int i = 0; i < size; i++) {//tCharge[texist] masolata
            tCharge[tnew][i] = tCharge[texist][i];
        }
        boolean change = true;
        // tPath lists the acceptor first and the donor last.
        int don = tPath[tnew][tPath[tnew].length - 1];
        int acc = tPath[tnew][0];
        int di,  ai;
        // This charge shift requires isHSender(don) to be false, while the hydrogen shifts in
        // setBaseHCount and setLTauHCount require it to be true. So one step never moves both a
        // charge and a hydrogen.
        if ((ActDonorType == 1) ||
                (ActDonorType == 6) || (ActDonorType == 7) || (ActDonorType == 10) || (ActAcceptorType == 10)) {
            change = false;
        }
        if (isHSender(don)) {
            change = false;
        }
        if (change) {
            di = getDonAccIndex(don);
            ai = getDonAccIndex(acc);
            if (getResStructures) {
                tCharge[tnew][di] = tCharge[texist][di] + 1;
                tCharge[tnew][ai] = tCharge[texist][ai] - 1;
            } else if (!(tCharge[texist][di] < 0 || tCharge[texist][ai] > 0)) {
            } else {
                tCharge[tnew][di] = tCharge[texist][di] + 1;
                tCharge[tnew][ai] = tCharge[texist][ai] - 1;
            }
        }
    }

    /**
     * Merges two parent structures index by index. The parent whose tAtoms entry is set wins, t1
     * first. Otherwise any nonzero value is taken, t1 first, else the entry stays 0. addHCounts,
     * addRCounts and addLPCount use the same rule.
     */
    private void addCharges(int t1, int t2, int tnew) {
        // L Tauronal kapott toltes
        int size = dCount + aCount;
        int a1,  a2;
        tCharge[tnew] = new int[size]; //uj tranzformaliando letrehozasa
        for (int i = 0; i < size; i++) {
            a1 = tAtoms[t1][i];
            a2 = tAtoms[t2][i];
            if (a1 != 0) {
                tCharge[tnew][i] = tCharge[t1][i];
            } else if (a2 != 0) {
                tCharge[tnew][i] = tCharge[t2][i];
            } else if (tCharge[t1][i] != 0) {
                tCharge[tnew][i] = tCharge[t1][i];
            } else if (tCharge[t2][i] != 0) {
                tCharge[tnew][i] = tCharge[t2][i];
            }
        }
    }

    /**
     * Builds the first structure of a path from the initial atom counts. At most one hydrogen
     * moves from donor to acceptor.
     */
    private void setBaseHCount(int ti) {
        int ai, indx;
        int size = dCount + aCount;
        int don, acc;
        tHCount[ti] = new int[size]; //uj tranzformaliando letrehozasa
        tExpHCount[ti] = new int[size];
        for (int i = 0; i < size; i++) {
            indx = getDonAccAtom(i);
            tHCount[ti][i] = initHCount[indx];
            tExpHCount[ti][i] = initExpHCount[indx];
        }
        boolean Change = true;
        don = tPath[ti][tPath[ti].length - 1];
        acc = tPath[ti][0];
        jumpTauFlag = false;
        if ((ActDonorType == 1) || (ActDonorType == 2) || (ActDonorType == 6) ||
                (ActDonorType == 8) || (ActDonorType == 7) || (ActDonorType == 10)) {
            Change = false;
        }
        if (getResStructures) {
            Change = false;
        }
        if (!isHSender(don)) {
            Change = false;
        }
        // jumpTauFlag is set even when no hydrogen moves. In the charged-acceptor case it stops
        // only the implicit count move; the explicit digits still move.
        if (is14HJumpTauCase(ti)) {
            jumpTauFlag = true;
        }
        if (Change) {
            int di = getDonAccIndex(don);
            ai = getDonAccIndex(acc);
            // Ha a donor atom nem toltott
            if ((initCharge[don] == 0) && (initCharge[acc] == 0)) {
                tHCount[ti][ai] = initHCount[acc] + 1;
                tHCount[ti][di] = initHCount[don] - 1;
                if (initExpHCount[don] != 0) {
                    tExpHCount[ti][di] = setExpHDTCount(initExpHCount[don], initExpHCount[acc], -1);
                    tExpHCount[ti][ai] = setExpHDTCount(initExpHCount[don], initExpHCount[acc], 1);
                }
            } else if ((initCharge[don] == 0) && (initCharge[acc] != 0) && methylDonor) {
                if (!jumpTauFlag) {
                    tHCount[ti][ai] = initHCount[acc] + 1;
                    tHCount[ti][di] = initHCount[don] - 1;
                }
                if (initExpHCount[don] != 0) {
                    tExpHCount[ti][di] = setExpHDTCount(initExpHCount[don], initExpHCount[acc], -1);
                    tExpHCount[ti][ai] = setExpHDTCount(initExpHCount[don], initExpHCount[acc], 1);
                }
            }
        }
    }

    /**
     * Same rules as setBaseHCount, but starts from structure texist and uses its resonant charges.
     * Donor type 10 and the jump check are not part of the gate here.
     */
    private void setLTauHCount(int texist, int tnew) {
        int ai;
        int size = dCount + aCount;
        int don, acc;
        tHCount[tnew] = new int[size]; //uj tranzformaliando letrehozasa
        tExpHCount[tnew] = new int[size];
        for (int i = 0; i < size; i++) {//tHCount[texist] masolata
            tHCount[tnew][i] = tHCount[texist][i];
            tExpHCount[tnew][i] = tExpHCount[texist][i];
        }
        boolean Change = true;
        don = tPath[tnew][tPath[tnew].length - 1];
        acc = tPath[tnew][0];
        if ((ActDonorType == 1) || (ActDonorType == 2) || (ActDonorType == 6) ||
                (ActDonorType == 8) || (ActDonorType == 7)) {
            Change = false;
        }
        if (getResStructures) {
            Change = false;
        }
        if (!isHSender(don)) {
            Change = false;
        }
        if (Change) {
            int di = getDonAccIndex(don);
            ai = getDonAccIndex(acc);
            // Ha a donor atom nem toltott
            int donChg = getResonantCharge(don, texist);
            int accChg = getResonantCharge(acc, texist);
            if ((donChg == 0) && (accChg == 0)) {
                tHCount[tnew][di] = tHCount[texist][di] - 1;
                tHCount[tnew][ai] = tHCount[texist][ai] + 1;
                if (tExpHCount[texist][di] != 0) {
                    tExpHCount[tnew][di] = setExpHDTCount(tExpHCount[texist][di], tExpHCount[texist][ai], -1);
                    tExpHCount[tnew][ai] = setExpHDTCount(tExpHCount[texist][di], tExpHCount[texist][ai], 1);
                }
            } else if ((donChg == 0) && (accChg != 0) && methylDonor) {
                tHCount[tnew][di] = tHCount[texist][di] - 1;
                tHCount[tnew][ai] = tHCount[texist][ai] + 1;
                if (tExpHCount[texist][di] != 0) {
                    tExpHCount[tnew][di] = setExpHDTCount(tExpHCount[texist][di], tExpHCount[texist][ai], -1);
                    tExpHCount[tnew][ai] = setExpHDTCount(tExpHCount[texist][di], tExpHCount[texist][ai], 1);
                }
            }
        }
    }

    private void addHCounts(int t1, int t2, int tnew) {
        // L Tauronal kapott hidrogenek
        int size = dCount + aCount;
        tHCount[tnew] = new int[size]; //uj tranzformaliando letrehozasa
        tExpHCount[tnew] = new int[size];
        for (int i = 0; i < size; i++) {
            if (tAtoms[t1][i] != 0) {
                tHCount[tnew][i] = tHCount[t1][i];
                tExpHCount[tnew][i] = tExpHCount[t1][i];
            } else if (tAtoms[t2][i] != 0) {
                tHCount[tnew][i] = tHCount[t2][i];
                tExpHCount[tnew][i] = tExpHCount[t2][i];
            } else if (tHCount[t1][i] != 0) {
                tHCount[tnew][i] = tHCount[t1][i];
                tExpHCount[tnew][i] = tExpHCount[t1][i];
            } else if (tHCount[t2][i] != 0) {
                tHCount[tnew][i] = tHCount[t2][i];
                tExpHCount[tnew][i] = tExpHCount[t2][i];
            }
        }
    }

    /**
     * Packs the explicit hydrogen type counts of each oMol atom into one int, with type j weighted
     * by 10^j. One hydrogen of type 0 and two of type 2 give 201. A count above 9 carries into the
     * next digit, and a tenth digit above 2 overflows int. When exph is 0 or protectExpH is off,
     * every entry stays 0, so the explicit hydrogen updates later on are skipped.
     */
    private void setInitHDTCount(int exph) {
        int i, j;
        int y = oMol.getAtomCount();
        initExpHCount = new int[y];
        int m;
        int[] h = new int[10];
        if ((exph != 0) && protectExpH) {
            for (i = 0; i < y; i++) {
                h = getExplicitHydrogenType(i);
                m = 1;
                // each explicit hydrogen type is stored as one decimal digit
                for (j = 0; j < 10; j++) {
                    initExpHCount[i] += h[j] * m;
                    m = 10 * m;
                }
            }
        }
    }

    /**
     * Explicit hydrogen types are packed one decimal digit per type, with type j weighted by 10^j.
     * One unit of the donor's first nonzero digit, checked in the order 2, 3, 1, 0, 4..9, is taken
     * from the donor (lg = -1) or given to the acceptor (lg = 1). The digit is picked from the
     * donor's types in both calls, so the donor and acceptor updates move the same type. Example:
     * donor 201 and acceptor 0 give donor 101 and acceptor 100. Any other lg returns -1.
     */
    private int setExpHDTCount(int dHType, int aHType, int lg) {// removes one explicit hydrogen type digit from the donor (lg = -1) or adds it to the acceptor (lg = 1)
        int[] h = new int[10];
        h = getExpHTypes(dHType);
        switch (lg) {
            case -1:
                if (h[2] != 0) {
                    dHType = dHType - 100;
                } else if (h[3] != 0) {
                    dHType = dHType - 1000;
                } else if (h[1] != 0) {
                    dHType = dHType - 10;
                } else if (h[0] != 0) {
                    dHType = dHType - 1;
                } else if (h[4] != 0) {
                    dHType = dHType - 10000;
                } else if (h[5] != 0) {
                    dHType = dHType - 100000;
                } else if (h[6] != 0) {
                    dHType = dHType - 1000000;
                } else if (h[7] != 0) {
                    dHType = dHType - 10000000;
                } else if (h[8] != 0) {
                    dHType = dHType - 100000000;
                } else if (h[9] != 0) {
                    dHType = dHType - 1000000000;
                }
                return dHType;
            case 1:
                if (h[2] != 0) {
                    aHType = aHType + 100;
                } else if (h[3] != 0) {
                    aHType = aHType + 1000;
                } else if (h[1] != 0) {
                    aHType = aHType + 10;
                } else if (h[0] != 0) {
                    aHType = aHType + 1;
                } else if (h[4] != 0) {
                    aHType = aHType + 10000;
                } else if (h[5] != 0) {
                    aHType = aHType + 100000;
                } else if (h[6] != 0) {
                    aHType = aHType + 1000000;
                } else if (h[7] != 0) {
                    aHType = aHType + 10000000;
                } else if (h[8] != 0) {
                    aHType = aHType + 100000000;
                } else if (h[9] != 0) {
                    aHType = aHType + 1000000000;
                }
                return aHType;
        }
        return -1;
    }

    /**
     * A packed value of 0 gives all-zero types. In generic mode types 2 and 3 are cleared.
     */
    private int[] getExpHDTCountTypes(int hType) {
        int[] h = new int[10];
        if (hType == 0) {
            return h;
        }
        h = getExpHTypes(hType);
        if (genericCalc) {
            h[2] = 0;
            h[3] = 0;
        }
        return h;
    }

    /**
     * Type 1 recomputes from the initial counts, type 2 merges parentT1 and parentT2 like
     * addHCounts, and type 3 starts from parentT1.
     */
    private int getChildHcount(int a, int tnew) {// hydrogen count of atom a in the newly created structure tnew
        if (getResStructures) {
            return initHCount[a];
        } else if ((ActDonorType == 1) || (ActDonorType == 6) || (ActDonorType == 8) || (ActDonorType == 2) || (ActDonorType == 7)) {
            return getParentHCount(a);
        } else {
            int ai = getDonAccIndex(a);
            if (ai == -1) {
                return initHCount[a];
            }
            if (tautomerType == 1) {// L Tautomerek protonalasi tipusa
                int don = tPath[tnew][tPath[tnew].length - 1];
                int acc = tPath[tnew][0];
                if (!isHSender(don)) {
                    return getParentHCount(a);
                } else if ((initCharge[don] == 0) && (initCharge[acc] == 0)) {
                    int dHc = initHCount[don] - 1;
                    int aHc = initHCount[acc] + 1;
                    if (a == don) {
                        return dHc;
                    } else if (a == acc) {
                        return aHc;
                    }
                } else if ((initCharge[don] == 0) && (initCharge[acc] < 0) && methylDonor) {
                    int dHc = initHCount[don] - 1;
                    int aHc = initHCount[acc] + 1;
                    if (a == don) {
                        return dHc;
                    } else if (a == acc) {
                        return aHc;
                    }
                }
                return initHCount[a];
            } else if (tautomerType == 2) {
                int a1 = tAtoms[parentT1][ai];
                int a2 = tAtoms[parentT2][ai];
                if (a1 != 0) {
                    return tHCount[parentT1][ai];
                } else if (a2 != 0) {
                    return tHCount[parentT2][ai];
                } else if (tHCount[parentT1][ai] != 0) {
                    return tHCount[parentT1][ai];
                } else if (tHCount[parentT2][ai] != 0) {
                    return tHCount[parentT2][ai];
                }
            } else if (tautomerType == 3) {// DT
                int don = tPath[tnew][tPath[tnew].length - 1];
                int acc = tPath[tnew][0];
                if (!isHSender(don)) {
                    return getParentHCount(a);
                } else {
                    int di = getDonAccIndex(don);
                    int aci = getDonAccIndex(acc);
                    int donChg = getResonantCharge(di, parentT1);
                    int accChg = getResonantCharge(aci, parentT1);
                    if ((donChg == 0) && (accChg == 0)) {
                        int dHc = tHCount[parentT1][di] - 1;
                        int aHc = tHCount[parentT1][aci] + 1;
                        if (a == don) {
                            return dHc;
                        } else if (a == acc) {
                            return aHc;
                        }
                    } else if ((donChg == 0) && (accChg < 0) && methylDonor) {
                        int dHc = tHCount[parentT1][di] - 1;
                        int aHc = tHCount[parentT1][aci] + 1;
                        if (a == don) {
                            return dHc;
                        } else if (a == acc) {
                            return aHc;
                        }
                    }
                    return tHCount[parentT1][ai];
                }
            } else {
                return 0;
            }
        }
        // Also reached when a type 2 merge finds no value in either parent.
        return 0;
    }

    /**
     * Without radicals every entry stays 0.
     */
    private void addRCounts(int t1, int t2, int tnew) { // Radical Count of the molecule molecule
        int size = dCount + aCount;
        tRCount[tnew] = new int[size];//uj tranzformaliando letrehozasa
        if (radicalExist) {
            for (int i = 0; i < size; i++) {
                int a1 = tAtoms[t1][i];
                int a2 = tAtoms[t2][i];
                if (a1 != 0) {
                    tRCount[tnew][i] = tRCount[t1][i];
                } else if (a2 != 0) {
                    tRCount[tnew][i] = tRCount[t2][i];
                } else if (tRCount[t1][i] != 0) {
                    tRCount[tnew][i] = tRCount[t1][i];
                } else if (tRCount[t2][i] != 0) {
                    tRCount[tnew][i] = tRCount[t2][i];
                }
            }
        }
    }

    /**
     * Donor and acceptor entries are left at 0 by the loop and filled by setShell. The acceptor
     * shell is computed only if the donor's succeeded; otherwise its entries stay 0 and
     * falseTautomer stays true.
     */
    private void setTauLPCount(int tnew) {//loan pair count
        int i, ai;
        falseTautomer = false;
        int size = dCount + aCount;
        int don = tPath[tnew][tPath[tnew].length - 1];
        int acc = tPath[tnew][0];
        tLPCount[tnew] = new int[size]; //uj tranzformaliando letrehozasa
        tRCount[tnew] = new int[size];
        implicitRCount[tnew] = new int[size];
        for (i = 0; i < size; i++) {
            ai = getDonAccAtom(i);
            if ((ai != don) && (ai != acc)) {
                if (tautomerType == 1) {
                    tLPCount[tnew][i] = initLPCount[ai];
                    tRCount[tnew][i] = initRCount[ai];
                    implicitRCount[tnew][i] = 0;
                } else {
                    tLPCount[tnew][i] = tLPCount[parentT1][i];
                    tRCount[tnew][i] = tRCount[parentT1][i];
                    implicitRCount[tnew][i] = implicitRCount[parentT1][i];
                }
            }
        }
        setShell(don, tnew);
        if (!falseTautomer) {
            setShell(acc, tnew);
        }
    }

    /**
     * tRCount is not set here; addRCounts fills it.
     */
    private void addLPCount(int t1, int t2, int tnew) { //loan pair count
        int size = dCount + aCount;
        int a1, a2;
        tLPCount[tnew] = new int[size];//uj tranzformaliando letrehozasa
        implicitRCount[tnew] = new int[size];//uj tranzformaliando letrehozasa
        for (int i = 0; i < size; i++) {
            a1 = tAtoms[t1][i];
            a2 = tAtoms[t2][i];
            if (a1 != 0) {
                tLPCount[tnew][i] = tLPCount[t1][i];
            } else if (a2 != 0) {
                tLPCount[tnew][i] = tLPCount[t2][i];
            } else if (tLPCount[t1][i] != 0) {
                tLPCount[tnew][i] = tLPCount[t1][i];
            } else if (tLPCount[t2][i] != 0) {
                tLPCount[tnew][i] = tLPCount[t2][i];
            }
        }
        for (int i = 0; i < size; i++) {
            a1 = tAtoms[t1][i];
            a2 = tAtoms[t2][i];
            if (a1 != 0) {
                implicitRCount[tnew][i] = implicitRCount[t1][i];
            } else if (a2 != 0) {
                implicitRCount[tnew][i] = implicitRCount[t2][i];
            } else if (implicitRCount[t1][i] != 0) {
                implicitRCount[tnew][i] = implicitRCount[t1][i];
            } else if (implicitRCount[t2][i] != 0) {
                implicitRCount[tnew][i] = implicitRCount[t2][i];
            }
        }
    }

    /**
     * Atoms with proton count up to 10 get only 4 cells. Heavier atoms are retried with 5 and then
     * 6 cells while the form stays false, and the last attempt's counts are kept.
     */
    private void setShell(int a, int ti) {
        int ai = getDonAccIndex(a);
        int bc = getBECount(a, ai, ti); // bond electron count of the atom.
        if (protonC[a] <= 10) {
            setCells(4, a, ai, bc, ti);
        } else if (protonC[a] > 10) { // heavier atoms may need an extended shell
            setCells(4, a, ai, bc, ti);
            if (falseTautomer) {// retry with more cells
                setCells(5, a, ai, bc, ti);
                if (falseTautomer) {
                    setCells(6, a, ai, bc, ti);
                }
            }
        }
    }

    /**
     * True for a neutral atom with proton count 7 and 5 bond electrons that has either a double
     * bond to a proton count 8 neighbour not having exactly two neighbours, or both a triple bond
     * and a double bond.
     */
    private boolean isNO2TypeForm(int a, int bc, int ti) {
        if ((protonC[a] == 7) && (bc == 5)) {
            boolean cond1,  cond2,  cond3;
            cond1 = false;
            cond2 = false;
            cond3 = false;
            int chg = getResonantCharge(a, ti);
            if (chg == 0) {
                for (int i = 0; i < cHtab[a].length; i++) {
                    int nb = cHtab[a][i];
                    if (nb < atomCount) {
                        int bt = getResonantBondType(nb, a, ti);
                        if ((bt == 2) && (protonC[nb] == 8)) {
                            if (cHtab[nb].length != 2) {
                                cond1 = true;
                            }
                        } else if (bt == 3) {
                            cond2 = true;
                        } else if (bt == 2) {
                            cond3 = true;
                        }
                    }
                }
                if (cond1) {
                    return true;
                }
                if (cond2 && cond3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param cellCount number of cells (orbitals) of the valence shell
     * @param a atom index
     * @param ai atom index of the Donor and Acceptor-s
     * @param bc bond electron count of the atom
     * @param ti index of the tautomer structure
     */
    private void setCells(int cellCount, int a, int ai, int bc, int ti) {
        // The outcome is reported through falseTautomer, which is reset at the start. The valence
        // cells are rebuilt from scratch each time, so calling this again with more cells
        // overwrites the earlier result.
        int i,  k;
        int ck = cellCount;
        falseTautomer = false;
        int chg = getResonantCharge(a, ti);
        int chgC = chg;
        int dbc = getCoordinativeBondCount(a);
        if (chg < 0) {
            chgC = -chgC;
        }
        int pc = protonC[a];
        int rc = 0;// Radical Count
        int lp = 0;// Electron Pair count
        int extraChg = 0;
        int maxECount = gn[pc];
        if (maxECount == 0) {// the atom cannot be represented
            falseTautomer = true;
            return;
        }
        int[] s = new int[ck];// electron count of each cell
        i = 0;
        k = 0; // cell counter
        // With maxECount 6 and 4 cells this gives {2,2,1,1}, and with 5 cells {2,1,1,1,1}. If
        // maxECount is above 2 * cellCount, a cell ends up holding more than 2 electrons, and the
        // sum check below rejects it.
        while (i < (maxECount)) {//Spread the electrons in all cells, at most 2 in each
            s[k]++;
            i++;
            k++;
            if (k == ck) {
                k = 0;
            }
        }
        // Extra electrons from a negative charge first fill empty cells from the end, then pair up
        // singly occupied cells from the start. Any electrons left over make the form false.
        if (chg < 0) { // extra electrons of the negative charge, starting from the end
            i = 0;
            k = ck - 1;
            while ((i < chgC) && (k >= 0)) {
                if (s[k] == 0) {
                    s[k]++;
                    i++;
                }
                k--;
            }
            if (i != chgC) {
                k = 0;
                while ((i < chgC) && (k < ck)) {
                    if (s[k] == 1) {
                        s[k]++;
                        i++;
                    }
                    k++;
                }
            }
            if (i != chgC) {
                falseTautomer = true;
            }
        }
        int sum = 0;
        i = 0;
        while (i < ck) {
            sum = sum + s[i];
            i++;
        }
        if (sum > (ck * 2)) {// more electrons than the cells can hold
            falseTautomer = true;
        }
        // maxECount is greater than 0 here, so at least one cell is occupied and this scan stops
        // before k drops below 0.
        k = ck - 1; // last occupied cell
        while (s[k] == 0) {
            k--;
        }
        // remove the electrons used by the bonds, from the end
        i = 0;
        // Each bond electron uses up one cell, walking backwards. A single electron is removed; a
        // pair is removed whole and counted in extraChg. Example: {2,2,1,1} with bc 2 gives
        // {2,2,0,0}, that is lp 2, rc 0, extraChg 0. With bc 3 it gives {2,0,0,0} and extraChg 1.
        // Needing more cells than exist makes the form false.
        while (i < bc) {
            if (k >= 0) {
                if (s[k] == 1) {
                    s[k]--;
                } else if (s[k] == 2) {
                    s[k] = s[k] - 2;
                    extraChg++;
                }
            } else {
                falseTautomer = true;
            }
            i++;
            k--;
        }
        // Coordinative bonds (type 9) are taken off the same way. This scan stops at cell 0 even
        // when that cell is empty.
        k = ck - 1; // same for the coordinative bonds
        while ((s[k] == 0) && (k > 0)) {
            k--;
        }
        i = 0;
        while (i < dbc) {
            if (k >= 0) {
                if (s[k] == 1) {
                    s[k]--;
                } else if (s[k] == 2) {
                    s[k] = s[k] - 2;
                    extraChg++;
                }
            } else {
                falseTautomer = true;
            }
            i++;
            k--;
        }
        i = 0;
        k = 0;
        // Pairs already released (extraChg) count toward the positive charge. The remaining
        // electrons come first from paired cells, then from single ones. Releasing more pairs than
        // the charge allows makes the form false.
        if (chg > 0) {// positive charge removes electrons from the cells
            if (extraChg > chg) {
                falseTautomer = true;
            }
            int c;
            chgC = chgC - extraChg;
            c = 0;
            while ((i < chgC) && (k < ck)) {
                if (s[k] == 2) {
                    s[k]--;
                    i++;
                    c++;
                }
                k++;
            }
            if (c != chgC) {
                i = c - 1;
                k = 0;
                while ((i < chgC) && (k < ck)) {
                    if (s[k] == 1) {
                        s[k]--;
                        i++;
                        c++;
                    }
                    k++;
                }
            }
            if (c != chgC) {
                falseTautomer = true;
            }
        } else if (extraChg != 0) {
            if (!isCoordinativeBondShiftStep()) {
                falseTautomer = true;
            }
        }
        i = 0;
        rc = 0;
        lp = 0;
        while (i < ck) {
            if (s[i] == 1) {
                rc++;
            } else if (s[i] == 2) {
                lp++;
            }
            i++;
        }
        // Single electrons count as radicals and pairs as lone pairs. Radicals go to tRCount only
        // if the molecule already has radicals. Otherwise they go to implicitRCount, which keeps
        // its earlier value when rc is 0.
        tLPCount[ti][ai] = lp;
        if (radicalExist) {
            tRCount[ti][ai] = rc;
        } else if (rc != 0) {
            implicitRCount[ti][ai] = rc;
        }
    }

    private boolean isCoordinativeBondShiftStep() {
        if ((ActDonorType == 10) && (ActAcceptorType == 10)) {
            return true;
        }
        return false;
    }

    /**
     * Counts bonds of type 9; setCells takes these off the shell after the ordinary bond
     * electrons.
     */
    private int getCoordinativeBondCount(int ai) {///ai -Atom index
        int bc = 0;
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (getBond(ai, nb).getType() == 9) {
                    bc += 1;
                }
            }
        }
        return bc;
    }

    /**
     * tECount is indexed by atom index a, but tHCount by the donor/acceptor index ai. The result
     * is the hydrogen count plus the summed bond types.
     */
    private int getBECount(int a, int ai, int ti) {// Bond Electron count of the atom.
        int be = tECount[ti][a];
        be += tHCount[ti][ai];
        int nb;
        for (int i = 0; i < cHtab[a].length; i++) { //atom neighbor.
            nb = cHtab[a][i];
            if (nb < atomCount) {
                if (delocAble[nb] == -1) { // only bonds to neighbours marked -1 in delocAble are counted
                    be += getBond(a, nb).getType();
                }
            }
        }
        return be;
    }

    /**
     * The major form is stored as tautomer 0.
     */
    private Molecule getMajorTautomericForm() {
        if (majorTautomericFormAvailable) {
            return getTMolecule(0);
        }
        return null;
    }

    /**
     * This method calculates the most stable tautomer of the molecule.
     * <li> This method is not thread safe so DONT call this method from more than one thread
     */
    public Molecule calcMostStableTautomer() {
        // The canonic resonant form is computed and aromatized before the tautomer is built from
        // it.
        mol = calcCanonicResonantRepresentator();
        mol.aromatize(2);
        boolean pCt = canonicType;
        // canonicType goes back to its earlier value, but ratTau is always left false. An
        // exception inside createCanonicTautomer leaves both flags set.
        canonicType = true;
        ratTau = true;
        Molecule m = createCanonicTautomer();
        canonicType = pCt;
        ratTau = false;
        return m;
    }

    public Molecule calcMajorTautomer(Molecule m) {

        // setMolecule receives the clone. When there is only one tautomer and pH is unset, the
        // original m is returned.
        Molecule mm = m.cloneMoleculeWithDocument();
        setMolecule(mm);
        calcDominantTautomerDistribution();
        int tc = getTCount();

        if (tc == 1) {
            if (Double.isNaN(pH)) {
                return m;
            }
            getMajorTautomericForm();
        }
        // Returns null unless majorTautomericFormAvailable is set.
        return getMajorTautomericForm();
    }


}
