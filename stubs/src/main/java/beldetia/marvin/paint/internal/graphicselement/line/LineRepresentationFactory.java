/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): creates line
 * representations.
 */
package beldetia.marvin.paint.internal.graphicselement.line;

import beldetia.struc.graphics.MPolyline;

/**
 * Creates {@link LineRepresentation}s.
 */
public final class LineRepresentationFactory {

    private LineRepresentationFactory() {
    }

    public static LineRepresentation createRepresentation(MPolyline line) {
        return new LineRepresentation(line);
    }
}
