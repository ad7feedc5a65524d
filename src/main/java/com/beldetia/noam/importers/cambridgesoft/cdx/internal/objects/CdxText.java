/*
 * Tree node for the text tag that keeps CdxObject's no-op hooks.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

class CdxText extends CdxObject {

    CdxText(char tagId, CdxObject parent, int refId) {
        super(tagId, parent, refId);
    }
}
