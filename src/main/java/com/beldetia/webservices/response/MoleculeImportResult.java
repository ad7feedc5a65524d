package com.beldetia.webservices.response;

import beldetia.struc.Molecule;

import java.util.Optional;

/**
 * When parsing a molecular structure (or loading a previously validated one), the result can be only two fold: either
 * a valid molecule, or an exception explaining the reason for a failure.
 *
 */
public class MoleculeImportResult {
	/**
	 * Shared instance with neither a molecule nor an exception; isEmpty is true only for results
	 * built like this one.
	 */
	static final MoleculeImportResult EMPTY_RESULT = new MoleculeImportResult(null, null);

	private final Optional<Molecule> molecule;
	private final Optional<Exception> exception;

	/**
	 * Private so that the factories below keep the rule that a result holds at most one of the
	 * two.
	 */
	private MoleculeImportResult(Molecule mol, Exception exp) {
		this.molecule = Optional.ofNullable(mol);
		this.exception = Optional.ofNullable(exp);
	}

	public static MoleculeImportResult ofMolecule(Molecule mol) {
		if (null == mol) {
			throw new IllegalArgumentException("Null molecule is not accepted.");
		}

		return new MoleculeImportResult(mol, null);
	}

	public static MoleculeImportResult ofException(Exception exception) {
		if (null == exception) {
			throw new IllegalArgumentException("Null exception is not accepted.");
		}

		return new MoleculeImportResult(null, exception);
	}

	public static MoleculeImportResult empty() {
		return EMPTY_RESULT;
	}

	public boolean isEmpty() {
		return !molecule.isPresent() && !exception.isPresent();
	}

	public boolean hasMolecule() {
		return molecule.isPresent();
	}

	/**
	 * With no molecule present, this rethrows the stored exception; on an empty result,
	 * exception::get itself throws NoSuchElementException.
	 */
	public Molecule getMolecule() throws Exception {
		return molecule.orElseThrow(exception::get);
	}

	public boolean hasException() {
		return exception.isPresent();
	}

	/**
	 * Throws NoSuchElementException unless hasException is true.
	 */
	public Exception getException() {
		return exception.get();
	}


}
