package beldetia.calculations;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

    // Essential variables
    int[][] cHtab;                // Connection Table of given molecule
    private int[][] tAtoms;
    int[][] tPath;
    private int[][] latentPath;
    int atomCount;                // Number of Atoms
    int[][] tCharge;
    int[][] tHCount;              // h-counts for tautomers
    int[][] tECount;
    int[][] tLPCount;             // LP Counts for tautomers
    int[][] tRCount;              // Radical Counts for tautomers
    int[][] implicitRCount;
    int[][] initBonds;             // initial bond table
    int[] initCharge;
    int[] initHCount;
    int[] initECount;
    int[] initLPCount;
    int[] initRCount;
    int[] acceptorType;
    int[][][] tCtab;
    int[][][] tBtab;
    int actMultiplicity;
    boolean falseTautomer;
    boolean radicalExist; // actual molecule has a radical atom
    boolean getResStructures = false;
    boolean getMajorRestructures = true;
    boolean dominantTautomerization = false;
    int parentT1, parentT2;
    int tautomerType;
    boolean canTaur;
    boolean canReso;

    // tautomer options
    int pL = 4;                   // path length to apply algorithm (always neglected for resonance structures)
    boolean applyPathLengthCriteria = true;
    boolean protectAromacity = true;
    boolean oneCR4Allowed = false;
    boolean excludeAntiAromaticity = true;
    boolean protectRadicalCount = true;
    int[] protectedDB;
    int[] parityOfAtom;
    // wuxIndx, wuxType
    int[] wux;
    int[] wuxType;
    int[] lAra;
    int actAraCount;
    boolean showWigglyBond = true;
    boolean protectKekuleForm = false;

    // Latent donor-acceptor characteristics
    MolAtom actMolAtom;
    boolean[] upari;
    Molecule actLatent;

    // stereochemistry
    int[] actIndxShift;

    boolean reactionPath;
    
    /**
     * Order matters: charge, H and lone-pair counts for the child are set first because the later
     * checks read them. Each check may set falseTautomer, and once it is set the remaining checks
     * are skipped. The child is added only if every check passes.
     */
    private void setLatentTauCounter(int j, int actTCount) {

        int acc = tPath[actTCount][0];
        setLTauCharge(j, actTCount);
        setLTauHCount(j, actTCount);
        setTauLPCount(actTCount);

        if (getResStructures && getMajorRestructures && !falseTautomer) {
            isLowEnergyLewisStructure(actTCount);
        }
        // Resonance mode (getResStructures) skips the radical, aromaticity and anti-aromaticity
        // checks.
        if (!getResStructures && protectRadicalCount) {
            isRadicalCountChanged(actTCount);
        }
        // Rejects a child with fewer aromatic atoms than actAraCount, unless the acceptor is
        // flagged in upari or oneCR4Allowed is set.
        if (!falseTautomer && !getResStructures && protectAromacity &&
                !upari[acc] && !oneCR4Allowed && actAraCount > getLatentChildAromaticAtomCount(actTCount, actAraCount)) {
            falseTautomer = true;
        }
        if (!falseTautomer && !getResStructures && excludeAntiAromaticity) {
            isAntiAromatic(actTCount);
        }

        if (!falseTautomer) {
            addLTatoms(j, actTCount);
        }
    }

    /**
     * Compares the child with every earlier tautomer. Two match when each atom has a row in both
     * or in neither, the rows are the same length, and charge, H count and (if radicals exist)
     * radical count are equal. Bond rows are compared position by position, so both neighbour
     * lists must be in the same order.
     */
    private boolean isTauExistYet(int child) {
        for (int parent = 0; parent < child; parent++) {
            boolean NextTau = false;
            for (int j = 0; j < atomCount && !NextTau; j++) {
                if (tBtab[child][j] != null) {
                    if (tBtab[parent][j] != null) {
                        int Lexist = tBtab[parent][j].length;
                        int Lnew = tBtab[child][j].length;
                        if (Lexist == Lnew) {
                            int k = 0;
                            if (getResonantCharge(j, child) != getResonantCharge(j, parent)) {
                                NextTau = true;
                            }
                            if (getResonantHCount(j, child) != getResonantHCount(j, parent)) {
                                NextTau = true;
                            }
                            if (radicalExist && getResonantRCount(j, child) != getResonantRCount(j, parent)) {
                                NextTau = true;
                            }
                            // A bond-type mismatch is tolerated when isArA holds for both ends, so
                            // forms that differ only in those bonds count as one tautomer.
                            for (; k < Lexist && !NextTau; k++) {
                                if (tBtab[parent][j][k] != tBtab[child][j][k]) {
                                    int x = tCtab[parent][j][k];
                                    if (!isArA(j) || !isArA(x)) {
                                        NextTau = true;
                                    }
                                }
                            }
                        }
                    } else {
                        NextTau = true;
                    }
                } else if (tBtab[parent][j] != null) {
                    NextTau = true;
                }
            }
            if (!NextTau) {
                return true;
            }
        }
        // No earlier tautomer matched; the child still counts as existing if it reproduces the
        // input molecule.
        return isOriginalMol(child);
    }

    /**
     * Atoms with a null row in the child are skipped, so only atoms present in the child are
     * compared with the initial tables.
     */
    private boolean isOriginalMol(int tChild) {
        for (int i = 0; i < atomCount; i++) {
            if (tBtab[tChild][i] != null) {
                int L = initBonds[i].length;
                if (L != tBtab[tChild][i].length) {
                    return false;
                }
                int k = 0;
                if (initCharge[i] != getResonantCharge(i, tChild)) {
                    return false;
                }
                if (initHCount[i] != getResonantHCount(i, tChild)) {
                    return false;
                }
                if (initRCount[i] != getResonantRCount(i, tChild)) {
                    return false;
                }
                for (; k < L; k++) {
                    if (initBonds[i][k] != tBtab[tChild][i][k]) {
                        int x = tCtab[tChild][i][k];
                        if (!isArA(i) || !isArA(x)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean isDonorOrAcceptor(int ai) {
        return isDonor(ai) || isAcceptor(ai);
    }

    /**
     * Side effects: lAra is reallocated to zeros on every call. parentT1, upari and the donor and
     * acceptor types are set only if the early length checks pass.
     */
    private boolean isLatentPathExist(int lti, int texist, int tnew) {
        lAra = new int[atomCount];
        int x = 0;
        for (int i = 0; i < latentPath[lti].length; i++) {
            if (!isDonorOrAcceptor(latentPath[lti][i])) {
                // x counts consecutive path atoms that are neither donor nor acceptor. Two in a
                // row reject the path, e.g. D-C-C-A fails at the second C.
                x++;
            } else {
                x = 0;
            }
            if (x == 2) { // postulated rule 1
                return false;
            }
        }
        // Allows at most pL + 1 atoms (pL bonds); with pL = 4 that is five atoms. Not applied to
        // resonance structures.
        if (!getResStructures && applyPathLengthCriteria && latentPath[lti].length > pL + 1) {
            return false;
        }
        parentT1 = texist;
        int acc = tPath[tnew][0];
        int don = tPath[tnew][tPath[tnew].length - 1];
        setLatentAromaticAtom(parentT1);

        // for keto/enol
        if (isLatentPathBracked(actLatent, lti)) {
            return false;
        }

        // for HAr[=...]:X=... (B) keto-enamine acidic structures/input (catch enols as well)
        if (!getResStructures) {
            setLatentUpari(acc, don, actLatent, tnew);
        }
        setDonorType(don, tnew);
        setAcceptorType(acc, tnew);
        if (!isAllowedCouple(don, acc, tnew)) { // rule 2
            return false;
        }

        // At least one of the first actMultiplicity acceptorType entries must be set (not -1).
        int c = 0;
        for (int i = 0; i < actMultiplicity; i++) {
            if (acceptorType[i] != -1) {
                c++;
            }
        }
        if (c == 0) { // rule 1
            return false;
        }
        return true;
    }

    private int getLatentBondType(Molecule m, int a1, int a1Nb) {
        return getBond(m, a1, a1Nb).getType();
    }

    /**
     * Only inner path atoms that are carbon are examined. A double bond from one of them to an
     * atom off the path brackets the path at once. Bonds to path atoms are tallied: types 1 and 3
     * as odd, type 2 as even, type 4 blocks the result.
     */
    private boolean isLatentPathBracked(Molecule m, int lpath) {
        int L = latentPath[lpath].length;
        int odd = 0, even = 0;
        boolean bookta = false;
        int ac = m.getAtomCount();
        //for path start-1, path end -1 and lenght-2 atoms correctly treat CH2 atom; Further steps to apply for treating
        //other atoms are fixed bonds etc.
        for (int i = 1; i < L - 1; i++) {
            int ai = latentPath[lpath][i];
            MolAtom a = m.getAtom(ai);
            // only for C atoms
            if (a.getAtno() == 6) {
                for (int j = 0; j < cHtab[ai].length; j++) {
                    int nb = cHtab[ai][j];
                    // Neighbour indices at or above the molecule's atom count are skipped.
                    if (nb < ac) {
                        if (!isLatentPathAtom(nb, lpath)) {
                            if (getBond(m, nb, ai).getType() == 2) {
                                return true;
                            }
                        } else {
                            int t = getBond(m, nb, ai).getType();
                            if (t == 1 || t == 3) {
                                odd++;
                            } else if (t == 2) {
                                even++;
                            } else if (t == 4) {
                                bookta = true;
                            }
                        }
                    }
                }
            }
        }
        return (even != odd && !bookta);
    }

    private boolean isLatentPathAtom(int nb, int lpath) {
        for (int i = 0; i < latentPath[lpath].length; i++) {
            int li = latentPath[lpath][i];
            if (li == nb) {
                return true;
            }
        }
        return false;
    }

    /**
     * upari[acc] is cleared first, so it stays false unless every condition below holds. The donor
     * must be a terminal OH-like atom whose neighbour also has lAra value 1.
     */
    private void setLatentUpari(int acc, int don, Molecule m, int tnew) {
        upari[acc] = false;
        int L = tPath[tnew].length;
        if (lAra[acc] != 1) {
            return;
        }
        if (isCrossAra(acc, m)) {
            return;
        }
        MolAtom aDon = m.getAtom(don);
        if (isOHLike(aDon)) {                   // aDon: terminal OH, SH, SeH, TeH or their anions
            // isOHLike guarantees exactly one bond, so bond 0 is the only one.
            MolBond b = aDon.getBond(0);
            MolAtom donNb = b.getOtherAtom(aDon);
            int donNbIndx = m.indexOf(donNb);
            if (lAra[donNbIndx] != 1) {
                return;
            }
            int j = 0;
            MolAtom[] nb1 = new MolAtom[2];
            for (int i = 0; i < donNb.getBondCount(); i++) {
                MolBond b1 = donNb.getBond(i);
                MolAtom aa = b1.getOtherAtom(donNb);
                if (!aDon.equals(aa)) {
                    nb1[j] = aa;
                    j++;
                }
            }
            upari[donNbIndx] = false;           // AND Upari can't be true now!!!
            // don: HN=, HO-
            if (L == 5) {
                if (isAraXHNbexist(acc, m)) {
                    // isAraXHNbexist overwrites actMolAtom on each call, so the first result is
                    // saved before the second call.
                    MolAtom ac = actMolAtom;
                    if (isAraXHNbexist(donNbIndx, m)) {
                        MolAtom ad = actMolAtom;
                        if (ac.equals(ad)) {
                            upari[acc] = true;
                            upari[donNbIndx] = true;
                        }
                    }
                }
                // don:...X-H, acc:=X-...
            } else {
                if (isAraXHNbexist(acc, m)) {
                    upari[acc] = true;
                    upari[donNbIndx] = true;
                } else if (isAraXHNbexist(donNbIndx, m)) {
                    upari[acc] = true;
                    upari[donNbIndx] = true;
                }
            }
        }
    }

    /**
     * Stores the first matching neighbour in actMolAtom for the caller to read immediately.
     */
    private boolean isAraXHNbexist(int ai, Molecule m) {
        MolAtom a = m.getAtom(ai);
        int L = a.getBondCount();
        for (int i = 0; i < L; i++) {
            MolBond b = a.getBond(i);
            MolAtom aa = b.getOtherAtom(a);
            if (isAraXH(aa)) {
                actMolAtom = aa;
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only single-bonded atoms with exactly one implicit H, or with charge -1. An OH drawn
     * with an explicit H has two bonds and is not matched.
     */
    private boolean isOHLike(MolAtom a) {
        int pc = a.getAtno();
        if (pc == 8 || pc == 16 || pc == 34 || pc == 52) {
            if (a.getBondCount() == 1 && a.getImplicitHcount() == 1) {
                return true;
            } else if (a.getBondCount() == 1 && a.getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires an aromatic bond. Matches N with two bonds and either one implicit H or charge -1,
     * and O, S, Se or Te with two bonds. Carbon and all other elements give false.
     */
    private boolean isAraXH(MolAtom aa) {
        if (!aa.hasAromaticBond()) {
            return false;
        }
        int pc = aa.getAtno();
        switch (pc) {
            case 7:
                if (aa.getBondCount() == 2 && aa.getImplicitHcount() == 1) {
                    return true;
                } else if (aa.getBondCount() == 2 && aa.getCharge() == -1) {
                    return true;
                }
                break;
            case 8:
            case 16:
            case 34:
            case 52:
                if (aa.getBondCount() == 2) {
                    return true;
                }
                break;
            case 6:
                break;
        }
        return false;
    }

    /**
     * When the charge flag is set, the charge decides first (negative: donor, positive: not). Then
     * a radical makes a donor. Otherwise any multiple bond in texist disqualifies the atom.
     */
    private boolean isParentDonorNow(int a, int texist) {
        if (getChargeFlag()) {
            if (getParentCharge(a) < 0) {
                return true;
            } else if (getParentCharge(a) > 0) {
                return false;
            }
        }
        if (getParentRCount(a) > 0) { // for resonance structures only!
            return true;
        }
        for (int i = 0; i < tCtab[texist][a].length; i++) {
            int nb = tCtab[texist][a][i];
            if (getBondType(nb, a) > 1) {
                return false;
            }
        }
        return true;
    }

    private int getResonantLPCount(int a, int texist) {
        // getDonAccIndex returns -1 for atoms outside the donor/acceptor table; those keep their
        // initial values.
        int ai = getDonAccIndex(a);
        if (ai != -1) {
            return tLPCount[texist][ai];
        } else {
            return initLPCount[a];
        }
    }

    private int getResonantRCount(int a, int texist) {
        // Without radicals tRCount is never consulted.
        if (!radicalExist) {
            return initRCount[a];
        }
        int ai = getDonAccIndex(a);
        if (ai != -1) {
            return tRCount[texist][ai];
        } else {
            return initRCount[a];
        }
    }

    //for dominant tautomerization only!!
    private int getParentRCount(int a) {
        // tautomerType 1 reads the input, 3 reads parentT1, and 2 reads whichever parent marks the
        // atom in tAtoms, trying parentT1 first.
        if (tautomerType == 1) {
            return initRCount[a];
        } else if (tautomerType == 3) {
            return getResonantRCount(a, parentT1);
        } else if (tautomerType == 2) {
            int ai = getDonAccIndex(a);
            if (ai != -1) {
                if (tAtoms[parentT1][ai] != 0) {
                    return getResonantRCount(a, parentT1);
                } else if (tAtoms[parentT2][ai] != 0) {
                    return getResonantRCount(a, parentT2);
                }
            }
        }
        return initRCount[a];
    }

    private int getResonantCharge(int a, int texist) {
        int ai = getDonAccIndex(a);
        if (ai != -1) {
            // A tautomer may have no charge row; the initial charge then applies.
            if (tCharge[texist] == null) {
                return initCharge[a];
            }
            return tCharge[texist][ai];
        } else {
            return initCharge[a];
        }
    }

    //for dominant tautomerization only!!
    private int getParentCharge(int a) {
        if (tautomerType == 1) {
            return initCharge[a];
        } else if (tautomerType == 3) {
            return getResonantCharge(a, parentT1);
        } else if (tautomerType == 2) {
            int ai = getDonAccIndex(a);
            if (ai != -1) {
                if (tAtoms[parentT1][ai] != 0) {
                    return getResonantCharge(a, parentT1);
                } else if (tAtoms[parentT2][ai] != 0) {
                    return getResonantCharge(a, parentT2);
                }
            }
        }
        return initCharge[a];
    }

    private int getResonantHCount(int a, int texist) {
        // Resonance structures keep H counts fixed at the input values.
        if (getResStructures) {
            return initHCount[a];
        }
        int ai = getDonAccIndex(a);
        if (ai != -1) {
            return tHCount[texist][ai];
        } else {
            return initHCount[a];
        }
    }

    //for dominant tautomerization only!!
    private int getParentHCount(int a) {
        if (getResStructures) {
            return initHCount[a];
        }
        if (tautomerType == 1) {
            return initHCount[a];
        } else if (tautomerType == 3) {
            return getResonantHCount(a, parentT1);
        } else if (tautomerType == 2) {
            int ai = getDonAccIndex(a);
            if (ai != -1) {
                if (tAtoms[parentT1][ai] != 0) {
                    return getResonantHCount(a, parentT1);
                } else if (tAtoms[parentT2][ai] != 0) {
                    return getResonantHCount(a, parentT2);
                }
            }
        }
        return initHCount[a];
    }

    //for dominant tautomerization only!!
    private int getParentECount(int a) {
        if (tautomerType == 1) {
            // Initial counts are returned halved, e.g. 6 gives 3; tECount values are returned as
            // stored and are indexed by atom, not by donor/acceptor index.
            int inc = initECount[a] / 2;
            return inc;
        } else if (tautomerType == 3) {
            return tECount[parentT1][a];
        } else if (tautomerType == 2) {
            int ai = getDonAccIndex(a);
            if (ai != -1) {
                if (tAtoms[parentT1][ai] != 0) {
                    return tECount[parentT1][a];
                } else if (tAtoms[parentT2][ai] != 0) {
                    return tECount[parentT2][a];
                }
            }
        }
        return initECount[a] / 2;
    }

    //for dominant tautomerization only!!
    private int getParentLPCount(int a) {
        int ai = getDonAccIndex(a);
        if (ai == -1) {
            return initLPCount[a];
        }
        if (tautomerType == 1) {
            int lpc = initLPCount[a];
            return lpc;
        } else if (tautomerType == 3) {
            // Half the implicit radical count is added with integer division: LP 2 plus radicals 2
            // gives 3, while one radical adds nothing.
            int lpc = (tLPCount[parentT1][ai] + implicitRCount[parentT1][ai] / 2);
            return lpc;
        } else if (tautomerType == 2) {
            if (ai != -1) {
                if (tAtoms[parentT1][ai] != 0) {
                    int lpc = (tLPCount[parentT1][ai] + implicitRCount[parentT1][ai] / 2);
                    return lpc;
                } else if (tAtoms[parentT2][ai] != 0) {
                    int lpc = (tLPCount[parentT2][ai] + implicitRCount[parentT2][ai] / 2);
                    return lpc;
                }
            }
        }
        return initLPCount[a];
    }

    /**
     * The first path atom is marked 1 and the last -1 in tAtoms, matching tPath's use of index 0
     * as acceptor and the last index as donor. tPath gets its own copy of the path.
     */
    private void setLatentPath(int lti, int ti) {
        int L = latentPath[lti].length;
        int ai = getDonAccIndex(latentPath[lti][0]);
        int di = getDonAccIndex(latentPath[lti][L - 1]);
        tAtoms[ti][ai] = 1;
        tAtoms[ti][di] = -1;
        tPath[ti] = new int[latentPath[lti].length];
        for (int j = 0; j < latentPath[lti].length; j++) {
            tPath[ti][j] = latentPath[lti][j];
        }
    }

    /**
     * Resets falseTautomer, then sets it again if the acceptor or donor has no row in the parent's
     * connection table. The child's tBtab rows start out null.
     */
    private void copytCtab(int parenT, int childT) {
        tCtab[childT] = new int[atomCount][];
        tBtab[childT] = new int[atomCount][];
        int acc = tPath[childT][0];
        int don = tPath[childT][tPath[childT].length - 1];
        int check = 0;
        falseTautomer = false;
        for (int i = 0; i < atomCount; i++) {
            if (tCtab[parenT][i] != null) {
                tCtab[childT][i] = new int[tCtab[parenT][i].length];
                for (int j = 0; j < tCtab[parenT][i].length; j++) {
                    tCtab[childT][i][j] = tCtab[parenT][i][j];
                }
                if (i == acc || i == don) {
                    check++;
                }
            }
        }
        if (check != 2) {
            falseTautomer = true;
        }
    }

    public Molecule setParityandRSFlag(Molecule m) {
        Molecule marv = setWigglyBond(m);
        return marv;
    }

    private int indexOf(Molecule m, MolAtom a) {
        int x = getImpIndxOfExpIndx(m.indexOf(a));
        return x;
    }

    /**
     * When protectKekuleForm is set, the input is cloned before aromatize so dearomatize can use
     * it; otherwise inp stays null. The final steps run in a fixed order: wiggly CT bonds,
     * dearomatize, small-ring cis fix, stereoClean.
     */
    private Molecule setWigglyBond(Molecule m) {
        Molecule inp = null;
        if (protectKekuleForm) {
            inp = m.clone();
        }
        m.aromatize(2);
        int ac = m.getAtomCount();
        int[] used = new int[ac];
        int shift = 0;
        for (int ii = 0; ii < ac; ii++) { //here atom loop
            MolAtom a = m.getAtom(ii);
            if (a.getAtno() == 1) {
                continue;
            }
            int i = getImpIndxOfExpIndx(ii);
            if (i >= parityOfAtom.length) {
            }
            int bc = a.getBondCount();
            int h = a.getImplicitHcount();
            int h1 = a.getExplicitHcount();

            // Parity 3 with four substituents, counting implicit H.
            if (parityOfAtom[i] == 3 && bc + h == 4) {
                setWUXBond(bc + h, a, m);
            }

            // for Z type double bond
            if (!isDonor(i) && !isAcceptor(i) && !isExcludedAtom(i)) {
                setChiralCenterParity(a, m, bc + h, h1);
                if (bc + h == 3) {
                    if (!setWUXBond(bc + h, a, m)) {
                        setInputCisorTrans(m, a, bc);
                    }
                }
                continue;
            }

            // for Chiral C
            setChiralCenterParity(a, m, bc + h, h1);

            // for the case donAtom = [N,O,S] dbl bond sp2
            // for acceptor atoms
            MolBond w = null;
            boolean cond2 = false;
            int y = 0;
            for (int j = 0; j < bc; j++) {
                MolBond mb = a.getBond(j);
                y = mb.getType();
                if (y == 2 && protectedDB[i] != -1) {
                    MolAtom aa = mb.getOtherAtom(a);
                    int indx1 = m.indexOf(a);
                    int indx2 = m.indexOf(aa);
                    // The bond is handled unless both ends are already marked in used; both ends
                    // are then marked.
                    if ((used[indx1] != -1 || used[indx2] != -1) && m.canBeCT(indx1, indx2)) {
                        if (showWigglyBond && !dominantTautomerization) {
                            setXBond(mb);
                        } else {
                            setMissedCisorTrans(m, mb, a, aa);
                        }
                        used[indx1] = -1;
                        used[indx2] = -1;
                    }
                }
                // Bits 0x1c0 are cleared so the comparison ignores the bits setMissedCisorTrans
                // copies.
                int uu = (mb.getFlags() & ~0x1c0);
                // for WUX type wedged single bond accepto atom cases
                if (uu == 49) {             // 49 = 16 | 32 | 1
                    w = mb;
                }
                if (y == 2) {
                    cond2 = true;
                }
            }
            // for WUX type wedged single bond other than acceptor atoms
            if (w != null && !cond2) {
                if (!isWavy(w.getOtherAtom(a), a, m)) {
                    w.setFlags(1);
                }
            }
        }
        CleanUtil.setCTWigglyBond(m);
        dearomatize(m, inp);
        SmilesImport.fixCisInSmallRings(m);
        m.stereoClean();
        return m;
    }

    // for reaction expanded structs. using implicit Hcount for connection tab
    private int getImpIndxOfExpIndx(int expIndx) {
        int[] w = null;
        if (reactionPath) {
            w = actIndxShift;
        } else {
            return expIndx;
        }
        int i = 0;
        int l = w.length;
        while (i - w[i] != expIndx && ++i < l) {
        }
        return i;
    }

    private void setInputCisorTrans(Molecule m, MolAtom a2, int bc) {
        int indx2 = m.indexOf(a2);
        for (int i = 0; i < bc; i++) {
            MolBond mb = a2.getBond(i);
            int type = mb.getType();
            if (type == 2) {
                MolAtom a3 = mb.getOtherAtom(a2);
                int indx3 = m.indexOf(a3);
                if (m.canBeCT(indx2, indx3)) {
                    setMissedCisorTrans(m, mb, a2, a3);
                }
            }
        }
    }

    /**
     * Copies the CT bits from the stored double bond between the same atoms, mapped to implicit
     * indices. If the stored bond is not double or either end has wuxType 2, the bond is set to X
     * instead.
     */
    private boolean setMissedCisorTrans(Molecule m, MolBond mb, MolAtom a2, MolAtom a3) {
        int f = (mb.getFlags() & 0x1c0);
        if (f == 0 || f != 0) {
            int indx2 = indexOf(m, a2);
            int indx3 = indexOf(m, a3);
            MolBond old = getBond(indx2, indx3);
            if (old.getType() == 2) {
                int ff = old.getFlags() & 0x1c0;
                MolAtom a1 = mb.getCTAtom1();
                MolAtom a4 = mb.getCTAtom4();
                if (wuxType[indx2] != 2 && wuxType[indx3] != 2) {
                    mb.setStereo2Flags(a1, a4, ff);
                } else {
                    setXBond(mb);
                }
            } else {
                setXBond(mb);
            }
        }
        return false;
    }

    /**
     * True when either end has parity 3 with four substituents, or wuxType 1 or 2 with three.
     */
    private boolean isWavy(MolAtom aa, MolAtom a, Molecule m) {
        int bc = aa.getBondCount() + aa.getImplicitHcount();
        int indx2 = m.indexOf(aa);
        int indx1 = m.indexOf(a);
        if (parityOfAtom[indx2] == 3 && bc == 4) {
            return true;
        }
        if ((wuxType[indx2] == 1 || wuxType[indx2] == 2) && bc == 3) {
            return true;
        }
        bc = a.getBondCount() + a.getImplicitHcount();
        if (parityOfAtom[indx1] == 3 && bc == 4) {
            return true;
        }
        if ((wuxType[indx1] == 1 || wuxType[indx1] == 2) && bc == 3) {
            return true;
        }
        return false;
    }

    /**
     * wux[inda] is -1 when no neighbour is recorded. In tautomer (non-dominant) or resonance mode,
     * four-coordinate atoms are left alone. wuxType 3 gives a CTU bond, 4 an X bond, and 1 or 2 a
     * wavy bond to neighbour wux[inda]. Returns true only if a bond changed.
     */
    private boolean setWUXBond(int bc, MolAtom a, Molecule m) {

        int inda = indexOf(m, a);
        if (wux[inda] == -1) {
            return false;
        }
        if ((canTaur && !dominantTautomerization) || canReso) {
            if (bc == 4) {
                return false;
            }
        }
        MolBond mb = null;
        int j = 0;
        if (wuxType[inda] == 3) {
            for (; j < bc; j++) {
                mb = a.getBond(j);
                MolAtom aa = mb.getOtherAtom(a);
                if (wux[inda] == indexOf(m, aa)) {
                    setCTUBond(mb);
                    return true;
                }
            }
        }
        if (wuxType[inda] == 4) {
            for (; j < bc; j++) {
                mb = a.getBond(j);
                MolAtom aa = mb.getOtherAtom(a);
                if (wux[inda] == indexOf(m, aa)) {
                    setXBond(mb);
                    return true;
                }
            }
        }
        if (wuxType[inda] == 1 || wuxType[inda] == 2) {
            //bonds have wedge
            for (; j < bc; j++) {
                mb = a.getBond(j);
                MolAtom aa = mb.getOtherAtom(a);
                if (wux[inda] == indexOf(m, aa)) {
                    setWavyBond(mb, bc);
                    return true;
                }
            }
        }
        return false;
    }
}
