package beldetia.sss.search;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.sss.matcher.StructureMatcher;
import beldetia.sss.search.matcher.StructureCarrier;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.pipeline.BaseMolSearchPipelineElement;
import beldetia.sss.search.pipeline.HitFilterElement;
import beldetia.sss.search.pipeline.HomologyConverterElement;
import beldetia.sss.search.pipeline.QueryEnumeratorElement;
import beldetia.sss.search.pipeline.QueryTargetSwapper;
import beldetia.sss.search.pipeline.QueryValidatorElement;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.pipeline.SgroupExpander;
import beldetia.sss.search.pipeline.TimeoutHandler;
import beldetia.sss.search.pipeline.TrivialSearchCaseFilter;
import beldetia.sss.search.timeout.CountDownTimer;
import beldetia.sss.search.timeout.TimeLimits;
import beldetia.struc.Molecule;

import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.MoleculeGraphWrapper;
import com.beldetia.search.transformation.Transformer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * A substructure search engine for finding a query structure in target structures.
 *
 * <p>Usage: Call one of the setQuery() methods to set the query structure. Then one of the
 * isMatching() or find*() methods can be called for different target structures.
 * The queried target structure is set by the setTarget() methods.
 */
public class BaseMolSearch implements Licensable, StructureMatcher, SimpleSearcher {

    /**
     * Head of the decorator chain built by constructPipeline; null means it must be rebuilt on the
     * next search call, which ejectCore forces after any settings change.
     */
    private BaseMolSearchPipelineElement core;

    /**
     * Set by the setTarget overloads and cleared by ensureCore once the pipeline has been given
     * the new target stack.
     */
    private boolean targetChanged;
    /**
     * Set by setQuery; makes ensureCore clone the query before handing it to the pipeline, so the
     * caller's molecule is not the one the pipeline works on.
     */
    private boolean queryChanged;

    private MolStack targetMolStack;
    private MolStack queryMolStack;

    SearchSettings settings;

    /**
     * Constructor.
     * @param transformer An optional transformer used for structure standardization
     * @param searchOptions the options used
     */
    public BaseMolSearch(Transformer transformer, MolSearchOptions searchOptions) {
        this(new SearchSettings(transformer, searchOptions));
    }

    /**
     * Constructor.
     * @param searchOptions the options used
     */
    public BaseMolSearch(MolSearchOptions searchOptions) {
        this(new SearchSettings(searchOptions));
    }

    /**
     * Creates a new BaseMolSearch instance with the same settings as the provided {@link BaseMolSearch}
     * instance, but with search options overridden by those of the provided {@link MolSearchOptions} instance,
     * and then sets the same query and target.
     * @param originalSearch Provides search settings and the query and target structures
     * @param searchOptions Overrides the same setting of originalSearch
     */
    public BaseMolSearch(BaseMolSearch originalSearch, MolSearchOptions searchOptions) {
        // Settings are copied so that overriding search options here leaves the original search
        // unchanged.
        this.settings = new SearchSettings(originalSearch.settings);
        this.settings.setSearchOptions(searchOptions);
        // Only the BASEMOLSEARCH_INPUT layer and the excluded atoms are carried over, so no
        // derived layers of the original are shared. The core stays null and is built on the first
        // search.
        this.queryMolStack = createMolStack(originalSearch.queryMolStack);
        this.queryChanged = this.queryMolStack != null;
        this.targetMolStack = createMolStack(originalSearch.targetMolStack);
    }

    /**
     * Default constructor using default search settings.
     */
    public BaseMolSearch() {
        this.settings = new SearchSettings();
    }

    /**
     * Constructor for fine-tuning the behaviour of this search method.
     */
    public BaseMolSearch(SearchSettings settings) {
        this.settings = settings;
    }

    public void setQuery(Molecule query) {
        this.setQuery(query, null);
    }

    public void setTarget(Molecule target) {
        this.setTarget(target, null);
    }

    public Molecule getMatchingQuery() {
        return core.getMatchingQuery();
    }

    public Molecule getMatchingTarget() {
        return core.getMatchingTarget();
    }

    public boolean isMatching() throws SearchException {
        // A hit-mode change discards the current pipeline, so switching between isMatching and the
        // find methods rebuilds it.
        ensureCore(SearchSettings.SearchHitMode.MATCHING);
        core.reset();
        return findNextCoreHit() != null;
    }

