package com.beldetia.noam.tools.model.builders.configurators.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

/**
 * A super type of all group configuration objects used to configure groups of the builded molecule.
 *
 * @param <T> type of the configured group
 */
public interface GroupConfigurator<T extends Group> extends Configurator<T> {}
