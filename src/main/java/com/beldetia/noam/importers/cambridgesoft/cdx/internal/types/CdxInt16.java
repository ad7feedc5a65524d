/*
 * Value type that converts its raw string to a short once, in the constructor, through
 * GrammarUtilities, and keeps the raw string as well.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

import com.beldetia.noam.generative.utility.GrammarUtilities;

public class CdxInt16 extends CdxType {

    private final short shortValue;

    CdxInt16(String rawData) {
        super(rawData);
        shortValue = GrammarUtilities.binaryStringToShort(rawData);
    }

    public short getShortValue() {
        return shortValue;
    }
}
