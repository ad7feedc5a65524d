/*
 * Holds the InChI text and an options string as two native string pointers, and is passed by
 * reference. JNA turns each Java String into a NUL-terminated C string when the structure is
 * written.
 */
package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class InputINCHI extends Structure implements Structure.ByReference {

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "szInChI",
                "szOptions");
    }

    public InputINCHI(String szInChI, String szOptions) {
        this.szInChI = szInChI;
        this.szOptions = szOptions;
    }

    public InputINCHI() {

    }

    /**
     * The InChI string
     */
    public String szInChI;

    /**
     * Options string
     */
    public String szOptions;

}
