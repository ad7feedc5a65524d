/*
 * Refines VF2 substructure hits using tetrahedral parity and enhanced stereo groups. The
 * constructor computes the query parities and neighbour tables, and records which mapping levels
 * need a local or an extended check. setTarget marks the target data as stale, and every check
 * calls init, which lazily builds the target parities, a TetrahedralMatchingProcessor and, when
 * either molecule has enhanced labels, the stereo group containers. checkMappingLocal compares one
 * atom pair by parity group and group type. checkMappingExtended rechecks a query atom and its
 * neighbours against the partial hit, and checks OR and AND group members as a whole group.
 */
package com.beldetia.search.vf2;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.search.stereo.EnhancedStereoDataContainer;
import com.beldetia.search.stereo.EnhancedStereoGroup;
import com.beldetia.search.stereo.EnhancedStereoGroupType;
import com.beldetia.search.stereo.EnhancedStereoMatchTable;
import com.beldetia.search.stereo.Parity;
import com.beldetia.search.stereo.ParityMatchTable;
import com.beldetia.search.stereo.StereoModel;
import com.beldetia.search.stereo.StereoSearchType;
import com.beldetia.search.stereo.StereoSearchUtils;
import com.beldetia.search.stereo.TetrahedralMatchingProcessor;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * The class stores the query tetrahedral and enhanced stereo related information and provides methods for
 * stereo refining the hits in a VF2 substructure search.
 */
final class TetrahedralAndEnhancedStereoMatcher {

    private static final StereoModel STEREO_MODEL = StereoModel.COMPREHENSIVE;
    private static final boolean QUERY_ABS_STEREO_OPTION = true;
    private static final boolean TARGET_ABS_STEREO_OPTION = true;

    /**
     * Indexed by Parity ordinal. ODD and EVEN share one array instance, so compareAtoms can test
     * group equality by reference. Every other parity gets its own one-element array.
     */
    private static final Parity[][] parityGroups;

    static {
        Parity[] parities = Parity.values();
        parityGroups = new Parity[parities.length][];
        Parity[] oddEvenGroup = new Parity[]{ Parity.ODD, Parity.EVEN };
        for (int i = 0; i < parities.length; i++) {
            Parity parity = parities[i];
            // The same oddEvenGroup instance is stored for both ODD and EVEN, which makes the
            // later == comparison true for an ODD/EVEN pair.
            parityGroups[i] = (parity == Parity.ODD || parity == Parity.EVEN)
                    ? oddEvenGroup
                    : new Parity[]{ parity };
        }
    }

    /**
     * Sentinel returned by getTargetIndexes when any atom is still unmapped. Callers compare it by
     * reference, not by content.
     */
    private static final int[] INVALID = new int[]{};

    private final StereoSearchType stereoSearchType;

    private final Molecule query;
    private Molecule target;

    /**
     * Per-atom parities from getParities, indexed by atom index. They are passed to
     * StereoSearchUtils.correctSingleGroupParities once enhanced stereo is initialized.
     */
    private Parity[] qParities;
    private Parity[] tParities;
    private int[][] qNeighbors;
    private int[][] tNeighbors;
    private EnhancedStereoDataContainer qEnhancedStereoGetter;
    private EnhancedStereoDataContainer tEnhancedStereoGetter;
    private EnhancedStereoMatchTable enhancedStereoMatchTable;
    private Predicate<Integer> targetGlobalParityPredicte;

    private TetrahedralMatchingProcessor matchingProcessor;

    private boolean isTargetInitialized = false;
    private boolean isEnhancedStereoInitialized = false;
    private boolean hasQueryEnhancedStereoLabel = false;
    private boolean hasTargetEnhancedStereoLabel = false;

    /**
     * Both arrays are indexed by query atom level. They are null when stereo is ignored, so
     * readers must test checkNeeded first.
     */
    private final boolean[] localCheckNeededForLevel;
    private final boolean[] extendedCheckNeededForLevel;
    private final boolean checkNeeded;

