/*
 * Serves the XML text and the licensee of a product's newest license, where newest means the
 * latest expiration date. Two Guava loading caches, keyed by product name, each hold a value for
 * ten minutes after it is loaded and then reload on the next request. Before building the XML, the
 * text loader calls the license handler's checkLicense for the product. Checked load failures
 * reach callers as IllegalStateException.
 */
package com.beldetia.license.util;

import beldetia.license.License;
import beldetia.license.LicenseHandler;
import beldetia.license.LicenseProvider;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseLoaderCache implements LicenseCache {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseLoaderCache.class);

    /**
     * Each load of this cache also runs checkLicense, so that call happens at most once per
     * product per ten-minute window, plus on evictions.
     */
    private final LoadingCache<String, String> licenseTextCache = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(
                    new CacheLoader<String, String>() {
                        @Override
                        public String load(String productName) throws Exception {
                            refreshLicensesIfNeeded(productName);
                            // The newest license is wrapped in a one-element list before it is
                            // rendered as XML. A product with no available licenses makes the
                            // loader throw IllegalStateException.
                            return LicenseProvider.createLicenseXML(
                                    Arrays.asList(LicenseProvider.getAvailableLicenses(productName).stream()
                                            .max(new LicenseDateComparator()).orElseThrow(
                                                    () -> new IllegalStateException("There is no license for " + productName)
                                            )));
                        }

                        private void refreshLicensesIfNeeded(String productName) {
                            LicenseHandler.getInstance().checkLicense(productName);
                        }
                    }
            );

    private final LoadingCache<String, List<String>> licenseeCache = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(
                    new CacheLoader<String, List<String>>() {
                        @Override
                        public List<String> load(String productName) throws Exception {
                            // This loader skips checkLicense, so it reads whatever licenses are
                            // available at that moment. The result is a one-element list holding
                            // the licensee of the latest-expiring license.
                            return Lists.newArrayList(LicenseProvider.getAvailableLicenses(productName).stream()
                                    .max(new LicenseDateComparator())
                                    .orElseThrow(() -> new IllegalStateException("Licensee can not be found for: " + productName))
                                    .getLicensee());
                        }
                    }
            );


    @Override
    public String getLicense(String productName) {
        try {
            return licenseTextCache.get(productName);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Could not generate license XML", e);
        }
    }

    @Override
    public List<String> getLicensees(String productName) {
        try {
            return licenseeCache.get(productName);
        } catch (ExecutionException e) {
            // The cause is logged at debug level before it is rethrown.
            LOG.debug("Could not find licensee", e);
            throw new IllegalStateException("Could not find licensee", e);
        }
    }

    /**
     * Licenses are compared only by expiration date, so max returns the license that expires last.
     * A null expiration date on the first argument throws NullPointerException.
     */
    public static class LicenseDateComparator implements Comparator<License> {

        @Override
        public int compare(License o1, License o2) {
            return o1.getExpirationDate().compareTo(o2.getExpirationDate());
        }
    }
}
