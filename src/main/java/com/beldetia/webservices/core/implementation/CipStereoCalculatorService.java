/*
 * Computes CIP stereo descriptors for a requested structure and returns them together with the
 * molecule exported as MRV. The request imports its own molecule through a
 * MoleculeImporterServiceChain. The descriptors are calculated once, and the same collection goes
 * to the three CIPStereoUtil calls that fill the response with tetrahedral, double-bond and
 * atropisomer information.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.formats.MolExporter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;

import com.beldetia.webservices.core.request.SimpleStructureRequest;
import com.beldetia.webservices.core.response.CipStereoResponse;
import com.beldetia.webservices.utils.CIPStereoUtil;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import java.io.IOException;
import java.util.Collection;

public class CipStereoCalculatorService {

    /**
     * Uses the fallback importer chain. Any exception is wrapped in an IOException, including
     * failures in the stereo calculation or the MRV export.
     */
    @Deprecated
    public CipStereoResponse calculateCipStereo(SimpleStructureRequest structureRequest) throws IOException {
        try {
            return calculateCipStereo(structureRequest,
                MoleculeImporterServiceChain.MoleculeImporterServiceChainFallback.getInstance());
        } catch (Exception e) {
            throw new IOException("failed to import", e);
        }
    }

    public CipStereoResponse calculateCipStereo(SimpleStructureRequest structureRequest, MoleculeImporterServiceChain importer) throws Exception {
        Molecule mol = structureRequest.getMolecule(importer);
        Collection<CIPStereoDescriptorIface> stereoInfo = CIPStereoCalculator.calculateCIPStereoDescriptors(mol);
        CipStereoResponse response = new CipStereoResponse();
        CIPStereoUtil.addTetrahedralInfos(mol, stereoInfo, response);
        CIPStereoUtil.addDoubleBondInfos(mol, stereoInfo, response);
        CIPStereoUtil.addAtropInfos(mol, stereoInfo, response);
        addMoleculeSource(mol, response);
        return response;
    }

    private void addMoleculeSource(Molecule mol, CipStereoResponse response) throws IOException {
        // The header is added only when the response lacks it. The exported molecule then becomes
        // the response result.
        response.addHeaderIfNotPresent("result", "result", "MOLECULE", "CALCULATOR");
        response.setResult(MolExporter.exportToFormat(mol, "mrv"));
    }

}
