/*
 * Chooses the property subclass and value parser from the tag id. Four known tags get a typed
 * value and their own class; any other tag falls back to a plain CdxProperty wrapping an unparsed
 * CdxType of the raw string.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxTypeFactory;

public final class CdxPropertyFactory {

    private CdxPropertyFactory() {
    }

    public static CdxProperty createCDXProperty(char tagId, String rawData) {
        return switch(tagId) {
            case 0x0008 -> new CdxName(tagId, CdxTypeFactory.createCDXString(rawData));
            case 0x0200 -> new Cdx2DPosition(tagId, CdxTypeFactory.createCDXPoint2D(rawData));
            case 0x0400 -> new CdxNodeType(tagId, CdxTypeFactory.createCDXInt16(rawData));
            case 0x0402 -> new CdxNodeElement(tagId, CdxTypeFactory.createCDXInt16(rawData));
            default -> new CdxProperty(tagId, CdxTypeFactory.createCDXType(rawData));
        };
    }
}
