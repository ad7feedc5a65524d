/*
 * Exposes license grant endpoints for a single request and for a batch. The class has no
 * class-level mapping, so each method spells out its full path. Both handlers call grantLicense on
 * the injected LicenseService, where the argument's static type selects the single or batch
 * overload. ResponseEntityMapper converts each result.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.license.LicenseGrantBatchRequest;
import com.beldetia.marvin.service.license.LicenseGrantRequest;
import com.beldetia.marvin.service.license.LicenseService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MarvinLicenseController {

    private final LicenseService licenseService;

    public MarvinLicenseController(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @PostMapping(value = "/rest-v1/jws/license/grant", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> grantLicense(@RequestBody LicenseGrantRequest request) {
        final ChemicalServiceResponse response = licenseService.grantLicense(request);
        return new ResponseEntityMapper(response).map();
    }

    @PostMapping(value = "/rest-v1/jws/license/grant/batch", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> grantLicenseBatch(@RequestBody LicenseGrantBatchRequest request) {
        // This uses the same service method name as the single grant, and the
        // LicenseGrantBatchRequest type picks the batch overload.
        final ChemicalServiceResponse response = licenseService.grantLicense(request);
        return new ResponseEntityMapper(response).map();
    }
}
