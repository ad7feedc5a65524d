package beldetia.marvin.view;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.io.fieldaccess.MFieldAccessor;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MoleculeGraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The records shown by the viewer. Documents are read from a document source on demand, in
 * order, and kept in a cache of limited capacity: when it is full, the record used least
 * recently loses its document (and reads it again when asked). Documents stored directly with
 * {@link #storeMainDoc(MDocument, int)} are fixed and never dropped. Listeners hear when a
 * document is read and when the number of records changes or becomes final.
 */
public class MDocStorage {

    /**
     * Listens to the storage.
     */
    public interface Listener {

        /**
         * A document was read from the source.
         */
        void docProduced(MDocStorage ds, MDocument doc, int i);

        /**
         * The number of known records changed.
         */
        void storageSizeChanged(MDocStorage ds, int oldsz, int newsz);

        /**
         * The end of the source was reached: the size is final.
         */
        void storageSizeFinalized(MDocStorage ds);
    }

    /**
     * Thrown when a record past the end of the source is asked for.
     */
    public static class RecordUnavailableException extends Exception {

        private static final long serialVersionUID = 1L;

        public RecordUnavailableException(String message) {
            super(message);
        }
    }

    /**
     * Thrown when reading is cancelled through the progress monitor.
     */
    public static class CancellationException extends Exception {

        private static final long serialVersionUID = 1L;

        public CancellationException(String message) {
            super(message);
        }
    }

    private StoredRecordArray records = new StoredRecordArray(0);
    private int cacheCapacity;
    private MDocSource docSource;
    private int offset;
    private int maxSize;
    private int size;
    private boolean sizeFinal = true;
    /** The index (relative to the offset) of the record the source reads next. */
    private int sourcePosition;
    private int accessCounter;
    private int cachedCount;
    private Listener[] listeners = new Listener[0];
    private MFieldAccessor fieldAccessor;

    /**
     * @param cacheCapacity the number of documents kept in memory
     */
    public MDocStorage(int cacheCapacity) {
        this.cacheCapacity = cacheCapacity;
    }

    // ---------------------------------------------------------------- listeners

    public synchronized void addListener(Listener l) {
        List<Listener> list = new ArrayList<>(List.of(listeners));
        list.add(l);
        listeners = list.toArray(new Listener[0]);
    }

    public synchronized void removeListener(Listener l) {
        List<Listener> list = new ArrayList<>(List.of(listeners));
        list.remove(l);
        listeners = list.toArray(new Listener[0]);
    }

    public synchronized Listener[] getListeners() {
        return listeners.clone();
    }

    public synchronized void setListeners(Listener[] l) {
        listeners = l.clone();
    }

    // ---------------------------------------------------------------- source and size

    /**
     * Sets the source of the documents and forgets the records read before.
     *
     * @param src the source, or null for documents stored directly
     * @param offset the index of the first record of the source that is shown
     * @param maxSize the largest number of records shown, 0 for no limit
     */
    public synchronized void setDocSource(MDocSource src, int offset, int maxSize) {
        this.docSource = src;
        this.offset = Math.max(0, offset);
        this.maxSize = maxSize;
        this.sourcePosition = -this.offset;
        this.sizeFinal = src == null;
        records = new StoredRecordArray(0);
        cachedCount = 0;
        int old = size;
        size = 0;
        fireSizeChanged(old, 0);
    }

    public synchronized MDocSource getDocSource() {
        return docSource;
    }

    /**
     * @return the index of the first shown record of the source
     */
    public synchronized int getOffset() {
        return offset;
    }

    /**
     * @return the number of records known so far
     */
    public synchronized int getSize() {
        return size;
    }

    /**
     * Sets the number of records; records past the new size are dropped.
     */
    public synchronized void setSize(int n) {
        if (n == size) {
            return;
        }
        int old = size;
        if (n < size) {
            records.setSize(n);
            recountCache();
        }
        size = n;
        if (records.size() < n) {
            records.setSize(n);
        }
        fireSizeChanged(old, n);
    }

    /**
     * @return true if the end of the source was reached, so the size will not grow
     */
    public synchronized boolean isSizeFinal() {
        return sizeFinal;
    }

    public synchronized int getCacheCapacity() {
        return cacheCapacity;
    }

    /**
     * @param n the number of documents kept in memory; surplus documents are dropped
     */
    public synchronized void setCacheCapacity(int n) {
        cacheCapacity = n;
        evict();
    }

    // ---------------------------------------------------------------- records

    /**
     * @param i the record index
     * @return the document of the record, read from the source when it is not in memory
     * @throws RecordUnavailableException if the source ends before the record
     * @throws IOException if the source cannot be read
     */
    public MDocument getMainDoc(int i) throws RecordUnavailableException, IOException {
        try {
            return getMainDoc(i, null);
        } catch (CancellationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param i the record index
     * @param pmon a progress monitor whose cancel stops the reading, or null
     * @return the document of the record, read from the source when it is not in memory
     * @throws RecordUnavailableException if the source ends before the record
     * @throws IOException if the source cannot be read
     * @throws CancellationException if the reading was cancelled
     */
    public synchronized MDocument getMainDoc(int i, MProgressMonitor pmon)
            throws RecordUnavailableException, IOException, CancellationException {
        if (i < 0 || maxSize > 0 && i >= maxSize) {
            throw new RecordUnavailableException("Record " + i + " is out of range");
        }
        StoredRecord r = i < records.size() ? records.get(i) : null;
        if (r != null && r.getMainDocument() != null) {
            r.setAccessQueueIndex(++accessCounter);
            return r.getMainDocument();
        }
        if (docSource == null) {
            throw new RecordUnavailableException("Record " + i + " is not available");
        }
        if (i < sourcePosition) {
            if (!docSource.isRewindable()) {
                throw new RecordUnavailableException("Record " + i + " cannot be read again");
            }
            docSource.seekRecord(offset + i, pmon);
            sourcePosition = i;
        }
        while (sourcePosition <= i) {
            if (pmon != null && pmon.isCanceled()) {
                throw new CancellationException("Reading cancelled at record " + sourcePosition);
            }
            MDocument doc = docSource.nextDoc();
            if (doc == null) {
                finalizeSize();
                throw new RecordUnavailableException("Record " + i + " is past the end of the input");
            }
            int k = sourcePosition++;
            if (k >= 0) {
                StoredRecord cached = k < records.size() ? records.get(k) : null;
                // a record still in memory keeps its document; the source only moves on
                if (cached == null || cached.getMainDocument() == null) {
                    store(doc, k, false);
                }
                if (maxSize > 0 && k + 1 >= maxSize) {
                    finalizeSize();
                }
            }
        }
        return records.get(i).getMainDocument();
    }

    /**
     * Stores a document as a record that is never dropped from memory.
     *
     * @param doc the document
     * @param i the record index
     */
    public synchronized void storeMainDoc(MDocument doc, int i) {
        store(doc, i, true);
    }

    private void store(MDocument doc, int i, boolean fixed) {
        if (i >= size) {
            setSize(i + 1);
        }
        StoredRecord r = records.get(i);
        if (r == null) {
            r = new StoredRecord(doc);
            records.set(i, r);
        } else {
            r.setMainDocument(doc);
        }
        if (fixed) {
            r.setFixed();
        }
        r.setAccessQueueIndex(++accessCounter);
        recountCache();
        evict();
        for (Listener l : getListeners()) {
            l.docProduced(this, doc, i);
        }
    }

    /**
     * Drops the documents used least recently until the cache fits its capacity.
     */
    private void evict() {
        while (cacheCapacity > 0 && cachedCount > cacheCapacity) {
            StoredRecord oldest = null;
            for (Iterator<StoredRecord> it = records.iterator(); it.hasNext();) {
                StoredRecord r = it.next();
                if (r != null && r.getMainDocument() != null && !r.isFixed()
                        && (oldest == null || r.getAccessQueueIndex() < oldest.getAccessQueueIndex())) {
                    oldest = r;
                }
            }
            if (oldest == null) {
                return;
            }
            oldest.clearDoc();
            cachedCount--;
        }
    }

    private void recountCache() {
        int n = 0;
        for (Iterator<StoredRecord> it = records.iterator(); it.hasNext();) {
            StoredRecord r = it.next();
            if (r != null && r.getMainDocument() != null) {
                n++;
            }
        }
        cachedCount = n;
    }

    private void finalizeSize() {
        if (!sizeFinal) {
            sizeFinal = true;
            for (Listener l : getListeners()) {
                l.storageSizeFinalized(this);
            }
        }
    }

    private void fireSizeChanged(int old, int n) {
        if (old != n) {
            for (Listener l : getListeners()) {
                l.storageSizeChanged(this, old, n);
            }
        }
    }

    /**
     * Reads the source on to count its records without keeping their documents beyond the cache.
     *
     * @param pmon the progress monitor, whose cancel stops the counting; may be null
     * @param step the number of records between two calls of the updater
     * @param updater run every step records and at the end, or null
     * @param endIndex the record index where counting stops, or a negative number for the end of
     *        the source
     * @throws IOException if the source cannot be read
     */
    public void countRecords(MProgressMonitor pmon, int step, Runnable updater, int endIndex) throws IOException {
        int n = 0;
        while (true) {
            synchronized (this) {
                if (sizeFinal || endIndex >= 0 && size > endIndex || pmon != null && pmon.isCanceled()) {
                    break;
                }
                try {
                    getMainDoc(size, pmon);
                } catch (RecordUnavailableException | CancellationException e) {
                    break;
                }
            }
            if (updater != null && step > 0 && ++n % step == 0) {
                updater.run();
            }
        }
        if (updater != null) {
            updater.run();
        }
    }

    /**
     * @return the indices of the records whose documents are in memory, in increasing order
     */
    public synchronized int[] getCachedDocIndices() {
        List<Integer> l = new ArrayList<>();
        for (Iterator<StoredRecordArray.Entry> it = records.entryIterator(); it.hasNext();) {
            StoredRecordArray.Entry e = it.next();
            if (e != null && e.value() != null && e.value().getMainDocument() != null) {
                l.add(e.index());
            }
        }
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        return a;
    }

    /**
     * @return the largest dimension of the molecules in memory (0 if there is none)
     */
    public synchronized int getMaxDimCached() {
        int dim = 0;
        for (Iterator<StoredRecord> it = records.iterator(); it.hasNext();) {
            StoredRecord r = it.next();
            MDocument d = r != null ? r.getMainDocument() : null;
            MoleculeGraph g = d != null ? d.getMainMoleculeGraph() : null;
            if (g != null) {
                dim = Math.max(dim, g.getDim());
            }
        }
        return dim;
    }

    /**
     * @param i the record index
     * @param doc its document, or null
     * @return the label of the record: the molecule name, or the record number in the source
     */
    public String getDocLabel(int i, MDocument doc) {
        if (doc != null && doc.getPrimaryMolecule() != null) {
            String name = doc.getPrimaryMolecule().getName();
            if (name != null && !name.trim().isEmpty()) {
                return name;
            }
        }
        return Integer.toString(getOffset() + i + 1);
    }

    /**
     * @param i the record index
     * @param field the field the molecule comes from, or null for the main document
     * @return the painter of the record, created on first use
     */
    public synchronized MolPainter getMolPainter(int i, String field) {
        if (i >= records.size()) {
            setSize(i + 1);
        }
        StoredRecord r = records.get(i);
        if (r == null) {
            r = new StoredRecord(null);
            records.set(i, r);
        }
        MolPainter[] painters = r.getMolPainters();
        if (painters == null || painters.length == 0 || painters[0] == null) {
            painters = new MolPainter[]{new MolPainter(new MolPainterCommon())};
            r.setMolPainters(painters);
        }
        return painters[0];
    }

    /**
     * @param i the record index
     * @param field null for the main document (no other documents are stored)
     * @return the main document of the record if it is in the cache, else null (nothing is read)
     */
    public synchronized MDocument getCachedDoc(int i, String field) {
        StoredRecord r = i >= 0 && i < records.size() ? records.get(i) : null;
        // only the main documents are stored
        return r != null && field == null ? r.getMainDocument() : null;
    }

    /**
     * @return the GUI properties stored with the first document, or null
     */
    public synchronized MPropertyContainer getGlobalGUIProperties() {
        StoredRecord r = records.size() > 0 ? records.get(0) : null;
        MDocument d = r != null ? r.getMainDocument() : null;
        return d != null ? d.getGUIPropertyContainer() : null;
    }

    public synchronized MFieldAccessor getFieldAccessor() {
        return fieldAccessor;
    }

    public synchronized void setFieldAccessor(MFieldAccessor fa) {
        fieldAccessor = fa;
    }
}
