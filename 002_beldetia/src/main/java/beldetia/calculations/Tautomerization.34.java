package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * The Tautomerization class finds and ranks the tautomeric forms of structures.
 */
public final class Tautomerization {
    private Charge charge;
    private Ionizer ionizer;
    int[][] cHtab;
    int dCount;
    int aCount;
    int[][] tPath;
    int atomCount;
    int tautomerCount;
    int fsize;
    int[] protonC;
    /**
     * Upper bound on the total number of microspecies collected across tautomers.
     */
    int Tmax = 5000;
    int tCount;
    /**
     * tauRatio[i] is the abundance of tauND[i][0] over that of tauND[i][1]; 0.0 marks a ratio not
     * known yet.
     */
    double[] tauRatio;
    int[][] tauND;
    double[] tauDist;
    boolean keepExpH;
    int[] tauDistOrder;
    boolean pHTauDistAvailable;
    double tauMinValue = 0.00001;
    double pHLower = 0.0;
    double pHUpper = 14;
    double pHStepSize = 1;
    double[] pHPoints = null;
    int pHStepCount;
    double[][][] pHTauDistVal;
    Molecule[][] pHTauDistMol;
    /**
     * Per tautomer: [0] first and [1] last index in the flat microspecies list, [2] slot of the
     * microspecies in the parent's ion state.
     */
    int[][] pHTauDistInfo;
    int sumMspCount;
    int domTauCount;
    boolean molSymmetry;
    int[][] tauCouples;
    double actpH;
    boolean resonantMsFilltering;
    int actPIndex;
    int actCIndex;

    /**
     * True only when the neighbor from getAraNb and the acceptor both pass isArA, the property
     * codes match, and the acceptor is outside the smallest ring of that neighbor.
     */
    private boolean isParentfavoredAmide(int don, int acc, Ionizer io) {
        int alpha = getAraNb(don, -1);
        if (isArA(alpha) == false)
            return false;
        if (isArA(acc) == false)
            return false;
        if (io.getPolarGroups().groupProperty[don] != 8000)
            return false;
        if (io.getPolarGroups().groupProperty[acc] != 8000)
            return false;
        if (io.getPolarGroups().carboxy[don] == 900 && io.getPolarGroups().groupType[don] == 2500
                && io.getPolarGroups().carboxy[acc] == 1700) {
            int ri = charge.getSmallestAraRingIndex(alpha);
            if (isTheSameAraRing(ri, acc) == false)
                return true;
        }
        return false;
    }

    private boolean isCacc(int acc) {
        if (protonC[acc] == 6)
            return true;
        return false;
    }
    
    /**
     * Counts the tautomers that outrank ti. A 0.0 ratio with ti as the first index also counts,
     * because it is below 1.
     */
    private int getTauOrder(int ti, int rc) {
        int c = 0;
        for (int i = 0; i < rc; i++) {
            if (tauND[i][0] == ti) {
                if (tauRatio[i] < 1.0)
                    c++;
            } else if (tauND[i][1] == ti) {
                if (tauRatio[i] > 1.0)
                    c++;
            }
        }
        return c;
    }
    
    private int getExistingTauRatioCount(int ratioCount) {
        int c = 0;
        for (int i = 0; i < ratioCount; i++) {
            if (tauRatio[i] != 0.0)
                c++;
        }
        return c;
    }
    
