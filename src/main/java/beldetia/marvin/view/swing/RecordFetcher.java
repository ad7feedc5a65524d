package beldetia.marvin.view.swing;

import beldetia.marvin.io.MDocSource;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.struc.MDocument;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * The component that is resposible for fetching document content from the
 * underlying {@link MDocStorage}.
 *
 */
public class RecordFetcher {
    protected MDocStorage docStorage;
    protected JProgressBar progressBar = null;
    protected ErrorDisplay errorDisplay = null;
    /**
     * This scheduler is responsible to serialize all actions which could
     * result in content fetching.
     */
    protected SequentialScheduler scheduler;
    /**
     * Runnable, which updates the scrollbar
     */
    protected Runnable scrollBarUpdater;
    /**
     * Runnable, which should update the table GUI
     */
    protected Runnable guiUpdater;
    protected SpreadsheetProgressMonitor prereadProgressMonitor;
    protected Object prereadLock = new Object();
    // Currently visible rows
    private int currentTopRow = -1;
    private int currentBottomRow = -1;
    // Listeners
    private Runnable prereadStartListener = null;
    private Runnable prereadEndListener = null;
    /**
     * Each time when the visible records are updated, the listeners are called.
     */
    private List<Listener> listeners;

    /**
     * Index of last readable record
     */
    private int endRecordIndex = Integer.MAX_VALUE;

    /**
     * A background task, that counts all records
     */
    private final Runnable prereadTask;

    public static interface Listener {
        public void recordsRetrieved(MDocStorage src, VisibleDocuments before, VisibleDocuments after);
    }

    public RecordFetcher(MDocStorage ds, Runnable scrupd, Runnable guiupd, SequentialScheduler sch, int endindex) {
        this.docStorage = ds;
        this.scheduler = sch != null ? sch : new SequentialScheduler();
        this.endRecordIndex = endindex;
        this.scrollBarUpdater = scrupd;
        this.guiUpdater = guiupd;
        
        prereadTask = () -> {
            // The listener is read once into a local so a concurrent setPrereadListeners call
            // cannot swap it between the null check and the call.
            Runnable listener = prereadStartListener;
            if (listener != null) {
                EventQueue.invokeLater(listener);
            }
            // The flag is cleared here because every access task sets it before running, so a new
            // preread would otherwise stop at once.
            prereadProgressMonitor.setCanceled(false);
            try {
                // Counts records in the background, reporting to the preread monitor every 500
                // records and stopping at endRecordIndex; access tasks end it early by setting the
                // monitor's cancel flag.
                docStorage.countRecords(prereadProgressMonitor, 500, scrollBarUpdater, endRecordIndex);
            } catch (IOException ex) {
                if (errorDisplay != null) {
                    errorDisplay.error(
                            "Read error after molecule " + docStorage.getSize()
                            + ":\n" + ex.getMessage(),
                            ex);
                }
                // After a read error the end listener is not notified and the bar is not filled.
                return;
            }
            int max = prereadProgressMonitor.getMaximum();
            // Moves the progress to the maximum so the monitor clears the bar and its text.
            prereadProgressMonitor.setProgressValue(max);
            if (scrollBarUpdater != null) {
                scrollBarUpdater.run();
            }
            listener = prereadEndListener;
            if (listener != null) {
                EventQueue.invokeLater(listener);
            }
        };
    }

    public void setPrereadListeners(Runnable start, Runnable end) {
        prereadStartListener = start;
        prereadEndListener = end;
    }

    public void addListener(Listener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }


    public void setEndRecordIndex(int max) {
        endRecordIndex = max;
    }

    public int getEndRecordIndex() {
        return endRecordIndex;
    }

    public void setProgressBar(JProgressBar pbar) {
        progressBar = pbar;
        // The preread task needs this monitor; it is only created here, so setProgressBar has to
        // be called before any preread starts.
        prereadProgressMonitor = new SpreadsheetProgressMonitor(progressBar);
        // A new lock object is created with the monitor, so tasks holding the old lock do not
        // exclude tasks that take the new one.
        prereadLock = new Object();
    }

    public void setErrorDisplay(ErrorDisplay errdisp) {
        errorDisplay = errdisp;
    }

    public SequentialScheduler getScheduler() {
        return scheduler;
    }


    //---------------------------------------------------------------------------
    // Prereading
    //---------------------------------------------------------------------------


    /**
     * Enqueues the prereading task in the scheduler queue if the document
     * source has not been read to its end yet. Otherwise does nothing.
     */
    public void startPrereadIfNeeded() {
        MDocSource ds = docStorage.getDocSource();
        if (ds == null || ds.isEndReached()) {
            return;
        }
        // Scheduled with the largest record index, after any queued request tied to a real record
        // index.
        scheduler.invokeLater(prereadTask, Integer.MAX_VALUE, "preread");
    }

