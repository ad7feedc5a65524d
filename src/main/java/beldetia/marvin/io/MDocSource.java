package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;

import java.io.IOException;

/**
 * A source of documents read one after another, such as a molecule file.
 */
public interface MDocSource {

    /**
     * Reads the next document.
     *
     * @return the document, or null at the end
     */
    MDocument nextDoc() throws IOException;

    /**
     * Whether the source has no more documents.
     */
    boolean isEndReached();

    /**
     * The largest number of records the source can still hold, an estimate for sizing views;
     * {@link Integer#MAX_VALUE} when unknown.
     */
    int getRecordCountMax();

    /**
     * Whether {@link #seekRecord(int, MProgressMonitor)} can go back.
     */
    boolean isRewindable();

    /**
     * Positions the source so that the next document read is the one with the given 0-based
     * index.
     *
     * @param pmon progress monitor, or null
     */
    void seekRecord(int index, MProgressMonitor pmon) throws IOException;

    /**
     * The 0-based index of the next document.
     */
    int getRecordCount();

    void close() throws IOException;
}
