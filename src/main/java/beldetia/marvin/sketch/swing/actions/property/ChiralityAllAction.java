package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows the R/S labels of all chiral centers.
 */
public class ChiralityAllAction extends AbstractChiralitySupportAction {

    private static final long serialVersionUID = 1L;

    public ChiralityAllAction() {
        super(2);
    }

    public ChiralityAllAction(SketchPanel panel) {
        super(panel, 2);
    }
}
