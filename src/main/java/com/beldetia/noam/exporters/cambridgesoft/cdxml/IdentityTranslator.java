/*
 * A location translator whose location offset and converted point offset are both the origin
 * point.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

public class IdentityTranslator implements LocationTranslator {
    @Override
    public Point getLocationOffset() {
        return Point.ORIGO;
    }
    @Override
    public Point getConvertedPointOffset() {
        return Point.ORIGO;
    }
}
