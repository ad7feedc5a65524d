/*
 * Answers GET rest-v1/jws/version-info with JSON by asking VersionInfoService for version data and
 * converting its ChemicalServiceResponse into an HTTP response through ResponseEntityMapper, the
 * same mapping the chemistry controllers use.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.VersionInfoService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("rest-v1/jws/version-info")
@RestController
@Tags({@Tag(name = "Version Information")})
public class VersionInfoController {

  private final VersionInfoService versionInfoService;

  public VersionInfoController(VersionInfoService versionInfoService) {
    this.versionInfoService = versionInfoService;
  }

  // The produces setting means a client whose Accept header excludes JSON gets 406 from Spring
  // without the service being called.
  @Operation(summary = "Provides version information")
  @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity<String> getVersionInfo() {
    // An error status in this response reaches the client as the matching HTTP error code with its
    // body.
    ChemicalServiceResponse serviceResponse =
        versionInfoService.getVersionInfo();

    return new ResponseEntityMapper(serviceResponse).map();
  }
}
