/*
 * Handles POST rest-v1/jws/search by binding the JSON body to a SearchRequest, running it through
 * ChemicalService.search, and translating the result into an HTTP response with
 * ResponseEntityMapper.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.search.SearchRequest;

import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws")
public class SearchController {

  private final ChemicalService chemicalService;

  public SearchController(ChemicalService service) {
    this.chemicalService = service;
  }

  @PostMapping("/search")
  public ResponseEntity<String> search(@RequestBody @Parameter(required = true)
                                       SearchRequest searchRequest) {
    ChemicalServiceResponse response = chemicalService.search(searchRequest);
    return new ResponseEntityMapper(response).map();
  }
}
