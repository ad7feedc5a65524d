/*
 * Turns a submitted structure into a reaction exported as MRV text, optionally auto-mapping it,
 * and can pass that text on to the molecule converter for a second export. convert imports the
 * structure through the injected MolConvertService, turns the molecule into a reaction with
 * MolConvertUtils, maps it when the request asks for the complete style, then exports.
 * convertAndExport builds a new reaction request from the simple one, runs convert, and hands the
 * resulting string and the caller's target format to MolConvertService.convert.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.webservices.core.request.ReactionConvertParameter;
import com.beldetia.webservices.core.request.ReactionConvertRequest;
import com.beldetia.webservices.core.request.SimpleMolConvertRequest;
import com.beldetia.webservices.core.request.SimpleReactionExportReqest;
import com.beldetia.webservices.core.request.SimpleStructureRequest;
import com.beldetia.webservices.response.MolConvertResponse;
import com.beldetia.webservices.utils.MolConvertUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class ReactionConverterService {

    private final MolConvertService service;


    public ReactionConverterService(MolConvertService service) {
        this.service = service;
    }

    public String convert(ReactionConvertRequest reactionConvertReq) throws IOException {
        Molecule mol = importRequest(reactionConvertReq);
        RxnMolecule rxn = MolConvertUtils.convertToRxn(mol);
        automapRxn(reactionConvertReq, rxn);

        // When no reaction comes back, the imported molecule itself is exported instead.
        if (rxn != null) {
            mol = rxn;
        }

        return MolExporter.exportToFormat(mol, "mrv:P");
    }

    private Molecule importRequest(SimpleStructureRequest request) throws IOException {
        try {
            return service.importRequest(request);
        } catch (Exception e) {
            throw new IOException("Could not import", e);
        }
    }

    /**
     * Mapping runs only when parameters are present, their style equals COMPLETE_MAPPING_STYLE and
     * a reaction exists; a null parameters object skips it.
     */
    private static void automapRxn(ReactionConvertRequest reactionConvertReq, RxnMolecule rxn) {
        if (reactionConvertReq.getParameters() != null) {
            if (ReactionConvertParameter.COMPLETE_MAPPING_STYLE.equals(reactionConvertReq.getParameters().getAutoMappingStyle())) {
                if (rxn != null) {
                    AutoMapper.mapReaction(new Molecule[]{rxn});
                }
            }
        }
    }

    @Deprecated
    public MolConvertResponse convertAndExport(SimpleReactionExportReqest request, HttpServletRequest servletRequest) throws Exception {
        return convertAndExport(request);
    }

    public MolConvertResponse convertAndExport(SimpleReactionExportReqest request) throws Exception {
        // The new request keeps null parameters and an empty input format, so convert does no
        // auto-mapping on this path.
        ReactionConvertRequest rconvert = new ReactionConvertRequest();
        rconvert.setStructure(request.getStructure());
        String result = convert(rconvert);
        SimpleMolConvertRequest simpleRequest = new SimpleMolConvertRequest();
        simpleRequest.setStructure(result);
        simpleRequest.setParameters(request.getParameters());
        return service.convert(simpleRequest);
    }
}
