package beldetia.marvin.io.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.StructureCheck;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Small wrong results of conversions and of the structure checker program, as users meet them:
 * files read with {@link MolImporter}, written with {@link MolExporter}, checked with
 * {@link StructureCheck}.
 */
class SmallConversionFaultsTest {

    @TempDir
    Path dir;

    /** 2-butene, atoms of the given three-letter symbol, with the given line for the bond C1-C2. */
    private static String butene(String symbol, String firstBond) {
        return String.join("\n", "butene", "  test", "",
                "  4  3  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 " + symbol + " 0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.7145    0.4125    0.0000 " + symbol + " 0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.4289    0.0000    0.0000 " + symbol + " 0  0  0  0  0  0  0  0  0  0  0  0",
                "    2.1434    0.4125    0.0000 " + symbol + " 0  0  0  0  0  0  0  0  0  0  0  0",
                firstBond, "  2  3  2  0", "  3  4  1  0", "M  END", "");
    }

    private Molecule read(String name, String content) throws IOException {
        Path p = dir.resolve(name);
        Files.writeString(p, content);
        try (MolImporter mi = new MolImporter(p.toString())) {
            return mi.read();
        }
    }

    /** Runs the structure checker program on the input and returns the file the option names. */
    private String check(String input, String wanted, String... options) throws IOException {
        Path in = dir.resolve("in.mol");
        Files.writeString(in, input);
        Path out = dir.resolve(wanted);
        Files.deleteIfExists(out);
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = wanted.startsWith("report") ? "-rf" : "-o";
        args[options.length + 1] = out.toString();
        args[options.length + 2] = in.toString();
        StructureCheck.main(args);
        return Files.readString(out);
    }

    @Test
    void mrvArrowWithTailFlagAndNoHeadLengthKeepsItsTail() throws IOException {
        String mrv = "<?xml version=\"1.0\"?><cml><MDocument><MChemicalStruct><molecule molID=\"m1\">"
                + "<atomArray><atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/></atomArray></molecule>"
                + "</MChemicalStruct><MPolyline id=\"o2\" headFlags=\"2\" tailFlags=\"1\"><MPoint x=\"3\" y=\"0\"/>"
                + "<MPoint x=\"6\" y=\"0\"/></MPolyline></MDocument></cml>";
        String again = MolExporter.exportToFormat(read("arrow.mrv", mrv), "mrv");
        assertTrue(again.contains("tailFlags=\"1\""), again);
    }

    @Test
    void crossedDoubleBondFromTheFixerIsWrittenAsEither() throws IOException {
        String wiggly = butene("C  ", "  2  1  1  4");
        String mol = check(wiggly, "out.mol", "-c", "wigglydoublebond", "-m", "fix", "-f", "mol");
        assertTrue(mol.contains("  2  3  2  3"), mol);
        // the crossed bond has no cis/trans state in SMILES either
        assertEquals("CC=CC", check(wiggly, "out.smi", "-c", "wigglydoublebond", "-m", "fix").trim());
    }

    @Test
    void crossedDoubleBondOfAMolfileIsFound() throws IOException {
        String crossed = butene("C  ", "  1  2  1  0").replace("  2  3  2  0", "  2  3  2  3");
        assertTrue(check(crossed, "report.txt", "-c", "crosseddoublebond").contains("crossed double bond found"));
        assertTrue(MolExporter.exportToFormat(read("crossed.mol", crossed), "mrv").contains("conventionValue=\"3\""));
    }

    @Test
    void atomValuesOfAMolfileAreKept() throws IOException {
        String valued = butene("C  ", "  1  2  1  0").replace("M  END", "V    2 pKa 4.2\nM  END");
        assertTrue(check(valued, "report.txt", "-c", "atomvalue").contains("atom value found"));
        assertTrue(MolExporter.exportToFormat(read("valued.mol", valued), "mol").contains("V    2 pKa 4.2\n"));
    }

    @Test
    void pseudoAtomExclusionsMayBeBracketed() throws IOException {
        String pseudo = butene("Del", "  1  2  1  0");
        assertFalse(check(pseudo, "report.txt", "-c", "pseudoatom:excluded=[Del,Var]").contains("seudo"));
        assertTrue(check(pseudo, "report.txt", "-c", "pseudoatom:excluded=[Var]").contains("Pseudo atoms found"));
    }

    @Test
    void cdxmlKeepsTheName() throws IOException {
        String cdxml = MolExporter.exportToFormat(read("named.mol", butene("C  ", "  1  2  1  0")), "cdxml");
        assertEquals("butene", read("named.cdxml", cdxml).getName());
    }
}
