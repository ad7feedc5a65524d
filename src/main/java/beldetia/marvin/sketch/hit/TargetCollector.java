package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;

import java.util.Collection;

/**
 * Collects one kind of hit-testable objects (atoms, bonds, graphical objects...) from a document.
 */
public interface TargetCollector {

    Collection<Hitable> collectTargets(MDocument document, MolPainterTransformations transformations);
}
