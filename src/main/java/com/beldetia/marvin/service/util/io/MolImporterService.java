package com.beldetia.marvin.service.util.io;

import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Implementations may narrow IOException, as MolIOService does with MolFormatException.
 */
public interface MolImporterService {

	/**
	 * Converts a {@link String} to a {@link Molecule} using the specified import format.
	 *
	 * @param structure   the structure to convert
	 * @param inputParams the specified format for the source structure
	 * @return {@link Molecule} based on the provided structure
	 * @throws IOException e.g. issue with import.
	 */
	Molecule importMol(String structure, String inputParams) throws IOException;
}
