package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * <tt>IntrinsicIonization</tt> class for determining the intrinsic ionizable groups of a molecule
 */
class IntrinsicIonization {

    // Typing tables indexed by atom: [0] site type, [5] site kind (4 = CH acid),
    // [7] subtype, [8] smallest ring index
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;

    private int[] dd = null;

    /**
     * Shared between setNO2orCNAcid and setCNAcidicCarbon; each call overwrites it.
     */
    private int acidicCarbon;


    Charge charge;
    Molecule mol;

    /**
     * Neighbour atom indices of each atom
     */
    int[][] cHtab;

    /**
     * MolAtom array of the molecule
     */
    private MolAtom[] atomArray;

    /**
     * Polar groups of the molecule
     */
    private PolarGroups pg;

    /**
     * Conjugated ring atoms
     */
    int[][] aAtoms;

    /**
     * Atoms in rings but not in conjugated ring system
     */
    int[][] nonAring;

    /**
     * cache
     */
    int actAtom;



    /**
     * Marks the CH acid sites next to nitro, nitrile and N-oxide type nitrogens.
     */
    private void setNO2orCNAcid(int atom) {
        // Holds at most two single-bonded neighbours; a third one overwrites slot 1.
        int[] acidicNeighbors = {-1, -1};

        int atomCount = mol.getAtomCount();

        int groupPropertyCode = pg.getGroupProperty()[atom];
        // A +1 charged 3600 group marks its first CH carbon neighbour as type 510 and returns
        // before the nitro and nitrile checks.
        if ((groupPropertyCode == 3600) && (atomArray[atom].getCharge() == 1)) {
            int i2 = getNbChCarbon(atom);
            if (i2 != -1) {
                acidicCarbon = i2;
                pkaAcidType[acidicCarbon][0] = 510;
                pkaAcidType[acidicCarbon][5] = 4;
                return;
            }
        }

        if (!isArA(atom)) {
            int numberOfDoubleOxygen = 0;
            int numberOfTripleBondedN = 0;
            int nitrileCarbon = -1;

            // Number of doubly bond oxygens on central N
            for (int i = 0; i < cHtab[atom].length; i++) {
                int ai = cHtab[atom][i];
                // Indices at or above atomCount are hydrogens or dummy atoms and are skipped.
                if (ai < atomCount) {
                    int bt = getBondType(atom, ai);
                    if ((bt == 2) && (getAtno(ai) == 8)) {
                        numberOfDoubleOxygen++;
                    }
                    if ((bt == 3) && (getAtno(ai) == 6)) {
                        numberOfTripleBondedN = 1;
                        nitrileCarbon = ai;
                    }

                    // Neigh C attched to O2N+
                    if (bt == 1) {
                        // acidicCarbon keeps only the last single-bonded neighbour; the nitro and
                        // carboxy branches below use it.
                        acidicCarbon = ai;
                        if (acidicNeighbors[0] == -1) {
                            acidicNeighbors[0] = acidicCarbon;
                        } else {
                            acidicNeighbors[1] = acidicCarbon;
                        }
                    }
                }
            }
            // nitro
            if (numberOfDoubleOxygen == 2) {
                // Both nitrogen-side tests are the same; acidicCarbon here is the last
                // single-bonded neighbour from the loop above, and four neighbours (hydrogens
                // included) with at least one hydrogen marks a saturated CH carbon.
                if (!isArA(acidicCarbon) && (isRCH(acidicCarbon) & (cHtab[acidicCarbon].length == 4))) {
                    // second writting CH acid site
                    int type;
                    // An atom already flagged as a CH acid gets type 11 for a second site; an
                    // aromatic neighbour overrides either choice with type 2.
                    if (pkaAcidType[acidicCarbon][5] == 4) {
                        type = 11;
                    } else {
                        pkaAcidType[acidicCarbon][5] = 4;
                        type = 1;
                    }
                    for (int i = 0; i < cHtab[acidicCarbon].length; i++) {
                        int ai = cHtab[acidicCarbon][i];
                        if (isArA(ai)) {
                            type = 2;
                        }
                    }
                    pkaAcidType[acidicCarbon][0] = type;
                }
            } // Cyano
            else if (numberOfTripleBondedN == 1) {
                // setCNAcidicCarbon overwrites acidicCarbon with the carbon next to the nitrile
                // carbon, so every later use in this branch refers to that carbon, not the loop's
                // neighbour.
                if (setCNAcidicCarbon(nitrileCarbon)) {

                    // Nitrile
                    int subtype = -1;
                    int type = 3;
                    // Subtype mapping: 99 gives 111, 2 gives 1, 3 gives 2, 5 gives 5; any other
                    // count leaves -1.
                    int doubleDeloc = isDoubleDeloc(acidicCarbon);

                    if (doubleDeloc == 99) {
                        subtype = 111;
                    } else if (doubleDeloc == 2) {
                        subtype = 1;
                    } else if (doubleDeloc == 3) {
                        subtype = 2;
                    } else if (doubleDeloc == 5) {
                        subtype = 5;
                    }
                    // A charged neighbour overrides the delocalisation subtype: 2 gives subtype 3,
                    // 1 gives subtype 4, -1 keeps the value set above.
                    int nb = isChgNb(acidicCarbon);

                    if (nb == 2) {
                        subtype = 3;
                    }
                    if (nb == 1) {
                        subtype = 4;
                    }

                    pkaAcidType[acidicCarbon][5] = 4;

                    int ind = charge.getRings().getSmallestRingIndex(acidicCarbon);
                    pkaAcidType[acidicCarbon][8] = ind;
                    // A doubly aromatic carbon in a delocalising ring forces subtype 2 even over
                    // the charged-neighbour subtype.
                    if (isCHAcidDelocAbleRing(ind, acidicCarbon)) {
                        type = 31;
                        if (isDoubleArA(acidicCarbon)) {
                            subtype = 2;
                        }
                    } else {
                        for (int i = 0; i < cHtab[acidicCarbon].length; i++) {
                            int ai = cHtab[acidicCarbon][i];
                            if (isArA(ai)) {
                                type = 4;
                            }
                        }
                    }
                    // Type and subtype are written only while the site is still untyped (-2), so
                    // an earlier typing wins; [5] and [8] are set regardless.
                    if (pkaAcidType[acidicCarbon][0] == -2) {
                        pkaAcidType[acidicCarbon][0] = type;
                        pkaAcidType[acidicCarbon][7] = subtype;
                    }
                } else if (mol.getAtomCount() == 2) {
                    int type = 7;
                    pkaAcidType[nitrileCarbon][5] = 4;
                    pkaAcidType[nitrileCarbon][0] = type;
                }
            }// RNO mechanism yields 2nd CH acid
            else if (numberOfDoubleOxygen == 1) {
                // Each of up to two single-bonded neighbours of a +1 charged nitrogen is tested as
                // a CH acid site.
                if (atomArray[atom].getCharge() == 1) {
                    if (acidicNeighbors[0] != -1) {
                        setRNOCHAcid(acidicNeighbors[0], atom);
                        if (acidicNeighbors[1] != -1) {
                            setRNOCHAcid(acidicNeighbors[1], atom);
                        }
                    }
                } else // not +1 charged, conjugated with carboxy group
                 if ((pg.getCarboxy()[atom] == 1200) && isRCH(acidicCarbon) && (cHtab[acidicCarbon].length == 4)) {
                        pkaAcidType[acidicCarbon][5] = 4;
                        pkaAcidType[acidicCarbon][0] = 11;
                        pkaAcidType[acidicCarbon][7] = 10;
                    }
            }
        }
    }

