package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows no implicit hydrogens.
 */
public class ImplicitHOffAction extends AbstractImplicitHAction {

    private static final long serialVersionUID = 1L;

    public ImplicitHOffAction() {
        super("off");
    }

    public ImplicitHOffAction(SketchPanel panel) {
        super(panel, "off");
    }
}
