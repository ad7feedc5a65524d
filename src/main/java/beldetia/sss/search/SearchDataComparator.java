package beldetia.sss.search;

import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.QueryProperties;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.struc.Molecule;

/**
 * This class compares query and target atoms and bonds.
 */
public class SearchDataComparator {

    private static final System.Logger LOGGER = System.getLogger(SearchDataComparator.class.getName() + ".general");

    private final ReadOnlySearchData querySearchData;
    private final ReadOnlySearchData targetSearchData;
    private final MolSearchOptions searchOptions;

    public SearchDataComparator(ReadOnlySearchData querySearchData, ReadOnlySearchData targetSearchData, MolSearchOptions searchOptions) {
        this.querySearchData = querySearchData;
        this.targetSearchData = targetSearchData;
        this.searchOptions = searchOptions;
    }

    /**
     * Check hydrogen requirements.
     * Returns true if
     * - the implicit H count is undetermined on target or
     * - the query atom has no hydrogen count requirement or
     * - =n hydrogen count requirement is satisfied or
     * - >n hydrogen count requirement is satisfied
     */
    boolean isHydrogenOK(final int queryAtom, final int targetAtom) {
        final QueryProperties queryProperties = querySearchData.getQueryProperties();
        final QueryProperties targetProperties = targetSearchData.getQueryProperties();

        // If the target's implicit H count can't be determined, the hydrogen requirement is
        // accepted rather than rejected.
        if (!StructureSearchUtils.isImplicitHCountDeterminable(targetAtom, targetProperties)) {
            return true;
        }
        // A query count of -1 means no requirement; '=' needs an exact count, '>' accepts any
        // target count at or above the query count, and any other relation character fails.
        return (queryProperties.getHydrogenCount(queryAtom) == -1
            || (queryProperties.getHydrogenGreaterRelation(queryAtom) == '=' && targetProperties.getHydrogenCount(targetAtom) == queryProperties.getHydrogenCount(queryAtom))
            || (queryProperties.getHydrogenGreaterRelation(queryAtom) == '>' && targetProperties.getHydrogenCount(targetAtom) >= queryProperties.getHydrogenCount(queryAtom)));
    }

    /**
     * Check connection requirements.
     * Returns true if the implicit H count is undetermined on target or query, or the connection count does not matter, or the connection count is satisfied.
     */
    boolean isConnectionOK(final int queryAtom, final int targetAtom) {
        final QueryProperties queryProperties = querySearchData.getQueryProperties();
        final QueryProperties targetProperties = targetSearchData.getQueryProperties();

        // Either side having an undeterminable implicit H count makes the connection count
        // unreliable, so the check passes.
        if (!StructureSearchUtils.isImplicitHCountDeterminable(targetAtom, targetProperties)
            || (!StructureSearchUtils.isImplicitHCountDeterminable(queryAtom, queryProperties))) {
            return true;
        }

        // Connection counts are compared only when the query carries them and the query atom's
        // value is not -1; then they must be equal.
        return (!queryProperties.containsConnectionCount()) || (queryProperties.getConnectionCount(queryAtom) == -1)
            || (queryProperties.getConnectionCount(queryAtom) == targetProperties.getConnectionCount(targetAtom));
    }

    /**
     * Checks the ring bond count. Unless the query requires the ring bond count as drawn, counts above 4 are treated as equal.
     */
    boolean isRingBondCountOk(final int queryAtom, final int targetAtom) {
        final QueryProperties queryProperties = querySearchData.getQueryProperties();

        // -1 means the query atom places no constraint on ring bond count.
        final int qRbc = StructureSearchUtils.getRingBondCount(queryProperties, queryAtom);
        if (qRbc == -1) {
            return true;
        }

        final int tRbc = targetSearchData.getQueryProperties().getRingBondCount(targetAtom);
        if (queryProperties.hasRingBondCountAsDrawn(queryAtom)) {
            return qRbc == tRbc;
        } else {
            // Without "as drawn", counts are capped at 4 before comparing, so a query of 4 matches
            // a target of 5 or 6, while 2 still needs exactly 2.
            int actRbQ = Math.min(qRbc, 4);
            int actRbT = Math.min(tRbc, 4);
            return actRbQ == actRbT;
        }
    }

    /**
     * Checks the ring count of the query atom against the target atom.
     */
    boolean isRingCountOk(final int queryAtom, final int targetAtom) {
        // -1 means the query atom does not restrict the ring count.
        final int queryRingCount = StructureSearchUtils.getRingCountInfo(querySearchData.getQueryProperties(), queryAtom);
        return (queryRingCount == -1 || queryRingCount == targetSearchData.getQueryProperties().getRingCount(targetAtom));
    }

