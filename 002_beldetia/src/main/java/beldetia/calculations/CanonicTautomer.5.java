package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Many private checks report extra results through the act* fields (actAtom, actNb, actOH,
 * actExoAtom, actAraSize, actAraRindx, actAlpha, actBeta, actGamma). A caller must read such a
 * field right after the call that sets it, before any other check overwrites it.
 */
public class CanonicTautomer {

    int tCount;
    Tautomerization actTau;
    Charge charge;
    int actAraSize;
    int actAraRindx;
    int atomCount;
    int actExoAtom;
    int actOH;
    boolean[] photoType;
    int actCHG;
    int actAtom;
    int actAlpha;
    int actBeta;
    int actGamma;
    int actNb;
    int actXH;
    int[][] inputPNH;


    /**
     * This is true only when both atoms lie in aromatic rings, rootOH is not in araN's smallest
     * aromatic ring, and the two smallest rings share no atom. Either index being -1 gives false.
     */
    private boolean isHBondAble(int araN, int rootOH) {
        int y = charge.findSmallestAraRing(araN);
        if (y == -1) {
            return false;
        }
        if (araN != -1 && rootOH != -1) {
            if (!isTheSameAraRing(y, rootOH)) {
                int yy = charge.findSmallestAraRing(rootOH);
                if (yy == -1) {
                    return false;
                }
                if (!isNbAraRings(y, yy)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // isGammaKetoExist stores its result in actXH
    private int getActXH(int ai) {
        isGammaKetoExist(ai);
        return actXH;
    }

    /**
     * ai is used only when jump2 is set; the result then depends on inputPNH column 3 alone.
     */
    private boolean isAraNHAliN(int ai, boolean jump2) {
        if (!jump2) {
            return false;
        }
        if (inputPNH[ai][3] != 1) {
            return false;
        }
        return true;
    }

    /**
     * getAraNb first resets actAtom to -1, so after a false result actAtom is -1. After a true
     * result it holds the aromatic NH nitrogen.
     */
    private boolean isBetaAraNHExist(int ai, Molecule mol) {
        int z = getAraNb(ai, -1, mol);
        if (z != -1) {
            int zz = isAraNHNbExist(z, mol);
            if (zz != -1) {
                actAtom = zz;
                return true;
            }
        }
        return false;
    }

    /**
     * Direct neighbours are scanned, and the first aromatic NH nitrogen's index is returned.
     * isAraNhNbExist below scans the atom's polar group instead and only reports presence.
     */
    private int isAraNHNbExist(int ai, Molecule mol) {
        int pc;
        int ac = mol.getAtomCount();
        // cHtab entries at or past the atom count are skipped here and in every neighbour loop in
        // this class.
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                pc = charge.atomArray[nb].getAtno();
                if (charge.isArA(nb) && pc == 7) {
                    if (isNH(nb)) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The first aromatic neighbour in cHtab order is returned. actAtom is reset to -1 as a side
     * effect.
     */
    private int getAraNb(int ai, int exclude1, int exclude2, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.isArA(nb) && nb != exclude1 && nb != exclude2) {
                    return nb;
                }
            }
        }
        return -1;
    }

    /**
     * The same as the two-exclusion form, with a single excluded atom. It also resets actAtom.
     */
    private int getAraNb(int ai, int exclude, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.isArA(nb) && nb != exclude) {
                    return nb;
                }
            }
        }
        return -1;
    }

    private boolean isInRing(int ai) {
        if (charge.isInRing()[ai]) {
            return true;
        }
        return false;
    }

    /**
     * This is true if any neighbour carries code 900. An index of -1 gives false.
     */
    private boolean isROH(int ai, Molecule mol) {
        if (ai == -1) {
            return false;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (charge.getPolarGroups().carboxy[nb] == 900) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is the non-aromatic counterpart of getAraNb: it returns the first non-aromatic
     * neighbour other than f and resets actAtom.
     */
    private int getAliNb(int ai, int f, Molecule mol) {
        actAtom = -1;
        if (ai == -1) {
            return -1;
        }
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < ac) {
                if (!charge.isArA(nb) && nb != f) {
                    return nb;
                }
            }
        }
        return -1;
    }

