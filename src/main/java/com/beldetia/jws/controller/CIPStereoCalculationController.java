/*
 * Exposes one JSON POST endpoint that hands a CIP stereo request to the shared chemical service
 * and turns the service result into an HTTP response through ResponseEntityMapper. The controller
 * keeps no state beyond the injected service and does no transformation of its own.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.cipstereo.CipStereoRequest;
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
@RequestMapping("rest-v1/jws/stereo/cip")
@Tags(@Tag(name = "CIP Stereo Calculator"))
public class CIPStereoCalculationController {

    private final ChemicalService chemicalService;

    public CIPStereoCalculationController(
            final ChemicalService service) {
        chemicalService = service;
    }

    @Operation(summary = "Calculates CIP stereo value for molecules.")
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> getCipStereoInfo(@RequestBody final CipStereoRequest request) {
        // The parameter carries no @Valid, so any checking of the request is left to the service.
        final ChemicalServiceResponse response = chemicalService.calculateCipStereo(request);
        return new ResponseEntityMapper(response).map();
    }
}