    /**
     * Breaks ties between tautomers of equal rank using their pairwise ratio, moving the more
     * abundant one up or the other down. The cap of 10 passes ends the loop even when ratios are
     * cyclic, so ties may remain.
     */
    private void setTauOrder(int tc, int rc) {
        int c = 0;
        boolean run = true;
        int maxCycle = 10;
        scaleTauIndex(tc);
        while (c < maxCycle && run) {
            run = false;
            for (int i = 0; i < tc; i++) {
                int w1 = tauDistOrder[i];
                for (int j = 0; j < tc; j++) {
                    int w2 = tauDistOrder[j];
                    if (j != i) {
                        if (w1 == w2) {
                            if (getTauRatio(i, j, rc) > 1.0) {
                                if (w2 <= tc - 1) {
                                    if (isPreviousTauOrderExist(w2, tc) == true) {
                                        tauDistOrder[j]++;
                                    } else if (isPreviousTauOrderExist(w2, tc) == false) {
                                        if (w2 != 0)
                                            tauDistOrder[i]--;
                                        else
                                            tauDistOrder[j]++;
                                    } else
                                        tauDistOrder[j]++;
                                } else
                                    tauDistOrder[i]--;
                                run = true;
                            } else {
                                if (w2 <= tc - 1) {
                                    if (isNextTauOrderExist(w2, tc) == false) {
                                        tauDistOrder[i]++;
                                    } else if (isPreviousTauOrderExist(w2, tc) == false) {
                                        if (w2 != 0)
                                            tauDistOrder[j]--;
                                        else
                                            tauDistOrder[i]++;
                                    } else
                                        tauDistOrder[i]++;
                                } else
                                    tauDistOrder[j]--;
                                run = true;
                            }
                        }
                    }
                }
            }
            c++;
        }
    }

    /**
     * Compacts ranks into a dense sequence: each value drops by itself minus the count of distinct
     * smaller values. Example: {0,2,2,5} becomes {0,1,1,2}. All shifts are computed before any is
     * applied. Ranks must lie in [0, tc), since used is indexed by them.
     */
    private void scaleTauIndex(int tc) {
        if (tc == 1) 
            return;
        int[] used = new int[tc];
        int[] shifts = new int[tc];
        for (int i = 0; i < tc; i++) {
            int value = tauDistOrder[i];
            int gap = 0;
            for (int j = 0; j < tc; j++) {
                int n = tauDistOrder[j];
                if (n < value)
                    used[n] = 1;
            }
            for (int j = 0; j < tc; j++) {
                if (used[j] == 1)
                    gap++;
            }
            int hole = value - gap;
            for (int j = 0; j < tc; j++) {
                used[j] = 0;
            }
            shifts[i] = hole;
        }
        for (int i = 0; i < tc; i++) {
            tauDistOrder[i] = tauDistOrder[i] - shifts[i];
        }
    }

    private boolean isPreviousTauOrderExist(int j, int tc) {
        int z = j - 1;
        for (int i = 0; i < tc; i++) {
            if (tauDistOrder[i] == z)
                return true;
        }
        return false;
    }

    private boolean isNextTauOrderExist(int j, int tc) {
        int z = j + 1;
        for (int i = 0; i < tc; i++) {
            if (tauDistOrder[i] == z)
                return true;
        }
        return false;
    }

    /**
     * Rank 0 is the reference and is set to 100; others are derived from their direct ratio to it,
     * then all are normalized to sum 100. Example: reference over T1 = 4 gives T1 = 25, sum 125,
     * so 80 and 20. At least one rank 0 is required; if several exist, the last wins. Tautomers
     * with no direct ratio to the reference keep their earlier tauDist value.
     */
    private void setTauDist(int tc, int rc) {
        int maxIndex = -1;
        for (int i = 0; i < tc; i++) {
            if (tauDistOrder[i] == 0) {
                tauDist[i] = 100.0;
                maxIndex = i;
            }
        }
        for (int i = 0; i < rc; i++) {
            if (tauND[i][0] == maxIndex) {
                int Ti = tauND[i][1];
                if (tauRatio[i] != 0.0)
                    tauDist[Ti] = tauDist[maxIndex] / tauRatio[i];
            }
            if (tauND[i][1] == maxIndex) {
                int Ti = tauND[i][0];
                tauDist[Ti] = tauDist[maxIndex] * tauRatio[i];
            }
        }

        double sum = 0.0;
        for (int i = 0; i < tc; i++) {
            sum += tauDist[i];
        }
        for (int i = 0; i < tc; i++) {
            tauDist[i] = 100.0 * tauDist[i] / sum;
        }
    }

