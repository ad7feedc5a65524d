/*
 * Holds a list of product names with the inherited timestamp and signature, and checks the
 * signature by hashing the names in list order followed by the timestamp.
 */
package com.beldetia.marvin.service.license;

import com.beldetia.license.util.LicenseMessageSignUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "License evaluation request for a set of products")
@Getter
@Setter
@ToString(callSuper = true)
public class LicenseGrantBatchRequest extends SignedRequest {

    @Schema(description = "List of products to evaluate the license for", example = "[\"Marvin Essential\", \"Marvin Advanced\"]")
    private List<String> products;

    @Override
    public boolean hasValidSignature() {
        // The copy keeps the request's own list unchanged when the timestamp is appended, and
        // products must not be null.
        List<String> dataToSign = new ArrayList<>(products);
        dataToSign.add(timestamp);
        String expectedSignature = LicenseMessageSignUtil.calculateHashFor(dataToSign.toArray(String[]::new));
        return expectedSignature.equals(signature);
    }

}
