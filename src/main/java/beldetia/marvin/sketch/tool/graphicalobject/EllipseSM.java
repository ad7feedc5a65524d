/*
 * Ellipse-drawing tool built on the rectangle tool. An MEllipse prototype is cloned for new
 * ellipses, and the preview ellipse is spanned by the two drag points. Holding Shift switches to
 * square mode, in which the inherited calcSquareEndPoint works on the two locations before the
 * preview is built.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MEllipse;

import java.awt.event.InputEvent;

public class EllipseSM extends RectangleSM {

    private final MEllipse ellipse;

    public EllipseSM(
        MolEditor editor, ToolOwner owner,
        PaintSettings paintSettings,
        MolPainterTransformations transformations
        ) {
        super(editor, owner, new MEllipse(), paintSettings, transformations);
        ellipse = (MEllipse) getMObject();
    }

    public MEllipse getEllipse() {
        return ellipse;
    }

    protected MEllipse newEllipse() {

        MEllipse e = (MEllipse) ellipse.clone();
        // bit 1 of the transformation option: project to 2D
        if ((e.getTOption() & 1) != 0) {
            e.transformTo2D();
        }
        return e;
    }

    @Override
    protected MObject createTempObject() {
        // Returns null when either drag point is missing.
        if (startPoint != null && getEndPoint() != null) {
            DPoint3 p1 = startPoint.getLocation();
            DPoint3 p2 = getEndPoint().getLocation();

            if (squareMode) {
                calcSquareEndPoint(p1, p2);
            }

            return new MEllipse(new MPoint(p1), new MPoint(p2));
        }
        return null;
    }

    @Override
    public int modkeyChange(int mod) {
        // The new modifier mask is compared with the editor's current one. Only a Shift press or
        // release flips squareMode and returns 1; any other change returns 0.
        int oldmod = editor.getModifiers();
        if ((mod & InputEvent.SHIFT_MASK) == 0
                && (oldmod & InputEvent.SHIFT_MASK) != 0) {
            squareMode = false;
            return 1;
        }
        else if ((mod & InputEvent.SHIFT_MASK) != 0
                && (oldmod & InputEvent.SHIFT_MASK) == 0) {
            squareMode = true;
            return 1;
        }
        return 0;
    }

}
