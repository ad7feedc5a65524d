/*
 * Serves the aggregated calculation endpoint. A POST to /calculate carries one structure plus the
 * calculations wanted, and Spring validates the body through @Valid. The chemical service then
 * runs the calculations, and ResponseEntityMapper builds the JSON response.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.calculation.AggregatedCalculationsRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import jakarta.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/calculator")
@Tags(@Tag(name = "Calculator"))
public class CalculatorController {
    /**
     * This is a compile-time constant, as annotation attributes require, and it supplies the
     * documented 400 description below. MarkushController declares the same text separately.
     */
    public static final String UN_PARSABLE_STRUCTURE_OR_OTHER_INVALID = "Un-parsable structure or other invalid value in the request.";

    private final ChemicalService chemicalService;

    public CalculatorController(ChemicalService chemicalService) {
        this.chemicalService = chemicalService;
    }

    /**
     * The mapping declares no consumes type, unlike most sibling controllers, so the request
     * Content-Type is not narrowed here.
     */
    @Operation(summary = "Proceed multiple calculations on a single structure.")
    @ApiResponses(value = {@ApiResponse(responseCode = "400", description = UN_PARSABLE_STRUCTURE_OR_OTHER_INVALID)})
    @PostMapping(path = "/calculate", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> calculateAggregated(
            @Parameter(description = "Json structure that contains the structure and the needed calculations.", required = true)
            @RequestBody(required = true)
            @Valid AggregatedCalculationsRequest request
    ) {
        // This runs only after bean validation passes, because Spring rejects a failed @Valid
        // check before entering the method. The service therefore sees only requests that satisfy
        // the declared constraints.
        var response = chemicalService.calculateAggregated(request);
        return new ResponseEntityMapper(response).map();
    }
}
