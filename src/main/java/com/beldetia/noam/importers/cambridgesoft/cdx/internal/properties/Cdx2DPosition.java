/*
 * Property that holds a two-dimensional point. It first records itself in the containing object's
 * property list like any property. When that object is a CdxNode, it also copies the point's x and
 * y onto the node as its location.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxNode;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObject;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxPoint2D;

class Cdx2DPosition extends CdxProperty {

    Cdx2DPosition(char tagId, CdxPoint2D cdxPoint2D) {
        super(tagId, cdxPoint2D);
    }

    @Override
    public CdxPoint2D getCDXTypeValue() {
        return (CdxPoint2D) super.getCDXTypeValue();
    }

    @Override
    public void addTo(CdxObject containingObject) {
        super.addTo(containingObject);
        if (containingObject instanceof CdxNode node) {
            CdxPoint2D point = getCDXTypeValue();
            node.setLocation(point.getX(), point.getY());
        }
    }
}
