/*
 * Exposes one JSON POST endpoint at the class path that passes the request unchanged to the
 * chemical service's hydrogenize method and maps the result with ResponseEntityMapper. The
 * controller does no branching itself, so any choice between adding and removing explicit
 * hydrogens is made by the service.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.hydrogenizer.HydrogenizerRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/structure/hydrogenize")
@Tags(@Tag(name = "Molecule hydrogenizer"))
public class HydrogenizerController {

    private final ChemicalService chemicalService;

    public HydrogenizerController(final ChemicalService service) {
        chemicalService = service;
    }

    @Operation(summary = "Adds or removes explicit hydrogens in a molecule.")
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> hydrogenizeMolecule(@RequestBody final HydrogenizerRequest request) {
        // The request is not bean-validated, so the service receives it exactly as bound from the
        // JSON body.
        final ChemicalServiceResponse response = chemicalService.hydrogenize(request);
        return new ResponseEntityMapper(response).map();
    }
}
