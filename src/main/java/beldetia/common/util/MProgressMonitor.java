package beldetia.common.util;

/**
 * Progress monitor of a long computation. Monitors may be nested: a child reports the progress
 * of a sub-task on the next level.
 */
public interface MProgressMonitor {

    /**
     * Starts a task with the given note and value range.
     */
    void initProgressMonitor(String note, int min, int max);

    /**
     * Reports the current value.
     *
     * @return false if the computation should stop because it was canceled
     */
    boolean setProgressValue(int value);

    int getMaximum();

    void setMaximum(int max);

    boolean isCanceled();

    boolean isDialogVisible();

    /**
     * The monitor of the next level, or null.
     */
    MProgressMonitor getChild();

    /**
     * The nesting level, 0 for the top monitor.
     */
    int getLevel();

    /**
     * A new monitor of the same kind and level.
     */
    MProgressMonitor newInstance();
}
