/*
 * Offers cleaning for a single structure at the base path and for many structures at /batch. The
 * two handlers share the Java name cleanMolecule. Spring tells them apart by path, and Java tells
 * them apart by request type, which also selects the matching service overload.
 * ResponseEntityMapper turns each result into the HTTP response.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.clean.CleanBatchRequest;
import com.beldetia.marvin.service.clean.CleanRequest;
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
@RequestMapping("rest-v1/jws/structure/clean")
@Tags(@Tag(name = "Molecule Cleaner"))
public class CleanController {

    private final ChemicalService chemicalService;

    public CleanController(ChemicalService chemicalService) {
        this.chemicalService = chemicalService;
    }

    /**
     * value = "" maps this handler to the class path itself, so requests go to
     * rest-v1/jws/structure/clean with no suffix.
     */
    @Operation(summary = "Performs a clean operation on the given structure")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "400", description = "When not supported dimension is provided or molecule can not be parsed"),
            @ApiResponse(responseCode = "500", description = "When clean can not be performed, or result can not be exported")
    })
    @PostMapping(value = "", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> cleanMolecule(@RequestBody CleanRequest request) {
        // The CleanRequest type makes overload resolution pick the single-structure service
        // method. Its documented 400 also covers an unparsable molecule, which the batch
        // documentation does not mention.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.cleanMolecule(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }

    @Operation(summary = "Performs a clean operation on the given set of structures")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "400", description = "When not supported dimension is provided"),
            @ApiResponse(responseCode = "500", description = "When clean can not be performed, or result can not be exported")
    })
    @PostMapping(value = "/batch", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> cleanMolecule(@RequestBody CleanBatchRequest request) {
        // The CleanBatchRequest type routes this call to the batch overload of cleanMolecule on
        // the service. Renaming either request type or overload changes which service path runs.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.cleanMolecule(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }
}
