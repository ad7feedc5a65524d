package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;

/**
 * A document source over documents already in memory.
 */
public class ArrayMDocSource implements MDocSource {

    private final MDocument[] docs;
    private int next = 0;

    public ArrayMDocSource(MDocument[] docs) {
        this.docs = docs;
    }

    @Override
    public MDocument nextDoc() {
        return next < docs.length ? docs[next++] : null;
    }

    @Override
    public boolean isEndReached() {
        return next >= docs.length;
    }

    @Override
    public int getRecordCountMax() {
        return docs.length;
    }

    @Override
    public boolean isRewindable() {
        return true;
    }

    @Override
    public void seekRecord(int index, MProgressMonitor pmon) {
        next = Math.max(0, Math.min(index, docs.length));
    }

    @Override
    public int getRecordCount() {
        return next;
    }

    @Override
    public void close() {
    }
}
