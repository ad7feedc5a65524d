package com.beldetia.transformer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.enumeration.Enumerator;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.sss.search.BaseMolSearchCore;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.pipeline.BaseMolSearchPipelineElement;
import beldetia.sss.search.pipeline.QueryEnumeratorElement;
import beldetia.sss.search.pipeline.QueryTargetSwapper;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.timeout.TimeLimits;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayTool;

import com.beldetia.search.model.MoleculeGraphWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the structure search, the Enumerator program, the hit display and the
 * reaction transformer. The structure search is licensed: run as users run it, it ends in
 * the licence refusal; its engine (the search pipeline the check guards) is called directly.
 */
class SearchJobsTest {

    /** The environment the hit display gives to the structure searches it runs for a host. */
    private static final String HIT_DISPLAY_SEARCH = "StructureSearchForInternalMolSearchLicenseEnvironment";

    @TempDir
    Path dir;

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    /** Root R1-c1ccc(R2)cc1, R1 = {Cl, Br}, R2 = {methyl, ethyl}. */
    private static RgMolecule rgroupQuery() throws Exception {
        Molecule root = mol("Cc1ccc(C)cc1");
        root.getAtom(0).setAtno(134);
        root.getAtom(0).setRgroup(1);
        root.getAtom(5).setAtno(134);
        root.getAtom(5).setRgroup(2);
        RgMolecule rg = new RgMolecule(root);
        for (String s : new String[] {"Cl", "Br"}) {
            Molecule m = mol(s);
            m.getAtom(0).setAttach(1);
            rg.addRgroup(1, m);
        }
        for (String s : new String[] {"C", "CC"}) {
            Molecule m = mol(s);
            m.getAtom(0).setAttach(1);
            rg.addRgroup(2, m);
        }
        return rg;
    }

    private static MolStack stack(Molecule m) {
        return new MolStack(new MoleculeGraphWrapper(m), MolStack.LayerName.BASEMOLSEARCH_INPUT, null);
    }

    private static SearchSettings settings(MolSearchOptions options) {
        SearchSettings settings = new SearchSettings(options);
        settings.timeLimit = TimeLimits.eternity();
        return settings;
    }

    /** All hits of the engine element (the part of the search the licence check guards). */
    private static List<int[][]> hits(BaseMolSearchPipelineElement engine, SearchSettings settings, Molecule query,
            Molecule target) throws Exception {
        engine.setPreMatcher(settings.preMatcher);
        engine.setQueryMolStack(stack(query.clone()));
        engine.setTargetMolStack(stack(target));
        List<int[][]> result = new ArrayList<>();
        for (SearchHit hit = engine.findNextHit(); hit != null; hit = engine.findNextHit()) {
            result.add(hit.getGroupHit());
        }
        return result;
    }

    private static List<int[][]> search(int searchType, Molecule query, Molecule target) throws Exception {
        SearchSettings settings = settings(new MolSearchOptions(searchType));
        return hits(new BaseMolSearchCore(settings), settings, query, target);
    }

