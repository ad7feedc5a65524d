package beldetia.marvin.view.swing;

import beldetia.struc.MDocument;

/**
 * The documents of the records visible in the viewer: a run of records starting at a record
 * index.
 */
public class VisibleDocuments {

    private final int recordIndex;
    private final MDocument[] documents;

    /**
     * @param recordIndex the index of the first record
     * @param documents the documents of the records, in order
     */
    public VisibleDocuments(int recordIndex, MDocument[] documents) {
        this.recordIndex = recordIndex;
        this.documents = documents.clone();
    }

    /**
     * @return the index of the first record
     */
    public int getRecordIndex() {
        return recordIndex;
    }

    /**
     * @return the number of records
     */
    public int getNumDocuments() {
        return documents.length;
    }

    /**
     * @param irec a record index from {@link #getRecordIndex()} on
     * @return the document of the record
     */
    public MDocument getMainDocument(int irec) {
        return documents[irec - recordIndex];
    }
}
