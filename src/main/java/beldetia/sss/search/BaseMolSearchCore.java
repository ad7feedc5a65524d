/*
 * Picks and drives an inner searcher for a query and a target held in molecule stacks.
 * setQueryMolStack and setTargetMolStack store the stacks and clear the matching "initialized"
 * flag. findNextHit then lazily rebuilds the transformed and tautomer layers, selects a search
 * mode, creates and configures a searcher when needed, and fetches a hit. Three flags (query,
 * target and searcher initialized) record which parts must be rebuilt; initSearcher clears the
 * first two, so a new searcher always receives both inputs again. Raw hits are mapped back from
 * each stack's SEARCHER_ORIG_INPUT layer to its BASEMOLSEARCH_CORE_INPUT layer before they are
 * returned, and both stacks must be set before the first findNextHit.
 */
package beldetia.sss.search;

import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.enumeration.supergraph.MarkushAromata;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.formats.MolExporter;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.matcher.AliphaticBondMatcherFactory;
import beldetia.sss.search.matcher.AromaticBondMatcherFactory;
import beldetia.sss.search.matcher.QueryTargetBondAromaticityMatcherFactory;
import beldetia.sss.search.matcher.RegionalizedBondMatcherFactory;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.options.ChemTermsFilterOption;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.options.TautomerEqualityMode;
import beldetia.sss.search.options.TautomerSubstructureMode;
import beldetia.sss.search.options.TautomerTransformationMode;
import beldetia.sss.search.pipeline.BaseMolSearchPipelineElement;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.tautomer.FragmentAwareTautomerizator;
import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.sss.search.util.LocalReactionUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.Feature;
import com.beldetia.search.model.MoleculeGraphWrapper;
import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.TransformationException;
import com.beldetia.search.transformation.transformers.ChainedTransformer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.OptionalInt;

/**
 * Core search element that selects and drives the actual searcher
 * (simple, R-group, reaction, Markush, homology or undefined R-atom search).
 * 
 * - T and Q may have separate transformations with mapping.
 */
public class BaseMolSearchCore implements BaseMolSearchPipelineElement
{

    /**
     * Used only to trace the ambiguous rings found by Markush aromatization.
     */
    private static final System.Logger LOGGER = System.getLogger(BaseMolSearch.class.getName());

    /**
     * Shared hit with an empty atom mapping, returned in MATCHING hit mode to signal "matches"
     * without atom maps; getTransformedSearchHit returns it unchanged.
     */
    static final SearchHit SEARCH_HIT_INDICATOR = new SearchHit(EmptyArrays.INT2D);

    /**
     * The searcher as built by createSearcher, before the PolymerTransformer wrapping, so the
     * Markush check in getTransformedSearchHit can see the inner type.
     */
    private ExtendedSearcherBase wrappedSearcher;

	/**
	 * Chosen by selectSearchMode; createSearcher builds one searcher class per mode.
	 */
	private enum SearchMode {
        SIMPLE_SEARCH_MODE,
        RGROUP_SEARCH_MODE,
        REACTION_SEARCH_MODE,
        MARKUSH_SEARCH_MODE,
        MARKUSH_DUPLICATE_SEARCH_MODE,
        MARKUSH_HOMOLOGY_SEARCH_MODE,
        HOMOLOGY_QUERY_SEARCH_MODE,
        UNDEFINED_RATOM_SEARCH_MODE
    }

    /**
     * Null until the first initSearch; setSearchMode compares against it and clears
     * searcherInitialized only when the mode really changes.
     */
    private SearchMode searchMode = null;

    /**
     * Cleared by setQueryMolStack and initSearcher; while false, initSearch rebuilds the query
     * layers and hands the query to the searcher again.
     */
    private boolean queryInitialized = false;
    /**
     * Cleared by setTargetMolStack, initSearcher, or a change in the query's generic-tautomer
     * support; while false, initSearch rebuilds the target layers.
     */
    private boolean targetInitialized = false;
    /**
     * False until initSearcher succeeds, and set false again whenever the search mode changes.
     */
    private boolean searcherInitialized = false;

    /**
     * Chooses findFirstHit over findNextHit; reset sets it back to true and findNextRawHit clears
     * it after the first fetch.
     */
    private boolean firstSearchState = true;

    /**
     * Top layer of the target stack after createLayers; null after a new target stack is set,
     * until the next initSearch.
     */
    private ChemicalStructure target;
    private ChemicalStructure query;

    /**
     * The PolymerTransformer-wrapped searcher, with the pre-matcher attached when that is not
     * empty; every search call goes through it.
     */
    public ExtendedSearcherBase searcher;

    /**
     * Created once by initStereoMatchers and reused for every searcher built afterwards; null when
     * the options ignore that kind of stereo.
     */
    private TetrahedralMatcher tetrahedralMatcher;
    private DoubleBondMatcher doubleBondMatcher;

    private MolStack targetMolStack;
    private MolStack queryMolStack;

    /**
     * Starts empty, so no pre-matcher is attached unless setPreMatcher supplies a non-empty one.
     */
    private PreMatchMatcher preMatcher = new PreMatchMatcher();

    private final SearchSettings searchSettings;

    /**
     * Built from each new query; consulted when building the tautomer layers of both stacks, and
     * by setQueryMolStack to decide whether the target must be rebuilt.
     */
    private QueryCheckerInGenericTautomerSSS queryCheckerInGenericTautomerSSS;

