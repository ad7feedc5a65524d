/*
 * Builds the query data a VF2 search works from. It fixes a visiting order of query atoms and, for
 * each atom, lists its already-visited neighbours and bonds. It also sets lower bounds on target
 * size for when terminal hydrogens may match implicit hydrogens. The constructor runs three steps
 * in a fixed order, because the parent lists and the implicit-H data are indexed by the new order
 * that reorderAtoms sets up. Atoms are ordered best-first by a score that favours rarer elements
 * and higher bond counts, so the most constrained atoms are placed early and the order then grows
 * outward along bonds.
 */
package com.beldetia.search.vf2;

import beldetia.common.util.TernaryBoolean;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.util.AtomTypeClassifier;
import com.beldetia.search.util.BondTypeClassifier;

import java.util.Arrays;

final class SearchQueryData
{
    /**
     * Base scores indexed by atomic number 0 to 35; numbers not set in the static block keep
     * DEFAULT_ATOM_SCORE, and numbers of 36 and above fall back to it in computeAtomScores.
     */
    private static final float[] ATOM_SCORES = new float[36];
    private static final float DEFAULT_ATOM_SCORE = 100.0f;
    /**
     * Multiplier indexed by an atom's bond count; counts of 5 or more use the last entry, 4.0, and
     * an atom with no bonds is scaled down to 0.001.
     */
    private static final float[] BOND_COUNT_FACTOR = new float[]{0.001f, 1.0f, 1.2f, 1.5f, 2.0f, 4.0f};
    private static final float HYDROGEN_FACTOR = 0.001f;
    /**
     * Given to atoms with a fixed target so they outrank every computed score and are ordered
     * first.
     */
    private static final float FIXED_MATCHING_SCORE = Float.MAX_VALUE;
    
    int atomCount;
    int bondCount;
    /**
     * newToOrig and origToNew are inverse permutations between the search order and the molecule's
     * atom indices.
     */
    int[] newToOrig;
    int[] origToNew;

    /**
     * Query atoms in search order, so atoms[i] is the atom at new index i.
     */
    MolAtom[] atoms;
    /**
     * For new index qi, the new indices of neighbours placed before qi and the bonds to them, at
     * matching positions.
     */
    int[][] parentAtoms;
    MolBond[][] parentBonds;

    /** Lower bounds for implicitH matching */

    int minTargetAtomCount;
    int minTargetBondCount;
    /**
     * Per atom in search order, the number of neighbours that cannot match an implicit hydrogen,
     * or the full bond count when implicit-H matching is off.
     */
    int[] minTargetDegree;

    /**
     * True when at least one query atom may be matched by an implicit hydrogen, that is when
     * minTargetAtomCount is below atomCount.
     */
    boolean implicitHMatchingRequired;
    /**
     * Null when implicit-H matching is off.
     */
    boolean[] canMatchImplicitH;
    
    static {
        Arrays.fill(ATOM_SCORES, DEFAULT_ATOM_SCORE);
        ATOM_SCORES[1] = 1.0f;
        ATOM_SCORES[6] = 3.0f;
        ATOM_SCORES[7] = 20.0f;
        ATOM_SCORES[8] = 15.0f;
        ATOM_SCORES[9] = 40.0f;
        ATOM_SCORES[15] = 40.0f;
        ATOM_SCORES[16] = 35.0f;
        ATOM_SCORES[17] = 50.0f;
        ATOM_SCORES[35] = 55.0f;
    }

    /**
     * reorderAtoms must run first, since initParentData and initImplicitHMatching read atoms and
     * origToNew.
     */
    SearchQueryData(Molecule queryMol, Vf2SearchOptions searchOpts, int[] fixedMatching) {
        this.atomCount = queryMol.getAtomCount();
        this.bondCount = queryMol.getBondCount();
        reorderAtoms(queryMol, searchOpts, fixedMatching);
        initParentData(queryMol);
        initImplicitHMatching(queryMol, searchOpts);
    }
    
