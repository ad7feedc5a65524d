package beldetia.checkers;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.boot.BeldetiaWebApplication;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Wedge checking of valid wedges, the checkers the help text offers, SMILES reactions given
 * coordinates on export, and drawn arrows turned into reactions.
 */
@SpringBootTest(classes = BeldetiaWebApplication.class)
@AutoConfigureMockMvc
class CheckerReactionFaultsTest {

    /** 2-butanol: C1 C2 C3 C4 O5, bond C2-O5 with the given stereo, chiral flag as given. */
    private static String butanol(int chiral, int stereo) {
        return String.join("\n", "butanol", "  test", "",
                "  5  4  0  0  " + chiral + "  0  0  0  0  0999 V2000",
                "   -1.2990   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -0.4330    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.4330   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.2990    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -0.4330    1.2500    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0", "  3  4  1  0  0  0  0",
                "  2  5  1  " + stereo + "  0  0  0", "M  END", "$$$$", "");
    }

    /** L-alanine wedged from the alpha carbon to N. */
    private static final String ALANINE = String.join("\n", "alanine", "  test", "",
            "  6  5  0  0  0  0  0  0  0  0999 V2000",
            "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.0000    1.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0",
            "   -0.8660   -0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.8660   -0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    1.7320    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.8660   -1.5000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
            "  1  2  1  6  0  0  0", "  1  3  1  0  0  0  0", "  1  4  1  0  0  0  0",
            "  4  5  1  0  0  0  0", "  4  6  2  0  0  0  0", "M  END", "$$$$", "");

    /** Butane with a wedge at C3, which is no stereo centre. */
    private static final String WEDGED_BUTANE = butanol(0, 0).replace(" O ", " C ")
            .replace("  3  4  1  0", "  3  4  1  1");

    /** 2-butene drawn with a wiggly bond at C2. */
    private static final String WIGGLY_BUTENE = String.join("\n", "butene", "  test", "",
            "  4  3  0  0  0  0  0  0  0  0999 V2000",
            "   -1.2990   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "   -0.4330    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.4330   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    1.2990    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "  2  1  1  4  0  0  0", "  2  3  2  0  0  0  0", "  3  4  1  0  0  0  0", "M  END", "$$$$", "");

    /** Acetic acid with an expanded COOH superatom group. */
    private static final String COOH_GROUP = String.join("\n", "acid", "  test", "",
            "  4  3  0  0  0  0  0  0  0  0999 V2000",
            "   -0.8660   -0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.8660   -0.5000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.0000    1.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
            "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0", "  2  4  2  0  0  0  0",
            "M  STY  1   1 SUP", "M  SAL   1  3   2   3   4", "M  SBL   1  1   1", "M  SMT   1 COOH",
            "M  END", "$$$$", "");

    /** Ethane and ethanol with a plain line drawn as an arrow between them. */
    private static final String DRAWN_REACTION = """
            <cml><MDocument><MChemicalStruct><molecule molID="m1">
            <atomArray atomID="a1 a2 a3 a4 a5" elementType="C C C C O" x2="-4.0 -2.66 3.0 4.33 5.67" y2="0 0.77 0 0.77 0"/>
            <bondArray><bond id="b1" atomRefs2="a1 a2" order="1"/><bond id="b2" atomRefs2="a3 a4" order="1"/>
            <bond id="b3" atomRefs2="a4 a5" order="1"/></bondArray></molecule></MChemicalStruct>
            <MPolyline id="o2" headFlags="2"><MPoint x="-1.5" y="0.4"/><MPoint x="1.8" y="0.4"/></MPolyline>
            </MDocument></cml>""";

    private static final String ESTERIFICATION = "CC(=O)O.OCC>>CC(=O)OCC.O";

    @Autowired
    MockMvc mvc;

    private static String check(Path dir, String config, String... records) throws Exception {
        Path in = Files.writeString(dir.resolve("in.sdf"), String.join("", records));
        Path report = dir.resolve("report.txt");
        new StructureCheck().run(new String[] {"-c", config, "-rf", report.toString(), in.toString()});
        return Files.readString(report, StandardCharsets.UTF_8).strip();
    }

    private ResultActions postJson(String path, Map<String, Object> body) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON)
                .content(new ObjectMapper().writeValueAsString(body)));
    }

    @Test
    void wedgeErrorKeepsValidWedgesAndFindsWedgeOfNonStereoAtom(@TempDir Path dir) throws Exception {
        assertEquals("1: \n2: \n3: 1 invalid wedge found",
                check(dir, "wedgeerror", butanol(0, 1), ALANINE, WEDGED_BUTANE));
    }

    @Test
    void helpTextCheckersFindTheirErrors(@TempDir Path dir) throws Exception {
        assertEquals("1: 1 absent chiral flag found\n2: 1 absolute stereo configuration found\n"
                + "3: 1 abbreviated group found\n4: 1 wiggly bond found\n5: 1 wiggly double bond found",
                check(dir, "absentchiralflag..absolutestereoconfiguration..abbrevgroup..wigglybond..wigglydoublebond",
                        butanol(0, 1), butanol(1, 1), COOH_GROUP, butanol(0, 4), WIGGLY_BUTENE));
        assertEquals("1:", check(dir, "abbrevgroup:excluded=[Ph,COOH]", COOH_GROUP));
    }

    @Test
    void smilesReactionGetsCoordinatesOnExport() throws Exception {
        for (String path : new String[] {"/rest-v1/util/calculate/molExport", "/rest-v1/util/calculate/reactionExport"}) {
            String body = postJson(path, Map.of("structure", ESTERIFICATION, "parameters", "rxn"))
                    .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
            RxnMolecule rxn = RxnMolecule.getReaction(
                    MolImporter.importMol(new ObjectMapper().readTree(body).get("structure").asText()));
            Molecule acid = rxn.getReactant(0);
            MolAtom a0 = acid.getAtom(0);
            MolAtom a1 = acid.getAtom(1);
            assertTrue(a0.getLocation().distance(a1.getLocation()) > 1, path);
        }
    }

    @Test
    void drawnArrowMakesReaction() throws Exception {
        postJson("/rest-v1/util/calculate/reactionExport", Map.of("structure", DRAWN_REACTION, "parameters", "smiles"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.structure").value("CC>>CCO\n"));
        postJson("/rest-v1/util/convert/reactionConverter", Map.of("structure", DRAWN_REACTION))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("<productList>")));
    }
}
