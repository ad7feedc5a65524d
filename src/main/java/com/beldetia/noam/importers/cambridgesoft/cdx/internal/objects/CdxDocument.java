/*
 * Tree node for the document tag that adds nothing to CdxObject.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

class CdxDocument extends CdxObject {

    CdxDocument(char tagId, CdxObject parent, int refId) {
        super(tagId, parent, refId);
    }
}
