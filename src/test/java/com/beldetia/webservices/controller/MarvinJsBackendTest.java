package com.beldetia.webservices.controller;

import static org.hamcrest.Matchers.closeTo;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.beldetia.boot.BeldetiaWebApplication;
import com.beldetia.license.util.LicenseMessageSignUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(classes = BeldetiaWebApplication.class)
@AutoConfigureMockMvc
class MarvinJsBackendTest {

    static final String ETHANOL = """

              test

              3  2  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                2.5981    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
            M  END
            """;

    /** C(F)(Cl)(Br)I with the iodine wedged towards the viewer: R. */
    static final String HALOMETHANE = """

              test

              5  4  0  0  1  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                0.0000    1.0000    0.0000 F   0  0  0  0  0  0  0  0  0  0  0  0
               -0.8660   -0.5000    0.0000 Cl  0  0  0  0  0  0  0  0  0  0  0  0
                0.8660   -0.5000    0.0000 Br  0  0  0  0  0  0  0  0  0  0  0  0
                0.6000    0.6000    0.0000 I   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              1  3  1  0  0  0  0
              1  4  1  0  0  0  0
              1  5  1  1  0  0  0
            M  END
            """;

    @Autowired
    MockMvc mvc;

    final ObjectMapper json = new ObjectMapper();

    ResultActions postJson(String path, Map<String, Object> body) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body)));
    }

    @Test
    void convertsMolfileToAnotherFormat() throws Exception {
        postJson("/rest-v1/util/calculate/molExport", Map.of("structure", ETHANOL, "parameters", "mol:V3"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.format").value("mol:V3"))
            .andExpect(jsonPath("$.structure", containsString("M  V30 COUNTS 3 2")));
        postJson("/rest-v1/util/calculate/molExport", Map.of("structure", "xyz(", "parameters", "mol"))
            .andExpect(status().isBadRequest());
    }

    @Test
    void analyzesElements() throws Exception {
        postJson("/rest-v1/util/calculate/elementalAnalysis", Map.of("structure", ETHANOL, "exactMass", true))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[0].formula").value("C2H6O"))
            .andExpect(jsonPath("$[0].mass", closeTo(46.07, 0.01)))
            .andExpect(jsonPath("$[0].exactMass", closeTo(46.042, 0.001)));
        postJson("/rest-v1/util/calculate/partialElementalAnalysis", Map.of("structure", ETHANOL, "indexes", List.of(2)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.formula").value("HO"))
            .andExpect(jsonPath("$.atomCount").value(2));
    }

    @Test
    void calculatesCipStereo() throws Exception {
        postJson("/rest-v1/util/calculate/cipStereoInfo", Map.of("structure", HALOMETHANE))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.tetraHedral[0].atomIndex").value(0))
            .andExpect(jsonPath("$.tetraHedral[0].chirality").value("R"))
            .andExpect(jsonPath("$.headers.result.type").value("MOLECULE"));
    }

    @Test
    void hydrogenizesAndCleans() throws Exception {
        postJson("/rest-v1/util/convert/hydrogenizer", Map.of("structure", ETHANOL, "outputFormat", "mol",
                "parameters", Map.of("method", "HYDROGENIZE")))
            .andExpect(status().isOk())
            .andExpect(content().string(containsString("  9  8  0")));
        postJson("/rest-v1/util/convert/clean", Map.of("structure", ETHANOL))
            .andExpect(status().isOk())
            .andExpect(content().string(containsString("<atomArray")));
    }

    @Test
    void convertsAndMapsReaction() throws Exception {
        String rxn = "$RXN\n\n  test\n\n  1  1\n$MOL\n" + ETHANOL + "$MOL\n" + ETHANOL;
        postJson("/rest-v1/util/convert/reactionConverter", Map.of("structure", rxn,
                "parameters", Map.of("autoMappingStyle", "COMPLETE")))
            .andExpect(status().isOk())
            .andExpect(content().string(containsString("mrvMap=\"3\"")));
        postJson("/rest-v1/util/calculate/reactionExport", Map.of("structure", rxn, "parameters", "rxn"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.structure", containsString("$RXN")));
    }

    @Test
    void licensedEndpointsRefuse() throws Exception {
        mvc.perform(get("/rest-v1/util/convert/formats"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$", hasItem("mol")))
            .andExpect(jsonPath("$", not(hasItem("name"))));
        mvc.perform(get("/marvin4js-license.cxl"))
            .andExpect(status().isUnavailableForLegalReasons())
            .andExpect(content().string("You don't have appropriate license for: Marvin for JavaScript"));

        String product = "Marvin for JavaScript";
        String now = Instant.now().toString();
        postJson("/rest-v1/license/grant", Map.of("product", product, "timestamp", now,
                "signature", LicenseMessageSignUtil.calculateHashFor(product, now)))
            .andExpect(status().isUnavailableForLegalReasons());
        postJson("/rest-v1/license/grant", Map.of("product", product, "timestamp", now, "signature", "forged"))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", containsString("Signature is invalid")));
    }
}
