package beldetia.marvin.sketch.tool.selection;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.struc.DPoint3;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Selects what lies in the rectangle dragged from the pointer's start.
 */
public class RectangleSelectHelper extends SelectHelper<Rectangle> {

    private DPoint3 start;
    private DPoint3 end;

    public RectangleSelectHelper(MolEditor editor, GroupCreationDialog groupCreationDialog) {
        super(editor, groupCreationDialog);
    }

    @Override
    public void beginSelection() {
        reset();
        start = new DPoint3(editor.getPointerPos());
        end = new DPoint3(start);
        selShape = shape();
    }

    @Override
    public boolean doSelection() {
        if (start == null) {
            return false;
        }
        end = new DPoint3(editor.getPointerPos());
        selShape = shape();
        selDoc.clear();
        updateSelectionDoc();
        return !selDoc.isEmpty();
    }

    /**
     * @return the rectangle in the space the helper tests points in
     */
    private Rectangle shape() {
        DPoint3 a = view(start);
        DPoint3 b = view(end);
        int x = round(Math.min(a.x, b.x));
        int y = round(Math.min(a.y, b.y));
        return new Rectangle(x, y, round(Math.max(a.x, b.x)) - x, round(Math.max(a.y, b.y)) - y);
    }

    private DPoint3 view(DPoint3 p) {
        DPoint3 q = new DPoint3(p);
        editor.getPainter().getTransformations().viewTransform(q);
        return q;
    }

    @Override
    protected void drawSelectionOutline(Graphics2D g, MolPainter painter) {
        Point2D a = painter.getTransformations().transform(start);
        Point2D b = painter.getTransformations().transform(end);
        int x = (int) Math.round(Math.min(a.getX(), b.getX()));
        int y = (int) Math.round(Math.min(a.getY(), b.getY()));
        g.drawRect(x, y, (int) Math.round(Math.abs(a.getX() - b.getX())), (int) Math.round(Math.abs(a.getY() - b.getY())));
    }
}
