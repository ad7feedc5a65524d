package beldetia.marvin.sketch.tool.selection;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.struc.DPoint3;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects what lies in the free-hand outline drawn with the pointer.
 */
public class LassoSelectHelper extends SelectHelper<Polygon> {

    private final List<DPoint3> points = new ArrayList<>();

    public LassoSelectHelper(MolEditor editor, GroupCreationDialog groupCreationDialog) {
        super(editor, groupCreationDialog);
    }

    @Override
    public void beginSelection() {
        reset();
        points.clear();
        points.add(new DPoint3(editor.getPointerPos()));
        selShape = shape();
    }

    @Override
    public boolean doSelection() {
        if (points.isEmpty()) {
            return false;
        }
        points.add(new DPoint3(editor.getPointerPos()));
        selShape = shape();
        selDoc.clear();
        updateSelectionDoc();
        return !selDoc.isEmpty();
    }

    private Polygon shape() {
        Polygon p = new Polygon();
        for (DPoint3 q : points) {
            DPoint3 v = new DPoint3(q);
            editor.getPainter().getTransformations().viewTransform(v);
            p.addPoint(round(v.x), round(v.y));
        }
        return p;
    }

    @Override
    protected void drawSelectionOutline(Graphics2D g, MolPainter painter) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < points.size(); i++) {
            Point2D s = painter.getTransformations().transform(points.get(i));
            if (i == 0) {
                path.moveTo(s.getX(), s.getY());
            } else {
                path.lineTo(s.getX(), s.getY());
            }
        }
        path.closePath();
        g.draw(path);
    }
}
