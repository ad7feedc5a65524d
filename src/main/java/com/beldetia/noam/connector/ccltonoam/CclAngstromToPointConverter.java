package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.CclConstants;
import com.beldetia.noam.connector.Converter;

/**
 * Converts from angstrom to Point units using scaling factor of 28.0.
 */
public class CclAngstromToPointConverter implements Converter<Double, Double> {

	/**
	 * Converts the value from angstrom to point units using scaling factor of 28.0.
	 * @param source the value to be converted
	 * @return the converted value
	 */
	@Override
	public Double convert(Double source) {
		// One angstrom maps to 28 points, so 1.54 becomes 43.12; a null source throws
		// NullPointerException on unboxing.
		return source * CclConstants.DEFAULT_SCALE;
	}
}
