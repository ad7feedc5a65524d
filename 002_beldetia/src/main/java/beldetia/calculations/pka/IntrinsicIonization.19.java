package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {

    /** Acid type information per atom; index 0 holds the acid type */
    protected int[][] pkaAcidType = null;

    /** Basic type information per atom; index 0 holds the base type */
    protected int[][] pkaBasicType = null;

    /** Number of explicit hydrogen neighbours counted for amine atoms */
    private int[] hCount;

    /** Distance information for each atom */
    protected int[] dist = null;

    /** Predecessor atom for each atom along the distance paths */
    private int[] dd = null;

    /** The actual ring index*/
    int actRindx;
    Charge charge;
    Molecule mol;

    /** Connection tab*/
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;

    /** The aromatic atom lists in the form of aAtoms[ri/indx, atom]*/
    int[][] aAtoms;

    int[] sAra;
    boolean[] isInRing;

    /** Stores the nonaromathic ring atoms in the form of nonAring[ri/indx, atoms] **/
    int[][] nonAring;

    /** Accumulated increments per atom, e.g. anilin ortho effects */
    public double[] cyanoInc;
    int actAtom;

    int gAmineCount;
    int actRi_refAtom;

    /**
     * Only the current ring actRindx is scanned; the result is true if any of its atoms has polar
     * code 200.
     */
    private boolean isAzetidinone(int a, int amine) {
        int ri = actRindx;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ria = nonAring[ri][i];
            if (pg.getCarboxy()[ria] == 200) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checking starts one step past dd[ai], at dd[dd[ai]], and covers s predecessors. With s = 2
     * it tests dd²(ai) and dd³(ai), while isCarbonR2 tests dd(ai) and dd²(ai). Any step that is a
     * polar-group atom, or a ring atom when r is set, gives false.
     */
    private boolean isCarbonR(int ai, int s, boolean r) {
        if (ai == -1) {
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            pai = dd[pai];
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as isCarbonR, but dd[ai] itself is the first atom tested. With s = 0 the result is
     * true for any ai other than -1.
     */
    private boolean isCarbonR2(int ai, int s, boolean r) {
        if (ai == -1) { 
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
            pai = dd[pai];
        }
        return true;
    }

    /**
     * Same walk as isCarbonR2, but gated on deprotonated instead of ai == -1. ai must therefore be
     * a valid index whenever deprotonated is true.
     */
    private boolean isCarbonR3(int ai, boolean deprotonated, int s, boolean r) {
        if (!deprotonated) {
            return false;
        }
        int pai = dd[ai];

        for (int i = 0; i < s; i++) {
            if (pg.getCarboxy()[pai] != -1) {
                return false;
            }
            if (r && isInRing[pai]) {
                return false;
            }
            pai = dd[pai];
        }
        return true;
    }

    /**
     * Returns 0, 1 or 2; the second lookup starts from the first neighbour found, so the count
     * never exceeds 2.
     */
    private int getAraNbcount(int a) {
        int zz = getAraNb(a, -1, false);
        if (zz != -1) {
            zz = getAraNb(a, zz, false);
            if (zz != -1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Decides whether the atom is in the given ring and has exactly two
     * non-aromatic ring neighbours outside that ring beyond the given distance
     */
    private boolean isTetraRingAtom(int aref, int ai, int dref) {
        int c = 0, ac = mol.getAtomCount();
        int L = cHtab[ai].length;
        // ai must lie in ring aref. Only non-aromatic ring neighbours farther than dref and
        // outside aref are counted, and exactly two of them are required.
        if (!isTheSameRing(aref, ai)) {
            return false;
        }
        for (int i = 0; i < L; i++) {
            int nb = cHtab[ai][i];
            // Connection-table entries at or beyond the atom count are skipped before per-atom
            // arrays are indexed; the same guard recurs throughout this class.
            if (!isArA(nb) && nb < ac && isInRing[nb]) {
                if (dist[nb] > dref && !isTheSameRing(aref, nb)) {
                    c++;
                }
            }
        }
        if (c == 2) {
            return true;
        }
        return false;
    }

    /**
     * Atoms outside any polar group give false. A neighbour qualifies when it is in another group,
     * closer than dref, double bonded and farther than actAtom. Aromatic neighbours are considered
     * only when ara is true.
     */
    private boolean isOtherGiNbExist(int ai, int dref, boolean ara) {
        int refgi = pg.getGroupIndex()[ai];
        int ac = mol.getAtomCount();
        if (refgi == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            int f;
            if (!isArA(nb) && nb < ac) {
                f = pg.getGroupIndex()[nb];
                if (f != refgi && dist[nb] < dref && isDBonded(nb)) {
                    if (dist[actAtom] < dist[nb]) {
                        return true;
                    }
                }
            } else {
                if (ara && nb < ac) {
                    f = pg.getGroupIndex()[nb];
                    if (f != refgi && dist[nb] < dref && isDBonded(nb)) {
                        if (dist[actAtom] < dist[nb]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void setGammaAmineCount(int y) {
        gAmineCount = y;
    }

    private int getGammaAmineCount() {
        return gAmineCount;
    }

    protected boolean isPyrroleLike(int ai) {
        if (pkaBasicType[ai][0] == 250) {
            return true;
        }

        // pyrrole cycles be aromatic or non aromatic
        if (sAra[ai] == 1 || isArA(ai)) {
            MolAtom ma = mol.getAtom(ai);
            int t = ma.getBondCount();
            int tt = ma.getImplicitHcount();
            int ttt = ma.getCharge();
            // Non-carbon atom with charge zero or negative whose bond count plus implicit
            // hydrogens equals 3. Base type 250 short-circuits this test.
            if ((ttt == 0 || ttt < 0) && (t + tt) == 3 && getAtno(ai) != 6) {
                return true;
            }
        }
        return false;
    }

    protected boolean isPyrroleLikeNExist(int ai) {
        // Aromatic nitrogen with exactly three bonds.
        if (isArA(ai) && mol.getAtom(ai).getBondCount() == 3
                && getAtno(ai) == 7) {
            return true;
        }
        return false;
    }

    private boolean isPyridineLikeNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                // Base type 500 marks the pyridine-like neighbour; 250 is used for pyrrole-like
                // ones.
                if (pkaBasicType[nb][0] == 500) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPyridineN(int ara) {
        if (pkaBasicType[ara][0] == 500) {
            return true;
        }
        return false;
    }

    private boolean isBenzeneRing(int ara) {
        int rIndex = charge.getRings().findSmallestAraRing(ara);
        int a;

        // With no aromatic ring containing ara, the loop is skipped and true is returned.
        if (rIndex != -1) {
            int[] ra = charge.getRings().getAraRing(rIndex);
            for (int i = 0; i < ra.length; i++) {
                a = ra[i];
                int pc = atomArray[a].getAtno();
                if (pc != 6) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getHeteroCount(int ara) {
        int rIndex = charge.getRings().findSmallestAraRing(ara);
        int a, c = 0;

        // With no aromatic ring found the count stays 0.
        if (rIndex != -1) {
            int[] ra = charge.getRings().getAraRing(rIndex);
            for (int i = 0; i < ra.length; i++) {
                a = ra[i];
                int pc = atomArray[a].getAtno();
                if (pc != 6) {
                    c++;
                }
            }
        }
        return c;
    }

    protected boolean isPyrroleLikeNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                if (pkaBasicType[nb][0] == 250) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isNbExist(int ara) {
        int c = 0;
        for (int i = 0; i < cHtab[ara].length; i++) {
            int nb = cHtab[ara][i];
            if (nb < charge.MOLATOMS) {
                // True for an aromatic oxygen or sulfur neighbour.
                if (isArA(nb) && (getAtno(nb) == 8 || getAtno(nb) == 16)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a double bond from a non-aromatic, non-polar ring atom of ri to an atom outside ri.
     */
    protected boolean isRingEten(int a, int ri) {

        if (ri == -1) {
            return false;
        }
        if (isArA(a)) {
            return false;
        }
        if (pg.getCarboxy()[a] != -1) {
            return false;
        }

        if (isInRing[a]) {
            if (isTheSameRing(ri, a)) {
                for (int i = 0; i < cHtab[a].length; i++) {
                    int nb = cHtab[a][i];
                    if (nb < mol.getAtomCount()) {
                        if (getBondType(a, nb) == 2) {
                            if (!isTheSameRing(ri, nb)) {
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    private boolean isKetoRingEten1(int ai, int dref) {
        if (isDBonded(ai)) {
            int y = actAtom;
            int z;
            if (dist[y] > dref && isInRing[y]) {
                // The ring test is applied to actAtom, not ai; ai only has to be double bonded.
                z = getAraNb(y, -1, false, false);
                if (z != -1 && dist[z] > dref) {
                    int zz = getAraNb(y, z, false, false);
                    if (zz != -1 && dist[zz] > dref) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Unlike isRingEten, the double bond must stay inside ri, and both ends must be non-polar.
     */
    private boolean isALiRingEten(int a, int ri) {
        if (ri == -1) {
            return false;
        }
        if (isArA(a)) {
            return false;
        }
        if (!isInRing[a]) {
            return false;
        }
        if (!isTheSameRing(ri, a)) {
            return false;
        }

        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (isTheSameRing(ri, nb) && getBondType(a, nb) == 2) {
                    if (pg.getCarboxy()[a] == -1 && pg.getCarboxy()[nb] == -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if one of the neighbour of the atom is double bonded to the
     * atom
     * 
     */
    protected boolean isDBBondedAtom(int n) {
        if (n == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[n].length; i++) {
            int nb = cHtab[n][i];
            if (nb < mol.getAtomCount()) {
                if (getBondType(n, nb) == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isTheSameAliOrAraRing(int ri, int ai, boolean ara) {
        if (ara) {
            return isTheSameAraRing2(ri, ai);
        } else {
            return isTheSameRing(ri, ai);
        }
    }

    protected boolean isTheSameRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        int ac = mol.getAtomCount();
        if (ai < ac && ai >= 0) {
            if (!isInRing[ai]) {
                return false;
            }
            if (nonAring == null) {
                return false;
            }
            // An out-of-range atom or ring index, or an absent ring list, yields false instead of
            // an exception.
            if (ri > nonAring.length - 1) {
                return false;
            }

            for (int i = 0; i < nonAring[ri].length; i++) {
                if (nonAring[ri][i] == ai) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    protected boolean isTheSameAraRing(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        if (!isArA(ai)) {
            return false;
        }
        if (aAtoms == null) {
            return false;
        }
        int t = aAtoms.length;
        if (t < ri) {
            return false;
        }
        for (int i = 0; i < aAtoms[ri].length; i++) {
            if (aAtoms[ri][i] == ai) {
                return true;
            }
        }
        return false;
    }

    private boolean isTheSameAraRing2(int ri, int ai) {
        if (ri == -1) {
            return false;
        }
        if (!isArA(ai)) {
            return false;
        }
        if (aAtoms == null) {
            return false;
        }
        int t = aAtoms.length;

        if (t < ri) {
            return false;
        }
        // The ring is resolved against actRi_refAtom, not against ri alone. Callers must set
        // actRi_refAtom first, as isTheSameMesomerRing does. When isAraRingCanDisappear() holds,
        // ri is replaced by the largest aromatic ring of that reference atom.
        if (isArA(actRi_refAtom)) {
            if (isAraRingCanDisappear()) {
                ri = charge.getRings().getLargestAraRingIndex(actRi_refAtom);
            }
            if (ri==-1)
                return false;
            for (int i = 0; i < aAtoms[ri].length; i++) {
                if (aAtoms[ri][i] == ai) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    private boolean isTheSameMesomerRing(int ra, int ax) {
        int[] ri = charge.findLargestAraRingInfo(ax);
        // This assignment has to come before the isTheSameAraRing2 call, which reads
        // actRi_refAtom.
        actRi_refAtom = ax;
        if (ri[0] != -1) {
            if (isTheSameAraRing2(ri[0], ra)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true if merged aromatic ring atoms exist
     * 
     * @param ri1
     *            : the first ringindex
     * @param ri2
     *            : the second ringindex
     * @return true if the two aromatic rings share an atom
     */
    private boolean isCommonAraAtomExist(int ri1, int ri2) {
        if (ri1 != -1 && ri2 != -1) {
            for (int i = 0; i < aAtoms[ri1].length; i++) {
                int ai = aAtoms[ri1][i];
                for (int j = 0; j < aAtoms[ri2].length; j++) {
                    if (aAtoms[ri2][j] == ai) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Neither index is checked for -1; both must be valid for aAtoms and nonAring.
     */
    private boolean isCommonAraAliAtomExist(int ri1, int ri2) {

        for (int i = 0; i < aAtoms[ri1].length; i++) {
            int ai = aAtoms[ri1][i];
            for (int j = 0; j < nonAring[ri2].length; j++) {
                if (nonAring[ri2][j] == ai) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the smallest ring index of the first ring neighbour in connection-table order, or -1
     * if none is found.
     */
    protected int isRingKeto(int a) {
        for (int i = 0; i < cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < mol.getAtomCount()) {
                if (isInRing[nb]) {
                    return charge.getRings().getSmallestRingIndex(nb);
                }
            }
        }
        return -1;
    }

    protected boolean isTertButylGroup(int a) {
        // Exactly four connections, all real carbon atoms outside polar groups; any entry at or
        // beyond the atom count gives false.
        if (pg.getCarboxy()[a] == -1 && getAtno(a) == 6 && cHtab[a].length == 4) {
            for (int i = 0; i < cHtab[a].length; i++) {
                int nb = cHtab[a][i];
                if (nb >= mol.getAtomCount()) {
                    return false;
                }
                if (getAtno(nb) != 6) {
                    return false;
                }
                if (pg.getCarboxy()[nb] != -1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected boolean isArAConnectHalogen(int atom) {
        // Only the first connection-table entry is examined, so atom must have at least one
        // neighbour.
        if (isArA(cHtab[atom][0])) {
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest distance found among the atom and the non-oxygen
     * atoms of its group, a code for the element of that atom (12 carbon,
     * 14 nitrogen) and the index of that atom (-1 if the atom itself is not
     * in a ring and no closer group atom exists)
     * 
     */
    protected int[] findClosestGroupDist(int atom) {
        // dist/element code/atom index
        int[] info = { 0, 0, -1 };

        info[0] = dist[atom];
        if (getAtno(atom) == 6) {
            info[1] = 12;
        } else if (isNitrogen(atom)) {
            info[1] = 14;
        }
        if (isInRing[atom]) {
            info[2] = atom;
        }
        int gInd = pg.getGroupIndex()[atom];

        for (int w = 0; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            int atno = getAtno(a);
            if (atno != 8) {
                if (a != atom && dist[a] != 0 && dist[a] < info[0]) {
                    info[0] = dist[a];
                    if (atno == 6) {
                        info[1] = 12;
                    } else if (atno == 7) {
                        info[1] = 14;
                    }
                    info[2] = a;
                }
            }
        }
        return info;
    }

    protected boolean isREster(int carbon) {
        for (int i = 0; i < cHtab[carbon].length; i++) {
            int nb = cHtab[carbon][i];
            if (nb < mol.getAtomCount()) {
                // Any neighbour with two connections, polar code 2 and distance 3 makes the result
                // false.
                if (cHtab[nb].length == 2 && pg.getCarboxy()[nb] == 2
                        && dist[nb] == 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Set the Anilin ortho effect considered to be effective
     * 
     */
    private void setAnilinOrthoEffect(int anil, int alphaAtom) {
        int z=0, chg;
        int nb2;
        int aat=pkaBasicType[anil][3];
        int ria=pkaBasicType[anil][8];

        for (int i = 0; i < cHtab[alphaAtom].length; i++) {
            int nb1 = cHtab[alphaAtom][i];
            if (nb1 != anil) {
                for (int j = 0; j < cHtab[nb1].length; j++) {
                    nb2 = cHtab[nb1][j];
                    if (nb2 < mol.getAtomCount() && nb2 != alphaAtom) {
                        chg = atomArray[nb2].getCharge();
                        if (pkaBasicType[nb2][0] == 1 && chg == 0) {
                            // An uncharged neighbour of base type 1 lowers both this atom's and
                            // that neighbour's increment by 0.6.
                            cyanoInc[anil] += -0.6;
                            cyanoInc[nb2] += -0.6;
                        } else if (pkaAcidType[nb2][0] == 0 && chg == 0) {
                            cyanoInc[anil] += 0.85;
                        } else if ((pg.getCarboxy()[nb2] == 1000 || pg
                                .getCarboxy()[nb2] == 900)) {
                            if (getAtno(nb2) != 16) {
                                cyanoInc[anil] += 0.8;
                            }
                        }
                        // halogen
                        else if (pg.getCarboxy()[nb2] == 1400) {
                            int ff = getAtno(nb2);
                            // Fluorine adds 0.55. Bromine and iodine add 1 for aat 3 and -0.5 for
                            // aat 1. Any other element with atomic number of 17 or more adds 0.5
                            // or -0.2 for the same aat values; other aat values add nothing.
                            switch (ff) {
                            case 9:
                                cyanoInc[anil] += 0.55;
                                break;
                            case 35:
                            case 53:
                                if (aat==3) {
                                    cyanoInc[anil] += 1;
                                } else if (aat == 1) {
                                    cyanoInc[anil] += -0.5;
                                }
                                break;
                            default:
                                if (getAtno(nb2) >= 17) {
                                    if (aat==3) {
                                        cyanoInc[anil] += 0.5;
                                    } else if (aat == 1) {
                                        cyanoInc[anil] += -0.2;
                                    }
                                }
                                break;
                            }
                        }
                        // This test is independent of the chain above, so a non-aromatic atom can
                        // receive both a halogen or polar increment and a carbon increment.
                        if (!isArA(nb2)) {
                            if (getAtno(nb2) == 6) {
                                if (cHtab[nb2].length == 4) {
                                    if (pkaBasicType[anil][3] == 3) {
                                        cyanoInc[anil] += 0.1;
                                    } else {
                                        cyanoInc[anil] += -0.5;
                                    }
                                } else {
                                    if (isHinderedAnilin(anil)) {
                                        int t = pg.getCarboxy()[nb2];
                                        if (t == 200 || t == 2 || t == 500
                                                || t == 1) {
                                            if (isInRing[nb2]) {
                                                if (ria != -1 && isTheSameRing(ria, nb2)) {
                                                    // A substituent lying in the anilin's own ring ria
                                                    // adds no increment. The continue also skips
                                                    // collectlogPHBond for it.
                                                    continue;
                                                }
                                            }
                                            // z counts across the whole call. The first qualifying
                                            // substituent adds 1.7 (aat 3) or 1.2, and each later
                                            // one adds 0.595. For example, two such groups with
                                            // aat 3 give 1.7 + 0.595 = 2.295.
                                            if (z == 0) {
                                                if (aat == 3) {
                                                    cyanoInc[anil] += 1.7;
                                                } else {
                                                    cyanoInc[anil] += 1.2;
                                                }
                                                z++;
                                            } else {
                                                cyanoInc[anil] += 0.595;
                                            }
                                        }
                                    }
                                }
                            }
                            collectlogPHBond(nb2, anil);
                        }
                    }
                }
            }
        }
    }
    
    private boolean isHinderedAnilin(int anil) {
        int subBaseType = pkaBasicType[anil][1];
        int baseType = pkaBasicType[anil][0];
        int aat = pkaBasicType[anil][3];

        // Only aat 2 or 3 with base type 1 and no subtype (-1) counts as hindered.
        if (aat == 3 || aat == 2) {
            if (baseType == 1 && subBaseType == -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * hCount[amin] is never reset here, so repeated calls keep adding.
     */
    private void setAminHCount(int amin) {
        for (int j = 0; j < cHtab[amin].length; j++) {
            int nb = cHtab[amin][j];
            if (getAtno(nb) == 1) {
                hCount[amin]++;
            }
        }
    }
    
    /**
     * Counts connection-table neighbours with atomic number 1.
     */
    private int getImpHCount(int ai) {
        int c = 0;
        for (int j = 0; j < cHtab[ai].length; j++) {
            int nb = cHtab[ai][j];
            if (getAtno(nb) == 1) {
                c++;
            }
        }
        return c;
    }

}
