/*
 * Imports a molecule from a string in the given format and, when the result has fewer than two
 * dimensions, cleans it with dimension 2. Cleaning is best effort: a CleanException is only logged
 * at debug level and the uncleaned molecule is returned, while import failures still surface as
 * IOException.
 */
package com.beldetia.marvin.service.util.io;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.clean.CleanException;
import com.beldetia.marvin.service.clean.CleanService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostCleanMolImporterService implements MolImporterService {

    private static final Logger LOG = LoggerFactory.getLogger(PostCleanMolImporterService.class);

    @Override
    public Molecule importMol(String structure, String inputParams) throws IOException {
        Molecule importedMolecule = MolImporter.importMol(structure, inputParams);

        if (importedMolecule.getDim() < 2) {
            try {
                CleanService.cleanMolecule(importedMolecule, 2);
            } catch (CleanException e) {
                LOG.debug("Molecule can not be cleaned.");
            }
        }

        return importedMolecule;
    }
}