    /**
     * Only the first y entries serve as sources, so they must hold the known ratios. A descending
     * sort puts the 0.0 entries last.
     */
    private void setMissingTauRatio(int rc, int y) {
        for (int i = y; i < rc; i++) {
            if (tauRatio[i] == 0.0) {
                int p = tauND[i][0];
                int c = tauND[i][1];
                tauRatio[i] = getMissingTauRatio(p, c, y);
            }
        }
    }

    private double getMissingTauRatio(int p, int c, int y) {
        return getLargestTauRatio(p, c, y);

    }

    /**
     * Chains p to c through one intermediate x, taking the reciprocal wherever a pair is stored
     * the other way round. Example: p/x = 2 and c/x = 4 give 2 * (1/4) = 0.5. Returns the largest
     * product, or 0.0 if no two-step chain exists within the first y entries.
     */
    private double getLargestTauRatio(int p, int c, int y) {
        int x = -1;
        double r1 = 0.0;
        double r2 = 0.0;
        double R = 0.0;
        double Rmax = 0.0;
        for (int i = 0; i < y; i++) {
            if (tauND[i][0] == p) {
                x = tauND[i][1];
                r1 = tauRatio[i];
                r2 = -1.0;
                for (int j = 0; j < y; j++) {
                    if (tauND[j][0] == x && tauND[j][1] == c) {
                        r2 = tauRatio[j];
                        R = r1 * r2;
                        if (R > Rmax)
                            Rmax = R;
                    } else if (tauND[j][0] == c && tauND[j][1] == x) {
                        r2 = tauRatio[j];
                        R = r1 * (1.0 / r2);
                        if (R > Rmax)
                            Rmax = R;
                    }
                }
            } else if (tauND[i][1] == p) {
                x = tauND[i][0];
                r1 = tauRatio[i];
                r2 = -1.0;
                for (int j = 0; j < y; j++) {
                    if (tauND[j][0] == x && tauND[j][1] == c) {
                        r2 = tauRatio[j];
                        R = (1.0 / r1) * r2;
                        if (R > Rmax)
                            Rmax = R;
                    } else if (tauND[j][0] == c && tauND[j][1] == x) {
                        r2 = tauRatio[j];
                        R = (1.0 / r1) * (1.0 / r2);
                        if (R > Rmax)
                            Rmax = R;
                    }
                }
            }
        }

        return Rmax;
    }

    /**
     * Returns 1.0 for the same tautomer, the reciprocal for a reversed pair, and 0.0 for an
     * unknown pair.
     */
    private double getTauRatio(int N, int D1, int rc) {
        if (N == D1)
            return 1.0;
        for (int i = 0; i < rc; i++) {
            int N_exist = tauND[i][0];
            int D_exist = tauND[i][1];
            if (N == N_exist && D1 == D_exist)
                return tauRatio[i];
            else if (N == D_exist && D1 == N_exist)
                return (1.0 / tauRatio[i]);
        }
        return 0.0;
    }

    /**
     * Selection sort, descending, moving each tauND pair with its ratio. With >=, the last of
     * several equal maxima is chosen.
     */
    private void sortTauRatio(int ratioCount) {
        int w1 = 0;
        int w2 = 0;
        for (int i = 0; i < ratioCount; i++) {
            int kk = i;
            double p = tauRatio[i];
            for (int jj = i + 1; jj < ratioCount; jj++) {
                if (tauRatio[jj] >= p) {
                    kk = jj;
                    p = tauRatio[jj];
                    w1 = tauND[jj][0];
                    w2 = tauND[jj][1];
                }
            }
            if (kk != i) {
                tauRatio[kk] = tauRatio[i];
                tauRatio[i] = p;
                tauND[kk][0] = tauND[i][0];
                tauND[kk][1] = tauND[i][1];
                tauND[i][0] = w1;
                tauND[i][1] = w2;
            }
        }
    }

