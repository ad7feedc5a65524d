package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;

/**
 * Draws brackets around the dragged rectangle.
 */
public class InsertBracketAction extends AbstractInsertBracketAction {

    private static final long serialVersionUID = 1L;

    public InsertBracketAction() {
        super();
    }

    public InsertBracketAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        MolPainterTransformations transformations = getPanel().getCanvas().getPainter().getTransformations();
        PaintSettings paintSettings = new PaintSettings(getEditor().getPainter().getScale(), getEditor().getPainter().getColors());
        return new BracketSM(getEditor(), getPanel(), paintSettings, transformations, "1");
    }
}
