package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes a forward-only document source rewindable by keeping the last documents read in a
 * cache. Seeking back to a document that has already left the cache fails.
 */
public class RewindableMDocSource implements MDocSource {

    private final MDocSource source;
    private final Map<Integer, MDocument> cache;
    /** Index of the next document the base source gives. */
    private int sourceIndex;
    /** Index of the next document this source gives. */
    private int next;

    /**
     * @param source    the forward-only source
     * @param cacheSize the number of documents kept
     */
    public RewindableMDocSource(MDocSource source, final int cacheSize) {
        this.source = source;
        this.sourceIndex = source.getRecordCount();
        this.next = sourceIndex;
        this.cache = new LinkedHashMap<>(16, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, MDocument> eldest) {
                return size() > cacheSize;
            }
        };
    }

    @Override
    public MDocument nextDoc() throws IOException {
        MDocument doc = cache.get(next);
        if (doc == null) {
            if (next != sourceIndex) {
                throw new IOException("Record " + (next + 1) + " is no longer available");
            }
            doc = source.nextDoc();
            if (doc == null) {
                return null;
            }
            cache.put(sourceIndex++, doc);
        }
        next++;
        return doc;
    }

    @Override
    public boolean isEndReached() {
        return next >= sourceIndex && source.isEndReached();
    }

    @Override
    public int getRecordCountMax() {
        return source.getRecordCountMax();
    }

    @Override
    public boolean isRewindable() {
        return true;
    }

    /**
     * Goes back to a cached document, or reads forward to the given one.
     */
    @Override
    public void seekRecord(int index, MProgressMonitor pmon) throws IOException {
        if (index < sourceIndex) {
            if (!cache.containsKey(index)) {
                throw new IOException("Record " + (index + 1) + " is no longer available");
            }
            next = index;
            return;
        }
        next = sourceIndex;
        while (next < index && nextDoc() != null) {
            if (pmon != null && pmon.isCanceled()) {
                break;
            }
        }
    }

    @Override
    public int getRecordCount() {
        return next;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
