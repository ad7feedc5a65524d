package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

// This file is one section of the IntrinsicIonization class. It holds methods that adjust
// the intrinsic ionization increments of acid and base sites, using ring, neighbour and
// distance data.
class IntrinsicIonization {

    protected int[] sphere;
    private int[] dd = null;
    protected int sphereSize;
    Charge charge;
    double[] Qsum;
    int[][] cHtab;
    protected int[][] pkaAcidType = null; // Stores types of pKa sites
    protected int[] dist = null;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    Molecule mol;
    boolean[] isInRing;
    int[][] nonAring = null;
    protected int[][] pkaBasicType = null; // Stores types of pKa sites
    public double[] cyanoInc;
    int actAtom;

    private void setCarbonR(int ai) {
        int t = pkaAcidType[ai][8];
        if (t == -1) {
            return;
        }
        int tt = this.getAliNb(t, ai);
        // Builds the distance sphere (radius 4) around the aliphatic neighbour, not around ai. The
        // dist values tested below are therefore counted from that neighbour.
        this.getAtomDistances(tt, 4);
        for (int i = 0; i < this.sphereSize; i++) {
            int a = this.sphere[i];
            int d = this.dist[a];
            if (d == 3) {
                if (pg.getCarboxy()[a] == -1) {
                    if (this.isCarbonR2(a, 2, false)) {
                        // Adds 0.5 for every qualifying atom at distance 3, so two such atoms give
                        // +1.0.
                        this.cyanoInc[ai] += 0.5;
                    }
                }
            }
        }
    }

