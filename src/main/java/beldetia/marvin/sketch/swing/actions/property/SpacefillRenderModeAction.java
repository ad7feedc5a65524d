package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws the structure as space filling spheres.
 */
public class SpacefillRenderModeAction extends AbstractRenderModeAction {

    private static final long serialVersionUID = 1L;

    public SpacefillRenderModeAction() {
        super(RenderingStyle.SPACEFILL);
    }

    public SpacefillRenderModeAction(SketchPanel panel) {
        super(panel, RenderingStyle.SPACEFILL);
    }
}
