/*
 * Provides a stereo-chemistry configurator whose two configure methods leave their arguments
 * untouched.
 */
package com.beldetia.noam.tools.model.builders.configurators.document;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.StereoChemistry;

public class NoopStereoChemistryConfigurator implements StereoChemistryConfigurator {

	public static final NoopStereoChemistryConfigurator INSTANCE = new NoopStereoChemistryConfigurator();

	/**
	 * The private constructor makes INSTANCE the only way to obtain one.
	 */
	private NoopStereoChemistryConfigurator() {

	}

	@Override
	public void configure(StereoChemistry subject) {

	}

	@Override
	public void configureForMolecule(StereoChemistry subject, Molecule molecule) {

	}
}
