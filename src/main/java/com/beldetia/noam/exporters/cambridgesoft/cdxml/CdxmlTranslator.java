package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

/**
 * Translator that retrieves the minimum X and maximum Y coordinates of the
 * handleable elements as an offset.
 *
 */
class CdxmlTranslator implements LocationTranslator {

    private final LocationCollector locationCollector;

    CdxmlTranslator(ModelCollector modelCollector) {
        locationCollector = new LocationCollector(modelCollector);
    }

    @Override
    public Point getLocationOffset() {
        Double minX = locationCollector.getMinX().orElse(0.0);
        Double maxY = locationCollector.getMaxY().orElse(0.0);

        // The X shift is non-zero only when some x is negative; for example, minX -5 gives +5 and
        // minX 3 gives 0.
        double xOffset = -1.0 * Math.min(minX, 0.0);
        // The Y shift is non-zero only when some y is positive; for example, maxY 7 gives -7. With
        // no locations both shifts are 0.
        double yOffset = -1.0 * Math.max(maxY, 0.0);

        return new Point(xOffset, yOffset);
    }

    @Override
    public Point getConvertedPointOffset() {
        // A fixed margin of 10 in each direction, added after the location offset.
        return new Point(10.0, 10.0);
    }
}
