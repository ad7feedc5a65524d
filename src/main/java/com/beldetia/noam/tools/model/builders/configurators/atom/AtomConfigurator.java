/*
 * Narrows the generic configurator to atoms, grouping the atom-specific setters under one type.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface AtomConfigurator extends Configurator<Atom> {

}
