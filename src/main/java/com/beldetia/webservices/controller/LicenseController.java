/*
 * Serves the product license file and grants signed, time-limited license confirmations, both
 * backed by the injected LicenseCache. The grant endpoint validates a request in two steps, time
 * window first and then signature, and answers 400 with a message on the first failure. Only after
 * both checks pass does it check the product license and build a response that lists the
 * licensees, is valid for one hour and is signed. Logged request text passes through safeString so
 * that line breaks cannot split a log entry.
 */
package com.beldetia.webservices.controller;

import beldetia.license.LicenseHandler;

import com.beldetia.license.util.LicenseCache;
import com.beldetia.webservices.request.LicenseGrantRequest;
import com.beldetia.webservices.request.ValidateLicenseGrantRequest;
import com.beldetia.webservices.response.LicenseGrantResponse;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class LicenseController {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseController.class);

    private final LicenseCache licenseCache;
    /**
     * Set to true in the constructor, then overwritten by Spring's field injection with the
     * property value, which defaults to true when the property is unset.
     */
    @Value("${marvinjs.license.controller.enabled:true}")
    private boolean licenseExportEnabled;

    public LicenseController(LicenseCache licenseCache) {
        this.licenseExportEnabled = true;
        this.licenseCache = licenseCache;
    }

    @GetMapping(value = "/marvin4js-license.cxl", produces = "application/xml;charset=UTF-8")
    public String getLicense() {
        // Runs before the export flag is read, so the license check happens even when export is
        // disabled and a 400 follows.
        LicenseHandler.getInstance().checkLicense("Marvin for JavaScript");
        if (licenseExportEnabled) {
            return licenseCache.getLicense("Marvin for JavaScript");
        } else {
            throw new ResponseStatusException(
             HttpStatus.BAD_REQUEST, "Licenses are not exposed publicly!"
            );
        }

    }

    @PostMapping(value = "/rest-v1/license/grant", consumes = "application/json", produces = "application/json")
    public ResponseEntity<LicenseGrantResponse> grantLicense(@RequestBody LicenseGrantRequest request) {
        ValidateLicenseGrantRequest grantRequest = new ValidateLicenseGrantRequest(request);
        LOG.info("Started license granting {}", safeString(grantRequest.toString()));
        // The time-window check runs first, so a request outside the window is rejected without
        // its signature being checked.
        if (!grantRequest.withinTimeWindow()) {
            String errorMessage = "Timestamp of request is not in acceptable time window";
            LOG.warn("Timestamp of request is not in acceptable time window: " + safeString(request.toString()));
            return buildBadRequestWithMessage("Timestamp of request is not in acceptable time window");
        }
        if (!grantRequest.hasValidSignature()) {
            String errorMessage = "Signature is invalid for request " + safeString(grantRequest.toString());
            LOG.warn(errorMessage);
            return buildBadRequestWithMessage(errorMessage);
        }

        LicenseHandler.getInstance().checkLicense(grantRequest.getProduct());

        LicenseGrantResponse response = new LicenseGrantResponse();
        // Licensees are joined with commas and no spaces: ["A", "B"] becomes "A,B", and an empty
        // list gives an empty string.
        response.setLicensedTo(String.join(
                ",",
                licenseCache.getLicensees(grantRequest.getProduct())
        ));
        response.setProduct(grantRequest.getProduct());
        response.setRequestedTimeStamp(grantRequest.getTimestamp());
        // Validity is one hour from the server's current time, written in ISO-8601 form by
        // Instant.toString.
        response.setValidUntil(Instant.now().plus(1, ChronoUnit.HOURS).toString());
        // Called only after all of the response fields above have been set.
        response.sign();
        LOG.info("Successfully granted license for request {}", safeString(grantRequest.toString()));
        return ResponseEntity.ok(response);
    }

    /**
     * Failure responses carry only the message; product, licensees and validity stay unset, and
     * the body is not signed.
     */
    private ResponseEntity<LicenseGrantResponse> buildBadRequestWithMessage(String message) {
        LicenseGrantResponse response = new LicenseGrantResponse();
        response.setMessage(message);
        return ResponseEntity.badRequest().body(response);
    }

    /**
     * Replaces each CR and LF with an underscore, so "a\r\nb" becomes "a__b" and a logged value
     * stays on one line.
     */
    private static String safeString(String unsafeString) {
        return unsafeString.replaceAll("[\n\r]", "_");
    }

    public boolean isLicenseExportEnabled() {
        return licenseExportEnabled;
    }
}