    /**
     * Compares each donor/acceptor atom's summed heavy-neighbor bond order between p and c. The
     * atom whose order drops is the acceptor, the one whose order rises the donor. Returns null if
     * more than two atoms change, both atoms have protonC 6, or no path joins them. AD[2] is 1 if
     * the pair has opposite charges in p, 2 if in c, otherwise -1.
     */
    public int[] getActADCouple(Molecule p, Molecule c) {
        int[] AD = { -1, -1, -1 };
        int size = dCount + aCount;
        int k = 0;
        int acc = 0;
        int don = 0;
        for (int i = 0; i < size; i++) {
            int ai = getDonAccAtom(i);
            MolAtom a1 = p.getAtom(ai);
            MolAtom a2 = c.getAtom(ai);
            int pc = getTauBondType(a1);
            int cc = getTauBondType(a2);
            if (pc != cc) {
                if (pc > cc)
                    acc = ai;
                else
                    don = ai;
                k++;
                if (k == 2) {
                    AD[0] = acc;
                    AD[1] = don;
                } else if (k > 2) {
                    return null;
                }
            }
        }
        if (AD[0] != -1 && AD[1] != -1) {
            if (protonC[AD[0]] == 6 && protonC[AD[1]] == 6)
                return null;

            int D = getDist(AD[0], AD[1], tCount);
            if (D == 0)
                return null;

            MolAtom a1 = p.getAtom(AD[0]);
            MolAtom a2 = p.getAtom(AD[1]);
            int chg1 = a1.getCharge();
            int chg2 = a2.getCharge();
            if (chg1 * chg2 < 0) {
                AD[2] = 1;
            } else {
                a1 = c.getAtom(AD[0]);
                a2 = c.getAtom(AD[1]);
                chg1 = a1.getCharge();
                chg2 = a2.getCharge();
                if (chg1 * chg2 < 0) {
                    AD[2] = 2;
                }
            }
        }
        return AD;
    }

    /**
     * Only bond types 1 to 4 to non-hydrogen neighbors count. Example: one type-2 bond and one
     * type-1 bond give 3.
     */
    private int getTauBondType(MolAtom a) {
        int ne = a.getBondCount();
        int max = 0;
        for (int i = 0; i < ne; i++) {
            MolBond b = a.getBond(i);
            MolAtom aa = b.getOtherAtom(a);
            int t = b.getType();
            if (t >= 1 && t <= 4)
                if (aa.getAtno() != 1)
                    max = max + t;
        }
        return max;
    }

    /**
     * The search stops at the first path whose ends match, in either direction. The result is the
     * atom count minus one. Example: a 4-atom path gives 3. A return of 0 means no path.
     */
    private int getDist(int ac, int don, int tc) {
        int Lmin = 1000;
        int L;
        boolean find = false;
        for (int i = 0; find == false && i < fsize; i++) {
            int ti = i;
            if (tPath[ti] != null) {
                L = tPath[ti].length;
                int a = tPath[ti][0];
                int d = tPath[ti][L - 1];
                if ((a == ac && d == don) || (d == ac && a == don)) {
                    if (L < Lmin) {
                        Lmin = L;
                        find = true;
                    }
                }
            }
        }
        int t1 = actPIndex;
        int t2 = actCIndex;
        // The fallback reads tPath at the active parent and child indexes, so those entries must
        // not be null.
        if (find == false) {
            // no matching path: fall back to the shorter path of the active parent/child tautomers
            if (tauCouples[t1][0] == 0 && tauCouples[t1][1] == 0 && tauCouples[t2][0] == 0 && tauCouples[t2][1] == 0) {
                Lmin = Math.min(tPath[t1].length, tPath[t2].length);
            } else
                return 0;
        }
        return (Lmin - 1);
    }

