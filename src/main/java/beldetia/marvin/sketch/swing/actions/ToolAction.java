package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.ChainSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.HashedModeSM;
import beldetia.marvin.sketch.tool.LassoSelectSM;
import beldetia.marvin.sketch.tool.RectangleSelectSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.graphicalobject.EFlow1SM;
import beldetia.marvin.sketch.tool.graphicalobject.EFlowSM;
import beldetia.marvin.sketch.tool.graphicalobject.EllipseSM;
import beldetia.marvin.uif.action.manager.EnumeratedAction2;
import beldetia.struc.MolAtom;

/**
 * Switches the sketcher to one of its plain tools; the action IDs are the names the sketch panel
 * knows the tools by ("rectangleSelectMode", "eraseMode", ...).
 */
public class ToolAction extends AbstractSketchModeAction implements EnumeratedAction2<ToolAction.Tool> {

    private static final long serialVersionUID = 1L;

    public enum Tool {
        RECTANGLE_SELECT_MODE,
        LASSO_SELECT_MODE,
        ERASE_MODE,
        INSERT_CHAIN,
        HASHED_MODE,
        INSERT_ELLIPSE,
        INSERT_ELECTRON_FLOW,
        INSERT_SINGLE_ELECTRON_FLOW,
        INCREASE_CHARGE,
        DECREASE_CHARGE
    }

    private Tool tool = Tool.RECTANGLE_SELECT_MODE;

    @Override
    public Class<Tool> getType() {
        return Tool.class;
    }

    @Override
    public void setValue(Tool value) {
        this.tool = value;
    }

    @Override
    protected EditorTool createSketchMode() {
        return switch (tool) {
            case RECTANGLE_SELECT_MODE -> new RectangleSelectSM(getEditor(), getPanel());
            case LASSO_SELECT_MODE -> new LassoSelectSM(getEditor(), getPanel());
            case ERASE_MODE -> new RubberSM(getEditor(), getPanel(), getCanvas());
            case INSERT_CHAIN -> new ChainSM(getEditor(), getPanel());
            case HASHED_MODE -> new HashedModeSM(getEditor(), getPanel());
            case INSERT_ELLIPSE -> new EllipseSM(getEditor(), getPanel(), createPaintSettings(), getTransformations());
            case INSERT_ELECTRON_FLOW -> new EFlowSM(getEditor(), getPanel(), 2, createPaintSettings(), getTransformations());
            case INSERT_SINGLE_ELECTRON_FLOW -> new EFlow1SM(getEditor(), getPanel(), createPaintSettings(), getTransformations());
            case INCREASE_CHARGE, DECREASE_CHARGE -> new AtomSM(getEditor(), getPanel(), chargeAtom(tool == Tool.INCREASE_CHARGE ? 1 : -1));
        };
    }

    /** The charge tool's atom, as the + and - keys make it. */
    private static MolAtom chargeAtom(int charge) {
        MolAtom a = new MolAtom(0);
        a.setCharge(charge);
        return a;
    }

    private PaintSettings createPaintSettings() {
        return new PaintSettings(getEditor().getPainter().getScale(), getEditor().getPainter().getColors());
    }

    private MolPainterTransformations getTransformations() {
        return getPanel().getCanvas().getPainter().getTransformations();
    }
}
