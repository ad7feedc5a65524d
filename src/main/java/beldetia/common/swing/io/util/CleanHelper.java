package beldetia.common.swing.io.util;

import beldetia.calculations.clean.CleanerBuilder;
import beldetia.struc.MoleculeGraph;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to hide the details of cleaning with {@link CleanerBuilder}.
 */
public class CleanHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CleanHelper.class);

    // Parent component of the user question
    private Component parent;
    // Indicates whether the user wants a retry or not
    private final AtomicBoolean retry = new AtomicBoolean(true);
    // A pool for async task which can grab idle threads if it is possible
    private final ExecutorService executorService = Executors.newWorkStealingPool(5);
    // Whether user interaction is expected or not
    private boolean interactive;

    /**
     * Creates a cleaner which can interactive with the user.
     *
     * @return created helper
     */
    public static CleanHelper createInteractive() {
        CleanHelper helper = new CleanHelper();
        helper.interactive = true;
        return helper;
    }

    /**
     * Creates a cleaner which can interactive with the user.
     *
     * @return created helper
     */
    public static CleanHelper createInteractive(Component parent) {
        CleanHelper helper = createInteractive();
        helper.parent = parent;
        return helper;
    }

    /**
     * Creates a cleaner which is not interactive.
     *
     * @return created helper
     */
    public static CleanHelper createNonInteractive() {
        return new CleanHelper();
    }

    public void close() {
        List<Runnable> tasks = executorService.shutdownNow();
        LOG.debug("# of tasks waiting: {}", tasks.size());
    }

    /**
     * Cleaning will be performed on the structure. 2D dimension is assumed.
     *
     * @param moleculeGraph structure to clean.
     * @return <code>true</code> if cleaning was successful,
     * <code>false</code> otherwise
     */
    public boolean clean(MoleculeGraph moleculeGraph) {
        return interactive
                ? interactiveClean(moleculeGraph, 2, null)
                : nonInteractiveClean(moleculeGraph, 2, null);
    }

    /**
     * Cleaning will be performed on the structure. 2D dimension is assumed.
     *
     * @param moleculeGraph structure to clean.
     * @param options       cleaning options
     * @return <code>true</code> if cleaning was successful,
     * <code>false</code> otherwise
     */
    public boolean clean(MoleculeGraph moleculeGraph, String options) {
        return interactive
                ? interactiveClean(moleculeGraph, 2, options)
                : nonInteractiveClean(moleculeGraph, 2, options);
    }

    /**
     * Cleaning will be performed on the structure.
     *
     * @param moleculeGraph structure to clean.
     * @param dimension     target dimension of cleaning
     * @param options       cleaning options
     * @return <code>true</code> if cleaning was successful,
     * <code>false</code> otherwise
     */
    public boolean clean(MoleculeGraph moleculeGraph, int dimension, String options) {
        return interactive
                ? interactiveClean(moleculeGraph, dimension, options)
                : nonInteractiveClean(moleculeGraph, dimension, options);
    }


    /**
     * Cleaning will be perfromed on the moelcule. Any error which might occurs will be filtered.
     *
     * @param mol       to clean
     * @param dimension target dimension of cleaning
     * @param options   cleaning options
     * @return <code>true</code> if successful, <code>false</code> otherwise
     */
    private boolean nonInteractiveClean(MoleculeGraph mol, int dimension, String options) {
        boolean success = false;
        Future<Boolean> task = new CleanerBuilder(mol)
                .of(dimension)
                .withOptions(options)
                .buildAndExecute(executorService);
        try {
            // Waits at most one second. A timeout, interrupt or failure gives false, and the task
            // is cancelled.
            success = task.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            task.cancel(true);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.debug("Non-interactive clean failed", e);
        }
        return success;
    }

    private boolean interactiveClean(MoleculeGraph mol, int dimension, String options) {
        retry.set(true);
        Future<Boolean> cleanTask = new CleanerBuilder(mol)
                .of(dimension)
                .withOptions(options)
                .buildAndExecute(executorService);
        Future<?> timerTask = executorService.submit(createTimer());
        // Polls every 10 ms. Each time a 5 second timer ends the user is asked whether to keep
        // waiting, and with no answer this loop has no other limit.
        while (!cleanTask.isDone() && retry.get()) {
            // If cleaning was finished while we asked the user
            // the user might ask for retry, so we need to check the
            // cleaning was finished
            if (cleanTask.isDone()) {
                break;
            }
            if (!timerTask.isDone()) {
                sleep();
                continue;
            }
            // The timer has already ended, so this cancel does nothing unless the order of these
            // steps changes.
            timerTask.cancel(true);
            askUser();
            // user asked to stop
            if (!retry.get()) {
                break;
            }
            // Start timer again
            timerTask = executorService.submit(createTimer());
        }
        boolean success = false;
        // Reached on a stop as well, so the result is read only when the task really finished.
        // Otherwise it stays false.
        if (cleanTask.isDone()) {
            try {
                // The future is done, do not wait here
                success = cleanTask.get();
            } catch (InterruptedException | ExecutionException e) {
                // Unexpected but we can live with it
                LOG.debug("Execution disrupted", e);
            }
        }

        // Interrupt futures
        cleanTask.cancel(true);
        timerTask.cancel(true);
        LOG.debug("Interactive clean finished: {}", success);
        return success;
    }

    private Runnable createTimer() {
        LOG.debug("New timer created");

        // Just wait for timeout
        return () -> {
            try {
                Thread.sleep(5000);
                LOG.debug("Timer finished");
            } catch (InterruptedException ignored) {
                // Timer cancelled
            }
        };
    }

    private void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Interrupts from the polling loop are rethrown unchecked, so interactiveClean ends
            // without cancelling its futures.
            throw new RuntimeException(e);
        }
    }

    /**
     * Ask the user for more time to wait.
     */
    private void askUser() {
        LOG.debug("Ask user");
        String[] options = {"Allow more time", "Stop processing"};
        // Index 0 is "Allow more time". A closed dialog returns -1 and counts as stop. The default
        // button is "Stop processing".
        boolean doRetry = 0 == JOptionPane.showOptionDialog(parent,
                "Cleaning of this structure was not successful.",
                "Cleaning failed",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
        LOG.debug("Retry: {}", doRetry);
        retry.set(doRetry);
    }
}
