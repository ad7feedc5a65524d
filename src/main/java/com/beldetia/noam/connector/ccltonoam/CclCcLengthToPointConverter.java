package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;

/**
 * Converts the carbon-carbon bond length against the fixed 1.54 angstroms.
 */
public class CclCcLengthToPointConverter implements Converter<Double, Double> {

	/**
	 * Converts the value from CCL internal units
	 * to Noam Points units.
	 * @param source the source
	 * @return converted value
	 */
	@Override
	public Double convert(Double source) {
		// Points per angstrom divided by 1.54, so a source of 1.0 becomes 28.0 / 1.54, about
		// 18.18, and 1.54 becomes 28.0.
		return source * new CclAngstromToPointConverter().convert(1.0) / 1.54;
	}
}