    /**
     * Rejects every Chem Terms filter option other than NULL at construction time.
     */
    private void validateSearchOptions(MolSearchOptions searchOptions) {
        if (!ChemTermsFilterOption.NULL.equals(searchOptions.getChemTermsFilterOption())) {
            throw new IllegalArgumentException("Chem Terms filtering is not supported.");
        }
    }

    public BaseMolSearchCore(SearchSettings settings)
    {
        this.searchSettings = settings;
        // The options are validated once here; later changes to them are not checked again.
        validateSearchOptions(searchSettings.getSearchOptions());
    }

    /* INTERFACE METHODS */

    /**
     * Sets the target molecule stack of the search. The target layers are
     * (re)created on the next search.
     */
    @Override
    public void setTargetMolStack(MolStack molStack)
    {
        targetMolStack = molStack;
        // The stack's current top becomes the core input layer, which is later the base for
        // createLayers and the end point of hit mapping.
        targetMolStack.amendLayer(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);
        ChemicalStructure mol = targetMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);

        SearchUtil.checkNotNullTarget(mol);

        /* Converting the RgMolecule with no actual R-groups to a simple MoleculeGraph */
        if (mol.canRepresent(Feature.MARKUSH))
        {
            if (mol.asMolecule() instanceof RgMolecule)
            {
                RgMolecule rgMol = (RgMolecule)mol.asMolecule();
                if (rgMol.getRgroupCount() == 0)
                {
                    mol = new MoleculeGraphWrapper(rgMol.getRoot().clone());
                }
            }
        }

        assert mol.getNodeCount() != 0;

        // Clearing the target makes getMatchingTarget return null until initSearch reads the new
        // top layer.
        target = null;

