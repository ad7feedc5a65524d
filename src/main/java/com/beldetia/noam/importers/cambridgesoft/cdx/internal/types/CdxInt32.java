/*
 * Same pattern as the 16-bit type but for a 32-bit int: the raw string is converted once at
 * construction and cached.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

import com.beldetia.noam.generative.utility.GrammarUtilities;

public class CdxInt32 extends CdxType {

    private final int intValue;

    CdxInt32(String rawData) {
        super(rawData);
        intValue = GrammarUtilities.binaryStringToInt(rawData);
    }

    public int getIntValue() {
        return intValue;
    }
}
