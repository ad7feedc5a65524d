/*
 * Builds the hit display tool for a query and target from the search settings and the coloring and
 * alignment options. createFor fills null inputs with empty molecules and default options, then
 * downgrades the alignment mode where the search type or query forbids it. It then checks the
 * cases in a fixed order: no graph search needed, similarity search, Markush target, alignment
 * off, and finally the non-Markush graph search tool. Because the first matching case wins, a type
 * 3 search never reaches the Markush check.
 */
package beldetia.hitdisplay;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.hitdisplay.pipeline.HDTPipelineFactory;
import beldetia.hitdisplay.similarity.HitDisplayToolSimilaritySearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchOptions;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

import java.util.Objects;

/**
 * Creates the hit display tool implementation matching the search and display settings.
 */
public class HitDisplayFactory {
    public final static boolean hdt_pipeline_enabled = true;

    /**
     * standardizer must be non-null or requireNonNull throws. query and target may be null and are
     * replaced by empty molecules. maxHitCount is passed unchanged to the graph search tools.
     */
    public static AbstractHitDisplayTool createFor(SearchSettings searchSettings, HitColoringAndAlignmentOptions hitOptions, Standardizer standardizer, Molecule query, Molecule target, byte[] cdMarkush, Supergraph markushSupergraph, final int maxHitCount) throws SearchException {

        Objects.requireNonNull(standardizer);
        if (query == null) {
            query = new Molecule();
        }
        if (target == null) {
            target = new Molecule();
        }
        // Without settings, default settings with search type 2 options are used.
        if (searchSettings == null) {
            searchSettings = new SearchSettings();
        }
        MolSearchOptions searchOptions = searchSettings.getSearchOptions();

        if (hitOptions == null) {
            hitOptions = new HitColoringAndAlignmentOptions();
        }


        // convert throws IllegalArgumentException for any option value other than 0, 1 or 2.
        AlignmentMode alignmentMode = convert(hitOptions.getAlignmentMode());

        final int searchType = searchOptions.getSearchType();
        //alignment can be only enabled, if the query molecule contains at least two atoms
        if (searchType == 6 || query.getAtomCount() < 2)
            alignmentMode = AlignmentMode.OFF;

        // PARTIAL_CLEAN is downgraded to ROTATE when the query's getDim() is 0. Other modes are
        // kept.
        if (alignmentMode == AlignmentMode.PARTIAL_CLEAN && query.getDim() == 0)
            alignmentMode = AlignmentMode.ROTATE;

        // Decided from the raw option values, not the downgraded alignmentMode. So a one-atom
        // query that requests alignment still counts as needing a graph search.
        if (!isGraphSearchNeeded(searchOptions, hitOptions))
            return new HitDisplayToolNoGraphSearch(getRealTarget(searchOptions, hitOptions, query, target));
        if (similaritySearch(searchOptions)) {
            return new HitDisplayToolSimilaritySearch(query, target, hitOptions, standardizer);
        }
        // Requires a search type other than 6, Markush enabled in the options, and a target that
        // Supergraph recognises as Markush.
        if (searchType != 6 && isMarkush(searchOptions, target)) {
            return new HitDisplayToolWithGraphSearchWithMarkush(searchOptions, hitOptions, alignmentMode, standardizer, query, target, maxHitCount, markushSupergraph);
        }
        // For search types other than 6 with alignment off, the pipeline factory builds the tool.
        // The tool at the end is therefore reached only for type 6 or with ROTATE or
        // PARTIAL_CLEAN.
        if (searchType != 6 && alignmentMode == AlignmentMode.OFF) {
            return HDTPipelineFactory.createX(searchSettings, hitOptions, alignmentMode, standardizer, query, target, maxHitCount);
        }
        // The swap flag is true only for search type 6 with coloring enabled.
        return new HitDisplayToolWithGraphSearchNotMarkush(searchSettings, hitOptions, alignmentMode, standardizer, query, target, shouldSwapQueryAndTarget(searchType, hitOptions), maxHitCount);
    }



    /**
     * Maps the integer code through AlignmentMode.getAlignmentMode. The default branch is not
     * reached by the three defined constants.
     */
    private static AlignmentMode convert(final int value) {
        final AlignmentMode alignmentModeEnum = AlignmentMode.getAlignmentMode(value);
        switch (alignmentModeEnum) {
            case OFF:
                return AlignmentMode.OFF;
            case ROTATE:
                return AlignmentMode.ROTATE;
            case PARTIAL_CLEAN:
                return AlignmentMode.PARTIAL_CLEAN;
            default:
                throw new IllegalArgumentException();
        }
    }

    private static boolean similaritySearch(final SearchOptions searchOptions) {
        return searchOptions.getSearchType() == 3;
    }

    private static boolean shouldSwapQueryAndTarget(final int searchType, final HitColoringAndAlignmentOptions displayOptions) {
        return searchType == 6 && displayOptions.isColoringEnabled();
    }

    /**
     * Returns the query in place of the target only when shouldSwapQueryAndTarget holds, that is,
     * type 6 with coloring.
     */
    private static Molecule getRealTarget(final MolSearchOptions searchOptions, final HitColoringAndAlignmentOptions hitOptions, final Molecule query, final Molecule target) {
        if (shouldSwapQueryAndTarget(searchOptions.getSearchType(), hitOptions)) {
            return query;
        }
        return target;
    }

    private static boolean isMarkush(MolSearchOptions searchOptions, Molecule target) {
        return searchOptions.isMarkushEnabled() && Supergraph.isMarkushMolecule(target);
    }


    /**
     * True only when the search type is 2, 3, 4, 6 or 7 and some display work is requested:
     * coloring, alignment (ignored for type 6), removing unused definitions, a non-zero Markush
     * display mode, or type 3 itself. For example, type 3 with every option off gives true, while
     * type 6 with only alignment on gives false.
     */
    private static boolean isGraphSearchNeeded(final SearchOptions searchOptions, final HitColoringAndAlignmentOptions options) {
        final int searchType = searchOptions.getSearchType();
        final boolean searchModeAllowsIt = searchType == 2
                || searchType == 6
                || searchType == 4
                || searchType == 7
                || searchType == 3;
        final boolean alignment = searchType != 6 && options.getAlignmentMode() != HitColoringAndAlignmentOptions.ALIGNMENT_OFF;
        final boolean needed = options.isColoringEnabled() || alignment
                || options.isRemoveUnusedDefitions()
                || options.getMarkushDisplayMode() != 0
                || searchOptions.getSearchType() == 3;
        return (searchModeAllowsIt && needed);

    }

}
