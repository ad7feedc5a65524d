package com.beldetia.noam.model.display;

import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

/**
 * The custom position of each attached datum, looked up by the AttachedData instance.
 */
public interface CustomAttachedDataDisplayProperties {

    enum AttachedDataPositionType {
        ABSOLUTE, RELATIVE
    }

    /**
     * Represents an arbitrary position of an attached data.
     *
     * Position can be either absolute (same location for every scale) or relative (location is scaling with the rest of the structure).
     * Property for targets with multiple atoms (e.g. bonds) is represented as an offset relative to the corner of the bounding box of targets' centers.
     */
    record AttachedDataPosition(AttachedDataPositionType positionType, Point position) {}

    /**
     * Empty when no custom position has been stored for this attached data.
     */
    Optional<AttachedDataPosition> getAttachedDataPosition(AttachedData attachedData);
}
