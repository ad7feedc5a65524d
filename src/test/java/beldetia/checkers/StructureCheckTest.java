package beldetia.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line program checks a molfile with an action string configuration and reports the
 * error found.
 */
class StructureCheckTest {

    private static final String TETRAVALENT_N = String.join("\n",
            "tetraalkylnitrogen", "  test", "",
            "  5  4  0  0  0  0  0  0  0  0999 V2000",
            "    0.0000    0.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0",
            "    1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "   -1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.0000    1.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "    0.0000   -1.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
            "  1  2  1  0  0  0  0", "  1  3  1  0  0  0  0", "  1  4  1  0  0  0  0", "  1  5  1  0  0  0  0",
            "M  END", "$$$$", "");

    @Test
    void reportsValenceErrorOfInputFile(@TempDir Path dir) throws Exception {
        Path in = Files.writeString(dir.resolve("in.mol"), TETRAVALENT_N);
        Path report = dir.resolve("report.txt");
        Path accepted = dir.resolve("accepted.mol");

        StructureCheck check = new StructureCheck();
        check.run(new String[] {"-c", "valenceerror", "-t", "accepted", "-o", accepted.toString(),
                "-rf", report.toString(), in.toString()});

        assertTrue(check.isDone());
        assertTrue(check.isErrorOccurred());
        assertEquals("1: 1 valence error found", Files.readString(report, StandardCharsets.UTF_8).strip());
        assertEquals(0, Files.size(accepted));
    }

    @Test
    void explicitHydrogenOptionsSelectTheirKindOfHydrogen(@TempDir Path dir) throws Exception {
        Path in = Files.writeString(dir.resolve("in.smi"), "[H]C\n[2H]C\n[H:1]C\n[H][H]\n");
        Path report = dir.resolve("report.txt");
        new StructureCheck().run(new String[] {"-c", "explicith:isotopic=true:hconnected=true", "-o",
                dir.resolve("out.smi").toString(), "-rf", report.toString(), in.toString()});
        assertEquals("1: 1 explicit hydrogen found\n2: 1 explicit hydrogen found\n3: \n4: 2 explicit hydrogens found",
                Files.readString(report, StandardCharsets.UTF_8).strip());
    }

    @Test
    void wigglyBondOfStereocentreIsNoWedgeError(@TempDir Path dir) throws Exception {
        // butan-2-ol, wiggly bond from C2 to O
        Path in = Files.writeString(dir.resolve("in.mol"), String.join("\n", "butanol", "  test", "",
                "  5  4  0  0  0  0  0  0  0  0999 V2000",
                "   -1.2990   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -0.4330    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.4330   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.2990    0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -0.4330    1.2500    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0", "  3  4  1  0  0  0  0", "  2  5  1  4  0  0  0",
                "M  END", ""));
        Path report = dir.resolve("report.txt");
        new StructureCheck().run(new String[] {"-c", "wedgeerror", "-o", dir.resolve("out.smi").toString(),
                "-rf", report.toString(), in.toString()});
        assertEquals("1:", Files.readString(report, StandardCharsets.UTF_8).strip());
    }

    @Test
    void abbreviatedGroupFixContractsTheGroup(@TempDir Path dir) throws Exception {
        // acetic acid with an expanded COOH group
        Path in = Files.writeString(dir.resolve("in.mol"), String.join("\n", "acid", "  test", "",
                "  4  3  0  0  0  0  0  0  0  0999 V2000",
                "   -0.8660   -0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.8660   -0.5000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "    0.0000    1.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0", "  2  4  2  0  0  0  0",
                "M  STY  1   1 SUP", "M  SAL   1  3   2   3   4", "M  SBL   1  1   1", "M  SMT   1 COOH",
                "M  END", ""));
        Path out = dir.resolve("out.mrv");
        new StructureCheck().run(new String[] {"-c", "abbrevgroup", "-m", "fix", "-f", "mrv", "-o", out.toString(),
                in.toString()});
        try (MolImporter importer = new MolImporter(out.toString())) {
            assertTrue(!((SuperatomSgroup) importer.read().getSgroup(0)).isExpanded());
        }
    }

    @Test
    void attachedDataExclusionListInBracketsIsHonoured(@TempDir Path dir) throws Exception {
        // ethanol with a pKa data group on O
        Path in = Files.writeString(dir.resolve("in.mol"), String.join("\n", "ethanol", "  test", "",
                "  3  2  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    2.3100    1.3300    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0",
                "M  STY  1   1 DAT", "M  SAL   1  1   3", "M  SDT   1 pKa", "M  SED   1 15.9", "M  END", ""));
        Path report = dir.resolve("report.txt");
        new StructureCheck().run(new String[] {"-c", "attacheddata:excluded=[pKa,logP]", "-o",
                dir.resolve("out.smi").toString(), "-rf", report.toString(), in.toString()});
        assertEquals("1:", Files.readString(report, StandardCharsets.UTF_8).strip());
    }

    @Test
    void reportPropertyOptionNamesThePropertyOfTheOutput(@TempDir Path dir) throws Exception {
        Path in = Files.writeString(dir.resolve("in.mol"), TETRAVALENT_N);
        Path out = dir.resolve("out.smi");
        new StructureCheck().run(new String[] {"-c", "valenceerror", "-rp", "REPORT", "-o", out.toString(), in.toString()});
        assertEquals("[N](C)(C)(C)C\tValence Error Checker: 1 valence error found",
                Files.readString(out, StandardCharsets.UTF_8).strip());
    }

    @Test
    void ignoredUnreadableRecordIsNotWrittenAsTheMoleculeBeforeIt(@TempDir Path dir) throws Exception {
        Path in = Files.writeString(dir.resolve("in.smi"), "CCO\nC1CC\nc1ccccc1\n");
        Path out = dir.resolve("out.smi");
        new StructureCheck().run(new String[] {"-c", "valenceerror", "-g", "-o", out.toString(), in.toString()});
        assertEquals("CCO\nc1ccccc1", Files.readString(out, StandardCharsets.UTF_8).strip());
    }
}
