package com.beldetia.noam.tools.model.builders.configurators.molecule;

import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A configurator used to specify the estimated chirality of molecule atoms.
 *
 * @see Molecule
 * @see ChiralityInterpretation
 */
public class ChiralityInterpretationConfigurator implements MoleculeConfigurator {

    private final ChiralityInterpretation value;

    /**
     * This is used only by the factory methods, which supply fixed values and skip the name
     * converter.
     */
    private ChiralityInterpretationConfigurator(final ChiralityInterpretation value){
        this.value = value;
    }

    /**
     * Constructs a new ChiralityInterpretationConfigurator. The given name is converted into a
     * {@link ChiralityInterpretation} by the chirality interpretation converter of the builder context.
     *
     * @param builderContext shared builder context between all builders of the same NOAM object
     * @param value a name of predefined chirality interpretation
     */
    public ChiralityInterpretationConfigurator(BuilderContext builderContext, String value) {
        // The name is converted when the configurator is built, so an unrecognized name fails here
        // and not during configure.
        this.value = builderContext.getConverterFactory().getChiralityInterpretationConverter()
                .convert(value);
    }

    @Override
    public void configure(final Molecule subject) {
        subject.setChiralityInterpretation(value);
    }

    public static ChiralityInterpretationConfigurator createUnknown() {
        return new ChiralityInterpretationConfigurator(ChiralityInterpretation.UNKNOWN);
    }

    public static ChiralityInterpretationConfigurator createAbsolute() {
        return new ChiralityInterpretationConfigurator(ChiralityInterpretation.ABSOLUTE);
    }
}
