/*
 * Wraps another searcher and, for polymer searches, rewrites query and target through the polymer
 * matcher before the delegate sees them, then maps each hit back to the input atom order. The
 * setters only record the mol stacks and whether each top molecule has a polymer Sgroup; the real
 * work is deferred to initializeDelegate, which findFirstHit, findNextHit and isMatching call
 * first. Transformation applies only when polymer matching is on, Markush is off, and both sides
 * are polymers; otherwise the delegate gets the original stacks and the options as given. Init
 * flags, the layers pushed onto each stack and the last options mode form the shared state.
 */
package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.search.bracket.PolymerMatcher;
import beldetia.sss.search.molstack.LayerReference;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.semantics.SearchSemanticsFactory;
import beldetia.sss.search.timeout.TimeLimit;
import beldetia.struc.Molecule;

import com.beldetia.search.model.ChemicalStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for preparing data for the polymer matching. This class gathers query and target polymer structure and
 * preprocess them as the preparing data for matching will pass the searcher routine in good shape.
 *
 */
public class PolymerTransformer extends ExtendedSearcherBase {

    /**
     * Searcher that does the matching; it receives either the transformed stacks plus
     * bracket-aware options, or the untouched stacks plus the plain options.
     */
    private final SearcherBase delegate;
    private final PolymerMatcher polymerMatcher;

    private MolStack targetMolStack;
    private MolStack queryMolStack;

    private boolean queryIsPolymer;
    private boolean targetIsPolymer;

    private boolean queryInitialized;
    private boolean targetInitialized;
    /**
     * Layers this object pushed onto the stacks; they are deleted before a new transformed layer
     * is added, so repeated initialization does not pile up layers.
     */
    private LayerReference myTargetLayer;
    private LayerReference myQueryLayer;
    /**
     * Records whether the delegate currently holds a transformed query; compared with the current
     * applicability so that a target change that switches between polymer and non-polymer mode
     * forces the query to be redone.
     */
    private boolean delegateQueryTransformed;

    private enum SearchOptionsInit {
        NONE,
        POLYMER,
        NON_POLYMER;
    }

    /**
     * Which options set was last handed to the delegate; NONE makes the next initialization send
     * options again in either mode.
     */
    private SearchOptionsInit searchOptionsInitialized;


    public PolymerTransformer(SearcherBase delegate) {
        this(new PolymerMatcher(), delegate);
    }

    public PolymerTransformer(PolymerMatcher polymerMatcher, SearcherBase delegate) {
        this.delegate = delegate;
        this.polymerMatcher = polymerMatcher;

        searchOptionsInitialized = SearchOptionsInit.NONE;
    }

    @Override
    @Deprecated
    public void stop() {
        delegate.stop();
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) throws SearchException {
        this.queryMolStack = queryMolStack;

        // Polymer detection looks at the top layer only, so whatever layer is current at this call
        // decides queryIsPolymer.
        ChemicalStructure mol = queryMolStack.peekMol();
        queryIsPolymer = PolymerUtil.hasPolymerSgroup(mol.asMolecule());

        // Forgetting the layer reference and clearing the flag makes the next search call rebuild
        // the query side.
        myQueryLayer = null;
        queryInitialized = false;
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        this.targetMolStack = targetMolStack;
        // Dropping every layer above SEARCHER_ORIG_INPUT removes any transformed layer from an
        // earlier use of the same stack, so polymer detection below reads the input molecule.
        targetMolStack.deleteLayersAbove(MolStack.LayerName.SEARCHER_ORIG_INPUT);


        ChemicalStructure mol = targetMolStack.peekMol();
        targetIsPolymer = PolymerUtil.hasPolymerSgroup(mol.asMolecule());

        targetInitialized = false;
    }

    @Override
    public Molecule getQuery() {
        return delegate.getQuery();
    }

