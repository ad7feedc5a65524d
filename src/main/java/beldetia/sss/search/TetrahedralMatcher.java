/*
 * Filters query-to-target atom candidates in a substructure search by tetrahedral stereo, using
 * parities read from the stereo definition layer of each MolStack. The setters store the query,
 * the target and the options, and clear the per-side init flags. compareAllAtoms runs init, which
 * lazily computes the checked regions and parities per SEARCH_INTERNAL index, builds a
 * TetrahedralMatchingProcessor and, when enhanced stereo labels occur on either side, the enhanced
 * stereo containers, and then prunes the SearchMap with an approximate test. refine is then called
 * during the search with the current depth and the query-to-target mapping, and checks a center,
 * or a whole OR/AND group, once its neighbours are mapped; it relies on state that compareAllAtoms
 * set.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.searchmap.ReadOnlySearchMap;
import beldetia.sss.search.searchmap.SearchMap;
import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.ParityValue;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.stereo.EnhancedStereoDataContainer;
import com.beldetia.search.stereo.EnhancedStereoGroup;
import com.beldetia.search.stereo.EnhancedStereoGroupType;
import com.beldetia.search.stereo.EnhancedStereoMatchTable;
import com.beldetia.search.stereo.Parity;
import com.beldetia.search.stereo.ParityMatchTable;
import com.beldetia.search.stereo.StereoSearchType;
import com.beldetia.search.stereo.StereoSearchUtils;
import com.beldetia.search.stereo.TetrahedralMatchingProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.function.Predicate;

import static beldetia.sss.search.molstack.MolStack.LayerName.SEARCH_INTERNAL;
import static beldetia.sss.search.molstack.MolStack.LayerName.TRANSFORMED;
import static com.beldetia.search.stereo.EnhancedStereoGroupType.AND;
import static com.beldetia.search.stereo.EnhancedStereoGroupType.OR;

/**
 * Matches tetrahedral stereo centers in query and target molecule.
 */
public class TetrahedralMatcher implements MoleculeMatcher {

    /**
     * Converted from the options on every init; it selects the parity match table, the enhanced
     * stereo match table and the enantiomer flag used below.
     */
    private StereoSearchType stereoSearchType;

    // each item is true if the respective atom is in a region that is checked by stereo search
    // this is initialized through init()
    boolean[] isQAtomInCheckedRegion;
    // this is initialized through init()
    boolean[] isTAtomInCheckedRegion;

    // parities by internal atom index; null for atoms outside the checked region
    private Parity[] qParities;
    /**
     * Same layout as qParities, but only computed once init decides that a stereo search is
     * needed.
     */
    private Parity[] tParities;

    /**
     * Atom indexes throughout are SEARCH_INTERNAL indexes; stereo data is read by mapping them to
     * stereoDefinitionLayer, where an index below zero means the atom is absent from that layer.
     */
    private MolStack queryMolStack;
    private MolStack targetMolStack;

    // Set if enhanced stereo labels are present in the query or in the target.
    // Either both getters are set or both are null.
    private EnhancedStereoDataContainer qEnhancedStereoGetter;
    private EnhancedStereoDataContainer tEnhancedStereoGetter;
    /**
     * Rebuilt on every init that needs a stereo search, from the stereo model, the parity table
     * and both molecule sizes and global parity predicates.
     */
    private TetrahedralMatchingProcessor matchingProcessor;

    /**
     * These flags let init reuse a side's checked region and parities across calls, for example
     * the same query against many targets; the setters clear them, as does a change of the
     * tautomer stereo flag.
     */
    private boolean isTargetInitialized = false;
    private boolean isQueryInitialized = false;
    /**
     * Set only by init; refine returns at once while it is false, so refine does nothing until
     * compareAllAtoms has run.
     */
    private boolean stereoSearchNeeded = false;
    /**
     * Must be set before compareAllAtoms, because init reads it unconditionally.
     */
    private MolSearchOptions searchOptions;
    private ReadOnlySearchData querySearchData;
    private ReadOnlySearchData targetSearchData;

    /**
     * true if stereo is ignored in tautomer regions
     */
    private boolean isStereoIgnoredInTautomerRegions;

    /**
     * layer whose molecule defines the stereo information
     */
    private MolStack.LayerName stereoDefinitionLayer;

