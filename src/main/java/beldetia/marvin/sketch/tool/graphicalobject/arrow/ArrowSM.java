package beldetia.marvin.sketch.tool.graphicalobject.arrow;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.MObjectSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRArrow;

import java.awt.event.MouseEvent;

/**
 * Draws a reaction arrow of one kind from the press to the release. Chosen while arrows are
 * selected, the tool gives them its kind instead ({@link #doButtonUp()}). With automatic reaction
 * calculation on, the sketch becomes a reaction around the new arrow.
 */
public class ArrowSM extends MObjectSM {

    private final ArrowRepresentation representation;
    private boolean automaticReactionCalculation;
    private MPoint tail;
    private MPoint head;

    public ArrowSM(MolEditor editor, ToolOwner owner, ArrowRepresentation representation,
            MolPainterTransformations transformations, boolean automaticReactionCalculation) {
        super(editor, owner, representation.createArrow(new MPoint(0, 0), new MPoint(1, 0)),
                new PaintSettings(editor.getPainter().getScale(), editor.getPainter().getColors()), transformations);
        this.representation = representation;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    public ArrowRepresentation getRepresentation() {
        return representation;
    }

    public void setAutomaticReactionCalculation(boolean automaticReactionCalculation) {
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    /**
     * @return true if the selection holds an arrow
     */
    public boolean hasSelectedArrow() {
        for (MObject o : editor.getSelectedMObjects()) {
            if (o instanceof MRArrow) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the selected arrows the tool's kind of arrow.
     */
    public void doButtonUp() {
        boolean changed = false;
        int type = representation.getType().getArrowType();
        for (MObject o : editor.getSelectedMObjects()) {
            if (o instanceof MRArrow && ((MRArrow) o).getType() != type) {
                ((MRArrow) o).setType(type);
                changed = true;
            }
        }
        if (changed) {
            editor.historize(true);
        }
    }

    @Override
    protected MObject createTempObject() {
        if (tail == null || head == null) {
            return null;
        }
        return representation.createArrow(new MPoint(tail), new MPoint(head));
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        tail = new MPoint(new DPoint3(editor.getPointerPos()));
        head = null;
        return 0;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        if (tail == null) {
            return false;
        }
        head = new MPoint(new DPoint3(editor.getPointerPos()));
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        MObject arrow = createTempObject();
        tail = null;
        head = null;
        if (arrow == null) {
            return 0;
        }
        editor.getDocument().addObject(arrow);
        ReactionEditUtils.fixReaction(editor.getMol(), automaticReactionCalculation, editor);
        if (doHist) {
            editor.historize(true);
        }
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        tail = null;
        head = null;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof ArrowSM && ((ArrowSM) o).representation.getType() == representation.getType();
    }
}
