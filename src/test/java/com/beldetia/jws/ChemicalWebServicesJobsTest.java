package com.beldetia.jws;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import beldetia.formats.MolFormatException;
import beldetia.license.LicenseException;

import com.beldetia.boot.BeldetiaWebApplication;
import com.beldetia.jws.filter.SignatureValidatorFilter;
import com.beldetia.license.util.LicenseMessageSignUtil;
import com.beldetia.marvin.service.calculation.AggregatedCalculationService;
import com.beldetia.marvin.service.calculation.AggregatedCalculationsRequest;
import com.beldetia.marvin.service.calculation.AggregatedCalculationsResult;
import com.beldetia.marvin.service.cleantocore.CleanToCoreRequest;
import com.beldetia.marvin.service.cleantocore.CleanToCoreService;
import com.beldetia.marvin.service.markush.MarkushEnumerationRequest;
import com.beldetia.marvin.service.markush.MarkushEnumerationResult;
import com.beldetia.marvin.service.markush.MarkushService;
import com.beldetia.marvin.service.molconverter.MolConverterRequest;
import com.beldetia.marvin.service.molconverter.MolConverterService;
import com.beldetia.marvin.service.search.SearchDictionaryReader;
import com.beldetia.marvin.service.search.SearchService;
import com.beldetia.marvin.service.structurechecker.CheckerFixerDescriptorService;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.io.PostCleanMolImporterService;
import com.beldetia.marvin.service.versioninfo.VersionProperties;
import com.beldetia.service.token.TokenValidator;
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
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The chemical web services as the web application serves them, and the services
 * behind their licence gates.
 */
@SpringBootTest(classes = BeldetiaWebApplication.class)
@AutoConfigureMockMvc
class ChemicalWebServicesJobsTest {

    /** Benzene with R1 at one carbon; R1 is Cl or Br. */
    static final String RGFILE = """
            $MDL  REV  1
            $MOL
            $HDR

              test

            $END HDR
            $CTAB
              7  7  0  0  0  0  0  0  0  0999 V2000
                0.0000    1.5400    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
               -1.3337    0.7700    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
               -1.3337   -0.7700    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                0.0000   -1.5400    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.3337   -0.7700    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.3337    0.7700    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                2.6674    1.5400    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0
              1  2  2  0  0  0  0
              2  3  1  0  0  0  0
              3  4  2  0  0  0  0
              4  5  1  0  0  0  0
              5  6  2  0  0  0  0
              6  1  1  0  0  0  0
              6  7  1  0  0  0  0
            M  RGP  1   7   1
            M  END
            $END CTAB
            $RGP
               1
            $CTAB
              1  0  0  0  0  0  0  0  0  0999 V2000
                4.0000    1.5400    0.0000 Cl  0  0  0  0  0  0  0  0  0  0  0  0
            M  APO  1   1   1
            M  END
            $END CTAB
            $CTAB
              1  0  0  0  0  0  0  0  0  0999 V2000
                4.0000    1.5400    0.0000 Br  0  0  0  0  0  0  0  0  0  0  0  0
            M  APO  1   1   1
            M  END
            $END CTAB
            $END RGP
            $END MOL
            """;

    @Autowired
    MockMvc mvc;

    final ObjectMapper json = new ObjectMapper();

