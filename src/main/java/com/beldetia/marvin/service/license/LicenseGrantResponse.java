/*
 * Single-product license result carrying product and licensee, signed over product, licensedTo,
 * validUntil and requestedTimeStamp in that order; null properties are left out of its JSON.
 */
package com.beldetia.marvin.service.license;

import com.beldetia.license.util.LicenseMessageSignUtil;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

@Schema(description = "License evaluation result for the requested product")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class LicenseGrantResponse extends SignedResponse {

    @Schema(description = "Name of the product", example = "Marvin Essential")
    private String product;

    @Schema(description = "Name of the licensee", example = "Example Labs")
    private String licensedTo;

    @Override
    public void sign() {
        // validUntil and requestedTimeStamp must be set before this call because their values go
        // into the hash.
        signature = LicenseMessageSignUtil.calculateHashFor(new String[]{product, licensedTo, validUntil, requestedTimeStamp});
    }

}
