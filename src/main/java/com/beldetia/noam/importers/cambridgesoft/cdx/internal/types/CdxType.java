/*
 * Base value type that only keeps the raw string it was parsed from.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.types;

public class CdxType {

    private final String rawData;

    CdxType(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
