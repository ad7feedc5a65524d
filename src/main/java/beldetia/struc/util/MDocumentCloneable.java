package beldetia.struc.util;

import beldetia.struc.MDocument;

/**
 * A temporary object stored in a document that is cloned together with the document.
 */
public interface MDocumentCloneable extends Cloneable {

    /**
     * Returns a copy of this object.
     */
    MDocumentCloneable clone();

    /**
     * Points the references of the copy at the objects of the cloned document.
     *
     * @param oldDoc the document cloned
     * @param newDoc the clone
     */
    void updateReferences(MDocument oldDoc, MDocument newDoc);
}
