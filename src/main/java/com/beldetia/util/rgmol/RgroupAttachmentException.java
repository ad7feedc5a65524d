package com.beldetia.util.rgmol;

/**
 * Thrown when the attachment points of R-group members do not fit the R-atoms referring to them.
 */
public class RgroupAttachmentException extends Exception {

    public RgroupAttachmentException(String message) {
        super(message);
    }
}
