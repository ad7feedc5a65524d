/*
 * Puts the panel into drawing a resonance arrow. Every mode it creates is an ArrowSM with the
 * Resonance representation, and the automatic-reaction setting is read from the panel at that
 * moment rather than cached in a field.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;

/**
 * This class builds the resonance structure (a.k.a. two headed arrow in case of two unconected Mols).
 */
public class InsertTwoHeadedArrowAction extends AbstractGraphicsAction {

    private static final long serialVersionUID = -2242103363552524781L;

    public InsertTwoHeadedArrowAction() {
    }

    public InsertTwoHeadedArrowAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        final MolPainterTransformations transformations = getPanel().getCanvas().getPainter().getTransformations();
        // This is read fresh on every creation, so a mode created after the setting changes picks
        // up the new value.
        final boolean automaticReactionCalculation = getPanel().isAutomaticReactionEnabled();
        final ArrowRepresentation arrowRepresentation = ArrowRepresentationFactory.createFor(ArrowRepresentation.Type.Resonance);
        return new ArrowSM(getEditor(), getPanel(), arrowRepresentation, transformations, automaticReactionCalculation);
    }
}
