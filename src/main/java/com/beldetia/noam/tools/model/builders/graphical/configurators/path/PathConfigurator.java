/*
 * Narrows the generic configurator contract to paths, giving path-specific configurators a common
 * type.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.path;

import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface PathConfigurator extends Configurator<Path> {
}
