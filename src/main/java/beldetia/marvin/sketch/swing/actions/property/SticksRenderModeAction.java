package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws the structure as sticks.
 */
public class SticksRenderModeAction extends AbstractRenderModeAction {

    private static final long serialVersionUID = 1L;

    public SticksRenderModeAction() {
        super(RenderingStyle.STICKS);
    }

    public SticksRenderModeAction(SketchPanel panel) {
        super(panel, RenderingStyle.STICKS);
    }
}
