/*
 * Serves NMR prediction on POST rest-v1/jws/nmr. The JSON body is bound to an NMRPredictorRequest
 * and handed to ChemicalService.calculateNmr. The resulting status and body become the HTTP
 * response through ResponseEntityMapper, the same mapping every other ChemicalService controller
 * here uses.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.nmrpredictor.NMRPredictorRequest;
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
@RequestMapping("rest-v1/jws/nmr")
@Tags({@Tag(name = "NMR predictor")})
public class NMRPredictorController {

  private final ChemicalService chemicalService;

  public NMRPredictorController(ChemicalService service) {
    this.chemicalService = service;
  }

  // Because the mapping sets consumes and produces to JSON, Spring answers 415 for a non-JSON
  // Content-Type and 406 for an Accept header that excludes JSON, before calculateNMR runs.
  @Operation(summary = "Performs NMR prediction on a molecule.")
  @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE,
               produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity<String> calculateNMR(@RequestBody NMRPredictorRequest nmrPredictorRequest) {
    // Any prediction failure reported in the service response's status comes back as 400, 500 or
    // the license code, not as an exception.
    ChemicalServiceResponse serviceResponse = chemicalService.calculateNmr(nmrPredictorRequest);
    return new ResponseEntityMapper(serviceResponse).map();
  }
}
