/*
 * Narrows the generic customizer contract to reactions, giving reaction-specific customizers a
 * common type.
 */
package com.beldetia.noam.tools.model.builders.customizers.reaction;

import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

public interface ReactionCustomizer extends Customizer<Reaction> {
}
