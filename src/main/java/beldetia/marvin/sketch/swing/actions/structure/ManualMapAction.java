/*
 * Switches the panel into an arrow-drawing tool, used here for manual reaction mapping. The tool
 * gets a regular arrow, the painter's coordinate transformations and the panel's
 * automatic-reaction flag, all read when the tool is created.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;

/**
 * Launches manual RXN mapping mode
 */
public final class ManualMapAction extends AbstractSketchModeAction {


    /**
     * This constructor has no panel, so createSketchMode needs a panel attached before it runs.
     */
    public ManualMapAction() {
    }


    public ManualMapAction(SketchPanel panel) {
        super(panel);
    }


    @Override
    protected EditorTool createSketchMode() {
        MolPainterTransformations transformations = getPanel().getCanvas().getPainter().getTransformations();
        // The flag is passed by value, so a tool that already exists keeps the setting it was
        // created with.
        boolean automaticReactionCalculation = getPanel().isAutomaticReactionEnabled();
        ArrowRepresentation arrowRepresentation =
                ArrowRepresentationFactory.createFor(ArrowRepresentation.Type.Regular);
        return new ArrowSM(getEditor(),
                getPanel(),
                arrowRepresentation,
                transformations,
                automaticReactionCalculation);
    }
}
