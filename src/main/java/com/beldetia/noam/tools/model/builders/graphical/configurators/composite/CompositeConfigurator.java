/*
 * Narrows the generic configurator contract to composite graphical elements, giving composite-only
 * configurators a shared type.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.composite;

import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface CompositeConfigurator extends Configurator<CompositeGraphicalElement> {
}