    private static String runEnumerator(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Enumerator.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enumeratorWritesTheFourProductsOfAnRGroupQuery() throws Exception {
        Path input = dir.resolve("rgroup.mol");
        Files.writeString(input, MolExporter.exportToFormat(rgroupQuery(), "mol"));

        String smiles = runEnumerator(input.toString(), "-e", "r");
        Set<String> products = new TreeSet<>();
        for (String line : smiles.strip().split("\\R")) {
            products.add(MolExporter.exportToFormat(mol(line), "smiles:u"));
        }
        Set<String> expected = new TreeSet<>();
        for (String s : new String[] {"Clc1ccc(C)cc1", "Clc1ccc(CC)cc1", "Brc1ccc(C)cc1", "Brc1ccc(CC)cc1"}) {
            expected.add(MolExporter.exportToFormat(mol(s), "smiles:u"));
        }
        assertEquals(expected, products);

        Path sdf = dir.resolve("out.sdf");
        runEnumerator(input.toString(), "-e", "r", "-f", "sdf", "-o", sdf.toString());
        String written = Files.readString(sdf);
        assertEquals(4, written.split("\\$\\$\\$\\$", -1).length - 1);
    }

    @Test
    void enumeratorRefusesAMissingInputFile() {
        assertThrows(MolFormatException.class,
                () -> runEnumerator(dir.resolve("missing.mol").toString(), "-e", "r"));
    }

    @Test
    void substructureExactAndSuperstructureSearch() throws Exception {
        Molecule benzene = mol("c1ccccc1");
        assertEquals(1, search(2, benzene, mol("Oc1ccccc1")).size());
        assertEquals(1, search(2, benzene, mol("Cc1ccccc1")).size());
        assertTrue(search(2, benzene, mol("C1CCCCC1")).isEmpty());

        assertEquals(1, search(4, benzene, mol("c1ccccc1")).size());
        assertTrue(search(4, benzene, mol("Cc1ccccc1")).isEmpty());

        // superstructure: the target (benzene) is searched in the query (phenol)
        SearchSettings swapped = settings(new MolSearchOptions(2));
        assertEquals(1, hits(new QueryTargetSwapper(new BaseMolSearchCore(swapped)), swapped, mol("Oc1ccccc1"), benzene).size());
        SearchSettings swapped2 = settings(new MolSearchOptions(2));
        assertTrue(hits(new QueryTargetSwapper(new BaseMolSearchCore(swapped2)), swapped2, mol("Oc1ccccc1"), mol("Cc1ccccc1")).isEmpty());
    }

    @Test
    void searchRunAsUsersRunItEndsInTheLicenceRefusal() throws Exception {
        MolSearch search = new MolSearch();
        search.setSearchOptions(new MolSearchOptions(2));
        search.setQuery(mol("c1ccccc1"));
        search.setTarget(mol("Oc1ccccc1"));
        LicenseException e = assertThrows(LicenseException.class, search::isMatching);
        assertEquals("Structure Search", e.getProduct());
    }

    @Test
    void similarityIsNoSearchTypeOfTheEngine() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> search(3, mol("c1ccccc1"), mol("Oc1ccccc1")));
        assertTrue(e.getMessage().contains("Unknown search type: 3"));
    }

    @Test
    void markushTargetIsSearchedThroughItsExpansions() throws Exception {
        MolSearchOptions options = new MolSearchOptions(2);
        options.setMarkushEnabled(true);
        RgMolecule markush = rgroupQuery();

        SearchSettings settings = settings(options);
        List<int[][]> found = hits(new BaseMolSearchCore(settings), settings, mol("Brc1ccc(CC)cc1"), markush);
        assertEquals(1, found.size());
        // graph union of the target: root 0-7, members Cl 8, Br 9, C 10, CC 11-12
        assertArrayEquals(new int[] {9}, found.get(0)[0]);
        assertArrayEquals(new int[] {11}, found.get(0)[5]);

        // propyl is no member of R2
        SearchSettings settings2 = settings(options);
        assertTrue(hits(new BaseMolSearchCore(settings2), settings2, mol("Brc1ccc(CCC)cc1"), markush).isEmpty());

        // a hit takes one member per R atom: Cl-C-Br is in R1-CH2-R2 (R1 = Cl, R2 = Br) but not in
        // R1-CH3 (R1 = {Cl, Br}), although the supergraph of both holds it
        RgMolecule oneR = new RgMolecule(mol("CC"));
        oneR.getRoot().getAtom(0).setAtno(134);
        oneR.getRoot().getAtom(0).setRgroup(1);
        RgMolecule twoR = new RgMolecule(mol("CCC"));
        twoR.getRoot().getAtom(0).setAtno(134);
        twoR.getRoot().getAtom(0).setRgroup(1);
        twoR.getRoot().getAtom(2).setAtno(134);
        twoR.getRoot().getAtom(2).setRgroup(2);
        for (String[] member : new String[][] {{"1", "Cl"}, {"1", "Br"}}) {
            Molecule m = mol(member[1]);
            m.getAtom(0).setAttach(1);
            oneR.addRgroup(1, m);
        }
        for (String[] member : new String[][] {{"1", "Cl"}, {"2", "Br"}}) {
            Molecule m = mol(member[1]);
            m.getAtom(0).setAttach(1);
            twoR.addRgroup(Integer.parseInt(member[0]), m);
        }
        SearchSettings settings3 = settings(options);
        assertTrue(hits(new BaseMolSearchCore(settings3), settings3, mol("ClCBr"), oneR).isEmpty());
        SearchSettings settings4 = settings(options);
        assertEquals(1, hits(new BaseMolSearchCore(settings4), settings4, mol("ClCBr"), twoR).size());
    }

    @Test
    void rgroupQueryHitIsColouredByTheHitDisplay() throws Exception {
        HitColoringAndAlignmentOptions hco = new HitColoringAndAlignmentOptions();
        HitColoringAndAlignmentOptions.setOptions(hco, "hitColoring");
        SearchSettings settings = new SearchSettings(new MolSearchOptions(2));
        settings.licenseEnvironment = HIT_DISPLAY_SEARCH;
        HitDisplayTool tool = new HitDisplayTool(hco, settings, rgroupQuery(), null);

        Molecule hit = tool.getHit(mol("Clc1ccc(C)cc1"));
        assertNotNull(hit);
        for (MolAtom a : hit.getAtomArray()) {
            assertEquals(HitDisplayTool.HIT_ATOM_SET, a.getSetSeq());
        }
        assertNull(tool.getHit(mol("Ic1ccc(C)cc1")));
    }

    @Test
    void undefinedRAtomMatchesAGroupOnlyWhenTheOptionsAllowIt() throws Exception {
        Molecule query = mol("Cc1ccccc1");
        query.getAtom(0).setAtno(134);
        query.getAtom(0).setRgroup(1);
        HitColoringAndAlignmentOptions hco = new HitColoringAndAlignmentOptions();
        HitColoringAndAlignmentOptions.setOptions(hco, "hitColoring");
        // 2: an undefined R atom matches a group of heavy atoms, 3: or a hydrogen
        for (int undefinedRAtom : new int[] {2, 3}) {
            MolSearchOptions options = new MolSearchOptions(2);
            options.setUndefinedRAtom(undefinedRAtom);
            SearchSettings settings = new SearchSettings(options);
            settings.licenseEnvironment = HIT_DISPLAY_SEARCH;
            HitDisplayTool tool = new HitDisplayTool(hco, settings, query, null);
            Molecule hit = tool.getHit(mol("CCc1ccccc1"));
            assertNotNull(hit);
            for (MolAtom a : hit.getAtomArray()) {
                assertEquals(HitDisplayTool.HIT_ATOM_SET, a.getSetSeq());
            }
            Molecule bare = tool.getHit(mol("c1ccccc1"));
            assertEquals(undefinedRAtom == 3, bare != null, "benzene with option " + undefinedRAtom);
        }
    }

    @Test
    void tautomerSearchFindsTwoPyridoneFromTwoHydroxypyridine() throws Exception {
        Molecule query = mol("Oc1ccccn1");
        Molecule target = mol("O=C1NC=CC=C1");
        MolSearchOptions options = new MolSearchOptions(2);
        options.setTautomerSearch(1);
        SearchSettings settings = settings(options);
        List<int[][]> found = hits(new QueryEnumeratorElement(settings, () -> new BaseMolSearchCore(settings)),
                settings, query, target);
        assertEquals(1, found.size());

        assertTrue(search(2, query, target).isEmpty());
    }

    @Test
    void reactionTransformerAppliesTheReactionToTheReactant() throws Exception {
        RxnMolecule reaction = (RxnMolecule) MolImporter.importMol("[C:1][C:2][O:3]>>[C:1][C:2][Cl:3]", "smarts");

        // run as users run it: the reactant search is licensed
        LicenseException e = assertThrows(LicenseException.class, () -> new Transformer(reaction).transform(mol("OCC")));
        assertEquals("Structure Search", e.getProduct());

        // behind the check: the reactant hits from the search engine, then the transformation
        TransformSchema schema = new TransformSchema(TransformHandler.mapReactionSchema(reaction));
        Molecule target = mol("OCCc1ccccc1");
        MolSearchOptions options = new MolSearchOptions(2);
        options.setOrderSensitiveSearch(true);
        List<int[]> hits = new ArrayList<>();
        for (int[][] h : search(options, schema.getFusedReactant(), target)) {
            hits.add(Arrays.stream(h).mapToInt(row -> row[0]).toArray());
        }
        assertEquals(1, hits.size());
        ReactantSearcher.explicitizeHitHydrogens(target, hits);
        Set<MolAtom> changed = TransformHandler.transform(schema, target, hits);
        ReactantSearcher.removeTemporaryHydrogens(target, changed);
        assertEquals(MolExporter.exportToFormat(mol("ClCCc1ccccc1"), "smiles:u"),
                MolExporter.exportToFormat(target, "smiles:u"));
    }

    private static List<int[][]> search(MolSearchOptions options, Molecule query, Molecule target) throws Exception {
        SearchSettings settings = settings(options);
        return hits(new BaseMolSearchCore(settings), settings, query, target);
    }
}
