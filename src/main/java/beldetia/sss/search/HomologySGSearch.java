/*
 * Extends the Markush subgraph search so that homology pseudo atoms can match other atoms. Such
 * atoms are always handled on the target side, and on the query side only when narrow translation
 * is ALL. Each side keeps its state in a HomologySGSearchData: one HomologyMatcher per homology
 * atom, plus ring and homology-type caches built on first use. During the search the overridden
 * hooks relax element, aromaticity, hydrogen and chirality checks for homology atoms, and testNode
 * prunes candidate pairs by matching the bonds around a target homology atom. addToHit and
 * removeFromHit keep the matchers in step with the map, and hits are vetted afterwards in
 * isValidHit and isValidHitInner.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyRingClassifier;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.marvin.util.MolImportUtil;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.homology.HomologyMatcher;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;

/*
* Subgraph search handling homology features.
*/
public class HomologySGSearch extends MarkushSGSearch {
    /**
     * Query-side homology state; null unless createSub found homology in the query with narrow
     * translation ALL, so every query-side use checks for null first.
     */
    private HomologySGSearchData homologySGSearchQueryData;
    /**
     * Target-side homology state, replaced with a fresh instance on every createHomologyMatchers
     * call; most overrides use it without a null check, so they assume that call has already run.
     */
    private HomologySGSearchData homologySGSearchTargetData;

    /**
     * This value signals that the given atom's homology type is not initialized.
     */
    private static final int HOMOLOGY_TYPE_NON_INIT = -2;

    /**
     * Per-side homology state: matchers indexed by atom, the list of atoms that have one, and
     * lazily filled caches that uninitializeHSGS resets to null.
     */
    public static class HomologySGSearchData {
        /**
         * Sized to the side's atom count; an entry is non-null only for a pseudo atom for which
         * HomologyMatcher.createMatcher returned a matcher.
         */
        private HomologyMatcher[] homologyMatchers = null;
        /**
         * Indexes of the non-null entries of homologyMatchers, in ascending order, so loops can
         * visit only the homology atoms.
         */
        private int[] homologyMAtomIndexes;
        /**
         * Built on the opposite side's molecule, i.e. on the atoms this side's homologies are
         * matched against.
         */
        private HomologyRingClassifier homologyRingClassifier = null;
        /**
         * Created together with ringBondCount on the first countRingBonds or isRingBond call, and
         * classifies the opposite side's molecule.
         */
        private RingClassifier ringClassifier = null;
        /**
         * One slot per opposite-side atom; -1 means not counted yet.
         */
        private int[] ringBondCount;
        /**
         * Cache for getCachedHomologyType for this side's own atoms; HOMOLOGY_TYPE_NON_INIT marks
         * slots not yet computed.
         */
        private int[] homologyType;
        /**
         * Cache for the opposite side's atoms, used only when the opposite side has no
         * HomologySGSearchData of its own.
         */
        private int[] otherHomologyType;

        /**
         * An index outside the array, including a negative one, yields false rather than an
         * exception.
         */
        final boolean isHomologyAtom(int atomIndex) {
            if (atomIndex < homologyMatchers.length && atomIndex >= 0) {
                return homologyMatchers[atomIndex] != null;
            }
            return false;
        }

        public HomologyRingClassifier getHomologyRingClassifier() {
            return homologyRingClassifier;
        }

        /**
         * Runs buildUpStructures on each matcher listed in homologyMAtomIndexes, so
         * setupHomologySgSearchData must have filled both arrays first.
         */
        public void initHomology() {
            for (int h : homologyMAtomIndexes) {
                homologyMatchers[h].buildUpStructures();
            }
        }
    }

    private static final System.Logger LOGGER = System.getLogger(HomologySGSearch.class.getName());

    /**
     * isQueryHomologyMode is inherited; the no-argument constructor leaves it at its inherited
     * value.
     */
    public HomologySGSearch(boolean isQuery) {
        isQueryHomologyMode = isQuery;
    }

    public HomologySGSearch() {
    }

    /**
     * Query-side data is created only when the query contains homology and narrow translation is
     * ALL; in that case a Markush target is rejected at once, before super.createSub runs.
     */
    @Override
    protected void createSub(Molecule q) {
        if (HomologyUtil.containsHomology(q) && searchOptionsAlgOnly.getHomologyNarrowTranslation() == HomologyTranslationOption.ALL) {
            LOGGER.log(System.Logger.Level.DEBUG, "Query side searcher created.");
            homologySGSearchQueryData = new HomologySGSearchData();
            isAllowedForQHomology();
        } else {
            homologySGSearchQueryData = null;
        }
        super.createSub(q);
    }

    @Override
    protected boolean hasQuerySideHomology() {
        return homologySGSearchQueryData != null;
    }

    /**
     * Query-side matchers, if any, are built first; target-side data is always rebuilt, so
     * target-side caches never outlive this call.
     */
    @Override
    protected void createHomologyMatchers() {
        if (homologySGSearchQueryData != null) {
            LOGGER.log(System.Logger.Level.DEBUG, "Creating query-side matchers:");
            setupHomologySgSearchData(homologySGSearchQueryData, querySearchData, searchOptionsAlgOnly, true);
            // Checks the Markush-target restriction again, this time against targetMol as it
            // stands when the matchers are built.
            isAllowedForQHomology();
        }
        LOGGER.log(System.Logger.Level.DEBUG, "Creating target-side matchers:");
        homologySGSearchTargetData = new HomologySGSearchData();
        setupHomologySgSearchData(homologySGSearchTargetData, targetSearchData, searchOptionsAlgOnly, false);
    }



