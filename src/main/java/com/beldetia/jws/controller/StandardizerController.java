/*
 * Provides POST rest-v1/jws/structure/aromatize. The JSON body becomes an AromatizerRequest,
 * ChemicalService.aromatize processes it, and ResponseEntityMapper turns the returned status and
 * body into the HTTP reply. The controller holds only the service reference.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.aromatizer.AromatizerRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/structure")
@Tags({@Tag(name = "Molecule Standardizer")})
public class StandardizerController {

  private final ChemicalService chemicalService;

  public StandardizerController(ChemicalService chemicalService) {
    this.chemicalService = chemicalService;
  }

  // The documented responses list only 200, yet the mapper can also return 400, 500 or the license
  // status code, so those outcomes are absent from the generated API description.
  @Operation(summary = "Aromatizes/Dearomatizes the list of structures with the specified settings")
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "Structures have gotten aromatized/dearomatized"),
  })
  @PostMapping("/aromatize")
  public ResponseEntity<String> aromatize(@RequestBody @Parameter(required = true)
                                          AromatizerRequest aromatizerRequest) {
    // The service response is passed on unchanged; its body string becomes the HTTP body for every
    // status, including errors.
    ChemicalServiceResponse response = chemicalService.aromatize(aromatizerRequest);

    return new ResponseEntityMapper(response).map();
  }
}
