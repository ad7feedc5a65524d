package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Calculation canonic tautomer.
 *
 */

public class CanonicTautomer {

    /**
     * Charge of the molecule
     */
    Charge charge;
    /**
     * Scores of possible forms
     */
    double[] fgScore;
    /**
     * H-bond flags per form and atom.
     */
    int[][] oneTauHBinfo;

    /**
     * setFGScore itself assigns none of these act fields; it reads whatever values they hold when
     * each branch runs.
     */
    int actJC, actType, actSringIndx, actExoAtom, actOH;
    /**
     * These arrays are indexed by form, so they must be at least as long as fgScore.
     */
    boolean[] unstableForm, minorForm, photoType;
    /**
     * setFGScore only sets these flags to true and never clears them, so they collect results
     * across calls until reset elsewhere.
     */
    boolean minorPreAmide, minorPreAmideExo, minorPrePyridine;
    boolean minorExoCyciMidelike, minorExoC;
    boolean minorAraLactamidLike, minorAraExoImide, minorAraExoImideazole;
    boolean minorKeteneKeto, minorImidAzoleBreaker, maybeMinorAraCONH2;
    boolean araCONH2Breaked, araPyrBreaked;

    int actCHG, actAtom, actAlpha, actBeta, actGamma, actVinilOH;
    boolean esterHbond, amidineHBond;
    int actNb, actPyr, actAraRingIndex;
    boolean actDorA;
    int countInfo;
    /**
     * Columns 0, 1 and 2 of each atom row are read, so each row needs at least three entries.
     */
    int[][] inputPNH;

