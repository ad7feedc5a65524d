/*
 * Static entry point for moving strings, images, HTML, molecules and arbitrary transferables to
 * the clipboard, and for reading objects back from it. Exports clear the clipboard first when the
 * clear flag is set. They then either run inline or are submitted to a single-thread executor,
 * whose futures are kept in a bounded queue. The reading methods first wait for every queued
 * future, so they see finished writes. All operations share one cached Clipboard, which is reset
 * when OLE fails. startPermanentResources and releasePermanentResources are paired through a
 * reference count that starts and stops the OLE server and EMF generator.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.marvin.modules.datatransfer.rtf.DocumentConversionException;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConverter;
import beldetia.marvin.modules.datatransfer.transferables.HTMLTransferable;
import beldetia.marvin.modules.datatransfer.transferables.MTextDocumentTransferable;
import beldetia.marvin.modules.win.Jacob;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.ImageExportUtil;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClipboardHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ClipboardHandler.class.getName());
    
    /**
     * Cached clipboard, guarded by clipboardLock; it is null until the first getClipboard call and
     * is set back to null by OLEFailureHandler, so the next access resolves it again.
     */
    private static Clipboard mclipboard;
    /**
     * Guards only mclipboard; it is separate from the class monitor that the synchronized static
     * methods use.
     */
    private static final Object clipboardLock = new Object();

    private ClipboardHandler() {
    }

    /**
     * Volatile because OLEFailedOnCopy reads it directly, without the class monitor; with the
     * default true, each export clears the clipboard before writing.
     */
    private static volatile boolean clearClipboardBeforeExport = true;

    ///// infrastructure for performing clipboard operations in background /////
    
    private static boolean workOnBackground = false;

    /**
     * A single thread runs queued tasks one at a time in submission order, so a queued clear
     * always runs before the put queued after it; the field is non-null only while background mode
     * is on.
     */
    private static ExecutorService executor;

    // context/reference counter for start/stop permanent resources and background thread pool
    private static int resourceReferenceCounter = 0;
    /**
     * True from a successful start until the final release; it stays false when Jacob is
     * unsupported, so that start branch repeats on every call.
     */
    private static boolean resourcesStarted = false;
 
    // futures queue for enable return from background tasks (exceptions, completions)
    private static final Object futuresLock = new Object();
    /**
     * FIFO of submitted background tasks, guarded by futuresLock and null while background mode is
     * off.
     */
    private static Queue<Future<?>> futures;
    /**
     * When the queue reaches this size, processFutures waits on the oldest tasks until fewer than
     * half (5) remain.
     */
    private static final int FUTUREQUEUEMAXSIZE = 10;

    /**
     * Enabling creates a fresh executor and queue; disabling waits for each queued task in order,
     * logs its failure if any, and then shuts the executor down. Runs under the class monitor, so
     * the synchronized getters block until draining ends.
     */
    public static synchronized void setWorkOnBackground(boolean bgwork) {
        workOnBackground = bgwork;
        if (workOnBackground) {
            LOG.debug("Starting background infrastructure for clipboard operations.");
            executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            synchronized (futuresLock) {
                futures = new LinkedList<Future<?>>();
            }
            LOG.debug("Background infrastructure for clipboard operations initialized and started."); 
        } else {
            LOG.debug("Stopping background infrastructure for clipboard operations.");
            synchronized (futuresLock) {
                // Skips draining when background mode was never started, leaving only the flag
                // changed.
                if (executor != null && futures != null) {
                    Future<?> t;
                    while ((t = futures.poll()) != null) {
                        try {
                            // Blocks until the task ends; the retrying tasks loop while the
                            // clipboard throws IllegalStateException, so this waits as long as the
                            // clipboard stays busy.
                            t.get();
                        } catch (InterruptedException e) {
                            LOG.error("worker interrupted", e);
                        } catch (ExecutionException e) {
                            LOG.error("worker error", e);
                        }
                    }
                    futures = null;
                    executor.shutdown();
                    executor = null;
                }
            }
            LOG.debug("Background infrastructure for clipboard operations stopped.");
        }
    }

    /**
     * Synchronized on the class monitor, so an export that checks this while setWorkOnBackground
     * is running waits for it to finish.
     */
    public static synchronized boolean getWorkOnBackGround() {
        return workOnBackground;
    }

    public static synchronized void setClearClipboardBeforeExport(boolean clearit) {
        clearClipboardBeforeExport = clearit;
    }
    
    public static synchronized boolean isClearClipboardBeforeExport() {
        return clearClipboardBeforeExport;
    }

    /**
     * Called only from the background branches, where futures is non-null. Example: with 10
     * pending tasks, processFutures(false) waits until 4 remain, and adding f makes 5.
     */
    private static void enQueueFuture(Future<?> f) {
        synchronized (futuresLock) {
            if (futures.size() >= FUTUREQUEUEMAXSIZE) {
                processFutures(false);
            }
            futures.add(f);
        }
    }

    /**
     * With all false it trims only a full queue; with all true it waits for every pending task,
     * which is how the read methods see earlier writes.
     */
    private static void processFutures(boolean all) {
        synchronized (futuresLock) {
            if (futures == null) {
                return;
            }
            // discard finished futures
            while(futures.peek() != null &&
                    (futures.peek().isDone() || futures.peek().isCancelled())) {
                futures.poll();
            }
            if (futures.size() >= FUTUREQUEUEMAXSIZE || all) {
                // process all futures below half of the maximum size
                while  (futures.size() >= (FUTUREQUEUEMAXSIZE / 2) || (all && futures.peek() != null)) {
                    Future<?> t = futures.poll();
                    try {
                        // Failures are swallowed so one failed write does not stop the drain; the
                        // task's outcome is only waited for here.
                        t.get();
                    } catch (InterruptedException tex) {
                        // ignored
                    } catch (ExecutionException tex) {
                        // ignored
                    }
                }
            }
        }
    }

    ///// Exported static method for working with system clipboard. ///////////

    ///// STRING TO CLIPBOARD /////

    public static void putStringToClipboard(String txt) {
        // The clear is queued or done before the write, so in background mode the executor runs
        // them in that order.
        ClipboardHandler.clearClipboardConditionally();
        if (getWorkOnBackGround()) {
            // Returns at once; the stored future lets later reads wait for this write.
            enQueueFuture(executor.submit(new StringToClipboardTask(txt)));
        } else {
            putStringToClipboardImpl(txt);
        }
    }

    private static void putStringToClipboardImpl(String txt) {
        // Clipboard.setContents throws IllegalStateException when the clipboard is unavailable;
        // the background task retries on it, while inline callers receive it.
        getClipboard().setContents(new StringSelection(txt), null);
    }

    ///// RICH TEXT TO CLIPBOARD /////

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void putFormattedTextToClipboard(Document doc, int start, int end) {
        // only HTML documents can be converted
        if (!(doc instanceof HTMLDocument)) {
            // Both the type check and the conversion come before putTransferableToClipboard, so on
            // either failure the clipboard is not even cleared.
            LOG.warn("Not HTML document. Cannot put to clipboard.");
            return;
        }

        String html;
        try {
            // Converts only the range from start to end into an HTML string.
            html = DocumentConverter.toHTML(doc, start, end);
        } catch (DocumentConversionException e) {
            LOG.warn("Document conversion error", e);
            return;
        }

        // Clearing and writing happen inside, inline or in background like the other exports.
        putTransferableToClipboard(new HTMLTransferable(html));
    }

    ///// IMAGE TO CLIPBOARD /////

    public static void putImageToClipboard(Image img) {
        ClipboardHandler.clearClipboardConditionally();
        if (getWorkOnBackGround()) {
            enQueueFuture(executor.submit(new ImageToClipboardTask(img)));
        } else {
            putImageToClipboardImpl(img);
        }
    }

    private static void putImageToClipboardImpl(Image img) {
        getClipboard().setContents(new MarvinImageTransfer(img), null);
    }

    ///// MOLECULE TO CLIPBOARD /////

    public static void putMoleculeToClipboard(Molecule mol, Properties mpr) {
        // The null name passes through to getTransferableFor unchanged.
        putMoleculeToClipboard(mol, mpr, null);
    }

    public static void putMoleculeToClipboard(Molecule mol, Properties mpr, String transferNameArg) {
        ClipboardHandler.clearClipboardConditionally();
        if (getWorkOnBackGround()) {
            // The task constructor takes the format before the properties, the reverse of
            // putMoleculeToClipboardImpl.
            enQueueFuture(executor.submit(new MoleculeToClipboardTask(mol, transferNameArg, mpr)));
        } else {
            putMoleculeToClipboardImpl(mol, mpr, transferNameArg);
        }
    }

    /**
     * Puts the main molecule of a document on the clipboard, drawn at the painter's scale.
     *
     * @param doc the document
     * @param painter the painter that shows the document
     * @param transferNameArg the name of the format, or null for the default one
     */
    public static void putMoleculeToClipboard(MDocument doc, MolPainter painter, String transferNameArg) {
        // The pattern both tests and binds mol; a null document or a main graph that is not a
        // Molecule returns without clearing anything.
        if (doc == null || !(doc.getMainMoleculeGraph() instanceof Molecule mol)) {
            return;
        }
        Properties mpr = new Properties();
        if (painter != null) {
            mpr.setProperty("scale", String.valueOf(painter.getScale()));
            Rectangle r = painter.getBoundsFor(doc);
            // Width and height are kept at least 1; for example, empty bounds of 0 by 0 give "1"
            // and "1". Without a painter, the properties stay empty.
            mpr.setProperty("width", String.valueOf(Math.max(1, r.width)));
            mpr.setProperty("height", String.valueOf(Math.max(1, r.height)));
        }
        putMoleculeToClipboard(mol, mpr, transferNameArg);
    }

    private static void putMoleculeToClipboardImpl(Molecule mol, Properties mpr, String transferNameArg) {
        // Only an exact match with the OLE id takes the OLE path; null or any other name uses the
        // registered transferable.
        if (transferNameArg != null && transferNameArg.equals(Transferables.getInstance().getOLEId())) {
            putOLEToClipboardImpl(mol, mpr);
            return;
        }
        Transferable traf = getTransferableFor(mol, mpr, transferNameArg);
        getClipboard().setContents(traf, null);
    }

    /**
     * Issues no conditional clear itself; on failure, OLEFailedOnCopy clears before its fallback.
     */
    public static void putOLEToClipboard(Molecule mol, Properties mpr) {
        if (getWorkOnBackGround()) {
            enQueueFuture(executor.submit(new OLEToClipboardTask(mol, mpr)));
        } else {
            putOLEToClipboardImpl(mol, mpr);
        }
    }

    private static void putOLEToClipboardImpl(Molecule mol, Properties mpr) {
        // With OLE off, returns without placing anything.
        if (!Transferables.getInstance().isOLESupported()) {
            return;
        }
        final MarvinOLETransfer oleHandler;
        try {
            // Construction failures and copy failures both lead to OLEFailedOnCopy, which falls
            // back to the default format.
            oleHandler = new MarvinOLETransfer(mol, mpr);
        } catch (MissingResourceException ex) {
            LOG.error("MissingResourceException", ex);
            // something went wrong. Disable OLE transfer in the future
            OLEFailedOnCopy(mol, mpr);
            return;
        } catch (IOException ex) {
            LOG.error("IOException", ex);
            OLEFailedOnCopy(mol, mpr);
            return;
        }
        try {
            oleHandler.getDataToClipboard();
        } catch (IllegalStateException | MissingResourceException | IllegalArgumentException ex) {
            LOG.error("IOException", ex);
            OLEFailedOnCopy(mol, mpr);
        }
    }

    /* Disables OLE and falls back to the default copy method
     * when the OLE transfer fails. */
    private static void OLEFailedOnCopy(Molecule mol, Properties mpr) {
        // Clears inline on the calling thread, which is the executor thread when the task runs in
        // background, and then retries with a null name. Null cannot match the OLE id, so the
        // fallback never re-enters the OLE path.
        if (clearClipboardBeforeExport) {
            clearClipboard();
        }
        OLEFailureHandler();
        putMoleculeToClipboardImpl(mol, mpr, null);
    }

    private static void OLEFailureHandler() {
        // The removal stays in place for later calls; nulling the cache makes the next
        // getClipboard fetch the clipboard again.
        Transferables.getInstance().removeOLESupport();
        synchronized (clipboardLock) {
            mclipboard = null;
        }
    }

    ///// DIRECT TRANSFERABLE TO CLIPBOARD /////

    public static void putTransferableToClipboard(final Transferable transferable) {
        ClipboardHandler.clearClipboardConditionally();
        // Unlike the task classes, this lambda does not retry; in background mode an
        // IllegalStateException ends up in its future and is ignored when drained.
        Runnable task = () -> getClipboard().setContents(transferable, null); 
        if (getWorkOnBackGround()) {
            enQueueFuture(executor.submit(task));
        } else {
            task.run();
        }
    }

    ///// FROM CLIPBOARD TO OBJECT /////

    public static boolean convert(TransferDataImporter converter) {
        // Waits for pending writes, then tries the converter's flavors in its own order; the first
        // import that succeeds ends the search.
        processFutures(true);
        Iterator<DataFlavor> flavors = converter.getSupportedFlavors();
        
        // Contents are read once and reused for every flavor; each flavor is still checked against
        // the clipboard in getDataForFlavor.
        Transferable transferable = ClipboardHandler.getClipboard().getContents(null);

        while (flavors.hasNext()) {
            DataFlavor flavor = flavors.next();
            
            // HTML is skipped unless the contents are an MTextDocumentTransferable.
            if (isHtmlFromExternalSource(transferable, flavor)) {
                continue;
            }

            // data is null when the flavor is absent or reading failed, and the converter is still
            // called with it.
            Object data = ClipboardHandler.getDataForFlavor(transferable, flavor);
            boolean success = converter.importTransferData(data, flavor);
            if (success) {
                return true;
            }
        }
        
        return false;
    }

    private static boolean isHtmlFromExternalSource(Transferable transferable, DataFlavor flavor) {
        // HTML is accepted only from Marvin's own document transferable
        return !(transferable instanceof MTextDocumentTransferable) 
            && HTMLTransferable.isHtmlFlavor(flavor);
    }

    private static Object getDataForFlavor(Transferable t, DataFlavor df) {
        Object data = null;
        // Returns null for an absent flavor; reading errors are logged as warnings and also give
        // null.
        if (!ClipboardHandler.getClipboard().isDataFlavorAvailable(df)) {
            return null;
        }

        try {
            data = t.getTransferData(df);
        } catch (UnsupportedFlavorException e) {
            LOG.warn("Unsupported flavor: {}", df);
        } catch (IOException e) {
            LOG.warn("data is no longer available", e);
        }
        
        return data;
    } 

    /**
     * Removes OLE support but, unlike OLEFailureHandler, leaves the cached clipboard alone.
     */
    public static synchronized void removeOLESupport() {
        Transferables.getInstance().removeOLESupport();
    }

    /* gets the String flavored data from the clipboard and returns it */
    public static String getStringFromClipboard() {
        processFutures(true);
        // Returns null when no string flavor is offered or when reading fails.
        if (getClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            final Transferable t = getClipboard().getContents(null);
            try {
                return (String) t.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException e) {
                /* Internal error */
                LOG.debug("clipboard not contain String", e);
                return null;
            } catch (IOException e) {
                /* Internal error */
                LOG.debug("clipboard is unreachable", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when OLE is unavailable or fails to start; a startup failure also disables OLE
     * and resets the cached clipboard.
     */
    private static Object getDataFromClipboardOLE0() {
        processFutures(true);
        // either OLE is supported and the Initialization went OK
        // or an exception is thrown and the OLE mechanism disabled
        final MarvinOLETransfer oleHandler;
        try {
            if(!MarvinOLETransfer.isOLESupported()) {
                LOG.warn("OLE not supported");
                return null;
            }
            oleHandler = new MarvinOLETransfer();
        } catch (MissingResourceException | IOException ex) {
            LOG.debug("Initialization failed, OLE is not used.", ex);
            OLEFailureHandler();
            
            return null;
        }

        // A null result makes getObjectFromClipboard fall back to the transferable path.
        return oleHandler.getDataFromClipboard();
    }

    public static Object getObjectFromClipboard() throws IOException {
        return getObjectFromClipboard(null);
    }

    /**
     * OLE is tried first; the transferable path is used only when it gives null.
     */
    public static Object getObjectFromClipboard(String imageImportServiceURL) throws IOException {
        Object m = getDataFromClipboardOLE0();
        if (m != null) {
            return m;
        }
        Transferable t = getClipboardContents();
        return getObjectFromTransferable(t, imageImportServiceURL);
    }

    public static Transferable getClipboardContents() {
        processFutures(true);
        return getClipboard().getContents(null);
    }

    public static Object getObjectFromTransferable(Transferable transfer) throws IOException {
        return getObjectFromTransferable(transfer, null);
    }

    /**
     * For each input transferable in registry order, tries each offered flavor, and the first
     * non-null result wins. The string flavor is skipped here and used only as the last fallback.
     */
    public static Object getObjectFromTransferable(Transferable transfer, String imageImportServiceURL) throws IOException {
        processFutures(true);
        Object ret = null;
        DataFlavor flavors[] = transfer.getTransferDataFlavors();
        Iterator<MTransferable> ti = Transferables.getInstance().getInputTransferables().iterator();

        while (ret == null && ti.hasNext()) {
            MTransferable t = ti.next();
            for (int i = 0; ret == null && i < flavors.length; i++) {
                boolean nonStringFlavor = !DataFlavor.stringFlavor.equals(flavors[i]);
                boolean validTransferable = t.isDataFlavorSupported(flavors[i]) && t.isInputAvailable();
                if (nonStringFlavor && validTransferable) {
                    // Each candidate gets the source transferable and a fresh Properties before it
                    // is asked for data.
                    t.setTransfer(transfer);
                    Properties props = new Properties();
                    if (imageImportServiceURL != null && !"http://".equals(imageImportServiceURL)) {
                        props.setProperty("imageImportServiceURL", imageImportServiceURL);
                    }
                    t.setProperties(props);

                    try {
                        ret = t.getTransferData(flavors[i]);
                        if (ret == null) {
                            LOG.debug("[- DATA] flav: {} , tr: {}", flavors[i], t);
                        } else {
                            LOG.debug("[+ DATA] flav: {} , tr: {}", flavors[i], t);
                        }
                    } catch (UnsupportedFlavorException e) {
                        LOG.warn("Don't care, should not happen", e);
                    } catch (Throwable e) {
                        LOG.error("Misc error", e);
                    }
                } else {
                    LOG.debug("[IGNORED] flav: " + flavors[i] + ", tr: " + t);
                }
            }
        }
        // Fallback reads plain text through the string transferable; an IOException from this read
        // is the only one that reaches the caller, and ret may still be null.
        if (ret == null) {
            MTransferable t = Transferables.getInstance().getStringTransferable();
            t.setTransfer(transfer);

            try {
                ret = t.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException e) {
                LOG.error("Don't care, should not happen", e);
            }
        }
        return ret;
    }

    ///// Transferables conversions, registration handling /////

    public static Transferable getTransferableFor(Molecule mol, Properties mpr) {
        return getTransferableFor(mol, mpr, null);
    }

    public static Transferable getTransferableFor(Molecule mol, Properties mpr, String transferName) {
        MTransferable t = Transferables.getInstance().getTransferable(transferName);
        // The molecule and properties are set on the instance returned by the registry lookup,
        // which is what is returned.
        t.setMolecule(mol);
        t.setProperties(mpr);
        return t;
    }

    public static boolean isSupportedTransferFormat(String formatId) {
        // A format counts as supported exactly when the registry lookup gives a non-null
        // transferable.
        return Transferables.getInstance().getTransferable(formatId) != null;
    }
    
    public static List<String> getCopyAsTransferableNames() {
        return Transferables.getInstance().getCopyAsTransferableNames();
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void clearClipboard() {
        // Replaces the contents with a transferable that offers no flavors.
        getClipboard().setContents(new EmptyTransferable(), null);
    }

    public static void clearClipboardConditionally() {
        // In background mode the clear is queued, so it runs before any put queued after it.
        if (isClearClipboardBeforeExport()) {
            if (getWorkOnBackGround()) {
                enQueueFuture(executor.submit(new ClipboardClearerTask()));
            } else {
                clearClipboard();
            }
        }
    }

    /**
     * Resolves the clipboard lazily and caches it. If the system clipboard is refused with
     * SecurityException, a private Clipboard is created and used by every later call until the
     * cache is reset.
     */
    public static Clipboard getClipboard() {
        synchronized (clipboardLock) {
            Clipboard cb = mclipboard;
            if (cb == null) {
                try {
                    cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                } catch (SecurityException sex) {
                    LOG.warn("Cannot access system clipboard -> using local");
                    cb = new Clipboard("Marvin");
                }
                mclipboard = cb;
            }
            return cb;
        }
    }

    /**
     * Package-private setter that replaces the cached clipboard under the same lock.
     */
    static void setClipboard(Clipboard cb) {
        synchronized (clipboardLock) {
            mclipboard = cb;
        }
    }

    public static TransferableDescriptor removeTransferable(TransferableDescriptor d) {
        // Removes the descriptor by its name.
        return Transferables.getInstance().removeTransferableDescriptor(d.getName());
    }

    public static TransferableDescriptor removeTransferable(String name) {
        return Transferables.getInstance().removeTransferableDescriptor(name);
    }

    public static void addTransferable(TransferableDescriptor d) {
        Transferables.getInstance().addTransferableDescriptor(d);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void addTransferable(
            String name,
            String className,
            Integer pri,
            Integer inputpri,
            boolean copyDefault,
            boolean exportable)
    {
        // This older overload omits the dndcopyable flag and uses the six-argument descriptor
        // constructor.
        Transferables.getInstance().addTransferableDescriptor(
                new TransferableDescriptor(
                    name,
                    className,
                    pri, 
                    inputpri,
                    copyDefault, 
                    exportable));
    }
    
    public static void addTransferable(
            String name,
            String className,
            Integer pri,
            Integer inputpri,
            boolean copyDefault,
            boolean exportable,
            boolean dndcopyable)
    {
        Transferables.getInstance().addTransferableDescriptor(
                new TransferableDescriptor(
                    name,
                    className,
                    pri, 
                    inputpri,
                    copyDefault, 
                    exportable,
                    dndcopyable));
    }

    /**
     * Decrements the count but never below zero; only the release that reaches zero after a
     * successful start tears down. Before releasing native resources, it drains the background
     * queue and turns background mode off.
     */
    public static synchronized void releasePermanentResources() {
        if (resourceReferenceCounter > 0) {
            resourceReferenceCounter--;
        }
        LOG.debug("Releasing reference to native helper libraries and resources.");
        if (resourcesStarted && resourceReferenceCounter == 0) {
            // waits for the pending clipboard operations before the native resources are released
            setWorkOnBackground(false);
            MarvinOLETransfer.removeOLEReference();
            ImageExportUtil.releaseNewEMFGenerator();
            resourcesStarted = false;
        }
        LOG.debug("Native libraries and resources released.");
    }

    public static synchronized void startPermanentResources() {
        // Every call counts, even when the resources are already started, so each start needs a
        // matching release.
        resourceReferenceCounter++;
        LOG.debug("Start permanent resources initialization");
        if (!resourcesStarted) {
            // Without Jacob, OLE and the new EMF generator are disabled and resourcesStarted stays
            // false.
            if(!Jacob.getInstance().isSupported()) {
                Transferables.getInstance().removeOLESupport();
                ImageExportUtil.disableNewEmfGenerator();
                return;
            }
            if (Transferables.getInstance().isOLESupported()) {
                try {
                    LOG.debug("Starting OLE Server");
                    // Constructing the transfer object starts the OLE server; if that fails, OLE
                    // is disabled, but the EMF generator is still started.
                    new MarvinOLETransfer(); // starts OLE server
                } catch (Exception ex) {
                    LOG.error("MarvinOLE initialization failed", ex);
                    Transferables.getInstance().removeOLESupport();
                }
            }
            LOG.debug("Starting new EMF generator on background.");
            ImageExportUtil.startEMFGenerator();
            resourcesStarted = true;
        }
        LOG.debug("End permanent resources initialization");
    }

    ////// ASYNC/FUTURE TASKS ////////

    /**
     * Encapsulates image-to-clipboard logic for executor.
     */
    private static final class ImageToClipboardTask implements Runnable {

        private final Image img;

        private ImageToClipboardTask(Image img) {
            this.img = img;
        }

        @Override
        public void run() {
            boolean done = false;
            // Retries at once, with no pause, while the clipboard throws IllegalStateException;
            // any other exception ends the task and ends up in its future.
            while (!done) { // ensures performing the operation when clipboard is temporarily busy 
                try {
                    putImageToClipboardImpl(img);
                    done = true;
                } catch (IllegalStateException ex) {
                    LOG.error(" wait for clipboard if it is busy.", ex);
                }
            } 
        }
    }

    /**
     * Encapsulates string-to-clipboard logic for executor.
     */
    private static final class StringToClipboardTask implements Runnable {

        private final String text;

        private StringToClipboardTask(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            boolean done = false;
            // Same retry loop as the image task; only IllegalStateException is retried.
            while (!done) {  // ensures performing the operation when clipboard is temporarily busy
                try {
                    putStringToClipboardImpl(text);
                    done = true;
                } catch (IllegalStateException ex) {
                    LOG.error(" wait for clipboard if it is busy.", ex);
                }
            }
        }
    }

    /**
     * Encapsulates molecule-to-clipboard logic for executor.
     */
    private static final class MoleculeToClipboardTask implements Runnable {

        private final Molecule mol;
        private final String formatId;
        private final Properties props;

        private MoleculeToClipboardTask(Molecule mol, String formatId, Properties props) {
            this.mol = mol;
            this.formatId = formatId;
            this.props = props;
        }

        @Override
        public void run() {
            boolean done = false;
            // The IllegalStateException catch comes before the general one, so a busy clipboard is
            // retried and any other failure is logged and ends the loop.
            while (!done) { // ensures performing the operation when clipboard is temporarily busy
                try {
                    putMoleculeToClipboardImpl(mol, props, formatId);
                    done = true;
                } catch (IllegalStateException ex) {
                    LOG.error(" wait for clipboard if it is busy.", ex);
                } catch (Exception t) { // To prevent from errornous termination of background processing
                    done = true;
                    LOG.warn("Error during putting molecule to clipboard", t);
                }
            }
        }
    }

    /**
     * Encapsulates OLE-to-clipboard logic for executor.
     */
    private static final class OLEToClipboardTask implements Runnable {

        private final Molecule mol;
        private final Properties props;

        private OLEToClipboardTask(Molecule mol, Properties props) {
            this.mol = mol;
            this.props = props;
        }

        @Override
        public void run() {
            boolean done = false;
            // Same rule as the molecule task; the OLE fallback inside the call has its own error
            // handling.
            while (!done) { // ensures performing the operation when clipboard is temporarily busy
                try {
                    putOLEToClipboardImpl(mol, props);
                    done = true;
                } catch (IllegalStateException ex) {
                    LOG.error(" wait for clipboard if it is busy.", ex);
                } catch (Exception t) { // To prevent from errornous termination of background processing
                    done = true;
                    LOG.warn("Error during putting molecule to clipboard", t);
                }
            }
        }
    }

    /**
     * Encapsulates clipboard-clearing logic for executor.
     */
    private static final class ClipboardClearerTask implements Runnable {

        @Override
        public void run() {
            boolean done = false;
            // Retries the clear while the clipboard reports it is busy.
            while (!done) { // ensures performing the operation when clipboard is temporarily busy
                try {
                    clearClipboard();
                    done = true;
                } catch (IllegalStateException ex) {
                    LOG.error(" wait for clipboard if it is busy.", ex);
                }
            }
        }
    }

    /**
     * Placeholder contents with no flavors; every data request throws UnsupportedFlavorException.
     */
    private static class EmptyTransferable implements Transferable {

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            throw new UnsupportedFlavorException(flavor);
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[0];
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return false;
        }
    }

}
