package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

/**
 * Translator that moves the locations of another one by a shift in model coordinates.
 */
class ShiftedTranslator implements LocationTranslator {

    private final LocationTranslator translator;
    private final Point shift;

    ShiftedTranslator(LocationTranslator translator, Point shift) {
        this.translator = translator;
        this.shift = shift;
    }

    @Override
    public Point getLocationOffset() {
        Point offset = translator.getLocationOffset();
        return new Point(offset.getX() + shift.getX(), offset.getY() + shift.getY(), offset.getZ() + shift.getZ());
    }

    @Override
    public Point getConvertedPointOffset() {
        return translator.getConvertedPointOffset();
    }
}
