/*
 * Groups two structure endpoints under a class-level path that fixes JSON as the produced type. A
 * POST applies several checkers and fixers to one molecule, and a GET lists the available checkers
 * with their fixers. Both delegate to the shared chemical service and convert its result with
 * ResponseEntityMapper.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.structurechecker.request.StructureCheckerFixerRequest;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE, value = "/rest-v1/jws/structure")
public class CheckerFixerController {

    private final ChemicalService chemicalService;

    public CheckerFixerController(ChemicalService service) {
        chemicalService = service;
    }

    /**
     * No consumes type is set on this POST, so the mapping does not restrict the body's content
     * type.
     */
    @PostMapping(value = "/check-fix")
    @Operation(description = "Apply multiple checkers and fixers on the same molecule at once")
    public ResponseEntity<String> fixMultipleGeneral(
            @RequestBody final StructureCheckerFixerRequest request) {
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.checkFix(request);
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }

    @GetMapping(value = "/checkers-fixers")
    @Operation(description = "Lists available checkers with their corresponding fixers")
    @ResponseBody
    public ResponseEntity<String> checkFixGeneral() {
        // This takes no input, so the listing depends only on what the service reports.
        final ChemicalServiceResponse chemicalServiceResponse = chemicalService.listCheckersWithFixers();
        return new ResponseEntityMapper(chemicalServiceResponse).map();
    }
}
