package com.beldetia.marvin.service.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.license.LicenseException;

import com.beldetia.license.util.LicenseMessageSignUtil;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.response.ChemicalServiceResponseStatus;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;

class LicenseServiceTest {

    final LicenseService service = new LicenseService();

    @Test
    void reportsEveryRequestedProductAsUnlicensed() {
        LicenseGrantBatchRequest request = new LicenseGrantBatchRequest();
        request.setProducts(List.of("Marvin Essential", "Marvin Elite"));
        request.setTimestamp(Instant.now().toString());
        request.setSignature(LicenseMessageSignUtil.calculateHashFor("Marvin Essential", "Marvin Elite", request.getTimestamp()));

        ChemicalServiceResponse response = service.grantLicense(request);

        assertEquals(ChemicalServiceResponseStatus.OK, response.getStatus());
        assertTrue(response.getBody().contains("{\"product\":\"Marvin Essential\",\"licensed\":false}"), response.getBody());
        assertTrue(response.getBody().contains("{\"product\":\"Marvin Elite\",\"licensed\":false}"), response.getBody());
    }

    @Test
    void refusesSingleProductAndBadRequests() {
        LicenseGrantRequest request = new LicenseGrantRequest();
        request.setProduct("Marvin Essential");
        request.setTimestamp(Instant.now().toString());
        request.setSignature(LicenseMessageSignUtil.calculateHashFor("Marvin Essential", request.getTimestamp()));
        assertThrows(LicenseException.class, () -> service.grantLicense(request));

        request.setSignature("forged");
        assertEquals(ChemicalServiceResponseStatus.BAD_REQUEST, service.grantLicense(request).getStatus());
        request.setTimestamp(Instant.now().minus(2, ChronoUnit.HOURS).toString());
        assertEquals("Timestamp of request is not in acceptable time window", service.grantLicense(request).getBody());
    }
}
