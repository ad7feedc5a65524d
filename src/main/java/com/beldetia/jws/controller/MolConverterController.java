/*
 * Exposes a POST endpoint under rest-v1/jws/molconvert that binds the JSON body to a
 * MolConverterRequest, passes it to the injected ChemicalService, and turns the returned status
 * and body into an HTTP response through ResponseEntityMapper. The controller keeps no state
 * besides the service reference.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.molconverter.MolConverterRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/molconvert")
@Tag(name = "Molecule format converter")
public class MolConverterController {

  private final ChemicalService chemicalService;

  public MolConverterController(ChemicalService chemicalService) {
    this.chemicalService = chemicalService;
  }

  @Operation(summary = "Converts the molecule to another format.")
  @PostMapping
  public ResponseEntity<String> convert(@RequestBody MolConverterRequest molConverterRequest) {
    // The HTTP code is chosen by this result's status, not here: OK maps to 200, BAD_REQUEST to
    // 400, INTERNAL_ERROR to 500, LICENSE_ERROR to the code that status carries.
    ChemicalServiceResponse response = chemicalService.molConvert(molConverterRequest);
    return new ResponseEntityMapper(response).map();
  }
}