    /**
     * Create total order on query atoms based on their scores and bond connectivity.
     * @param mol
     * @param searchOpts
     * @param fixedMatching a partial mapping from query to target atom indices
     */
    private void reorderAtoms(Molecule mol, Vf2SearchOptions searchOpts, int[] fixedMatching) {
        origToNew = new int[atomCount];
        newToOrig = new int[atomCount];
        float[] score = computeAtomScores(mol, searchOpts);
        boolean[] reached = new boolean[atomCount];

        int[] candidates = new int[atomCount];
        int candidateCount = 0;

        // Atoms with a fixed target are marked reached and seeded as candidates, so they are
        // placed before all others.
        if (fixedMatching != null) {
            for (int qi = 0; qi < atomCount; qi++) {
                if (fixedMatching[qi] > -1) {
                    score[qi] = FIXED_MATCHING_SCORE;
                    reached[qi] = true;
                    candidates[candidateCount++] = qi;
                }
            }
        }

        int processedCount = 0;
        while (processedCount < atomCount) {
            // An empty candidate list means every reached atom has been placed, so a new connected
            // piece starts at the highest-scoring unreached atom; every score is positive, so some
            // atom always beats Float.MIN_VALUE.
            if (candidateCount == 0) {
                int start = -1;
                float maxScore = Float.MIN_VALUE;
                for (int i = 0; i < atomCount; i++) {
                    if (!reached[i] && score[i] > maxScore) {
                        start = i;
                        maxScore = score[i];
                    }
                }
                reached[start] = true;
                candidates[candidateCount++] = start;
            }
            // The highest-scoring candidate is placed next and its unreached neighbours join the
            // candidates; ties go to the earliest-added candidate, because the comparison is
            // strict and the removal keeps order.
            while (candidateCount > 0) {
                int next = 0;
                for (int i = 1; i < candidateCount; i++) {
                    if (score[candidates[i]] > score[candidates[next]]) {
                        next = i;
                    }
                }
                int nextAtomIndex = candidates[next];
                candidateCount--;
                System.arraycopy(candidates, next + 1, candidates, next, candidateCount - next);
                MolAtom nextAtom = mol.getAtom(nextAtomIndex);
                for (int i = 0; i < nextAtom.getBondCount(); i++) {
                    int neighbor = mol.indexOf(nextAtom.getLigand(i));
                    if (!reached[neighbor]) {
                        reached[neighbor] = true;
                        candidates[candidateCount++] = neighbor;
                    }
                }
                newToOrig[processedCount] = nextAtomIndex;
                origToNew[nextAtomIndex] = processedCount;
                processedCount++;
            }
        }

        this.atoms = new MolAtom[atomCount];
        for (int i = 0; i < atomCount; i++) {
            atoms[i] = mol.getAtom(newToOrig[i]);
        }
    }

    /**
     * A score is the element score times the bond-count factor, times 0.001 when the atom may be
     * hydrogen; a carbon with three bonds scores 3.0 × 1.5 = 4.5 and a nitrogen with two bonds
     * scores 20 × 1.2 = 24. Without atom type matching every atom starts at 100, so only
     * connectivity and the hydrogen test matter.
     */
    private float[] computeAtomScores(Molecule mol, Vf2SearchOptions searchOpts) {
        float[] score = new float[atomCount];

        for (int i = 0; i < atomCount; i++) {
            MolAtom atom = mol.getAtom(i);

            if (searchOpts.isAtomTypeMatching() && atom.getAtno() < ATOM_SCORES.length) {
                score[i] = ATOM_SCORES[atom.getAtno()];
            } else {
                score[i] = DEFAULT_ATOM_SCORE;
            }
            score[i] *= atom.getBondCount() < BOND_COUNT_FACTOR.length ? BOND_COUNT_FACTOR[atom.getBondCount()] : BOND_COUNT_FACTOR[BOND_COUNT_FACTOR.length - 1];
            if (AtomTypeClassifier.isHydrogen(atom).canBeTrue()) {
                score[i] *= HYDROGEN_FACTOR;
            }
        }
        return score;
    }

