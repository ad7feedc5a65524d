/*
 * Serves structure conversion endpoints under rest-v1/util/convert. Three POST handlers take a
 * JSON request and return the service's String result as the body, declared as XML and described
 * as an MRV file. A GET handler lists the supported formats as JSON. The cleaner and hydrogenizer
 * receive the controller's import chain on each call, whereas the reaction converter reads
 * molecules through the conversion service it was built with. Each handler only delegates, and
 * checked exceptions from the services propagate to Spring.
 */
package com.beldetia.webservices.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.http.MediaType.APPLICATION_XML_VALUE;

import com.beldetia.webservices.core.implementation.CleanerService;
import com.beldetia.webservices.core.implementation.HydrogenizerService;
import com.beldetia.webservices.core.implementation.MolFormatService;
import com.beldetia.webservices.core.implementation.ReactionConverterService;
import com.beldetia.webservices.core.request.CleanRequest;
import com.beldetia.webservices.core.request.HydrogenizerRequest;
import com.beldetia.webservices.core.request.ReactionConvertRequest;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/util/convert")
public class ConvertController {

    private final ReactionConverterService reactionConverterService;
    private final HydrogenizerService hydrogenizerService;
    private final CleanerService cleanerService;
    private final MolFormatService molFormatService;
    /**
     * Same chain instance that the configuration gives the conversion service; it is stored here
     * only to forward to the cleaner and the hydrogenizer.
     */
    private final MoleculeImporterServiceChain importChain;

    public ConvertController(
            ReactionConverterService reactionConverterService, HydrogenizerService hydrogenizerService,
            CleanerService cleanerService, MolFormatService molFormatService, MoleculeImporterServiceChain importChain
    ) {
        this.reactionConverterService = reactionConverterService;
        this.hydrogenizerService = hydrogenizerService;
        this.cleanerService = cleanerService;
        this.molFormatService = molFormatService;
        this.importChain = importChain;
    }

    /**
     * The returned String is written unchanged as the response body with an XML content type, so
     * whatever text the service produces is what the client receives.
     */
    @Operation(summary = "Calculates the atom coordinates in a molecule.", responses = @ApiResponse(description = "MRV file"))
    @PostMapping(value = "/clean", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_XML_VALUE)
    public String clean(@RequestBody CleanRequest cleanRequest) throws Exception {
        return this.cleanerService.clean(cleanRequest, this.importChain);
    }

    @Operation(summary = "Adds or removes explicit hydrogens in a molecule.", responses = @ApiResponse(description = "MRV file"))
    @PostMapping(value = "/hydrogenizer", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_XML_VALUE)
    public String hydrogenyze(@RequestBody HydrogenizerRequest hydrogenizerReq) throws Exception {
        return this.hydrogenizerService.executeHydrogenization(hydrogenizerReq, this.importChain);
    }

    /**
     * Declares only IOException, unlike the other POST handlers, because this service call is the
     * only one not declared to throw Exception.
     */
    @Operation(summary = "Converts a simple molecule with a graphical arrow to a reaction molecule.", responses = @ApiResponse(description = "MRV file"))
    @PostMapping(value = "/reactionConverter", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_XML_VALUE)
    public String automapper(@RequestBody ReactionConvertRequest reactionConvertReq) throws IOException {
        return this.reactionConverterService.convert(reactionConvertReq);
    }

    /**
     * Served on GET with no request body; the list comes straight from MolFormatService.
     */
    @Operation(summary = "Lists all the available formats for molecule import/export.")
    @GetMapping(value = "/formats", produces = APPLICATION_JSON_VALUE)
    public List<String> formats() {
        return this.molFormatService.availableFormats();
    }

}
