/*
 * Imports a molecule from a clean request, cleans it in the requested dimension with the request's
 * options, and returns it as text in the mrv:P export format. A non-empty fixed array selects
 * partialCleanWithStereo with that array. Otherwise the whole molecule goes through Cleaner.clean.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.webservices.core.request.CleanRequest;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import java.io.IOException;

/**
 * If format-specific stereo handling is needed, it is worth supplying a format aware importer.
 */
public class CleanerService {

    /**
     * Delegates with the fallback importer chain. Any exception, not only an import failure,
     * surfaces as an IOException with the message "error at import".
     */
    @Deprecated
    public String clean(CleanRequest cleanRequest) throws IOException {
        try {
            return clean(cleanRequest, MoleculeImporterServiceChain.MoleculeImporterServiceChainFallback.getInstance());
        } catch (Exception e) {
            throw new IOException("error at import", e);
        }
    }

    public String clean(CleanRequest cleanRequest, MoleculeImporterServiceChain molIMporter) throws Exception {
        Molecule mol = cleanRequest.getMolecule(molIMporter);
        // A null fixed array and an empty one both lead to the full clean in the else branch.
        if (cleanRequest.getParameters().getFixed() != null
            && cleanRequest.getParameters().getFixed().length != 0) {
            Cleaner.partialCleanWithStereo(mol, cleanRequest.getParameters().getDim(), cleanRequest.getParameters().getFixed(),
                cleanRequest.getParameters().getOpts());
        } else {
            Cleaner.clean(mol, cleanRequest.getParameters().getDim(), cleanRequest.getParameters().getOpts());
        }

        return MolExporter.exportToFormat(mol, "mrv:P");
    }
}