    @Override
    public void setTarget(ReadOnlySearchData targetSearchData, MolStack targetMolStack) {
        // Only the target cache is invalidated, so the query's region and parities stay cached.
        isTargetInitialized = false;
        this.targetSearchData = targetSearchData;
        this.targetMolStack = targetMolStack;
    }

    @Override
    public void setQuery(ReadOnlySearchData querySearchData, MolStack queryMolStack) {
        isQueryInitialized = false;
        this.querySearchData = querySearchData;
        this.queryMolStack = queryMolStack;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
        // The flag comes from comparing the tautomer search option with 3; only a change of this
        // flag resets both caches, because the checked regions are computed with it.
        boolean isStereoIgnoredInTautomerRegions = searchOptions.getTautomerSearch() == 3;
        if (this.isStereoIgnoredInTautomerRegions != isStereoIgnoredInTautomerRegions) {
            isQueryInitialized = false;
            isTargetInitialized = false;
            this.isStereoIgnoredInTautomerRegions = isStereoIgnoredInTautomerRegions;
        }
    }

    /**
     * This matcher marks no hydrogen as special on either side.
     */
    @Override
    public boolean isSpecialQueryH(int atomInd, MolStack molStack) {
        return false;
    }

    @Override
    public boolean isSpecialTargetH(int atomInd, MolStack molStack) {
        return false;
    }

    /**
     * The query side is prepared first, because whether the target needs work at all depends on
     * the query parities; stereo type and layer are reread on every call, while the regions and
     * parities are recomputed only when their flag is cleared.
     */
    private void init() {
        stereoSearchType = SearchUtil.convertStereoSearchType(searchOptions.getStereoSearchType());
        stereoDefinitionLayer = TautomerUtil.getStereoDefinitionLayer(searchOptions);
        if (!isQueryInitialized) {
            this.isQAtomInCheckedRegion = TautomerUtil.getCheckedRegion(queryMolStack, isStereoIgnoredInTautomerRegions, searchOptions);
            this.qParities = getParities(queryMolStack, isQAtomInCheckedRegion);
            isQueryInitialized = true;
        }
        // EXACT always needs the search; otherwise it is skipped when every query parity is NONE
        // or UNSPEC, and init then returns before touching the target, leaving isTargetInitialized
        // unchanged.
        stereoSearchNeeded = stereoSearchType == StereoSearchType.EXACT || !hasOnlyNonStereoAtoms(qParities);
        if (!stereoSearchNeeded) {
            return;
        }
        // Target parities are computed lazily here, so a query without stereo never pays for them.
        if (!isTargetInitialized) {
            this.isTAtomInCheckedRegion = TautomerUtil.getCheckedRegion(targetMolStack, isStereoIgnoredInTautomerRegions, searchOptions);
            this.tParities = getParities(targetMolStack, isTAtomInCheckedRegion);
            isTargetInitialized = true;
        }
        this.matchingProcessor = new TetrahedralMatchingProcessor(
                SearchUtil.convertStereoModel(searchOptions.getStereoModel()),
                ParityMatchTable.get(stereoSearchType),
                queryMolStack.getMolSize(SEARCH_INTERNAL),
                targetMolStack.getMolSize(SEARCH_INTERNAL),
                getGlobalParityPredicate(queryMolStack, isQAtomInCheckedRegion),
                getGlobalParityPredicate(targetMolStack, isTAtomInCheckedRegion)
        );

        // A label on either side is enough to build both containers, which keeps the invariant
        // that both getters are set or both are null.
        boolean qtHasEnhancedStereoLabel = hasEnhancedStereoLabel(queryMolStack, isQAtomInCheckedRegion, isEnantiomerStereoSearchType(), isQueryAbsStereo())
                || hasEnhancedStereoLabel(targetMolStack, isTAtomInCheckedRegion, isEnantiomerStereoSearchType(), isTargetAbsStereo());

        if (qtHasEnhancedStereoLabel) {

            // The processor decides which atoms count as stereo centers; the containers receive
            // this per-atom mask.
            final boolean[] queryStereoCenterInfo = matchingProcessor.calcQueryStereoCenterInfo(qParities);
            final boolean[] targetStereoCenterInfo = matchingProcessor.calcTargetStereoCenterInfo(tParities);

            this.qEnhancedStereoGetter = getEnhancedStereoGetter(queryMolStack,
                    isQAtomInCheckedRegion,
                    queryStereoCenterInfo,
                    isEnantiomerStereoSearchType(),
                    isQueryAbsStereo());
            this.tEnhancedStereoGetter = getEnhancedStereoGetter(targetMolStack,
                    isTAtomInCheckedRegion,
                    targetStereoCenterInfo,
                    isEnantiomerStereoSearchType(),
                    isTargetAbsStereo());
        } else {
            this.qEnhancedStereoGetter = null;
            this.tEnhancedStereoGetter = null;
        }

        // Runs last, once both parity arrays and the getters, which may be null here, are fixed
        // for this init.
        StereoSearchUtils.correctSingleGroupParities(stereoSearchType, qParities, tParities, qEnhancedStereoGetter, tEnhancedStereoGetter);
    }

