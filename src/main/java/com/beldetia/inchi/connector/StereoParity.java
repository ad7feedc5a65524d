/*
 * Pairs each stereo parity with an integer code from 0 to 4; forValue searches the constants
 * linearly, returning an empty Optional for any other code, e.g. 5 or -1.
 */
package com.beldetia.inchi.connector;

import java.util.Arrays;
import java.util.Optional;

public enum StereoParity {

	// Parity of stereo
	NONE(0),
	ODD(1),
	EVEN(2),
	UNKNOWN(3),
	UNDEFINED(4);
	
	private final int value;

	StereoParity(int value) {
		this.value = value;
	}
	
	public static Optional<StereoParity> forValue(int value)
	{
		return Arrays.asList(StereoParity.values()).stream().filter(x -> x.value == value).findFirst();
	}
}