    @Override
    public Molecule getTarget() {
        return delegate.getTarget();
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {


        // Lazily pushes the current query, target and options into the delegate before searching.
        initializeDelegate();
        SearchHit firstHit = delegate.findFirstHit();

        // A null from the delegate means no hit and is passed through without restoration.
        if (firstHit == null) {
            return null;
        }

        return restoreHit(firstHit);
    }

    /**
     * Hits come back in transformed indexes only in polymer mode; there each column of the group
     * hit is mapped back by the matcher and the rows are rebuilt.
     */
    private SearchHit restoreHit(SearchHit firstHit) {
        if (!isPolymerTransformationApplicable()) {
            return firstHit;
        }

        List<int[]> columnVList = gloveArray2ColumnList(firstHit.getGroupHit());
        for (int i = 0; i < columnVList.size(); i++) {
            int[] column = columnVList.get(i);
            int[] rearr = polymerMatcher.restoreHitIndexes(column);
            columnVList.set(i, rearr);
        }

        return new SearchHit(columnList2GloveArray(columnVList));
    }

    private void initializeDelegate() throws SearchException {
        // Example: a polymer query first searched against a non-polymer target was set up
        // untransformed; with a polymer target, applicability turns true, differs from
        // delegateQueryTransformed, and the query is reinitialized.
        if (queryInitialized && delegateQueryTransformed != isPolymerTransformationApplicable()) {
            queryInitialized = false;
        }
        if (!queryInitialized || !targetInitialized) {
            if (isPolymerTransformationApplicable()) {
                // polymer mode search

                if (searchOptionsInitialized != SearchOptionsInit.POLYMER
                        || searchOptionsAlgOnly.isDirty()) {

                    // Rebuilt when the delegate last got non-polymer options or the options were
                    // marked dirty; the comparator copies the current bracket-related settings and
                    // shares this object's polymer matcher.
                    BracketComparator bracketComparator = new BracketComparator(
                            searchOptionsAlgOnly.isMixSgroupMatching(),
                            searchOptionsAlgOnly.isPolymerMatching(),
                            searchOptionsAlgOnly.getSearchType(),
                            searchOptionsAlgOnly.isCopolymerMatching(),
                            searchOptionsAlgOnly.getAttachedDataMatch(),
                            polymerMatcher

                    );
                    polymerMatcher.setComparator(bracketComparator);

                    MolSearchOptions optionsForSearcher = new MolSearchOptions(searchOptionsAlgOnly.getSearchType());
                    searchOptionsAlgOnly.clonecopy(optionsForSearcher);
                    optionsForSearcher.addUserComparator(bracketComparator);
                    // The delegate works on a copy with polymer matching switched off, so bracket
                    // checks reach it only through the added user comparator.
                    optionsForSearcher.setPolymerMatching(false);
                    delegate.setSearchOptions(optionsForSearcher);

                    searchOptionsInitialized = SearchOptionsInit.POLYMER;
                }

                if (!queryInitialized) {
                    initDelegateWithQuery();
                }

                if (!targetInitialized) {
                    initDelegateWithTarget();
                }
            } else {
                // In non-polymer mode the delegate receives this object's own options instance,
                // and the dirty flag is not consulted.
                if (searchOptionsInitialized != SearchOptionsInit.NON_POLYMER) {
                    delegate.setSearchOptions(searchOptionsAlgOnly);
                    searchOptionsInitialized = SearchOptionsInit.NON_POLYMER;
                }

                if (!queryInitialized) {
                    // Removes the transformed query layer, if any, so the delegate searches the
                    // untransformed query.
                    queryMolStack.deleteLayers(myQueryLayer);
                    myQueryLayer = null;
                    delegate.setQueryMolStack(queryMolStack);
                    delegateQueryTransformed = false;
                }

                if (!targetInitialized) {
                    delegate.setTargetMolStack(targetMolStack);
                }
            }
            // Both flags are set only after both sides have been handed to the delegate in the
            // same mode.
            targetInitialized = true;
            queryInitialized = true;
        }

    }

    /**
     * Converts the target with the polymer matcher and pushes the result as a new layer carrying
     * both index maps, so stack mappers can translate between transformed and original atoms.
     */
    private void initDelegateWithTarget() {
        Molecule origTarget = targetMolStack.peekMol().asMolecule();

        targetMolStack.deleteLayers(myTargetLayer);


        Molecule polymerTransformed = transformTarget(origTarget);
        myTargetLayer = targetMolStack.addLayer(
                polymerTransformed,
                polymerMatcher.getTargetOriginalToTransformed(),
                polymerMatcher.getTargetTransformedToOriginal()
        );

        delegate.setTargetMolStack(targetMolStack);
    }

    /**
     * Query counterpart of the target setup; it also records that the delegate now holds a
     * transformed query.
     */
    private void initDelegateWithQuery() throws SearchException {

        // Removes the layer added earlier for this query stack, so transformed layers do not stack up.
        queryMolStack.deleteLayers(myQueryLayer);
        Molecule origQuery = queryMolStack.peekMol().asMolecule();
        Molecule polymerTransformed = transformQuery(origQuery);
        myQueryLayer = queryMolStack.addLayer(
                polymerTransformed,
                polymerMatcher.getQueryOriginalToTransformed(),
                polymerMatcher.getQueryTransformedToOriginal()
        );
        delegate.setQueryMolStack(queryMolStack);
        delegateQueryTransformed = true;


    }

    /**
     * True only when polymer matching is enabled and both the query and the target carry a polymer
     * Sgroup.
     */
    private boolean isPolymerTransformationApplicable() {
        return isPolymerTransformationEnabled() && targetIsPolymer && queryIsPolymer;
    }

    private boolean isPolymerTransformationEnabled() {
        // Markush search turns the transformation off even when polymer matching is requested.
        return searchOptionsAlgOnly.isPolymerMatching() && !searchOptionsAlgOnly.isMarkushEnabled();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {


        initializeDelegate();
        SearchHit nextHit = delegate.findNextHit();
        if (nextHit == null) {
            return null;
        }
        return restoreHit(nextHit);
    }

    @Override
    public boolean isMatching() throws SearchException {
        initializeDelegate();
        return delegate.isMatching();
    }

    @Override
    public void addMatcher(MoleculeMatcher matcher) {
        delegate.addMatcher(matcher);
    }

    @Override
    public void setSearchOptions(MolSearchOptions options) throws SearchException {
        super.setSearchOptions(options);
        // Resetting the mode takes effect only at the next initialization, which runs when a query
        // or target has been set anew or the query needs reinitializing.
        searchOptionsInitialized = SearchOptionsInit.NONE;
        // The matcher gets the new options at once, independent of delegate initialization.
        polymerMatcher.setSearchOptions(options);
    }

    private Molecule transformQuery(Molecule query) {
        Molecule queryToTransform = query;
        // For a Markush duplicate delegate the matcher works on a new molecule filled from the
        // graph union instead of the input molecule.
        if (delegate instanceof MarkushDuplicateSearch) {
            queryToTransform = new Molecule();
            query.getGraphUnion().clonecopy(queryToTransform);
        }

        polymerMatcher.setQuery(queryToTransform);
        // The boolean argument selects the query side here and the target side in transformTarget.
        return polymerMatcher.transform(true);
    }

    private Molecule transformTarget(Molecule target) {
        Molecule targetToTransform = target;
        if (delegate instanceof MarkushDuplicateSearch) {
            targetToTransform = new Molecule();
            target.getGraphUnion().clonecopy(targetToTransform);
        }

        polymerMatcher.setTarget(targetToTransform);
        return polymerMatcher.transform(false);
    }

    @Override
    public void setTimeLimit(TimeLimit timeLimit) {
        super.setTimeLimit(timeLimit);
        delegate.setTimeLimit(timeLimit);
    }

    /**
     * Turns ragged rows into equal-length columns: a short row is padded with its own first
     * element, an empty row with the MIN_VALUE+5 marker. Example: rows {1,2,3} and {7} give
     * columns {1,7}, {2,7}, {3,7}; the loop stops once no row is longer than the next column
     * index.
     */
    private ArrayList<int[]> gloveArray2ColumnList(int[][] int2D) {
        ArrayList<int[]> columnVList = new ArrayList<>();
        boolean indexOverLongest = false;
        int colInd = 0;
        while (!indexOverLongest) {
            indexOverLongest = true;

            int[] column = new int[int2D.length];
            for (int i = 0; i < int2D.length; i++) {
                if (int2D[i].length > colInd) {
                    column[i] = int2D[i][colInd];
                    if (int2D[i].length > colInd + 1) {
                        indexOverLongest = false;
                    }
                } else {
                    column[i] = int2D[i].length > 0 ? int2D[i][0] : Integer.MIN_VALUE + 5;
                }
            }
            columnVList.add(column);
            colInd++;
        }
        return columnVList;
    }

    /**
     * Inverse of the column split: markers are skipped and a row ends when its first value appears
     * again in a later column. Example: columns {1,7}, {2,7}, {3,7} give rows {1,2,3} and {7},
     * because the second 7 stops that row.
     */
    private int[][] columnList2GloveArray(List<int[]> columnVList) {
        int[][] ret = new int[columnVList.get(0).length][];
        for (int i = 0; i < ret.length; i++) {
            IntVector row = new IntVector();
            int firstElement = columnVList.get(0)[i];//identify ring
            for (int colI = 0; colI < columnVList.size(); colI++) {
                int currElement = columnVList.get(colI)[i];
                if (currElement == Integer.MIN_VALUE + 5) {
                    continue;
                }
                if (colI != 0 && currElement == firstElement) {//identify ring
                    break;
                }
                row.add(currElement);
            }
            ret[i] = row.toArray();
        }
        return ret;
    }

    @Override
    public void setSearchSemanticsFactory(SearchSemanticsFactory searchSemanticsFactory) {
        super.setSearchSemanticsFactory(searchSemanticsFactory);
        delegate.setSearchSemanticsFactory(searchSemanticsFactory);
    }
}
