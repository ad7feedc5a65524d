package com.beldetia.noam.tools.model.builders.configurators.reaction;

import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

/**
 * Post-processes a Reaction.
 */
public interface ReactionConfigurator
  extends Configurator<Reaction> {
}
