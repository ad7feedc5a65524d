/*
 * Exporter parameter whose toString yields the short command line option, "P" for PRETTIFY, rather
 * than the constant name.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.Parameter;

public enum MrvParameter implements Parameter {
    PRETTIFY("P");

    private final String commandLineOption;

    MrvParameter(String commandLineOption) {
        this.commandLineOption = commandLineOption;
    }

    @Override
    public String toString() {
        return this.commandLineOption;
    }
}
