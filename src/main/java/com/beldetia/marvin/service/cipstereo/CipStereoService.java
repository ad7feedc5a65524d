/*
 * Runs a CIP stereo calculation: it imports the request's structure, asks the library for all CIP
 * descriptors, then lets CIPStereoUtil sort them by type into a fresh response. Import failures
 * surface as MolFormatException before any calculation runs.
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.formats.MolFormatException;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;
import com.beldetia.marvin.service.util.uid.BondUIdToIndexMapper;

import java.util.Collection;

public class CipStereoService {

    /**
     * These are static, so one pair of mappers serves every instance and every call.
     */
    private static final AtomUIdToIndexMapper atomUIdToIndexMapper = new AtomUIdToIndexMapper();
    private static final BondUIdToIndexMapper bondUIdToIndexMapper = new BondUIdToIndexMapper();

    private final MolIOService molIOService;

    public CipStereoService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    public CipStereoResponse calculateStereo(CipStereoRequest request) throws MolFormatException {
        Molecule mol = molIOService.importMol(request.getStructure(), request.getInputParams());
        // The descriptor collection is computed once and shared by all three scans below.
        Collection<CIPStereoDescriptorIface> stereoInfo = CIPStereoCalculator.calculateCIPStereoDescriptors(mol);
        CipStereoResponse response = new CipStereoResponse();
        CIPStereoUtil.addTetrahedralInfos(atomUIdToIndexMapper, mol, stereoInfo, response);
        CIPStereoUtil.addDoubleBondInfos(atomUIdToIndexMapper, bondUIdToIndexMapper, mol, stereoInfo, response);
        CIPStereoUtil.addAtropInfos(atomUIdToIndexMapper, bondUIdToIndexMapper, mol, stereoInfo, response);
        return response;
    }
}
