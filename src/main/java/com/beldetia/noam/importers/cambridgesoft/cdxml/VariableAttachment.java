package com.beldetia.noam.importers.cambridgesoft.cdxml;

/**
 * Marker subtype used to bind the variable attachment manager to its attachment kind.
 */
class VariableAttachment extends AttachmentNode {

    VariableAttachment(String atomId) {
        super(atomId);
    }
}
