/*
 * Sets a radical-center value on each configured atom, either given directly or converted once
 * from text.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class RadicalCenterConfigurator implements AtomConfigurator  {

	private final RadicalCenter value;

	public RadicalCenterConfigurator(RadicalCenter value) {
		this.value = value;
	}

	public RadicalCenterConfigurator(BuilderContext context, String value) {
		// Conversion runs at construction through the context's converter factory, so any failure
		// in convert surfaces here and configure only hands over the stored result.
		this.value = context.getConverterFactory().getRadicalCenterConverter().convert(value);
	}

	@Override
	public void configure(Atom subject) {
		subject.setRadical(value);
	}
}
