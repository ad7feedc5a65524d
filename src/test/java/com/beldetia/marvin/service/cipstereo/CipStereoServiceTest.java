package com.beldetia.marvin.service.cipstereo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.marvin.service.util.io.MolIOService;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class CipStereoServiceTest {

    @Test
    void describesStereoCentresAndDoubleBonds() throws Exception {
        CipStereoService service = new CipStereoService(new MolIOService());
        CipStereoRequest request = new CipStereoRequest();
        request.setStructure("F[C@](Cl)(Br)I.C/C=C/C");
        request.setInputParams("smiles");
        String json = new ObjectMapper().writeValueAsString(service.calculateStereo(request));
        assertTrue(json.contains("\"tetraHedral\":[{"), json);
        assertTrue(json.contains("\"doubleBond\":[{"), json);
        assertTrue(json.contains("\"E\""), json);
    }
}
