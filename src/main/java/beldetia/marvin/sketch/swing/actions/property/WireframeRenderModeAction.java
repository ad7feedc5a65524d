package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws the structure as wireframe.
 */
public class WireframeRenderModeAction extends AbstractRenderModeAction {

    private static final long serialVersionUID = 1L;

    public WireframeRenderModeAction() {
        super(RenderingStyle.WIREFRAME);
    }

    public WireframeRenderModeAction(SketchPanel panel) {
        super(panel, RenderingStyle.WIREFRAME);
    }
}
