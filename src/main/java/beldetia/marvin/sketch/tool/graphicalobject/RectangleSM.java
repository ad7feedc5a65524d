package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.MObjectSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRectangle;

import java.awt.event.MouseEvent;

/**
 * Sketch tool for rectangle-shaped objects: the drag from the press to the release spans the
 * object, which is added to the document on release. Subclasses give the object made
 * ({@link #createTempObject()}); by default it is a copy of the tool's rectangle.
 */
public class RectangleSM extends MObjectSM {

    /** The corner where the drag started, or null when no object is being drawn. */
    protected MPoint startPoint;
    /** Whether the object is kept square (set by the subclasses from the shift key). */
    protected boolean squareMode;
    private MPoint endPoint;

    public RectangleSM(MolEditor editor, ToolOwner owner, MObject rectangle, PaintSettings paintSettings,
            MolPainterTransformations transformations) {
        super(editor, owner, rectangle, paintSettings, transformations);
    }

    protected MPoint getEndPoint() {
        return endPoint;
    }

    /**
     * @return a copy of the tool's rectangle, projected to 2D when its option asks for it
     */
    protected MRectangle newRectangle() {
        MRectangle r = (MRectangle) getMObject().clone();
        // bit 1 of the transformation option: project to 2D
        if ((r.getTOption() & 1) != 0) {
            r.transformTo2D();
        }
        return r;
    }

    @Override
    protected MObject createTempObject() {
        if (startPoint == null || endPoint == null) {
            return null;
        }
        DPoint3 p1 = startPoint.getLocation();
        DPoint3 p2 = endPoint.getLocation();
        if (squareMode) {
            calcSquareEndPoint(p1, p2);
        }
        MRectangle r = newRectangle();
        r.setCorners(new MPoint(p1), new MPoint(p2));
        return r;
    }

    /**
     * Moves the end point so that the two points span a square, as large as the larger side.
     */
    protected void calcSquareEndPoint(DPoint3 p1, DPoint3 p2) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double side = Math.max(Math.abs(dx), Math.abs(dy));
        p2.x = p1.x + (dx < 0 ? -side : side);
        p2.y = p1.y + (dy < 0 ? -side : side);
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        startPoint = new MPoint(new DPoint3(editor.getPointerPos()));
        endPoint = null;
        return 0;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        if (startPoint == null) {
            return false;
        }
        endPoint = new MPoint(new DPoint3(editor.getPointerPos()));
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        MObject o = createTempObject();
        startPoint = null;
        endPoint = null;
        if (o == null) {
            return 0;
        }
        editor.getDocument().addObject(o);
        if (doHist) {
            editor.historize(true);
        }
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        startPoint = null;
        endPoint = null;
    }
}
