/*
 * Crops an image to bounds produced by the held bounds builder, whose build() is called on each
 * configure call.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.image;

import com.beldetia.noam.model.graphical.Image;
import com.beldetia.noam.tools.model.builders.BoundsBuilder;

public class CropConfigurator implements ImageConfigurator {

    private BoundsBuilder bounds;

    public CropConfigurator(BoundsBuilder bounds) {
        this.bounds = bounds;
    }

    @Override
    public void configure(Image subject) {
        subject.setCrop(bounds.build());
    }
}
