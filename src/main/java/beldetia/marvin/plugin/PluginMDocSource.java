package beldetia.marvin.plugin;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MDocSource;
import beldetia.struc.MDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Document source over the result structures of a calculator plugin. The documents are taken
 * from the plugin's result iterator as they are read; those already read are kept, so the source
 * can be rewound.
 */
public class PluginMDocSource implements MDocSource {

    private final Iterator<?> iterator;
    private final int maxCount;
    private final List<MDocument> read = new ArrayList<>();
    private int next = 0;

    /**
     * @param iterator the result iterator, giving {@link MDocument} objects (null at the end)
     * @param maxCount the largest number of documents
     */
    public PluginMDocSource(Iterator<?> iterator, int maxCount) {
        this.iterator = iterator;
        this.maxCount = maxCount;
    }

    @Override
    public MDocument nextDoc() {
        if (next < read.size()) {
            return read.get(next++);
        }
        MDocument doc = iterator.hasNext() ? (MDocument) iterator.next() : null;
        if (doc != null) {
            read.add(doc);
            next++;
        }
        return doc;
    }

    @Override
    public boolean isEndReached() {
        return next >= read.size() && !iterator.hasNext();
    }

    @Override
    public int getRecordCountMax() {
        return maxCount;
    }

    @Override
    public boolean isRewindable() {
        return true;
    }

    @Override
    public void seekRecord(int index, MProgressMonitor pmon) {
        while (read.size() < index && nextDoc() != null) {
            // reads ahead up to the requested record
        }
        next = Math.max(0, Math.min(index, read.size()));
    }

    @Override
    public int getRecordCount() {
        return next;
    }

    @Override
    public void close() {
    }

    /**
     * Returns the label shown for a result document.
     *
     * @param k the 0-based index of the document
     * @param doc the document
     * @return the 1-based index as label
     */
    public String getDocLabel(int k, MDocument doc) {
        return String.valueOf(k + 1);
    }
}
