/*
 * Converts its raw string once to a char, Java's unsigned 16-bit type, so counts above 32767 stay
 * positive.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

import com.beldetia.noam.generative.utility.GrammarUtilities;

public class CdxUInt16 extends CdxType {

    private final char charValue;

    CdxUInt16(String rawData) {
        super(rawData);
        charValue = GrammarUtilities.binaryStringToChar(rawData);
    }

    public char getCharValue() {
        return charValue;
    }
}