    /**
     * Fills one side's data: a matcher for each pseudo atom that createMatcher accepts, the list
     * of those atoms, and a reset of the caches.
     */
    private void setupHomologySgSearchData(HomologySGSearchData homologySGSearchData, ReadOnlySearchData searchData,
                                           SearchOptions searchOptions, boolean isQuery) {
        // Every slot starts null, and only pseudo atoms (isPseudo) can get a matcher;
        // createMatcher may still return null, which keeps that atom non-homology.
        HomologyMatcher[] homologyMatchers = new HomologyMatcher[searchData.getAtomCount()];
        IntVector homologyAtomIndexesVector = new IntVector();
        for (int atomIndex = 0; atomIndex < homologyMatchers.length; atomIndex++) {
            if (searchData.isPseudo(atomIndex)) {
                // The matcher receives this search instance and the side flag.
                homologyMatchers[atomIndex] = HomologyMatcher.createMatcher(searchData, atomIndex, this, isQuery);
                if (homologyMatchers[atomIndex] != null) {
                    if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                        LOGGER.log(System.Logger.Level.DEBUG, "Matcher created for atom: " + atomIndex);
                    }
                    homologyAtomIndexesVector.add(atomIndex);
                }
            }
        }
        homologySGSearchData.homologyMatchers = homologyMatchers;
        // Atoms were added in loop order, so the array is ascending; for example, pseudo atoms 2
        // and 5 with matchers give {2, 5}.
        homologySGSearchData.homologyMAtomIndexes = homologyAtomIndexesVector.toArray();
        uninitializeHSGS(homologySGSearchData, isQuery);
    }

    /**
     * Drops the cached ring classifier, ring bond counts and both homology-type caches, and builds
     * a new homology ring classifier for the opposite side's molecule.
     */
    private void uninitializeHSGS(HomologySGSearchData homologySGSearchData, boolean isQuery) {
        // Query-side data gets targetMol and target-side data gets queryMol, matching the opposite
        // side that countRingBonds and getRingIndex later look at.
        homologySGSearchData.homologyRingClassifier = new HomologyRingClassifier(isQuery ? targetMol : queryMol);

        homologySGSearchData.ringClassifier = null;
        homologySGSearchData.ringBondCount = null;
        homologySGSearchData.homologyType = null;
        homologySGSearchData.otherHomologyType = null;
    }


    /**
     * Throws UnsupportedQueryException when the target is a Supergraph, narrow translation is ALL
     * and the supergraph reports an expanded Markush feature.
     */
    private void isAllowedForQHomology() {
        // When broad translation is ALL, the supergraph is also asked to consider converted
        // homologies.
        boolean checkConvertedHomologies = searchOptionsAlgOnly.getHomologyBroadTranslation() == HomologyTranslationOption.ALL;
        if (targetMol instanceof Supergraph supergraph
            && searchOptionsAlgOnly.getHomologyNarrowTranslation() == HomologyTranslationOption.ALL
            && supergraph.hasExpandedMarkushFeature(checkConvertedHomologies)) {
            throw new UnsupportedQueryException("Query-side homology is not allowed with Markush targets (unless narrow or broad translation is disabled).");
        }
    }

    /**
     * Falls back to the inherited atom-type check whenever neither atom is a homology atom or
     * exact query atom matching is on; otherwise the query atom's atno picks the rule.
     */
    @Override
    protected boolean compareAtomTypes(int queryAtom, int targetAtom) throws SearchException {
        boolean isTHom = isAtomHomology(targetAtom, homologySGSearchTargetData);
        boolean isQHom = isAtomHomology(queryAtom, homologySGSearchQueryData);
        if (!isTHom && !isQHom) {
            return super.compareAtomTypes(queryAtom, targetAtom);
        }
        if (searchOptionsAlgOnly.isExactQueryAtomMatching()) {
            return super.compareAtomTypes(queryAtom, targetAtom);
        }
        switch (querySearchData.getAtno(queryAtom)) {
            // atno 128 and 129 keep the inherited type check even when a homology atom is
            // involved.
            case 128, 129 ->
                    { return super.compareAtomTypes(queryAtom, targetAtom); }
            // A query atom with atno 134 accepts any target atom.
            case 134 ->
                    { return true; }
            case 136 -> { // Pseudo atom
                // A query homology decides for itself through its matcher's isInitialAtom, given
                // the target atno and index.
                if (isQHom) {
                    return homologySGSearchQueryData.homologyMatchers[queryAtom].isInitialAtom(targetSearchData.getAtno(targetAtom), targetAtom);
                } else if (isSpecialPseudoMatchingOnHomology(queryAtom, targetAtom)) {
                    return true;
                } else { // Normal pseudo writing in the molfile or the query is not a homology.
                    return super.compareAtomTypes(queryAtom, targetAtom);
                }
            }
            default -> {
                // Different atnos fail unless the target is a homology atom whose matcher accepts
                // the query atom as an initial atom; equal atnos always pass here.
                if (querySearchData.getAtno(queryAtom) != targetSearchData.getAtno(targetAtom)) {
                    if (!isTHom) { //No target-side homology
                        return false;
                    } else {
                        if (!homologySGSearchTargetData.homologyMatchers[targetAtom].isInitialAtom(querySearchData.getAtno(queryAtom), queryAtom)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * Decides whether a query pseudo alias may match a target pseudo atom whose alias names a
     * HomologyGroup; both atoms must be pseudo, or the result is false.
     */
    private boolean isSpecialPseudoMatchingOnHomology(int queryAtom, int targetAtom) {
        if (querySearchData.isPseudo(queryAtom) && targetSearchData.isPseudo(targetAtom)) {
            // Aliases are upper-cased, so "ah" and "AH" are treated alike in the group lookup and
            // the switch.
            String tAlias = targetSearchData.getAliasStr(targetAtom).toUpperCase();
            String qAlias = querySearchData.getAliasStr(queryAtom).toUpperCase();
            // With broad translation ALL the target alias must name a group; for example, query
            // "XH" against a target alias naming HALOGEN or ANY_ATOM returns true, and against any
            // other group false.
            if (searchOptionsAlgOnly.getHomologyBroadTranslation() == HomologyTranslationOption.ALL) {
                HomologyGroup g = HomologyGroup.get(tAlias);
                if (g == null) {
                    return false;
                } else {
                    switch (qAlias) {
                    case "AH", "QH" -> {
                        return g.isAtomic();
                    }
                    case "M", "MH" -> {
                        return g.isMetallic() || g == HomologyGroup.ANY_ATOM;
                    }
                    case "X", "XH" -> {
                        return g == HomologyGroup.HALOGEN || g == HomologyGroup.ANY_ATOM;
                    }
                    default -> {
                        return false;
                    }
                   }
                }
            } else {
                // Without broad translation only a query alias of "AH" matches, whatever the
                // target alias is.
                return "AH".equals(qAlias);
            }
        } else {
            return false;
        }
    }

    /**
     * A -1 type means not a homology; if both atoms are non-homology the inherited comparison runs
     * unchanged, otherwise the mol-comparator check must pass first.
     */
    @Override
    protected boolean compareAtoms(int queryAtom, int targetAtom) throws SearchException {
        int tHomologyIndex = getCachedHomologyType(targetAtom, false);
        int qHomologyIndex = getCachedHomologyType(queryAtom, true);
        boolean isTHomology = tHomologyIndex != -1;
        boolean isQHomology = qHomologyIndex != -1;
        if (!isTHomology && !isQHomology) {
            return super.compareAtoms(queryAtom, targetAtom);
        }
        if (!super.compareAtomsWithMolComparator(queryAtom, targetAtom)) {
            return false;
        }
        // Two homology atoms whose type indexes match under the current broad and narrow options
        // match at once, without the type and aromaticity checks below.
        if ((isTHomology && isQHomology)
                && HomologyMatcher.areHomologyTypeIndexesMatching(searchOptionsAlgOnly.getHomologyBroadTranslation(), searchOptionsAlgOnly.getHomologyNarrowTranslation(), tHomologyIndex, qHomologyIndex)) {
            return true;
        } else if ((searchOptionsAlgOnly.getHomologyBroadTranslation() != HomologyTranslationOption.ALL)
                && isTHomology && querySearchData.getAtno(queryAtom) <= 118) {
            return false;
        } else if ((searchOptionsAlgOnly.getHomologyNarrowTranslation() != HomologyTranslationOption.ALL)
                && isQHomology && targetSearchData.getAtno(targetAtom) <= 118) {
            return false;
        } else {
            // These are this class's own overrides, so aromaticity is not compared when either
            // atom is a homology atom.
            return compareAtomTypes(queryAtom, targetAtom)
                    && compareAromaticity(queryAtom, targetAtom);
        }
    }

    /**
     * Returns the homology type of an atom on the given side, caching it per atom; -1 means the
     * atom is not a homology.
     */
    public int getCachedHomologyType(int matomIndex, boolean isQuery) {
        HomologySGSearchData homologySGSearchData = isQuery ? homologySGSearchQueryData : homologySGSearchTargetData;
        int[] homologyType;
        // When the requested side has no data, its cache is kept in the opposite side's
        // otherHomologyType instead.
        if (homologySGSearchData == null) {
            HomologySGSearchData otherHomologySGSearchData = isQuery ? homologySGSearchTargetData : homologySGSearchQueryData;
            homologyType = otherHomologySGSearchData.otherHomologyType;
            if (homologyType == null) {
                ReadOnlySearchData searchData = isQuery ? querySearchData : targetSearchData;
                // The cache is sized to that side's atom count and filled with
                // HOMOLOGY_TYPE_NON_INIT, so every slot is computed at most once until
                // uninitializeHSGS clears it.
                homologyType = new int[searchData.getAtomCount()];
                Arrays.fill(homologyType, HOMOLOGY_TYPE_NON_INIT);
                otherHomologySGSearchData.otherHomologyType = homologyType;
            }
        } else {
            homologyType = homologySGSearchData.homologyType;
            if (homologyType == null) {
                ReadOnlySearchData searchData = isQuery ? querySearchData : targetSearchData;
                homologyType = new int[searchData.getAtomCount()];
                Arrays.fill(homologyType, HOMOLOGY_TYPE_NON_INIT);
                homologySGSearchData.homologyType = homologyType;
            }
        }
        // For example, the first call for atom 3 computes its type and stores it, and later calls
        // return the stored value.
        if (homologyType[matomIndex] == HOMOLOGY_TYPE_NON_INIT) {
            homologyType[matomIndex] = calculateHomologyType(matomIndex, null, isQuery);
        }
        return homologyType[matomIndex];
    }


    /**
     * A matcher in the given data supplies the type; otherwise an atom with atno 136 gets the
     * index of the group named by its alias, and any other atom gets -1.
     */
    private int calculateHomologyType(int matomIndex, HomologySGSearchData homologySGSearchData, boolean isQuery) {
        if (homologySGSearchData != null) {
            HomologyMatcher matcher = homologySGSearchData.homologyMatchers[matomIndex];
            if (matcher != null) {
                return matcher.getHomologyType();
            }
        }
        ReadOnlySearchData searchData = isQuery ? querySearchData : targetSearchData;
        if (searchData.getAtno(matomIndex) == 136) {
            return getHomologyTypeIndex(searchData.getAliasStr(matomIndex));
        }
        return -1;
    }

    /**
     * The index is the HomologyGroup's ordinal, so the numbering follows the enum's declaration
     * order; an unknown alias gives -1.
     */
    private static int getHomologyTypeIndex(String alias) {
        HomologyGroup g = HomologyGroup.get(alias);
        return g != null ? g.ordinal() : -1;
    }

    /**
     * Aromaticity is only compared when neither atom is a homology atom; otherwise it always
     * passes.
     */
    @Override
    protected boolean compareAromaticity(int queryAtom, int targetAtom) {
        if (!homologySGSearchTargetData.isHomologyAtom(targetAtom) && !isAtomHomology(queryAtom, homologySGSearchQueryData)) {
            return super.compareAromaticity(queryAtom, targetAtom);
        }
        return true;
    }

    /**
     * Counts ring bonds of an atom on the side opposite to isQuery, using the ring classifier of
     * the given data; each count is computed once and cached.
     */
    public int countRingBonds(int othersAtom, boolean isQuery,
        HomologySGSearchData homologySGSearchData) {
        initRingClassifier(isQuery, homologySGSearchData);

        if (homologySGSearchData.ringBondCount[othersAtom] == -1) {
            // The slot is set to 0 before counting, so an atom without an original index is cached
            // as 0 and is not examined again.
            homologySGSearchData.ringBondCount[othersAtom] = 0;

            // An isQuery value of true reads target atoms, matching the molecule the ring
            // classifier was built on.
            ReadOnlySearchData searchData = isQuery ? targetSearchData : querySearchData;
            int atomidx = searchData.getInnerToRearrangedMap(othersAtom);

            assert atomidx == searchData.getInnerToRearrangedMap(othersAtom);
            
            // the atom has to be one of the independant atoms
            if (atomidx < 0) {
                // Atoms without an original index are left out of the ring classifier, so they
                // have no ring bonds.
                return 0;
            }
            
            // Only neighbors that also have an original index are asked about; for example, three
            // neighbors of which two share ring bonds give a count of 2.
            int[] neighbors = searchData.getNeighbors(othersAtom);
            for (int neighbor : neighbors) {
                int neighborAtomidx = searchData.getInnerToRearrangedMap(neighbor);
                if (neighborAtomidx >= 0 && homologySGSearchData.ringClassifier.isRingBond(atomidx, neighborAtomidx)) {
                    homologySGSearchData.ringBondCount[othersAtom]++;
                }
            }
        }

        return homologySGSearchData.ringBondCount[othersAtom];
    }

    /**
     * Builds the classifier and the count cache together, so ringBondCount is non-null whenever
     * ringClassifier is.
     */
    private void initRingClassifier(boolean isQuery, HomologySGSearchData homologySGSearchData) {
        if (homologySGSearchData.ringClassifier == null) {
            homologySGSearchData.ringClassifier = new BondClassifier();
            homologySGSearchData.ringClassifier.classify(isQuery ? targetMol : queryMol);
            // Every slot starts at -1, meaning not counted yet.
            homologySGSearchData.ringBondCount = ArrayTools.createArray((isQuery ? targetSearchData : querySearchData).getAtomCount(), -1);
        }
    }

    /**
     * Looks up the bond between two atoms of the side opposite to isQuery in the ring classifier,
     * after mapping both to original indexes.
     */
    public boolean isRingBond(int atom1, int atom2, boolean isQuery,
        HomologySGSearchData homologySGSearchData) {
        initRingClassifier(isQuery, homologySGSearchData);

        ReadOnlySearchData searchData = isQuery ? targetSearchData : querySearchData;

        int atomidx1 = searchData.getInnerToRearrangedMap(atom1);
        int atomidx2 = searchData.getInnerToRearrangedMap(atom2);

        // the atom has to be one of the independant atoms
        if (atomidx1 < 0 || atomidx2 < 0) {
            // If either atom has no original index, the pair is not a ring bond.
            return false;
        }

        return homologySGSearchData.ringClassifier.isRingBond(atomidx1, atomidx2);
    }

    /**
     * Hydrogen and heavy-neighbor counts are compared only when neither atom is a homology atom.
     */
    @Override
    protected boolean compareHydrogensAndNumberOfHeavyAtomConnections(int queryAtom, int targetAtom) {
        if (!homologySGSearchTargetData.isHomologyAtom(targetAtom) && !isAtomHomology(queryAtom, homologySGSearchQueryData)) {
            return super.compareHydrogensAndNumberOfHeavyAtomConnections(queryAtom, targetAtom);
        }
        return true;
    }

    /**
     * Only a target homology skips the chirality check; a query homology against a normal target
     * is still checked.
     */
    @Override
    protected boolean compareChiralities(int queryAtom, int targetAtom) {
        if (!homologySGSearchTargetData.isHomologyAtom(targetAtom)) {
            return super.compareChiralities(queryAtom, targetAtom);
        }
        return true;
    }

    /**
     * Cis/trans checking is skipped when either middle atom of the four, ta2 or ta3, is a target
     * homology atom.
     */
    @Override
    protected boolean canSkipCTChecking(int ta1, int ta2, int ta3, int ta4) {
        return (homologySGSearchTargetData.isHomologyAtom(ta2) ||
                homologySGSearchTargetData.isHomologyAtom(ta3));

    }

    //Check the generated hits at the end. Not during the search.
    @Override
    protected boolean statCheck() {
        return true;
    }

    /**
     * With query-side homology, the first query atom (lowest index) whose map entry with t is set
     * is returned, or -1 if none is.
     */
    @Override
    protected int getMatchingQuery(int[] hit, int t) {
        if (homologySGSearchQueryData == null) {
            return super.getMatchingQuery(hit, t);
        } else {
            for (int q = 0; q < querySearchData.getAtomCount(); q++) {
                if (map.getMap(q, t)) {
                    return q;
                }
            }
            return -1;
        }
    }

    /**
     * Returns whether the map was changed; it may clear the entry (query atom, target atom) when
     * the bonds around a target homology atom cannot take the query atom's bonds.
     */
    @Override
    protected boolean testNode(int internalQueryAtomIndex, int internalTargetAtomIndex) throws SearchException {
        boolean mapHasChanged = false;
        // A query homology may only stay on a target homology atom; against any other target the
        // pair is rejected at once.
        if (isAtomHomology(internalQueryAtomIndex, homologySGSearchQueryData)
                && !homologySGSearchTargetData.isHomologyAtom(internalTargetAtomIndex)) {
            return false; // the target (e.g. smiles) does not have the full info to delete something
        } else if (!homologySGSearchTargetData.isHomologyAtom(internalTargetAtomIndex)) {
            // Without a target homology the inherited test applies unchanged.
            return super.testNode(internalQueryAtomIndex, internalTargetAtomIndex);
        } else {
            DirectedEdge[] edgesOfTargetAtom = targetSearchData.getOutgoingEdgesOfAtom(internalTargetAtomIndex);
            DirectedEdge[] edgesOfQueryAtom = querySearchData.getOutgoingEdgesOfAtom(internalQueryAtomIndex);

            // Encodes the query and target edge counts; -1 for many target edges.
            int hashCode = edgesOfTargetAtom.length < 16 ? edgesOfQueryAtom.length * 16 + edgesOfTargetAtom.length : -1;
            // The key is query edges × 16 + target edges; for example, one query edge and three
            // target edges give 19, two and two give 34, and 16 or more target edges give -1,
            // which goes to the default branch.
            switch (hashCode) {
                // A query atom with no edges returns false here and skips the prohibitMatching
                // step at the end.
                case 0, 1, 2, 3, 4, 5, 6, 7, 8: // ? - X
                    return false;
                // Single edge on both sides: the entry is cleared unless that edge pair is
                // compatible and mapped, or the query neighbor is mapped to this same homology
                // atom.
                case 17: // ? - C
                    if (!areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0])
                            && !map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex)) { // ? = C
                        mapHasChanged = true;
                        map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                    } else {
                        mapHasChanged = false;
                    }
                    break;
                // One query edge against two, three or four target edges: the entry survives if
                // any target edge fits, or if the query neighbor is mapped to this homology atom.
                case 18: // ?(z) - C(y)
                    if (!areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[1])
                            && !map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex)) {
                        mapHasChanged = true;
                        map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                    } else {
                        mapHasChanged = false;
                    }
                    break;
                case 19: // ?(z) - C(y,x)
                    if (!areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[1])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[2])
                            && !map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex)) {
                        mapHasChanged = true;
                        map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                    } else {
                        mapHasChanged = false;
                    }
                    break;
                case 20: // ?(w) - C(z,y,x)
                    if (!areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[1])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[2])
                            && !areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[3])
                            && !map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex)) {
                        mapHasChanged = true;
                        map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                    } else {
                        mapHasChanged = false;
                    }
                    break;
                // Two edges on each side: kept if the edges fit straight or crossed with
                // compatible target neighbors, or if one query neighbor is mapped to this homology
                // atom and the other edge fits, or both neighbors are.
                case 34: // ??*? - C*?
                    if (
                            (
                                    (
                                            areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0])
                                                    && areCompatibleBondsAndMapped(edgesOfQueryAtom[1], edgesOfTargetAtom[1])
                                                    && areCompatibleAtoms(edgesOfTargetAtom[0].to(), edgesOfTargetAtom[1].to())
                                    )
                                            || (
                                            areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[1])
                                                    && areCompatibleBondsAndMapped(edgesOfQueryAtom[1], edgesOfTargetAtom[0])
                                                    && areCompatibleAtoms(edgesOfTargetAtom[0].to(), edgesOfTargetAtom[1].to())
                                    )
                                            || (
                                            map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex)
                                                    && (areCompatibleBondsAndMapped(edgesOfQueryAtom[1], edgesOfTargetAtom[0]) || areCompatibleBondsAndMapped(edgesOfQueryAtom[1], edgesOfTargetAtom[1]))
                                    )
                                            || (
                                            map.getMap(edgesOfQueryAtom[1].to(), internalTargetAtomIndex)
                                                    && (areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[0]) || areCompatibleBondsAndMapped(edgesOfQueryAtom[0], edgesOfTargetAtom[1]) || map.getMap(edgesOfQueryAtom[0].to(), internalTargetAtomIndex))
                                    )
                    )
                    ) {
                        mapHasChanged = false;
                    } else {
                        mapHasChanged = true;
                        map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                    }
                    break;
                // Backtracking over query edges: ind[dep] is the next target edge to try for query
                // edge dep, and usd marks target edges already taken.
                default:
                    int dep = 0;
                    boolean notFinishedBacktrack = true;
                    // Both arrays are reset here, so nothing from an earlier testNode or refine
                    // call carries over.
                    Arrays.fill(ind, 0);
                    Arrays.fill(usd, 0, usd.length, false);
                    boolean found = false;
                    while (notFinishedBacktrack) {
                        if (dep < edgesOfQueryAtom.length) {
                            // An entry equal to usd.length means the edge was taken by the
                            // homology itself, and that edge has no other choice left when the
                            // search backtracks to it.
                            if (ind[dep] < usd.length) {
                                // A query neighbor mapped to this homology atom is taken by the
                                // homology; ind[dep] becomes usd.length, then usd.length - 1 after
                                // the decrement, which isCompatibleWithTheRest skips.
                                if (map.getMap(edgesOfQueryAtom[dep].to(), internalTargetAtomIndex)) {
                                    ind[dep] = usd.length;
                                    found = true;
                                } else {
                                    found = false;
                                    // The scan advances ind[dep] past each candidate, so on
                                    // success it points one beyond the chosen edge.
                                    while (!found && ind[dep] < edgesOfTargetAtom.length) {
                                        found = !usd[ind[dep]]
                                                && areCompatibleBondsAndMapped(edgesOfQueryAtom[dep], edgesOfTargetAtom[ind[dep]])
                                                && isCompatibleWithTheRest(dep, internalTargetAtomIndex, edgesOfTargetAtom[ind[dep]].to());
                                        ind[dep]++;
                                    }
                                }
                            }
                            if (found) {
                                // Steps back to the chosen edge before marking it used and going
                                // one level deeper.
                                ind[dep]--;
                                usd[ind[dep]] = true;
                                dep++;
                            } else {
                                // No edge fits at this depth: it restarts from 0, and the previous
                                // depth gives up its edge and tries the next one.
                                ind[dep] = 0;
                                dep--;
                                if (dep >= 0) {
                                    usd[ind[dep]] = false;
                                    ind[dep]++;
                                } else {
                                    // Backtracking below depth 0 means no assignment of target
                                    // edges exists, so the pair is removed from the map.
                                    map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
                                    mapHasChanged = true;
                                    notFinishedBacktrack = false;
                                }
                            }
                        } else {
                            // Every query edge has a target edge, so the entry is kept and
                            // mapHasChanged stays false.
                            notFinishedBacktrack = false;
                        }
                    }
                    break;
            }
        }
        // Any path that leaves the entry cleared, whether cleared now or earlier, is passed on to
        // the target homology's matcher through prohibitMatching.
        if (!map.getMap(internalQueryAtomIndex, internalTargetAtomIndex)) {
            homologySGSearchTargetData.homologyMatchers[internalTargetAtomIndex].prohibitMatching(internalQueryAtomIndex);
        }

        return mapHasChanged;
    }

    /**
     * A homology atom keeps its other candidates: the row is cleared only for a non-homology query
     * atom, and the column only for a non-homology target atom.
     */
    @Override
    protected void clearRowColumn(int qAtom, int tAtom) {
        boolean queryHg = isAtomHomology(qAtom, homologySGSearchQueryData);
        if (!queryHg) {
            map.clearRowExcept(qAtom, tAtom);
        }
        boolean targetHg = homologySGSearchTargetData.isHomologyAtom(tAtom);
        if (!targetHg) {
            map.clearColumnExcept(qAtom, tAtom);
        }
    }

    /**
     * Checks that the target neighbor chosen at each earlier depth is compatible with newAtom;
     * depths holding the usd.length - 1 marker are skipped.
     */
    @Override
    protected boolean isCompatibleWithTheRest(int dep, int internalTargetAtomIndex, int newAtom) {
        int[] neighbors = targetSearchData.getNeighbors(internalTargetAtomIndex);
        for (int i = 0; i < dep; i++) {
            // The indexes are edge positions, used here to index the target atom's neighbor array.
            if (ind[i] < usd.length - 1) {
                int oldAtom = neighbors[ind[i]];
                if (!areCompatibleAtoms(oldAtom, newAtom)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Like isCompatibleWithTheRest, but the candidates are the ends of the given edge array, and
     * the new atom is the one chosen at depth dep.
     */
    private boolean isCompatibleWithTheRest2(int dep, DirectedEdge[] bInd) {
        int newAtom = bInd[ind[dep]].to();
        for (int i = 0; i < dep; i++) {
            if (ind[i] < usd.length - 1) {
                int oldAtom = bInd[ind[i]].to();
                if (!areCompatibleAtoms(oldAtom, newAtom)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds matcher structures for the target side and, if present, the query side; the matchers
     * must have been created first.
     */
    @Override
    protected void initHomology() {
        LOGGER.log(System.Logger.Level.DEBUG, "Initializing matchers.");
        homologySGSearchTargetData.initHomology();
        if (homologySGSearchQueryData != null) {
            homologySGSearchQueryData.initHomology();
        }
    }

    /**
     * After the inherited bookkeeping, the matchers of both sides learn about the new pair (q, t);
     * in full or duplicate searches the query homologies are also pruned around t.
     */
    @Override
    protected void addToHit(int q, int t) {
        super.addToHit(q, t);
        // For the target side, q is the atom matched into target homology atoms.
        updateHomologyMatcherMaps(q, t, homologySGSearchTargetData, false);
        if (homologySGSearchQueryData != null) {
            // Arguments are swapped, because for the query side the matched atom is the target
            // atom t.
            updateHomologyMatcherMaps(t, q, homologySGSearchQueryData, true);
            if(SearchTypeUtils.isFullOrDuplicateSearch(searchOptionsAlgOnly.getSearchType())){
                refineNeighborsMap(q, t);
            }
        }
    }

   
            
    /**
     * Once all neighbors of a query homology are matched, checks that its critical parts can still
     * be attached through the target border bonds, and stops at the first query atom whose map row
     * becomes empty.
     */
    @Override
    protected void refineForHomologies() throws SearchException {
        // checkMapOfMatched sets foundZeroLineInMap when it fails, so that result is kept and not
        // reset below.
        if (!checkMapOfMatched()) {
            return;
        }
        if (homologySGSearchQueryData == null) {
            return;
        }
        foundZeroLineInMap = false;
        for (int queryAtomIndex = 0; queryAtomIndex < homologySGSearchQueryData.homologyMatchers.length; queryAtomIndex++) {
            HomologyMatcher qHgMatcher = homologySGSearchQueryData.homologyMatchers[queryAtomIndex];
            // Query atoms 0 to depth - 1 are the matched ones, so depth above the largest neighbor
            // index means every neighbor of this homology is matched; an atom with no neighbors
            // gives -1 and always passes.
            if (qHgMatcher != null && depth > getMaxNeighbor(queryAtomIndex, true)) {
                for (int c = 0; c < qHgMatcher.getNumberOfCriticalParts(); c++) {
                    // From its use here, row 0 holds target border atoms and row 1 holds the atoms
                    // they bond to outside the part, pair by pair.
                    int [][] borderNeigh = qHgMatcher.getPossibleBorderAtoms(c);
                    // A part is skipped when there is no border data, or when its first border
                    // atom is itself a target homology.
                    if (borderNeigh != null && ((borderNeigh[0].length <= 0) || (!homologySGSearchTargetData.isHomologyAtom(borderNeigh[0][0])))) {
                        DirectedEdge [] outgoingEdgesOfQueryAtom = querySearchData.getOutgoingEdgesOfAtom(queryAtomIndex);
                        // The part is ruled out when the query atom has more bonds than there are
                        // border bonds, or when the substitution count fails for the heavy atoms
                        // in row 1.
                        if ((outgoingEdgesOfQueryAtom.length > borderNeigh[0].length)
                        || (!isSubstitutionCountOK(queryAtomIndex, -1, getHeavyTargetAtomCount(borderNeigh[1])))) {
                            int criticalAtom = qHgMatcher.getCriticalAtom(c, 0);
                            qHgMatcher.prohibitMatching(criticalAtom);
                        } else {
                            // For each border pair the bond is found among the border atom's
                            // outgoing edges; if no edge leads to the partner, the slot stays
                            // null.
                            DirectedEdge [] externallyConnectingBonds = new DirectedEdge[borderNeigh[0].length];
                            for (int b = 0; b < externallyConnectingBonds.length; b++) {
                                DirectedEdge [] outgoingEdges = targetSearchData.getOutgoingEdgesOfAtom(borderNeigh[0][b]);
                                for (DirectedEdge outgoingEdge : outgoingEdges) {
                                    if (outgoingEdge.to() == borderNeigh[1][b]) {
                                        externallyConnectingBonds[b] = outgoingEdge;
                                        break;
                                    }
                                }
                            }

                            if (!qHgMatcher.checkExternalConnections(externallyConnectingBonds)) {
                                qHgMatcher.prohibitMatching(qHgMatcher.getCriticalAtom(c, 0));
                            }
                            // The external bonds are matched against the query atom's bonds
                            // in the same way as in the core SGS procedure.
                            int dep = 0;
                            boolean notFinishedBacktrack = true;
                            
                            int extBondNum = externallyConnectingBonds.length;
                            // usd is grown when there are more external bonds than slots.
                            if (usd.length < extBondNum) {
                                initUsdBacktrackArray(extBondNum);
                            }
                            Arrays.fill(ind, 0);
                            Arrays.fill(usd, 0, usd.length, false);
                            boolean found = false;
                            while (notFinishedBacktrack) {
                                if (dep < outgoingEdgesOfQueryAtom.length) {
                                    found = false;
                                    // Same backtracking as the default branch of testNode, but the
                                    // candidates are the external bonds and no query neighbor can
                                    // be taken by the homology itself.
                                    while (!found && ind[dep] < borderNeigh[0].length) {
                                        found = !usd[ind[dep]]
                                                     && areCompatibleBondsAndMapped(outgoingEdgesOfQueryAtom[dep], externallyConnectingBonds[ind[dep]])
                                                     && isCompatibleWithTheRest2(dep, externallyConnectingBonds);
                                        ind[dep]++;
                                    }
                                    if (found) {
                                        ind[dep]--;
                                        usd[ind[dep]] = true;
                                        dep++;
                                    } else {
                                        ind[dep] = 0;
                                        dep--;
                                        if (dep >= 0) {
                                            usd[ind[dep]] = false;
                                            ind[dep]++;
                                        } else {
                                            // No assignment of external bonds fits the query
                                            // atom's bonds, so the part's first critical atom is
                                            // ruled out.
                                            int criticalAtom = qHgMatcher.getCriticalAtom(c, 0);
                                            qHgMatcher.prohibitMatching(criticalAtom);
                                            // No assignment exists for the external bonds, so the
                                            // backtracking ends, whether or not the map changed.
                                            notFinishedBacktrack = false;
                                        }
                                    }
                                } else {
                                    notFinishedBacktrack = false;
                                }
                            }
                        }
                    }
                }
                // Stops at the first query atom left with an empty map row; the flag is also read
                // by isValidHitInner after refine.
                foundZeroLineInMap |= checkZeroLine(queryAtomIndex);
                if (foundZeroLineInMap) {
                    return;
                }
            }
        }
    }



    /**
      * Counts the number of true atoms (no h-s)
      *
      * @param atomIndexes target atoms
      * @return The real atom number.
      */
   private int getHeavyTargetAtomCount(int [] atomIndexes) {
       // For example, atnos {6, 1, 1} with massnos {0, 0, 2} give 2, because a hydrogen with a
       // nonzero mass number is counted.
       int heavyAtomCount = 0;
       for (int i : atomIndexes) {
           if (targetSearchData.getAtno(i) != 1 || (targetSearchData.getMassno(i) != 0)) {
                heavyAtomCount++;
           }
       }
       return heavyAtomCount;
   }


  /**
    * Returns true if every matched atom is still mapped to its current target atom.
    * @return <code>false</code> if there is an atom where there is no mapping.
    */
    protected boolean checkMapOfMatched() {
        // Pairs query atom i with the target atom stored in idx[i]; on failure foundZeroLineInMap
        // is set as a side effect.
        for (int i = 0; i < depth; i++) {
            if (!map.getMap(i,idx[i])) { // No mapping
                foundZeroLineInMap = true;
                return false;
            }
        }
        return true;
    }



    /**
     * Among query homology atoms that have a homology neighbor, each non-homology target atom
     * stays with the lowest-indexed one mapped to it; the others are barred from it.
     */
    @Override
    protected void clearAmbiguousHits() {
        if (homologySGSearchQueryData == null) {
            return;
        }
        IntVector ambigHom = new IntVector();
        // One homology neighbor is enough to put an atom on the list.
        for (int i = 0; i < querySearchData.getAtomCount(); i++) {
            if (homologySGSearchQueryData.isHomologyAtom(i)) {
                int [] neighbV = getNeighbors(i, true);
                for (int neigh : neighbV) {
                    if (homologySGSearchQueryData.isHomologyAtom(neigh)) {
                        ambigHom.add(i);
                        break; // it is enough to check a single neighbour
                    }
                }
            }
        }
        if (ambigHom.isEmpty()) {
            return;
        }
        int[] ambigHomV = ambigHom.toArray();
        for (int t = 0; t < targetSearchData.getAtomCount(); t++) {
            if (!homologySGSearchTargetData.isHomologyAtom(t)) {
                int firstQInd = -1;
                // For example, adjacent query homologies 3 and 5 both mapped to target 9 leave 9
                // with 3 and call prohibitMatching(9) on 5's matcher.
                for (int q : ambigHomV) {
                    if (map.getMap(q, t)) {
                        if (firstQInd == -1) {
                            firstQInd = q;
                        } else {
                            homologySGSearchQueryData.homologyMatchers[q].prohibitMatching(t);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the query atom's map row has no set entry, or when an already matched query
     * homology has lost the entry for its current target.
     */
    private boolean checkZeroLine(int i) {
        if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
            LOGGER.log(System.Logger.Level.TRACE, "Checking Zero line for atom:" + i);
        }
        if (homologySGSearchQueryData != null) {
            if (homologySGSearchQueryData.isHomologyAtom(i)) {
                if (i < depth && (!map.getMap(i, idx[i]))) {//If this matched (i.e.: matches with atom i)
                    return true;
                }
            }
        }
        // The row is empty only if no target atom is set for query atom i.
        for (int j = 0; j < targetSearchData.getAtomCount(); j++) {
            if (map.getMap(i, j)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only acts for a non-homology target atom t, with query-side data present.
     */
    private void refineNeighborsMap(int q, int t) {
        if (homologySGSearchQueryData == null && !homologySGSearchTargetData.isHomologyAtom(t)) {
            return;
        }
        if (homologySGSearchTargetData.isHomologyAtom(t)) {
            return;
        }
        int[] qNeighbors = getNeighbors(q, true);
        int[] tNeighbors = getNeighbors(t, false);
        for (int i = 0; i < querySearchData.getAtomCount(); i++) {
            // Query homologies that are neither q nor a neighbor of q may not take any neighbor of
            // t.
            if ((i != q) && homologySGSearchQueryData.isHomologyAtom(i) && !ArrayTools.contains(qNeighbors, i)) {
                for (int tNeigh : tNeighbors) {
                    homologySGSearchQueryData.homologyMatchers[i].prohibitMatching(tNeigh);
                }
            }
        }
    }

    /**
     * Among this side's homology atoms whose map entry with matchingInd is set, the one equal to
     * hgSideInd records matchingInd through add, and all the others call prohibitMatching on it.
     */
    private void updateHomologyMatcherMaps(int matchingInd, int hgSideInd, HomologySGSearchData homologySGSearchData, boolean isQuery) {
        
        // get mappable homologies
        List<Integer> mappableHomologies = Arrays.stream(homologySGSearchData.homologyMAtomIndexes).filter(
            homologyIndex -> getMapToHomology(matchingInd, homologyIndex, isQuery)).boxed().toList();
        
        
        
        // add matchingInd to the particular homology's possible row.
        mappableHomologies.forEach(homologyIndex -> {
            // For example, target homologies {4, 7} both mapped to query atom 2, with 2 matched to
            // 4: matcher 4 gets add(2) and matcher 7 gets prohibitMatching(2).
            if (homologyIndex == hgSideInd) {
                homologySGSearchData.homologyMatchers[homologyIndex].add(matchingInd);
            } else {
                homologySGSearchData.homologyMatchers[homologyIndex].prohibitMatching(matchingInd);
            }
        });
    }

    /**
     * After the inherited removal, the matchers are told about the removed pair; a query homology
     * is also barred from t, and from its last 2D hit targets when called after a hit.
     */
    @Override
    protected void removeFromHit(int q, int t, boolean afterHit) {
        super.removeFromHit(q, t, afterHit);
        if (homologySGSearchTargetData.isHomologyAtom(t)) {
            if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                LOGGER.log(System.Logger.Level.TRACE, "Removing from hit: " + q + "  homology:" + t);
            }
            homologySGSearchTargetData.homologyMatchers[t].removeFromHit(q);
        }
        if (homologySGSearchQueryData != null && homologySGSearchQueryData.isHomologyAtom(q)) {
            if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                LOGGER.log(System.Logger.Level.TRACE, "Removing from hit: homology:" + q + "  " + t);
            }

            homologySGSearchQueryData.homologyMatchers[q].removeFromHit(t);
            homologySGSearchQueryData.homologyMatchers[q].prohibitMatching(t);
            if ((afterHit) && (lastIdxAt2DHit != null)) {
                for (int i : lastIdxAt2DHit[q]) {
                    homologySGSearchQueryData.homologyMatchers[q].prohibitMatching(i);
                }
            }
            // pushMap runs only on the query-homology path, after the matcher updates above.
            pushMap(depth);
        }
    }

    /**
     * With query-side homology, a hit is dropped if, for every query atom, its target group lies
     * within the same atom's group in an earlier hit.
     */
    @Override
    protected boolean isValidHit(SearchHit hit) throws SearchException {
        int [][] hit2D = hit.getGroupHit();
        if (homologySGSearchQueryData != null) {
            for (SearchHit prevHit : hits.getSearchHits()) {
                int [][] prev2DHit = prevHit.getGroupHit();
                boolean isSubsetOfPrev = true;
                outer:
                for (int q = 0; q < hit2D.length; q++) {
                    int [] atomhit = hit2D[q];
                    for (int t : atomhit) {
                        int [] prevAtomHit = prev2DHit[q];
                        // For example, an earlier group {4, 5} and a new group {4} for every atom
                        // make the new hit a subset, so it is rejected.
                        if (!ArrayTools.contains(prevAtomHit, t)) {
                            isSubsetOfPrev = false;
                            break outer;
                        }
                    }
                }
                if (isSubsetOfPrev) {
                    return false;
                }
            }
        }
        return super.isValidHit(hit);
    }


    /**
     * Applies only to equality searches; others pass. A hit fails when a homology pair has an
     * unmatched, non-hydrogen target neighbor that is compatible with all of singleHDef and all of
     * the hit.
     */
    @Override
    protected boolean isValidFullFragmentHit(int [] hit) {
        if (!SearchTypeUtils.isEqualitySearch(searchOptionsAlgOnly.getSearchType())) {
            return true;
        }
        int[] singleHDef = getSingleHDefMatomIndexes(hit);
        for (int i = 0; i < targetSearchData.getAtomCount(); i++) {
            int origAtomIdx = targetSearchData.getInnerToRearrangedMap(i);
            if (origAtomIdx >= 0) {
                if (targetSearchData.getAtno(i) != 1){
                    // Only target atoms with an original index, a non-hydrogen atno and a matching
                    // query atom are examined.
                    int q = getMatchingQuery(hit, i);
                    if (q != -1) {
                        // Either side being a homology is enough to check the neighbors.
                        if ((homologySGSearchTargetData.isHomologyAtom(i)) || (homologySGSearchQueryData != null && homologySGSearchQueryData.isHomologyAtom(q))) {
                            int[] neighBV = getNeighbors(i, false);
                            for (int n : neighBV) {
                                int origAtomIdxN = targetSearchData.getInnerToRearrangedMap(n);
                                //Neighbour is a (matchable) real atom or H without special stuff
                                if (origAtomIdxN >= 0 && targetSearchData.getAtno(n) != 1
                                        && isCompatibleWithAll(origAtomIdxN, singleHDef) && getMatchingQuery(hit, n) == -1) {

                                    if (isCompatibleWithAll(origAtomIdxN, hit)) {
                                        return false; // Because it is not allowed to substitute in homology
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return true;
    }



    /**
     * Checks run in order: full fragment, target matcher final checks, query matcher final checks,
     * map refinement, zero-row flag, border property, then the inherited checks; any failure
     * returns false at once.
     */
    @Override 
    protected boolean isValidHitInner(SearchHit hit) throws SearchException {
        
        if (!isValidFullFragmentHit(hit.getSingleHit())) {
            LOGGER.log(System.Logger.Level.DEBUG, "isValidFullFragmentHit() fails");
            return false;
        }
        
        for (HomologyMatcher m : homologySGSearchTargetData.homologyMatchers) {
            if (m != null && !m.finalCheck()) {
                return false;
            }
        }

        if (homologySGSearchQueryData != null) {
            for (HomologyMatcher m : homologySGSearchQueryData.homologyMatchers) { // Check possible b.p. molecules
                if (m != null && !m.finalCheck()) {
                    return false;
                }
            }
            // refine runs only for query-side homology, and leaves foundZeroLineInMap set if a map
            // row became empty.
            refine();
            if (foundZeroLineInMap) {
                return false;
            }
            if (!isValidHitInnerSProperty(homologySGSearchQueryData.homologyMatchers, hit)) {
                return false;
            }
        }

        return super.isValidHitInner(hit);
    }

    /**
     * Rebuilds the group hit so each query homology lists all its mappable targets, then checks
     * the border atoms of the part each homology was matched to.
     */
    private boolean isValidHitInnerSProperty(HomologyMatcher[] matchers, SearchHit hit) {
        int[] singleHit = hit.getSingleHit();
        int [][] groupHitWithQHomologyHit = new int[singleHit.length][];
        for (int queryAtomIndex = 0; queryAtomIndex < singleHit.length; queryAtomIndex++) {
            if (homologySGSearchQueryData.isHomologyAtom(queryAtomIndex)) {
                groupHitWithQHomologyHit[queryAtomIndex] = getQHomologyHits(queryAtomIndex, singleHit[queryAtomIndex]);
            } else {
                groupHitWithQHomologyHit[queryAtomIndex] = hit.getGroupHit()[queryAtomIndex];
            }
        }
        for (int queryAtomIndex = 0; queryAtomIndex < singleHit.length; queryAtomIndex++) {
            HomologyMatcher matcher = matchers[queryAtomIndex];
            if (matcher != null) {
                int targetAtomIndex = singleHit[queryAtomIndex];
                // The matched target atom is looked up among the matcher's critical parts first,
                // and then among its optional parts.
                int critInd = matcher.getCritical(targetAtomIndex);
                if (critInd == -1) {
                    critInd = matcher.getOptional(targetAtomIndex);
                    assert(critInd != -1);
                }
                // Row 1 of the border data, the atoms outside the part, is passed to HitValidator
                // together with the rebuilt group hit.
                int[][] possibleBorderAtoms = matcher.getPossibleBorderAtoms(critInd);
                if (possibleBorderAtoms != null && !HitValidator.checkSAsDrawnQProp(querySearchData, targetSearchData, queryAtomIndex, possibleBorderAtoms[1], new SearchHit(groupHitWithQHomologyHit))) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Counts the atom's neighbors on the chosen side.
     */
    public int getBondCount(int atomIdx, boolean isQuery) {
        return (isQuery ? querySearchData : targetSearchData).getNeighbors(atomIdx).length;
    }

    /**
     * Maps the atom to its original index, then to the Markush diagram atom, and returns its bonds
     * plus attachments minus its explicit hydrogens.
     */
    public int getMarkushBondCount(int matomIdx, boolean isQuery) {
        int atomIdx = (isQuery ? querySearchData : targetSearchData).getInnerToRearrangedMap(matomIdx);
        int markushAtomIdx = (isQuery ? querySg : targetSg).getConvertedAtomIndex(atomIdx);
        MolAtom atom = (isQuery ? queryMarkushDiagram : targetMarkushDiagram).getAtom(markushAtomIdx);
        return MolImportUtil.countBondsAndAttachments(atom) - atom.getExplicitHcount();
    }

    public int getAtomCount(boolean isQuery) {
        return isQuery ? querySearchData.getAtomCount() : targetSearchData.getAtomCount();
    }

    /**
     * A null data object means that side has no homologies, so the answer is false.
     */
    public boolean isAtomHomology(int i, HomologySGSearchData homologySGSearchData) {
        if (homologySGSearchData != null && homologySGSearchData.isHomologyAtom(i)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 for an atom without an original index, or the ring index from the other data's
     * homology ring classifier.
     */
    public int getRingIndex(int i, boolean isQuery, HomologySGSearchData otherHomologySGSearchData) {
        int origAtomIdx = (isQuery ? querySearchData : targetSearchData).getInnerToRearrangedMap(i);
        return (origAtomIdx < 0) ? -1 : otherHomologySGSearchData.getHomologyRingClassifier().getRingIndex(origAtomIdx);
    }

    /**
     * Entries that map to a negative index are left out, so the result may be shorter than the
     * ring.
     */
    public int[] getRing(int ringIndex, boolean hgMatchedByQuery, HomologySGSearchData homologySGSearchData) {
        int[] atomIdx = homologySGSearchData.homologyRingClassifier.getRing(ringIndex);
        IntVector matomV = new IntVector();

        // delete h atoms, convert atom index
        for (int i = 0; i < atomIdx.length; i++) {
            int matomIdx = (hgMatchedByQuery ? querySearchData : targetSearchData).getRearrangedToInnerMap(atomIdx[i]);
            if (matomIdx >= 0) {
                matomV.add(matomIdx);
            }
        }

        return matomV.toArray();
    }

    /**
     * Returns the type of the edge from fro to to on the chosen side, or -1 when no such edge
     * exists.
     */
    public int getBTypeBetweenAtomsMatched(int fro, int to, boolean isQuery) {
        DirectedEdge[] outgoingEdges = (isQuery ? querySearchData : targetSearchData).getOutgoingEdgesOfAtom(fro);
        for (DirectedEdge currentEdge : outgoingEdges) {
            if (currentEdge.to() == to) {
                return currentEdge.getType();
            }
        }

        return -1;
    }

    public int getAtomTypeMatched(int q, boolean isQuery) {
        return (isQuery ? querySearchData : targetSearchData).getAtno(q);
    }

    public int getIsotopeMatched(int q, boolean isQuery) {
        return (isQuery ? querySearchData : targetSearchData).getMassno(q);
    }

    /**
     * bIdx is a position in the atom's outgoing edge array and must be within it.
     */
    public int getBondType(int atomIdx, int bIdx, boolean isQuery) {
        return (isQuery ? querySearchData : targetSearchData).getOutgoingEdgesOfAtom(atomIdx)[bIdx].getType();
    }

    public int[] getNeighbors(int atom, boolean isQuery) {
        return (isQuery ? querySearchData : targetSearchData).getNeighbors(atom);
    }

    /**
     * The flag is passed to getNeighbors as isQuery; with no neighbors it returns -1, so any depth
     * exceeds it.
     */
    private int getMaxNeighbor(int atom, boolean otherSide) {
        int[] neigh = getNeighbors(atom, otherSide);
        if (neigh == null || neigh.length == 0) {
            return -1;
        }
        return ArrayTools.max(neigh);
    }

    /**
     * For a query-side homology the homology index is the map row; for a target-side homology it
     * is the column.
     */
    public void clearMapToHomology(int otherInd, int hgInd, boolean isQuery) {
        if (isQuery) {
            map.clearMap(hgInd, otherInd);
        } else {
            map.clearMap(otherInd, hgInd);
        }
    }

    public boolean getMapToHomology(int otherInd, int hgInd, boolean isQuery) {
        if (isQuery) {
            return map.getMap(hgInd, otherInd);
        } else {
            return map.getMap(otherInd, hgInd);
        }
    }

    /**
     * A query homology gets every target atom set in its map row, in ascending order and possibly
     * empty, not only firstHit.
     */
    @Override
    protected int[] getQHomologyHits(int hgInd, int firstHit) {
        if (homologySGSearchQueryData != null && homologySGSearchQueryData.isHomologyAtom(hgInd)) { // All mappings having the actual hb.p. atom are eligible.
            IntVector mappableAtoms = new IntVector();
            for (int i = 0; i < targetSearchData.getAtomCount(); i++) {
                if (map.getMap(hgInd, i)) {
                    mappableAtoms.add(i);
                }
            }
            return mappableAtoms.toArray();
        } else {
            return super.getQHomologyHits(hgInd, firstHit);
        }
    }

    /**
     * With isQuery false an index counts as matched when it is below depth; with isQuery true it
     * counts when it appears in idx[0..depth-1].
     */
    public final boolean isAtomAlreadyMatched(int atomInd, boolean isQuery) {
        if (!isQuery) {
            return atomInd < depth;
        } else {
            for (int i = 0; i < depth; i++) {
                if (idx[i] == atomInd) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns false for every atom.
     */
    public boolean canBeNonMapped(int currAtom) {
        return false;
    }


    public ReadOnlySearchData getSearchData(boolean isQuery) {
        return isQuery ? querySearchData : targetSearchData;
    }

    public HomologySGSearchData getHomologySGSearchQueryData() {
        return homologySGSearchQueryData;
    }

    public HomologySGSearchData getHomologySGSearchTargetData() {
        return homologySGSearchTargetData;
    }
}
