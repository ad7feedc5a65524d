/*
 * Declares the two point offsets a translator reports: one for locations and one for converted
 * points.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

public interface LocationTranslator {
    Point getLocationOffset();
    Point getConvertedPointOffset();
}
