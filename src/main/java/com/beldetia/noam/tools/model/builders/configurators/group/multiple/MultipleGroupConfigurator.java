package com.beldetia.noam.tools.model.builders.configurators.group.multiple;

import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A super type of all multiple group configurators.
 *
 * @see MultipleGroup
 */
public interface MultipleGroupConfigurator extends GroupConfigurator<MultipleGroup> {}
