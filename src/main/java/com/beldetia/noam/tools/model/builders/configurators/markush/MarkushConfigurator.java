package com.beldetia.noam.tools.model.builders.configurators.markush;

import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

/**
 * A super type of all MarkushStructure configurators used to configure MarkushStructure instances.
 *
 * @see MarkushStructure
 */
public interface MarkushConfigurator extends Configurator<MarkushStructure> {}
