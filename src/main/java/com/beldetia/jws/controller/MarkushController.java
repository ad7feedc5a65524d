/*
 * Exposes a single JSON POST endpoint at the class path for Markush enumeration. Spring binds the
 * request and validates it through @Valid before the handler runs. The handler then asks the
 * shared chemical service to enumerate and converts the result with ResponseEntityMapper. The
 * string constants feed the OpenAPI annotations, which need compile-time values.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.markush.MarkushEnumerationRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/markush/enumerate")
public class MarkushController {

    /**
     * This is public and has the same text as the constant in CalculatorController. The two are
     * separate declarations, so changing one leaves the other as it is.
     */
    public static final String UN_PARSABLE_STRUCTURE_OR_OTHER_INVALID = "Un-parsable structure or other invalid value in the request.";
    private static final String JSON_STRUCTURE_THAT_CONTAINS_THE_STRUCTURE_AND_THE_PARAMETERS = "Json structure that contains the structure and the needed parameters.";
    private final ChemicalService chemicalService;

    public MarkushController(ChemicalService chemicalService) {
        this.chemicalService = chemicalService;
    }

    @Operation(summary = "Markush enumeration.")
    @ApiResponses(value = {@ApiResponse(responseCode = "400", description = UN_PARSABLE_STRUCTURE_OR_OTHER_INVALID)})
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> enumerateSequential(
            @Parameter(description = JSON_STRUCTURE_THAT_CONTAINS_THE_STRUCTURE_AND_THE_PARAMETERS, required = true)
            @RequestBody
            @Valid MarkushEnumerationRequest request) {
        // This runs only after bean validation succeeds, because Spring answers a failed check
        // before the method is entered.
        final ChemicalServiceResponse response = chemicalService.enumerate(request);
        return new ResponseEntityMapper(response).map();
    }
}
