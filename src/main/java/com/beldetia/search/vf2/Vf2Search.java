package com.beldetia.search.vf2;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Represents a substructure search query.
 *
 * <p>Example:</p>
 * <pre>{@code
 * Vf2Search sss = new Vf2Search(Vf2SearchOptions.getDefault());
 * sss.setQuery(queryMolecule);
 * sss.setTarget(targetMolecule);
 * if (sss.isMatching()) {
 *     ...
 * }
 * }</pre>
 *
 * <p>This implementation is based on the VF2 algorithm.</p>
 */
public final class Vf2Search {
    /**
     * Shared zero-length marker returned by findNextHit when only existence matters; its contents
     * are never read, only compared against null.
     */
    private static final int[] DUMMY_HIT = new int[0];

    // configuration
    private Molecule queryMol;
    private Molecule targetMol;
    private final Vf2SearchOptions searchOpts;
    /**
     * Indexed by original query atom index, holding the fixed target atom index or -1; null means
     * no fixed matches. It is cleared whenever either molecule is replaced.
     */
    private int[] fixedMatching;

    // === search limit settings ===============================================

    private long timeLimit = -1;
    private long iterationCountLimit = -1;

    // === search process state ================================================

    private boolean searchInitialized = false;
    private boolean queryInitialized = false;
    private int[] nextHit = null;

    // === search data =========================================================

    private SearchQueryData query;
    private SearchTargetData target;
    private Vf2Matcher matcher;
    private TetrahedralAndEnhancedStereoMatcher tetrahedralStereoMatcher;
    private DoubleBondStereoMatcher doubleBondStereoMatcher;

    // === search process data =================================================

    private int level;
    /**
     * map[level] is the target mapping of the query atom at that search level, -1 while unmapped,
     * or -2 - ti for an implicit H of target atom ti.
     */
    private int[] map;
    /**
     * Position in the target parent's neighbor list reached at each level; -1 means the scan has
     * not started, so the first increment reaches neighbor 0.
     */
    private int[] candidatePos;
    /**
     * Remaining capacity per target slot, addressed as mappingSlotBaseIndex + mapping, so negative
     * implicit-H mappings land below the base index.
     */
    private int[] freeMappingSlots;
    private int mappingSlotBaseIndex;
    private List<BitSet> hitAtomSets;
    private List<BitSet> hitBondSets;

    public Vf2Search() {
        this(Vf2SearchOptions.getDefault());
    }

    public Vf2Search(Vf2SearchOptions searchOpts) {
        this.searchOpts = searchOpts;
    }

    // === setters =============================================================

    /**
     * Set the query molecule.
     */
    public void setQuery(Molecule query) {
        Objects.requireNonNull(query);
        this.queryMol = query;
        // A new query invalidates the prepared query data and any fixed matches, because fixed
        // indices refer to the old query's atoms.
        resetSearchState(true, true);
    }

    /**
     * Set the target molecule.
     */
    public void setTarget(Molecule target) {
        Objects.requireNonNull(target);
        this.targetMol = target;
        // Fixed matches are dropped here too, since their target indices belong to the previous
        // target; the query data stays valid.
        resetSearchState(false, true);
    }

    /**
     * Set both the query and the target molecules.
     */
    public void setMolecules(Molecule query, Molecule target) {
        setQuery(query);
        setTarget(target);
    }

