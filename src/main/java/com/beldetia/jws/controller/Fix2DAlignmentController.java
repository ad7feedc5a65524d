/*
 * Provides 2D alignment fixing for one structure at the class path and for a set of structures at
 * /batch. Both handlers are named fix2DMolecule and differ only in request type. Java overload
 * resolution also uses that type to pick the matching fix2DAlignment overload on the shared
 * chemical service. ResponseEntityMapper converts either service result into the JSON HTTP
 * response.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentBatchRequest;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentRequest;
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
@RequestMapping("rest-v1/jws/structure/fix2d")
@Tags(@Tag(name = "Molecule 2D alignment fixer"))
public class Fix2DAlignmentController {

    private final ChemicalService chemicalService;

    public Fix2DAlignmentController(ChemicalService chemicalService) {
        this.chemicalService = chemicalService;
    }

    /**
     * Both handlers carry the same 400 and 500 descriptions, so any change to the documented error
     * behaviour must be made in both places.
     */
    @Operation(summary = "Performs a 2D alignment fix operation on the given structure")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "400", description = "When the input given is invalid or missing"),
            @ApiResponse(responseCode = "500", description = "When fix 2D can not be performed, or result can not be exported")
    })
    @PostMapping(value = "", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> fix2DMolecule(@RequestBody Fix2DAlignmentRequest request) {
        // The static type Fix2DAlignmentRequest selects the single-structure fix2DAlignment
        // overload on the service.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.fix2DAlignment(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }

    @Operation(summary = "Performs a 2D alignment fix operation on the given set of structures")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "400", description = "When the input given is invalid or missing"),
            @ApiResponse(responseCode = "500", description = "When fix 2D can not be performed, or result can not be exported")
    })
    @PostMapping(value = "/batch", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> fix2DMolecule(@RequestBody Fix2DAlignmentBatchRequest request) {
        // The Fix2DAlignmentBatchRequest type selects the batch overload. The endpoint differs
        // from the single one only by the /batch suffix, so clients choose single or batch
        // behaviour by path.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.fix2DAlignment(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }
}
