package beldetia.hitdisplay.pipeline;

/**
 * The beginning of each hit displaying processing,
 * The clone is ensures, that the Target could be changed at more than one place without any problem
 * <i>preprocessStep</i>
 */
public class XCloneOriginalTarget extends AbstractPipelineTransformatorElement {
    @Override
    protected HitFragment process(HitFragment fragment) {
        HitFragment e = fragment.semiClone();
        // Each hit gets its own copy of the original target, so the coloring of one hit never
        // shows up on another.
        e.setTarget(e.getOriginalTarget().cloneMoleculeWithDocument());
        return e;
    }
}
