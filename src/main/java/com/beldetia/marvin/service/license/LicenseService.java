/*
 * Answers license queries for one product or a list of products. grantLicense rejects requests
 * whose timestamp falls outside the accepted window or whose signature does not match. It then
 * asks the shared LicenseHandler about each product, fills in the request timestamp and a one-hour
 * expiry, signs the response and returns it as JSON inside an OK ChemicalServiceResponse. The two
 * resolveLicense overloads build the single and batch bodies, and getLicensees takes the licensee
 * from the latest-expiring technical license.
 */
package com.beldetia.marvin.service.license;

import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.BAD_REQUEST;
import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.INTERNAL_ERROR;
import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.OK;
import static com.beldetia.marvin.service.util.LogStandardizer.safeString;

import beldetia.license.License;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseService {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseService.class);

    private static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
    }

    public ChemicalServiceResponse grantLicense(SignedRequest request) {
        LOG.debug("Started license granting {}", safeString(request.toString()));
        // The time window is checked before the signature, so a stale request is reported as a
        // timestamp error even when its signature is also wrong.
        if (!request.withinTimeWindow()) {
            String errorMessage = "Timestamp of request is not in acceptable time window";
            LOG.debug(errorMessage + ": " + safeString(request.toString()));
            return new ChemicalServiceResponse(BAD_REQUEST, errorMessage);
        }
        if (!request.hasValidSignature()) {
            String errorMessage = "Signature is invalid for request";
            LOG.debug(errorMessage + ": " + safeString(request.toString()));
            return new ChemicalServiceResponse(BAD_REQUEST, errorMessage);
        }
        SignedResponse response;
        // Any request that is not a LicenseGrantRequest is cast to LicenseGrantBatchRequest.
        if (request instanceof LicenseGrantRequest) {
            response = resolveLicense((LicenseGrantRequest) request);
        } else {
            response = resolveLicense((LicenseGrantBatchRequest) request);
        }
        // Both fields must be set before sign(), since each response's signature covers
        // requestedTimeStamp and validUntil; the expiry is one hour after now, as an ISO-8601
        // instant string.
        response.setRequestedTimeStamp(request.getTimestamp());
        response.setValidUntil(Instant.now().plus(1, ChronoUnit.HOURS).toString());
        response.sign();

        LOG.debug("Successfully granted license for request {}", safeString(request.toString()));
        try {
            return new ChemicalServiceResponse(OK, OBJECT_MAPPER.writeValueAsString(response));
        } catch (JsonProcessingException e) {
            return handleJsonProcessingError(e);
        }
    }

    private LicenseGrantResponse resolveLicense(LicenseGrantRequest request) {
        // LicenseException is not caught here, so when checkLicense throws, grantLicense ends with
        // that exception instead of returning a response.
        LicenseHandler.getInstance().checkLicense(request.getProduct());
        LicenseGrantResponse response = new LicenseGrantResponse();
        response.setLicensedTo(String.join(",", getLicensees(request.getProduct())));
        response.setProduct(request.getProduct());
        return response;
    }

    private LicenseGrantBatchResponse resolveLicense(LicenseGrantBatchRequest request) {
        LicenseGrantBatchResponse result = new LicenseGrantBatchResponse();
        for (String product : request.getProducts()) {
            try {
                // A LicenseException from checkLicense marks only that product as unlicensed and
                // the loop goes on; duplicate names yield duplicate entries.
                LicenseHandler.getInstance().checkLicense(product);
                LicenseGrantBatchResponse.ProductLicenseInfo productLicenseInfo = new LicenseGrantBatchResponse.ProductLicenseInfo(product, true, String.join(",", getLicensees(product)));
                result.getProducts().add(productLicenseInfo);
            } catch (LicenseException e) {
                LicenseGrantBatchResponse.ProductLicenseInfo productLicenseInfo = new LicenseGrantBatchResponse.ProductLicenseInfo(product, false);
                result.getProducts().add(productLicenseInfo);
            }
        }
        return result;
    }

    // Licensee of the technical license with the latest expiration date
    private List<String> getLicensees(String product) {
        // An empty license list throws IllegalStateException, which neither caller catches; the
        // list always has one element, so the joins in resolveLicense give just that licensee.
        return Lists.newArrayList(LicenseHandler.getInstance().getTechnicalLicenses(product).stream()
                .max(new LicenseDateComparator())
                .orElseThrow(() -> new IllegalStateException("Licensee can not be found for: " + product))
                .getLicensee());
    }

    private static class LicenseDateComparator implements Comparator<License> {

        @Override
        public int compare(License o1, License o2) {
            // Orders by expiration date ascending, so max picks the license that expires last.
            return o1.getExpirationDate().compareTo(o2.getExpirationDate());
        }

    }

    private static ChemicalServiceResponse handleJsonProcessingError(JsonProcessingException e) {
        String errorMessage = "Can not deserialize response object as JSON: " + e.getMessage();
        LOG.error(errorMessage);
        return new ChemicalServiceResponse(INTERNAL_ERROR, errorMessage);
    }

}
