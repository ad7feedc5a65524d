package beldetia.util.concurrent;

/**
 * Creates the {@link WorkUnit}s of a {@link ConcurrentProcessor}, one per worker thread.
 */
public interface WorkUnitFactory {

    /**
     * @return a new work unit
     */
    WorkUnit createWorkUnit() throws Exception;
}
