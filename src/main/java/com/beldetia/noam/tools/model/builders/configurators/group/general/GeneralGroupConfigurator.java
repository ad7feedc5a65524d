package com.beldetia.noam.tools.model.builders.configurators.group.general;

import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A configurator used to configure general groups.
 *
 * @see GeneralGroup
 */
public interface GeneralGroupConfigurator extends GroupConfigurator<GeneralGroup> {}
