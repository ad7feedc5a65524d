package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Performs the intrinsic ionization calculations.
 */


class IntrinsicIonization {

    /**
     * Row layout per atom: [0] acid type code (-2 when unclassified), [1] aromatic alpha
     * neighbour, [2] aromatic atom two bonds away (or the ring atom found by isSemiAraNb for type
     * 99), [3] neighbour with two or more double-bonded O/S, [4] neighbour with exactly one, [5]
     * aType, [6] a second keto or C/N double-bonded neighbour, [7] modifier code, [8] ring index,
     * [9] second ring index.
     */
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    private int[][] nVinilInfo = null;
    private int[] aza;
    Charge charge;
    Molecule mol;
    double[] Qsum;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[] sAra;
    int[] sAraRIndx;
    int[] delocAble;
    boolean[] isInRing;
    int[][] nonAring;
    int actAtom;

    int actRind;
    int actKeto;

    /**
     * Classifies an NH acid atom by trying the cases in a fixed order, and the first match wins:
     * the atom is aromatic, it has an aromatic neighbour, it reaches an aromatic atom through a
     * delocAble neighbour, it has a sulphonyl or carbonyl neighbour, a pyridone, a semi-aromatic
     * ring, a semi-aromatic NHR, or a group property. Slots are only written, never cleared, so
     * values set during a scan stay in the row even when a later case decides the type. Returns
     * false only when no case matches.
     */
    private boolean getNHAcidDelocState(int atom, int aType) {
        // Written before any return, so slot 5 holds aType even for an unclassified atom.
        pkaAcidType[atom][5] = aType;
        int aAroma = -1;   //neighbour aromatic N or C atom
        int bAroma = -1;
        int ac = 0;        // neighbour aromatic atom counter
        int typeHydroxamic = 0;
        boolean anyVinil = false;
        boolean hydrazo = false;
        //first check all the neighbours of the atom for 'normal' situations
        if (isArA(atom)) {
            pkaAcidType[atom][0] = 0;
            int ri = charge.getRings().findSmallestAraRing(atom);
            pkaAcidType[atom][8] = ri;
            if (isCHAcidNbType(atom, ri, false)) {
                pkaAcidType[atom][7] = 10;
            }
            return true;
        }
        int size = cHtab[atom].length;
        boolean alphaAromRoot = false;
        boolean betaAromRoot = false;
        //aromatic alpha neighbours
        for (int i = 0; i < size; i++) {
            if (isArA(cHtab[atom][i])) {
                // The first aromatic neighbour becomes aAroma. A later one replaces it only if its
                // Qsum is strictly greater, so a tie keeps the earlier atom. ac counts all
                // aromatic neighbours.
                if (ac == 0) {
                    alphaAromRoot = true;
                    aAroma = cHtab[atom][i];
                    pkaAcidType[atom][1] = aAroma;
                    ac = 1;
                } else {// compare the charge of the two aromatic alphas
                    ac++;
                    if (Qsum[cHtab[atom][i]] > Qsum[aAroma]) {
                        aAroma = cHtab[atom][i];
                        pkaAcidType[atom][1] = aAroma;
                    }
                }
            }
        }
        if ((alphaAromRoot)) {
            //normal situations where acidic atom bound to aromatic atom
            int ketoCount = 0;
            boolean betaAromAtom = false;
            for (int i = 0; i < size; i++) {
                int nb = cHtab[atom][i];
                int sizenb;
                // Aromatic neighbours are not expanded. Only non-aromatic neighbours are searched
                // for double-bonded O/S or vinylogous partners.
                if (isArA(nb)) {
                    sizenb = 0;
                } else {
                    sizenb = cHtab[nb].length;
                }
                // Reset for each neighbour, so the count and the test below apply to this
                // neighbour only.
                ketoCount = 0;
                for (int j = 0; j < sizenb; j++) {
                    int nnb = cHtab[nb][j];
                    // Entries at or above the atom count are skipped, so only atoms of mol are
                    // examined. The acidic atom itself is also excluded.
                    if (nnb < mol.getAtomCount() & nnb != atom) {
                        int bond = getBondType(nb, nnb);
                        if (isArA(nnb)) {
                            pkaAcidType[atom][2] = nnb;
                            betaAromAtom = true;
                        }
                        // Bond type 2 or 3, i.e. double or triple.
                        if ((bond > 1 & bond < 4)) {
                            if (getAtno(nnb) == 16 || getAtno(nnb) == 8) {
                                ketoCount++;
                            } else { //vinylogous side
                                // Only the last vinylogous pair found is kept for this nitrogen
                                // index.
                                nVinilInfo[getNind(atom)][0] = nb;
                                nVinilInfo[getNind(atom)][1] = nnb;
                                if (getAtno(nb) == 7) {
                                    hydrazo = true;
                                }
                                anyVinil = true;
                            }
                        }
                    }
                }
                // Two or more double-bonded O/S make nb a sulphonyl-like cross atom. Exactly one
                // makes it a keto carbon.
                if (ketoCount > 1) {
                    int crossAtom = nb;
                    pkaAcidType[atom][3] = crossAtom;
                    int[] rInfo = charge.findLargestRing(aAroma);
                    pkaAcidType[atom][8] = rInfo[0];
                    // A second value of 1 from findLargestRing sets modifier 10.
                    if (rInfo[1] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    if (betaAromAtom) {
                        pkaAcidType[atom][0] = 1;
                        int b = pkaAcidType[atom][2];
                        if (b != -1) {
                            pkaAcidType[atom][9] = charge.getRings().findSmallestAraRing(b);
                        }
                        return true;
                    }
                    pkaAcidType[atom][0] = 2;
                    if (charge.isInRing()[atom]) {
                        int rInd = charge.getRings().getSmallestRingIndex(atom);
                        pkaAcidType[atom][8] = rInd;
                        if (isDelocAbleRing(rInd)) {
                            pkaAcidType[atom][7] = 100;
                            if (isNHIsoster(pkaAcidType[atom][1])) {
                                pkaAcidType[atom][7] = 101;
                            }
                        }
                    }
                    return true;
                } else {
                    if (ketoCount == 1) {
                        int ketoCarbon = nb;
                        pkaAcidType[atom][4] = ketoCarbon;
                        if ((betaAromAtom)) {
                            if (charge.isInRing()[atom]) {
                                pkaAcidType[atom][8] = charge.getRings().getSmallestRingIndex(atom);
                            }
                            if (isThion(ketoCarbon)) {
                                pkaAcidType[atom][0] = 23;
                                return true;
                            }
                            pkaAcidType[atom][0] = 3;
                            return true;
                        } else {
                            int rIndx;
                            if (isThion(ketoCarbon)) {
                                if (isDelocAbleRing(rIndx = charge.getRings().getSmallestRingIndex(atom))) {
                                    pkaAcidType[atom][7] = 100;
                                    pkaAcidType[atom][0] = 22;
                                    pkaAcidType[atom][8] = rIndx;
                                    return true;
                                } else {
                                    pkaAcidType[atom][0] = 22;
                                    return true;
                                }
                            }
                            if (isDelocAbleRing(rIndx = charge.getRings().getSmallestRingIndex(atom))) {
                                pkaAcidType[atom][7] = 100;
                                pkaAcidType[atom][0] = 4;
                                pkaAcidType[atom][8] = rIndx;
                                return true;
                            }
                            pkaAcidType[atom][0] = 4;
                            return true;
                        }
                    }
                }
            }
            // Every branch above returns once any neighbour has one or more double-bonded O or S.
            // Reaching here therefore means no neighbour had one.
            if (ketoCount == 0) {
                // Exactly two aromatic neighbours give type 5. Three or more fall through to the
                // later checks.
                if (ac == 2) {
                    pkaAcidType[atom][0] = 5;
                    return true;
                } else if (ac == 1) {
                    int[] rInfo = charge.findLargestRing(aAroma);
                    pkaAcidType[atom][8] = rInfo[0];
                    if (rInfo[1] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    // -1 from isAraPyridone means not an aromatic quinolone. Results 1 and 2
                    // select modifiers 10 and 20.
                    int u = isAraPyridone(atom);
                    if (u != -1) { //-1 means not an aromatic quinolone
                        pkaAcidType[atom][0] = 28;
                        pkaAcidType[atom][9] = charge.getRings().getSmallestRingIndex(atom);
                        // Reads the field actKeto, not a local, so it must hold the keto atom for
                        // the current atom.
                        if (pg.getGroupProperty()[actKeto] == 422) {
                            pkaAcidType[atom][7] = 5;
                            int tt = pg.getCarboxy()[atom];
                            if (tt == 1500 || tt == 1600) {
                                pkaAcidType[atom][7] = 7;
                            }
                        } else {
                            if (u == 1) {
                                pkaAcidType[atom][7] = 10;
                            } else if (u == 2) {
                                pkaAcidType[atom][7] = 20;
                            }
                        }
                    } else {
                        pkaAcidType[atom][0] = 6;
                        if (anyVinil) {
                            if (hydrazo) {
                                pkaAcidType[atom][7] = 200;
                            } else {
                                pkaAcidType[atom][7] = 20;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        //checking the aromatic neighbours of the neighbours
        int i = 0;
        int j = 0;
        int alphaAtom = 0;
        int alphaAtom_ = -1;
        int bAroma_ = -1;
        // Stops at the first aromatic atom two bonds away whose middle atom has carboxy type 200
        // or 500. Without such a match, the last aromatic atom found stays in bAroma and slot 2.
        while ((i < size) & (bAroma_ == -1)) {
            int nb = cHtab[atom][i];
            // Unlike the earlier scans, this walk has no atom-count check, so every neighbour
            // index must be a valid cHtab row.
            int sizenb = cHtab[nb].length;
            j = 0;
            while ((j < sizenb) & (bAroma_ == -1)) {
                int nnb = cHtab[nb][j];
                if (isArA(nnb)) {
                    alphaAtom = nb;
                    betaAromRoot = true;
                    bAroma = nnb;
                    pkaAcidType[atom][2] = bAroma;
                    int t = pg.getCarboxy()[nb];
                    if (t == 200 || t == 500) {
                        alphaAtom_ = nb;
                        bAroma_ = nnb;
                    }
                }
                j++;
            }
            i++;
        }
        //priority to these aromatic neighbours
        if (bAroma_ != -1) {
            // A beta aromatic reached through a carboxy-type 200 or 500 atom takes priority over
            // the last one found.
            alphaAtom = alphaAtom_;
            bAroma = bAroma_;
            pkaAcidType[atom][2] = bAroma_;
        }
        // Because & does not short-circuit, delocAble[alphaAtom] is read even when no beta
        // aromatic was found. In that case alphaAtom is 0, so delocAble must not be empty.
        if (betaAromRoot & delocAble[alphaAtom] == 1) {
            boolean alphaSO2 = false;
            boolean sideSO2 = false;
            boolean alphaKeto = false;
            boolean sideKeto = false;
            int otherKeto = -1;
            int ketoCarbon = -1;
            for (i = 0; i < size; i++) {
                int nb = cHtab[atom][i];
                int sizenb = cHtab[nb].length;
                int ketoCount = 0;
                for (j = 0; j < sizenb; j++) {
                    int nnb = cHtab[nb][j];
                    if (nnb < mol.getAtomCount() & nnb != atom) {
                        int bond = getBondType(nb, nnb);
                        if (bond > 1 & bond < 4) {
                            if (getAtno(nnb) == 16 || getAtno(nnb) == 8) {
                                ketoCount++;
                            }
                        }
                    }
                }
                if (ketoCount > 1) {
                    int crossAtom = nb;
                    pkaAcidType[atom][3] = crossAtom;
                    if (nb == alphaAtom) {
                        alphaSO2 = true;
                    } else {
                        sideSO2 = true;
                    }
                }
                if (ketoCount == 1) {
                    if (nb == alphaAtom) {
                        alphaKeto = true;
                        ketoCarbon = nb;
                        pkaAcidType[atom][4] = ketoCarbon;
                    } else {
                        sideKeto = true;
                        otherKeto = nb;
                    }
                }
            }
            // An alpha sulphonyl is tested before an alpha keto. With both present, the sulphonyl
            // branch decides.
            if (alphaSO2) {
                if (isDelocAbleRing(charge.getRings().getSmallestRingIndex(atom))) {
                    pkaAcidType[atom][7] = 100;
                }
                if (bAroma != -1) {
                    pkaAcidType[atom][8] = charge.getRings().findSmallestAraRing(bAroma);
                }
                if (sideKeto) {
                    pkaAcidType[atom][0] = 7;
                    int[] rInfo = charge.findLargestRing(bAroma);
                    if (rInfo[1] == 1) {
                        // When the ring is already delocalisable (100), the flag from
                        // findLargestRing lowers it to 20. Otherwise the flag gives 10.
                        if (pkaAcidType[atom][7] == 100) {
                            pkaAcidType[atom][7] = 20;
                        } else {
                            pkaAcidType[atom][7] = 10;
                        }
                    }
                    return true;
                } else if (sideSO2) {
                    pkaAcidType[atom][0] = 8;
                    return true;
                } else {
                    pkaAcidType[atom][0] = 9;
                    return true;
                }
            } else if (alphaKeto) {
                int ridx = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(ridx)) {
                    pkaAcidType[atom][7] = 100;
                }
                if (sideSO2) {
                    pkaAcidType[atom][0] = 10;
                    return true;
                } else if (sideKeto) {
                    pkaAcidType[atom][0] = 11;
                    pkaAcidType[atom][6] = otherKeto;
                    if (sAra[atom] == 1) {
                        // In a semi-aromatic ring, ring sizes 5 or 7 give modifier 70, and other
                        // sizes give 80.
                        if (nonAring[ridx].length == 5 || nonAring[ridx].length == 7) {
                            pkaAcidType[atom][7] = 70;
                        } else {
                            pkaAcidType[atom][7] = 80;
                        }
                        pkaAcidType[atom][8] = findNonAring(ridx, bAroma, atom);
                    }
                    return true;
                }else{
                    if (isThion(pkaAcidType[atom][4])) {
                        pkaAcidType[atom][7] = 200;
                    }
                    pkaAcidType[atom][0] = 12;
                    pkaAcidType[atom][8] = ridx;
                    if (getAza(atom) != -1) {
                        pkaAcidType[atom][7] = 112;
                    }
                }
                return true;
            }
        }
        //check other sulphonyl and carbonyl neighbours
        boolean RSO2 = false;
        boolean RCO = false;
        boolean doubleRSO2 = false;
        boolean doubleRCO = false;
        boolean RCX = false;
        boolean RCN = false;
        int ketoCount = 0;
        int ketoS = 0;
        int ketoCarbon = -1;
        for (i = 0; i < size; i++) {
            int nb = cHtab[atom][i];
            int sizenb = cHtab[nb].length;
            ketoCount = 0;
            for (j = 0; j < sizenb; j++) {
                int nnb = cHtab[nb][j];
                if (nnb < mol.getAtomCount() & nnb != atom) {
                    int bond = getBondType(nb, nnb);
                    if (bond > 1 & bond < 4) {
                        int atno = getAtno(nnb);
                        // Double bonds to S, Se and Te count as keto here. Only O and S count in
                        // the aromatic-neighbour scans above.
                        if (atno == 16 || atno == 34 || atno == 52) {
                            ketoCount++;
                            // ketoS is not reset per neighbour, so it totals chalcogen double
                            // bonds over all neighbours. It only picks 125 over 120 below.
                            ketoS++;
                        } else if (atno == 8) {
                            ketoCount++;
                        } else if (atno == 6) {
                            RCX = true;
                            // Slot 6 keeps the last neighbour with a C or N double bond. It can
                            // later be overwritten at 399 by a second carbonyl neighbour.
                            pkaAcidType[atom][6] = nb;
                        } else if (atno == 7) {
                            RCN = true;
                            pkaAcidType[atom][6] = nb;
                        }
                    }
                }
            }
            if (ketoCount > 1) {
                int crossAtom = nb;
                pkaAcidType[atom][3] = crossAtom;
                if (!RSO2) {
                    RSO2 = true;
                } else {
                    doubleRSO2 = true;
                }
            } else if (ketoCount == 1) {
                // The first keto neighbour goes to slot 4. A second one sets doubleRCO and goes to
                // slot 6, so the thion test below checks both.
                if (!RCO) {
                    RCO = true;
                    ketoCarbon = nb;
                    pkaAcidType[atom][4] = ketoCarbon;
                } else {
                    doubleRCO = true;
                    pkaAcidType[atom][6] = nb;
                }
            }
        }
        // Sulphonyl neighbours are checked before carbonyls. An N between an SO2 and a C=O is type
        // 13, not an amide.
        if (RSO2) {
            if (RCO) {
                pkaAcidType[atom][0] = 13;
                return true;
            }
            if (doubleRSO2) {
                pkaAcidType[atom][0] = 14;
                return true;
            }
            pkaAcidType[atom][0] = 15; //normal sulphonamide
            // Only the neighbours of the sulphonyl cross atom are searched. A semi-aromatic ring
            // atom there turns type 15 into 99.
            int aa = isSemiAraNb(atom, pkaAcidType[atom][3]);
            if (aa != -1) {
                pkaAcidType[atom][2] = aa;
                pkaAcidType[atom][0] = 99;
            }
            return true;
        }
        if (RCO) {
            if (doubleRCO) {
                int barbType = getBarbital(atom);
                if (barbType == 1) {
                    pkaAcidType[atom][0] = 20;
                    return true;
                }
                else if (isThion(pkaAcidType[atom][4]) || isThion(pkaAcidType[atom][6])) {
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    if (isDelocAbleRing(ri)) {
                        pkaAcidType[atom][7] = 100;
                        pkaAcidType[atom][0] = 25;
                        return true;
                    } else {
                        if (barbType == 2) {
                            pkaAcidType[atom][7] = 200;
                        }
                        pkaAcidType[atom][0] = 25;
                        return true;
                    }
                } else {
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    if (isDelocAbleRing(ri)) {
                        pkaAcidType[atom][8] = ri;
                        if (isPolRing(ri)) {
                            pkaAcidType[atom][7] = 100;
                        } else {
                            pkaAcidType[atom][7] = 600;
                        }
                        pkaAcidType[atom][0] = 16;
                        return true;
                    } else if (barbType == 2) {
                        pkaAcidType[atom][7] = 200;
                        pkaAcidType[atom][0] = 16;
                        pkaAcidType[atom][8] = ri;
                        return true;
                    } else if (barbType == 3) {
                        pkaAcidType[atom][7] = 300;
                        pkaAcidType[atom][0] = 16;
                        pkaAcidType[atom][8] = ri;
                        return true;
                    } else if (ri == -1) {
                        pkaAcidType[atom][7] = 400;
                        pkaAcidType[atom][0] = 16;
                        return true;
                    }
                    pkaAcidType[atom][0] = 16;
                    return true;
                }
            } else if (RCX) {
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][8] = rInd;
                    if (isCondensed(atom, rInd)) {
                        pkaAcidType[atom][7] = 200;
                        pkaAcidType[atom][0] = 26;
                        return true;
                    }
                    if (sAra[atom] == 1) {
                        if (ketoS != 0) {
                            pkaAcidType[atom][7] = 125;
                        } else {
                            pkaAcidType[atom][7] = 120;
                        }
                    } else {
                        if (isPolRing(rInd)) {
                            pkaAcidType[atom][7] = 100;
                        } else {
                            pkaAcidType[atom][7] = 600;
                        }
                    }
                    pkaAcidType[atom][0] = 26;
                    return true;
                } else {
                    if (pg.getGroupType()[atom] == 11 || pg.getGroupType()[atom] == 12) {
                        pkaAcidType[atom][7] = 300;
                    }
                    pkaAcidType[atom][0] = 26;
                    return true;
                }
            } else if (RCN) {
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][7] = 500;
                    int info = charge.isSemiAromaticRing(rInd);
                    if (info == 100 || info == 200) {
                        pkaAcidType[atom][7] = 505;
                    }
                    pkaAcidType[atom][0] = 16;
                    pkaAcidType[atom][8] = rInd;
                }
                pkaAcidType[atom][0] = 16;
                return true;
            }
            typeHydroxamic = isHydroxamic(atom);
            if (typeHydroxamic == 1) {
                pkaAcidType[atom][0] = 18;
                return true;
            } else if (typeHydroxamic == 2) {
                pkaAcidType[atom][0] = 21;
                return true;
            } else if (isThion(ketoCarbon)) {
                pkaAcidType[atom][0] = 19;
                return true;
            } else if ((pg.getCarboxy()[ketoCarbon] == 600 || pg.getCarboxy()[ketoCarbon] == 500) && isAraXCarbamoyl(ketoCarbon)) {
                pkaAcidType[atom][0] = 24;
                return true;
            } else {//normal amide
                int rInd = charge.getRings().getSmallestRingIndex(atom);
                if (isDelocAbleRing(rInd)) {
                    pkaAcidType[atom][7] = 100;
                    pkaAcidType[atom][8] = rInd;
                } else if (rInd != -1) {
                    //aromatics joined to the amide group in the ring
                    int yy = isSemiAraJoined(atom, rInd);
                    if (yy != -1) {
                        pkaAcidType[atom][7] = 220;
                        pkaAcidType[atom][8] = yy;
                    } else {
                        pkaAcidType[atom][7] = 200;
                    }
                } else if (rInd == -1) {
                    if (isTerminalCONH2(atom)) {
                        pkaAcidType[atom][7] = 320; //NH2 amide
                    } else {
                        pkaAcidType[atom][7] = 300;
                        int aza = getAza(atom);
                        if (aza != -1) {
                            if (isNHAnyKeto(aza, atom)) {
                                pkaAcidType[atom][7] = 310;
                            }
                        }
                    }
                }
                pkaAcidType[atom][0] = 17;
                return true;
            }
        }
        int z = isAliPyridone(atom);
        if (z != -1) {
            pkaAcidType[atom][0] = 27; //pyridone type
            if (z == 1) {
                pkaAcidType[atom][7] = 10;
            } else if (z == 2) {
                pkaAcidType[atom][7] = 20;
            }
            return true;
        }
        // A semi-aromatic atom uses its own stored ring index. Any other ring atom uses the
        // largest ring containing it.
        if (isInRing[atom]) {
            int rIdx;
            if (sAra[atom] == 1) {
                rIdx = sAraRIndx[atom];
            } else {
                rIdx = charge.getLargestRingIndex(atom);
            }
            int info = charge.isSemiAromaticRing(rIdx);
            if (info == 100 || info == 200) {
                pkaAcidType[atom][0] = 29;
                pkaAcidType[atom][8] = rIdx;
                if (isCHAcidNbType(atom, rIdx, true)) {
                    pkaAcidType[atom][7] = 21;
                }
                boolean stronger = isDelocAbleSideExist(rIdx, atom);
                if (getAza(atom) != -1) {
                    pkaAcidType[atom][7] = 10;
                    // When an aza neighbour exists, five-membered rings keep 10 and other sizes
                    // get 12. The carboxy checks below may then replace this value.
                    if (getRingSize(rIdx, atom) == 5) {
                        pkaAcidType[atom][7] = 10;
                    } else {
                        pkaAcidType[atom][7] = 12;
                    }
                    if (pg.getCarboxy()[getAza(atom)] == 500) {
                        pkaAcidType[atom][7] = 115;
                        if (stronger) {
                            pkaAcidType[atom][7] = 116;
                        }
                    } else if (pg.getCarboxy()[atom] == 1500) {
                        pkaAcidType[atom][7] = 15;
                        if (stronger) {
                            pkaAcidType[atom][7] = 16;
                        }
                    } else if (stronger) {
                        pkaAcidType[atom][7] = 11;
                    }
                } else {
                    if (pg.getCarboxy()[atom] == 1500) {
                        pkaAcidType[atom][7] = 15;
                        if (ispreAmideTau(atom)) {
                            pkaAcidType[atom][7] = 17;
                        }
                    } else if (ispreAmideTau(atom)) {
                        pkaAcidType[atom][7] = 17;
                    } else if (pkaBasicType[atom][1] == 250) {
                        pkaAcidType[atom][7] = 19;
                    }
                }
                return true;
            }
        }
        int uu = isSemiAraNHR(atom);
        if (uu != -1) {
            aAroma = uu;
            pkaAcidType[atom][0] = 6;
            pkaAcidType[atom][1] = aAroma;
            pkaAcidType[atom][7] = 10;
            return true;
        }
        if(pg.getGroupProperty()[atom] == 6500){
            pkaAcidType[atom][0] = 33;
            pkaAcidType[atom][7] = 11;
            return true;
        } 
        if(pg.getGroupProperty()[atom] == 6000){
            pkaAcidType[atom][0] = 33;
            pkaAcidType[atom][7] = 3;
            return true;
        } 
        
        // -2 marks an NH atom that none of the cases above recognised.
        pkaAcidType[atom][0] = -2;
        //not classified NH atom
        return false;

    }

    /**
     * Sets the field actRind from slot 8 before the early returns, so it changes even when the
     * result is false. Slot 8 must already hold the ring index. A row with -1 there, or an atom
     * with no polar group, gives false.
     */
    private boolean ispreAmideTau(int atom) {
        int gInd = pg.getGroupIndex()[atom];
        actRind = pkaAcidType[atom][8]; //examined ring index
        if(actRind ==-1){
            return false;
        }
        if (gInd == -1) {
            return false;
        }
        for (int w = 0; w < pg.getGroups()[gInd].length; w++) {
            int a = pg.getGroups()[gInd][w];
            // Only nitrogens of the atom's polar group that isDBondedExactly accepts are tested
            // further.
            if (atomArray[a].getAtno() == 7 && isDBondedExactly(a)) {
                if (isRingKetoNbExist(a)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first neighbour of nh1, other than nh2 and within the atom count, that
     * isDBonded accepts while the atom at actAtom is not carbon. An nh1 of -1 gives false.
     */
    private boolean isNHAnyKeto(int nh1, int nh2) {
        if (nh1 == -1) {
            return false;
        }
        for (int i = 0; i < cHtab[nh1].length; i++) {
            int nb = cHtab[nh1][i];
            if (nb < mol.getAtomCount() && nb != nh2) {
                if(isDBonded(nb) && mol.getAtom(actAtom).getAtno()!=6){
                    return true; 
                }
            }
        }
        return false;
    }

    /**
     * Returns the first ring neighbour of crossA, other than atom, with sAra equal to 1, or -1 if
     * there is none. crossA must be a valid atom index.
     */
    private int isSemiAraNb(int atom, int crossA) {
        for (int i = 0; i < cHtab[crossA].length; i++) {
            int nb = cHtab[crossA][i];
            if (nb < mol.getAtomCount() && nb != atom) {
                if (isInRing[nb]) {
                    if (sAra[nb] == 1) {
                        return nb;
                    }
                }
            }
        }
        return -1;
    }
}
