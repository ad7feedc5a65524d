package com.beldetia.search.mcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.license.LicenseException;

import org.junit.jupiter.api.Test;

class MaxCommonSubstructureTest {

    @Test
    void newInstanceRefusesWithoutMcesLicence() {
        LicenseException e = assertThrows(LicenseException.class, MaxCommonSubstructure::newInstance);
        assertEquals("MCES", e.getProduct());
    }
}
