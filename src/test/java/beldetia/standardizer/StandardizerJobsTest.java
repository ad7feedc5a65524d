package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.StructureCheck;
import beldetia.formats.MolImporter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.StructureSearch;
import beldetia.sss.search.molstack.MolStack;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.actions.RemoveFragmentAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.Clean3DAction;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.GroupList;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the standardizer programs ({@link StandardizerCLI}, {@link ConcurrentStandardizerProcessor})
 * and of the structure checker's search, solvent and R-group checkers, run as the programs join them.
 */
class StandardizerJobsTest {

    private static final String BENZENE_AND_PHENOL = "C1=CC=CC=C1\nC1=CC=CC=C1O\n";

    private static final String DEAROMATIZE_ADD_H_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<StandardizerConfiguration><Actions><Dearomatize ID=\"d\"/><AddExplicitH ID=\"h\"/>"
            + "</Actions></StandardizerConfiguration>";

    private interface Program {
        void run() throws Exception;
    }

    /** Runs a program in this JVM and returns what it printed to standard output. */
    private static String stdout(Program program) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            program.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs a program that ends with System.exit in a JVM of its own; returns exit code and output. */
    private static String[] runJava(Path dir, String main, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(process.waitFor()), output};
    }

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

    private static void assertKekuleWithExplicitH(List<Molecule> mols) {
        assertEquals(2, mols.size());
        assertEquals(12, mols.get(0).getAtomCount());
        assertEquals(13, mols.get(1).getAtomCount());
        for (Molecule mol : mols) {
            int doubleBonds = 0;
            for (int i = 0; i < mol.getBondCount(); i++) {
                assertNotEquals(MolBond.AROMATIC, mol.getBond(i).getType());
                doubleBonds += mol.getBond(i).getType() == 2 ? 1 : 0;
            }
            assertEquals(3, doubleBonds);
        }
    }

    @Test
    void aromatizeJobPrintsAromaticSmiles(@TempDir Path dir) throws Exception {
        String in = Files.writeString(dir.resolve("in.smi"), BENZENE_AND_PHENOL).toString();

        String cli = stdout(() -> StandardizerCLI.main(new String[] {in, "-c", "aromatize"}));
        assertEquals(List.of("c1ccccc1", "c1ccccc1O"), cli.lines().collect(Collectors.toList()));

        String concurrent = stdout(() -> ConcurrentStandardizerProcessor.main(new String[] {in, "-c", "aromatize"}));
        assertEquals(cli, concurrent);
    }

    @Test
    void reactionWrittenAsCdxmlToStandardOutputIsReadBack(@TempDir Path dir) throws Exception {
        String in = Files.writeString(dir.resolve("rx.smi"), "CC(=O)O.OCC>>CC(=O)OCC.O\n").toString();
        Path out = Files.writeString(dir.resolve("out.cdxml"),
                stdout(() -> StandardizerCLI.main(new String[] {in, "-c", "aromatize", "-f", "cdxml"})));

        RxnMolecule rxn = RxnMolecule.getReaction(readAll(out).get(0));
        assertEquals(2, rxn.getReactantCount());
        assertEquals(2, rxn.getProductCount());
    }

    @Test
    void concurrentProcessorSkipsAnUnreadableRecordWithIgnoreError(@TempDir Path dir) throws Exception {
        String in = Files.writeString(dir.resolve("in.smi"), "CCO\nC1CC\nc1ccccc1\n").toString();
        String out = stdout(() -> ConcurrentStandardizerProcessor.main(new String[] {in, "-c", "dearomatize", "-g"}));
        assertEquals(List.of("CCO", "C1=CC=CC=C1"), out.lines().collect(Collectors.toList()));
    }

    @Test
    void dearomatizeAddHJobWritesSdfFromActionStringAndXmlFile(@TempDir Path dir) throws Exception {
        String in = Files.writeString(dir.resolve("in.smi"), BENZENE_AND_PHENOL).toString();
        String xml = Files.writeString(dir.resolve("config.xml"), DEAROMATIZE_ADD_H_XML).toString();
        Path cliOut = dir.resolve("cli.sdf");
        Path concurrentOut = dir.resolve("concurrent.sdf");

        StandardizerCLI.main(new String[] {in, "-c", "dearomatize..addexplicitH", "-f", "sdf", "-o", cliOut.toString()});
        ConcurrentStandardizerProcessor.main(new String[] {in, "-c", xml, "-f", "sdf", "-o", concurrentOut.toString()});

        assertKekuleWithExplicitH(readAll(cliOut));
        assertKekuleWithExplicitH(readAll(concurrentOut));
    }

    @Test
    void everyActionOfTheHelpTextJoinsItsClass() throws Exception {
        String help = stdout(() -> StandardizerCLI.main(new String[] {"-ha"}));
        List<String> tokens = help.lines().filter(l -> l.matches("  [a-zA-Z0-9]+ .*"))
                .map(l -> l.trim().split("\\s+")[0]).collect(Collectors.toList());
        assertTrue(tokens.containsAll(List.of("aromatize", "removefragment", "stripsalts", "wedgeclean")), help);

        for (String token : tokens) {
            StandardizerAction action = new Standardizer(token).getConfiguration().getActions().get(0);
            assertFalse(action instanceof InvalidStandardizerAction || action instanceof TransformAction, token);
        }
        // Legacy forms of the help text of the concurrent processor.
        assertInstanceOf(Clean3DAction.class, new Standardizer("clean:3").getConfiguration().getActions().get(0));
        assertInstanceOf(RemoveFragmentAction.class, new Standardizer("keepone:mass").getConfiguration().getActions().get(0));
    }

    @Test
    void licensedActionAndMissingConfigurationEndInTheProgramsOwnErrors(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("in.smi"), BENZENE_AND_PHENOL);

        String[] licensed = runJava(dir, StandardizerCLI.class.getName(), "in.smi", "-c", "removefragment");
        assertEquals("1", licensed[0]);
        assertTrue(licensed[1].contains("No valid license found for Standardizer."), licensed[1]);

        for (Class<?> program : List.of(StandardizerCLI.class, ConcurrentStandardizerProcessor.class)) {
            String[] missing = runJava(dir, program.getName(), "in.smi", "-c", "missing.xml");
            assertEquals("1", missing[0]);
            assertTrue(missing[1].contains("ERROR: Configuration can not be recognized: \"missing.xml\""), missing[1]);
        }
    }

    @Test
    void licensedEnginesWorkBehindTheCheck(@TempDir Path dir) throws Exception {
        Molecule mol = MolImporter.importMol("CCO.[Na+].[Cl-]");
        ((AbstractStandardizerAction) new Standardizer("removefragment").getConfiguration().getActions().get(0))
                .standardize1(mol);
        assertEquals(3, mol.getAtomCount());

        Path templates = Files.writeString(dir.resolve("templates.smi"), "C1CCCCC1\n");
        Clean2DAction clean = (Clean2DAction) new Standardizer("clean2d:" + templates).getConfiguration()
                .getActions().get(0);
        assertEquals(Clean2DAction.Type.TEMPLATEBASED, clean.getType());
        assertEquals(1, clean.getTemplates().length);

        List<GroupDefinition> abbreviations = GroupList.getDefaultAbbrevGroup();
        assertTrue(abbreviations.stream().anyMatch(g -> "Ph".equals(g.getAbbreviation())));
    }

    @Test
    void solventCheckJoinsItsCheckerAndEndsInTheSearchLicence(@TempDir Path dir) throws Exception {
        Path in = Files.writeString(dir.resolve("in.smi"), "CCO.c1ccccc1\n");
        List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        StructureCheckerLogger.getLogger().addHandler(handler);
        PrintStream savedErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            CheckerFixerFactory.reloadDefaultInstance();
            StructureCheck.main(new String[] {"-c", "solvent", "-o", dir.resolve("out.smi").toString(), in.toString()});
        } finally {
            System.setErr(savedErr);
            StructureCheckerLogger.getLogger().removeHandler(handler);
        }
        assertTrue(warnings.stream().noneMatch(w -> w != null && w.contains("does not exist")), warnings.toString());
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("No valid license found for Structure Search."));

        // Behind the check: the search engine with the solvent checker's options finds the ethanol of
        // the solvent list as a whole fragment, and its methanol nowhere.
        MolSearchOptions options = new MolSearchOptions(SearchConstants.FULL_FRAGMENT);
        options.setChargeMatching(1);
        StructureSearch search = new StructureSearch();
        search.setSearchOptions(options);
        search.setTargetMolStack(new MolStack(MolImporter.importMol("CCO.c1ccccc1")));
        search.setQueryMolStack(new MolStack(MolImporter.importMol("CCO")));
        assertEquals(List.of(0, 1, 2), Arrays.stream(search.findFirstHit().getSingleHit()).sorted().boxed()
                .collect(Collectors.toList()));
        search.setQueryMolStack(new MolStack(MolImporter.importMol("CO")));
        assertNull(search.findFirstHit());
    }

    @Test
    void unusedRgroupDefinitionIsFoundAndFixed(@TempDir Path dir) throws Exception {
        Molecule root = MolImporter.importMol("CC");
        beldetia.struc.MolAtom r = new beldetia.struc.MolAtom(134);
        r.setRgroup(1);
        root.add(r);
        root.add(new MolBond(root.getAtom(1), r));
        RgMolecule rgmol = new RgMolecule(root);
        for (String member : new String[] {"O", "N"}) {
            Molecule m = MolImporter.importMol(member);
            m.getAtom(0).setAttach(1);
            rgmol.addRgroup(member.equals("O") ? 1 : 2, m);
        }
        Path in = Files.writeString(dir.resolve("in.mrv"), beldetia.formats.MolExporter.exportToFormat(rgmol, "mrv"));
        Path report = dir.resolve("report.txt");
        Path fixed = dir.resolve("fixed.mrv");

        StructureCheck.main(new String[] {"-c", "unusedrgroupreference", "-o", dir.resolve("o.mrv").toString(),
                "-rf", report.toString(), in.toString()});
        assertEquals("1: 1 unused R-group definintion", Files.readString(report).strip());

        StructureCheck.main(new String[] {"-c", "unusedrgroupreference->fixunusedrgroups", "-m", "fix",
                "-f", "mrv", "-o", fixed.toString(), in.toString()});
        RgMolecule result = (RgMolecule) readAll(fixed).get(0);
        assertEquals(1, result.getRgroupCount());
        assertEquals(1, result.getRgroupId(0));
    }

    @Test
    void concurrentProcessorSkipsAnInvalidActionWithIgnoreError(@TempDir Path dir) throws Exception {
        String in = Files.writeString(dir.resolve("in.smi"), BENZENE_AND_PHENOL).toString();
        String out = stdout(() -> ConcurrentStandardizerProcessor.main(
                new String[] {in, "-c", "aromatize:type=bogus..aromatize", "-g"}));
        assertEquals(List.of("c1ccccc1", "c1ccccc1O"), out.lines().collect(Collectors.toList()));
    }
}