    private void setSemiAromaticRingEffect(int ai) {
        int ri = this.pkaAcidType[ai][11];
        boolean[] usedGroup = new boolean[pg.getGCount()];
        for (int i = 0; i < pg.getGCount(); i++) {
            usedGroup[i] = false;
        }
        // usedGroup is allocated before this check, so pg must be ready even when the site has no
        // ring.
        if (ri == -1) {
            return;
        }
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int chg = atomArray[ra].getCharge();
            int atno = this.getAtno(ra);
            /* ezt kene atirni.... */
            int gInd = pg.getGroupIndex()[ra];
            // Each polar group contributes at most once per ring. Atoms with group index -1 are
            // not deduplicated.
            if (gInd != -1) {
                if (usedGroup[gInd]) {
                    continue;
                } else {
                    usedGroup[gInd] = true;
                }
            }
            int t = pg.getCarboxy()[ra];
            if (t == 200) {
                int tt = pg.getGroupProperty()[ra];
                if (tt == 410 || tt == 2 || tt == 1) {
                    // A fixed -1.2 for each distinct ring group with carboxy code 200 and property
                    // 410, 2 or 1.
                    this.cyanoInc[ai] -= 1.2;
                } // Ali-Arom
            }
        }
    }

    private void setAliphaticSHEffect(int ai) {

        boolean[] usedGroup = new boolean[pg.getGCount()];
        double sum = 0.0;
        double sum2 = 0.0;
        double init = this.cyanoInc[ai];
        double c = 0.0;
        boolean ufind = false;

        for (int i = 0; i < pg.getGCount(); i++) {
            usedGroup[i] = false;
        }

        // Reads sphere, sphereSize and dist as left by the last getAtomDistances call, so the
        // caller must have built the sphere around this site first.
        for (int i = 0; i < this.sphereSize; i++) {
            int a = this.sphere[i];
            int chg = atomArray[a].getCharge();
            int atno = this.getAtno(a);
            /* ezt kene atirni.... */
            int gInd = pg.getGroupIndex()[a];
            // Each polar group is counted once, through whichever of its atoms comes first in
            // sphere order. Later atoms of the same group are skipped even if they are at a
            // different distance.
            if (gInd != -1) {
                if (usedGroup[gInd]) {
                    continue;
                } else {
                    usedGroup[gInd] = true;
                }
            }
            if (atno != 7) {
                if ((this.dist[a] == 1) && (pg.getCarboxy()[a] == -1) && atno != 6) {
                    // Charge term for a non-carbon, non-nitrogen atom with no carboxy code bonded
                    // to the site. For example, Qsum 0.2 gives -6.02*0.2 - 1.38 = -2.58. It only
                    // counts when ufind ends up true.
                    sum = sum + ( -6.02 * this.Qsum[a] -
                            1.38);
                }// the effect of other (present) charges
                // Carboxy code 2 uses the quadratic 0.1833*d*d - 1.2988*d + 1.264 out to distance
                // 7. For example, d = 3 gives 1.6497 - 3.8964 + 1.264 = -0.98; beyond 7 the term
                // adds nothing.
                if (pg.getCarboxy()[a] == 2) {
                    if (this.dist[a] == 2) {
                        sum2 = sum2 - 1.2;
                    } else if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1833 * this.dist[a] * this.dist[a] -
                                1.2988 * this.dist[a] + 1.264);
                    }
                } else if (pg.getGroupProperty()[a] == 410) {
                    if (this.dist[a] == 2) {
                        if (this.isInRing[a]) {
                            sum2 -= 2.2;
                        } else {
                            sum2 -= 1.2;
                        }
                    } else {
                        // Geometric decay by a factor of 0.4 per bond beyond distance 2: d = 3
                        // gives -0.8, d = 4 gives -0.32. There is no distance cap here, unlike the
                        // quadratic branches.
                        this.cyanoInc[ai] += -2.0 * Math.pow(0.4, (this.dist[a] - 2));
                    }
                } else if (pg.getCarboxy()[a] == 1) {
                    if (this.dist[a] == 2) {
                        sum2 = sum2 - 1.8;
                    } else {
                        this.cyanoInc[ai] += -1.8 * Math.pow(0.4, (this.dist[a] - 2));
                    }
                } else if (this.dist[a] == 1) {
                    if (pg.getCarboxy()[a] == 2100) {
                        this.cyanoInc[ai] -= 2.2;
                    } else if (pg.getCarboxy()[a] == 2000) {
                        this.cyanoInc[ai] -= 1.5;
                    }
                } else if (this.dist[a] == 2 || this.dist[a] == 3) {
                    if (pg.getCarboxy()[a] == 2000) {
                        sum2 = sum2 - 1.9;
                    } else if (pg.getCarboxy()[a] == 400) {
                        sum2 = sum2 - 1.4;
                    } else if (pg.getCarboxy()[a] == 200) {
                        sum2 = sum2 - 0.3;
                    } else if (pg.getCarboxy()[a] != -1) {
                        ufind = true;
                    }
                }
            } else {
                /* nitrogen */
                int bc = cHtab[a].length;
                if (chg == 1) {
                    if (this.dist[a] <= 7) {
                        if (bc == 3) { /*: aliphatic amines */
                            // For a charged nitrogen with exactly three neighbours, the quadratic
                            // is scaled by 0.6. For example, d = 1 gives 0.17 - 1.1 - 1.04 =
                            // -1.97, scaled to -1.18.
                            this.cyanoInc[ai] += 0.6 * ( (0.17 * this.dist[a] * this.dist[a] -
                                                          1.1 *
                                                          this.dist[a] -
                                                          1.04));
                        } else {
                            this.cyanoInc[ai] += (0.17 * this.dist[a] * this.dist[a] -
                                                  1.1 * this.dist[a] - 1.04);
                        }

                    }
                }
                else if (pg.getCarboxy()[a] == 950) { /*: Ali-NHCO  */
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1833 * this.dist[a] * this.dist[a] -
                                              1.2988 * this.dist[a] + 0.6457);
                    }
                } else if (pg.getCarboxy()[a] == 1700) { /*: Ali-N=CHAR */
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1429 * this.dist[a] * this.dist[a] -
                                              0.9929 * this.dist[a] - 0.5857);
                    }
                } else if (pg.getCarboxy()[a] == 200) {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += (0.1429 * this.dist[a] * this.dist[a] -
                                              0.9929 * this.dist[a] - 0.5857);
                    }
                } else if (pg.getCarboxy()[a] == 1600) {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += 0.4 * ( (0.1833 * this.dist[a] * this.dist[a] -
                                                      1.2988 * this.dist[a] +
                                                      0.6457));
                    }
                } else {
                    if (this.dist[a] <= 7) {
                        this.cyanoInc[ai] += 0.4 * ( (0.1833 * this.dist[a] * this.dist[a] -
                                                      1.2988 * this.dist[a] +
                                                      0.6457));
                    }
                }
            }
        }
        // The two totals are alternatives. If any group at distance 2 or 3 had an unlisted nonzero
        // carboxy code, only the charge-based sum is applied and every sum2 term is dropped.
        // Increments added straight to cyanoInc above apply in both cases.
        if (ufind) {
            this.cyanoInc[ai] += sum;
        } else {
            this.cyanoInc[ai] += sum2;
        }
    }

    private void setBetaIonCorr(int atom) {
        int alpha = this.pkaBasicType[atom][2];
        int ac = mol.getAtomCount();
        if (alpha == -1) {
            return;
        }

        for (int i = 0; i < cHtab[alpha].length; i++) {
            int nb = cHtab[alpha][i];
            // Neighbour indices at or above the atom count are skipped, because pkaAcidType and
            // getBondType are only used for indices below it.
            if (nb < ac) {
                if (this.getBondType(nb, alpha) == 1) {
                    if (pkaAcidType[nb][5] == 4) {
                        // One setTauInc term is added per single-bonded neighbour of type 5 == 4,
                        // so several such neighbours stack.
                        this.cyanoInc[atom] += this.setTauInc( (nb));
                    }
                }
            }
        }
    }

    private double setTauInc(int ch) {

        // Returns -3.5 only for the two listed type combinations and 0.0 for everything else, so
        // adding the result is harmless for other atoms.
        if (pkaAcidType[ch][0] == 67) {
            if (pkaAcidType[ch][1] == 50) {
                return -3.5;}
        } else if (pkaAcidType[ch][0] == 100) {
            if (pkaAcidType[ch][7] == 501) {
                return -3.5;}
        }
        return 0.0;
    }

    /**
     * set the cyanoincrement for acid amid nitrogen based on type,
     * call the appropiate functions
     */
    private void nhAcidCheck(int atom) {
        if (pkaAcidType[atom][0] == 1) {
            this.setOrthoMeta(atom, true);
        } else if (pkaAcidType[atom][0] == 2 &&
                   (pkaAcidType[atom][7] == 100 ||
                    pkaAcidType[atom][7] == 101)) {
            // This branch and the plain type 2 branch below make the same call. The extra
            // condition on type 7 only changes which branch is taken.
            this.setOrthoMeta(atom, false);
        } else if (pkaAcidType[atom][0] == 2) {
            this.setOrthoMeta(atom, false);
        } else if (pkaAcidType[atom][0] == 0) {
            // Distances must be rebuilt before the helpers that read dist and sphere. The radius
            // differs per branch (3, 4 or 10), and the branch's helpers see only that range.
            this.getAtomDistances(atom, 4);
            this.setAraNHNO2Inc(atom);
            this.setArANHInc(atom);
            this.setAraNInc(atom);
        } else if (pkaAcidType[atom][0] == 17) {
            // For the keto type the sphere is centred on the keto root rather than on the acidic
            // atom itself.
            int a = this.getKetoRoot(atom);
            this.getAtomDistances(a, 10);
            this.setCONHHaloCorrection(atom, 1);
            this.setHeteroKetoInc(atom);
        } // keto
        else if (pkaAcidType[atom][0] == 15) {
            int crossA = this.pkaAcidType[atom][3];
            this.setImidlikeEffect(crossA, atom);
        } else if (pkaAcidType[atom][0] == 13) {
            int crossA = this.pkaAcidType[atom][3];
            this.setRNH2effect(crossA, atom);
        } else if (pkaAcidType[atom][0] == 16) { //CO-NH-CO
            this.getAtomDistances(atom, 10);
            this.setCONHHaloCorrection(atom, 0);
            this.setHeteroSemiAraCorrection(atom);
        } else if (pkaAcidType[atom][0] == 29) {
            if (pg.getCarboxy()[atom] == 1600) {
                this.cyanoInc[atom] += 1.5;
            } //+OH: Ali-NH-CO-Ar+OH
            int rInd = pkaAcidType[atom][8];
            this.getAtomDistances(atom, 3);
            this.setSideChainEffect(atom, rInd, false);
        } else if (pkaAcidType[atom][0] == 28) { //Ar-NH-SH, Ar-NH-NHR
            if (pg.getCarboxy()[atom] == 1500 && pkaAcidType[atom][7] != 7) {
                this.cyanoInc[atom] += -0.50;}
            int rInd = pkaAcidType[atom][9];
            this.setHeteroEffect(atom, rInd);
        } else if (pkaAcidType[atom][0] == 26) {
            this.getAtomDistances(atom, 4);
            int rInd = pkaAcidType[atom][8];
            this.setSideChainEffect(atom, rInd, true);
        } else if (pkaAcidType[atom][0] == 3) {
            int rInd = pkaAcidType[atom][8];
            this.setHeteroEffect2(atom, rInd, 3);
        } else if (pkaAcidType[atom][0] == 4) {
            int rInd = pkaAcidType[atom][8];
            this.getAtomDistances(atom, 3);
            this.setHeteroEffect3(atom, rInd, 4);
        } else if (pkaAcidType[atom][0] == 9) {
            int rInd = pkaAcidType[atom][8];
            this.setHaloInc(rInd, atom);
        } else if (pkaAcidType[atom][0] == 11) {
            int rInd = pkaAcidType[atom][8];
            this.addHeteroRingInc(rInd, atom, false);
            this.setHeteroKetoInc(atom);
        } // Semi-Ar-NH-CO*
        else if (pkaAcidType[atom][0] == 19) {
            this.setHeteroKetoInc(atom);
        } // Ar-NH-CO-*
        else if (pkaAcidType[atom][0] == 12) {
            int rInd = pkaAcidType[atom][8];
            this.setSideChainEffect(atom, rInd, false);
            this.setHeteroSemiAraCorrection_1(atom);
        } else if (pkaAcidType[atom][0] == 27) {
            this.getAtomDistances(atom, 3);
        } else if (pkaAcidType[atom][0] == 33) {
            // Types 33 and 27 make no increment here. Type 27 still rebuilds the sphere with
            // radius 3, which later code in this method may rely on.
            ;} else if (pkaAcidType[atom][0] == 7) {
            int bAroma = pkaAcidType[atom][2];
            this.setCorrOfSO2NHCOR(bAroma, atom);
        } else if (pkaAcidType[atom][0] == 5) {
            this.setArNHArOrthoCorr(atom);
        } else if (pkaAcidType[atom][0] == 6) {
            this.setArNHRCorr(atom);
        }

        // This check runs after the type branch for every acid type. A non-aromatic atom with
        // carboxy code 500 always gets the amide H-bond correction as well.
        if (pg.getCarboxy()[atom] == 500) {
            if (!this.isArA(atom)) {
                this.setCarboAmidHBond(atom);
            }
        }
    } // carbo or sulfone amid

    private void setArNHRCorr(int atom) {
        /* Ar-NH-R */
        if (pg.getGroupProperty()[atom] == 8000) {
            this.cyanoInc[atom] -= 2.0;} //: RCS
    }

    private void setRingClosingIncrement(int beta, int oh) {
        if (beta == -1) {
            return;
        }

        int ac = mol.getAtomCount();
        double sum = 0.0;
        int c = 0;
        for (int i = 0; i < cHtab[beta].length; i++) {
            int nb = cHtab[beta][i];
            if (nb < ac) {
                if (this.getBondType(nb, beta) == 1) { // only single bond
                    if (this.isArA(nb)) {
                        // An aromatic single-bonded neighbour gives -0.95 and is not counted in c.
                        sum = sum - 0.95;
                    }
                    else if (this.isDBondedExactly(nb)) {
                        // The increment depends only on actAtom's element and charge, not on nb or
                        // beta. Each double-bonded neighbour therefore adds the same amount, and c
                        // counts them.
                        sum += this.getRingFormIncrement(actAtom, nb, beta);
                        c++;
                        if (this.isAraNBexist(nb)) {
                            sum = sum - 0.30;}
                    }
                }
            }
        }
        // With more than one such neighbour the total is scaled by 1.5. For example, a neutral O
        // for actAtom with two double-bonded neighbours gives 2 * 2.0 = 4.0, which becomes 6.0.
        if (c > 1) {
            this.cyanoInc[oh] += 1.5 * sum;
        } else {
            this.cyanoInc[oh] += sum;
        }
        // The inductive strength is set after the ring-closing sum is added, so it sees the
        // updated cyanoInc.
        this.setInductiveStrength(oh);
    }

    private double getRingFormIncrement(int hetero, int root, int beta) {
        // Only a neutral atom contributes. O or S gives 2.0, N or any element heavier than S gives
        // 1.0, and anything else gives 0.0.
        int pc = atomArray[hetero].getAtno();
        if (atomArray[hetero].getCharge() == 0) {
            if (pc == 8 || pc == 16) {
                return 2.0;}
            if (pc == 7 || pc > 16) {
                return 1.0;}
        }
        return 0.0;
    }

    private void setPyridinType(int atom) {
        this.getAtomDistances(atom, 5);
        // Distances are built first with radius 5. The H-bond step runs only for basic type 500,
        // and the remaining corrections run for every pyridine-type site.
        if (pkaBasicType[atom][0] == 500) {
            this.setHBond3(atom);
        }
        this.setHaloAndPyrazineInc(atom);
        this.setCyanoCorrection(atom);
        this.setDecreasedHyperConj(atom);
    }

    private void setSideChainEffect(int a, int ri, boolean tt) {
        int ac = mol.getAtomCount();
        // When the aromatic ring can disappear, the supplied ring index is replaced by the atom's
        // largest ring. The ri argument is then ignored, and -1 can still result.
        if (this.isAraRingCanDisappear()) {
            ri = charge.getRings().getLargestRingIndex(a);
        }
        if (ri == -1) {
            return;
        }
        int c = 0;
        int type = this.pkaAcidType[a][0];
        int s = this.pkaAcidType[a][7];

        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            int t = pg.getCarboxy()[ra];
            if (t == 1700 && tt) {
                if ( (this.dist[ra] == 3) && (this.getAtno(ra) == 7)) {
                    // For an N=C=N nitrogen at distance 3 the correction is -1.30. The continue
                    // skips the neighbour scan, so this ring atom adds nothing more.
                    this.cyanoInc[a] = this.cyanoInc[a] - 1.30;
                    continue;
                } // N=C=N
            }
            /* ArNHSON */
            else if (s == 125 && type == 26 && t == 2) {
                this.cyanoInc[a] = this.cyanoInc[a] - 1.2;} //a szulfamido viszonylag-jo savaknal nem hat
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    // Only substituents outside the ring are scored. A neighbour that is a member
                    // of ring ri is ignored.
                    if (!this.isTheSameRing(ri, nb)) {
                        t = pg.getCarboxy()[nb];
                        // Codes 2100, 400 and 100 fall to the flat -1.35 at the end of this chain.
                        if (t != 2100 && t != 400 && t != 100) {
                            if (t == 1) {
                                // A double bond to a code-1 neighbour adds nothing. Single bonds
                                // give -0.25 when s is 116 and -1.35 otherwise.
                                if (this.getBondType(ra, nb) != 2) { // only single bond
                                    if (s == 116) {
                                        this.cyanoInc[a] += -0.25;
                                    }
                                    else {
                                        this.cyanoInc[a] += -1.35;
                                    }
                                }
                            } else if (t != 200) {
                                if (t != 2000) {
                                    if (t == 2) {
                                        if ( (s == 19 || s == 17) && type == 29 &&
                                            !this.isArA(a)) {
                                            if (this.dd[ra] == a) {
                                                this.cyanoInc[a] = this.cyanoInc[a] + 2.3;
                                            }
                                            else {
                                                this.cyanoInc[a] = this.cyanoInc[a] + 0.5;
                                            }
                                        }
                                        else {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                                        }
                                    } // cc
                                    else if (t != 800 && t != 1200) {
                                        if (t == 1400) { /* Halo-C-(C,N)  */
                                            if ( (s == 19 || s == 17) && type == 29 &&
                                                !this.isArA(a)) {
                                                if (this.dd[ra] == a) {
                                                    this.cyanoInc[a] = this.cyanoInc[a] - 0.1;
                                                }
                                                else {
                                                    this.cyanoInc[a] = this.cyanoInc[a] - 0.3;
                                                }
                                            }
                                            else {
                                                this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                                            }
                                        }
                                        else if (t == 1100) {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                                        } // C-SR
                                        else if (t == 950) {
                                            if (this.dist[nb] == 3) if (type == 29) {
                                                this.cyanoInc[a] += 0.75;}
                                        } // C-NHCO
                                        else if (t == 1500) {
                                            if (pg.getGroupProperty()[nb] == 9800) {
                                                if (this.dist[nb] == 4) if (type == 26) {
                                                    this.cyanoInc[a] += 2.3;}
                                            }
                                        }
                                    } else {
                                        this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                                    }
                                } // cc
                                else {
                                    this.cyanoInc[a] = this.cyanoInc[a] - 1.5;
                                }
                            } else {
                                // Code 200 substituents count -0.4 only when the ring atom is not
                                // directly bonded to the site.
                                if (!isNb(ra, a)) {
                                    if (a != ra) {
                                        if (atomArray[nb].getAtno() == 6) {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.4;
                                        }
                                        else {
                                            this.cyanoInc[a] = this.cyanoInc[a] - 0.4;
                                    } /* other hetero than Car close to the ring */
                                }
                                }
                            }
                        } else {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan of ai's neighbour list. It returns false when the list is empty.
     */
    private boolean isNb(int ai, int f) {
        for (int i = 0; i < this.cHtab[ai].length; i++) {
            int nb = this.cHtab[ai][i];
            if (nb == f) {
                return true;}
        }
        return false;
    }

    private void setHeteroEffect(int a, int ri) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null || nonAring == null) {
            return;
        }
        int L = nonAring.length;
        // ri must be a valid index into nonAring
        if (L <= ri) {
            return;
        }
        int c = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                // Each substituent is scored once for every ring atom it is bonded to, so one
                // shared by two ring atoms counts twice.
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == 2000 || t == 2100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                        else if (t == 400 || t == 100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                        }
                        else if (t == 1) {
                            if (this.getBondType(ra, nb) != 2) {
                                this.cyanoInc[a] = this.cyanoInc[a] - 1.35;
                            }
                        }
                        else if (t == 800 || t == 2 || t == 1200) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.85;
                        }
                        else if (t == 1400) { /* Halo-C-(C,N)  */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                        }
                        else if (t == 1000) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.35;
                        }
                        else if (t == 880) {
                            this.cyanoInc[a] += 0.5;
                        }
                    }
                }
            }
            // Ring heteroatoms other than the site itself are scored from their own carboxy code,
            // after their substituents.
            int pc = atomArray[ra].getAtno();
            if (pc != 6) {
                if (ra != a) {
                    if (pc == 7) { /* Nitrogen */
                        if (pg.getCarboxy()[ra] == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;
                        } // NS*
                        else if (pg.getCarboxy()[ra] == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;
                        } // NX*
                    }
                    else if (pc == 8 || pc == 16) { /* ON or OS */
                        if (pg.getCarboxy()[ra] == 1100) { /* C-S-R */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                    }
                }
            }
        }
    }

    private void setHeteroEffect2(int a, int ri, int type) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null) {
            return;
        }
        int c = 0;
        int v = 0;
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;
                        }
                        else if (t == 1100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;}
                        else if (t == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 200) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        else if (t == 500) { /* Ring: C=N */
                            // v counts C=N groups from both ring substituents and ring carbons.
                            v++;
                        }
                    }
                }
            }
            int pc = atomArray[ra].getAtno();
            int t = pg.getCarboxy()[ra];
            if (ra != a) {
                if (pc != 6) {
                    if (pc == 7) { /* Nitrogen  */
                        if (t == 2150) { /* NS* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.9;}
                        else if (t == 1500) { /* NX* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;}
                        else if (t == 200) { /* Ar-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;}
                        else if (t == 500) {
                            // A ring nitrogen with code 500 costs a fixed 0.45 and does not add to
                            // v.
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.45;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 1.2;
                        }
                    }
                    else if (pc == 8 || pc == 16) { /* ON or OS */
                        if (t == 1100) { /* C-S-R */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                        else if (t == 2) { /* C=C */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.50;
                        }
                    }
                } else {
                    if ( (pc == 6) && (t == 1)) {
                        this.cyanoInc[a] = this.cyanoInc[a] - 1.2;
                    } else if ( (pc == 6) && (t == 500)) { /* Ali-C=N */
                        v++;
                    }
                }
            }
        }
        // Each C=N costs 1.2, but type 3 sites get one free. For example, v = 3 with type 3 gives
        // -2.4, and v = 1 with type 3 gives nothing.
        if (v != 0) {
            if (type == 3) {
                v--;
            }

            this.cyanoInc[a] = this.cyanoInc[a] - 1.2 * v;
        }
    }

    private void setHeteroEffect2_1(int a, int ri, int alpha) {
        int ac = mol.getAtomCount();
        if (ri == -1 || nonAring == null) {
            return;
        }
        int c = 0;
        int halo = 0;
        boolean onlyC = true;
        int s = pkaAcidType[a][7];
        for (int i = 0; i < nonAring[ri].length; i++) {
            int ra = nonAring[ri][i];
            for (int j = 0; j < cHtab[ra].length; j++) {
                int nb = cHtab[ra][j];
                if (nb < ac && nb != a) {
                    if (!this.isTheSameRing(ri, nb)) {
                        int t = pg.getCarboxy()[nb];
                        if (t == -1) {
                            ; /* u.f. */}
                        else if (t == 2150) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;} /* NS* */
                        else if (t == 1100) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 1500) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 200) { /* Ali-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;}
                        else if (t == 1) {
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                            if (s == 7) {
                                this.cyanoInc[a] = this.cyanoInc[a] - 1.0;}
                        }
                        else if (t == 1400) { /* Aliph-X */
                            // Halogen substituents are only counted when s is 7, so halo stays 0
                            // for any other s.
                            if (s == 7) {
                                halo++;}
                        }
                        else if (t == 1000 &&
                                 (s == 7)) { /* C-O-CH2-NH2 fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] + 1.0;
                            // A further +0.60 is added when the oxygen-bearing ring atom's dd
                            // entry equals alpha.
                            if (this.dd[ra] == alpha) {
                                this.cyanoInc[a] = this.cyanoInc[a] + 0.60;
                            }
                        }
                        else if (t == 950 &&
                                 (s == 7)) { /* C-NH-CH2-NH2 fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] + 0.50;}
                        else if (t == 1700 && s == 7) {
                            if (pg.
                                    getGroupProperty()[nb] == 8000) { /* Ali-C=NRR
                                                               fuzetmigr*/
                                if (pg.getGroupProperty()[nb] == 8000) {
                                    this.cyanoInc[a] = this.cyanoInc[a] - 1.5;
                                }
                            }
                        }
                    }
                }
            }
            int pc = atomArray[ra].getAtno();
            int t = pg.getCarboxy()[ra];
            if (ra != a) {
                if (pc != 6) {
                    // onlyC is cleared by any ring heteroatom other than the site itself.
                    onlyC = false;
                    if (pc == 7) { /* Nitrogen  */
                        if (t == 2150) { /* NS*  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 1500) { /* NX* */
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 200) { /* Ali-NH-NHR */
                            this.cyanoInc[a] = this.cyanoInc[a] + 0.7;
                        }
                    }
                    else if (pc == 8 || pc == 16) { /* O or S */
                        if (t == 1100) { /* C-S-R  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 2) { /* =C  fuzetmigr*/
                            this.cyanoInc[a] = this.cyanoInc[a] - 0.5;
                        }
                        else if (t == 1000) {
                            // A ring O or S with code 1000 raises the increment by 1.7, unlike the
                            // other ring heteroatom cases, which lower it.
                            this.cyanoInc[a] = this.cyanoInc[a] + 1.7;
                        }
                    }
                }
            }
        }
        // One halogen gives -0.95. Several give +0.10, plus 0.60 for exactly two or 1.1 for three
        // or more. For example, two halogens give +0.70 in total. Since halo only grows when s is
        // 7, the s checks here always hold.
        if (halo == 1) {
            this.cyanoInc[a] = this.cyanoInc[a] - 0.95;}
        else if (halo > 1) {
            this.cyanoInc[a] = this.cyanoInc[a] + 0.10;
            if (halo == 2 && (s == 7)) { /* Cl-ACH2-NH2 */
                this.cyanoInc[a] = this.cyanoInc[a] + 0.60;}
            else if (halo > 2 && (s == 7)) { /* Cl3-C-CH2-NH2 */
                this.cyanoInc[a] = this.cyanoInc[a] + 1.1;
            }
        }
    }
}
