/*
 * Three plain constants naming a reaction's direction, with no fields.
 */
package com.beldetia.inchi.connector;

public enum ReactionDirection {
	FORWARD,
	BACKWARD,
	EQUILIBRIUM
}
