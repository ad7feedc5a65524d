package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows no R/S labels.
 */
public class ChiralityOffAction extends AbstractChiralitySupportAction {

    private static final long serialVersionUID = 1L;

    public ChiralityOffAction() {
        super(0);
    }

    public ChiralityOffAction(SketchPanel panel) {
        super(panel, 0);
    }
}