    ResultActions post(String path, String body, boolean signed) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(path)
                .contentType(MediaType.APPLICATION_JSON).content(body);
        if (signed) {
            request.header(SignatureValidatorFilter.SIGNATURE_HEADER,
                    LicenseMessageSignUtil.calculateHashFor("MARVIN", TokenValidator.generateTimestamp().toString()));
        }
        return mvc.perform(request);
    }

    @Test
    void oneStartServesUtilityAndChemicalServices() throws Exception {
        mvc.perform(get("/rest-v1/time"))
            .andExpect(status().isOk())
            .andExpect(content().string(TokenValidator.generateTimestamp().toString()));
        post("/rest-v1/util/calculate/molExport", "{\"structure\":\"CCO\",\"parameters\":\"smiles\"}", false)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.structure", containsString("CCO")));
        post("/rest-v1/jws/molconvert", "{\"structure\":\"c1ccccc1O\",\"inputParams\":\"smiles\",\"outputParams\":\"mol\"}", true)
            .andExpect(status().isPaymentRequired())
            .andExpect(content().string("You don't have Marvin Essential license"));
    }

    @Test
    void unsignedRequestsAreRefusedByTheSignatureFilter() throws Exception {
        post("/rest-v1/jws/stereo/cip", "{\"structure\":\"C[C@H](N)O\",\"inputParams\":\"smiles\"}", false)
            .andExpect(status().isPaymentRequired());
        // The batch paths are signed like their single-structure paths.
        post("/rest-v1/jws/structure/clean/batch", "{\"dim\":2,\"entries\":[]}", false)
            .andExpect(status().isPaymentRequired())
            .andExpect(status().reason("General access is not supported"));
        post("/rest-v1/jws/structure/fix2d/batch", "{\"entries\":[]}", false)
            .andExpect(status().reason("General access is not supported"));
    }

    @Test
    void signedRequestsEndInTheLicenceRefusalOfTheirLevel() throws Exception {
        mvc.perform(get("/rest-v1/jws/version-info"))
            .andExpect(status().isPaymentRequired())
            .andExpect(content().string("You don't have Marvin Essential license"));
        post("/rest-v1/jws/calculator/calculate",
                "{\"structure\":\"CCO\",\"calculations\":{\"elemental-analysis\":{}}}", true)
            .andExpect(content().string("You don't have Marvin Essential license"));
        post("/rest-v1/jws/calculator/calculate",
                "{\"structure\":\"CCO\",\"calculations\":{\"polar-surface-area\":{}}}", true)
            .andExpect(status().isPaymentRequired())
            .andExpect(content().string("You don't have Marvin Advanced license"));
        post("/rest-v1/jws/search", "{\"prefix\":\"benz\",\"limit\":5}", true)
            .andExpect(content().string("You don't have Marvin Advanced license"));
        post("/rest-v1/jws/nmr", "{\"structure\":\"CCO\"}", true)
            .andExpect(content().string("You don't have Marvin Elite license"));
    }

    @Test
    void licenceGrantRefusesUnlicensedProducts() throws Exception {
        String now = Instant.now().toString();
        String product = "Marvin Essential";
        post("/rest-v1/jws/license/grant", json.writeValueAsString(Map.of("product", product,
                "timestamp", now, "signature", LicenseMessageSignUtil.calculateHashFor(product, now))), false)
            .andExpect(status().isUnavailableForLegalReasons())
            .andExpect(content().string("You don't have appropriate license for: Marvin Essential"));
        post("/rest-v1/jws/license/grant/batch", json.writeValueAsString(Map.of("products", List.of(product),
                "timestamp", now, "signature", LicenseMessageSignUtil.calculateHashFor(product, now))), false)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.products[0].licensed").value(false));
    }

    @Test
    void convertsBehindTheGate() throws Exception {
        MolConverterService service = new MolConverterService(new PostCleanMolImporterService());
        MolConverterRequest request = new MolConverterRequest();
        request.setStructure("c1ccccc1O");
        request.setInputParams("smiles");
        request.setOutputParams("mol");
        assertTrue(service.convert(request).contains("  7  7  0"));
        request.setOutputParams("nosuchformat");
        MolFormatException e = assertThrows(MolFormatException.class, () -> service.convert(request));
        assertTrue(e.getMessage().contains("(smiles to nosuchformat)"), e.getMessage());
    }

    @Test
    void calculatesBehindTheGateWithEachPluginsOwnLicence() throws Exception {
        AggregatedCalculationsRequest request = json.readValue("{\"structure\":\"CC(=O)O\",\"inputFormat\":\"smiles\","
                + "\"calculations\":{\"polar-surface-area\":{},\"logp\":{},\"pka\":{}}}", AggregatedCalculationsRequest.class);
        AggregatedCalculationService service = new AggregatedCalculationService(new MolIOService());

        AggregatedCalculationsResult result = service.calculate(request);

        assertEquals(37.3, result.getPolarSurfaceAreaResult().getResult().getPolarSurfaceArea(), 0.01);
        assertEquals(LicenseException.class.getName(), result.getLogPResult().getError().getType());
        assertTrue(result.getPkaResult().getError().getMessage().contains("Protonation Plugin Group"));
        request.setStructure("");
        assertThrows(RuntimeException.class, () -> service.calculate(request));
    }

    @Test
    void enumeratesMarkushBehindTheGate() throws Exception {
        MarkushEnumerationRequest request = new MarkushEnumerationRequest();
        request.setStructure(RGFILE);
        request.setResultStructureFormat("smiles");

        MarkushEnumerationResult result = new MarkushService().enumerate(request);

        assertEquals(2, result.getResultCount());
        assertEquals(MarkushEnumerationResult.Status.COMPLETE, result.getStatus());
        assertTrue(result.getMolecules().get(0).contains("Cl") && result.getMolecules().get(1).contains("Br"),
                result.getMolecules().toString());
        request.setStructure("xyz(");
        assertThrows(MolFormatException.class, () -> new MarkushService().enumerate(request));
    }

    @Test
    void cleanToCoreNeedsTheMcsLicence() {
        CleanToCoreRequest request = new CleanToCoreRequest();
        request.setStructures(List.of("c1ccccc1", "Cc1ccccc1O"));
        request.setInputFormat("smiles");
        CleanToCoreService service = new CleanToCoreService(new MolIOService());

        LicenseException e = assertThrows(LicenseException.class, () -> service.align(request));
        assertEquals("MCES", e.getProduct());
        request.setInputFormat("nosuchformat");
        assertThrows(MolFormatException.class, () -> service.align(request));
    }

    @Test
    void listsCheckersFixersAndVersionBehindTheGate() throws Exception {
        String list = json.writeValueAsString(new CheckerFixerDescriptorService().getCheckersAndFixersDescription());
        assertTrue(list.contains("\"checkerClass\":\"beldetia.checkers.UnusedRGroupChecker\""), list);
        assertTrue(list.contains("beldetia.fixers.RemoveUnreferencedRgroupDefinitionsFixer"), list);
        String version = VersionProperties.getVersionProperties().getProperty("version");
        assertTrue(version.matches("\\d+\\.\\d+.*"), version);
    }

    @Test
    void searchReadsTheDictionaryByPriority() {
        SearchService service = new SearchService(new SearchDictionaryReader(),
                new MolConverterService(new PostCleanMolImporterService()));

        List<SearchService.SearchEntry> dictionary = service.dictionary;
        assertTrue(dictionary.stream().anyMatch(e -> e.name().equals("benzene")));
        for (int i = 1; i < dictionary.size(); i++) {
            assertTrue(dictionary.get(i - 1).priority() >= dictionary.get(i).priority());
        }
    }
}
