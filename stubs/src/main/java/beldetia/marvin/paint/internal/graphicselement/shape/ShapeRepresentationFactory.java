/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): creates shape
 * representations of rectangles and ellipses.
 */
package beldetia.marvin.paint.internal.graphicselement.shape;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectangle;

/**
 * Creates {@link ShapeRepresentation}s.
 */
public final class ShapeRepresentationFactory {

    private ShapeRepresentationFactory() {
    }

    /**
     * @return the representation of a rectangle or ellipse, or null for other objects (brackets
     * included, they have their own shapes)
     */
    public static ShapeRepresentation getRepresentationFor(MObject o) {
        if (o instanceof MRectangle && !(o instanceof MBracket)) {
            return new ShapeRepresentation((MRectangle) o);
        }
        return null;
    }
}