    /**
     * Checks the smallest ring size.
     */
    boolean isSmallestRingSizeOk(final int queryAtom, final int targetAtom) {
        // -1 means no restriction; otherwise the smallest ring sizes must be equal.
        int querySmallestRingSize = querySearchData.getQueryProperties().getSmallestRingSize(queryAtom);
        return (querySmallestRingSize == -1 || querySmallestRingSize == targetSearchData.getQueryProperties().getSmallestRingSize(targetAtom));
    }

    /**
     * Returns true if the two aromaticity codes are matching.
     */
    boolean compareAromaticity(final int queryAtom, final int targetAtom) {
        // Missing aromaticity data counts as code 0, which in the query matches any target.
        int aroQ = 0;
        if (querySearchData.hasAromatic()) {
            aroQ = querySearchData.getAromatic(queryAtom);
        }

        int aroT = 0;
        if (targetSearchData.hasAromatic()) {
            aroT = targetSearchData.getAromatic(targetAtom);
        }
        // In exact mode the bits from bit 5 upward must match exactly before the basic codes are
        // compared.
        if (searchOptions.isExactQueryAtomMatching()) {
            int aroQQ = aroQ >> 5;
            int aroQT = aroT >> 5;
            if (aroQQ != aroQT) {
                return false;
            }
        }
        // clear the bits above the basic aromaticity code
        aroQ &= ~0x60;
        aroT &= ~0x60;

        // Query code 0 accepts any target and target code 3 accepts any query; otherwise the basic
        // codes must be equal.
        if (aroQ == 0 || aroT == 3) {
            return true;
        }
        return (aroQ == aroT);
    }

    /**
     * Compares the valences of the query and target atoms.
     *
     * @param queryAtom                index of the query atom
     * @param targetAtom               index of the target atom
     * @param checkValenceOfAtomInMolQ if the query properties do not specify the valence of the atom, should valence be calculated from molecule
     * @return true if the two atoms do not contradict in the valence properties
     */
    boolean compareValence(final int queryAtom, final int targetAtom, final boolean checkValenceOfAtomInMolQ) {
        final QueryProperties queryProperties = querySearchData.getQueryProperties();
        final QueryProperties targetProperties = targetSearchData.getQueryProperties();

        boolean exactQueryAtomMatching = searchOptions.isExactQueryAtomMatching();
        // Valence is checked only in exact query atom matching or when valence matching is
        // switched on.
        if (!exactQueryAtomMatching && !searchOptions.isValenceMatching()) {
            return true;
        }

        final int valQMin = StructureSearchUtils.getValenceMin(queryProperties, queryAtom);
        // Outside exact mode, a query atom with no valence minimum is accepted.
        if (!exactQueryAtomMatching && valQMin == -1) {
            return true;
        }

        final int valQMax = StructureSearchUtils.getValenceMax(queryProperties, queryAtom);
        final int valTMin = StructureSearchUtils.getValenceMin(targetProperties, targetAtom);
        final int valTMax = StructureSearchUtils.getValenceMax(targetProperties, targetAtom);

        // The atoms match when the query range [valQMin, valQMax] and target range [valTMin,
        // valTMax] overlap, e.g. query 2..3 and target 3..4 share 3.
        if (valQMin <= valTMax //Q-T collision
            && valTMin <= valQMax) {//T-Q collision
            return true;
        }

        // On a failed overlap, -1 bounds are replaced by valences taken from the molecules and the
        // overlap test is repeated; without that option the mismatch stands.
        if (checkValenceOfAtomInMolQ) {
            // unspecified valences are taken from the molecules
            return (
                (valQMin != -1 ? valQMin : querySearchData.getValenceMin(queryAtom)) <= (valTMax != -1 ? valTMax : targetSearchData.getValenceMax(targetAtom)) && //Q-T collision
                    (valTMin != -1 ? valTMin : targetSearchData.getValenceMin(targetAtom)) <= (valQMax != -1 ? valQMax : querySearchData.getValenceMax(queryAtom)) //T-Q collision
            );
        } else {
            return false;
        }
    }

