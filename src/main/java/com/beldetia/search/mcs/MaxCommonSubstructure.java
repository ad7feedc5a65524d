package com.beldetia.search.mcs;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.mcs.matchers.Vf2QueryForwardingMatcherFactory;
import com.beldetia.search.mcs.maxclique.MaxCliqueMcs;
import com.beldetia.search.mcs.upperbound.StandardUpperBoundCalculator;
import com.beldetia.search.mcs.upperbound.UpperBoundCalculator;
import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.vf2.Vf2CustomMatcherFactory;
import com.beldetia.search.vf2.Vf2Matcher;
import com.beldetia.search.vf2.Vf2Search;
import com.beldetia.search.vf2.Vf2SearchOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Maximum common edge subgraph (MCES) search between a query and a target molecule.
 * Use {@link MaxCommonSubstructure#newInstance()} to create the default implementation.
 *
 * Typical usage:
 *
 * <pre>
 * MaxCommonSubstructure mcs = MaxCommonSubstructure.newInstance();
 * mcs.setMolecules(query, target);
 * while (mcs.hasNextResult()) {
 *     McsSearchResult result = mcs.nextResult();
 *     // process result
 * }
 * </pre>
 *
 * {@link #hasNextResult} returns true if a next solution exists,
 * while {@link #nextResult} fetches the result.
 */
@PublicApi
public abstract class MaxCommonSubstructure implements Licensable {

    /**
     * Default random generator seed value.
     */
    public static final long DEFAULT_RANDOM_SEED = 308051301241514L;

    /**
     * Seed for random generation. Value is defined in {@link #setRandomSeed} or {@link #DEFAULT_RANDOM_SEED}.
     */
    protected long randomSeed = DEFAULT_RANDOM_SEED;

    /**
     * Current search mode.
     */
    protected SearchMode searchMode = SearchMode.NORMAL;

    /**
     * Time limit in milliseconds, -1 if unlimited.
     */
    protected long timeLimit = 60000;

    protected Molecule queryMol;

    protected Molecule targetMol;

    /**
     * Clone of the target molecule that is used when generating result objects.
     */
    private Molecule cloneOfTargetMol;

    /**
     * Settings for the search.
     */
    protected final McsSearchOptions searchOpts;

    private String licenseEnvironment = "";

    protected final static System.Logger LOG = System.getLogger(MaxCommonSubstructure.class.getName());

    private boolean initialized = false;
    private McsSearchResult nextResult = null;

    /**
     * VF2 matcher instance.
     */
    protected Vf2Matcher matcher;

    private Vf2Search searchInQuery;

    private Vf2Search searchInTarget;

    private int[] hitInQuery;

    private List<int[]> hitsInTarget;

    private int hitInTargetIndex;

    private McsSearchResult firstResult;

    private int fragmentCount;

    private int[] atomMapping;

    private boolean[] queryAtomSet;

    private boolean[] targetAtomSet;

    private boolean[] queryBondSet;

    private boolean[] targetBondSet;

    /**
     * Construction fails with LicenseException when the MCES license check throws.
     */
    protected MaxCommonSubstructure(McsSearchOptions searchOpts) {
        this.searchOpts = searchOpts;
        checkLicense();
    }

    /**
     * Creates default MCS search instance.
     *
     * @return MCS instance.
     */
    public static MaxCommonSubstructure newInstance() {
        return newInstance(McsSearchOptions.getDefault());
    }

    /**
     * Creates MCS search instance with specified search options.
     *
     * @param searchOpts Used search options.
     * @return MCS instance.
     */
    public static MaxCommonSubstructure newInstance(McsSearchOptions searchOpts) {
        // Always the max-clique implementation.
        return new MaxCliqueMcs(searchOpts);
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("MCES", licenseEnvironment);
    }

    /**
     * Tells if the instance is licensed.
     *
     * @return True if the instance is licensed for usage.
     */
    public final boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("MCES", licenseEnvironment);
    }

    /**
     * Sets the license environment used for license checks.
     *
     * @param env The license environment.
     */
    public final void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Sets query and target molecules.
     *
     * @param query Query molecule. Cannot be null.
     * @param target Target molecule. Cannot be null.
     */
    public final void setMolecules(Molecule query, Molecule target) {
        setQuery(query);
        setTarget(target);
    }

    /**
     * Sets query molecule and resets the search state.
     *
     * @param query The query molecule for the upcoming search(es). Cannot be null.
     */
    public final void setQuery(Molecule query) {
        Objects.requireNonNull(query);
        this.queryMol = query;
        resetSearchState();
    }

    /**
     * Sets target molecule and resets the search state.
     *
     * @param target Target molecule. Cannot be null and must not contain query features
     *               unless the search options allow it.
     */
    public final void setTarget(Molecule target) {
        Objects.requireNonNull(target);
        // Query features are checked with the same SSS options that the matcher uses later, both
        // derived from the MCS options.
        if (Vf2Matcher.hasQueryFeatures(target, McsSearchUtil.createCompatibleSssSearchOptions(searchOpts))) {
            throw new IllegalArgumentException("Target molecule must not contain query features, unless exact query " +
                    "atom/bond matching option is used or atom/bond types are ignored.");
        }
        this.targetMol = target;
        // Taken once per setTarget and handed to every result built in combine.
        this.cloneOfTargetMol = target.clone();
        resetSearchState();
    }

    /**
     * Gets query molecule.
     *
     * @return The query molecule.
     */
    public final Molecule getQuery() {
        return queryMol;
    }

    /**
     * Gets target molecule.
     *
     * @return The target molecule.
     */
    public final Molecule getTarget() {
        return targetMol;
    }

    /**
     * Gets the used search options.
     *
     * @return Used search options.
     */
    public final McsSearchOptions getSearchOptions() {
        return searchOpts;
    }

    /**
     * Sets the search mode.
     *
     * @param mode The desired search mode. Cannot be null.
     */
    public final void setSearchMode(SearchMode mode) {
        Objects.requireNonNull(mode);
        this.searchMode = mode;
    }

    /**
     * Returns the search mode.
     * @return The search mode.
     */
    public final SearchMode getSearchMode() {
        return searchMode;
    }

    /**
     * Sets the maximum running time for search. Negative values are stored as -1.
     *
     * @param maxMilliseconds Execution time in milliseconds.
     */
    public final void setTimeLimit(long maxMilliseconds) {
        // Example: -500 is stored as -1, while 0 is kept as 0.
        timeLimit = maxMilliseconds >= 0 ? maxMilliseconds : -1;
    }

    /**
     * Gets the maximum running time.
     *
     * @return The time limit in milliseconds, or -1 if unlimited.
     */
    public final long getTimeLimit() {
        return timeLimit;
    }

    /**
     * Sets seed for random generator.
     *
     * @param seed The seed.
     */
    public final void setRandomSeed(long seed) {
        randomSeed = seed;
    }

    /**
     * Returns the random seed for search: see {@link #setRandomSeed}.
     * @return The set random seed, or {@link #DEFAULT_RANDOM_SEED} if not set.
     */
    public final long getRandomSeed() {
        return randomSeed;
    }

    /**
     * Finds a solution for the current input.
     *
     * @return The next result instance.
     * @throws IllegalStateException If a result is already pending or no result can be found.
     */
    public final McsSearchResult find() {
        // Rejects the call only while a result computed by hasNextResult is still waiting. After
        // find has consumed its result, a second call returns the following result, or throws from
        // nextResult when none is left.
        if (nextResult != null) {
            throw new IllegalStateException(
                    "This method cannot be called multiple times for the same input."
            );
        }

        return nextResult();
    }

    /**
     * Checks if a new solution exists.
     *
     * @return True if a new solution exists.
     */
    public final boolean hasNextResult() {
        if (queryMol == null || targetMol == null) {
            throw new IllegalStateException("Query and target molecules must be set.");
        }
        // The computed result is cached here, so repeated hasNextResult calls do not advance the
        // enumeration; only nextResult clears the cache.
        if (nextResult == null) {
            nextResult = computeNextResult();
            return nextResult != null;
        }
        return true;
    }

    /**
     * Fetches the next solution.
     *
     * @return The next result.
     */
    public final McsSearchResult nextResult() {
        if (!hasNextResult()) {
            throw new IllegalStateException(
                    "No more results can be found, use hasNextResult() before calling nextResult()."
            );
        }
        McsSearchResult result = nextResult;
        this.nextResult = null;
        return result;
    }

    /**
     * The first call after new molecules returns the findMcs result without redundancy or matcher
     * checks. Later calls enumerate alternatives by embedding that result's common substructure in
     * both molecules, and drop candidates that repeat the first result or fail the pairwise
     * matcher.
     */
    private McsSearchResult computeNextResult() {
        if (!initialized) {
            return findFirstResult();
        }
        McsSearchResult result = findNextResult();
        while (result != null) {
            if (!redundant(result) && check(result)) {
                return result;
            }
            result = findNextResult();
        }
        return null;
    }

    /**
     * findMcs must return a non-null result, since its mappings are read directly. The matcher is
     * rebuilt per input pair because it is constructed from the current query and target, and
     * check uses it for all later candidates.
     */
    private McsSearchResult findFirstResult() {
        matcher = new Vf2Matcher(
                queryMol,
                targetMol,
                McsSearchUtil.createCompatibleSssSearchOptions(searchOpts)
        );
        McsSearchResult result = findMcs();
        int[] amap = result.getAtomMapping();
        int[] bmap = result.getBondMapping();

        this.firstResult = result;
        this.fragmentCount = result.getFragmentCount();
        // Snapshot of the first result that redundant compares against: the whole atom mapping in
        // order-sensitive mode, otherwise the sets of covered atoms and bonds on each side.
        // Mapping arrays are indexed by query atom or bond and hold the target index or -1.
        if (searchOpts.isOrderSensitiveSearch()) {
            this.atomMapping = amap;
        } else {
            this.queryAtomSet = new boolean[queryMol.getAtomCount()];
            this.targetAtomSet = new boolean[targetMol.getAtomCount()];
            for (int i = 0; i < amap.length; i++) {
                if (amap[i] > -1) {
                    this.queryAtomSet[i] = true;
                    this.targetAtomSet[amap[i]] = true;
                }
            }
            this.queryBondSet = new boolean[queryMol.getBondCount()];
            this.targetBondSet = new boolean[targetMol.getBondCount()];
            for (int i = 0; i < bmap.length; i++) {
                if (bmap[i] > -1) {
                    this.queryBondSet[i] = true;
                    this.targetBondSet[bmap[i]] = true;
                }
            }
        }
        initialized = true;
        return result;
    }

    /**
     * Enumerates the cross product of substructure hits in the query and in the target. Example
     * with query hits Q1, Q2 and target hits T1, T2, T3: Q1T1, Q1T2 and Q1T3 come out while the
     * target search runs and caches its hits. The index then starts at the last cached entry, so
     * the increment wraps to Q2 and yields Q2T1, Q2T2, Q2T3, then null.
     */
    private McsSearchResult findNextResult() {
        if (firstResult != null) {
            // With no common bond the substructure gives nothing to enumerate, so only the first
            // result is ever returned.
            if (firstResult.getBondCount() == 0) { // in case of no common bonds
                disposeSearchState();
                return null;
            }
            createSssSearches();
            firstResult = null;
            // The substructure comes from the query, so at least one hit is expected; none means
            // the enumeration stops.
            hitInQuery = searchInQuery.hasNextHit() ? searchInQuery.nextHit() : null;
            if (hitInQuery == null) {
                if (LOG.isLoggable(System.Logger.Level.ERROR)) {
                    LOG.log(System.Logger.Level.ERROR, "Could not find substructure in input molecule.");
                }
                disposeSearchState();
                return null;
            }
        }
        // Also reached after disposeSearchState, so every call after exhaustion returns null until
        // a molecule is set again.
        if (hitInQuery == null) {
            return null;
        }
        // A negative index means target hits are still being streamed from the live search and
        // stored in hitsInTarget.
        if (hitInTargetIndex < 0) {
            if (searchInTarget.hasNextHit()) {
                int[] nextHitInTarget = searchInTarget.nextHit();
                hitsInTarget.add(nextHitInTarget);
                return combine(hitInQuery, nextHitInTarget);
            }
            // all target hits are collected; from now on they are reused for further query hits
            hitInTargetIndex = hitsInTarget.size() - 1;
            if (hitInTargetIndex == -1) {
                if (LOG.isLoggable(System.Logger.Level.ERROR)) {
                    LOG.log(System.Logger.Level.ERROR, "Could not find substructure in input molecule.");
                }
                disposeSearchState();
                return null;
            }
            // The target search is not needed again; later query hits reuse the cached list.
            searchInTarget = null;
        }
        if (hitInTargetIndex >= 0) {
            hitInTargetIndex++;
            if (hitInTargetIndex == hitsInTarget.size()) {
                hitInQuery = searchInQuery.hasNextHit() ? searchInQuery.nextHit() : null;
                if (hitInQuery == null) {
                    disposeSearchState();
                    return null;
                }
                hitInTargetIndex = 0;
            }
            return combine(hitInQuery, hitsInTarget.get(hitInTargetIndex));
        }
        throw new AssertionError("Unreachable code.");
    }

    /**
     * In unordered mode a candidate is redundant when it covers exactly the same atoms and bonds
     * on both sides as the first result, even if the pairs inside differ. It is compared only with
     * the first result.
     */
    private boolean redundant(McsSearchResult res) {
        if (searchOpts.isOrderSensitiveSearch()) {
            return Arrays.equals(atomMapping, res.getAtomMapping());
        }
        int[] atomMap = res.getAtomMapping();
        boolean[] qAtomSet = new boolean[queryMol.getAtomCount()];
        boolean[] tAtomSet = new boolean[targetMol.getAtomCount()];
        for (int i = 0; i < atomMap.length; i++) {
            if (atomMap[i] > -1) {
                qAtomSet[i] = true;
                tAtomSet[atomMap[i]] = true;
            }
        }
        int[] bondMap = res.getBondMapping();
        boolean[] qBondSet = new boolean[queryMol.getBondCount()];
        boolean[] tBondSet = new boolean[targetMol.getBondCount()];
        for (int i = 0; i < bondMap.length; i++) {
            if (bondMap[i] > -1) {
                qBondSet[i] = true;
                tBondSet[bondMap[i]] = true;
            }
        }
        return Arrays.equals(queryAtomSet, qAtomSet)
                && Arrays.equals(targetAtomSet, tAtomSet)
                && Arrays.equals(queryBondSet, qBondSet)
                && Arrays.equals(targetBondSet, tBondSet);
    }

    /**
     * The substructure searches match against a copy taken from the first result, so each
     * resulting query-target pair is re-checked with the matcher built for the real molecules. One
     * failing atom or bond pair rejects the candidate.
     */
    private boolean check(McsSearchResult result) {
        int[] atomMap = result.getAtomMapping();
        for (int i = 0; i < atomMap.length; i++) {
            if (atomMap[i] != -1 && !matcher.match(queryMol.getAtom(i), targetMol.getAtom(atomMap[i]))) {
                return false;
            }
        }
        int[] bondMap = result.getBondMapping();
        for (int i = 0; i < bondMap.length; i++) {
            if (bondMap[i] != -1 && !matcher.match(queryMol.getBond(i), targetMol.getBond(bondMap[i]))) {
                return false;
            }
        }
        return true;
    }

    private void createSssSearches() {
        Molecule commonSubstructure = firstResult.getAsMolecule();
        Vf2CustomMatcherFactory forwardToQuery = null;
        Vf2CustomMatcherFactory forwardToTarget = null;
        Optional<Vf2CustomMatcherFactory> customMatching = matcher.getSearchOptions().getCustomMatching();
        if (customMatching.isPresent()) {
            // Target atoms covered by the first result, in ascending index order; entry j is
            // paired with substructure atom j. The reverse mapping is indexed by target atom and
            // yields the query atom, which fills subQueryAtomMap.
            int[] subTargetAtomMap = new int[commonSubstructure.getAtomCount()];
            int[] atomRevMap = firstResult.getAtomReverseMapping();
            int mappedAtomCount = 0;
            for (int i = 0; i < atomRevMap.length; i++) {
                if (atomRevMap[i] > -1) {
                    subTargetAtomMap[mappedAtomCount++] = i;
                }
            }
            int[] subQueryAtomMap = new int[commonSubstructure.getAtomCount()];
            for (int j = 0; j < subQueryAtomMap.length; j++) {
                subQueryAtomMap[j] = atomRevMap[subTargetAtomMap[j]];
            }
            // Same construction for bonds.
            int[] subTargetBondMap = new int[commonSubstructure.getBondCount()];
            int[] bondRevMap = firstResult.getBondReverseMapping();
            int mappedBondCount = 0;
            for (int i = 0; i < bondRevMap.length; i++) {
                if (bondRevMap[i] > -1) {
                    subTargetBondMap[mappedBondCount++] = i;
                }
            }
            int[] subQueryBondMap = new int[commonSubstructure.getBondCount()];
            for (int j = 0; j < subTargetBondMap.length; j++) {
                subQueryBondMap[j] = bondRevMap[subTargetBondMap[j]];
            }
            // The factories are crossed. The search in the query molecule gets the one built over
            // targetMol with the target-side maps, and the search in the target gets the one over
            // queryMol.
            forwardToQuery = new Vf2QueryForwardingMatcherFactory(
                    customMatching.get(),
                    queryMol,
                    subQueryAtomMap,
                    subQueryBondMap
            );
            forwardToTarget = new Vf2QueryForwardingMatcherFactory(
                    customMatching.get(),
                    targetMol,
                    subTargetAtomMap,
                    subTargetBondMap
            );
        }
        Vf2SearchOptions sssOptsForQuery = new Vf2SearchOptions.Builder(matcher.getSearchOptions())
                .customMatching(forwardToTarget)
                .build();
        searchInQuery = new Vf2Search(sssOptsForQuery);
        searchInQuery.setQuery(commonSubstructure);
        searchInQuery.setTarget(queryMol);

        // Copies the query-side options but always switches order sensitivity off for the
        // target-side search.
        Vf2SearchOptions sssOptsForTarget = new Vf2SearchOptions.Builder(sssOptsForQuery)
                .orderSensitive(false)
                .customMatching(forwardToQuery)
                .build();
        searchInTarget = new Vf2Search(sssOptsForTarget);
        searchInTarget.setQuery(commonSubstructure);
        searchInTarget.setTarget(targetMol);
        // Index -1 marks the streaming phase of findNextResult.
        hitsInTarget = new ArrayList<>();
        hitInTargetIndex = -1;
    }

    /**
     * Only forces the next hasNextResult to start again from findMcs. The old enumeration state
     * stays until findFirstResult and createSssSearches replace it.
     */
    private void resetSearchState() {
        initialized = false;
        nextResult = null;
    }

    private void disposeSearchState() {
        matcher = null;
        searchInQuery = null;
        searchInTarget = null;
        hitInQuery = null;
        hitsInTarget = null;
        firstResult = null;
    }

    /**
     * Both hits are indexed by substructure atom, so qHit[i] and tHit[i] form a query-target atom
     * pair. Each substructure bond becomes the bond between the paired atoms in each molecule.
     * Every result built here carries the first result's fragment count and the target clone taken
     * in setTarget.
     */
    private McsSearchResult combine(int[] qHit, int[] tHit) {
        int[] aMap = new int[queryMol.getAtomCount()];
        Arrays.fill(aMap, -1);
        for (int i = 0; i < qHit.length; i++) {
            aMap[qHit[i]] = tHit[i];
        }

        int[] bMap = new int[queryMol.getBondCount()];
        Arrays.fill(bMap, -1);
        Molecule sub = searchInQuery.getQuery();
        for (MolBond bond : sub.getBondArray()) {
            int subAtom1 = sub.indexOf(bond.getAtom1());
            int subAtom2 = sub.indexOf(bond.getAtom2());
            int qBond = queryMol.indexOf(queryMol.getAtom(qHit[subAtom1]).getBondTo(queryMol.getAtom(qHit[subAtom2])));
            int tBond = targetMol.indexOf(targetMol.getAtom(tHit[subAtom1]).getBondTo(targetMol.getAtom(tHit[subAtom2])));
            bMap[qBond] = tBond;
        }
        return new McsSearchResult(cloneOfTargetMol, aMap, bMap, fragmentCount);
    }

    /**
     * Returns an upper bound of the number of bonds in the maximal common substructure between the two molecules.
     *
     * @return The upper bound of mapped bonds between query and target molecules.
     */
    public final int calculateUpperBound() {
        if (queryMol == null || targetMol == null) {
            throw new IllegalStateException("Query and target molecules must be set.");
        }
        UpperBoundCalculator upperCalc = new StandardUpperBoundCalculator();
        return upperCalc.calculate(queryMol, targetMol, searchOpts);
    }

    /**
     * Calculates an upper bound of the bond-based similarity between the two molecules,
     * computed from {@link #calculateUpperBound()} and the bond counts of the molecules.
     *
     * @return Upper bound of the bond-based similarity value for the two molecules.
     */
    public final float calculateSimilarityUpperBound() {
        int bondCountBound = calculateUpperBound();
        // Ratio of common bonds to bonds in the union. Example: 10 query bonds, 12 target bonds
        // and a bound of 8 give 8 / (10 + 12 - 8) = 8/14, about 0.571.
        return ((float) bondCountBound) / (queryMol.getBondCount() + targetMol.getBondCount() - bondCountBound);
    }

    /**
     * Finds one common substructure solution for the current query-target molecule pair.
     *
     * @return The found result.
     */
    protected abstract McsSearchResult findMcs();
}