    TetrahedralAndEnhancedStereoMatcher(
        final Vf2SearchOptions searchOptions,
        final Molecule query,
        final int[] queryAtomLevels
    ) {
        this.query = query;
        MatchingMode matchingMode = searchOptions.getTetrahedralStereoMatching();
        // Stereo is checked only if tetrahedral matching is not IGNORED and both atom type and
        // bond type matching are on.
        boolean stereoToCheck = matchingMode != MatchingMode.IGNORED
            && searchOptions.isAtomTypeMatching() && searchOptions.isBondTypeMatching();
        if (stereoToCheck) {
            // EXACT stays EXACT, and every other non-ignored mode becomes SPECIFIC.
            stereoSearchType = matchingMode == MatchingMode.EXACT
                ? StereoSearchType.EXACT
                : StereoSearchType.SPECIFIC;
            qParities = getParities(query);
            qNeighbors = query.getCtab();
            hasQueryEnhancedStereoLabel =
                EnhancedStereoDataContainer.hasEnhancedStereoLabel(query, query.atoms(), isEnantiomerStereoSearchType(),
                    QUERY_ABS_STEREO_OPTION);
            localCheckNeededForLevel = new boolean[queryAtomLevels.length];
            extendedCheckNeededForLevel = new boolean[queryAtomLevels.length];
            checkNeeded = collectLevelsToCheck(queryAtomLevels);
        }
        else {
            stereoSearchType = StereoSearchType.IGNORED;
            localCheckNeededForLevel = null;
            extendedCheckNeededForLevel = null;
            checkNeeded = false;
        }
    }

    /**
     * Marks, for each query atom whose stereo is checked, its own level for the local check and
     * the deepest level among the atom and its ligands for the extended check. For example, an
     * atom at level 2 with ligands at levels 1 and 5 sets local[2] and extended[5]. Returns
     * whether any atom was marked.
     */
    private boolean collectLevelsToCheck(final int[] queryAtomLevels) {
        boolean checkNeeded = false;
        for (int i = 0; i < qParities.length; i++) {
            Parity parity = qParities[i];
            if (!isStereoToSkip(parity)) {
                int level = queryAtomLevels[i];
                int maxLevel = level;
                for (MolAtom ligand : query.getAtom(i).ligands()) {
                    maxLevel = Math.max(maxLevel, queryAtomLevels[query.indexOf(ligand)]);
                }
                localCheckNeededForLevel[level] = true;
                extendedCheckNeededForLevel[maxLevel] = true;
                checkNeeded = true;
            }
        }
        return checkNeeded;
    }

    /**
     * Returns true if the stereo of a query atom with the given parity need not be checked.
     * Atoms without parity are always skipped.
     * In SPECIFIC mode unspecified parity is skipped as well; in other modes it is checked.
     */
    private boolean isStereoToSkip(final Parity parity) {
        return parity == Parity.NONE ||
            (parity == Parity.UNSPEC && stereoSearchType == StereoSearchType.SPECIFIC);
    }

    boolean isCheckNeeded() {
        return checkNeeded;
    }

    boolean isLocalCheckNeeded(final int level) {
        // checkNeeded is tested first, so the null level arrays of the ignored case are never
        // indexed.
        return checkNeeded && localCheckNeededForLevel[level];
    }

    boolean isExtendedCheckNeeded(final int level) {
        return checkNeeded && extendedCheckNeededForLevel[level];
    }

    /**
     * Only the target side is reset here. The query parities and neighbours are kept, and the next
     * check rebuilds the target data through init.
     */
    void setTarget(final Molecule target) {
        this.target = target;
        isTargetInitialized = false;
        isEnhancedStereoInitialized = false;
    }

    /**
     * Returns true if the mapping (queryAtom->targetAtom) is not conflicting with the tetrahedral stereo definitions
     * of the source and the target molecule; otherwise, returns false.
     *
     * @param currentQueryAtom the current query index
     * @param currentTargetAtom the target index
     * @return true if the mapping is not conflicting
     */
    boolean checkMappingLocal(final int currentQueryAtom, final int currentTargetAtom) {
        init();
        return compareAtoms(currentQueryAtom, currentTargetAtom);
    }