    /**
     * The task is enqueued in the scheduler queue, wrapped in a runnable which
     * cancels preread before calling the task and tries to restart preread
     * after it returns.
     */
    public void enqueueAccess(Runnable task, int irec_min, String name) {
        cancelPreread();
        Runnable r = createAccessTask(task);
        scheduler.invokeLater(r, irec_min, name);
    }

    public void enqueueAccessAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        cancelPreread();
        Runnable r = createAccessTask(task);
        scheduler.invokeAndWait(r);
    }

    private Runnable createAccessTask(Runnable task) {
        return () -> {
            // The cancel is done once before and once after taking the lock: the first stops a
            // running preread so it releases the lock, the second cancels a preread that may have
            // reset the flag meanwhile.
            cancelPreread();
            synchronized (prereadLock) {
                cancelPreread();
                try {
                    task.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Preread is restarted even when the task throws, so counting continues after
                    // each access.
                    startPrereadIfNeeded();
                }
            }
        };
    }


    /**
     * Enqueues a task in the {@link SequentialScheduler} which fetches the
     * visible records. The visible rows of the last request are kept, so a
     * request for the same rows is ignored, and a task is skipped if the top
     * row has changed since it was enqueued.
     */
    public void enqueueFetching(final ViewHandler vh, final int irec_min, final int irec_max) {
        // Requests are compared by row rather than by record index, so two index ranges that map
        // to the same rows cause only one fetch.
        int topRow = vh.rowFromRecordIndex(irec_min);
        int bottomRow = vh.rowFromRecordIndex(irec_max);
        if (topRow == currentTopRow && bottomRow == currentBottomRow) {
            return;
        }
        currentTopRow = topRow;
        currentBottomRow = bottomRow;
        cancelPreread();
        final Runnable r = () -> {
            
            MDocSource ds = docStorage.getDocSource();
            int dssize = ds != null ?
                             ds.getRecordCountMax()-docStorage.getOffset()
                             : docStorage.getSize();
            // Skips the fetch when the top row lies past the known end and the source is fully
            // read, or when a newer request has changed the top row since this task was queued.
            if (!(irec_min >= dssize && (ds == null || ds.isEndReached()))
                && topRow == currentTopRow) {
                cancelPreread();
                synchronized (prereadLock) {
                    cancelPreread();
                    if (irec_min < dssize) {
                        MDocument[] docs
                                = new MDocument[irec_max + 1 - irec_min];
                        // The storage listeners are saved and restored
                        // after fetching.
                        MDocStorage.Listener[] dslisteners = docStorage.getListeners();

                        try {
                            for (int irec = irec_min; irec <= irec_max; irec++) {
								docs[irec - irec_min] = docStorage.getMainDoc(irec);
                            }
                        } catch (MDocStorage.RecordUnavailableException ex) {
                        } catch (IOException ex) {
                            if (errorDisplay != null) {
                                errorDisplay.error(
                                        "Read error after molecule " + docStorage.getSize()
                                        + ":\n" + ex.getMessage(),
                                        ex);
                            }
                            // On a read error nothing is shown and preread is not restarted.
                            return;
                        } finally {
                            docStorage.setListeners(dslisteners);
                        }
                        if(vh.hasVerticalScrollbar()){
                            VisibleDocuments oldvd = vh.getVisibleDocs();
                            VisibleDocuments vd = new VisibleDocuments(irec_min, docs);
                            vh.setVisibleDocs(vd);
                            // Clients are called from within the
                            // SequentialScheduler
                            if (listeners != null) {
                                // Listeners run on the scheduler thread, not on the event thread.
                                for (int i = 0; i < listeners.size(); i++) {
                                    Listener l = listeners.get(i);
                        
                                    l.recordsRetrieved(docStorage, oldvd, vd);
                        
                                }
                            }
                            guiUpdate(vh, irec_min);
                        }
                    }
                    startPrereadIfNeeded();
                }
            }
        };
        scheduler.invokeLater(r, irec_min, "update visible cells");
    }

    public void cancelPreread() {
        if (prereadProgressMonitor != null) {
            prereadProgressMonitor.setCanceled(true);
        }
    }


    //---------------------------------------------------------------------------
    // Methods below are called from within the scheduler queue
    //---------------------------------------------------------------------------


    private void guiUpdate(final ViewHandler vh, final int irec_min) {
        EventQueue.invokeLater(() -> {
            VisibleDocuments vd = vh.getVisibleDocs();
            if (vd != null) {
                int irec = vd.getRecordIndex();
                // The cell update is skipped when a later fetch has already replaced the visible
                // documents, so only the newest request redraws.
                if (irec == irec_min) {
                    int row = vh.rowFromRecordIndex(irec_min);
                    vh.updateVisibleCells(row);
                }
            }
            if (guiUpdater != null) {
                guiUpdater.run();
            }
        });
    }

}