    /**
     * Define an atom match to be enforced during the search. Use this method to
     * restrict the search space to supersets of the given partial mapping. Note
     * that once this method was called at least once, every non-fixed atom
     * mapping found during the search must contain all the &lt;query
     * atom&rarr;target atom&gt; definitions added via the this call, so the
     * query and the target molecules must <i>already contain the given fixed
     * match</i>.
     *
     * <p>Using the search limits (see {@link #setTimeLimit(long)} and {@link
     * #setIterationCountLimit(long)}), this feature allows you to continue an
     * aborted substructure search closer to the point where it was terminated.
     * In such scenarios, set the query and the target molecules first, then
     * call this method repetitively with the results collected during the
     * previous search(es) before starting the new iteration.</p>
     *
     * @throws IllegalStateException if either the query or the target is not
     *         set
     * @throws IllegalArgumentException if either the specified query atom index
     *         or the target atom index are out of bounds
     */
    public void addFixedMatch(int origQueryAtomIndex, int origTargetAtomIndex) {
        if (queryMol == null || targetMol == null) {
            throw new IllegalStateException(
                    "Query and target molecules must be set before calling this method.");
        }
        if (origQueryAtomIndex < 0 || origQueryAtomIndex >= queryMol.getAtomCount()) {
            throw new IllegalArgumentException(
                    "Invalid query atom index: " + origQueryAtomIndex + ".");
        }
        if (origTargetAtomIndex < 0 || origTargetAtomIndex >= targetMol.getAtomCount()) {
            throw new IllegalArgumentException(
                    "Invalid target atom index: " + origTargetAtomIndex + ".");
        }
        if (fixedMatching == null) {
            // Sized by the query atom count so that unset entries stay at -1 and read as "not
            // fixed".
            fixedMatching = new int[queryMol.getAtomCount()];
            Arrays.fill(fixedMatching, -1);
        }
        fixedMatching[origQueryAtomIndex] = origTargetAtomIndex;

        // The query data is rebuilt because SearchQueryData takes the fixed matching into account,
        // but the existing fixed entries are kept.
        resetSearchState(true, false);
    }

    /**
     * Set the maximal duration the search process can run in milliseconds when
     * <i>a single hit</i> is requested. Negative values and (semi-)infinite
     * limits (greater than <code>(Long.MAX_VALUE - System.nanoTime()) /
     * 1_000_000</code>) turns off this limit. The default is off.
     */
    public void setTimeLimit(long timeLimitInMillis) {
        // Every negative value is normalized to -1, so getTimeLimit reports exactly -1 when the
        // limit is off.
        this.timeLimit = timeLimitInMillis >= 0 ? timeLimitInMillis : -1;
    }

    /**
     * Set the iteration limit for the search. Negative values turn off the
     * iteration limit (this is the default).
     */
    public void setIterationCountLimit(long iterationCountLimit) {
        this.iterationCountLimit = iterationCountLimit >= 0 ? iterationCountLimit : -1;
    }

    /**
     * The second flag clears the fixed matching; it is true only when a molecule changes.
     */
    private void resetSearchState(boolean queryChanged, boolean addFixedMatching) {
        this.searchInitialized = false;
        this.nextHit = null;
        if (queryChanged) {
            this.queryInitialized = false;
        }
        if (addFixedMatching) {
            this.fixedMatching = null;
        }
    }

    // === getters =============================================================

    public Molecule getQuery() {
        return this.queryMol;
    }

    public Molecule getTarget() {
        return this.targetMol;
    }

    public Vf2SearchOptions getSearchOptions() {
        return this.searchOpts;
    }

    /**
     * Return the limit for the search time or <code>-1</code> if the time limit
     * is turned off.
     */
    public long getTimeLimit() {
        return this.timeLimit;
    }

    /**
     * Return the iteration limit for the search or <code>-1</code> if the
     * iteration limit is turned off.
     */
    public long getIterationCountLimit() {
        return this.iterationCountLimit;
    }

    // === matching ============================================================

    /**
     * Return true if the target molecule contains at least one hit. The
     * elements of the fixed atom matching (if any) will be used to refine the
     * search space.
     *
     * @see #addFixedMatch(int, int)
     */
    public boolean isMatching() {
        // Restarts from the first candidate, so any hit enumeration already in progress is
        // discarded.
        resetSearchState(false, false);
        return findNextHit(false) != null;
    }

    // === hit enumeration =====================================================

    public boolean hasNextHit() {
        if (this.nextHit == null) {
            this.nextHit = findNextHit(true);
            return this.nextHit != null;
        }
        return true;
    }

    public int[] nextHit() {
        if (!hasNextHit()) {
            throw new NoSuchElementException(
                    "No more hits can be found, call hasNextHit() before nextHit().");
        }
        int[] result = nextHit;
        nextHit = null;
        return result;
    }

