package com.beldetia.marvin.service.util.io;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;

public class MolIOService implements MolExporterService, MolImporterService {

	/**
	 * Converts a {@link Molecule} to a {@link String} using the specified export format.
	 *
	 * @param mol          {@link Molecule} to convert
	 * @param outputFormat the specified format for the converted structure
	 * @return {@link String} in the specified format
	 * @throws MolFormatException if there is an issue with exporting the molecule.
	 */
	@Override
	public String exportMol(Molecule mol, String outputFormat) throws MolFormatException {
		try {
			return MolExporter.exportToFormat(mol, outputFormat);
		} catch (IOException e) {
			// The format is appended in parentheses with no separating space, so callers can see
			// which format failed.
			throw new MolFormatException (e.getMessage() + "(" + outputFormat + ")", e);
		}
	}

	/**
	 * Converts a {@link String} to a {@link Molecule} using the specified import format.
	 *
	 * @param structure   the structure to convert
	 * @param inputParams the specified format for the source structure
	 * @return {@link Molecule} based on the provided structure
	 * @throws MolFormatException if there is an issue with importing the molecule.
	 */
	@Override
	public Molecule importMol(String structure, String inputParams) throws MolFormatException {
		try {
			// Import failures are rethrown as MolFormatException, which carries the input
			// parameters in its message and keeps the cause.
			return MolImporter.importMol(structure, inputParams);
		} catch (IOException e) {
			throw new MolFormatException (e.getMessage() + "(" + inputParams + ")", e);
		}
	}
}
