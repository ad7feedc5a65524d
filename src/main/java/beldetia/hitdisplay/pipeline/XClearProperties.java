package beldetia.hitdisplay.pipeline;

import beldetia.enumeration.AromUtil;
import beldetia.struc.Molecule;

/**
 * Clears the properties from the target mol, which could be Major while you want to draw it
 * This is a changed version of {@see AbstractHitDisplayTool.clearProperties(Molecule m)}
 */
public class XClearProperties extends AbstractPipelineTransformatorElement {
    @Override
    protected HitFragment process(HitFragment e) {
        clearProperties(e.getTarget());
        return e;
    }

    private void clearProperties(Molecule targetForDisplay) {
        // drop the stored S-group structure
        targetForDisplay.setPropertyObject("SG_STRUCTURE", null);
        // clear the ambiguous aromatic ring markers after the search
        AromUtil.clearAmbigAromRingMarkers(targetForDisplay);
    }
}
