package com.beldetia.license.util;

import java.util.List;

/**
 * Read access to the newest license of each product, keyed by product name. Which license counts
 * as newest is left to the implementation.
 */
public interface LicenseCache {

    /**
     * Returns the XML representation of the newest license for the given product
     *
     * @param productName the name of the product
     * @return the XML representation of the newest license for the given product
     */
    String getLicense(String productName);

    /**
     * Returns the licensees available for the product provided the newest license available. The output is a
     * one element long list
     *
     * @param productName the name of the product
     * @return the licensees available for the product
     */
    List<String> getLicensees(String productName);
}
