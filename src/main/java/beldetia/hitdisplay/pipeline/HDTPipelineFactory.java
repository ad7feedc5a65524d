package beldetia.hitdisplay.pipeline;

import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.hitdisplay.AlignmentMode;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * Creational class for HDT based on Pipeline Protocol
 *
 */
public class HDTPipelineFactory {

    /**
     * Constructs a HDT based on a pipeline
     * We connect the pipes with intermediate objects
     *
     * @param maxHitCount 0 equivalent with maxInt
     * @return - the final pipe, which already communicate with AbstractHDT through the wrapper
     */
    public static AbstractHitDisplayTool createX(SearchSettings searchSettings, HitColoringAndAlignmentOptions hitOptions, AlignmentMode alignmentMode, Standardizer standardizer, Molecule query, Molecule target, int maxHitCount) {


        // The target is cloned so the caller's molecule is not changed by the in-place
        // standardization done downstream.
        HitFragment hitFragment = new HitFragment(query, target.cloneMoleculeWithDocument());
        hitFragment.setDisplayOptions(hitOptions);
        // This must run after the target is set, because it snapshots the unstandardized target
        // that later steps recolor and clone.
        hitFragment.setOriginalTarget();

        AbstractPipeLineElement<HitFragment> pipeline = new PipelineSource<>(hitFragment);

        // Order matters: queries are enumerated and the target standardized before searching, the
        // hit is mapped back to original atom order, and only then is the original target cloned
        // and colored.
        pipeline = new XQueryEnumerator(searchSettings, standardizer).attach(pipeline);
        pipeline = new XMolSearcher(searchSettings).attach(pipeline);
        pipeline = new XReArranger().attach(pipeline);
        pipeline = new XCloneOriginalTarget().attach(pipeline);
        pipeline = new HitDisplayColoringPipe().attach(pipeline);


        if (hitOptions.isRemoveUnusedDefitions())
            pipeline = new XRemoveUnusedDef().attach(pipeline);

        // Runs last so properties are cleared on the final display molecule.
        pipeline = new XClearProperties().attach(pipeline);
        return new WrapHDTPipe(pipeline, maxHitCount);
    }
}
