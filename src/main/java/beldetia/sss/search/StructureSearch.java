package beldetia.sss.search;

import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.matcher.BondMatcher;
import beldetia.sss.search.matcher.BondMatcherFactory;
import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.matcher.StructureCarrier;
import beldetia.sss.search.model.AtomInitResult;
import beldetia.sss.search.model.DefaultQueryPropertiesBuilder;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.QueryProperties;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.model.SearchData;
import beldetia.sss.search.model.TargetQueryPropertiesBuilder;
import beldetia.sss.search.model.WriteOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.vf2.MatchingMode;
import com.beldetia.search.vf2.Vf2CustomMatcher;
import com.beldetia.search.vf2.Vf2Search;
import com.beldetia.search.vf2.Vf2SearchOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The searcher of plain (non-Markush, non-R-group) structures. The graph matching is done by
 * {@link Vf2Search} with the atom, bond, charge, isotope, radical and stereo rules of the search
 * options; the search type decides which subgraph hits count:
 * <ul>
 * <li>substructure (0, 2): every hit,
 * <li>full (4) and duplicate (5): hits covering every target atom (duplicate also needs equal
 * charges, isotopes and radicals on both sides),
 * <li>full fragment (7): hits covering whole target fragments.
 * </ul>
 * Pre-matched atom pairs fix the mapping of their query atoms; added bond matchers must accept
 * every matched bond pair. Hits index the atoms of the top layers of the query and target stacks.
 * <p>
 * Each search also builds the search data of both molecules with the project's search core
 * ({@link AtomInitializer}, {@link MoleculeInitializer}); the comparators of the options and
 * those added by subclasses ({@link #createMolComparators()}, {@link #addComparator}) and the
 * pseudo atom rule ({@link #comparePseudoAtoms}) judge the atom and bond pairs on them, and
 * {@link #isCompatibleIdx(int)} and {@link #isValidHitInner(SearchHit)} the hits ({@link #idx}
 * holds the target atom of each query atom in search data indexes).
 */
public class StructureSearch extends ExtendedSearcherBase {

    private static final System.Logger LOGGER = System.getLogger(StructureSearch.class.getName());

    protected MolStack queryMolStack;
    protected MolStack targetMolStack;
    protected Molecule queryMol;
    protected Molecule targetMol;

    protected final System.Logger logger = System.getLogger(getClass().getName());

    /** Search data of the query and the target, built for each search. */
    protected ReadOnlySearchData querySearchData;
    protected ReadOnlySearchData targetSearchData;

    /** The target atom of each query atom of the current hit, in search data indexes (-1: none). */
    protected int[] idx = EmptyArrays.INT;

    /** Whether hits are needed as atom arrays (false when only matching is asked). */
    protected boolean isHitArrayNeeded = true;

    /** Matchers added from outside. */
    protected final MatcherList externalMatchers = new MatcherList();

    /** Matchers used by the current search, see {@link #createMoleculeMatchers()}. */
    protected MatcherList moleculeMatchers = new MatcherList();

    private final List<MoleculeMatcher> matchers = externalMatchers;
    private final SearchComparators comparators = new SearchComparators();
    private final SearchComparatorChangeObserver comparatorObserver = new SearchComparatorChangeObserver();
    private final List<BondMatcherFactory> bondMatcherFactories = new ArrayList<>();
    private List<BondMatcher> bondMatchers = null;

    private Vf2Search vf2 = null;
    /** The query ring properties the matching engine does not read. */
    private static final List<String> RING_QPROPS = List.of("R", "r", "rb");
    /** The query given to the matching engine, see {@link #createEngineQuery()}. */
    private Molecule engineQuery;
    /** The target atoms matched by each recursive SMARTS of the query, for the current target. */
    private Map<String, BitSet> recursiveSmartsResults = new HashMap<>();
    private volatile boolean stopped = false;

    /**
     * Registers a factory of bond matchers; each search creates its matchers from it.
     */
    public void addBondMatcherFactory(BondMatcherFactory factory) {
        bondMatcherFactories.add(factory);
        vf2 = null;
    }

    @Override
    public void addMatcher(MoleculeMatcher matcher) {
        matchers.add(matcher);
        vf2 = null;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) throws SearchException {
        reallySetQueryMolStack(queryMolStack);
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        reallySetTargetMolStack(targetMolStack);
    }

    protected void reallySetQueryMolStack(MolStack molStack) {
        this.queryMolStack = molStack;
        this.queryMol = molStack.peekMol().asMolecule();
        vf2 = null;
    }

    protected void reallySetTargetMolStack(MolStack molStack) {
        this.targetMolStack = molStack;
        this.targetMol = molStack.peekMol().asMolecule();
        vf2 = null;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) throws SearchException {
        super.setSearchOptions(searchOptions);
        vf2 = null;
    }

    @Override
    public Molecule getQuery() {
        return queryMol;
    }

    @Override
    public Molecule getTarget() {
        return targetMol;
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {
        return findFirst0();
    }

    /**
     * Starts the search again and returns its first hit.
     */
    protected SearchHit findFirst0() throws SearchException {
        vf2 = null;
        return findNextHit();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        if (queryMol == null || targetMol == null) {
            throw new SearchException(queryMol == null ? "Query is not set" : "Target is not set");
        }
        stopped = false;
        if (vf2 == null) {
            initSearch();
        }
        while (vf2.hasNextHit()) {
            if (stopped) {
                return null;
            }
            if (timeLimit.isExpired()) {
                logTimeoutAndThrowException(queryMol, targetMol, searchOptionsAlgOnly);
            }
            int[] hit = vf2.nextHit();
            if (!isValidMoleculeHit(hit)) {
                continue;
            }
            setIdx(hit);
            if (!isCompatibleIdx(idx.length - 1)) {
                continue;
            }
            SearchHit searchHit = new SearchHit(toHitEncoding(hit));
            if (isValidHitInner(searchHit)) {
                return searchHit;
            }
        }
        return null;
    }

    /**
     * Maps a hit of the molecules to search data indexes into {@link #idx}.
     */
    private void setIdx(int[] hit) {
        idx = new int[querySearchData.getAtomCount()];
        java.util.Arrays.fill(idx, -1);
        for (int q = 0; q < hit.length; q++) {
            int qi = querySearchData.getRearrangedToInnerMap(q);
            if (qi >= 0 && hit[q] >= 0) {
                idx[qi] = targetSearchData.getRearrangedToInnerMap(hit[q]);
            }
        }
    }

    /**
     * Checks the pairs of the current hit up to a query atom (search data index); the base search
     * has nothing to add to the matching of the engine.
     *
     * @param depth the last query atom to check
     * @return true if the pairs are compatible
     */
    protected boolean isCompatibleIdx(int depth) {
        return true;
    }

    /**
     * The last check of a hit; by default {@link #isValidHit(SearchHit)}.
     */
    protected boolean isValidHitInner(SearchHit hit) throws SearchException {
        return isValidHit(hit);
    }

    /**
     * Checks a hit by the molecule matchers of the search.
     */
    protected boolean isValidHit(SearchHit hit) throws SearchException {
        return true;
    }

    /**
     * Creates the comparators of the search: those the options need and the user's.
     */
    protected void createMolComparators() {
        comparators.clear();
        for (MolComparator c : comparatorObserver.createComparatorList()) {
            comparators.addComparator(c, false);
        }
        for (MolComparator c : searchOptionsAlgOnly.getUserComparators()) {
            comparators.addComparator(c, true);
        }
    }

    /**
     * Gives the comparators the options and the search data of the search, creating them first
     * if the options they depend on changed.
     */
    protected void initComparators() {
        comparators.setSearchOptions(searchOptionsAlgOnly);
        if (comparatorObserver.hasChanged(searchOptionsAlgOnly)) {
            createMolComparators();
        }
        comparators.setQuery(querySearchData);
        comparators.setTarget(targetSearchData);
    }

    /**
     * @return true if every comparator accepts the pair (search data indexes)
     */
    protected boolean compareAtomsWithMolComparator(int queryAtom, int targetAtom) {
        for (MolComparator c : comparators.getUsedMolComparators()) {
            if (!c.compareAtoms(queryAtom, targetAtom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if every comparator accepts the pair (search data edge indexes)
     */
    protected boolean compareBondsWithMolComparator(int queryEdge, int targetEdge) {
        for (MolComparator c : comparators.getUsedMolComparators()) {
            if (!c.compareBonds(queryEdge, targetEdge)) {
                return false;
            }
        }
        return true;
    }

    /** The search data edge of a bond of the molecule, null if its atoms are not in the data. */
    private static DirectedEdge edge(ReadOnlySearchData data, Molecule mol, MolBond b) {
        int a1 = data.getRearrangedToInnerMap(mol.indexOf(b.getAtom1()));
        int a2 = data.getRearrangedToInnerMap(mol.indexOf(b.getAtom2()));
        return a1 < 0 || a2 < 0 ? null : data.getEdgeTo(a1, a2);
    }

    /**
     * Adds a comparator to the search (after {@link #createMolComparators()}).
     */
    protected void addComparator(MolComparator comparator) {
        comparators.addComparator(comparator, false);
    }

    /**
     * Creates the molecule matchers of the search: the external ones, with the options of the
     * search.
     */
    protected void createMoleculeMatchers() {
        moleculeMatchers = new MatcherList();
        moleculeMatchers.addAll(externalMatchers);
        for (MoleculeMatcher m : moleculeMatchers) {
            m.setSearchOptions(searchOptionsAlgOnly);
        }
    }

    /**
     * Chooses the hydrogen initialization of the search data: every hydrogen when needed, else
     * only the special ones.
     */
    protected HydrogenInitModes selectInitMode(boolean isAllHydrogensNeeded) {
        HydrogenInitMode mode = isAllHydrogensNeeded ? HydrogenInitMode.INITMODE_ALL
                : HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY;
        return new HydrogenInitModes(mode, mode);
    }

    /**
     * Adjusts the stereo model of the options before the search; the base search keeps it.
     */
    protected void selectStereoModel() {
    }

    /**
     * Compares two pseudo atoms by their aliases (case does not count).
     *
     * @return true if the aliases match
     */
    protected boolean comparePseudoAtoms(String queryAlias, String targetAlias, int queryAtom, int targetAtom) {
        return queryAlias == null ? targetAlias == null : queryAlias.equalsIgnoreCase(targetAlias);
    }

    /**
     * Builds the search data of a molecule with the project's search core, the atom order kept.
     */
    protected ReadOnlySearchData createSearchData(Molecule mol, int[] excluded, boolean isQuery,
            HydrogenInitMode mode) throws SearchException {
        MolSearchOptions options = new MolSearchOptions(searchOptionsAlgOnly.getSearchType());
        searchOptionsAlgOnly.clonecopy(options);
        options.setKeepQueryOrder(true);
        int[] ex = excluded == null ? EmptyArrays.INT : excluded;
        AtomInitResult atoms = new AtomInitializer(mol, options, ex, isQuery).initAtoms();
        WriteOnlySearchData data = new MoleculeInitializer(mode, atoms, ex, options).initMolecule();
        if (isQuery) {
            StructureSearchUtils.initQueryForQueryProperties(data, getSemanticsFactory().construct(mol, options));
        }
        return data;
    }

    /**
     * Returns the query as the matching engine gets it: atoms with a SMARTS expression lose it
     * and their query properties (their expression is evaluated by {@link #matchSmarts}), and the
     * ring properties (R, r, rb) the engine does not read go to {@link #matchRingProperties}.
     */
    private Molecule createEngineQuery() {
        if (searchOptionsAlgOnly.isExactQueryAtomMatching()) {
            return queryMol;
        }
        Molecule copy = null;
        for (int i = 0; i < queryMol.getAtomCount(); i++) {
            MolAtom a = queryMol.getAtom(i);
            if (a.getQueryString() != null || RING_QPROPS.stream().anyMatch(p -> a.getQProp(p) != null)) {
                if (copy == null) {
                    copy = queryMol.clone();
                }
                MolAtom c = copy.getAtom(i);
                if (c.getQueryString() != null) {
                    c.setQueryString(null);
                    c.clearQProps();
                } else {
                    RING_QPROPS.forEach(p -> c.setQProp(p, null));
                }
            }
        }
        return copy != null ? copy : queryMol;
    }

    /**
     * Checks the ring properties of the query atom (ring membership, ring count, smallest ring
     * size, ring bond count) on the target atom (search data indexes).
     */
    private boolean matchRingProperties(int q, int t) {
        QueryProperties qp = querySearchData.getQueryProperties();
        QueryProperties tp = targetSearchData.getQueryProperties();
        if (qp == null || tp == null) {
            return true;
        }
        if (qp.isInRing(q) && !tp.isInRing(t) || qp.isNotInRing(q) && !tp.isNotInRing(t)) {
            return false;
        }
        SearchDataComparator c = new SearchDataComparator(querySearchData, targetSearchData, searchOptionsAlgOnly);
        return c.isRingCountOk(q, t) && c.isSmallestRingSizeOk(q, t) && c.isRingBondCountOk(q, t);
    }

    /**
     * Gives the query and the target the query properties (rings, connections, hydrogens) that
     * the SMARTS expressions of the query read.
     */
    protected void buildQueryProperties(Molecule queryStructure, Molecule targetStructure) throws SearchException {
        SearchData query = (SearchData) querySearchData;
        SearchData target = (SearchData) targetSearchData;
        QueryProperties qp = query.buildQueryProperties(new DefaultQueryPropertiesBuilder(queryStructure, searchOptionsAlgOnly,
                getSemanticsFactory().construct(queryStructure, searchOptionsAlgOnly),
                searchOptionsAlgOnly.isExactQueryAtomMatching(), true, false));
        query.setQueryProperties(qp);
        InitializationIndicator ii = StructureSearchUtils.getCombinedInitializationIndicator(query, target);
        target.setQueryProperties(target.buildQueryProperties(
                new TargetQueryPropertiesBuilder(targetStructure, target, qp, ii, searchOptionsAlgOnly, false)));
    }

    /**
     * Prepares the evaluation of the SMARTS expressions of the query on a new target: the search
     * data of both are built from the given structures.
     *
     * @return true if the query has SMARTS expressions (their query properties are then built)
     */
    protected boolean prepareSmarts(Molecule queryStructure, Molecule targetStructure) throws SearchException {
        recursiveSmartsResults = new HashMap<>();
        SimpleNode[] trees = querySearchData.getSmartsAtomTrees();
        boolean smarts = trees != null && Arrays.stream(trees).anyMatch(Objects::nonNull);
        if (smarts) {
            buildQueryProperties(queryStructure, targetStructure);
        }
        return smarts;
    }

    /**
     * Evaluates the SMARTS expression of the query atom (search data indexes), if it has one, on
     * the target atom; chirality is left to the stereo matching of the engine.
     *
     * @return false only if the expression rejects the target atom
     */
    protected boolean matchSmarts(int q, int t) {
        SimpleNode[] trees = querySearchData.getSmartsAtomTrees();
        if (trees == null || q >= trees.length || trees[q] == null) {
            return true;
        }
        try {
            return SmartsAtomMatcher.evaluateSmartsAtomTree(querySearchData, trees[q], q, targetSearchData, t,
                    searchOptionsAlgOnly, false, null, recursiveSmartsResults) != SmartsAtomMatcher.EvaluationResult.FALSE;
        } catch (SearchException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The atom test added to the engine: pseudo atoms by {@link #comparePseudoAtoms}, and every
     * pair by the comparators.
     */
    private Vf2CustomMatcher createCustomMatcher() {
        return new Vf2CustomMatcher() {
            @Override
            public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
                int q = querySearchData.getRearrangedToInnerMap(engineQuery.indexOf(queryAtom));
                int t = targetSearchData.getRearrangedToInnerMap(targetMol.indexOf(targetAtom));
                if (queryAtom.isPseudo() && targetAtom.isPseudo()
                        && !comparePseudoAtoms(queryAtom.getAliasstr(), targetAtom.getAliasstr(), q, t)) {
                    return false;
                }
                return q < 0 || t < 0 || compareAtomsWithMolComparator(q, t) && matchSmarts(q, t)
                        && matchRingProperties(q, t);
            }

            @Override
            public boolean match(MolBond queryBond, MolBond targetBond) {
                DirectedEdge q = edge(querySearchData, engineQuery, queryBond);
                DirectedEdge t = edge(targetSearchData, targetMol, targetBond);
                return q == null || t == null || compareBondsWithMolComparator(q.getEdgeIndex(), t.getEdgeIndex());
            }
        };
    }

    @Override
    @Deprecated
    public void stop() {
        stopped = true;
    }

    /**
     * Builds the matching engine for the current query, target and options.
     */
    protected void initSearch() throws SearchException {
        selectStereoModel();
        HydrogenInitModes modes = selectInitMode(false);
        querySearchData = createSearchData(queryMol, queryMolStack != null ? queryMolStack.getExcludedOrigAtomIndices() : null,
                true, modes.getQueryInitMode());
        targetSearchData = createSearchData(targetMol, null, false, modes.getTargetInitMode());
        engineQuery = createEngineQuery();
        if (!prepareSmarts(queryMol, targetMol) && engineQuery != queryMol) {
            buildQueryProperties(queryMol, targetMol);
        }
        initComparators();
        createMoleculeMatchers();
        MolSearchOptions o = searchOptionsAlgOnly;
        boolean duplicate = o.getSearchType() == SearchConstants.DUPLICATE;
        boolean ignoreStereo = o.getStereoSearchType() == SearchConstants.STEREO_IGNORE;
        MatchingMode stereoMode = o.getStereoSearchType() == SearchConstants.STEREO_EXACT || duplicate
                ? MatchingMode.EXACT : MatchingMode.SPECIFIC;
        int implicitH = o.getImplicitHMatching();
        Vf2SearchOptions.Builder b = new Vf2SearchOptions.Builder()
                .chargeMatching(duplicate ? MatchingMode.EXACT : toMode(o.getChargeMatching()))
                .isotopeMatching(duplicate ? MatchingMode.EXACT : toMode(o.getIsotopeMatching()))
                .radicalMatching(duplicate ? MatchingMode.EXACT : toMode(o.getRadicalMatching()))
                .tetrahedralStereoMatching(ignoreStereo || o.isIgnoreTetrahedralStereo()
                        ? MatchingMode.IGNORED : stereoMode)
                .doubleBondStereoMatching(ignoreStereo || o.isIgnoreDoubleBondStereo()
                        ? MatchingMode.IGNORED : stereoMode)
                .exactQueryAtomMatching(o.isExactQueryAtomMatching())
                .exactQueryBondMatching(o.isExactBondMatching())
                .implicitHMatchingEnabled(implicitH != SearchConstants.IMPLICIT_H_MATCHING_DISABLED
                        && implicitH != SearchConstants.IMPLICIT_H_MATCHING_IGNORE)
                .orderSensitive(o.isOrderSensitiveSearch())
                .customMatching((q, t) -> createCustomMatcher());
        vf2 = new Vf2Search(b.build());
        vf2.setMolecules(engineQuery, targetMol);
        for (MoleculeMatcher matcher : matchers) {
            if (matcher instanceof PreMatchMatcher pre && !pre.empty()) {
                int[] q = pre.getQueryAtoms();
                int[] t = pre.getTargetAtoms();
                for (int i = 0; i < pre.getMatchLength(); i++) {
                    if (q[i] < queryMol.getAtomCount() && t[i] < targetMol.getAtomCount()) {
                        vf2.addFixedMatch(q[i], t[i]);
                    }
                }
            }
        }
        bondMatchers = new ArrayList<>();
        if (!bondMatcherFactories.isEmpty()) {
            StructureCarrier qc = queryMolStack != null ? new StructureCarrier(queryMolStack) : null;
            StructureCarrier tc = targetMolStack != null ? new StructureCarrier(targetMolStack) : null;
            for (BondMatcherFactory f : bondMatcherFactories) {
                bondMatchers.add(f.create(qc, tc));
            }
        }
    }

    /**
     * The matching engine gives -2 - k for an implicit hydrogen of target atom k; hits give -k,
     * and {@code Integer.MIN_VALUE} for atom 0.
     */
    private static int[] toHitEncoding(int[] hit) {
        int[] result = hit.clone();
        for (int i = 0; i < result.length; i++) {
            if (result[i] <= -2) {
                int heavy = -2 - result[i];
                result[i] = heavy == 0 ? Integer.MIN_VALUE : -heavy;
            }
        }
        return result;
    }

    private static MatchingMode toMode(int matching) {
        switch (matching) {
            case 1:
                return MatchingMode.EXACT;
            case 2:
                return MatchingMode.IGNORED;
            default:
                return MatchingMode.SPECIFIC;
        }
    }

    /**
     * Checks the hit against the search type and the bond matchers.
     */
    protected boolean isValidMoleculeHit(int[] hit) {
        int type = searchOptionsAlgOnly.getSearchType();
        BitSet covered = new BitSet();
        for (int t : hit) {
            if (t >= 0) {
                covered.set(t);
            }
        }
        if (type == SearchConstants.FULL || type == SearchConstants.DUPLICATE) {
            for (int i = 0; i < targetMol.getAtomCount(); i++) {
                if (!covered.get(i) && !isIgnorableHydrogen(targetMol.getAtom(i))) {
                    return false;
                }
            }
        } else if (type == SearchConstants.FULL_FRAGMENT) {
            for (int i = covered.nextSetBit(0); i >= 0; i = covered.nextSetBit(i + 1)) {
                MolAtom a = targetMol.getAtom(i);
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolAtom l = a.getLigand(j);
                    if (!covered.get(targetMol.indexOf(l)) && !isIgnorableHydrogen(l)) {
                        return false;
                    }
                }
            }
        }
        return matchBonds(hit);
    }

    /** A plain explicit hydrogen counts as an implicit one in full matching. */
    private static boolean isIgnorableHydrogen(MolAtom a) {
        return StructureSearchUtils.isPlainH(a) && a.getBondCount() <= 1;
    }

    private boolean matchBonds(int[] hit) {
        if (bondMatchers.isEmpty()) {
            return true;
        }
        for (BondMatcher bm : bondMatchers) {
            bm.stepBack(0);
        }
        int level = 0;
        for (int qb = 0; qb < queryMol.getBondCount(); qb++) {
            MolBond qBond = queryMol.getBond(qb);
            int q1 = queryMol.indexOf(qBond.getAtom1());
            int q2 = queryMol.indexOf(qBond.getAtom2());
            if (q1 >= hit.length || q2 >= hit.length || hit[q1] < 0 || hit[q2] < 0) {
                continue;
            }
            MolBond tBond = targetMol.getAtom(hit[q1]).getBondTo(targetMol.getAtom(hit[q2]));
            if (tBond == null) {
                continue;
            }
            BondPair pair = new BondPair(qb, targetMol.indexOf(tBond), q1, hit[q1], q2, hit[q2]);
            level++;
            for (BondMatcher bm : bondMatchers) {
                if (!bm.match(pair, level)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Logs a search timeout and throws it.
     */
    public static void logTimeoutAndThrowException(Molecule query, Molecule target, MolSearchOptions options)
            throws SearchTimeoutException {
        String message = "Search timed out at " + options.getTimeoutLimitMilliseconds() + " milliseconds.";
        LOGGER.log(System.Logger.Level.DEBUG, message);
        throw new SearchTimeoutException(message);
    }
}
