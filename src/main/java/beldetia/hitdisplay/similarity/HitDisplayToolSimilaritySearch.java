package beldetia.hitdisplay.similarity;

import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.marvin.io.MPropHandler;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * Tool for calculating similarity searches. Molecule set for source of hits is
 * given in constructor, one by one hits are processed by getNextHit() method.
 */
public class HitDisplayToolSimilaritySearch extends AbstractHitDisplayTool {
    private final Molecule query;
    private final HitColoringAndAlignmentOptions options;

    /**
     * Makes a new similarity search hit display tool with the given
     * query, target and visual styling options.
     *
     * @param query The query for similarity searches.
     * @param target Target molecule for similarity searches. The value of its
     * "dissimilarity" property is used as a precalculated dissimilarity value.
     * @param options The visual styling options, like colors.
     * @param standardizer Used for standardizing molecules before performing
     * similarity searches. This must not be <code>null</code>.
     */
    public HitDisplayToolSimilaritySearch(Molecule query, Molecule target,
            HitColoringAndAlignmentOptions options,
            Standardizer standardizer) {
        super(standardizer);
        assert standardizer != null;
        this.query = query;
        this.target = target;
        this.options = options;
        // Markush reduction is on when a display mode other than 0 is set or enumeration is
        // requested; only without it are homology groups in the target deconverted here, once,
        // before any hit is built.
        boolean markushReduction = options.getMarkushDisplayMode() != 0
                || options.getEnumerateMarkush();
        if (!markushReduction) {
            HomologyConversionUtil.deconvertHomologies(this.target, true);
        }
    }

    /**
     * Returns the target molecule displayed together with the query.
     */
    @Override
    public Molecule getNextHit() throws SearchException {
        try {
            // A present "dissimilarity" property is passed through as a precalculated value; when
            // it is absent the display computes the score itself.
            String prop = MPropHandler.getPropertyString(target, "dissimilarity");
            Molecule result;
            if (prop != null) {
                float dissim = Float.parseFloat(prop);
                result = new SimilaritySearchDisplay().getTargetWithQuery(query, target, options, standardizer, dissim);
            } else {
                result = new SimilaritySearchDisplay().getTargetWithQuery(query, target, options, standardizer);
            }
            return result;
        } catch (NumberFormatException e) {
            throw new RuntimeException("Bad similarity format in molecule property.", e);
        }
    }

    /**
     * Always returns 1.
     */
    @Override
    public int getADeprecatedMaxHitCountValue() {
        // This tool produces exactly one hit, the single target given in the constructor.
        return 1;
    }
}
