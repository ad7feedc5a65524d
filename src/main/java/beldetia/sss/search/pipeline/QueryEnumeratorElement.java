/*
 * Runs the search once for each molecule enumerated from the query and reports their hits in terms
 * of the input query. Each enumerant gets its own pipeline element and its own query stack with
 * the enumerant pushed as a layer. The first enumerant reuses the element made in the constructor,
 * and later ones get fresh elements from the supplier. These are cached in order so reset can
 * replay them without enumerating again. Callers set the query and target stacks first;
 * findNextHit then builds the enumerator lazily and walks the enumerants until one yields a hit or
 * all are exhausted.
 */
package beldetia.sss.search.pipeline;

import beldetia.enumeration.EnumeratedMol;
import beldetia.enumeration.HydrogenMatchingQueryAtomTransformer;
import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.SearchEnumeratorFactory;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.PreMatchMatcher;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchHitUtils;
import beldetia.sss.search.SearchOptions;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.StructureSearch;
import beldetia.sss.search.UnsupportedQueryException;
import beldetia.sss.search.molstack.LayerReference;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.tautomer.FragmentAwareTautomerizator;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.transformation.AromatizationDataProvider;
import com.beldetia.search.transformation.TransformationException;
import com.beldetia.search.transformation.Transformer;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class QueryEnumeratorElement implements BaseMolSearchPipelineElement {

    /**
     * Highest value enumPosition reaches. Beyond it, the oldest cached entry is dropped for each
     * new enumerant, so at most 5001 entries are kept.
     */
    private static final int DISCARD_ENUMERANTS_LIMIT = 5000;

    private record EnumeratedData(BaseMolSearchPipelineElement baseMolSearchPipelineElement, MolStack queryMolStack, LayerReference queryOutputLayer) {}

    private final SearchSettings settings;
    private final Supplier<BaseMolSearchPipelineElement> pipelineElementSupplier;
    private final BaseMolSearchPipelineElement mainBaseMolSearchPipelineElement;
    private MolStack originalQueryMolStack;
    private MolStack targetMolStack;
    private Iterator<? extends EnumeratedMol> enumerator;
    private List<EnumeratedData> enumeratedMolecules = Collections.emptyList();
    /**
     * Index of the enumerant being searched; -1 means none has been set up yet.
     */
    private int enumPosition = -1;
    private Molecule myInputQuery;
    private PreMatchMatcher preMatcher;
    private LayerReference myQueryInputLayer;
    /**
     * Set once an entry has been dropped; after that the cache no longer starts at the first
     * enumerant and cannot be replayed.
     */
    private boolean enumerantsAreDiscarded = false;

    public QueryEnumeratorElement(SearchSettings settings, Supplier<BaseMolSearchPipelineElement> pipelineElementSupplier) {
        this.settings = settings;
        this.pipelineElementSupplier = pipelineElementSupplier;
        // Element for the first enumerant, created once and reused for every query.
        mainBaseMolSearchPipelineElement = pipelineElementSupplier.get();
        assert settings.getSearchOptions().getSearchType() != 5;
    }


    @Override
    public SearchHit findNextHit() throws SearchException {
        final Instant start = Instant.now();

        // On a fresh query this builds the enumerator and sets up the first enumerant, leaving
        // enumPosition at 0.
        initSearch();
        do {
            EnumeratedData enumeratedData = enumeratedMolecules.get(enumPosition);
            final SearchHit hit = enumeratedData.baseMolSearchPipelineElement.findNextHit();
            if (hit != null) {
                return getTransformedSearchHit(hit, enumeratedData);
            }
            // The current enumerant has no more hits, so move to a cached or newly enumerated one;
            // the search ends when the enumerator is exhausted.
            if (!initNextEnumerant()) {
                return null;
            }
        } while (Duration.between(start, Instant.now()).toMillis() <= settings.getSearchOptions().getTimeoutLimitMilliseconds());
        // The timeout is reported through StructureSearch with the query and target the current
        // element last matched.
        StructureSearch.logTimeoutAndThrowException(getMatchingQuery(), getMatchingTarget(), settings.getSearchOptions());
        return null;
    }

    private void initSearch() throws SearchException {
        if (enumerator == null) {
            try {
                inititalizeEnumeration();
            } catch (UnsupportedQueryException e) {
                // Leaving the enumerator null makes the next call attempt the whole initialization
                // again.
                enumerator = null;
                throw e;
            } catch (Exception e) {
                enumerator = null;
                // Any other failure is reported as an unsupported query, keeping the original
                // cause.
                throw new UnsupportedQueryException("Error during query initialization: " + e.getMessage(), e);
            }
        }
    }

    private synchronized boolean initNextEnumerant() throws SearchException {

        // A new enumerant is pulled only when the position is at the last cached entry; otherwise,
        // as after reset, the next cached entry is reused by advancing the position.
        if (enumPosition >= enumeratedMolecules.size() - 1) {
            EnumeratedMol nextResult;
            try {
                if (enumerator.hasNext()) {
                    // The position is advanced before next(), so the code below can tell the first
                    // enumerant (position 0) from later ones.
                    increaseEnumPosition();
                    nextResult = enumerator.next();
                } else {
                    return false;
                }
            }
            catch(IllegalArgumentException e) {
                // An IllegalArgumentException from the enumerator marks the query as unsupported.
                throw new UnsupportedQueryException("Error enumerating query molecule", e);
            }

            Molecule nextEnumerant = nextResult.getMol();
            final MolStack myQueryMolStack;
            final BaseMolSearchPipelineElement baseMolSearchPipelineElement;
            if (enumPosition == 0) {
                // The first enumerant works directly on the caller's stack and the main element,
                // whose target was given by setTargetMolStack.
                myQueryMolStack = originalQueryMolStack;
                baseMolSearchPipelineElement = mainBaseMolSearchPipelineElement;
            } else {
                // Later enumerants get a stack cut back to the input query layer and a fresh
                // element. That element receives the stored pre-matcher and its own stack over the
                // current target's top layer.
                myQueryMolStack = new MolStack(originalQueryMolStack, myQueryInputLayer);
                baseMolSearchPipelineElement = pipelineElementSupplier.get();
                baseMolSearchPipelineElement.setPreMatcher(preMatcher);
                final MolStack myTargetMolStack = new MolStack(targetMolStack, targetMolStack.peekLayer());
                baseMolSearchPipelineElement.setTargetMolStack(myTargetMolStack);
            }

            cacheMarkushEnumerated(settings, nextEnumerant, myQueryMolStack);
            // The enumerant is pushed with its map to the original root indices, so hits can later
            // be mapped down to the input layer.
            final LayerReference queryOutputLayer = myQueryMolStack.addLayer(nextEnumerant, null, nextResult.getEnumToOrigRootIndexMap());
            baseMolSearchPipelineElement.setQueryMolStack(myQueryMolStack);
            final EnumeratedData enumeratedData = new EnumeratedData(baseMolSearchPipelineElement, myQueryMolStack, queryOutputLayer);
            enumeratedMolecules.add(enumeratedData);
            return true;
        }
        increaseEnumPosition();
        return true;
    }

    /**
     * Example: at position 5000 with 5001 entries, the oldest entry is removed and the position
     * stays at 5000. It then points at the entry appended next.
     */
    private void increaseEnumPosition() {
        if(enumPosition >= DISCARD_ENUMERANTS_LIMIT) {
            enumeratedMolecules.remove(0);
            this.enumerantsAreDiscarded = true;
        } else {
            ++this.enumPosition;
        }
    }

    /**
     * In MATCHING mode the hit stays in the enumerant's own indices. Otherwise, query atoms are
     * mapped from the enumerant layer down to the input layer and target atoms by identity.
     * Mappings of atoms in R-groups of the input query are then removed.
     */
    private SearchHit getTransformedSearchHit(SearchHit hit, EnumeratedData enumeratedData) {
        if(settings.searchHitMode != SearchSettings.SearchHitMode.MATCHING && hit != null) {
            final MolStackMapper queryMapper = enumeratedData.queryMolStack.getMapper(enumeratedData.queryOutputLayer, myQueryInputLayer);
            final MolStackMapper targetMapper = targetMolStack.getIdentityMapper();
            SearchHit transformedHit = SearchHitUtils.transformHit(hit, queryMapper, targetMapper);
            return SearchHitUtils.removeMappingOfAtomsInRGroup(transformedHit, myInputQuery);
        }
        return hit;
    }

    private static void cacheMarkushEnumerated(SearchSettings settings, Molecule query, MolStack molStack) throws SearchException {
        // Only enumerants carrying a non-enumerated molecule are changed; that molecule is
        // replaced by its transformed and, if configured, tautomerized form.
        if (query.getPropertyObject("nonEnumeratedMol") != null) {
            {
                Molecule nonEnum = (Molecule) query.getPropertyObject("nonEnumeratedMol");
                nonEnum = replaceNonMarkush(settings, nonEnum);
                query.setPropertyObject("nonEnumeratedMol", nonEnum);
            }
        }
    }

    @Override
    public synchronized void reset() {
        // Cached elements are reset so the same enumerants can be searched again from the start.
        for (EnumeratedData enumeratedMolecule : enumeratedMolecules) {
            enumeratedMolecule.baseMolSearchPipelineElement.reset();
        }
        mainBaseMolSearchPipelineElement.reset();
        // Rewinds to the first cached enumerant; -1 is kept so that nothing counts as set up when
        // nothing was enumerated.
        if(enumPosition > 0) {
            this.enumPosition = 0;
        }
        // Once entries have been discarded the cache cannot be replayed, so the next findNextHit
        // rebuilds the enumeration.
        if(enumerantsAreDiscarded) {
            this.enumerator = null;
        }
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        // A new query clears all enumeration state; the enumerator is built on the next
        // findNextHit.
        this.originalQueryMolStack = queryMolStack;
        this.myInputQuery = queryMolStack.peekMol().asMolecule();
        // The top layer at this point marks the input query, the layer that hits are mapped back
        // to.
        this.myQueryInputLayer = queryMolStack.peekLayer();
        this.enumerator = null;
        this.enumPosition = -1;
        this.enumerantsAreDiscarded = false;
        this.enumeratedMolecules = new ArrayList<>();
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        for (EnumeratedData enumeratedMolecule : enumeratedMolecules) {
            // Only the main element uses the caller's stack; each other element gets a new stack
            // over its top layer.
            if (enumeratedMolecule.baseMolSearchPipelineElement != mainBaseMolSearchPipelineElement) {
                enumeratedMolecule.baseMolSearchPipelineElement.setTargetMolStack(new MolStack(targetMolStack, targetMolStack.peekLayer()));
            }
        }
        mainBaseMolSearchPipelineElement.setTargetMolStack(targetMolStack);
        // Stored for elements created for later enumerants and for the identity target mapper.
        this.targetMolStack = targetMolStack;
    }

    private void inititalizeEnumeration() throws SearchException {

        // A rebuild starts again from the input query layer, not from layers added by an earlier run.
        if (!myQueryInputLayer.equals(originalQueryMolStack.peekLayer())) {
            originalQueryMolStack = new MolStack(originalQueryMolStack, myQueryInputLayer);
        }
        // The hydrogen-matching transform adds a layer, so the molecule read next is the
        // transformed one.
        if (settings.isTautomerSearchWithDataSGroup() && settings.isTautomerSubstructureSearch()) {
            transformHMatchingQueryAtoms();
        }

        final Molecule query = originalQueryMolStack.peekMol().asMolecule();
        // The aromatization code is on the query while the enumerator is created and the first
        // enumerant is taken, then it is cleared.
        setAromatizationData(settings.getSubTransformer(), query);
        final int enumOption = getEnumerationOption(query);

        this.enumerator = SearchEnumeratorFactory.create(query, enumOption, settings.getSearchOptions()).iterator();

        // Position and cache are reset so a rebuild, for example after discarding, starts again
        // from the first enumerant.
        if(enumPosition >= 0) {
            this.enumPosition = -1;
        }
        this.enumeratedMolecules = new ArrayList<>();
        this.enumerantsAreDiscarded = false;

        initNextEnumerant();
        query.setPropertyObject("AROMATIZATION_METHOD", null);
    }

    private void transformHMatchingQueryAtoms() {
        // Transforms the stored input molecule rather than the stack's current top.
        final EnumeratedMol transformed = HydrogenMatchingQueryAtomTransformer.transform(myInputQuery);
        originalQueryMolStack.addLayer(transformed.getMol().getSimplifiedMolecule(), null, transformed.getEnumToOrigRootIndexMap());
    }

    private static void setAromatizationData(Transformer transformer, Molecule queryMol) {
        // An existing value is kept. Otherwise the transformer's method is used when it provides
        // one, and NONE when it does not.
        if (queryMol.getPropertyObject("AROMATIZATION_METHOD") == null) {
            final AromatizationMethod method;
            if (transformer instanceof AromatizationDataProvider) {
                method = ((AromatizationDataProvider) transformer).getAromatizationMethod();
            } else {
                method = AromatizationMethod.NONE;
            }
            queryMol.setPropertyObject("AROMATIZATION_METHOD",
                    method.getCode());
        }
    }

    private int getEnumerationOption(Molecule queryMol) {
        final SearchOptions searchOptions = settings.getSearchOptions();

        // The vague bond level is forced to 0 whenever a generic tautomer is needed.
        final int vagueBondLevel = !isGenericTautomerNeeded() ? searchOptions.getVagueBondLevel() : 0;
        int result = SearchUtil.getEnumerationOption(searchOptions.isExactQueryAtomMatching(),
                searchOptions.isExactBondMatching(), settings.isTautomerEnumerationNeeded(),vagueBondLevel);
        final boolean isUndefMatching = searchOptions.isUndefinedRAtomMatchingGroup() && SearchUtil.hasUndefinedRAtom(queryMol);
        // Flag 8 is added unless undefined R-atom matching applies to this query, the search type
        // is 5, or the query is a complex Markush query; a base option of 3, for example, becomes
        // 11.
        if (!isUndefMatching && searchOptions.getSearchType() != 5
                && !MarkushChecker.isComplexQuery(queryMol)) {
            return result | 8;
        }

        return result;
    }

    private boolean isGenericTautomerNeeded() {
        final SearchOptions searchOptions = settings.getSearchOptions();
        // A generic tautomer is needed only for equality search types with tautomer search option
        // 1 or 3.
        final boolean tautomerSearch = searchOptions.getTautomerSearch() == 1
                || searchOptions.getTautomerSearch() == 3;
        return SearchTypeUtils.isEqualitySearch(searchOptions.getSearchType()) && tautomerSearch;
    }

    private static Molecule replaceNonMarkush(SearchSettings settings, Molecule molecule) throws SearchException {
        Molecule newMolecule = molecule;
        if (settings.getSubTransformer() != null) {
            // The transformer runs on the clone() result, and a TransformationException is
            // rethrown as a SearchException.
            newMolecule = newMolecule.clone();
            try {
                settings.getSubTransformer().transform(newMolecule);
            } catch (TransformationException e) {
                throw new SearchException(e);
            }
        }
        if (settings.isTautomerUsedForQuery()) {
            newMolecule = addTautomer(settings, newMolecule);
        }
        return newMolecule;
    }

    private static Molecule addTautomer(SearchSettings settings, Molecule newMolecule) {
        final FragmentAwareTautomerizator gt = new FragmentAwareTautomerizator(newMolecule,
                2, settings.getGenericTautomerPathLength(),
                settings.getTautomerSearchTransformationMode());
        newMolecule = gt.getTautomer();
        return newMolecule;
    }

    @Override
    public Molecule getMatchingQuery() {
        // These accessors return null before any enumerant is set up; otherwise they delegate to
        // the current enumerant's element.
        if(enumPosition >= 0) {
            return enumeratedMolecules.get(enumPosition).baseMolSearchPipelineElement.getMatchingQuery();
        }
        return null;
    }

    @Override
    public Molecule getMatchingTarget() {
        if(enumPosition >= 0) {
            return enumeratedMolecules.get(enumPosition).baseMolSearchPipelineElement.getMatchingTarget();
        }
        return null;
    }

    @Override
    @Deprecated
    public Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit) {
        if(enumPosition >= 0) {
            return enumeratedMolecules.get(enumPosition).baseMolSearchPipelineElement.getStereoMatchingDirections(hit);
        }
        return null;
    }

    @Override
    synchronized public void setPreMatcher(PreMatchMatcher preMatcher)
    {
        // The pre-matcher is also stored, so elements created for later enumerants get the same
        // one.
        for (EnumeratedData enumeratedMolecule : enumeratedMolecules) {
            enumeratedMolecule.baseMolSearchPipelineElement.setPreMatcher(preMatcher);
        }
        this.mainBaseMolSearchPipelineElement.setPreMatcher(preMatcher);
        this.preMatcher = preMatcher;
    }

    @Override
    synchronized public void stop() {
        for (EnumeratedData enumeratedMolecule : enumeratedMolecules) {
            enumeratedMolecule.baseMolSearchPipelineElement.stop();
        }
    }

}
