package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {
    protected int[] sphere;
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;
    protected int[] pkaActiveAtoms = null;
    protected double[] mpk0 = null;
    protected int[] pKaType = null;
    protected int[] dist = null;
    private int[] dd = null;
    protected int sphereSize;
    Charge charge;
    Molecule mol;
    int[][] cHtab;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    int[] delocAble;
    boolean[] isInRing;
    int[][] nonAring;
    public double[] cyanoInc;
    int actAtom;
    int actRi_refAtom;

    private void setCHAcidCorr4(int cH) {
        double sum = 0.0;
        int sType = pkaAcidType[cH][7];
        // Only a six-membered ring that holds at least one aromatic atom adds -10.0. Any other
        // ring size leaves sum at 0.
        if (pkaAcidType[cH][11] == 1) {
            int rIndex = pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            if (rIndex == -1) {
                return;
            }
            boolean rr = false;
            int ss = this.nonAring[rIndex].length;
            for (int i = 0; i < this.nonAring[rIndex].length; ++i) {
                int aa = this.nonAring[rIndex][i];
                if (!this.isArA(aa)) continue;
                rr = true;
            }
            if (ss == 6 && rr) {
                sum += -10.0;
            }
        } else if (!this.isInRing[cH]) {
            for (int i = 0; i < this.cHtab[cH].length; ++i) {
                int nb = this.cHtab[cH][i];
                // Only when sType is -1: each in-range neighbour that is a carbon with four cHtab
                // entries and carboxy -1 adds 0.6. Two such neighbours give +1.2.
                if (nb >= this.mol.getAtomCount() || sType != -1 || this.pg.getCarboxy()[nb] != -1 || this.getAtno(nb) != 6 || this.cHtab[nb].length != 4) continue;
                this.cyanoInc[cH] = this.cyanoInc[cH] + 0.6;
            }
        } else if (this.isInRing[cH]) {
            int rindx = this.pkaAcidType[cH][8];
            int s = this.getRingSize(rindx, cH);
            for (int i = 0; i < this.cHtab[cH].length; ++i) {
                int nb = this.cHtab[cH][i];
                // cHtab entries at or above the atom count are skipped, so only in-range indices
                // reach the per-atom arrays.
                if (nb >= this.mol.getAtomCount()) continue;
                if (sType == -1 && this.pg.getCarboxy()[nb] == -1) {
                    if (this.getAtno(nb) != 6 || this.cHtab[nb].length != 4) continue;
                    // A qualifying sp3-like carbon neighbour adds 1.0 in rings larger than five
                    // and 0.3 otherwise.
                    if (s > 5) {
                        this.cyanoInc[cH] = this.cyanoInc[cH] + 1.0;
                        continue;
                    }
                    this.cyanoInc[cH] = this.cyanoInc[cH] + 0.3;
                    continue;
                }
                // A non-carbon neighbour with carboxy 1000 and two cHtab entries adds -1.5, only
                // in rings larger than five and only when sType is not -1.
                if (sType != -1 || this.pg.getCarboxy()[nb] != 1000 || getAtno(nb) == 6 || this.cHtab[nb].length != 2 || s <= 5) continue;
                this.cyanoInc[cH] = this.cyanoInc[cH] + -1.5;
            }
        }
        this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
    }

    private void setCHAcidCorr(int cH) {
        int rIndex;
        double sum = 0.0;
        int i = 0;
        // Every atom in the current sphere is summed, weighted by 1/d, so dist must be at least 1
        // here; a 0 would make the double division infinite. Example: a neutral basic atom with
        // mpk0 = 5 at d = 2 subtracts 5 / 10 = 0.5.
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            int d = this.dist[a];
            int chg = this.atomArray[a].getCharge();
            if (this.pkaBasicType[a][0] != -1 && chg == 0) {
                if (this.isBasicType(a) == 1) {
                    if (this.mpk0[a] < 0.0) {
                        // A negative mpk0 raises the sum: mpk0 = -2 at d = 2 adds 2 / 20 = 0.1.
                        sum += -this.mpk0[a] / (d * 10.0);
                    } else {
                        double pk0 = this.mpk0[a];
                        sum -= pk0 / (d * 5.0);
                    }
                }
            } else if (this.atomArray[a].getCharge() > 0) {
                // A positively charged atom that is not a neutral basic site lowers the sum: at d
                // = 2 it adds -10 / 8 = -1.25.
                sum += -10.0 / (d * 4.0);
            }
            ++i;
        }
        int subType = this.pkaAcidType[cH][7];
        if (subType == 16) {
            rIndex = this.pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            // Without a ring index, the sphere sum is still applied before returning, and the ring
            // rules below are skipped.
            if (rIndex == -1) {
                this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
                return;
            }
            i = 0;
            while (i < this.nonAring[rIndex].length) {
                int aa = this.nonAring[rIndex][i];
                int pc = this.atomArray[aa].getAtno();
                // Ring atoms with atomic number 16 or more add -3.3 each, and oxygen adds -2.3. A
                // ring holding one S and one O gives -5.6.
                if (pc == 16 || pc > 16) {
                    sum += -3.3;
                } else if (pc == 8) {
                    sum += -2.3;
                }
                ++i;
            }
        }
        if (this.pkaAcidType[cH][11] == 1) {
            rIndex = this.pkaAcidType[cH][8];
            if (this.isAraRingCanDisappear()) {
                rIndex = this.charge.getRings().getSmallestRingIndex(cH);
            }
            // Same early exit as above: the accumulated sum is kept and the ring rule is skipped.
            if (rIndex == -1) {
                this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
                return;
            }
            boolean rr = false;
            int ss = this.nonAring[rIndex].length;
            int val = 0;
            while (true) {
                if (val >= this.nonAring[rIndex].length) break;
                int aa = this.nonAring[rIndex][val];
                if (this.isArA(aa)) {
                    rr = true;
                }
                ++val;
            }
            // A six-membered ring adds -9.0 whether or not it holds an aromatic atom.
            if (ss == 6 && !rr) {
                sum += -9.0;
            } else if (ss == 6 && rr) {
                sum += -9.0;
            }
        }
        this.cyanoInc[cH] = this.cyanoInc[cH] + sum;
    }

    /**
     * True only when the charge state of the group holding ai equals sign exactly.
     */
    private boolean isChargedGroup(int ai, int sign) {
        int gi = this.pg.getGroupIndex()[ai];
        int chgstate = this.pg.getGroupCharge(gi);
        if (chgstate == sign) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first position of atom in pkaActiveAtoms, or -1 when it is
     * absent.
     */
    private int getpKaActiveAtomIndex(int atom) {
        int i = 0;
        while (i < this.pkaActiveAtoms.length) {
            if (this.pkaActiveAtoms[i] == atom) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Three-way result: 1 for an active atom of pKa type 1, -1 for an active atom of any other
     * type, 0 when the atom is not pKa-active.
     */
    private int isBasicType(int ai) {
        int y = this.getpKaActiveAtomIndex(ai);
        if (y != -1) {
            if (this.pKaType[y] == 1) {
                return 1;
            }
            return -1;
        }
        return 0;
    }

    private void setHeteroAraCorr(int nitrogen, boolean vinilPath) {
        int i;
        int a;
        int c = 0;
        int cc = 0;
        int carbon = -1;
        int rind = -1;
        // rind stays -1 for a ring nitrogen reached by a vinyl path or a chain nitrogen. That
        // value switches off the ring terms below and enables the rind == -1 branch in the sphere
        // loop.
        if (this.isInRing[nitrogen] && !vinilPath) {
            rind = this.charge.getRings().getSmallestRingIndex(nitrogen);
            for (i = 0; i < this.nonAring[rind].length; ++i) {
                a = this.nonAring[rind][i];
                // c counts ring atoms with sAra 1, and cc counts delocalisable ones. carbon keeps
                // the last delocalisable carbon seen.
                if (this.sAra[a] == 1) {
                    ++c;
                }
                if (this.delocAble[a] == -1) continue;
                if (this.getAtno(a) == 6) {
                    carbon = a;
                }
                ++cc;
            }
            if (c >= 3) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 2.5;
            }
            int size = this.nonAring[rind].length;
            if (size == 5 && cc == 2 && carbon != -1) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -2.5;
                if (this.getAraNb(carbon, -1, false) != -1) {
                    this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.6;
                    // This tests the aromatic ring of actAtom, not of nitrogen.
                    if (this.isHeteroARing(this.actAtom)) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 3.7;
                    }
                }
            } else if (size > 5 && cc == 2 && carbon != -1) {
                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -2.2;
                if (this.getAraNb(carbon, -1, false) != -1) {
                    this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.6;
                }
            }
        }
        // The sphere loop below reads sphere, sphereSize and dist, so this call must come first.
        this.getAtomDistances(nitrogen, 6);
        int ri_common = this.pkaBasicType[nitrogen][4];
        i = 0;
        while (i < this.sphereSize) {
            a = this.sphere[i];
            int chg = this.atomArray[a].getCharge();
            if (this.pkaBasicType[a][0] == 200 && chg == 0) {
                if (this.dist[a] == 4) {
                    // dd is applied twice to reach the atom checked against the ring. A
                    // ring-internal hit lowers the value, and an outside hit raises it.
                    if (this.isArA(this.dd[this.dd[a]]) && rind != -1) {
                        if (this.isInThisRing(rind, this.dd[this.dd[a]])) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 0.2;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.25;
                        }
                    } else {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.5;
                    }
                } else if (this.dist[a] == 3) {
                    if (this.isArA(this.dd[a]) && rind != -1) {
                        if (this.isInThisRing(rind, this.dd[a])) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] - 0.5;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.5;
                        }
                    } else {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 1.0;
                    }
                }
            } else if (rind == -1) {
                if (this.dist[a] == 1) {
                    if (this.isInRing[a]) {
                        if (this.getHCount(nitrogen) == 1) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -1.5;
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -0.8;
                        }
                    } else if (this.isDBonded(a) && this.actAtom == nitrogen) {
                        if (this.getAza(nitrogen) != -1) {
                            if (this.getAraNbcount(a) == 1) {
                                this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 0.4;
                            }
                        } else {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -1.4 * (double)this.getAraNbcount(a);
                        }
                    }
                } else if (this.dist[a] == 5) {
                    if (this.pg.getGroupType()[a] == 23) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + 1.0;
                    }
                } else if (this.dist[a] == 4 && !this.isArA(a)) {
                    if (this.isArA(this.dd[a])) {
                        this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -0.4;
                    } else if (!(ri_common == -1 || this.isInRing[nitrogen])) {
                        int t = this.pg.getCarboxy()[a];
                        if (t == 1 && this.isTheSameRing(ri_common, a)) {
                            this.cyanoInc[nitrogen] = this.cyanoInc[nitrogen] + -3.0;
                        }
                    }
                }
            }
            ++i;
        }
        return;
    }

    private void setSO2Corr(int oh) {
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            if (this.pg.getCarboxy()[a] == 800 && this.getAtno(a) == 16) {
                if (this.dist[a] == 4) {
                    this.cyanoInc[oh] = this.cyanoInc[oh] + -1.3;
                } else if (this.dist[a] == 3) {
                    this.cyanoInc[oh] = this.cyanoInc[oh] + -2.0;
                }
            }
            ++i;
        }
        // Runs after the sulfur terms on every call and passes acid-type slots 10 and 7 as ring
        // index and type.
        this.setHeteroEffect4(oh, this.pkaAcidType[oh][10], this.pkaAcidType[oh][7]);
    }

    private void setHeteroEffect4(int a, int ri, int type) {
        this.mol.getAtomCount();
        // Only type 40 with a valid ring index and an existing nonAring table gets any correction.
        if (ri == -1 || this.nonAring == null) {
            return;
        }
        if (type != 40) {
            return;
        }
        int c = 0;
        int ri_ara = -1;
        boolean condensed = false;
        int bAroma = this.pkaAcidType[a][2];
        if (bAroma != -1) {
            ri_ara = this.charge.getRings().findSmallestAraRing(bAroma);
            // The aromatic ring terms apply only when the aromatic neighbour bAroma lies in ring
            // ri.
            if (this.isTheSameRing(ri, bAroma)) {
                condensed = true;
            }
        }
        if (condensed && ri_ara != -1) {
            int i = 0;
            while (i < this.aAtoms[ri_ara].length) {
                int ra = this.aAtoms[ri_ara][i];
                int t = this.pg.getCarboxy()[ra];
                // Weights inside the condensed aromatic ring differ from the non-aromatic ones
                // below: 2150 gives -1.4 here and -0.5 there, and 500 without group type 10 gives
                // -1.0 here and -0.2 there. 1700 counts only below.
                if (t == 2150) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.4;
                } else if (t == 1100) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
                } else if (t == 1500) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 200) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 1) {
                    this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                } else if (t == 500) {
                    if (this.pg.getGroupType()[ra] == 10) {
                        this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
                    } else {
                        this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
                    }
                }
                ++i;
            }
            this.cyanoInc[a] = this.cyanoInc[a] + this.getHeteroSideEffect(a, ri_ara, true);
        }
        int i = 0;
        while (i < this.nonAring[ri].length) {
            int ra = this.nonAring[ri][i];
            int t = this.pg.getCarboxy()[ra];
            if (t == 2150) {
                this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
            } else if (t == 1100) {
                this.cyanoInc[a] = this.cyanoInc[a] + -0.5;
            } else if (t == 1500) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 200) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 1) {
                this.cyanoInc[a] = this.cyanoInc[a] + -1.0;
            } else if (t == 1700) {
                this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
            } else if (t == 500) {
                if (this.pg.getGroupType()[ra] == 10) {
                    this.cyanoInc[a] = this.cyanoInc[a] + 0.2;
                } else {
                    this.cyanoInc[a] = this.cyanoInc[a] + -0.2;
                }
            }
            ++i;
        }
        this.cyanoInc[a] = this.cyanoInc[a] + this.getHeteroSideEffect(a, ri, false);
    }

    private boolean isHeteroARing(int a) {
        int pc;
        int rindx = this.charge.getRings().findSmallestAraRing(a);
        if (rindx == -1) {
            return false;
        }
        int i = 0;
        while (i < this.aAtoms[rindx].length) {
            int ra = this.aAtoms[rindx][i];
            // True if the smallest aromatic ring of a holds a nitrogen whose first basic type is
            // 500, 600 or 200. False when a has no aromatic ring.
            if ((pc = this.atomArray[ra].getAtno()) == 7 && (this.pkaBasicType[ra][0] == 500 || this.pkaBasicType[ra][0] == 600 || this.pkaBasicType[ra][0] == 200)) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private void setArANHInc(int araNH) {
        int nnb;
        int chg;
        int[] ringInfo = this.charge.findLargestRing(araNH);
        this.actRi_refAtom = araNH;
        int c = 0;
        int i = 0;
        while (i < this.cHtab[araNH].length) {
            int nb = this.cHtab[araNH][i];
            if (nb < this.mol.getAtomCount() && this.isArA(nb)) {
                for (int j = 0; j < this.cHtab[nb].length; ++j) {
                    nnb = this.cHtab[nb][j];
                    if (nnb >= this.mol.getAtomCount() || this.isArA(nnb) || this.getAtno(nnb) != 8) continue;
                    chg = this.atomArray[nnb].getCharge();
                    // Each neutral, non-aromatic oxygen with acid type 0 on an aromatic neighbour
                    // moves 2.2 between the two sites: +2.2 on araNH and -2.2 on the oxygen.
                    if (this.pkaAcidType[nnb][0] != 0 || chg != 0) continue;
                    this.cyanoInc[araNH] = this.cyanoInc[araNH] + 2.2;
                    this.cyanoInc[nnb] = this.cyanoInc[nnb] + -2.2;
                }
                if (nb != araNH && this.getAtno(nb) == 7 && this.isTheSameAraRing2(ringInfo[0], nb)) {
                    ++c;
                }
            }
            ++i;
        }
        int y = ringInfo[4];
        // With y >= 4 and two same-ring nitrogen neighbours the total is -0.75 - 2.45 = -3.2. With
        // y = 3 and c = 2 it is +0.25.
        if (y >= 4) {
            this.cyanoInc[araNH] = this.cyanoInc[araNH] + -0.75;
        }
        if (c == 2) {
            if (y >= 4) {
                this.cyanoInc[araNH] = this.cyanoInc[araNH] + -2.45;
            } else if (y == 3) {
                this.cyanoInc[araNH] = this.cyanoInc[araNH] + 0.25;
            }
        }
    }

    private void setAraNHNO2Inc(int nh) {
        int ri = this.pkaAcidType[nh][8];
        int riL = this.charge.getRings().getLargestAraRingIndex(nh);
        this.actRi_refAtom = nh;
        boolean cond1 = false;
        boolean cond2 = false;
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            // For nitrogen the carboxy tests run before isArA, so an aromatic N with carboxy 1820,
            // 1300 or 100 never reaches the aromatic branch.
            if (this.getAtno(a) == 7) {
                if (this.pg.getCarboxy()[a] == 1820) {
                    if (this.dist[a] == 3) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -0.9;
                    } else if (this.dist[a] == 2) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -0.9;
                    }
                } else if (this.pg.getCarboxy()[a] == 1300) {
                    if (this.dist[a] == 3) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + 1.5;
                    }
                } else if (this.pg.getCarboxy()[a] == 100) {
                    int aa;
                    if (this.dist[a] == 3) {
                        aa = this.getAraNb(a, -1, false);
                        if (this.isTheSameAraRing2(ri, aa)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.5;
                        }
                    } else if (this.dist[a] == 4) {
                        aa = this.getAraNb(a, -1, false);
                        if (this.isTheSameAraRing2(riL, aa)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.5;
                        }
                    }
                } else if (this.isArA(a)) {
                    int ind2;
                    int ind1;
                    if (this.dist[a] == 2) {
                        ind1 = this.charge.getRings().findSmallestAraRing(a);
                        ind2 = this.charge.getRings().findSmallestAraRing(nh);
                        // An aromatic N two bonds away adds 2.5 each time it sits in a different
                        // smallest aromatic ring. One in the same ring only sets cond2.
                        if (ind1 != ind2) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 2.5;
                        } else {
                            cond2 = true;
                        }
                    } else if (this.dist[a] == 1) {
                        ind1 = this.charge.getRings().findSmallestAraRing(a);
                        ind2 = this.charge.getRings().findSmallestAraRing(nh);
                        if (ind1 == ind2 && !this.is123triazol(a, nh)) {
                            cond1 = true;
                        }
                    }
                } else if (this.sAra[a] == 1) {
                    if (this.dist[a] == 2) {
                        if (this.isDBonded(a)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 3.0;
                        }
                    }
                } else if (this.dist[a] == 2) {
                    int chg = this.atomArray[a].getCharge();
                    if (this.pkaBasicType[a][1] >= 901 && this.pkaBasicType[a][1] <= 905 && chg == 0) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + 2.2;
                    }
                } else if (this.dist[a] == 3 || this.dist[a] == 4) {
                    if (this.pg.getCarboxy()[a] == 950) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -1.0;
                    }
                }
            } else if (this.getAtno(a) == 16) {
                if (this.pg.getCarboxy()[a] == 800 && this.dist[a] == 3) {
                    this.cyanoInc[nh] = this.cyanoInc[nh] + 2.0;
                }
            } else if (this.getAtno(a) == 6) {
                // This test stands apart from the else-chain that follows, so a carbon can receive
                // both this term and one below.
                if (this.getAliNb(a, -1, false) != -1 && this.pg.getCarboxy()[this.actAtom] == 100 && this.dist[a] == 4
                        && this.isTheSameAraRing2(riL, a)) {
                    this.cyanoInc[nh] = this.cyanoInc[nh] + -1.2;
                }
                if (this.pg.getCarboxy()[a] != 1 && this.pg.getCarboxy()[a] != 2) {
                    if (this.pg.getCarboxy()[a] == 200) {
                        if (this.dist[a] == 3) {
                            if (this.pg.getGroupType()[a] != 11 && this.pg.getGroupType()[a] != 12) {
                                if (this.isAcidCONH2(a)) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -1.0;
                                }
                            } else {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + -2.5;
                            }
                            // Added on top of the group-type term above: a carboxy-200 carbon at
                            // distance 3 adds 0.7 or 0.75 again.
                            if (this.sAra[a] == 1) {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 0.7;
                            } else {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 0.75;
                            }
                        } else if (this.dist[a] == 2) {
                            if (this.sAra[a] == 1) {
                                if (this.pg.getGroupProperty()[a] == 410) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -0.8;
                                } else if (this.pg.getGroupType()[a] == 11) {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + -0.8;
                                } else {
                                    this.cyanoInc[nh] = this.cyanoInc[nh] + 0.2;
                                }
                            } else if (this.pg.getGroupType()[a] != 11) {
                                this.cyanoInc[nh] = this.cyanoInc[nh] + 1.85;
                            }
                        }
                    } else if (!this.isArA(a) && this.isInRing[a]) {
                        int ind = this.charge.getRings().getSmallestRingIndex(a);
                        int y = this.charge.isSemiAromaticRing(ind);
                        if (y == 100 || y == 200) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] - 0.8;
                        }
                    } else if (this.dist[a] == 1) {
                        if (this.isCX3Exist(a)) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 0.7;
                        }
                    } else if (this.pg.getCarboxy()[a] == 500) {
                        // Counts only when dd applied twice leads back to nh.
                        int z = this.dd[this.dd[a]];
                        if (z == nh && this.atomArray[a].getAtno() == 6) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + 1.5;
                        }
                    } else if (this.isGeminalAminoAcid(a, true)) {
                        if (this.dist[a] == 3) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.4;
                        }
                        if (this.dist[a] == 4) {
                            this.cyanoInc[nh] = this.cyanoInc[nh] + -1.4;
                        }
                    }
                } else if (this.dist[a] == 3) {
                    if (this.pg.getGroupType()[a] == 18) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -2.5;
                    } else if (this.pg.getGroupType()[a] == 22) {
                        this.cyanoInc[nh] = this.cyanoInc[nh] + -2.0;
                    }
                }
            }
            ++i;
        }
        // +0.9 only when both an adjacent same-ring aromatic N outside the triazole pattern and a
        // same-ring aromatic N at distance 2 were found.
        if (cond1 && cond2) {
            this.cyanoInc[nh] = this.cyanoInc[nh] + 0.9;
        }
    }

    private boolean isCX3Exist(int a) {
        int ac = this.mol.getAtomCount();
        int i = 0;
        while (i < this.cHtab[a].length) {
            int nb = this.cHtab[a][i];
            // nb != a excludes the atom itself, and only in-range indices are looked up.
            if (nb < ac && nb != a && this.pg.getCarboxy()[nb] == 2000) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private boolean is123triazol(int n, int nh) {
        int ac = this.mol.getAtomCount();
        int i = 0;
        while (i < this.cHtab[n].length) {
            int nb = this.cHtab[n][i];
            // True when n has an aromatic nitrogen neighbour other than nh.
            if (nb < ac && nb != nh && this.isArA(nb) && this.mol.getAtom(nb).getAtno() == 7) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private boolean isAcidCONH2(int ketoCarbon) {
        int i = 0;
        while (i < this.cHtab[ketoCarbon].length) {
            int nb = this.cHtab[ketoCarbon][i];
            // True when any in-range neighbour has acid-type slot 5 equal to 2.
            if (nb < this.mol.getAtomCount() && this.pkaAcidType[nb][5] == 2) {
                return true;
            }
            ++i;
        }
        return false;
    }

    private void setOrthoAmidinInc(int atom, int st) {
        int alpha = this.pkaBasicType[atom][4];
        // Distances are measured from the alpha atom in slot 4 with limit 2, not from atom itself.
        this.getAtomDistances(alpha, 2);
        int ri = -1;
        int rs = -1;
        // The ring index and size are set only for subtype 121. Otherwise rs stays -1 and the rs >
        // 6 test below never passes.
        if (st == 121) {
            ri = this.pkaBasicType[atom][8];
            rs = this.getRingSize(ri);
        }
        int i = 0;
        while (i < this.sphereSize) {
            int a = this.sphere[i];
            if (this.dist[a] == 2) {
                // True when carboxy is 1000 or 1100.
                if (!(this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100)) {
                    this.cyanoInc[atom] = this.cyanoInc[atom] + 1.35;
                } else if (this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100) {
                    if (this.isDBonded(atom) && this.pkaBasicType[atom][1] == 122 && (this.pkaBasicType[a][0] == 0 || this.pkaBasicType[a][1] == 10)) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] + -2.3;
                    }
                } else {
                    this.cyanoInc[atom] = this.cyanoInc[atom] + 1.35;
                }
            }
            ++i;
        }
        int common = this.pkaBasicType[atom][2];
        i = 0;
        while (i < this.cHtab[common].length) {
            int a = this.cHtab[common][i];
            if (a < this.mol.getAtomCount()) {
                if (!(this.pg.getCarboxy()[a] != 1000 && this.pg.getCarboxy()[a] != 1100)) {
                    if (this.getAtno(a) == 16) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] - 2.0;
                    }
                } else if (this.pg.getCarboxy()[a] == 1500 && this.pg.getGroupProperty()[a] == 9800) {
                    if (this.getAtno(a) == 7 && !this.isInRing[a] && st == 121 && rs > 6) {
                        this.cyanoInc[atom] = this.cyanoInc[atom] + 1.5;
                    }
                }
            }
            ++i;
        }
        return;
    }
    
    /**
     * Reads whatever the sphere and dist fields currently hold, so the result depends on the
     * center they were last filled for. True on the first distance-2 atom with carboxy 300.
     */
    protected boolean isAlphaAmineAcid() {
        for (int i = 0; i < this.sphereSize; ++i) {
            int a = this.sphere[i];
            if (this.dist[a] != 2 || this.pg.getCarboxy()[a] != 300) continue;
            return true;
        }
        return false;
    }
}
