/*
 * Decides whether a query stereo atom's parity can match a target atom's parity under the
 * configured StereoModel, and hands the table lookups to ParityMatchTable. Per-atom ligand
 * symmetry is kept in two lists, qSymmetries and tSymmetries. Both start null and are filled by
 * calcQueryStereoCenterInfo and calcTargetStereoCenterInfo, or by getMatching when a table answer
 * comes back UNKNOWN. canMatchApprox uses whichever lists already exist, so its answer can depend
 * on which of those calls ran first. LOCAL uses no symmetry, COMPREHENSIVE uses only target
 * symmetry, and GLOBAL can use both.
 */
package com.beldetia.search.stereo;

import beldetia.common.util.Lazy;
import beldetia.common.util.TernaryBoolean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class TetrahedralMatchingProcessor {
    private final StereoModel stereoModel;
    private final ParityMatchTable parityMatchTable;

    private final int qAtomCount;
    private final int tAtomCount;
    /**
     * Tells for an atom index whether that atom has a global parity to check; getSymmetries turns
     * true into ASYMMETRIC and false into SYMMETRIC.
     */
    private final Predicate<Integer> qHasGlobalParityToCheck;
    private final Predicate<Integer> tHasGlobalParityToCheck;

    /**
     * Null means not yet computed; once set, entries are indexed by atom index and the list is
     * sized by the atom count, so every index passed in must stay below that count.
     */
    private List<Supplier<LigandStructure>> qSymmetries = null;
    private List<Supplier<LigandStructure>> tSymmetries = null;

    public TetrahedralMatchingProcessor(StereoModel stereoModel, ParityMatchTable parityMatchTable, int qAtomCount,
            int tAtomCount, Predicate<Integer> qHasGlobalParityToCheck,
            Predicate<Integer> tHasGlobalParityToCheck) {
        this.stereoModel = stereoModel;
        this.parityMatchTable = parityMatchTable;

        this.qAtomCount = qAtomCount;
        this.tAtomCount = tAtomCount;
        this.qHasGlobalParityToCheck = qHasGlobalParityToCheck;
        this.tHasGlobalParityToCheck = tHasGlobalParityToCheck;
    }

    /**
     * Calculate stereo center info of the query.
     *
     * @param qParities the parities of query stereo-atoms
     * @return stereo-center info flags of the query.
     */
    public boolean[] calcQueryStereoCenterInfo(Parity[] qParities) {
        // Under models other than GLOBAL, qSymmetries stays null, so every
        // ligand-numbering-dependent query parity is reported as a stereo center.
        calcQuerySymmetries();
        return getStereoCenterInfo(qParities, qSymmetries);
    }

    /**
     * Calculate stereo center info of the target.
     *
     * @param tParities the parities of target stereo-atoms
     * @return stereo-center info flags of the target.
     */
    public boolean[] calcTargetStereoCenterInfo(Parity[] tParities) {
        // Target symmetries are built for GLOBAL and COMPREHENSIVE, so the target list stays null
        // only under LOCAL.
        calcTargetSymmetries();
        return getStereoCenterInfo(tParities, tSymmetries);
    }

    /**
     * A flag is true only for a non-null parity whose isLigandNumberingDependent holds and whose
     * atom is ASYMMETRIC, or for any such parity when symmetries is null; for example, a dependent
     * parity on a SYMMETRIC atom gives false. Parities are indexed in step with the symmetry list,
     * so the array must not be longer than the atom count used to build that list.
     */
    private static boolean[] getStereoCenterInfo(Parity[] parities, List<Supplier<LigandStructure>> symmetries) {
        boolean[] result = new boolean[parities.length];
        Arrays.fill(result, false);
        for (int i = 0; i < result.length; i++) {
            if (parities[i] != null && parities[i].isLigandNumberingDependent()) {
                result[i] = (symmetries == null || symmetries.get(i).get() == LigandStructure.ASYMMETRIC);
            }
        }
        return result;
    }

    /**
     * Checks whether two parity groups could match without resolving UNKNOWN answers: it passes
     * the table whatever symmetry values are already cached for qIndex and tIndex and never builds
     * an absent list.
     */
    public boolean canMatchApprox(int qIndex, int tIndex, Parity[] qParityGroup, Parity[] tParityGroup) {
        switch (stereoModel) {
        case LOCAL:
            return parityMatchTable.canMatchLocal(qParityGroup, tParityGroup);
        case COMPREHENSIVE:
            return tSymmetries == null ?
                    parityMatchTable.canMatchComprehensive(qParityGroup, tParityGroup) :
                    parityMatchTable.canMatchComprehensive(qParityGroup, tParityGroup,
                            tSymmetries.get(tIndex).get());

        case GLOBAL:
            return qSymmetries == null ?
                    (tSymmetries == null ?
                            parityMatchTable.canMatchGlobal(qParityGroup, tParityGroup) :
                            parityMatchTable.canMatchGlobal(qParityGroup, tParityGroup, tSymmetries.get(tIndex).get())) :
                    (tSymmetries == null ?
                            parityMatchTable.canMatchGlobal(qParityGroup, qSymmetries.get(qIndex).get(), tParityGroup) :
                            parityMatchTable.canMatchGlobal(qParityGroup, qSymmetries.get(qIndex).get(), tParityGroup,
                                    tSymmetries.get(tIndex).get()));
        default:
            // Reached only for a StereoModel constant that this switch does not list.
            throw new IncompatibleClassChangeError();
        }
    }

    private void calcQuerySymmetries() {
        // Built once; a list that is already present, including one set by getGlobalMatching, is
        // kept.
        if (qSymmetries == null) {
            qSymmetries = stereoModel == StereoModel.GLOBAL ? getSymmetries(qAtomCount, qHasGlobalParityToCheck) : null;
        }
    }

    private void calcTargetSymmetries() {
        if (tSymmetries == null) {
            tSymmetries = (stereoModel == StereoModel.GLOBAL || stereoModel == StereoModel.COMPREHENSIVE) ?
                    getSymmetries(tAtomCount, tHasGlobalParityToCheck) : null;
        }
    }

    /**
     * Builds one supplier for each atom index from 0 to atomCount - 1, each wrapped with Lazy.of
     * around the predicate test; atomInd copies the loop variable because the lambda needs an
     * effectively final value.
     */
    private static List<Supplier<LigandStructure>> getSymmetries(int atomCount, Predicate<Integer> hasGlobalParity) {
        ArrayList<Supplier<LigandStructure>> result = new ArrayList<>(atomCount);
        for (int i = 0; i < atomCount; i++) {
            int atomInd = i;
            result.add(Lazy.of(() -> hasGlobalParity.test(atomInd) ?
                    LigandStructure.ASYMMETRIC : LigandStructure.SYMMETRIC));
        }
        return result;
    }

    /**
     * Dispatches on stereoModel; the indexes are used only to pick symmetry entries for
     * COMPREHENSIVE and GLOBAL.
     */
    public boolean getMatching(int qIndex, int tIndex, Parity qParity, Parity tParity) {
        switch (stereoModel) {
        case LOCAL:
            return getLocalMatching(qParity, tParity);
        case COMPREHENSIVE:
            return getComprehensiveMatching(qParity, tParity, tIndex);
        case GLOBAL:
            return getGlobalMatching(qParity, qIndex, tParity, tIndex);
        default:
            throw new IncompatibleClassChangeError();
        }
    }

    private boolean getLocalMatching(Parity qParity, Parity tParity) {
        return parityMatchTable.getLocalMatching(qParity, tParity);
    }

    private boolean getComprehensiveMatching(Parity qParity, Parity tParity, int tIndex) {
        // The table first answers from the parities alone; only an UNKNOWN answer needs the target
        // atom's symmetry.
        TernaryBoolean result = parityMatchTable.getComprehensiveMatching(qParity, tParity);
        if (result == TernaryBoolean.TRUE) {
            return true;
        } else if (result == TernaryBoolean.FALSE) {
            return false;
        } else {
            // On each UNKNOWN, rebuilds the whole target list and replaces any earlier one, then
            // asks the table again with the symmetry of tIndex.
            tSymmetries = getSymmetries(tAtomCount, tHasGlobalParityToCheck);
            return parityMatchTable.getComprehensiveMatching(qParity, tParity, tSymmetries.get(tIndex).get());
        }
    }

    /**
     * Uses whichever symmetry lists exist, and builds an absent one only when the table answers
     * UNKNOWN with the information at hand.
     */
    private boolean getGlobalMatching(Parity qParity, int qIndex, Parity tParity, int tIndex) {
        if (qSymmetries != null) {
            if (tSymmetries != null) {
                return parityMatchTable.getGlobalMatching(qParity, qSymmetries.get(qIndex).get(), tParity,
                        tSymmetries.get(tIndex).get());
            } else {
                // Query symmetry is known but target symmetry is not; a TRUE or FALSE answer here
                // means the target list never has to be built.
                TernaryBoolean result = parityMatchTable.getGlobalMatching(qParity, qSymmetries.get(qIndex).get(),
                        tParity);
                if (result == TernaryBoolean.TRUE) {
                    return true;
                } else if (result == TernaryBoolean.FALSE) {
                    return false;
                } else {
                    tSymmetries = getSymmetries(tAtomCount, tHasGlobalParityToCheck);
                    return parityMatchTable.getGlobalMatching(qParity, qSymmetries.get(qIndex).get(), tParity,
                            tSymmetries.get(tIndex).get());
                }
            }
        } else if (tSymmetries != null) {
            // Only target symmetry is known; on UNKNOWN the query list is built and both
            // symmetries are passed to the table.
            TernaryBoolean result = parityMatchTable.getGlobalMatching(qParity, tParity, tSymmetries.get(tIndex).get());
            if (result == TernaryBoolean.TRUE) {
                return true;
            } else if (result == TernaryBoolean.FALSE) {
                return false;
            } else {
                qSymmetries = getSymmetries(qAtomCount, qHasGlobalParityToCheck);
                return parityMatchTable.getGlobalMatching(qParity, qSymmetries.get(qIndex).get(), tParity,
                        tSymmetries.get(tIndex).get());
            }
        } else {
            // With neither list present, the table is asked from the parities alone. On UNKNOWN
            // the query list is built and the method calls itself once; that call takes the
            // qSymmetries branch, which may build the target list but does not recurse again.
            TernaryBoolean result = parityMatchTable.getGlobalMatching(qParity, tParity);
            if (result == TernaryBoolean.TRUE) {
                return true;
            } else if (result == TernaryBoolean.FALSE) {
                return false;
            } else {
                qSymmetries = getSymmetries(qAtomCount, qHasGlobalParityToCheck);
                return getGlobalMatching(qParity, qIndex, tParity, tIndex);
            }
        }
    }

}
