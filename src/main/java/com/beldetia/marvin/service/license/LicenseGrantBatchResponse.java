/*
 * Holds per-product license results for a batch request and signs them once the inherited
 * timestamps are set. Each ProductLicenseInfo records a product name, whether it is licensed and,
 * if so, the licensee.
 */
package com.beldetia.marvin.service.license;

import com.beldetia.license.util.LicenseMessageSignUtil;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "License evaluation results for the requested products")
@Getter
@Setter
public class LicenseGrantBatchResponse extends SignedResponse {

    @Schema(description = "Results of license evaluation for each product requested")
    private List<ProductLicenseInfo> products = new ArrayList<>();

    @Override
    public void sign() {
        // The hash input is the product names in list order, then validUntil, then
        // requestedTimeStamp, so both must be set before sign() is called.
        List<String> dataToSign = new ArrayList<>(products.stream().map(ProductLicenseInfo::getProduct).toList());
        dataToSign.add(validUntil);
        dataToSign.add(requestedTimeStamp);
        signature = LicenseMessageSignUtil.calculateHashFor(dataToSign.toArray(String[]::new));
    }

    /**
     * With NON_NULL, an entry built by the two-argument constructor omits licensedTo, e.g.
     * {"product":"Marvin Essential","licensed":false}; licensed is a primitive and always appears.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @Setter
    @ToString
    public static class ProductLicenseInfo {

        @Schema(description = "Name of the product", example = "Marvin Essential")
        private String product;

        @Schema(description = "Indicates whether the product is licensed or not", example = "true")
        private boolean licensed;

        @Schema(description = "Name of the licensee", example = "Example Labs")
        private String licensedTo;

        public ProductLicenseInfo(String product, boolean licensed) {
            this.product = product;
            this.licensed = licensed;
        }

    }

}