        // Forces initSearch to rebuild the target layers and to re-select the search mode.
        targetInitialized = false;
    }

    /**
     * Sets the query molecule stack of the search. The query layers are
     * (re)created on the next search.
     * @param molStack the query molecule stack
     */
    @Override
    public void setQueryMolStack(MolStack molStack)
    {
        // The top of the stack is null-checked before the stack is modified.
        ChemicalStructure peekMol = molStack.peekMol();

        SearchUtil.checkNotNullQuery(peekMol);

        queryMolStack = molStack;
        queryMolStack.amendLayer(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);

        query = queryMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);
        SearchUtil.checkNotNullQuery(query);
        assert query != null && query.getNodeCount() > 0;

        // The matching query is the stack's top layer; initSearch replaces it again once
        // createLayers has added the transformed layers.
        query = queryMolStack.peekMol();

        queryInitialized = false;
        // The target's tautomer layer depends on whether the query is unsupported in generic
        // tautomer search. If the old checker answered for the built target and the new query
        // gives a different answer, the target has to be rebuilt.
        if (queryCheckerInGenericTautomerSSS != null && queryCheckerInGenericTautomerSSS.isUsedForTarget()
                && targetInitialized) {
            final boolean oldIsUnsupported = queryCheckerInGenericTautomerSSS.isUnsupported(false);
            queryCheckerInGenericTautomerSSS = new QueryCheckerInGenericTautomerSSS(query);
            final boolean newIsUnsupported = queryCheckerInGenericTautomerSSS.isUnsupported(true);
            if (newIsUnsupported != oldIsUnsupported) {
                targetInitialized = false;
            }
        } else {
            // Otherwise a fresh checker is built without touching the target state.
            queryCheckerInGenericTautomerSSS = new QueryCheckerInGenericTautomerSSS(query);
        }
    }

    public Molecule getQuery(){
        // Unlike getMatchingQuery, this returns the core input layer, not the transformed top
        // layer.
        return queryMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT).asMolecule();
    }

    @Override
    public Molecule getMatchingQuery(){
        return query == null ? null : query.asMolecule();
    }

    @Override
    public Molecule getMatchingTarget(){
        return target == null ? null : target.asMolecule();
    }

    /**
     * Find next matching of this structure. Returns null
     * if there are no matchings.
     * setTargetMolStack() must be called before this is called.
     */
    @Override
    public SearchHit findNextHit() throws SearchException
    {
        // initSearch returns false only when createSearcher yields no searcher; this method then
        // reports no hit.
        if (!initSearch()) {
            return null;
        }

        SearchHit hit = findNextRawHit();

        // Maps the raw hit's atom indices back to the core input layers of both stacks.
        return getTransformedSearchHit(hit);
    }

    /**
     * Stops the current search 
     */
    @Override
    public void stop()
    {
        if (searcher != null)
        {
            // Does nothing before the first searcher has been created.
            searcher.stop();
        }
    }

    /* Based on the search settings, the molStack is set up with transformed layers or representations */
    private static void createLayers(SearchSettings searchSettings, MolStack molStack, boolean isQuery,
                    QueryCheckerInGenericTautomerSSS queryUnsupportedInGenericTautomerSSS)
                    throws SearchException {
        /* Removing all old tautomer and transformed layers */

        molStack.amendLayer(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);
        // Removing earlier transformed, tautomer and searcher-input layers makes repeated calls
        // start from the same base instead of stacking transformations on old results.
        molStack.deleteLayersAbove(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);

        ChemicalStructure mol = molStack.peekMol();

        // Markush aromatization replaces both the normal transformation and the tautomer
        // representations; the two paths never run together.
        boolean markushAromatizationRequired = mol.canRepresent(Feature.MARKUSH) && isMarkushAromatizationRequired(searchSettings, isQuery,
                mol.asMolecule());

        if (markushAromatizationRequired)
        {
            addMarkushTransformedLayer(molStack);
        }
        else
        {
            addNormalTransformedLayer(searchSettings, molStack, isQuery);

            addTautomerSearchRepresentations(searchSettings, molStack, isQuery, queryUnsupportedInGenericTautomerSSS);

        }

        /* The query's SEARCHER_ORIG_INPUT layer is set in setSubSearcherQuery() */
        if (!isQuery)
        {
            // The target's searcher input is the top transformed or tautomer layer at this point.
            molStack.amendLayer(MolStack.LayerName.SEARCHER_ORIG_INPUT);
        }
    }

    private static void addTautomerSearchRepresentations(SearchSettings searchSettings, MolStack molStack, boolean isQuery,
                    QueryCheckerInGenericTautomerSSS queryUnsupportedInGenericTautomerSSS) throws SearchException {
        // The flag is read for the side being built, so the query and the target can differ.
        boolean tautomerTransformationUsed = isQuery ? searchSettings.isTautomerUsedForQuery()
                    : searchSettings.isTautomerUsedForTarget();

        TautomerTransformationMode tautomerTransformationMode = searchSettings.getTautomerSearchTransformationMode();
        if (tautomerTransformationUsed)
        {
            // Exact bond matching is forced in the shared search options even while the target is
            // built. createLayers runs before setParameters, so this option is copied into the
            // searcher's options.
            boolean forceExactBondMatching = searchSettings.isTautomerUsedForQuery() && tautomerTransformationMode.isExactBondMatchingAlwaysOn();
            if (forceExactBondMatching)
            {
                searchSettings.getSearchOptions().setExactBondMatching(true);
            }

            OptionalInt code = getAromatizationCode(searchSettings.getSubTransformer());

            // The decoration-based path works on Sgroup-marked tautomer regions; the other path
            // uses the fragment aware tautomerizator.
            if (searchSettings.isTautomerDecorationUsed()) {

                Molecule tautomerDecoratedMol;
                // Regions are decorated only when the target needs decoration and the query is
                // supported on this side. Otherwise the molecule is used as it is, with its
                // tautomer Sgroups ungrouped on a clone when the query is unsupported, so the
                // layer below stays untouched.
                if (searchSettings.isTargetTautomerDecorationNeeded()
                            && !queryUnsupportedInGenericTautomerSSS.isUnsupported(!isQuery)) {

                    tautomerDecoratedMol = tautomerTransformationMode.decorateTautomerRegions(
                                    molStack.peekMol().asMolecule(), searchSettings.getGenericTautomerPathLength(), code);
                } else {
                    tautomerDecoratedMol = molStack.peekMol().asMolecule();

                    if (queryUnsupportedInGenericTautomerSSS.isUnsupported(!isQuery)) {
                        Molecule clearedTautomerDecoratedMol = tautomerDecoratedMol.clone();

                        TautomerDecorationUtil.getTautomerSgroups(clearedTautomerDecoratedMol, tautomerTransformationMode)
                                        .forEach(sg -> clearedTautomerDecoratedMol.ungroupSgroup(sg));

                        tautomerDecoratedMol = clearedTautomerDecoratedMol;
                    }
                }

                Molecule tautomer = tautomerTransformationMode.createTautomerMoleculeBasedOnDecoration(tautomerDecoratedMol,
                                searchSettings.isAromaticityCheckInTautomerMatch());

                // No atom index maps are given, unlike the layer added by addTautomerLayer.
                molStack.addLayer(MolStack.LayerName.TAUTOMER_REPRESENTATION, tautomer);
            }
            else
            {
                addTautomerLayer(molStack, searchSettings.getGenericTautomerPathLength(),
                                tautomerTransformationMode, code);
            }
        }
    }

    private static OptionalInt getAromatizationCode(ChainedTransformer subTransformer) {
        // Empty when there is no sub-transformer or its aromatization method is NONE; otherwise it
        // holds that method's code for later aromatization of tautomers.
        OptionalInt code = subTransformer != null
                && subTransformer.getAromatizationMethod() != AromatizationMethod.NONE
                        ? OptionalInt.of(subTransformer.getAromatizationMethod().getCode())
                        : OptionalInt.empty();
        return code;
    }

    /**
     * Adds the TRANSFORMED layer, running the sub-transformer on the query
     * or the super-transformer on the target.
     * 
     * @param searchSettings
     * @param molStack
     * @param isQuery
     * @throws SearchException
     */
    private static void addNormalTransformedLayer(SearchSettings searchSettings, MolStack molStack, boolean isQuery)
                    throws SearchException {
        Molecule preTransformed = molStack.peekMol().asMolecule();

        // Only targets are reaction-mapped; a reaction query is transformed as it is.
        if (!isQuery && preTransformed.isReaction()) {
            preTransformed = calculateReactionMapping(preTransformed);
        }

        ChainedTransformer transformer = isQuery
                ? searchSettings.getSubTransformer()
                : searchSettings.getSuperTransformer();

        // Without a real transformation the same molecule instance is reused as the TRANSFORMED
        // layer, with no index maps.
        if (transformer == null || transformer.isEmptyAromatizer()) {
            molStack.addLayer(MolStack.LayerName.TRANSFORMED, preTransformed);
        } else {
            // The clone keeps the lower layer unchanged; the old-to-new and new-to-old maps let
            // hits on the transformed atoms be mapped back down the stack.
            Molecule transformedMolecule = preTransformed.clone();
            try {
                AtomIndexMapper aim = transformer.transform(transformedMolecule);
                molStack.addLayer(MolStack.LayerName.TRANSFORMED, transformedMolecule, aim.getOldToNew().getMap(),
                                aim.getNewToOld().getMap());
            } catch (TransformationException e) {
                // Transformation failures surface as search failures for both query and target.
                throw new SearchException(e);
            }
        }
    }



    private static Molecule calculateReactionMapping(Molecule preTransformed) {
        // Only RxnMolecule instances with some component not fully mapped are cloned and mapped;
        // every other molecule is returned as the same instance.
        if (preTransformed instanceof RxnMolecule
                && !LocalReactionUtil.areAllComponentsFullyMapped((RxnMolecule) preTransformed)) {
            RxnMolecule mapped = ((RxnMolecule) preTransformed).clone();
            SearchUtil.calculateReactionMapping(mapped);
            return mapped;
        }

        return preTransformed;
    }

    private static void addMarkushTransformedLayer(MolStack molStack)
    {
        Molecule molecule = molStack.peekMol().asMolecule();

        // A Supergraph is stored as it is; any other Markush molecule is aromatized on a clone.
        if (!(molecule instanceof Supergraph))
        {
            molecule = markushAromatize(molecule);
        }

        molStack.addLayer(MolStack.LayerName.TRANSFORMED, molecule);
    }

    private static Molecule markushAromatize(Molecule molecule) {
        Molecule aromatizedMolecule = molecule.clone();
        MarkushAromata ma = new MarkushAromata();
        // The ambiguous rings are used only for trace output.
        int[][] ambigRings = ma.aromatize(aromatizedMolecule);

        if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
            LOGGER.log(System.Logger.Level.TRACE, "Markush aromatization: ambiguous rings: ");
            for (int[] vector : ambigRings) {
                LOGGER.log(System.Logger.Level.TRACE, Arrays.toString(vector));
            }
        }

        return aromatizedMolecule;
    }



    private static boolean isMarkushAromatizationRequired(SearchSettings searchSettings, boolean isQuery, Molecule molecule) {
        // For a target the answer depends only on Markush being enabled and the molecule being
        // Markush; a query needs search type 5 as well.
        return (
                        (!isQuery || searchSettings.getSearchOptions()
                                .getSearchType() == 5)
                        && searchSettings.getSearchOptions().isMarkushEnabled() && Supergraph.isMarkushMolecule(
                                        molecule));
    }

    /**
     * Adds a tautomeric representation layer of the query or target
     * molecule, created by a fragment aware tautomerizator.

     @param molStack
     @param pathLength this value determines the length the maximal tautomer path to be matched
     @param tautomerizatonMethodType this instance specifies the method of putting a molecule into tautomeric form
     @param code aromatization code applied to a normal canonical tautomer, if present
     */
    private static void addTautomerLayer(MolStack molStack, int pathLength,
                    TautomerTransformationMode tautomerizatonMethodType, OptionalInt code)
    {

        // The tautomerizator works on the current top layer, so it sees the output of the normal
        // transformation.
        FragmentAwareTautomerizator gt = new FragmentAwareTautomerizator(molStack.peekMol().asMolecule(), 2, pathLength, tautomerizatonMethodType);

        Molecule tautomer = gt.getTautomer();
        // The sub-transformer's aromatization is applied only in NORMAL_CANONICAL mode, and only
        // when a code is present.
        if (tautomerizatonMethodType == TautomerTransformationMode.NORMAL_CANONICAL) {
            if (code.isPresent()) {
                tautomer.aromatize(code.getAsInt());
            }
        }

        // The forward and backward maps connect the tautomer's atoms to the layer below, for
        // mapping hits back.
        molStack.addLayer(MolStack.LayerName.TAUTOMER_REPRESENTATION, tautomer, gt.getFwdMap(), gt.getBwdMap());
    }

    private void initStereoMatchers()
    {
        // With stereo search type 1 no stereo matchers are created, so no searcher receives them.
        if (searchSettings.getSearchOptions().getStereoSearchType() == 1) {
            return;
        }

        // Each matcher is created once and then kept, even if later options would ignore that
        // stereo.
        if (tetrahedralMatcher == null && !searchSettings.getSearchOptions().isIgnoreTetrahedralStereo()) {
            tetrahedralMatcher = new TetrahedralMatcher();
        }

        if (doubleBondMatcher == null && !searchSettings.getSearchOptions().isIgnoreDoubleBondStereo())
        {
            doubleBondMatcher = new DoubleBondMatcher();
        }
    }

    /* NOT PUBLIC METHODS */

    private SearchHit findNextRawHit() throws SearchException {
        SearchHit hit;
        // MATCHING mode only asks whether any match exists; firstSearchState is not touched, so
        // each call asks again.
        if (searchSettings.searchHitMode == SearchSettings.SearchHitMode.MATCHING) {
            hit = searcher.isMatching() ? SEARCH_HIT_INDICATOR : null;
        } else {
            // The first call after a reset starts enumeration, and later calls continue it.
            hit = firstSearchState ? searcher.findFirstHit() : searcher.findNextHit();
            firstSearchState = false;
        }
        return hit;
    }

    /**
     * The target and query atoms are mapped by one level back:
     * from normalized to original input molecules
     * 
     * @param hit
     * @return the SearchHit containing the target hit and query maps to the original component containers.
     */
    private SearchHit getTransformedSearchHit(SearchHit hit)
    {
        // A null hit or the match indicator has no atom maps to translate.
        if (searchSettings.searchHitMode == SearchSettings.SearchHitMode.MATCHING
                || hit == null) {
            return hit;
        }

        // Maps query atoms from the searcher's input layer down through the transformed and
        // tautomer layers to the core input layer.
        MolStackMapper queryMapper = queryMolStack.getMapper(MolStack.LayerName.SEARCHER_ORIG_INPUT,
                                                             MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);

        // Markush searches are detected through both the inner and the outer searcher, since the
        // outer one is a PolymerTransformer wrapper.
        boolean markushSearch = (wrappedSearcher instanceof MarkushSGSearch) || (searcher instanceof MarkushSGSearch);

        MolStackMapper targetMapper;
        if (markushSearch) {
            // For Markush searches the target indices are passed on unchanged through an identity
            // mapper.
            targetMapper = targetMolStack.getIdentityMapper();
        }
        else {
            targetMapper = targetMolStack.getMapper(MolStack.LayerName.SEARCHER_ORIG_INPUT,
                            MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT);
        }

        SearchHit transformedHit = SearchHitUtils.transformHit(hit, queryMapper, targetMapper);
        // With search type 5 the mappings of R-group atoms are kept.
        if (searchSettings.getSearchOptions().getSearchType() == 5) {
            return transformedHit;
        }

        // For all other types, mappings of atoms lying in the query's R-groups are dropped from
        // the hit.
        return SearchHitUtils.removeMappingOfAtomsInRGroup(transformedHit, query.asMolecule());
    }

    private void setSubSearcherQuery() throws SearchException
    {
        SearchUtil.checkNotNullQuery(query);

        // Deleting the old layer first leaves the stack with exactly one SEARCHER_ORIG_INPUT layer
        // after repeated initializations.
        queryMolStack.deleteLayers(MolStack.LayerName.SEARCHER_ORIG_INPUT);

        // The query's top layer becomes the searcher's input layer without index maps, so hit
        // mapping starts from it.
        queryMolStack.addChemicalStructureLayer(MolStack.LayerName.SEARCHER_ORIG_INPUT, query, null, null);
        searcher.setQueryMolStack(queryMolStack);

        // Verbose output tries CXSMARTS first, falls back to MRV when that export throws
        // IOException, and prints the stack trace only if both fail.
        if (searchSettings.getSearchOptions().verbose)
        {
            try
            {
                System.err.println("Next enumerated: " + MolExporter.exportToFormat(query.asMolecule(), "cxsmarts"));
            }
            catch (IOException e)
            {
                try
                {
                    System.err.println("Next enumerated: " + MolExporter.exportToFormat(query.asMolecule(), "mrv"));
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void setSubSearcherTarget()
    {
        // In undefined R-atom mode with tautomer substructure search, the sub-searcher's input is
        // the TRANSFORMED layer instead of the top layer added by createLayers.
        if (searchMode == SearchMode.UNDEFINED_RATOM_SEARCH_MODE && searchSettings.isTautomerSubstructureSearch()) {
            targetMolStack.deleteLayers(MolStack.LayerName.SEARCHER_ORIG_INPUT);

            /* The transformed target is passed to the subsearcher as its original input */
            targetMolStack.addLayer(MolStack.LayerName.SEARCHER_ORIG_INPUT,
                    targetMolStack.getMol(MolStack.LayerName.TRANSFORMED).asMolecule());
        }

        searcher.setTargetMolStack(targetMolStack);
    }

    /**
     * Selects the search mode from the query, the target and the search options.
     * May adjust the undefined R-atom option of the search options.
     */
    private static SearchMode selectSearchMode(ChemicalStructure queryParam, ChemicalStructure targetParam,
                    MolSearchOptions searchOptionsParam, boolean isOrigTargetMayBeMarkush) throws SearchException {
        int searchType = searchOptionsParam.getSearchType();
        int undefRAtom = searchOptionsParam.getUndefinedRAtom();

        // Mode checks work on the simplified form of the query.
        Molecule q = queryParam.asMolecule().getSimplifiedMolecule();

        boolean markushEnabled = searchOptionsParam.isMarkushEnabled();

        // When undefined R-atoms must match groups and the query has such an atom, a Markush
        // target is rejected. Search types other than 5 without exact query atom matching use the
        // dedicated searcher.
        if (searchOptionsParam.isUndefinedRAtomMatchingGroup() && SearchUtil.hasUndefinedRAtom(q)) {
            if (markushEnabled && isMarkushTarget(targetParam)) {
                throw new UnsupportedQueryException("Undefined R-atom matching group is not supported for Markush search. Please choose any atom option for undefined R-atom matching.");
            }
            if (searchType != 5 && !searchOptionsParam.isExactQueryAtomMatching()) {
                return SearchMode.UNDEFINED_RATOM_SEARCH_MODE;
            }

            // In the other cases only undefined R-atom value 2 is accepted, and it is rewritten to
            // 0 in the caller's options; every other value throws.
            if (undefRAtom != 2) {
                if (searchType == 5) {
                    throw new UnsupportedQueryException("Undefined R-atom matching group is inconsistent with duplicate search.");
                } else {
                    throw new UnsupportedQueryException("Undefined R-atom matching group is inconsistent with exact query atom matching.");
                }
            } else {
                searchOptionsParam.setUndefinedRAtom(0);
            }
        }

        // Tautomer search value 3 is rejected for substructure search in ENUMERATION mode and for
        // equality searches in NORMAL_CANONICAL mode.
        if (searchOptionsParam.getTautomerSearch() == 3) {
            if (searchOptionsParam.getSearchType() == 2
                        && searchOptionsParam.getTautomerSubstructureMode() == TautomerSubstructureMode.ENUMERATION) {
            	throw new UnsupportedOperationException(
                    "Tautomer ignore stereo is not supported in case of substructure search " +
                    "and enumeration tautomer substructure mode.");
            }
            if (SearchTypeUtils.isEqualitySearch (searchOptionsParam.getSearchType())
                        && searchOptionsParam.getTautomerEqualityMode() == TautomerEqualityMode.NORMAL_CANONICAL) {
            	throw new UnsupportedOperationException(
                    "Tautomer ignore stereo is not supported in case of full/full fragment/duplicate search " +
                    "and normal canonic tautomer equality mode.");
            }
        }

        // Markush handling needs Markush enabled, a target that may originally be Markush, search
        // type 2, 4 or 7, and an actual Markush target. Example: type 2 with no homology on either
        // side gives MARKUSH_SEARCH_MODE.
        if (markushEnabled && isOrigTargetMayBeMarkush && (searchType == 2 || searchType == 4 || searchType == 7)
                    && isMarkushTarget(targetParam)) {

            boolean qHasHomology = HomologyUtil.containsHomology(q);
            boolean tHasHomology = HomologyUtil.containsHomology(targetParam.asMolecule());

            if (!tHasHomology && !qHasHomology) {//Markush molecule without homology expressions only.
                return SearchMode.MARKUSH_SEARCH_MODE;
            }

            // With homology present, undefined R-atom values 3 and 4 are rejected, and 2 is
            // rewritten to 0.
            if (undefRAtom == 3 || undefRAtom == 4) {
                throw new UnsupportedQueryException("Undefined R-atom matching group is not implemented for Markush homology search.");
            } else if (undefRAtom == 2) {
                searchOptionsParam.setUndefinedRAtom(0);
            }

            // A query with R-groups against a target whose only Markush feature is homology is
            // handled by the R-group searcher.
            if (isRgSearchMode(q) && !isMarkushMoleculeExceptHomology(targetParam.asMolecule())) {
                return SearchMode.RGROUP_SEARCH_MODE;
            }

            return SearchMode.MARKUSH_HOMOLOGY_SEARCH_MODE;
        } else {
            // Search type 5 uses the Markush duplicate searcher when either side is Markush and
            // the original target may be Markush.
            if (searchType == 5 && isOrigTargetMayBeMarkush && (isMarkush(targetParam) || isMarkush(queryParam))) {
                if (undefRAtom == 3 || undefRAtom == 4) {
                    throw new UnsupportedQueryException("Undefined R-atom matching group is not implemented for Markush SearchConstants.DUPLICATE search.");
                } else if (undefRAtom == 2) {
                    searchOptionsParam.setUndefinedRAtom(0);
                }

                return SearchMode.MARKUSH_DUPLICATE_SEARCH_MODE;
            }
        }

        boolean handleQHomology = searchOptionsParam.getHomologyNarrowTranslation() == HomologyTranslationOption.ALL;

        // Order matters: R-groups win over reactions, and reactions over query homology. For
        // example, a plain query with no R-groups and no homology ends up in SIMPLE_SEARCH_MODE.
        if (isRgSearchMode(q))
        {
            return SearchMode.RGROUP_SEARCH_MODE;
        }
        else if (q instanceof RxnMolecule)
        {
            return SearchMode.REACTION_SEARCH_MODE;
        }
        else if (handleQHomology && HomologyUtil.containsHomology(q))
        {
            return SearchMode.HOMOLOGY_QUERY_SEARCH_MODE;
        }
        else
        {
            return SearchMode.SIMPLE_SEARCH_MODE;
        }
    }

    private static boolean isMarkush(ChemicalStructure targetParam) {
        // True only if the structure can represent Markush features and its molecule is a Markush
        // molecule.
        return targetParam.canRepresent(Feature.MARKUSH) && Supergraph.isMarkushMolecule(targetParam.asMolecule());
    }


    private static boolean isMarkushTarget(ChemicalStructure target) {
        return target.canRepresent(Feature.MARKUSH) && Supergraph.isMarkushMolecule(target.asMolecule());
    }

    private static boolean isMarkushMoleculeExceptHomology(Molecule target) {
        // A Supergraph is asked for expanded Markush features directly; any other molecule goes
        // through MarkushChecker.
        if (target instanceof Supergraph) {
            return ((Supergraph) target).hasExpandedMarkushFeature(true);
        } else {
            return MarkushChecker.isMarkushMoleculeExceptHomology(target);
        }
    }

    private static boolean isRgSearchMode(Molecule q) {
        // An RgMolecule with zero R-groups does not count, so it falls through to the later mode
        // checks.
        return q instanceof RgMolecule && ((RgMolecule) q).getRgroupCount() > 0;
    }

    /**
     * Only if the searchMode was changed, the searcherInitialized boolean is set false.
     * @param mode
     */
    private void setSearchMode(SearchMode mode)
    {
        if (searchMode != mode)
        {
            this.searchMode = mode;
            searcherInitialized = false;
        }
    }

    private boolean initSearch() throws SearchException
    {
        // Stereo matchers must exist before createSearcher attaches them to a new searcher.
        initStereoMatchers();

        /* Search type 6 is not supported here. */
        if (searchSettings.getSearchOptions().getSearchType() == 6) {
            // Search type 6 is rejected on every call, before any layer is built.
            throw new UnsupportedOperationException();
        }

        // Any rebuild also restarts enumeration, so the next raw hit comes from findFirstHit.
        if (!searcherInitialized || !queryInitialized || !targetInitialized) {
            reset();
        }

        if (!queryInitialized) {
            try {
                // UnsupportedQueryException passes through unchanged; any other failure while
                // building query layers is reported as an unsupported query.
                createLayers(searchSettings, queryMolStack, true, queryCheckerInGenericTautomerSSS);
                query = queryMolStack.peekMol();
            } catch (UnsupportedQueryException e) {
                throw e;
            } catch (Exception e) {
                throw new UnsupportedQueryException("Error during query initialization: " + e.getMessage(), e);
            }
        }

        if (!targetInitialized) {
            createLayers(searchSettings, targetMolStack, false, queryCheckerInGenericTautomerSSS);
            // The target is built after the query, so the checker has the current query's answer.
            target = targetMolStack.peekMol();
        }

        // Determine searchMode to be used
        if (!queryInitialized || !targetInitialized) {
        	setSearchMode(
	        	selectSearchMode(
	        		query,
	        		target,
	        		searchSettings.getSearchOptions(),
	        		searchSettings.isOrigTargetMayBeMarkush()
	        	)
        	);
        }

        if (!searcherInitialized) {
            // A successful initSearcher clears both input flags, so the query and target are
            // handed to the new searcher below.
            if (!initSearcher()) {
                return false;
            }

            // Options are copied into the new searcher after the layers are built, so settings
            // forced during layer creation are included.
            setParameters();
        }

        if (!queryInitialized) {
            setSubSearcherQuery();
            queryInitialized = true;
        }

        if (!targetInitialized) {
            setSubSearcherTarget();

            if (queryCheckerInGenericTautomerSSS != null) {
                // Called once the target has been handed to the searcher, so the checker's target
                // use is finished.
                queryCheckerInGenericTautomerSSS.setNotUsedForTarget();
            }

            targetInitialized = true;
        }

        // The Markush check runs after initialization on every call and throws if the target has
        // expanded Markush features while Markush is disabled.
        if (target.canRepresent(Feature.MARKUSH)) {
            Molecule molecule = target.asMolecule();
            if (molecule instanceof Supergraph) {
                if (((Supergraph) molecule).hasExpandedMarkushFeature(true)
                        && !searchSettings.getSearchOptions().isMarkushEnabled()) {
                    throw new IllegalArgumentException(
                    		"Target is Markush structure but markushEnabled is false!");
                }
            }
        }

        return true;
    }

    /**
     * Instantiates the searcher based on search type and query.
     * @return true if initialized.
     * @throws SearchException
     */
    private boolean initSearcher() throws SearchException
    {
        ExtendedSearcherBase newSearcher = createSearcher();
        if (newSearcher == null) {
            return false;
        }

        wrappedSearcher = newSearcher;
        // The pre-matcher is attached to the PolymerTransformer wrapper, not to the inner
        // searcher.
        newSearcher = new PolymerTransformer(newSearcher);
        if (!preMatcher.empty()) {
            newSearcher.addMatcher(preMatcher);
        }

        searcher = newSearcher;

        // A new searcher has no inputs yet, so both must be resent by initSearch.
        queryInitialized = false;
        targetInitialized = false;
        searcherInitialized = true;

        return true;
    }


    private ExtendedSearcherBase createSearcher() throws SearchException {
        // Tetrahedral matchers go only to the simple, reaction and query homology searchers;
        // double bond matchers also go to the Markush and Markush homology ones. The R-group,
        // Markush duplicate and undefined R-atom searchers receive no stereo matchers here.
        switch (searchMode) {
            case SIMPLE_SEARCH_MODE: {
                StructureSearch structureSearch = new StructureSearch();
                addTetrahedralMatcher(structureSearch);
                addDoubleBondMatcher(structureSearch);
                addTautomerMatcher(structureSearch);
                return structureSearch;
            }
            case RGROUP_SEARCH_MODE: {
                RgSearch rgSearch = new RgSearch();
                rgSearch.setLicenseEnvironment(searchSettings.licenseEnvironment);
                return rgSearch;
            }
            case REACTION_SEARCH_MODE: {
                ExtendedSearcherBase reactionSearch = ReactionSearchFactory.newReactionSearchOrNull();
                if (reactionSearch == null) {
                    throw new SearchException("Reaction searcher could not be loaded.");
                }
                addTetrahedralMatcher(reactionSearch);
                addDoubleBondMatcher(reactionSearch);
                return reactionSearch;
            }
            case MARKUSH_SEARCH_MODE: {
                MarkushSGSearch markushSearch = new MarkushSGSearch();
                addDoubleBondMatcher(markushSearch);
                markushSearch.setLicenseEnvironment(searchSettings.licenseEnvironment);
                return markushSearch;
            }
            case MARKUSH_DUPLICATE_SEARCH_MODE:
                return new MarkushDuplicateSearch();
            case MARKUSH_HOMOLOGY_SEARCH_MODE: {
                HomologySGSearch homologySGSearch = new HomologySGSearch();
                addDoubleBondMatcher(homologySGSearch);
                return homologySGSearch;
            }
            case HOMOLOGY_QUERY_SEARCH_MODE: {
                HomologySGSearch homologySGSearch = new HomologySGSearch(true);
                addTetrahedralMatcher(homologySGSearch);
                addDoubleBondMatcher(homologySGSearch);
                return homologySGSearch;
            }
            case UNDEFINED_RATOM_SEARCH_MODE: {
                return new UndefinedRAtomSearch(searchSettings);
            }
            default:
                // A null result makes initSearcher and then findNextHit return without a hit.
                return null;
        }
    }

    private void addTautomerMatcher(StructureSearch structureSearch) {
        // Regionalized bond matching is added first; the aliphatic and aromatic factories are
        // added only together with it and only when aromaticity is checked in tautomer matching.
        if (searchSettings.isRegionalizedElectronMatching()) {
            structureSearch.addBondMatcherFactory(new RegionalizedBondMatcherFactory());
            if (searchSettings.isAromaticityCheckInTautomerMatch()) {
                structureSearch.addBondMatcherFactory(new AliphaticBondMatcherFactory());
                structureSearch.addBondMatcherFactory(new AromaticBondMatcherFactory());
            }
        }
        if (searchSettings.shouldUseAromaticityMatcher()) {
            structureSearch.addBondMatcherFactory(new QueryTargetBondAromaticityMatcherFactory());
        }
    }

    private void addTetrahedralMatcher(ExtendedSearcherBase searcher) {
        // Nothing is added when the options ignore tetrahedral stereo or the stereo search type
        // skipped creation.
        if (tetrahedralMatcher != null) {
            searcher.addMatcher(tetrahedralMatcher);
        }
    }

    private void addDoubleBondMatcher(ExtendedSearcherBase searcher) {
        if (doubleBondMatcher != null) {
            searcher.addMatcher(doubleBondMatcher);
        }
    }

    /**
     * Changes to implied preserving settings in case of dependent options.
     * @param sso
     */
    private void forceImpliedSettings(MolSearchOptions sso)
    {
        // Charge matching 2 with search type 5 sets implicit H matching 3 on the searcher's copy
        // only; the caller's options stay unchanged.
        if (searchSettings.getSearchOptions().getChargeMatching() == 2 && searchSettings.getSearchOptions().getSearchType() == 5)
            sso.setImplicitHMatching(3);
    }

    private void setParameters() throws SearchException
    {
        int st = searchSettings.getSearchOptions().getSearchType();
        // Accepted search types are 0, 2, 4, 5, 6 and 7; any other value throws here.
        if (st != 2 && st != 6 && st != 4 && st != 7 && st != 5 && st != 0) {
            throw new IllegalArgumentException("MolSearch: Unknown search type: " + st);
        }

        // A fresh options object of the same search type is filled by clonecopy, so changes made
        // for the searcher stay out of the shared settings.
        MolSearchOptions subSearcherOptions = new MolSearchOptions(searchSettings.getSearchOptions().getSearchType());
        searchSettings.getSearchOptions().clonecopy(subSearcherOptions);

        forceImpliedSettings(subSearcherOptions);

        if (SearchTypeUtils.isEqualitySearch(searchSettings.getSearchOptions().getSearchType())
                && searchSettings.isRegionalizedElectronMatchingCompatible()) {
            // Equality searches get a tautomer region comparator when regionalized electron
            // matching is compatible, using the configured isotope matching.
            subSearcherOptions.addUserComparator(new GenericTautomerRegionComparator(searchSettings.getSearchOptions().getIsotopeMatching()));
        }

        searcher.setSearchSemanticsFactory(searchSettings.searchSemanticsFactory);

        searcher.setSearchOptions((subSearcherOptions));
        searcher.setTimeLimit(searchSettings.timeLimit);
    }

    @Override
    public Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit)
    {
        // Needs a searcher, so it is meaningful only after a successful initSearch.
        return searcher.getStereoMatchingDirections(hit);
    }

    public Molecule getTarget(){
        // Like getQuery, this returns the core input layer, not the transformed target used for
        // matching.
        return targetMolStack.getMol(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT).asMolecule();
    }

    /**
     * Sets the pre-matcher that is registered with the inner searcher, if it is not empty,
     * when the searcher is created.
     * 
     @param preMatcher the pre-matcher to use
     */
    @Override
    @Deprecated
    public void setPreMatcher(PreMatchMatcher preMatcher)
    {
        // Takes effect only when the next searcher is created in initSearcher; an existing
        // searcher keeps its matchers.
        this.preMatcher = preMatcher;
    }

    @Override
    public void reset() {
        // Restarts hit enumeration only; layers, search mode and searcher are kept.
        firstSearchState = true;
    }

}