    private boolean isLargeRingBreaker(int ai, int ti) {
        if (isJumperCarbonRing2(ai) && isRingKetoNbExist(ai) && isBetaRingNExist(ai)) {
            return true;
        }
        return false;
    }

    private boolean isAraNhNbExist(int ai) {
        int pc;
        int gi = charge.getPolarGroups().groupIndex[ai];
        int myGroup[] = charge.pg.getThisGroup(gi);
        for (int i = 0; i < myGroup.length; i++) {
            int ga = myGroup[i];
            pc = charge.atomArray[ga].getAtno();
            if (pc == 7 && charge.isArA(ga)) {
                if (isNH(ga)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This counts the neighbours with code 2907, giving 0 for an atom with no neighbours.
     */
    private int getEtenNbCount(int ai) {
        int z;
        int L = charge.cHtab[ai].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                z = charge.getPolarGroups().carboxy[nb];
                if (z == 2907) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * This is true only when exactly one carbon neighbour has four cHtab entries. actNb then holds
     * that neighbour; with several it holds the last one and the result is false.
     */
    private boolean isSingleBondedNbExist(int ai) {
        int pc;
        actNb = -1;
        int L = charge.cHtab[ai].length;
        int c = 0;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                pc = charge.atomArray[nb].getAtno();
                if (pc == 6 && charge.cHtab[nb].length == 4) {
                    actNb = nb;
                    c++;
                }
            }
        }
        if (c == 1) {
            return true;
        }
        return false;
    }

    private boolean isAraKetoNbExist(int ai) {
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (charge.isArA(nb)) {
                    int type = charge.getPolarGroups().carboxy[nb];
                    if (type == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The last path index always gives false. Otherwise the acceptor is the first path atom and
     * the donor is the last, and each partner is its next atom inward. The path must hold at least
     * two atoms.
     */
    private boolean isAraIsoster(int ti) {
        if (ti == tCount - 1) {
            return false;
        }
        int don = actTau.tPath[ti][actTau.tPath[ti].length - 1];
        int acc = actTau.tPath[ti][0];

        int donNb = actTau.tPath[ti][actTau.tPath[ti].length - 2];
        int accNb = actTau.tPath[ti][1];

        int typec = charge.getPolarGroups().carboxy[acc];
        int propc = charge.getPolarGroups().groupProperty[acc];
        int gTypec = charge.getPolarGroups().groupType[acc];

        int typed = charge.getPolarGroups().carboxy[don];
        int propd = charge.getPolarGroups().groupProperty[don];
        int gTyped = charge.getPolarGroups().groupType[don];

        if (typec == 2150 || typed == 2150) {
            if (typec == 900 && propc == 950 || typed == 900 && propd == 950) {
                if (charge.isArA(acc)) {
                    setAraRSize(acc);
                } else {
                    setAraRSize(accNb);
                }
                // setAraRSize writes actAraRindx only when it finds an aromatic ring. For an atom
                // outside one, racc or rdon keeps whatever ring index an earlier call left.
                int racc = actAraRindx;
                if (charge.isArA(don)) {
                    setAraRSize(don);
                } else {
                    setAraRSize(donNb);
                }
                int rdon = actAraRindx;

                if (racc != rdon) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The atom must be a carbon with four cHtab entries. One neighbour must be flagged in inputPNH
     * column 1 and a different one in column 3. The else-if stops one neighbour from satisfying
     * both.
     */
    private boolean isImidAzoleBreaker(int ai) {
        boolean c1 = false;
        boolean c2 = false;
        int L = charge.cHtab[ai].length;
        if (L != 4) {
            return false;
        }
        int pc = charge.atomArray[ai].getAtno();
        if (pc != 6) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (inputPNH[nb][1] == 1) {
                    c1 = true;
                } else if (inputPNH[nb][3] == 1) {
                    c2 = true;
                }
            }
        }
        if (c1 && c2) {
            return true;
        }
        return false;
    }

    /**
     * Both atoms must be ring atoms and aii must be carbon. ai then needs a ring nitrogen
     * neighbour with code 200.
     */
    private boolean isAmideJoin(int ai, int aii, Molecule mol) {
        if (charge.isInRing()[ai] && charge.isInRing()[aii]) {
            int pc = charge.atomArray[aii].getAtno();
            if (pc != 6) {
                return false;
            }
            int L = charge.cHtab[ai].length;
            for (int i = 0; i < L; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    pc = charge.atomArray[nb].getAtno();
                    if (pc == 7) {
                        int type = charge.getPolarGroups().carboxy[nb];
                        if (type == 200) {
                            if (charge.isInRing()[nb]) {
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
     * Aromatic atoms are never photo-induced, and a set photoType[ti] decides before any structure
     * test. A ring atom qualifies only through a five-membered ring whose atoms are all
     * delocalisable.
     */
    private boolean isPhotoInduced(int ai, int prop, int gType, int ti) {
        if (charge.isArA(ai)) {
            return false;
        }
        if (photoType[ti]) {
            return true;
        }
        if (prop == 950 && gType == 2500) {
            if (charge.isInRing()[ai]) {
                int rind = charge.getSmallestRingIndex(ai);
                if (charge.nonAring[rind].length == 5) {
                    if (isDelocRing(ai, rind)) {
                        if (isIsosterKetoExist(ai, rind)) {
                            return true;
                        }
                    }
                }
            } else {
                // Passing -1 as the ring index lets any ring of the exocyclic partner qualify,
                // provided that ring's index is not -1 itself.
                if (isIsosterKetoExist(ai, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A ring is delocalisable only if every atom in it has delocAble equal to 1.
     */
    private boolean isDelocRing(int ai, int rind) {
        for (int i = 0; i < charge.nonAring[rind].length; i++) {
            int ra = charge.nonAring[rind][i];
            if (charge.delocAble[ra] != 1) {
                return false;
            }
        }
        return true;
    }

    private boolean isIsosterKetoExist(int ai, int rind) {
        int pc, ri;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                pc = charge.atomArray[nb].getAtno();
                if (pc == 6) {
                    if (isExocyclicBond(nb)) {
                        // actExoAtom is read right after isExocyclicBond(nb) returns true, so it
                        // must hold a valid atom index at that point.
                        if (charge.isInRing()[actExoAtom]) {
                            ri = charge.getSmallestRingIndex(actExoAtom);
                            if (ri != rind) {
                                if (isIsoteroKetoNbExist(actExoAtom, ri)) {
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

    /**
     * The parameter hides the field of the same name. The neighbour must share ring index ri, lie
     * in a fully delocalisable ring, and carry all three codes together.
     */
    private boolean isIsoteroKetoNbExist(int actExoAtom, int ri) {
        int type, prop, gType, rii;
        int ai = actExoAtom;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount && charge.isInRing()[nb]) {
                rii = charge.getSmallestRingIndex(nb);
                if (rii == ri) {
                    if (isDelocRing(nb, rii)) {
                        type = charge.getPolarGroups().carboxy[nb];
                        gType = charge.getPolarGroups().groupType[nb];
                        prop = charge.getPolarGroups().groupProperty[nb];
                        if (prop == 8000 && type == 1 && gType == 21) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isMinorLactImid(int ai, int actExo) {
        if (actExo == -1) {
            return false;
        }
        if (charge.getSymbol(actExo).equals("N")) {
            if (charge.getSymbol(ai).equals("N")) {
                if (charge.isArA(ai)) {
                    if (charge.getSymbol(ai).equals("N")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * More than one double-bonded neighbour is required; one alone gives false.
     */
    private boolean isDBVinil(int ai) {
        int c = 0;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (isDBonded(nb)) {
                    c++;
                }
            }
        }
        if (c > 1) {
            return true;
        }
        return false;
    }

    /**
     * actAtom is read after isDBonded(ai) returns true. It must name a valid atom at that point in
     * this method and in the three related checks below.
     */
    private boolean isExoQimid(int ai) {
        if (actCHG == 1) {
            if (isDBonded(ai)) {
                if (charge.isInRing()[ai]) {
                    if (charge.getSymbol(actAtom).equals("C")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isExoAraImid(int ai) {
        if (isDBonded(ai)) {
            if (charge.isArA(actAtom)) {
                if (charge.getSymbol(actAtom).equals("C")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The partner must be an acyclic, non-aromatic nitrogen, and ai must also have an aromatic
     * nitrogen neighbour (atomic number 7).
     */
    private boolean isExoAraImid_2(int ai) {
        if (!charge.isArA(ai)) {
            return false;
        }
        if (isDBonded(ai)) {
            if (charge.getSymbol(actAtom).equals("N")) {
                if (!charge.isArA(actAtom) && !charge.isInRing()[actAtom]) {
                    if (isArANbExist(ai, 7)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * actOH is reset here. It can be set by a neighbour whose code is 2907 even when the method
     * then returns false, so callers must not treat a set actOH as success. The d_nb neighbour and
     * non-single bonds are skipped.
     */
    private boolean isStableResonanceExist(int ai, int d_nb, Molecule m) {
        int type;
        actOH = -1;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                if (nb != d_nb && getBondType(ai, nb) == 1) {
                    type = charge.getPolarGroups().carboxy[nb];
                    // Neighbours with code -1 belong to no polar group and cannot give resonance.
                    if (type == -1) {
                        continue;
                    }
                    if (isDBonded(nb)) {
                        if (isROH(nb, m)) {
                            actOH = nb;
                        }
                        if (type != 2907) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private double getAmideGuanidineInc(int nh) {
        double inc = 0.0;
        for (int i = 0; i < charge.cHtab[nh].length; i++) {
            int nb = charge.cHtab[nh][i];
            if (nb < atomCount) {
                int type = charge.getPolarGroups().carboxy[nb];
                if (charge.isArA(nb) && type == -1) {
                    if (charge.getSymbol(nb).equals("C")) {
                        // If more than one neighbour matches, the last one in cHtab order decides
                        // the result.
                        inc = calcAmideGuanidineInc(nb);
                    }
                }
            }
        }
        return inc;
    }

    /**
     * Each neighbour can set at most one flag, because the code tests are exclusive. All three
     * flags, or B with C, or A with B give 0.5. A with C gives -0.5. A single flag or none gives
     * 0.0.
     */
    private double calcAmideGuanidineInc(int ai) {
        int flagA = 0;
        int flagB = 0;
        int flagC = 0;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                int type = charge.getPolarGroups().carboxy[nb];
                if (type == 500) {
                    flagA = 1;
                } else {
                    if (type == 2150) {
                        flagB = 1;
                    } else {
                        if (type == 880) {
                            flagC = 1;
                        }
                    }
                }
            }
        }
        if ((flagA + flagB + flagC) == 3) {
            return 0.5;
        }
        if (flagB + flagC == 2) {
            return 0.5;
        }
        if (flagA + flagC == 2) {
            return -0.5;
        }
        if (flagA + flagB == 2) {
            return 0.5;
        }
        return 0.0;
    }

    /**
     * Any neighbour with code 1 makes the atom not simple. An atom with no neighbours counts as
     * simple.
     */
    private boolean isSimplePyridine(int ai) {
        int type;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                type = charge.getPolarGroups().carboxy[nb];
                if (type == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isExoAliBondExist(int ai) {
        if (isDBonded(ai)) {
            if (charge.isInRing()[ai]) {
                return false;
            }
            if (charge.isInRing()[actAtom]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The walk goes two bonds out to an aromatic nitrogen other than ai. That nitrogen must have
     * two cHtab entries, or three when isHExist confirms a hydrogen.
     */
    private boolean isPrePhCONH2(int ai) {
        int z;
        for (int i = 0; i < charge.cHtab[ai].length; i++) {
            int nb = charge.cHtab[ai][i];
            if (nb < atomCount) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    int nnb = charge.cHtab[nb][j];
                    if (nnb < atomCount) {
                        if (nnb != ai && charge.isArA(nnb)) {
                            if (charge.getSymbol(nnb).equals("N")) {
                                z = charge.cHtab[nnb].length;
                                if (z == 2) {
                                    return true;
                                }
                                if (z == 3) {
                                    if (isHExist(nnb)) {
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
     * Only a carbon with four cHtab entries is counted. It needs three or more neighbours with
     * code 1.
     */
    private boolean isOverLoadedCarbon(int ai) {
        int type;
        if (!charge.getSymbol(ai).equals("C")) {
            return false;
        }
        int L = charge.cHtab[ai].length;
        int j = 0;
        if (L == 4) {
            for (int i = 0; i < L; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    type = charge.getPolarGroups().carboxy[nb];
                    if (type == 1) {
                        j++;
                    }
                }
            }
        }
        if (j >= 3) {
            return true;
        }
        return false;
    }

    /**
     * The check looks for a sulfur (16) or phosphorus (15) neighbour that has a single-bonded
     * heteroatom, as tested by isSingleBondedXExist.
     */
    private boolean isPreSulfinImineLike(int ca, Molecule mol) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < charge.cHtab[ca].length; i++) {
            int nb = charge.cHtab[ca][i];
            if (nb < ac) {
                int pc = charge.atomArray[nb].getAtno();
                if ((pc == 16) || (pc == 15)) {
                    if (isSingleBondedXExist(nb, true, mol)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The result is true for code 1880, or for code 1200 together with property 1950.
     */
    private boolean isYlideLike(int ai, int nb) {
        int type = charge.getPolarGroups().carboxy[ai];
        int prop = charge.getPolarGroups().groupProperty[ai];
        if (type != 1880 && (type != 1200 || prop != 1950)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only code 1880 is tested. It needs a negatively charged non-oxygen neighbour and a neutral
     * oxygen neighbour.
     */
    private boolean isUnstableYlide(int ai, int type, int gType) {
        boolean cond1 = false;
        boolean cond2 = false;
        if (type == 1880) {
            for (int i = 0; i < charge.cHtab[ai].length; i++) {
                int nb = charge.cHtab[ai][i];
                if (nb < atomCount) {
                    if (charge.atomArray[nb].getCharge() < 0) {
                        if (charge.atomArray[nb].getAtno() != 8) {
                            cond1 = true;
                        }
                    } else if (charge.atomArray[nb].getCharge() == 0) {
                        if (charge.atomArray[nb].getAtno() == 8) {
                            cond2 = true;
                        }
                    }
                }
            }
            if (cond1 && cond2) {
                return true;
            }
        }
        return false;
    }

    private boolean isUnstableProtonatedNitro(int gType) {
        if (gType == 7000) {
            return true;
        }
        return false;
    }

    private boolean isUnstableNitrozoResonant(int ai, int gType) {
        if (gType == 2200) {
            return true;
        }
        return false;
    }

    /**
     * Only a neutral atom with three cHtab entries or an anion with two is scored; any other atom
     * gives 1.0. For example, isAraAza returning 1 gives 1.5, and in a six-membered aromatic ring
     * 1.5 - 0.6 = 0.9.
     */
    private double getPyrroleInc(int ai) {
        int L = charge.cHtab[ai].length;
        int chg = charge.atomArray[ai].getCharge();
        double r = 0.0;
        if (L == 3 && chg == 0 || L == 2 && chg == -1) {
            setAraRSize(ai);
            r = getAraAzaInc(ai);
            if (actAraSize == 6) {
                r -= 0.6;
            }
            return r;
        }
        return 1.0;
    }

    private void setAraRSize(int ai) {
        // actAraSize is reset to 0 so that a non-aromatic atom never matches a ring size test.
        // actAraRindx has no reset.
        actAraSize = 0;
        if (charge.isArA(ai)) {
            int ri = charge.findSmallestAraRing(ai);
            if (ri != -1) {
                int L = charge.aAtoms[ri].length;
                actAraSize = L;
                actAraRindx = ri;
            }
        }
    }

    /**
     * isAraAza result 1 maps to 1.5, result 2 maps to -0.5, and anything else maps to 1.0.
     */
    private double getAraAzaInc(int ai) {
        int t = isAraAza(ai);
        if (t == 1) {
            return 1.5;
        } else if (t == 2) {
            return -0.5;
        }
        return 1.0;
    }

    private boolean isBetaHExist(int beta) {
        if (charge.atomArray[beta].getImplicitHcount() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Only a terminal atom with exactly one cHtab entry, double bonded to its root, qualifies. The
     * second root comes from actAtom, which isBetaRingKetoExist sets.
     */
    private boolean isRingBetaDiketo(int ketoOx) {
        int ketoroot1, ketoroot2;
        int L = charge.cHtab[ketoOx].length;
        if (L != 1) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            ketoroot1 = charge.cHtab[ketoOx][i];
            if (ketoroot1 < atomCount && ketoroot1 != ketoOx) {
                if (getBondType(ketoOx, ketoroot1) == 2) {
                    if (isBetaRingKetoExist(ketoroot1)) {
                        ketoroot2 = actAtom;
                        if (isTheSameRing(ketoroot1, ketoroot2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The search walks two bonds out and refuses to step back onto the start atom. The first ring
     * keto root found wins. actAtom and actGamma both get that root, actAlpha gets the start atom
     * and actBeta gets the middle atom.
     */
    private boolean isBetaRingKetoExist(int ketoroot1) {
        int ketoroot2;
        if (!charge.isInRing()[ketoroot1]) {
            return false;
        }
        int L = charge.cHtab[ketoroot1].length;
        for (int i = 0; i < L; i++) {
            int nb = charge.cHtab[ketoroot1][i];
            if (nb < atomCount) {
                for (int j = 0; j < charge.cHtab[nb].length; j++) {
                    ketoroot2 = charge.cHtab[nb][j];
                    if (ketoroot2 < atomCount && ketoroot2 != ketoroot1) {
                        if (charge.isInRing()[ketoroot2]) {
                            if (isKetoRoot(ketoroot2)) {
                                actAtom = ketoroot2;
                                actAlpha = ketoroot1;
                                actBeta = nb;
                                actGamma = ketoroot2;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    private boolean isRingConnected(int ai) {
        int root;
        int L = charge.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            root = charge.cHtab[ai][i];
            if (root < atomCount) {
                if (root != ai) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two aromatic rings count as neighbours when they share at least one atom, as fused rings do.
     * The cost is the product of the two ring sizes.
     */
    private boolean isNbAraRings(int indx1, int indx2) {
        int x, xx;
        for (int i = 0; i < charge.aAtoms[indx1].length; i++) {
            x = charge.aAtoms[indx1][i];
            for (int j = 0; j < charge.aAtoms[indx2].length; j++) {
                xx = charge.aAtoms[indx2][j];
                if (x == xx) {
                    return true;
                }
            }
        }
        return false;

    }

    private boolean isTheSameAraRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        for (int i = 0; i < charge.aAtoms[ri].length; i++) {
            if (charge.aAtoms[ri][i] == ai) {
                return true;
            }
        }
        return false;
    }

    /**
     * An aromatic atom and a non-aromatic atom are never in the same ring here. Otherwise the two
     * atoms' smallest rings are compared, and if they differ, each atom is looked up in the
     * other's smallest ring. An atom with no ring index gives false.
     */
    private boolean isTheSameRing(int aIndex1, int aIndex2) {
        if (aIndex1 == -1 || aIndex2 == -1) {
            return false;
        }

        if (charge.isArA(aIndex1) && !charge.isArA(aIndex2)) {
            return false;
        }

        if (charge.isArA(aIndex2) && !charge.isArA(aIndex1)) {
            return false;
        }

        if (charge.isArA(aIndex1) && charge.isArA(aIndex2)) {
            int ri1 = charge.getSmallestAraRingIndex(aIndex1);
            int ri2 = charge.getSmallestAraRingIndex(aIndex2);
            if (ri1 != -1 && ri2 != -1) {
                if (ri1 == ri2) {
                    return true;
                } else {
                    if (isAgreeFromAtomToAtom(charge.aAtoms[ri1], aIndex2)) {
                        return true;
                    } else {
                        if (isAgreeFromAtomToAtom(charge.aAtoms[ri2], aIndex1)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            return false;
        } else {
            int ri1 = charge.getSmallestRingIndex(aIndex1);
            int ri2 = charge.getSmallestRingIndex(aIndex2);
            if (ri1 != -1 && ri2 != -1) {
                if (ri1 == ri2) {
                    return true;
                } else {
                    if (isAgreeFromAtomToAtom(charge.nonAring[ri1], aIndex2)) {
                        return true;
                    } else {
                        if (isAgreeFromAtomToAtom(charge.nonAring[ri2], aIndex1)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            return false;
        }

    }

    private boolean isAgreeFromAtomToAtom(int rind[], int ai) {
        int L = rind.length;
        for (int i = 0; i < L; i++) {
            if (rind[i] == ai) {
                return true;
            }
        }
        return false;
    }

    private boolean isRingKeto(int ketoroot) {
        if (charge.isInRing()[ketoroot]) {
            if (isKetoRoot(ketoroot)) {
                return true;
            }
        }
        return false;
    }

}
