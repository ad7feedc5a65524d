package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

/**
 * Crop bounds are separate from the display bounds inherited from PlainGraphicalElement.
 */
public interface Image extends PlainGraphicalElement {

    /**
     * Gets the bounds of this image that define where the image should be cropped.
     *
     * @return the bounds of the image
     */
    Optional<Bounds> getCrop();

    /**
     * Sets the bounds of this image that define where the image should be cropped.
     *
     * @param crop the bounds to be set
     */
    void setCrop(Bounds crop);

}
