/*
 * Holds a license grant's details as strings for a JSON response, and leaves null fields out of
 * the output. sign derives signature from product, licensedTo, validUntil and requestedTimeStamp,
 * so it has to run after those four are set and again whenever one of them changes. message is not
 * part of the signed values.
 */
package com.beldetia.webservices.response;

import com.beldetia.license.util.LicenseMessageSignUtil;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * JAXRS representation of a license grant.
 *
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicenseGrantResponse {
    private String product;
    private String licensedTo;
    private String validUntil;

    private String requestedTimeStamp;
    private String signature;

    private String message;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getLicensedTo() {
        return licensedTo;
    }

    public void setLicensedTo(String licensedTo) {
        this.licensedTo = licensedTo;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public String getRequestedTimeStamp() {
        return requestedTimeStamp;
    }

    public void setRequestedTimeStamp(String requestedTimeStamp) {
        this.requestedTimeStamp = requestedTimeStamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Passes the four values in this fixed order to LicenseMessageSignUtil.calculateHashFor. The
     * result replaces any earlier signature, and a change to the order changes the output.
     */
    public void sign() {
        signature = LicenseMessageSignUtil.calculateHashFor(new String[]{product, licensedTo, validUntil, requestedTimeStamp});
    }
}
