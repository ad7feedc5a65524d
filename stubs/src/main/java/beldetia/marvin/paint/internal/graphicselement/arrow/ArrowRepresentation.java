/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the kinds of
 * reaction arrows and their drawn shape.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.graphicselement.line.LineRepresentationFactory;
import beldetia.struc.CTransform3D;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRArrow;

import java.awt.Shape;

/**
 * A kind of reaction arrow.
 */
public class ArrowRepresentation {

    /**
     * Arrow kinds; the value is the reaction arrow type of {@link MRArrow}.
     */
    public enum Type {
        Regular(0),
        Resonance(1),
        Retrosynthetic(2),
        Equilibrium(3);

        private final int arrowType;

        Type(int arrowType) {
            this.arrowType = arrowType;
        }

        /**
         * @return the {@link MRArrow} type
         */
        public int getArrowType() {
            return arrowType;
        }
    }

    private final Type type;

    ArrowRepresentation(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * @return a new reaction arrow of this kind; resonance arrows get a head at both ends
     */
    public MRArrow createArrow(MPoint tail, MPoint head) {
        MRArrow arrow = new MRArrow(tail, head);
        arrow.setType(type.getArrowType());
        if (type == Type.Resonance) {
            arrow.setArrowLength(0, arrow.getArrowLength(1));
            arrow.setArrowWidth(0, arrow.getArrowWidth(1));
        }
        return arrow;
    }

    /**
     * @return the shape of the arrow under the transformation
     */
    public Shape getShape(MRArrow arrow, CTransform3D t) {
        return LineRepresentationFactory.createRepresentation(arrow).getShape(t);
    }
}
