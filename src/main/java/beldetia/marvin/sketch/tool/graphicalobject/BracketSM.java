/*
 * Bracket-drawing tool built on the rectangle tool. The constructor creates an MBracket prototype,
 * hands it to the superclass and tags it with the requested type. newRectangle clones that
 * prototype, and createTempObject builds a preview bracket from the two dragged corners, giving it
 * the prototype's type.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectangle;

public class BracketSM extends RectangleSM {

    private final MBracket bracket;

    public BracketSM(
        MolEditor editor, ToolOwner owner,
        PaintSettings paintSettings,
        MolPainterTransformations transformations,
        String type
        ) {
        super(editor, owner, new MBracket(), paintSettings, transformations);
        // The superclass keeps the MBracket passed above, so getMObject returns that same object
        // and the cast holds.
        bracket = (MBracket) getMObject();

        bracket.setAttribute("type", type);
    }

    public MBracket getBracket() {
        return bracket;
    }

    @Override
    protected MRectangle newRectangle() {
        MBracket r = (MBracket) bracket.clone();
        // bit 1 of the transformation option: project to 2D
        if ((r.getTOption() & 1) != 0) {
            r.transformTo2D();
        }
        return r;
    }

    @Override
    protected MObject createTempObject() {
        // If either drag point is missing there is nothing to preview, and null is returned.
        if (startPoint != null && getEndPoint() != null) {
            DPoint3 p1 = startPoint.getLocation();
            DPoint3 p2 = getEndPoint().getLocation();

            // The corners are put in a fixed order, with p1 taking the smaller x and the larger y.
            // Example: p1 (3,1) and p2 (1,4) become p1 (1,4) and p2 (3,1).
            if (p2.x < p1.x) {
                double x = p1.x;
                p1.x = p2.x;
                p2.x = x;
            }
            if (p2.y > p1.y) {
                double y = p1.y;
                p1.y = p2.y;
                p2.y = y;
            }

            MBracket mb = new MBracket(new MPoint(p1), new MPoint(p2));

            mb.setType(this.bracket.getType());

            return mb;
        }
        return null;
    }

}
