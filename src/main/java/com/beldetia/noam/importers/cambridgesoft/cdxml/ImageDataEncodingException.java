/*
 * Checked failure from ImageDataEncoder, carrying the underlying cause.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

public class ImageDataEncodingException extends Exception {

    ImageDataEncodingException(String message, Throwable t) {
        super(message, t);
    }
}
