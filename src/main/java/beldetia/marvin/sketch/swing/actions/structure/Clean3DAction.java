package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;

/**
 * Cleans the structure, or the selection, in 3D.
 */
public class Clean3DAction extends AbstractCleanAction {

    private static final long serialVersionUID = 1L;

    public Clean3DAction() {
        super();
    }

    public Clean3DAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    CleanCommandParameters getParameters() {
        return CleanCommandParameters.createCleanParameters(getPanel(), 3, isSelectionOnly());
    }

    private boolean isSelectionOnly() {
        return !getPanel().getEditor().getSelectionDoc().isEmpty();
    }
}
