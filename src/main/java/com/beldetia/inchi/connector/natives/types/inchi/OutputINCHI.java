package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mirror of the native inchi_Output record, passed as a pointer. The native call replaces the
 * four strings with its own allocations, which FreeINCHI or FreeStdINCHI release.
 */
public class OutputINCHI extends Structure implements Structure.ByReference {

    public OutputINCHI(String szInChI, String szAuxInfo, String szMessage, String szLog) {
        this.szInChI = szInChI;
        this.szAuxInfo = szAuxInfo;
        this.szMessage = szMessage;
        this.szLog = szLog;
    }

    public OutputINCHI() {

    }

    @Override
    protected List<String> getFieldOrder() {
        // Order must match the native struct layout.
        return Arrays.asList(
                "szInChI",
                "szAuxInfo",
                "szMessage",
                "szLog");
    }

    /**
     * The InChI string
     */
    public String szInChI;
    /**
     * The AuxInfo string
     */
    public String szAuxInfo;
    /**
     * Error or warning message
     */
    public String szMessage;
    /**
     * Log of the native processing
     */
    public String szLog;
}
