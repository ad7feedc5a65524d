package com.beldetia.noam.tools.model.builders.configurators.molecule;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

/**
 * A super type of all Molecule configurators, used to configure molecules.
 *
 * @see Molecule
 */
public interface MoleculeConfigurator extends Configurator<Molecule> {}
