/*
 * Property carrying a 16-bit integer. When it is added to a CdxNode, it is first recorded in the
 * node's property list and then handed to the node as its atomic number.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxNode;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObject;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxInt16;

public class CdxNodeElement extends CdxProperty {

    CdxNodeElement(char tagId, CdxInt16 value) {
        super(tagId, value);
    }

    @Override
    public CdxInt16 getCDXTypeValue() {
        return (CdxInt16) super.getCDXTypeValue();
    }

    @Override
    public void addTo(CdxObject containingObject) {
        super.addTo(containingObject);
        if (containingObject instanceof CdxNode node) {
            node.setAtomicNumber(getCDXTypeValue().getShortValue());
        }
    }
}
