package com.beldetia.marvin.service.markush;

import beldetia.struc.Molecule;

import java.util.function.Predicate;

/**
 * Facade for the various chemical filtering methods
 */
public interface MoleculeFilter extends Predicate<Molecule> {

}
