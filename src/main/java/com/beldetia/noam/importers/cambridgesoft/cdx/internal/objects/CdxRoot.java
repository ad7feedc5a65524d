package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

/**
 * Class representing the root object in the Cdx file structure.
 */
public class CdxRoot extends CdxObject {

    CdxRoot() {
        // Root has no tag, parent or reference id.
        super(null, null, null);
    }

    /**
     * The root has no parent to register with.
     */
    @Override
    protected void iAmAChildOfMyParent() {
        /* no-op */
    }
}
