package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A super type of all copolymer configurators.
 *
 * @see Copolymer
 */
public interface CopolymerConfigurator extends GroupConfigurator<Copolymer> {}
