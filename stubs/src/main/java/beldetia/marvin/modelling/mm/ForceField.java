/*
 * Stand-in for the force fields (force fields are stand-ins, see the README): the common type of
 * the Dreiding and MMFF94 stand-ins, which calculate no energy.
 */
package beldetia.marvin.modelling.mm;

/**
 * A molecular mechanics force field.
 */
public interface ForceField {
}
