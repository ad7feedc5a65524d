package beldetia.checkers.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.logger.TemplateBasedLogger;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A checker configuration, in action string and in XML form, is read through the checker fixer
 * factory, run on a molecule with a valence error and mended by the configured fixer.
 */
class CheckerRunnerJobTest {

    /** Tetravalent neutral nitrogen: N(C)(C)(C)C. */
    private static Molecule tetraalkylNitrogen() {
        Molecule mol = new Molecule();
        MolAtom n = new MolAtom(7, 0, 0, 0);
        mol.add(n);
        double[][] xy = {{1.5, 0}, {-1.5, 0}, {0, 1.5}, {0, -1.5}};
        for (double[] p : xy) {
            MolAtom c = new MolAtom(6, p[0], p[1], 0);
            mol.add(c);
            mol.add(new MolBond(n, c));
        }
        mol.setDim(2);
        return mol;
    }

    private static void assertFound(ConfigurationReader reader) {
        Molecule mol = tetraalkylNitrogen();
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader);
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        runner.setLogger(new TemplateBasedLogger(CheckerLogPattern.parse("{index}:{errors}|{fixes}"),
                new PrintStream(report, true, StandardCharsets.UTF_8)));
        runner.setMolecule(mol);

        List<StructureCheckerResult> results = runner.checkAndWait();
        assertEquals(1, results.size());
        assertEquals(StructureCheckerErrorType.VALENCE, results.get(0).getErrorType());
        assertEquals(List.of(mol.getAtom(0)), results.get(0).getAtoms());

        assertTrue(runner.fix());
        assertEquals(1, mol.getAtom(0).getCharge());
        assertTrue(runner.checkAndWait().isEmpty());
        assertTrue(report.toString(StandardCharsets.UTF_8).contains("1:1 valence error found|"));
        assertTrue(report.toString(StandardCharsets.UTF_8).contains("2:|Fix Valence"));
    }

    @Test
    void actionStringConfigurationFindsAndFixesValenceError() {
        assertFound(new ActionStringBasedConfigurationReader("valenceerror->fixvalence"));
    }

    @Test
    void xmlConfigurationFindsAndFixesValenceError() {
        String xml = "<checkers><ValenceErrorChecker fixMode=\"fix\" "
                + "fixerClassName=\"beldetia.fixers.ValenceFixer\"/></checkers>";
        assertFound(new XMLBasedConfigurationReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void unknownActionsGiveInvalidCheckers() {
        List<?> checkers = new ActionStringBasedConfigurationReader("nosuchcheck..valence->nosuchfix").getCheckerList();
        assertEquals(2, checkers.size());
        assertEquals("Invalid checker identifier found: nosuchcheck", ((InvalidChecker) checkers.get(0)).getErrorMessage());
        assertInstanceOf(InvalidChecker.class, checkers.get(1));
    }
}
