package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule oMol;
    Molecule fMol;
    MolAtom[] atomArray;
    private Charge charge;
    int[][] cHtab;
    int[] Acceptors;
    int[] Donors;
    int dCount;
    int aCount;
    int atomCount;
    int[][] di;
    int[] delocAble;
    int[] initCharge;
    int[] initHCount;
    int[] initLPCount;
    int[] initRCount;
    int[] gn;
    int[] protonC;
    boolean canReso;
    boolean[] forcedA;
    boolean nGeneric = false;
    /**
     * These fields carry side results out of the helper predicates. Read each right after the call
     * that sets it, because the next helper call overwrites it.
     */
    int actAtomIndx;
    int actAcc;
    int actForcedA;
    int actCommonNb;
    int actara1;
    int actara2;
    boolean[] upari;
    private boolean canResCanTaur = false;
    boolean ara_tc = true;

    /**
     * Excludes carbon atoms from the acceptor atom list for which the
     * connecting atom is participating in an aromatic ring.
     */
    private void excludeCarbonAraAceptors(boolean b) {
        // With generic mode on and ara_tc off, the acceptor list is left untouched.
        if ((this.nGeneric) && (!this.ara_tc)) {
            return;
        }
        int ri;
        int a, s;
        int[] ta = new int[oMol.getAtomCount()];
        int j = 0;
        int[] used = new int[oMol.getAtomCount()];
        int[] usedr = new int[charge.aAtoms.length];
        boolean r = false;
        boolean rr = false;
        //Removing Carbon only ring-member but hetero ring-atom bonded 2 ring members atoms
        for (int i = 0; i < aCount; i++) { // for all acceptors do ...
            a = Acceptors[i];
            if (isArA(a)) {
                // Ring atoms are marked used once their ring has been handled, so later acceptors
                // from the same ring are skipped.
                if (used[a] == 1) { //already taken into 1 ring we escaping
                    continue;
                }
                if (b) {
                    ri = charge.findSmallestAraRing(a);
                    s = charge.aAtoms[ri].length;
                    // Carbon acceptors in an aromatic ring larger than five atoms are dropped
                    // outright.
                    if ((s > 5) && (charge.getSymbol(a).equals("C"))) {
                        used[a] = 1;
                        continue;
                    }

                    if ((charge.getSymbol(a).equals("C"))
                            && (isCrossAra(a, this.fMol))) {
                        // In an all-carbon ring, the crossed carbons replace a. Passing the ring
                        // size s as the minimum makes the size test in isAraCrossed always pass.
                        rr = isCarbonAraRing(ri);
                        if (rr) {
                            for (int k = 0; k < charge.aAtoms[ri].length; k++) {
                                int aa = charge.aAtoms[ri][k];
                                if (isAraCrossed(aa, ri, s)) {
                                    // upari may be null, so every write to it is guarded.
                                    if (upari != null) this.upari[aa] = true;
                                    ta[j] = aa;
                                    j++;
                                    used[aa] = 1;
                                }
                            }
                        }
                        used[a] = 1;
                        continue;
                    } else if ((charge.getSymbol(a).equals("C"))
                            && (isCrossAra(a, this.fMol))) {
                        used[a] = 1;
                        continue;
                    }else {
                        // isInertAraRing also leaves the last pyrrole-like N of the ring in
                        // actAtomIndx. The calls at lines 96 and 102 pass that value on, so this
                        // call must stay ahead of them.
                        r = isInertAraRing(ri);
                    }

                    if ((charge.getPolarGroups().groupType[a] == 2152)
                            && (charge.getPolarGroups().groupProperty[a] == 572)) {
                        // If there is no alpha X-H, the acceptor and actCommonNb are both marked
                        // used. actCommonNb is read as the preceding helper calls left it.
                        if (!isAlphaXHExist(a, this.actAtomIndx)) {
                            used[a] = 1;
                            used[this.actCommonNb] = 1;
                            continue;
                        }
                    } else if (r) {
                        if (!isXHRing(ri, this.actAtomIndx, a)) {
                            used[a] = 1;
                            continue;
                        }
                        // Clearing r sends the acceptor to the single-atom branch below, so only a
                        // itself is kept and the ring atoms are not expanded.
                        r = false;
                    }

                } else {
                    // When b is false, the largest ring is used. An all-carbon ring is replaced by
                    // its diazo-like atoms plus its crossed carbons, and carbons count as crossed
                    // only in rings of at least 10 atoms.
                    ri = charge.getLargestRing(a);
                    r = isCarbonAraRing(ri);
                }

                if (r) {
                    for (int k = 0; k < charge.aAtoms[ri].length; k++) {
                        int aa = charge.aAtoms[ri][k];
                        if (isDiazoLike(aa)) {
                            ta[j] = aa;
                            j++;
                        } else if (isAraCrossed(aa, ri, 10)) {
                            if (upari != null) this.upari[aa] = true;
                            ta[j] = aa;
                            j++;
                        }
                        used[aa] = 1;
                    }
                } else {
                    ta[j] = a;
                    j++;
                }
            } else { // a aliphatic acc
                ta[j] = a;
                j++;
            }
        }

        // Acceptors is replaced by the compacted list and aCount now matches its length. Callers
        // must not keep the old array.
        this.aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }

    }

    private boolean isAraCrossed(int ai, int ri, int si) {
        if (!charge.getSymbol(ai).equals("C")) {
            return false;
        }
        if (charge.aAtoms[ri].length < si) {
            return false;
        }
        if (getAraBondCount(ai, -1, -1) != 2) {
            return false;
        }
        // actara1 and actara2 are read as left by the getAraBondCount call just above. Both must
        // carry three aromatic bonds.
        int a1 = this.actara1;
        int a2 = this.actara2;
        if (getAraBondCount(a1, -1, -1) != 3) {
            return false;
        }
        if (getAraBondCount(a2, -1, -1) != 3) {
            return false;
        }
        return true;
    }

    /**
     * Determines whether the carbon atom sits in a ring of at most five members
     * next to a ring carbon bearing an X-H substituent, with the pyrrole-like N
     * as the aromatic neighbour.
     *
     * @param ri ring index in ring set
     * @return true if such an X-H ring is found, false otherwise
     */
    private boolean isXHRing(int ri, int nh, int ai) {
        if (!charge.getSymbol(ai).equals("C")) {
            return false;
        }
        if (nh == -1) {
            return false;
        }
        if (charge.aAtoms[ri].length > 5) {
            return false;
        }
        if (!isDBondedExactly(ai)) {
            return false;
        }
        // nh was captured from actAtomIndx when the call was made. This line re-reads the field
        // after isDBondedExactly, so y holds whatever that call left there, which need not equal
        // nh.
        int y = this.actAtomIndx;

        if (!charge.getSymbol(y).equals("C")) {
            return false;
        }
        int XH = getAliNb(y, -1);
        if (XH != -1) {
            int t = charge.getPolarGroups().carboxy[XH];
            if (t == 900) {
                // Either the aromatic neighbour of y other than ai, or the aromatic neighbour of
                // ai other than y, must be the pyrrole-like N.
                int z = getAraNb(y, ai);
                if (z == nh) {
                    return true;
                }
                z = getAraNb(ai, y);
                if (z == nh) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAlphaXHExist(int a1, int a2) {
        if (isCommonNbExist(a1, a2)) {
            int XH = getAliNb(this.actCommonNb, -1);
            if (XH != -1) {
                int t = charge.getPolarGroups().carboxy[XH];
                if (t == 900) {
                    return true;
                }
            }
        }
        return false;
    }

    private void reducePyracationAcceptor() {
        int[] ta = new int[aCount];
        int j = 0;
        for (int i = 0; i < aCount; i++) {
            int a = Acceptors[i];
            if (isArA(a)) {
                // An aromatic N acceptor is dropped only when isResAblePyrrCation returns -1. If
                // neither resonance flag is set it returns 0, so every acceptor is kept.
                if (protonC[a] == 7) {
                    int z = isResAblePyrrCation(a);
                    if ((z == 1) || (z == 0)) {
                        ta[j] = a;
                        j++;
                    }
                } else {
                    ta[j] = a;
                    j++;
                }
            } else {
                ta[j] = a;
                j++;
            }
        }
        this.aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }

    private void reduceDonAccCount() {
        int i, j, a;
        int[] td = new int[dCount];
        j = 0;
        for (i = 0; i < dCount; i++) {
            a = Donors[i];
            // The same filter is applied to donors and then to acceptors. Aromatic N is dropped
            // when it is NMe-pyrrole-like, and aromatic carbon is kept only if it was initially
            // charged.
            if (isArA(a)) {
                if (protonC[a] == 7) {
                    if (!isNMePyrroleType(a)) {
                        td[j] = a;
                        j++;
                    }
                } else if (protonC[a] != 6) {
                    td[j] = a;
                    j++;
                } else if (initCharge[a] != 0) {
                    td[j] = a;
                    j++;
                }
            } else {
                td[j] = a;
                j++;
            }
        }

        this.dCount = j;
        Donors = new int[dCount];
        for (i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
        int[] ta = new int[aCount];
        j = 0;
        for (i = 0; i < aCount; i++) {
            a = Acceptors[i];
            if (isArA(a)) {
                if (protonC[a] == 7) {
                    if (!isNMePyrroleType(a)) {
                        ta[j] = a;
                        j++;
                    }
                } else if (protonC[a] != 6) {
                    ta[j] = a;
                    j++;
                } else if (initCharge[a] != 0) {
                    ta[j] = a;
                    j++;
                }
            } else {
                ta[j] = a;
                j++;
            }
        }
        this.aCount = j;
        Acceptors = new int[aCount];
        for (i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }


    /**
     * Determines whether the aromatic ring contains carbon atoms only.
     *
     * @param ri ring index in ring set
     * @return true if every ring atom is carbon, false otherwise
     */
    private boolean isCarbonAraRing(int ri) {
        if ((charge.aAtoms != null) && (charge.aAtoms.length > ri)) {
            for (int i = 0; i < charge.aAtoms[ri].length; i++) {
                int ra = charge.aAtoms[ri][i];
                if (!charge.getSymbol(ra).equals("C")) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Determines whether the aromatic ring has no hetero atoms other than
     * pyrrole-like N atoms; the last such N is stored in actAtomIndx.
     *
     * @param ri ring index in ring set
     * @return true if the ring is inert, false otherwise
     */
    private boolean isInertAraRing(int ri) {
        if ((charge.aAtoms != null) && (charge.aAtoms.length > ri)) {
            boolean fx = true;
            this.actAtomIndx = -1;
            for (int i = 0; i < charge.aAtoms[ri].length; i++) {
                int ra = charge.aAtoms[ri][i];
                if (!charge.getSymbol(ra).equals("C")) {
                    if (isPyrroleN(ra)) {
                        this.actAtomIndx = ra;
                    } else {
                        fx = false;
                    }
                }
            }
            return fx;
        } else {
            return false;
        }
    }



    /**
     * Excludes non-aromatic carbon acceptors that are double bonded to a carbon
     * where the C=C bond is isolated (no charged, hetero donor or polar acceptor neighbours).
     */
    private void excludeEtenBond() {
        int[] ta = new int[aCount];
        int j = 0;
        for (int i = 0; i < aCount; i++) {
            int a = Acceptors[i];
            boolean find = false;
            if (!isArA(a)) {
                if (protonC[a] == 6) {
                    if (isDBonded(a)) {
                        // The double bond partner is whatever getActAtomIndex reports after
                        // isDBonded.
                        int aa = getActAtomIndex();
                        if (protonC[aa] == 6) {
                            if (isIsolatedCCBond(a, aa)) {
                                find = true;
                            }
                        }
                    }
                }
                if (!find) {
                    ta[j] = a;
                    j++;
                }
            } else {
                ta[j] = a;
                j++;
            }
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }

    /**
     * Excludes non-aromatic donors of R-CH2-XH type from the donor list
     * unless the CH2 is part of a delocalised ring.
     */
    private void excludeFixXH() {
        int i, j, don;
        int[] td = new int[dCount];
        j = 0;
        for (i = 0; i < dCount; i++) {
            don = Donors[i];
            boolean find = false;
            if (!isArA(don)) {
                // A saturated CH2 donor next to an X-H is dropped unless its ring is delocalised.
                if (isRCH2(don)) { // R-CH2 donor
                    if (isRXHNbExist(don)) { // R-C-H2-XH
                        if (!isCH2InDelocRing(don)) {
                            find = true;
                        }
                    }
                } else if (isRXH(don)) {
                    // actAtomIndx comes from isRCH2NbExist. The X-H donor is dropped only if that
                    // CH2 has no acceptor neighbour and is not in a delocalised ring.
                    if (isRCH2NbExist(don)) { // R-CH2-X-H
                        if (!isAccNbExist(this.actAtomIndx)) {
                            if (!isCH2InDelocRing(don)) {
                                find = true;
                            }
                        }
                    }
                }

                if (!find) {
                    td[j] = don;
                    j++;
                }
            } else {
                td[j] = don;
                j++;
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (i = 0; i < dCount; i++) {
            Donors[i] = td[i];
        }
    }


    private boolean isAccNbExist(int ai) {
        // cHtab rows may hold indices at or above atomCount. Those are skipped before any per-atom
        // array is indexed.
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isForcedAliAccNbExist(int ai, int ref) {
        // actForcedA is reset first so it reads -1 whenever the method returns false.
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    if (nb != ref) {
                        if (this.forcedA[nb]) {
                            if (!isArA(nb)) {
                                this.actForcedA = nb;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isForcedHeteroAccNbExist(int ai, int ref) {
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    if (nb != ref) {
                        if (this.forcedA[nb]) {
                            if (protonC[nb] != 6) {
                                this.actForcedA = nb;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isForcedAraAccNbExist(int ai, int ref) {
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    if (nb != ref) {
                        if (this.forcedA[nb]) {
                            // Only neighbours joined to ai by a bond of type 4 qualify.
                            if (getBond(fMol, nb, ai, false).getType() == 4) {
                                this.actForcedA = nb;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    private boolean isForcedAraAccNbExist(int ai, int ref1, int ref2) {
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isArA(nb)) {
                    if ((nb != ref1) && (nb != ref2)) {
                        if (this.forcedA[nb]) {
                            if (getBond(fMol, nb, ai, false).getType() == 4) {
                                this.actForcedA = nb;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isForcedAccNbExist(int ai, int ref) {
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    if (nb != ref) {
                        if (this.forcedA[nb]) {
                            this.actForcedA = nb;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    private boolean isForcedAccNbExist(int ai, int ref1, int ref2) {
        this.actForcedA = -1;
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    if ((nb != ref1) && (nb != ref2)) {
                        if (this.forcedA[nb]) {
                            this.actForcedA = nb;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts forced neighbours other than ref1 without checking isAcceptor. The count must be
     * exactly 2, not at least 2.
     */
    private boolean isTwoForcedAccNbExist(int ai, int ref1) {
        int forcedCount = 0;
        if (ai == -1) {
            return false;
        }
        if (ref1 == -1) {
            return false;
        }

        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (nb != ref1) {
                    if (this.forcedA[nb]) {
                        forcedCount++;
                    }
                }
            }
        }
        if (forcedCount == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isAccNbExist(int ai, int ref) {
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (isAcceptor(nb)) {
                    if (nb != ref) {
                        // actAcc receives the first acceptor neighbour that differs from ref.
                        this.actAcc = nb;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isHeteroDonorNbExist(int a) {
        if (isRXHNbExist(a)) {
            return true;
        }
        return false;
    }



    private boolean isRXHNbExist(int a) {
        for (int ii = 0; ii < cHtab[a].length; ii++) {
            int nb = cHtab[a][ii];
            if (nb < atomCount) {
                if (isRXH(nb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every in-range neighbour must be R-CH2, and actAtomIndx ends as the last one. With no
     * neighbour below atomCount it returns true and leaves actAtomIndx unchanged.
     */
    private boolean isRCH2NbExist(int a) {
        for (int ii = 0; ii < cHtab[a].length; ii++) {
            int nb = cHtab[a][ii];
            if (nb < atomCount) {
                if (!isRCH2(nb)) {
                    return false;
                }
                this.actAtomIndx = nb;
            }
        }
        return true;
    }

    /**
     * Determines whether the atom is a non-carbon atom without a double bond
     * that carries implicit hydrogens (X-H).
     */
    private boolean isRXH(int a) {
        // A non-carbon without a double bond that has at least one implicit hydrogen.
        if ((protonC[a] != 6) && (!isDBonded(a)) && (atomArray[a].getImplicitHcount() != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the atom is a carbon with four connections
     * that carries implicit hydrogens.
     */
    private boolean isRCH2(int a) {
        if (protonC[a] != 6) {
            return false;
        }
        // Requires exactly four connections, so sp2 or sp carbons are excluded.
        if (cHtab[a].length != 4) {
            return false;
        }
        int impHc = atomArray[a].getImplicitHcount();
        if (impHc == 0) {
            return false;
        }
        return true;
    }

    /*
     * Determines whether the CH2 atom is in a delocalised ring: all other ring atoms
     * are delocable, or two ring atoms bear an exocyclic double bonded hetero atom
     * and two are saturated carbons.
     */
    private boolean isCH2InDelocRing(int ch2) {
        int c = 0;
        int nc = 0;
        int ec = 0;
        if (charge.getRings().isInRing()[ch2]) {
            int y = charge.getSmallestRingIndex(ch2);
            for (int i = 0; i < charge.nonAring[y].length; i++) {
                int ra = charge.nonAring[y][i];
                if (charge.isDelocable(ra)) {
                    c++;
                    if (isExceptionCarbon(ra, y)) {
                        ec++;
                    }
                } else {
                    if ((cHtab[ra].length == 4) && (protonC[ra] == 6)) {
                        nc++;
                    }
                }
            }
            // Exactly one non-delocable ring atom counts as delocalised. For example, a
            // five-membered ring with 4 delocable atoms gives 5 - 4 = 1.
            if ((charge.nonAring[y].length - c) == 1) {
                return true;
            }
        }
        // ec and nc stay 0 outside a ring, so this rule can only hold for ring atoms. Both counts
        // must be exactly 2.
        if ((ec == 2) && (nc == 2)) {
            return true;
        }
        return false;
    }

    private boolean isExceptionCarbon(int ai, int rind) {
        if (isAliringExoX(ai, rind)) {
            return true;
        }
        return false;
    }

    private boolean isAliringExoX(int ra, int rind) {
        for (int i = 0; i < cHtab[ra].length; i++) {
            int nb = cHtab[ra][i];
            if (nb < atomCount) {
                if (!charge.getRings().isInRing()[nb]) {
                    if (protonC[nb] != 6) {
                        if (getBondType(ra, nb) == 2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isIsolatedCCBond(int a, int aa) {
        int c = 0;
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount) {
                if (atomArray[nb].getCharge() != 0) {
                    c++;
                } else if (isDonor(nb)) {
                    if (protonC[nb] != 6) {
                        c++;
                    }
                } else if (isAcceptor(nb)) {
                    // An acceptor neighbour counts unless its polar-group code is -1 or 2907.
                    if ((charge.getPolarGroups().carboxy[nb] != -1) && (charge.getPolarGroups().carboxy[nb] != 2907)) {
                        c++;
                    }
                }
            }
        }
        for (int i = 0; i < cHtab[aa].length; i++) {
            int nb = cHtab[aa][i];
            if (nb < atomCount) {
                if (atomArray[nb].getCharge() != 0) {
                    c++;
                } else if (isDonor(nb)) {
                    if (protonC[nb] != 6) {
                        c++;
                    }
                } else if (isAcceptor(nb)) {
                    if ((charge.getPolarGroups().carboxy[nb] != -1) && (charge.getPolarGroups().carboxy[nb] != 2907)) {
                        c++;
                    }
                }

            }
        }
        // Neighbours of both bond atoms are pooled. A single charged atom, hetero donor or counted
        // acceptor makes the C=C non-isolated.
        if (c == 0) {
            return true;
        }
        return false;
    }

    void setCanResGenForCanTaur(boolean crgfct) {
        this.canResCanTaur = crgfct;
    }

    /**
     * Tri-state result: 0 means the test does not apply, 1 means an aniline-like substituent was
     * found, and -1 means the cation's ring has none.
     */
    private int isResAblePyrrCation(int ai) {
        if ((!this.canResCanTaur) && (!this.canReso)) {
            return 0;
        }
        int type = charge.getPolarGroups().carboxy[ai];
        if (type == 1870) {
            // calcDelocPath runs before isAnilSubExist, which reads di.
            calcDelocPath(ai, -1, -1);
            if (isAnilSubExist(ai)) {
                return 1;
            } else {
                return -1;
            }
        }
        return 0;
    }

    private boolean isAnilSubExist(int ai) {
        int ind = charge.getLargestAraRingIndex(ai);
        if (ind != -1) {
            for (int i = 0; i < charge.aAtoms[ind].length; i++) {
                int ra = charge.aAtoms[ind][i];
                // An odd second di entry sends the ring atom to the aniline-N test. Otherwise a
                // single-bonded hetero ring atom is enough.
                if (this.di[ra][1] % 2 == 1) {
                    if (isAnilNAvailable(ra)) {
                        return true;
                    }
                } else {
                    if ((protonC[ra] != 6) && isSingleBonded(ra)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isAnilNAvailable(int ra) {
        // This walks charge.cHtab, not this.cHtab.
        for (int i = 0; i < charge.cHtab[ra].length; i++) {
            int nb = charge.cHtab[ra][i];
            if (nb < atomCount) {
                int type = charge.getPolarGroups().carboxy[nb];
                if (type == 880) {
                    return true;
                } else if (protonC[nb] != 6) {
                    if (isSingleBonded(nb)) {
                        // The hetero neighbour qualifies if it carried hydrogens or a negative
                        // charge in the initial state.
                        if ((this.initHCount[nb] != 0) || (this.initCharge[nb] < 0)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isXAraType(int ai) {

        // Two connections, no initial hydrogen and no initial charge.
        if ((initHCount[ai] == 0) && (cHtab[ai].length == 2) && (initCharge[ai] == 0)) {
            return true;
        }
        return false;
    }

    private boolean isNMePyrroleType(int ai) {
        if ((initHCount[ai] == 0) && (cHtab[ai].length == 3) && (initCharge[ai] == 0)) {
            return true;
        }
        return false;
    }

    private boolean isPyrroleN(int ai) {
        // This accepts 0 or 1 hydrogen, so an atom matching isNMePyrroleType also matches here.
        if ((initHCount[ai] <= 1) && (cHtab[ai].length == 3) && (initCharge[ai] == 0)) {
            return true;
        }
        return false;
    }



    private void setGroupNumber() {
        // Indexed by atomic number. Unlisted elements read as group 0, and noble gases are stored
        // as group 8.
        this.gn = new int[139];
        gn[1] = 1;
        gn[3] = 1;
        gn[11] = 1;
        gn[19] = 1;
        gn[37] = 1;
        gn[55] = 1;
        gn[87] = 1;
        gn[4] = 2;
        gn[12] = 2;
        gn[20] = 2;
        gn[38] = 2;
        gn[56] = 2;
        gn[88] = 2;
        gn[5] = 3;
        gn[6] = 4;
        gn[14] = 4;
        gn[7] = 5;
        gn[15] = 5;
        gn[33] = 5;
        gn[8] = 6;
        gn[16] = 6;
        gn[34] = 6;
        gn[52] = 6;
        gn[9] = 7;
        gn[17] = 7;
        gn[35] = 7;
        gn[53] = 7;
        gn[85] = 7;
        gn[2] = 8;
        gn[10] = 8;
        gn[18] = 8;
        gn[36] = 8;
        gn[54] = 8;
        gn[86] = 8;
    }


    /**
     * Throws for protonCount outside 0 to 138.
     */
    int getGroupNumber(int protonCount) {
        return this.gn[protonCount];
    }


    /**
     * The acceptor list is rebuilt from every atom in index order. Non-donors with an empty shell
     * are appended, and v prevents an atom from being added twice.
     */
    private void extendAccCount() {
        int v;
        int[] ta = new int[atomCount];
        int j = 0;
        for (int i = 0; i < atomCount; i++) {
            v = 1;
            if (isAcceptor(i)) {
                ta[j] = i;
                j++;
                v = 0;
            }
            if ((!isDonor(i)) && (v == 1)) {
                if (isEmptyShell(i)) {
                    ta[j] = i;
                    j++;
                }
            }
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            Acceptors[i] = ta[i];
        }
    }

    private boolean isVinil(int a) {
        if (delocAble[a] == -1) return false;
        // A nitrogen with a double or triple bond to an in-range neighbour.
        if (protonC[a] != 7) {
            return false;
        }
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];


            if (nb < atomCount) {
                int b = getBond(a, nb).getType();
                if ((b == 2) || (b == 3)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Determines whether an atom has fewer than eight electrons on its outer shell,
     * or exactly eight with a charge allowing it to accept more.
     *
     * @param a Atom index to be checked
     * @return true if the atom has an empty orbital, false otherwise
     */
    private boolean isEmptyShell(int a) {
        // Atoms flagged -1 in delocAble are never treated as having an empty shell.
        if (this.delocAble[a] == -1) return false;
        int lpc = initLPCount[a];
        // Valence electrons are 2 per lone pair, 2 per initial hydrogen, 1 per radical electron
        // and 2 per bond order to each in-range neighbour. For example, a lone pair, one H and a
        // double bond give 2 + 2 + 4 = 8.
        int be = 2 * lpc + 2 * this.initHCount[a] + this.initRCount[a];
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount) {
                be = be + 2 * getBond(a, nb).getType();
            }
        }
        if (be < 8) {
            return true;
        } else if (be == 8) {
            if (initCharge[a] > 1) {
                return true;
            } else if (initCharge[a] != 0) {
                if ((protonC[a] > 9) && (getGroupNumber(protonC[a]) >= 5)) {
                    return true;
                }
            }
        }
        return false;
    }
}
