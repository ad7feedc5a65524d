/*
 * Static entry points for each value type, whose constructors are package-private. The property
 * factory, CdxPoint2D and CdxString get their values through here; each method just constructs and
 * returns the value.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

public final class CdxTypeFactory {

    private CdxTypeFactory() {
    }

    public static CdxType createCDXType(String rawData) {
        return new CdxType(rawData);
    }

    public static CdxInt16 createCDXInt16(String rawData) {
        return new CdxInt16(rawData);
    }

    public static CdxUInt16 createCDXUInt16(String rawData) {
        return new CdxUInt16(rawData);
    }

    public static CdxInt32 createCDXInt32(String rawData) {
        return new CdxInt32(rawData);
    }

    public static CdxString createCDXString(String rawData) {
        return new CdxString(rawData);
    }

    public static CdxPoint2D createCDXPoint2D(String rawData) {
        return new CdxPoint2D(rawData);
    }
}