    /**
     * NOTE: assumes QueryMol atoms are reordered
     * @param mol
     */
    private void initParentData(Molecule mol) {
        // The parents of an atom are its neighbours with a smaller new index, which are already
        // mapped when the search reaches it; an atom that starts a connected piece gets empty
        // arrays.
        parentAtoms = new int[atomCount][];
        parentBonds = new MolBond[atomCount][];

        int[] tmpAtoms = new int[atomCount];
        MolBond[] tmpBonds = new MolBond[atomCount];
        for (int qi = 0; qi < atomCount; qi++) {
            MolAtom qa = atoms[qi];
            int tmpCount = 0;

            for (int j = 0; j < qa.getBondCount(); j++) {
                int qj = origToNew[mol.indexOf(qa.getLigand(j))];
                if (qj < qi) {
                    tmpAtoms[tmpCount] = qj;
                    tmpBonds[tmpCount] = qa.getBond(j);
                    tmpCount++;
                }
            }
            parentAtoms[qi] = new int[tmpCount];
            parentBonds[qi] = new MolBond[tmpCount];
            if (tmpCount > 0) {
                for (int t = 0; t < tmpCount; t++) {
                    parentAtoms[qi][t] = tmpAtoms[t];
                    parentBonds[qi][t] = tmpBonds[t];
                }
            }
        }
    }

    /**
     * With implicit-H matching, atoms that can match an implicit hydrogen need no target atom, so
     * the counts include only the others. For a query C–H whose H has one single bond, this gives
     * minTargetAtomCount 1, minTargetBondCount 0, and minTargetDegree 0 for C and 1 for H.
     */
    private void initImplicitHMatching(Molecule mol, Vf2SearchOptions searchOpts) {
        minTargetDegree = new int[atomCount];

        BondTypeClassifier bondClassifier = new BondTypeClassifier(true);

        if (searchOpts.isImplicitHMatchingEnabled() && searchOpts.isAtomTypeMatching()) {
            canMatchImplicitH = new boolean[atomCount];

            minTargetAtomCount = 0;
            for (int qi = 0; qi < atomCount; qi++) {
                canMatchImplicitH[qi] = canMatchImplicitH(atoms[qi], searchOpts, bondClassifier);
                if (!canMatchImplicitH[qi]) {
                    minTargetAtomCount++;
                }
            }

            minTargetBondCount = 0;
            for (int qi = 0; qi < atomCount; qi++) {
                MolAtom qa = atoms[qi];

                for (int j = 0; j < qa.getBondCount(); j++) {
                    if (!canMatchImplicitH[origToNew[mol.indexOf(qa.getLigand(j))]]) {
                        minTargetDegree[qi]++;
                        if (!canMatchImplicitH[qi]) {
                            minTargetBondCount++;
                        }
                    }
                }
            }
            // Each bond between two atoms that cannot match an implicit H was counted once from
            // each end.
            minTargetBondCount /= 2;
        } else {
            // Without implicit-H matching the target needs at least as many atoms and bonds as the
            // query, and each atom needs its full degree.
            minTargetAtomCount = atomCount;
            minTargetBondCount = bondCount;
            canMatchImplicitH = null;
            for (int qi = 0; qi < atomCount; qi++) {
                minTargetDegree[qi] = atoms[qi].getBondCount();
            }
        }

        implicitHMatchingRequired = minTargetAtomCount < atomCount;
    }

    /**
     * An atom qualifies only if it can be hydrogen, has exactly one bond, that bond can be single,
     * and it carries no charge, mass number, radical or atom map that the options require to
     * match; in exact mode the hydrogen and single-bond tests must be definitely true.
     */
    private static boolean canMatchImplicitH(MolAtom atom, Vf2SearchOptions searchOpts, BondTypeClassifier bondClassifier) {
        if (
                searchOpts.isAtomTypeMatching() && !canBeTrue(AtomTypeClassifier.isHydrogen(atom), searchOpts.isExactQueryAtomMatching())
                ||
                atom.getBondCount() != 1
                ||
                searchOpts.isBondTypeMatching() && !canBeTrue(bondClassifier.isSingle(atom.getBond(0)), searchOpts.isExactQueryBondMatching())
                ||
                searchOpts.getChargeMatching() != MatchingMode.IGNORED && atom.getCharge() != 0
                ||
                searchOpts.getIsotopeMatching() != MatchingMode.IGNORED && atom.getMassno() != 0
                ||
                searchOpts.getRadicalMatching() != MatchingMode.IGNORED && atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL
                ||
                searchOpts.getAtomMapMatching() != MatchingMode.IGNORED && atom.getAtomMap() != 0
        ) {
            return false;
        }
        return true;
    }

    /**
     * Exact matching demands a definite true; otherwise a possible true is enough.
     */
    private static boolean canBeTrue(TernaryBoolean tb, boolean isExact) {
        return isExact ? tb.isTrue() : tb.canBeTrue();
    }
}
