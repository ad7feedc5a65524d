/*
 * Exposes POST endpoints under rest-v1/util/calculate. Each one passes the request body straight
 * to one injected service and returns that service's result as JSON, with no logic of its own. The
 * services are built in the backend configuration, where conversion, reaction export and both
 * elemental analyses share one conversion service and import chain. The CIP stereo call is the
 * only one here that is handed the import chain directly. Any exception a service throws leaves
 * the handler unchanged and is left to Spring's request handling.
 */
package com.beldetia.webservices.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.beldetia.webservices.core.implementation.CipStereoCalculatorService;
import com.beldetia.webservices.core.implementation.ElementalAnalysisService;
import com.beldetia.webservices.core.implementation.MolConvertService;
import com.beldetia.webservices.core.implementation.PartialElementalAnalysisService;
import com.beldetia.webservices.core.implementation.ReactionConverterService;
import com.beldetia.webservices.core.request.ElementalAnalysisRequest;
import com.beldetia.webservices.core.request.PartialElementalAnalysisRequest;
import com.beldetia.webservices.core.request.SimpleMolConvertRequest;
import com.beldetia.webservices.core.request.SimpleReactionExportReqest;
import com.beldetia.webservices.core.request.SimpleStructureRequest;
import com.beldetia.webservices.core.response.CipStereoResponse;
import com.beldetia.webservices.core.response.ElementalAnalysisResponse;
import com.beldetia.webservices.core.response.PartialElementalAnalysisResponse;
import com.beldetia.webservices.response.MolConvertResponse;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/util/calculate")
@Tag(name = "calculate-controller", description = "Minimal calculations.")
public class CalculateController {

    private final MolConvertService molConvertService;
    private final ReactionConverterService reactionConverterService;
    private final ElementalAnalysisService elemAnalService;
    private final PartialElementalAnalysisService partialElemAnalService;
    /**
     * Held only to be passed to the CIP stereo service on each call; the other services here reach
     * the chain through the conversion service they were built with.
     */
    private final MoleculeImporterServiceChain importChain;
    private final CipStereoCalculatorService cipStereoCalculatorService;

    /**
     * Only stores the six collaborators, which the configuration supplies as shared singletons.
     */
    public CalculateController(
            MolConvertService molConvertService, ReactionConverterService reactionConverterService,
            ElementalAnalysisService elementalAnalysisService,
            PartialElementalAnalysisService partialElementalAnalysisService, MoleculeImporterServiceChain importChain,
            CipStereoCalculatorService cipStereoCalculatorService
    ) {
        this.molConvertService = molConvertService;
        this.reactionConverterService = reactionConverterService;
        this.elemAnalService = elementalAnalysisService;
        this.partialElemAnalService = partialElementalAnalysisService;
        this.importChain = importChain;
        this.cipStereoCalculatorService = cipStereoCalculatorService;
    }

    /**
     * This is the only endpoint that limits the request body to JSON through consumes. The others
     * accept any content type Spring can bind to their request class.
     */
    @Operation(summary = "Calculates CIP stereo value for molecules.")
    @PostMapping(value = "/cipStereoInfo", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    public CipStereoResponse getCipStereoInfo(@RequestBody SimpleStructureRequest structureRequest) throws Exception {
        return cipStereoCalculatorService.calculateCipStereo(structureRequest, importChain);
    }

    /**
     * Shares its Java method name with the reaction export handler. Spring tells the two apart by
     * path, and Java tells them apart by the request parameter type.
     */
    @Operation(summary = "Converts a molecule to a given format.")
    @PostMapping(value = "/molExport", produces = APPLICATION_JSON_VALUE)
    public MolConvertResponse convertMolecule(@RequestBody SimpleMolConvertRequest request) throws Exception {
        return molConvertService.convert(request);
    }

    /**
     * Goes through the reaction converter, which the configuration builds on top of the same
     * MolConvertService used by molExport.
     */
    @Operation(summary = "Converts a simple molecule with a graphical arrow to a reaction molecule.")
    @PostMapping(value = "/reactionExport", produces = APPLICATION_JSON_VALUE)
    public MolConvertResponse convertMolecule(@RequestBody SimpleReactionExportReqest request) throws Exception {
        return reactionConverterService.convertAndExport(request);
    }

    /**
     * Returns the service's whole list of responses as a JSON array, unlike the partial analysis
     * below, which returns a single object.
     */
    @Operation(summary = "Performs elemental analysis.")
    @PostMapping(value = "/elementalAnalysis", produces = APPLICATION_JSON_VALUE)
    public List<ElementalAnalysisResponse> analyze(@RequestBody ElementalAnalysisRequest analysisRequest) throws Exception {
        return elemAnalService.analyze(analysisRequest);
    }

    /**
     * Uses the same conversion service and factory wrapper as the full analysis, but not the
     * fragmenter.
     */
    @Operation(summary = "Performs partial elemental analysis.")
    @PostMapping(value = "/partialElementalAnalysis", produces = APPLICATION_JSON_VALUE)
    public PartialElementalAnalysisResponse partialAnalyze(@RequestBody PartialElementalAnalysisRequest request) throws Exception {
        return  partialElemAnalService.analyze(request);
    }
}
