/*
 * Base property that pairs a tag id with its typed value, both fixed at construction. The shown
 * subclasses that override addTo call this version first and then apply the value to the
 * containing object.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObject;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxType;

public class CdxProperty {

    private final char tagId;
    private final CdxType value;

    CdxProperty(char tagId, CdxType value) {
        this.tagId = tagId;
        this.value = value;
    }

    public CdxType getCDXTypeValue() {
        return value;
    }

    public char getTagId() {
        return tagId;
    }

    public void addTo(CdxObject containingObject) {
        containingObject.getProperties().add(this);
    }
}
