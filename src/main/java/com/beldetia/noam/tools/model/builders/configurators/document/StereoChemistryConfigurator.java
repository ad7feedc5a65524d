/*
 * Extends the configurator contract for stereo chemistry with a second entry point that also
 * receives a molecule alongside the stereo chemistry object.
 */
package com.beldetia.noam.tools.model.builders.configurators.document;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public interface StereoChemistryConfigurator extends Configurator<StereoChemistry> {

	void configureForMolecule(StereoChemistry sc, Molecule molecule);

}
