/*
 * Stand-in for the Dreiding force field (force fields are stand-ins, see the README): the model is
 * not in the code, so it calculates nothing.
 */
package beldetia.marvin.modelling.mm;

/**
 * The Dreiding force field.
 */
public class Dreiding implements ForceField {
}
