package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line programs standardize an input file into the output file.
 */
class StandardizerCLITest {

    private static List<Molecule> readAll(Path file) throws Exception {
        List<Molecule> result = new ArrayList<>();
        try (MolImporter importer = new MolImporter(file.toString())) {
            Molecule mol;
            while ((mol = importer.read()) != null) {
                result.add(mol);
            }
        }
        return result;
    }

    private static Path input(Path dir) throws Exception {
        Path in = dir.resolve("in.sdf");
        try (MolExporter exporter = new MolExporter(Files.newOutputStream(in), "sdf")) {
            exporter.write(StandardizerTest.benzene());
            exporter.write(StandardizerTest.ethanol());
        }
        return in;
    }

    @Test
    void standardizerCliWritesStandardizedOutput(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.sdf");
        StandardizerCLI.main(new String[] {input(dir).toString(), "-c", "aromatize..addexplicitH", "-f", "sdf",
                "-o", out.toString()});

        List<Molecule> result = readAll(out);
        assertEquals(2, result.size());
        assertEquals(MolBond.AROMATIC, result.get(0).getBond(0).getType());
        assertEquals(12, result.get(0).getAtomCount());
        assertEquals(9, result.get(1).getAtomCount());
    }

    @Test
    void concurrentProcessorWritesStandardizedOutput(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.sdf");
        ConcurrentStandardizerProcessor.main(new String[] {input(dir).toString(), "-c", "addexplicitH", "-f", "sdf",
                "-o", out.toString()});

        List<Molecule> result = readAll(out);
        assertEquals(2, result.size());
        assertEquals(12, result.get(0).getAtomCount());
        assertEquals(9, result.get(1).getAtomCount());
    }
}
