/*
 * Single-product license request whose signature is checked by hashing the product name followed
 * by the inherited timestamp and comparing the result with the signature that was sent.
 */
package com.beldetia.marvin.service.license;

import com.beldetia.license.util.LicenseMessageSignUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "License evaluation request for a product")
@Getter
@Setter
@ToString(callSuper = true)
public class LicenseGrantRequest extends SignedRequest {

    @Schema(description = "Name of the product to evaluate the license for", example = "Marvin Essential")
    private String product;

    @Override
    public boolean hasValidSignature() {
        List<String> dataToSign = new ArrayList<>();
        dataToSign.add(product);
        dataToSign.add(timestamp);
        String expectedSignature = LicenseMessageSignUtil.calculateHashFor(dataToSign.toArray(String[]::new));
        // A null signature gives false, since the computed hash is the receiver of equals.
        return expectedSignature.equals(signature);
    }

}
