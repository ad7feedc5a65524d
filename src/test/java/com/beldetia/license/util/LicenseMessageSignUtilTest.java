package com.beldetia.license.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LicenseMessageSignUtilTest {

    @Test
    void hashIsSha256OfJoinedDataAndItsReverse() {
        // sha256sum of "abccba": the parts joined, then the same reversed
        assertEquals("0cec8d5de9dfe54874b268720021014b972c3edcc053631c57c36821a9101e99",
                LicenseMessageSignUtil.calculateHashFor("ab", "c"));
    }
}
