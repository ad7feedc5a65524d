package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Holds the scoring state for tautomer candidates, the selection of the best-fitting tautomer, and
 * helpers that compute delocalization, polarizability and exocyclic-bond properties of atoms.
 */
public class CanonicTautomer {

    /* scores of the actual tautomer form */
    double actPolarScore;
    double actAromScore;
    int actDRScore;
    double actFGScore;
    double actRadicalScore;
    double actDelocScore;
    int actDelocProxyScore;
    double actSumChargeScore;

    /* scores per tautomer form */
    double[] polarScore;
    double[] aromScore;
    int[] delocRScore;
    double[] fgScore;
    double[] delocScore;
    double[] radicalScore;
    double[] sumCharge;
    int[] delocProxyScore;

    /* other variables */
    int atomCount;
    int tCount;
    boolean[] unstableForm;

    /**
     * Picks the stable tautomer that wins a strict lexicographic comparison. The keys, in order,
     * are higher aromaticity, higher functional-group score, fewer radicals, higher deloc
     * restriction, lower deloc proxy, higher deloc, higher polarity and higher summed charge.
     * Returns -1 when every form is unstable. isMoreFit uses the same key order, so both must
     * change together.
     */
    private int getLargestFitIndex() {
        actAromScore = 0;
        actFGScore = 0;
        // Radical and deloc proxy scores prefer lower values, so they start at a large sentinel
        // that any real score undercuts. The other keys start at 0, so a form needs a positive
        // aromatic score to win on the first key alone.
        actRadicalScore = 10000000;
        actPolarScore = 0;
        actDelocScore = 0;
        actDelocProxyScore = 10000000;
        actSumChargeScore = 0;
        int maxIndex = -1;
        int prevMaxIndex = maxIndex;
        for (int i = 0; i < tCount; i++) {
            if (!unstableForm[i]) {
                if (aromScore[i] > actAromScore) { //better aroma score
                    actAromScore = aromScore[i];
                    actDRScore = delocRScore[i];
                    actFGScore = fgScore[i];
                    actRadicalScore = radicalScore[i];
                    actDelocScore = delocScore[i];
                    actDelocProxyScore = delocProxyScore[i];
                    actPolarScore = polarScore[i];
                    actSumChargeScore = sumCharge[i];
                    maxIndex = i;
                    //equal aroma score
                } else if (aromScore[i] == actAromScore) {

                    if (fgScore[i] > actFGScore) { //better functional group score
                        actFGScore = fgScore[i];
                        actRadicalScore = radicalScore[i];
                        actDRScore = delocRScore[i];
                        actDelocScore = delocScore[i];
                        actDelocProxyScore = delocProxyScore[i];
                        actPolarScore = polarScore[i];
                        actSumChargeScore = sumCharge[i];
                        maxIndex = i;
                        //equal functional group score
                    } else if (fgScore[i] == actFGScore) {

                        if (radicalScore[i] < actRadicalScore) { //less radical
                            actRadicalScore = radicalScore[i];
                            actDRScore = delocRScore[i];
                            actDelocScore = delocScore[i];
                            actDelocProxyScore = delocProxyScore[i];
                            actPolarScore = polarScore[i];
                            actSumChargeScore = sumCharge[i];
                            maxIndex = i;

                            //equal radical score
                        } else if (radicalScore[i] == actRadicalScore) {

                            if (delocRScore[i] > actDRScore) { //better deloc restriction score
                                actDRScore = delocRScore[i];
                                actDelocScore = delocScore[i];
                                actDelocProxyScore = delocProxyScore[i];
                                actPolarScore = polarScore[i];
                                actSumChargeScore = sumCharge[i];
                                maxIndex = i;
                                //equal deloc restriction score
                            } else if (delocRScore[i] == actDRScore) {

                                if (delocProxyScore[i] < actDelocProxyScore) { //lower deloc proxy score
                                    actDelocScore = delocScore[i];
                                    actDelocProxyScore = delocProxyScore[i];
                                    actPolarScore = polarScore[i];
                                    actSumChargeScore = sumCharge[i];
                                    maxIndex = i;
                                    //equal deloc proxy score
                                } else if (delocProxyScore[i] == actDelocProxyScore) {

                                    if (delocScore[i] > actDelocScore) { //higher deloc score
                                        actDelocScore = delocScore[i];
                                        actPolarScore = polarScore[i];
                                        actSumChargeScore = sumCharge[i];
                                        maxIndex = i;
                                        //equal deloc score
                                    } else if (delocScore[i] == actDelocScore) {

                                        if (polarScore[i] > actPolarScore) { //higher polar score
                                            actPolarScore = polarScore[i];
                                            actSumChargeScore = sumCharge[i];
                                            maxIndex = i;
                                            //equal polar score
                                        } else if (polarScore[i] == actPolarScore) {

                                            if (sumCharge[i] > actSumChargeScore) {
                                                actSumChargeScore = sumCharge[i];
                                                maxIndex = i;
                                            } else if (sumCharge[i] == actSumChargeScore) {

                                                //on a full tie the last form wins when the rat tau flag is set
                                                if (getRatTauFlag() && tCount == i + 1) {
                                                    maxIndex = i;
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // prevMaxIndex remembers the latest best form that is not a minor form, as the
                // fallback for the final choice.
                if (maxIndex != -1 && !minorForm[maxIndex]) {
                    prevMaxIndex = maxIndex;
                }

            }
        }
        // A minor-form winner is kept unless it is the last form. In that case the latest
        // non-minor best is returned instead, which is -1 if none existed.
        if (maxIndex != -1 && minorForm[maxIndex]) {
            if (maxIndex != tCount - 1) {
                return maxIndex;
            } else {
                return prevMaxIndex;
            }
        } else {
            return maxIndex;
        }
    }

    /**
     * Returns true only when the act* scores left by getLargestFitIndex strictly beat the
     * reference scores under the same key order. A full tie gives false, and so does a tauInd of
     * -1.
     */
    private boolean isMoreFit(double refArom, double refPolar, double refFG, double refDeloc, int refDelocProxy,
            int refDR, double refRadical, double refSumCharge, int tauInd) {
        if (tauInd == -1)
            return false;

        if (actAromScore > refArom) {
            return true;
        } else if (actAromScore == refArom) {
            if (actFGScore > refFG) {
                return true;
            } else if (actFGScore == refFG) {
                if (actRadicalScore < refRadical) {
                    return true;
                } else if (actRadicalScore == refRadical) { //radical decision
                    if (actDRScore > refDR) {
                        return true;
                    } else if (actDRScore == refDR) {
                        if (actDelocProxyScore < refDelocProxy) {
                            return true;
                        } else if (actDelocProxyScore == refDelocProxy) {
                            if (actDelocScore > refDeloc) {
                                return true;
                            } else if (actDelocScore == refDeloc) {
                                if (actPolarScore > refPolar) {
                                    return true;
                                } else if (actPolarScore == refPolar) {
                                    if (actSumChargeScore > refSumCharge) {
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
     * Builds the neighbour sphere of the given atom up to the given shell count and estimates
     * its polarizability, weighting each shell by dFact raised to its distance.
     *
     * @param atom - atom index
     * @param shellCount - number of shells
     * @param dFact - distance damping factor
     * @return estimated polarizability, 0 if no contribution was found
     */
    private double setAtomSphere(int atom, int shellCount, double dFact) {
        int MAXSPHERE = shellCount;
        int actAtom = atom;
        sphereSize = 0;
        int hCount = 0;
        // Breadth-first walk over cHtab. sAtom holds each atom's shell, with 0 meaning not yet
        // reached. The root keeps 0, so the explicit root check is what keeps it out. sphere lists
        // reached atoms in visiting order, and -1 marks its unfilled tail.
        sAtom = new int[atomCount];
        sphere = new int[atomCount];
        for (int i = 0; i < atomCount; i++) {
            sphere[i] = -1;
        }
        int distance = 1;
        boolean sChange = true;
        double hInc = 0.0;
        int i = 0;
        while (distance < MAXSPHERE + 1 & sChange) {
            sChange = false;
            if (actAtom != -1) {
                int length = charge.cHtab[actAtom].length;
                for (int j = 0; j < length; j++) {
                    int sphereAtom = charge.cHtab[actAtom][j];
                    // Indices at or above atomCount are implicit hydrogens. Each one is weighted
                    // by dFact^(distance-1), like a heavy atom in the same shell, with 0.314 as
                    // its parameter.
                    if (sphereAtom < atomCount) {
                        if (sAtom[sphereAtom] == 0 && sphereAtom != atom) {
                            sAtom[sphereAtom] = distance;
                            sphere[sphereSize] = sphereAtom;
                            sphereSize++;
                        }
                    } else {
                        //implicit hydrogen
                        hCount++;
                        hInc += 0.314 * Math.pow(dFact, distance - 1);
                    }
                }
            }
            // The next atom to expand is taken in visiting order, so shells grow one at a time.
            // The walk stops once the next shell would exceed shellCount, the list runs out, or
            // all atomCount slots have been visited.
            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = sAtom[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }
            i++;
            if (i == atomCount) {
                sChange = false;
            }
        }
        double sum1 = 0.0;
        double sum2 = 0.0;
        double[] res = {0.0, 0.0, 0.0};
        double apol = 0.0;
        AtomPolarizabilityTautomter atomPol = new AtomPolarizabilityTautomter(charge);
        for (i = 0; i < sphereSize; i++) {
            int a = sphere[i];
            distance = sAtom[a];
            res = atomPol.getPolarizabilityParameter(a);
            sum1 += Math.pow(dFact, distance - 1) * res[0];
            sum2 += res[1];
        }
        sum2 += (double) hCount;
        // apol = 4 * (sum1 + hInc)^2 / sum2, where each hydrogen adds 1 to sum2. Example: dFact
        // 0.5, one heavy neighbour with parameters {1, 2} and one hydrogen on the root give sum1 =
        // 1 and hInc = 0.314, so apol = 4 * 1.314^2 / 3 ≈ 2.302.
        sum1 = Math.pow(sum1 + hInc, 2.0);
        // With no neighbours and no hydrogens the denominator is 0, and 0 is returned.
        if (sum2 != 0.0) {
            apol = 4.0 * sum1 / sum2;
        }
        return apol;
    }

    /**
     *
     * @param ch2 - atom index
     * @param rind - in which ring
     * @return number of exception carbons (plus 2 in the critical state) if it equals the number
     * of non-delocable carbons, 0 otherwise
     */
    private int getMissedCH2InDelocRing(int ch2, int rind) {
        int c = 0;
        int nc = 0;
        int ec = 0;
        int sum = 0;
        boolean criticState = false;

        // c counts delocable ring atoms and ec the exception carbons among them. nc counts
        // non-delocable carbons with four connections, implicit hydrogens included.
        for (int i = 0; i < charge.nonAring[rind].length; i++) {
            int ra = charge.nonAring[rind][i];
            int pc = charge.atomArray[ra].getAtno();

            if (charge.isDelocable(ra)) {
                c++;
                if (isExceptionCarbon(ra, rind)) {
                    ec++;
                }
                //catch non-delocable carbons
            } else if (charge.cHtab[ra].length == 4 && pc == 6) {
                nc++;
            }
        }

        //exactly one non-delocable ring atom
        if ((charge.nonAring[rind].length - c) == 1) {
            criticState = true;
        }

        // Example: a ring with one four-connected non-delocable carbon and one exception carbon,
        // all other atoms delocable, gives ec = nc = 1, plus 2 for the critical state, so 3. With
        // ec = nc = 0 the result is 0, or 2 in the critical state.
        if (ec == nc) {
            sum = ec;
            if (criticState) {
                sum += 2;
            }
            return sum;
        }

        return 0;
    }

    /**
     *
     * @param ai
     * @return true -one atom of exception groups, false=normal delocable atom
     */
    private boolean isExceptionCarbon(int ai, int rind) {
        if (isAliringExoKetoX(ai, rind)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the atom has a double bond to a non-ring, non-carbon neighbour that is
     * part of a carboxy group.
     *
     * @param ra delocable atom
     * @return true if such a neighbour exists
     */
    private boolean isAliringExoKetoX(int ra, int rind) {
        for (int i = 0; i < charge.cHtab[ra].length; i++) {
            int nb = charge.cHtab[ra][i];
            // The index test comes first, so implicit hydrogen indices never reach the per-atom
            // arrays.
            if (nb >= atomCount || charge.getRings().isInRing()[nb]) { //exocyclic neighbours only
                continue;
            }

            int pc = charge.atomArray[nb].getAtno();

            if (pc != 6 && getBondType(ra, nb) == 2
                    && charge.getPolarGroups().carboxy[nb] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores the delocalization island around the given atom and keeps the highest score
     * for the tautomer.
     *
     * @param ai - atom index
     * @param maxDist - delocalization distance
     * @param ti - tautomer index
     */
    private void setDelocScore(Molecule mol, int ai, int maxDist, int ti) {
        // Only atoms not yet claimed by an island start a new one. usedAtom must be -1 for every
        // atom before a tautomer is scored, and every island atom is set to 1, so each island is
        // scored once.
        if (usedAtom[ai] == -1) {
            charge.getDelocalizationIsland(ai, maxDist); //sphere building
            double s = 0;
            int size = charge.getSphereSize();
            for (int i = 0; i < size; i++) {
                int a = charge.sAtoms[i];

                int delocNBCount = isCrossAtom(mol, a);
                // The checks are first-match: a ring atom with three delocable neighbours scores
                // 1.1 even if it is also three-ring-centred. Example: a chain of four delocable
                // non-ring atoms with no cross atom scores 4.0.
                if (charge.isInRing()[a]) { //ring based variation
                    if (delocNBCount == 3) {
                        s += 1.1;
                    } else if (isThreeRingCentered(a)) {
                        if (isDoubleThreeCentered(mol, a)) {
                            s += 2.0;
                        } else if (delocNBCount == 2) {
                            s += 1.2;
                        } else {
                            s += 1.5;
                        }
                    } else if (isRingAliBond(mol, a)) { //exocyclic double bond
                        s += 1.2;
                    } else {
                        s += 2.0;
                    }

                    /*-----------------------------------------*/
                } else if (delocNBCount == 3) {
                    s += 0.0;
                } //non-ring atoms 1.0 points
                else {
                    s += 1.0;
                }
                usedAtom[a] = 1;
            }

            // Only the best island counts for the tautomer; island scores are not summed.
            if (delocScore[ti] < s) {
                delocScore[ti] = s;
            }
        }

    }

    /**
     *
     * @param a
     * @return 3 for a three-connected atom with three delocable neighbours, two single and one
     * double bond; otherwise the number of delocable neighbours, 0 if not three-connected
     */
    private int isCrossAtom(Molecule mol, int a) {
        int c = 0;
        //three-connected atoms only
        if (charge.cHtab[a].length != 3) {
            return 0;
        }

        // Hydrogen entries count toward the three connections in the length test but are never
        // counted as delocable neighbours here.
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1) {
                c++;
            }
        }

        if (c == 3) {
            int c1 = 0;
            int c2 = 0;
            for (int i = 0; i < charge.cHtab[a].length; i++) {
                int nb = charge.cHtab[a][i];
                if (getBondType(a, nb) == 1) {
                    c1++;
                } else if (getBondType(a, nb) == 2) {
                    c2++;
                }
            }
            if (c1 == 2 && c2 == 1) {
                return 3;
            }
        }

        return c;
    }

    /**
     *
     * @param a
     * @return true if the atom has three ring neighbours
     */
    private boolean isThreeRingCentered(int a) {
        int c = 0;

        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            // Hydrogen indices are skipped, so only heavy ring neighbours count.
            if (nb < atomCount && charge.isInRing()[nb]) {
                c++;
            }
        }

        if (c == 3) {
            return true;
        }

        return false;
    }

    /**
     *
     * @param a = ring atom
     * @return true if a delocable ring neighbour bound by a double bond is also three ring centered
     */
    private boolean isDoubleThreeCentered(Molecule mol, int a) {
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1 && charge.isInRing()[nb]
                    && getBondType(a, nb) == 2 && isThreeRingCentered(nb)) {
                return true;
            }
        }

        return false;
    }

    /**
     *
     * @param a
     * @return true if a delocable non-ring neighbour is bound by a double bond
     */
    private boolean isRingAliBond(Molecule mol, int a) {
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && charge.delocAble[nb] == 1 && !charge.isInRing()[nb]
                    && getBondType(a, nb) == 2) {
                return true;
            }
        }
        return false;
    }

    //stores the non-aromatic double bonded neighbour in actExoAtom
    private boolean isExocyclicBond(int a) {
        // Reset first so that a false return never leaves the neighbour from an earlier call. Only
        // the first matching neighbour is stored.
        actExoAtom = -1;
        for (int i = 0; i < charge.cHtab[a].length; i++) {
            int nb = charge.cHtab[a][i];
            if (nb < atomCount && !charge.isArA(nb) && getBondType(a, nb) == 2) {
                actExoAtom = nb;
                return true;
            }
        }
        return false;
    }

    /**
     * -1 marks an atom not yet in a scored delocalization island; 1 marks an atom already in one.
     */
    int[] usedAtom;

    /**
     * A form flagged here is not returned by getLargestFitIndex when it comes out best as the last
     * form.
     */
    boolean minorForm[];
    Charge charge;

    int sphereSize = 0;

    int[] sAtom;
    int[] sphere;

    int actExoAtom;
}
