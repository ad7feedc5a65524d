/*
 * Holds a raw structure string and its format, and turns them into a Molecule on demand through
 * MolIOService. Callers create it with of and then call importMol. The first successful call
 * imports and caches the Molecule, and later calls return that same instance. Failures surface as
 * CalculatorException.
 */
package com.beldetia.marvin.service.calculation;

import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.io.MolIOService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputStructure {

    private static final Logger LOG = LoggerFactory.getLogger(InputStructure.class);

    private final String structure;
    private final String format;
    /**
     * Null until the first successful import; if importing throws, it stays null and the next call
     * tries again.
     */
    private Molecule molecule;

    private final MolIOService molIOService;

    public static InputStructure of(
            final MolIOService molIOService,
            final String structure,
            final String inputFormat) {
        return new InputStructure(molIOService, structure, inputFormat);
    }

    private InputStructure(final MolIOService molIOService, final String structure, final String inputFormat) {
        this.molIOService = molIOService;
        this.structure = structure;
        this.format = inputFormat;
    }

    /**
     * Only null is rejected here; any other string, empty included, goes on to the importer.
     */
    public void checkThatStructureIsPresent() {
        if (structure == null) {
            throw new CalculatorException("Structure is missing");
        }
    }

    public Molecule importMol() {
        if (molecule == null) {
            checkThatStructureIsPresent();
            this.molecule = importMol(molIOService, this.structure, this.format);
        }
        return this.molecule;
    }

    private static Molecule importMol(MolIOService molIOService, String molecule, String format) {
        LOG.debug("Importing: {} as {}", molecule, format);
        try {
            final Molecule m = molIOService.importMol(molecule, format);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Imported: {}", m);
            }
            return m;
        } catch (IOException e) {
            LOG.debug("Could not import molecule: {} as {}", molecule, format, e);
            throw new CalculatorException("Could not import: '" + molecule + "'", e);
        }
    }
}
