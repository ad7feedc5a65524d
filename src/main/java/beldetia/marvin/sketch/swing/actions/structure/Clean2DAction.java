package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;

/**
 * Cleans the structure, or the selection, in 2D.
 */
public class Clean2DAction extends AbstractCleanAction {

    private static final long serialVersionUID = 1L;

    public Clean2DAction() {
        super();
    }

    public Clean2DAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    CleanCommandParameters getParameters() {
        return CleanCommandParameters.createCleanParameters(getPanel(), 2, isSelectionOnly());
    }

    private boolean isSelectionOnly() {
        return !getPanel().getEditor().getSelectionDoc().isEmpty();
    }
}
