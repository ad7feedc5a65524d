/*
 * Parses a string made of a 16-bit run count, then that many ten-character style runs, then the
 * text.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

public class CdxString extends CdxType {

    private final String[] styleRun;
    private final String unformattedText;

    CdxString(String rawData) {
        super(rawData);
        char numberOfStyleRuns = CdxTypeFactory.createCDXUInt16(rawData.substring(0, 2)).getCharValue();
        styleRun = new String[numberOfStyleRuns];
        for (char i = 0; i < numberOfStyleRuns; i++) {
            // With two runs, run 0 is characters 2 to 11, run 1 is characters 12 to 21, and the
            // text starts at 22.
            styleRun[i] = rawData.substring(2 + 10 * i, 12 + 10 * i);
        }
        unformattedText = rawData.substring(2 + 10 * numberOfStyleRuns);
    }

    public String getUnformattedText() {
        return unformattedText;
    }
}
