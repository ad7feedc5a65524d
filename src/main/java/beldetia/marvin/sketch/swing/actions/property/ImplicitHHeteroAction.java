package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows the implicit hydrogens of the heteroatoms.
 */
public class ImplicitHHeteroAction extends AbstractImplicitHAction {

    private static final long serialVersionUID = 1L;

    public ImplicitHHeteroAction() {
        super("hetero");
    }

    public ImplicitHHeteroAction(SketchPanel panel) {
        super(panel, "hetero");
    }
}
