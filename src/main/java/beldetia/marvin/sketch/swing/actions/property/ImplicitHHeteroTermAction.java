package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Shows the implicit hydrogens of the heteroatoms and of the terminal carbons.
 */
public class ImplicitHHeteroTermAction extends AbstractImplicitHAction {

    private static final long serialVersionUID = 1L;

    public ImplicitHHeteroTermAction() {
        super("heteroterm");
    }

    public ImplicitHHeteroTermAction(SketchPanel panel) {
        super(panel, "heteroterm");
    }
}