    public List<int[]> findAllHits() {
        resetSearchState(false, false);
        List<int[]> results = new ArrayList<>();
        while (hasNextHit()) {
            // nextHit was filled by hasNextHit and is cleared after use, so the next call searches
            // further instead of returning the same hit again.
            results.add(nextHit);
            nextHit = null;
        }
        return results;
    }

    // === search ==============================================================

    private boolean initSearch() {
        if (searchInitialized) {
            return true; // nothing to do
        }
        if (queryMol == null || targetMol == null) {
            throw new IllegalStateException("Query and target molecules must be set.");
        }

        // (re-)init query data if necessary
        if (!queryInitialized) {
            this.query = new SearchQueryData(queryMol, searchOpts, fixedMatching);
            this.matcher = new Vf2Matcher(queryMol, searchOpts);
            this.tetrahedralStereoMatcher = new TetrahedralAndEnhancedStereoMatcher(
                    searchOpts, queryMol, query.origToNew);
            this.doubleBondStereoMatcher = new DoubleBondStereoMatcher(
                    searchOpts, queryMol, query.origToNew);
            this.queryInitialized = true;
        }

        // check O(1) pre-conditions: if target atom and bond counts are lower
        // than the query ones, then there is no hit in the target molecule
        if (targetMol.getAtomCount() < query.minTargetAtomCount
                || targetMol.getBondCount() < query.minTargetBondCount) {
            return false; // no hit
        }

        initSearchData();
        this.searchInitialized = true;
        return true; // OK, search initialized
    }

    private void initSearchData() {
        this.target = new SearchTargetData(targetMol);
        this.matcher.setTarget(targetMol);

        this.map = new int[query.atomCount];
        Arrays.fill(map, -1);
        this.candidatePos = new int[query.atomCount];
        Arrays.fill(candidatePos, -1);
        this.level = 0;

        // With implicit H matching, a query atom may map to an implicit hydrogen. For 3 target
        // atoms the base is 4, the implicit H of atom 0 uses slot 4 - 2 = 2, that of atom 2 uses
        // slot 0, and real atoms use slots 4 to 6, giving 7 slots in all.
        if (query.implicitHMatchingRequired) {
            // the mapping -2 - ti stands for an implicit H of target atom ti;
            // its slot lies below the base index and holds the implicit H
            // count of that atom, regular target atoms have one slot each
            // above the base index
            this.mappingSlotBaseIndex = target.atomCount + 1;
            this.freeMappingSlots = new int[mappingSlotBaseIndex + target.atomCount];
            Arrays.fill(freeMappingSlots, 1);
            for (int ti = 0; ti < target.atomCount; ++ti) {
                freeMappingSlots[mappingSlotBaseIndex - 2 - ti]
                        = targetMol.getAtom(ti).getImplicitHcount();
            }
        } else {
            // every target atom is a single mapping slot
            this.mappingSlotBaseIndex = 0;
            this.freeMappingSlots = new int[target.atomCount];
            Arrays.fill(freeMappingSlots, 1);
        }

        // if duplicate checking is needed, we need to save the hit atom/bond
        // index sets for every hit
        if (!searchOpts.isOrderSensitiveSearch()) {
            this.hitAtomSets = new ArrayList<>();
            this.hitBondSets = new ArrayList<>();
        }

        if (tetrahedralStereoMatcher.isCheckNeeded()) {
            this.tetrahedralStereoMatcher.setTarget(targetMol);
        }
        if (doubleBondStereoMatcher.isCheckNeeded()) {
            this.doubleBondStereoMatcher.setTarget(targetMol);
        }
    }