    public SearchHit findFirstHit() throws SearchException {
        ensureCore(SearchSettings.SearchHitMode.HITS);
        // Reset restarts enumeration, so findFirstHit always begins from the first hit even after
        // earlier findNextHit calls.
        core.reset();
        return findNextCoreHit();
    }

    public SearchHit findNextHit() throws SearchException {
        ensureCore(SearchSettings.SearchHitMode.HITS);
        return findNextCoreHit();
    }

    private SearchHit findNextCoreHit() throws SearchException {
        Callable<SearchHit> search = () -> core.findNextHit();
        return invokeSearchWithExceptionWrapping(search, this.queryMolStack, this.targetMolStack, settings);
    }

    private static <T> T invokeSearchWithExceptionWrapping(Callable<T> search, MolStack queryMolStack, MolStack targetMolStack,
            SearchSettings settings
    ) throws SearchException {
        // Only the input layer is passed for error reporting; a missing stack or layer is reported
        // as null.
        ChemicalStructure query = queryMolStack != null && queryMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT) != null ?
                queryMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT) : null;
        ChemicalStructure target = targetMolStack != null && targetMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT) != null ?
                targetMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT) : null;
        return SearchUtil.invokeSearchWithExceptionWrapping(search, query, target, settings);
    }

    private void ensureCore(SearchSettings.SearchHitMode searchMode) throws SearchException {
        checkInput();
        // The pipeline is built for one hit mode, so a mode change needs a fresh pipeline.
        if (settings.searchHitMode != searchMode) {
            settings.searchHitMode = searchMode;
            ejectCore();
        }
        // Cloning happens before a new pipeline is built or handed the query, so every pipeline
        // sees the cloned stack.
        if (queryChanged) {
            createClonedQueryMolStack();
        }
        if (core == null) {
            core = constructPipeline(settings);
            // Checked after construction but before any input is set, so a missing license throws
            // before the pipeline gets the query or target.
            checkLicense();
            core.setQueryMolStack(queryMolStack);
            core.setTargetMolStack(targetMolStack);
            core.setPreMatcher(settings.preMatcher);
        } else {
            if (queryChanged) {
                core.setQueryMolStack(queryMolStack);
            }
            if (targetChanged) {
                core.setTargetMolStack(targetMolStack);
            }
            // A pipeline kept from the last call must drop its enumeration state when either input
            // changed.
            if (queryChanged || targetChanged) {
                core.reset();
            }
        }
        targetChanged = false;
        queryChanged = false;
    }

    private void createClonedQueryMolStack() {
        // Clones the top layer of the stack, and the new stack makes that clone its input layer.
        // Excluded atoms carry over unchanged.
        MoleculeGraphWrapper clonedQuery = new MoleculeGraphWrapper(queryMolStack.peekMol().asMolecule().clone());
        int[] excludedAtoms = queryMolStack.getExcludedOrigAtomIndices();
        queryMolStack = createMolStack(clonedQuery, excludedAtoms);
    }

    private void checkInput() throws SearchException {
        if (queryMolStack == null) {
            throw new SearchException("Query is not set");
        }
        if (targetMolStack == null) {
            throw new SearchException("Target is not set");
        }
    }

    private BaseMolSearchPipelineElement constructPipeline(SearchSettings settings) {
        int searchType = settings.getSearchOptions().getSearchType();
        // Type 6 runs as type 2 with query and target swapped; see
        // getConvertedSettingsForSuperstructureSearch.
        boolean isSuperstructureSearch = searchType == 6;
        // The timer is started when the pipeline is built, not per call, so the limit covers all
        // hits taken from this pipeline.
        CountDownTimer countDownTimer = TimeLimits.countDownFrom(settings.getSearchOptions().getTimeoutLimitMilliseconds());
        settings.timeLimit = countDownTimer;
        SearchSettings internalSettings = isSuperstructureSearch ? getConvertedSettingsForSuperstructureSearch(settings) : settings;
        BaseMolSearchPipelineElement element;
        // For type 5 the core runs alone, without query enumeration, validation or homology
        // conversion.
        if (searchType != 5) {
            Supplier<BaseMolSearchPipelineElement> supplier = () -> new BaseMolSearchCore(internalSettings);
            element = new QueryEnumeratorElement(internalSettings, supplier);
            element = new QueryValidatorElement(internalSettings, element);
            element = new HomologyConverterElement(internalSettings, element);
        } else {
            element = new BaseMolSearchCore(internalSettings);
        }
        // The swapper wraps only the inner elements; filters added after it use the unconverted
        // settings.
        if (isSuperstructureSearch) {
            element = new QueryTargetSwapper(element);
        }
        element = new HitFilterElement(settings, element);
        element = new SgroupExpander(settings, element);
        element = new TrivialSearchCaseFilter(settings, element);
        // Outermost element, so the timeout covers every inner step.
        element = new TimeoutHandler(countDownTimer, element);
        return element;
    }

    private static SearchSettings getConvertedSettingsForSuperstructureSearch(SearchSettings settings) {
        // Search type 2 with query and target stereo flags swapped
        MolSearchOptions convertedOptions = new MolSearchOptions(2);
        settings.getSearchOptions().clonecopyOptions(convertedOptions);
        // Always true at present because this is only called for type 6.
        if (settings.getSearchOptions().getSearchType() == 6) {
            convertedOptions.setQueryAbsoluteStereo(settings.getSearchOptions().isTargetAbsoluteStereo());
            convertedOptions.setTargetAbsoluteStereo(settings.getSearchOptions().isQueryAbsoluteStereo());
        }
        SearchSettings resultSettings = new SearchSettings(settings);
        resultSettings.setSearchOptions(convertedOptions);
        return resultSettings;
    }


    /**
     * Can be called asynchronously from another thread to stop a running search.
     */
    public void stop() {
        if (core != null) {
            core.stop();
        }
    }

    /**
     * Set a Transformer to standardize structures before search.
     * @param transformer configured Transformer
     */
    public void setTransformer(Transformer transformer) {
        settings.setCommonTransformer(transformer);
        ejectCore();
    }

    /**
     * Set query structure along with excluded atoms.
     * @param query the query structure
     * @param excludedQueryAtoms the list of excluded atoms
     */
    public void setQuery(Molecule query, int[] excludedQueryAtoms) {
        // Rejects a null query before any state is changed.
        SearchUtil.checkNotNullQuery(query);
        this.queryMolStack = createMolStack(new MoleculeGraphWrapper(query), excludedQueryAtoms);
        this.queryChanged = true;
        this.settings.preMatcher.clearMatch();
    }

    /**
     * Set the target structure along with excluded atoms.
     * @param target the target structure
     * @param excludedTargetAtoms the list of excluded atoms
     */
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        this.setTarget(new MoleculeGraphWrapper(target), excludedTargetAtoms);
    }

    /**
     * Set the target structure along with excluded atoms.
     * @param target the target structure
     * @param excludedTargetAtoms the list of excluded atoms
     */
    public void setTarget(ChemicalStructure target, int[] excludedTargetAtoms) {
        this.targetMolStack = createMolStack(target, excludedTargetAtoms);
        // Drops a pending pre-match and discards the pipeline if one was set, so atom pairs given
        // for the old target never apply to the new one.
        clearMatch();
        this.settings.preMatcher.clearMatch();
        this.targetChanged = true;
    }

    public void setTarget(StructureCarrier structureCarrier, int[] excludedTargetAtoms) {
        setTarget(structureCarrier.getNonTautomerizedStructure(), excludedTargetAtoms);
    }


    /**
     * Clear the currently defined pre-match.
     */
    public void clearMatch() {
        // The pipeline is rebuilt only when a pre-match actually existed, which keeps repeated
        // target changes cheap.
        if (!settings.preMatcher.empty()) {
            this.settings.preMatcher.clearMatch();
            ejectCore();
        }
    }

    private void ejectCore() {
        core = null;
        if (queryMolStack != null) {
            // Keeps the input layer but drops layers from the discarded pipeline so a new one
            // starts from the input.
            queryMolStack.deleteLayersAbove(MolStack.LayerName.BASEMOLSEARCH_INPUT);
        }
        if (targetMolStack != null) {
            targetMolStack.deleteLayersAbove(MolStack.LayerName.BASEMOLSEARCH_INPUT);
        }
    }

    /**
     * Add an atom mapping pair which must have equivalent atoms in all hits.
     * @param queryAtomIndex the atom index on the query side
     * @param targetAtomIndex the atom index on the target side
     */
    @Override
    public void addMatch(int queryAtomIndex, int targetAtomIndex) {
        this.settings.preMatcher.addMatch(queryAtomIndex, targetAtomIndex);
        ejectCore();
    }

    /**
     * Sets whether the original target may be a Markush structure.
     * @param isOrigTargetMayBeMarkush true if the original target may be a Markush structure
     */
    public void setOrigTargetMayBeMarkush(boolean isOrigTargetMayBeMarkush) {
        settings.setOrigTargetMayBeMarkush(isOrigTargetMayBeMarkush);
        ejectCore();
    }

    /**
     * Sets whether the order of undefined R-groups is kept during search.
     * @param keepUndefRgroupOrder true to keep the order
     */
    public void setKeepUndefRgroupOrder(boolean keepUndefRgroupOrder) {
        this.settings.keepUndefRgroupOrder = keepUndefRgroupOrder;
        ejectCore();
    }

    /**
     * Returns the stereo matching directions for the given hit.
     * @param hit the hit
     * @return the stereo matching directions
     */
    @Deprecated
    public Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit) {
        return core.getStereoMatchingDirections(hit);
    }

    /**
     * Check the license status.
     * @return true if a valid license was set to the structure search feature.
     */
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Structure Search", settings.licenseEnvironment);
    }

    /**
     * Check the license status.
     * @throws LicenseException thrown if a valid license was not set to the structure
     * search feature.
     */
    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Structure Search", settings.licenseEnvironment);
    }

    /**
     * Set the license environment.
     */
    @Override
    public void setLicenseEnvironment(String licenseEnvironment) {
        settings.licenseEnvironment = licenseEnvironment;
        ejectCore();
    }

    public void addMatch(int queryAtomNumbers[], int[] targetAtomNumbers, int matchBlockLength) {
        settings.preMatcher.addMatch(queryAtomNumbers, targetAtomNumbers, matchBlockLength);
        ejectCore();
    }

    /**
     * Find all possible hits.
     *
     * @return An array of hits, or null if there is no hit.
     * Call {@link SearchHit#getSingleHit()} or {@link SearchHit#getAllHits()} to get the alignment information.
     */
    public SearchHit[] findAllHits() throws SearchException {
        SearchHit hit = findFirstHit();
        // Returns null instead of an empty array when there are no hits.
        if (hit == null) {
            return null;
        }
        List<SearchHit> hitList = new ArrayList<SearchHit>();
        while (hit != null) {
            hitList.add(hit);
            hit = findNextHit();
        }
        return hitList.toArray(new SearchHit[hitList.size()]);
    }

    public final int[] findFirst() throws SearchException {
        SearchHit hit = findFirstHit();
        return hit != null ? hit.getSingleHit(): null;
    }

    public Molecule getQuery() {
        return queryMolStack == null ? null : getMol(queryMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT));
    }

    public Molecule getTarget() {
        return targetMolStack == null ? null : getMol(targetMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT));
    }

    private static Molecule getMol(ChemicalStructure structure) {
        return structure == null ? null : structure.asMolecule();
    }

    /**
     * Get BitSet of atoms matching a determined query atom
     * @param queryAtomNo query atom number
     * @return BitSet of matching atom numbers
     */
    final BitSet getMatchingAtoms(int queryAtomNo) throws SearchException {
        // Bits at or above the target atom count stand for query atoms with a negative hit value.
        // The value is negated and added to the atom count, and Integer.MIN_VALUE maps to offset
        // 0. For 10 target atoms, a value of -3 sets bit 13.
        final BitSet appears = new BitSet(getTarget().getAtomCount());
        SearchHit searchHit;
        // findFirst restarts enumeration, so this changes the hit state of the search as a side
        // effect.
        for (int[] hit = findFirst(); hit != null; hit = searchHit != null ? searchHit.getSingleHit() : null) {
            if (hit[queryAtomNo] >= 0) {
                appears.set(hit[queryAtomNo]);
            } else {
                int heavyNeighbour = (hit[queryAtomNo] != Integer.MIN_VALUE) ? (-hit[queryAtomNo]) : 0;
                appears.set(heavyNeighbour + getTarget().getAtomCount());
            }
            searchHit = findNextHit();
        }
        return appears;
    }

    private MolStack createMolStack(MolStack ms) {
        // Null in gives null out, so a copy of an unset query or target stays unset.
        return ms == null ? null : createMolStack(ms.getMol(MolStack.LayerName.BASEMOLSEARCH_INPUT), ms.getExcludedOrigAtomIndices());
    }

    private MolStack createMolStack(ChemicalStructure molecule, int[] excludedAtoms) {
        return new MolStack(molecule, MolStack.LayerName.BASEMOLSEARCH_INPUT, excludedAtoms);
    }

    /**
     * Returns a copy of the search settings.
     */
    public SearchSettings getSearchSettings() {
        // A copy, so changes made by the caller do not reach this search.
        return new SearchSettings(settings);
    }
}