    /**
     * Compares two bonds.
     *
     * @param queryBond - the query SearchEdge object to be compared
     * @param targetBond - the target SearchEdge object to be compared
     * @return true if the bonds match
     * @throws SearchException if there is a problem comparing bond trees
     */
    boolean compareBonds(DirectedEdge queryBond, DirectedEdge targetBond) throws SearchException {
        SimpleNode[] qSmartsTrees = querySearchData.getSmartsBondTrees();
        SimpleNode[] tSmartsTrees = targetSearchData.getSmartsBondTrees();

        // Exact bond matching needs an exact edge match, and when the query bond has a SMARTS tree
        // the target bond must have one that compares equal.
        if (searchOptions.isExactBondMatching()) {
            if (!queryBond.exactMatch(targetBond)) {
                return false;
            }
            if ((qSmartsTrees != null)
                && (qSmartsTrees[queryBond.getEdgeIndex()] != null)) {
                if ((tSmartsTrees == null)
                    || (tSmartsTrees[targetBond.getEdgeIndex()] == null)) {
                    return false;
                }
                return SimpleNode.compareSMARTSBondTrees(qSmartsTrees[queryBond.getEdgeIndex()], tSmartsTrees[targetBond.getEdgeIndex()]);
            }
        } else {
            // Topology 0 puts no constraint on the bond; 1024 and 2048 each require the target
            // bond to carry the same value.
            int queryTopology = querySearchData.getQueryProperties().getBondTopology(queryBond.getEdgeIndex());

            if (queryTopology != 0) {
                int targetBondTopology = targetSearchData.getQueryProperties().getBondTopology(targetBond.getEdgeIndex());

                if ((queryTopology == 1024 && targetBondTopology != 1024)
                    || (queryTopology == 2048 && targetBondTopology != 2048)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the SearchData objects of the query and the target.<br/>
     * For full or duplicate search checks if mol and query have the same number of atoms and bonds.
     * If the query has specific atom stereo, checks that the target has it too.
     * If mol and query have chirality initialized and WHOLE_SUBSET stereo search type is used, checks if query and target have atom stereo.
     */
    boolean preCheck(final boolean isMarkushSearch, final Molecule query) {
        // Counts and stereo are checked only when both sides were initialized in the same hydrogen
        // mode: special hydrogens only with none left to handle, or all hydrogens.
        if (((querySearchData.getInitMode() == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY) && (!querySearchData.hasSpecialHToHandle())
            && (targetSearchData.getInitMode() == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY) && (!targetSearchData.hasSpecialHToHandle()))
            || ((querySearchData.getInitMode() == HydrogenInitMode.INITMODE_ALL) && (targetSearchData.getInitMode() == HydrogenInitMode.INITMODE_ALL))) {

            boolean isFullOrDuplicateSearch = SearchTypeUtils.isFullOrDuplicateSearch(searchOptions.getSearchType());
            /* For full or duplicate search the atom and bond counts must match */
            if (isFullOrDuplicateSearch && !isMarkushSearch
                && ((HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY == querySearchData.getInitMode()) && (HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY == targetSearchData.getInitMode()))) {

                String inputFormat = query.getInputFormat();
                // A missing or cxsmarts input format is handled as SMARTS, and SMARTS queries skip
                // the atom and bond count comparison.
                if (inputFormat == null || inputFormat.equals("cxsmarts")) {
                    inputFormat = "smarts";
                }
                if (!inputFormat.equals("smarts") && (targetSearchData.getAtomCount() != querySearchData.getAtomCount() || targetSearchData.getEdgeCount() != querySearchData.getEdgeCount())) {
                    LOGGER.log(System.Logger.Level.DEBUG, "atom or bond length mismatch");
                    return false;
                }
            }

            /* If query has specific atom stereo check it on target */
            if (querySearchData.hasSpecificAtomStereo() && !targetSearchData.hasSpecificAtomStereo()) {
                // Stereo model 1 or a multivalent target disables the specific atom stereo check.
                if (searchOptions.getStereoModel() != 1 && !targetSearchData.hasMultiValent()) {
                    LOGGER.log(System.Logger.Level.DEBUG, "hasSpecificAtomStereo mismatch");
                    return false;
                }
            }

            /* If WHOLE_SUBSET stereo option is used than check atom stereo of query/target */
            if (querySearchData.hasChiralityAndParityInitialized() && targetSearchData.hasChiralityAndParityInitialized()) {

                // Stereo search type 2 with a model other than 1 and no multivalent target
                // triggers the atom stereo checks below.
                if (searchOptions.getStereoModel() != 1 && searchOptions.getStereoSearchType() == 2 && !targetSearchData.hasMultiValent()) {
                    if (querySearchData.hasAtomStereo() && !targetSearchData.hasAtomStereo()) {
                        LOGGER.log(System.Logger.Level.DEBUG, "hasAtomStereo mismatch - chirality");
                        return false;
                    }

                    // Full or duplicate search additionally rejects a target with atom stereo when
                    // the query has none.
                    if (isFullOrDuplicateSearch && (querySearchData.hasAtomStereo() != targetSearchData.hasAtomStereo())) {
                        LOGGER.log(System.Logger.Level.DEBUG, "hasAtomStereo mismatch - full or duplicate search");
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