    private int[] findNextHit(boolean hitEnumeration) {
        if (!initSearch()) {
            return null; // no hits are possible by using the pre-conditions
        }
        // An empty query has exactly one empty hit, and the DFS loop below would index
        // parentAtoms[0] on an empty query.
        if (query.atomCount == 0) {
            return findNextHitForEmptyQuery();
        }

        final long maxIterationCount = iterationCountLimit >= 0
                ? iterationCountLimit : Long.MAX_VALUE;
        final long endTimeNanos = getMaxTime();

        // Counts loop steps for this call only, so every hit restarts the iteration budget. The
        // post-increment lets the loop run up to limit + 1 times before it throws.
        int iterationCount = 0;
        while (level >= 0) {
            if (iterationCount++ > maxIterationCount) {
                throw new SearchTerminatedException(
                        String.format("Search process exceeded %d iterations.",
                                iterationCountLimit));
            }
            // System.nanoTime and the interrupt flag are read only when the counter is a multiple
            // of 64, keeping the cost of these checks low.
            if ((iterationCount & 63) == 0) { // check every 64 iterations
                if (endTimeNanos != Long.MAX_VALUE && System.nanoTime() > endTimeNanos) {
                    throw new SearchTerminatedException(
                            String.format("Search process exceeded %dms.", timeLimit));
                } else if (Thread.currentThread().isInterrupted()) {
                    throw new SearchTerminatedException("The thread was interrupted.");
                }
            }

            final int targetParent = getTargetParent();
            // The previous mapping at this level is the resume point when the search backtracks or
            // continues after a reported hit.
            int currMapping = map[level]; // use last mapping as starting point
            do {
                currMapping = getNextMapping(currMapping, targetParent);
            } while (currMapping != -1 && !checkMapping(currMapping));

            if (currMapping != -1) {
                // there is a free mapping slot that fulfills the conditions
                map[level] = currMapping;

                if (level < query.atomCount - 1) {
                    // not a final hit, continue the DFS
                    // we mark the slot as mapped for the target parent atom
                    // this ensures that no query atom maps to this same target
                    // atom
                    freeMappingSlots[mappingSlotBaseIndex + currMapping]--;
                    ++level;
                } else {
                    if (!hitEnumeration) {
                        resetSearchState(false, false);
                        // The state is reset so that a later call starts again from scratch
                        // instead of continuing from this partial DFS.
                        return DUMMY_HIT; // we found a hit for sure
                    } else if (searchOpts.isOrderSensitiveSearch() || checkCurrentHitUniqueness()) {
                        return convertCurrentHit();
                    } // else continue the search for the next valid hit
                }
            } else {
                // the current level was completed, backtrack one level
                candidatePos[level] = -1;
                map[level] = -1;
                --level;
                if (level >= 0) {
                    // Returns the slot reserved by the parent level's mapping, which is resumed
                    // next with the next candidate.
                    freeMappingSlots[mappingSlotBaseIndex + map[level]]++; // undo
                                                                           // last
                                                                           // mapping
                }
            }
        }
        return null; // no (more) hits
    }

    private long getMaxTime() {
        if (timeLimit < 0) {
            return Long.MAX_VALUE;
        }

        long currentTime = System.nanoTime();
        // Guards against overflow of currentTime + timeLimit * 1_000_000; limits too large to fit
        // fall back to no limit.
        return timeLimit < (Long.MAX_VALUE - currentTime) / 1_000_000
                ? currentTime + timeLimit * 1_000_000
                : Long.MAX_VALUE;
    }

    private int[] findNextHitForEmptyQuery() {
        // level stands for "already returned" here; it is reset to 0 by initSearchData whenever
        // the search is reinitialized.
        if (level == 0) {
            level = 1; // the single empty hit was already returned
            return new int[0];
        }
        return null; // no (more) hits
    }

    private int getTargetParent() {
        // Only the first mapped parent constrains the candidates; bonds to the remaining parents
        // are verified in checkAtomAndBonds.
        return query.parentAtoms[level].length > 0
                ? map[query.parentAtoms[level][0]]
                : -1; // this atom has no mapped parent atoms
    }

