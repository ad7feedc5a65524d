/*
 * Pairs each stereo type with an integer code from 0 to 3; forValue searches the constants
 * linearly, returning an empty Optional for any other code, e.g. 4.
 */
package com.beldetia.inchi.connector;

import java.util.Arrays;
import java.util.Optional;

public enum StereoType {

	// Type of stereo
	NONE(0),
	DOUBLE_BOND(1),
	TETRAHEDRAL(2),
	ALLENE(3);

	private final int value;

	StereoType(int value) {
		this.value = value;
	}
	
	public static Optional<StereoType> forValue(int value)
	{
		return Arrays.asList(StereoType.values()).stream().filter(x -> x.value == value).findFirst();
	}
}
