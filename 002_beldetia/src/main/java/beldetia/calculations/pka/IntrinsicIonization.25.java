package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * Fills the per-atom table pkaBasicType, one row per atom. Column 0 is the base type, 1 the
 * subtype, 2 the common atom, 3 the aliphatic amine type, 4 an aromatic neighbour, keto carbon or
 * ring index, 5 neighbour flags or a ring index, 7 and 8 ring indices or codes, 9-11 extra marks.
 */
class IntrinsicIonization {
    protected int[][] pkaBasicType = null;
    private int[][] nVinilInfo = null;
    private boolean vinilPathBreaked = false;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private PolarGroups pg;
    int[] sAra;
    int[] delocAble;
    boolean[] isInRing;
    private int maxDelocLength;
    int[][] nonAring;
    int actRLIndex;
    int actRind;

    /**
     * Classifies one nitrogen, or a phosphorus when isPhosphine is true, in its pkaBasicType row.
     * Some results land in other rows: neighbouring amine nitrogens (column 10), the common atom
     * (column 4) and the nitrogen held in column 11 (column 8). pkaBasicType and nVinilInfo must
     * be allocated and atom must index them. Later blocks overwrite earlier ones, so block order
     * sets precedence.
     */
    private void getNitrogenBasicType(int atom, boolean isPhosphine) {
        // -2 means not classified; later blocks test baseType < 0.
        int baseType = -2;
        int commonAtom = -1;
        int cAtomArNVinil = -1;
        int subBaseType = -1;
        boolean cond1 = false;
        boolean cond2 = false;
        boolean iminNitrogen = false;
        boolean atomIsImin = false;
        boolean guanidine = false;
        boolean amidine = false;
        boolean amide = false;
        boolean sAmide = false;
        boolean vinilAmine = false;
        boolean atomIsVinil = false;
        boolean thioamideFlag = false;
        boolean carbamideFlag = false;
        boolean dRingfind = false;
        boolean sn = false;
        int ketoCarbon = -1;
        // At most three imine and three amine nitrogens are kept; -1 marks an empty slot and
        // further ones are dropped.
        int iminN[] = {-1, -1, -1};
        int aminN[] = {-1, -1, -1};
        int aa = 0;
        int iminAtom = 0;
        int aminAtom = 0;
        int aminCounter = 0;
        int araAtom = 0;
        int vinilCounter = 0;
        boolean hX = false;
        int betaAra = -1;
        boolean heteroRing = false;
        int cooh = 0;
        // Aromatic atoms are classified only from ring size and neighbour count; the ring index
        // goes to column 7.
        if (isArA(atom)) {
            int[] ringInfo = charge.getRingInfo(atom);
            int ringSize = ringInfo[0];
            int ringIndex = ringInfo[1];
            this.pkaBasicType[atom][7] = ringIndex;
            if (ringSize == 5) {
                if (cHtab[atom].length == 2) {
                    // calcVinilPath sets maxDelocLength and vinilPathBreaked, which are read right
                    // after, so the call must come first.
                    this.calcVinilPath(atom, 12);
                    if (this.maxDelocLength > 2) {
                        this.storeVinilPath(atom);
                        if (!this.vinilPathBreaked) {
                        }
                    }
                    this.pkaBasicType[atom][0] = 200;
                    if (isImidazoleRing(atom))
                        this.pkaBasicType[atom][1] = 10;
                    // Tested after the imidazole check, so a condensed semi-aromatic ring wins
                    // with 20.
                    if (isCondensedSemiArARing(ringIndex))
                        this.pkaBasicType[atom][1] = 20;
                } else if (cHtab[atom].length == 3) {
                    this.pkaBasicType[atom][0] = 250;
                }
            } else if (cHtab[atom].length == 2) {
                calcVinilPath(atom, 12);
                if (maxDelocLength > 2) {
                    storeVinilPath(atom);
                    if (!vinilPathBreaked) {}
                }

                // Covalent hydration is checked before the cross-aromatic codes and takes
                // precedence over them.
                if (isCovalentHydration(atom)) {
                    pkaBasicType[atom][0] = 500;
                    pkaBasicType[atom][1] = 125;
                } else {
                    // Each known isCrossArom code maps to a fixed subtype. For 55 and 110, column
                    // 7 is replaced with actRLIndex in place of the ring index.
                    int rType = isCrossArom(atom);
                    if (rType == 2) {
                        pkaBasicType[atom][0] = 600;
                    } else if (rType == 1) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 122;
                    } else if (rType == 8) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 222;
                    } else if (rType == 15) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 322;
                    } else if (rType == 25) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 422;
                    } else if (rType == 35) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 522;
                    } else if (rType == 55) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 822;
                        pkaBasicType[atom][7] = actRLIndex;
                    } else if (rType == 110) {
                        pkaBasicType[atom][0] = 500;
                        pkaBasicType[atom][1] = 622;
                        pkaBasicType[atom][7] = actRLIndex;
                    } else {
                        // Unmatched codes keep base type 500. The subtype is written only when the
                        // ring has more than one hetero atom; otherwise column 1 keeps its earlier
                        // value.
                        pkaBasicType[atom][0] = 500;
                        if (getHeteroAraCount(ringIndex, atom) > 1) {
                            pkaBasicType[atom][1] = 169;
                        }
                    }
                }
            }
        } else if (!isArA(atom)) {
            // In the non-aromatic case, cond1, aa, heteroRing, amide, vinilCounter and cooh
            // accumulate over all neighbours. iminNitrogen and aminCounter are reset for each
            // neighbour. Non-aromatic neighbours indexed at or above mol.getAtomCount() are
            // skipped.
            for (int i = 0; i < cHtab[atom].length; i++) {
                int nb = cHtab[atom][i];
                if (isArA(nb)) {
                    cond1 = true;
                    araAtom = nb;
                    aa++;
                    // Column 4 ends up holding the last aromatic neighbour. For an amide with an
                    // aromatic neighbour, the keto carbon replaces it.
                    pkaBasicType[atom][4] = nb;
                    if (!heteroRing) {
                        // The ring lookup runs only until one aromatic neighbour yields a ring
                        // whose second entry is not -1.
                        int[] rinfo = charge.findLargestRing(araAtom);
                        if (rinfo[1] != -1) {
                            heteroRing = true;
                        }
                    }
                } else if (nb < mol.getAtomCount()) {
                    int atno = getAtno(nb);
                    // Only C, N and P neighbours go unmarked. Every other element sets hX and
                    // writes column 5, so the last such neighbour decides its value.
                    if (atno == 6 || atno == 7 || atno == 15) {
                    } else {
                        hX = true;
                        if (pg.getCarboxy()[nb] == 900 || pg.getCarboxy()[nb] == 1800) {
                            pkaBasicType[atom][5] = 10;
                            if (pg.getCarboxy()[nb] == 1800) {
                                subBaseType = 55;
                                pkaBasicType[atom][1] = subBaseType;
                            }
                        } else if (pg.getChargeState()[nb] == 1000) {
                            pkaBasicType[atom][5] = 10;
                        } else {
                            pkaBasicType[atom][5] = 20;
                        }
                    }

                    if (getBondType(nb, atom) == 2) {
                        iminNitrogen = true;
                        aminCounter = 0;
                        atomIsImin = true;
                        if (atno == 16) {
                            sn = true;
                        }
                    } else if (this.isImin(atom)) {
                        iminNitrogen = true;
                        aminCounter = 0;
                        atomIsImin = true;
                    } else {
                        iminNitrogen = false;
                        aminCounter = 1;
                    }
                    for (int j = 0; j < cHtab[nb].length; j++) {
                        int nnb = cHtab[nb][j];
                        if (nnb != atom && nnb < mol.getAtomCount()) {
                            if (isArA(nnb)) {
                                cond2 = true;
                                betaAra = nnb;
                            }
                            int bondOrder = this.getBondType(nb, nnb);
                            atno = getAtno(nnb);
                            // Only bond orders 2 and 3 count as multiple bonds here.
                            if (bondOrder > 1 & bondOrder < 4) {
                                if (atno == 6) {
                                    // Row getNind(atom) of nVinilInfo keeps up to three alpha
                                    // atoms in columns 0-2 and the matching beta atoms in columns
                                    // 3-5. Nothing is recorded for a phosphine, but vinilCounter
                                    // still counts the bond.
                                    if (!isPhosphine && vinilCounter < 3) {
                                        nVinilInfo[this.getNind(atom)][vinilCounter] = nb;
                                        nVinilInfo[this.getNind(atom)][vinilCounter + 3] = nnb;
                                    }
                                    vinilCounter++;
                                    vinilAmine = true;
                                    atomIsVinil = true;
                                } else if (atno == 8) {
                                    amide = true;
                                    ketoCarbon = nb;
                                } else if (atno == 16 || atno == 34) {
                                    sAmide = true;
                                    amide = true;
                                    ketoCarbon = nb;
                                } else if (atno == 7) {
                                    if (iminAtom < 3) {
                                        iminN[iminAtom] = nnb;
                                        iminNitrogen = true;
                                        iminAtom++;
                                    }
                                    if (!isPhosphine) {
                                        nVinilInfo[this.getNind(atom)][vinilCounter] = nb;
                                        nVinilInfo[this.getNind(atom)][vinilCounter + 3] = nnb;
                                    }
                                    vinilCounter++;
                                    vinilAmine = true;
                                    atomIsVinil = true;
                                }
                            } else if (bondOrder == 1) {
                                if (atno == 7) {
                                    // A single-bonded nitrogen beyond the neighbour is sorted by
                                    // whether it is itself an imine.
                                    if (!this.isImin(nnb)) {
                                        if (aminAtom < 3) {
                                            aminN[aminAtom] = nnb;
                                            aminCounter++;
                                            aminAtom++;
                                        }
                                    } else {
                                        if (iminAtom < 3) {
                                            iminN[iminAtom] = nnb;
                                            iminNitrogen = true;
                                            iminAtom++;
                                        }
                                        vinilAmine = true;
                                    }
                                } else if (atno == 6) {
                                    cAtomArNVinil = nb;
                                    // cooh counts carbons with carboxy code 300 over all two-bond
                                    // paths. It drives subtypes 1001-1003 below.
                                    if (pg.getCarboxy()[nnb] == 300) {
                                        cooh++;
                                    }
                                }
                            }
                        }
                    }
                    int bondOrder = this.getBondType(nb, atom);
                    // Guanidine and amidine are decided per neighbour, from the counters reset for
                    // that neighbour. Example: the atom is double-bonded to a carbon that carries
                    // two single-bonded non-imine nitrogens, so aminCounter is 0 + 2 = 2 and
                    // iminNitrogen is true, giving guanidine.
                    if (bondOrder == 2) {
                        if (aminCounter >= 2 && iminNitrogen) {
                            guanidine = true;
                        } else if (aminCounter == 1 && iminNitrogen) {
                            amidine = true;
                        }
                        commonAtom = nb;
                    } else if (bondOrder == 3 && pg.getGroupProperty()[atom] == 3100) {
                        commonAtom = nb;
                    }
                }
            }
            // Amide takes precedence over guanidine and amidine unless the atom itself is an imine
            // nitrogen.
            if (amide && !atomIsImin) {
                if (cond1) {
                    baseType = 0;
                    this.pkaBasicType[atom][4] = ketoCarbon;
                } else if (cond2) {
                    baseType = 2;
                } else {
                    baseType = 2;
                }
                if (sAmide) {
                    subBaseType = 201;
                }
            } else if (guanidine) {
                baseType = 3;
                subBaseType = 1;
                if (amide && atomIsImin) {
                    subBaseType = 111;
                }
                // Marks the amine nitrogens bonded to the common atom, each in its own row.
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isNbAtoms(aminN[i], commonAtom)) {
                        pkaBasicType[aminN[i]][10] = 31;
                    }
                }
                // Unlike the amidine count below, this count ignores the hydrogen count.
                int nhAcidCount = 0;
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1) {
                        int tt = pg.getCarboxy()[aminN[i]];
                        if (tt == 200 || tt == 600
                                || tt == 800 || tt == 500) {
                            nhAcidCount++;
                        }
                    }
                }
                if (cond1) {
                    subBaseType = 12;
                    if (this.isInRing[atom]) {
                        int rIdx = charge.getRings().getSmallestRingIndex(atom);
                        if (isPolarizedRing(rIdx)) {
                            subBaseType = 14;
                            if (nhAcidCount > 0) {
                                subBaseType = 17;
                            }
                        } else if (isDelocAbleRing(rIdx)) {
                            if (nhAcidCount > 0) {
                                subBaseType = 17;
                            }
                        } else if (nhAcidCount > 0) {
                            subBaseType = 17;
                            if (nhAcidCount > 1) {
                                subBaseType = 18;
                            }
                        }
                    } else if (nhAcidCount > 0) {
                        subBaseType = 17;
                        if (nhAcidCount > 1) {
                            subBaseType = 18;
                        }
                    }
                } else if (nhAcidCount != 0) {
                    if (isInRing[atom]) {
                        if (isPolarizedRing(charge.getRings().getSmallestRingIndex(atom))) {
                            subBaseType = 11;
                        } else {
                            subBaseType = 51;
                        }
                    } else {
                        subBaseType = 55;
                    }
                }
            } else if (amidine) {
                subBaseType = 2;
                baseType = 3;
                if (amide && atomIsImin) {
                    subBaseType = 112;
                }
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isNbAtoms(aminN[i], commonAtom)) {
                        pkaBasicType[aminN[i]][10] = 32;
                        pkaBasicType[atom][11] = aminN[i];
                    }
                }
                if (isInRing[atom]) {
                    int w = 0;
                    dRingfind = false;
                    int ri = charge.getRings().getSmallestRingIndex(atom);
                    pkaBasicType[atom][8] = ri;
                    // Stops at the first amine nitrogen lying in a ring other than the atom's
                    // smallest ring.
                    for (; w < 3 && !dRingfind; w++) {
                        if (aminN[w] != -1 && isInRing[aminN[w]] &&
                                !isTheSameRing(ri, aminN[w])) {
                            subBaseType = 130;
                            dRingfind = true;
                        }
                    }
                }

                int nhAcidCount = 0;
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1) {
                        int t = pg.getCarboxy()[aminN[i]];
                        if (t == 200 || t == 600
                                || t == 800 || t == 500) {
                            if (this.getHCount(aminN[i]) != 0) {
                                nhAcidCount++;
                            }
                            if (pg.getGroupType()[aminN[i]] == 11) {
                                thioamideFlag = true;
                            }
                            if (pg.getGroupType()[aminN[i]] == 10) {
                                carbamideFlag = true;
                            }
                        }
                    }
                }
                // Later tests override earlier ones: a hetero ring beats the plain and
                // delocalisable ring subtypes, and any acidic NH beats them all.
                if (cond1) {
                    if (dRingfind)
                        subBaseType = 136;
                    else
                        subBaseType = 120;
                    if (heteroRing) {
                        subBaseType = 122;
                    } else if (isInRing[atom]) {
                        if (isDelocAbleRing(charge.getRings().getSmallestRingIndex(atom))) {
                            if (dRingfind)
                                subBaseType = 135;
                            else
                                subBaseType = 121;
                        }
                    }
                    if (nhAcidCount > 0) {
                        if (thioamideFlag) {
                            if (heteroRing) {
                                subBaseType = 126;
                            } else {
                                subBaseType = 125;
                            }
                        } else {
                            if (heteroRing) {
                                subBaseType = 128;
                            } else {
                                subBaseType = 127;
                            }
                        }
                    }
                } else if (nhAcidCount > 0) {
                    subBaseType = 22;
                    if (isInRing[atom]) {
                        subBaseType = 72;
                        actRind = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][7] = actRind;
                        if (isDelocAbleRing(actRind)) {
                            subBaseType = 75;
                            pkaBasicType[atom][7] = actRind;
                            if (isExoAlphaKetoExist(atom, actRind)) {
                                subBaseType = 76;
                            }
                        }
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (aminN[i] != -1 && this.isHaloAmine(aminN[i])) {
                        pkaBasicType[atom][5] = 10;
                    }
                }
            } else if (cond1) {
                baseType = 1;
                // aa counts aromatic neighbours; three of them give 144 even after 244 was set.
                if (aa == 2 && isImin(atom)) {
                    subBaseType = 244;
                    commonAtom = atom;
                }
                if (aa == 3) {
                    subBaseType = 144;
                } else {
                    if (heteroRing) {
                        if (atomIsVinil) {
                            subBaseType = 15;
                        } else
                            subBaseType = 11;
                    } else if (atomIsVinil) {
                        subBaseType = 15;
                    }
                }
                // An imine nitrogen overrides the subtypes chosen above. In the scan over the
                // common carbon's other neighbours, the first delocalisable carbon locks the
                // result through forb, but an aromatic neighbour always sets 901, even after a
                // lock.
                if (atomIsImin) {
                    subBaseType = 90;
                    // commonAtom is the last neighbour that had a single-bonded carbon beyond it;
                    // with none, the subtype is 903.
                    commonAtom = cAtomArNVinil;
                    boolean forb = false;
                    int ty = 0;
                    if (commonAtom != -1) {
                        for (int j = 0; j < cHtab[commonAtom].length; j++) {
                            int nb = cHtab[commonAtom][j];
                            if (nb < mol.getAtomCount() && nb != atom) {
                                if (isArA(nb)) {
                                    subBaseType = 901;
                                    forb = true;
                                } else if (delocAble[nb] == 1) {
                                    if (getAtno(nb) == 6 && !forb) {
                                        if (pg.getCarboxy()[nb] == 200 || pg.getCarboxy()[nb] == 500) {
                                            subBaseType = 904;
                                        } else {
                                            subBaseType = 902;
                                            if (sAra[commonAtom] == 1) {
                                            }
                                        }
                                        forb = true;
                                        ty = pg.getGroupType()[nb];
                                        if (ty == 18 ||
                                                ty == 11 ||
                                                ty == 12) {
                                            subBaseType = 905;
                                        }
                                    }
                                } else if (!forb) {
                                    subBaseType = 903;
                                }
                            }
                        }
                    } else {
                        subBaseType = 903;
                    }
                }
            } else if (vinilAmine) {
                // Base type 3 survives only when a subtype was already set before this point. In
                // this method that happens only through a neighbour with carboxy code 1800, which
                // sets 55. Otherwise the atom stays unclassified (-2) and gets a vinyl subtype.
                baseType = 3;
                if (subBaseType == -1) {
                    baseType = -2;
                    if (vinilCounter == 1) {
                        subBaseType = 20;
                    } else if (vinilCounter > 1) {
                        subBaseType = 25;
                    }

                    if (this.isIsoSter(atom, vinilCounter)) {
                        subBaseType = 250;
                    }
                    if (isAzaGuaAmin(atom)) {
                        this.pkaBasicType[atom][10] = 31;
                    }
                }
            }
            // Amine type 3 with two aromatic neighbours overrides the subtype with 155.
            int aat = getAliphaticAminType(atom);
            if (aat == 3 && aa == 2) {
                subBaseType = 155;
            }
            this.pkaBasicType[atom][3] = aat;
            // Group types 9740 and 9730 override any subtype. Carboxy code 800 clears the whole
            // result, and setting aat to -1 keeps every later aat test from matching.
            if (this.pg.getGroupType()[atom] == 9740) {
                subBaseType = 185;
            } else if (this.pg.getGroupType()[atom] == 9730) {
                subBaseType = 195;
            } else if (sn && (amidine || guanidine) && ketoCarbon != -1) {
                subBaseType = 185;
            } else if (pg.getCarboxy()[atom] == 800) {
                baseType = -2;
                commonAtom = -1;
                subBaseType = -1;
                aat = -1;
            }
            // First write of columns 0-2; later blocks amend them.
            pkaBasicType[atom][0] = baseType;
            pkaBasicType[atom][1] = subBaseType;
            pkaBasicType[atom][2] = commonAtom;
            // Example: type 3 with two carboxy-300 carbons and no subtype gives 1002. Other counts
            // leave -1.
            if (aat == 3 && subBaseType == -1) {
                if (cooh == 1) {
                    subBaseType = 1001;
                    pkaBasicType[atom][1] = subBaseType;
                } else if (cooh == 2) {
                    subBaseType = 1002;
                    pkaBasicType[atom][1] = subBaseType;
                } else if (cooh == 3) {
                    subBaseType = 1003;
                    pkaBasicType[atom][1] = subBaseType;
                }
                pkaBasicType[atom][1] = subBaseType;
            }
            // For subtype 55, column 5 holds a ring index rather than a flag.
            if (pkaBasicType[atom][1] == 55) {
                if (isInRing[commonAtom]) {
                    pkaBasicType[atom][5] =
                            charge.getRings().getSmallestRingIndex(commonAtom);
                } else if (isArA(atom))
                    pkaBasicType[atom][5] =
                            charge.getRings().findSmallestAraRing(commonAtom);
            } else if (commonAtom != -1) {
                // These write the ring index into the common atom's row, not this atom's.
                if (isInRing[commonAtom] && !isInRing[atom]) {
                    if (baseType == 3 && (subBaseType == 22 || subBaseType == 2)) {
                        int y = charge.getRings().getSmallestRingIndex(commonAtom);
                        int inf = charge.isSemiAromaticRing(y);
                        if (inf == 100 || inf == 200) {
                            pkaBasicType[commonAtom][4] = y;
                        }
                    }
                } else if (isInRing[commonAtom] && isInRing[atom]) {
                    if (baseType == 3 && (subBaseType == 1 || subBaseType == 2 || subBaseType == 75)) {
                        int y = charge.getRings().getSmallestRingIndex(commonAtom);
                        if (sAra[commonAtom] == 1) {
                            pkaBasicType[commonAtom][4] = y;
                        } else {
                            int inf = charge.isSemiAromaticRing(y);
                            if (inf == 100 || inf == 200) {
                                pkaBasicType[commonAtom][4] = y;
                            }
                        }
                    } else if (baseType == 3 && subBaseType == 130) {
                        int y = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][8] = y;
                        // Column 11 holds the amine nitrogen stored by the amidine loop.
                        int nn = pkaBasicType[atom][11];
                        y = charge.getRings().getSmallestRingIndex(nn);
                        pkaBasicType[nn][8] = y;
                    }
                }
            }
            // Runs only for aliphatic amine type 4 when baseType is negative or 2, and both become
            // 5. Example: baseType 2 becomes 5, with subtype 11 for a sulfur or selenium amide;
            // baseType 0, 1 or 3 skips the block.
            if (aat == 4 & !(baseType >= 0 && baseType != 2)) {
                if (baseType == 2) {
                    baseType = 5;
                    pkaBasicType[atom][0] = baseType;
                    if (sAmide) {
                        pkaBasicType[atom][1] = 11;
                    }
                } else if (baseType < 0) {
                    baseType = 5;
                    pkaBasicType[atom][0] = baseType;
                }
                if (baseType == 5) {
                    if (isInRing[atom]) {
                        pkaBasicType[atom][4] =
                                charge.getRings().getSmallestRingIndex(atom);
                        int inf = charge.isSemiAromaticRing(pkaBasicType[atom][4]);
                        if (inf == 300) {
                            pkaBasicType[atom][11] = 1;
                        }
                    } else if (commonAtom != -1) {
                        if (isInRing[commonAtom]) {
                            int y = charge.getRings().getSmallestRingIndex(commonAtom);
                            int inf = charge.isSemiAromaticRing(y);
                            if (inf == 100 || inf == 200) {
                                pkaBasicType[atom][4] = y;
                            } else
                                pkaBasicType[atom][4] = y;
                        }
                    }
                }
                // A fresh vinyl path is computed here. When it is longer than 2, the subtype is
                // rewritten by priority: amide with guanidine 60, amide 50 (51 for S/Se), unbroken
                // path 40, broken path without a non-C/N/P neighbour 402, otherwise 40.
                this.calcVinilPath(atom, 12);
                if (this.maxDelocLength > 2) {
                    this.storeVinilPath(atom);
                    if (amide & guanidine) {
                        subBaseType = 60;
                    } else if (amide) {
                        subBaseType = 50;
                        if (sAmide) {
                            subBaseType = 51;
                        }
                    } else if (!vinilPathBreaked) {
                        subBaseType = 40;
                    } else if (!hX) {
                        subBaseType = 402;
                    } else {
                        subBaseType = 40;
                    }
                    pkaBasicType[atom][1] = subBaseType;
                }
            }
            // Reached only if no earlier step gave a non-negative base type: amines get 1000 and
            // phosphines 2000.
            if (baseType < 0 & aat > 0) {
                pkaBasicType[atom][0] = 1000;
                // getAza returning -1 means no such atom. Phosphines never take 44 or 444.
                if (this.getAza(atom) != -1 && this.isAraNBexist
                        (this.getAza(atom)) && !isPhosphine) {
                    subBaseType = 44;
                    if (this.pg.getCarboxy()[this.getAza(atom)
                            ] == 200 || pg.getCarboxy()[this.getAza(atom)] == 500) {
                        subBaseType = 444;
                    }
                    pkaBasicType[atom][1] = subBaseType;
                    pkaBasicType[atom][2] = getAza(atom);
                }
                if (isPhosphine) {
                    pkaBasicType[atom][0] = 2000;
                }
                // Phosphines skip the semi-aromatic check. A result of 500 sets column 7 to 100. A
                // result of -500 sets 300 when the ring's nonAring entry has five members,
                // otherwise 200.
                int semiAType = isPhosphine ?
                        0 : isSemiAromaticRingMember(atom);
                if (semiAType != 0) {
                    if (semiAType == 500) {
                        pkaBasicType[atom][7] = 100;
                    } else if (semiAType == -500) {
                        int ri = charge.getRings().getSmallestRingIndex(atom);
                        if (this.nonAring[ri].length != 5) {
                            pkaBasicType[atom][7] = 200;
                            pkaBasicType[atom][8] = ri;
                        } else if (this.nonAring[ri].length == 5) {
                            pkaBasicType[atom][7] = 300;
                            pkaBasicType[atom][8] = ri;
                        }
                    }
                } else if (aat == 3) {
                    // The condensed-ring test runs before the plain ring test, so a condensed
                    // member never gets 501 or 116.
                    if (isInCondensedRing(atom)) {
                        pkaBasicType[atom][9] = 100;
                        int tt = charge.getLargestRingIndex(atom);
                        pkaBasicType[atom][11] = tt;
                        if (isPyrrolizidineLike(atom)) {
                            pkaBasicType[atom][1] = 12;
                        }
                    } else if (isInRing[atom]) {
                        int ri = charge.getRings().getSmallestRingIndex(atom);
                        pkaBasicType[atom][8] = ri;
                        getAtomDistances(atom, 3);
                        if (isGammaRingNExist(ri)) {
                            pkaBasicType[atom][1] = 501;
                        } else if (this.getRingSize(atom) > 7) {
                            subBaseType = 116;
                            pkaBasicType[atom][1] = subBaseType;
                        }
                    }
                }
            }
            // When isAraNBexist holds for a ring atom of type 2 or 3, this overrides earlier
            // subtypes. Column 8 is set whether or not the subtype changes.
            if (isAraNBexist(atom) &&
                    !isPhosphine && isInRing[atom]) {
                int info = charge.isSemiAromaticRing(
                        charge.getLargestRingIndex(atom));
                if (info == 200) {
                    if (aat == 3 || aat == 2) {
                        subBaseType = 17;
                        pkaBasicType[atom][1] = subBaseType;
                    }
                } else if (info == 100 && (aat == 3 || aat == 2)) {
                    subBaseType = 16;
                    pkaBasicType[atom][1] = subBaseType;
                }
                pkaBasicType[atom][8] = charge.getRings().getSmallestRingIndex(atom);
            }
            // For type 2, only exactly two carboxy-300 carbons give 1002. Otherwise, a vinyl
            // subtype 20 or 25 with no common atom takes the aromatic atom two bonds away.
            if (aat == 2 && subBaseType == -1) {
                if (cooh == 2) {
                    subBaseType = 1002;
                    pkaBasicType[atom][1] = subBaseType;
                }
            } else if (aat == 2 && (subBaseType == 20 || subBaseType == 25) &&
                    aat == 2 && cond2 && pkaBasicType[atom][2] == -1) {
                pkaBasicType[atom][2] = betaAra;
            }
        }
    }
}
