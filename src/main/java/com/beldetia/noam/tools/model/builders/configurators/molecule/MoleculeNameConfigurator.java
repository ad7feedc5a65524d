package com.beldetia.noam.tools.model.builders.configurators.molecule;

import com.beldetia.noam.model.Molecule;

/**
 * A configurator used to configure names of molecules.
 *
 * @see Molecule
 */
public class MoleculeNameConfigurator implements MoleculeConfigurator {

    private String name;

    /**
     * Constructs a new MoleculeNameConfigurator.
     *
     * @param name the desired name of the built molecule
     */
    public MoleculeNameConfigurator(String name) {
        this.name = name;
    }

    @Override
    public void configure(final Molecule subject) {
        // The name is stored as given; a null name is passed on to the molecule unchanged.
        subject.setName(name);
    }
}
