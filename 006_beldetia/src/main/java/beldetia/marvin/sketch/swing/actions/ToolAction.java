package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.tool.ChainSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.LassoSelectSM;
import beldetia.marvin.sketch.tool.RectangleSelectSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.uif.action.manager.EnumeratedAction2;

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
        INSERT_CHAIN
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
        };
    }
}
