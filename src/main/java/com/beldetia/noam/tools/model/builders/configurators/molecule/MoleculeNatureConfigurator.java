package com.beldetia.noam.tools.model.builders.configurators.molecule;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A configurator used to configure the nature of the configured molecule.
 *
 * @see Molecule
 */
public class MoleculeNatureConfigurator implements MoleculeConfigurator {

    private final MoleculeNature nature;

    private MoleculeNatureConfigurator(final MoleculeNature nature) {
        this.nature = nature;
    }

    /**
     * Constructs a new MoleculeNatureConfigurator.
     *
     * @param builderContext builder context shared between all builders of the same NOAM object
     * @param value nature name of the configured molecule
     */
    public MoleculeNatureConfigurator(final BuilderContext builderContext, final String value) {
        // The name is converted when the configurator is built, so any conversion failure happens
        // here, before configure.
        this.nature = builderContext.getConverterFactory().getMoleculeNatureConverter().convert(value);
    }

    @Override
    public void configure(final Molecule subject) {
        subject.setNature(nature);
    }

    public static MoleculeNatureConfigurator createNoStructure() {
        return new MoleculeNatureConfigurator(MoleculeNature.NO_STRUCTURE);
    }
}
