/*
 * Creates NumberingSupport instances, and only the document-wide implementation is ever returned.
 */
package com.beldetia.noam.exporters.thomson.vmn.numbering;

import com.beldetia.noam.model.ChemicalDocument;

public final class NumberingSupportFactory {

    /**
     * The class holds only a static factory method and is not meant to be instantiated.
     */
    private NumberingSupportFactory() {
    }

    public static NumberingSupport forDocument(ChemicalDocument document) {
        return new DocumentNumberingSupport(document);
    }
}