    /**
     * Returns false at the first entry that is neither NONE nor UNSPEC; an empty array gives true.
     */
    private static boolean hasOnlyNonStereoAtoms(Parity[] parities) {
        for (Parity p : parities) {
            if (p != Parity.NONE && p != Parity.UNSPEC) {
                return false;
            }
        }
        return true;
    }

    /**
     * The predicate is evaluated per internal index and is true only for atoms present in the
     * stereo layer, inside the checked region, whose global parity is not NONE.
     */
    private Predicate<Integer> getGlobalParityPredicate(MolStack molStack, boolean[] isAtomInCheckedRegion) {
        final MolStackMapper internalToTransformed = molStack.getMapper(SEARCH_INTERNAL, stereoDefinitionLayer);
        final ChemicalStructure mol = molStack.getMol(stereoDefinitionLayer);
        return i -> {
            int index = internalToTransformed.getIndex(i);
            // Atoms missing from the stereo definition layer or outside the checked region count as
            // having no global parity.
            return index >= 0 && isAtomInCheckedRegion[i] && !mol.getGlobalParity(index).value().equals(ParityValue.NONE);
        };
    }

    private boolean isEnantiomerStereoSearchType() {
        return stereoSearchType == StereoSearchType.ENANTIOMER;
    }

    private boolean isQueryAbsStereo() {
        return searchOptions.isQueryAbsoluteStereo();
    }

    private boolean isTargetAbsStereo() {
        return searchOptions.isTargetAbsoluteStereo();
    }

