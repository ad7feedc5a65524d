/*
 * Sets one stored point as the location of a model element, but only for atoms and abbreviations;
 * any other element passes through configure unchanged.
 */
package com.beldetia.noam.tools.model.builders.configurators;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;

public class LocationConfigurator implements Configurator<ModelElement> {

	private Point value;

	/**
	 * Every element this configures receives the same point reference.
	 */
	public LocationConfigurator(Point value) {
		this.value = value;
	}

	@Override
	public void configure(ModelElement subject) {
		if (subject instanceof Atom) {
			((Atom) subject).setLocation(value);
		}

		if (subject instanceof Abbreviation) {
			((Abbreviation) subject).setLocation(value);
		}
	}

}