    private int getNextMapping(int currMapping, int targetParent) {

        // 1. FIXED MAPPING
        // the only candidate is the fixed target atom, which is returned
        // on the first call for this level only
        if ((fixedMatching != null) && (fixedMatching[query.newToOrig[level]] > -1)) {

            // A fixed level yields one candidate: the first call, with -1, returns the fixed atom
            // and the next call returns -1 to end the level.
            return currMapping == -1 ? fixedMatching[query.newToOrig[level]]
                    : -1;
        }

        // 2. MAPPED TARGET PARENT
        // the candidates are the neighbors of the target parent
        if (targetParent > -1) {
            candidatePos[level]++;

            if (candidatePos[level] < target.ctab[targetParent].length) {
                return target.ctab[targetParent][candidatePos[level]];
            }

            // the position right after the neighbors stands for an implicit H
            // of the target parent, if implicit H matching is required
            if (!query.implicitHMatchingRequired
                    || candidatePos[level] != target.ctab[targetParent].length) {
                return -1;
            }

            return -2 - targetParent;
        }

        // 3. NO TARGET PARENT
        // we simply step to the next target atom, if there is any left
        return (currMapping + 1 < target.atomCount) ? currMapping + 1 : -1;
    }

    private boolean checkMapping(int currMapping) {
        // The slot check comes first so that used atoms and implicit H counts that have dropped to
        // zero are rejected before the costlier matching.
        return freeMappingSlots[mappingSlotBaseIndex + currMapping] > 0
                && checkAtomAndBonds(currMapping)
                && checkStereo(currMapping);
    }

    private boolean checkAtomAndBonds(int currMapping) {
        // Implicit H mappings have no atom or bonds to compare, so only the query atom's
        // eligibility counts.
        if (currMapping < -1) { // assume matching implicit hydrogen
            return query.canMatchImplicitH[level];
        }

        MolAtom queryAtom = query.atoms[level];

        MolAtom targetAtom = targetMol.getAtom(currMapping);
        int[] targetNeighbors = target.ctab[currMapping];
        int targetDegree = targetNeighbors.length;

        // Check the degree of the target atom
        if (targetDegree < query.minTargetDegree[level]) {
            return false;
        }
        // Check the atom's own properties
        if (!matcher.match(queryAtom, targetAtom)) {
            return false;
        }
        // Check bonds to mapped parents
        int[] queryParents = query.parentAtoms[level];
        for (int j = 0; j < queryParents.length; ++j) {

            int queryParent = queryParents[j];
            int targetParent = map[queryParent];

            int k = 0;
            for (; k < targetDegree && targetNeighbors[k] != targetParent; ++k) {
                // just iterate for k
            }
            if (k == targetDegree) {
                return false; // the target parent is not a neighbor
            }
            // getBond(k) is used with the neighbor position k, relying on ctab listing neighbors
            // in the same order as the atom's bonds.
            if (!matcher.matchWithoutAtoms(query.parentBonds[level][j], targetAtom.getBond(k))) {
                return false;
            }
        }
        return true;
    }