    private void calcpKa(Molecule m, boolean micpKa, boolean onlyMsp, double acutoff, double bcutoff, boolean defpH) {
        // Aromaticity is rebuilt before the molecule is handed to the ionizer.
        m.dearomatize();
        m.aromatize(1);
        ionizer = new Ionizer();
        ionizer.setpKaPrefixType(1);
        ionizer.setBasicpKaLowerLimit(bcutoff);
        ionizer.setAcidicpKaUpperLimit(acutoff);
        ionizer.setMolecule(m);
        ionizer.micropKaCalc = micpKa;
        ionizer.setTautomerCalculationFlag(true);
        if (defpH == false) {
            ionizer.setDefaultMajpH();
        	ionizer.setMajorpH(actpH);
        }

        ionizer.setTautomerFlag(resonantMsFilltering);

        if (onlyMsp == true)
            ionizer.calcMicroSpecies();
        else
            ionizer.calculatepKa(0.0);

        molSymmetry = ionizer.isSymmetric();
        // A critical ionizer error is passed on to charge.
        if (ionizer.getCriticalErrorFlag() == true)
            charge.setCriticalErrorFlag(true);

    }

    /**
     * Collapses the range to a single pH point. Afterwards the range is always reset to 0 to 14,
     * step 1, whatever it was before.
     */
    private void calTaupHDistribution(double pH) {
        pHStepSize = 0.0;
        pHLower = pH;
        pHUpper = pH;
        actpH = pH;
        calTaupHDistribution();
        pHStepSize = 1;
        pHLower = 0.0;
        pHUpper = 14;
    }

    private void calTaupHDistribution() {
        int tauCount = getTCount();
        domTauCount = 0;
        sumMspCount = 0;
        for (int i = 0; i < tauCount; i++) {
            domTauCount++;
        }
        setpH();
        pHTauDistVal = new double[domTauCount][][];
        pHTauDistMol = new Molecule[domTauCount][];
        pHTauDistInfo = new int[domTauCount][3];
        int k = 0;
        int actDomy = 0;

        // Stops once Tmax microspecies are collected, so actDomy can end below domTauCount.
        // Everything after this loop uses actDomy.
        while (actDomy < domTauCount && sumMspCount < Tmax) {
            Molecule m = getTauDistMolecule(actDomy);
            calcpKa(m, false, true, 16.0, -2.0, false);
            setSymmetryInfo();
            int ionCount = ionizer.getIonizableAtomCount();
            if (ionCount == 0) {
                m.dearomatize();
                setSingleMolpHValue(k, m);
                k++;
            } else {
                ionizer.calcMsDistribution(pHLower);
                m.dearomatize();
                setMolpHVaule(k, m, ionizer);
                k++;
            }
            actDomy++;
        }

        // Scales each tautomer's microspecies so that the one in the parent's ion state equals the
        // tautomer's share. Example: share 60 and reference value 80 give a factor of 0.75. This
        // must run before tauDist is replaced by the flat list below.
        if (tautomerCount != 0) {
            // rescale the microspecies values of each tautomer to its tautomer ratio, then normalize to 100
            double c;
            double d;
            double sum = 0.0;
            for (int i = 0; i < actDomy; i++) {
                double f = tauDist[i];
                int g = pHTauDistInfo[i][2];
                d = pHTauDistVal[i][g][0];
                c = f / d;
                // N is -1 when no microspecies were kept, and the loop then does nothing.
                int N = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
                for (int j = 0; j <= N; j++) {
                    pHTauDistVal[i][j][0] = c * pHTauDistVal[i][j][0];
                    sum += pHTauDistVal[i][j][0];
                }
            }
            for (int i = 0; i < actDomy; i++) {
                int N = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
                for (int j = 0; j <= N; j++) {
                    pHTauDistVal[i][j][0] = 100.0 * pHTauDistVal[i][j][0] / sum;
                }
            }

        }

        if (sumMspCount == 0) {
            tautomerCount = sumMspCount;
            pHTauDistAvailable = true;
            return;
        }

        tauDist = new double[sumMspCount];
        int z = 0;
        for (int i = 0; i < actDomy; i++) {
            int N = pHTauDistInfo[i][1] - pHTauDistInfo[i][0];
            for (int j = 0; j <= N; j++) {
                tauDist[z] = pHTauDistVal[i][j][0];
                z++;
            }
        }

        // From here on tautomerCount counts microspecies, not tautomers.
        tautomerCount = sumMspCount;
        setShortIndex(tautomerCount);
        pHTauDistAvailable = true;
        if (keepExpH == true)
            extendDomTauSetWithMspSet();

    }

