package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A super type of all repeating unit configurators.
 *
 * @see RepeatingUnit
 */
public interface RepeatingUnitConfigurator extends GroupConfigurator<RepeatingUnit> {}
