/*
 * Unchecked exception for VMN export errors, carrying only a message.
 */
package com.beldetia.noam.exporters.thomson.vmn;

/**
 * Exception class for VmnExporter.
 */
public class VmnExporterRuntimeException extends RuntimeException {

    public VmnExporterRuntimeException(final String message) {
        super(message);
    }

}