    private void setSingleMolpHValue(int domTauInd, Molecule dTau) {
        int maxDomMspCount = 1;
        pHTauDistVal[domTauInd] = new double[maxDomMspCount][3];
        pHTauDistMol[domTauInd] = new Molecule[maxDomMspCount + 1];
        pHTauDistInfo[domTauInd][0] = sumMspCount;
        pHTauDistInfo[domTauInd][1] = sumMspCount + maxDomMspCount - 1;
        pHTauDistMol[domTauInd][0] = dTau;
        pHTauDistVal[domTauInd][0][0] = 100.0;
        pHTauDistInfo[domTauInd][2] = 0;
        sumMspCount += maxDomMspCount;
        pHTauDistMol[domTauInd][maxDomMspCount] = dTau;
    }

    /**
     * The first pass only counts kept microspecies so the arrays can be sized. The extra last slot
     * of the molecule row holds the tautomer itself.
     */
    private void setMolpHVaule(int domTauInd, Molecule dTau, Ionizer io) {
        int msCount = ionizer.getMicroSpeciesCount();
        int maxDomMspCount = 0;
        int[] mspInd = new int[msCount];
        for (int i = 0; i < msCount; i++) {
            mspInd[i] = -1;
            if (getMspDegIndex(i) == 0)
                continue;
            if (isDeletAbleMsp(i, io, dTau, domTauInd) == false) {
                mspInd[i] = i;
                maxDomMspCount++;
            }
        }
        pHTauDistVal[domTauInd] = new double[maxDomMspCount][3];
        pHTauDistMol[domTauInd] = new Molecule[maxDomMspCount + 1];
        pHTauDistMol[domTauInd][maxDomMspCount] = dTau;
        int k = 0;
        pHTauDistInfo[domTauInd][0] = sumMspCount;
        pHTauDistInfo[domTauInd][1] = sumMspCount + maxDomMspCount - 1;
        pHTauDistInfo[domTauInd][2] = 0; 

        // The charges of the tautomer's ionizable atoms form the reference state. The first
        // matching microspecies becomes slot [2], which otherwise stays 0.
        boolean find = false;
        int[] ioa = ionizer.getIonizableAtoms();
        int[] ref = new int[dTau.getAtomCount()];
        for (int i = 0; i < ioa.length; i++) {
            MolAtom xx = dTau.getAtom(ioa[i]);
            ref[ioa[i]] = xx.getCharge();
        }
        for (int i = 0; i < msCount; i++) {
            if (mspInd[i] != -1) {
                double d = ionizer.getMsDist(i);
                int deg = getMspDegIndex(i);
                if (deg != 0) {
                    Molecule m = ionizer.getMicroSpecies(i);
                    m.dearomatize();
                    pHTauDistMol[domTauInd][k] = m;
                    // The distribution value is weighted by the degeneracy index. Entries with
                    // index 0 are never stored.
                    pHTauDistVal[domTauInd][k][0] = (d) * deg;
                    if (find == false) {
                        if (isThesameIonState(ionizer, mspInd[i], ref) == true) {
                            pHTauDistInfo[domTauInd][2] = k; 
                            find = true;
                        }
                    }
                    k++;
                }
            }
        }
        sumMspCount += maxDomMspCount;
    }

