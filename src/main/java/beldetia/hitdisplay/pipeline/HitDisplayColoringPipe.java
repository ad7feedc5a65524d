package beldetia.hitdisplay.pipeline;

import beldetia.struc.Molecule;
import beldetia.util.HitDisplayUtil;

/**
 * Represent one step in the processes,
 * - which change the representation of the hit in a way,
 * that the part of the target mol, which contain the hit, would be indicated with some way (using <i>colorHit</i> method)
 * - which should return the input class, for making easier to link the pipes together
 */
public class HitDisplayColoringPipe extends AbstractPipelineTransformatorElement {

    @Override
    protected HitFragment process(HitFragment fragment) {
        // A semi-clone is used because it shares the target and other references, so a new
        // fragment object is produced without copying molecules.
        HitFragment e = fragment.semiClone();

        // Coloring is done on a fresh copy of the original target, so the shared original stays
        // unchanged for later hits.
        Molecule target = e.getOriginalTarget().cloneMoleculeWithDocument();
        final Molecule coloredTarget = HitDisplayUtil.colorHit(e.getQuery(), target, e.getExtendedHit(), e.getDisplayOptions());
        e.setTarget(coloredTarget);
        return e;
    }
}