    /**
     * Pre-filters every candidate pair before the search: for each query atom with a parity, every
     * target candidate still in the map that also has a parity is tested approximately, and also
     * by enhanced stereo group type when both containers exist; a failing pair is cleared. Pairs
     * where either side has a null parity are left in the map.
     */
    @Override
    public void compareAllAtoms(SearchMap map) {
        init();
        if (!stereoSearchNeeded) {
            return;
        }

        // if only one of query or target is EnhancedStereoDataContainer then something is wrong with initialization
        final EnhancedStereoMatchTable enhancedStereoMatchTable =
                (qEnhancedStereoGetter != null  && tEnhancedStereoGetter != null) ? EnhancedStereoMatchTable.get(stereoSearchType) : null;


        for (int qIndex = 0; qIndex < qParities.length; qIndex++) {
            Parity qParity = qParities[qIndex];
            if (qParity != null) {
                // Computed once per query atom, outside the target loop.
                Parity[] qParityGroup = getParityGroup(qParity);
                for (int tIndex = 0; tIndex < tParities.length; tIndex++) {
                    if (map.getMap(qIndex, tIndex)) {
                        Parity tParity = tParities[tIndex];
                        if (tParity != null) {
                            Parity[] tParityGroup = getParityGroup(tParity);
                            boolean canMatch = matchingProcessor.canMatchApprox(qIndex, tIndex, qParityGroup, tParityGroup);
                            if (canMatch && enhancedStereoMatchTable != null) {
                                canMatch = enhancedStereoMatchTable.isMatching(
                                        qEnhancedStereoGetter.getStereoGroup(qIndex).type() ,
                                        tEnhancedStereoGetter.getStereoGroup(tIndex).type()
                                );
                            }
                            if (!canMatch) {
                                map.clearMap(qIndex, tIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ODD and EVEN are merged into one group so that the approximate test, made before any
     * neighbour is mapped, does not tell them apart; for example ODD gives {ODD, EVEN}, while any
     * other value gives a one-element group.
     */
    private static Parity[] getParityGroup(Parity parity) {
        if (parity == Parity.ODD || parity == Parity.EVEN) {
            return new Parity[]{Parity.ODD, Parity.EVEN};
        }
        return new Parity[]{parity};
    }

    /**
     * Builds one entry per internal index, null for atoms that are absent from the stereo layer or
     * outside the checked region. Parities are read from a copy of the stereo layer molecule in
     * which query bonds are single bonds.
     */
    private Parity[] getParities(MolStack molStack, boolean[] isAtomInCheckedRegion) {
        MolStackMapper internalToTransformed = molStack.getMapper(SEARCH_INTERNAL, stereoDefinitionLayer);
        ChemicalStructure transformedMol = molStack.getMol(stereoDefinitionLayer);
        // Query bonds are replaced by single bonds before the parities are calculated.
        Molecule clonedMol = StereoSearchUtils.replaceQueryBondsWithSingleBonds(transformedMol.asMolecule());
        Parity[] result = new Parity[molStack.getMolSize(SEARCH_INTERNAL)];
        for (int internalIndex = 0; internalIndex < result.length; internalIndex++) {
            int transformedIndex = internalToTransformed.getIndex(internalIndex);
            if (transformedIndex >= 0 && isAtomInCheckedRegion[internalIndex]) {
                result[internalIndex] = StereoSearchUtils.getParity(clonedMol, transformedIndex);
            }
        }
        return result;
    }

    /**
     * Checks each query center exactly once, at the depth where its highest-indexed neighbour is
     * the atom just mapped at depth - 1; idxAlgOnly then holds target indexes for all its
     * neighbours. For example, neighbours {2, 5, 7} are checked at depth 8. In enhanced mode,
     * query atoms in OR or AND groups skip this test and are handled as a group instead.
     */
    @Override
    public void refine(int depth, SearchMap map, int[] idxAlgOnly) {
        if (!stereoSearchNeeded) {
            return;
        }
        // if only one of query or target is EnhancedStereoDataContainer then something is wrong with initialization
        final boolean enhancedMode = qEnhancedStereoGetter != null  && tEnhancedStereoGetter != null;
        for (int qIndex = 0; qIndex < qParities.length; qIndex++) {

            if (enhancedMode) {
                EnhancedStereoGroupType qType = qEnhancedStereoGetter.getStereoGroup(qIndex).type();
                if (qType == OR || qType == AND) {
                    refineEnhancedGroup(qIndex, depth, map, idxAlgOnly);
                    continue;
                }
            }

            if (qParities[qIndex] != null) {
                int[] qNeighbours = querySearchData.getNeighbors(qIndex);
                // A center whose neighbours are all mapped is checked against every target
                // candidate still allowed that has a parity.
                if ((depth - 1) == max(qNeighbours)) {
                    for (int tIndex = 0; tIndex < tParities.length; tIndex++) {
                        if (map.getMap(qIndex, tIndex) && tParities[tIndex] != null) {
                            if (!canMatch(qIndex, tIndex, qNeighbours, false, idxAlgOnly)) {
                                map.clearMap(qIndex, tIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for an empty array, so a center without neighbours is checked at depth 0.
     */
    private int max(int[] array) {
        return array.length == 0 ? -1 : ArrayTools.max(array);
    }

    /**
     * @param qIndex a new query center
     * @param tIndex target center index
     * @param qNeighbours neighbour indexes
     * @param reverse true if parity of query center should be reversed
     * @param idxAlgOnly from query to target map
     * @return whether or not atom centers with specified situation can match
     */
    private boolean canMatch(int qIndex, int tIndex, int[] qNeighbours, boolean reverse, int[] idxAlgOnly) {
        // Target neighbours are listed in the same order as the query neighbours, through the
        // query-to-target mapping, so the two orderings can be compared.
        int[] tNeighbours = new int[qNeighbours.length];
        for (int i = 0; i < qNeighbours.length; i++) {
            tNeighbours[i] = idxAlgOnly[qNeighbours[i]];
        }

        // Target neighbours with no query counterpart are appended. For example, query neighbours
        // [1, 4, 6] mapped to [10, 3, 8], on a target atom with neighbours [3, 8, 10, 12], give
        // [10, 3, 8, 12].
        tNeighbours = addMissingTargetAtom(tNeighbours, tIndex);

        Parity qParity = qParities[qIndex];
        // The reverse flag lets a group check test the mirror image of the query configuration.
        if (reverse) {
            qParity = qParity.getOpposite();
        }
        Parity tParity = tParities[tIndex];

        // When both parities depend on ligand numbering and both atoms have at most four
        // neighbours, a difference in neighbour ordering between the sides is compensated by
        // flipping the target parity before the processor decides.
        if (qParity.isLigandNumberingDependent() && tParity.isLigandNumberingDependent() && qNeighbours.length <= 4 &&
                tNeighbours.length <= 4 && !isSameParityClass(qNeighbours, queryMolStack, tNeighbours, targetMolStack)) {
            tParity = tParity.getOpposite();
        }
        return matchingProcessor.getMatching(qIndex, tIndex, qParity, tParity);
    }

    /**
     *
     * @param tNeighbours indexes of mapped target atoms
     * @param tIndex index of target atom which is mapped
     * @return the list of target neighbours extended with the remaining neighbours of the target atom
     */
    private int[] addMissingTargetAtom(int[] tNeighbours, int tIndex) {
        // With four neighbours already mapped, nothing can be missing, so the array is returned as
        // is.
        if (tNeighbours.length == 4) {
            return tNeighbours;
        }
        // Each mapped neighbour is removed from the full list, and the leftovers are appended in
        // their original order after the mapped ones.
        IntVector allNeighbours = new IntVector(targetSearchData.getNeighbors(tIndex));
        IntVector extendedNeighbours = new IntVector(4);
        for (int tn : tNeighbours) {
            extendedNeighbours.add(tn);
            allNeighbours.removeElement(tn);
        }
        for (int rest : allNeighbours.toArray()) {
            extendedNeighbours.add(rest);
        }
        return extendedNeighbours.toArray();
    }

    /**
     * Only the highest-indexed member of a group acts, and only once it is mapped. The group's
     * target membership is checked when that member is the atom just mapped, and the group's
     * parities are checked when the last atom of the group and its neighbours is mapped. For
     * example, group {3, 6} with neighbours {2, 4, 5, 7, 9} is checked at depth 7 and again at
     * depth 10.
     */
    private void refineEnhancedGroup(int qIndex, int depth, SearchMap map, int[] idxAlgOnly) {
        final int currentIndex = depth - 1;
        if (qIndex > currentIndex) {
            return;
        }
        final EnhancedStereoGroup qGroup = qEnhancedStereoGetter.getStereoGroup(qIndex);
        final int[] qGroupIndexes = qEnhancedStereoGetter.getStereoGroupMembers(qGroup);
        // Sorted so that the last element is the group's highest index.
        Arrays.sort(qGroupIndexes);
        int maxGroupIndex = qGroupIndexes[qGroupIndexes.length - 1];

        if (qIndex != maxGroupIndex) {
            return;
        }

        if (maxGroupIndex == currentIndex) {
            refineByTargetGroup(currentIndex, qGroupIndexes, map);
        }

        // A group in the hit can be refined if all query atoms in the group and in the neighbourhood are processed by search.
        // The longest depth in this group is the index of the atom that is the farthest in the atoms' internal ordering.
        // To give a chance to each neighbourhood to be refined if necessary, it should be also processed.

        final Integer[] qGroupNeighbourhoodIndexes = getQueryNeighbourhood(qGroupIndexes);
        // The HashSet gives no order, so sorting is needed before taking the last element as the
        // maximum.
        Arrays.sort(qGroupNeighbourhoodIndexes);
        int maxGroupNeighbourhoodIndex = qGroupNeighbourhoodIndexes[qGroupNeighbourhoodIndexes.length - 1];

        if (maxGroupNeighbourhoodIndex == currentIndex) {
            refineAsGroup(currentIndex, qGroupIndexes, map, idxAlgOnly);
        }
    }

    /**
     * qIndex here is the atom mapped at the current depth, which need not be a group member; only
     * its single mapping is cleared. The group passes if all member parities match as given, or
     * all match when reversed.
     */
    private void refineAsGroup(int qIndex, int[] qIndexes, SearchMap map, int[] idxAlgOnly) {
        Optional<Integer> tIndex = getTargetIndex(qIndex, map);
        if (tIndex.isPresent()) {
            int[] tIndexes = getTargetIndexes(qIndexes, map);
            // If any group member has no unique target yet, the group cannot be judged and is left
            // alone.
            if (tIndexes == null) {
                return;
            }
            if (!isMatching(qIndexes, tIndexes, false, idxAlgOnly) && !isMatching(qIndexes, tIndexes, true, idxAlgOnly)) {
                map.clearMap(qIndex, tIndex.get());
            }
        }
    }

    /**
     * Returns false at the first member pair that fails canMatch; pairs where either parity is
     * null are skipped, so a group with no stereo members always passes.
     */
    private boolean isMatching(int[] qIndexes, int[] tIndexes, boolean reverse, int[] idxAlgOnly) {
        for (int i = 0; i < qIndexes.length; i++) {
            final int qIndex = qIndexes[i];
            // Atoms outside the checked region are skipped.
            if (qParities[qIndex] != null) {
                final int tIndex = tIndexes[i];
                if (tParities[tIndex] != null) {
                    final int[] qNeighbours = querySearchData.getNeighbors(qIndex);
                    if (!canMatch(qIndex, tIndex, qNeighbours, reverse, idxAlgOnly)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the mapping of qIndex when the target atoms hit by the query group, ignoring those of
     * type NONE, do not all lie in one target group. For example, members mapped into target
     * groups G1, G1 and G2 fail. When the stereo search option equals 2, every member of that
     * target group must also lie among the mapped atoms.
     */
    private void refineByTargetGroup(int qIndex, int[] qIndexes, SearchMap map) {
        Optional<Integer> tIndex = getTargetIndex(qIndex, map);
        if (!tIndex.isPresent()) {
            return;
        }
        final int[] tIndexes = getTargetIndexes(qIndexes, map);
        if (tIndexes == null) {
            return;
        }
        assert tIndexes[0] != -1; // not empty group

        // ignore atoms without enhanced stereo group
        final IntVector tIndexesWithoutNone = StereoSearchUtils.filterIntArray(
                tIndexes,
                i -> (tEnhancedStereoGetter.getStereoGroup(i).type() != EnhancedStereoGroupType.NONE)
        );

        // If no mapped target atom carries a group, there is nothing to compare and the mapping
        // stays.
        if (tIndexesWithoutNone.isEmpty()) {
            return;
        }
        final EnhancedStereoGroup tGroup = tEnhancedStereoGetter.getStereoGroup(tIndexesWithoutNone.get(0));

        if ((searchOptions.getStereoSearchType() == 2) &&
                !StereoSearchUtils.allTargetGroupMembersBelongToHit(tIndexes, tGroup, tEnhancedStereoGetter))
        {
            map.clearMap(qIndex, tIndex.get());
            return;
        }
        for (int i = 1; i < tIndexesWithoutNone.size(); i++) {
            assert tIndexesWithoutNone.get(i) != -1; // not empty group

            EnhancedStereoGroup tGroupCurrent = tEnhancedStereoGetter.getStereoGroup(tIndexesWithoutNone.get(i));
            if (!tGroupCurrent.equals(tGroup)) {
                map.clearMap(qIndex, tIndex.get());
                return;
            }
        }
    }

    /**
     * @return return null if some of query indexes cannot be mapped
     */
    private int[] getTargetIndexes(int[] qIndexes, ReadOnlySearchMap map) {
        int[] tIndexes = new int[qIndexes.length];
        for (int i = 0; i < tIndexes.length; i++) {
            Optional<Integer> targetIndex = getTargetIndex(qIndexes[i], map);
            if (targetIndex.isEmpty()) {
                return null;
            }
            tIndexes[i] = targetIndex.get();
        }
        return tIndexes;
    }

    /**
     * Matching atom or none if no matching atom or multiple matching atoms found
     */
    private Optional<Integer> getTargetIndex(int qIndex, ReadOnlySearchMap map) {
        // Scans the whole target row; a row with candidates 4 and 9 gives empty, just like a row
        // with none.
        int size = targetMolStack.getMolSize(SEARCH_INTERNAL);
        int tIndex = -1;
        for (int i = 0; i < size; i++) {
            if (map.getMap(qIndex, i)) {
                if (tIndex != -1) {
                    return Optional.empty();
                }
                tIndex = i;
            }
        }
        return tIndex == -1 ? Optional.empty() : Optional.of(tIndex);
    }

    /**
     * @return {@code Integer[]} neighbourhood including atoms of given {@code qIndexes} array
     */
    private Integer[] getQueryNeighbourhood(int[] qIndexes) {
        HashSet<Integer> neighbourhood = new HashSet<>();
        for (int qIndex : qIndexes) {
            neighbourhood.add(qIndex);
            final int[] neighbours = querySearchData.getNeighbors(qIndex);
            for (int neighbour : neighbours) {
                neighbourhood.add(neighbour);
            }
        }
        return neighbourhood.toArray(new Integer[neighbourhood.size()]);
    }

    /**
     * Both neighbour lists are converted to stereo layer indexes padded to four slots, then
     * compared as orderings by MolAtom.isSameParityClass.
     */
    private boolean isSameParityClass(int[] qNeighbours, MolStack qMolStack, int[] tNeighbours, MolStack tMolStack) {
        int[] q = getTransformedIndexes(qNeighbours, qMolStack, querySearchData);
        int[] t = getTransformedIndexes(tNeighbours, tMolStack, targetSearchData);
        return MolAtom.isSameParityClass(q[0], q[1], q[2], q[3], t[0], t[1], t[2], t[3]);
    }

    private int[] getTransformedIndexes(int[] indexes, MolStack molStack, ReadOnlySearchData searchData) {
        assert indexes.length <= 4;
        MolStackMapper internalToTransformed = molStack.getMapper(SEARCH_INTERNAL, stereoDefinitionLayer);
        // Slots start at Integer.MAX_VALUE, so with three neighbours the fourth slot stays
        // MAX_VALUE; unmapped atoms and plain hydrogens also keep it.
        int[] result = ArrayTools.createArray(4, Integer.MAX_VALUE);
        for (int i = 0; i < indexes.length; i++) {
            final int transformedIndex = internalToTransformed.getIndex(indexes[i]);
            if (transformedIndex != -1 && !StructureSearchUtils.isPlainH(searchData, indexes[i])) {
                result[i] = transformedIndex;
            }
        }
        return result;
    }

    /**
     * returns true if the atoms of the checked region carry enhanced stereo labels relevant for the search
     */
    private boolean hasEnhancedStereoLabel(MolStack molStack, boolean[] isAtomInCheckedRegion,
                                           boolean isEnantiomerStereoSearchType, boolean isMolAbsoluteStereoOption) {
        // Collects the stereo layer atoms of every internal atom that is mapped and inside the
        // checked region, then lets EnhancedStereoDataContainer decide using the search type and
        // the absolute stereo option.
        final Molecule mol = molStack.getMol(stereoDefinitionLayer).asMolecule();

        final int count = molStack.getMolSize(SEARCH_INTERNAL);
        final MolStackMapper internalToTransformed = molStack.getMapper(SEARCH_INTERNAL, stereoDefinitionLayer);
        final ArrayList<MolAtom> atomsToCheck = new ArrayList<>();

        for (int internalIndex = 0; internalIndex < count; internalIndex++) {
            int transformedIndex = internalToTransformed.getIndex(internalIndex);
            if (transformedIndex >= 0 && isAtomInCheckedRegion[internalIndex]) {
                atomsToCheck.add(mol.getAtom(transformedIndex));
            }
        }

        return EnhancedStereoDataContainer.hasEnhancedStereoLabel(mol, atomsToCheck, isEnantiomerStereoSearchType, isMolAbsoluteStereoOption);
    }

    /**
     *
     * @param molStack target or query
     * @param isAtomInCheckedRegion checked atoms
     * @param isStereoCenter only for atoms that matters
     * @return {@code EnhancedStereoDataContainer} for the given molecule
     * (indexed by internal atom indexes)
     */
    private EnhancedStereoDataContainer getEnhancedStereoGetter(
            MolStack molStack,
            boolean[] isAtomInCheckedRegion,
            boolean[] isStereoCenter,
            boolean isEnantiomerStereoSearchType,
            boolean isMolAbsStereo)
    {
        // The container is indexed by internal atom index; its lambdas map each index to the
        // stereo layer atom, include only atoms that are mapped and inside the checked region, and
        // read the stereo center mask, along with both the option's and the molecule's absolute
        // stereo flags.
        final Molecule transformedMol = molStack.getMol(stereoDefinitionLayer).asMolecule();
        molStack.getMolSize(SEARCH_INTERNAL);
        final MolStackMapper internalToTransformed = molStack.getMapper(SEARCH_INTERNAL, stereoDefinitionLayer);
        return new EnhancedStereoDataContainer(
                molStack.getMolSize(SEARCH_INTERNAL),
                i -> isAtomInCheckedRegion[i] && internalToTransformed.getIndex(i) >= 0,
                i -> transformedMol.getAtom(internalToTransformed.getIndex(i)),
                i -> isStereoCenter[i],
                isEnantiomerStereoSearchType,
                isMolAbsStereo,
                transformedMol.isAbsStereo()
        );
    }
}
