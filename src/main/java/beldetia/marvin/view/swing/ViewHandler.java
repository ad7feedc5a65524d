package beldetia.marvin.view.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * Lays out the records of a view panel in cells and shows the visible ones. Record {@code i}
 * is shown in molecule cell {@code i}; the handler keeps the document, the label and the texts
 * of each filled cell, and fetches the documents of the records that scroll into view through
 * its record fetcher.
 */
public abstract class ViewHandler {

    protected final ViewPanel viewPanel;
    private final MDocStorage storage;
    private final SequentialScheduler scheduler;
    private final RecordFetcher recordFetcher;
    private final CellFiller cellFiller;
    private final Map<Integer, MDocument> documents = new HashMap<>();
    private final Map<Integer, DPoint3> centers = new HashMap<>();
    private final Map<Integer, String> labels = new HashMap<>();
    private final Map<Integer, String> texts = new HashMap<>();
    private VisibleDocuments visibleDocs;
    private int topLeft;
    private volatile int numRecords;

    /**
     * @param vpan the panel
     * @param ds the storage of the records
     * @param sch the scheduler of the record accesses
     * @param cf the cell filler
     */
    protected ViewHandler(ViewPanel vpan, MDocStorage ds, SequentialScheduler sch, CellFiller cf) {
        viewPanel = vpan;
        storage = ds;
        scheduler = sch;
        cellFiller = cf;
        recordFetcher = new RecordFetcher(ds, () -> EventQueue.invokeLater(this::updateScrollBar), null, sch,
                Integer.MAX_VALUE);
        // the preread monitor is made with the progress bar
        recordFetcher.setProgressBar(new JProgressBar());
        recordFetcher.setErrorDisplay(vpan.getErrorDisplay());
        numRecords = ds.getSize();
    }

    /**
     * @return the component that shows the cells
     */
    public abstract JComponent getComponent();

    /**
     * @return the number of cells in a row
     */
    public abstract int getColumnCount();

    /**
     * @return the number of records shown in a row
     */
    public abstract int getNumRecordsInARow();

    /**
     * @return the number of rows shown at once
     */
    public abstract int getVisibleRows();

    /**
     * Shows the cells from the top left record on again.
     */
    protected abstract void refreshCells();

    /**
     * Sets the extent of the scroll bar from the number of records.
     */
    protected abstract void updateScrollBar();

    /**
     * @return the scroll bar step of one row
     */
    public abstract int getScrollBarRowIncrement();

    /**
     * Scrolls to the positions.
     *
     * @param h the horizontal position
     * @param v the vertical position
     */
    public abstract void setScrollBarsValue(int h, int v);

    public MDocStorage getStorage() {
        return storage;
    }

    public SequentialScheduler getScheduler() {
        return scheduler;
    }

    public RecordFetcher getRecordFetcher() {
        return recordFetcher;
    }

    public CellFiller getCellFiller() {
        return cellFiller;
    }

    public synchronized VisibleDocuments getVisibleDocs() {
        return visibleDocs;
    }

    public synchronized void setVisibleDocs(VisibleDocuments vd) {
        visibleDocs = vd;
    }

    /**
     * @return the number of records
     */
    public int getNumRecords() {
        return numRecords;
    }

    /**
     * @return the number of molecule cells: one for each record
     */
    public int getCellCount() {
        return numRecords;
    }

    /**
     * @return the index of the first visible record
     */
    public int getTopLeft() {
        return topLeft;
    }

    /**
     * Scrolls so that the row of the record is the top row, and fetches the records that come
     * into view.
     *
     * @param irec a record index
     */
    public void setTopLeft(int irec) {
        int nr = getNumRecordsInARow();
        int row = nr > 0 ? Math.max(irec, 0) / nr : 0;
        int maxRow = Math.max(0, rowCount() - getVisibleRows());
        topLeft = Math.min(row, maxRow) * nr;
        refreshCells();
        fetchVisible();
    }

    /**
     * Asks the record fetcher for the records of the visible rows.
     */
    protected void fetchVisible() {
        if (numRecords <= 0) {
            return;
        }
        int last = Math.min(numRecords, topLeft + getVisibleRows() * getNumRecordsInARow()) - 1;
        if (last >= topLeft) {
            recordFetcher.enqueueFetching(this, topLeft, last);
        }
    }

