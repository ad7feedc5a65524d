package beldetia.calculations.training;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * This is an abstract class around the callable a progress monitor background
 * task for Future calculations.
 *
 */
public abstract class FutureCalculation<CT> {

    /**
     * Name of the property which the listeners can be attached
     */
    public static final String PROGRESS = "Progress";

    /**
     * A Runnable that reports the progress of a long running task until its
     * future is done.
     */
    protected class ProgressMonitor implements Runnable {

        private final PropertyChangeSupport propertyChangeSupport;
        private final LongRunningTask<CT> task;
        private final Future<CT> future;
        private final float lastProgress = -1;

        /**
         * Creates a new progress monitor for a task.
         *
         * @param propertyChangeSupport to deploy {@link #PROGRESS} events
         * @param task                  to monitor the progress of
         * @param future                to wait for
         */
        public ProgressMonitor(
                PropertyChangeSupport propertyChangeSupport,
                LongRunningTask<CT> task,
                Future<CT> future) {
            this.propertyChangeSupport = propertyChangeSupport;
            this.task = task;
            this.future = future;
        }

        @Override
        public void run() {
            try {

                // Listeners may be removed between start() and run(); with none left the monitor
                // exits at once.
                if (null != propertyChangeSupport && propertyChangeSupport.hasListeners(PROGRESS)) {
                    float progress = -1;

                    // Polls every half second until the future completes; a progress of -1 means
                    // none is available and is not reported.
                    while (!future.isDone()) {
                        progress = task.getProgress();
                        if (progress != -1) {
                            // The old value is always -1, so PropertyChangeSupport fires for every
                            // reading, even an unchanged one.
                            propertyChangeSupport.firePropertyChange(PROGRESS, -1.0f, progress);
                            progress = -1;
                        }

                        Thread.sleep(500);
                    }

                    // The final 1.0 is reported only for a run that was not cancelled.
                    if (!FutureCalculation.this.isCancelled()) {
                        propertyChangeSupport.firePropertyChange(PROGRESS, -1.0f, 1.0f);
                    }
                }
            } catch (InterruptedException ex) {
                // ignore as probably the thread ends with an exception here
            }
        }
    }

    /**
     * To deploy {@link #PROGRESS} events.
     */
    protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Computation of this result could be long running, use only one instance of
     * it through this class
     */
    protected FutureTask<CT> result = null;
    
    protected LongRunningTask<CT> longRunningTask = null;

    /**
     * Starts the computation of the result in a background thread, and also
     * creates a progress monitor for the computation when there are listeners.
     */
    protected void start() {
        // Any earlier future is cancelled here before the new one is run.
        initializeFuture();
        Thread futureResultTask = new Thread(result);
        futureResultTask.start();

        // if there is any listener, start a progress monitor too
        if (propertyChangeSupport.getPropertyChangeListeners().length > 0) {
            Thread progressMonitorTask = new Thread(new ProgressMonitor(propertyChangeSupport, longRunningTask, result));
            progressMonitorTask.start();
        }

    }

    /**
     * This method waits for the long running task to end.
     *
     * @return the results of the calculation, or null if the calculation failed
     */
    protected CT getAndWait() {

        // A local variable named like the field shadows it, so this.result is the FutureTask.
        CT result = null;
        if (this.result == null) {
            start();
        }

        try {
            // Blocks until the task ends; cancellation, interruption or a failure of the task all
            // end up returning null.
            result = this.result.get();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Creates a future task of {@code longRunningTask}. Previous task is
     * cancelled.
     */
    protected void initializeFuture() {
        // Cancelling with interruption keeps two tasks from running at once on the same
        // longRunningTask.
        if (result != null) {
            this.cancel();
            result = null;
        }
        result = new FutureTask<CT>(longRunningTask);
    }

    /**
     * @return true when result is available, i.e.: the computation can not be
     * cancelled anymore.
     */
    public boolean isDone() {
        if (result != null) {
            return result.isDone();
        } else {
            return false;
        }
    }

    /**
     * @return true when result calculation has been cancelled
     */
    public boolean isCancelled() {
        if (result != null) {
            return result.isCancelled();
        } else {
            return false;
        }
    }

    /**
     * @return a number between 0.0 - 1.0 according to the progress, or -1.0 when
     *         the progress is not available
     */
    public float getProgress() {
        // Once the task is done, -1 is returned even though the task itself may report full
        // progress.
        if (result != null && !result.isDone()) {
            return longRunningTask.getProgress();
        } else {
            return -1;
        }
    }

    /**
     * Stops the computation - the state of the objects involved is not guaranteed
     * (i.e.: the object sizes and dimension relationships might not be kept).
     */
    public void cancel() {
        if (result != null) {
            result.cancel(true);
        }
    }

    /**
     * Same as {@link PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)}
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Same as {@link PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)}
     * 
     * @param propertyName the property name
     * @param listener {@link PropertyChangeListener}
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Same as {@link PropertyChangeSupport#getPropertyChangeListeners()}
     * 
     * @return an array of all listeners added to this bean
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return propertyChangeSupport.getPropertyChangeListeners();
    }

    /**
     * Same as {@link PropertyChangeSupport#getPropertyChangeListeners(String)} 
     * 
     * @param propertyName the property name
     * @return a list of {@link PropertyChangeListener} listening to the specified
     *         property, or an empty list if there are none
     */
    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        return propertyChangeSupport.getPropertyChangeListeners(propertyName);
    }

    /**
     * Same as {@link PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)}
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Same as {@link PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)}
     * 
     * @param propertyName the name of the property listened on
     * @param listener {@link PropertyChangeListener}
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
