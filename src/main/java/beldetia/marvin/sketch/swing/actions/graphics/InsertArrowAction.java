/*
 * Switches the sketch panel into arrow drawing, with the arrow style picked by name from the
 * constants of ArrowRepresentation.Type. setValue stores that name. stateChanged copies the
 * panel's automatic-reaction setting into a field and into any existing ArrowSM. createSketchMode
 * builds a new ArrowSM from the stored name and that setting.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.uif.action.manager.EnumeratedAction;

import java.util.ArrayList;
import java.util.List;

public class InsertArrowAction extends AbstractSketchModeAction implements EnumeratedAction<String> {

    /**
     * Stays true until the first state change reads the panel's setting, and is handed to each
     * ArrowSM this action creates.
     */
    private boolean automaticReactionCalculation = true;
    /**
     * Holds an enum constant name that createSketchMode converts with valueOf. A string that names
     * no constant makes that call throw IllegalArgumentException.
     */
    private String type;

    public InsertArrowAction(SketchPanel panel) {
        super(panel);
        setValue(ArrowRepresentation.Type.Regular.toString());
    }

    public InsertArrowAction() {
        setValue(ArrowRepresentation.Type.Regular.toString());
    }

    @Override
    public String[] getValues() {
        List<String> vals = new ArrayList<>(ArrowRepresentation.Type.values().length);
        // Produces each constant's string in declaration order, and these strings are the values
        // offered for setValue.
        for (ArrowRepresentation.Type arrowType : ArrowRepresentation.Type.values()) {
            vals.add(arrowType.toString());
        }
        return vals.toArray(new String[0]);
    }

    @Override
    public void setValue(String value) {
        this.type = value;
    }

    @Override
    public void stateChanged(SketchChangeEvent e) {
        // The panel is read before super.stateChanged, so both an existing arrow tool and any tool
        // created afterwards get the current setting.
        automaticReactionCalculation = getPanel().isAutomaticReactionEnabled();
        if (getSketchMode() != null && getSketchMode() instanceof ArrowSM) {
            ((ArrowSM) getSketchMode()).setAutomaticReactionCalculation(automaticReactionCalculation);
        }
        super.stateChanged(e);
    }

    @Override
    protected EditorTool createSketchMode() {
        final MolPainterTransformations transformations = getPanel().getCanvas().getPainter().getTransformations();
        // Built from the stored name at each creation, so a setValue call affects only modes
        // created after it.
        final ArrowRepresentation arrowRepresentation = ArrowRepresentationFactory.createFor(ArrowRepresentation.Type.valueOf(this.type));
        return new ArrowSM(getEditor(), getPanel(), arrowRepresentation, transformations, automaticReactionCalculation);
    }
}
