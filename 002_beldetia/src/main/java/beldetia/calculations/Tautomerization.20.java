package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

    Molecule mol;

    Molecule oMol;

    MolAtom[] atomArray;

    private PolarGroups polarGroups;

    private RingAnalyzer rings;

    int[][] cHtab;

    // tautomere sources
    int[] Acceptors;

    /**
     * Donors and heteroD are parallel arrays with dCount used entries; the add methods always grow
     * both together.
     */
    int[] Donors;

    int dCount;

    int aCount;

    int atomCount;

    int sphereSize;

    int[][] di;

    int[] delocAble;

    int[] sAtom;

    int[][] initBonds;

    int[] nbCount;

    int[] protonC;

    boolean restrict; // for exocyclic atoms, keyatom means ring connection (and vice versa)
    
    /**
     * This is the largest path distance searched for a hetero partner. isHeteroExist and
     * isHeteroAcceptorExist lower it to 2 * c when c < pL / 2.
     */
    int pL = 4;

    int[] heteroD;

    boolean[] forcedA;

    boolean genericCalc;

    int actAtomIndx;

    int actAcc;

    int actCDonor;

    int actFalseCarbonAcceptor;

    int actExclAraCount;

    int actCommonNb;

    boolean oddDist;

    /**
     * Checks for an aromatic acceptor neighbor other than ref; stores it in actAcc.
     */
    private boolean isAraAccNbExist(int ai, int ref) {
        // actAcc is written only on success; on false it keeps its previous value.
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            // Neighbor indices at or above atomCount are skipped here and in every scan of cHtab
            // in this class.
            if (nb < atomCount) {
                if (isArA(nb) && nb != ref) {
                    if (isAcceptor(nb)) {
                        actAcc = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks for an aromatic donor neighbor other than ref.
     */
    private boolean isAraDonNbExist(int ai, int ref) {
        // With no reference atom this check always fails, unlike the aromatic acceptor and
        // aliphatic donor variants.
        if (ref == -1) {
            return false;
        }
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb) && nb != ref) {
                    if (isDonor(nb)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks for a non-aromatic donor neighbor other than ref.
     */
    private boolean isAliDonNbExist(int ai, int ref) {
        int L = cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (!isArA(nb) && nb != ref) {
                    if (isDonor(nb)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Exclusion of nonvalid donors */
    private boolean isOneWayAraNitrogen(int ai) {
        // Needs protonC 7 with charge +1, exactly the double bonding isDBondedExactly checks, and
        // a non-aromatic neighbor. That neighbor is also left in actAtomIndx.
        if (protonC[ai] == 7 && getCharge(ai) == 1) {
            if (isDBondedExactly(ai)) {
                if (isAliBondExist(ai)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Finds a non-aromatic neighbor and stores it in actAtomIndx. */
    private boolean isAliBondExist(int ai) {
        // The first non-aromatic neighbor in cHtab order is reported through actAtomIndx, which is
        // left unchanged when there is none.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (!isArA(nb)) {
                    actAtomIndx = nb;
                    return true;
                }
            }
        }
        return false;
    }
 /* -------------------------------------------------------------------
  * Search new delocable atoms
  * Example:
  *       Cc2ccccc2Nc1ccccc1
  * ------------------------------------------------------------------ */

    private boolean isAraDonorDefined(int ai, int[] ta, int[] cc) {
        // Looks at most two bonds away along bond type 4, the aromatic type in MolBond. The first
        // step must reach a delocable aromatic neighbor; the second step goes to its aromatic
        // neighbors other than ai. A donor, an acceptor at the second step, or an odd aromatic
        // atom gives true.
        int i = 0, j, a;
        boolean find = false;
        MolBond mb;
        while (i < cHtab[ai].length && !find) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                mb = getBond(mol, nb, ai, true);
                if (getBondType(mb) == 4) {
                    if (delocAble[nb] == 1) {
                        j = 0;
                        if (isArA(nb)) {
                            if (isDonor(nb)) {
                                return true;
                            }
                            if (isEvenDefinedOddAra(nb, cc)) {
                                return true;
                            }
                            while (j < cHtab[nb].length && !find) {
                                int nnb = cHtab[nb][j];
                                if (nnb < atomCount) {
                                    if (nnb != ai) {
                                        mb = getBond(mol, nnb, nb, true);
                                        if (getBondType(mb) == 4) {
                                            if (isArA(nnb)) {
                                                if (isEvenDefined(nnb, ta)) {
                                                    return true;
                                                }
                                                if (isDonor(nnb)) {
                                                    return true;
                                                }
                                                if (isEvenDefinedOddAra(nnb, cc)) {
                                                    return true;
                                                }
                                            }

                                        }
                                    }
                                }
                                j++;
                            }
                        }
                    }
                }
            }
            i++;
        }
        return false;
    }

    private boolean isEvenDefined(int nnb, int[] ta) {
        if (isAcceptor(nnb)) {
            return true;
        }
        return false;
    }

    private boolean isEvenDefinedOddAra(int ai, int[] cc) {
        if (isExistingOddAra(ai)) {
            return true;
        }
        return false;
    }

    private boolean isExistingOddAra(int ai) {
        if (isOddAra(ai)) {
            return true;
        }
        return false;
    }
 /* -------------------------------------------------------------------
  * Point:
  *               C=C-C=C-C=C
  *               Aj        D
  *               \
  *                C= ...
  *
  *  Acceptors in resonance with the neighbor polar stereocenters can
  * be followed by a terminal carbon donor
  * ------------------------------------------------------------------ */

    private void addTerminalCarbonAliDonors() {
        int[] td = new int[atomCount];
        int[] used = new int[atomCount];
        int j = 0, c, k = 0;
        int[] y = new int[4];
        int[] z = new int[4];

        for (int i = 0; i < dCount; i++) {
            int a = Donors[i];
            // Only non-aromatic donors that have a heteroD partner seed new carbon donors.
            if (heteroD[i] != -1) {
                if (!isArA(a)) {
                    y = getNewTerminalCarbonDonor(a);
                    if (y != null) {
                        k = 0;
                        c = 0;
                        // y is a list of candidate carbons ended by -1, and at most four of them
                        // are tried.
                        while ((y[k] != -1) && k < 4) {
                            // The first path is unrestricted; restrict becomes true only for the
                            // retry through a ring neighbor.
                            restrict = false;
                            calcDelocPath(y[k], -1, -1);
                            c = getActiveUnsaturatedBondCount(y[k]);
                            // used stops a carbon reached from several donors from being appended
                            // twice, which also keeps j within td's length of atomCount.
                            if (used[y[k]] == 0) {
                                actCDonor = y[k];
                                if (isHeteroExist(c, -1)) {
                                    td[j] = y[k];
                                    used[y[k]] = 1;
                                    j++;
                                } else if (rings.isInRing()[y[k]]) {
                                    /*  search for other ring */
                                    restrict = true;
                                    // getNbSphereAtoms reads the sphere built by the unrestricted
                                    // calcDelocPath above. It must run before the restricted calls
                                    // below overwrite that sphere.
                                    z = getNbSphereAtoms(nbCount[y[k]]);
                                    boolean find = false;
                                    // Only the first four slots of z are scanned. The first ring
                                    // neighbor that yields a hetero partner wins.
                                    for (int v = 0; v < 4 && !find; v++) {
                                        if (z[v] != -1) {
                                            if (rings.isInRing()[z[v]]) {
                                                calcDelocPath(y[k], z[v], y[k]);
                                                c = getActiveUnsaturatedBondCount(y[k]);
                                                actCDonor = y[k];
                                                if (isHeteroExist(c, -1)) {
                                                    td[j] = y[k];
                                                    used[y[k]] = 1;
                                                    j++;
                                                    find = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            actCDonor = -1;
                            k++;
                        }
                    }
                }
            }
        }
        // Donors and heteroD grow together so that index i still matches in both arrays. Each new
        // entry lists the carbon as its own heteroD and is marked delocAble.
        if (j != 0) {
            int[] d = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                d[i] = Donors[i];
            }
            Donors = new int[dCount + j];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = d[i];
            }
            for (int i = dCount; i < dCount + j; i++) {
                Donors[i] = td[i - dCount];
                delocAble[td[i - dCount]] = 1;
            }
            int[] h = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                h[i] = heteroD[i];
            }

            heteroD = new int[dCount + j];

            for (int i = 0; i < dCount; i++) {
                heteroD[i] = h[i];
            }
            for (int i = dCount; i < dCount + j; i++) {
                heteroD[i] = td[i - dCount];
            }
            dCount = dCount + j;
        }
    }
 /* -------------------------------------------------------------------
 * Jump carbons
 *
 *      NH
  *  HO-C=CH--C=N
 * ------------------------------------------------------------------- */
 /*
   Amino groups with two heavy atom neighbors can be followed by a
   C-H donor atom which can be joined to any other later defined
   tautomerz donor.  Ring, polar or acceptable atoms are excluded
   this time.
 */

    private void addLatentToluolCarbon3() {
        int newd = -1;
        int i = 0;
        boolean find = false;
        int[] z = new int[4];
        int v = 0;
        // The scan stops at the first qualifying carbon, so at most one donor is added per call.
        while (i < atomCount && !find) {
            if (!isDonor(i)) {
                if (protonC[i] == 6) {
                    // Only a carbon still marked -1 in delocAble qualifies. It also needs four
                    // cHtab entries (those at or above atomCount included), an H, an aromatic
                    // neighbor, and isNGenAble.
                    if (delocAble[i] == -1) {
                        if (cHtab[i].length == 4) {
                            if (isHExist(i)) {
                                if (isAlphaAraExist(i)) {
                                    if (isNGenAble(i)) {
                                        restrict = false;
                                        calcDelocPath(i, -1, -1);
                                        int c = getUnsaturatedBondCount(i);
                                        actCDonor = i;
                                        if (isHeteroDonorExist(c)) {
                                            newd = i;
                                            find = true;
                                        } else if (rings.isInRing()[i]) {
                                            /*  search for other ring */
                                            restrict = true;
                                            // z must be taken from the unrestricted sphere before
                                            // the restricted calcDelocPath calls replace it.
                                            z = getNbSphereAtoms(nbCount[i]);
                                            v = 0;
                                            find = false;
                                            while (v < 4 && !find) {
                                                if (z[v] != -1) {
                                                    if (rings.isInRing()[z[v]]) {
                                                        calcDelocPath(i, z[v], i);
                                                        c = getUnsaturatedBondCount(i);
                                                        actCDonor = i;
                                                        if (isHeteroDonorExist(c)) {
                                                            newd = i;
                                                            find = true;
                                                        }
                                                    }
                                                }
                                                v++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reset so that actCDonor never keeps pointing at a carbon once it has been tested.
            actCDonor = -1;
            i++;
        }
        /* rewrite donor and heteroD lists */
        if (find) {
            int[] d = new int[dCount];
            for (i = 0; i < dCount; i++) {
                d[i] = Donors[i];
            }
            Donors = new int[dCount + 1];
            for (i = 0; i < dCount; i++) {
                Donors[i] = d[i];
            }
            Donors[dCount] = newd;
            delocAble[newd] = 1;
            int[] h = new int[dCount];
            for (i = 0; i < dCount; i++) {
                h[i] = heteroD[i];
            }
            heteroD = new int[dCount + 1];
            for (i = 0; i < dCount; i++) {
                heteroD[i] = h[i];
            }
            heteroD[dCount] = newd;
            dCount = dCount + 1;
        }
    }

    private boolean isAlphaAraExist(int ai) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any member of polar group gi has an aromatic neighbor.
     */
    private boolean isGroupHasAlphaAraNb(int ai, int gi) {
        int[] z = polarGroups.getThisGroup(gi);
        for (int i = 0; i < z.length; i++) {
            int ga = z[i];
            if (isAlphaAraExist(ga)) {
                return true;
            }
        }
        return false;
    }
   /* -------------------------------------------------------------------
    * Point:
    *               D=C-C--A
    *                 \
    *                  C= ...
    *
    *  Terminal carbon donor neighboring of an acceptor can be considered as
    * a "latent donor" (as in the case of delocpath).
    * -------------------------------------------------------------------- */

    private void addLatentCarbonAliDonors() {
        // This is the same scan as addTerminalCarbonAliDonors, but it is seeded from non-aromatic
        // acceptors and tested with the plain bond count and isHeteroDonorExist.
        int[] td = new int[atomCount];
        int[] used = new int[atomCount];
        int j = 0, c, k = 0;
        int[] y = new int[6];
        int[] z = new int[6];
        for (int i = 0; i < aCount; i++) {
            int a = Acceptors[i];
            if (!isArA(a)) {
                y = getNewTerminalCarbonDonor(a);
                if (y != null) {
                    k = 0;
                    c = 0;
                    while ((y[k] != -1) && k < 4) {
                        restrict = false;
                        calcDelocPath(y[k], -1, -1);
                        c = getUnsaturatedBondCount(y[k]);
                        if (used[y[k]] == 0) {
                            actCDonor = y[k];
                            if (isHeteroDonorExist(c)) {
                                td[j] = y[k];
                                used[y[k]] = 1;
                                j++;
                            } else if (rings.isInRing()[y[k]]) {
                                /*  search for other ring */
                                restrict = true;
                                // z must be taken from the unrestricted sphere before the
                                // restricted calcDelocPath calls replace it.
                                z = getNbSphereAtoms(nbCount[y[k]]);
                                boolean find = false;
                                for (int v = 0; v < 4 && !find; v++) {
                                    if (z[v] != -1) {
                                        if (rings.isInRing()[z[v]]) {
                                            calcDelocPath(y[k], z[v], y[k]);
                                            c = getUnsaturatedBondCount(y[k]);
                                            actCDonor = y[k];
                                            if (isHeteroDonorExist(c)) {
                                                td[j] = y[k];
                                                used[y[k]] = 1;
                                                j++;
                                                find = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        actCDonor = -1;
                        k++;
                    }
                }
            }
        }
        if (j != 0) {
            int[] d = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                d[i] = Donors[i];
            }
            Donors = new int[dCount + j];
            for (int i = 0; i < dCount; i++) {
                Donors[i] = d[i];
            }
            for (int i = dCount; i < dCount + j; i++) {
                Donors[i] = td[i - dCount];
                delocAble[td[i - dCount]] = 1;
            }
            int[] h = new int[dCount];
            for (int i = 0; i < dCount; i++) {
                h[i] = heteroD[i];
            }

            heteroD = new int[dCount + j];

            for (int i = 0; i < dCount; i++) {
                heteroD[i] = h[i];
            }
            for (int i = dCount; i < dCount + j; i++) {
                heteroD[i] = td[i - dCount];
            }
            dCount = dCount + j;
        }
    }
  /* --------------------------------------------------------------------
   * ------- support -------
   * ------------------------------------------------------------------ */

    private int[] getNbSphereAtoms(int L) {
        int k = 0;
        // The result has six slots preset to -1 and holds at most L sphere atoms at distance 1, in
        // sAtom order. Callers skip the -1 slots.
        int[] z = {-1, -1, -1, -1, -1, -1};
        for (int i = 0; i < sphereSize && k < L; i++) {
            int sa = sAtom[i];
            if (di[sa][1] == 1) {
                z[k] = sa;
                k++;
            }
        }
        return z;
    }

    private int getNbSphereAtomCount(int ai) {
        int k = 0;
        int L = cHtab[ai].length;
        // The keyatom is counted even when it is not in the sphere.
        int kk = getKeyatom();
        int ex = 0;
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (kk == nb) {
                    if (isExcludedAtom(nb)) {
                        ex++;
                    } else if (isGProtAraC(nb)) {
                        ex++;
                    }
                    k++;
                } else if (isSphereAtom(nb)) {
                    if (isExcludedAtom(nb)) {
                        ex++;
                    } else if (isGProtAraC(nb)) {
                        ex++;
                    }
                    k++;
                }
            }
        }
        // A negative count means every counted neighbor was excluded or a GProtAraC. With no
        // counted neighbor, ex == k == 0 and 0 is returned.
        if (ex == k) {
            return -k;
        }
        return k;
    }

    private boolean isSphereAtom(int ai) {
        for (int i = 0; i < sphereSize; i++) {
            int sa = sAtom[i];
            if (sa == ai) {
                return true;
            }
        }
        return false;
    }

    /**
     * In generic mode, bonds on excluded aromatic atoms are taken off the count.
     */
    private int getActiveUnsaturatedBondCount(int a) {
        int z;
        if (!genericCalc) {
            z = getUnsaturatedBondCount(a);
        } else {

            // Java evaluates the left operand first, so actExclAraCount is the value just
            // refreshed by that same call. It counts bond ends on excluded aromatic sphere atoms,
            // and two ends make one bond, so 6 ends take 3 off the count.
            z = getUnsaturatedBondCount(a) - actExclAraCount / 2;
        }
        return z;
    }

    /**
     * Counts bonds over the current sphere, then adds atom a's own bonds after the sphere loop.
     * Each non-single bond counts 1 and a triple counts 2. Every bond is met from both ends, so
     * the sum is halved: one triple bond between two sphere atoms adds 2 + 2 = 4, giving 2.
     */
    private int getUnsaturatedBondCount(int a) {

        int c = 0;
        int i = 0;
        // This reset must stay. getActiveUnsaturatedBondCount reads the field right after this
        // method returns and expects only this call's count.
        actExclAraCount = 0;
        for (; i < sphereSize; i++) {
            int sa = sAtom[i];
            for (int j = 0; j < initBonds[sa].length; j++) {
                if (initBonds[sa][j] == 3) {
                    c = c + 2;
                } else if (initBonds[sa][j] != 1) {
                    c++;
                    if (isArA(sa)) {
                        if (isExclAra(sa)) {
                            actExclAraCount++;
                        }
                    }
                }
            }
        }
        for (int j = 0; j < initBonds[a].length; j++) {
            if (initBonds[a][j] == 3) {
                c = c + 2;
            } else if (initBonds[a][j] != 1) {
                c++;
            }
        }
        // Integer division: an odd total, such as a lone end of a bond from a to a non-sphere
        // atom, rounds down.
        return c / 2;
    }

    private boolean isHeteroExist(int c, int ai) {
        int j = 0;
        // oddDist is reset here so a value from an earlier call never survives into this one.
        oddDist = false;
        if (c == 0) {
            return false;
        }
        // The distance cap is pL unless c < pL / 2. With pL at 4 that means c == 1, so y = 2 and
        // only atoms at distance 2 or less are tried; c of 2 or more keeps 4.
        int y = pL;
        if (c < pL / 2) {
            y = 2 * c;
        }
        int carbonD = 0;
        boolean terminalBonded = false;
        boolean criticalAcc = false;
        isAllowedOddDist(ai);                   // in generic form
        if (isTerminalDBondedAtom(ai)) {
            terminalBonded = true;
        }
        boolean condition = false;
        // Sphere atoms are tried in sAtom order. The first accepted atom returns at once, so this
        // order decides when forcedA[ai] is set.
        while (j < sphereSize) {
            int sa = sAtom[j];
            if (protonC[sa] != 6) {
                if (di[sa][1] <= y) {
                    if (!isOddNumber(di[sa][1])) {
                        if (isDonor(sa)) {
                            if (isHeteroDCorrect(sa)) {
                                if (isAraOpen(sa, ai)) {
                                    // ai == -1 means there is no reference atom, and then the path
                                    // checks and forcedA are skipped.
                                    if (ai != -1) {
                                        if (!isTauPathAllowed43(ai, sa)) {
                                            criticalAcc = true;
                                            j++;
                                            continue;
                                        } else if (isArA(ai)) {
                                            forcedA[ai] = true;
                                        }
                                    }
                                    return true;
                                }
                            }
                        } else {
                            if (isHeteroACorrect(sa)) {
                                if (isAraAccOpen(sa, ai)) {
                                    if (ai != -1) {
                                        if (!isTauPathAllowed43(ai, sa)) {
                                            criticalAcc = true;
                                            j++;
                                            continue;
                                        }
                                        forcedA[ai] = true;
                                    }
                                    return true;
                                }
                            }
                        }
                    } else {
                        if (isDonor(sa)) {
                            // Odd-distance donors are considered only when there is a reference
                            // atom.
                            if (ai == -1) {
                                j++;
                                continue;
                            }
                            // check polar groups
                            if (isPyrroleCounterLoopExist(sa, pL, di[sa][1], ai)) {
                                if (!isTauPathAllowed43(ai, sa)) {
                                    criticalAcc = true;
                                    j++;
                                    continue;
                                }
                                forcedA[ai] = true;
                                return true;
                            }
                            if (isHeteroDCorrect(sa)) {
                                oddDist = true;
                                if (!isTauPathAllowed43(ai, sa)) {
                                    criticalAcc = true;
                                    j++;
                                    continue;
                                }
                            }
                        } else if (isHeteroACorrect(sa)) {
                            // A non-aromatic acceptor at odd distance only sets oddDist; it never
                            // makes this method return true.
                            if (!isArA(sa)) {
                                if (forcedA[sa]) {
                                    oddDist = true;
                                }
                                if (isTauPathAllowed42(ai, sa)) {
                                    oddDist = true;
                                }
                            } else {
                                if (!isTauPathAllowed43(ai, sa)) {
                                    criticalAcc = true;
                                    j++;
                                    continue;
                                }
                                // 5-3 correct
                                if (isTauPathAllowed_53(sa, ai, di[sa][1])) {
                                    forcedA[ai] = true;
                                    return true;
                                }
                                oddDist = true;
                            }
                        }
                    }
                }
            }
            j++;
        }
        // actFalseCarbonAcceptor is set only on the false return, when at least one atom was
        // rejected by isTauPathAllowed43.
        if (criticalAcc) {
            actFalseCarbonAcceptor = ai;
        }
        if (terminalBonded) {
            if (!oddDist) {
                oddDist = false;
            }
        }
        return false;
    }
    /*
     * This function is for genericTaus only
     * checks whether aromatic carbon has an acceptor or donor neighbor
     */

    private boolean isAllowedOddDist(int ai) {
        if (ai == -1) {
            return false;
        }
        if (isArA(ai)) {
            if (protonC[ai] == 6) {
                for (int i = 0; i < cHtab[ai].length; i++) {
                    int nb = cHtab[ai][i];
                    if (nb < atomCount) {
                        if (isAcceptor(nb) || isDonor(nb)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
 /*--------------------------------------------------------------------
 *
 * in generic mode considers 1,2 aromatic acceptors
 */

    private boolean isCreditAraAcceptor(int pa, int root) {
        // Credit is given only in generic mode, for an aromatic carbon root. pa must be an
        // aromatic atom at distance 1, joined to root by an aromatic bond, with a non-aromatic
        // donor neighbor other than root.
        if (!isArA(root)) {
            return false;
        }
        if (!genericCalc) {
            return false;
        }
        if (protonC[root] != 6) {
            return false;
        }
        boolean critical = false;
        if (di[pa][1] == 1) {
            if (isArA(pa)) {
                MolBond mb = getBond(mol, pa, root, true);
                if (getBondType(mb) == 4) {
                    if (isAlphaAliDonExist(pa, root)) {
                        critical = true;
                    }
                }
            }
        }
        return critical;
    }
    /*
     *  true if at least two even-distance donors lie on the path back to criticalAcc
     */

    private boolean isRightAraDA(int candidate, int criticalAcc) {
        // Walks the parent links in di[x][2], starting from the candidate's parent, so the
        // candidate itself is never counted. criticalAcc must lie on that chain, because the walk
        // ends only when it is reached. Donors at distances 2 and 4 give c = 2 and true.
        int parent = di[candidate][2];
        int c = 0;
        while (parent != criticalAcc) {
            if (isDonor(parent)) {
                if (!isOddNumber(di[parent][1]) && parent != criticalAcc) {
                    c++;
                }
            }
            parent = di[parent][2];
        }
        if (c >= 2) {
            return true;
        }
        return false;
    }
 /*--------------------------------------------------------------------
 * ------- Aromatic polarity -------
 * May be excluded if an other modification occures
 * 1H-Pyrrole polar interaction
 *
 */

    private boolean isPyrroleCounterLoopExist(int sa, int pL, int dist, int ai) {
        if (protonC[sa] != 7) {
            return false;
        }
        if (!isArA(sa)) {
            return false;
        }
        // Here pL is the parameter, not the field. With 4 only dist 1 or less passes: 1 + 3 = 4 is
        // kept, 2 + 3 = 5 is rejected.
        if (dist + 3 > pL) {
            return false;
        }
        int sideCond = 0;
        boolean accCond = false;
        boolean x = false;
        int xa = 0;
        int acc1 = 0;
        int acc2 = 0;
        // isAlphaAraAccExist reports its atom through actAtomIndx, so the value is copied at once
        // before the next call overwrites it.
        if (isAlphaAraAccExist(ai, true)) {
            x = true;
            xa = actAtomIndx;
        }
        for (int i = 0; i < cHtab[sa].length; i++) {
            int nb = cHtab[sa][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    if (isAcceptor(nb)) {
                        acc1 = nb;
                        sideCond++;
                        if (isAlphaAraAccExist(acc1, true)) {
                            acc2 = actAtomIndx;
                            // accCond needs a second aromatic acceptor at the same path distance
                            // as acc1. With several acceptor neighbors, the last one sets acc1 and
                            // acc2.
                            if (di[acc2][1] == di[acc1][1]) {
                                accCond = true;
                            }
                        }
                    }
                }
            }
        }
        if (accCond) {
            if (sideCond == 2) {
                return true;
            }
        }
        if (accCond) {
            if (sideCond == 1) {
                if (x) {
                    if (di[acc2][2] == xa) {
                        return true;
                    }
                }
            }
        }
        if (!x) {
            return false;
        }
        // The lookups below step along aromatic neighbors from xa and sa. Any pair found joined by
        // a double bond gives true.
        int y = getAraNb(xa, ai);
        int yy = getAraNb(sa, ai, y);
        // Bonds here come from oMol, not mol. A missing bond gives null and is skipped, and type 2
        // is a double bond.
        MolBond f_ = getBond(oMol, yy, y, false);
        if (f_ != null) {
            if (f_.getType() == 2) {
                return true;
            }
        }
        int xy = getAraNb(xa, ai, y);
        int xyy = getAraNb(sa, ai, y);
        f_ = getBond(oMol, xyy, xy, false);
        if (f_ != null) {
            if (f_.getType() == 2) {
                return true;
            }
        }
        int y_ = getAraNb(y, xa, yy);
        int y__ = getAraNb(y_, y);
        int yy_ = getAraNb(yy, sa, y);
        int yy__ = getAraNb(yy_, yy);
        MolBond f = getBond(oMol, yy__, y__, false);
        if (f != null) {
            if (f.getType() == 2) {
                return true;
            }
        }
        return false;
    }

 /*--------------------------------------------------------------------
 * Exists by defining right aromatic acceptor
 * Accepts 1,2 configurations but rejects 1,3 for generic aromatic stereocenter
 *
 * Warning when generic tautomerz calculated!!!
 */

    private boolean isFiveMemAraLoopExist(int araAcc, int araDon) {
        // Requires protonC 7 for araAcc and an aromatic jumper carbon araDon at distance 1. X and
        // Z, aromatic neighbors taken away from each other's partner, must share a delocable
        // common neighbor, which isCommonNbExist reports through actCommonNb.
        if (araAcc == -1) {
            return false;
        }
        if (protonC[araAcc] != 7) {
            return false;
        }
        if (!isArA(araDon)) {
            return false;
        }
        if (!isJumperCarbon(araDon)) {
            return false;
        }
        if (di[araDon][1] != 1) {
            return false;
        }
        int Z = getAraNb(araDon, araAcc);
        if (Z == -1) {
            return false;
        }
        int X = getAraNb(araAcc, araDon);
        if (X == -1) {
            return false;
        }
        if (!isCommonNbExist(X, Z)) {
            return false;
        }
        if (delocAble[actCommonNb] != 1) {

            return false;
        }
        return true;
    }

    private boolean isPreHeteroAcc(int sa, Molecule m) {
        boolean cond1 = false;
        boolean cond2 = false;
        // The element comes from m, while neighbors and charge come from cHtab and atomArray, so m
        // must share this instance's atom indexing.
        if (m.getAtom(sa).getAtno() != 7) {
            return false;
        }
        int L = cHtab[sa].length;
        // A neutral nitrogen needs exactly two cHtab entries; a charged one may have any number.
        if (L != 2) {
            if (atomArray[sa].getCharge() == 0) {
                return false;
            }
        }
        // The non-single bond and the acceptor may lie on different neighbors.
        for (int i = 0; i < L; i++) {
            int nb = cHtab[sa][i];
            if (nb < atomCount) {
                int bt = getBond(sa, nb).getType();
                if (bt != 1) {
                    cond1 = true;
                }
                if (isAcceptor(nb)) {
                    cond2 = true;
                }
            }
        }
        if (cond1 && cond2) {
            return true;
        }
        return false;
    }

    private boolean isHeteroAcceptorExist(int c, int ai) {
        int j = 0;
        if (c == 0) {
            return false;
        }
        // This is the same distance cap as in isHeteroExist.
        int y = pL;
        if (c < pL / 2) {
            y = 2 * c;
        }
        while (j < sphereSize) {
            int sa = sAtom[j];
            if (protonC[sa] != 6) {
                if (di[sa][1] <= y) {
                    // Only non-carbon atoms at even distance count. An aromatic acceptor needs a
                    // double bond and an open aliphatic donor; a non-aromatic acceptor must be
                    // unsaturated at that distance; an aromatic donor needs isAliDonOpen.
                    if (!isOddNumber(di[sa][1])) {
                        if (isAcceptor(sa)) {
                            if (isArA(sa)) {
                                if (isDoubleBondedAraAtom(sa)) {
                                    if (isAliDonOpen(sa, ai)) {
                                        return true;
                                    }
                                }
                            } else if (isUnsaturatedAcceptor(sa, di[sa][1])) {
                                return true;
                            }
                        } else if (isDonor(sa)) {
                            if (isArA(sa)) {
                                if (isAliDonOpen(sa, ai)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            j++;
        }
        return false;
    }

}
