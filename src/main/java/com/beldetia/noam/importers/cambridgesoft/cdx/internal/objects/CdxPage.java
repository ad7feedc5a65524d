/*
 * Tree node for the page tag that keeps CdxObject's no-op hooks.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

class CdxPage extends CdxObject {

    CdxPage(char tagId, CdxObject parent, int refId) {
        super(tagId, parent, refId);
    }
}
