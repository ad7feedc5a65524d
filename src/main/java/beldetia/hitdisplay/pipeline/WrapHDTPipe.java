package beldetia.hitdisplay.pipeline;

import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * Serves the outputs of the pipeline-based algoritm, to be compatible to the HDT interface
 * <p>
 * This wrapper is also generate the list of hits (AbstractHDT.hitIndexes)
 */
public class WrapHDTPipe extends AbstractHitDisplayTool {

    private final AbstractPipeLineElement<HitFragment> pipeline;
    private final int maxHitCount;

    public WrapHDTPipe(AbstractPipeLineElement<HitFragment> _pipeline, int maxHitCount) {
        super(null);
        this.pipeline = _pipeline;
        // A maxHitCount of 0 means no limit and becomes Integer.MAX_VALUE; every other value,
        // including negatives, is kept as given.
        switch (maxHitCount) {
            case 0:
                this.maxHitCount = Integer.MAX_VALUE;
                break;
            default:
                this.maxHitCount = maxHitCount;
                break;
        }
    }

    @Override
    public Molecule getNextHit() throws SearchException {
        HitFragment e = pipeline.getNext();
        if (e != null) {
            // The index list stays aligned with the returned molecules: the nth entry belongs to
            // the nth hit returned.
            hitIndexes.add(e.getExtendedHit());
            return e.getTarget();
        }
        return null;
    }

    @Override
    public int getADeprecatedMaxHitCountValue() {
        return maxHitCount;
    }
}
