/*
 * Searches a target with a query whose undefined R-atoms must be resolved against R-group
 * attachments. The query and its excluded atoms are stored by setQueryMolStack and only rewritten
 * by QueryModifier when findNextHit runs with findFirstState set; at that point the pre-matched
 * atom pairs are re-applied to the core BaseMolSearch. QueryModifier expands each core hit into
 * group-level hits held in HeavyMatchFirstSorter, and these are returned one per call before the
 * core search advances. Setting options, query or target sets findFirstState again, so the next
 * call restarts from the first core hit.
 */
package beldetia.sss.search;

import beldetia.enumeration.MarkushChecker;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.ratom.HeavyMatchFirstSorter;
import beldetia.sss.search.ratom.QueryModifier;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.Molecule;

/**
 * Searcher class in which undefined R-atoms are allowed.
 * Query molecules are modified by the {@link QueryModifier} to express the definitions of these atoms.
 * The actual core search is done by {@link BaseMolSearch}:
 * for each hit,
 * it finds the properly matching attachment point for each R-group or rgroup fragment.
 */
public class UndefinedRAtomSearch extends ExtendedSearcherBase {
    /**
     * setSearchOptions rebuilds this from the previous instance, so it must exist before the
     * constructor calls setSearchOptions.
     */
    private BaseMolSearch molSearch;
    private final QueryModifier queryModifier = new QueryModifier();
    private final HeavyMatchFirstSorter groupHitStore = new HeavyMatchFirstSorter();
    /**
     * While true, the next findNextHit rebuilds the modified query and starts the core search from
     * its first hit.
     */
    private boolean findFirstState = true;
    private Molecule query = null;
    /**
     * Excluded query atom indices from the query stack; setQueryMolStack stores an empty array
     * instead of null.
     */
    private int[] exclude = null;
    private PreMatchMatcher matcher;

    public UndefinedRAtomSearch(final SearchSettings searchSettings) throws SearchException {
        molSearch = new BaseMolSearch(searchSettings);
        setOrdering();
        setSearchOptions(new MolSearchOptions(2));
        queryModifier.setKeepGroupOrder(searchSettings.keepUndefRgroupOrder);
    }

    /**
     * Called again whenever options change, because the ordering flag is read from
     * searchOptionsAlgOnly.
     */
    private void setOrdering() {
        groupHitStore.setOrdering(searchOptionsAlgOnly.getHitOrdering() == 1 && searchOptionsAlgOnly.getUndefinedRAtom() != 2);
    }

    @Override
    public Molecule getTarget() {
        return molSearch.getTarget();
    }

    @Override
    public Molecule getQuery() {
        // Returns the query as given, not the modified one passed to the core searcher.
        return queryModifier.getOrigQuery();
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {
        findFirstState = true;
        return findNextHit();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        if (findFirstState) {
            // The query is modified here rather than in setQueryMolStack, so options set after the
            // query still apply to the modification.
            molSearch.setQuery(queryModifier.modify(query, exclude), queryModifier.modify(exclude));
            // setQuery drops the pre-match, so the fixed atom pairs are added again, with the
            // query atoms mapped to the modified query.
            if (null != matcher) {
                int[] queryAtoms = matcher.getQueryAtoms();
                int[] targetAtoms = matcher.getTargetAtoms();
                for (int i = 0; i < queryAtoms.length; i++) {
                    // Each pre-matched query atom is mapped on its own; an empty result means the
                    // atom has no counterpart in the modified query, and its pair is dropped.
                    int[] modifiedQueryAtom = queryModifier.modify(new int[] {queryAtoms[i]});
                    if (modifiedQueryAtom.length > 0) {
                        molSearch.addMatch(modifiedQueryAtom[0], targetAtoms[i]);
                    }
                }
            }
            // Group hits left from the previous run are discarded so they do not mix with the new
            // search.
            groupHitStore.clear();
        } else if (null != groupHitStore.peek()) {
            return new SearchHit(groupHitStore.poll());
        }
        assert groupHitStore.peek() == null;
        SearchHit hit = findFirstState ? molSearch.findFirstHit() : molSearch.findNextHit();
        findFirstState = false;
        while (null != hit) {
            // One core hit can yield zero, one or several group hits; the first is returned and
            // the rest stay queued, while a core hit yielding none moves the loop to the next core
            // hit.
            queryModifier.extendHitToGroups(groupHitStore, hit);
            if (null != groupHitStore.peek()) {
                return new SearchHit(groupHitStore.poll());
            } else {
                assert groupHitStore.peek() == null;
                hit = molSearch.findNextHit();
            }
        }
        assert groupHitStore.peek() == null;
        // Once the core search is exhausted, sumUpHitCollection is called and whatever is then at
        // the head of the store is returned; an empty store ends the search with null.
        groupHitStore.sumUpHitCollection();
        return groupHitStore.peek() != null ? new SearchHit(groupHitStore.poll()) : null;
    }

    @Override
    @Deprecated
    public void stop() {
    }

    @Override
    public void setSearchOptions(final MolSearchOptions options) throws SearchException {
        super.setSearchOptions(options);
        setOrdering();
        // The core searcher works on a copy of the options with order-sensitive search forced on;
        // the options held by the base class stay as given.
        final MolSearchOptions modifiedOptions = new MolSearchOptions(2);
        searchOptionsAlgOnly.clonecopyOptions(modifiedOptions);
        modifiedOptions.setOrderSensitiveSearch(true);
        molSearch = new BaseMolSearch(molSearch, modifiedOptions);
        // The core searcher gets a pre-matcher of its own, as its setQuery and setTarget clear
        // it, and the caller's one is shared through the copied settings.
        molSearch.settings.preMatcher = new PreMatchMatcher();
        // Pairs are added here with unmodified query atom indices; the restart in findNextHit
        // remaps them.
        if (null != matcher) {
            molSearch.addMatch(matcher.getQueryAtoms(), matcher.getTargetAtoms(), matcher.getMatchLength());
        }
        queryModifier.setSearchOptions(modifiedOptions, searchOptionsAlgOnly.getSearchType() == 4);
        findFirstState = true;
    }

    @Override
    public void addMatcher(final MoleculeMatcher matcher) {
        // A MoleculeMatcher that is not a PreMatchMatcher throws ClassCastException here.
        this.matcher = (PreMatchMatcher) matcher;
    }

    @Override
    public void setQueryMolStack(final MolStack queryMolStack) {
        query = queryMolStack.peekMol().asMolecule();
        // Properties are cleared in place on the molecule object the stack returns.
        query.clearProperties();
        exclude = queryMolStack.getExcludedOrigAtomIndices();
        if (null == exclude) {
            exclude = EmptyArrays.INT;
        }
        groupHitStore.setQuery(query, exclude);
        findFirstState = true;
    }

    @Override
    public void setTargetMolStack(final MolStack targetMolStack) {
        final Molecule mol = targetMolStack.peekMol().asMolecule();
        final int[] exclude = targetMolStack.getExcludedOrigAtomIndices();
        // The multicenter check runs before any collaborator gets the new target, so a rejected
        // target leaves all of them on the previous one.
        if (MarkushChecker.containsMulticenter(mol)) {
            throw new IllegalArgumentException("Query with undefined R-atom and target with multicenter is not allowed.");
        }
        molSearch.setTarget(mol, exclude);
        queryModifier.setTarget(mol, exclude);
        groupHitStore.setTarget(mol);
        findFirstState = true;
    }
}