    private boolean checkStereo(int currentTargetAtom) {
        if (!tetrahedralStereoMatcher.isCheckNeeded() && !doubleBondStereoMatcher.isCheckNeeded()) {
            return true;
        }

        final int currentQueryAtom = query.newToOrig[level];
        if (tetrahedralStereoMatcher.isLocalCheckNeeded(level)
                && !tetrahedralStereoMatcher.checkMappingLocal(
                        currentQueryAtom, currentTargetAtom)) {
            return false;
        }

        if (tetrahedralStereoMatcher.isExtendedCheckNeeded(level)
                || doubleBondStereoMatcher.isCheckNeeded(level)) {
            // The converted hit is indexed by original query atom and holds -1 for query atoms not
            // yet mapped; the candidate is written in before its mapping is committed.
            int[] convertedHit = convertCurrentHit();
            convertedHit[currentQueryAtom] = currentTargetAtom;
            if (tetrahedralStereoMatcher.isExtendedCheckNeeded(level)
                    && !tetrahedralStereoMatcher.checkMappingExtended(
                            convertedHit, currentQueryAtom)) {
                return false;
            }
            if (doubleBondStereoMatcher.isCheckNeeded(level)
                    && !doubleBondStereoMatcher.checkMapping(convertedHit, currentQueryAtom)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkCurrentHitUniqueness() {
        BitSet atomSet = new BitSet();
        BitSet bondSet = new BitSet();
        for (int qi = 0; qi < query.atomCount; ++qi) {
            int ti = map[qi];
            // Implicit H mappings are negative and take no atom or bond index, so hits that differ
            // only in them count as the same.
            if (ti < 0) {
                continue; // this is an implicit H belonging to qAtom
            }
            atomSet.set(ti);
            MolAtom ta1 = targetMol.getAtom(ti);
            for (int j = 0; j < query.parentAtoms[qi].length; ++j) {
                // Every parent bond is recorded, so ring-closing bonds also count in the identity
                // of the hit.
                MolAtom ta2 = targetMol.getAtom(map[query.parentAtoms[qi][j]]);
                bondSet.set(targetMol.indexOf(ta1.getBondTo(ta2)));
            }
        }
        for (int i = 0; i < hitAtomSets.size(); ++i) {
            if (atomSet.equals(hitAtomSets.get(i)) && bondSet.equals(hitBondSets.get(i))) {
                return false; // we have already found this one
            }
        }
        hitAtomSets.add(atomSet);
        hitBondSets.add(bondSet);
        return true;
    }

    private int[] convertCurrentHit() {
        int[] result = new int[query.atomCount];
        for (int i = 0; i < query.atomCount; ++i) {
            // Reorders the search-level mapping back into the original query atom order, which is
            // the layout returned to callers.
            result[i] = map[query.origToNew[i]];
        }
        return result;
    }

    // === convenience methods =================================================

    /**
     * Check if the given two molecules are duplicates, that is, if the query
     * and the target are isomorph under the following settings: <ul> <li>atoms
     * and their queries match exactly, <li>bonds and their queries match
     * exactly, <li>tetrahedral and double bond stereo information must match
     * exactly, <li>isotope, radical, and charges must match exactly, <li>atom
     * mapping is ignored, <li>implicit hydrogen matching is disabled, <li>the
     * number of atoms and bonds are exactly the same. </ul>
     */
    public static boolean areDuplicates(Molecule mol1, Molecule mol2) {
        if ((mol1 instanceof RgMolecule && ((RgMolecule) mol1).getRgroupCount() > 0)
                || (mol2 instanceof RgMolecule && ((RgMolecule) mol2).getRgroupCount() > 0)) {
            throw new IllegalArgumentException("Markush structures are not supported.");
        }
        if (mol1.isReaction() || mol2.isReaction()) {
            throw new IllegalArgumentException("Reactions are not supported.");
        }

        // Cheap rejection before hashing and search; equal counts are also what makes any
        // substructure hit a full isomorphism.
        if (mol1.getAtomCount() != mol2.getAtomCount()
                || mol1.getBondCount() != mol2.getBondCount()) {
            return false;
        }

        final Vf2SearchOptions options = new Vf2SearchOptions.Builder()
                .chargeMatching(MatchingMode.EXACT)
                .isotopeMatching(MatchingMode.EXACT)
                .radicalMatching(MatchingMode.EXACT)
                .tetrahedralStereoMatching(MatchingMode.EXACT)
                .doubleBondStereoMatching(MatchingMode.EXACT)
                .atomMapMatching(MatchingMode.IGNORED)
                .implicitHMatchingEnabled(false)
                .queryPropertyMatching(true)
                .exactQueryAtomMatching(true)
                .exactQueryBondMatching(true)
                .build();

        Vf2Matcher matcher = new Vf2Matcher(mol1, mol2, options);

        // sort atom hash codes and compare the sequences
        if (!Arrays.equals(getAtomHashCodes(mol1, matcher), getAtomHashCodes(mol2, matcher))) {
            return false;
        }

        // now we can use a substructure search to check the isomorphism:
        // with equal atom and bond counts, any hit covers both molecules
        Vf2Search sss = new Vf2Search(options);
        sss.setMolecules(mol1, mol2);
        return sss.isMatching();
    }

    private static int[] getAtomHashCodes(Molecule mol, Vf2Matcher matcher) {
        final int[] result = new int[mol.getAtomCount()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = matcher.getHashCode(mol.getAtom(i));
        }
        Arrays.sort(result);
        return result;
    }
}
