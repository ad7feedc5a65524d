package com.beldetia.marvin.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.response.ChemicalServiceResponseStatus;

import org.junit.jupiter.api.Test;

class ChemicalServiceExecutorTest {

    @Test
    void refusesWithoutLicenseBeforeRunning() {
        ChemicalServiceResponse response = new ChemicalServiceExecutor("Marvin Essential").execute(() -> {
            throw new AssertionError("must not run");
        });
        assertEquals(ChemicalServiceResponseStatus.LICENSE_ERROR, response.getStatus());
        assertEquals("You don't have Marvin Essential license", response.getBody());
    }

    @Test
    void mapsFailuresOfFreeOperations() {
        ChemicalServiceExecutor free = new ChemicalServiceExecutor("Free Plugin");
        assertEquals(ChemicalServiceResponseStatus.OK, free.execute(() -> "done").getStatus());
        ChemicalServiceResponse bad = free.execute(() -> {
            throw new IllegalArgumentException("no such dimension");
        });
        assertEquals(ChemicalServiceResponseStatus.BAD_REQUEST, bad.getStatus());
        assertTrue(bad.getBody().contains("no such dimension"), bad.getBody());
    }
}
