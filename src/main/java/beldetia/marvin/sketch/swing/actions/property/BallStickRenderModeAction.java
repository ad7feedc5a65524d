package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws the structure as balls and sticks.
 */
public class BallStickRenderModeAction extends AbstractRenderModeAction {

    private static final long serialVersionUID = 1L;

    public BallStickRenderModeAction() {
        super(RenderingStyle.BALLSTICK);
    }

    public BallStickRenderModeAction(SketchPanel panel) {
        super(panel, RenderingStyle.BALLSTICK);
    }
}