    /**
     * Mapping one atom can complete the neighbour set of an adjacent query stereocentre, so each
     * query neighbour is refined as well. Returns false at the first conflict.
     */
    boolean checkMappingExtended(final int[] currentHit, final int currentQueryAtom) {
        init();
        if (!refine(currentHit, currentQueryAtom)) {
            return false;
        }
        for (int neighbor : qNeighbors[currentQueryAtom]) {
            if (!refine(currentHit, neighbor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before any comparison. The target block runs once per target. The enhanced block
     * runs once per target, and only when the query or the target carries enhanced labels.
     */
    private void init() {
        if (!isTargetInitialized) {
            tParities = getParities(target);
            tNeighbors = target.getCtab();
            hasTargetEnhancedStereoLabel =
                EnhancedStereoDataContainer.hasEnhancedStereoLabel(target, target.atoms(), isEnantiomerStereoSearchType(),
                    TARGET_ABS_STEREO_OPTION);
            initTargetGlobalParityPredicate();
            matchingProcessor = new TetrahedralMatchingProcessor(
                STEREO_MODEL,
                ParityMatchTable.get(stereoSearchType),
                query.getAtomCount(),
                target.getAtomCount(),
                this::hasQueryGlobalParity,
                this::hasTargetGlobalParity
            );
            isTargetInitialized = true;
        }

        if (hasQueryEnhancedStereoLabel || hasTargetEnhancedStereoLabel) {
            if (!isEnhancedStereoInitialized) {
                // The stereo centre flags come from matchingProcessor, so this step depends on the
                // processor built in the target block above.
                boolean[] queryStereoCenterInfo = matchingProcessor.calcQueryStereoCenterInfo(qParities);
                qEnhancedStereoGetter = getEnhancedStereoGetter(
                    query, queryStereoCenterInfo, isEnantiomerStereoSearchType(), QUERY_ABS_STEREO_OPTION);

                boolean[] targetStereoCenterInfo = matchingProcessor.calcTargetStereoCenterInfo(tParities);
                tEnhancedStereoGetter = getEnhancedStereoGetter(
                    target, targetStereoCenterInfo, isEnantiomerStereoSearchType(), TARGET_ABS_STEREO_OPTION);

                StereoSearchUtils.correctSingleGroupParities(
                    stereoSearchType, qParities, tParities, qEnhancedStereoGetter, tEnhancedStereoGetter);
                isEnhancedStereoInitialized = true;
            }
        }
        else {
            // Clearing both containers turns compareAtoms and refine back to plain parity
            // matching.
            qEnhancedStereoGetter = null;
            tEnhancedStereoGetter = null;
        }
        // The match table exists only when both containers exist. It is recomputed on every init
        // call.
        enhancedStereoMatchTable = (qEnhancedStereoGetter == null || tEnhancedStereoGetter == null)
            ? null
            : EnhancedStereoMatchTable.get(stereoSearchType);
    }

    private boolean hasQueryGlobalParity(final int atomIndex) {
        // An atom has global parity when it is allowed to carry parity and the molecule reports a
        // nonzero parity for it.
        return StereoSearchUtils.canHaveParity(query.getAtom(atomIndex)) && query.getParity(atomIndex) != 0;
    }

    private boolean hasTargetGlobalParity(final int atomIndex) {
        return StereoSearchUtils.canHaveParity(target.getAtom(atomIndex)) && targetGlobalParityPredicte.test(atomIndex);
    }

    private void initTargetGlobalParityPredicate() {
        // The cached array lists atoms that can have parity but have zero parity, as built by
        // Vf2CacheHandler.calculateTetrahedralStereoData. With the canHaveParity test in
        // hasTargetGlobalParity, "not listed" gives the same answer as the nonzero-parity
        // fallback.
        int[] cachedStereoData = Vf2CacheHandler.getTetrahedralStereoData(target);
        if (cachedStereoData != null) {
            targetGlobalParityPredicte = (i) -> !ArrayTools.contains(cachedStereoData, i);
        }
        else {
            targetGlobalParityPredicte = (i) -> target.getParity(i) != 0;
        }
    }

    private boolean isEnantiomerStereoSearchType() {
        return stereoSearchType == StereoSearchType.ENANTIOMER;
    }

    /**
     * A pair in the same parity group, such as ODD against EVEN, passes without asking the
     * processor. Otherwise the processor decides approximately. If both sides have enhanced data,
     * their group types must also be compatible in the table.
     */
    private boolean compareAtoms(final int qIndex, final int tIndex) {
        Parity qParity = qParities[qIndex];
        Parity[] qParityGroup = parityGroups[qParity.ordinal()];
        Parity tParity = tParities[tIndex];
        Parity[] tParityGroup = parityGroups[tParity.ordinal()];
        boolean canMatch = qParityGroup == tParityGroup
            || matchingProcessor.canMatchApprox(qIndex, tIndex, qParityGroup, tParityGroup);
        if (canMatch && enhancedStereoMatchTable != null) {
            canMatch = enhancedStereoMatchTable.isMatching(
                qEnhancedStereoGetter.getStereoGroup(qIndex).type(),
                tEnhancedStereoGetter.getStereoGroup(tIndex).type()
            );
        }
        return canMatch;
    }

    /**
     * Parities are read from the molecule returned by replaceQueryBondsWithSingleBonds. The result
     * has one entry per atom, indexed by atom index.
     */
    private static Parity[] getParities(final Molecule mol) {
        Molecule clonedMol = StereoSearchUtils.replaceQueryBondsWithSingleBonds(mol);
        Parity[] result = new Parity[clonedMol.getAtomCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = StereoSearchUtils.getParity(clonedMol, i);
        }
        return result;
    }

    /**
     * Skipped parities always pass. Members of OR or AND groups are checked only through the group
     * path. Other atoms get a single-centre check, and only once they are mapped (tIndex >= 0).
     */
    private boolean refine(final int[] currentHit, final int qIndex) {
        if (isStereoToSkip(qParities[qIndex])) {
            return true;
        }
        boolean enhancedMode = qEnhancedStereoGetter != null && tEnhancedStereoGetter != null;
        boolean checkEnhancedMatchOnly = getCheckEnhancedMatchOnly(enhancedMode, qIndex);
        if (checkEnhancedMatchOnly) {
            if (!refineEnhancedGroup(currentHit, qIndex)) {
                return false;
            }
        }
        if (!checkEnhancedMatchOnly) {
            int tIndex = currentHit[qIndex];
            if (tIndex >= 0 && !canMatch(currentHit, qIndex, tIndex, false)) {
                return false;
            }
        }
        return true;
    }

    private boolean getCheckEnhancedMatchOnly(final boolean enhancedMode, final int qIndex) {
        if (!enhancedMode) {
            return false;
        }
        EnhancedStereoGroupType qType = qEnhancedStereoGetter.getStereoGroup(qIndex).type();
        return qType == EnhancedStereoGroupType.OR || qType == EnhancedStereoGroupType.AND;
    }

    /**
     * Builds the target neighbours in query-neighbour order through the hit. If any non-hydrogen
     * query neighbour is still unmapped, the result is undecided and true is returned. With
     * reverse set, the query parity is inverted, which is used for the group-wide inverted test.
     */
    private boolean canMatch(
        final int[] currentHit,
        final int qIndex,
        final int tIndex,
        final boolean reverse
    ) {
        int[] qAtomNeighbors = qNeighbors[qIndex];
        int[] tAtomNeighbors = new int[qAtomNeighbors.length];
        for (int i = 0; i < qAtomNeighbors.length; i++) {
            tAtomNeighbors[i] = currentHit[qAtomNeighbors[i]];
        }

        if (hasNonHUnmatchedAtom(tAtomNeighbors, query, qAtomNeighbors)) {
            return true;
        }

        // Both lists are padded to four slots, and unmapped or hydrogen entries are set to
        // Integer.MAX_VALUE. The neighbour orders can then be compared as permutations.
        tAtomNeighbors = correctHIndex(addMissingNeighbor(tAtomNeighbors, tNeighbors[tIndex]), target);
        qAtomNeighbors = correctHIndex(addMissingNeighbor(qAtomNeighbors, qNeighbors[qIndex]), query);

        Parity qParity = qParities[qIndex];
        if (reverse) {
            qParity = qParity.getOpposite();
        }
        Parity tParity = tParities[tIndex];
        // If the two four-ligand orders fall in different permutation classes, the target parity
        // is inverted so that both parities refer to the same ligand order. Lists with more than
        // four entries are left as they are.
        if (qParity.isLigandNumberingDependent() && tParity.isLigandNumberingDependent()
            && qAtomNeighbors.length <= 4 && tAtomNeighbors.length <= 4
            && !isSameParityClass(qAtomNeighbors, tAtomNeighbors)
        ) {
            tParity = tParity.getOpposite();
        }

        return matchingProcessor.getMatching(qIndex, tIndex, qParity, tParity);
    }

    /**
     * Returns true if the targetAtoms contain an unmatched atom and its query atom is not hydrogen.
     */
    private static boolean hasNonHUnmatchedAtom(
        final int[] targetAtoms,
        final Molecule queryMol,
        final int[] queryAtoms
    ) {
        for (int t = 0; t < targetAtoms.length; t++) {
            if (targetAtoms[t] == -1 && queryMol.getAtom(queryAtoms[t]).getAtno() != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Negative (unmapped) entries and hydrogen atoms all become Integer.MAX_VALUE. For example,
     * [3, -1, 7, MAX] with atom 7 a hydrogen gives [3, MAX, MAX, MAX]. The bounds test stops
     * getAtom from being called on padding values.
     */
    private static int[] correctHIndex(final int[] tNeighbors, final Molecule mol) {
        int[] ret = tNeighbors.clone();
        for (int i = 0; i < tNeighbors.length; i++) {
            if (tNeighbors[i] < 0 || tNeighbors[i] < mol.getAtomCount() && mol.getAtom(tNeighbors[i]).getAtno() == 1) {
                ret[i] = Integer.MAX_VALUE;
            }
        }
        return ret;
    }

    /**
     * Lists of four or more entries are returned unchanged. Shorter lists are copied into a
     * four-slot array, and slot 3 gets the first neighbour not already listed, or
     * Integer.MAX_VALUE if there is none.
     */
    private static int[] addMissingNeighbor(final int[] neighbors, final int[] allNeighbors) {
        if (neighbors.length >= 4) {
            return neighbors;
        }
        IntVector allNeighList = new IntVector(allNeighbors);
        for (int n : neighbors) {
            allNeighList.removeElement(n);
        }
        int[] extendedNeighbors = new int[4];
        System.arraycopy(neighbors, 0, extendedNeighbors, 0, neighbors.length);
        extendedNeighbors[3] = allNeighList.isEmpty() ? Integer.MAX_VALUE : allNeighList.get(0);
        return extendedNeighbors;
    }

    /**
     * First checks that the mapped targets of the group lie in one target group. The whole-group
     * parity test runs only when every neighbour of every group member is mapped, because
     * getTargetIndexes returns INVALID otherwise.
     */
    private boolean refineEnhancedGroup(final int[] currentHit, final int qIndex) {
        EnhancedStereoGroup qGroup = qEnhancedStereoGetter.getStereoGroup(qIndex);
        int[] qGroupIndexes = qEnhancedStereoGetter.getStereoGroupMembers(qGroup);
        if (!refineByTargetGroup(currentHit, qGroupIndexes, qIndex)) {
            return false;
        }

        int[] qGroupNeighborhoodIndexes = getQueryNeighborhood(qGroupIndexes);
        if (getTargetIndexes(currentHit, qGroupNeighborhoodIndexes) != INVALID) {
            return refineAsGroup(currentHit, qGroupIndexes, qIndex);
        }
        return true;
    }

    private int[] getQueryNeighborhood(final int[] qIndexes) {
        return Arrays.stream(qIndexes)
            .flatMap(i -> Arrays.stream(qNeighbors[i]))
            .toArray();
    }

    /**
     * The group passes if every member matches with its query parity as it is, or if every member
     * matches with all query parities inverted.
     */
    private boolean refineAsGroup(final int[] currentHit, final int[] qIndexes, final int qIndex) {
        if (currentHit[qIndex] <= -1) {
            return true;
        }
        int[] tIndexes = getTargetIndexes(currentHit, qIndexes);
        if (tIndexes == INVALID) {
            return true;
        }
        return isMatching(currentHit, qIndexes, tIndexes, false)
            || isMatching(currentHit, qIndexes, tIndexes, true);
    }

    private boolean isMatching(
        final int[] currentHit,
        final int[] qIndexes, final int[] tIndexes,
        final boolean reverse
    ) {
        for (int i = 0; i < qIndexes.length; i++) {
            if (!canMatch(currentHit, qIndexes[i], tIndexes[i], reverse)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes while the current atom or any group member is unmapped. Target atoms with group type
     * NONE are ignored. All remaining targets must share one group, and in EXACT mode every member
     * of that group must be in the hit.
     */
    private boolean refineByTargetGroup(final int[] currentHit, final int[] qIndexes, final int qIndex) {
        if (currentHit[qIndex] > -1) {
            int[] tIndexes = getTargetIndexes(currentHit, qIndexes);
            if (tIndexes == INVALID) {
                return true;
            }

            IntVector tIndexesWithoutNone = StereoSearchUtils.filterIntArray(
                tIndexes, (i) -> tEnhancedStereoGetter.getStereoGroup(i).type() != EnhancedStereoGroupType.NONE);
            if (tIndexesWithoutNone.isEmpty()) {
                return true;
            }

            EnhancedStereoGroup tGroup = tEnhancedStereoGetter.getStereoGroup(tIndexesWithoutNone.get(0));
            if (stereoSearchType == StereoSearchType.EXACT
                && !StereoSearchUtils.allTargetGroupMembersBelongToHit(tIndexes, tGroup, tEnhancedStereoGetter)
            ) {
                return false;
            }
            for (int i = 1; i < tIndexesWithoutNone.size(); i++) {
                assert tIndexesWithoutNone.get(i) != -1;
                EnhancedStereoGroup tGroupCurrent = tEnhancedStereoGetter.getStereoGroup(tIndexesWithoutNone.get(i));
                if (!tGroupCurrent.equals(tGroup)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps each query index through the hit. Returns INVALID as soon as one is negative, so a
     * non-INVALID result has no unmapped entries.
     */
    private int[] getTargetIndexes(final int[] currentHit, final int[] qIndexes) {
        int[] result = new int[qIndexes.length];
        for (int i = 0; i < result.length; i++) {
            int ti = currentHit[qIndexes[i]];
            result[i] = ti;
            if (ti < 0) {
                return INVALID;
            }
        }
        return result;
    }

    /**
     * Reads exactly four entries from each list, so both must already be padded by
     * addMissingNeighbor.
     */
    private static boolean isSameParityClass(final int[] qNeighbors, final int[] tNeighbors) {
        return MolAtom.isSameParityClass(
            qNeighbors[0], qNeighbors[1], qNeighbors[2], qNeighbors[3],
            tNeighbors[0], tNeighbors[1], tNeighbors[2], tNeighbors[3]
        );
    }

    /**
     * Builds a container that covers every atom. Stereo centres are taken from the given flags,
     * and it also receives the absolute stereo option and the molecule's own isAbsStereo value.
     */
    private static EnhancedStereoDataContainer getEnhancedStereoGetter(
        final Molecule mol,
        final boolean[] isStereoCenter,
        final boolean isEnantiomerStereoSearchType,
        final boolean isMolAbsStereo
    ) {
        return new EnhancedStereoDataContainer(
            mol.getAtomCount(),
            (i) -> true,
            mol::getAtom,
            (i) -> isStereoCenter[i],
            isEnantiomerStereoSearchType,
            isMolAbsStereo,
            mol.isAbsStereo()
        );
    }
}
