package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows the structure in a viewer window.
 */
public class OpenMarvinViewAction extends AbstractOpenMarvinViewAction {

    private static final long serialVersionUID = 1L;

    public OpenMarvinViewAction() {
        super(true);
    }

    public OpenMarvinViewAction(SketchPanel panel) {
        super(panel, true);
    }
}
