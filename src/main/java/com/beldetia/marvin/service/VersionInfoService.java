/*
 * Returns the version properties as a JSON body through a ChemicalServiceExecutor at the Marvin
 * Essential license level, so serialisation failures come back as error responses.
 */
package com.beldetia.marvin.service;

import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.versioninfo.VersionProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VersionInfoService {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public ChemicalServiceResponse getVersionInfo() {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(VersionProperties.getVersionProperties()));
    }
}
