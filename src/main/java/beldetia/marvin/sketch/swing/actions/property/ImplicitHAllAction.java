package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows the implicit hydrogens of every atom.
 */
public class ImplicitHAllAction extends AbstractImplicitHAction {

    private static final long serialVersionUID = 1L;

    public ImplicitHAllAction() {
        super("all");
    }

    public ImplicitHAllAction(SketchPanel panel) {
        super(panel, "all");
    }
}
