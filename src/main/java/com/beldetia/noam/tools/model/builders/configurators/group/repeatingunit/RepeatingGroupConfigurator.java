package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A super type of all repeating group configurators.
 *
 * @see RepeatingGroup
 */
public interface RepeatingGroupConfigurator extends GroupConfigurator<RepeatingGroup> {}
