/*
 * Reads molecule text through MolIOService, corrects its 2D layout in place with Fixer2D using the
 * caller's option string, and writes it back in the requested output format. The single-request
 * path lets import and export exceptions propagate to the caller. The batch path records a format
 * error for each failing structure and carries on. Both paths share fixMolecule, which turns any
 * fixer failure into an unchecked exception.
 */
package com.beldetia.marvin.service.fix2daligment;

import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fix2DAlignmentService {

    private final static Logger LOG = LoggerFactory.getLogger(Fix2DAlignmentService.class);
	
    private final MolIOService molIOService;

    public Fix2DAlignmentService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    public Fix2DAlignmentResponse fix2D (Fix2DAlignmentRequest request) throws IOException {
        LOG.debug("Start processing Fixer2DRequest {}", LogStandardizer.safeString(request.toString()));

        final Molecule mol = molIOService.importMol(request.getStructure(), request.getInputFormat());
        fixMolecule(mol, request.getOpts());

        LOG.debug("Finished processing Fixer2DRequest");

        Fix2DAlignmentResponse response = new Fix2DAlignmentResponse();
        // fixMolecule changes mol in place, so exporting the same object yields the fixed
        // coordinates.
        response.setStructure(molIOService.exportMol(mol, request.getOutputFormat()));

        return response;
    }
    
	public Fix2DAlignmentBatchResponse fix2D(Fix2DAlignmentBatchRequest request) {
		LOG.debug("Start processing Fixer2DBatchRequest {}", LogStandardizer.safeString(request.toString()));
		List<Fix2DAlignmentBatchResult> results = new ArrayList<>();

		// Results follow the order of the request's structures. Only MolFormatException is caught,
		// so a RuntimeException from fixMolecule aborts the whole batch.
		for (String structure : request.getStructures()) {
			try {
				Molecule mol = molIOService.importMol(structure, request.getInputFormat());
                fixMolecule(mol, request.getOpts());

				String fixedStructure = molIOService.exportMol(mol, request.getOutputFormat());

				// On success the error message is an empty string, not null.
				results.add(new Fix2DAlignmentBatchResult(fixedStructure, true, ""));
			} catch (MolFormatException error) {
				results.add(new Fix2DAlignmentBatchResult(null, false, error.getMessage()));
			}
		}
		
        LOG.debug("Finished processing Fixer2DBatchRequest");
		return new Fix2DAlignmentBatchResponse(results);
	}

    public static void fixMolecule(Molecule mol, String opts) {
        LOG.debug("Performing fix structure.");
        try {
            Fixer2D.fixStructure(mol, opts);

        } catch (Exception e) {
            LOG.debug("Fixer2D failed for molecule: {}", mol);
            // Both the log line and the message embed the molecule's toString, and the original
            // exception is kept as the cause.
            throw new RuntimeException("Fixer2D failed for molecule: " + mol, e);
        }
    }
	
}
