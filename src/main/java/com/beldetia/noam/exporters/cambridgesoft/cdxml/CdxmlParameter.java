package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Parameter;

/**
 * Enumeration for supported parameters for CDXML export.
 *
 */
public enum CdxmlParameter implements Parameter {

    /**
     * Indicates the output should be prettified.
     */
    PRETTIFY("P"),

    /**
     * Disables the location translation of exported components.
     */
    DISABLE_TRANSLATION("DT");

    private final String commandLineOption;

    CdxmlParameter(String commandLineOption) {
        this.commandLineOption = commandLineOption;
    }

    @Override
    public String toString() {
        return commandLineOption;
    }
}
