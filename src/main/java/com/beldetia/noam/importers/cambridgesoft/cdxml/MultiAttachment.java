/*
 * An AttachmentNode kind that MultiAttachmentManager binds to its generic type.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

class MultiAttachment extends AttachmentNode {

    MultiAttachment(String atomId) {
        super(atomId);
    }
}
