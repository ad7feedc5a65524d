package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

/**
 * Customizer specialized to work with {@link BondLike}s.
 * @see Customizer
 */
public interface BondCustomizer<T extends BondLike> extends Customizer<T> {
}