    /**
     * @return the number of rows of all records
     */
    protected int rowCount() {
        int nr = Math.max(getNumRecordsInARow(), 1);
        return (numRecords + nr - 1) / nr;
    }

    /**
     * @param irec a record index
     * @return the row of the record
     */
    public int rowFromRecordIndex(int irec) {
        return irec / Math.max(getNumRecordsInARow(), 1);
    }

    /**
     * @param icell a cell index
     * @return the record shown in the cell
     */
    public int recordIndexFromCellIndex(int icell) {
        return icell;
    }

    /**
     * @param icell a cell index
     * @return the molecule cell of the cell
     */
    public int molCellIndexFromCellIndex(int icell) {
        return icell;
    }

    /**
     * @return true if the records are scrolled vertically
     */
    public boolean hasVerticalScrollbar() {
        return true;
    }

    /**
     * Shows the fetched records of the row on.
     *
     * @param row the top row of the fetched records
     */
    public void updateVisibleCells(int row) {
        refreshCells();
    }

    /**
     * The number of records changed.
     */
    public void storageSizeChanged(int oldsz, int newsz) {
        numRecords = newsz;
        EventQueue.invokeLater(() -> {
            updateScrollBar();
            refreshCells();
        });
    }

    /**
     * The number of records is final.
     */
    public void storageSizeFinalized(int n) {
        storageSizeChanged(numRecords, n);
    }

    /**
     * Sets the document of a molecule cell; a cell past the last record makes it the last one.
     */
    public void setDocument(int icell, MDocument doc) {
        synchronized (documents) {
            if (doc == null) {
                documents.remove(icell);
            } else {
                documents.put(icell, doc);
                // cells set directly, without a storage behind them, count as records
                if (icell >= numRecords) {
                    numRecords = icell + 1;
                }
            }
        }
        EventQueue.invokeLater(() -> {
            updateScrollBar();
            refreshCells();
        });
    }

    /**
     * @return the document of the molecule cell, or null
     */
    public MDocument getDocument(int icell) {
        synchronized (documents) {
            return documents.get(icell);
        }
    }

    /**
     * Sets the label of a cell.
     */
    public void setL(int icell, String label) {
        labels.put(icell, label);
    }

    /**
     * @return the label of a cell, or null
     */
    public String getL(int icell) {
        return labels.get(icell);
    }

    /**
     * Sets a text slot.
     */
    public void setT(int islot, String text) {
        texts.put(islot, text);
    }

    /**
     * @return the text of a slot, or null
     */
    public String getT(int islot) {
        return texts.get(islot);
    }

    /**
     * @return the number of text slots of a record
     */
    protected int getTextCount() {
        return 0;
    }

    /**
     * @return the number of molecule cells of a record
     */
    public int getNumMoleculesInRecord() {
        return 1;
    }

    /**
     * Reads the texts of a record: its text slots, then its label.
     *
     * @param irec the record
     * @param values an array to reuse, or null
     * @return the texts, or null if there is no such record
     */
    public String[] readTextFieldValues(int irec, String[] values) {
        if (irec < 0 || irec >= numRecords) {
            return null;
        }
        int n = getTextCount();
        String[] v = values != null && values.length == n + 1 ? values : new String[n + 1];
        for (int k = 0; k < n; k++) {
            v[k] = texts.get(irec * n + k);
        }
        v[n] = labels.get(irec);
        return v;
    }

    /**
     * @return the painter of the molecule cell
     */
    public MolPainter getMolPainter(int icell) {
        return storage.getMolPainter(icell, null);
    }

    /**
     * @return the center of the view of the molecule cell, or null to center its document
     */
    public DPoint3 getMolCenter(int icell) {
        return centers.get(icell);
    }

    /**
     * Sets the center of the view of a molecule cell.
     */
    public void setMolCenter(int icell, DPoint3 c) {
        centers.put(icell, c);
    }

    /**
     * Gives the molecule cell a canvas of its own, the one it is edited and printed through. A
     * view whose cells all have canvases (the grid) needs nothing here.
     */
    public void addCellEditorToColumn(int icell) {
    }
}