    /**
     * Returns the first neighbour that is a saturated CH carbon, or -1 if there is none.
     */
    private int getNbChCarbon(int i) {
        int atomCount = mol.getAtomCount();
        for (int j = 0; j < cHtab[i].length; j++) {
            int ai = cHtab[i][j];
            if (ai < atomCount) {
                if ((getAtno(ai) == 6) && isRCH(ai) && (cHtab[ai].length == 4)) {
                    return ai;
                }
            }
        }
        return -1;
    }

    // Marks a CH acid site next to an N-oxide type nitrogen
    private void setRNOCHAcid(int carbon, int ai) {
        if (isRCH(carbon) && (cHtab[carbon].length == 4) && !isArA(carbon)) {
            int type;
            if (pkaAcidType[carbon][5] == 4) {
                type = 11;
            }
            else {
                pkaAcidType[carbon][5] = 4;
                type = 1;
            }
            for (int i = 0; i < cHtab[carbon].length; i++) {
                int i2 = cHtab[carbon][i];
                if (isArA(i2)) {
                    type = 2;
                }
            }
            pkaAcidType[carbon][0] = type;
            // Subtype 10 is set only when the nitrogen is not a ylide N-oxide.
            if (!isYlideNO2(ai)) {
                pkaAcidType[carbon][7] = 10;
            }
        }
    }

