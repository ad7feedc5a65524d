/*
 * Splits its raw string into two 32-bit integers. The first four characters give y and the rest
 * give x, so y comes before x in the data.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

public class CdxPoint2D extends CdxType {

    private final int x;
    private final int y;

    CdxPoint2D(String rawData) {
        super(rawData);
        y = CdxTypeFactory.createCDXInt32(rawData.substring(0, 4)).getIntValue();
        x = CdxTypeFactory.createCDXInt32(rawData.substring(4)).getIntValue();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
