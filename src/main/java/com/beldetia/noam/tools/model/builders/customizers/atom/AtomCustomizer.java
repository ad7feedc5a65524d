package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

/**
 * Customizer specialized to work with {@link Atom}s.
 * @see Customizer
 */
public interface AtomCustomizer extends Customizer<Atom> {
}
