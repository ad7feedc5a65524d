package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws the structure as wireframe with knobs.
 */
public class WireknobsRenderModeAction extends AbstractRenderModeAction {

    private static final long serialVersionUID = 1L;

    public WireknobsRenderModeAction() {
        super(RenderingStyle.WIREKNOBS);
    }

    public WireknobsRenderModeAction(SketchPanel panel) {
        super(panel, RenderingStyle.WIREKNOBS);
    }
}
