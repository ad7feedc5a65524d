/*
 * Property whose value is a parsed CdxString; it narrows the getter's return type and otherwise
 * behaves as a plain property.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxString;

class CdxName extends CdxProperty {

    CdxName(char tagId, CdxString value) {
        super(tagId, value);
    }

    @Override
    public CdxString getCDXTypeValue() {
        return (CdxString) super.getCDXTypeValue();
    }
}
