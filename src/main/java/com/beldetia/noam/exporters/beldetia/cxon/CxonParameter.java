/*
 * Lists the cxon export options. Each constant carries its command-line letter, which toString
 * returns, so PRETTIFY prints as P.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.Parameter;

public enum CxonParameter implements Parameter {

    PRETTIFY("P");

    private final String commandLineOption;

    CxonParameter(String commandLineOption) {
        this.commandLineOption = commandLineOption;
    }

    @Override
    public String toString() {
        return commandLineOption;
    }
}
