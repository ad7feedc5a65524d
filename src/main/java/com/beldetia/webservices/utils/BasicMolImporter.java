/*
 * Imports with the structure library's MolImporter. importMol turns any failure into null, while
 * safeImportMol overrides the interface default and imports directly, so the exception is kept in
 * the result.
 */
package com.beldetia.webservices.utils;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.webservices.response.MoleculeImportResult;

public class BasicMolImporter implements MoleculeImporter {

    @Override
    public Molecule importMol(String source, String opts) {
        try {
            return MolImporter.importMol(source, opts);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public MoleculeImportResult safeImportMol(String source, String opts) {
        try {
            return MoleculeImportResult.ofMolecule(MolImporter.importMol(source, opts));
        } catch (Exception e) {
            return MoleculeImportResult.ofException(e);
        }
    }
}