    /**
     * Every atom charged in ref must appear in r[0] with the same charge in r[1]. Atoms uncharged
     * in ref must not appear at all.
     */
    private boolean isThesameIonState(Ionizer ionizer, int mspindx, int[] ref) {

        int[] ioa = ionizer.getIonizableAtoms();
        int ai;
        int[][] r = ionizer.getSpeciesIonizedAtoms(mspindx);
        int L = r[0].length;
        boolean find = false;
        for (int i = 0; i < ioa.length; i++) {
            ai = ioa[i];
            if (ref[ai] != 0) {
                find = false;
                for (int j = 0; j < L; j++) {
                    if (r[0][j] == ai) {
                        find = true;
                        if (ref[ai] == r[1][j])
                            continue;
                        else
                            return false;
                    }

                }
                if (find == false)
                    return false;
            } else if (ref[ai] == 0) {
                for (int j = 0; j < L; j++) {
                    if (r[0][j] == ai)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Microspecies 0 is always kept. Others are dropped below tauMinValue or when isStableResForm
     * rejects them.
     */
    private boolean isDeletAbleMsp(int mspInd, Ionizer io, Molecule dTau, int domTauIndx) {

        double d = ionizer.getMsDist(mspInd);
        if (mspInd == 0)
            return false;
        if (d >= tauMinValue) {
            if (isStableResForm(io, mspInd, dTau) == false)
                return true;
            else
                return false;
        } else
            return true;
    }

    private boolean isStableResForm(Ionizer io, int mspInd, Molecule parent) {
        int[][] r = io.getSpeciesIonizedAtoms(mspInd);
        int L = r[0].length;
        int type, pc, group, y, ai;
        boolean stable = true;
        for (int i = 0; i < L; i++) {
            ai = r[0][i];
            if (ai != -1) {
                type = io.getCarboxy(ai);
                group = io.getPolarGroupType(ai);
                if (type != 1200 && group != 580) {
                    if (r[1][i] == -1) {
                        pc = protonC[ai];
                        if (pc == 6 && io.isInRing(ai)) {
                            y = io.getSmallestRingIndex(ai);
                            if (isMinorCarbAnionForm(ai, y, io, parent) == true) {
                                stable = false;
                                continue;
                            }
                        }
                    }
                } else if (r[1][i] == -1) {
                    pc = protonC[ai];
                    if (pc == 6 && isNitroNbExist(io, ai) == true) {
                        stable = true;
                        continue;
                    }
                }
            }
        }
        return stable;
    }

    /**
     * cHtab entries at or above atomCount are skipped.
     */
    private boolean isNbExoRingAtom(int ra, int rind, Ionizer io, Molecule parent) {
        int L = cHtab[ra].length;
        int nb;
        for (int i = 0; i < L; i++) {
            nb = cHtab[ra][i];
            if (nb < atomCount) {
                if (io.getCarboxy(nb) == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if a neighbor has carboxy 1, or if every atom of the ring is delocable and at least one
     * has carboxy 1.
     */
    private boolean isMinorCarbAnionForm(int ra, int rind, Ionizer io, Molecule parent) {

        if (isNbExoRingAtom(ra, rind, io, parent))
            return true;

        int[] r = io.getAliRing(rind);
        int kc = 0;
        int dc = 0;
        int ri;
        for (int i = 0; i < r.length; i++) {
            ri = r[i];
            if (io.delocable(ri) == 1) {
                dc++;
            }
            if (io.getCarboxy(ri) == 1) {
                kc++;
            }
        }
        if (dc == r.length && kc != 0)
            return true;
        else
            return false;
    }

    private boolean isNitroNbExist(Ionizer io, int ai) {
        int L = cHtab[ai].length;
        int nb;
        for (int i = 0; i < L; i++) {
            nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (io.getCarboxy(nb) == 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A step of 0, or one wider than the range, gives a single point at pHLower. Example: 0 to 14
     * with step 1 gives 14 steps and 15 points.
     */
    private void setpH() {
        double dpH = pHUpper - pHLower;
        if (pHStepSize > dpH || pHStepSize == 0)
            pHStepCount = 0;
        else
            pHStepCount = (int) Math.round((dpH) / pHStepSize);

        pHPoints = new double[pHStepCount + 1];
        for (int i = 0; i <= pHStepCount; i++) {
            pHPoints[i] = pHLower + i * pHStepSize;
        }
    }

}
