package beldetia.sss.search;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.WriteOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.semantics.SearchSemantics;
import beldetia.sss.search.searchmap.SearchMap;
import beldetia.sss.search.util.FilteredHitCollection;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * The step-by-step search engine of Markush targets: the target is searched through its
 * {@link Supergraph} (the Markush structure with each R-atom replaced by all members of its
 * R-group, its atom lists, position variation bonds and link nodes expanded side by side), and a
 * hit counts only if it takes its atoms from one expansion of the Markush structure.
 * <p>
 * The search keeps a table ({@link #map}) of the query and target atom pairs that may still be
 * matched. It starts from the pairs whose atoms match ({@link #compareAtoms}), then assigns the
 * query atoms in index order ({@link #depth}, {@link #idx}); after each assignment the table is
 * refined ({@link #refine()}): a pair stays only while each bond of the query atom has a
 * matching bond of the target atom to a still possible partner ({@link #testNode}). A query atom
 * left without partners ends the branch. The table of each depth is kept for backtracking.
 * <p>
 * Hits index the query atoms of the searcher input and give the graph union indexes of the
 * Markush target.
 */
public class MarkushSGSearch extends StructureSearch implements Licensable {

    /** The product name of the Markush search licence. */
    public static final String PRODUCT_NAME = "Markush Search";

    /** Query and target atom pairs that may still be matched. */
    protected SearchMap map;
    /** Work arrays of the bond assignment backtracking of {@link #testNode}. */
    protected int[] ind = new int[0];
    protected boolean[] usd = new boolean[0];
    /** The number of query atoms assigned. */
    protected int depth;
    /** Set by {@link #refine()} when a query atom has no partner left. */
    protected boolean foundZeroLineInMap;
    /** The group hit returned last, null before the first hit. */
    protected int[][] lastIdxAt2DHit;
    /** The hits returned so far. */
    protected FilteredHitCollection hits = new FilteredHitCollection(false);
    /** The hits returned so far in the output indexes: expansions sharing atoms give a hit once. */
    private final FilteredHitCollection outputHits = new FilteredHitCollection(false);
    /** The supergraphs of the query and the target. */
    protected Supergraph querySg;
    protected Supergraph targetSg;
    /** The Markush structures given as query and target. */
    protected Molecule queryMarkushDiagram;
    protected Molecule targetMarkushDiagram;
    /** True when homology groups of the query are matched (query-side homology search). */
    protected boolean isQueryHomologyMode;

    private SearchMap[] mapStack;
    private int[] candidate;
    private boolean started;
    private boolean exhausted;
    private String licenseEnvironment = "";

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(PRODUCT_NAME, licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    @Override
    protected void reallySetQueryMolStack(MolStack molStack) {
        super.reallySetQueryMolStack(molStack);
        started = false;
    }

    @Override
    protected void reallySetTargetMolStack(MolStack molStack) {
        super.reallySetTargetMolStack(molStack);
        started = false;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) throws SearchException {
        super.setSearchOptions(searchOptions);
        started = false;
    }

    @Override
    protected SearchHit findFirst0() throws SearchException {
        started = false;
        return findNextHit();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        if (queryMol == null || targetMol == null) {
            throw new SearchException(queryMol == null ? "Query is not set" : "Target is not set");
        }
        if (!started) {
            initSearch();
            started = true;
        }
        while (!exhausted) {
            int[] hit = nextAssignment();
            if (hit == null) {
                exhausted = true;
                return null;
            }
            SearchHit searchHit = createHit();
            if (isValidHitInner(searchHit)) {
                SearchHit outputHit = toOutputHit(searchHit);
                if (outputHits.add(outputHit)) {
                    lastIdxAt2DHit = searchHit.getGroupHit();
                    hits.add(searchHit);
                    return outputHit;
                }
            }
        }
        return null;
    }

    /**
     * Builds the search data, the comparators, matchers and the first table.
     */
    @Override
    protected void initSearch() throws SearchException {
        selectStereoModel();
        queryMarkushDiagram = queryMol;
        targetMarkushDiagram = targetMol;
        try {
            targetSg = targetMol instanceof Supergraph sg ? sg : new Supergraph(targetMol);
            querySg = queryMol instanceof Supergraph sg ? sg : new Supergraph(queryMol);
        } catch (SupergraphException e) {
            throw new SearchException(e);
        }
        HydrogenInitModes modes = selectInitMode(false);
        targetSearchData = createSearchData(targetSg, null, false, modes.getTargetInitMode());
        createSub(queryMol);
        querySearchData = createSearchData(subQuery, queryMolStack != null ? queryMolStack.getExcludedOrigAtomIndices() : null,
                true, modes.getQueryInitMode());
        semantics = getSemanticsFactory().construct(subQuery, searchOptionsAlgOnly);
        prepareSmarts(subQuery, targetSg);
        addSearchLayers(targetMolStack, targetSg, true, (WriteOnlySearchData) targetSearchData);
        addSearchLayers(queryMolStack, null, false, (WriteOnlySearchData) querySearchData);
        createHomologyMatchers();
        initComparators();
        createMoleculeMatchers();
        for (MoleculeMatcher m : moleculeMatchers) {
            m.setQuery(querySearchData, queryMolStack);
            m.setTarget(targetSearchData, targetMolStack);
        }

        int qn = querySearchData.getAtomCount();
        int tn = targetSearchData.getAtomCount();
        map = new SearchMap(qn, tn);
        for (int q = 0; q < qn; q++) {
            for (int t = 0; t < tn; t++) {
                if (!compareAtoms(q, t)) {
                    map.clearMap(q, t);
                }
            }
        }
        for (MoleculeMatcher m : moleculeMatchers) {
            m.compareAllAtoms(map);
        }
        initHomology();
        int maxDegree = 1;
        for (int t = 0; t < tn; t++) {
            maxDegree = Math.max(maxDegree, targetSearchData.getOutgoingEdgesOfAtom(t).length);
        }
        for (int q = 0; q < qn; q++) {
            maxDegree = Math.max(maxDegree, querySearchData.getOutgoingEdgesOfAtom(q).length);
        }
        initUsdBacktrackArray(maxDegree);
        idx = new int[qn];
        Arrays.fill(idx, -1);
        depth = 0;
        mapStack = new SearchMap[qn + 1];
        candidate = new int[qn + 1];
        Arrays.fill(candidate, -1);
        hits.clear();
        outputHits.clear();
        lastIdxAt2DHit = null;
        exhausted = false;
        refine();
        clearAmbiguousHits();
        if (foundZeroLineInMap || !statCheck()) {
            exhausted = qn > 0;
        }
        entering = true;
    }

    private boolean entering;

    private Molecule subQuery;

    /** The search semantics of the query. */
    private SearchSemantics semantics;

    /**
     * Adds the layers of the searched structure to a molecule stack, so the matchers can map
     * between the stack and the search data: the searcher input
     * ({@link MolStack.LayerName#SEARCHER_INPUT}, the top of the stack), for a Markush target its
     * supergraph ({@link MolStack.LayerName#MARKUSH_SUPERGRAPH}), the searched structure
     * ({@link MolStack.LayerName#ATOM_REARRANGED}, in its own atom order) and the search data
     * ({@link MolStack.LayerName#SEARCH_INTERNAL}). Layers of an earlier search are removed first.
     */
    private static void addSearchLayers(MolStack stack, Supergraph sg, boolean isTarget, WriteOnlySearchData data) {
        if (stack == null) {
            return;
        }
        stack.deleteLayers(MolStack.LayerName.SEARCHER_INPUT);
        stack.amendLayer(MolStack.LayerName.SEARCHER_INPUT);
        if (isTarget) {
            int topCount = stack.peekMol().asMolecule().getAtomCount();
            int[] mapping = new int[topCount];
            for (int i = 0; i < topCount; i++) {
                mapping[i] = sg.getAtomIndex(i);
            }
            int[] inverse = new int[sg.getAtomCount()];
            for (int i = 0; i < inverse.length; i++) {
                int orig = sg.getOrigAtomIndex(i);
                inverse[i] = orig < topCount ? orig : -1;
            }
            stack.addLayer(MolStack.LayerName.MARKUSH_SUPERGRAPH, sg, mapping, inverse);
        }
        stack.amendLayer(MolStack.LayerName.ATOM_REARRANGED);
        StructureSearchUtils.putRearrangedIndexesToMolStackAndSearchData(stack, data);
    }

    /**
     * Sets the query whose search data the search builds.
     */
    protected void createSub(Molecule q) {
        subQuery = q;
    }

    /**
     * @return true if homology groups of the query take part in the search
     */
    protected boolean hasQuerySideHomology() {
        return false;
    }

    /**
     * Creates the matchers of homology groups; there are none in a plain Markush search.
     */
    protected void createHomologyMatchers() {
    }

    /**
     * Prepares the homology matchers for the search; there are none in a plain Markush search.
     */
    protected void initHomology() {
    }

    /**
     * Sets the work arrays of the bond assignment backtracking for n bonds.
     */
    protected void initUsdBacktrackArray(int n) {
        ind = new int[n + 1];
        usd = new boolean[n + 1];
    }

    /**
     * Steps the assignment of query atoms to the next complete one.
     *
     * @return idx, or null if there is none
     */
    private int[] nextAssignment() throws SearchException {
        int qn = idx.length;
        if (qn == 0) {
            exhausted = true;
            return null;
        }
        if (depth == qn) {
            // continue after the hit returned last
            depth = qn - 1;
            map.restore(mapStack[depth]);
            removeFromHit(depth, idx[depth], true);
            idx[depth] = -1;
        }
        while (depth >= 0) {
            if (timeLimit.isExpired()) {
                logTimeoutAndThrowException(queryMol, targetMol, searchOptionsAlgOnly);
            }
            if (entering) {
                pushMap(depth);
                candidate[depth] = -1;
                entering = false;
            }
            int t = mapStack[depth].getNextTrue(depth, candidate[depth] + 1);
            if (t == -1) {
                candidate[depth] = -1;
                depth--;
                if (depth >= 0) {
                    map.restore(mapStack[depth]);
                    removeFromHit(depth, idx[depth], false);
                    idx[depth] = -1;
                }
                continue;
            }
            candidate[depth] = t;
            idx[depth] = t;
            clearRowColumn(depth, t);
            addToHit(depth, t);
            depth++;
            refine();
            if (!foundZeroLineInMap) {
                refineForHomologies();
            }
            boolean ok = !foundZeroLineInMap && isCompatibleIdx(depth - 1) && refineByMatchers(depth - 1);
            if (ok) {
                if (depth == qn) {
                    return idx;
                }
                entering = true;
            } else {
                depth--;
                map.restore(mapStack[depth]);
                removeFromHit(depth, t, false);
                idx[depth] = -1;
            }
        }
        return null;
    }

    private boolean refineByMatchers(int d) {
        SearchMapStateHolder before = new SearchMapStateHolder(map);
        for (MoleculeMatcher m : moleculeMatchers) {
            m.refine(d, map, idx);
        }
        if (before.changed()) {
            for (int q = 0; q <= d; q++) {
                if (!map.getMap(q, idx[q])) {
                    return false;
                }
            }
            for (int q = d + 1; q < idx.length; q++) {
                if (map.getNextTrue(q, 0) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final class SearchMapStateHolder {
        private final SearchMap map;
        private final beldetia.sss.search.searchmap.SearchMapState state;

        SearchMapStateHolder(SearchMap map) {
            this.map = map;
            this.state = map.getMapState();
        }

        boolean changed() {
            return map.hasMapChangedSince(state);
        }
    }

    /**
     * Keeps the current table as the one to return to at a depth.
     */
    protected void pushMap(int d) {
        mapStack[d] = new SearchMap(map);
    }

    /**
     * Records the assignment of a query atom; the assigned target atom is taken from the other
     * query atoms.
     */
    protected void addToHit(int q, int t) {
    }

    /**
     * Undoes the assignment of a query atom.
     *
     * @param afterHit true if the assignment was part of the hit returned last
     */
    protected void removeFromHit(int q, int t, boolean afterHit) {
    }

    /**
     * Leaves only the assigned pair in the row of the query atom and the column of the target
     * atom.
     */
    protected void clearRowColumn(int qAtom, int tAtom) {
        map.clearRowExcept(qAtom, tAtom);
        map.clearColumnExcept(qAtom, tAtom);
    }

    /**
     * Refines the table until no pair is removed; sets {@link #foundZeroLineInMap} if an
     * assigned pair is lost or a query atom has no partner left.
     */
    protected void refine() throws SearchException {
        boolean changed = true;
        foundZeroLineInMap = false;
        while (changed) {
            changed = false;
            for (int q = 0; q < idx.length; q++) {
                for (int t = map.getNextTrue(q, 0); t != -1; t = map.getNextTrue(q, t + 1)) {
                    if (testNode(q, t)) {
                        changed = true;
                    }
                }
            }
        }
        for (int q = 0; q < idx.length; q++) {
            if (q < depth ? !map.getMap(q, idx[q]) : map.getNextTrue(q, 0) == -1) {
                foundZeroLineInMap = true;
                return;
            }
        }
    }

    /**
     * Further refinement of the table by the homology matchers; none in a plain Markush search.
     */
    protected void refineForHomologies() throws SearchException {
    }

    /**
     * Tells apart duplicate hits of query homology groups; none in a plain Markush search.
     */
    protected void clearAmbiguousHits() {
    }

    /**
     * Tests a pair of the table: each bond of the query atom needs its own bond of the target
     * atom of a matching type to a partner still possible for the query neighbour.
     *
     * @return true if the pair was removed
     */
    protected boolean testNode(int internalQueryAtomIndex, int internalTargetAtomIndex) throws SearchException {
        DirectedEdge[] qEdges = querySearchData.getOutgoingEdgesOfAtom(internalQueryAtomIndex);
        DirectedEdge[] tEdges = targetSearchData.getOutgoingEdgesOfAtom(internalTargetAtomIndex);
        if (qEdges.length == 0) {
            return false;
        }
        if (qEdges.length > tEdges.length) {
            map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
            return true;
        }
        if (usd.length < tEdges.length || ind.length < qEdges.length) {
            initUsdBacktrackArray(Math.max(tEdges.length, qEdges.length));
        }
        Arrays.fill(ind, 0);
        Arrays.fill(usd, false);
        int dep = 0;
        while (dep >= 0 && dep < qEdges.length) {
            boolean found = false;
            while (!found && ind[dep] < tEdges.length) {
                found = !usd[ind[dep]] && areCompatibleBondsAndMapped(qEdges[dep], tEdges[ind[dep]])
                        && isCompatibleWithTheRest(dep, internalTargetAtomIndex, tEdges[ind[dep]].to());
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
                }
            }
        }
        if (dep < 0) {
            map.clearMap(internalQueryAtomIndex, internalTargetAtomIndex);
            return true;
        }
        return false;
    }

    /**
     * Checks a target neighbour chosen for the bond dep of a query atom against those chosen for
     * the earlier bonds; in a plain Markush search all distinct neighbours go together.
     */
    protected boolean isCompatibleWithTheRest(int dep, int internalTargetAtomIndex, int newAtom) {
        return true;
    }

    /**
     * @return true if the bonds match by type and their far atoms may still be matched
     */
    protected boolean areCompatibleBondsAndMapped(DirectedEdge queryEdge, DirectedEdge targetEdge) {
        boolean exact = searchOptionsAlgOnly.isExactBondMatching();
        boolean types = exact ? queryEdge.getType() == targetEdge.getType()
                : SearchUtil.areMatchingBondTypes(queryEdge.getType(), targetEdge.getType());
        return types && map.getMap(queryEdge.to(), targetEdge.to());
    }

    /**
     * @return true if two target atoms can be in one expansion of the Markush target
     */
    protected boolean areCompatibleAtoms(int targetAtom1, int targetAtom2) {
        if (targetAtom1 == targetAtom2) {
            return false;
        }
        int a1 = targetSearchData.getInnerToRearrangedMap(targetAtom1);
        int a2 = targetSearchData.getInnerToRearrangedMap(targetAtom2);
        if (a1 < 0 || a2 < 0) {
            return true;
        }
        int[] pair = {a1, a2};
        try {
            targetSg.expand(pair, false, false);
        } catch (SupergraphException e) {
            return false;
        }
        return pair[0] >= 0 && pair[1] >= 0;
    }

    /**
     * @param targetAtom a target atom (index of the supergraph)
     * @param hit        target atoms (search data indexes, negative values ignored)
     * @return true if the atom can be in one expansion with each of them
     */
    protected boolean isCompatibleWithAll(int targetAtom, int[] hit) {
        int inner = targetSearchData.getRearrangedToInnerMap(targetAtom);
        if (inner < 0) {
            return true;
        }
        for (int t : hit) {
            if (t >= 0 && t != inner && !areCompatibleAtoms(inner, t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the target atoms (search data indexes) standing for an R-group member that is a
     *         single hydrogen
     */
    protected int[] getSingleHDefMatomIndexes(int[] hit) {
        java.util.List<Integer> result = new java.util.ArrayList<>();
        for (int i = 0; i < targetSg.getAtomCount(); i++) {
            MolAtom a = targetSg.getAtom(i);
            int inner = targetSearchData.getRearrangedToInnerMap(i);
            if (inner >= 0 && a.getAtno() == 1 && targetSg.getGroup(i) != 0 && a.getBondCount() <= 1) {
                result.add(inner);
            }
        }
        return result.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Checks the substitution count property of a query atom against a heavy neighbour count.
     *
     * @param queryAtom       the query atom
     * @param targetAtom      the target atom, -1 if the count is given
     * @param heavyNeighbours the heavy neighbour count to check
     * @return true if the query atom has no such property or the count satisfies it
     */
    protected boolean isSubstitutionCountOK(int queryAtom, int targetAtom, int heavyNeighbours) {
        if (!querySearchData.hasSubstitutionCountProperty()) {
            return true;
        }
        int s = querySearchData.getSubstitutionCount(queryAtom);
        if (s <= 0) {
            return true;
        }
        return s >= 6 ? heavyNeighbours >= 6 : heavyNeighbours == s;
    }

    /**
     * Compares a query and a target atom: type, aromaticity, hydrogens and heavy connections,
     * chirality and the comparators.
     */
    protected boolean compareAtoms(int queryAtom, int targetAtom) throws SearchException {
        return compareAtomTypes(queryAtom, targetAtom)
                && compareAromaticity(queryAtom, targetAtom)
                && compareHydrogensAndNumberOfHeavyAtomConnections(queryAtom, targetAtom)
                && compareChiralities(queryAtom, targetAtom)
                && compareAtomsWithMolComparator(queryAtom, targetAtom)
                && matchSmarts(queryAtom, targetAtom);
    }

    /**
     * Compares the atom types by the rules of {@link AtomTypeComparator}, pseudo atoms by their
     * aliases and, by the options, the charges, isotopes and radicals of elements.
     */
    protected boolean compareAtomTypes(int queryAtom, int targetAtom) throws SearchException {
        if (!AtomTypeComparator.compareAtomTypes(queryAtom, targetAtom, querySearchData, targetSearchData,
                searchOptionsAlgOnly, semantics)) {
            return false;
        }
        int qa = querySearchData.getAtno(queryAtom);
        if (qa == 136) {
            return querySearchData.isPseudo(queryAtom) && targetSearchData.isPseudo(targetAtom)
                    && comparePseudoAtoms(querySearchData.getAliasStr(queryAtom), targetSearchData.getAliasStr(targetAtom),
                            queryAtom, targetAtom);
        }
        return qa >= 128 || compareCharge(queryAtom, targetAtom) && compareIsotope(queryAtom, targetAtom)
                && compareRadical(queryAtom, targetAtom);
    }

    private boolean compareCharge(int queryAtom, int targetAtom) {
        int qc = querySearchData.getCharge(queryAtom);
        int tc = targetSearchData.getCharge(targetAtom);
        return switch (searchOptionsAlgOnly.getChargeMatching()) {
            case 1 -> qc == tc;
            case 2 -> true;
            default -> qc == 0 || qc == tc;
        };
    }

    private boolean compareIsotope(int queryAtom, int targetAtom) {
        int qm = querySearchData.getMassno(queryAtom);
        int tm = targetSearchData.getMassno(targetAtom);
        return switch (searchOptionsAlgOnly.getIsotopeMatching()) {
            case 1 -> qm == tm;
            case 2 -> true;
            default -> qm == 0 || qm == tm;
        };
    }

    private boolean compareRadical(int queryAtom, int targetAtom) {
        AtomProperty.Radical qr = querySearchData.getRadical(queryAtom);
        AtomProperty.Radical tr = targetSearchData.getRadical(targetAtom);
        boolean qNone = qr == null || qr == AtomProperty.Radical.NO_RADICAL;
        return switch (searchOptionsAlgOnly.getRadicalMatching()) {
            case 1 -> qr == tr || qNone && (tr == null || tr == AtomProperty.Radical.NO_RADICAL);
            case 2 -> true;
            default -> qNone || qr == tr;
        };
    }

    /**
     * Aromaticity is matched through the bond types.
     */
    protected boolean compareAromaticity(int queryAtom, int targetAtom) {
        return true;
    }

    /**
     * Compares the hydrogens and heavy connections by the rules of the search core.
     */
    protected boolean compareHydrogensAndNumberOfHeavyAtomConnections(int queryAtom, int targetAtom) {
        return StructureSearchUtils.compareHydrogensAndNumberOfHeavyAtomConnections(querySearchData, targetSearchData,
                queryAtom, targetAtom, searchOptionsAlgOnly);
    }

    /**
     * Chirality is matched by the stereo matchers of the search.
     */
    protected boolean compareChiralities(int queryAtom, int targetAtom) {
        return true;
    }

    /**
     * Tells whether the cis/trans check of a target double bond (atoms ta2=ta3, ligands ta1, ta4)
     * can be skipped; it cannot in a plain Markush search.
     */
    protected boolean canSkipCTChecking(int ta1, int ta2, int ta3, int ta4) {
        return false;
    }

    /**
     * A quick check of the atom and bond statistics before the search; the table check of the
     * first refinement is used instead.
     */
    protected boolean statCheck() {
        return true;
    }

    /**
     * @return the query atom that the hit maps to a target atom, -1 if none
     */
    protected int getMatchingQuery(int[] hit, int t) {
        for (int q = 0; q < hit.length; q++) {
            if (hit[q] == t) {
                return q;
            }
        }
        return -1;
    }

    /**
     * @return the target atoms of a query atom in the hit: the assigned one
     */
    protected int[] getQHomologyHits(int hgInd, int firstHit) {
        return new int[] {firstHit};
    }

    private SearchHit createHit() {
        int[][] groupHit = new int[idx.length][];
        for (int q = 0; q < idx.length; q++) {
            groupHit[q] = getQHomologyHits(q, idx[q]);
        }
        return new SearchHit(groupHit);
    }

    /**
     * Checks a hit: it must lie in one expansion of the target; a full search must cover the
     * heavy atoms of that expansion; a hit seen before is not given again.
     */
    @Override
    protected boolean isValidHit(SearchHit hit) throws SearchException {
        if (hits.contains(hit)) {
            return false;
        }
        int[][] groupHit = hit.getGroupHit();
        int n = 0;
        for (int[] row : groupHit) {
            n += row.length;
        }
        int[] sgAtoms = new int[n];
        int k = 0;
        for (int[] row : groupHit) {
            for (int t : row) {
                sgAtoms[k++] = t >= 0 ? targetSearchData.getInnerToRearrangedMap(t) : -1;
            }
        }
        int[] expandedIndexes = sgAtoms.clone();
        Molecule expansion;
        try {
            expansion = targetSg.expand(expandedIndexes, false, false);
        } catch (SupergraphException e) {
            throw new SearchException(e);
        }
        for (int i = 0; i < sgAtoms.length; i++) {
            if (sgAtoms[i] >= 0 && expandedIndexes[i] < 0) {
                return false;
            }
        }
        if (SearchTypeUtils.isFullOrDuplicateSearch(searchOptionsAlgOnly.getSearchType())) {
            boolean[] covered = new boolean[expansion.getAtomCount()];
            for (int e : expandedIndexes) {
                if (e >= 0) {
                    covered[e] = true;
                }
            }
            for (int i = 0; i < covered.length; i++) {
                if (!covered[i] && expansion.getAtom(i).getAtno() != 1 && expansion.getAtom(i).getAtno() != 138) {
                    return false;
                }
            }
        }
        return isValidFullFragmentHit(hit.getSingleHit());
    }

    /**
     * Checks a hit of an equality search on the fragments of the target; nothing more in a plain
     * Markush search.
     */
    protected boolean isValidFullFragmentHit(int[] hit) {
        return true;
    }

    /**
     * Gives a hit in the output indexes: query atoms of the searcher input, target atoms of the
     * Markush structure's graph union.
     */
    private SearchHit toOutputHit(SearchHit hit) {
        int[][] groupHit = hit.getGroupHit();
        int[][] result = new int[queryMol.getAtomCount()][];
        for (int i = 0; i < result.length; i++) {
            int q = querySearchData.getRearrangedToInnerMap(i);
            if (q < 0 || q >= groupHit.length) {
                result[i] = new int[] {-1};
                continue;
            }
            int[] row = new int[groupHit[q].length];
            for (int j = 0; j < row.length; j++) {
                int t = groupHit[q][j];
                int sg = t >= 0 ? targetSearchData.getInnerToRearrangedMap(t) : -1;
                row[j] = sg >= 0 ? targetSg.getOrigAtomIndex(sg) : -1;
            }
            result[i] = row;
        }
        return new SearchHit(result);
    }
}
