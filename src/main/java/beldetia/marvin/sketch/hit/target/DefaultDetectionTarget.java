/*
 * Collects the hit-testable objects for one structure. Each registered collector turns the stored
 * document and transformations into Hitable targets, and getHitableObjects joins them in
 * registration order. Only one collector per concrete class is accepted.
 */
package beldetia.marvin.sketch.hit.target;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.DetectionTarget;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.struc.MDocument;

import java.util.ArrayList;
import java.util.List;

public class DefaultDetectionTarget implements DetectionTarget
{

    private final MolPainterTransformations transformations;

    private final MDocument structure;

    private final List<TargetCollector> collectors = new ArrayList<>();

    public DefaultDetectionTarget(MDocument structure, MolPainterTransformations transformations)
    {
        this.structure = structure;
        this.transformations = transformations;
    }

    @Override
    public Iterable<Hitable> getHitableObjects()
    {
        // A new list is built on every call, so each call asks every collector again.
        ArrayList<Hitable> targets = new ArrayList<>();

        for (TargetCollector collector : collectors)
        {
            targets.addAll(collector.collectTargets(structure, transformations));
        }

        return targets;
    }

    @Override
    public void addCollector(TargetCollector collector)
    {
        for (TargetCollector c : collectors)
        {
            // Matches exact runtime classes only, so a subclass of a registered collector's class
            // is still accepted; on a duplicate, the exception leaves the list unchanged.
            if (c.getClass().equals(collector.getClass()))
            {
                throw new IllegalArgumentException("The detectionTarget already contains a(n) " +
                        collector.getClass() + " instance");
            }
        }
        collectors.add(collector);
    }
}
