/*
 * Unchecked exception for Markush enumeration failures; MarkushService catches it and rethrows it
 * with the filter expression appended.
 */
package com.beldetia.marvin.service.markush;

public class MarkushServiceException extends RuntimeException {
    public MarkushServiceException(Exception wrapped) {
        super(wrapped);
    }

    public MarkushServiceException(String message) {
        super(message);
    }

    public MarkushServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
