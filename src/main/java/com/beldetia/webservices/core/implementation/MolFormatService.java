/*
 * Lists the molecule file formats reported by MFileFormatUtil, minus configured exclusions and
 * minus "name" when its license check fails. The exclusion array is injected from
 * beldetia.formats.exclude and can be replaced through its setter. Each availableFormats call
 * builds a new set from the array, so a change applies from the next call on.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.formats.MFileFormatUtil;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MolFormatService {

    private static final Logger LOG = LoggerFactory.getLogger(MolFormatService.class);


    /**
     * The excluded formats come from beldetia.formats.exclude and default to none.
     */
    @Value("${beldetia.formats.exclude:[]}")
    private String[] excludedFormats = {};

    /**
     * Only the format list is filtered here; the excluded formats themselves stay supported.
     */
    public List<String> availableFormats() {
        // Duplicate exclusions collapse in the set, and each format lookup costs constant time.
        Set<String> excluded = new HashSet<>(Arrays.asList(excludedFormats));
        String[] formats = MFileFormatUtil.getMolfileFormats();
        return Arrays.stream(formats)
                .filter(f -> !excluded.contains(f))
                .filter(this::namingFilter)
                .collect(Collectors.toList());
    }

    // The "name" format is listed only with a valid Name to Structure license.
    private boolean namingFilter(String format) {
        // Every other format passes without any license check. Only an entry equal to "name"
        // triggers the check.
        if (!format.equals("name")) {
            return true;
        }
        try {
            LicenseHandler.getInstance().checkLicense("Name to Structure");
            return true;
        } catch (LicenseException le) {
            LOG.warn("You don't have a valid license to {} plugin, this IO is not available.", "Name to Structure");
            LOG.debug("License check has failed.", le);
            return false;
        }
    }

    public String[] getExcludedFormats() {
        return excludedFormats;
    }

    public void setExcludedFormats(String[] excludedFormats) {
        this.excludedFormats = excludedFormats;
    }
}
