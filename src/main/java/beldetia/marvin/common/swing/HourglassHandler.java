package beldetia.marvin.common.swing;

/**
 * Shows the wait cursor over a component while a long task runs.
 */
public interface HourglassHandler {

    /**
     * Switches to the wait cursor; calls nest, each needing its own {@link #endHourglass()}.
     */
    void beginHourglass();

    void endHourglass();
}
