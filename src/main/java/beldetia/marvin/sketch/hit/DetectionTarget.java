package beldetia.marvin.sketch.hit;

/**
 * The set of hit-testable objects a tool looks at, gathered by its collectors.
 */
public interface DetectionTarget {

    Iterable<Hitable> getHitableObjects();

    void addCollector(TargetCollector collector);
}
