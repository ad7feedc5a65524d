/*
 * Applies one stored enhanced-stereo value to every atom it configures; the value is set exactly
 * as given to the constructor.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.EnhancedStereo;

public class EnhancedStereoConfigurator implements AtomConfigurator {

	private EnhancedStereo value;

	public EnhancedStereoConfigurator(EnhancedStereo value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setEnhancedStereo(value);
	}
}
