package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Scales the selection by dragging one of its handle points (the corners of its bounding box);
 * the opposite corner stays in place. The tool stands in for the tool it wraps while the pointer
 * is over a handle, and hands the canvas back to it when the pointer leaves the handles.
 */
public class StructureScaleSM extends SketchMode {

    private final EditorTool previousTool;
    private final MSelectionDocument selection;
    private DPoint3 fixed;
    private double startDistance;
    private double appliedFactor = 1;
    private boolean dragging;

    public StructureScaleSM(EditorTool previousTool, MolEditor e, MSelectionDocument selection) {
        super(e, null);
        this.previousTool = previousTool;
        this.selection = selection;
    }

    public EditorTool getPreviousTool() {
        return previousTool;
    }

    @Override
    public boolean isSelector() {
        return previousTool != null && previousTool.isSelector();
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        int handle = editor.findSelectionHPointsAt(editor.getScreenPointerPos());
        if (handle < 0) {
            return 0;
        }
        fixed = editor.getSelectionHPoints()[(handle + 2) % 4];
        startDistance = fixed.distance2D(editor.getPointerPos());
        appliedFactor = 1;
        dragging = startDistance > 0;
        return 0;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        if (!dragging) {
            return false;
        }
        double factor = fixed.distance2D(editor.getPointerPos()) / startDistance;
        if (factor <= 0.05) {
            return false;
        }
        double step = factor / appliedFactor;
        MoleculeGraph sel = selection.getMainMoleculeGraph();
        synchronized (editor.getMol().getLock()) {
            for (int i = 0; i < sel.getAtomCount(); i++) {
                MolAtom a = sel.getAtom(i);
                DPoint3 p = a.getLocation();
                a.setXY(fixed.x + (p.x - fixed.x) * step, fixed.y + (p.y - fixed.y) * step);
            }
        }
        appliedFactor = factor;
        editor.updateSelectionHPoints();
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        boolean scaled = dragging && appliedFactor != 1;
        dragging = false;
        if (scaled && doHist) {
            editor.historize(true);
        }
        return 0;
    }

    /**
     * Hands the canvas back to the wrapped tool once the pointer is off the handles.
     */
    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        if (!dragging && editor.findSelectionHPointsAt(editor.getScreenPointerPos()) == -1
                && getOwner() != null) {
            getOwner().setTool(previousTool, false, false);
            return true;
        }
        if (ev != null) {
            ev.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        }
        return false;
    }

    @Override
    public void deactivate(ToolOwner owner) {
        dragging = false;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof StructureScaleSM;
    }
}
