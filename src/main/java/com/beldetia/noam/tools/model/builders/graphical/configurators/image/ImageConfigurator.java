/*
 * Narrows the generic configurator contract to images, so image-specific configurators share one
 * type.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.image;

import com.beldetia.noam.model.graphical.Image;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface ImageConfigurator extends Configurator<Image> {
}
