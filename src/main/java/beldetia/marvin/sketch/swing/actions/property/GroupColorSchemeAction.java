package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Colors the residues of biomolecules by their position in the chain.
 */
public class GroupColorSchemeAction extends AbstractColorSchemeAction {

    private static final long serialVersionUID = 1L;

    public GroupColorSchemeAction() {
        super("group");
    }

    public GroupColorSchemeAction(SketchPanel panel) {
        super(panel, "group");
    }
}
