/*
 * Contract for one importer in a chain. The default safeImportMol sorts an import into three
 * outcomes: null gives an empty result, a molecule a filled one, and an exception an error result.
 */
package com.beldetia.webservices.utils;

import beldetia.struc.Molecule;

import com.beldetia.webservices.response.MoleculeImportResult;

public interface MoleculeImporter {
    Molecule importMol(String source, String opts);
    default MoleculeImportResult safeImportMol(String source, String opts) {
        try {
            Molecule m = importMol(source, opts);
            if (m == null) {
                return MoleculeImportResult.empty();
            } else {
                return MoleculeImportResult.ofMolecule(m);
            }
        } catch (Exception e) {
            return MoleculeImportResult.ofException(e);
        }
    }
}
