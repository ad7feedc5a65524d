/*
 * Aligns a batch of molecules to one shared reference. align imports every structure, picks the
 * reference by the requested rule, and passes it to Fix2DAlignmentService.fixMolecule. It then
 * runs the chosen aligner on each molecule, the reference included, and exports each one. The
 * output strings follow the input order.
 */
package com.beldetia.marvin.service.cleantocore;

import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.hitdisplay.alignment.BondRotatingAligner;
import com.beldetia.hitdisplay.alignment.PartialCleanAligner;
import com.beldetia.marvin.service.clean.CleanException;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentService;
import com.beldetia.marvin.service.util.io.MolIOService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanToCoreService {

    private static final Logger LOG = LoggerFactory.getLogger(CleanToCoreService.class);
    private static final String ERROR_REFMOL = "Reference molecule couldn't be found";
    private final MolIOService molIOService;

    public CleanToCoreService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    /**
     * Imports everything before choosing the reference, because SMALLEST and LARGEST must compare
     * every atom count. The list is returned only at the end, so any exception ends the call with
     * no partial result.
     */
    public List<String> align(CleanToCoreRequest request) throws IOException, CleanException {
        List<String> result = new ArrayList<>();
        List<Molecule> molecules = new ArrayList<>();
        for (String structure : request.getStructures()) {
            Molecule molecule = molIOService.importMol(structure, request.getInputFormat());
            molecules.add(molecule);
        }
        LOG.debug("Molecules imported successfully, format: {}", request.getInputFormat());
        Molecule refMolecule = getReferenceMolecule(molecules, request.getReference());
        // Runs once, before the loop, so that every molecule is aligned against the same prepared
        // reference.
        Fix2DAlignmentService.fixMolecule(refMolecule, "");
        LOG.debug("Molecule reference is set by: {}", request.getReference());
        for (Molecule molecule : molecules) {
            executeAlignment(refMolecule, molecule, request.getMethod());
            result.add(molIOService.exportMol(molecule, request.getOutputFormat()));
        }
        LOG.debug("Molecules exported successfully, format: {}", request.getOutputFormat());
        return result;
    }

    /**
     * Example: with atom counts 12, 5 and 9, FIRST and LARGEST both pick the first molecule and
     * SMALLEST picks the second. The orElseThrow branches only fire on an empty list.
     */
    private Molecule getReferenceMolecule(List<Molecule> molecules, AlignmentReference reference) {
        return switch (reference) {
            case FIRST -> molecules.get(0);
            case SMALLEST -> molecules.stream()
                    .min(Comparator.comparingInt(MoleculeGraph::getAtomCount))
                    .orElseThrow(() -> new IllegalArgumentException(ERROR_REFMOL));
            case LARGEST -> molecules.stream()
                    .max(Comparator.comparingInt(MoleculeGraph::getAtomCount))
                    .orElseThrow(() -> new IllegalArgumentException(ERROR_REFMOL));
        };
    }

    /**
     * Returns nothing, so each aligner's effect must be on molecule itself, which align then
     * exports.
     */
    private void executeAlignment(Molecule refMolecule, Molecule molecule, AlignmentMethod method) {
        switch (method) {
            case ROTATING_BONDS -> BondRotatingAligner.align(refMolecule, molecule);
            case PARTIAL_CLEAN -> PartialCleanAligner.align(refMolecule, molecule);
        }
    }
}