    // Tests the nitrogen for ylide type N-oxide groups
    private boolean isYlideNO2(int ai) {
        if (pg.getGroupProperty()[ai] == 1880) {
            if (pg.getCarboxy()[ai] == 100) {
                return true;
            }
            if (pg.getCarboxy()[ai] == 1300) {
                return true;
            }
        }
        return false;
    }

    // Trimethylamine oxide type
    private boolean isYlideTMAO(int ai) {
        if ((pg.getGroupProperty()[ai] == 1900) && (pg.getCarboxy()[ai] == 1880)) {
            return true;
        }
        return false;
    }

    // test on pyrrol-N-oxide derivatives
    private boolean isYlidePYRRNO(int ai) {
        if ((pg.getGroupProperty()[ai] == 4000) && (pg.getCarboxy()[ai] == 1880)) {
            return true;
        }
        return false;
    }

    // Counts the delocalising neighbours of a CH acid carbon; 5 and 99 flag special cases
    private int isDoubleDeloc(int i3) {
        int n = 0;
        boolean sgbond = false;
        int i2 = 0;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (isArA(ai)) {
                    n++;
                } else if (pg.getCarboxy()[ai] != -1) {
                    if (!isSingleBonded(ai)) {
                        n++;
                        i2++;
                    } else {
                        sgbond = true;
                    }
                }
            }
        }
        // Checked before the n >= 2 rule, so an aromatic neighbour plus a single-bonded polar
        // group with one multiply bonded polar group returns 5, not 2.
        if (sgbond && (n == 2)) {
            return 5;
        }
        if (n >= 2) {
            // Example: one aromatic and two multiply bonded polar neighbours give n = 3, i2 = 2,
            // returning 99 rather than 3.
            if (i2 == 2) {
                return 99;
            }
            return n;
        }
        return n;
    }

    // true if the atom has exactly two aromatic neighbours
    private boolean isDoubleArA(int i3) {
        int n = 0;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (isArA(ai)) {
                    n++;
                }
            }
        }
        if (n == 2) {
            return true;
        }
        return false;
    }

    // Tests neighbour charge: 2 for a positive heavy neighbour with valence state below 5,
    // 1 for other positive neighbours, -1 for none
    private int isChgNb(int i3) {
        boolean hole = false;
        boolean sgN = false;
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (ai < atomCount) // no H or irrelevant dummy
            {
                if (atomArray[ai].getCharge() > 0) {
                    // Only atoms past atomic number 10 are tested for valence state; lighter
                    // charged atoms always count as 1.
                    if (atomArray[ai].getAtno() > 10) {
                        if (charge.getValenceState(ai) < 5) {
                            hole = true;
                        } else {
                            sgN = true;
                        }
                    } else {
                        sgN = true;
                    }
                }
            }
        }
        // A neighbour with valence state below 5 decides the result even when other charged
        // neighbours would give 1.
        if (hole) {
            return 2;
        }
        if (sgN) {
            return 1;
        }
        return -1;
    }

    // Looks for a CH carbon neighbour and stores it in actAtom
    private boolean isCHNbExist(int ai) {
        if (ai == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[ai].length; i++) {
            int i2 = cHtab[ai][i];
            if (i2 < mol.getAtomCount()) // no irrelevant dummy
            {
                if ((getAtno(i2) == 6) && (cHtab[i2].length == 4) && isRCH(i2)) {
                    // actAtom is set only on success; after false it keeps the previous value.
                    actAtom = i2;
                    return true;
                }
            }
        }
        return false;
    }

    // true if the atom has a hydrogen (or dummy) neighbour and is not a radical
    private boolean isRCH(int i) {
        // The first hydrogen or dummy neighbour decides; a radical atom returns false only if its
        // hydrogen appears before any index at or above atomCount.
        for (int i2 = 0; i2 < cHtab[i].length; i2++) {
            int ai = cHtab[i][i2];
            if (ai >= mol.getAtomCount()) //dum
            {
                return true;
            }

            if (getAtno(ai) == 1) {
                if (atomArray[i].getRadicalValue() == AtomProperty.Radical.NO_RADICAL) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    // Finds the CH acid carbon next to the nitrile carbon
    private boolean setCNAcidicCarbon(int i3) {
        for (int i = 0; i < cHtab[i3].length; i++) {
            int ai = cHtab[i3][i];
            if (getAtno(ai) == 6) {
                if (!isArA(ai)) {
                    if (isRCH(ai)) {
                        acidicCarbon = ai;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Sets the acidic NH type from the basic type of the same atom
    private boolean getAliNHAcidDelocState(int ii, int delopH) {
        // Basic type 5 is tested before type 3 and before the [3] subtypes, so the first match
        // decides the acidic type.
        if (pkaBasicType[ii][0] == 5) {
            pkaAcidType[ii][0] = 33;
            pkaAcidType[ii][5] = delopH;
            pkaAcidType[ii][7] = 1;
            if (pg.getGroupProperty()[ii] == 6000) {
                pkaAcidType[ii][7] = 3;
            }
            return true;
        }

        if (pkaBasicType[ii][0] == 3) {
            pkaAcidType[ii][0] = 33;
            pkaAcidType[ii][5] = delopH;
            pkaAcidType[ii][7] = 2;
            return true;
        }
        if ((pkaBasicType[ii][3] == 1) || (pkaBasicType[ii][3] == 2) || (pkaBasicType[ii][3] == 3)) {
            pkaAcidType[ii][0] = 30;
            pkaAcidType[ii][5] = delopH;

            // If [1] is neither 20 nor 25, the subtype [7] is left as it was.
            if (pkaBasicType[ii][1] == 20) {
                if (pg.getGroupProperty()[ii] == 6500) {
                    pkaAcidType[ii][7] = 11;
                } else {
                    pkaAcidType[ii][7] = 20;
                }
            }
            else if (pkaBasicType[ii][1] == 25) {
                if (pg.getGroupProperty()[ii] == 6500) {
                    pkaAcidType[ii][7] = 11;
                } else {
                    pkaAcidType[ii][7] = 25;
                }
            }
            return true;
        }
        return false;
    }

    // true if an atom of the ring has a non-aromatic carbon neighbour already typed as acid (other than 520)
    private boolean isCHAcidNbType(int i, int rIndx, boolean semiAra) {

        // -1 means the atom is in no ring.
        if (rIndx == -1) {
            return false;
        }

        int length = 0;
        // The same ring index selects from aAtoms or nonAring, so rIndx must index the table
        // chosen by semiAra.
        if (!semiAra) {
            length = aAtoms[rIndx].length;
        } else {
            length = nonAring[rIndx].length;
        }

        for (int j = 0; j < length; j++) {
            int a;
            if (!semiAra) {
                a = aAtoms[rIndx][j];
            } else {
                a = nonAring[rIndx][j];
            }
            for (int k = 0; k < cHtab[a].length; k++) {
                int ai = cHtab[a][k];
                if (ai < mol.getAtomCount()) {
                    if (!isArA(ai)) {
                        if (getAtno(ai) == 6) {
                            // Negative values mean untyped; a neighbour typed 520 does not count.
                            if ((pkaAcidType[ai][0] >= 0) && (pkaAcidType[ai][0] != 520)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


}
