/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): creates arrow
 * representations.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

/**
 * Creates {@link ArrowRepresentation}s.
 */
public final class ArrowRepresentationFactory {

    private ArrowRepresentationFactory() {
    }

    public static ArrowRepresentation createFor(ArrowRepresentation.Type type) {
        return new ArrowRepresentation(type);
    }
}
