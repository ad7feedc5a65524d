/*
 * Pairs an input structure with an int chiral flag and a 256-byte message buffer, laid out for JNA
 * in that order.
 */
package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class InputData extends Structure {

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "pInp",
                "bChiral",
                "szErrMsg");
    }

    public InputData(InputStruct pInp, int bChiral, byte[] szErrMsg) {
        this.pInp = pInp;
        this.bChiral = bChiral;
        this.szErrMsg = szErrMsg;
    }

    public InputData() {

    }

    public InputStruct pInp;

    public int bChiral;

    /**
     * The array is stored inline, so passing a buffer of another length through the constructor
     * changes the structure size.
     */
    public byte[] szErrMsg = new byte[256];
}
