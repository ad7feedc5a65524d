package com.beldetia.marvin.service.clean;

/**
 * Thrown when a molecule can not be cleaned.
 */
public class CleanException extends Exception {

    public CleanException(String message) {
        super(message);
    }
}
