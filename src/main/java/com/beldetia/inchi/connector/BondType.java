/*
 * Seven plain bond-kind constants with no fields or behaviour of their own.
 */
package com.beldetia.inchi.connector;

public enum BondType {

	SINGLE,
	DOUBLE,
	TRIPLE,
	ALTERN,
	UP,
	DOWN,
	UP_OR_DOWN
}
