/*
 * Turns the stereo-care query flag on or off for each configured bond, writing into the bond's
 * query object.
 */
package com.beldetia.noam.tools.model.builders.configurators.bond;

import com.beldetia.noam.model.BondLike;

public class StereoCareConfigurator implements BondConfigurator {

	private boolean enable;

	public StereoCareConfigurator(boolean enable) {
		this.enable = enable;
	}

	@Override
	public void configure(BondLike subject) {
		subject.getQueries().setStereoCare(enable);
	}
}
