/*
 * Chooses the CdxObject subclass from an object's tag. Unknown tags get a plain CdxObject, so
 * their nested objects and properties still have a parent.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

public final class CdxObjectFactory {

    private CdxObjectFactory() { /* utility class */ }

    public static CdxRoot createCDXRoot() {
        return new CdxRoot();
    }

    /**
     * Each returned object has already added itself to the parent's children through the CdxObject
     * constructor.
     */
    public static CdxObject createCDXObject(char tagId, CdxObject parent, int refId) {
        switch (tagId) {
            case '\u8000':
                return new CdxDocument(tagId, parent, refId);
            case '\u8001':
                return new CdxPage(tagId, parent, refId);
            case '\u8003':
                return new CdxFragment(tagId, parent, refId);
            case '\u8004':
                return new CdxNode(tagId, parent, refId);
            case '\u8006':
                return new CdxText(tagId, parent, refId);
            default:
                return new CdxObject(tagId, parent, refId);
        }
    }
}