    /**
     * Adds the functional-group score of the given atom to the given form
     * and sets the flags of the form.
     */
    private void setFGScore(Molecule mol, int atomA, int form) {
        // Carboxy -1 and 2907 are handled as atoms without a polar group, and every other code
        // goes to the typed branch below.
        int carboxyType = this.charge.getPolarGroups().carboxy[atomA];
        // The ketene test runs before any carboxy-type branch, so a ketene carbon never gets
        // polar-group scoring. With carboxy 1 and property 3200 it totals -1.0.
        if (isKeteneCarbon(mol, atomA)) {
            this.fgScore[form] += -0.5;
            int propC = this.charge.getPolarGroups().groupProperty[atomA];
            if (carboxyType == 1 && propC == 3200) {
                this.fgScore[form] += -0.5;
                this.minorKeteneKeto = true;
            }
        } else if (carboxyType == -1 || carboxyType == 2907) {
            // atom without polar group
            if (this.charge.isArA(atomA)) {
                if (this.actCHG == 0) {
                    if (isExocyclicBond(atomA)) {
                        this.fgScore[form] += 0.5;
                        if (this.charge.getSymbol(this.actExoAtom).equals("C")) {
                            this.fgScore[form] += -0.5;
                            if (this.actDorA) {
                                this.minorExoC = true;
                            }
                        }
                    } else if (isSimpleAraNHRing(atomA, mol)) {
                        if (isExoCCAraRing(this.actAraRingIndex)) {
                            this.fgScore[form] += -0.5;
                        } else {
                            if (isABN(atomA)) {
                                this.fgScore[form] += 1;
                            } else {
                                this.fgScore[form] += 0.5;
                                // Index -1 means no aromatic ring is known, and checking it first
                                // keeps aAtoms from being read at -1.
                                if (this.actAraRingIndex != -1) {
                                    // For a six-membered ring this path totals 0.5 - 2.6 = -2.1
                                    // before the increment added after the branch. For a
                                    // five-membered ring it adds 0.3 only when atomA has a
                                    // negative total charge.
                                    if (this.charge.aAtoms[this.actAraRingIndex].length == 6) {
                                        this.fgScore[form] += -2.6;
                                        if (this.inputPNH[atomA][0] == 1) {
                                            this.araPyrBreaked = true;
                                        }
                                    } else if (this.charge.aAtoms[this.actAraRingIndex].length == 5) {
                                        if (this.charge.getTotalCharge(atomA) < 0) {
                                            this.fgScore[form] += 0.3;
                                        }
                                    }
                                }
                            }
                        }
                        // This increment is added on every outcome of the simple aromatic NH ring
                        // branch, including the exocyclic CC ring case.
                        this.fgScore[form] += getAraNHbetaAraInc(atomA);

                    } else if (isAraNHImidlike(atomA)) {
                        this.fgScore[form] += -1;
                    } else if (isMinorLactImid(atomA, this.actExoAtom)) {
                        this.minorAraLactamidLike = true;
                        this.minorAraExoImide = true;
                        this.fgScore[form] += -1;
                    } else if (isCrossEndedAraNH(atomA)) {
                        // A cross-ended aromatic NH scores 0.5 with a gamma keto ring and 1.5
                        // otherwise.
                        if (isGammaKetoRing(atomA)) {
                            this.fgScore[form] += 0.5;
                        } else {
                            this.fgScore[form] += 1.5;
                        }
                    } else {
                        if (this.charge.getSymbol(atomA).equals("N")) {
                            this.fgScore[form] += getPyrroleInc(atomA);
                        } else {
                            this.fgScore[form] += 1;
                        }
                    }

                } else if (this.actCHG != 0) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        if (this.actCHG < 0) {
                            this.fgScore[form] += -1;
                        } else if (this.actCHG > 0) {
                            this.fgScore[form] += 0;
                        }
                    } else {
                        this.fgScore[form] += 0.85;
                    }
                } else {
                    this.fgScore[form] += 0.85;
                }


            } else if (this.charge.sAra[atomA] == 1) {
                if (this.actCHG == 0) {
                    if (isExocyclicBond(atomA)) {
                        this.fgScore[form] += 0.5;
                    } else {
                        this.fgScore[form] += 1;
                    }
                } else if (this.actCHG != 0) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 0.5;
                    } else {
                        this.fgScore[form] += 0.85;
                    }
                } else {
                    this.fgScore[form] += 0.85;
                }
            } else {
                // aliphatic atom
                if (this.actCHG > 0) {
                    if (this.charge.getSymbol(atomA).equals("N")) {
                        if (isEXoNbExist(atomA, mol)) {
                            this.fgScore[form] += -0.5;
                        }
                    } else if (!this.charge.getSymbol(atomA).equals("C")) {
                        if (isDBonded(atomA) && isMetalNbExist(atomA, mol)) {
                            this.fgScore[form] += 1;
                        }
                    }
                } else if (isDBonded(atomA)) {
                    // A result of 1 adds 1, 2 subtracts 1, and any other value leaves the score as
                    // it is.
                    int hbondType = isKetoXHbondExist(atomA, this.actAtom, false);
                    if (hbondType == 1) {
                        this.fgScore[form] += 1;
                    } else if (hbondType == 2) {
                        this.fgScore[form] += -1;
                    }
                    // These carbon penalties add up. A carbon meeting all four totals -0.5 - 2 -
                    // 2.5 + 0.25 = -4.75, on top of the H-bond adjustment.
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        if (isEXoAliDBExist(atomA, mol)) {
                            this.fgScore[form] += -0.5;
                        }
                        if (isPreSulfinImineLike(atomA, mol)) {
                            this.fgScore[form] += -2;
                        }
                        if (isExoEnol(atomA, this.actAtom)) {
                            this.fgScore[form] += -2.5;
                        }
                        if (isAmideJoin(atomA, this.actAtom, mol)) {
                            this.fgScore[form] += 0.25;
                        }
                    }

                } else if (this.charge.hconj[atomA] == 1) {
                    this.fgScore[form] += 0.5;
                } else if (isOverLoadedCarbon(atomA)) {
                    this.fgScore[form] += -0.5;
                } else if (isImidAzoleBreaker(atomA)) {
                    this.minorImidAzoleBreaker = true;
                    this.unstableForm[form] = true;
                    this.fgScore[form] += -2.5;

                } else if (this.charge.isInRing()[atomA] && this.charge.getSymbol(atomA).equals("C")
                        && isJumperCarbonRing2(atomA) && !isRingKetoAmideNbExist(this.actJC)) {
                    // no score change
                }

            }

        } else {
            int type = this.charge.getPolarGroups().carboxy[atomA];
            int group = this.charge.getPolarGroups().groupProperty[atomA];
            int hetType = this.charge.getPolarGroups().groupType[atomA];
            // photoType for this form is written only for group 8000. Otherwise it keeps its
            // earlier value.
            if (group == 8000) {
                this.photoType[form] = isPhotoInduced(atomA, type, hetType, form);
            }


            // These three adjustments run before the type chain whatever the type, so they add to
            // the score from the matching branch below.
            if (isAlphaDiketo(atomA)) {
                this.fgScore[form] += -1.5;
            }

            if (isPyrroleLikeN(atomA, mol)) {
                // A pyrrole-like atom of type 1500 gets 0.5 here and another +1 in the type 1500
                // branch, 1.5 before the other 1500 rules.
                if (type == 1500) {
                    this.fgScore[form] += 0.5;

                } else {
                    this.fgScore[form] += getAraAzaInc(atomA);
                }
            }

            if (this.charge.getSymbol(atomA).equals("N")) {
                this.fgScore[form] += getHydrazinAzaInc(atomA);

                if (isUnstableYlide(atomA, type, hetType)) {
                    this.fgScore[form] += -3;
                    this.minorForm[form] = true;
                    this.unstableForm[form] = true;
                }
            }


            // The checks below form one exclusive else-if chain, so their order decides which rule
            // wins. For example, type 300 is tested before hetType 850, and type 1 with group 3200
            // before plain type 1.
            if (type == 1800) {
                this.fgScore[form] += 1;
            } else if (type == 2 || type == 1830) {
                this.fgScore[form] += 1;
                if (this.charge.isArA(atomA)) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 1;
                    }
                } else if (type == 2) {
                    if (this.charge.getSymbol(atomA).equals("O")) {
                        if (isDBonded(atomA)) {
                            // The -4.5 applies only when the double-bonded O sits on an N with a
                            // formal charge of exactly +1.
                            if (this.charge.getSymbol(this.actAtom).equals("N")) {
                                MolAtom nb = mol.getAtom(this.actAtom);
                                int nbCharge = nb.getCharge();
                                if (nbCharge == 1) {
                                    this.fgScore[form] += -4.5;
                                }
                            }
                        }
                    } else if (this.charge.getSymbol(atomA).equals("S")) {
                        if (isDBonded(atomA)) {
                            if (isJumperCarbonRing2(this.actAtom)) {
                                this.minorForm[form] = true;
                                // A neighbouring actNb atom softens the penalty from -2 to -1, and
                                // the form is marked minor either way.
                                if (isNbAtoms(this.actAtom, this.actNb)) {
                                    this.fgScore[form] += -1;
                                } else {
                                    this.fgScore[form] += -2;
                                }
                            }
                        }
                    }
                }

            } else if (type == 100 || type == 1300) {
                this.fgScore[form] += 1;
            } else if (type == 600 || type == 700) {

                if (group == 3500) {
                    // no extra score
                } else {
                    this.fgScore[form] += 1;
                }
            } else if (type == 300) {
                if (hetType == 7000) {
                    this.fgScore[form] += -2;
                    this.minorForm[form] = true;
                    this.unstableForm[form] = true;
                } else if (hetType == 870) {
                    this.fgScore[form] += -0.5;
                    this.minorPreAmide = true;
                } else if (group == 735) {
                    this.fgScore[form] += -1.5;
                } else if (group == 9900) {
                    this.fgScore[form] += -1.5;
                    this.unstableForm[form] = true;
                } else if (hetType == 3670 || hetType == 3680) {
                    this.fgScore[form] += -1.5;
                    this.unstableForm[form] = true;

                } else if (group != 600 && group != 800) {
                    this.fgScore[form] += 1;
                }
            } else if ((hetType == 850)) {

                this.fgScore[form] += 1.5;

            } else if (type == 1000) {

                this.fgScore[form] += 1;
                if (isLonelyROR(atomA)) {
                    this.fgScore[form] += -1;
                }
            } else if (type == 400) {
                this.fgScore[form] += 1;
            } else if (type == 800) {
                this.fgScore[form] += 1;
            } else if (type == 1700 && group == 3200) {
                this.fgScore[form] += -1;
            } else if (type == 1700 && group == -1) {
                this.fgScore[form] += 0.5;
                // The three exocyclic imide checks are exclusive. The first only sets a flag,
                // while the others also cut the 0.5 back to 0 or -0.5.
                if (isExoQimid(atomA)) {
                    this.minorExoCyciMidelike = true;
                } else if (isExoAraImid(atomA)) {
                    this.minorAraExoImide = true;
                    this.fgScore[form] -= 0.5;
                } else if (isExoAraImid_2(atomA)) {
                    this.minorAraExoImideazole = true;
                    this.fgScore[form] -= 1;
                }
            } else if (type == 200 && group == 409) {
                this.fgScore[form] += 1;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if ((type == 500)
                    && ((group == 409) || (group == 410) || (group == 411))) {
                this.fgScore[form] += 1;
                if (charge.getSymbol(atomA).equals("N")) {
                    this.fgScore[form] += getAmideGuanidineInc(atomA);
                    if (charge.getSymbol(atomA).equals("N")) {
                        if (isCrossedNbExist(atomA)) {
                            this.fgScore[form] += 0.4;
                        }
                    }
                } else if (isBetaPhenolOH(atomA)) {
                    this.fgScore[form] += 1.5;
                }
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if (type == 200 && group == 410) {
                this.fgScore[form] += 1;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }

            } else if (type == 200 && group == 411) {
                this.fgScore[form] += 1.0;
                if (isDBVinil(atomA)) {
                    this.fgScore[form] += 0.5;
                }
            } else if ((group == 700)) {
                this.fgScore[form] += 1;
            } else if (type == 1 && group == 3200) {
                this.fgScore[form] += -0.5;
                this.minorKeteneKeto = true;

            } else if (type == 1) {
                // With a negative charge and group other than 1100, every ketone adjustment below
                // is skipped. Carbon gets 0 and other atoms get 1.
                if (this.actCHG < 0 && group != 1100) {
                    if (this.charge.getSymbol(atomA).equals("C")) {
                        this.fgScore[form] += 0;
                    } else {
                        this.fgScore[form] += 1;
                    }
                } else {
                    // The ketone adjustments add up. A ring ketone with a beta vinyl OH and group
                    // 7800 gets 1.25 + 1.5 + 1.5 = 4.25.
                    if (isRingKeto(atomA)) {
                        this.fgScore[form] += 1.25;

                    } else {
                        this.fgScore[form] += 1;
                    }
                    if (isBetaVinilOHExist(atomA)) {
                        this.fgScore[form] += 1.5;

                    } else if (isLonelyKeto(atomA)) {
                        this.fgScore[form] += -0.25;
                    } else if (isLonelyAraKeto(atomA)) {
                        this.fgScore[form] += -1;
                    }
                    if (group == 7800) {
                        this.fgScore[form] += 1.5;
                    }
                    if (group == 7850) {
                        this.fgScore[form] += -0.5;
                        // Group 7850 totals -1.0 for a five-membered ring, -0.5 for six, and 0 for
                        // seven or more.
                        int araSise = getAraRingSize(atomA);
                        if (araSise == 5) {
                            this.fgScore[form] += -0.5;
                        } else if (araSise >= 7) {
                            this.fgScore[form] += 0.5;
                        }
                    }
                    if (isAraBetaNbExist(atomA)) {
                        this.fgScore[form] += 0.5;
                    }
                    if (this.isRingBetaDiketo(atomA)) {
                        // actBeta is read right after isRingBetaDiketo, and the bonus needs both
                        // checks to hold.
                        if (this.isBetaHExist(this.actBeta)) {
                            this.fgScore[form] += 0.5;
                        }
                    }
                    // gamma vinil-OH outside the ring of the alpha atom
                    if (isGammaVinilOHExist(atomA)) {
                        // The vinyl-OH bonus applies only when the alpha and gamma atoms are not
                        // in the same ring.
                        if (!(isTheSameRing(this.actAlpha, this.actGamma))) {

                            if (isVinilOH(atomA)) {
                                // actVinilOH is used as an atom index into this form's row, so it
                                // must be a valid atom when isVinilOH holds.
                                this.oneTauHBinfo[form][this.actVinilOH] = 1;
                            }

                            if (isExoCyclicVinilOH(atomA, this.actAlpha, this.actBeta)) {
                                this.fgScore[form] = this.fgScore[form] + 0.5;
                            } else {
                                this.fgScore[form] = this.fgScore[form] + 1.5;
                            }

                        }

                    }
                }
            } else if ((group == 422)) {
                this.fgScore[form] += 1;
            } else if ((type == 1600)) {
                this.fgScore[form] += 1;
                // With stable resonance, the refund makes both paths total 1.5. Without the
                // exocyclic bond it is 1 + 0.5; with it, it is 1 - 1 + 0.5 + 1.
                int mod = 0;
                if (isExoAliBondExist(atomA)) {
                    mod = 1;
                    this.fgScore[form] -= 1;
                }
                if (isDBonded(atomA)) {
                    if (isStableResonanceExist(atomA, this.actAtom, mol)) {
                        this.fgScore[form] += 0.5;
                        this.fgScore[form] = this.fgScore[form] + mod;
                    } else if (this.charge.isArA(this.actAtom) && !this.charge.isArA(atomA)) {
                        this.fgScore[form] += -1;
                        this.minorPrePyridine = true;
                    }
                }
            } else if (type == 1500) {
                this.fgScore[form] += 1;
                if (isDBonded(atomA)) {
                    int nbAtomA;
                    nbAtomA = this.actAtom;
                    if (this.charge.isArA(nbAtomA) && !this.charge.isArA(atomA)) {
                        if (isAraNhNbExist(nbAtomA)) {
                            this.fgScore[form] += -1;
                            this.minorPrePyridine = true;
                        }
                        // This method only ever sets minorPrePyridine to true and never clears it,
                        // so a value left by an earlier call also enables the next penalty.
                        if (this.minorPrePyridine) {
                            if (isKetoXNbExist2(atomA, nbAtomA)) {
                                this.fgScore[form] += -1;
                            }
                        }
                    }
                    if (this.charge.isInRing()[nbAtomA] && !this.charge.isArA(atomA) && !this.charge.isInRing()[atomA]) {
                        this.fgScore[form] += -1;

                    }
                    if (isStableResonanceExist(atomA, nbAtomA, mol)) {
                        this.fgScore[form] += 0.5;
                    }
                    // These ring penalties add up to -3, and the last one also marks
                    // minorPrePyridine.
                    if (this.charge.isInRing()[nbAtomA]) {
                        if (isJumperCarbonRing2(nbAtomA)) {
                            this.fgScore[form] += -1;
                            if (isAraNHAliN(nbAtomA, true)) {
                                this.fgScore[form] += -1;
                                if (this.actOH != -1) {
                                    this.fgScore[form] += -1;
                                    this.minorPrePyridine = true;
                                }

                            }
                        }
                    }
                } else {
                    // Without a double bond, a nonzero value in either of the first two inputPNH
                    // columns costs 3.
                    if ((this.inputPNH[atomA][0] != 0) || (this.inputPNH[atomA][1] != 0)) {
                        this.fgScore[form] += -3;
                        this.minorPrePyridine = true;
                    }
                }
                if ((group == 701)) {
                    this.fgScore[form] += 0.5;
                }
                // hetType 870 and 2350 are separate checks, but both apply whenever the codes
                // match.
                if (hetType == 870) {
                    this.fgScore[form] += -3;
                    this.minorPreAmide = true;
                }
                if (hetType == 2350) {
                    this.fgScore[form] += -3;
                    this.minorPreAmide = true;
                }
            } else if (type == 1200) {
                this.fgScore[form] += 0.45;

                if (isUnstableNitrozoResonant(atomA, hetType)) {
                    this.fgScore[form] += -3;
                }
            } else if (type == 900) {

                if (isSemiAraEsterCanBeFormed(mol, atomA)) {
                    this.fgScore[form] += -0.5;

                } else if (group == 950) {
                    if (isBetaKetoExist(atomA)) {
                        this.fgScore[form] += 1.5;

                    } else if (isGammaKetoExist(atomA)) {
                        if (isGammaKetoAvailable(this.actAlpha)) {
                            if (this.getAraRingSize(this.actAlpha) == 5) {
                                this.fgScore[form] += 0.25;
                            } else {
                                this.fgScore[form] += 1.5;
                            }
                            this.oneTauHBinfo[form][atomA] = 1;
                        }
                    }

                    // An actPyr of -1 means no partner, so the H-bond test is skipped.
                    if (this.actPyr != -1) {
                        int nb = this.getAraNb(atomA, -1, mol);
                        if (isHBondAble(this.actPyr, nb)) {
                            this.oneTauHBinfo[form][atomA] = 1;
                        }
                    }

                    if (isPrePhCONH2(atomA)) {
                        this.fgScore[form] += -1;
                    }
                    if (isTauAblePhenol(atomA, mol)) {
                        // This reads the H-bond mark set just above by the gamma-keto or actPyr
                        // checks, so it must stay after them. The -1 applies only when neither of
                        // them marked atomA.
                        if (this.oneTauHBinfo[form][atomA] != 1) {
                            this.fgScore[form] += -1;
                        }
                        // When actType is 2, the -8 stacks with the -1 above, giving -9 for an
                        // unmarked atom.
                        if (this.actType == 2) {
                            this.fgScore[form] += -8;
                        }
                    }

                } else if (hetType == 2500) {

                    int atomB = this.getAliNb(atomA, -1, mol);
                    boolean nbPyrExist = this.isAraNbExist(atomB);

                    if (this.isGammaElectronSenderExist(atomA)) {
                        this.fgScore[form] += 0.25;
                    }


                    if (this.amidineHBond) {
                        if (nbPyrExist) {
                            this.fgScore[form] += 2;
                        }

                    }


                    if (group == 8000) {
                        this.fgScore[form] += 0.25;

                    }

                    if (isPreAmide(atomA, mol)) {
                        this.fgScore[form] += -3;
                        this.minorPreAmide = true;
                    } else if (isPrePhosphine(atomA, mol)) {
                        this.fgScore[form] += -1;
                    }

                    // Every hetType 2500 atom of type 900 gets this 0.5, whatever the checks above
                    // found.
                    this.fgScore[form] += 0.5;

                    boolean exoVinilOH = false;
                    if (isExoCyclicVinilOH(atomA)) {
                        this.fgScore[form] += -0.5;
                        exoVinilOH = true;
                    }
                    boolean betaKeto = isBetaKetoExist(atomA);
                    // A countInfo above 1 costs 2 regardless of the keto checks below.
                    if (this.countInfo > 1) {
                        this.fgScore[form] += -2;

                    }
                    // A beta keto group takes the 1.5 and skips the gamma-keto and ester rules.
                    if (betaKeto) {
                        this.fgScore[form] += 1.5;
                    } else {
                        if (isGammaKetoExist(atomA)) {

                            if (isGammaKetoAvailable(this.actAlpha)) {
                                this.oneTauHBinfo[form][atomA] = 1;
                                // minorPreAmideExo needs minorPreAmide, which may have been set by
                                // isPreAmide above in this call or by an earlier call.
                                if (this.minorPreAmide && exoVinilOH) {
                                    this.minorPreAmideExo = true;
                                }

                                // The exocyclic vinyl-OH case adds 1.5 only for a gamma atom with
                                // carboxy 200 and 0.5 otherwise. A known gamma atom adds 1 only
                                // for carboxy 300, and an actGamma of -1 adds 1.5.
                                if (exoVinilOH) {
                                    if (this.charge.getPolarGroups().carboxy[this.actGamma] == 200) {
                                        this.fgScore[form] += 1.5;
                                    } else {
                                        this.fgScore[form] += 0.5;
                                    }

                                } else if (this.actGamma != -1) {
                                    if (this.charge.getPolarGroups().carboxy[this.actGamma] == 300) {
                                        this.fgScore[form] += 1;
                                    }

                                } else {
                                    this.fgScore[form] += 1.5;
                                }
                            }
                        } else if (this.esterHbond) {
                            // Only rings of size 6 (+0.5) and 5 (-0.5) change the score, and other
                            // sizes add nothing.
                            if (this.getAliRingSize(atomB, false) == 6) {
                                this.fgScore[form] += 0.5;
                            } else if (this.getAliRingSize(atomB, false) == 5) {
                                this.fgScore[form] += -0.5;
                            }
                        }
                    }

                } else if (isInstableXHAlcohol(atomA, mol)) {
                    this.fgScore[form] += -2;
                }

            } else if (type == 950) {

                if (hetType == 2500) {

                    if (isGammaKetoExist(atomA)) {

                        if (isGammaKetoAvailable(this.actAlpha)) {

                            // A beta atom in a ring with an alpha atom outside it costs 0.5
                            // instead of the bonus.
                            if (this.charge.isInRing()[this.actBeta] && !this.charge.isInRing()[this.actAlpha]) {
                                this.fgScore[form] += -0.5;
                            } else {
                                if (this.charge.isArA(atomA) && (getAraRingSize(atomA) == 6)) {
                                    int ringIndx = this.actSringIndx;
                                    if (this.actGamma != -1) {
                                        if (!isTheSameRing(atomA, this.actGamma)) {
                                            this.fgScore[form] += -2;
                                        }
                                    }
                                } else {
                                    this.fgScore[form] += 1.5;

                                    if (isVinilOH(atomA)) {
                                        this.oneTauHBinfo[form][atomA] = 1;
                                    }
                                }
                            }
                        } else if (!this.isDBVinil(atomA)) {
                            this.fgScore[form] += 1.5;
                            if (this.isJumperCarbonRing2(atomA)) {
                                this.fgScore[form] += 1;
                            }
                            if (isBetaAraNhExist2(atomA, this.actAlpha, this.actBeta, mol)) {
                                this.fgScore[form] += -1.1;

                            }

                        }
                    } else {
                        // The score grows 0.75 per counted neighbour, for example 2 neighbours
                        // give 1.5.
                        this.fgScore[form] += 0.75 * this.getEtenNbCount(atomA);
                    }

                }

            } else if (type == 880 && (group == 550)) {
                this.fgScore[form] += 0.5;
            } else if (type == 880 && (group == 572)) {

                this.fgScore[form] += 0.5;

                if (hetType == 2500) {
                    if (isExoDBNbExist(atomA)) {
                        this.fgScore[form] += -1;
                    } else {
                        this.fgScore[form] += 1;
                    }

                }
            } else if (type == 1840 && !this.charge.isInRing()[atomA]) {
                this.fgScore[form] += 0.5;
            } else if (type == 1100) {
                if (this.charge.isArA(atomA)) {
                    int ringIndx = this.charge.findSmallestAraRing(atomA);

                    if (isKetoAraRing(ringIndx)) {
                        this.fgScore[form] += 1;

                    }
                }

            } else if (type == 2150) {

                if (isAraKetoNbExist(atomA)) {

                    // The third inputPNH column only chooses between two flags and leaves the
                    // score unchanged.
                    if (this.inputPNH[atomA][2] == 1) {
                        this.araCONH2Breaked = true;

                    } else {
                        this.maybeMinorAraCONH2 = true;
                    }

                } else if (this.getActXH(atomA) != -1) {
                    // The 2.5 needs a six-membered aromatic ring and an H-bond to the current
                    // gamma atom.
                    if ((this.getAraRingSize(atomA) == 6) && isHBondAble(atomA, this.actGamma)) {
                        this.fgScore[form] += 2.5;

                    }

                }
            } else if (type == 1400 && (group == 25)) {
                if (isBetaAraNHExist(atomA, mol)) {
                    // This reads the group property of actAtom, taken as it stands after
                    // isBetaAraNHExist.
                    int propnh = this.charge.getPolarGroups().groupProperty[this.actAtom];
                    if (propnh == 8000) {
                        this.fgScore[form] += -0.6;
                    }
                }
            }

        }
    }


    /**
     * Checks whether the aromatic neighbour of the alpha atom (other than the
     * given aromatic atom and beta atom) has group property 8000.
     */
    private boolean isBetaAraNhExist2(int arai, int alfa, int beta, Molecule m) {

        // Any missing index returns false before an array is read.
        if (arai == -1 || (alfa == -1) || beta == -1) {
            return false;
        }

        if (!isArA(arai)) {
            return false;
        }
        if (!isArA(alfa)) {
            return false;
        }
        if (!isArA(beta)) {
            return false;
        }
        // The neighbour of the alpha atom is searched leaving out both arai and beta.
        int nb = this.getAraNb(alfa, arai, beta, m);

        if (nb != -1) {
            int propnh = this.charge.getPolarGroups().groupProperty[nb];
            if (propnh == 8000) {
                return true;
            }
        }

        return false;


    }

    /**
     * This delegates to the same test on charge.
     */
    private boolean isArA(int atom) {
        if (this.charge.isArA(atom)) {
            return true;
        }
        return false;
    }
}
