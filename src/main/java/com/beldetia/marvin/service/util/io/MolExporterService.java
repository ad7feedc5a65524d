package com.beldetia.marvin.service.util.io;

import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * The format string is passed as-is to the exporter. Implementations may narrow IOException to a
 * more specific subtype.
 */
public interface MolExporterService {

	/**
	 * Converts a {@link Molecule} to a {@link String} using the specified export format.
	 * @param mol {@link Molecule} to convert
	 * @param outputFormat the specified format for the converted structure
	 * @return {@link String} in the specified format
	 * @throws IOException e.g. issue with export.
	 */
	String exportMol(Molecule mol, String outputFormat) throws IOException;
}
