/*
 * Exposes one JSON POST endpoint, at the class path itself, that aligns a collection of structures
 * to a reference molecule. The request goes whole to the chemical service's cleanToCore method.
 * ResponseEntityMapper turns the returned service response into the HTTP reply, and the controller
 * keeps no per-request state.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.cleantocore.CleanToCoreRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/structure/clean-to-core")
@Tags(@Tag(name = "Molecule relative aligner"))
public class CleanToCoreController {

    private final ChemicalService chemicalService;

    public CleanToCoreController(ChemicalService chemicalService) {
        this.chemicalService = chemicalService;
    }

    /**
     * The 400 and 500 entries only document outcomes for the API description. The response
     * actually returned is whatever ResponseEntityMapper builds from the service result.
     */
    @Operation(summary = "Performs alignment operation on a collection of structures based on a reference molecule")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "400", description = "When not supported parameter is provided or molecule can not be parsed"),
            @ApiResponse(responseCode = "500", description = "When alignment can not be performed, or result can not be exported")
    })
    @PostMapping(value = "", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> cleanToCore(@RequestBody CleanToCoreRequest request) {
        // The parameter has no validation annotation, so any rejection of unsupported parameters
        // happens in the service rather than through bean validation.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.cleanToCore(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }
}
